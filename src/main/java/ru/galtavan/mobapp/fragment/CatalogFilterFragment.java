/*
 * Shows the catalog filter screen: a price range bar, a list of group filters (with brands as the
 * first row when present) and a footer of numeric range bars. onCreate reads the server and user
 * filters from the arguments. onCreateView builds the price bar. onActivityCreated merges the
 * user's selection into the server filters through applyFilters and then creates the adapter.
 * onResume rebuilds the list rows and the numeric bars. Moving any bar or changing a group
 * selection starts a DataLoader, which disables the content while it loads and then calls
 * applyFilters again with the server filters it gets back.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.filter.FilterUtils;
import ru.galtavan.mobapp.filter.Filters;
import ru.galtavan.mobapp.filter.IntegerRange;
import ru.galtavan.mobapp.filter.NumericFilterSelection;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.server.CatalogDataLoader;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.filter.CatalogFilterAdapter;
import ru.galtavan.mobapp.view.filter.RangeSeekBar;
import ru.galtavan.mobapp.view.filter.GaltavanRangeBar;

public class CatalogFilterFragment extends UDataServiceFragment {
    private static final String TAG = "CatalogFilterFragment";
    /**
     * Upper limit on the value passed to setStep in makeRangebar: a span of 0..5000 gets 100, and
     * a span of 1..11 gets 10.
     */
    private static final int DEFAULT_STEP_COUNT = 100;
    private CatalogFilterAdapter mCatalogFilterAdapter;
    /**
     * Holds the available options, plus the user's selection that applyFilters copies into them;
     * row data, bar ranges and the category id are all read from here.
     */
    private Filters mServerFilters;
    /**
     * The selection last passed to applyFilters; it may be null.
     */
    private Filters mUserFilters;
    private GaltavanRangeBar mRangeBar;
    private SelectedFilters mSelectedFilters;
    private SelectedBrands mSelectedBrands;
    private Listener mListener;
    private LinearLayout mListLayout;
    private ProgressBar mProgressBar;
    /**
     * Disabled, together with all its descendants, while a DataLoader request is running.
     */
    ViewGroup mFiltersContent;
    private LinearLayout mFooter;
    /**
     * One entry per footer range bar; recreateNumericFiltersViews and getNumericFilters both rely
     * on this order.
     */
    private List<NumericFilterSelection> mNumericFilters = new ArrayList<NumericFilterSelection>();
    // "Сброс" делает едиственное - не заботится одругих фильтрах, если таковые были.
    private boolean mReturnEmptyFilters;

    /**
     * Recursively sets the enabled state on the group and on every descendant, so that no control
     * in the content accepts input during a load.
     */
    private void enableChildren(final ViewGroup view, final boolean state) {
        view.setEnabled(state);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableChildren((ViewGroup)child, state);
            } else {
                child.setEnabled(state);
            }
        }
    }

    /**
     * The host activity must implement this; each list row click is forwarded here with the
     * clicked row index as req.
     */
    public interface Listener {
        void onFilterGroupClick(String title, GroupFilterFragment.GroupListData list, int req);
    }

    /**
     * Packs both filter sets and the discount flag into the arguments; requestNewFilters later
     * reads is_discount back from them.
     */
    public static CatalogFilterFragment getInstance(String tag, Filters serverFilters,
                                                    Filters userFilters, boolean is_discount) {
        CatalogFilterFragment fragment = new CatalogFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("serverFilters", serverFilters);
        args.putParcelable("userFilters", userFilters);
        args.putBoolean("is_discount", is_discount);
        fragment.setArguments(tag, args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener fails here at attach time, with a message
            // that names the activity.
            mListener = (Listener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " must implement CatalogFilterFragment.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(
                R.layout.f_catalog_filter, container, false);
        mFiltersContent = (ViewGroup) frameLayout.findViewById(R.id.filters_content);

        Button btnReset = (Button) frameLayout.findViewById(R.id.button_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before closing, so any later getNewUserFilters call returns null
                // instead of the current selection.
                mReturnEmptyFilters = true;
                Utils.tagEvent(getActivity(), Events.EventMap.newBuilder().category("Interactions").
                        action("click").label("filterOff").complete(true).build());
                mFragmentHelper.closeCurrentFragment();
            }
        });

        mProgressBar = (ProgressBar) frameLayout.findViewById(R.id.progress);
        // Stays hidden until DataLoader.requestNewFilters shows it.
        mProgressBar.setVisibility(View.INVISIBLE);

        // mServerFilters is already set here because onCreate runs before onCreateView;
        // applyFilters later resets this bar's range and selection.
        mRangeBar = makeRangebar(
                mServerFilters.getMinPrice(),
                mServerFilters.getMaxPrice(),
                getString(R.string.rubbles_suffix));
        mRangeBar.setOnRangeSeekBarChangeListener(numericFilterValueChangedListener);
        final ViewGroup rangeBarContainer = (ViewGroup) frameLayout.findViewById(R.id.holder_rangebar);
        rangeBarContainer.addView(mRangeBar);

        mListLayout = (LinearLayout) frameLayout.findViewById(R.id.listLayout);
        // Receives a title view and a range bar for each numeric filter in
        // recreateNumericFiltersViews.
        mFooter = (LinearLayout) frameLayout.findViewById(R.id.numeric_filters);

        return frameLayout;
    }

    /**
     * The tag is the row index set in recreateListFilters. With brands, row 0 opens brands and row
     * 3 maps to filter 2; without brands, row 3 maps to filter 3. The raw row index is always
     * passed as req.
     */
    private View.OnClickListener mOnFilterItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("onItemClick", "onItemClick");
            int position = (int)v.getTag();

            if (position == 0 && hasBrands()) {
                mListener.onFilterGroupClick(
                        getString(R.string.a_catalog_filter_brands),
                        mSelectedBrands,
                        position);
            } else {

                int filterPosition = position;
                if (hasBrands()) {
                    filterPosition = position - 1;
                }
                CategoryInfo.Filter filter = mSelectedFilters.getFilters().get(filterPosition);

                mListener.onFilterGroupClick(
                        filter.getTitle(),
                        new GroupFilterFragment.SelectedOptions(
                                filter.getOptions(),
                                mSelectedFilters.getSelectedPositions().get(filterPosition)),
                        position);

            }

        }
    };

    /**
     * Any change of the price bar starts a reload of the filters for the new selection.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> numericFilterValueChangedListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            requestNewFilters();
        }
    };

    /**
     * Builds the catalog id from the server filters' category and the discount argument. A new
     * loader is created for each change, and it captures the current user filters.
     */
    private void requestNewFilters() {
        CatalogIdentifier catalogId = new CatalogIdentifier(getCategoryId());
        catalogId.setIsDiscount(getArguments().getBoolean("is_discount"));
        DataLoader dataLoader = new DataLoader(
                catalogId,
                getNewUserFilters());
        dataLoader.requestNewFilters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServerFilters = getArguments().getParcelable("serverFilters");
        mUserFilters = getArguments().getParcelable("userFilters");


    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Filter");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the adapter is created: the adapter is built from the mSelectedBrands
        // and mSelectedFilters that applyFilters sets. At this point the adapter is still null, so
        // the list rows are first built in onResume.
        applyFilters(mServerFilters, mUserFilters);
        mCatalogFilterAdapter = new CatalogFilterAdapter(
                getActivity(),
                mSelectedBrands,
                mSelectedFilters);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are rebuilt on every resume, so the rows and bars reflect the selections made while
        // another screen was shown.
        recreateListFilters();
        recreateNumericFiltersViews();
    }

    /**
     * Skipped until the view exists. Each row keeps its index as a tag for
     * mOnFilterItemClickListener.
     */
    private void recreateListFilters() {
        if (mListLayout != null) {
            mListLayout.removeAllViews();

            for (int i = 0; i < mCatalogFilterAdapter.getCount(); i++) {
                View convertView = mCatalogFilterAdapter.getView(i, null, mListLayout);

                convertView.setTag(i);
                convertView.setOnClickListener(mOnFilterItemClickListener);

                mListLayout.addView(convertView);
            }
        }
    }

    private void recreateNumericFiltersViews() {

        // Without a footer or a root view there is nothing to rebuild.
        if (mFooter == null || getView() == null) {
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        mFooter.removeAllViews();

        if (mNumericFilters == null) {
            return;
        }

        // A reversed copy leaves mNumericFilters untouched. Because each bar and then its label is
        // inserted at index 0, filters A, B give the footer order A-label, A-bar, B-label, B-bar,
        // so bars sit at children 1, 3, and so on.
        List<NumericFilterSelection> selections = new ArrayList<NumericFilterSelection>(mNumericFilters);
        Collections.reverse(selections);
        for (NumericFilterSelection selection : selections) {
            final GaltavanRangeBar rangeBar = makeRangebar(
                    selection.getFilter().getFrom(),
                    selection.getFilter().getTo(),
                    selection.getFilter().getMeasure());
            // Restores each filter's stored bounds inside its full from..to range.
            rangeBar.setSelection(selection.getLowerBound(), selection.getUpperBound());
            rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    requestNewFilters();
                }
            });
            mFooter.addView(rangeBar, 0);
            final LinearLayout labelRoot = (LinearLayout) layoutInflater.inflate(R.layout.v_catalog_filter_numeric_label, null, false);
            final TextView labelTitle = (TextView) labelRoot.findViewById(R.id.title);
            labelTitle.setText(selection.getFilter().getTitle());
            mFooter.addView(labelRoot, 0);
        }

    }

    /**
     * Copies the user's selection into the new server filters, resets the price bar and then
     * applies the user's bounds, refreshes the list rows if the adapter exists, and merges the
     * numeric selections before rebuilding the footer bars.
     */
    private void applyFilters(Filters serverFilters, Filters userFilters) {
        mServerFilters = serverFilters;
        mUserFilters = userFilters;
        if (mUserFilters != null) {
            mServerFilters.copySelection(mUserFilters);
        }

        // The range is set first, and only then are the user's price bounds, where non-null,
        // placed on the bar.
        mRangeBar.setRange(mServerFilters.getMinPrice(), mServerFilters.getMaxPrice());

        if (userFilters != null) {
            final Integer minPrice = userFilters.getMinPrice();
            final Integer maxPrice = userFilters.getMaxPrice();
            if (null != minPrice)
                mRangeBar.setSelectedMinValue(minPrice);
            if (null != maxPrice)
                mRangeBar.setSelectedMaxValue(maxPrice);
        }

        // Both objects come from the server filters; the adapter and the click and selection
        // handlers all work on these same instances.
        mSelectedBrands = mServerFilters.getSelectedBrands();
        mSelectedFilters = mServerFilters.getSelectedFilters();
        if (mCatalogFilterAdapter != null) {
            mCatalogFilterAdapter.updateData(mSelectedBrands, mSelectedFilters);

            recreateListFilters();
        }

        mNumericFilters = mServerFilters.getNumericFilters();
        if (mUserFilters != null && mUserFilters.getNumericFilters() != null) {
            // Puts the user's numeric bounds onto the freshly received filter objects before their
            // bars are drawn.
            FilterUtils.copySelection(mNumericFilters, mUserFilters.getNumericFilters());
        }
        recreateNumericFiltersViews();
    }

    public int getCategoryId() {
        return mServerFilters.getCategoryId();
    }

    /**
     * Returns null after a reset, or when the built filters report themselves as empty. Otherwise
     * it combines the price range, converted from the bar's normalized values, with the brand and
     * group selections and the changed numeric filters.
     */
    public Filters getNewUserFilters() {
        if (mReturnEmptyFilters) {
            return null;
        } else {
            final IntegerRange priceRange = Filters.getNumericFilterValue(
                    mServerFilters.getMinPrice(),
                    mRangeBar.getSelectedNormalizedMinValue(),
                    mServerFilters.getMaxPrice(),
                    mRangeBar.getSelectedNormalizedMaxValue());

            final Filters newFilters = new Filters(mServerFilters.getCategoryId(),
                    priceRange == null ? null : priceRange.start,
                    priceRange == null ? null : priceRange.end,
                    mSelectedBrands,
                    mSelectedFilters,
                    getNumericFilters());
            return newFilters.isEmpty() ? null : newFilters;
        }
    }

    /**
     * A non-null brand list means row 0 of the list is the brands group.
     */
    private boolean hasBrands() {
        return mSelectedBrands.getBrands() != null;
    }

    /**
     * position uses the same row numbering as the click listener. The filter's position list is
     * changed in place, so mSelectedFilters and the adapter see the new selection. Only a real
     * change, checked with list equals, refreshes the adapter and starts a reload.
     */
    public void updateSelectionGroup(ArrayList<Integer> selectedPositions, int position) {
        boolean selectionChanged = false;
        if (hasBrands() && position == 0) {
            if (!mSelectedBrands.getSelectedIndexes().equals(selectedPositions)) {
                selectionChanged = true;
                mSelectedBrands.setSelectedPositions(selectedPositions);
            }
        } else {
            int filterPosition = position;
            if (hasBrands()) {
                filterPosition = position - 1;
            }
            ArrayList<Integer> sp1 = mSelectedFilters.getSelectedPositions().get(filterPosition);
            if (!sp1.equals(selectedPositions)) {
                selectionChanged = true;
                sp1.clear();
                sp1.addAll(selectedPositions);
            }
        }
        if (selectionChanged) {
            mCatalogFilterAdapter.notifyDataSetChanged();
            requestNewFilters();
        }
    }

    /**
     * Every bar gets the same thumb bitmaps, color and text size. The step is capped at
     * DEFAULT_STEP_COUNT, and equal bounds give a step of 0.
     */
    private GaltavanRangeBar makeRangebar(int min, int max, String suffix) {
        GaltavanRangeBar rangeBar = new GaltavanRangeBar(min, max,
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.scrubber_control_normal_holo),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.scrubber_control_pressed_holo),
                getActivity());
        rangeBar.setProgressColor(Color.argb(255, 237, 34, 18));
        rangeBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.micro_t_s));
        if (max - min > DEFAULT_STEP_COUNT) {
            rangeBar.setStep(DEFAULT_STEP_COUNT);
        } else {
            rangeBar.setStep(max - min);
        }

        // A non-null suffix is shown after the value, separated by a space.
        if (null != suffix)
            rangeBar.setLabelSuffix(" " + suffix);

        return rangeBar;
    }

    public SelectedFilters getSelectedFilters() {
        return mSelectedFilters;
    }

    /**
     * Returns only the filters whose bar differs from the full from..to range, with their bounds
     * overwritten from that bar, or null when none differ. Its footer indexing depends on the
     * layout built by recreateNumericFiltersViews.
     */
    private ArrayList<NumericFilterSelection> getNumericFilters() {
        ArrayList<NumericFilterSelection> numericFilters = null;
        if (mNumericFilters != null) {
            int count = 0;
            for (NumericFilterSelection filter : mNumericFilters) {

                GaltavanRangeBar bar = (GaltavanRangeBar) mFooter.getChildAt(1 /* рейндж бар 2-й по счёту */ + count);
                if (   bar.getSelectedMinValue().intValue() != filter.getFilter().getFrom()
                    || bar.getSelectedMaxValue().intValue() != filter.getFilter().getTo()) {
                    if (numericFilters == null) {
                        numericFilters = new ArrayList<NumericFilterSelection>();
                    }
                    filter.setLowerBound(bar.getSelectedNormalizedMinValue());
                    filter.setUpperBound(bar.getSelectedNormalizedMaxValue());
                    numericFilters.add(filter);
                }
                count += 2; // на каждый фильтр два вью: заголовок и рейндж бар
            }
        }
        return numericFilters;
    }    

    @Override
    public void onStart() {
        super.onStart();
        // The drawer panels stay disabled while this screen is started and are enabled again in
        // onStop.
        getMainActivity().disableDrawerPannels();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().enableDrawerPannels();
    }


    /**
     * One loader per request; the inner class shares the fragment's progress bar, content and
     * applyFilters.
     */
    class DataLoader extends CatalogDataLoader {
        /**
         * Shadows the fragment's field and holds the user filters captured when this loader was
         * created.
         */
        private Filters mUserFilters;
        public DataLoader(CatalogIdentifier catalogId, Filters userFilters) {
            super(catalogId);
            mUserFilters = userFilters;
        }

        public void requestNewFilters() {
            mProgressBar.setVisibility(View.VISIBLE);
            enableChildren(mFiltersContent, false);
            // Calls getNewUserFilters again for the request itself, so the request uses the
            // selection as it stands at this call.
            requestData(CatalogFilterFragment.this.getServer(), CatalogFilterFragment.this.getNewUserFilters());
        }

        @Override
        protected void onDataLoaded(CategoryInfo categoryInfo) {
            super.onDataLoaded(categoryInfo);
            mProgressBar.setVisibility(View.INVISIBLE);
            enableChildren(mFiltersContent, true);
            // Re-enables input and redraws everything from the newly loaded server filters,
            // together with the user filters this loader captured.
            applyFilters(getServerFilters(), mUserFilters);
        }
    }
}
