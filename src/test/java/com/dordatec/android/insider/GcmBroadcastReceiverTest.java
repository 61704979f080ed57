/*
 * Runs under Robolectric. Each test sends a push broadcast carrying the given extras to the app,
 * then checks what the app stored in its InsiderPush preferences and how many notifications it
 * posted. Both tests send to the same application instance, so the notification count keeps
 * growing across pushes within a test.
 */
package com.dordatec.android.insider;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmBroadcastReceiverTest {

    private static Application push(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(extras));
        // The broadcast is handled on the main looper, so the looper is run until idle. Without
        // this, the assertions would run before the receiver has handled the push.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    private static int notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** The campaign is stored only with a variant id; custom keys are kept for the deep link. */
    @Test
    public void campaignNeedsAVariantIdAndCustomKeysAreKept() {
        // The variant id is present but empty, and the test expects that to count as missing. The
        // int extra 15 is read back as the string "15".
        Application app = push(new Intent().putExtra("camp_id", "41").putExtra("camp_type", "push")
                .putExtra("variant_id", "").putExtra("message", "text").putExtra("discount", 15));
        SharedPreferences stored = app.getSharedPreferences("InsiderPush", 0);
        assertFalse(stored.contains("camp_id"));
        assertFalse(stored.contains("camp_type"));
        assertFalse(stored.contains("message"));
        assertEquals("15", Insider.getDeepLinkData(app, "discount"));
    }

    /** Without a landing activity or without a message the push is stored but not shown. */
    @Test
    public void noNotificationWithoutLandingActivityOrMessage() {
        Application app = push(new Intent().putExtra("variant_id", "2").putExtra("message", "text"));
        assertEquals(0, notifications(app));
        Insider.setLandingActivity(MainActivity.class, app);
        push(new Intent().putExtra("variant_id", "2").putExtra("title", "title only"));
        assertEquals(0, notifications(app));
        push(new Intent().putExtra("variant_id", "2").putExtra("message", "text"));
        // The count is the total for the app, so 1 means that only this last push, with both a
        // message and a landing activity, posted a notification.
        assertEquals(1, notifications(app));
    }
}
