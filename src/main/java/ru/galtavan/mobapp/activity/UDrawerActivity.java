/*
 * Base activity that builds a left navigation drawer and its action-bar toggle, then routes taps
 * on drawer rows to handler methods that subclasses supply. Setup runs in onPostCreate in a fixed
 * order: first the drawer layout and toggle, then the navigation list and its adapter, then the
 * action bar. A tap on a drawer row is dispatched on the adapter's item view type, and the drawer
 * is then closed. Four handlers open fragments only when the running activity is a MainActivity.
 * The label update methods push new city, user or contractor data into the shared adapter and then
 * redraw the list.
 */
package ru.galtavan.mobapp.activity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UActivity;
import ru.galtavan.mobapp.communication.ServerController;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.AboutAppFragment;
import ru.galtavan.mobapp.fragment.FeedbackFragment;
import ru.galtavan.mobapp.fragment.ItemsHistoryFragment;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.CategoryList;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.order.whats_with_my_order.WhatsWithMyOrderFragment;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.view.drawer.NavigationMenuAdapter;

/**
 * Subclasses must provide a layout holding a DrawerLayout with id drawer_layout and a ListView
 * with the id returned by getListViewId, and must implement the abstract click handlers below.
 */
public abstract class UDrawerActivity extends UActivity implements NavigationMenuAdapter.Listener {
    /**
     * Distinct action codes numbered 0 to 19, one per drawer or action-bar action, with
     * DRAWER_CLICK_EXTRA as a string key; the methods shown here do not read them.
     */
    public static final int MAIN_ON_CLICK = 0;
    public static final int CITY_ITEM_ON_CLICK = 1;
    public static final int AUTH_ON_CLICK = 2;
    public static final int PROFILE_ON_CLICK = 3;
    public static final int BASKET_ON_CLICK = 4;
    public static final int XXL_BONUS_ON_CLICK = 5;
    public static final int BOOKMARKS_ON_CLICK = 6;
    public static final int MY_ORDER_ON_CLICK = 7;
    public static final int COMPARES_ON_CLICK = 8;
    public static final int ABOUT_GALTAVAN_SHOPS_ON_CLICK = 9;
    public static final int ABOUT_GALTAVAN_ON_CLICK = 10;
    public static final int ABOUT_GALTAVAN_SERVICES_ON_CLICK = 11;
    public static final int ABOUT_GALTAVAN_SERVICES_HELP_ON_CLICK = 12;
    public static final int CONTACT_ON_CLICK = 13;
    public static final int CATALOG_CATEGORY_ON_CLICK = 14;
    public static final int HOME_ACTION_ON_CLICK = 15;
    public static final int HISTORY_ACTION_ON_CLICK = 16;
    public static final int ORDER_INFO_ACTION_ON_CLICK = 17;
    public static final int ABOUT_APP_ACTION_ON_CLICK = 18;
    public static final int FEEDBACK_ACTION_ON_CLICK = 19;
    public static final String DRAWER_CLICK_EXTRA = "drawerextera";

