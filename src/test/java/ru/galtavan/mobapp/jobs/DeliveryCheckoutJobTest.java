package ru.galtavan.mobapp.jobs;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryConfirmFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryDetailsFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryFinishFragment;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryRecipientFragment;
import ru.galtavan.mobapp.fragment.order.shop.OrderStartFragment;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.view.AmountDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Checkout with delivery, from the basket's checkout button to the address saved in the account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryCheckoutJobTest.DeviceFilter.class)
public class DeliveryCheckoutJobTest {

    /** A number of this test alone, so its SMS step does not depend on other tests. */
    private static final String PHONE = "9030000015";

    /**
     * Robolectric's own Filter shadow filters on the calling thread, the main one; the address
     * autocomplete adapters make blocking server calls in their filters, whose replies come on the
     * main thread. This shadow replaces it and implements nothing, so Filter runs on its worker
     * thread as on a device.
     */
    @Implements(android.widget.Filter.class)
    public static class DeviceFilter {
    }

    @Test
    public void userDeletesASavedAddressTypesANewOneAndOrdersDeliveryWithLifting() throws Exception {
        // An address the account got elsewhere, which the user deletes here.
        AppHost.asDemoUserElsewhere("POST", "addresses", "{\"cityId\":1,\"address\":{\"zipCode\":\"117292\",\"town\":\"Москва\","
                + "\"street\":\"Профсоюзная улица\",\"home\":\"98\",\"flat\":\"15\"}}");

        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=2011"), MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null, 30000));
        a.findViewById(R.id.order_container).performClick();
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty(), 20000));
        AppHost.logInByEmail(a, "demo@shop.example", "demo12345");
        AppHost.openDrawerRow(a, 4);
        assertTrue(AppHost.pumpUntil(() -> shown(a.findViewById(R.id.pay)), 10000));
        a.findViewById(R.id.pay).performClick();

        // The delivery tab lists the account's saved addresses; a long tap deletes one.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentTopFragment() instanceof OrderStartFragment
                && AppHost.withText(a.getWindow().getDecorView(), "Профсоюзная улица, д. 98, кв. 15") != null, 10000));
        assertEquals(a.getString(R.string.choose_delivery), ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs))
                .getTabAt(0).getText().toString());
        View saved = AppHost.withText(a.getWindow().getDecorView(), "Профсоюзная улица, д. 98, кв. 15");
        while (!saved.isLongClickable()) saved = (View) saved.getParent();
        saved.performLongClick();
        AppHost.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pumpUntil(() -> !AppHost.asDemoUserElsewhere("GET", "addresses?cityId=1", null).contains("Профсоюзная"), 5000));

        // A new address, street and house picked from the backend's suggestions (the house brings the zip code).
        a.findViewById(R.id.address_create).performClick();
        pick(a.findViewById(R.id.street), "Твер", "Тверская улица");
        pick(a.findViewById(R.id.building), "1", "1");
        assertEquals("125009", ((EditText) a.findViewById(R.id.index)).getText().toString());
        ((EditText) a.findViewById(R.id.flat)).setText("7");
        visible(a, R.id.continued).performClick();

        // Tariffs by date; the later interval of the first date; lifting to the 5th floor, then with the elevator.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() != null && a.findViewById(R.id.floor_group) != null, 10000));
        DeliveryDetailsFragment details = (DeliveryDetailsFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        android.support.design.widget.TabLayout dates = details.getView().findViewById(R.id.tabs);
        assertEquals(3, dates.getTabCount());
        RecyclerView tariffs = AppHost.findShown(details.getView().findViewById(R.id.pager), RecyclerView.class);
        tariffs.getChildAt(0).performClick();
        assertTrue(AppHost.pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("intervals") != null, 5000));
        RecyclerView intervals = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("intervals")).getDialog()
                .findViewById(R.id.intervals_list);
        assertEquals(2, intervals.getChildCount());
        intervals.getChildAt(1).performClick();
        AppHost.pump();
        assertTrue(AppHost.visibleTexts(details.getView()).contains("с 15 до 21 за 1490 руб."));

        details.getView().findViewById(R.id.floor_group).performClick();
        AppHost.pump();
        DialogFragment floor = (DialogFragment) details.getChildFragmentManager().findFragmentByTag(AmountDialogFragment.TAG);
        ((NumberPicker) floor.getDialog().findViewById(R.id.amount)).setValue(5);
        AppHost.withText(floor.getDialog().getWindow().getDecorView(), a.getString(R.string.select)).performClick();
        TextView liftCost = details.getView().findViewById(R.id.add_cost);
        assertTrue(AppHost.pumpUntil(() -> liftCost.getText().toString().replaceAll("\\D", "").equals("600"), 5000)); // 4 floors by stairs
        details.getView().findViewById(R.id.lift_group).performClick();
        assertTrue(AppHost.pumpUntil(() -> liftCost.getText().toString().replaceAll("\\D", "").equals("300"), 5000)); // by elevator
        visible(a, R.id.continued).performClick();

        // Recipient: name from the account, another phone.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof DeliveryRecipientFragment, 5000));
        assertEquals("Иван Петров", ((EditText) a.findViewById(R.id.name_surname)).getText().toString());
        ((EditText) a.findViewById(R.id.phone)).setText("7" + PHONE);
        a.findViewById(R.id.confirm).performClick();

        // Confirmation with bonus and promo code, then the SMS code.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof DeliveryConfirmFragment
                && shown(a.findViewById(R.id.xxl_bonus_panel)), 10000));
        View confirm = a.getCurrentFragment().getView();
        assertTrue(AppHost.visibleTexts(confirm).toString(), AppHost.visibleTexts(confirm).stream().anyMatch(t -> t.endsWith("с 15:00 по 21:00")));
        assertEquals("300", ((TextView) confirm.findViewById(R.id.lift_cost)).getText().toString().replaceAll("\\D", ""));
        int bonusBefore = a.getGlobals().getUser().getXxlBonus();
        ((EditText) confirm.findViewById(R.id.discount)).setText("20");
        ((EditText) confirm.findViewById(R.id.promocode)).setText("TOOLS10");
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input) != null, 10000));
        android.app.Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.input)).setText(AppHost.startBackend().lastSmsCode(PHONE));
        sms.findViewById(R.id.ok).performClick();

        // The finish screen with the tariff, the address and the delivery cost.
        assertTrue(AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof DeliveryFinishFragment, 10000));
        View finish = a.getCurrentFragment().getView();
        assertEquals("Доставка крупногабаритной техники", ((TextView) finish.findViewById(R.id.mode)).getText().toString());
        assertTrue(((TextView) finish.findViewById(R.id.order_address)).getText().toString().endsWith("Тверская улица, д. 1, кв. 7"));
        assertEquals("1490", ((TextView) finish.findViewById(R.id.delivery_sum)).getText().toString().replaceAll("\\D", ""));

        // The account's bonus paid 20; the new address is now in the account.
        assertEquals("{\"result\":" + (bonusBefore - 20) + "}", AppHost.asDemoUserElsewhere("GET", "bonus", null));
        assertTrue(AppHost.pumpUntil(() -> AppHost.asDemoUserElsewhere("GET", "addresses?cityId=1", null)
                .matches("(?s).*\"street\":\"Тверская улица\",\"home\":\"1\",\"flat\":\"7\".*"), 5000));
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getBasket().isEmpty(), 5000));
    }

    /** Types a prefix, waits out the field's delay for the suggestions and picks the first, as a tap on it does. */
    private static void pick(AutoCompleteTextView field, String prefix, String expected) {
        field.requestFocus();
        field.setText(prefix);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.pumpUntil(() -> field.getAdapter().getCount() > 0, 10000));
        Object first = field.getAdapter().getItem(0);
        field.setText(((Filterable) field.getAdapter()).getFilter().convertResultToString(first));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(expected, field.getText().toString());
    }

    private static boolean shown(View v) {
        return v != null && v.isShown();
    }

    /** The shown view of an id that both order pages (address, details) use. */
    private static View visible(MainActivity a, int id) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == id && v.isShown()) return v;
        }
        throw new AssertionError("no shown view " + a.getResources().getResourceEntryName(id));
    }
}
