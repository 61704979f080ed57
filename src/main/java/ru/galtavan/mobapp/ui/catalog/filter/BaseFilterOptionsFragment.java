/*
 * Shows a list of filter options with checkboxes and records which option ids the user ticks.
 * onCreate reads the options from the arguments, builds the adapter and asks the subclass for the
 * checked id set. onCreateView, which the fragment lifecycle runs afterwards, attaches that
 * adapter to the inflated RecyclerView. Row taps flip the checkbox, add or remove the option id in
 * that shared set, and send an analytics event. Subclasses supply the checked set and may replace
 * the title.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Set;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.order.shop.DisabledDrawerPannelsFragment;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.CheckBox;

public abstract class BaseFilterOptionsFragment extends DisabledDrawerPannelsFragment {

    protected static final String OPTIONS_KEY = "options";
    private static final String TITLE_KEY = "title";
    /**
     * Options read from the OPTIONS_KEY argument; null when that argument is absent, which
     * getItemCount treats as an empty list.
     */
    private List<? extends CategoryInfo.Option> mOptions;
    private OptionAdapter mOptionAdapter;
    /**
     * Set returned by getCheckedOptionIds; row taps add and remove ids directly in this object.
     */
    private Set<Integer> mCheckedOptionIds;

    @Override
    public String getTitle() {
        // Reads the title argument; subclasses whose factory stores no title override this.
        return getArguments().getString(TITLE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.f_filter_optionss, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // mOptionAdapter was built in onCreate, which runs before onCreateView, so the list gets a
        // ready adapter.
        list.setAdapter(mOptionAdapter);
        // Adds half_std_margin of space above the first row only.
        list.addItemDecoration(new TopSpaceDecorator(getResources().getDimensionPixelOffset(R.dimen.half_std_margin)));
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = getArguments().getParcelableArrayList(OPTIONS_KEY);
        mOptionAdapter = new OptionAdapter();
        // Loaded after the adapter is built but before any row is bound, so every bind reads this
        // set.
        mCheckedOptionIds = getCheckedOptionIds();
        Utils.tagScreen(getGlobals().getMainActivity(), "Filter", "Filter");
    }

    /**
     * Supplies the set of selected option ids for this filter; the adapter reads it to tick rows
     * and edits it on taps.
     */
    abstract Set<Integer> getCheckedOptionIds();

    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        private OptionAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.v_filter_option, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final CategoryInfo.Option option = mOptions.get(position);
            holder.optionName.setText(option.getTitle());

            // The state is set on every bind, so a recycled holder never shows the previous
            // option's tick.
            holder.checkBox.setCheckedImmediately(mCheckedOptionIds.contains(option.getId()));

            holder.itemView.setOnClickListener(v -> {
                // Toggle first, then branch on the new state: e.g. an unticked option 5 becomes
                // ticked, so 5 is added and a filterOn event fires with its title and the screen
                // title.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    mCheckedOptionIds.add(option.getId());
                    Utils.tagEvent(getGlobals().getMainActivity(),
                            Events.EventMap.newBuilder()
                                    .category("Interactions")
                                    .action("click")
                                    .label("filterOn")
                                    .content(option.getTitle())
                                    .context(getTitle())
                                    .build());
                } else {
                    // Unticking removes the id; removing an id that is absent leaves the set
                    // unchanged.
                    mCheckedOptionIds.remove(option.getId());
                    Utils.tagEvent(getGlobals().getMainActivity(),
                            Events.EventMap.newBuilder()
                                    .category("Interactions")
                                    .action("click")
                                    .content(option.getTitle())
                                    .context(getTitle())
                                    .label("filterOff")
                                    .build());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows when the options argument was missing.
            return mOptions != null ? mOptions.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return mOptions.get(position).getId();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.checkbox)
            CheckBox checkBox;

            @BindView(R.id.option_name)
            TextView optionName;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    abstract List<? extends CategoryInfo.Option> getOptions();

    public static class TopSpaceDecorator extends RecyclerView.ItemDecoration {

        /**
         * Top offset in pixels applied to the first item only.
         */
        private int mSpacePy;

        public TopSpaceDecorator(int spacePy) {
            mSpacePy = spacePy;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Other positions leave outRect untouched, so only the top of the list gets extra
            // space.
            if (itemPosition == 0) {
                outRect.set(0, mSpacePy, 0, 0);
            }
        }
    }
}
