/*
 * Builds the list of city ids used for orders, based on whether the user picked a parent city. For
 * a parent city the list is that city's id followed by the id of each of its child cities.
 * Otherwise it is the server's last selected city id followed by the stored parent city id. Both
 * choices read the stored parent city through SharedPreferencesUtils.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;

import java.util.ArrayList;

import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

public class OrderHelper {
    private Context mContext;
    private Server mServer;
    private CityHelper mCityHelper;

    public OrderHelper(Context context, Server server, CityHelper cityHelper) {
        mContext = context;
        mServer = server;
        mCityHelper = cityHelper;
    }

    /**
     * Always returns two entries, e.g. [last selected id, parent id]; if both ids are equal, the
     * id appears twice, since nothing removes duplicates.
     */
    private ArrayList<Integer> makeChildCityList() {
        ArrayList<Integer> cityIds = new ArrayList<>();
        cityIds.add(mServer.getLastSelectedCityId());
        cityIds.add(SharedPreferencesUtils.getUserParentCityId(mContext));
        return cityIds;
    }
    private ArrayList<Integer> makeParentCityList() {
        ArrayList<Integer> cityIds = new ArrayList<>();
        cityIds.add(SharedPreferencesUtils.getUserParentCityId(mContext));
        City parentCity = mCityHelper.findCity(SharedPreferencesUtils.getUserParentCityId(mContext));
        CityList childs = parentCity.getChildCities();
        // A parent with no child list yields just its own id.
        if (childs != null) {
            for (City child : childs) {
                cityIds.add(child.getId());
            }
        }

        return cityIds;
    }

    public ArrayList<Integer> getCityList() {
        return SharedPreferencesUtils.isParentCitySelected(mContext) ? makeParentCityList() : makeChildCityList();
    }
}
