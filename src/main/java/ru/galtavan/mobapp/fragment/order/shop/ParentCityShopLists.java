/*
 * Shows shops of the last selected city on a first tab and shops of its child cities on a second
 * tab, then marks each shop with whether the current basket can be ordered there. requestData asks
 * for shops of the selected city and its children. The base class listener hands them to
 * fillAvailabilityLists, which splits them into the two shared lists and sends the shop ids with
 * the basket rows for an availability check. mAvailabilityShopsListener writes the returned
 * statuses onto those same ShopLocation objects and redraws the tab pages that are registered.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AvailabilityCache;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.bl.ShopLocationWidgetLogic;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.ShopsAvailability;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

public class ParentCityShopLists extends ShopListsFragment {

    /**
     * Builds the fragment with only the address-mode flag in its arguments; onAttach and
     * onCreateView read it back into mShopAddressMode.
     */
    public static ParentCityShopLists getInstance(String title, boolean shopAddressMode) {
        ParentCityShopLists fragment = new ParentCityShopLists();
        Bundle args = new Bundle();
        args.putBoolean(SHOP_ADDRESS_MODE_KEY, shopAddressMode);
        fragment.setArguments(title, args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but it also stores the SHOW_NOT_AVAILABLE flag in the
     * arguments.
     */
    public static Fragment getInstance(String title, boolean shopAddressMode, boolean showNotAvailable) {
        ParentCityShopLists fragment = new ParentCityShopLists();
        Bundle args = new Bundle();
        args.putBoolean(SHOP_ADDRESS_MODE_KEY, shopAddressMode);
        args.putBoolean(SHOW_NOT_AVAILABLE, showNotAvailable);
        fragment.setArguments(title, args);
        return fragment;
    }

    /**
     * Maps a server status string to OrderAvailabilityStatus by exact, case-sensitive match: null
     * gives UNAVAILABLE, "AVAILABLE" gives AVAILABLE, "SUBORDER" gives ON_REQUEST, and any other
     * value, such as "suborder", gives UNAVAILABLE.
     */
    public static OrderAvailabilityStatus StringToOrderAvailabilityStatus(String status) {
        if (status == null)
            return OrderAvailabilityStatus.UNAVAILABLE;
        if (status.compareTo("AVAILABLE") == 0)
            return OrderAvailabilityStatus.AVAILABLE;
        if (status.compareTo("SUBORDER") == 0)
            return OrderAvailabilityStatus.ON_REQUEST;
        return OrderAvailabilityStatus.UNAVAILABLE;
    }

    /**
     * Drawer panels are disabled while this list is in front and re-enabled in onPause; both steps
     * run only when the host is MainActivity.
     */
    @Override public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).disableDrawerPannels();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableDrawerPannels();
        }
    }

    /**
     * In shop address mode the last selected shop's availability is not refreshed; otherwise the
     * base class refreshes it on the page of the last active tab.
     */
    @Override
    public void updateLastShopOrderAvailability() {
        if (mShopAddressMode) {
            return;
        }
        super.updateLastShopOrderAvailability();
    }

    ServerResponseHandler mAvailabilityShopsListener = new ServerResponseHandler(ShopsAvailability.class) {
        @Override
        protected void onSuccess(Object data) {
            ShopsAvailability shopAvailabilities = (ShopsAvailability) data;

            // Each shop's status is looked up by its shop id and converted, so a shop whose status
            // comes back null is marked UNAVAILABLE.
            for (int i = 0; i < mFirstTabList.size(); i++) {
                mFirstTabList.get(i).setAvailabilityStatus(
                        StringToOrderAvailabilityStatus(
                        shopAvailabilities.get(mFirstTabList.get(i).getShopId())));
            }
            for (int i = 0; i < mSecondTabList.size(); i++) {
                mSecondTabList.get(i).setAvailabilityStatus(
                        StringToOrderAvailabilityStatus(
                            shopAvailabilities.get(mSecondTabList.get(i).getShopId())));
            }
            // The statuses were changed on objects the lists already hold, so the pages only need
            // a redraw; the second page is redrawn only when the first page is registered and the
            // second tab is shown.
            if (mCityPagerAdapter.getRegisteredFragment(0) != null) {
                mCityPagerAdapter.getRegisteredFragment(0).updateListView();
                if (isSecondTabActive() && mCityPagerAdapter.getRegisteredFragment(1) != null) {
                    mCityPagerAdapter.getRegisteredFragment(1).updateListView();
                }
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean wrongData, Object response) {
        }
    };

    @Override
    void fillAvailabilityLists(List<Shop> rawShopList, AvailabilityCache availabilityCache) {
        // currentCity caches the last looked-up city, so consecutive second-tab shops from one
        // city share a single findCity lookup; a new lookup happens whenever the city id differs
        // from the previous second-tab shop's.
        Shop currentShop;
        City currentCity = null;
        int previousCityId = 0;

        for (int i = 0; i < rawShopList.size(); i++) {
            currentShop = rawShopList.get(i);
            // Shops in the last selected city go to the first tab in the standard form; all others
            // go to the second tab with their city's name attached.
            if (currentShop.getCityId() == getServer().getLastSelectedCityId()) {
                mFirstTabList.add(makeShopLocation(currentShop, currentShop.getId()));
            } else {
                if (previousCityId != currentShop.getCityId()) {
                    previousCityId = currentShop.getCityId();
                    currentCity = mCityHelper.findCity(previousCityId);
                }
                mSecondTabList.add(makeShopLocation(currentShop, currentShop.getId(), currentCity.getName()));
            }
        }

        // The ids of all shops from both tabs are sent in list order; for example, shops with ids
        // 10, 11 and 42 give [10, 11, 42].
        int[] shopsIds = new int[rawShopList.size()];
        for (int i = 0; i < rawShopList.size(); i++) {
            shopsIds[i] = rawShopList.get(i).getId();
        }

        // The reply arrives in mAvailabilityShopsListener, which fills in the statuses after both
        // lists are built.
        getServer().checkOrderAvailabilityShops(shopsIds, getGlobals().getBasket().getBasketRows(), mAvailabilityShopsListener);
    }

    // The second tab is shown only when the user's parent city has child cities
    @Override
    boolean isSecondTabActive() {
        City userParentCity = mCityHelper.findCity(SharedPreferencesUtils.getUserParentCityId(getActivity()));
        // A parent city that the helper cannot find, or one whose child list is null or empty,
        // also gives false.
        return userParentCity != null && userParentCity.getChildCities() != null && userParentCity.getChildCities().size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mShopAddressMode = getArguments().getBoolean(SHOP_ADDRESS_MODE_KEY);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With a single tab the tab strip is hidden. Otherwise the first tab shows the user's city
        // name in prepositional form, and the second shows the parent city's prepositional region
        // name, or the fixed label when that name is empty.
        if (!isSecondTabActive()) {
            view.findViewById(R.id.tab_container).setVisibility(View.GONE);
        } else {
            TextView firstTab = (TextView) view.findViewById(R.id.first_tab);
            City userCity = mCityHelper.findCity(SharedPreferencesUtils.getUserCityId(getActivity()));
            firstTab.setText(userCity.getNamePrepositional());
            TextView secondTabTextView = (TextView) view.findViewById(R.id.second_tab);
            String namePrepositionalRegion = mCityHelper.findCity(SharedPreferencesUtils.getUserParentCityId(getActivity())).getNamePrepositionalRegion();
            String secondTabText = namePrepositionalRegion.isEmpty() ? "в регионе" : namePrepositionalRegion;
            secondTabTextView.setText(secondTabText);
        }
        return view;
    }

    /**
     * Second-tab location built without metro data but with the shop's city name.
     */
    ShopLocation makeShopLocation(Shop shop, int shopId, String cityName) {
        return ShopLocationWidgetLogic.buildNoMetroShopLocation(shop, shopId, cityName);
    }

    @Override
    public void requestData() {
        super.requestData();
        // The ids start with the last selected city, followed by each of its child cities. For
        // example, city 5 with children 7 and 9 gives [5, 7, 9], and a city the helper cannot find
        // gives just [5].
        ArrayList<Integer> cityIds = new ArrayList<>();
        cityIds.add(getServer().getLastSelectedCityId());
        City currentCity = mCityHelper.findCity(getServer().getLastSelectedCityId());
        if  (currentCity != null) {
            CityList childCities = currentCity.getChildCities();
            if (childCities != null) {
                for (City child : childCities) {
                    cityIds.add(child.getId());
                }
            }
        }
        // The reply goes to the base class's mCityShopsListener, which calls
        // fillAvailabilityLists.
        getServer().getShopsAsync(cityIds, mCityShopsListener);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.order_shop_list;
    }

}
