/*
 * Robolectric tests that start the app without logging in and check its promotion, shop, static
 * page, contact and about screens. Some checks compare screen contents with the backend's raw
 * replies, fetched through AppHost.asDemoUserElsewhere. Web pages are checked through the HTML
 * last handed to the WebView. The helpers are shared by all three tests: content returns the
 * current main fragment, texts flattens the visible texts of a view, tapRow clicks the list row
 * that shows a given text, and shopDialog finds the shop info dialog while it is showing.
 * Navigation goes through drawer rows, menu items and intents carrying the "drawerextera" extra.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.AboutAppFragment;
import ru.galtavan.mobapp.fragment.ActionDetailsFragment;
import ru.galtavan.mobapp.fragment.ContactsFragment;
import ru.galtavan.mobapp.fragment.PrivacyPolicyFragment;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.SpecialOfferListFragment;
import ru.galtavan.mobapp.fragment.StaticPageFragment;
import ru.galtavan.mobapp.fragment.StaticPagesListFragment;
import ru.galtavan.mobapp.fragment.WebViewFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.fragment.order.shop.ParentCityShopLists;
import ru.galtavan.mobapp.fragment.order.shop.ShopMapFragment;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Promotions, shops, static pages, contacts and about, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PromoShopsPagesJobTest {

    /**
     * Returns whatever fragment occupies content_frame; this is null before any has been placed.
     */
    static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * No deep link is passed. The appearance of the actions button marks that the start screen has
     * been laid out.
     */
    static MainActivity start() {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.button_actions) != null, 20000));
        return a;
    }

    /**
     * Uses List.toString, so the result reads like "[a, b]". The exact-match checks on page lists
     * rely on that form.
     */
    static String texts(View view) {
        return AppHost.visibleTexts(view).toString();
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(ListView list, String text) {
        // Rows are built through the adapter with no recycled view, so rows that are scrolled off
        // screen can still be found.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The first row whose texts contain the text wins.
            if (texts(row).contains(text)) {
                // The click is given the row's position and id, as a real tap would be, and is
                // pumped so the screen change is handled before the helper returns.
                list.performItemClick(row, i, adapter.getItemId(i));
                AppHost.pump();
                return;
            }
        }
        // If no row matches, the error lists the whole list's texts.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Only a shop dialog that is currently showing counts. Null means that none is showing, which
     * the map scan uses as its signal to keep tapping.
     */
    static ShopInfoDialogFragment shopDialog(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopInfoDialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) return (ShopInfoDialogFragment) f;
        }
        return null;
    }

    /**
     * Reads the HTML that was last passed to loadDataWithBaseURL, because these screens load pages
     * from strings rather than URLs.
     */
    static String webData(View webView) {
        return Shadows.shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void offersByCategoryAnOffersPageAndTheItemOfTheDay() {
        // The hits tab is on the start screen, so no navigation is needed.
        MainActivity a = start();
        // the hits tab opens with the backend's item of the day, marked as such
        String ofTheDay = AppHost.asDemoUserElsewhere("GET", "promo/item-of-the-day", null);
        // Waiting for at least two cards lets the test check both that the first card is labelled
        // and that the second is not.
        assertTrue(AppHost.pumpUntil(() -> {
            RecyclerView hits = a.findViewById(R.id.items_recycler_view);
            return hits != null && hits.getChildCount() > 1;
        }, 20000));
        RecyclerView hits = a.findViewById(R.id.items_recycler_view);
        View first = hits.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.item_title)).getText().toString();
        assertTrue(name, ofTheDay.contains("\"name\":\"" + name + "\""));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_of_day_label).getVisibility());
        assertEquals(View.GONE, hits.getChildAt(1).findViewById(R.id.item_of_day_label).getVisibility());

        // special offers: all, then one category, then an offer's page
        a.findViewById(R.id.button_actions).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof SpecialOfferListFragment
                && texts(a.findViewById(R.id.action_list)).contains("Дни кухонной техники"), 20000));
        assertTrue(texts(a.findViewById(R.id.action_list)).contains("Набор бит в подарок"));
        Spinner categories = a.findViewById(R.id.actions_categories);
        // The spinner fills in after the offers load. Position 2 of its three entries narrows the
        // list to the tool offer alone.
        assertTrue(AppHost.pumpUntil(() -> categories.getAdapter().getCount() == 3, 10000));
        categories.setSelection(2);
        ListView offers = a.findViewById(R.id.action_list);
        assertTrue(AppHost.pumpUntil(() -> texts(offers).contains("Набор бит в подарок")
                && !texts(offers).contains("Дни кухонной техники"), 10000));
        // Opening an offer shows its page, built as HTML with the title and the offer's validity
        // period.
        tapRow(offers, "Набор бит в подарок");
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ActionDetailsFragment, 10000));
        String page = webData(a.findViewById(R.id.webview));
        assertTrue(page, page.contains("<h1>Набор бит в подарок</h1><p>15-02-2024 00:00:00 - 31-12-2030 23:59:59</p>"));
    }

    @Test
    public void shopsOfTheCityAndRegionWithTimetablesOnTheMapAndDialled() {
        MainActivity a = start();
        // Drawer row 10 opens the shop lists, which are split into a city tab and a region tab.
        AppHost.openDrawerRow(a, 10);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ParentCityShopLists
                && texts(a.findViewById(R.id.city_pager)).contains("ул. Тверская, 15"), 20000));
        assertEquals("Москве", ((TextView) a.findViewById(R.id.first_tab)).getText().toString());
        assertEquals("Московской области", ((TextView) a.findViewById(R.id.second_tab)).getText().toString());
        ViewPager pager = a.findViewById(R.id.city_pager);
        // The test moves to the region page and checks it, then returns to the city page so its
        // list is the one searched next.
        pager.setCurrentItem(1);
        AppHost.pump();
        assertTrue(texts(pager).contains("Зеленоград, корп. 1106"));
        pager.setCurrentItem(0);
        AppHost.pump();

        // a shop's info: address, phone and both timetables; "call" dials it
        ListView shops = null;
        // The pager may hold more than one page view, so the list that shows the address is picked
        // by its text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains("ул. Тверская, 15")) shops = (ListView) pager.getChildAt(i);
        }
        tapRow(shops, "ул. Тверская, 15");
        // The tap opens the shop dialog asynchronously, hence the wait.
        assertTrue(AppHost.pumpUntil(() -> shopDialog(a) != null, 10000));
        Dialog dialog = shopDialog(a).getDialog();
        String info = texts(dialog.getWindow().getDecorView());
        assertTrue(info, info.contains("+7 (495) 150-00-11") && info.contains("пн-вс 10:00-21:00")
                && info.contains("пн-пт 09:00-18:00"));
        dialog.findViewById(R.id.call_me).performClick();
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI encodes spaces as %20, so they are restored before the comparison.
        assertEquals("tel:+7 (495) 150-00-11", dial.getData().toString().replace("%20", " "));
        // Dismissing the dialog first means a dialog found during the map scan can only come from
        // a pin.
        shopDialog(a).dismiss();
        AppHost.pump();

        // the map: a tap on a pin opens that shop's info
        Shadows.shadowOf(a).clickMenuItem(R.id.order_show_shop_map);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ShopMapFragment, 10000));
        // The map is taken to be the first child of the map fragment's root view.
        View map = ((ViewGroup) content(a).getView()).getChildAt(0);
        assertTrue(AppHost.pumpUntil(() -> map.getWidth() > 0, 10000));
        // The condition is never true, so this simply pumps for one second to let the pins be
        // placed; the result is ignored.
        AppHost.pumpUntil(() -> false, 1000);
        // The map is tapped on a 30-pixel grid, one press and release per point, until a shop
        // dialog appears. For example, a 300 by 600 map allows up to 10 by 20, or 200, taps.
        for (int y = 0; y < map.getHeight() && shopDialog(a) == null; y += 30) {
            for (int x = 0; x < map.getWidth() && shopDialog(a) == null; x += 30) {
                long t = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                AppHost.pump();
            }
        }
        // Fails if no point on the grid hit a pin.
        assertNotNull(shopDialog(a));
        assertTrue(texts(shopDialog(a).getDialog().getWindow().getDecorView()).contains("Часы работы"));
    }

    @Test
    public void pageTreesTheirPagesContactsAndAboutTheApp() {
        MainActivity a = start();
        // Instrumentation delivers new intents to the running activity the way the system would.
        Instrumentation host = new Instrumentation();
        // about, services and help (drawer actions 10, 11, 12 of the "drawerextera" intent)
        host.callActivityOnNewIntent(a, new Intent(a, MainActivity.class).putExtra("drawerextera", 11));
        // The services tree lists exactly its two pages, in this order.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof StaticPagesListFragment
                && texts(content(a).getView()).equals("[Сборка и установка, Покупка в кредит]"), 10000));
        host.callActivityOnNewIntent(a, new Intent(a, MainActivity.class).putExtra("drawerextera", 12));
        assertTrue(AppHost.pumpUntil(() -> texts(content(a).getView()).contains("Самовывоз"), 10000));
        List<String> help = AppHost.visibleTexts(content(a).getView());
        // The help tree lists its pages with each section title directly followed by its first
        // page.
        assertEquals(help.indexOf("Заказ") + 1, help.indexOf("Самовывоз"));
        assertEquals(help.indexOf("Бонусы XXL") + 1, help.indexOf("Как потратить бонусы"));
        host.callActivityOnNewIntent(a, new Intent(a, MainActivity.class).putExtra("drawerextera", 10));
        // The about tree is checked for exactly its two pages before one of them is opened.
        assertTrue(AppHost.pumpUntil(() -> texts(content(a).getView()).equals("[История, Вакансии]"), 10000));
        tapRow((ListView) content(a).getView(), "История");
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof StaticPageFragment
                && Shadows.shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadDataWithBaseURL() != null, 10000));
        // The page must load exactly this HTML, with nothing around it.
        assertEquals("<h1>История</h1><p>От первого магазина до сети в трёх регионах.</p>", webData(a.findViewById(R.id.browser)));

        // contacts of the city: dial and write
        AppHost.openDrawerRow(a, 14);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ContactsFragment, 10000));
        ListView contacts = (ListView) content(a).getView();
        tapRow(contacts, "+7 (495) 150-00-01");
        // A phone row starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        tapRow(contacts, "Отдел доставки");
        Intent mail = Shadows.shadowOf(a).getNextStartedActivity();
        // A department row starts an intent whose URI form, which includes its data and extras,
        // holds the department's e-mail address.
        assertTrue(String.valueOf(mail), mail.toUri(0).contains("delivery@shop.example"));

        // about the app: the privacy policy and a social page
        AppHost.openDrawerRow(a, 19);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof AboutAppFragment, 10000));
        a.findViewById(R.id.privacy_policy_view).performClick();
        // The policy counts as loaded once the loading indicator is gone.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof PrivacyPolicyFragment
                && a.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
        String policy = Shadows.shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadDataWithBaseURL().data;
        String held = AppHost.asDemoUserElsewhere("GET", "pages/privacy-policy", null);
        // Everything in the loaded page after the first "?>" must appear in the backend's reply
        // for the policy.
        assertTrue(policy, held.contains(policy.substring(policy.indexOf("?>") + 2)));
        // Going back must return to the about screen, so the social link is tapped from there.
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof AboutAppFragment, 10000));
        a.findViewById(R.id.social_vk).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof WebViewFragment, 10000));
        // The social link opens inside the app's WebViewFragment, loading the address as a URL
        // rather than as HTML data.
        assertEquals("https://vk.com/shopexample",
                Shadows.shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadedUrl());
    }
}
