/*
 * Shows the catalog filter screen as a list of rows built from a CategoryInfo: a price range, then
 * category, shops, brands, option filters, filter groups and numeric ranges when present. onCreate
 * takes the shared FilterPreferences from MainActivity and creates the adapter, which onCreateView
 * then attaches, so onCreate must run first. Incoming category data (the argument, onDataReceive
 * or NormalCatalogDataReceivedEvent) refills the field lists through updateFilterData, and the
 * adapter then rebuilds every row from them. Edits are written straight into the shared
 * preferences, and requestFirstPage shows the spinner and posts FirstPageRequestedEvent. onPause
 * stores a snapshot that onResume compares against, so changes made on child option screens
 * trigger a new request.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.filter.NumericRange;
import ru.galtavan.mobapp.fragment.filter.BaseItemView;
import ru.galtavan.mobapp.fragment.filter.ValueSequenceView;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.model.NumericFilter;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.util.ExpandableLayoutListenerAdapter;
import ru.galtavan.mobapp.view.expandable.ExpandableRelativeLayout;

/**
 * Fragment that shows filter options such as category, shops, brands and price range.
 */
public class FilterPreferencesFragment extends InnerLevel3Fragment {


  /**
   * Values for the parentFragmentIdentifier argument of newInstance.
   */
  public static final int CATALOG_FRAGMENT_IDENTIFIER = 1;
  public static final int SEARCH_FRAGMENT_IDENTIFIER = 0;

  /**
   * Argument keys written by newInstance and read back in onCreate and onCreateView.
   */
  private static final String PARENT_FRAGMENT_IDENTIFIER = "parent";
  private static final String CATEGORY_INFO = "category_info";
  private static final String FILTER_PREFERENCES = "filter_preferences";
  private static final String CATALOG_IDENTIFIER = "catalog_identifier";
  /**
   * Cuts the last three digits and appends K when the pin text is longer than four characters,
   * truncating rather than rounding: "15999" becomes "15K", "123456" becomes "123K", and "9999"
   * stays as is.
   */
  private static final RangeBar.PinTextFormatter formatter = new RangeBar.PinTextFormatter() {
    @Override
    public String getText(String value) {
      if(value.length() > 4) {
        return value.substring(0, value.length() - 3).concat("K");
      } else { return value; }
    }
  };

  /**
   * Ids of range rows that are currently expanded, with -1 for price. Rows are recreated on every
   * adapter rebuild, so makeView reads this set to restore each row's expanded or collapsed state.
   */
  Set<Integer> mExpandedFilterIds = new TreeSet<>();
  private CatalogIdentifier mCatalogIdentifier;
  /**
   * Shared with MainActivity and the child option screens; every row reads its current selection
   * from it and writes changes back into it.
   */
  private FilterPreferences mFilterPreferences;
  /**
   * Snapshot taken in onPause; it stays null until the first pause, so the first onResume never
   * triggers a request.
   */
  private FilterPreferences mLocalFilterPreferences;
  private ListView mFilterListView;
  private View mProgressView;
  private FilterAdapter mFilterAdapter;
  /**
   * Price bounds of the current category, cast to int, so any fractional part is dropped.
   */
  private int mMinPrice;
  private int mMaxPrice;

  /**
   * Refilled by updateFilterData and read by the adapter when it builds rows.
   */
  private ArrayList<CategoryInfo.Brand> mBrands = new ArrayList<>();
  private ArrayList<CategoryInfo.Shop> mShops = new ArrayList<>();
  private ArrayList<ItemListSearch.CategoryFilter> mCategory = new ArrayList<>();
  private ArrayList<CategoryInfo.Filter> mFilters = new ArrayList<>();
  private ArrayList<ItemListSearch.FilterGroup> mFilterGroups = new ArrayList<>();
  private ArrayList<NumericFilter> mNumericFilters = new ArrayList<>();



