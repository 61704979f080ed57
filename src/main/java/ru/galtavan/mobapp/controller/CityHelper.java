/*
 * Flattens a city list and each city's direct children into one id-keyed table, so findCity
 * answers a lookup without walking the tree; a null list leaves the table empty.
 */
package ru.galtavan.mobapp.controller;

import android.util.SparseArray;

import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;

public class CityHelper {
	private SparseArray<City> mCityList = new SparseArray<City>();

	public CityHelper(CityList cityList) {
		if (cityList != null) {
			for (City city : cityList) {
				// A later city with the same id replaces the earlier entry.
				mCityList.put(city.getId(), city);
				if (city.getChildCities() != null) {
					for (City childCity : city.getChildCitiesSafe()) {
						mCityList.put(childCity.getId(), childCity);
					}
				}
			}
		}
	}

	public City findCity(int id) {
		return mCityList.get(id);
	}
}
