/*
 * Splits a shop picker into two tabs: shops whose city matches the last selected city fill the
 * first tab, and every other returned shop fills the second. onCreateView stores the address-mode
 * flag from the arguments before building the parent view, then labels both tabs from the user's
 * saved cities. requestData fetches shops for both city ids through mCityShopsListener.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.AvailabilityCache;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

/**
 * Two lists (tabs) of shops: the first list holds shops in the last selected city, the second list
 * holds the other shops of the parent city's region.
 */
public class ChildCityShopLists extends ShopListsFragment {
	public static ChildCityShopLists getInstance(String tag, boolean shopAddressMode) {
		ChildCityShopLists fragment = new ChildCityShopLists();
		Bundle bundle = new Bundle();

		// onCreateView reads this flag back under the same key, so the two strings must stay
		// identical.
		bundle.putBoolean("shop_address_mode", shopAddressMode);

		fragment.setArguments(tag, bundle);

		return fragment;
	}

	@Override
	void fillAvailabilityLists(List<Shop> shops, AvailabilityCache availabilityCache) {
		for (Shop shop : shops) {
			// Each shop lands in exactly one list, so a shop from any city other than the last
			// selected one goes to the second tab.
			if (shop.getCityId() == getServer().getLastSelectedCityId()) {
				mFirstTabList.add(makeShopLocation(shop, shop.getId()));
			} else {
				mSecondTabList.add(makeShopLocation(shop, shop.getId()));
			}
		}
	}

	@Override
	public void updateLastShopOrderAvailability() {
		// In address mode the parent's availability update is skipped entirely.
		if (mShopAddressMode) {
			return;
		}
		super.updateLastShopOrderAvailability();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mShopAddressMode = getArguments().getBoolean("shop_address_mode");
		View v = super.onCreateView(inflater, container, savedInstanceState);

		City currentCity = mCityHelper.findCity(SharedPreferencesUtils.getUserCityId(getActivity()));
		if (currentCity != null) {
			TextView firstTabTextView = (TextView) v.findViewById(R.id.first_tab);
			firstTabTextView.setText(currentCity.getNamePrepositional());
		}

		City parentCity = mCityHelper.findCity(SharedPreferencesUtils.getUserParentCityId(getActivity()));
		// This fallback label stays when the parent city is not found or its regional name is null
		// or empty.
		String parentLabel = "в регионе";
		if (parentCity != null && !TextUtils.isEmpty(parentCity.getNamePrepositionalRegion())) {
			parentLabel = parentCity.getNamePrepositionalRegion();
		}
		TextView secondTabTextView = (TextView) v.findViewById(R.id.second_tab);
		secondTabTextView.setText(parentLabel);
		return v;
	}

	@Override
	protected void requestData() {
		super.requestData();
		ArrayList<Integer> cityIds = new ArrayList<Integer>();
		// The ids are sent in this order: the last selected city first, then the parent city.
		cityIds.add(getServer().getLastSelectedCityId());
		cityIds.add(SharedPreferencesUtils.getUserParentCityId(getActivity()));
		getServer().getShopsAsync(cityIds, mCityShopsListener);
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.order_shop_list;
	}
}
