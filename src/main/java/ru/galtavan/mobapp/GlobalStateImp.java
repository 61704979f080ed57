/*
 * Holds the app-wide session state in memory: the current basket and which basket service (local
 * or remote) is active, the signed-in user, the city, category and contractor lists, comparison
 * data, bookmarks and a reference to the main activity. The constructor starts with an empty
 * basket and the local service active. setBasket later hands one basket to both services and picks
 * the active one, while switchToEmptyLocalBasket clears it and falls back to local. Most members
 * are plain getters and setters over fields that callers share by reference. The age flag is kept
 * outside memory, in shared preferences keyed by the user's login.
 */
package ru.galtavan.mobapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketDiffHelper;
import ru.galtavan.mobapp.basket.BasketService;
import ru.galtavan.mobapp.basket.LocalBasketService;
import ru.galtavan.mobapp.basket.RemoteBasketService;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonGroupSettings;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonSettings;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonSettingsImpl;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.settings.AppSettings;

public class GlobalStateImp implements GlobalState {
    private static final String USER_PREF = "user_preferences";
    /**
     * Suffix of the preferences key. userTag prepends the login, so each login gets its own flag:
     * login "ivan" gives the key "ivanis 18 year old".
     */
    private static final String IS_18_OLD = "is 18 year old";
    private Context mContext;
    private AppSettings mSettings;
    private Basket mBasket;
    private AvailabilityCache mAvailabilityCache;
    private LocalBasketService mLocalBasketService;
    private RemoteBasketService mRemoteBasketService;
    /**
     * Points at either mLocalBasketService or mRemoteBasketService. It starts as local and is
     * changed only by setBasket and switchToEmptyLocalBasket.
     */
    private BasketService mActiveBasketService;
    private List<Contractor> mContractorList;
    private User mUser;
    private CityList mCityList;
    private CategoryList mCategoryList;
    private List<ComparisonGroup> mComparisonGroups;
    private ComparisonSettings mComparisonSettings;
    private boolean mShowDiff;
    private BasketDiffHelper.BasketDiff mBasketDiff;
    private MainActivity mActivity;
    /**
     * Public, and getComparedItems returns this same list, so every caller reads and changes one
     * shared list.
     */
    public List<Integer> mComparedItemIds;
    private ComparisonGroup mLastViewedGroup;
    private Bookmarks mBookmarks;
    private City mSelectedCity;
    private Loyalty loyalty;

    public GlobalStateImp(
            Context context,
            AppSettings settings,
            AvailabilityCache availabilityCache,
            LocalBasketService localBasketService,
            RemoteBasketService remoteBasketService
    ) {
        // These collections start empty rather than null, so callers can iterate them before any
        // data arrives. mCityList, mUser, mBookmarks and mSelectedCity stay null until set.
        mComparedItemIds = new ArrayList<>();
        mContractorList = new ArrayList<>();
        mCategoryList = new CategoryList();
        mComparisonGroups = new ArrayList<>();
        mComparisonSettings = new ComparisonSettingsImpl();

        mContext = context;
        mSettings = settings;
        mAvailabilityCache = availabilityCache;
        mBasket = new Basket();
        mLocalBasketService = localBasketService;
        mRemoteBasketService = remoteBasketService;
        mActiveBasketService = mLocalBasketService;
    }

    @Override
    public String getString(int stringResource) {
        return mContext.getString(stringResource);
    }

    @Override
    public Basket getBasket() {
        return mBasket;
    }

    @Override
    public LocalBasketService getLocalBasketService() {
        return mLocalBasketService;
    }

    @Override
    public RemoteBasketService getRemoteBasketService() {
        return mRemoteBasketService;
    }

    @Override
    public void setBasket(Basket basket, BasketService activeService) {
        this.mBasket = basket;
        this.mActiveBasketService = activeService;
        // Both services get the same basket instance, so whichever one is active works on the
        // object that getBasket returns.
        this.mRemoteBasketService.setBasket(basket);
        this.mLocalBasketService.setBasket(basket);
    }

    @Override
    public void switchToEmptyLocalBasket() {
        // Clears the existing instance instead of replacing it, so every holder of that basket
        // sees it empty, including the remote service.
        mBasket.clear();
        mLocalBasketService.setBasket(mBasket);
        mActiveBasketService = mLocalBasketService;
    }

    @Override
    public BasketDiffHelper.BasketDiff getBasketDiff() {
        return mBasketDiff;
    }

    @Override
    public void setBasketDiff(BasketDiffHelper.BasketDiff diff) {
        this.mBasketDiff = diff;
    }

    @Override
    public void addContractor(Contractor contractor) {
        mContractorList.add(contractor);
    }

    @Override
    public CategoryList getCategoryList() {
        return mCategoryList;
    }

    @Override
    public void setCategoryList(CategoryList categoryList) {
        this.mCategoryList = categoryList;
    }

