/*
 * Handles an incoming push broadcast: it saves the push's extra data in the "InsiderPush"
 * preferences, then posts a notification through Insider.showNotification. Extras other than the
 * campaign, text, image and transport keys are kept as deep-link values for
 * Insider.getDeepLinkData. Campaign ids are saved only when the push has a variant id, and
 * Insider.start later copies them into the push log if the app is opened from the notification.
 */
package com.dordatec.android.insider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * GCM mesajını alan ve işleyen class
 */

public class GcmBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        setResultCode(Activity.RESULT_OK);

        SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPush", Context.MODE_PRIVATE);

        String camp_id = intent.getStringExtra("camp_id");
        String camp_type = intent.getStringExtra("camp_type");
        String variant_id = intent.getStringExtra("variant_id");
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String image_url = intent.getStringExtra("image_url");
        Bundle extras = intent.getExtras();

        // Deep link için veriler alındı, push'a tıklanınca diğer
        // uygulamalara deep link açmak için kullanılacak.
        SharedPreferences.Editor editor = InsiderPush.edit();
        // Each custom extra is stored as a string under its own key, so a later push with the same
        // key overwrites it, and keys that a newer push leaves out keep their old values.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if(!"camp_type".equals(key) && !"from".equals(key) && !"camp_id".equals(key) && !"message".equals(key) && !"collapse_key".equals(key) &&
                    !"title".equals(key) && !"variant_id".equals(key) && !"image_url".equals(key)){
                editor.putString(key, value.toString());
            }
        }

        // push ile ilgili veriler telefonda kaydedildi , server'e gonderilmek uzere.
        if (variant_id != null && !variant_id.isEmpty()) {
            // Without a variant id, the campaign ids saved from an earlier push stay as they were.
            editor.putString("camp_id", camp_id);
            editor.putString("camp_type",camp_type);
            editor.putString("variant_id",variant_id);
        }
        editor.apply();

        // mesaj geldi, bildirim tepsisinde bildirimimiz gosterilecek.
        try {
            // The name comes from setLandingActivity; if it can't be loaded, the catch logs it and
            // nothing is shown, though the data above is already saved.
            Class landingActivity = Class.forName(InsiderPush.getString("landingClassPath", ""));
            // Falls back to the app's own icon when setNotificationIcon was never called.
            int iconID = InsiderPush.getInt("pushIcon", context.getApplicationInfo().icon);
            Insider.showNotification(context,message, title, landingActivity , iconID ,image_url);

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Landing class not found, notification not shown", e);
        }
    }
}
