/*
 * One Robolectric test takes a guest from a deep link to item 3011 through the basket, login at
 * checkout, a shop chosen on the map and the confirmation with bonus and promo code. It then goes
 * through the SMS-code dialog and ends with the new order in My orders. Private helpers search
 * view trees: statuses gathers shop availability from any ListView of ShopLocation rows,
 * tapFirstPin probes the map with synthetic touches, and dialogView reaches a DialogFragment's
 * window. Each step waits with AppHost.pumpUntil, because screens change only after the backend's
 * asynchronous replies.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.ShopLocation;
import ru.galtavan.mobapp.fragment.DeliveryDialogFragment;
import ru.galtavan.mobapp.fragment.MyOrdersFragment;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderConfirmFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderFinishFragment;
import ru.galtavan.mobapp.fragment.order.shop.ShopMapFragment;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.view.AuthDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Checkout with pickup in a shop, from the basket's checkout button to the order list. */
@RunWith(RobolectricTestRunner.class)
public class PickupCheckoutJobTest {

    /** A number of this test alone, so its SMS steps do not depend on other tests. */
    private static final String PHONE = "9030000014";

    @Test
    public void guestLogsInAtCheckoutPicksAShopOnTheMapAndOrdersWithBonusAndSmsCode() throws Exception {
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=3011"), MainActivity.class, 60000);
        // order_container appears only once the item's page has loaded from the deep link.
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null, 30000));
        a.findViewById(R.id.order_container).performClick();
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty() && shown(a.findViewById(R.id.pay)), 20000));

        // In the basket the amount goes up to 2 (the amount dialog of the row).
        AppHost.openDrawerRow(a, 4);
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BasketListFragment && shown(a.findViewById(R.id.input_item_count)), 10000));
        a.findViewById(R.id.input_item_count).performClick();
        AppHost.pump();
        // The amount dialog is reached through its fragment tag, and its select button through the
        // button's text, not by id.
        Dialog amount = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ChangeAmountDialog")).getDialog();
        ((NumberPicker) amount.findViewById(R.id.amount)).setValue(2);
        AppHost.withText(amount.getWindow().getDecorView(), a.getString(R.string.select)).performClick();
        // Both the basket model's amount and a shown pay button are required, so the next click
        // lands on the refreshed basket.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().getAmountByItemId(3011) == 2 && shown(a.findViewById(R.id.pay)), 10000));

        // Checkout as a guest first offers AuthDialog; "log in" leads through the e-mail login on.
        a.findViewById(R.id.pay).performClick();
        assertTrue(AppHost.pumpUntil(() -> dialogView(a, AuthDialog.class) != null, 5000));
        ListView choices = AppHost.findShown(dialogView(a, AuthDialog.class), ListView.class);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.input_email) != null, 5000));
        ((EditText) a.findViewById(R.id.input_email)).setText("demo@shop.example");
        ((EditText) a.findViewById(R.id.input_password)).setText("demo12345");
        a.findViewById(R.id.button_enter).performClick();

        // The shops of the city and of the region, each with the basket's availability there.
        Map<Integer, OrderAvailabilityStatus> statuses = new HashMap<>();
        // The map is refilled on every poll. The wait needs four shops and no null status, since a
        // shop may be listed before its availability is known.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn()
                && statuses(a.getWindow().getDecorView(), statuses).size() == 4 && !statuses.containsValue(null), 30000));
        assertEquals(OrderAvailabilityStatus.ON_REQUEST, statuses.get(1)); // none in the shop, some in the warehouse
        assertEquals(OrderAvailabilityStatus.AVAILABLE, statuses.get(3));

        // The map of the shops; a tap on the first pin (Zelenograd, the north-west one) opens its availability.
        AppHost.withText(a.getWindow().getDecorView(), "На карте").performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof ShopMapFragment
                && ((ViewGroup) a.getCurrentFragment().getView()).getChildAt(1).getVisibility() == View.GONE, 10000));
        tapFirstPin(a, ((ViewGroup) a.getCurrentFragment().getView()).getChildAt(0));
        assertTrue(AppHost.pumpUntil(() -> dialogView(a, DeliveryDialogFragment.class) != null
                && dialogView(a, DeliveryDialogFragment.class).findViewById(R.id.take_from_here).isEnabled(), 10000));
        View shopDialog = dialogView(a, DeliveryDialogFragment.class);
        assertTrue(AppHost.visibleTexts(shopDialog).toString(), hasTextEndingWith(shopDialog, "Зеленоград, корп. 1106"));
        assertTrue(AppHost.visibleTexts(shopDialog).contains("Все товары в наличии")); // the basket's availability there
        shopDialog.findViewById(R.id.take_from_here).performClick();

        // Confirmation: recipient, phone for the SMS code, bonus to spend and a promo code.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof OrderConfirmFragment
                && shown(a.findViewById(R.id.user_xxl_bonus)), 10000));
        // The participant's discount (3 %: 7 990 less 7 518 a unit) counts both units.
        assertEquals("944", ((TextView) a.findViewById(R.id.discount_tax)).getText().toString().replaceAll("\\D", ""));
        assertEquals("15036", ((TextView) a.findViewById(R.id.cost)).getText().toString().replaceAll("\\D", "")); // 2 x 7 990 - 944
        int bonusBefore = a.getGlobals().getUser().getXxlBonus();
        // At least 30 is needed, since 30 of the bonus is spent below.
        assertTrue(bonusBefore >= 30);
        assertEquals("Петров Иван Сергеевич", ((EditText) a.findViewById(R.id.first_and_last_name)).getText().toString());
        ((EditText) a.findViewById(R.id.phone_for_notifications)).setText("7" + PHONE);
        EditText name = a.findViewById(R.id.first_and_last_name);
        // A single word must be rejected with names_length_error, which proves the form validates
        // before it submits.
        name.setText("Петров");
        a.findViewById(R.id.confirm).performClick();
        assertEquals(a.getString(R.string.names_length_error), String.valueOf(name.getError()));
        name.setText("Петров Иван Сергеевич");
        ((CheckBox) a.findViewById(R.id.use_xxl)).setChecked(true);
        ((EditText) a.findViewById(R.id.discount)).setText("30");
        ((EditText) a.findViewById(R.id.promocode)).setText("WELCOME5");
        a.findViewById(R.id.confirm).performClick();

        // The SMS code: first a wrong one, then the one the phone got.
        assertTrue(AppHost.pumpUntil(() -> smsDialogTitled(a.getString(R.string.order_confirm_sms_code_titile)), 10000));
        // A wrong code must bring the dialog titled with code_failure_titile; only then is the
        // code the backend sent to PHONE entered.
        enterSmsCode("0000");
        assertTrue(AppHost.pumpUntil(() -> smsDialogTitled(a.getString(R.string.code_failure_titile)), 10000));
        enterSmsCode(AppHost.startBackend().lastSmsCode(PHONE));

        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof OrderFinishFragment, 10000));
        View finish = a.getCurrentFragment().getView();
        assertTrue(AppHost.visibleTexts(finish).toString(), hasTextEndingWith(finish, "Зеленоград, корп. 1106"));
        assertEquals("30", ((TextView) finish.findViewById(R.id.spent_cost)).getText().toString().replaceAll("\\D", ""));
        // A text whose digits are all zeros, or that has no digits, counts as no discount.
        assertTrue(shown(finish.findViewById(R.id.discount_tax_cost)) // the loyalty discount was used
                && !((TextView) finish.findViewById(R.id.discount_tax_cost)).getText().toString().replaceAll("\\D", "").matches("0*"));
        // Only the digits are kept, so the later search works whatever format the order list uses
        // for the number.
        String number = ((TextView) finish.findViewById(R.id.order_number)).getText().toString().replaceAll("\\D", "");

        // The bonus is refreshed, and the order is among the current orders.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getUser().getXxlBonus() == bonusBefore - 30, 10000));
        AppHost.openDrawerRow(a, 8);
        // My orders may be either the current or the top fragment, so both are accepted.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof MyOrdersFragment
                || a.getCurrentTopFragment() instanceof MyOrdersFragment, 5000));
        assertTrue(AppHost.pumpUntil(() -> AppHost.visibleTexts(a.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.replaceAll("\\D", "").contains(number)), 10000));
    }

    /** Shop id to status of every shop row of the shop lists under root. */
    private static Map<Integer, OrderAvailabilityStatus> statuses(View root, Map<Integer, OrderAvailabilityStatus> out) {
        // For a ListView with an adapter, the adapter's items are read rather than its child
        // views, so rows outside the visible area count too. Items that are not ShopLocation are
        // skipped. Any other ViewGroup, including a ListView without an adapter, is searched
        // recursively. A shop id seen twice keeps the last status found.
        if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof ShopLocation) {
                    ShopLocation location = (ShopLocation) list.getAdapter().getItem(i);
                    out.put(location.getShop().getId(), location.getAvailabilityStatus());
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                statuses(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the map row by row, from the top left, until a tap lands on a pin. */
    private static void tapFirstPin(MainActivity a, View map) {
        // At density 1 the step is 30 px, so taps go at x and y of 15, 45, 75 and onward; at
        // density 1.5 the step is 45 and the first tap is at 22, 22.
        int step = Math.round(30 * map.getResources().getDisplayMetrics().density); // within a pin's touch radius
        for (int y = step / 2; y < map.getHeight(); y += step) {
            for (int x = step / 2; x < map.getWidth(); x += step) {
                long now = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                // Idling the main looper runs the tap's handlers, so the dialog the pin opens
                // exists before the check.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (dialogView(a, DeliveryDialogFragment.class) != null) {
                    return;
                }
            }
        }
        // The map's size is put into the message, so a failure shows whether the map had been laid
        // out at all.
        throw new AssertionError("no pin on the map " + map.getWidth() + "x" + map.getHeight());
    }

    private static boolean hasTextEndingWith(View root, String end) {
        return AppHost.visibleTexts(root).stream().anyMatch(t -> t.endsWith(end));
    }

    private static boolean smsDialogTitled(String title) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and has the code input counts. The title tells the first
        // code request from the failure dialog shown after a wrong code.
        return d != null && d.isShowing() && d.findViewById(R.id.input) != null
                && AppHost.visibleTexts(d.getWindow().getDecorView()).contains(title);
    }

    private static void enterSmsCode(String code) {
        // Works on the latest dialog, so it must be called only after smsDialogTitled has seen the
        // code dialog.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input)).setText(code);
        d.findViewById(R.id.ok).performClick();
    }

    private static View dialogView(MainActivity a, Class<? extends DialogFragment> cls) {
        // Returns the window of the first fragment of the class whose dialog has been created, and
        // null before that, so it can be polled.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    private static boolean shown(View v) {
        // isShown is false when the view or any ancestor is not visible, so a view that exists but
        // is hidden does not count.
        return v != null && v.isShown();
    }


}
