/*
 * Shows three order-list tabs in a ViewPager with an underline indicator and three clickable tab
 * headers, and decides when each tab's list must be cleared or reloaded. The inner adapter creates
 * one MyOrdersListFragment per position and keeps weak references to the ones currently attached,
 * so the outer fragment can reach them by tab index. Tab selection, contractor-change callbacks
 * and updateCurrentOrders all go through that registry. A reload always means setPage(1) followed
 * by updateData(). Entries the registry does not hold are skipped.
 */
package ru.galtavan.mobapp.fragment;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.ActionBarContractorReferer;
import ru.galtavan.mobapp.fragment.orders.MyOrdersListFragment;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.menu.MenuHelper;

/**
 * Three tabs of order lists. The selected contractor's id is remembered so that a tab still holding
 * data is reloaded only when the contractor actually changes.
 */
public class MyOrdersFragment extends UDataServiceFragment implements ActionBarContractorReferer {

    ViewGroup layout;
    private ViewPager viewPager;
    private OrdersPagerAdapter mOrdersAdapter;

    /**
     * Index of the last selected tab; onResume reselects it and onContractorChanged reloads only
     * that tab.
     */
    private int mLastActiveTab;
    /**
     * Contractor id seen at the last onResume or onContractorChanged, compared against the new id
     * to decide whether the active tab must reload.
     */
    private int mCurrentContractorId;

    /**
     * The bundle starts empty; only the title goes through the base class's setArguments overload.
     */
    public static MyOrdersFragment getInstance(String title) {
        MyOrdersFragment fragment = new MyOrdersFragment();
        final Bundle arguments = new Bundle();
        fragment.setArguments(title, arguments);
        return fragment;
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Orders");
        Utils.tagScreen(getActivity(), "Orders", "Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.f_my_orders, container, false);

        viewPager = (ViewPager) layout.findViewById(R.id.orders_pager);
        // With PAGE_COUNT 3 the limit is 2, so all three pages stay attached and registered; a
        // lower limit would let destroyItem drop a tab from the registry and skip it during
        // contractor changes.
        viewPager.setOffscreenPageLimit(OrdersPagerAdapter.PAGE_COUNT - 1);
        // mOrdersAdapter is built in onCreate, which runs before onCreateView, so it is set here.
        viewPager.setAdapter(mOrdersAdapter);

        final UnderlinePageIndicator indicator = (UnderlinePageIndicator)layout.findViewById(R.id.orders_indicator);
        indicator.setFades(false);
        indicator.setViewPager(viewPager);
        // On selection the tab is reloaded from page 1 only when it holds no data, so switching
        // back to a filled tab costs no request.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mLastActiveTab = position;
                final MyOrdersListFragment fragment = mOrdersAdapter.getRegisteredFragment(mLastActiveTab);
                if (fragment != null && !fragment.isDataLoaded()) {
                    fragment.setPage(1);
                    fragment.updateData();
                }
            }
        });

        // each tab view carries its page index in its tag
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the header's tag as the page index, e.g. tag "2" selects the third tab; a
                // non-numeric tag throws NumberFormatException.
                final String currentTag = v.getTag().toString();
                viewPager.setCurrentItem(Integer.parseInt(currentTag));
            }
        };

        layout.findViewById(R.id.first_tab).setOnClickListener(clickListener);
        layout.findViewById(R.id.second_tab).setOnClickListener(clickListener);
        layout.findViewById(R.id.third_tab).setOnClickListener(clickListener);

        return layout;
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        return new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view may not exist yet, so the pager is only touched when onCreateView has run.
        if (viewPager != null) {
            viewPager.setCurrentItem(mLastActiveTab);
        }
        if (getGlobals().getSelectedContractor() != null) {
            mCurrentContractorId = getGlobals().getSelectedContractor().id;
        }
    }

    public int getActiveTab() {
        return mLastActiveTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the child fragment manager so the tab fragments belong to this fragment; built once
        // per instance.
        mOrdersAdapter = new OrdersPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onContractorIsBeingChanged() {
        // Only clears the registered tabs; the reload is left to onContractorChanged, which fires
        // afterwards with the new id.
        for (int i = 0; i < mOrdersAdapter.getFragments().size(); i++) {
            final MyOrdersListFragment fragment = mOrdersAdapter.getRegisteredFragment(i);
            if (fragment != null) {
                fragment.clearData();
            }
        }
    }

    @Override
    public void onContractorChanged() {
        // Relies on a selected contractor being set at this point.
        int newId = getGlobals().getSelectedContractor().id;
        // Re-selecting the same contractor reloads the active tab only if it was emptied.
        final MyOrdersListFragment fragment = mOrdersAdapter.getRegisteredFragment(mLastActiveTab);
        // Switching from contractor 5 to 7 reloads the active tab; reselecting 5 reloads it only
        // if onContractorIsBeingChanged emptied it.
        if (fragment != null && (mCurrentContractorId != newId || !fragment.isDataLoaded())) {
                        fragment.setPage(1);
                        fragment.updateData();
                    }
        mCurrentContractorId = newId;
    }

    public void updateCurrentOrders() {
        // Tab 0 is cleared and reloaded at once; tab 2 is only cleared, so it reloads when next
        // selected through onPageSelected.
        final MyOrdersListFragment currentOrdersFragment = mOrdersAdapter.getRegisteredFragment(0);
        if (currentOrdersFragment != null) {
            currentOrdersFragment.setPage(1);
            currentOrdersFragment.clearData();
            currentOrdersFragment.updateData();
        }
        final MyOrdersListFragment completedFragment = mOrdersAdapter.getRegisteredFragment(2);
        if (completedFragment != null) {
            completedFragment.clearData();
        }
    }

    class OrdersPagerAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_COUNT = 3;
        /**
         * Weak references keyed by position keep the registry from holding fragments the pager has
         * let go.
         */
        private SparseArray<WeakReference<MyOrdersListFragment>> mRegisteredFragments = new SparseArray<WeakReference<MyOrdersListFragment>>();

        OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is used as an index into OrdersType.values(), so that enum needs at least
            // PAGE_COUNT constants.
            return MyOrdersListFragment.getInstance(MyOrdersListFragment.OrdersType.values()[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MyOrdersListFragment fragment = (MyOrdersListFragment) super.instantiateItem(container, position);
            mRegisteredFragments.put(position, new WeakReference<MyOrdersListFragment>(fragment));

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing before super keeps lookups from returning a fragment that is being torn
            // down.
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null when the position was never instantiated, was destroyed, or its fragment
         * was collected.
         */
        MyOrdersListFragment getRegisteredFragment(int position) {
            final WeakReference<MyOrdersListFragment> reference = mRegisteredFragments.get(position);
            if (reference != null) {
                return reference.get();
            } else {
                return null;
            }
        }

        public SparseArray<WeakReference<MyOrdersListFragment>> getFragments() {
            return mRegisteredFragments;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.catalog_lvl2;
    }
}
