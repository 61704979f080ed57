/*
 * Drives EmailAuth and FindHash against the backend replacement for two outcomes: a key the
 * backend refuses and a proof-of-work task whose search ends without a key. Before each test the
 * backend is started, a Server is made, and its partner login runs on a separate thread while the
 * main looper is pumped until the login succeeds. Each chain reports through the shared listener,
 * which stores the reply's data in result, and the tests pump until that is set.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.activity.CaptchaActivity;
import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The auth chain's branches after the key step, against the backend replacement: wrong captcha and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailAuthTest {

    private Application app;
    private Server server;
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * A null data is stored as the string "null" so that result.get() != null still marks that a
     * reply came.
     */
    private final IServerResponseListener listener = (ok, data) -> result.set(data == null ? "null" : data);

    @Before
    public void partnerSession() {
        AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        server = new Server(app);
        AtomicReference<ParsedResponse> partner = new AtomicReference<>();
        // doPartnerLoginSync blocks while its reply is delivered on the main looper, so it runs on
        // its own thread while pumpUntil runs the looper.
        new Thread(() -> partner.set(server.doPartnerLoginSync("10.0.0.7"))).start();
        assertTrue(AppHost.pumpUntil(() -> partner.get() != null && partner.get().isResultTrue(), 10000));
    }

    /** A key the backend rejects: the caller hears WrongCaptchaException, and the image captcha is fetched and shown. */
    @Test
    public void wrongCaptchaStartsTheImageCaptcha() {
        // setCaptcha puts "zzz" in as the key the login sends, which the backend refuses.
        server.setCaptcha("zzz");
        new EmailAuth(app, server, listener, "demo@shop.example", "demo12345").execute();
        assertTrue(AppHost.pumpUntil(() -> result.get() != null, 10000));
        assertEquals("WrongCaptchaException", ((ServerError) result.get()).getException());
        AtomicReference<Intent> shown = new AtomicReference<>();
        // getNextStartedActivity hands out each started intent once, so updateAndGet keeps the
        // first non-null one across pumps instead of losing it on the next poll.
        assertTrue(AppHost.pumpUntil(() -> shown.updateAndGet(i -> i != null ? i : Shadows.shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(CaptchaActivity.class.getName(), shown.get().getComponent().getClassName());
        // The CAPTCHA extra carries the fetched image; a length above 100 only shows that
        // something substantial was put in.
        assertTrue(shown.get().getStringExtra("CAPTCHA").length() > 100);
        // a refused login keeps no session for reuse
        assertTrue(app.getSharedPreferences(ShowCaptcha.CAPTCHA_PREF_KEY, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** A proof of work that finds no key ends the chain with "cancel", without a login request. */
    @Test
    public void unsolvableTaskCancels() throws Exception {
        // The task is built from JSON: only a and b allowed, base x, and a hash of 64 zero
        // characters that the search is not expected to reach.
        FindHashTask task = new ObjectMapper().readValue(
                "{\"allowed\":\"ab\",\"base\":\"x\",\"hash\":\"" + new String(new char[64]).replace('\0', '0') + "\"}", FindHashTask.class);
        // FindHash is given the EmailAuth to continue with; ending in cancel, the listener gets
        // the string "cancel" and the server's captcha code becomes "cancel", which ServerTest
        // shows makes postEmaiAuth answer without sending the login.
        new FindHash(app, task, server, new EmailAuth(app, server, listener, "demo@shop.example", "demo12345")).execute();
        assertTrue(AppHost.pumpUntil(() -> result.get() != null, 10000));
        assertEquals("cancel", result.get());
        assertEquals("cancel", server.getCaptchaCode());
    }
}
