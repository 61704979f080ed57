/*
 * Contract for app-wide state: the city and category lists, the selected city and contractor, the
 * user and login status, the basket with its active, remote and local services, the basket diff
 * and its show flag, bookmarks, the availability cache, comparison groups, the age flag and the
 * main activity. Most values come as a getter and setter pair. The contractor list, however, only
 * grows through addContractor, and the selected contractor and loyalty have getters only.
 */
package ru.galtavan.mobapp;

import android.content.Context;

import java.util.List;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketDiffHelper;
import ru.galtavan.mobapp.basket.BasketService;
import ru.galtavan.mobapp.basket.LocalBasketService;
import ru.galtavan.mobapp.basket.RemoteBasketService;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonGroupSettings;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.User;

public interface GlobalState {
    CityList getCityList();
    void setCityList(CityList cityList);

    Contractor getSelectedContractor();

    City getSelectedCity();
    void setSelectedCity(City city);

    Basket getBasket();
    /**
     * The basket is always passed together with a BasketService, unlike the other setters, which
     * take one value.
     */
    void setBasket(Basket basket, BasketService basketService);

    BasketService getActiveBasketService();
    RemoteBasketService getRemoteBasketService();
    LocalBasketService getLocalBasketService();

    void switchToEmptyLocalBasket();

    Loyalty getLoyalty();

    CategoryList getCategoryList();
    void setCategoryList(CategoryList categoryList);

    List<Contractor> getContractorList();
    void addContractor(Contractor contractor);

    boolean isUserLoggedIn();
    BasketDiffHelper.BasketDiff getBasketDiff();
    void setBasketDiff(BasketDiffHelper.BasketDiff basketDiff);
    Bookmarks getBookmarks();
    void setBookmarks(Bookmarks bookmarks);
    AvailabilityCache getAvailabilityCache();

    void setUser(User user);

    User getUser();

    /**
     * The getter and setter for the age flag both take a Context, unlike the rest of this state.
     */
    boolean is18OldYear(Context context);
    void set18YearOld(Context context, boolean is18);
    
    MainActivity getMainActivity();
    void setMainActivity(MainActivity mainActivity);
    String getCityAlias(String city);
    boolean getShowBasketDiffFlag();
    void setShowBasketDiffFlag(boolean showBasketDiffFlag);
    
    // comparison group
    List<ComparisonGroup> getComparisonGroups();
    void setComparisonGroupSettings(List<String> compareProductGroupIds, List<String> compareProductGroupCheckedIds, List<ComparisonItem> comparisonItems);
    /**
     * Looked up by an int category id, while setComparisonGroupSettings takes lists of string ids.
     */
    ComparisonGroupSettings getComparisonGroupSettings(int categoryId);
    ComparisonGroup getLastViewedGroup();
    void setLastViewedGroup(ComparisonGroup group);
    List<Integer> getComparedItems();

    /**
     * Resolves a string resource by id without the caller holding a Context.
     */
    String getString(int resId);

}