    @Override
    public Bookmarks getBookmarks() {
        return mBookmarks;
    }

    @Override
    public void setBookmarks(Bookmarks bookmarks) {
        this.mBookmarks = bookmarks;
    }

    @Override
    public BasketService getActiveBasketService() {
        return mActiveBasketService;
    }

    @Override
    public String getCityAlias(String cityName) {
        // Linear scan by exact, case-sensitive name; returns null when nothing matches.
        // setCityList must have run first, because the for-each throws NullPointerException on a
        // null mCityList.
        for (City city : mCityList) {
            if (cityName.equals(city.getName())) {
                return city.getAlias();
            }
        }
        return null;
    }

    @Override
    public Contractor getSelectedContractor() {
        // Settings store only the chosen contractor's id. The object is looked up among
        // contractors added through addContractor; the first match wins, and the method returns
        // null if none matches.
        int selectedContractorId = mSettings.getUserContractorId();
        for (Contractor contractor : mContractorList) {
            if (contractor.id == selectedContractorId) {
                return contractor;
            }
        }
        return null;
    }

    @Override
    public List<Contractor> getContractorList() {
        return mContractorList;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
        // A null user (logged out) only clears mUser; identifiers already handed to Crashlytics
        // are not reset here.
        if (user != null) {
            Crashlytics.setUserIdentifier(String.valueOf(user.getAgentId()));
            Crashlytics.setUserName(user.firstName + " " + user.lastName + " " + user.patronymic + ":" + user.getSecurePhone());
        }
    }

    @Override
    public CityList getCityList() {
        return mCityList;
    }

    @Override
    public void setCityList(CityList cityList) {
        // The list is stored first and then filtered in place, so the caller's object also loses
        // the removed entries.
        mCityList = cityList;
        Iterator<City> cityIterator = cityList.iterator();
        String cityName = null;
        while (cityIterator.hasNext()) {
            cityName = cityIterator.next().getName();
            // Drops every city whose name equals this fixed literal. Removing through the iterator
            // keeps the ongoing iteration valid.
            if ("Тестовый город".equals(cityName)) {
                cityIterator.remove();
            }
        }
    }

    @Override
    public boolean isUserLoggedIn() {
        // Logged in means only that a user object is set; nothing else is checked.
        return mUser != null;
    }

    @Override
    public boolean getShowBasketDiffFlag() {
        return mShowDiff;
    }

    @Override
    public void setShowBasketDiffFlag(boolean mShowDiff) {
        this.mShowDiff = mShowDiff;
    }

    @Override
    public AvailabilityCache getAvailabilityCache() {
        return mAvailabilityCache;
    }

    @Override
    public ComparisonGroupSettings getComparisonGroupSettings(int groupId) {
        return mComparisonSettings.getGroupComparisonSettings(groupId);
    }

    @Override
    public void setComparisonGroupSettings(List<String> comGroupId,
                                           List<String> comGroupName,
                                           List<ComparisonItem> items) {
        mComparisonSettings.buildGroupComparisonSettings(comGroupId, comGroupName, items);
    }

    @Override
    public MainActivity getMainActivity() {
        return mActivity;
    }

    @Override
    public void setMainActivity(MainActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public List<Integer> getComparedItems() {
        return mComparedItemIds;
    }

    @Override
    public ComparisonGroup getLastViewedGroup() {
        return mLastViewedGroup;
    }

    @Override
    public void setLastViewedGroup(ComparisonGroup group) {
        this.mLastViewedGroup = group;
    }

    @Override
    public List<ComparisonGroup> getComparisonGroups() {
        return mComparisonGroups;
    }

    @Override
    public City getSelectedCity() {
        return mSelectedCity;
    }

    @Override
    public void setSelectedCity(City city) {
        this.mSelectedCity = city;
    }

    @Override
    public boolean is18OldYear(Context context) {
        // Uses the same file and key as set18YearOld. The default is false, so a login with no
        // stored flag counts as not confirmed.
        SharedPreferences userPref = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return userPref.getBoolean(userTag(), false);
    }

    @Override
    public void set18YearOld(Context context, boolean isOld) {
        SharedPreferences userPref = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        userPref.edit().putBoolean(userTag(), isOld).apply();
    }

    /**
     * With no user the key is the bare suffix, so a flag set while logged out is shared by all
     * logged-out sessions and is not carried over to a login.
     */
    private String userTag() {
        User user = getUser();
        StringBuilder tag = new StringBuilder();
        if (user != null) {
            tag.append(user.getLogin());
        }
        tag.append(IS_18_OLD);
        return tag.toString();
    }

    @Override
    public Loyalty getLoyalty() {
        // Built on first call, then cached in the field and reused by later calls.
        Loyalty loyalty = this.loyalty;
        if (loyalty == null) {
            loyalty = new Loyalty(this);
        }
        this.loyalty = loyalty;
        return loyalty;
    }
}
