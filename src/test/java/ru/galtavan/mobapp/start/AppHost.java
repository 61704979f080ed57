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