  /**
   * Packs the identifiers, category data and preferences into the arguments bundle, which onCreate
   * and onCreateView read back.
   */
  public static FilterPreferencesFragment newInstance(int parentFragmentIdentifier, CategoryInfo categoryInfo, FilterPreferences filterPreferences, CatalogIdentifier catalogIdentifier) {
    FilterPreferencesFragment fragment = new FilterPreferencesFragment();
    Bundle args = new Bundle();
    args.putInt(PARENT_FRAGMENT_IDENTIFIER, parentFragmentIdentifier);
    args.putParcelable(CATEGORY_INFO, categoryInfo);
    args.putParcelable(FILTER_PREFERENCES, filterPreferences);

    args.putParcelable(CATALOG_IDENTIFIER, catalogIdentifier);

    fragment.setArguments(args);
    return fragment;
  }

  @Override public String getTitle() {
    return getString(R.string.filter);
  }

  /**
   * Compares with equals against the snapshot from onPause; a difference means the shared
   * preferences were edited while this screen was not resumed, so the first page is requested
   * again.
   */
  @Override public void onResume() {
    super.onResume();
    if (mLocalFilterPreferences != null && !mLocalFilterPreferences.equals(mFilterPreferences)) {
      requestFirstPage();
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Built from the current shared preferences so that onResume has a state to compare against.
    mLocalFilterPreferences = new FilterPreferences(mFilterPreferences);
  }

  /**
   * Shows exactly one of the list or the progress view: true shows the list, false shows the
   * spinner.
   */
  private void updateUIVisibilityOnRequest(boolean isDataLoaded) {
    mFilterListView.setVisibility(isDataLoaded ? View.VISIBLE : View.GONE);
    mProgressView.setVisibility(isDataLoaded ? View.GONE : View.VISIBLE);
  }

  @Override protected void onFirstCreate() {
    super.onFirstCreate();
  }

  /**
   * Uses the CategoryInfo argument when it is present. Without it the spinner stays up until a
   * data event arrives; with it the rows are built directly by resetItemList, since the adapter
   * was only just attached.
   */
  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.f_filter_preferences, container, false);


