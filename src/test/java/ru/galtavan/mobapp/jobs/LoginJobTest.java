/*
 * Exercises account entry under Robolectric: e-mail login, login from stored credentials at start,
 * a captcha round, VK and Facebook sign-in, registration of a person and of an organisation,
 * merging the device's basket and bookmarks into the account, and a password change. Each test
 * launches MainActivity through start, moves through screens by clicking views and polling the
 * content frame's fragment with AppHost.pumpUntil, and checks the app's globals, its saved
 * preferences, or replies from direct calls on its Server client. loginByEmail treats the greeting
 * toast of the post-login setup as the end of a login and clears the recorded toasts first, so an
 * earlier greeting cannot end its wait.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.CaptchaActivity;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.BookmarkEvents;
import ru.galtavan.mobapp.fragment.ChangePasswordFragment;
import ru.galtavan.mobapp.fragment.EmailAuthFragment;
import ru.galtavan.mobapp.fragment.PrivacyPolicyFragment;
import ru.galtavan.mobapp.fragment.RegistrationFragment;
import ru.galtavan.mobapp.fragment.SocialRegistrFragment;
import ru.galtavan.mobapp.fragment.profile.ProfileFragment;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.AuthChain.EmailAuth;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.map.BasketContents;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** E-mail and social login, registration, post-login setup, password change, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * The fragment in the content frame, null until the first screen is attached; tests poll its
     * class to follow navigation.
     */
    public static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static MainActivity start() {
        // A null deep link starts the app on its default screen.
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // The launch counts as done once any fragment fills the content frame.
        assertTrue(AppHost.pumpUntil(() -> content(a) != null, 30000));
        return a;
    }

    public static boolean greeted(String name) {
        // String.valueOf turns a missing toast into the text "null", so the check returns false
        // instead of throwing until a toast naming the user appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(name);
    }

    /** The texts of all rows of the left drawer (closed, so not visible). */
    public static String drawerTexts(MainActivity a) {
        // Rows are built straight from the adapter with no recycled view, because the drawer is
        // closed; each built row is set VISIBLE before its texts are collected, and rows are
        // separated by newlines.
        ListView list = a.findViewById(R.id.left_drawer);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.setVisibility(View.VISIBLE);
            texts.append(AppHost.visibleTexts(row)).append('\n');
        }
        return texts.toString();
    }

    /** A new account through the app's own API client (as the registration form sends it); returns its e-mail. */
    public static String registerUser(MainActivity a, String firstName, String phone) {
        // The nanoTime part gives each call its own e-mail, so repeated runs against the same
        // backend do not reuse an account.
        String email = "u" + System.nanoTime() + "@shop.example";
        AtomicReference<Object> reply = new AtomicReference<>();
        // Only the first name and the phone vary; the last name is fixed and the password is
        // always secret77, which callers then log in with.
        a.getServer().doUserRegister(firstName, "Тестов", null, email, "secret77", phone, null, (ok, data) -> reply.set(data));
        // Success is recognised by an IntegerResponse reply; any other reply leaves the poll
        // waiting until it fails.
        assertTrue(AppHost.pumpUntil(() -> reply.get() instanceof IntegerResponse, 10000));
        return email;
    }

    /** Drawer "login", e-mail and password, "enter"; waits for the greeting of the post-login setup. */
    public static void loginByEmail(MainActivity a, String email, String password, String name) {
        // Clearing the recorded toasts first keeps a greeting from an earlier login from ending
        // the wait at once.
        ShadowToast.reset();
        // Drawer row 1 is the login entry, which opens EmailAuthFragment.
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.button_enter).performClick();
        // The greeting toast is the end signal of the post-login setup, so the helper waits for it
        // rather than for a screen.
        assertTrue(AppHost.pumpUntil(() -> greeted(name), 30000));
    }

    /** Drawer "login": a wrong password is refused; the right one → proof-of-work login → greeting, the drawer names the user, the password is kept encrypted. */
    @Test
    public void emailLogin() {
        MainActivity a = start();
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        ((EditText) a.findViewById(R.id.input_email)).setText("demo@shop.example");
        ((EditText) a.findViewById(R.id.input_password)).setText("wrong-one");
        a.findViewById(R.id.button_enter).performClick();
        // A wrong password must show the invalid_email_or_password text twice: as the latest toast
        // and as the password field's error.
        String refused = a.getString(R.string.invalid_email_or_password);
        assertTrue(AppHost.pumpUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertEquals(refused, String.valueOf(((EditText) a.findViewById(R.id.input_password)).getError()));

        // The greeting names the user surname first.
        loginByEmail(a, "demo@shop.example", "demo12345", "Петров Иван");
        assertTrue(drawerTexts(a).contains("Петров"));
        Context c = RuntimeEnvironment.getApplication();
        // Read back through SharedPreferencesUtils the password is the plain one, while the raw
        // galtavan_password preference must differ from it.
        assertEquals("demo12345", SharedPreferencesUtils.getUserCredentials(c).getPassword());
        assertNotEquals("demo12345", c.getSharedPreferences("galtavan", Context.MODE_PRIVATE).getString("galtavan_password", null));
    }

    /** Credentials saved by an earlier login log the user in while the app starts. */
    @Test
    public void storedCredentialsLogInAtStart() {
        // Saved before start, so the app finds the credentials while launching and logs in with no
        // login screen.
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(), new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = start();
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn(), 30000));
        assertEquals("demo@shop.example", a.getGlobals().getUser().getLogin());
    }

    /** A refused captcha brings the image captcha; a rotation keeps the login waiting, the typed code logs in. */
    @Test
    public void wrongCaptchaIsAnsweredOnTheCaptchaScreen() {
        MainActivity a = start();
        Server server = a.getServer();
        AtomicReference<Object> reply = new AtomicReference<>();
        // With the captcha set to zzz the backend refuses the login's captcha and asks for the
        // image captcha instead.
        server.setCaptcha("zzz");
        // EmailAuth runs directly, outside any screen, and its callback keeps the final reply for
        // the last check.
        new EmailAuth(a.getApplication(), server, (ok, data) -> reply.set(data), "demo@shop.example", "demo12345").execute();
        AtomicReference<Intent> shown = new AtomicReference<>();
        assertTrue(AppHost.pumpUntil(() -> {
            // Started intents are drained from the application's shadow, not the activity's; every
            // queued intent is read and the one for CaptchaActivity is kept.
            for (Intent i; (i = Shadows.shadowOf(a.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && CaptchaActivity.class.getName().equals(i.getComponent().getClassName())) shown.set(i);
            }
            return shown.get() != null;
        }, 20000));
        // The captcha screen is built from the captured intent, and recreate stands for a
        // rotation.
        ActivityController<CaptchaActivity> captcha = Robolectric.buildActivity(CaptchaActivity.class, shown.get()).setup();
        captcha.recreate();
        // After recreation the server's captcha code must not be cancel, which shows that the
        // rotation did not abort the waiting login.
        assertNotEquals("cancel", server.getCaptchaCode());
        ((EditText) captcha.get().findViewById(R.id.code)).setText(AppHost.startBackend().lastCaptchaCode());
        // The code comes from the test backend and is sent from the recreated screen.
        captcha.get().findViewById(R.id.send).performClick();
        // The captcha activity is torn down before the wait; the login must still end with a User
        // reply.
        captcha.pause().stop().destroy();
        assertTrue(AppHost.pumpUntil(() -> reply.get() instanceof User, 20000));
    }

    /**
     * VK button → the SDK's result with an unknown token → "bad credantials" → registration form →
     * logged in; the backend now ties the token to the new account.
     */
    @Test
    public void socialRegistrationThenTokenLogin() throws Exception {
        MainActivity a = start();
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        // A token and an e-mail of this run only, so the backend does not know the token yet.
        String token = "vk-" + System.nanoTime(), email = token + "@vk.example";
        a.findViewById(R.id.vk).performClick();
        // The VK button starts the SDK's screen for a result; the test takes that request and
        // answers it itself.
        ShadowActivity.IntentForResult sdk = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // what the VK sign-in screen leaves behind before it returns RESULT_OK: the new current token
        Map<String, String> params = new HashMap<>();
        params.put(VKAccessToken.ACCESS_TOKEN, token);
        params.put(VKAccessToken.EMAIL, email);
        params.put(VKAccessToken.USER_ID, "77");
        // replaceToken is private in the VK SDK, so it is called by reflection to install the
        // token built from params as the current one.
        Method replace = VKAccessToken.class.getDeclaredMethod("replaceToken", Context.class, VKAccessToken.class);
        replace.setAccessible(true);
        replace.invoke(null, a.getApplicationContext(), VKAccessToken.tokenFromParameters(params));
        // The result goes back for the original request intent; with RESULT_OK the app picks up
        // the current token and tries it on the backend.
        Shadows.shadowOf(a).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent());

        // The unknown token leads to the social registration form, prefilled with the token's
        // e-mail.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof SocialRegistrFragment, 10000));
        assertEquals(email, ((EditText) a.findViewById(R.id.email)).getText().toString());
        // the name VK's users.get would fill in
        ((EditText) a.findViewById(R.id.name)).setText("Вконтактов Пётр");
        a.findViewById(R.id.reg).performClick();
        assertTrue(AppHost.pumpUntil(() -> greeted("Вконтактов Пётр"), 30000));
        // The saved credentials keep the social token.
        assertEquals(token, SharedPreferencesUtils.getUserCredentials(a).getToken());

        AtomicReference<Object> again = new AtomicReference<>();
        // A new token login with the same token must return the account just registered, so the
        // backend has tied them together.
        a.getServer().postTokenAuth(token, "vkontakte", (ok, data) -> again.set(data));
        assertTrue(AppHost.pumpUntil(() -> again.get() != null, 10000));
        assertEquals(email, ((User) again.get()).getLogin());
    }

    /** The Facebook button starts the SDK's sign-in screen (its server cannot be reached here). */
    @Test
    public void facebookButtonStartsItsSignIn() {
        MainActivity a = start();
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        a.findViewById(R.id.fb).performClick();
        // Only the start of the Facebook activity is checked; no result is delivered to it.
        Intent sdk = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
    }

    /** The device's basket and bookmarks go into the account at login; both baskets had goods, so the basket merge view is due. */
    @Test
    public void postLoginMergesBasketAndBookmarks() {
        MainActivity a = start();
        // A fresh account, so its server basket holds only what this test puts there.
        String email = registerUser(a, "Слиянов", null);
        // the account's basket already holds a good, put there from another device
        AtomicReference<Object> step = new AtomicReference<>();
        // The account logs in through the server client, gets good 2101 in its server basket and
        // logs out again before the app's own login.
        a.getServer().doUserEmailLogin(email, "secret77", (ok, data) -> step.set(data));
        assertTrue(AppHost.pumpUntil(() -> step.get() instanceof User, 20000));
        step.set(null);
        a.getServer().addItemToBasket(2101, (ok, data) -> step.set(data));
        assertTrue(AppHost.pumpUntil(() -> step.get() != null, 10000));
        step.set(null);
        a.getServer().logoutUser((ok, data) -> step.set(data));
        assertTrue(AppHost.pumpUntil(() -> step.get() != null, 10000));

        Item item = new Item();
        item.setId(3001);
        // Item 3001, with only its id set, reaches the device basket and bookmarks through
        // EventBus events; the wait ends when both are non-empty.
        EventBus.getDefault().post(new BasketEvents.AddEvent(item, null));
        EventBus.getDefault().post(new BookmarkEvents.AddEvent(item));
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty() && !a.getGlobals().getBookmarks().isEmpty(), 10000));

        loginByEmail(a, email, "secret77", "Слиянов");
        // After login the bookmarks are the server-backed kind and still hold the device's item.
        assertTrue(a.getGlobals().getBookmarks() instanceof ServerBookmarks);
        assertTrue(a.getGlobals().getBookmarks().contains(item));
        AtomicReference<Object> remote = new AtomicReference<>();
        a.getServer().getBasket((ok, data) -> remote.set(data));
        assertTrue(AppHost.pumpUntil(() -> remote.get() != null, 10000));
        // The server basket must then hold both the device's good 3001 and the account's good
        // 2101.
        assertTrue(remote.get().toString(), ((BasketContents) remote.get()).containsKey("3001") && ((BasketContents) remote.get()).containsKey("2101"));
        // With both baskets non-empty before login, the flag for the basket difference view is
        // set, and the app's basket ends with two rows.
        assertTrue(a.getGlobals().getShowBasketDiffFlag());
        assertEquals(2, a.getGlobals().getBasket().getBasketRows().size());
    }

    /** A good the shop no longer sells, left in the device's basket, cannot go to the account: the post-login setup warns of it in a dialog. */
    @Test
    public void postLoginWarningsShow() {
        MainActivity a = start();
        Item gone = new Item();
        // An id the backend does not sell, so adding it to the remote basket fails during the
        // post-login setup.
        gone.setId(987654);
        EventBus.getDefault().post(new BasketEvents.AddEvent(gone, null));
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty(), 10000));
        loginByEmail(a, "demo@shop.example", "demo12345", "Петров Иван");
        // The latest dialog must be showing, with the warning text in its standard message view.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.warning_failed_to_add_to_remote_basket), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    /** Login → register: the form with its privacy policy link, creation, then the login it starts. */
    @Test
    public void registration() {
        MainActivity a = start();
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        a.findViewById(R.id.button_register).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof RegistrationFragment, 5000));

        a.findViewById(R.id.privacy_policy).performClick();
        // The policy is loaded into the WebView with loadDataWithBaseURL; the shadow records it,
        // and the poll waits until that data contains Политика.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof PrivacyPolicyFragment
                && Shadows.shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadDataWithBaseURL().data.contains("Политика"), 10000));
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof RegistrationFragment, 5000));

        // A unique e-mail per run, checked later as the login of the new user.
        String email = "r" + System.nanoTime() + "@shop.example";
        ((EditText) a.findViewById(R.id.input_last_name)).setText("Регистров");
        ((EditText) a.findViewById(R.id.input_first_name)).setText("Олег");
        ((EditText) a.findViewById(R.id.input_mail)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText("qwerty12");
        ((EditText) a.findViewById(R.id.input_password_confirm)).setText("qwerty12");
        a.findViewById(R.id.request).performClick();
        // Creation ends with a login that greets by surname and first name, uses the typed e-mail
        // and saves the typed password.
        assertTrue(AppHost.pumpUntil(() -> greeted("Регистров Олег"), 30000));
        assertEquals(email, a.getGlobals().getUser().getLogin());
        assertEquals("qwerty12", SharedPreferencesUtils.getUserCredentials(a).getPassword());
    }

    /** Registration "for an organisation": creation, then the organisation's lookup, then the login with it. */
    @Test
    public void registrationForOrganisation() {
        MainActivity a = start();
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof EmailAuthFragment, 5000));
        a.findViewById(R.id.button_register).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof RegistrationFragment, 5000));
        ((EditText) a.findViewById(R.id.input_last_name)).setText("Фирмов");
        ((EditText) a.findViewById(R.id.input_first_name)).setText("Глеб");
        ((EditText) a.findViewById(R.id.input_mail)).setText("f" + System.nanoTime() + "@shop.example");
        ((EditText) a.findViewById(R.id.input_password)).setText("qwerty12");
        ((EditText) a.findViewById(R.id.input_password_confirm)).setText("qwerty12");
        // for_organization switches the form to organisation registration; after creation,
        // ProfileJobTest.addFirmOfTheRegister adds the organisation before the login's greeting is
        // awaited.
        a.findViewById(R.id.for_organization).performClick();
        a.findViewById(R.id.request).performClick();
        ProfileJobTest.addFirmOfTheRegister(a);
        assertTrue(AppHost.pumpUntil(() -> greeted("Фирмов Глеб"), 30000));
        // The contractor list then has two entries, the second being the organisation just added.
        assertEquals(2, a.getGlobals().getContractorList().size());
        assertEquals("ООО «Ромашка»", a.getGlobals().getContractorList().get(1).name);
    }

    /** Sets the birth date in the profile through its date picker and applies it (the profile's "apply" bar). */
    public static void setBirthDateInProfile(MainActivity a, int year, int month, int day) {
        a.findViewById(R.id.user_bdate).performClick();
        assertTrue(AppHost.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero; the date is set directly on the picker and
        // confirmed, and pump lets the profile take it before apply sends it.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump();
        a.findViewById(R.id.apply).performClick();
        // The wait ends once the user in the globals has a birth date.
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getUser().getBirthdate() != null, 10000));
    }

    /** Profile → change password: the backend takes the new one, which then logs in. */
    @Test
    public void passwordChange() {
        MainActivity a = start();
        String email = registerUser(a, "Паролев", null);
        loginByEmail(a, email, "secret77", "Паролев");
        AppHost.openDrawerRow(a, 5);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ProfileFragment, 5000));
        setBirthDateInProfile(a, 1990, 2, 5);
        a.findViewById(R.id.change_password).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ChangePasswordFragment, 5000));
        ((EditText) a.findViewById(R.id.input_password)).setText("newpass99");
        a.findViewById(R.id.button_remind).performClick();
        // The change counts as done when the saved credentials hold the new password.
        assertTrue(AppHost.pumpUntil(() -> "newpass99".equals(SharedPreferencesUtils.getUserCredentials(a).getPassword()), 10000));

        AtomicReference<Object> out = new AtomicReference<>(), in = new AtomicReference<>();
        // Logging out and back in through the server client with the new password shows that the
        // backend now accepts it.
        a.getServer().logoutUser((ok, data) -> out.set(data));
        assertTrue(AppHost.pumpUntil(() -> out.get() != null, 10000));
        a.getServer().doUserEmailLogin(email, "newpass99", (ok, data) -> in.set(data));
        assertTrue(AppHost.pumpUntil(() -> in.get() != null, 20000));
        assertEquals(email, ((User) in.get()).getLogin());
    }
}
