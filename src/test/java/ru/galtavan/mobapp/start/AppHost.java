package ru.galtavan.mobapp.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.galtavan.mobapp.backend.BackendServer;

/**
 * Does the host's part of starting the app under Robolectric: the backend replacement on a free
 * loopback port (the API setting pointed at it), then the manifest's launcher activity, then each
 * activity it starts, with the main looper run until the wanted screen shows.
 */
public final class AppHost {
    private static BackendServer sBackend;

    private AppHost() {
    }

    /** Starts the backend replacement once and points the app's API setting at it. */
    public static synchronized BackendServer startBackend() {
        if (sBackend == null) {
            sBackend = BackendServer.start(0);
            System.setProperty("galtavan.api.url", sBackend.baseUrl());
        }
        return sBackend;
    }

    /** Starts a new backend replacement with the shipped data in place of the last one, whose changes it drops. */
    public static synchronized BackendServer restartBackend() {
        if (sBackend != null) {
            sBackend.stop();
            sBackend = null;
        }
        return startBackend();
    }

    /** Launches the manifest's launcher activity, with optional data, and follows what it starts. */
    public static Activity launch(android.net.Uri data, Class<? extends Activity> wanted, long timeoutMs) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent intent = data == null
                ? pm.getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, data).setPackage(context.getPackageName());
        intent.setClassName(context, pm.resolveActivity(intent, 0).activityInfo.name);
        Activity current = start(intent);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            pump();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = start(next);
            }
            if (wanted.isInstance(current)) {
                return current;
            }
        }
        throw new AssertionError("the app did not reach " + wanted.getSimpleName() + ", it stays at " + current);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and gives the background threads a moment. */
    public static void pump() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds or the time is up; returns the condition's last value. */
    public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Taps the left drawer's row of a NavigationMenuAdapter view type (1 login, 5 profile, 6 XXL bonus…). */
    public static void openDrawerRow(Activity activity, int viewType) {
        android.widget.ListView list = activity.findViewById(ru.galtavan.mobapp.R.id.left_drawer);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                pump();
                return;
            }
        }
        throw new AssertionError("no drawer row of type " + viewType);
    }

    /**
     * Logs in as the user does: the drawer's login row, the e-mail form, the enter button; waits
     * until the post-login setup has run and the main screen is back.
     */
    public static void logInByEmail(ru.galtavan.mobapp.activity.MainActivity a, String email, String password) {
        openDrawerRow(a, 1);
        pumpUntil(() -> a.findViewById(ru.galtavan.mobapp.R.id.input_email) != null, 10000);
        ((android.widget.EditText) a.findViewById(ru.galtavan.mobapp.R.id.input_email)).setText(email);
        ((android.widget.EditText) a.findViewById(ru.galtavan.mobapp.R.id.input_password)).setText(password);
        a.findViewById(ru.galtavan.mobapp.R.id.button_enter).performClick();
        if (!pumpUntil(() -> a.getGlobals().isUserLoggedIn() && a.getGlobals().getBookmarks().isSync()
                && a.getCurrentTopFragment() instanceof ru.galtavan.mobapp.fragment.MainFragment, 30000)) {
            throw new AssertionError("the login did not finish");
        }
    }

    /**
     * The demo account as another device sees it: a fresh backend session (partner login, then the
     * demo user's VK token), then one call; returns the reply's body. path is relative to the API
     * base, body is JSON or null.
     */
    public static String asDemoUserElsewhere(String method, String path, String body) {
        String base = startBackend().baseUrl();
        String cookie = call("POST", base + "auth/partner", "{\"stationId\":\"other-device\"}", null)[1];
        call("POST", base + "auth/token", "{\"token\":\"vk-demo-token\",\"provider\":\"vkontakte\"}", cookie);
        return call(method, base + path, body, cookie)[0];
    }

    private static String[] call(String method, String url, String body, String cookie) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestMethod(method);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String reply = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            String set = c.getHeaderField("Set-Cookie");
            return new String[]{reply, set == null ? null : set.split(";")[0]};
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A Server of the app against the backend, its partner (station) logged in as at the app's start. */
    public static ru.galtavan.mobapp.server.Server partnerServer() {
        startBackend();
        ru.galtavan.mobapp.server.Server server = new ru.galtavan.mobapp.server.Server(RuntimeEnvironment.getApplication());
        if (!offMain(() -> server.doPartnerLoginSync("127.0.0.1")).isResultTrue()) {
            throw new AssertionError("partner login failed");
        }
        return server;
    }

    /** Runs a blocking call on another thread while the main looper delivers replies; returns its result. */
    public static <T> T offMain(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        if (!pumpUntil(task::isDone, 20000)) throw new AssertionError("no reply within 20 s");
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends one asynchronous Server call and pumps until it answers; returns the reply's data (a model or a ServerError). */
    public static Object reply(java.util.function.Consumer<ru.galtavan.mobapp.server.IServerResponseListener> call) {
        java.util.concurrent.atomic.AtomicReference<Object[]> reply = new java.util.concurrent.atomic.AtomicReference<>();
        call.accept((result, data) -> reply.set(new Object[]{data}));
        if (!pumpUntil(() -> reply.get() != null, 20000)) throw new AssertionError("no reply within 20 s");
        return reply.get()[0];
    }

    /** The first shown view of a class under root (root included), depth first; null if none. */
    public static <T extends View> T findShown(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.isShown()) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findShown(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text is exactly text; null if none. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
