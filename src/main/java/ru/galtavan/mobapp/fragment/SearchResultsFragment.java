/*
 * Shows paged product search results, or discount search results, in a list, and builds the data
 * the filter screen needs from each page. The arguments carry the query text, which is also the
 * action bar title, plus an optional category id, a discount flag and optionally a ready result;
 * onCreate applies these to the filter preferences and fields, and onCreateView shows a ready
 * result once. Server pages come back through mSearchResultListener into dataLoaded. For a
 * discount search, dataLoaded first fetches discount info for the page's product ids and then runs
 * again on the same page once that arrives or fails. dataLoaded then appends the items, works out
 * hasMore, builds a CategoryInfo and posts it on the EventBus. The filter and sort menu items post
 * EventBus events that this fragment handles itself, opening the filter or sort screen while it is
 * active.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.fragment.search.SearchParentFragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;
import ru.galtavan.mobapp.ui.catalog.filter.FilterPreferencesFragment;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.menu.MenuHelper;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchResultsFragment extends ItemListFragment implements UBasketSummaryContainer {
    /**
     * Argument key for a ready ItemListSearch; onCreateView shows it and then removes the key.
     */
    protected static final String RESULT_KEY = "result";
    protected static final String CATEGORY_SELECTED_ID = "category_id";
    /**
     * Argument key for the discount-search flag, read into isDiscount in onCreate.
     */
    private static final String DISCOUNT = "dsicount";

    /**
     * Last page handed to dataLoaded; requestFirstPage empties its goodList.
     */
    ItemListSearch mItemListSearch;
    CategoryInfo mLastCategoryInfo;
    /**
     * Discount map for the page being shown. Null means it has not been fetched yet, which makes
     * dataLoaded fetch it; dataLoaded sets it back to null once the page is shown, so the next
     * page fetches its own.
     */
    DiscountInfoMap mDiscountInfoMap;
    /**
     * Discounts gathered over the pages shown so far, merged into each newly fetched map after the
     * first page.
     */
    DiscountInfoMap mShownDiscountInfoMap;

    boolean isInitFilterCategories = true;
    boolean isActive;
    boolean setFilters;
    private boolean mIsInitCategories = false;
    /**
     * Set by updateState(title, categoryId, isDiscount) and consumed by the next onResume, which
     * then requests the first page.
     */
    private boolean isUpdated = false;
    private boolean isDiscount;

    /**
     * Page size; a page with fewer items than this ends paging.
     */
    private int DEFAULT_ITEMS_PER_PAGE = 30;
    private int FIRST_PAGE = 1;

    /**
     * Page number used by requestNextPage. It starts at FIRST_PAGE, and onLoadMoreClick increments
     * it before each request.
     */
    private int mPageNumber;

    private FilterPreferences mFilterPreferences;
    private View mBlankFooter;
    private Subscription mDiscountSubscription;

    /**
     * A null searchText is stored as an empty title. The category id is stored under its own key,
     * so onCreate applies it to the filter preferences whatever its value, 0 included.
     */
    public static SearchResultsFragment getInstance(String searchText, int categoryId, boolean isDiscount) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("__action_bar_title", searchText == null ? "" : searchText);
        args.putInt(CATEGORY_SELECTED_ID, categoryId);
        args.putBoolean(DISCOUNT, isDiscount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When listSearch is null no result key is stored, and onCreateView then shows nothing until a
     * request is made.
     */
    public static SearchResultsFragment getInstance(String searchText, ItemListSearch listSearch, boolean isDiscount) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("__action_bar_title", searchText == null ? "" : searchText);
        if (null != listSearch) {
            args.putParcelable(RESULT_KEY, listSearch);
        }
        args.putBoolean(DISCOUNT, isDiscount);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultsFragment getInstance(String searchText, boolean isDiscount) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("__action_bar_title", searchText == null ? "" : searchText);
        args.putBoolean(DISCOUNT, isDiscount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Discount example: a discount search gets a page of 30 items while mDiscountInfoMap is null,
     * so loadDiscountInfo runs and this call returns. The subscriber sets the map and calls back
     * in, the check now fails, and the page is shown with the map then cleared.
     */
    protected void dataLoaded(final ItemListSearch data) {
        // A null goodList counts as 0 products, so an empty discount page skips the discount
        // fetch.
        int productsCount = data.goodList == null ? 0 : data.goodList.size();
        if (isDiscount && mDiscountInfoMap == null && productsCount != 0) {
            loadDiscountInfo(productsCount, data);
            return;
        }
        mDiscountInfoMap = null;

        mItemListSearch = data;

        // Passing true hides the filter and sort items, so they are shown only when the result
        // carries category filters.
        showFilterSortOnMenu(mItemListSearch.categoryFilters == null);

        mLastCategoryInfo = CategoryInfoAdapter(mItemListSearch);

        if (mItemListSearch.goodList != null) {
            // A page of 30 sets hasMore, and one of 29 clears it. A full last page still leaves
            // hasMore true, and the next, shorter page then clears it.
            hasMore = mItemListSearch.goodList.size() >= DEFAULT_ITEMS_PER_PAGE;
            addMoreData(mItemListSearch.goodList);

            if (isActive) {
                // Analytics are tagged only while the fragment is active.
                Utils.tagEvent(getActivity(), Events.ProductEventMap.loadMore(mItemListSearch.goodList));
            }
        } else {
            // With no goodList nothing is appended, and paging stops.
            updateData();
            hasMore = false;
        }

        if (isActive) {
            Utils.tagScreen(getActivity(), Screens.SearchResultMap.from(mItemListSearch, mLastCategoryInfo));
        }

        // Every shown page posts its CategoryInfo, including the case with no goodList.
        EventBus.getDefault().post(new Level3Fragment.Events.NormalCatalogDataReceivedEvent(mLastCategoryInfo));
    }

    /**
     * Collects the id of each product in list order and requests their discounts, working on the
     * io scheduler and delivering on the main thread. Both onNext and onError call dataLoaded
     * again with the same page.
     */
    private void loadDiscountInfo(int productsCount, final ItemListSearch data) {
        // The page is still loading until its discounts arrive, so onResume does not request it
        // a second time.
        setIsLoadInProgress(true);
        int[] param = new int[productsCount];
        for (int i = 0; i < productsCount; i++) {
            param[i] = data.goodList.get(i).getId();
        }
        // The subscription is kept so onDestroy can cancel a pending request.
        mDiscountSubscription = getServer().getCatalogDiscountInfo(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiscountInfoMap>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A non-null empty map makes the recheck in dataLoaded pass, so the page
                        // is shown without discounts instead of being fetched again.
                        mDiscountInfoMap = new DiscountInfoMap();
                        setIsLoadInProgress(false);
                        dataLoaded(data);
                    }

                    @Override
                    public void onNext(DiscountInfoMap discountInfoMap) {
                        mDiscountInfoMap = discountInfoMap;
                        // A further page keeps the discounts of the pages already shown.
                        if (!mItems.isEmpty() && mShownDiscountInfoMap != null) {
                            mDiscountInfoMap.putAll(mShownDiscountInfoMap);
                        }
                        mShownDiscountInfoMap = mDiscountInfoMap;
                        // set discount map to adapter
                        mItemAdapter.setmDiscountInfoMap(mDiscountInfoMap);
                        setIsLoadInProgress(false);
                        dataLoaded(data);
                    }
                });
    }

    /**
     * Passing null appends nothing; it is used when a page has no goodList.
     */
    private void updateData() {
        addMoreData(null);
    }

    /**
     * Builds the filter screen data from a result. With a category selected, only the result's own
     * category goes into the category filters and isInitFilterCategories is cleared; otherwise the
     * result's full category filter list is used. mFilterPreferences must already be set, as
     * onCreate does.
     */
    private CategoryInfo CategoryInfoAdapter(ItemListSearch searchItemList) {
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.setBrands(searchItemList.brands);
        categoryInfo.setShops(searchItemList.availabilityInShops);
        categoryInfo.initPrice();
        categoryInfo.setMaxPrice(searchItemList.maxPrice);
        categoryInfo.setMinPrice(searchItemList.minPrice);
        categoryInfo.setCategory(new Category());

        if (mFilterPreferences.getSelectedCategory() > 0) {
            ArrayList<ItemListSearch.CategoryFilter> listCategory = new ArrayList<>();
            listCategory.add(searchItemList.category);
            categoryInfo.setCategoryFilters(listCategory);
            isInitFilterCategories = false;
        } else {
            categoryInfo.setCategoryFilters(searchItemList.categoryFilters);
        }

        categoryInfo.setFilters(searchItemList.filterGroups);
        return categoryInfo;
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        // A new empty list on each call, so no extra menu helpers are added.
        return new ArrayList<MenuHelper>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.f_search_results, container, false);
        setupItemList(view, mBasketChangeListener, mBookmarkProvider, mComparisonProvider);
        // The footer is inflated against the list but not attached; setAdditionalBottomPadding
        // adds it.
        mBlankFooter = inflater.inflate(R.layout.v_blank_footer, mItemListView, false);

        // Arguments that carry a result are shown straight away, once, after clearing the list; a
        // view made again (back from sorting, filters or an item) keeps the list as it stands.
        if (getArguments().containsKey(RESULT_KEY)) {
            clearItemList();
            dataLoaded((ItemListSearch) getArguments().getParcelable(RESULT_KEY));
            getArguments().remove(RESULT_KEY);
        }

        return view;
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("SearchResults");
        setFilters = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filter preferences are made per fragment tag by the activity and must exist before the
        // category argument is applied to them.
        mFilterPreferences = ((MainActivity) getActivity()).makeFilterPreferences(getTag());

        // updateState removes this key when the category is 0, so a recreated fragment then
        // applies no category.
        if (getArguments().containsKey(CATEGORY_SELECTED_ID)) {
            mFilterPreferences.setSelectedCategory(getArguments().getInt(CATEGORY_SELECTED_ID));
        }
        isDiscount = getArguments().getBoolean(DISCOUNT, false);
        mPageNumber = FIRST_PAGE;
        // Being active lets the EventBus handlers and analytics act.
        setIsActive(true);
    }

    @Override
    protected void initViewWithData() {
        super.initViewWithData();
        // Passes hasMore to the adapter so it knows whether more pages can be loaded.
        mItemAdapter.setHasMore(hasMore);
    }

    @Override
    public void onResume() {
        // A change of city or login state resets the page counter before super.onResume runs.
        boolean needToDrop = cityUpdated() || authStateUpdated();
        if (needToDrop) {
            mPageNumber = FIRST_PAGE;
        }
        super.onResume();
        // The flag is cleared before the request, so the first page is requested only once per
        // updateState call.
        if (isUpdated) {
            isUpdated = false;
            requestFirstPage();
        }
        updateActionBarTitle();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending discount request so its callback does not call dataLoaded after the
        // fragment is destroyed.
        if (mDiscountSubscription != null) {
            mDiscountSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onInvalidateData() {
    }

    @Override
    protected Level3Adapter makeItemAdapter(Basket.BasketChangeListener basketChangeListener, Bookmarks.BookmarkProvider bookmarkProvider, ItemComparisonProvider comparisonProvider) {
        // The adapter shares the fragment's mItems list; the provider parameters are not passed to
        // the builder.
        return new Level3Adapter.Builder(getActivity(), getGlobals(), mItems, mSubCategories, getImageLoader())
                .setLocation("SearchResults")
                .setLocation("SearchResults")
                .build();
    }


    private void updateActionBarTitle() {
        // The title comes from the arguments, and the search string is passed as the second value.
        mFragmentHelper.setActionBarTitle(getArguments().getString("__action_bar_title"), getString(R.string.search));
    }

    /**
     * Does nothing without an attached activity. Otherwise it empties the last page and the
     * adapter, puts the adapter into loading state, and asks for FIRST_PAGE with the activity's
     * filter preferences. It then clears the item list and resets the page counter; the result
     * reaches dataLoaded through mSearchResultListener.
     */
    protected void requestFirstPage() {
        if (null != getActivity()) {
            if (null != mItemListSearch && null != mItemListSearch.goodList) {
                mItemListSearch.goodList.clear();
            }
            mItemAdapter.setLoading(true);
            mItemAdapter.setNothingFound(false);
            mItemAdapter.clear();
            setFilters = false;
            loadData(getArguments().getString("__action_bar_title"),
                    getGlobals().getMainActivity().getFilterPreferences(),
                    ((MainActivity) getActivity()).getSorting(),
                    FIRST_PAGE,
                    getPageSize(),
                    mSearchResultListener);
            clearItemList();
            mPageNumber = FIRST_PAGE;
        }
    }

    protected void loadData(String searchText,
                            FilterPreferences filterPreferences,
                            FilterPreferences.Sorting sorting,
                            int pageNumber,
                            int pageSize,
                            IServerResponseListener callback) {
        // The discount flag chooses the server call; both take the same parameters.
        if (isDiscount) {
            getServer().getDiscountSearchResults(searchText, filterPreferences, sorting, pageNumber, pageSize, callback);
        } else {
            getServer().getSearchResults(searchText, filterPreferences, sorting, pageNumber, pageSize, callback);
        }
    }

    @Override
    protected void requestNextPage() {
        // Asks for the page in mPageNumber using this fragment's own filter preferences and the
        // activity's sorting; does nothing once hasMore is false.
        if (hasMore) {
            loadData(getArguments().getString("__action_bar_title"),
                    mFilterPreferences,
                    ((MainActivity) getActivity()).getSorting(),
                    mPageNumber,
                    getPageSize(),
                    mSearchResultListener);
        }
    }

    /**
     * Casts each successful response to ItemListSearch and hands it to dataLoaded.
     */
    private final ServerResponseHandler mSearchResultListener =
            new ServerResponseHandler(ItemListSearch.class) {
                @Override
                public void onSuccess(Object response) {
                    dataLoaded((ItemListSearch) response);
                }
            };

    /**
     * Acts only while active: marks the data as not loaded, then requestData goes through
     * requestFirstPage.
     */
    public void onEventMainThread(Level3Fragment.Events.FirstPageRequestedEvent e) {
        if (isActive) {
            setIsDataLoaded(false);
            requestData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Opens the search screen with the current text and discount flag.
                addNewFragment(SearchParentFragment.getInstance(
                        getArguments().getString("__action_bar_title"),
                        isDiscount));
                return true;
            case R.id.view_button_filter:
                // The filter and sort items post events that the handlers below pick up.
                EventBus.getDefault().post(new Level3Fragment.Events.FilterRequestEvent());
                return true;
            case R.id.view_catalog_sort:
                EventBus.getDefault().post(new Level3Fragment.Events.SortingRequestEvent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoadMoreClick() {
        // The counter is raised before the request, so starting from page 1 the first tap loads
        // page 2.
        mPageNumber++;
        requestNextPage();
    }

    @Override
    protected int getPageSize() {
        return DEFAULT_ITEMS_PER_PAGE;
    }

    @Override
    protected void requestData() {
        requestFirstPage();
    }

    @Override
    public void setAdditionalBottomPadding() {
        // The footer is added only while the list has no footer at all, so repeated calls add it
        // once.
        if (mItemListView.getFooterViewsCount() == 0) {
            mItemListView.addFooterView(mBlankFooter, null, false);
        }
    }

    @Override
    public void removeAdditionalBottomPadding() {
        mItemListView.removeFooterView(mBlankFooter);
    }

    public void onEventMainThread(Level3Fragment.Events.SortingRequestEvent event) {
        // Opens the sort screen only while this fragment is active.
        if (isActive())
            ((MainActivity) getActivity()).addNewFragment(new CatalogSortFragment());
    }

    public void onEventMainThread(Level3Fragment.Events.FilterRequestEvent e) {
        // Opens the filter screen with the last built CategoryInfo, which stays null until
        // dataLoaded has run once.
        if (isActive())
            ((MainActivity) getActivity()).addNewFragment(FilterPreferencesFragment.newInstance(
                    0, getLastCategoryInfo(), mFilterPreferences, null));
    }

    public CategoryInfo getLastCategoryInfo() {
        return mLastCategoryInfo;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * True hides both items and false shows them; the menu is left as it is unless the fragment is
     * resumed.
     */
    public void showFilterSortOnMenu(boolean isVisible) {
        if (isResumed()) {
            getMenu().findItem(R.id.view_button_filter).setVisible(!isVisible);
            getMenu().findItem(R.id.view_catalog_sort).setVisible(!isVisible);
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.catalog_seach;
    }

    /**
     * Stores the new title and discount flag, and removes the category argument when categoryId is
     * 0. It resets the filter preferences and applies a non-zero category. The request itself
     * waits for the next onResume through isUpdated.
     */
    public void updateState(String newTitle, int categoryId, boolean isDiscount) {
        getArguments().putString("__action_bar_title", newTitle);
        if (categoryId == 0) {
            getArguments().remove(CATEGORY_SELECTED_ID);
        } else {
            getArguments().putInt(CATEGORY_SELECTED_ID, categoryId);
        }
        this.isDiscount = isDiscount;
        mFilterPreferences.reset();
        if (categoryId != 0) {
            mFilterPreferences.setSelectedCategory(categoryId);
        }
        isUpdated = true;
    }

    /**
     * Shows the given data at once through dataLoaded, with no request. Filter preferences are left
     * as they are; the list is cleared and the page counter reset.
     */
    public void updateState(String newTitle, ItemListSearch data, boolean isDiscount) {
        getArguments().putString("__action_bar_title", newTitle);
        // The category argument is dropped, so a recreated fragment's onCreate applies no
        // category.
        getArguments().remove(CATEGORY_SELECTED_ID);
        this.isDiscount = isDiscount;
        clearItemList();
        mPageNumber = FIRST_PAGE;
        dataLoaded(data);
    }

}
