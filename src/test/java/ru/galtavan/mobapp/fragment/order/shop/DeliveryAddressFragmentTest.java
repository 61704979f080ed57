/*
 * Drives the whole app through AppHost. It starts from a deep link to one good, goes through the
 * basket and the guest choice in the authorization dialog, and reaches the delivery tab of
 * OrderStartFragment. There it types an address whose postal index the backend refuses and presses
 * Continue. It then waits for a dialog showing the backend's refusal and checks that the flow
 * stayed on OrderStartFragment. Each step waits with pumpUntil for the view the next step needs,
 * so the steps must run in this order.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.view.AuthDialog;

import static org.junit.Assert.assertTrue;

/** An address the backend does not deliver to: its reason is shown, and the address page stays. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressFragmentTest {

    @Test
    public void aGuestsAddressOutsideTheDeliveryAreaIsRefusedWithTheBackendsReason() {
        // The deep link opens the page of good 2102. The launch may take up to 60000 ms.
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=2102"), MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null, 30000));
        a.findViewById(R.id.order_container).performClick();
        // Pay is only meaningful once the basket holds the good, so the wait checks both the
        // basket and the shown button.
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty() && a.findViewById(R.id.pay) != null
                && a.findViewById(R.id.pay).isShown(), 20000));
        a.findViewById(R.id.pay).performClick();
        assertTrue(AppHost.pumpUntil(() -> authDialog(a) != null, 5000));
        ListView choices = AppHost.findShown(authDialog(a), ListView.class);
        // Row 0 of the dialog's list is the choice to continue without registration.
        choices.performItemClick(choices.getChildAt(0), 0, 0); // without registration

        // The delivery tab: a guest types the whole address.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentTopFragment() instanceof OrderStartFragment
                && a.findViewById(R.id.street) != null && a.findViewById(R.id.street).isShown(), 10000));
        ((EditText) a.findViewById(R.id.street)).setText("Тверская улица");
        ((EditText) a.findViewById(R.id.building)).setText("7");
        ((EditText) a.findViewById(R.id.index)).setText("999999");
        // Clicks every shown touchable with the id continued. findViewById would return the first
        // view with that id, whether shown or not.
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.continued && v.isShown()) v.performClick();
        }

        // The latest dialog must be showing and must contain the exact refusal text for index
        // 999999.
        assertTrue(AppHost.pumpUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.visibleTexts(d.getWindow().getDecorView())
                    .contains("Доставка по индексу 999999 не выполняется");
        }, 10000));
        // After the refusal, the order flow is still on the address page.
        assertTrue(a.getCurrentTopFragment() instanceof OrderStartFragment);
    }

    /**
     * Returns the decor view of the AuthDialog's dialog. It returns null until that fragment
     * exists and has created its dialog.
     */
    private static View authDialog(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AuthDialog && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }
}