    initListView(inflater, view);
    mProgressView = view.findViewById(R.id.progress);
    getArguments().getInt(PARENT_FRAGMENT_IDENTIFIER);
    CategoryInfo categoryInfo   = getArguments().getParcelable(CATEGORY_INFO);
    if (categoryInfo == null) {
      updateUIVisibilityOnRequest(false);
    } else {
      updateFilterData(categoryInfo);
      mFilterAdapter.resetItemList();
    }
    return view;
  }

  private void initListView(LayoutInflater inflater, View view) {
    mFilterListView = (ListView) view.findViewById(R.id.filter_list);
    initFooterView(inflater);
  }

    /**
     * Linear search over mFilters; returns null when no filter has the id.
     */
    public CategoryInfo.Filter findFilterById(int id){
        for(CategoryInfo.Filter filter:mFilters){
            if (filter.getId()==id)
                return filter;
        }
        return null;
    }

  /**
   * The reset button clears the shared preferences, if any, and requests fresh data. The footer is
   * added before setAdapter because older ListView versions require footers to be added before the
   * adapter is set.
   */
  private void initFooterView(LayoutInflater inflater) {
    View footerView = inflater.inflate(R.layout.v_filter_reset, mFilterListView, false);
    footerView.findViewById(R.id.button_reset)
        .setOnClickListener(v -> {
          if (mFilterPreferences != null) {
            mFilterPreferences.reset();
          }
          requestFirstPage();
        });
    mFilterListView.addFooterView(footerView);
    mFilterListView.setAdapter(mFilterAdapter);
  }

  /**
   * Creates the adapter here so that initFooterView can set it during onCreateView. The host
   * activity must be a MainActivity, or the cast throws.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mCatalogIdentifier = getArguments().getParcelable(CATALOG_IDENTIFIER);

    mFilterPreferences = ((MainActivity) getActivity()).getFilterPreferences();
    mFilterAdapter = new FilterAdapter();
  }

  /**
   * Replaces all six lists and both price bounds. A null sub-list leaves its list empty, while a
   * null categoryInfo changes nothing at all.
   */
  private void updateFilterData(CategoryInfo categoryInfo) {
    if (categoryInfo != null) {
      mMinPrice = (int) categoryInfo.getMinPrice();
      mMaxPrice = (int) categoryInfo.getMaxPrice();
      mBrands.clear();
      mShops.clear();
      mCategory.clear();
      mFilters.clear();
      mFilterGroups.clear();
      if(categoryInfo.getBrands()!=null)
        mBrands.addAll(categoryInfo.getBrands());
      if(categoryInfo.getShops()!=null)
        mShops.addAll(categoryInfo.getShops());
      if(categoryInfo.getCategoryFilters()!=null)
        mCategory.addAll(categoryInfo.getCategoryFilters());
      if(categoryInfo.getFiltersGroups()!=null)
        mFilterGroups.addAll(categoryInfo.getFiltersGroups());
      if(categoryInfo.getFilters()!=null)
        mFilters.addAll(categoryInfo.getFilters());
      mNumericFilters.clear();
      if(categoryInfo.getNumericFilers()!=null)
        mNumericFilters.addAll(categoryInfo.getNumericFilers());
    }
  }

  /**
   * Maps filter id to filter and returns null for null input; when two entries share an id, the
   * later one wins.
   */
  private SparseArray<CategoryInfo.Filter> makeFilterSparseArray(List<CategoryInfo.Filter> filtersFromServer) {
    if (filtersFromServer == null) {
      return null;
    }

    SparseArray<CategoryInfo.Filter> filters = new SparseArray<>();
    for (CategoryInfo.Filter entry : filtersFromServer) {
      filters.put(entry.getId(), entry);
    }
    return filters;
  }

  /**
   * Hides the list behind the spinner until new data arrives through onDataReceive or
   * NormalCatalogDataReceivedEvent, both of which show the list again.
   */
  private void requestFirstPage() {
    updateUIVisibilityOnRequest(false);
    EventBus.getDefault().post(new Level3Fragment.Events.FirstPageRequestedEvent());
  }

  /**
   * Loads page 1 with 20 items, using the current preferences and the activity's sorting. Success
   * goes through the same onCategoryInfoLoad path as the events; on error the list is shown again
   * with its old rows.
   */
  @Deprecated protected void requestData() {
    updateUIVisibilityOnRequest(false);
    getServer().getCategoryInfo(mCatalogIdentifier, mFilterPreferences, ((MainActivity) getActivity()).getSorting(), 1, 20, new ServerResponseHandler(CategoryInfo.class) {
      @Override protected void onSuccess(Object result) {
        onCategoryInfoLoad((CategoryInfo) result);
      }

      @Override protected void onErrorOrWrongData(boolean expected, Object resultData) {
        super.onErrorOrWrongData(expected, resultData);
        updateUIVisibilityOnRequest(true);
      }
    });
  }

  @Override protected void onDataReceive(CategoryInfo categoryInfo) {
    super.onDataReceive(categoryInfo);
    onCategoryInfoLoad(categoryInfo);
  }

  /**
   * Ignores the discount map and handles the category data the same way as the one-argument
   * overload.
   */
  @Override protected void onDataReceive(CategoryInfo categoryInfo, DiscountInfoMap discountInfo) {
    super.onDataReceive(categoryInfo);
    onCategoryInfoLoad(categoryInfo);
  }

  /**
   * Refills the lists first, then rebuilds the rows and reveals the list; rebuilding before the
   * refill would show stale rows.
   */
  private void onCategoryInfoLoad(CategoryInfo categoryInfo) {
    updateDataOnLoad(categoryInfo);
    updateUIOnLoad();
  }

  private void updateDataOnLoad(CategoryInfo categoryInfo) {
    updateFilterData(categoryInfo);
  }

  private void updateUIOnLoad() {
    mFilterAdapter.notifyDataSetChanged();
    updateUIVisibilityOnRequest(true);
  }

  /**
   * Upper-cases only the first character; an empty string throws StringIndexOutOfBoundsException
   * and a null string throws NullPointerException.
   */
  private String capitalize(String import_) {
    return Character.toUpperCase(import_.charAt(0)) + import_.substring(1);
  }


  /**
   * The drawer panels are disabled while this screen is visible and re-enabled in onStop.
   */
  @Override public void onStart() {
    super.onStart();
    getMainActivity().disableDrawerPannels();
  }

  @Override public void onStop() {
    super.onStop();
    getMainActivity().enableDrawerPannels();
  }

  /**
   * Data arriving while the fragment is not resumed is ignored here, so the rows keep their older
   * contents until the next load.
   */
  @Override public void onEventMainThread(Level3Fragment.Events.NormalCatalogDataReceivedEvent event) {
    if (isResumed()) {
      updateFilterData(event.getCategoryInfo());
      updateUIVisibilityOnRequest(true);
      mFilterAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Rotates the target view over 300 ms; the range rows use it to turn the arrow between 0 and 180
   * degrees.
   */
  public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
    animator.setDuration(300);
    animator.setInterpolator(new FastOutSlowInInterpolator());
    return animator;
  }

  /**
   * Source-only annotation, so it has no effect at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface ParentFragment {}

  /**
   * Holds a range row's borders and unit; note that the constructor takes the minimum first.
   */
  public static class RangeHelper {

    int mMaxValue;
    int mMinValue;
    String measure;

    public RangeHelper(int mMinValue, int mMaxValue, String measure) {
      this.mMaxValue = mMaxValue;
      this.mMinValue = mMinValue;
      this.measure = measure;
    }

    public int getMaxValue() {
      return mMaxValue;
    }

    public void setMaxValue(int mMaxValue) {
      this.mMaxValue = mMaxValue;
    }

    public int getMinValue() {
      return mMinValue;
    }

    public void setMinValue(int mMinValue) {
      this.mMinValue = mMinValue;
    }
  }

  /**
   * One expandable row with a range bar. A negative filter id selects the price fields of the
   * preferences, while a positive id selects an entry in the selected numeric filters.
   */
  private class RangeView extends BaseItemView {

    ru.galtavan.mobapp.view.RangeBar mRangeBar;
    TextView values;
    private final String mTitle;
    private final int mFilterId;
    private RangeHelper mRangeHelper;


    /**
     * from and to are unboxed when RangeHelper is built, so a null value throws here.
     */
    private RangeView(LayoutInflater inflater, String title, int filterId, Integer from, Integer to, String measure) {
      super(inflater, null);
      mFilterId = filterId;
      mTitle    = title;
      initRangeHelper(filterId, from, to, measure);
    }

    private void initRangeHelper(int filterId, Integer from, Integer to, String measure) {
      mRangeHelper = new RangeHelper(from, to, measure);
    }

    @Override public int getViewType() {
      return FilterAdapter.RANGE_VIEW_TYPE;
    }

    /**
     * Works out the row's current selection before inflating it. For price, a stored 0 means not
     * set, so with border 500 and stored min 0, curFrom becomes 500. A numeric filter uses its
     * stored pair, or the full border range when it has no entry.
     */
    @Override public View makeView(ViewGroup parent) {
      final int maxBorder, minBorder;
      int curFrom, curTo;


      minBorder = mRangeHelper.getMinValue();
      maxBorder = mRangeHelper.getMaxValue();

      if (mFilterId < 0){
        curFrom = mFilterPreferences.getMinPrice();
        if (curFrom == 0) { curFrom = mRangeHelper.getMinValue();}
        curTo   = mFilterPreferences.getMaxPrice();
        if (curTo == 0 ) { curTo   = mRangeHelper.getMaxValue();}
      } else {
          if (mFilterPreferences.getSelectedNumericFilters().containsKey(mFilterId))
          {
              curFrom = mFilterPreferences.getSelectedNumericFilters().get(mFilterId).first.intValue();
              curTo   = mFilterPreferences.getSelectedNumericFilters().get(mFilterId).second.intValue();
          } else {
              curFrom = mRangeHelper.getMinValue();
              curTo   = mRangeHelper.getMaxValue();
          }
      }
      View view = mInflater.inflate(R.layout.v_filter_range, parent, false);

      values                            = (TextView) view.findViewById(R.id.filter_values);
      final ExpandableRelativeLayout layout = (ExpandableRelativeLayout) view.findViewById(R.id.range_group);
      final View arrow                  = view.findViewById(R.id.up_arrow);

      TextView  minValue = (TextView) view.findViewById(R.id.minValue);
      TextView  maxValue = (TextView) view.findViewById(R.id.maxValue);
      TextView  title             = (TextView) view.findViewById(R.id.title);

      title.setText(mTitle);
      minValue.setText(minBorder + " " + mRangeHelper.measure);
      maxValue.setText(maxBorder + " " + mRangeHelper.measure);

      // Duration 0 restores the saved state without animation, since the row is recreated on every
      // rebuild.
      if (!mExpandedFilterIds.contains(mFilterId)) {
        layout.collapse(0, null);

      }
      else { layout.expand(0, null); }

      // Keeps mExpandedFilterIds in step with the row so that the state survives the next adapter
      // rebuild.
      layout.setListener(new ExpandableLayoutListenerAdapter() {
          @Override
          public void onPreOpen(int w, int h) {
              createRotateAnimator(arrow, 0f, 180f).start();
              mExpandedFilterIds.add(mFilterId);
          }

          @Override
          public void onPreClose() {
              createRotateAnimator(arrow, 180f, 0f).start();
              mExpandedFilterIds.remove(mFilterId);
          }
      });
      view.findViewById(R.id.price_group).setOnClickListener(v -> layout.toggle());

      // Shows the stored selection as it was read, before the swap and clamping below.
      values.setText("от " + curFrom + " " + mRangeHelper.measure + " до " + curTo + " " + mRangeHelper.measure);


      mRangeBar = (ru.galtavan.mobapp.view.RangeBar) view.findViewById(R.id.rangebar);
      mRangeBar.setDrawTicks(false);

      // From here on curTo holds the lower bound and curFrom the upper one
      if (curTo >= curFrom) { int tmp = curTo; curTo = curFrom; curFrom = tmp; }

      // Example: stored 1000 to 20000 is first swapped so that curTo is 1000 and curFrom is 20000;
      // with maxBorder 15000, curFrom is then clamped to 15000.
      if (curFrom > maxBorder) { curFrom = maxBorder; }

      if (curTo < minBorder) { curTo = minBorder; }

      // With a border span under 2 the bar is left unconfigured.
      if ((maxBorder - minBorder) >= 2) {
	        // The range bar may reject values that don't fit its ticks
	        try{
		        mRangeBar.setTickEnd(maxBorder);
		        mRangeBar.setTickStart(minBorder);
		        mRangeBar.setPinTextFormatter(formatter);
		        mRangeBar.setRangePinsByValue(curTo, curFrom);
	        } catch (IllegalArgumentException e)
	        {
		        // The failure is logged and the row is still shown, with the bar in whatever state
		        // it reached.
		        Crashlytics.logException(e);
	        }
      }

        // Captures the clamped pins so the touch listener can tell whether the user moved them.
        final int initialCurTo = curTo, initialCurFrom = curFrom;

        // On release, the left pin is read as the lower value and the right pin as the upper one.
        // If either differs from the initial pins, a positive id replaces its numeric entry, while
        // id 0 or below updates the price fields and sets the change flag; either way the first
        // page is requested. Returning false leaves the touch to the bar itself.
        mRangeBar.setOnTouchListener((v, event) -> {
                  switch (event.getAction()) {
                      case MotionEvent.ACTION_UP:
                        int curFrom1 = (int) mRangeBar.getLeftValue();
                        int curTo1   = (int) mRangeBar.getRigthValue();

                          if ((curFrom1 != initialCurTo) || (curTo1 != initialCurFrom)) {
                              if (mFilterId > 0)
                              {
                                  mFilterPreferences.getSelectedNumericFilters().remove(mFilterId);
                                  NumericRange r = new NumericRange(curFrom1, curTo1);
                                  mFilterPreferences.getSelectedNumericFilters().put(mFilterId, r);
                              }
                              else {
                                  mFilterPreferences.setIsChangePrice(true);
                                  mFilterPreferences.setMinPrice(curFrom1);
                                  mFilterPreferences.setMaxPrice(curTo1);

                              }
                              requestFirstPage();
                              break;
                          }


                    }
        return false;
      });
      return view;
    }

      @Override
      public void init(View v) {

      }
  }

  /**
   * Rows are rebuilt from the fragment's lists and preferences on every notifyDataSetChanged.
   * getView builds a fresh view with makeView each time and does not use convertView.
   */
  public class FilterAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 3, so every getViewType result must fall between 0 and 2.
     */
    public static final int LABEL_VIEW_TYPE = 0;
    public static final int VALUE_SEQUENCE_VIEW_TYPE = 1;
    public static final int RANGE_VIEW_TYPE = 2;
    public static final int VIEW_TYPE_COUNT = 3;
    private List<BaseItemView> mItems = new ArrayList<>();

    @Override
    public int getCount() {
      return mItems.size();
    }

    public void resetItemList() {
      mItems.clear();
      mItems.addAll(makeItemViewList());
    }

    /**
     * Rebuilds the rows before notifying, so any caller gets rows that reflect the current lists
     * and preferences.
     */
    @Override
    public void notifyDataSetChanged() {
      resetItemList();
      super.notifyDataSetChanged();
    }

    /**
     * The price row always comes first; each further block follows in a fixed order and is added
     * only when its list is non-empty.
     */
    private List<BaseItemView> makeItemViewList() {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      List<BaseItemView> filterItems = new ArrayList<>();
      addPriceBlock(inflater, filterItems);
      if (mCategory != null && mCategory.size() > 0) {
        addCategoryBlock(inflater, filterItems, mCategory);
      }
      if (mShops != null && mShops.size() > 0) {
        addShopsBlock(inflater, filterItems, mShops);
      }
      if (mBrands != null && mBrands.size() > 0) {
        addBrandsBlock(inflater, filterItems, mBrands);
      }
      if (mFilters != null && mFilters.size() > 0) {
        addFiltersBlock(inflater, filterItems);
      }
      if (mFilterGroups != null && mFilterGroups.size() > 0) {
        addFilterGroupsBlock(inflater, filterItems);
      }
      if (mNumericFilters != null && mNumericFilters.size() > 0)
      {
          addNumericFiltersBlock(inflater, filterItems);
      }
      return filterItems;
    }

    /**
     * Adds one range row per numeric filter, using the filter's id as the row id so the selection
     * is stored under it.
     */
    private void addNumericFiltersBlock(LayoutInflater inflater, List<BaseItemView> filterItems) {
        for (final NumericFilter filter: mNumericFilters)
        {
            filterItems.add(new RangeView(inflater, capitalize(filter.getTitle()), filter.getId(),
                    filter.getFrom(),
                    filter.getTo(),
                    filter.getMeasure())
            );
        }
    }

    /**
     * The summary is the "all" string when nothing is selected for the filter. Otherwise it joins
     * the titles of the selected options in the filter's own order: with options A, B, C and A and
     * C selected, it reads "A, C". On click the filter is looked up again by id in the current
     * mFilters.
     */
    private void addFiltersBlock(LayoutInflater inflater, List<BaseItemView> filterItems) {
      for (final CategoryInfo.Filter filter : mFilters) {
        int titleId = filter.getId();
        String title = capitalize(filter.getTitle());
        String valuesString;
        if (mFilterPreferences.getSelectedOptions() == null
                || mFilterPreferences.getSelectedOptions().get(filter.getId()) == null
                || mFilterPreferences.getSelectedOptions().get(filter.getId()).size() == 0) {
          valuesString = getString(R.string.all);
        } else {
          List<String> valueStrings = new ArrayList<>();
          for (CategoryInfo.Filter.FilterOption option : filter.getOptions()) {
            if (mFilterPreferences.getSelectedOptions().get(filter.getId()).contains(option.getId())) {
              valueStrings.add(option.getTitle());
            }
          }
          valuesString = TextUtils.join(", ", valueStrings);
        }
        filterItems.add(new ValueSequenceView(inflater, titleId, title, valuesString, v -> {
          CategoryInfo.Filter categoryFilter = FilterPreferencesFragment.this.findFilterById(filter.getId());
          addNewFragment(FilterOptionsFragment.newInstance(categoryFilter.getId(), categoryFilter.getTitle(), categoryFilter.getOptions()));
        }));
      }
    }

    /**
     * Same summary rule as option filters, built with a StringBuilder whose trailing ", " is cut
     * off. When the stored selection matches none of the group's options, the summary is an empty
     * string.
     */
    private void addFilterGroupsBlock(LayoutInflater inflater, List<BaseItemView> filterItems) {
      for (final ItemListSearch.FilterGroup filterGroup : mFilterGroups) {
        int titleId = filterGroup.id;
        String title = capitalize(filterGroup.title);
        String valuesString;
        if (mFilterPreferences.getSelectedOptions() == null || mFilterPreferences.getSelectedOptions().get(filterGroup.id) == null
            || mFilterPreferences.getSelectedOptions().get(filterGroup.id).size() == 0) {
          valuesString = getString(R.string.all);
        } else {
          StringBuilder valuesStrings = new StringBuilder();
          for (CategoryInfo.Filter.FilterOption option : filterGroup.filters) {
            if (mFilterPreferences.getSelectedOptions().get(filterGroup.id).contains(option.getId())) {
              valuesStrings.append(option.getTitle()).append(", ");
            }
          }
          valuesString = valuesStrings.length() < 2 ? "" : valuesStrings.substring(0, valuesStrings.length() - 2);
        }
        filterItems.add(new ValueSequenceView(inflater, titleId, title, valuesString, v -> {
          addNewFragment(FilterOptionsFragment.newInstance(filterGroup.id, filterGroup.title, filterGroup.filters));
        }));
      }
    }


    /**
     * Shows "all" when no brand is selected; otherwise it lists the titles of the selected brands
     * in mBrands order, and selected ids missing from mBrands are skipped.
     */
    private void addBrandsBlock(LayoutInflater inflater, List<BaseItemView> filterItems, final ArrayList<CategoryInfo.Brand> brands) {
      String title = getString(R.string.a_catalog_filter_brands);
      String valuesString;
      if (mFilterPreferences.getSelectedBrands().size() == 0) {
        valuesString = getString(R.string.all);
      } else {
        StringBuilder valuesStrings = new StringBuilder();
        for (CategoryInfo.Brand brand : mBrands) {
          if (mFilterPreferences.getSelectedBrands().contains(brand.getId())) {
            valuesStrings.append(brand.getTitle()).append(", ");
          }
        }
        valuesString = valuesStrings.length() < 2 ? "" : valuesStrings.substring(0, valuesStrings.length() - 2);
      }
      filterItems.add(new ValueSequenceView(inflater, -1, title, valuesString, v -> {
        addNewFragment(BrandOptionsFragment.newInstance(brands));
      }));
    }

    /**
     * Shows "all" when no shop is selected or the shops flag is not set, so a non-empty selection
     * without the flag still reads as all.
     */
    private void addShopsBlock(LayoutInflater inflater, List<BaseItemView> filterItems, final ArrayList<CategoryInfo.Shop> shops) {
      String title = getString(R.string.a_catalog_filter_shops);
      String valuesString;
      if (mFilterPreferences.getSelectedShops().size() == 0 || !mFilterPreferences.isSetShops()) {
        valuesString = getString(R.string.all);
      } else {
        StringBuilder valuesStrings = new StringBuilder();
        for (CategoryInfo.Shop option : mShops) {
          if (mFilterPreferences.getSelectedShops().contains(option.getId())) {
            valuesStrings.append(option.getName()).append(", ");
          }
        }
        valuesString = valuesStrings.length() < 2 ? "" : valuesStrings.substring(0, valuesStrings.length() - 2);
      }
      filterItems.add(new ValueSequenceView(inflater, -2, title, valuesString, v -> {
        addNewFragment(ShopOptionsFragment.newInstance(shops));
      }));
    }


    /**
     * A selected category of 0 means none, so the row shows "all"; otherwise it shows the name of
     * the last entry with a matching id, or an empty string if none matches. Any exception is
     * caught, and the category row is then left out.
     */
    private void addCategoryBlock(LayoutInflater inflater, List<BaseItemView> filterItems, final ArrayList<ItemListSearch.CategoryFilter> categories) {
      try{
        String title = getString(R.string.a_catalog_filter_category);
        String valuesString = "";
        if (mFilterPreferences.getSelectedCategory() == 0) {
          valuesString = getString(R.string.all);
        } else {
          for (ItemListSearch.CategoryFilter option : mCategory) {
            if (option == null) continue;
            if (option.id == mFilterPreferences.getSelectedCategory()) {
              valuesString = option.name;
            }

          }
        }
        filterItems.add(new ValueSequenceView(inflater, -3, title, valuesString, v -> {
          addNewFragment(CategoryOptionsFragment.newInstance(categories));
        }));
      }catch (Exception ex) {}
    }

    /**
     * Clamps the stored prices into the current category's bounds, changing the shared
     * preferences: a stored max of 50000 with category max 30000 becomes 30000. This runs before
     * the price row reads the preferences.
     */
    private void addPriceBlock(LayoutInflater inflater, List<BaseItemView> filterItems) {
      if (mFilterPreferences.getMaxPrice() > mMaxPrice) { mFilterPreferences.setMaxPrice(mMaxPrice); }

      if (mFilterPreferences.getMinPrice() < mMinPrice) { mFilterPreferences.setMinPrice(mMinPrice); }
      RangeView rangeView = new RangeView(inflater, getString(R.string.price), -1, mMinPrice, mMaxPrice, getString(R.string.rub));
      filterItems.add(rangeView);

    }

    @Override
    public Object getItem(int i) {
      return mItems.get(i);
    }

    /**
     * Ids are simply positions, since rows are rebuilt wholesale.
     */
    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      BaseItemView item = mItems.get(position);
      View view = item.makeView(parent);
      // makeView inflates and fills the row, and init then receives the new view.
      item.init(view);
      return view;
    }

    @Override
    public int getViewTypeCount() {
      return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
      return mItems.get(position).getViewType();
    }

    /**
     * Only value-sequence rows are enabled list items; range rows handle their own touches and
     * clicks.
     */
    @Override
    public boolean isEnabled(int position) {
      return mItems.get(position).getViewType() == VALUE_SEQUENCE_VIEW_TYPE;
    }
  }
}
