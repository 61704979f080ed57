/*
 * Static entry points that forward screen views and events from an activity to the
 * TagManagerHelper singleton, skipping null contexts and payloads. They also keep one lazily made
 * instance bound to a MainActivity.
 */
package ru.galtavan.mobapp.util.analytics;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.activity.MainActivity;

public class Utils {

    private static Utils instance;
    private MainActivity activity;
    private UApplication app;
    private static Object mInstanceLock = new Object();

    public Utils getInstance() {
        return instance;
    }

    /**
     * Only the first activity passed in is kept. Later calls return that same instance and ignore
     * their argument.
     */
    public static Utils getInstance(MainActivity activity) {
        synchronized (mInstanceLock) {
            if (instance == null) {
                instance = new Utils(activity);
            }
            return instance;
        }
    }

    public Utils(MainActivity activity) {
        this.activity = activity;
        app = (UApplication) this.activity.getApplication();
    }

    public static void tagScreen(FragmentActivity context, String screenID, String screenName) {
        // Wraps the id and name in a ScreenMap and passes it on.
        tagScreen(context, new Screens.ScreenMap(screenID, screenName));
    }

    public static void tagScreen(FragmentActivity context, Screens.ScreenMap screenMap) {
        if (context != null && screenMap != null) {
            TagManagerHelper.getInstance(context).openScreen(screenMap);
        }
    }

    public static void tagEvent(FragmentActivity context, Map<String, Object> properties) {
        if (context != null && properties != null) {
            TagManagerHelper.getInstance(context).pushEvent(properties);
        }
    }
}
