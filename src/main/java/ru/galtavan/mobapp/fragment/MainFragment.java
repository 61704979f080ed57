/*
 * Builds the home screen: a banner pager with a dot indicator, a horizontal strip of popular
 * categories and a three-tab pager of hits, super prices and new goods, with search, catalog and
 * special-offer buttons. requestData starts two server calls, and their handlers store the
 * results, count completions in updateLoadingState and fill the views. While started, the fragment
 * puts a logo in the host's action bar and moves elevation between the action bar and the app bar
 * as the app bar collapses or the drawer moves; onStop puts the bar back. Items reported through
 * notifyDataLoaded(List) build up for screen and item analytics. The host activity must implement
 * Listener.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.activity.UDrawerActivity;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.fragment.search.AppBarStateChangeListener;
import ru.galtavan.mobapp.fragment.search.SearchParentFragment;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.BannerList;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.promo.SuperPriceFragment;
import ru.galtavan.mobapp.ui.promo.TopGoodsFragment;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.AdvertViewPagerAdapter;
import ru.galtavan.mobapp.view.BasketActionView;
import ru.galtavan.mobapp.view.WrapContentViewPager;
import ru.galtavan.mobapp.view.menu.MenuHelper;

/**
 * Main fragment
 */
public class MainFragment extends UpdateableFragment implements DrawerLayout.DrawerListener, UBasketSummaryContainer {

    private static final String TAG = "MainFragment";

    private static final String EXTERNAL_LINK_KEY = "link";
    private static final String CURRENT_VIEW_PAGER_POSITION = "pager_pos";

    /**
     * Number of updateLoadingState calls after requestData that mark the data as loaded and reveal
     * the content.
     */
    private static final int REQUEST_COUNT = 1;
    /**
     * Number of notifyDataLoaded calls after which the analytics are sent, once.
     */
    private static final int EVENT_COUNT = 5;
    /**
     * Item batches are cut at one less than this value, 29 items, as notifyDataLoaded shows.
     */
    private static final int NUMBER_OF_ITEMS_IN_EVENT = 30;

