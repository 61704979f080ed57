/*
 * Single-choice category filter shown as a RecyclerView of radio rows. onCreate reads the category
 * list from the arguments, builds the adapter and loads the selected category id from the
 * activity's filter preferences; onCreateView then attaches the adapter. A tap on an unselected
 * row stores its id in the field and at once writes it back to the preferences. It then moves the
 * visible check from the previously selected radio button to the tapped one. Rows are matched by
 * option id, and getOptions uses id 0 for "all categories".
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.view.RadioButton;

public class CategoryOptionsFragment extends UFragment {

    protected static final String OPTIONS_KEY = "options";
    private static final String TITLE_KEY = "title";
    private List<? extends CategoryInfo.Option> mOptions;
    private OptionAdapter mOptionAdapter;
    /**
     * Holds one selected category id, compared against each row's option id.
     */
    private int mCheckedOptionIds;

    public int getCheckedOptionIds() {
        // Casts the host activity to MainActivity; the selected category is a single int in the
        // filter preferences.
        return ((MainActivity) getActivity()).getFilterPreferences().getSelectedCategory();
    }

    public static CategoryOptionsFragment newInstance(ArrayList<ItemListSearch.CategoryFilter> categories) {
        CategoryOptionsFragment fragment = new CategoryOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(OPTIONS_KEY, categories);
        fragment.setArguments(args);
        return fragment;
    }

    // Category filters of the topmost search results, headed by an "all categories" entry with id 0
    public List<? extends CategoryInfo.Option> getOptions() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        // Walks the manager's fragment list from the end backwards, so the most recently added
        // SearchResultsFragment wins; returns null when none is present.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment temp = fragments.get(i);
            if (temp instanceof SearchResultsFragment) {
                ItemListSearch.CategoryFilter categoryAll = new ItemListSearch.CategoryFilter();
                // Clones the filter list so that inserting the extra entry leaves the search
                // fragment's own list unchanged.
                ArrayList<ItemListSearch.CategoryFilter> options = (ArrayList<ItemListSearch.CategoryFilter>) ((SearchResultsFragment) temp).getLastCategoryInfo().getCategoryFilters().clone();
                categoryAll.id = 0;
                categoryAll.name = getString(R.string.v_all_category);
                options.add(0, categoryAll);
                return options;
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.a_catalog_filter_category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.f_filter_optionss, container, false);
        list.setAdapter(mOptionAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reuses the base fragment's decorator to give the first row the same top margin.
        list.addItemDecoration(new BaseFilterOptionsFragment.TopSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.half_std_margin)));
        return list;
    }

    private void updateFilterPreferences() {
        ((MainActivity) getActivity()).getFilterPreferences().setSelectedCategory(mCheckedOptionIds);
    }

    private void updateCheckedState(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            final CategoryInfo.Option option = (CategoryInfo.Option) list.getItemAtPosition(i);
            if (mCheckedOptionIds == option.getId()) {
                list.setItemChecked(i, true);
            } else {
                list.setItemChecked(i, false);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = getArguments().getParcelableArrayList(OPTIONS_KEY);
        mOptionAdapter = new OptionAdapter();
        // Read once here; afterwards the field, not the preferences, drives row state.
        mCheckedOptionIds = getCheckedOptionIds();
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        /**
         * Radio button currently shown as checked, kept so it can be unchecked when another row is
         * tapped.
         */
        RadioButton selected;

        private OptionAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.v_filter_radio_option, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final int value = mOptions.get(position).getId();
            holder.optionName.setText(mOptions.get(position).getTitle());
            // State is set on every bind so recycled rows reflect the current id, and the matching
            // button is remembered as selected; e.g. with id 7 stored, the row for option 7 is
            // checked and becomes selected.
            holder.checkBox.setCheckedImmediately(mCheckedOptionIds == value);
            if (mCheckedOptionIds == value) {
                selected = holder.checkBox;
            }

            holder.itemView.setOnClickListener(v -> {
                // Tapping the row that is already checked does nothing, so the preference is not
                // rewritten.
                if (holder.checkBox.isChecked()) return;
                mCheckedOptionIds = value;
                updateFilterPreferences();
                holder.checkBox.setChecked(true);
                // Unchecks the previous selection unless it is this same button; e.g. moving from
                // id 12 to 7 unchecks row 12's radio and makes row 7's the new selected.
                if (selected != null && selected != holder.checkBox)
                    selected.setChecked(false);
                selected = holder.checkBox;

            });
        }

        @Override
        public int getItemCount() {
            // Row count is the size of the options argument list.
            return mOptions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.checkbox)
            RadioButton checkBox;

            @BindView(R.id.option_name)
            TextView optionName;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
