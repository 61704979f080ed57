/*
 * Hosts the shop UI in one activity: each screen is a fragment placed in R.id.content_frame and
 * pushed on the back stack under a tag FRAGMENT_n, n being the stack depth after the push, so
 * methods find screens by depth through makeGenericTag and go home by popping to FRAGMENT_1.
 * Fragments reach it through listener interfaces and EventBus events. The activity gets events
 * only between onStart and onStop, while its basket, bookmark and comparison helpers get them from
 * onCreate to onDestroy. Basket, login, contractor, bookmark and comparison changes run
 * asynchronously and, in their callbacks, refresh the drawer menu, the basket summary bar and the
 * visible fragment.
 */
package ru.galtavan.mobapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.dordatec.android.insider.Insider;
import com.alretor.utility.CommunicationUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.AvailabilityCache;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.RootCatalogFragment;
import ru.galtavan.mobapp.analytics.tag.event.BasketEvent;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketProvider;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.BookmarkEvents;
import ru.galtavan.mobapp.event.ComparisonEvents;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.filter.FilterPreferencesHelper;
import ru.galtavan.mobapp.filter.Filters;
import ru.galtavan.mobapp.fragment.ActionDetailsFragment;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.BasketSummaryFragment;
import ru.galtavan.mobapp.fragment.BonusBalance.XXLBonus;
import ru.galtavan.mobapp.fragment.Caller;
import ru.galtavan.mobapp.fragment.CatalogFilterFragment;
import ru.galtavan.mobapp.fragment.CatalogLevel2Fragment;
import ru.galtavan.mobapp.fragment.CityListFragment;
import ru.galtavan.mobapp.fragment.ContactsFragment;
import ru.galtavan.mobapp.fragment.DeliveryDialogFragment;
import ru.galtavan.mobapp.fragment.EmailAuthFragment;
import ru.galtavan.mobapp.fragment.Emailer;
import ru.galtavan.mobapp.fragment.FeedbackCreateFragment;
import ru.galtavan.mobapp.fragment.FeedbackFragment;
import ru.galtavan.mobapp.fragment.FilterManager;
import ru.galtavan.mobapp.fragment.FragmentHelper;
import ru.galtavan.mobapp.fragment.GroupFilterFragment;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.MenuManager;
import ru.galtavan.mobapp.fragment.MyOrdersFragment;
import ru.galtavan.mobapp.fragment.RegistrationFragment;
import ru.galtavan.mobapp.fragment.SearchResultsFragment;
import ru.galtavan.mobapp.fragment.ShopDialogFragment;
import ru.galtavan.mobapp.fragment.StaticPagesListFragment;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.fragment.VideoFragment;
import ru.galtavan.mobapp.fragment.WebViewFragment;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.fragment.basketlist.mode.edit.ProrogueProvider;
import ru.galtavan.mobapp.fragment.bookmarks.BookmarksFragment;
import ru.galtavan.mobapp.fragment.bookmarks.ListMoveFragment;
import ru.galtavan.mobapp.fragment.catalog.discount.DiscountLevel1Fragment;
import ru.galtavan.mobapp.fragment.catalog.discount.DiscountLevel2Fragment;
import ru.galtavan.mobapp.fragment.comparison.CompareDataClasses;
import ru.galtavan.mobapp.fragment.comparison.ComparisonSettingsFragment;
import ru.galtavan.mobapp.fragment.comparison.ICompareHelper;
import ru.galtavan.mobapp.fragment.comparison.ItemComparisonFragment;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonGroupSettings;
import ru.galtavan.mobapp.fragment.item.AbridgedReviewListFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.fragment.item.ReviewListFragment;
import ru.galtavan.mobapp.fragment.order.shop.BaseDeliveryFragment;
import ru.galtavan.mobapp.fragment.order.shop.ChildCityShopLists;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryAddressFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryConfirmFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryDetailsFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryFinishFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryRecipientFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderAvailabilityListFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderConfirmFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderFinishFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderHelper;
import ru.galtavan.mobapp.fragment.order.shop.OrderStartFragment;
import ru.galtavan.mobapp.fragment.order.shop.ParentCityShopLists;
import ru.galtavan.mobapp.fragment.order.shop.ShopListsFragment;
import ru.galtavan.mobapp.fragment.order.shop.ShopMapFragment;
import ru.galtavan.mobapp.fragment.orders.MyOrdersListFragment;
import ru.galtavan.mobapp.fragment.orders.OrderDetailsFragment;
import ru.galtavan.mobapp.fragment.profile.ProfileFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.registration.ContractorLookupResultsFragment;
import ru.galtavan.mobapp.fragment.search.SearchParentFragment;
import ru.galtavan.mobapp.login.LoginProcess;
import ru.galtavan.mobapp.login.PostLoginSetup;
import ru.galtavan.mobapp.login.PostLoginSetupParams;
import ru.galtavan.mobapp.login.UIThreadOperation;
import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.CatalogIdentifier;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemBreadcrumbs;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.ItemListSearch;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.OrderInfo;
import ru.galtavan.mobapp.model.OrderList;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.server.NetworkAvailableListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.settings.AppSettings;
import ru.galtavan.mobapp.settings.AppSettingsImp;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.ui.catalog.filter.FilterPreferencesFragment;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.ui.main.BasketSummaryHelper;
import ru.galtavan.mobapp.util.DialogManager;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.ExternalLinkParser;
import ru.galtavan.mobapp.util.InsiderHelper;
import ru.galtavan.mobapp.util.KeyboardUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.util.ToastUtils;
import ru.galtavan.mobapp.util.ULinkEntity;
import ru.galtavan.mobapp.util.ULinkMovementMethod;
import ru.galtavan.mobapp.util.analytics.AnalyticsHelper;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.remarketing.ParamsBuilder;
import ru.galtavan.mobapp.view.AuthDialog;

