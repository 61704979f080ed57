package ru.galtavan.mobapp.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dordatec.android.insider.Insider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 21: push notifications and the app's events for Insider, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    //@Test
    public void explorePush() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        Insider.setLandingActivity(MainActivity.class, app);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "1234").putExtra("camp_id", "41").putExtra("camp_type", "push").putExtra("variant_id", "2")
                .putExtra("title", "Галтаван").putExtra("message", "Скидки на чайники").putExtra("link", "galtavan://good?id=2104");
        app.sendBroadcast(push);
        AppHost.pump();
        System.out.println("EXPLORE prefs " + app.getSharedPreferences("InsiderPush", 0).getAll());
        List<Notification> ns = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        System.out.println("EXPLORE notifications " + ns);
        for (Notification n : ns) {
            System.out.println("EXPLORE n " + n.extras + " " + n.contentIntent + " " + shadowOf(n.contentIntent).getSavedIntent());
        }
    }

    @Test
    public void exploreEvents() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=2104"), MainActivity.class, 60000);
        AppHost.pumpUntil(() -> a.findViewById(R.id.order_container) != null && a.findViewById(R.id.order_container).isShown(), 20000);
        System.out.println("EXPLORE content " + a.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        System.out.println("EXPLORE events " + app.getSharedPreferences("InsiderEvent", 0).getAll());
        a.findViewById(R.id.order_container).performClick();
        AppHost.pumpUntil(() -> !a.getGlobals().getBasket().isEmpty(), 10000);
        System.out.println("EXPLORE events " + app.getSharedPreferences("InsiderEvent", 0).getAll());
    }
}
