/*
 * Robolectric tests that the Insider SDK is wired into the app. One test sends a push broadcast
 * and checks that the campaign is stored in the "InsiderPush" preferences, that a notification is
 * shown, and that tapping the notification opens MainActivity. The other test opens an item card
 * through a deep link and checks that the item view and the add to cart are counted in the
 * "InsiderEvent" preferences. Both tests launch MainActivity first.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dordatec.android.insider.Insider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications and the app's events for Insider, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Push [30]: a push broadcast (what the device's push service delivers) reaches the manifest's
     * GcmBroadcastReceiver, which stores the campaign and the custom extras and shows a
     * notification whose tap starts the landing activity marked as opened from a notification.
     */
    @Test
    public void pushIsStoredAndShownAsNotificationOpeningTheLandingActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app is launched before the broadcast so the activity has started before any push
        // arrives.
        AppHost.launch(null, MainActivity.class, 60000);

        // The intent copies a push service delivery: the RECEIVE action, the package name as
        // category, reserved keys such as from and title, and campaign keys.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "1234").putExtra("collapse_key", "do_not_collapse")
                .putExtra("camp_id", "41").putExtra("camp_type", "push").putExtra("variant_id", "2")
                .putExtra("title", "Галтаван").putExtra("message", "Скидки на чайники")
                .putExtra("link", "galtavan://category?id=210"));
        AppHost.pump();

        // Only the campaign keys and the custom extras are stored. The reserved keys must be
        // absent, as the loop below checks.
        SharedPreferences stored = app.getSharedPreferences("InsiderPush", 0);
        assertEquals("41", stored.getString("camp_id", null));
        assertEquals("push", stored.getString("camp_type", null));
        assertEquals("2", stored.getString("variant_id", null));
        assertEquals("galtavan://category?id=210", Insider.getDeepLinkData(app, "link"));
        for (String reserved : new String[]{"from", "collapse_key", "title", "message"}) {
            assertFalse(reserved, stored.contains(reserved));
        }

        // Exactly one notification must be shown for the single push.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Галтаван", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Скидки на чайники", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        // Empties the queue of activities started so far, so the next one taken from the queue is
        // the one the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before the tap
        }
        // Sending the content PendingIntent stands for the user tapping the notification.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started activity must carry the extra that marks it as opened from a notification.
        assertEquals("notification", opened.getStringExtra("started_from"));
    }

    /** InsiderHelper's events reach Insider: the item card (here through a deep link) and its "buy" button count their events. */
    @Test
    public void itemCardEventsReachInsider() {
        Application app = RuntimeEnvironment.getApplication();
        // The deep link opens the card of item 2104 straight from the start.
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=2104"), MainActivity.class, 60000);
        // The buy button being shown marks that the card has loaded.
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null && a.findViewById(R.id.order_container).isShown(), 20000));
        SharedPreferences events = app.getSharedPreferences("InsiderEvent", 0);
        // Opening the card must count exactly one product view.
        assertEquals(1, events.getInt("product_detail", 0));
        a.findViewById(R.id.order_container).performClick();
        // The add to cart is counted only after the basket stops being empty.
        assertTrue(AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty(), 20000));
        assertEquals(1, events.getInt("product_add_to_cart", 0));
    }
}
