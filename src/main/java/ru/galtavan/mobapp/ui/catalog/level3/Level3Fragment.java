/*
 * Shows one catalog category as a paged item list inside a child container and drives its loading
 * from EventBus events. Request events reach the onEventMainThread handlers, which either fetch a
 * page through requestCategoryInfo or put filter, brand, shop or sort screens into the activity's
 * content frame. Each fetched page is kept in mLastCategoryInfo and, when needed, completed with
 * discount info or parent breadcrumbs. It is then announced as a NormalCatalogDataReceivedEvent or
 * DiscountCatalogDataReceivedEvent after onPostLoad. A separate breadcrumbs request fills the
 * names used for analytics, the isActive flag gates every handler, and the load-in-progress flag
 * keeps page requests from overlapping.
 */
package ru.galtavan.mobapp.ui.catalog.level3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.fragment.CatalogSortFragment;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemBreadcrumbs;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.server.NetworkAvailableListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.catalog.filter.BrandOptionsFragment;
import ru.galtavan.mobapp.ui.catalog.filter.FilterOptionsFragment;
import ru.galtavan.mobapp.ui.catalog.filter.FilterPreferencesFragment;
import ru.galtavan.mobapp.ui.catalog.filter.ShopOptionsFragment;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.InsiderHelper;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class Level3Fragment extends UpdateableFragment implements NetworkAvailableListener {

    public static final String CATALOG_IDENTIFIER_KEY = "catalog_identifier";
    public static final String CATEGORY_SPINNER_ENABLED_KEY = "spinner_enabled";
    /**
     * Only the presence of this argument is checked in requestCategoryInfo, never its boolean
     * value; the one-argument factory sets it and the three-argument one does not.
     */
    public static final String LOAD_PARENT_CATEGORIES = "load_parent_categories";
    public static final String PARENT_CATEGORIES_KEY = "parent_categories";
    public static final String LAST_PAGE_KEY = "current_page";

    /**
     * A page holding exactly this many items is taken to mean more may follow; see onPostLoad.
     */
    protected static final int PAGE_SIZE = 20;
    public static final int FIRST_PAGE = 1;

    /**
     * Held so onPause can dismiss the age dialog shown by showTargetAudienceDialog.
     */
    private WeakReference<Dialog> alert;
    private ItemListFragment currentListFragment;

    private FragmentActivity mActivity;

    private CatalogIdentifier mCatalogIdentifier;
    private CategoryInfo mLastCategoryInfo;
    private int mCategoryId;
    private String mCategoryTitle;

    private String mPortalName = null;
    private int mDepth;
    private String mCategoryName = null;
    private String mCategoryGroupName = null;
    private int mCategoryGroupId;
    /**
     * Set only by a breadcrumbs response with at least two entries and cleared when the parent
     * category changes; analytics tagging runs only while it is true.
     */
    private boolean mBreadcrumbsLoaded = false;
    /**
     * Maps the breadcrumb path to analytics fields: for a path of four entries, index 0 gives the
     * portal name, index 1 the group name and id, index 3 the category name and id, and the depth
     * is 4. A response of zero or one entry leaves every field and the loaded flag unchanged.
     */
    private final ServerResponseHandler mBreadcrumbsListener = new ServerResponseHandler(ItemBreadcrumbsList.class) {

        @Override
        public void onSuccess(final Object object) {
            ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) object;
            if (breadcrumbs.size() > 1) {
                mDepth = breadcrumbs.size();
                int last = breadcrumbs.size() - 1;
                mPortalName = breadcrumbs.get(0).getName();
                mCategoryGroupName = breadcrumbs.get(1).getName();
                mCategoryGroupId = breadcrumbs.get(1).getId();
                mCategoryName = breadcrumbs.get(last).getName();
                mCategoryId = breadcrumbs.get(last).getId();

                mBreadcrumbsLoaded = true;
            }
        }
    };

    private FilterPreferences mFilterPreferences;
    private FilterHelper mFilterHelper;
    /**
     * Reset to true before a first-page request and recomputed from the page size in onPostLoad.
     */
    private boolean mHasMore = true;
    /**
     * While false, every event handler below returns at once, so events posted for another catalog
     * screen are ignored.
     */
    private boolean isActive = true;

    /**
     * Holds the last page that loaded successfully, not the last one requested.
     */
    private int mPage = FIRST_PAGE;

    /**
     * Same as the three-argument factory with the category spinner enabled; it does not set
     * LOAD_PARENT_CATEGORIES.
     */
    public static Level3Fragment newInstance(CatalogIdentifier catalogIdentifier, ArrayList<Category> parentCategories) {
        return newInstance(catalogIdentifier, parentCategories, true);
    }

    /**
     * Starts with an empty parent list and sets LOAD_PARENT_CATEGORIES, so each page load also
     * fetches the breadcrumbs and stores them as the parent categories.
     */
    public static Level3Fragment newInstance(CatalogIdentifier catalogIdentifier) {

        Level3Fragment f = new Level3Fragment();
        Bundle args = new Bundle();
        args.putParcelable(CATALOG_IDENTIFIER_KEY, catalogIdentifier);
        args.putParcelableArrayList(PARENT_CATEGORIES_KEY, new ArrayList<Category>());
        args.putBoolean(CATEGORY_SPINNER_ENABLED_KEY, true);
        args.putBoolean(LOAD_PARENT_CATEGORIES, true);
        f.setArguments(args);

        return f;

    }

    public static Level3Fragment newInstance(CatalogIdentifier catalogIdentifier, ArrayList<Category> parentCategories, boolean isSpinnerEnabled) {

        Level3Fragment f = new Level3Fragment();
        Bundle args = new Bundle();
        args.putParcelable(CATALOG_IDENTIFIER_KEY, catalogIdentifier);
        args.putParcelableArrayList(PARENT_CATEGORIES_KEY, parentCategories);
        args.putBoolean(CATEGORY_SPINNER_ENABLED_KEY, isSpinnerEnabled);
        f.setArguments(args);

        return f;

    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getPage() {
        return mPage;
    }

    @Override
    public String getTitle() {
        //Title of the fragment currently shown in the child container
        return getCurrentFragment().getTitle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (FragmentActivity) activity;
        mCatalogIdentifier = getArguments().getParcelable(CATALOG_IDENTIFIER_KEY);
        setFragmentTag(mCatalogIdentifier.isDiscount() ? "DiscountCatalog" : "MainCatalog");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (requiresLoading()) {
            requestCategoryInfo(mPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_level_3, container, false);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        InsiderHelper.categoryViewedEvent(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mCatalogIdentifier = getArguments().getParcelable(CATALOG_IDENTIFIER_KEY);
        if (mCatalogIdentifier != null) {
            mCategoryId = mCatalogIdentifier.getId();
        }

        mFilterPreferences = ((MainActivity) this.getActivity()).makeFilterPreferences(getTag());
        mFilterHelper = new FilterHelper();
        // Starts the breadcrumbs request early so the analytics names are likely ready by the time
        // the first page arrives.
        getServer().getBreadcrumbs(this.mCatalogIdentifier.getId(), mBreadcrumbsListener);
        initBackStackListener();

        // The child list is added only on first creation; otherwise the page is restored and the
        // existing list is looked up.
        if (savedInstanceState == null) {
            currentListFragment = new ItemListFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, currentListFragment)
                    .addToBackStack(null)
                    .commit();
        } else if (savedInstanceState.containsKey(LAST_PAGE_KEY)) {
            mPage = savedInstanceState.getInt(LAST_PAGE_KEY);
        }
        if (currentListFragment == null) {
            // Covers the restored case, where the child was re-created by the child fragment
            // manager and is found by its container id.
            currentListFragment = (ItemListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected void onInvalidateData() {
        mLastCategoryInfo = null;
        setIsDataLoaded(false);
        setIsLoadInProgress(false);
    }

    private void initBackStackListener() {
        // Each change of the child back stack refreshes the action bar with the title of the child
        // now shown.
        getChildFragmentManager().addOnBackStackChangedListener(() -> ((MainActivity) getActivity()).setActionBarTitle(getTitle()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAST_PAGE_KEY, mPage);
    }

    public List<Category> getParentCategories() {
        // Returns the list passed at creation, or the breadcrumb-built list once
        // requestParentCategories has replaced it.
        return getArguments().getParcelableArrayList(PARENT_CATEGORIES_KEY);
    }

    public CategoryInfo getLastCategoryInfo() {
        return mLastCategoryInfo;
    }

    public CatalogIdentifier getCatalogIdentifier() {
        return mCatalogIdentifier;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public boolean isSpinnerEnabled() {
        return getArguments().getBoolean(CATEGORY_SPINNER_ENABLED_KEY);
    }

    private int nextPage() {
        return mPage + 1;
    }

    public void onEventMainThread(Events.FirstPageRequestedEvent event) {

        if (isActive == false)
            return;

        setIsDataLoaded(false);
        requestFirstPage();
    }

    public void onEventMainThread(Events.NextPageRequestedEvent event) {

        if (isActive == false)
            return;

        requestCategoryInfo(nextPage());
    }

    public void onEventMainThread(Events.FilterRequestEvent event) {

        if (isActive == false)
            return;

        replaceCurrentFragment(FilterPreferencesFragment.newInstance(1, getLastCategoryInfo(), mFilterPreferences, mCatalogIdentifier));
    }

    public void onEventMainThread(Events.ParentCategorySelectedEvent event) {

        if (isActive == false)
            return;

        mCatalogIdentifier = new CatalogIdentifier.Builder()
                .setCategoryId(event.getCategoryId())
                .setIsDiscount(event.isDiscount())
                .build();

        getArguments().putParcelable(CATALOG_IDENTIFIER_KEY, mCatalogIdentifier);
        mCategoryId = mCatalogIdentifier.getId();
        mBreadcrumbsLoaded = false;
        getServer().getBreadcrumbs(mCatalogIdentifier.getId(), mBreadcrumbsListener);
        mFilterPreferences.reset();
        requestFirstPage();
    }

    public void onEventMainThread(Events.BrandDisplayRequestEvent event) {

        if (isActive == false)
            return;

        // Reads the brands from the last loaded page, so a page must already be loaded; the same
        // holds for shops below.
        replaceCurrentFragment(BrandOptionsFragment.newInstance(mLastCategoryInfo.getBrands()));
    }

    public void onEventMainThread(Events.ShopDisplayRequestEvent event) {

        if (isActive == false)
            return;

        replaceCurrentFragment(ShopOptionsFragment.newInstance(mLastCategoryInfo.getShops()));
    }

    public void onEventMainThread(Events.FilterOptionsRequestEvent event) {

        if (isActive == false)
            return;

        CategoryInfo.Filter filter = mFilterHelper.findFilterById(event.getFilterId());

        MainActivity activity = (MainActivity) getActivity();
        activity.addNewFragment(FilterOptionsFragment.newInstance(filter.getId(), filter.getTitle(), filter.getOptions()));
    }

    public void onEventMainThread(Events.SortingRequestEvent event) {

        if (isActive == false)
            return;

        replaceCurrentFragment(new CatalogSortFragment());
    }

    private void requestCategoryInfo(final int page) {

        if (isLoadInProgress() == false) {

            setIsLoadInProgress(true);

            getServer().getCategoryInfo(mCatalogIdentifier, mFilterPreferences, ((MainActivity) getActivity()).getSorting(), page, PAGE_SIZE, new ServerResponseHandler(CategoryInfo.class) {

                @Override
                protected void onSuccess(Object object) {

                    // The page counter moves only on success, which keeps nextPage pointing at the
                    // first page not yet loaded.
                    mPage = page;

                    mLastCategoryInfo = (CategoryInfo) object;

                    // Tags the analytics screen only when the breadcrumb names are already known;
                    // if the breadcrumbs response is later, this load is not tagged.
                    if (mBreadcrumbsLoaded == true) {
                        Utils.tagScreen(
                                mActivity,
                                (mCatalogIdentifier.isDiscount()) ?
                                        Screens.DiscountCategoryMap.newBuilder()
                                        .categoryName(mCategoryName)
                                        .categoryId(mCategoryId)
                                        .categoryGroupName(mCategoryGroupName)
                                        .categoryGroupId(mCategoryGroupId)
                                        .portalName(mPortalName)
                                        .productsQuantityTotal(mLastCategoryInfo)
                                        .depth(mDepth)
                                        .from(mLastCategoryInfo)
                                        .build() :
                                        Screens.MainCategoryMap.newBuilder()
                                        .categoryName(mCategoryName)
                                        .categoryId(mCategoryId)
                                        .categoryGroupName(mCategoryGroupName)
                                        .categoryGroupId(mCategoryGroupId)
                                        .portalName(mPortalName)
                                        .productsQuantityTotal(mLastCategoryInfo)
                                        .depth(mDepth)
                                        .from(mLastCategoryInfo)
                                        .build());
                    }

                    // Picks one of three completion paths, each calling onPostLoad before posting
                    // its event. A discount catalog with items fetches discount info first, and a
                    // discount page with no items falls through to the other branches. Otherwise,
                    // when the parent-categories argument exists the breadcrumbs are fetched
                    // first; else the data event is posted right away.
                    if (mCatalogIdentifier.isDiscount() && mLastCategoryInfo.getItems().size() > 0) {
                        //Sending discount info request and will post event when done
                        requestDiscountInfo(mLastCategoryInfo.getItems());
                    } else if (getArguments().containsKey(LOAD_PARENT_CATEGORIES)) {
                        requestParentCategories();
                    } else {
                        onPostLoad();
                        EventBus.getDefault().post(new Events.NormalCatalogDataReceivedEvent(mLastCategoryInfo));
                    }
                }


                @Override
                protected void onAnyResult(final boolean success, final Object object) {

                    setIsLoadInProgress(false);
                }

            });
        }
    }

    private void requestParentCategories() {
        // Converts the breadcrumb path into Category objects in the same order, keeping only id
        // and name, and stores them as the parent categories before announcing the page.
        getServer().getBreadcrumbs(mCatalogIdentifier.getId(), new ServerResponseHandler(ItemBreadcrumbsList.class) {
            @Override
            protected void onSuccess(Object object) {
                ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) object;
                ArrayList<Category> categories = new ArrayList<>(breadcrumbs.size());
                for (ItemBreadcrumbs breadcrumb : breadcrumbs) {
                    Category category = new Category();
                    category.setId(breadcrumb.getId());
                    category.setName(breadcrumb.getName());
                    categories.add(category);
                }
                getArguments().putParcelableArrayList(PARENT_CATEGORIES_KEY, categories);
                onPostLoad();
                EventBus.getDefault().post(new Events.NormalCatalogDataReceivedEvent(mLastCategoryInfo));
            }
        });
    }

    private void requestDiscountInfo(List<Item> items) {

        // Collects item ids in list order; items with ids 5 and 9 give the array [5, 9] for the
        // discount request.
        int[] itemIds = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemIds[i] = items.get(i).getId();
        }

        getServer().getCatalogDiscountInfo(itemIds, new ServerResponseHandler(DiscountInfoMap.class) {

            @Override
            protected void onSuccess(Object object) {
                onPostLoad();
                EventBus.getDefault().post(new Events.DiscountCatalogDataReceivedEvent(mLastCategoryInfo, (DiscountInfoMap) object));
            }

        });

    }

    @Override
    public void onPostLoad() {
        super.onPostLoad();
        setIsDataLoaded(true);
        setIsLoadInProgress(false);

        if (mLastCategoryInfo != null && mLastCategoryInfo.getItems() != null) {
            // With PAGE_SIZE 20, a page of 20 items sets mHasMore to true and a page of 13 sets it
            // to false. A last page of exactly 20 items leads to one more request that returns
            // fewer.
            mHasMore = mLastCategoryInfo.getItems().size() == PAGE_SIZE;
        } else {
            // Reached when the page or its item list is null; the loaded and in-progress flags are
            // set either way.
            ErrorHandler.showError("Ошибка сервера", "Повторите попытку позже");
        }
    }

    private void requestFirstPage() {

        mHasMore = true;
        requestCategoryInfo(FIRST_PAGE);
    }

    private UFragment getCurrentFragment() {
        // Only the child container is looked up here, not the activity's content frame.
        return (UFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void replaceCurrentFragment(Fragment f) {
        // Replaces the activity's whole content frame rather than the child container, and adds
        // the change to the activity back stack so back returns to this catalog.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, f)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, and onPause dismisses the dialog, so it reappears on every resume
        // until the positive answer is recorded.
        showTargetAudienceDialog();
    }

    @Override
    public void onPause() {
        if (alert != null && alert.get() != null) {
            alert.get().dismiss();
        }
        super.onPause();
    }

    private void showTargetAudienceDialog() {
        // The check is made only for one fixed category id and is skipped when
        // getGlobals().is18OldYear reports true for this context.
        if (mCategoryId == 98874 && !getGlobals().is18OldYear(getContext())) { // 98874 - category id
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setTitle(R.string.censored_content)
                    .setMessage(R.string.is_18)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes_18, (dialog, which) -> getGlobals().set18YearOld(getContext(), true))
                    .setNegativeButton(R.string.no_18, (dialog, which) -> {
                        dialog.dismiss();
                        // Leaving is skipped when the fragment is no longer resumed, so the back
                        // stack is not popped for a paused screen.
                        if (isResumed()) {
                            getMainActivity().popBackStack(1);
                        }
                    });
            alert = new WeakReference<>(builder.create());
            alert.get().show();
        }
    }

    @Override
    public void onNetworkChangeAvailable(boolean isAvailable) {
        // Clears the in-progress flag before asking the list to reload, otherwise a request stuck
        // from before the network change would block the reload; the isAvailable value is not
        // read.
        setIsLoadInProgress(false);
        currentListFragment.reloadMoreDataWhenNotLoaded();
    }

    private class FilterHelper {

        public CategoryInfo.Filter findFilterById(int id) {
            for (CategoryInfo.Filter filter : mLastCategoryInfo.getFilters()) {
                if (filter.getId() == id) {
                    return filter;
                }
            }
            return null;
        }
    }

    public static class Events {

        /**
         * Carries the category to switch to and whether it belongs to the discount catalog; both
         * are used to build the new CatalogIdentifier.
         */
        public static class ParentCategorySelectedEvent {
            private int mCategoryId;
            private boolean mIsDiscount;

            public ParentCategorySelectedEvent(int categoryId, boolean isDiscount) {
                mCategoryId = categoryId;
                mIsDiscount = isDiscount;
            }

            public int getCategoryId() {
                return mCategoryId;
            }

            public boolean isDiscount() {
                return mIsDiscount;
            }

        }

        public static class CategoryDisplayRequestEvent {}

        public static class FirstPageRequestedEvent {}

        public static class NextPageRequestedEvent {}

        /**
         * Posted after onPostLoad for non-discount pages, and for discount pages with no items.
         */
        public static class NormalCatalogDataReceivedEvent {

            private CategoryInfo mCategoryInfo;

            public NormalCatalogDataReceivedEvent(CategoryInfo categoryInfo) {
                mCategoryInfo = categoryInfo;
            }


            public CategoryInfo getCategoryInfo() {
                return mCategoryInfo;
            }
        }

        /**
         * Posted only for discount catalogs whose page has at least one item, pairing that page
         * with the discount info fetched for its item ids.
         */
        public static class DiscountCatalogDataReceivedEvent {

            private CategoryInfo mCategoryInfo;
            private DiscountInfoMap mDiscountInfo;

            public DiscountCatalogDataReceivedEvent(CategoryInfo categoryInfo, DiscountInfoMap discountInfo) {
                mCategoryInfo = categoryInfo;
                mDiscountInfo = discountInfo;
            }

            public CategoryInfo getCategoryInfo() {
                return mCategoryInfo;
            }

            public DiscountInfoMap getDiscountInfo() {
                return mDiscountInfo;
            }
        }

        public static class FilterRequestEvent {}

        public static class BrandDisplayRequestEvent {}

        public static class ShopDisplayRequestEvent {}

        /**
         * Carries the id that FilterHelper matches against the last page's filters.
         */
        public static class FilterOptionsRequestEvent {
            private int mFilterId;

            public FilterOptionsRequestEvent(int filterId) {
                mFilterId = filterId;
            }

            public int getFilterId() {
                return mFilterId;
            }
        }

        public static class SortingRequestEvent {}
    }
}
