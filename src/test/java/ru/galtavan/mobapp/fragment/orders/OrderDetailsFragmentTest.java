/*
 * Places a real order through helpers shared with OrdersFeedbackJobTest, opens its details, and
 * presses the prolong and cancel buttons against the running backend. The first test prolongs
 * storage twice. The second prolong must fail with a toast while the shown date stays the same and
 * the loading view stays gone. The second test declines the cancel prompt and reads the order's
 * state straight from the backend. It then cancels the order from a separate session and expects
 * the app's own cancel to fail with a toast.
 */
package ru.galtavan.mobapp.fragment.orders;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.model.Order;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.content;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.detailsShown;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.openDetails;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.placeOrder;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.startLoggedIn;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.text;

/** The prolong and cancel branches of an order's details, against the backend's order state. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsFragmentTest {

    /**
     * Fetches the order as the demo user in another session. Because the leading .* is greedy, the
     * regular expression captures the last lowercase status value, and (?s) lets it cross line
     * breaks. For example, …"status":"confirmed"… gives confirmed. If nothing matches, the whole
     * JSON comes back unchanged.
     */
    private static String backendStatus(Order order) {
        String json = AppHost.asDemoUserElsewhere("GET", "orders/" + order.getId(), null);
        return json.replaceAll("(?s).*\"status\":\"([a-z]+)\".*", "$1");
    }

    @Test
    public void storageIsProlongedOnceThenRefused() {
        MainActivity a = startLoggedIn();
        View details = openDetails(a, placeOrder(a, 3001));
        details.findViewById(R.id.prolong_order).performClick();
        // The first prolong succeeds. The date it shows is kept to compare after the refused
        // second attempt.
        assertTrue(AppHost.pumpUntil(() -> "Срок хранения заказа продлён".equals(ShadowToast.getTextOfLatestToast()) && detailsShown(a), 10000));
        String until = text(content(a).getView(), R.id.available_for);

        // A second prolong of the same order is refused. The checks below show that the failure
        // left the date and the loading view as they were.
        content(a).getView().findViewById(R.id.prolong_order).performClick();
        assertTrue(AppHost.pumpUntil(() -> "Не удалось продлить срок хранения".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(detailsShown(a));
        assertEquals(View.GONE, content(a).getView().findViewById(R.id.loading).getVisibility());
        assertEquals(until, text(content(a).getView(), R.id.available_for));
    }

    @Test
    public void cancelIsKeptOnNoAndFailsForAnOrderCanceledElsewhere() {
        MainActivity a = startLoggedIn();
        Order order = placeOrder(a, 3001);
        View details = openDetails(a, order);
        details.findViewById(R.id.cancel_order).performClick();
        AppHost.pump();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition is never true, so this only pumps the looper for 300 ms to let the dialog
        // close.
        AppHost.pumpUntil(() -> false, 300);
        assertFalse(ask.isShowing());
        assertTrue(detailsShown(a));
        // Pressing No sends nothing, so the backend still has the order as confirmed.
        assertEquals("confirmed", backendStatus(order));

        // Cancelling in another session leaves the shown details out of date. The app's own cancel
        // then meets an order that is already cancelled.
        AppHost.asDemoUserElsewhere("POST", "orders/" + order.getId() + "/cancel", "{}");
        content(a).getView().findViewById(R.id.cancel_order).performClick();
        AppHost.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pumpUntil(() -> "Не удалось отменить заказ".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(detailsShown(a));
        assertEquals(View.GONE, content(a).getView().findViewById(R.id.loading).getVisibility());
    }
}
