/*
 * Drives the order-number lookup twice. An unknown number must bring the not-found dialog and hide
 * InfoFragment's view. A lookup made after the backend is stopped must bring the general
 * no-connection message while the view stays visible.
 */
package ru.galtavan.mobapp.ui.order.whats_with_my_order;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.MainFragment;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.ISSUED_ORDER;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.content;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.dialogMessage;

/** Only ResourceNotFoundProblem gets the "order doesn't exist" dialog, with the screen hidden; other errors get the general handling. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    /**
     * Opens drawer row 17, types the number and presses the request button. After one pump the
     * content frame must hold InfoFragment, whose view is returned for the visibility checks.
     */
    private static View ask(MainActivity a, String number) {
        AppHost.openDrawerRow(a, 17);
        ((EditText) content(a).getView().findViewById(R.id.order_number_edit)).setText(number);
        content(a).getView().findViewById(R.id.request_info_btn).performClick();
        AppHost.pump();
        assertTrue(content(a) instanceof InfoFragment);
        return content(a).getView();
    }

    @Test
    public void onlyAMissingOrderGetsTheNotFoundDialog() {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // Waits for MainFragment so the drawer is used from the main screen.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MainFragment, 30000));

        View missing = ask(a, "99999999");
        assertTrue(AppHost.pumpUntil(() -> "Заказ с таким номером не найден".equals(dialogMessage()), 10000));
        // Behind the dialog the screen is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, missing.getVisibility());

        // the connection is lost: the general "no connection" error shows, the screen stays
        AppHost.startBackend().stop();
        // A known order number is used, so the failure can only come from the stopped backend and
        // not from a missing order.
        View screen = ask(a, ISSUED_ORDER);
        assertTrue(AppHost.pumpUntil(() -> a.getString(R.string.error_no_connection).equals(dialogMessage()), 10000));
        // The general error handling leaves the screen VISIBLE, unlike the not-found case.
        assertEquals(View.VISIBLE, screen.getVisibility());
    }
}