    private static final String X_SCROLL_POSITION_KEY = "x_pos";
    private static final String Y_SCROLL_POSITION_KEY = "y_pos";
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    WrapContentViewPager mViewPager;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    /**
     * Set by the app bar listener; while true, the drawer callbacks leave the action bar elevation
     * alone.
     */
    boolean mAppCollapsed = false;
    @BindView(R.id.search_view)
    Button mSearchView;
    @BindView(R.id.categories_recycler)
    RecyclerView mCategoriesRecycler;
    RecyclerView.Adapter mCategoriesAdapter;
    ActionBar actionBar;
    /**
     * The host action bar's own elevation, captured in onStart and put back in onStop or when the
     * app bar collapses.
     */
    float mActionBarElevation = 0;
    /**
     * Reset to 0 by requestData and raised by each updateLoadingState call.
     */
    private int mRequestsComplete;
    private Listener mListener;
    private View mMainContentView;
    private BannerList mBannerList;
    private CategoryList mPopularCategories;
    private List<Item> mItems = new ArrayList<>();
    /**
     * Never reset in this class, so the analytics in notifyDataLoaded can fire only once per
     * fragment instance.
     */
    private int mEventCount = 0;
    /**
     * Stores the banners, counts one analytics step and fills the banner pager if the view exists.
     */
    ServerResponseHandler<BannerList> mOnBannersReceived = new ServerResponseHandler<BannerList>(BannerList.class) {
        public void onSuccess(BannerList result) {
            mBannerList = result;

            notifyDataLoaded();

            if (getView() != null) {
                updateBannerViews();
            }
        }

        // Empties the held banner list when there is one, then counts the request as completed.
        @Override
        public void onAnyResult(boolean error, BannerList bannerList){
            if (mBannerList != null&&mBannerList.banners!=null){
                mBannerList.banners.clear();
            }
            updateLoadingState();
        }
    };
    private int mCurrentPosition;
    PagerAdapter mFragmentAdapter;
    /**
     * Counts a completed request whether the category call succeeds or fails, and fills the strip
     * only on success.
     */
    ServerResponseHandler<CategoryList> mOnPopularCategoriesReceived = new ServerResponseHandler<CategoryList>(CategoryList.class) {
        @Override
        public void onSuccess(CategoryList result) {
            updateLoadingState();
            mPopularCategories = result;
            if (getView() != null) {
                updatePopularCategoryViews();
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean error, CategoryList categoryList){
            updateLoadingState();
            super.onErrorOrWrongData(error,categoryList);
        }
    };

    public static MainFragment getInstance(String queryName) {
        MainFragment instance = new MainFragment();
        Bundle args = new Bundle();
        instance.setArguments(queryName, args);
        return instance;
    }

    /**
     * The link is kept in the arguments under EXTERNAL_LINK_KEY, and notifyDataLoaded uses it to
     * pick the screen analytics variant.
     */
    public static MainFragment getInstance(String queryName, String externalLink) {
        MainFragment instance = new MainFragment();
        Bundle args = new Bundle();
        args.putString(EXTERNAL_LINK_KEY, externalLink);
        instance.setArguments(queryName, args);
        return instance;
    }

    /**
     * Needs a live view, because it looks up the pager and indicator through getView(). Each call
     * sets a new adapter on the pager and replaces its page listeners.
     */
    private void updateBannerViews() {
        AdvertViewPagerAdapter advertViewPagerAdapter = new AdvertViewPagerAdapter(getActivity(), mBannerList, getImageLoader());
        // Click analytics carry the banner's index in the current list; the host then handles the
        // click through Listener.
        advertViewPagerAdapter.setListener(banner -> {
            ArrayList<Banner> banners = new ArrayList<>();
            banners.add(banner);
            Utils.tagEvent(getActivity(), Events.BannerEventMap.click(banners, mBannerList.banners.indexOf(banner)));
            mListener.onPromoBannerClick(banner);
        });
        ViewPager advertViewPager = (ViewPager) getView().findViewById(R.id.advert);
        advertViewPager.setAdapter(advertViewPagerAdapter);
        advertViewPager.clearOnPageChangeListeners();
        advertViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mBannerList != null && position < mBannerList.banners.size()) {
                    // Analytics tagging runs off the UI thread. The banner is read here, when the
                    // page is selected.
                    Banner banner = mBannerList.banners.get(position);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ArrayList<Banner> banners = new ArrayList<>();
                            banners.add(banner);
                            // Pages are reported 1-based, so page 0 is tagged as position 1.
                            Utils.tagEvent(getActivity(), Events.BannerEventMap.scroll(banners, position + 1));
                        }
                    }.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        CircleIndicator indicator = (CircleIndicator) getView().findViewById(R.id.indicator);
        indicator.setViewPager(advertViewPager);
    }

    /**
     * Positions restart at 0 for each list, so items from different callers can share a position;
     * the list is then appended to mItems.
     */
    public void notifyDataLoaded(List<? extends Item> items) {
        for (int i = 0; i < items.size(); i++) items.get(i).setPosition(i);
        mItems.addAll(items);
        notifyDataLoaded();
    }

    private void notifyDataLoaded() {
        mEventCount++;
        // The test is for equality, so the sixth and later calls do nothing.
        if (mEventCount == EVENT_COUNT) {
            Logger.logD(TAG, "Main fragment Data Loaded");
            // With a link in the arguments, the link variant of the screen map is sent; without
            // one, the default variant. Neither is sent while mBannerList is null.
            if (getArguments() != null && getArguments().containsKey(EXTERNAL_LINK_KEY) && mBannerList != null)
                Utils.tagScreen(getActivity(), Screens.MainScreenMap.from(mItems, mBannerList.banners, getArguments().getString(EXTERNAL_LINK_KEY)));
            else if (mBannerList != null)
                Utils.tagScreen(getActivity(), Screens.MainScreenMap.from(getActivity(), mItems, mBannerList.banners));

            List<Item> events = new ArrayList<>(NUMBER_OF_ITEMS_IN_EVENT);
            // Item events are sent only when more than 29 items have been collected.
            if (mItems.size() > NUMBER_OF_ITEMS_IN_EVENT - 1) {
                // The iteration starts at index 29 and emits a batch every 29 items. For 70 items
                // it covers indices 29 to 69, giving one batch of 29 and a final batch of 12.
                Iterator<Item> iterator = mItems.listIterator(NUMBER_OF_ITEMS_IN_EVENT - 1);
                int index = 0;
                while (iterator.hasNext()) {
                    events.add(iterator.next());
                    index++;
                    if (index >= NUMBER_OF_ITEMS_IN_EVENT - 1) {
                        Utils.tagEvent(getActivity(), Events.mainScreenMap(events));
                        events.clear();
                        index = 0;
                    }
                }
                // Sends whatever is left over after the last full batch.
                if (!events.isEmpty())
                    Utils.tagEvent(getActivity(), Events.mainScreenMap(events));
            }
        }
    }

    @Override
    public void onEventMainThread(MiscEvents.AuthStateChangedEvent event) {
        onInvalidateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this fragment's name under the crash key "last_fragment".
        Crashlytics.setString("last_fragment", MainFragment.class.getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The main_menu resource from getMenuResourceId must contain the cart item, because its
        // action view is set without a null check.
        MenuItem item = menu.findItem(R.id.cart);
        BasketActionView actionView = new BasketActionView(getContext());
        item.setActionView(actionView);
        // Closes the drawer before the basket fragment is pushed.
        actionView.setOnClickListener(v -> {
            getMainActivity().closeNavigationDrawer();
            addNewFragment(BasketListFragment.getInstance(getContext().getString(R.string.basket)));
        });
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        return new ArrayList<>();
    }

    /**
     * Fails fast with a readable message when the host does not implement Listener, because banner
     * clicks call mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MainFragment.Listener");
        }
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Main");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload is needed on first display or after a city or login change; otherwise, if only
        // the views were torn down, the banners are rebuilt from the data already held.
        if (!isDataLoaded() || cityUpdated() || authStateUpdated()) {
            showProgress();
            requestData();
        } else if (!isViewConfigured() && getView() != null) {
            updateBannerViews();
            showContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a MainActivity host gets the logo and elevation changes, so actionBar stays unset
        // in any other host.
        if (getActivity() instanceof MainActivity) {
            actionBar = ((UDrawerActivity) getActivity()).getSupportActionBar();
            actionBar.setCustomView(R.layout.v_logo);
            // The elevation is read only while the stored value is still 0, so a captured value is
            // kept across restarts.
            if (mActionBarElevation == 0) mActionBarElevation = actionBar.getElevation();
            actionBar.setElevation(0);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            DrawerLayout drawerLayout = ((UDrawerActivity) getActivity()).getDrawerLayout();
            // Paired with the removal in onStop, so the listener is registered only while the
            // fragment is started.
            if (drawerLayout != null)
                drawerLayout.addDrawerListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes every change onStart made to the action bar, including the zero elevation.
        if (getActivity() instanceof MainActivity) {
            ActionBar actionBar = ((UDrawerActivity) getActivity()).getSupportActionBar();
            actionBar.setElevation(mActionBarElevation);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.show();
            ((UDrawerActivity) getActivity()).getDrawerLayout().removeDrawerListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved so that onCreateView can reopen the same tab after recreation.
        state.putInt(CURRENT_VIEW_PAGER_POSITION, mCurrentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logD(TAG, "onCreateView");

        if (savedInstanceState != null) mCurrentPosition = savedInstanceState.getInt(CURRENT_VIEW_PAGER_POSITION);
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.f_main, container, false);
        ButterKnife.bind(this, v);

        setViewHeightFromScreenWidth((ViewGroup) v.findViewById(R.id.advert), 0.3476d);

        v.findViewById(R.id.button_actions).setOnClickListener(v1 -> mFragmentHelper.addNewFragment(SpecialOfferListFragment.getInstance(getString(R.string.special_offers))));

        initCatalogButton(v);

        // The limit counts pages on each side of the current one, so with three tabs no page is
        // ever released.
        mViewPager.setOffscreenPageLimit(3);

        mMainContentView = v.findViewById(R.id.main_content);

        // View.setElevation exists only from API 21, so older devices get no elevation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    // Whichever bar is on top gets the elevation: the action bar when the app bar
                    // is collapsed, the app bar otherwise.
                    if (state == State.COLLAPSED) {
                        mAppCollapsed = true;
                        actionBar.setElevation(mActionBarElevation);
                        appBarLayout.setElevation(0);
                    } else {
                        mAppCollapsed = false;
                        actionBar.setElevation(0);
                        appBarLayout.setElevation(mActionBarElevation);
                    }
                }
            });
        }

        mSearchView.setOnClickListener(v12 -> addNewFragment(SearchParentFragment.getInstance()));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // The pager sizes itself to its content, so it is measured again for the newly
                // selected page.
                mViewPager.reMeasureCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The adapter survives view recreation and is reused, so the child fragment state it
        // manages is kept.
        if (mFragmentAdapter == null) mFragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);

        mCategoriesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Before the categories arrive this attaches the current adapter, which may still be null;
        // updatePopularCategoryViews replaces it later.
        mCategoriesRecycler.setAdapter(mCategoriesAdapter);
        mCategoriesRecycler.addItemDecoration(new TopGoodsFragment.SideSpaceDecorator((int) DimensionUtils.convertDpsToPx(12f, getContext())));
        mCategoriesRecycler.addItemDecoration(new TopGoodsFragment.DividerSpaceDecorator((int) DimensionUtils.convertDpsToPx(8f, getContext())));
        mTabLayout.setupWithViewPager(mViewPager);

        return v;
    }

    private void initCatalogButton(ViewGroup v) {
        // Posts an event on the default EventBus, and opening the catalog drawer is left to its
        // subscribers.
        v.findViewById(R.id.catalog_btn).setOnClickListener(v1 -> EventBus.getDefault().post(new MiscEvents.OpenCatalogDrawerEvent()));
    }

    /**
     * With the app bar expanded, the action bar elevation goes back to 0 once the drawer closes.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (mAppCollapsed) return;
        actionBar.setElevation(0);
    }

    /**
     * Any drawer movement lifts the action bar to its stored elevation, unless the app bar is
     * collapsed and it already has it.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        if (mAppCollapsed) return;
        if (newState != DrawerLayout.STATE_IDLE)
            actionBar.setElevation(mActionBarElevation);
    }

    @Override
    protected void requestData() {
        Logger.logD(TAG, "requestData");
        // Resetting before the two calls lets their completions be counted from zero.
        mRequestsComplete = 0;
        getServer().getBannersAsync(mOnBannersReceived);
        getServer().getPopularCategories(mOnPopularCategoriesReceived);
    }

    @Override
    protected void onInvalidateData() {
    }

    private void updateLoadingState() {
        mRequestsComplete ++;
        Logger.logD(TAG, "mRequestsComplete: " + mRequestsComplete);
        // The check runs only when the counter equals REQUEST_COUNT. If the view is gone at that
        // moment, later calls push the counter past 1 and do nothing more until requestData runs
        // again.
        if (mRequestsComplete == REQUEST_COUNT && getView() != null) {
            setIsDataLoaded(true);
            showContent();
            updateCityId();
            updateUserAuthState();
        }
    }

    /**
     * Needs a live view; clearing the configured flag makes onResume rebuild the views on its next
     * pass.
     */
    private void showProgress() {
        getView().findViewById(R.id.content).setVisibility(View.GONE);
        setIsViewConfigured(false);
    }

    private void showContent() {
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
        setIsViewConfigured(true);
    }

    private void updatePopularCategoryViews() {
        // The adapter is rebuilt from each result and attached again.
        mCategoriesAdapter = new CategoriesAdapter(getContext(), mPopularCategories, getImageLoader(),
            category -> getMainActivity().onPopularCategoryClicked(category));
        mCategoriesRecycler.setAdapter(mCategoriesAdapter);
    }

    /**
     * Makes room at the bottom for the basket summary bar, keeping the other padding as it is.
     */
    @Override
    public void setAdditionalBottomPadding() {
        mMainContentView.setPadding(
            mMainContentView.getPaddingLeft(),
            mMainContentView.getPaddingTop(),
            mMainContentView.getPaddingRight(),
            getResources().getDimensionPixelSize(R.dimen.basket_summary_height));
    }

    /**
     * Sets the bottom padding to 0 rather than to whatever it was before.
     */
    @Override
    public void removeAdditionalBottomPadding() {
        mMainContentView.setPadding(
            mMainContentView.getPaddingLeft(),
            mMainContentView.getPaddingTop(),
            mMainContentView.getPaddingRight(), 0);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.main_menu;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Callbacks the host activity provides; onAttach enforces that the host implements them.
     */
    public interface Listener {
        void onPromoBannerClick(Banner banner);

        void onPromoItemClick(int itemId);
    }

    /**
     * Pages and titles share the same position mapping, 0 to 2. getCount limits the pager to those
     * positions, so the null returns are not reached through it.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager m) {
            super(m);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.hits);
                case 1:
                    return getString(R.string.superprice);
                case 2:
                    return getString(R.string.newgoods);
            }
            return null;
        }

        /**
         * A new page fragment is created on each call; the state adapter decides when to call it
         * and restores saved page state.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TopGoodsFragment();
                case 1:
                    return new SuperPriceFragment();
                case 2:
                    return new NewGoodsFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
