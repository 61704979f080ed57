/*
 * Drives the app under Robolectric through the demo user's order and feedback flows, against the
 * backend that AppHost starts. Public static helpers do the groundwork: they log in from stored
 * credentials, place an order through the Server call and find the My orders tabs, rows and
 * details inside the fragment held by content_frame. The tests chain these helpers. Every server
 * reply arrives asynchronously, so each step polls with AppHost.pumpUntil and fails its assertion
 * if the condition does not hold before the timeout.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.fragment.FeedbackFragment;
import ru.galtavan.mobapp.fragment.FeedbackMessagesFragment;
import ru.galtavan.mobapp.fragment.MyOrdersFragment;
import ru.galtavan.mobapp.fragment.ShopInfoDialogFragment;
import ru.galtavan.mobapp.fragment.orders.MyOrdersListFragment;
import ru.galtavan.mobapp.fragment.orders.MyOrdersListFragment.OrdersType;
import ru.galtavan.mobapp.fragment.orders.OrderDetailsFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.model.feedbackinfo.FeedbackInfo;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.ui.order.whats_with_my_order.InfoFragment;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My orders, "what's with my order" and feedback, from the app's start as the demo user. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFeedbackJobTest {

    /** The first of the demo user's two issued orders that the backend's data.json holds. */
    public static final String ISSUED_ORDER = "40000001";

    /** Starts the app with the demo user's stored credentials, as after an earlier login. */
    public static MainActivity startLoggedIn() {
        // The credentials are stored before the launch, so the app starts as the demo user without
        // showing a login screen; the wait below confirms the login.
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(),
                new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // isUserLoggedIn becomes true only once the login request has completed, so without this
        // wait the caller could act as a guest.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn(), 30000));
        return a;
    }

    /** A pickup order of one item at shop 1, through the Server call the checkout makes (SMS code step included). */
    public static Order placeOrder(MainActivity a, int itemId) {
        Item item = new Item();
        item.setId(itemId);
        ArrayList<BasketRow> rows = new ArrayList<>(Arrays.asList(new BasketRow(item, 1)));
        // The first attempt sends no SMS code. If the reply is not a placed order, the code the
        // backend last sent to this phone is fetched and sent on the second attempt. This covers
        // both a backend that accepts without a code and one that demands it; two failures end in
        // the AssertionError below.
        String code = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            // Each attempt gets a fresh reference, so the wait sees only this attempt's reply and
            // not the previous one.
            AtomicReference<Object> reply = new AtomicReference<>();
            a.getServer().postConfirmOrder(code, 1, 0, false, null, "9161234567", null, rows, (ok, data) -> reply.set(data));
            assertTrue(AppHost.pumpUntil(() -> reply.get() != null, 10000));
            // Any other reply, including an Order whose status is null, counts as not placed and
            // leads to the SMS-code retry.
            if (reply.get() instanceof Order && ((Order) reply.get()).getStatus() != null) {
                return (Order) reply.get();
            }
            code = AppHost.startBackend().lastSmsCode("9161234567");
        }
        throw new AssertionError("the order was not placed");
    }

    public static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns null while the content is not MyOrdersFragment, and also when no child list fragment
     * matches the type. The match compares the "order_type" argument with the enum's ordinal, so
     * the tab must store it as an ordinal.
     */
    public static MyOrdersListFragment tab(MainActivity a, OrdersType type) {
        if (!(content(a) instanceof MyOrdersFragment)) {
            return null;
        }
        for (Fragment f : content(a).getChildFragmentManager().getFragments()) {
            if (f instanceof MyOrdersListFragment && f.getArguments().getInt("order_type") == type.ordinal()) {
                return (MyOrdersListFragment) f;
            }
        }
        return null;
    }

    /** The row of an order in a loaded tab, or null. */
    public static View row(MainActivity a, OrdersType type, String formattedId) {
        // Returns null until the tab exists, has loaded and has a ListView, so callers can poll it
        // with pumpUntil.
        MyOrdersListFragment f = tab(a, type);
        if (f == null || !f.isDataLoaded() || f.getListView() == null) {
            return null;
        }
        ListView list = f.getListView();
        // Every adapter position is rendered fresh with a null convertView instead of reading the
        // list's children, so rows outside the visible area are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (AppHost.visibleTexts(v).contains("Заказ № " + formattedId)) {
                return v;
            }
        }
        return null;
    }

    /** Opens an order's details from its row in the current tab and waits for the backend's data. */
    public static View openDetails(MainActivity a, Order order) {
        // Opens the drawer row whose content the next wait expects to be the current-orders tab of
        // My orders.
        AppHost.openDrawerRow(a, 8);
        assertTrue(AppHost.pumpUntil(() -> row(a, OrdersType.CURRENT_ORDERS, order.getFormattedId()) != null, 10000));
        // The row is looked up again, since the lambda's result above is not kept.
        row(a, OrdersType.CURRENT_ORDERS, order.getFormattedId()).findViewById(R.id.summary_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> detailsShown(a), 10000));
        return content(a).getView();
    }

    public static boolean detailsShown(MainActivity a) {
        // The fragment alone is not enough: only a visible order_details_view counts as shown,
        // which is what openDetails and the prolong wait rely on to know the backend's data is in.
        return content(a) instanceof OrderDetailsFragment && content(a).getView() != null
                && content(a).getView().findViewById(R.id.order_details_view).getVisibility() == View.VISIBLE;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when the latest one has been dismissed, or when it has no
        // standard message view.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    @Test
    public void myOrdersListDetailsProlongAndCancel() {
        MainActivity a = startLoggedIn();
        Order order = placeOrder(a, 3001);

        View details = openDetails(a, order);
        // The storage date is captured before prolonging, so the later wait can tell when the
        // reloaded details show a different date.
        String until = text(details, R.id.available_for);
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("Готов к выдаче", "Хранится до " + order.getFormattedStorageUntilDate(),
                order.getBasketAddress(), order.getShopPhone(), order.getCartInfo().getGoods().get(0).getName())));
        details.findViewById(R.id.call_me).performClick();
        // getNextStartedActivity pops the intent the call button started, so the assertions below
        // see this intent only.
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + order.getShopPhone(), dial.getDataString());
        details.findViewById(R.id.order_address_layout).performClick();
        // The shop info dialog is only checked for appearing by its tag, then dismissed before the
        // next clicks on the details.
        assertTrue(AppHost.pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag(ShopInfoDialogFragment.TAG) != null, 5000));
        ((ShopInfoDialogFragment) a.getSupportFragmentManager().findFragmentByTag(ShopInfoDialogFragment.TAG)).dismiss();

        // prolong: the backend keeps the order 3 days longer, the reloaded details show it
        details.findViewById(R.id.prolong_order).performClick();
        // content(a) is read again on each poll because the details reload after prolonging; only
        // a storage text that differs from until passes.
        assertTrue(AppHost.pumpUntil(() -> detailsShown(a) && !text(content(a).getView(), R.id.available_for).equals(until), 10000));
        assertEquals("Срок хранения заказа продлён", ShadowToast.getTextOfLatestToast());

        // cancel: confirmed in the dialog, the list comes back without the order, which moves to the completed tab
        content(a).getView().findViewById(R.id.cancel_order).performClick();
        // The pump lets the confirmation dialog appear before its positive button is clicked.
        AppHost.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab must have reloaded before the absence check; on a tab not yet loaded, row would
        // return null and the assertion would pass for the wrong reason.
        assertTrue(AppHost.pumpUntil(() -> tab(a, OrdersType.CURRENT_ORDERS) != null && tab(a, OrdersType.CURRENT_ORDERS).isDataLoaded(), 10000));
        assertNull(row(a, OrdersType.CURRENT_ORDERS, order.getFormattedId()));
        content(a).getView().findViewById(R.id.second_tab).performClick();
        assertTrue(AppHost.pumpUntil(() -> row(a, OrdersType.COMPLETED_ORDERS, order.getFormattedId()) != null, 10000));
        content(a).getView().findViewById(R.id.third_tab).performClick();
        // The unredeemed tab is only required to load.
        assertTrue(AppHost.pumpUntil(() -> tab(a, OrdersType.UNREDEEMED_ORDERS).isDataLoaded(), 10000));
    }

    /** A page of My orders that fails (the session ended on the server) loads when its tab is shown again. */
    @Test
    public void aFailedOrdersPageLoadsWhenItsTabIsShownAgain() {
        MainActivity a = startLoggedIn();
        AtomicReference<Object> reply = new AtomicReference<>();
        // The session ends on the server while the app's globals still say logged in, so the next
        // orders request fails.
        a.getServer().logoutUser((ok, data) -> reply.set(data));
        assertTrue(AppHost.pumpUntil(() -> reply.get() != null, 10000));
        AppHost.openDrawerRow(a, 8);
        // String.valueOf turns a null message into "null", so the wait keeps polling until an
        // error dialog is actually on screen.
        assertTrue(AppHost.pumpUntil(() -> String.valueOf(dialogMessage()).startsWith("На сервере произошла ошибка"), 10000));
        // The reference is cleared so the wait below passes only on the login's reply, not the
        // logout's.
        reply.set(null);
        a.getServer().doUserEmailLogin("demo@shop.example", "demo12345", (ok, data) -> reply.set(data));
        assertTrue(AppHost.pumpUntil(() -> reply.get() != null, 10000));
        // Switching to the second tab and back shows the failed first tab again, which must then
        // load with the renewed session.
        content(a).getView().findViewById(R.id.second_tab).performClick();
        AppHost.pump();
        content(a).getView().findViewById(R.id.first_tab).performClick();
        assertTrue(AppHost.pumpUntil(() -> tab(a, OrdersType.CURRENT_ORDERS).isDataLoaded(), 10000));
    }

    /** A guest looks up a user's order by its number. */
    @Test
    public void orderStatusByNumber() {
        // Starts as a guest, with no stored credentials.
        MainActivity a = LoginJobTest.start();
        AppHost.openDrawerRow(a, 17);
        ((EditText) content(a).getView().findViewById(R.id.order_number_edit)).setText(ISSUED_ORDER);
        content(a).getView().findViewById(R.id.request_info_btn).performClick();
        // The status text is empty until the backend answers, so a non-empty status marks the
        // loaded result.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof InfoFragment && content(a).getView() != null
                && text(content(a).getView(), R.id.status).length() > 0, 10000));
        assertTrue(AppHost.visibleTexts(content(a).getView()).containsAll(Arrays.asList("Выдан", "Москва, ул. Тверская, 15", "+7 (495) 150-00-11")));

        // Back returns to the number form for the second lookup.
        a.onBackPressed();
        AppHost.pump();
        ((EditText) content(a).getView().findViewById(R.id.order_number_edit)).setText("99999999");
        content(a).getView().findViewById(R.id.request_info_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> "Заказ с таким номером не найден".equals(dialogMessage()), 10000));
    }

    @Test
    public void feedbackClaimsNewClaimThreadAndRating() {
        MainActivity a = startLoggedIn();
        // The wait expects FeedbackFragment with the demo user's answered claim listed.
        AppHost.openDrawerRow(a, 21);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof FeedbackFragment
                && AppHost.visibleTexts(content(a).getView()).contains("Поступление ожидается на следующей неделе."), 10000));

        // a new claim: name, e-mail and phone come filled from the profile
        Shadows.shadowOf(a).clickMenuItem(R.id.feedback_create);
        AppHost.pump();
        View form = content(a).getView();
        assertEquals("demo@shop.example", text(form, R.id.email));
        // nanoTime makes the message unique to this run, so the later contains check finds this
        // claim and not one left by an earlier run.
        String message = "Где мой заказ " + System.nanoTime() + "?";
        Shadows.shadowOf(a).setCurrentFocus(form.findViewById(R.id.message)); // the user's tap, as the host reports it
        ((EditText) form.findViewById(R.id.message)).setText(message);
        ((EditText) form.findViewById(R.id.order)).setText(ISSUED_ORDER);
        form.findViewById(R.id.send).performClick();
        assertTrue(AppHost.pumpUntil(() -> "Сообщение отправлено".equals(dialogMessage()), 10000));
        // button1 is the dialog's positive button; pressing it returns to the claims list.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof FeedbackFragment
                && AppHost.visibleTexts(content(a).getView()).contains(message), 10000));

        // the thread of the answered claim, its reply rated 4 stars
        ListView claims = content(a).getView().findViewById(R.id.listView);
        // The last row is taken as the answered claim whose reply text is checked in its thread
        // below.
        int answered = claims.getAdapter().getCount() - 1;
        claims.performItemClick(claims.getAdapter().getView(answered, null, claims), answered, claims.getAdapter().getItemId(answered));
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof FeedbackMessagesFragment
                && ((ListView) content(a).getView().findViewById(R.id.listView)).getChildCount() > 0, 10000));
        ListView thread = content(a).getView().findViewById(R.id.listView);
        assertTrue(AppHost.visibleTexts(thread).contains("Поступление ожидается на следующей неделе."));
        ((RatingBar) thread.getChildAt(0).findViewById(R.id.estimate)).setRating(4);
        // The adapter's item id is used as the claim id for the backend query.
        String claimId = String.valueOf(claims.getAdapter().getItemId(answered));
        assertTrue(AppHost.pumpUntil(() -> markOf(a, claimId) == 4, 10000));
    }

    /** The mark the backend holds for a claim. */
    static int markOf(MainActivity a, String claimId) {
        AtomicReference<Object> info = new AtomicReference<>();
        a.getServer().getFeedbackInfo(claimId, (ok, data) -> info.set(data));
        // The result of the wait is ignored; assertNotNull fails the test instead when no reply
        // came within 5 s.
        AppHost.pumpUntil(() -> info.get() != null, 5000);
        assertNotNull(info.get());
        // A reply that is not FeedbackInfo gives -1, so the caller's wait for 4 keeps polling.
        return info.get() instanceof FeedbackInfo ? ((FeedbackInfo) info.get()).getData().getMarkId() : -1;
    }
}
