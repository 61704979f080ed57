package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Dialog;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.fragment.DeliveryDialogFragment;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertTrue;

/** The SMS-code steps of a pickup order's confirmation, each as the backend's answer brings it. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmFragmentTest {

    /** A number of this test alone: it ends blocked for SMS codes. */
    private static final String PHONE = "9030000016";

    @Test
    public void phoneNeededCodeSentWrongCodeResentAndBlocked() throws Exception {
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=3011"), MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null, 30000));
        a.findViewById(R.id.order_container).performClick();
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty(), 20000));
        AppHost.logInByEmail(a, "demo@shop.example", "demo12345");
        AppHost.openDrawerRow(a, 4);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.pay) != null && a.findViewById(R.id.pay).isShown(), 10000));
        a.findViewById(R.id.pay).performClick();

        // OrderStartFragment's pickup tab, a shop of the region, "take it here".
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentTopFragment() instanceof OrderStartFragment, 10000));
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(AppHost.pumpUntil(() -> clickShop(a.getWindow().getDecorView(), 3), 10000));
        assertTrue(AppHost.pumpUntil(() -> shopDialog(a) != null && shopDialog(a).findViewById(R.id.take_from_here).isEnabled(), 10000));
        shopDialog(a).findViewById(R.id.take_from_here).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof OrderConfirmFragment
                && a.findViewById(R.id.user_xxl_bonus) != null && a.findViewById(R.id.user_xxl_bonus).isShown(), 10000));
        EditText phone = a.findViewById(R.id.phone_for_notifications);

        // A number that takes no SMS: the phone is asked for.
        phone.setText("74951500011");
        a.findViewById(R.id.confirm).performClick();
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.order_no_phone_title)), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // A mobile number: the code is sent; a wrong code is refused.
        phone.setText("7" + PHONE);
        a.findViewById(R.id.confirm).performClick();
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.order_confirm_sms_code_titile)), 10000));
        press(R.id.ok, "0000");
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.code_failure_titile)), 10000));

        // A new code on request; the third dialog warns that the next failure blocks the codes.
        press(R.id.retry, null);
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.order_confirm_sms_code_warning_titile))
                && dialogShows(a.getString(R.string.order_confirm_sms_block_next)), 10000));

        // A second request right after the first sends one more code.
        press(R.id.retry, null);
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.code_failure_titile))
                && ShadowDialog.getLatestDialog().findViewById(R.id.retry) != null, 10000));

        // Five codes a day: after more wrong codes and requests the sending is blocked.
        for (int sent = 3; sent < 5; sent++) {
            press(R.id.ok, "0000");
            assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.code_failure_titile)), 10000));
            press(R.id.retry, null);
            assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.retry) != null
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
        }
        press(R.id.ok, "0000");
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.code_failure_titile)), 10000));
        press(R.id.retry, null);
        assertTrue(AppHost.pumpUntil(() -> dialogShows(a.getString(R.string.change_email_blocked_title))
                && dialogShows(a.getString(R.string.change_email_blocked_text).replace("{phone}", "+7 (***) ***-45-67")), 10000));
    }

    /** Taps the row of a shop in whichever shop list holds it. */
    private static boolean clickShop(View root, int shopId) {
        if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof ShopLocation && ((ShopLocation) row).getShop().getId() == shopId
                        && ((ShopLocation) row).getAvailabilityStatus() != null) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickShop(((ViewGroup) root).getChildAt(i), shopId)) return true;
            }
        }
        return false;
    }

    private static View shopDialog(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeliveryDialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        List<String> texts = AppHost.visibleTexts(d.getWindow().getDecorView());
        return texts.contains(text);
    }

    /** Types the code (if any) into the shown code dialog and presses one of its buttons. */
    private static void press(int button, String code) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (code != null) ((EditText) d.findViewById(R.id.input)).setText(code);
        d.findViewById(button).performClick();
    }
}