public class MainActivity extends UDrawerActivity implements ICompareHelper,
		FragmentHelper, AvailabilityCacheProvider, BasketProvider,
		MainFragment.Listener, CatalogLevel2Fragment.Listener,
		DiscountLevel2Fragment.Listener, AbridgedReviewListFragment.Listener,
		CityListFragment.Listener, FilterManager, MenuManager, Caller,
		Emailer, EmailAuthFragment.Listener, ProfileFragment.Listener,
		RegistrationFragment.Listener, ActionDetailsFragment.Listener,
		CatalogFilterFragment.Listener, Basket.BasketChangeListener,
		ULinkEntity.ULinkParserResultListener,
		ULinkMovementMethod.Listener, ShopDialogFragment.Listener,
		BasketListFragment.Listener, OrderAvailabilityListFragment.Listener,
		OrderConfirmFragment.Listener, OrderStartFragment.Listener,
		OrderFinishFragment.Listener, OrderDetailsFragment.OrderCancelListener,
		Bookmarks.BookmarkProvider, ItemComparisonProvider,
		BasketSummaryFragment.Listener,
		ContractorLookupResultsFragment.Listener,
		MyOrdersListFragment.CurrentOrdersUpdater,
		OrderConfirmFragment.XxlBonusUpdater,
		DeliveryConfirmFragment.XxlBonusUpdater,
		ActionBar.OnNavigationListener, ComparisonSettingsFragment.Listener,
		ItemsHistoryManager.HistoryAddListener,
		FeedbackCreateFragment.Listener, PartnerAuthListener,
		ProrogueProvider
{

	private static final String TAG = "MainActivity";

	public static final String EXTERNAL_PATH_KEY = "pathkey";
	public static final String PUSH_KEY = "push";
	/**
	 * Boolean extra; when true, onCreate shows the authentication error dialog as soon as the
	 * activity starts.
	 */
	public static final String LOGIN_ERROR_KEY = "Error_login";
	/**
	 * String extra read in onPostCreate on a fresh start; when present, onExternalLinkAction
	 * decides the first screens instead of the plain main screen.
	 */
	public static final String EXTERNAL_LINK_KEY = "external_link";

	private DialogManager dialogManager;
	/**
	 * Static, but weak, so holding it does not keep a finished activity alive; it is reset to this
	 * instance in every onCreate.
	 */
	private static WeakReference<MainActivity> wrActivity;
	/**
	 * Receives Facebook login results; onActivityResult forwards each activity result to it after
	 * the VK check.
	 */
	CallbackManager callbackManager;

	/**
	 * Back stack entries and their fragments share this name. The number is the depth of the entry
	 * once pushed, so with 2 entries on the stack the next screen gets FRAGMENT_3, and the home
	 * screen is always FRAGMENT_1.
	 */
	private static final String GENERIC_FRAGMENT_TAG = "FRAGMENT_%d";
	/**
	 * Delivery steps use this fixed tag instead of a numbered one, so lookups by
	 * makeGenericTag(depth) at their level return null.
	 */
	private static final String GENERIC_DELIVERY_TAG = "DELIVERY";
	/**
	 * Tag of the basket summary fragment, which lives in R.id.basket_summary_frame and is never
	 * put on the back stack.
	 */
	private static final String BASKET_SUMMARY_TAG = "BS";
	/**
	 * Bundle key for the saved filter preferences map, written in onSaveInstanceState and read
	 * back in onPostCreate.
	 */
	private static final String FILTER_PREFERENCES_TAG = "filter_preferences";

	/**
	 * Screen last set by replaceContentFragment, addNewFragment, onExternalLinkAction or an
	 * OnFragmentResumeEvent; it can differ from mCurrentTopFragment, which the back stack listener
	 * sets from the tag at the current depth.
	 */
	private Fragment mCurrentFragment;
	private Fragment mCurrentTopFragment;
	/**
	 * Fragment that last asked for the basket summary bar, set by handleBasketSummaryVisibility or
	 * onExternalLinkAction; updateBasketSummary, updateBasketOrderButton and onClick read its
	 * type, mode and shop.
	 */
	private Fragment mCurrentBasketSummaryContainerFragment;

	private FragmentManager mFragmentManager;
	private BasketSummaryFragment mBasketSummary;

	/**
	 * Screen that was current when the city list opened; handleCitySelection checks whether it was
	 * a shop list to decide how deep to pop.
	 */
	private WeakReference<Fragment> mPreCityListFragment;
	/**
	 * Order start container last created by onOrderStart or an OrderStartEvent, returned by
	 * getOrderContainer.
	 */
	OrderStartFragment mOrderContainer;

	/**
	 * Set when a guest picks login or registration from the checkout dialog; after a successful
	 * login the flow continues toward checkout. Backing out of the login or registration screen
	 * clears it.
	 */
	boolean mCheckoutAfterLogin;
	/**
	 * User-chosen filters keyed by category id. Opening a category from level 2, the discount root
	 * or a discount level 2 list deletes its entry, so each of those visits starts unfiltered.
	 */
	private final SparseArray<Filters> mUserFilters = new SparseArray<>();
	/**
	 * Position of the filter group being edited; the back stack listener hands it with
	 * mSelectedOptions to CatalogFilterFragment when that screen is current again.
	 */
	private int mFilterGroupPosition;
	@Deprecated
	private ArrayList<Integer> mSelectedOptions;

	/**
	 * True while a contractor switch request is in flight; updateBasketOrderButton keeps the order
	 * button off for that whole time.
	 */
	private boolean mIsContractorBeingChanged;

	/**
	 * Comparison settings saved by the comparison screens; while null, getCompareContainer builds
	 * a default container from assets on each call.
	 */
	CompareDataClasses.CompareContainer mCompareContainer;
	/**
	 * Comparison categories read from categories.json on the first getCompareCategories call and
	 * kept afterwards.
	 */
	private ArrayList<CompareDataClasses.CompareCategory> mCategories;
	/**
	 * Set by goHome when the activity is not resumed; onResume then repeats goHome and clears the
	 * flag.
	 */
	boolean showHome = false;
	private ULinkMovementMethod mULinkMovementMethod;
	private Utils mUtils;
	private ActionBarContractorHelper mActionBarContractorHelper;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Only a broadcast that finds an active,
	 * connected network is passed on; disconnects produce no call.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
			{
				onNetworkAvailable(true);
			}
		}
	};

	public Fragment getCurrentFragment()
	{
		return mCurrentFragment;
	}

	public Fragment getCurrentTopFragment()
	{
		return mCurrentTopFragment;
	}

	public DialogManager getDialogManager()
	{
		return dialogManager;
	}

	// ----- MainFragment callbacks ----- //

	@Override
	public void onPromoBannerClick(@NonNull final Banner banner)
	{
		// Banner links go through the same parser as in-text links; the result comes back through
		// the process...Entity callbacks further down.
		ULinkEntity.parseUri(banner.getUrl(), this);
	}

	@Override
	@Deprecated
	public void onPromoItemClick(final int itemId)
	{
		// The item carries only its id before its screen is pushed.
		mLastItem = new Item();
		mLastItem.setId(itemId);
		replaceContentFragment(ItemFragment.newInstance(mLastItem, true, false));
	}

	private void switchToItemFragment(@NonNull final Item item)
	{
		mLastItem = item;
		replaceContentFragment(ItemFragment.newInstance(mLastItem, true, false));
	}

	private Item mLastItem;

	// ----- end of MainFragment callbacks ----- //

	/**
	 * This method should be called after requesting email login.
	 * 
	 * @param user
	 *            user
	 * @param login
	 *            login
	 * @param password
	 *            password
	 */
	@Override
	public void onEmailLogin(@Nullable final User user, final String login,
			final String password)
	{
		// PostLoginSetup works on the given settings, server, user and globals; onPostExecute
		// first applies the UI operation it returned, if any, and then finishes with onPostLogin,
		// which stores this login and password.
		new PostLoginSetup() {

			@Override
			protected void onPostExecute(UIThreadOperation uiThreadOperation) {
				if (uiThreadOperation != null)
				{
					uiThreadOperation.execute(MainActivity.this);
				}

				MainActivity.this.onPostLogin(login, password, false);
			}

		}.execute(new PostLoginSetupParams(getSharedPrefs(), getServer(),
			user, getGlobals()));
	}

	@Override
	public void onTokenLogin(@Nullable final User user, final String token,
			final String currentTag) {
		// Same sequence as onEmailLogin, but the finish goes through onPostLoginToken, which
		// stores the token and tag instead of a password.
		new PostLoginSetup() {

			@Override
			protected void onPostExecute(UIThreadOperation uiThreadOperation) {
				if (uiThreadOperation != null)
				{
					uiThreadOperation.execute(MainActivity.this);
				}

				MainActivity.this.onPostLoginToken(token, currentTag, false);
			}

		}.execute(new PostLoginSetupParams(getSharedPrefs(), getServer(),
				user, getGlobals()));
	}

	/**
	 * Стандартные операции после входа в систему
	 * 
	 * @param login
	 *            логин пользователя
	 * @param password
	 *            пароль
	 */
	private void onPostLogin(String login, String password,
			boolean contractorsAdded)
	{
		SharedPreferencesUtils.setUserCredentials(this,
				new UserCredentials(login, password));

		// Looks one entry below the top, the screen that was showing before the login screen; with
		// 4 entries it reads FRAGMENT_3.
		Fragment topFragment = mFragmentManager
				.findFragmentByTag(makeGenericTag(mFragmentManager
						.getBackStackEntryCount() - 1));
		boolean wasOnBasketInstead = (topFragment instanceof BasketListFragment);

		// Объединение корзины
		if (wasOnBasketInstead && getGlobals().getShowBasketDiffFlag())
		{
			((BasketListFragment) topFragment).enableMergeMode(getGlobals()
					.getBasketDiff());
			// Cleared so the same pending merge is not offered again by later basket openings.
			getGlobals().setShowBasketDiffFlag(false);
		}

		// Closes whatever dialog the dialog manager holds before the screens change.
		if (dialogManager != null)
		{
			dialogManager.cancelDialog();
		}

		// When resumed, goHome only posts its pop, so the back stack still holds the login screen
		// while the rest of this method runs.
		goHome();

		Logger.logD("BookmarksType", getGlobals().getBookmarks().getClass()
				.toString());
		// Refreshes the drawer's login label and the action bar contractor list for the account
		// just logged in.
		updateAuthLabel();
		mActionBarContractorHelper.updateContractorList(getGlobals()
				.getContractorList());

		// mCheckoutAfterLogin is set when checkout began without a logged-in user. After login,
		// checkout continues through the basket merge view if a merge is pending and was not
		// already shown there. Otherwise it goes straight to shop selection.
		// Posted after goHome's posted pop, and run once that pop is done: otherwise the pop would
		// close the checkout screen again, or leave it a tag that does not match its depth.
		if (mCheckoutAfterLogin) new Handler().post(() ->
		{
			mFragmentManager.executePendingTransactions();
			if (getGlobals().getShowBasketDiffFlag() && !wasOnBasketInstead)
			{
				BasketListFragment checkoutFragment = BasketListFragment
						.getInstance(getString(R.string.basket));
				checkoutFragment.enableMergeMode(getGlobals().getBasketDiff());
				replaceContentFragment(checkoutFragment);
				getGlobals().setShowBasketDiffFlag(false);
			}
			else
			{
				openShopSelectionFragment(getString(R.string.checkout), false);
			}
		});

		// getGlobals().getUser() must be non-null here; the greeting appends the user's name to
		// R.string.hello.
		Toast.makeText(getApplicationContext(),
				getString(R.string.hello) + getGlobals().getUser().getName(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Mirrors onPostLogin step for step; only the stored credentials differ.
	 */
	private void onPostLoginToken(String token, String currentTag,
			boolean contractorsAdded)
	{
		// Stores the token and tag as credentials through the three-argument UserCredentials
		// constructor.
		SharedPreferencesUtils.setUserCredentials(this,
				new UserCredentials(token, currentTag, false));

		Fragment topFragment = mFragmentManager
				.findFragmentByTag(makeGenericTag(mFragmentManager
						.getBackStackEntryCount() - 1));
		boolean wasOnBasketInstead = (topFragment instanceof BasketListFragment);

		// Объединение корзины
		if (wasOnBasketInstead && getGlobals().getShowBasketDiffFlag())
		{
			((BasketListFragment) topFragment).enableMergeMode(getGlobals()
					.getBasketDiff());
			getGlobals().setShowBasketDiffFlag(false);
		}

		if (dialogManager != null)
		{
			dialogManager.cancelDialog();
		}

		goHome();

		Logger.logD("BookmarksType", getGlobals().getBookmarks().getClass()
				.toString());
		updateAuthLabel();
		mActionBarContractorHelper.updateContractorList(getGlobals()
				.getContractorList());

		// Posted after goHome's posted pop, and run once that pop is done: otherwise the pop would
		// close the checkout screen again, or leave it a tag that does not match its depth.
		if (mCheckoutAfterLogin) new Handler().post(() ->
		{
			mFragmentManager.executePendingTransactions();
			if (getGlobals().getShowBasketDiffFlag() && !wasOnBasketInstead)
			{
				BasketListFragment checkoutFragment = BasketListFragment
						.getInstance(getString(R.string.basket));
				checkoutFragment.enableMergeMode(getGlobals().getBasketDiff());
				replaceContentFragment(checkoutFragment);
				getGlobals().setShowBasketDiffFlag(false);
			}
			else
			{
				openShopSelectionFragment(getString(R.string.checkout), false);
			}
		});

		Toast.makeText(getApplicationContext(),
				getString(R.string.hello) + getGlobals().getUser().getName(),
				Toast.LENGTH_SHORT).show();
	}

	// ----- CatalogLevel2Fragment callbacks ----- //

	private Level3FragmentHelper mLevel3Helper = new Level3FragmentHelper();

	/**
	 * Drops saved filters for the category so the level 3 list opens unfiltered, then pushes the
	 * screen built by mLevel3Helper with copied parent categories.
	 */
	@Override
	public void onCategoryLevel2Click(@NonNull final Category category,
			final @NonNull ArrayList<Category> parentCategories)
	{
		resetUserFilters(category.getId());
		replaceContentFragment(mLevel3Helper.make(category, parentCategories));
		Utils.tagEvent(this,
				Events.CatalogEventMap.subCatalogClick(category.getName()));
	}

	// ----- end of CatalogLevel2Fragment callbacks ----- //

	// ----- Level2DiscountFragment callbacks ----- //

	public void setSorting(FilterPreferences.Sorting mSorting)
	{
		this.mSorting = mSorting;
	}

	/**
	 * Same as onCategoryLevel2Click, except the analytics event is tagged before the screen is
	 * pushed.
	 */
	@Override
	public void onDiscountLevel2Click(Category category,
			@NonNull ArrayList<Category> parentCategories)
	{
		resetUserFilters(category.getId());
		Utils.tagEvent(this,
				Events.CatalogEventMap.subCatalogClick(category.getName()));
		replaceContentFragment(mLevel3Helper.make(category, parentCategories));
	}

	/**
	 * Handles catalog opens posted on EventBus, such as processCatalogEntity's; earlier search and
	 * level 3 screens are marked inactive before the new one is pushed.
	 */
	public void onEventMainThread(MiscEvents.CatalogClickEvent event)
	{
		invalidateLevel3Fragments();
		replaceContentFragment(mLevel3Helper.make(event.getCategory(),
				event.getParentCategories()));
	}

	/**
	 * Marks every SearchResultsFragment and Level3Fragment the fragment manager still holds as
	 * inactive; onBackPressed reactivates the one that becomes visible again.
	 */
	public void invalidateLevel3Fragments()
	{
		for (Fragment frg : getSupportFragmentManager().getFragments())
		{
			if (frg instanceof SearchResultsFragment)
			{
				((SearchResultsFragment) frg).setIsActive(false);
				Logger.logD("CatalogState", "searcg fragment state = false");
			}
			if (frg instanceof Level3Fragment)
			{
				((Level3Fragment) frg).setIsActive(false);
				Logger.logD("CatalogState", "lvl3 fragment state = false");
			}
		}
	}

	public void onEventMainThread(FragmentEvents.XXLBonusEvent event)
	{
		replaceContentFragment(new XXLBonus());
	}

	// ----- end of Level2DiscountFragment callbacks ----- //

	// ----- CatalogFilterFragment callbacks ----- //

	@Override
	public void onFilterGroupClick(String title, GroupFilterFragment.GroupListData data,
								   int position)
	{
		// Kept so options chosen on the group screen can be applied to the right group once the
		// catalog filter screen is current again.
		mFilterGroupPosition = position;
		replaceContentFragment(GroupFilterFragment.getInstance(title, data));
	}

	// ----- end of CatalogFilterFragment callbacks ----- //

	@Override
	public void onAllReviewsClick(@NonNull String itemAlias, int rating)
	{
		replaceContentFragment(ReviewListFragment.getInstance(
				getString(R.string.review_list), rating, itemAlias));
	}

	@Override
	public void onLinkClick(@NonNull String url)
	{
		ULinkEntity.parseUri(url, this);
	}

	// ----- CityListFragment Callbacks ----- //

	@Override
	public void changeShop()
	{
		// Reopens shop selection in checkout mode, not browser mode.
		openShopSelectionFragment(getString(R.string.checkout), false);
	}

	/**
	 * With a shop already chosen, goes straight to order confirmation with the given availability;
	 * without one, starts the order flow where a shop is chosen.
	 */
	private void checkLocation(@Nullable final Shop shop,
			final ArrayList<OrderInfo> availability)
	{

		if (shop != null)
		{
			onOrderConfirm(availability, shop);
		}
		else
		{
			onOrderStart();
		}
	}

	@Override
	public void onCityClick(City city, boolean haveToChooseSublocality)
	{
		Utils.tagEvent(this, Events.CityChooseMap.from(city.getName()));
		// Picking any city stores delivery availability as true in preferences.
		SharedPreferencesUtils.setDeliveryAvailability(this, true);
		// With children to choose from, pushes a second list with the city itself first and then
		// its children, for example [Region, Sub1, Sub2]; otherwise the choice is final.
		if (haveToChooseSublocality && city.getChildCities() != null)
		{
			CityList cityList = new CityList();
			cityList.add(0, city);
			cityList.addAll(city.getChildCities());
			replaceContentFragment(CityListFragment.getInstance(
					city.getName(), cityList, false, city.getRegionName()));
		}
		else
		{
			// handleCitySelection runs before setSelectedCity, so any shop list it reopens is
			// created while the earlier city is still the selected one.
			handleCitySelection(haveToChooseSublocality);
			updateCityLabel(city.getName());
			getGlobals().setSelectedCity(city);
			updateDrawerCategories();
		}
	}

	/**
	 * Pops the city list screens with an inclusive pop to a numbered tag. Without a shop list
	 * behind them, true pops only the top entry and false pops two; with 5 entries, false pops
	 * FRAGMENT_4 and FRAGMENT_5.
	 */
	private void handleCitySelection(boolean haveToChooseSublocality)
	{
		boolean isShopListActivity = mPreCityListFragment != null
				&& mPreCityListFragment.get() instanceof ShopListsFragment;

		// Coming from a shop list, the pop goes one entry deeper so the old shop list is removed
		// as well, and a new one is opened; with 5 entries and false, FRAGMENT_3 and everything
		// above it go.
		if (isShopListActivity)
		{
			getSupportFragmentManager()
					.popBackStackImmediate(
							String.format(
									GENERIC_FRAGMENT_TAG,
									getSupportFragmentManager()
											.getBackStackEntryCount()
											- (haveToChooseSublocality ? 1 : 2)),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// Browser mode is taken from mCurrentFragment when it is a shop map; otherwise the new
			// list opens in checkout mode.
			boolean isShopBrowserMode = false;
			if (mCurrentFragment instanceof ShopMapFragment)
			{
				ShopMapFragment shopFragment = (ShopMapFragment) mCurrentFragment;
				isShopBrowserMode = shopFragment.shopBrowserMode;
			}
			openShopSelectionFragment(getActionBarTitle(), isShopBrowserMode);
		}
		else
		{
			getSupportFragmentManager().popBackStackImmediate(
					String.format(
							GENERIC_FRAGMENT_TAG,
							getSupportFragmentManager().getBackStackEntryCount()
									- (haveToChooseSublocality ? 0 : 1)),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	// ----- end of CityListFragment callbacks----- //

	// ----- CatalogItemFragment callbacks ----- //

	public void onEventMainThread(MiscEvents.ItemClickEvent event)
	{
		// Stores the item in mLastItem and pushes its screen with the flag and location carried by
		// the event.
		mLastItem = event.getItem();
		Logger.logD("Item", "show");
		replaceContentFragment(ItemFragment.newInstance(event.getItem(),
				event.isItemInComplete(), false, event.getLocation()));
	}


	/**
	 * Lets any fragment show or hide the action bar by posting an event.
	 */
	public void onEventMainThread(MiscEvents.ActinBarVisibly visibly)
	{
		if (visibly.isVisibly())
			mActionBar.show();
		else
			mActionBar.hide();
	}
	// ----- end of CatalogItemFragment callbacks ----- //

	// ----- UDashboard callbacks ----- //

	public void onEventMainThread(FragmentEvents.OrderStartEvent event)
	{
		// Each cast throws unless the fragment is null or a UFragment.
		Log.d(TAG, AnalyticsHelper.getFragmentTag((UFragment) mCurrentFragment));
		Log.d(TAG, AnalyticsHelper.getFragmentTag((UFragment) mCurrentTopFragment));
		// Kept in mOrderContainer so getOrderContainer returns this instance.
		mOrderContainer = OrderStartFragment.getInstance();
		replaceContentFragment(mOrderContainer);
	}

	// ---- Shop ----

	public void onEventMainThread(FragmentEvents.DeliveryDetailsEvent event)
	{
		Logger.logD("Order", "DeliveryDetailsEvent");
		// Pushed under the fixed delivery tag, so the entry has a name but no number; popping to
		// FRAGMENT_1 still removes it, while depth lookups at its level find nothing.
		replaceContentFragment(
				DeliveryDetailsFragment.getInstance(event.mCity,
						event.mAddress, event.mTariff), GENERIC_DELIVERY_TAG);
	}

	public void onEventMainThread(FragmentEvents.DeliveryRecipientEvent event)
	{
		Logger.logD("Order", "DeliveryRecipientEvent");
		replaceContentFragment(DeliveryRecipientFragment.getInstance(),
				GENERIC_DELIVERY_TAG);
	}

	public void onEventMainThread(FragmentEvents.DeliveryConfirmEvent event)
	{
		Logger.logD("Order", "DeliveryConfirmEvent");
		replaceContentFragment(DeliveryConfirmFragment.getInstance(
				event.mName, event.mPhone, event.mNote), GENERIC_DELIVERY_TAG);
	}

	public void onEventMainThread(FragmentEvents.DeliveryFinishEvent event)

	{
		Logger.logD("Order", "DeliveryFinishEvent");
		replaceContentFragment(DeliveryFinishFragment.getInstance(
				event.mConfirmedOrder, event.mDeliveryCost),
				GENERIC_DELIVERY_TAG);
	}

	@Override
	public void onViewShopAvailabilityDialogClick(Shop shop,
			boolean isDeliveryAvailable)
	{
		// Shown as a dialog, not pushed; the numbered tag only names the dialog fragment.
		DeliveryDialogFragment
				.getInstance(shop, isDeliveryAvailable)
				.show(getSupportFragmentManager(), makeGenericTag());
	}

	// ----- end of UDashboard callbacks ----- //

	// -----Basket callbacks ----- //

	@Override
	public void onUpdate(final Item item, final int qty)
	{
		// Sets the item's quantity through the active basket service; on completion the
		// availability cache is dropped because basket amounts changed.
		getGlobals().getActiveBasketService().insert(item, qty,
				new AsyncTaskListener<Long>()
				{
					@Override
					public void onComplete(Long result)
					{
						getGlobals().getAvailabilityCache().clear();
						// On a basket list bound to a shop, availability is fetched again for that
						// shop; without a shop only the list is redrawn.
						if (mCurrentFragment instanceof BasketListFragment)
						{
							BasketListFragment current = (BasketListFragment) mCurrentFragment;
							Shop shop = current.getShop();
							if (shop != null)
							{
								updateAvailabilityInShop(shop);
							}
							else
							{
								current.updateList();
							}
						}

						onBasketUpdate(true);
					}

					@Override
					public void onException(Exception exception)
					{
						ToastUtils.showBasketUpdateError(getApplicationContext());
					}
				});
	}

	/**
	 * Turns the order button off, asks the server whether the basket rows are available in the
	 * shop, and on success caches the answer under the shop id. Button and list are refreshed on
	 * both success and error.
	 */
	private void updateAvailabilityInShop(final Shop shop)
	{
		mBasketSummary.setOrderButtonEnabled(false);
		getServer()
				.checkOrderAvailability(
						shop.getId(),
						getGlobals().getBasket().getBasketRows(),
						new ServerResponseHandler(ItemInfoInOrderList.class)
						{
							@Override
							protected void onErrorOrWrongData(boolean requestError, Object response)
							{
								updateBasketFragmentContents();
							}

							@Override
							protected void onSuccess(Object response)

							{
								getGlobals()
										.getAvailabilityCache()
										.putAvailability(shop.getId(),
												(ItemInfoInOrderList) response);
								updateBasketFragmentContents();
							}
						});
	}

	/**
	 * Refreshes item data for the basket rows, but only when the basket is not empty, no basket
	 * list is on the back stack, and the current screen is delivery confirmation.
	 */
	private void updateBasketItems()
	{
		if (!getGlobals().getBasket().isEmpty())
		{
			Pair<Integer, BasketListFragment> currentFragment = findLatestBasketList();
			if (currentFragment == null
					&& getCurrentFragment() instanceof DeliveryConfirmFragment)
			{
				Collection<BasketRow> rows = getGlobals().getBasket()
						.getBasketRows();
				// Copies the row item ids into a plain array for getItemInfo; rows for items 5 and
				// 9 send {5, 9}.
				int[] ids = new int[rows.size()];
				BasketRow[] basketRows = rows.toArray(new BasketRow[rows
						.size()]);
				for (int i = 0; i < rows.size(); i++)
				{
					ids[i] = basketRows[i].getItem().getId();
				}

				getServer().getItemInfo(ids, new ServerResponseHandler(ItemList.class) {
					@Override
					protected void onSuccess(Object response) {
						ItemList list = (ItemList)response;

						// Each returned item replaces the stored one: it is removed by id and
						// added again with the server's data.
						for(Item item : list){
							getGlobals().getBasket().remove(item.getId());
							getGlobals().getBasket().add(item);
						}

						onBasketUpdate(true);
						updateBasketSummary();
					}
				});
			}
		}
	}

	/**
	 * Button state first, then the basket list if it is the current screen.
	 */
	private void updateBasketFragmentContents()
	{
		updateBasketOrderButton();
		if (mCurrentFragment instanceof BasketListFragment)
		{
			((BasketListFragment) mCurrentFragment).updateList();
		}
	}

	@Override
	public void onAdd(Item item)
	{
		onAdd(item, null);
	}

	@Override
	public void onAdd(final Item item,
					  final AsyncTaskListener listener)
	{
		// The caller's listener, if any, runs before the toast and the basket refresh; the
		// availability cache is then cleared and AddedEvent posted for other screens.
		getGlobals().getActiveBasketService().add(item,
				new AsyncTaskListener<Long>()
				{

					@Override
					public void onComplete(Long result)
					{
						if (listener != null)
						{
							listener.onComplete(result);
						}
						ToastUtils.showBasketAddSuccess(getApplicationContext());
						onBasketUpdate(true);
						getGlobals().getAvailabilityCache().clear();
						EventBus.getDefault().post(
								new BasketEvents.AddedEvent(item));
					}

					@Override
					public void onException(Exception exception)
					{
						if (listener != null)
						{
							listener.onException(exception);
						}
						ToastUtils.showBasketUpdateError(getApplicationContext());
					}
				});
	}

	@Override
	public void onDelete(final List<Item> items, final String location)
	{
		onDelete(items, location, null);
	}

	@Override
	public void onDelete(final List<Item> items, final String location,
			final AsyncTaskListener listener)
	{
		// OnDeleteBasketItemsListener captures the basket rows for these items in its constructor,
		// before the delete call starts.
		getGlobals().getActiveBasketService().delete(
				items,
				new OnDeleteBasketItemsListener(items, location, listener));
	}

	@Deprecated
	@Override
	public void onDelete(final Item item, final String location)
	{
		// Объект item вообще по хорошему дожен приезжать с ID
		List<Item> items = new ArrayList<>();
		// The single item is wrapped in a list only for the listener's reporting; the delete call
		// itself takes the item.
		items.add(item);
		getGlobals()
				.getActiveBasketService()
				.delete(item,
						new OnDeleteBasketItemsListener(items, location, null));
	}

	@Override
	public void onDelete(final Item item, final String location,
			final AsyncTaskListener listener)
	{
		// Объект item вообще по хорошему дожен приезжать с ID
		List<Item> items = new ArrayList<>();
		items.add(item);
		getGlobals()
				.getActiveBasketService()
				.delete(item,
						new OnDeleteBasketItemsListener(items, location,
								listener));
	}

	// ----- BasketFragment callbacks ----- //
	public void onEventMainThread(BasketEvents.BasketClearEvent event)
	{

		// Takes a snapshot of all basket items, then deletes them in one call; the same list goes
		// to the listener for reporting.
		List<Item> items = new ArrayList<>();
		items.addAll(getGlobals().getActiveBasketService().getBasket()
				.getItems());
		getGlobals().getActiveBasketService().delete(
				items,
				new OnDeleteBasketItemsListener(items));
	}

	// ----- Basket callbacks ----- //
	public void onBasketUpdate(boolean isNeedUpdateList)
	{
		// Menu and drawer counters are refreshed on every call; the rest runs only when
		// isNeedUpdateList is true.
		invalidateOptionsMenu();
		updateNavigationMenu();

		if (!isNeedUpdateList)
		{
			return;
		}

		// ChangeEvent is skipped only when both the top and the current screen are a delivery
		// address, delivery finish or order finish screen; on order finish, for example, no list
		// refresh is posted.
		if (!((mCurrentTopFragment instanceof DeliveryAddressFragment ||
				mCurrentTopFragment instanceof DeliveryFinishFragment ||
				mCurrentTopFragment instanceof OrderFinishFragment) &&
						(mCurrentFragment instanceof DeliveryAddressFragment ||
						mCurrentFragment instanceof DeliveryFinishFragment ||
						mCurrentFragment instanceof OrderFinishFragment)))
		{
			EventBus.getDefault().post(new BasketEvents.ChangeEvent());
		}

		// The summary bar is refreshed only when the current screen can host it.
		if (mCurrentFragment instanceof UBasketSummaryContainer)
		{
			updateBasketSummaryData();
		}
	}

	/**
	 * With items, shows the total amount and the total price under the order loyalty setting and
	 * adds the container's extra bottom padding; when empty, removes the padding and hides the
	 * bar. mCurrentBasketSummaryContainerFragment must be a UBasketSummaryContainer.
	 */
	private void updateBasketSummaryData()
	{
		if (!getGlobals().getBasket().isEmpty())
		{
			mBasketSummary.updateSummary(
					getGlobals().getBasket().getTotalAmount(),
					getGlobals()
							.getBasket()
							.getTotalPrice(
									getGlobals().getLoyalty()
											.isUseOrderLoyalty()));
			((UBasketSummaryContainer) mCurrentBasketSummaryContainerFragment)
					.setAdditionalBottomPadding();
			setBasketSummaryVisibility(true);
		}
		else
		{
			((UBasketSummaryContainer) mCurrentBasketSummaryContainerFragment)
					.removeAdditionalBottomPadding();
			setBasketSummaryVisibility(false);
		}
	}

	/**
	 * The button is off in two cases: a basket list in order-editing mode, not in prorogue, whose
	 * shop's cached availability resolves to UNAVAILABLE; or a contractor switch in progress. The
	 * && terms bind tighter than ||, so the contractor flag alone is enough.
	 */
	public void updateBasketOrderButton()
	{
		if (mCurrentBasketSummaryContainerFragment instanceof BasketListFragment
				&& ((BasketListFragment) mCurrentBasketSummaryContainerFragment)
						.getMode() == BasketListFragment.Mode.ORDER_EDITING && !isProrogue()
				&& OrderAvailabilityUtils
						.getOrderStatusDetails(
								getAvailabilityCache().getAvailabilityByShopId(
										((BasketListFragment) mCurrentBasketSummaryContainerFragment)
												.getShop().getId())).getStatus() == OrderAvailabilityStatus.UNAVAILABLE
				|| mIsContractorBeingChanged)
		{
			mBasketSummary.setOrderButtonEnabled(false);
		}
		else
		{
			mBasketSummary.setOrderButtonEnabled(true);
		}
	}
	/**
	 * isDestroyed is checked only from API 17, where it exists.
	 */
	private void setBasketSummaryVisibility(boolean show)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (isDestroyed())
			{
				return;
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Adds the summary fragment to its own frame on first use; later calls only toggle its
		// visibility.
		Fragment existing = fragmentManager.findFragmentByTag(BASKET_SUMMARY_TAG);

		if(existing == null)
		{
			transaction.replace(R.id.basket_summary_frame, mBasketSummary,
					BASKET_SUMMARY_TAG);
		}

		// Shown only when requested and when the top or current screen can host it; any other case
		// hides it.
		if( show && (mCurrentTopFragment instanceof UBasketSummaryContainer ||
				mCurrentFragment instanceof UBasketSummaryContainer))
		{
			transaction.show(mBasketSummary);
		}
		else
		{
			transaction.hide(mBasketSummary);
		}
		// commitAllowingStateLoss lets this run even after onSaveInstanceState, at the price that
		// the change can be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	// ----- end of Basket callbacks ----- //

	// ----- ArticleEntity callbacks ----- //

	@Override
	public void processItemEntity(Item item)
	{
		replaceContentFragment(ItemFragment.newInstance(item, true, false));
	}

	@Override
	public void processCatalogEntity(Category category)
	{
		// Routed through EventBus to the same handler as catalog clicks; the parent list is empty
		// because a link names only the category.
		EventBus.getDefault().post(
				new MiscEvents.CatalogClickEvent(category,
						new ArrayList<Category>()));
	}

	@Override
	public void processActionEntity(String alias)
	{
		replaceContentFragment(ActionDetailsFragment.getInstance(alias));
	}

	@Override
	public void processSearchEntity(String searchString)
	{
		replaceContentFragment(SearchResultsFragment.getInstance(searchString,
				false));
	}

	@Override
	public void processHttpLinkEntity(String uriString)
	{
		openLinkInWebBrowser(uriString);
	}

	@Override
	public void processUnknownEntity(String uriString)
	{
		// Links that the parser cannot classify are only logged.
		Logger.logW(TAG, "processUnknownEntity: " + uriString);
	}

	// ----- end of ArticleEntity callbacks ----- //

	// ---- CatalogActionbarClickHandler callbacks ---- //

	@Override
	protected void onMainClick()
	{
		// Pops straight back to the home screen, keeping FRAGMENT_1 because the flag is 0; unlike
		// goHome this is not posted.
		mFragmentManager.popBackStack(makeGenericTag(1), 0);
	}

	@Override
	protected void onCityItemClick()
	{
		// Remembered so handleCitySelection can tell whether the city list was opened from a shop
		// list.
		mPreCityListFragment = new WeakReference<>(mCurrentFragment);
		replaceContentFragment(CityListFragment.getInstance(
				getString(R.string.select_your_city),
				getGlobals().getCityList(), true, null));
	}

	@Override
	protected void onAuthorizeClick()
	{
		replaceContentFragment(EmailAuthFragment
				.getInstance(getString(R.string.authorization)));
	}

	@Override
	protected void onProfileClick()
	{
		replaceContentFragment(ProfileFragment.getInstance(getString(R.string.account)));
	}

	@Override
	protected void onXXLBonusClick()
	{
		EventBus.getDefault().post(new FragmentEvents.XXLBonusEvent());
	}

	@Override
	@Deprecated
	public void onBasketClick()
	{
		// When a basket merge is pending, the list opens in merge mode and the flag is cleared so
		// it happens once.
		BasketListFragment checkoutFragment = BasketListFragment
				.getInstance(getString(R.string.basket));
		if (getGlobals().getShowBasketDiffFlag())
		{
			checkoutFragment.enableMergeMode(getGlobals().getBasketDiff());
			getGlobals().setShowBasketDiffFlag(false);
		}
		replaceContentFragment(checkoutFragment);
	}

	@Override
	protected void onAboutGaltavanShopAddressesClick()
	{
		// Shop addresses open the shop list in browser mode rather than checkout mode.
		openShopSelectionFragment(getString(R.string.shop_addresses), true);
	}

	@Override
	protected void onAboutGaltavanClick()
	{
		replaceContentFragment(StaticPagesListFragment.getInstance(getString(R.string.about_galtavan),
				"about_us"));
	}

	@Override
	protected void onAboutGaltavanServicesClick()
	{
		replaceContentFragment(StaticPagesListFragment.getInstance(
				getString(R.string.our_services), "services_info"));
	}

	@Override
	protected void onAboutGaltavanServicesHelpClick()
	{
		replaceContentFragment(StaticPagesListFragment.getInstance(
				getString(R.string.help), null));
	}

	@Override
	protected void onContactsClick()
	{
		replaceContentFragment(ContactsFragment.getInstance(getString(R.string.contacts)));
	}

	@Override
	public void onCatalogCategoryClick(Category category)
	{
		// The drawer indicator is turned off because a catalog screen is pushed; updateDrawerIcon
		// turns it back on at depth 1.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		// Discount categories open their own root screen; other categories open level 2 with a
		// discount pseudo-category built from the category's discount id and goods count.
		if (category.isDiscount)
		{
			replaceContentFragment(new DiscountLevel1Fragment());
			resetUserFilters(category.getId());
		}
		else
		{
			String discountTitle = getString(R.string.discountt);
			replaceContentFragment(CatalogLevel2Fragment.newInstance(
					getString(R.string.catalog),
					category.getId(),
					Category.DiscountFactory.newInstance(
							category.getDiscountCategoryId(),
							category.getDiscountGoodsCount(), discountTitle),
					category.getName(), getGlobals().getCategoryList()));
		}
	}

	@Override
	protected void onHomeActionClick()
	{
		closeCurrentFragment();
	}

	@Override
	protected void onSearchActionClick()
	{
		// Opens the search input screen; addSearchFragment later places results relative to it.
		addNewFragment(SearchParentFragment.getInstance());
	}

	@Override
	public void processHttpLink(String uriString)
	{
		openLinkInWebBrowser(uriString);
	}


	/**
	 * Hands the link to any app that can view it; if none can, an error dialog shows the link.
	 */
	private void openLinkInWebBrowser(String uriString)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));

		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			DialogUtils.showStdErrorDialog(
					this,
					getString(R.string.error),
					String.format("%s %s", getString(R.string.cannot_open_url),
							uriString));
		}
	}

	// ----- Filter Manager callbacks ----- //

	public FilterPreferences.Sorting getSorting()
	{
		return mSorting;
	}

	/**
	 * Current list sorting; restored from settings in onPostCreate and saved in onDestroy.
	 */
	private FilterPreferences.Sorting mSorting = FilterPreferences.Sorting.BY_POPULARITY;

	/**
	 * Filter preferences keyed by fragment tag, so each level 3 or search screen keeps its own;
	 * the whole map is saved in the instance state.
	 */
	private FilterPreferencesHelper mFilterPreferencesHelper = new FilterPreferencesHelper();

	// ---- End of Filter Manager Callbacks ---- //

	@Override
	public void processAppUri(String uriString)
	{
		ULinkEntity.parseUri(uriString, this);
	}

	/**
	 * Drawer actions started from elsewhere arrive as a drawerextera code; a missing extra reads
	 * as 0 and goes home, as do 14 and any other unlisted code.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that
		// created the activity.
		setIntent(intent);
		int menuId = intent.getIntExtra("drawerextera", 0);
		switch (menuId) {
		case 0:
			onMainClick();
			break;
		case 1:
			onCityItemClick();
			break;
		case 2:
			onAuthorizeClick();
			break;
		case 3:
			onProfileClick();
			break;
		case 4:
			onBasketClick();
			break;
		case 5:
			onXXLBonusClick();
			break;
		case 6:
			onBookmarksClick();
			break;
		case 7:
			onMyOrdersClick();
			break;
		case 8:
			onComparesClick();
			break;
		case 9:
			onAboutGaltavanShopAddressesClick();
			break;
		case 10:
			onAboutGaltavanClick();
			break;
		case 11:
			onAboutGaltavanServicesClick();
			break;
		case 12:
			onAboutGaltavanServicesHelpClick();
			break;
		case 13:
			onContactsClick();
			break;
		case 15:
			onHomeActionClick();
			break;
		case 16:
			onHistoryActionClick();
			break;
		case 17:
			onOrderInfoActionClick();
			break;
		case 18:
			onAboutAppActionClick();
			break;
		case 19:
			onFeedBackActionClick();
			break;
		default:
			onMainClick();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dialogManager = new DialogManager(this);
		wrActivity = new WeakReference<>(this);
		callbackManager = CallbackManager.Factory.create();
		// The history manager calls OnHistoryAdd on this activity; the listener is removed in
		// onDestroy.
		ItemsHistoryManager.getInstance(getApplicationContext()).setListener(this);
		mFragmentManager = getSupportFragmentManager();

		mUtils = new Utils(this);

		mULinkMovementMethod = ULinkMovementMethod.getInstance();
		mULinkMovementMethod.setListener(this);

		mBasketHelper = new BasketHelper();
		mBookmarksHelper = new BookmarksHelper();
		mComparisonHelper = new ComparisonHelper();
		// These helpers stay registered until onDestroy, unlike the activity itself, which
		// registers only while started.
		EventBus.getDefault().register(mBasketHelper);
		EventBus.getDefault().register(mBookmarksHelper);
		EventBus.getDefault().register(mComparisonHelper);

		getGlobals().setMainActivity(this);

		setContentView(R.layout.a_main);

		// The connectivity receiver is registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);

		// On API 23 and up, coarse location is requested at runtime with request code 1 when it is
		// not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}
		}

		// Shows the login error dialog when the starting intent carries LOGIN_ERROR_KEY as true.
		if(getIntent().getBooleanExtra(LOGIN_ERROR_KEY, false)){
			DialogUtils.showStdErrorDialog(this, getString(R.string.authentication_error), getString(R.string.authentication_error_message));
		}


		// A successful Facebook login passes its token only to an EmailAuthFragment on top;
		// otherwise the token is dropped. Cancel does nothing, and errors are logged and shown in
		// a toast.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						if (mCurrentTopFragment instanceof EmailAuthFragment) {
							((EmailAuthFragment) mCurrentTopFragment).onTokenReceive(loginResult.getAccessToken().getToken());
						}
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException e) {
						Log.d("Facebook", e.getMessage());
						Log.d("Facebook", e.getLocalizedMessage());
						Toast.makeText(MainActivity.this, "Ошибка авторизации Facebook: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});

		initInsider();
	}

	/**
	 * Opens the Insider session, registers in the background, sets this activity as the landing
	 * screen and sends the current user's attributes.
	 */
	private void initInsider() {
		Insider insider = new Insider();
		insider.openSession(this,"YOUR_INSIDER_PARTNER_NAME");
		insider.registerInBackground(this,"YOUR_GCM_SENDER_ID");
		Insider.setLandingActivity(MainActivity.class,this);
		InsiderHelper.setUserAttributes(this, getGlobals().getUser());
	}

	/**
	 * super.onPostCreate runs first on API 11 and up and at the end of this method below that.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			super.onPostCreate(savedInstanceState);
		}

		Logger.logD(TAG, "onPostCreate");

		// A saved state with the marker means recreation: fragments come back from the fragment
		// manager, so the current screen and summary fragment are looked up by tag instead of
		// created.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("configuration_change"))
			{
				// The current screen is the one tagged with the current depth, for example
				// FRAGMENT_3 with 3 entries.
				mCurrentFragment = mFragmentManager
						.findFragmentByTag(makeGenericTag(mFragmentManager
								.getBackStackEntryCount()));
				mBasketSummary = (BasketSummaryFragment) mFragmentManager
					.findFragmentByTag(BASKET_SUMMARY_TAG);
				updateDrawerIcon();
				updateBasketSummary();
			}

			if (savedInstanceState.containsKey(FILTER_PREFERENCES_TAG))
			{
				FilterPreferencesHelper savedPrefs = new FilterPreferencesHelper();
				// The saved helper is a Map of tag to FilterPreferences; its entries are copied
				// into a new helper that replaces the default one.
				Map<String, FilterPreferences> map = (Map<String, FilterPreferences>) savedInstanceState
						.getSerializable(FILTER_PREFERENCES_TAG);

				savedPrefs.putAll(map);
				mFilterPreferencesHelper = savedPrefs;

			}
		}
		else
		{
			// Fresh start: the summary fragment is created once here and attached later by
			// setBasketSummaryVisibility.
			mBasketSummary = new BasketSummaryFragment();

			if (getIntent().getStringExtra(EXTERNAL_LINK_KEY) != null)
			{
				onExternalLinkAction(getIntent().getStringExtra(EXTERNAL_LINK_KEY));

			}
			else
			{
				mCurrentFragment = MainFragment.getInstance(
						getString(R.string.galtavan));
				replaceContentFragment(mCurrentFragment);
			}
		}

		Logger.logD(TAG, "SharedPreferencesUtils.isFirstLaunch(this): " + SharedPreferencesUtils.isFirstLaunch(this));

		// A stored sort name matching no Sorting constant falls back to popularity; no stored name
		// keeps the field's default.
		String sorting = getSharedPrefs().getSort();

		if (sorting != null)
		{
			try
			{
				mSorting = FilterPreferences.Sorting.valueOf(sorting);
			}
			catch (IllegalArgumentException ignored)
			{
				mSorting = FilterPreferences.Sorting.BY_POPULARITY;
			}
		}

		// On first launch, a city found from the saved city id is selected and the user is asked
		// to confirm it; Yes keeps it, No opens the city list, and both end the first-launch
		// state. If no city is found no dialog appears and the flag stays set.
		if (SharedPreferencesUtils.isFirstLaunch(this))
		{
			City city = new CityHelper(getGlobals().getCityList())
					.findCity(SharedPreferencesUtils
							.getUserCityId(this));
			if (city != null)
			{
				getGlobals().setSelectedCity(city);

				new AlertDialog.Builder(this)
						.setMessage(
								String.format(
										getString(R.string.city_lookup_suggestion),
										city.getName()))
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
														int which)
									{
										SharedPreferencesUtils.setIsFirstLaunch(MainActivity.this, false);
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
														int which)
									{
										SharedPreferencesUtils.setIsFirstLaunch(MainActivity.this, false);
										onCityItemClick();
									}
								}).create().show();
			}
		}
		else
		{
			// Later launches select the saved city; setSelectedCity receives null when the id
			// matches no city.
			City savedCity = new CityHelper(getGlobals().getCityList())
					.findCity(SharedPreferencesUtils
							.getUserCityId(this));
			getGlobals().setSelectedCity(savedCity);
		}

		// Runs after every back stack change, whether a push or a pop.
		getSupportFragmentManager().addOnBackStackChangedListener(
				() -> {
					// The top screen is the fragment with the tag for the current depth; with a
					// delivery entry on top this finds null.
					mCurrentTopFragment = getSupportFragmentManager().findFragmentByTag(
									makeGenericTag(getSupportFragmentManager()
											.getBackStackEntryCount()));
					Logger.logD("TopFragment", "top : " + mCurrentFragment);

					if (mCurrentTopFragment instanceof DeliveryDetailsFragment) {
						((DeliveryDetailsFragment) mCurrentTopFragment)
								.setIsActive(true);
					}

					// Returning to the order start screen drops the stored delivery info through
					// BaseDeliveryFragment.
					if (mCurrentTopFragment instanceof OrderStartFragment) {
						BaseDeliveryFragment.dropDeliveryInfo();
					}


					KeyboardUtils.hideKeyBoard(MainActivity.this);
					// While the filter preferences screen is current, the level 3 list one entry
					// below it is registered on EventBus if it is not already.
					if (mCurrentFragment instanceof FilterPreferencesFragment)
					{
						Fragment catFragment = getSupportFragmentManager().findFragmentByTag(
								makeGenericTag(getSupportFragmentManager()
										.getBackStackEntryCount() - 1));
						if ((catFragment instanceof Level3Fragment)
								&& !EventBus.getDefault().isRegistered(catFragment))
						{
							EventBus.getDefault().register(catFragment);
						}
					}

					if (mCurrentFragment != null)
					{
						// With more than one contractor and a current screen that refers to
						// contractors, the action bar shows the contractor spinner with that
						// screen's title; otherwise the spinner is disabled and the title comes
						// from the top screen.
						if (getGlobals().getContractorList().size() > 1
								&& mCurrentFragment instanceof ActionBarContractorReferer)
						{
							Logger.logD(TAG, "instanceof ActionBarContractorReferer");
							mActionBarContractorHelper.updateTitle(((ActionBarContractorReferer) mCurrentFragment)
									.getTitle());
							mActionBarContractorHelper.updateSubTitle(getGlobals().getSelectedContractor().name);
							mActionBarContractorHelper.setSelectedContractor(getGlobals().getSelectedContractor());
							mActionBarContractorHelper.enable();
						}
						else
						{
							mActionBarContractorHelper.disable();
							Logger.logD("MyLog", "top fragment " + mCurrentTopFragment);
							// A non-null top screen must implement ActionbarTitleProvider, or the
							// cast throws.
							if (mCurrentTopFragment != null
									&& ((ActionbarTitleProvider) mCurrentTopFragment).getTitle() != null)
							{
								mActionBar.setTitle(((ActionbarTitleProvider) mCurrentTopFragment).getTitle());
							}
						}

						Logger.logD(TAG,
								"onBackStackChanged: current_fragment.class = "
										+ mCurrentFragment.getClass()
										.toString());

						// Applies options chosen on a group filter screen once the catalog filter
						// is current again, then clears them so they apply only once.
						if (mCurrentFragment instanceof CatalogFilterFragment
								&& mSelectedOptions != null)
						{
							((CatalogFilterFragment) mCurrentFragment)
									.updateSelectionGroup(mSelectedOptions, mFilterGroupPosition);
							mSelectedOptions = null;
						}

						// Comparison and comparison settings screens follow the sensor, video is
						// forced to landscape, and all other screens are locked to portrait.
						if (mCurrentFragment instanceof ItemComparisonFragment
								|| mCurrentFragment instanceof ComparisonSettingsFragment
								|| mCurrentFragment instanceof VideoFragment)
						{
							if (mCurrentFragment instanceof VideoFragment)
							{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							else
							{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
						else
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}

						invalidateOptionsMenu();
					}

					// Runs even without a current screen; at depth 0 it finishes the activity.
					updateDrawerIcon();
				});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			super.onPostCreate(savedInstanceState);
		}

		// The back stack listener and basket code read this helper, so it is created here before
		// contractor data is loaded into it.
		mActionBarContractorHelper = new ActionBarContractorHelper(mActionBar);
		mActionBarContractorHelper
				.setListener(new ActionBarContractorHelper.Listener()
				{
					@Override
					public void onContractorSelect(final Contractor contractor)
					{
						// Set before the request so updateBasketOrderButton keeps the order button
						// off until onAnyResult clears the flag.
						mIsContractorBeingChanged = true;

						if (mCurrentFragment instanceof ActionBarContractorReferer)
						{
							((ActionBarContractorReferer) mCurrentFragment)
									.onContractorIsBeingChanged();
						}

						mBasketSummary.setOrderButtonEnabled(false);
						getServer().selectContractor(
								contractor.id,
								new ServerResponseHandler(
										ServerOpResponse.class)
								{
									@Override
									protected void onSuccess(Object response)
									{

										// A false result keeps the old contractor and shows an
										// error; a true result stores the new contractor id and
										// refreshes loyalty participation. Obtained, error and
										// unavailable loyalty all lead to the same subtitle,
										// spinner, basket and button updates.
										if (response instanceof ServerOpResponse)
										{
											ServerOpResponse opResponse = (ServerOpResponse) response;
											if (!opResponse.result)
											{
												Toast.makeText(getApplicationContext(), R.string.contractor_update_error, Toast.LENGTH_SHORT).show();
												updateBasketOrderButton();
											}
											else
											{
												SharedPreferencesUtils.setUserContractorId(MainActivity.this, contractor.id);
												getGlobals().getLoyalty().getParticipationFromServer(
														getServer(), new Loyalty.OnParticipationListener() {
													@Override
													public void OnParticipationIsObtained(Participation participation) {
														mActionBarContractorHelper.updateSubTitle(contractor.name);
														mActionBarContractorHelper.updateSpinner();
														MainActivity.this.onContractorSelect();
														updateBasketOrderButton();
													}

													@Override
													public void OnParticipationError() {
														mActionBarContractorHelper.updateSubTitle(contractor.name);
														mActionBarContractorHelper.updateSpinner();
														MainActivity.this.onContractorSelect();
														updateBasketOrderButton();
													}

													@Override
													public void OnLoyaltyUnavailable() {
														mActionBarContractorHelper.updateSubTitle(contractor.name);
														mActionBarContractorHelper.updateSpinner();
														MainActivity.this.onContractorSelect();
														updateBasketOrderButton();
													}
												});
											}
										}

										// The current screen hears about the change after any
										// successful response, including one whose result is
										// false.
										if (mCurrentFragment instanceof ActionBarContractorReferer)
										{
											((ActionBarContractorReferer) mCurrentFragment)
													.onContractorChanged();

										}
									}

									@Override
									protected void onAnyResult(boolean error,
											Object response)
									{
										super.onAnyResult(error, response);
										// Cleared on every outcome, success or error, so the
										// contractor flag never outlives the request.
										mIsContractorBeingChanged = false;
									}
								});
					}
				});

		mActionBarContractorHelper.updateContractorList(getGlobals().getContractorList());
		mActionBarContractorHelper.setSelectedContractor(getGlobals().getSelectedContractor());
	}


	/**
	 * With a container registered, refreshes its data and button; otherwise hides the bar if it is
	 * showing.
	 */
	public void updateBasketSummary()
	{

		if (mCurrentBasketSummaryContainerFragment instanceof UBasketSummaryContainer)
		{
			updateBasketSummaryData();
			updateBasketOrderButton();
		}
		else if (!mBasketSummary.isHidden())
		{
			setBasketSummaryVisibility(false);
		}
	}

	/**
	 * A list-move screen on top shows a close icon instead. Otherwise depth 1 shows the drawer
	 * indicator, deeper stacks show the up arrow, and depth 0 finishes the activity, which is how
	 * backing out of home closes it.
	 */
	private void updateDrawerIcon()
	{
		if (mCurrentTopFragment instanceof ListMoveFragment)
		{
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
			return;
		}
		mDrawerToggle.setHomeAsUpIndicator(null);

		switch (getSupportFragmentManager().getBackStackEntryCount())
		{
		case 0:
			finish();
			break;
		case 1:
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			break;
		default:
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	private void openShopSelectionFragment(CharSequence title,
			boolean isShopBrowserMode)
	{
		replaceContentFragment(makeShoplistFragment(title, isShopBrowserMode, true));
	}

	/**
	 * A selected parent city uses ParentCityShopLists, which receives shopAddressMode; a child
	 * city uses ChildCityShopLists, which does not.
	 */
	public Fragment makeShoplistFragment(CharSequence title, boolean isShopBrowserMode,boolean shopAddressMode)
	{
		return SharedPreferencesUtils.isParentCitySelected(this) ? ParentCityShopLists
				.getInstance(title.toString(), isShopBrowserMode,shopAddressMode) : ChildCityShopLists
				.getInstance(title.toString(), isShopBrowserMode);
	}

	public Fragment makeShoplistFragment(CharSequence title, boolean isShopBrowserMode)
	{
		return SharedPreferencesUtils.isParentCitySelected(this) ? ParentCityShopLists
				.getInstance(title.toString(), isShopBrowserMode) : ChildCityShopLists
				.getInstance(title.toString(), isShopBrowserMode);
	}

	/**
	 * Pushes the shop map with the city list from an OrderHelper built on the globals' cities.
	 */
	private void openShopMapFragment(int titleId,
			boolean isShopBrowserMode)
	{
		OrderHelper orderHelper = new OrderHelper(this, getServer(),
				new CityHelper(getGlobals().getCityList()));
		addNewFragment(ShopMapFragment.getInstance(getString(titleId),
				isShopBrowserMode, orderHelper.getCityList()));
	}

	@Override
	public void onBackPressed()
	{
		// Synchronized on the activity; OnBackPressedEvent is posted before any of the checks
		// below.
		synchronized (this)
		{
			EventBus.getDefault().post(new MiscEvents.OnBackPressedEvent());
			// While order confirmation reports that it is waiting, back goes home instead of
			// popping one step.
			if (mCurrentFragment instanceof OrderConfirmFragment
					&& ((OrderConfirmFragment) mCurrentFragment).isWaiting())
			{
				goHome();
				return;
			}

			// The video's chrome client may consume back; if it does not, the web view is
			// destroyed before the pop.
			if (mCurrentFragment instanceof VideoFragment)
			{
				if (((VideoFragment) mCurrentFragment).getWebChromeClient().onBackPressed())
				{
					return;
				}
				else
				{
					((VideoFragment) mCurrentFragment).getWebView().destroy();
				}
			}

			// From the finish screens back goes home, popping every checkout step above
			// FRAGMENT_1.
			if (mCurrentFragment instanceof OrderFinishFragment
					|| mCurrentTopFragment instanceof OrderFinishFragment ||
					mCurrentFragment instanceof DeliveryFinishFragment)
			{
				goHome();
				return;
			}

			closeNavigationDrawer();

			if (mCurrentFragment instanceof OrderFinishFragment)
			{
				goHome();
				return;
			}

			// Leaving login or registration cancels the pending continuation to checkout.
			if (mCurrentFragment instanceof EmailAuthFragment
					|| mCurrentFragment instanceof RegistrationFragment)
			{
				mCheckoutAfterLogin = false;
			}

			// Leaving a level 3 or search screen resets, in place, the filter preferences of the
			// nearest such screen.
			if (mCurrentTopFragment instanceof Level3Fragment
					|| mCurrentFragment instanceof SearchResultsFragment) {
				Logger.logD("CatalogState", "filterPrefClear");
				clearFilterPreferences();
			}

			if (mCurrentFragment instanceof OrderFinishFragment) {
				goHome();
				return;
			}

			super.onBackPressed();

			Logger.logD("lvl3", mCurrentFragment + " : " + mCurrentFragment);
			if (mCurrentFragment instanceof SearchResultsFragment) {
				((SearchResultsFragment) mCurrentFragment).setIsActive(true);
				Logger.logD("CatalogState", "search fragmet state = true");
			}
			if (mCurrentTopFragment instanceof Level3Fragment) {
				((Level3Fragment) mCurrentTopFragment).setIsActive(true);
				Logger.logD("CatalogState", "lvl3 fragment state = true");
			}
		}
	}

	@Override
	public void addNewFragment(Fragment fragment)
	{
		replaceContentFragment(fragment);
	}

	/**
	 * Same push as replaceContentFragment but with custom enter and exit animations;
	 * mCurrentFragment is set before the commit.
	 */
	public void addNewFragment(Fragment fragment, int startAnim, int endAnim)
	{
		mCurrentFragment = fragment;

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(startAnim, endAnim);
		transaction.replace(R.id.content_frame, fragment, makeGenericTag());
		transaction.addToBackStack(makeGenericTag());
		transaction.commitAllowingStateLoss();
	}

	private void replaceContentFragment(Fragment fragment)
	{
		replaceContentFragment(fragment, makeGenericTag());
	}

	/**
	 * Every numbered push goes through here. The tag names both the fragment and the back stack
	 * entry, so popBackStack(name) and findFragmentByTag use the same string. mCurrentFragment
	 * points to the new screen before the commit has run.
	 */
	private void replaceContentFragment(Fragment fragment, String tag)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (isDestroyed())
			{
				return;
			}
		}

		mCurrentFragment = fragment;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

	public void addSearchFragment(String query, ItemListSearch searchResult,
			boolean isActive)
	{
		addSearchFragment(query, 0, searchResult, isActive);
	}

	public void addSearchFragment(String query, boolean isActive) {
		addSearchFragment(query, 0, null, isActive);
	}

	public void addSearchFragment(String query, int resultOffset, boolean isActive) {
		addSearchFragment(query, resultOffset, null, isActive);
	}

	/**
	 * When the top is the search input and the entry below it is a results screen, pops back to
	 * those results and updates them in place; with search at FRAGMENT_4 over results at
	 * FRAGMENT_3, FRAGMENT_4 is popped and FRAGMENT_3 gets the new query. Otherwise a new results
	 * screen is pushed.
	 */
	public void addSearchFragment(String query, int resultOffset, ItemListSearch searchResult,
	                              boolean isActive)
	{
		SearchResultsFragment fragment;
		int backFragmentId = getSupportFragmentManager().getBackStackEntryCount();
		Fragment backFragment = getSupportFragmentManager().findFragmentByTag(
				makeGenericTag(backFragmentId));

		if (backFragment instanceof SearchParentFragment
				&& getSupportFragmentManager().findFragmentByTag(
						makeGenericTag(backFragmentId - 1)) instanceof SearchResultsFragment)
		{
			SearchResultsFragment resultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentByTag(
					makeGenericTag(backFragmentId - 1));

			getSupportFragmentManager().popBackStack(
					makeGenericTag(backFragmentId - 1), 0);
			// A ready result is shown directly; without one the screen loads from resultOffset.
			if (searchResult != null)
			{
				resultsFragment.updateState(query, searchResult, isActive);
			}
			else
			{
				resultsFragment.updateState(query, resultOffset, isActive);
			}
		}
		else
		{
			// Offset 0 builds the screen from the given result, which may be null; any other
			// offset loads from that offset.
			if (resultOffset == 0)
			{
				fragment = SearchResultsFragment.getInstance(query,
						searchResult, isActive);
			}
			else
			{
				fragment = SearchResultsFragment.getInstance(query, resultOffset, isActive);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, fragment,
					makeGenericTag(backFragmentId + 1));
			transaction.addToBackStack(makeGenericTag());
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Tag for the next push: the current depth plus one.
	 */
	private String makeGenericTag()
	{
		return makeGenericTag(getSupportFragmentManager()
				.getBackStackEntryCount() + 1);
	}

	private String makeGenericTag(int number)
	{
		// Locale.US keeps the digits ASCII whatever the device locale, so tags always match.
		return String.format(Locale.US, GENERIC_FRAGMENT_TAG, number);
	}

	@Override
	public ImageLoader getImageLoader()
	{
		return super.getImageLoader();
	}

	@Override
	public Basket getBasket() {
		return getGlobals().getBasket();
	}

	@Override
	public AvailabilityCache getAvailabilityCache() {
		return getGlobals().getAvailabilityCache();
	}

	public ActionBarContractorHelper getActionBarContractorHelper()
	{
		return mActionBarContractorHelper;
	}

	// ----- Filter preferences ----- //

	private class Level3FragmentHelper
	{
		/**
		 * Copies the filter preferences of the level 3 screen on top under the tag the next pushed
		 * screen will get, so a child list starts with its parent's filters; with 4 entries,
		 * FRAGMENT_4's preferences are copied to FRAGMENT_5.
		 */
		protected void copyParentFilterPreferences()
		{
			if (mCurrentTopFragment instanceof Level3Fragment)
			{
				FilterPreferences fp = new FilterPreferences(mFilterPreferencesHelper.get(makeGenericTag(mFragmentManager
						.getBackStackEntryCount())));
				String newTag = makeGenericTag();
				if (!mFilterPreferencesHelper.containsKey(newTag))
				{
					mFilterPreferencesHelper.remove(newTag);
				}

				mFilterPreferencesHelper.put(newTag, fp);
			}
		}

		/**
		 * Copies filters from a level 3 parent, marks every search and level 3 screen inactive,
		 * then pushes the new screen.
		 */
		public void launch(Fragment fragment)
		{

			if (mCurrentTopFragment instanceof Level3Fragment)
			{
				copyParentFilterPreferences();
			}

			Logger.logD("lvl3", "launch");

			for (Fragment frg : getSupportFragmentManager().getFragments())
			{
				if (frg instanceof SearchResultsFragment)
				{
					((SearchResultsFragment) frg).setIsActive(false);
					Logger.logD("CatalogState", "search result fragment state = false");

				}
				if (frg instanceof Level3Fragment)
				{
					((Level3Fragment) frg).setIsActive(false);
					Logger.logD("CatalogState", "lvl3 fragment state = false");
				}
			}
			replaceContentFragment(fragment);
		}

		private boolean containsDiscountCategory(List<Category> categoryList)
		{
			for (Category category : categoryList)
			{
				if (category.isDiscount())
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Builds, without pushing, a level 3 screen over copies of the parent categories. A
		 * discount category gets a discount pseudo-category appended unless one is present; filter
		 * preferences are copied only for non-discount categories.
		 */
		public Fragment make(Category category, List<Category> parentCategories)
		{

			ArrayList<Category> newParentCategories = copyParentCategories(parentCategories);

			if (category.isDiscount() && !containsDiscountCategory(newParentCategories))
			{
				newParentCategories.add(Category.DiscountFactory.newInstance(
						category, getString(R.string.galtavan_discount)));
			}

			Level3Fragment fragment = Level3Fragment.newInstance(
					new CatalogIdentifier.Builder()
							.setCategoryId(category.getId())
							.setIsDiscount(category.isDiscount()).build(),
					newParentCategories);

			if (mCurrentTopFragment instanceof Level3Fragment && !category.isDiscount)
			{
				copyParentFilterPreferences();
			}

			fragment.setHasOptionsMenu(true);
			return fragment;

		}

		/**
		 * The returned list holds new Category objects made with the copy constructor rather than
		 * the caller's objects.
		 */
		public ArrayList<Category> copyParentCategories(List<Category> parentCategories)
		{
			ArrayList<Category> newParentCategories = new ArrayList<>(
					parentCategories.size());
			for (Category category : parentCategories)
			{
				newParentCategories.add(new Category(category));
			}
			return newParentCategories;

		}
	}

	/**
	 * Preferences of the nearest level 3 or search screen, or null when the helper holds none for
	 * that tag.
	 */
	public FilterPreferences getFilterPreferences()
	{
		return mFilterPreferencesHelper.get(makeCatalog3FilterPreferencesTag());
	}

	/**
	 * Resets the nearest level 3 or search screen's preferences in place; a missing entry means
	 * nothing to reset.
	 */
	public void clearFilterPreferences()
	{
		FilterPreferences fp = mFilterPreferencesHelper.get(makeCatalog3FilterPreferencesTag());
		if (fp != null) fp.reset();
	}

	/**
	 * Returns the preferences for a tag, creating empty ones on first use.
	 */
	public FilterPreferences makeFilterPreferences(String tag)
	{
		if (!mFilterPreferencesHelper.containsKey(tag))
		{
			mFilterPreferencesHelper.put(tag, new FilterPreferences());

		}
		return mFilterPreferencesHelper.get(tag);
	}

	/**
	 * Walks down from the top entry to the nearest level 3 or search results screen and returns
	 * its tag. With 5 entries and a level 3 list at FRAGMENT_3, it checks 5, 4 and 3, leaves the
	 * counter at 2 and returns FRAGMENT_3. If none is found the counter ends at -1 and FRAGMENT_6,
	 * the next push's tag, is returned; any exception yields an empty string.
	 */
	private String makeCatalog3FilterPreferencesTag()
	{
		try {
			Fragment topFragment;
			int backStackCount = mFragmentManager.getBackStackEntryCount();
			do
			{
				topFragment = mFragmentManager
						.findFragmentByTag(makeGenericTag(backStackCount));
				--backStackCount;
			} while (!(topFragment instanceof Level3Fragment)
					&& backStackCount > -1 &&
					(!(topFragment instanceof SearchResultsFragment) && backStackCount > -1));
			String candidateFragmentTag = null;
			if (backStackCount < 0)
			{
				candidateFragmentTag = makeGenericTag(mFragmentManager
						.getBackStackEntryCount() + 1);

			}
			else
			{
				candidateFragmentTag = makeGenericTag(backStackCount + 1);
			}
			return candidateFragmentTag;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	// ----- end of Filter preferences ----- //

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case R.id.order_show_shop_list:
		{
			// Checks the entry below the top: if it is a shop list or order start, the map was
			// pushed over it and popping returns there; otherwise, on a map, a new list opens with
			// the map's browser mode.
			Fragment top = mFragmentManager
					.findFragmentByTag(makeGenericTag(mFragmentManager
							.getBackStackEntryCount() - 1));

			if (top instanceof ShopListsFragment || top instanceof OrderStartFragment)
			{
				mFragmentManager.popBackStack();
			}
			else if (mCurrentFragment instanceof ShopMapFragment)
			{
				ShopMapFragment shopMapFragment = (ShopMapFragment) mCurrentFragment;
				openShopSelectionFragment(getActionBarTitle(),
						shopMapFragment.shopBrowserMode);
			}
			return true;
		}
		case R.id.order_show_shop_map:
		{
			// Inside the order start container the last child fragment decides: a shop list child
			// opens the map with its address mode and the matching title.
			if (mCurrentTopFragment instanceof OrderStartFragment)
			{
				List<Fragment> childFragments = ((OrderStartFragment) mCurrentTopFragment)
						.getChildFragmentManager().getFragments();

				Fragment childFragment = childFragments.get(childFragments
						.size() - 1);
				if (childFragment instanceof ShopListsFragment)
				{
					ShopListsFragment shopListFragment = (ShopListsFragment) childFragment;
					openShopMapFragment(shopListFragment.mShopAddressMode ? R.string.shop_addresses
							: R.string.checkout,
							shopListFragment.mShopAddressMode);
				}

			}
			// A shop list on top opens the map titled checkout, or shop addresses when in address
			// mode.
			if (mCurrentTopFragment instanceof ShopListsFragment)
			{
				openShopMapFragment(!((ShopListsFragment) mCurrentTopFragment)
						.mShopAddressMode ? R.string.checkout
						: R.string.shop_addresses,
						((ShopListsFragment) mCurrentTopFragment).mShopAddressMode);
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the current user and selected contractor in the drawer header, then refreshes the
	 * menu.
	 */
	public void updateNavigationDrawerUser()
	{
		getNavigationAdapter().updateUser(getGlobals().getUser(), getGlobals().getSelectedContractor());

		updateNavigationMenu();
	}

	@Override
	public void onComparisonGroupDelete(int itemCount)
	{
		// Keeps the drawer's comparison count in step after a group is deleted.
		getGlobals().getUser().qtyCompares -= itemCount;
		updateNavigationMenu();
	}

	/**
	 * Both lookups share catalogueBreadcrumbsListener, which opens the catalog screen for the last
	 * breadcrumb.
	 */
	private void openCatalogActivity(Server server, int catalogId)
	{
		server.getBreadcrumbs(catalogId, catalogueBreadcrumbsListener);
	}

	private void openCatalogActivity(Server server, String alias)
	{

		server.getBreadcrumbsByAlias(alias, catalogueBreadcrumbsListener);

	}

	/**
	 * One breadcrumb opens level 2 for it; more open level 3 for the last crumb, named from it. An
	 * empty list opens nothing.
	 */
	private final ServerResponseHandler catalogueBreadcrumbsListener = new ServerResponseHandler(
			ItemBreadcrumbsList.class)
	{
		@Override
		public void onSuccess(Object resultObject)
		{
			ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) resultObject;

			if (breadcrumbs.size() > 0)
			{
				ItemBreadcrumbs lastItem = breadcrumbs.get(breadcrumbs.size() - 1);
				if (breadcrumbs.size() == 1)
				{
					replaceContentFragment((Fragment) CatalogLevel2Fragment
							.getInstance(lastItem.getAlias(),
									lastItem.getName(), getGlobals()
											.getCategoryList()));
				}
				else
				{
					launchLevel3Catalog(lastItem.getName(), lastItem.getAlias());
				}
			}
		}

		// The level 3 screen is found by alias; its only parent is a category that carries just
		// the name.
		private void launchLevel3Catalog(String categoryName, String alias)
		{

			final Category ctg = new Category();
			ctg.setName(categoryName);

			mLevel3Helper.launch(Level3Fragment.newInstance(
					new CatalogIdentifier.Builder().setAlias(alias).build(),
					new ArrayList<Category>()
					{
						{
							add(ctg);
						}
					}, false));
		}
	};

	/**
	 * Opens level 3 with the category as its only parent, through launch so filter copying and
	 * active flags are handled.
	 */
	public void onPopularCategoryClicked(final Category category)
	{
		final ArrayList<Category> categories = new ArrayList<Category>()
		{
			{
				add(category);
			}
		};

		Utils.tagEvent(this,
				Events.PopularCategoryMap.open(category.getCategoryName()));

		mLevel3Helper.launch(Level3Fragment.newInstance(
				new CatalogIdentifier.Builder()
						.setCategoryId(category.getId())
						.setIsDiscount(category.isDiscount()).build(),
				categories, false));
	}

	/**
	 * A null filter set means resetting the filters for the given category id.
	 */
	@Override
	public void saveOrResetFilters(Filters filtersToSave, int categoryId)
	{
		if (filtersToSave != null)
		{
			saveUserFilters(filtersToSave);
		}
		else
		{
			resetUserFilters(categoryId);
		}
	}

	/**
	 * Stored under the filter set's own category id, replacing any earlier set for it.
	 */
	@Override
	public void saveUserFilters(@Nullable Filters filters)
	{
		if (filters != null)
		{
			mUserFilters.put(filters.getCategoryId(), filters);
		}
	}

	@Override
	public Filters getUserFilters(int categoryId)
	{
		return mUserFilters.get(categoryId);
	}

	private void resetUserFilters(int categoryId)
	{
		mUserFilters.delete(categoryId);
	}

	@Override
	public void closeCurrentFragment()
	{
		// Never pops the home screen: with one entry nothing happens.
		if (mFragmentManager.getBackStackEntryCount() > 1)
		{
			onBackPressed();
		}
	}

	/**
	 * Pops the top count entries by popping to the entry count below the top and keeping it; with
	 * 6 entries and count 2, FRAGMENT_4 becomes the top.
	 */
	@Override
	public void popBackStack(int count)
	{
		mFragmentManager.popBackStack(
				makeGenericTag(mFragmentManager.getBackStackEntryCount()
						- count), 0);
	}

	/**
	 * The view's tags supply the analytics name and the page address, which opens in an in-app web
	 * view.
	 */
	public void onSocialButtonClicked(View view)
	{
		Utils.tagEvent(this, Events.SocialMap.from(view.getTag(R.string.tag).toString()));
		replaceContentFragment(WebViewFragment.getInstance(
				getString(R.string.galtavan),
				view.getTag(R.string.addr).toString()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Marker that onPostCreate uses to tell recreation from a fresh start; the filter
		// preferences are saved alongside.
		outState.putBoolean("configuration_change", true);
		outState.putSerializable(FILTER_PREFERENCES_TAG, mFilterPreferencesHelper);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The activity receives EventBus events only while started; events posted while it is
		// stopped do not reach its handlers.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);

	}

	@Override
	protected void onDestroy()
	{
		// Removes the listeners and helpers registered in onCreate, saves the current sorting for
		// the next launch and unregisters the network receiver.
		super.onDestroy();
		ItemsHistoryManager.getInstance(getApplicationContext()).removeListener();
		EventBus.getDefault().unregister(mBasketHelper);
		EventBus.getDefault().unregister(mBookmarksHelper);
		EventBus.getDefault().unregister(mComparisonHelper);

		getSharedPrefs().putSort(mSorting.name());
		Logger.logD("MainActivity", "onDestroy");
		unregisterReceiver(networkReceiver);
	}

	@Override
	public void refreshOptionsMenu()
	{
		invalidateOptionsMenu();
	}

	@Override
	public void onRegistrationSuccess(final User user)
	{
		// After setup, the new login and password are stored, the label updated and the user sent
		// home; a pending checkout then continues with shop selection once the home pop is done.
		new PostLoginSetup() {

			@Override
			protected void onPostExecute(UIThreadOperation uiThreadOperation) {
				Logger.logD("RegistrationSuccess", "postExecute" + String.valueOf(user));
				if (uiThreadOperation != null)
				{
					uiThreadOperation.execute(MainActivity.this);
				}

				SharedPreferencesUtils.setUserCredentials(MainActivity.this,
						new UserCredentials(user.getLogin(), user.getPassword()));
				updateAuthLabel();
				goHome();

				Toast.makeText(
						getGlobals().getMainActivity(),
						getString(R.string.hello)
								+ getGlobals().getUser().getName(),
						Toast.LENGTH_SHORT).show();

				if (mCheckoutAfterLogin)
				{
					// Posted after goHome's posted pop, and run once that pop is done (see onPostLogin).
					new Handler().post(() -> {
						mFragmentManager.executePendingTransactions();
						openShopSelectionFragment(getString(R.string.checkout), false);
					});
				}
			}

		}.execute(new PostLoginSetupParams(getSharedPrefs(), getServer(), user, getGlobals()));
	}

	/**
	 * Captcha cancel pops the registration screen only when it is on top.
	 */
	@Override
	public void onCaptchaCancel()
	{
		if (mCurrentTopFragment instanceof RegistrationFragment)
		{
			onBackPressed();
		}
	}

	/**
	 * Returns a new settings wrapper over the application context on each call.
	 */
	private AppSettings getSharedPrefs() {
		return new AppSettingsImp(getApplicationContext());
	}

	/**
	 * Logs out, refreshes basket views and the auth label, closes any dialog, goes home and posts
	 * AuthStateChangedEvent.
	 */
	@Override
	public void onLogOut()
	{
		new LoginProcess().logout(getGlobals(), new AppSettingsImp(getApplicationContext()), getServer());
		onBasketUpdate(true);
		updateAuthLabel();
		if (dialogManager != null) {
			dialogManager.cancelDialog();
		}

		goHome();

		EventBus.getDefault().post(new MiscEvents.AuthStateChangedEvent());
	}

	@Override
	public void onContractorSelect()
	{
		updateContractorLabel();
		// Basket item data is refreshed for the new contractor under the conditions in
		// updateBasketItems.
		updateBasketItems();

		EventBus.getDefault().post(new MiscEvents.OnChangeContractorEvent());
	}

	/**
	 * Opens the basket list in order-editing mode for the given shop.
	 */
	@Override
	public void onOrderChange(Shop shop)
	{
		BasketListFragment fragment = BasketListFragment
				.getInstance(getString(R.string.basket));
		fragment.enableOrderEditMode(shop);
		replaceContentFragment(fragment);
	}

	public OrderStartFragment getOrderContainer()
	{
		return mOrderContainer;
	}

	@Override
	public void onOrderStart()
	{
		mOrderContainer = OrderStartFragment.getInstance();
		replaceContentFragment(mOrderContainer);
	}

	/**
	 * Drops availability entries whose item is no longer in the basket, then opens confirmation
	 * with the trimmed list; entries for items 5 and 7 with only 5 in the basket leave one entry.
	 * The caller's list is changed in place.
	 */
	@Override
	public void onOrderConfirm(ArrayList<OrderInfo> availability, Shop shop)
	{
		Collection<Item> basketItems = getBasket().getItems();

		// drop availability entries for items no longer in the basket
		List<OrderInfo> wrongOrders = new ArrayList<>();
		for (OrderInfo availabilityItem : availability)
		{
			boolean found = false;
			for (Item item : basketItems)
			{
				if (item.getId() == availabilityItem.getItemId())
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				wrongOrders.add(availabilityItem);
			}
		}

		availability.removeAll(wrongOrders);
		replaceContentFragment(OrderConfirmFragment.getInstance(
				getString(R.string.confirmation), availability, shop));
	}

	@Override
	public void onDeliveryDialogClose()
	{
		// After the delivery dialog closes, a shop list on top refreshes the last shop's
		// availability.
		Fragment fragment = mFragmentManager.findFragmentByTag(makeGenericTag(mFragmentManager.getBackStackEntryCount()));
		if(fragment  instanceof ShopListsFragment)
			((ShopListsFragment) fragment).updateLastShopOrderAvailability();
	}

	/**
	 * Posted so the pop runs after the current call returns; when not resumed, the request waits
	 * in showHome for onResume. The pop keeps FRAGMENT_1.
	 */
	@Override
	public void goHome()
	{
		if (isResumed)
		{
			new Handler().post(() -> mFragmentManager.popBackStack(makeGenericTag(1), 0));
		}
		else
		{
			showHome = true;
		}
	}

	/**
	 * Uses the nearest basket list's shop and its cached availability when present. A logged-in
	 * user, or a guest with cached availability, continues directly; other guests choose in
	 * AuthDialog.
	 */
	@Override
	public void onStartCheckoutProcess()
	{
		Pair<Integer, BasketListFragment> latestBasketFragment = findLatestBasketList();
		Shop shop = null;
		ItemInfoInOrderList availability = null;

		if (latestBasketFragment != null)
		{
			if (latestBasketFragment.second.getShop() != null)
			{
				shop = latestBasketFragment.second.getShop();
				availability = getAvailabilityCache().getAvailabilityByShopId(shop.getId());
			}
		}

		if (getGlobals().isUserLoggedIn() || availability != null)
		{
			checkLocation(shop, availability);
		}
		else
		{
			// Copied into an effectively final local so the lambda can read it.
			Shop finalShop = shop;
			// 0: continue without login, 1: log in, 2: register
			AuthDialog.show(
					getSupportFragmentManager(),
					choice -> {
                        switch (choice) {
                            case 0:
                                checkLocation(finalShop, null);
                                break;
                            case 1:
                                mCheckoutAfterLogin = true;
                                onAuthorizeClick();
                                break;
                            case 2:
                                mCheckoutAfterLogin = true;
                                replaceContentFragment(RegistrationFragment
                                        .getInstance(getString(R.string.action_register)));
                                break;
                        }
                    }
			);
		}
	}

	/**
	 * In order-editing mode, copies basket amounts into the last availability rows and opens
	 * confirmation, returning true; in any other case returns false so the caller handles the
	 * click.
	 */
	@Override
	public boolean onClick()
	{
		if (mCurrentBasketSummaryContainerFragment instanceof BasketListFragment
				&& ((BasketListFragment) mCurrentBasketSummaryContainerFragment)
						.getMode() == BasketListFragment.Mode.ORDER_EDITING)
		{

			ArrayList<OrderInfo> lastAvailability = ((BasketListFragment) mCurrentBasketSummaryContainerFragment)
					.getLastAvailability();

			for (OrderInfo aLastAvailability : lastAvailability)
			{
				// Both the order amount and the cart amount take the basket's current amount for
				// the item.
				int amountByItemId = getBasket().getAmountByItemId(aLastAvailability.getItemId());
				aLastAvailability.setAmount(amountByItemId);
				aLastAvailability.setAmountInCart(amountByItemId);
			}
			onOrderConfirm(
					lastAvailability,
					((BasketListFragment) mCurrentBasketSummaryContainerFragment)
							.getShop());
			return true;
		}
		return false;

	}

	/**
	 * Checks two entries below the top. A registration screen there finishes login with its
	 * credentials; otherwise the contractor is added and the top two entries are popped, so from 5
	 * entries FRAGMENT_4 and FRAGMENT_5 go.
	 */
	@Override
	public void onContractorRegisterSuccess(Contractor contractor)
	{
		Fragment previousFragment = mFragmentManager
				.findFragmentByTag(makeGenericTag(mFragmentManager
						.getBackStackEntryCount() - 2));
		if (previousFragment instanceof RegistrationFragment)
		{
			final RegistrationFragment registrationFragment = (RegistrationFragment) previousFragment;
			new PostLoginSetup() {

				@Override
				protected void onPostExecute(UIThreadOperation uiThreadOperation) {
					if (uiThreadOperation != null)
					{
						uiThreadOperation.execute(MainActivity.this);
					}

					MainActivity.this.onPostLogin(registrationFragment.getLogin(),
							registrationFragment.getPassword(), true);
				}

			}.execute(new PostLoginSetupParams(getSharedPrefs(), getServer(),
					registrationFragment.getUser(), getGlobals()));
		}
		else
		{
			getGlobals().addContractor(contractor);
			mActionBarContractorHelper.updateContractorList(getGlobals().getContractorList());
			mFragmentManager.popBackStackImmediate(
					makeGenericTag(mFragmentManager.getBackStackEntryCount() - 1),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Only shows the selected position in a toast and reports the selection handled.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		Toast.makeText(this, String.valueOf(itemPosition), Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Records the purchase, clears cached availability and shows the finish screen; for a
	 * logged-in user it also refreshes the bonus and the current order count in the drawer.
	 */
	@Override
	public void onOrderFinish(Shop shop, Order order, String text, boolean flag)
	{
		InsiderHelper.purchaseMadeEvent(this, order);
		getGlobals().getAvailabilityCache().clear();
		replaceContentFragment(OrderFinishFragment.getInstance(
				getString(R.string.ordered), order, shop, text));

		if (getGlobals().isUserLoggedIn())
		{
			getServer().getXxlBonus(new ServerResponseHandler(IntegerResponse.class)
			{
				@Override
				protected void onSuccess(Object response)
				{
					IntegerResponse bonus = (IntegerResponse) response;
					Logger.logD("onOrderFinish", "XXL Bonus: " + bonus.getResult());
					updateXxlBonus(bonus.getResult());
				}
			});
			// The size of the returned order list becomes the user's ready order count.
			getServer().getCurrentOrders(new Server.FeedbackContainer.Builder(0).create(),
					new ServerResponseHandler(OrderList.class)
					{
						@Override
						protected void onSuccess(Object response)
						{
							updateOrders(((OrderList) response).size());
						}
					});
		}
	}

	@Override
	public void updateOrders(int count)
	{
		// Any exception while updating the user or menu is swallowed, leaving the count as it was.
		try
		{
			getGlobals().getUser().setReadyOrders(count);
			updateNavigationMenu();
		}
		catch (Exception ignored)
		{
		}
	}

	@Override
	public void updateXxlBonus(int bonus)
	{
		getGlobals().getUser().setXxlBonus(bonus);
		updateNavigationMenu();
	}

	@Override
	public void openDialDialog(String phone)
	{
		// Opens the dialer only when the device has one; otherwise nothing happens.
		if (CommunicationUtils.hasDialer(this))
		{
			CommunicationUtils.openDial(this, phone);
		}
	}

	@Override
	public void openEmailDialog(String email)
	{
		CommunicationUtils.openEmail(this, email);
	}

	@Override
	public void setActionBarTitle(String title, String subtitle)
	{
		mActionBar.setTitle(title);
		mActionBar.setSubtitle(subtitle);
	}

	private CharSequence getActionBarTitle()
	{
		return mActionBar.getTitle();
	}

	@Override
	public void setActionBarTitle(String title)
	{
		setActionBarTitle(title, null);
	}

	/**
	 * Searches down from the top tag to FRAGMENT_0 for a basket list and returns its depth with
	 * it, or null. With 4 entries and a basket at FRAGMENT_2, tags 4, 3 and 2 are checked and (2,
	 * fragment) is returned.
	 */
	public Pair<Integer, BasketListFragment> findLatestBasketList()
	{
		Log.d("basketlistfrag", "doe");
		int backStackFragmentId = mFragmentManager.getBackStackEntryCount();
		Pair<Integer, BasketListFragment> currentFragment = null;
		Fragment tempFragment;

		do
		{
			tempFragment = mFragmentManager
					.findFragmentByTag(makeGenericTag(backStackFragmentId--));
			if (tempFragment instanceof BasketListFragment)
			{
				// The counter was decremented right after the lookup, so one is added back to get
				// the depth.
				currentFragment = new Pair(backStackFragmentId + 1,
						(BasketListFragment) tempFragment);

				break;
			}
		} while ((currentFragment == null && backStackFragmentId >= 0));

		return currentFragment;
	}

	@Override
	protected void onBookmarksClick()
	{
		replaceContentFragment(BookmarksFragment.getInstance(getString(R.string.bookmarks)));
	}

	@Override
	protected void onComparesClick()
	{
		replaceContentFragment(ItemComparisonFragment.getInstance(getString(R.string.compares)));
	}

	/**
	 * On success, records the item as compared, marks the last viewed group's data stale, bumps
	 * the drawer count, calls the listener and shows a toast; errors get only the default
	 * handling.
	 */
	@Override
	@Deprecated
	public void addItemInComparisonBundle(final int catalogItemId,
			final AsyncTaskListener<Void> listener)
	{
		getServer().addItemInComparisonBundle(catalogItemId,
				new ServerResponseHandler(ServerOpResponse.class)
				{
					@Override
					protected void onSuccess(Object response)
					{
						getGlobals().getComparedItems().add(Integer.valueOf(catalogItemId));
						if (getGlobals().getLastViewedGroup() != null)
						{
							getGlobals()
									.getComparisonGroupSettings(
											getGlobals().getLastViewedGroup().id)
									.setStaleData(true);
						}
						getGlobals().getUser().qtyCompares++;
						updateNavigationMenu();

						if (listener != null)
							listener.onComplete(null);

						Toast.makeText(MainActivity.this, R.string.added_in_comparison,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void removeItemFromComparisonBundle(final int catalogItemId,
			final AsyncTaskListener<Void> listener)
	{
		removeItemsFromComparisonBundle(new int[]
		{ catalogItemId }, listener);
	}

	@Override
	public void removeItemsFromComparisonBundle(final int[] ids,
			final AsyncTaskListener<Void> listener)
	{
		// On success, drops the ids from the compared set, removes them from the group holding
		// ids[0], deletes that group when it is left empty or marks it stale otherwise, and lowers
		// the count by ids.length.
		getServer().removeItemsFromComparisonBundle(ids,
				new ServerResponseHandler(ServerOpResponse.class)
				{
					@Override
					protected void onSuccess(Object response)
					{
						for (int id : ids)
						{
							getGlobals().getComparedItems().remove(Integer.valueOf(id));
						}

						List<ComparisonItem> toDelete = new ArrayList<>();
						ComparisonGroup group = null;
						// The break leaves only the inner loop, so when several groups hold ids[0]
						// the last one checked is used.
						for (ComparisonGroup g : getGlobals().getComparisonGroups())
						{
							for (ComparisonItem item : getGlobals()
									.getComparisonGroupSettings(g.id).getItemComparisonData())
							{
								if (item.item.getId() == ids[0])
								{
									group = g;
									break;
								}
							}
						}

						if (group != null)
						{
							ComparisonGroupSettings groupSettings = getGlobals()
									.getComparisonGroupSettings(group.id);
							for (ComparisonItem item : groupSettings.getItemComparisonData())
							{
								for (int i = 0; i < ids.length; ++i)
								{
									if (item.item.getId() == ids[i])
									{
										toDelete.add(item);
										break;
									}
								}
							}
							groupSettings.getItemComparisonData().removeAll(toDelete);

							if (groupSettings.getItemComparisonData().isEmpty())
							{
								groupSettings.clear();
								getGlobals().getComparisonGroups().remove(group);
							}
							else
							{
								groupSettings.setStaleData(true);
							}
						}

						getGlobals().getUser().qtyCompares -= ids.length;
						updateNavigationMenu();

						if (listener != null)
							listener.onComplete(null);

						Toast.makeText(MainActivity.this, R.string.removed_from_comparison,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void onErrorOrWrongData(boolean aResult, Object aData)
					{
						// Failures reach the listener as an exception carrying the response text.
						super.onErrorOrWrongData(aResult, aData);
						if (listener != null)
							listener.onException(new Exception(String.valueOf(aData)));
					}
				});
	}

	// ----------------
	// -- Bookmarks --
	// ----------------

	@Override
	public void addBookmark(final Item item, final Bookmarks.OnCompleteBookmarkAdd listener)
	{
		// Synced bookmarks ask for a target list in a ListMoveFragment; local bookmarks are added
		// directly.
		if (getGlobals().getBookmarks().isSync())
		{
			ListMoveFragment fragment = ListMoveFragment.newInstance(item.getId());
			fragment.setOnCompleteBookmarkAdd(() -> {
                if (listener != null)
                {
                    listener.onComplete();
                }
                updateNavigationMenu();
            });
			addNewFragment(fragment);
		}
		else
		{
			getGlobals().getBookmarks().add(item,
					new AsyncTaskListener<Boolean>()
					{
						@Override
						public void onComplete(Boolean result)
						{
							ToastUtils.showBookmarkAddSuccess(MainActivity.this);
							if (mCurrentFragment instanceof BookmarksFragment)
							{
								((BookmarksFragment) mCurrentFragment).updateList();
							}
							if (listener != null)
							{
								listener.onComplete();
							}

							updateNavigationMenu();
						}

						@Override
						public void onException(Exception exception)
						{
							// Failures still call onComplete, so callers learn only that the
							// attempt ended.
							Logger.logE("bookmakrs", exception.getMessage());
							if (listener != null)
							{
								listener.onComplete();
							}
						}
					});
		}
	}

	@Override
	public void removeBookmark(final Collection<Item> items, final Bookmarks.OnCompleteBookmarksRemove listener)
	{
		// Server removal is used only when bookmarks are synced and their lists are loaded;
		// otherwise the local bookmarks are changed.
		if (getGlobals().getBookmarks().isSync() &&
				((ServerBookmarks) getGlobals().getBookmarks()).getLists() != null)
		{
			getServer().deleteItemsFromBookmarks(items,
					new ServerResponseHandler(ServerOpResponse.class)
					{
						@Override
						protected void onSuccess(Object response)
						{
							ToastUtils.showBookmarkDeleteSuccess(MainActivity.this);
							((ServerBookmarks) getGlobals().getBookmarks()).deleteItems(items);

							if (mCurrentFragment instanceof BookmarksFragment)
							{
								((BookmarksFragment) mCurrentFragment).updateList();
							}
							updateNavigationMenu();

							if (listener != null)
							{
								listener.onComplete();
							}
						}

						@Override
						protected void onErrorOrWrongData(boolean requestError, Object response)
						{
							super.onErrorOrWrongData(requestError, response);

							if (listener != null)
							{
								listener.onComplete();
							}
						}
					});
		}
		else
		{
			getGlobals().getBookmarks().remove(items,
					new AsyncTaskListener<Boolean>()
					{
						@Override
						public void onComplete(Boolean result)
						{
							ToastUtils.showBookmarkDeleteSuccess(MainActivity.this);
							if (mCurrentFragment instanceof BookmarksFragment)
							{
								((BookmarksFragment) mCurrentFragment).updateList();
							}
							if (listener != null)
							{
								listener.onComplete();
							}
							updateNavigationMenu();
						}

						@Override
						public void onException(Exception exception)
						{
							Logger.logE("bookmarks", exception.getMessage());
							if (listener != null)
							{
								listener.onComplete();
							}
						}
					});
		}
	}

	@Override
	protected void onMyOrdersClick()
	{
		// Not pushed again while my orders is already the current screen.
		if (!(mCurrentFragment instanceof MyOrdersFragment))
		{
			addNewFragment(MyOrdersFragment.getInstance(getString(R.string.my_orders)));
		}
	}

	@Override
	public void saveCompareContainer(CompareDataClasses.CompareContainer data)
	{
		mCompareContainer = data;
	}

	@Override
	public CompareDataClasses.CompareContainer getCompareContainer()
	{
		// Without a saved container, a default one is rebuilt from the first asset category on
		// each call.
		if (mCompareContainer == null)
		{
			return loadDefaultContainer();
		}
		else
		{
			return mCompareContainer;
		}
	}

	@Override
	public ArrayList<CompareDataClasses.CompareCategory> getCompareCategories()
	{
		if (mCategories == null)
		{
			mCategories = getDefaultCategories();
		}
		// A shallow copy is returned, so callers can reorder or trim the list without changing the
		// cached one.
		return (ArrayList<CompareDataClasses.CompareCategory>) mCategories.clone();
	}

	/**
	 * Reads the category's asset file with Jackson; any parse or I/O error is printed and null is
	 * returned.
	 */
	@Override
	public CompareDataClasses.CompareContainer loadCompareContainer(CompareDataClasses.CompareCategory category)
	{
		ObjectMapper mapper = new ObjectMapper();
		CompareDataClasses.CompareContainer container = null;

		try
		{
			container = mapper.readValue(getAssets().open(category.file),
					CompareDataClasses.CompareContainer.class);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (container == null)
			return null;

		return container;
	}

	/**
	 * Starts from the first asset category and compares every field in all groups except those
	 * listed as equal; groups with fields A, B and C and equalsFields [B] give compareFields [A,
	 * C].
	 */
	private CompareDataClasses.CompareContainer loadDefaultContainer()
	{
		CompareDataClasses.CompareContainer result = loadCompareContainer(getDefaultCategories().get(0));
		result.compareFields = new ArrayList<>();
		for (CompareDataClasses.FieldGroupContainer group : result.groups)
		{
			for (CompareDataClasses.CompareField field : group.fields)
			{
				result.compareFields.add(field);
			}
		}

		for (CompareDataClasses.CompareField field : result.equalsFields)
		{
			if (result.compareFields.contains(field))
			{
				result.compareFields.remove(field);
			}
		}
		return result;
	}

	/**
	 * Reads categories.json from assets; any error is printed and null is returned.
	 */
	private ArrayList<CompareDataClasses.CompareCategory> getDefaultCategories()
	{
		ObjectMapper mapper = new ObjectMapper();
		ArrayList<CompareDataClasses.CompareCategory> result = null;
		try
		{
			result = mapper.readValue(getAssets().open("categories.json"),
					new TypeReference<ArrayList<CompareDataClasses.CompareCategory>>()
					{
					});
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * When the link maps to a screen, the main screen is pushed first and the target second with
	 * an explicit FRAGMENT_2 tag, because commits run later and makeGenericTag would again give
	 * FRAGMENT_1. Back from the target then returns home. Otherwise only the main screen opens,
	 * carrying the link.
	 */
	private void onExternalLinkAction(String extenralLink)
	{
		ExternalLinkParser linkParser = new ExternalLinkParser();
		Fragment fragment = linkParser.getFragment(this, extenralLink);
		if (fragment != null)
		{
			mCurrentFragment = MainFragment.getInstance(
					getString(R.string.galtavan), extenralLink);
			replaceContentFragment(mCurrentFragment);
			// The target also becomes the basket summary container.
			mCurrentBasketSummaryContainerFragment = fragment;
			mCurrentFragment = fragment;
			replaceContentFragment(fragment,
					makeGenericTag(2));
		}
		else
		{
			mCurrentFragment = MainFragment.getInstance(
					getString(R.string.galtavan), extenralLink);
			replaceContentFragment(mCurrentFragment);
		}
	}

	/**
	 * Closes the order screen, then asks a parent my-orders screen, if there is one, to reload
	 * current orders.
	 */
	@Override
	public void onOrderCancelComplete()
	{
		closeCurrentFragment();
		if (mCurrentFragment.getParentFragment() instanceof MyOrdersFragment)
		{
			((MyOrdersFragment) mCurrentFragment.getParentFragment()).updateCurrentOrders();
		}
	}

	/**
	 * Shares the item as plain text: its name as the subject and a goods link ending in the item
	 * id as the body.
	 */
	public void onEventMainThread(MiscEvents.ItemShareEvent event)
	{
		Intent sendIntent = new Intent()
				.setAction(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, event.getItem().getName())
				.putExtra(Intent.EXTRA_TEXT, "http://www.shop.example/goods/"
						+ event.getItem().getId());

		startActivity(Intent.createChooser(sendIntent, "Поделиться"));
	}

	/**
	 * Opens the basket list, in merge mode once if a merge is pending.
	 */
	public void onEventMainThread(BasketEvents.DisplayEvent event)
	{
		BasketListFragment fragment = BasketListFragment.getInstance(getString(R.string.basket));
		if (getGlobals().getShowBasketDiffFlag())
		{
			fragment.enableMergeMode(getGlobals().getBasketDiff());
			getGlobals().setShowBasketDiffFlag(false);
		}
		replaceContentFragment(fragment);
	}

	/**
	 * Shows the catalog navigation drawer
	 */
	@Override
	protected void showCatalogDrawer()
	{
		addNewFragment(new RootCatalogFragment());
	}

	public void onEventMainThread(MiscEvents.OpenCatalogDrawerEvent event)
	{
		showCatalogDrawer();
	}

	/**
	 * Fragments announce themselves on resume: the activity makes the fragment current and decides
	 * whether the basket summary bar shows for it.
	 */
	public void onEventMainThread(MiscEvents.OnFragmentResumeEvent event)
	{
		mCurrentFragment = event.getFragment();
		handleBasketSummaryVisibility(event.getFragment());
	}

	/**
	 * Registered with EventBus from onCreate to onDestroy, so their events are handled even while
	 * the activity is stopped.
	 */
	private BasketHelper mBasketHelper;
	private BookmarksHelper mBookmarksHelper;
	private ComparisonHelper mComparisonHelper;

	private BasketSummaryHelper mBasketSummaryHelper = new BasketSummaryHelper();

	/**
	 * Handles basket events posted by fragments; each handler changes the basket through the
	 * service or server and refreshes the UI in its callback.
	 */
	public class BasketHelper
	{
		/**
		 * Adds the item; on success reports remarketing and analytics, clears cached availability,
		 * posts AddedEvent and refreshes the summary if the top screen hosts it.
		 */
		public void onEventMainThread(BasketEvents.AddEvent event)
		{
			getGlobals().getActiveBasketService().add(event.getItem(),
					new AsyncTaskListener<Long>()
					{
						@Override
						public void onComplete(Long result)
						{
							reportRemarketing(event.getItem());
							ToastUtils.showBasketAddSuccess(getApplicationContext());
							onBasketUpdate(true);
							getGlobals().getAvailabilityCache().clear();
							Utils.tagEvent(MainActivity.this,
									BasketEvent.add(event.getLocation(),
											event.getItem()));
							EventBus.getDefault().post(
									new BasketEvents.AddedEvent(event.getItem()));
							if (mCurrentTopFragment instanceof UBasketSummaryContainer)
							{
								updateBasketSummary();
							}
						}

						// Reports the add with the item id, the add-to-basket action and the item
						// price.
						private void reportRemarketing(Item item)
						{
							ParamsBuilder params = new ParamsBuilder();
							params.productId(item.getId());
							params.actionType(ParamsBuilder.ActionType.ADD_TO_BASKET);
							params.value(item.getPrice());

							AdWordsRemarketingReporter.reportWithConversionId(getApplicationContext(),
									"YOUR_ADWORDS_CONVERSION_ID", params.getParams());
						}

						@Override
						public void onException(Exception exception)
						{
							ToastUtils.showBasketUpdateError(getApplicationContext());
						}
					});
		}

		public void onEventMainThread(BasketEvents.RemoveEvent event)
		{
			List<Item> items = new ArrayList<>();
			items.add(event.getItem());
			getGlobals()
					.getActiveBasketService()
					.delete(event.getItem(),
							new OnDeleteBasketItemsListener(items, event.getLocation(), null));
		}

		/**
		 * Each item is added locally if new, or set to its current amount if present, and sent to
		 * the server as an id with quantity 1, so items 5 and 9 become [(5, 1), (9, 1)]. The toast
		 * appears only after the server accepts.
		 */
		public void onEventMainThread(BasketEvents.AddItemsEvent event)
		{
			List<Pair<Integer, Integer>> ids = new LinkedList<>();
			for(Item idItem : event.getItems()) {
				if (!getGlobals().getBasket().contains(idItem)) {
					getGlobals().getBasket().add(idItem);
				} else {
					getGlobals().getBasket().set(idItem, getGlobals().getBasket().getAmountByItemId(idItem.getId()));
				}
				ids.add(new Pair<>(idItem.getId(), 1));
			}

			getServer().addItemsToBasket(ids, new ServerResponseHandler(ServerOpResponse.class) {
				@Override
				protected void onSuccess(Object response) {
					updateBasketSummary();
					Toast.makeText(MainActivity.this,"Товары успешно добалены в корзину",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		public void onEventMainThread()
		{
			BasketListFragment fragment = new BasketListFragment();
			if (getGlobals().getShowBasketDiffFlag())
			{
				fragment.enableMergeMode(getGlobals().getBasketDiff());
				getGlobals().setShowBasketDiffFlag(false);
			}
			replaceContentFragment(fragment);
		}
	}

	/**
	 * Bookmark events map onto addBookmark and removeBookmark without a completion listener.
	 */
	public class BookmarksHelper
	{
		public void onEventMainThread(BookmarkEvents.AddEvent event)
		{
			addBookmark(event.getItem(), null);
		}

		public void onEventMainThread(BookmarkEvents.RemoveEvent event)
		{
			List<Item> items = new ArrayList<>();
			items.add(event.getItem());
			removeBookmark(items, null);
		}
	}

	public class ComparisonHelper
	{
		/**
		 * Same success steps as addItemInComparisonBundle, plus an AddedEvent for other screens;
		 * errors get only the default handling.
		 */
		public void onEventMainThread(ComparisonEvents.AddEvent event)
		{
			final Item item = event.getItem();

			getServer().addItemInComparisonBundle(item.getId(),
					new ServerResponseHandler(ServerOpResponse.class)
					{
						@Override
						protected void onSuccess(Object response)
						{
							getGlobals().getComparedItems().add(Integer.valueOf(event.getItem().getId()));
							if (getGlobals().getLastViewedGroup() != null)
							{
								getGlobals()
										.getComparisonGroupSettings(getGlobals().getLastViewedGroup().id)
										.setStaleData(true);
							}
							getGlobals().getUser().qtyCompares++;
							updateNavigationMenu();

							EventBus.getDefault().post(
									new ComparisonEvents.AddedEvent(event.getItem()));

							Toast.makeText(MainActivity.this, R.string.added_in_comparison,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		/**
		 * Same removal steps as removeItemsFromComparisonBundle for a single item, plus a
		 * RemovedEvent; errors get only the default handling.
		 */
		public void onEventMainThread(ComparisonEvents.RemoveEvent event)
		{
			final int[] ids = new int[]
					{
							event.getItem().getId()
					};

			getServer().removeItemsFromComparisonBundle(ids,
					new ServerResponseHandler(ServerOpResponse.class)
					{
						@Override
						protected void onSuccess(Object response)
						{
							for (int id : ids)
							{
								getGlobals().getComparedItems().remove(Integer.valueOf(id));
							}

							List<ComparisonItem> toDelete = new ArrayList<>();
							ComparisonGroup group = null;
							for (ComparisonGroup g : getGlobals().getComparisonGroups())
							{
								for (ComparisonItem item : getGlobals()
										.getComparisonGroupSettings(g.id).getItemComparisonData())
								{
									if (item.item.getId() == ids[0])
									{
										group = g;
										break;
									}
								}
							}

							if (group != null)
							{
								ComparisonGroupSettings groupSettings = getGlobals().getComparisonGroupSettings(group.id);
								for (ComparisonItem item : groupSettings.getItemComparisonData())
								{
									for (int i = 0; i < ids.length; ++i)
									{
										if (item.item.getId() == ids[i])
										{
											toDelete.add(item);
											break;
										}
									}
								}
								groupSettings.getItemComparisonData().removeAll(toDelete);

								if (groupSettings.getItemComparisonData().isEmpty())
								{
									groupSettings.clear();
									getGlobals().getComparisonGroups().remove(group);
								}
								else
								{
									groupSettings.setStaleData(true);
								}
							}

							getGlobals().getUser().qtyCompares -= ids.length;
							updateNavigationMenu();

							EventBus.getDefault().post(new ComparisonEvents.RemovedEvent(event.getItem()));
							Toast.makeText(MainActivity.this, R.string.removed_from_comparison,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * The helper decides per fragment: SHOW makes it the container and refreshes the bar, HIDE
	 * hides the bar, any other result leaves it as is.
	 */
	private void handleBasketSummaryVisibility(Fragment fragment)
	{
		switch (mBasketSummaryHelper.resolveAction(fragment))
		{
		case SHOW:
			mCurrentBasketSummaryContainerFragment = fragment;
			updateBasketSummary();
			break;
		case HIDE:
			setBasketSummaryVisibility(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnHistoryAdd()
	{
		updateNavigationMenu();
	}

	/**
	 * After the message closes, the create screen is popped if it is on top and every feedback
	 * list still held is reloaded.
	 */
	@Override
	public void onFeedbackSend()
	{
		android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
		dialog.setMessage("Сообщение отправлено");
		dialog.setPositiveButton("Ok", (dialog1, which) -> dialog1.dismiss()).setOnDismissListener(dialog12 -> {
            if (mCurrentTopFragment instanceof FeedbackCreateFragment)
            {
                onBackPressed();
            }

            for (Fragment fragment : getSupportFragmentManager().getFragments())
            {
                if (fragment instanceof FeedbackFragment)
                {
                    ((FeedbackFragment) fragment).updateData();
                }
            }
        }).show();
	}

	/**
	 * Clears the user and stored credentials, refreshes the drawer and shows the authentication
	 * error.
	 */
	@Override
	public void showCaptchaCancelDialog() {
		getGlobals().setUser(null);
		SharedPreferencesUtils.eraseUserCredentials(this);
		updateNavigationDrawerUser();
		DialogUtils.showStdErrorDialog(this, getString(R.string.authentication_error), getString(R.string.authentication_error_message));
	}

	@Override
	public void showServerError() {
		DialogUtils.showStdErrorDialog(this, getString(R.string.server_error), getString(R.string.server_is_temporarily_unavailable));
	}

	/**
	 * The VK SDK checks the result first and, on success, passes the token to an EmailAuthFragment
	 * on top; the Facebook callback manager and super then get the same result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken res) {
				if (mCurrentTopFragment instanceof EmailAuthFragment)
				{
					((EmailAuthFragment) mCurrentTopFragment).onTokenReceive(res.accessToken);
				}
			}
			@Override
			public void onError(VKError error) {
				Log.d("", "");
			}
		});
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replays a goHome deferred while paused, and listens for partner auth only while resumed;
	 * onPause unsubscribes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(showHome) {
			goHome();
			showHome = false;
		}

		getServer().setPartnerAuthListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		getServer().unsubscribePartnerCaptchaCancelListener();
	}

	/**
	 * The current screen must implement NetworkAvailableListener; if it does not, or is null, the
	 * exception is caught and printed.
	 */
	private void onNetworkAvailable(boolean connected)
	{
		try
		{
			((NetworkAvailableListener) mCurrentFragment)
					.onNetworkChangeAvailable(connected);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Enters prorogue mode, which updateBasketOrderButton checks, moves the rows through the
	 * basket service and refreshes the summary and button.
	 */
	@Override
	public void prorogueItems(List<BasketRow> items)
	{
		mIsProrogue = true;
		getGlobals().getActiveBasketService().prorogueItems(items);
		updateBasketSummaryData();
		updateBasketOrderButton();
	}

	@Override
	public void returnProroguedItems()
	{
		mIsProrogue = false;
		getGlobals().getActiveBasketService().returnProrogueItem();
		updateBasketSummaryData();
	}

	@Override
	public boolean isProrogue()
	{
		return mIsProrogue;
	}

	/**
	 * True from prorogueItems or prorogueItemsToBookmarks until returnProroguedItems.
	 */
	private boolean mIsProrogue = false;

	@Override
	public void prorogueItemsToBookmarks(List<BasketRow> items, final AsyncTaskListener<Boolean> listener)
	{
		// Items are deleted from the basket only after they are added to bookmarks. The UI
		// refreshes only while the activity is resumed. listener is called without a null check,
		// so it must be non-null.
		mIsProrogue = true;

		List<Item> bookmarkItems = new ArrayList<>();
		for (BasketRow item : items)
		{
			bookmarkItems.add(item.getItem());
		}
		// Step one adds the items to bookmarks; only on its success does step two delete them from
		// the basket. A failure at either step goes to the listener.
		getGlobals().getBookmarks().add(bookmarkItems, new AsyncTaskListener<Boolean>()
		{

			@Override
			public void onComplete(Boolean result)
			{
				if (isResumed)
				{
					updateNavigationMenu();
					updateBasketSummaryData();
				}
				getGlobals().getActiveBasketService().delete(bookmarkItems, new AsyncTaskListener<Boolean>()
				{
					@Override
					public void onComplete(Boolean result)
					{
						listener.onComplete(result);
						if (isResumed)
						{
							updateNavigationMenu();
							Toast.makeText(MainActivity.this, "Товары успешно отложенны в закладки", Toast.LENGTH_LONG).show();
							EventBus.getDefault().post(new MiscEvents.OnUpdateAvailabilityEvent());
						}
					}

					@Override
					public void onException(Exception exception)
					{
						listener.onException(exception);
					}
				});
			}

			@Override
			public void onException(Exception exception)
			{
				listener.onException(exception);
			}
		});
	}

	/**
	 * Shared completion for basket deletes. The basket rows are captured in the constructor, which
	 * runs before the delete call, so analytics can report them afterwards.
	 */
	private class OnDeleteBasketItemsListener implements AsyncTaskListener<Boolean>
	{
		private final List<Item> mItems;
		private final String location;
		private final AsyncTaskListener mListener;
		private final Collection<BasketRow> basketRows = new ArrayList<>();

		private OnDeleteBasketItemsListener(List<Item> items)
		{
			this(items, null, null);
		}

		private OnDeleteBasketItemsListener(List<Item> items,
				String location,
				AsyncTaskListener listener)
		{
			mItems = items;
			this.location = location;
			mListener = listener;

			for(Item item : items)
				basketRows.add(getBasket().getBasketRow(item.getId()));
		}

		@Override
		public void onComplete(Boolean result)
		{
			if (mListener != null)
			{
				mListener.onComplete(result);
			}

			// On a basket list: in order editing an empty basket only refreshes, otherwise
			// availability is fetched again for the shop; in merge mode the items also leave the
			// pending diff; other modes just refresh.
			if (mCurrentFragment instanceof BasketListFragment)
			{
				BasketListFragment fragment = ((BasketListFragment) mCurrentFragment);
				if (fragment.getMode() == BasketListFragment.Mode.ORDER_EDITING)
				{
					if (getGlobals().getBasket().getBasketRows().size() == 0)
					{
						updateBasketFragmentContents();
					}
					else
					{
						updateAvailabilityInShop(fragment.getShop());
					}
				}
				else if (fragment.getMode() == BasketListFragment.Mode.MERGE)
				{
					getGlobals().getBasketDiff().removeItems(
							makeItemIdArray());
					updateBasketFragmentContents();
				}
				else
				{
					updateBasketFragmentContents();
				}
			}

			// Only the first deleted item is announced in RemovedEvent.
			if(mItems.size() > 0)
				EventBus.getDefault().post(
					new BasketEvents.RemovedEvent(mItems.get(0)));

			updateNavigationMenu();

			Utils.tagEvent(MainActivity.this,
					BasketEvent.remove(location, basketRows));

			updateBasketSummary();
			// Deleting the last item while a basket list is on top sends the user home.
			if(getBasket().getTotalAmount() == 0 && mCurrentTopFragment instanceof BasketListFragment) {
				goHome();
			}
		}

		/**
		 * Ids in item order, so items 5 and 9 give {5, 9}.
		 */
		private int[] makeItemIdArray()
		{
			int[] ids = new int[mItems.size()];
			int counter = 0;
			for (Item item : mItems)
			{
				ids[counter++] = item.getId();
			}
			return ids;
		}

		/**
		 * The caller's listener hears the failure first; then a toast shows and a current basket
		 * list is redrawn.
		 */
		@Override
		public void onException(Exception exception)
		{
			if (mListener != null)
			{
				mListener.onException(exception);
			}

			ToastUtils.showBasketUpdateError(getApplicationContext());
			if (mCurrentFragment instanceof BasketListFragment)
			{
				((BasketListFragment) mCurrentFragment).updateList();
			}
		}
	}
}
