/*
 * Robolectric tests that start the app and drive it through the login and the drawer to the
 * profile, contractor, loyalty and XXL bonus screens. They check what those screens show against
 * what the backend returns. The helpers work together: profileOf registers and logs in a fresh
 * account and opens its profile, backendUser asks the server again for the current user,
 * shownDialogWith waits for the newest showing dialog that holds a given view, and enterSmsCode
 * types in the code that the test backend last sent to a phone. Every wait goes through
 * AppHost.pumpUntil with a timeout and fails the test when the timeout passes. The loyalty and
 * xxlBonus tests skip registration and log in the demo account from stored credentials.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.MyOrdersFragment;
import ru.galtavan.mobapp.fragment.profile.ProfileFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.registration.ContractorLookupFormFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.registration.ContractorLookupResultsFragment;
import ru.galtavan.mobapp.fragment.BonusBalance.XXLBonus;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.fragment.profile.loyalty.LoyaltyDetailsFragment;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ru.galtavan.mobapp.jobs.LoginJobTest.content;

/** Profile, contractors, loyalty and XXL bonus, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * Builds a ten-digit number that starts with 9. Adding 1000000000 to the remainder gives a
     * ten-digit number with a leading 1, and substring(1) drops that 1 while keeping any leading
     * zeros. For example, a remainder of 12345 gives 1000012345, then "000012345", then
     * "9000012345".
     */
    public static String newPhone() {
        return "9" + String.valueOf(System.nanoTime() % 1000000000L + 1000000000L).substring(1);
    }

    /** A fresh account, logged in through the login screen, with its profile open. */
    static MainActivity profileOf(String firstName, String phone) {
        // The phone goes straight to registerUser, and the contractors test passes null for it.
        // The password given to loginByEmail must be the one that registerUser set.
        MainActivity a = LoginJobTest.start();
        String email = LoginJobTest.registerUser(a, firstName, phone);
        LoginJobTest.loginByEmail(a, email, "secret77", firstName);
        // The tests expect drawer row 5 to open ProfileFragment, and the wait fails after 5
        // seconds if it does not.
        AppHost.openDrawerRow(a, 5);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ProfileFragment, 5000));
        return a;
    }

    /** The account as the backend now holds it. */
    public static User backendUser(MainActivity a) {
        // The holder lets the callback lambda hand its data back to the test thread, because a
        // plain local variable could not be assigned inside the lambda.
        AtomicReference<Object> user = new AtomicReference<>();
        a.getServer().updateUserDataFromServer((ok, data) -> user.set(data));
        // The ok flag is ignored. A reply whose data is null never ends the wait, so the test
        // fails after 10 seconds.
        assertTrue(AppHost.pumpUntil(() -> user.get() != null, 10000));
        return (User) user.get();
    }

    /**
     * Requiring the view as well as a showing dialog keeps an earlier dialog from matching. For
     * example, the e-mail dialog is still the latest one until the SMS code dialog appears.
     */
    static Dialog shownDialogWith(int viewId) {
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Types the SMS code the phone received into the code dialog and presses OK. */
    static void enterSmsCode(String phone) {
        // The code comes from the test backend's record of the last SMS sent to that phone, not
        // from anything on screen.
        Dialog code = shownDialogWith(R.id.input);
        ((EditText) code.findViewById(R.id.input)).setText(AppHost.startBackend().lastSmsCode(phone));
        code.findViewById(R.id.ok).performClick();
    }

    /**
     * String.valueOf turns a missing toast into "null", so polling before any toast appears
     * returns false instead of throwing.
     */
    static boolean toasted(int text) {
        return String.valueOf(ShadowToast.getTextOfLatestToast()).equals(org.robolectric.RuntimeEnvironment.getApplication().getString(text));
    }

    /** Names and birth date edited and applied, e-mail and phone changed with SMS codes, then logout. */
    @Test
    public void profile() {
        // Both phones and the e-mail come from the clock, so each run uses addresses the backend
        // has not seen before.
        String phone = newPhone(), newPhone = newPhone(), newEmail = "p" + System.nanoTime() + "@shop.example";
        MainActivity a = profileOf("Профилев", phone);

        ((EditText) a.findViewById(R.id.input_last_name)).setText("Новиков");
        // The month argument counts from zero, as the expected "20.07.1991" shows: 6 becomes July.
        LoginJobTest.setBirthDateInProfile(a, 1991, 6, 20);
        // Applying the edited fields shows the data_update_success toast, and only after that
        // toast is the backend read back.
        assertTrue(AppHost.pumpUntil(() -> toasted(R.string.data_update_success), 10000));
        User held = backendUser(a);
        assertEquals("Новиков", held.lastName);
        // The date is formatted with a fixed pattern and locale, so the comparison does not depend
        // on the machine's settings.
        assertEquals("20.07.1991", new java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(held.getBirthdate()));

        a.findViewById(R.id.user_email).performClick();
        AlertDialog email = (AlertDialog) shownDialogWith(R.id.email);
        ((EditText) email.findViewById(R.id.email)).setText(newEmail);
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The e-mail change is confirmed with a code sent to the account's current phone.
        enterSmsCode(phone);
        assertTrue(AppHost.pumpUntil(() -> toasted(R.string.email_changed), 10000));
        assertEquals(newEmail, backendUser(a).getLogin());
        // Besides the backend, the locally stored credentials must now hold the new login.
        assertEquals(newEmail, SharedPreferencesUtils.getUserCredentials(a).getLogin());

        a.findViewById(R.id.user_phone).performClick();
        AlertDialog phoneDialog = (AlertDialog) shownDialogWith(R.id.phone);
        ((EditText) phoneDialog.findViewById(R.id.phone)).setText("7" + newPhone);
        phoneDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Changing the phone takes two codes: first one sent to the old number, then one sent to
        // the new number.
        enterSmsCode(phone);
        // Waiting until a code exists for the new number keeps enterSmsCode from reading a null
        // code before the backend has issued it.
        assertTrue(AppHost.pumpUntil(() -> AppHost.startBackend().lastSmsCode(newPhone) != null, 10000));
        enterSmsCode(newPhone);
        assertTrue(AppHost.pumpUntil(() -> toasted(R.string.phone_changed), 10000));
        assertEquals(newPhone, backendUser(a).getPhone());

        // Logging out must log the user out, clear the stored credentials and empty the contractor
        // list.
        a.findViewById(R.id.logout).performClick();
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().isUserLoggedIn(), 10000));
        assertTrue(SharedPreferencesUtils.getUserCredentials(a).isEmpty());
        assertTrue(a.getGlobals().getContractorList().isEmpty());
    }

    /** On the lookup form: INN/KPP of a firm of the register, its details confirmed, "add". */
    public static void addFirmOfTheRegister(MainActivity a) {
        // Assumes the caller has already opened the lookup form; the wait fails after 10 seconds
        // otherwise.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ContractorLookupFormFragment, 10000));
        ((EditText) a.findViewById(R.id.inn)).setText("7701234560");
        ((EditText) a.findViewById(R.id.kpp)).setText("770101001");
        a.findViewById(R.id.proceed_button).performClick();
        // The results screen must show the organisation name that the register holds for that
        // INN/KPP. The confirmation that follows is a platform android.app.AlertDialog, not the
        // support one used elsewhere in this class.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ContractorLookupResultsFragment
                && "ООО «Ромашка»".equals(((TextView) a.findViewById(R.id.organization_name)).getText().toString()), 10000));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the details are confirmed, the same proceed button adds the organisation.
        a.findViewById(R.id.proceed_button).performClick();
    }

    /** Profile → add an organisation by INN/KPP, confirm the register's details; then act for it from the action bar. */
    @Test
    public void contractors() {
        // No phone is passed, so registerUser gets null.
        MainActivity a = profileOf("Контрагентов", null);
        a.findViewById(R.id.add_contractor_layout).performClick();
        addFirmOfTheRegister(a);
        // Adding one firm brings the list to two, and the firm is the second entry, at index 1.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getContractorList().size() == 2, 10000));
        int firmId = a.getGlobals().getContractorList().get(1).id;

        // Drawer row 8 opens the orders screen, whose action bar switches to list navigation,
        // which is used to pick who the user acts for.
        AppHost.openDrawerRow(a, 8);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof MyOrdersFragment
                && a.getSupportActionBar().getNavigationMode() == android.support.v7.app.ActionBar.NAVIGATION_MODE_LIST, 10000));
        // Records the user type before the switch so the change can be detected afterwards.
        String retail = backendUser(a).getUserType();
        // Navigation item 1 matches contractor list index 1, which is the added firm.
        a.getSupportActionBar().setSelectedNavigationItem(1);
        // The switch is complete when the stored contractor id becomes the firm's id.
        assertTrue(AppHost.pumpUntil(() -> SharedPreferencesUtils.getUserContractorId(a) == firmId, 10000));
        // Acting for the firm must change the user type that the backend reports.
        assertNotEquals(retail, backendUser(a).getUserType());
        assertTrue(LoginJobTest.drawerTexts(a).contains("ООО «Ромашка»"));

        // its loyalty screen closes at once (the organisation takes no part); the reply that comes after is taken quietly
        AppHost.openDrawerRow(a, 5);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ProfileFragment, 5000));
        a.findViewById(R.id.loyalty_program_levels).performClick();
        AtomicReference<Object> later = new AtomicReference<>();
        // The same participation request is made directly, and the test waits for its reply so the
        // app's own reply to the tap has surely arrived.
        a.getServer().getUserParticipation(firmId, (ok, data) -> later.set(data));
        assertTrue(AppHost.pumpUntil(() -> later.get() != null, 10000));
        // One more pump lets the app handle that late reply before the check that the profile is
        // still shown.
        AppHost.pump();
        assertTrue(content(a) instanceof ProfileFragment);
    }

    /**
     * Credentials are stored before launch, so the app logs in by itself. The link, which may be
     * null, is handed to the launch as its start address.
     */
    static MainActivity demoAtStart(android.net.Uri link) {
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(), new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = (MainActivity) AppHost.launch(link, MainActivity.class, 60000);
        // The launch and the login get separate timeouts of 60 and 30 seconds, and both need some
        // fragment in the content area.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn() && content(a) != null, 30000));
        return a;
    }

    /**
     * The holder must be a Dialog or an Activity, and the view must be a TextView; anything else
     * fails with a ClassCastException.
     */
    static String text(Object holder, int id) {
        android.view.View v = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((android.app.Activity) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The participant's item card shows the loyalty saving, its dialog the same; the profile's level opens the programme's details. */
    @Test
    public void loyalty() {
        // The deep link opens the item card for item 3001 straight from the start.
        MainActivity a = demoAtStart(android.net.Uri.parse("galtavan://good?id=3001"));
        // The loyalty block must be present and visible, which only happens for a participant.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment && a.findViewById(R.id.loyalty_layout) != null
                && a.findViewById(R.id.loyalty_layout).getVisibility() == android.view.View.VISIBLE, 20000));
        AtomicReference<Object> item = new AtomicReference<>();
        a.getServer().getItemInfo(3001, (ok, data) -> item.set(data));
        assertTrue(AppHost.pumpUntil(() -> item.get() instanceof ru.galtavan.mobapp.model.Item, 10000));
        double loyaltyPrice = ((ru.galtavan.mobapp.model.Item) item.get()).getLoyaltyPrice();
        // The saving is the second price minus the loyalty price. For example, 1000 and 950 give a
        // saving of 50, which the card shows through PriceFormatter.
        double gain = ((ru.galtavan.mobapp.model.Item) item.get()).getSecondPrice() - loyaltyPrice;
        assertTrue(loyaltyPrice > 0 && gain > 0);
        String saving = text(a, R.id.loyalty_price);
        assertEquals(PriceFormatter.getFormattedPrice(gain), saving);
        a.findViewById(R.id.loyalty_layout).performClick();
        // The dialog is identified by its own price view, so the card's views cannot match.
        Dialog dialog = shownDialogWith(R.id.dialog_loyalty_price);
        assertEquals(saving, text(dialog, R.id.dialog_loyalty_price));
        // The dialog's total is the loyalty price itself, not the saving.
        assertEquals(PriceFormatter.getFormattedPrice(loyaltyPrice), text(dialog, R.id.dialog_loyalty_total_price));
        dialog.findViewById(R.id.dialog_loyalty_ok).performClick();

        AppHost.openDrawerRow(a, 5);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ProfileFragment, 5000));
        // The loyalty details block is visible on the profile, so the demo account takes part in
        // the programme.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.loyalty_details_layout).getVisibility());
        a.findViewById(R.id.loyalty_program_levels).performClick();
        // The details screen names the demo account's level and lists the 1%, 2% and 3% rates.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof LoyaltyDetailsFragment
                && AppHost.visibleTexts(content(a).getView()).contains("Ваша программа: Базовый"), 10000));
        assertTrue(AppHost.visibleTexts(content(a).getView()).containsAll(java.util.Arrays.asList("1%", "2%", "3%")));
    }

    /** The drawer shows the balance; the bonus screen shows it with the history's first page of 20. */
    @Test
    public void xxlBonus() {
        MainActivity a = demoAtStart(null);
        // The balance is read from the backend and compared with the drawer text, formatted the
        // same way.
        int bonus = backendUser(a).getXxlBonus();
        assertTrue(LoginJobTest.drawerTexts(a).contains(PriceFormatter.getFormattedPrice(bonus)));
        AtomicReference<Object> history = new AtomicReference<>();
        a.getServer().getXxlBonusHistory(1, 20, (ok, data) -> history.set(data));
        assertTrue(AppHost.pumpUntil(() -> history.get() != null, 10000));
        // The history's first page holds at most 20 rows. For example, if the backend returns 7
        // entries, the screen must show at least 7.
        int rows = Math.min(20, ((java.util.List<?>) history.get()).size());
        assertTrue(rows > 0);

        // Drawer row 6 opens XXLBonus, and its list must become visible before it is checked.
        AppHost.openDrawerRow(a, 6);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof XXLBonus && a.findViewById(R.id.listView).getVisibility() == android.view.View.VISIBLE, 10000));
        // The bonus screen shows the raw integer followed by " руб.", not PriceFormatter's output.
        assertEquals(bonus + " руб.", text(a, R.id.bonus_sum));
        android.widget.ListAdapter adapter = ((android.widget.ListView) a.findViewById(R.id.listView)).getAdapter();
        assertTrue(adapter.getCount() >= rows);
    }
}
