package ru.galtavan.mobapp.bl;

import android.text.TextUtils;

import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.Shop;

public class ShopLocationWidgetLogic {
	/**
	 * Converts shop into location details object, using the metro station
	 * or the city name when the shop has no metro station
	 */
	public static ShopLocation buildStandardShopLocation(Shop shop, int timeMinutes, CityHelper cityHelper) {
		// TextUtils.isEmpty treats a null metro and an empty one alike, falling back to the city
		// name. findCity's result is dereferenced directly, so it must resolve the shop's city id.
		String metroStation = TextUtils.isEmpty(shop.getMetro()) ?
				cityHelper.findCity(shop.getCityId()).getName() :
				shop.getMetro();
		return new ShopLocation(
				metroStation,
				shop.getBasketAddress(),
				timeMinutes,
				shop);
	}

	/**
	 * Instantiates metro station location details object for shop that has no metro station at all
	 */
	public static ShopLocation buildNoMetroShopLocation(Shop shop, int timeMinutes, String metroStation) {
		return new ShopLocation(
				metroStation,
				shop.getBasketAddress(),
				timeMinutes,
				shop);
	}
}
