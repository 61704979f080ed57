package ru.galtavan.mobapp.fragment.profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.backend.BackendServer;
import ru.galtavan.mobapp.jobs.LoginJobTest;
import ru.galtavan.mobapp.jobs.ProfileJobTest;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The e-mail and phone change branches, with the backend's SMS codes and limits. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPresenterTest {

    private final List<String> shown = new CopyOnWriteArrayList<>();

    /** A fresh account logged in through the app; the presenter reports to a view that records what it is told to show. */
    private SecurityPresenter presenterFor(MainActivity a, String phone) {
        String email = LoginJobTest.registerUser(a, "Безопаснов", phone);
        LoginJobTest.loginByEmail(a, email, "secret77", "Безопаснов");
        SecurityView view = (SecurityView) Proxy.newProxyInstance(SecurityView.class.getClassLoader(), new Class<?>[]{SecurityView.class},
                (proxy, method, args) -> {
                    shown.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                    return null;
                });
        SecurityPresenter presenter = new SecurityPresenter(a.getGlobals(), a.getServer(), view, a);
        presenter.onStart();
        return presenter;
    }

    private void waitFor(String call) {
        assertTrue(shown.toString(), AppHost.pumpUntil(() -> shown.contains(call), 10000));
    }

    /** No phone; a wrong code; a resent code; the sixth SMS of the day is refused. */
    @Test
    public void emailChangeBranches() {
        MainActivity a = LoginJobTest.start();
        SecurityPresenter noPhone = presenterFor(a, null);
        noPhone.onEmailChangeVerification("x" + System.nanoTime() + "@shop.example");
        waitFor("showNoPhone");
        java.util.concurrent.atomic.AtomicBoolean out = new java.util.concurrent.atomic.AtomicBoolean();
        a.getServer().logoutUser((ok, data) -> out.set(true));
        assertTrue(AppHost.pumpUntil(out::get, 10000));
        a.onLogOut();

        shown.clear();
        String phone = ProfileJobTest.newPhone();
        SecurityPresenter p = presenterFor(a, phone);
        p.onEmailChangeVerification("y" + System.nanoTime() + "@shop.example");
        waitFor("showEnterChangeEmailDialog[false]");
        p.confirmEmailChange("1");
        waitFor("invalidSmsCode");
        // the code is sent as typed: a zero in front makes it another code
        shown.clear();
        p.confirmEmailChange("0" + AppHost.startBackend().lastSmsCode(phone));
        waitFor("invalidSmsCode");
        shown.clear();
        p.resendEmailChangeCode();
        waitFor("showEnterChangeEmailDialog[false]");
        for (int sms = 3; sms <= 6; sms++) {
            shown.clear();
            p.onEmailChangeVerification("z@shop.example");
            assertTrue(AppHost.pumpUntil(() -> shown.contains("showEnterChangeEmailDialog[false]") || shown.contains("showBlockedCode"), 10000));
        }
        assertTrue(shown.toString(), shown.contains("showBlockedCode"));
    }

    /** Wrong codes for the old and for the new phone ask again; the right ones change the phone. */
    @Test
    public void phoneChangeBranches() {
        String phone = ProfileJobTest.newPhone(), newPhone = ProfileJobTest.newPhone();
        BackendServer backend = AppHost.startBackend();
        SecurityPresenter p = presenterFor(LoginJobTest.start(), phone);
        p.onPhoneChangeVerification(newPhone);
        waitFor("showEnterChangePhoneDialog");
        p.confirmPhoneChange("1");
        waitFor("retryEntryPhoneChangeCode");
        p.confirmPhoneChange(backend.lastSmsCode(phone));
        waitFor("showConfirmNewPhoneDialog");
        p.confirmNewPhone("1");
        waitFor("retryConfirmNewPhone");
        p.confirmNewPhone(backend.lastSmsCode(newPhone));
        waitFor("showPhoneChanged[" + newPhone + "]");
        assertEquals(newPhone, ProfileJobTest.backendUser((MainActivity) p.getGlobals().getMainActivity()).getPhone());
    }
}