    private static final String TAG = "UDrawerActivity";
    /**
     * Set true by slide callbacks and by the SETTLING state, and set false when a drawer opens or
     * closes and on any other state change.
     */
    private boolean mIsSliding;
    private ListView mNavigationList;
    protected ActionBar mActionBar;
    private DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    private NavigationMenuAdapter mNavigationAdapter;
    float mActionBarElevation = 0;
    /**
     * Registered on the navigation list by initNavigation, so rows respond only after onPostCreate
     * has run.
     */
    private final AdapterView.OnItemClickListener mOnNavigationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logD(TAG, "mOnNavigationItemClickListener: "+view.getClass().getName());
            // values are the view types of NavigationMenuAdapter items
            switch (parent.getAdapter().getItemViewType(position)) {
                case NavigationMenuAdapter.VIEW_TYPE_AUTHORIZATION_LABEL:
                    onAuthorizeClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_CITY:
                    onCityItemClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_BASKET_VALUE:
                    onBasketClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_PROFILE_VALUE:
                    onProfileClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_XXL_BONUS_VALUE:
                    onXXLBonusClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_BOOKMARKS_VALUE:
                    onBookmarksClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_MY_ORDERS_VALUE:
                    onMyOrdersClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_SHOP_ADDRESSES:
                    onAboutGaltavanShopAddressesClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_ABOUT_GALTAVAN:
                    onAboutGaltavanClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_SERVICES:
                    onAboutGaltavanServicesClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_HELP:
                    onAboutGaltavanServicesHelpClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_CONTACTS:
                    onContactsClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_COMPARE_VALUE:
                    onComparesClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_MAIN:
                    onMainClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ORDER_INFO_REQUEST:
                    onOrderInfoActionClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_ABOUT_GALTAVAN_APP:
                    onAboutAppActionClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_HYSTORY:
                    onHistoryActionClick();
                    break;
                case NavigationMenuAdapter.VIEW_TYPE_FEEDBACK:
                    onFeedBackActionClick();
                    break;
                // Rows of any other view type trigger no handler, but the drawer still closes
                // below.
                default:
                    break;
            }
            // Runs after every tap, whether or not a handler matched, so each handler runs while
            // the drawer is still open and it closes afterwards.
            UDrawerActivity.this.closeNavigationDrawer();
        }
    };

    /**
     * Public, unlike the other three fragment openers; in any subclass other than MainActivity it
     * does nothing.
     */
    public void onOrderInfoActionClick() {
        if (this instanceof  MainActivity) {
            ((MainActivity)this).addNewFragment(new WhatsWithMyOrderFragment());
        }
    }

    /**
     * Opens the about-app fragment only in MainActivity; other subclasses get a no-op unless they
     * override it.
     */
    protected void onAboutAppActionClick() {
        if (this instanceof  MainActivity) {
            ((MainActivity)this).addNewFragment(AboutAppFragment.newInstance());
        }
    }

    protected void onHistoryActionClick() {
        if (this instanceof  MainActivity) {
            ((MainActivity)this).addNewFragment(ItemsHistoryFragment.newInstance());
        }
    }

    protected void onFeedBackActionClick() {
        if (this instanceof  MainActivity) {
            ((MainActivity)this).addNewFragment(FeedbackFragment.newInstance());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs when a "categories" entry exists; no state is restored from the bundle here,
        // and onSaveInstanceState in this class writes no such entry.
        if(savedInstanceState != null) {
            if(savedInstanceState.getSerializable("categories") != null) {
                Logger.logD(TAG, "savedInstanceState != null && savedInstanceState.getParcelableArrayList(\"categories\") != null");
            }
        }
    }

    /**
     * Drawer setup runs here instead of in onCreate, so the subclass's setContentView has already
     * run and findViewById can locate drawer_layout and the list. initDrawer must come first
     * because it creates mDrawerToggle, which onOptionsItemSelected and the drawer callbacks use.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initDrawer();
        initNavigation();
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked before the toggle so the catalog button opens the subclass's catalog drawer
        // instead of being passed to the left-drawer toggle.
        if (item.getItemId() == R.id.catalog_drawer) {
            showCatalogDrawer();
            return true;
        }
        // The toggle consumes the home item while its drawer indicator is enabled and opens or
        // closes the drawer, so the android.R.id.home case below is reached only when the toggle
        // did not consume it.
        if (mDrawerToggle.onOptionsItemSelected(item)) return true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeActionClick();
                return true;
            case R.id.catalog_drawer:
                closeNavigationDrawer();
                return true;
            case R.id.action_search:
                // When MainActivity already shows a SearchResultsFragment, returning false lets
                // the item go on to other handlers instead of starting a new search.
                if (this instanceof  MainActivity) {
                    if (((MainActivity) this).getCurrentFragment() instanceof SearchResultsFragment) {
                        return false;
                    }
                }
                onSearchActionClick();
                return true;
        }
        return false;
    }
    
    /**
     * Assumes the activity has a support action bar, since the result is used without a null
     * check.
     */
    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    /**
     * Empty hook for the catalog menu item; subclasses that have a catalog drawer override it.
     */
    protected void showCatalogDrawer() {

    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set a custom shadow that overlays the main content when the drawer opens

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                mIsSliding = true;
                // Only the left drawer animates the toggle icon; slides of any other drawer in the
                // same layout are ignored here.
                if (drawerView.getId() == R.id.left_drawer) {
                    mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Routed through an overridable hook; an override should call super so that
                // mIsSliding and the toggle stay in sync.
                onDrawerOpenedEvent(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mIsSliding = false;
                if (drawerView.getId() == R.id.left_drawer) {
                    mDrawerToggle.onDrawerClosed(drawerView);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Unlike the slide, open and close callbacks, state changes reach the toggle for
                // every drawer, not only the left one.
                mDrawerToggle.onDrawerStateChanged(newState);
                if (newState == DrawerLayout.STATE_SETTLING) {
                    mIsSliding = true;
                } else {
                    mIsSliding = false;
                }
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.left_drawer_open,        /* "open drawer" description */
                R.string.left_drawer_close        /* "close drawer" description */
        );

        // Sync the toggle state after onRestoreInstanceState has occurred.

        mDrawerToggle.syncState();
    }

    /**
     * Default open handling: clears the sliding flag and, for the left drawer only, updates the
     * toggle icon.
     */
    protected void onDrawerOpenedEvent(View drawerView) {
        mIsSliding = false;
        if (drawerView.getId() == R.id.left_drawer) {
            mDrawerToggle.onDrawerOpened(drawerView);
        }
    }

    /**
     * Protected so subclasses can rebuild the menu; it reads the city list, basket, user and
     * selected contractor from getGlobals at the time of the call.
     */
    protected void initNavigation() {
        mNavigationList = (ListView) findViewById(getListViewId());
        // Looks up the saved city id in the global city list; if no city matches, the adapter gets
        // an empty name instead of null.
        City city = new CityHelper(getGlobals().getCityList()).findCity(SharedPreferencesUtils.getUserCityId(this));
        String cityName = city != null ? city.getName() : "";
		mNavigationAdapter = new NavigationMenuAdapter(this, cityName,
                getGlobals().getBasket(), getGlobals());
        mNavigationAdapter.updateUser(getGlobals().getUser(), getGlobals().getSelectedContractor());
        mNavigationAdapter.setListener(this);
        mNavigationList.setAdapter(mNavigationAdapter);
        // Lets focusable views inside a row take focus and clicks, rather than the whole row
        // always taking them.
        mNavigationList.setItemsCanFocus(true);
        
        mNavigationList.setOnItemClickListener(mOnNavigationItemClickListener);
}

    protected abstract void onCityItemClick();
    protected abstract void onMainClick();
    protected abstract void onAuthorizeClick();
    protected abstract void onProfileClick();
    protected abstract void onBasketClick();
    protected abstract void onXXLBonusClick();
    protected abstract void onBookmarksClick();
    protected abstract void onMyOrdersClick();
    protected abstract void onComparesClick();
    protected abstract void onAboutGaltavanShopAddressesClick();
    protected abstract void onAboutGaltavanClick();
    protected abstract void onAboutGaltavanServicesClick();
    protected abstract void onAboutGaltavanServicesHelpClick();
    protected abstract void onContactsClick();

    protected abstract void onCatalogCategoryClick(Category category);
    protected abstract void onHomeActionClick();
    protected abstract void onSearchActionClick();

    /**
     * Requires initNavigation to have run, because mNavigationAdapter is used here without a null
     * check, unlike in updateNavigationMenu.
     */
    public void updateCityLabel(String cityName) {
        Logger.logD(TAG, "updateCityLabel: "+cityName);
        mNavigationAdapter.setCityLabel(cityName);
        updateNavigationMenu();
    }

    /**
     * Re-reads both the user and the selected contractor from globals, for example after a login
     * or logout.
     */
    protected void updateAuthLabel() {
        mNavigationAdapter.updateUser(getGlobals().getUser(), getGlobals().getSelectedContractor());
        updateNavigationMenu();
    }

    protected void updateContractorLabel() {
        // Updates only the contractor part of the user row, leaving the user data as it is.
        mNavigationAdapter.updateUserContragent(getGlobals().getSelectedContractor());
        updateNavigationMenu();
    }

    /**
     * The global category list is cleared at once, before the request returns. This method does
     * not refill it; the loaded list is only posted as an updateNavigationDrawer event, and only
     * the success case is handled here.
     */
    protected void updateDrawerCategories() {
        getGlobals().getCategoryList().clear();
        ServerController.getInstance(this).getServer().getCatalogueMainCategories(new ServerResponseHandler(CategoryList.class) {
            @Override
            protected void onSuccess(Object data) {
                CategoryList categoryList = (CategoryList)data;
                Logger.logD(TAG, "categoryList.size(): "+categoryList.size());
                EventBus.getDefault().post(new MiscEvents.updateNavigationDrawer(categoryList));
            }
        });
    }

    public void updateNavigationMenu() {
        // Safe to call before onPostCreate, when there is no adapter yet; the call is then
        // ignored.
        if(mNavigationAdapter == null) return;
        mNavigationAdapter.notifyDataSetChanged();
    }

    /**
     * The drawer listener compares against R.id.left_drawer directly, so an override returning
     * another id would stop that list from driving the toggle icon.
     */
    public int getListViewId() {
        return R.id.left_drawer;
    }

    public void closeNavigationDrawer() {
        // Closes only the drawer that holds the navigation list, and only if it is open, so other
        // drawers in the layout are not touched.
        if(mDrawerLayout.isDrawerOpen(mNavigationList)) {
            mDrawerLayout.closeDrawer(mNavigationList);
        }
    }

    /**
     * Locks every drawer in the layout closed; the null check makes it a no-op before initDrawer
     * has run.
     */
    protected void disableDrawer() {
        if(mDrawerLayout == null) return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void enableDrawer() {
        if(mDrawerLayout == null) return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onSearchRequested(String query) {
        // Closes the navigation drawer whenever a search is requested, whatever the query.
        mDrawerLayout.closeDrawer(mNavigationList);
    }

    public NavigationMenuAdapter getNavigationAdapter() {
        return mNavigationAdapter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Behaves the same as disableDrawer, but is public so code outside the subclasses can lock the
     * drawers.
     */
    public void disableDrawerPannels() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void enableDrawerPannels() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Returns null until onPostCreate has run initDrawer.
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

}
