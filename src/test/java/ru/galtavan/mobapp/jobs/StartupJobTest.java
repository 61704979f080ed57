/*
 * Robolectric tests that launch the app through AppHost and drive it as a user would. Each wait is
 * AppHost.pumpUntil: it pumps until a predicate over the fragment in the content frame holds or
 * WAIT passes, and the tests assert on the boolean it returns. start() is the common entry;
 * several tests then answer the first-launch city dialog with answerCityQuestion before doing
 * anything else. Tests that redirect the API overwrite the "galtavan.api.url" system property and
 * put back the local backend's baseUrl in a finally block, so the change does not outlive the
 * test. content, texts and drawerRow read the current screen and the drawer rows by view type.
 */
package ru.galtavan.mobapp.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.RootCatalogFragment;
import ru.galtavan.mobapp.activity.BootstrapActivity;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.communication.ServerController;
import ru.galtavan.mobapp.fragment.ActionDetailsFragment;
import ru.galtavan.mobapp.fragment.CatalogLevel2Fragment;
import ru.galtavan.mobapp.fragment.CityListFragment;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.fragment.SpecialOfferListFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.ResponseCatcher;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, home screen, drawer, city selection, deep links, connectivity, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {

    /**
     * Time bound handed to every AppHost.pumpUntil wait in this class; the launch itself gets its
     * own larger bound.
     */
    private static final long WAIT = 20000;

    /**
     * Null while no fragment is attached to the content frame, which is why the waits test
     * instanceof rather than calling methods on the result.
     */
    static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static List<String> texts(Fragment f) {
        return AppHost.visibleTexts(f.getView());
    }

    /** Launches the app and waits for the home screen with its banners and popular categories. */
    static MainActivity start() {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // Waiting for MainFragment alone is not enough: the categories recycler and the banner
        // pager must also have laid-out children, because homeScreen clicks getChildAt(0) and
        // getChildAt(1) on them right after start() returns.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MainFragment
                && ((RecyclerView) a.findViewById(R.id.categories_recycler)).getChildCount() > 0
                && ((ViewPager) a.findViewById(R.id.advert)).getChildCount() > 0, WAIT));
        return a;
    }

    /** Answers the first launch's "is your city X?" question; returns its text. */
    static String answerCityQuestion(int button) {
        // The latest alert dialog is taken from Robolectric's shadow, and it must still be
        // showing, so a dialog that was already dismissed cannot pass; AppHost.pump after the
        // click lets the answer's effects start before the text is returned.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(button).performClick();
        AppHost.pump();
        return text;
    }

    static void back(MainActivity a) {
        // Only for screens opened from the home screen, since the assertion expects MainFragment
        // back on top after one back press.
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MainFragment, WAIT));
    }

    /** The text of the drawer row of a NavigationMenuAdapter view type. */
    static String drawerRow(MainActivity a, int viewType) {
        // Takes the first row whose view type matches, inflates it fresh with getView(i, null,
        // list) and joins its visible texts with spaces; returns null when no row has that type.
        // For example, type 2 reads "Город: <name>" in the city-change test.
        ListView list = a.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) {
                return String.join(" ", AppHost.visibleTexts(adapter.getView(i, null, list)));
            }
        }
        return null;
    }

    /** Home screen [2]: goods on the three tabs, a banner and a popular category open what they point at, the buttons open special offers and the catalog. */
    @Test
    public void homeScreen() {
        MainActivity a = start();
        answerCityQuestion(DialogInterface.BUTTON_POSITIVE);
        // The child fragments are read once and indexed like the tabs: tab i's goods are looked
        // for in tabs.get(i), so the test relies on the child manager listing them in tab order.
        List<Fragment> tabs = ((MainFragment) content(a)).getChildFragmentManager().getFragments();
        String[] goods = {"Товар дня", "Холодильник Норда Frost 360", "Перфоратор Гранит ГР-24 SDS-plus"};
        for (int i = 0; i < 3; i++) {
            ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(i).select();
            // Copied into locals because the lambda below may capture only effectively final
            // values, and i changes.
            Fragment tab = tabs.get(i);
            String name = goods[i];
            assertTrue(name, AppHost.pumpUntil(() -> texts(tab).contains(name), WAIT));
        }

        ((ViewPager) a.findViewById(R.id.advert)).getChildAt(0).performClick();
        // Besides the fragment, the wait needs the WebView to have received loadDataWithBaseURL,
        // because getLastLoadDataWithBaseURL is null until then and the next line dereferences it.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ActionDetailsFragment
                && shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null, WAIT));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Неделя смартфонов"));
        back(a);

        RecyclerView categories = a.findViewById(R.id.categories_recycler);
        // The second popular category is the one clicked, so its first visible text fixes which
        // level-3 list is expected.
        assertEquals("Ноутбуки", AppHost.visibleTexts(categories.getChildAt(1)).get(0));
        categories.getChildAt(1).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof Level3Fragment
                && texts(content(a)).contains("Ноутбук Кронос 15 Pro"), WAIT));
        back(a);

        a.findViewById(R.id.button_actions).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof SpecialOfferListFragment
                && texts(content(a)).contains("Дни кухонной техники"), WAIT));
        back(a);

        a.findViewById(R.id.catalog_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof RootCatalogFragment
                && texts(content(a)).contains("Инструменты"), WAIT));
    }

    /**
     * Start-up [1] and city selection [26]: the first launch asks about the city the backend
     * guessed; "no" opens the regions, a locality of another region is chosen, and the home
     * screen's prices and the drawer follow the new city.
     */
    @Test
    public void firstLaunchCityQuestionAndCityChange() {
        MainActivity a = start();
        Context c = RuntimeEnvironment.getApplication();
        City guessed = a.getGlobals().getSelectedCity();
        assertNotNull(guessed);
        assertEquals(guessed.getId(), SharedPreferencesUtils.getUserCityId(c));
        assertTrue(a.getGlobals().getCategoryList().size() > 0);
        assertTrue(ServerController.getInstance(c).IsLoggedAsPartner());
        // The first home tab and its price text are captured before the city changes, so the later
        // wait can prove the price was reloaded for the new city.
        Fragment hits = ((MainFragment) content(a)).getChildFragmentManager().getFragments().get(0);
        assertTrue(AppHost.pumpUntil(() -> hits.getView().findViewById(R.id.item_price) != null, WAIT));
        String price = ((TextView) hits.getView().findViewById(R.id.item_price)).getText().toString();

        // Answering "no" both returns the question's text for the check and opens the region list.
        assertEquals("Ваш город — " + guessed.getName() + "?", answerCityQuestion(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof CityListFragment, WAIT));
        ListView regions = a.findViewById(R.id.city_list);
        // The first region other than the guessed one that has child cities is picked, so that
        // clicking it opens a second list of localities; the loop stops once pick is set.
        int pick = -1;
        for (int i = 0; i < regions.getAdapter().getCount() && pick < 0; i++) {
            City region = (City) regions.getAdapter().getItem(i);
            if (region.getId() != guessed.getId() && region.getChildCities() != null) pick = i;
        }
        regions.performItemClick(regions.getAdapter().getView(pick, null, regions), pick, pick);
        // The same fragment class stays on top, so a new ListView instance, not the fragment type,
        // shows that the localities have replaced the regions.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof CityListFragment && a.findViewById(R.id.city_list) != regions, WAIT));
        ListView localities = a.findViewById(R.id.city_list);
        // The locality at position 1 is read before the click, so its name and id can be checked
        // after the list has gone.
        City locality = (City) localities.getAdapter().getItem(1);
        localities.performItemClick(localities.getAdapter().getView(1, null, localities), 1, 1);

        // hits.getView() is checked for null first because the tab's view is recreated when the
        // home screen returns.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MainFragment && hits.getView() != null
                && hits.getView().findViewById(R.id.item_price) != null
                && !price.equals(((TextView) hits.getView().findViewById(R.id.item_price)).getText().toString()), WAIT));
        // The drawer's city row, the stored city id, the server's last city and the cleared
        // first-launch flag must all follow the chosen locality.
        assertEquals("Город: " + locality.getName(), drawerRow(a, 2));
        assertEquals(locality.getId(), SharedPreferencesUtils.getUserCityId(c));
        assertEquals(locality.getId(), a.getServer().getLastSelectedCityId());
        assertTrue(!SharedPreferencesUtils.isFirstLaunch(c));
    }

    /** Start-up [1]: the partner login is tried 6 times (1 + 5 retries), then "server temporarily unavailable" shows. */
    @Test
    public void partnerLoginFailureShowsServerUnavailable() throws Exception {
        AtomicInteger partnerLogins = new AtomicInteger();
        // Bound to loopback on port 0, so the system picks a free port; every path answers 503,
        // and only paths ending in auth/partner are counted.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("auth/partner")) partnerLogins.incrementAndGet();
            // the body is left unread, so no connection is kept for a next try to find closed
            ex.getResponseHeaders().add("Connection", "close");
            // A length of -1 tells the HttpServer that the response has no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // Saved so the finally block can point the app back at the working backend.
        String api = AppHost.startBackend().baseUrl();
        System.setProperty("galtavan.api.url", "http://127.0.0.1:" + down.getAddress().getPort() + "/api/");
        try {
            // BootstrapActivity runs the partner login; the dialog is awaited before the count is
            // read, so all retries have finished.
            BootstrapActivity b = (BootstrapActivity) AppHost.launch(null, BootstrapActivity.class, 5000);
            assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(b.getString(R.string.server_is_temporarily_unavailable), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            assertEquals(6, partnerLogins.get());
            // No activity was started from BootstrapActivity after the failure.
            assertTrue(shadowOf(b).getNextStartedActivity() == null);
        } finally {
            System.setProperty("galtavan.api.url", api);
            down.stop(0);
        }
    }

    /**
     * Start-up [1] and drawer: stored e-mail credentials log the user in at start, here into a
     * backend session that is still signed in (as after a restart); the drawer's counters show
     * what the account holds on the backend, and every row the drawer offers opens its screen.
     */
    @Test
    public void autoLoginAndDrawer() throws Exception {
        Server server = ServerController.getInstance(RuntimeEnvironment.getApplication()).getServer();
        // The block uses a sync partner login and waits on a ResponseCatcher; AppHost.offMain runs
        // it and returns the ParsedResponse it yields.
        ParsedResponse signedIn = AppHost.offMain(() -> {
            server.doPartnerLoginSync("before-restart");
            ResponseCatcher login = new ResponseCatcher();
            server.postTokenAuth("vk-demo-token", "vkontakte", login);
            return login.waitForResults();
        });
        assertTrue(signedIn.isResponseSuccessful(User.class));
        // A basket row of two pieces and one compared item are added by another client of the demo
        // account, so the drawer's "2 " and "Сравнение 1" can only come from the backend.
        AppHost.asDemoUserElsewhere("POST", "basket/add", "{\"rows\":[{\"itemId\":2103,\"amount\":2}]}");
        AppHost.asDemoUserElsewhere("POST", "comparison/items", "{\"itemId\":1011}");
        // Credentials are stored before start(), so the login at start-up uses them.
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(),
                new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = start();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn() && !a.getGlobals().getBasket().isEmpty(), WAIT));
        answerCityQuestion(DialogInterface.BUTTON_POSITIVE);

        // The account is fetched from the backend to derive the expected bonus and ready-order
        // texts instead of fixing them.
        JSONObject user = new JSONObject(AppHost.asDemoUserElsewhere("GET", "user", null));
        assertTrue(drawerRow(a, 5).startsWith("Петров Иван"));
        assertEquals("Бонусный счёт " + PriceFormatter.getFormattedPrice(user.getInt("xxlBonus")), drawerRow(a, 6));
        assertTrue(drawerRow(a, 4).startsWith("2 "));
        assertEquals("Сравнение 1", drawerRow(a, 15));
        int ready = user.getInt("readyOrders");
        // The orders row shows a count only when it is non-zero: "Мои заказы" for 0, "Мои заказы
        // 3" for 3.
        assertEquals(ready == 0 ? "Мои заказы" : "Мои заказы " + ready, drawerRow(a, 8));

        // Maps drawer view types to a regex over the opened fragment's simple name, applied with
        // String.matches, so type 10 accepts either the parent or the child city shop list.
        Map<Integer, String> screens = new HashMap<>();
        screens.put(5, "ProfileFragment");
        screens.put(2, "CityListFragment");
        screens.put(6, "XXLBonus");
        screens.put(4, "BasketListFragment");
        screens.put(7, "BookmarksFragment");
        screens.put(17, "WhatsWithMyOrderFragment");
        screens.put(15, "ItemComparisonFragment");
        screens.put(8, "MyOrdersFragment");
        screens.put(21, "FeedbackFragment");
        screens.put(10, "(Parent|Child)CityShopLists");
        screens.put(14, "ContactsFragment");
        screens.put(19, "AboutAppFragment");
        screens.put(20, "ItemsHistoryFragment");
        ListAdapter rows = ((ListView) a.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            int type = rows.getItemViewType(i);
            // Disabled rows and types 9 and 16 are skipped; type 16 is opened after the loop and
            // must lead back to the home screen.
            if (!rows.isEnabled(i) || type == 16 || type == 9) continue;
            // remove makes each type match once: a second row of the same type gets null and
            // fails, and whatever stays in the map lists rows the drawer did not offer.
            String screen = screens.remove(type);
            assertNotNull("row type " + type, screen);
            AppHost.openDrawerRow(a, type);
            assertTrue(screen, AppHost.pumpUntil(() -> content(a).getClass().getSimpleName().matches(screen)
                    && content(a).getView() != null, WAIT));
        }
        AppHost.openDrawerRow(a, 16);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MainFragment, WAIT));
        // Removed whether or not the row appeared, so its absence does not fail the final check.
        screens.remove(20); // offered once something was viewed
        assertTrue("rows not offered: " + screens, screens.isEmpty());
    }

    /** Deep links [29]: galtavan://good?id=N through BootstrapActivity opens the item card over the home screen. */
    @Test
    public void deepLinkOpensTheItemCard() {
        // The link is handed to the launch as its data Uri; the back press then has to land on the
        // home screen, so the card opened above it.
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=2104"), MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment
                && texts(content(a)).contains("Чайник Норда Smart"), WAIT));
        back(a);
    }

    /** Connectivity [31]: a screen that failed to load while the network was gone loads when it comes back. */
    @Test
    public void regainedNetworkReloadsTheCurrentScreen() throws Exception {
        MainActivity a = start();
        answerCityQuestion(DialogInterface.BUTTON_POSITIVE);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        String api = AppHost.startBackend().baseUrl();
        // A free loopback port is taken and closed at once, so the API points at a port where
        // nothing listens.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int deadPort = closed.getLocalPort();
        closed.close();
        try {
            // The active network is removed and the broadcast sent, so the app learns of the loss
            // before the catalog is opened.
            shadowOf(cm).setActiveNetworkInfo(null);
            System.setProperty("galtavan.api.url", "http://127.0.0.1:" + deadPort + "/api/");
            a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            a.findViewById(R.id.catalog_btn).performClick();
            // The root catalog is expected to show its entries even with the API unreachable; only
            // the level-2 screen opened below depends on the failed request.
            assertTrue(AppHost.pumpUntil(() -> content(a) instanceof RootCatalogFragment
                    && texts(content(a)).contains("Электроника"), WAIT));
            ListView main = (ListView) content(a).getView();
            main.performItemClick(main.getAdapter().getView(0, null, main), 0, 0);
            assertTrue(AppHost.pumpUntil(() -> content(a) instanceof CatalogLevel2Fragment && content(a).isResumed(), WAIT));
            // Always false, so it just pumps for the whole bound and lets the failed load settle
            // before absence is checked.
            AppHost.pumpUntil(() -> false, 500);
            assertTrue(!texts(content(a)).contains("Компьютеры"));
        } finally {
            // Restored before the network returns, so the reload triggered by the broadcast
            // reaches the working backend.
            System.setProperty("galtavan.api.url", api);
        }
        // A connected Wi-Fi network plus the broadcast stand for the network coming back; the
        // level-2 screen still on top must then show "Компьютеры".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.pumpUntil(() -> texts(content(a)).contains("Компьютеры"), WAIT));
    }
}
