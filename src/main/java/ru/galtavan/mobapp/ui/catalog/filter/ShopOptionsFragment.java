/*
 * Shows the shop filter as a RecyclerView with two radio rows at positions 0 and 1 and, only while
 * selected-shops mode is on, one checkbox row per shop after them. The shop list is read in
 * onCreate from the OPTIONS_KEY argument that newInstance stores; the mode flag and the set of
 * checked shop ids come from MainActivity's filter preferences. onCreate must run before rows are
 * bound, because binding and counting use mOptions and mCheckedOptionIds. The adapter may be built
 * only while attached to a MainActivity, since its initializer casts getActivity(). Radio clicks
 * flip the mode, persist it and insert or remove the shop rows.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.order.shop.DisabledDrawerPannelsFragment;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.view.CheckBox;
import ru.galtavan.mobapp.view.RadioButton;

public class ShopOptionsFragment extends DisabledDrawerPannelsFragment {

    /**
     * Bundle key under which newInstance stores the shop list and onCreate reads it back.
     */
    protected static final String OPTIONS_KEY = "options";
    private static final String TITLE_KEY = "title";
    private List<? extends CategoryInfo.Option> mOptions;
    private OptionAdapter mOptionAdapter;
    /**
     * Ids of checked shops taken from the filter preferences in onCreate; shop row clicks add and
     * remove ids in this set.
     */
    private Set<Integer> mCheckedOptionIds;

    /**
     * Putting the list in the arguments bundle makes it available again in onCreate, including
     * after the fragment is recreated.
     */
    public static ShopOptionsFragment newInstance(ArrayList<CategoryInfo.Shop> options) {
        ShopOptionsFragment fragment = new ShopOptionsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(OPTIONS_KEY, options);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.a_catalog_filter_shops);
    }

    /**
     * Scans the activity's fragments from last to first and returns the shops of the first
     * SearchResultsFragment or Level3Fragment met, so the latest such fragment in the manager's
     * list wins; returns null when there is none.
     */
    List<? extends CategoryInfo.Option> getOptions() {
        List<Fragment> activeFragments = getActivity().getSupportFragmentManager().getFragments();
        for (int i = activeFragments.size() - 1; i >= 0; i--) {
            Fragment fragment = activeFragments.get(i);
            if (fragment instanceof SearchResultsFragment) {
                return ((SearchResultsFragment) fragment).getLastCategoryInfo().getShops();
            }
            if (fragment instanceof Level3Fragment) {
                return ((Level3Fragment) fragment).getLastCategoryInfo().getShops();
            }
        }
        return null;
    }

    /**
     * Reads MainActivity's filter preferences; getActivity() must be a MainActivity or the cast
     * fails.
     */
    Set<Integer> getCheckedOptionIds() {
        return ((MainActivity)getActivity()).getFilterPreferences().getSelectedShops();
    }
    boolean isSetShops(){
       return  ((MainActivity)getActivity()).getFilterPreferences().isSetShops();
    }

    void setIsShops(boolean val){
        ((MainActivity)getActivity()).getFilterPreferences().setIsSetShops(val);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root of f_filter_optionss must itself be a RecyclerView, since it is cast directly.
        RecyclerView rootView = (RecyclerView) inflater.inflate(R.layout.f_filter_optionss, container, false);
        rootView.addItemDecoration(new BaseFilterOptionsFragment.TopSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.std_margin)));
        rootView.setLayoutManager(new LinearLayoutManager(getContext()));
        rootView.setAdapter(new OptionAdapter());
        // Animates shop rows sliding in and out when the adapter reports range inserts and
        // removals.
        rootView.setItemAnimator(new SlideInUpAnimator(new FastOutSlowInInterpolator()));


        return rootView;
    }

    /**
     * Does nothing when mCheckedOptionIds is null; otherwise option index i maps to list row i +
     * 2, so option 3 is row 5. Rows are only set checked, never cleared, and every item at those
     * rows must be a CategoryInfo.Option or the cast throws.
     */
    private void updateCheckedShopState(ListView listView) {
        if (mCheckedOptionIds != null) {
            for (int i = 0; i < mOptions.size(); i++) {
                // the first two rows are the "all" / "selected" switches
                int listViewPosition = i + 2;
                Object item = listView.getItemAtPosition(listViewPosition);
                CategoryInfo.Option option = (CategoryInfo.Option) item;
                if (mCheckedOptionIds.contains(option.getId())) {
                    listView.setItemChecked(listViewPosition, true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields must be set here, before any row is bound, because onBindViewHolder and
        // getItemCount dereference them.
        mOptions = getArguments().getParcelableArrayList(OPTIONS_KEY);
        mOptionAdapter = new OptionAdapter();

        mCheckedOptionIds = getCheckedOptionIds();
        mCheckedOptionIds = getCheckedOptionIds();
    }

    /**
     * Lists two fixed radio rows followed by mOptions.size() shop rows while isShowShops is true.
     */
    public class OptionAdapter extends RecyclerView.Adapter {
        private static final int OPTION_VIEW_TYPE = 0;

        private static final int SHOP_VIEW_TYPE = 1;
        /**
         * Holders of the two radio rows, kept so a click on one can uncheck the other.
         */
        OptionViewHolder all;
        OptionViewHolder selected;
        /**
         * True shows the shop rows; seeded from the preferences when the adapter is constructed
         * and written back to them on each radio click.
         */
        boolean isShowShops;


        {
            isShowShops = ((MainActivity)getActivity()).getFilterPreferences().isSetShops();
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Any type other than OPTION_VIEW_TYPE gets a checkbox shop row; the two radio rows
            // use a separate layout.
            if (type != OPTION_VIEW_TYPE) {
                return new ShopViewHolder(inflater.inflate(R.layout.v_filter_option, viewGroup, false));
            }
            return new OptionViewHolder(inflater.inflate(R.layout.v_filter_radio_option, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(getItemViewType(position) == OPTION_VIEW_TYPE){
                final OptionViewHolder optionViewHolder = (OptionViewHolder) holder;

                // Row 0 is the all-shops choice, checked exactly when shop rows are hidden.
                if(position==0) {
                all = optionViewHolder;
                    optionViewHolder.checkBox.setChecked(!isShowShops);
                optionViewHolder.optionName.setText("Во всех центрах\nисполнения заказов");
                optionViewHolder.itemView.setOnClickListener((View v) -> {
                    // A click on an already checked radio is ignored, so the range removal below
                    // never runs twice in a row.
                    if (optionViewHolder.checkBox.isChecked()) return;
                    optionViewHolder.checkBox.setChecked(true);
                    isShowShops = false;
                    ShopOptionsFragment.this.setIsShops(false);
                    hideShops();
                    selected.checkBox.setChecked(false);
                    // Runs after isShowShops became false, so getItemCount already reports 2; with
                    // five shops this removes positions 2 to 6.
                    notifyItemRangeRemoved(2, mOptions.size());
                });
                }
                // Row 1 is the selected-shops choice, checked exactly when shop rows are shown.
                if(position==1) {
                    selected = optionViewHolder;
                    optionViewHolder.optionName.setText("Выбранные ЦИЗ");
                    optionViewHolder.checkBox.setChecked(isShowShops);
                    optionViewHolder.itemView.setOnClickListener((View v) -> {
                        // A click on an already checked radio is ignored, so the range insertion
                        // below never runs twice in a row.
                        if (optionViewHolder.checkBox.isChecked()) return;
                        optionViewHolder.checkBox.setChecked(true);
                        isShowShops = true;
                        ShopOptionsFragment.this.setIsShops(true);
                        hideShops();
                        all.checkBox.setChecked(false);
                        // Runs after isShowShops became true, so the count already includes the
                        // shops; with five shops positions 2 to 6 appear.
                        notifyItemRangeInserted(2, mOptions.size());
                    });
                }
            }else{
                final ShopViewHolder shopViewHolder = (ShopViewHolder) holder;
                // Shop rows start after the two radio rows, so position 4 shows mOptions.get(2).
                final CategoryInfo.Option option = mOptions.get(position-2);
                shopViewHolder.optionName.setText(option.getTitle());
                // The listener is reassigned on every bind, so a recycled holder always captures
                // the option it currently shows.
                shopViewHolder.checkBox.setCheckedImmediately(mCheckedOptionIds.contains(option.getId()));
                shopViewHolder.itemView.setOnClickListener((View v) -> {
                    // Toggles first and then reads the new state, so a checked box adds the id and
                    // an unchecked one removes it; the Set ignores a repeated add.
                    shopViewHolder.checkBox.setChecked(!shopViewHolder.checkBox.isChecked());
                    if (shopViewHolder.checkBox.isChecked()) {
                        mCheckedOptionIds.add(option.getId());
                    } else {
                        mCheckedOptionIds.remove(option.getId());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // For example two radio rows plus five shops gives 7, or just 2 while shop rows are
            // hidden.
            return isShowShops ? 2+mOptions.size() : 2;
        }
        private void hideShops(){
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 2) {
                return OPTION_VIEW_TYPE;
            } else {
                return SHOP_VIEW_TYPE;
            }
        }

        public class ShopViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;

            TextView optionName;

            public ShopViewHolder(View itemView) {
                super(itemView);
                // Fills checkBox and optionName through the ShopViewHolder binding, which requires
                // checkbox and option_name views in itemView.
                ButterKnife.bind(this, itemView);
            }
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {

            RadioButton checkBox;

            TextView optionName;

            public OptionViewHolder(View itemView) {
                super(itemView);
                // Fills checkBox and optionName through the OptionViewHolder binding, which
                // requires checkbox and option_name views in itemView.
                ButterKnife.bind(this, itemView);
            }
        }
    }
     /**
      * Describes a list source by its item count and a per-position view factory.
      */
     interface OptionAdapterState {
         int getCount();
         View getView(int position, View convertView, ViewGroup parent);
    }
}
