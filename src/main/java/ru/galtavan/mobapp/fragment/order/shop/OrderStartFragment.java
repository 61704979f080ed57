/*
 * Hosts the first step of checkout as tabs over a ViewPager. The adapter is chosen by the selected
 * city: a city with delivery gets two pages, the delivery address page and then the pickup shop
 * list, and any other city, or no city at all, gets only the pickup page. The adapter is built in
 * onCreate, bound in onCreateView, and rebuilt and rebound when a city-changed event arrives. The
 * back key first closes the soft keyboard, then clears the child back stack, and only then removes
 * this fragment.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.model.City;

public class OrderStartFragment extends DisabledDrawerPannelsFragment implements ActionbarTitleProvider {

    TabLayout mTabLayout;

    private OrderFragmentPagerAdapter mPagerAdapter;
    private ViewPager mPager;

    public static OrderStartFragment getInstance() {
        return new OrderStartFragment();
    }

    /**
     * Rebuilds the adapter because a city change can change the number of tabs; it relies on
     * mPager and mTabLayout, which onCreateView sets.
     */
    @Deprecated
    public void onEventMainThread(MiscEvents.CityChangedEvent event) {
        initializePagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mPager);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("last_fragment", OrderStartFragment.class.getSimpleName());

        initializePagerAdapter();
    }

    public interface Listener {
        void onOrderStart();
    }

    public void initializePagerAdapter() {
        // A null city falls back to the pickup-only adapter, the same as a city without delivery.
        City city = getGlobals().getSelectedCity();
        if (city != null) {
            if (city.isDeliveryAvailable()) {
                mPagerAdapter = new DeliveryOrderFragmentPagerAdapter(getChildFragmentManager());
            } else {
                mPagerAdapter = new OrderFragmentPagerAdapter(getChildFragmentManager());
            }
        } else {
            mPagerAdapter = new OrderFragmentPagerAdapter(getChildFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_order_start, container, false);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabs);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With one page there is nothing to switch between, so the tab indicator is given zero
        // height.
        if (mPagerAdapter.getCount() == 1) {
            mTabLayout.setSelectedTabIndicatorHeight(0);
        }
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mPager);

        final Fragment fragment = this;
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first back event counts; events with a repeat count above zero are not
                // handled here and return false.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding reports success only while the soft keyboard is shown
                    if (imm.hideSoftInputFromWindow(getView().getWindowToken(), 0)) {
                        // This back press only closed the soft keyboard
                    } else {
                        int count = getChildFragmentManager().getBackStackEntryCount();
                        if (count > 0) {
                            getChildFragmentManager().getBackStackEntryAt(count - 1).getId();
                            // Passing null with POP_BACK_STACK_INCLUSIVE pops every child entry,
                            // so with three entries all three go at once, not just the top one.
                            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            // With an empty child back stack, the back press removes this fragment
                            // from the activity's fragment manager.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(fragment)
                                    .commit();
                        }
                    }

                    // Each back press is consumed here, whichever of the three actions ran.
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public String getTitle() {
        return "Оформление";
    }

    /**
     * Pickup-only adapter with a single page. Returning null from saveState means the pager saves
     * no state for its page fragments.
     */
    private class OrderFragmentPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        public OrderFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.choose_pickup);
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    // The host activity must be MainActivity, because it builds the shop list
                    // fragment.
                    return ((MainActivity)getActivity()).makeShoplistFragment(getString(R.string.choose_pickup), false);
                default:
                    return null;
            }
        }
    }

    /**
     * Puts the delivery page in front of the pickup page: position 0 is delivery, and position 1
     * is passed to the parent adapter as position 0, so getCount becomes 2.
     */
    private class DeliveryOrderFragmentPagerAdapter extends OrderFragmentPagerAdapter {
        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        public DeliveryOrderFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.choose_delivery);
                default:
                    return super.getPageTitle(position - 1);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return DeliveryAddressFragment.getInstance(getString(R.string.choose_delivery));
                default:
                    return super.getItem(position - 1);
            }
        }
    }
}
