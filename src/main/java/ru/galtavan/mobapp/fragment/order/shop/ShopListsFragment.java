/*
 * Base for a swipeable two-tab list of shops, where each tab is a page fragment showing shop
 * locations with order availability. onAttach reads the address-mode flag. onCreate builds the
 * city helper and pager adapter and registers with EventBus, so the adapter exists before
 * onCreateView binds it to the ViewPager. onResume calls requestData when nothing is loaded or the
 * city has changed. mCityShopsListener passes the shop list to the subclass's
 * fillAvailabilityLists, then gives the filled lists to the adapter and its live pages. An
 * availability update event marks the data stale, so the next onResume reloads it.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AvailabilityCache;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.bl.ShopLocationWidgetLogic;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.ShopList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.analytics.Utils;

public abstract class ShopListsFragment extends UDataServiceFragment {

    public static final String SHOP_ADDRESS_MODE_KEY = "shop_address_mode";
    public static final String SHOW_NOT_AVAILABLE = "show available";
    public boolean mShopAddressMode;
    CityHelper mCityHelper;
    /**
     * Filled by the subclass with add calls and shared by reference with the adapter, so both
     * lists must be cleared before each reload or shops from the previous load would repeat.
     */
    ArrayList<ShopLocation> mFirstTabList = new ArrayList<>();
    ArrayList<ShopLocation> mSecondTabList = new ArrayList<>();
    CityPagerAdapter mCityPagerAdapter;
    /**
     * Position of the last selected page; it is 0 until the user switches and is kept current by
     * the indicator's page listener.
     */
    int mLastActiveTab;

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        if (mShopAddressMode) {
            // Screen analytics are tagged only in shop address mode.
            Utils.tagScreen(getActivity(), "StoresLocation", "InfoPages");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logD("ShopListsFragment", "onResume");
        // There are two reload cases: data never loaded or marked stale, and a changed city. Both
        // clear the lists first, because fillAvailabilityLists appends to them.
        if (!isDataLoaded()) {
            mFirstTabList.clear();
            mSecondTabList.clear();
            if (mCityPagerAdapter.getRegisteredFragment(0) != null) {
                mCityPagerAdapter.getRegisteredFragment(0).clearData();
            }
            if (mCityPagerAdapter.getRegisteredFragment(1) != null) {
                mCityPagerAdapter.getRegisteredFragment(1).clearData();
            }
            requestData();
        } else if (cityHasBeenChanged()) {
            mFirstTabList.clear();
            mSecondTabList.clear();
            // In the city-change branch the pages are also emptied on screen; the second page is
            // emptied only when the second tab is shown and its page is registered.
            mCityPagerAdapter.getRegisteredFragment(0).clearData();
            mCityPagerAdapter.getRegisteredFragment(0).clearListView();

            if (isSecondTabActive() && mCityPagerAdapter.getRegisteredFragment(1) != null) {
                mCityPagerAdapter.getRegisteredFragment(1).clearData();
                mCityPagerAdapter.getRegisteredFragment(1).clearListView();
            }

            requestData();
            updateLastSelectedCity();
        }
    }

    /**
     * First-tab location in the standard form, built with the city helper.
     */
    ShopLocation makeShopLocation(Shop shop, int shopId) {
        return ShopLocationWidgetLogic.buildStandardShopLocation(shop, shopId, mCityHelper);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mShopAddressMode = getArguments().getBoolean(SHOP_ADDRESS_MODE_KEY);
    }

    @Override
    public void setActionBarTitle() {
        // When nested in OrderStartFragment, this fragment leaves the action bar title unchanged.
        if (getParentFragment() instanceof OrderStartFragment) {
            return;
        }
        super.setActionBarTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before setSecondTabActive, because ParentCityShopLists'
        // isSecondTabActive looks cities up through it; that answer fixes the adapter's page
        // count.
        mCityHelper = new CityHelper(getGlobals().getCityList());
        mCityPagerAdapter = new CityPagerAdapter(getChildFragmentManager());
        mCityPagerAdapter.setSecondTabActive(isSecondTabActive());
        // Matched by unregister in onDestroy; while registered, onEventMainThread receives
        // OnUpdateAvailabilityEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logD("ShopListsFragment", "onPause");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.f_availability_list, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.city_pager);
        pager.setAdapter(mCityPagerAdapter);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) view.findViewById(R.id.city_indicator);
        indicator.setFades(false);
        indicator.setViewPager(pager);
        // The indicator forwards page selections, so mLastActiveTab follows the visible page
        // whether it came from a swipe or a tab click.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mLastActiveTab = position;
            }
        });

        // Tapping a tab label moves the pager to that page.
        view.findViewById(R.id.first_tab).setOnClickListener(v -> {
            pager.setCurrentItem(0);
        });
        view.findViewById(R.id.second_tab).setOnClickListener(v -> pager.setCurrentItem(1));

        return view;
    }

    /**
     * Forwards to the page at mLastActiveTab, which must be registered at the time of the call.
     */
    public void updateLastShopOrderAvailability() {
        mCityPagerAdapter.getRegisteredFragment(mLastActiveTab).updateLastSelectedShopAvailability();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only marks the data as not loaded; the reload itself happens in the next onResume.
     */
    public void onEventMainThread(MiscEvents.OnUpdateAvailabilityEvent event) {
        setIsDataLoaded(false);
    }

    ServerResponseHandler mCityShopsListener = new ServerResponseHandler(ShopList.class) {
        @Override
        protected void onSuccess(Object data) {
            // The flag is set only when the view exists. Otherwise the response is dropped,
            // and the data is requested again on the next onResume.
            if (getView() != null) {
                setIsDataLoaded(true);
                // The subclass fills the two lists. The same list objects then go to the adapter,
                // so pages that getItem creates later start with them, and the live pages get the
                // data at once.
                fillAvailabilityLists((ShopList) data, getGlobals().getAvailabilityCache());
                mCityPagerAdapter.setFirstTabList(mFirstTabList);
                mCityPagerAdapter.setSecondTabList(mSecondTabList);
                mCityPagerAdapter.getRegisteredFragment(0)
                        .updateData(mFirstTabList);
                mCityPagerAdapter.getRegisteredFragment(0)
                        .updateListView();
                if (isSecondTabActive() && mCityPagerAdapter.getRegisteredFragment(1) != null) {
                    mCityPagerAdapter.getRegisteredFragment(1)
                            .updateData(mSecondTabList);
                    mCityPagerAdapter.getRegisteredFragment(1)
                            .updateListView();
                }
            }
        }
    };

    abstract void fillAvailabilityLists(List<Shop> rawShopList, AvailabilityCache availabilityCache);

    /**
     * By default both tabs are shown; subclasses override this to hide the second.
     */
    boolean isSecondTabActive() {
        return true;
    }

    class CityPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * When the second tab is inactive, getCount gives 1, so only the first page exists.
         */
        private static final int PAGE_COUNT = 2;
        ArrayList<ShopLocation> mFirstTabList;
        ArrayList<ShopLocation> mSecondTabList;
        private boolean isSecondTabActive = true;

        /**
         * Page fragments keyed by position and held weakly, so this map does not keep them
         * reachable; entries are added in instantiateItem and removed in destroyItem.
         */
        SparseArray<WeakReference<OrderAvailabilityListFragment>> mRegisteredFragments = new SparseArray<>();

        CityPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void setFirstTabList(ArrayList<ShopLocation> firstTabList) {
            mFirstTabList = firstTabList;
        }

        void setSecondTabList(ArrayList<ShopLocation> secondTabList) {
            mSecondTabList = secondTabList;
        }

        void setSecondTabActive(boolean secondTabActive) {
            isSecondTabActive = secondTabActive;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter may return a fragment restored by the fragment manager instead of
            // calling getItem, so registering here covers both cases; the cast requires every page
            // to be an OrderAvailabilityListFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mRegisteredFragments.put(position, new WeakReference<OrderAvailabilityListFragment>((OrderAvailabilityListFragment) fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page with no title and the current address-mode flag. Position 0 gets
            // the first list and position 1 the second; a list that is still null leaves the page
            // empty until mCityShopsListener fills it.
            OrderAvailabilityListFragment fragment = OrderAvailabilityListFragment.getInstance(null, mShopAddressMode);
            if (position == 0 && mFirstTabList != null) {
                fragment.updateData(mFirstTabList);
                return fragment;
            }

            if (position == 1 && mSecondTabList != null) {
                fragment.updateData(mSecondTabList);
                return fragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
             return isSecondTabActive ? PAGE_COUNT : PAGE_COUNT - 1;
        }

        /**
         * Returns null when the position was never instantiated, its page has been destroyed, or
         * its fragment has been garbage-collected.
         */
        OrderAvailabilityListFragment getRegisteredFragment(int id) {
            if (mRegisteredFragments == null) {
                return null;
            }
            WeakReference<OrderAvailabilityListFragment> reference = mRegisteredFragments.get(id);
            return reference == null ? null : reference.get();
        }
    }
}
