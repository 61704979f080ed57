package com.alretor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class CommunicationUtils {

    // ========================================================================
    // Public Methods
    // ========================================================================

    /**
     * Explicitly calls the number given.
     */
    public static void openDialAndCall(Activity activity, String number) {
        // trim() throws NullPointerException on a null number. ACTION_CALL places the call at once
        // without showing the dialer, so it needs the CALL_PHONE permission.
        StringBuilder stringBuilder = new StringBuilder("tel:").append(number.trim());
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(stringBuilder.toString()));
        activity.startActivity(intent);
    }

    /**
     * Detects whether the device has a dialer application or not.
     *
     * @return
     * true if it has, otherwise false.
     */
    public static boolean hasDialer(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices with no telephony radio, such as many tablets, report PHONE_TYPE_NONE.
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Opens the dialer application with the number given.
     */
    public static void openDial(Activity activity, String number) {
        StringBuilder stringBuilder = new StringBuilder("tel:").append(number.trim());
        Intent intent = new Intent();
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(stringBuilder.toString()));
        activity.startActivity(intent);
    }

    /**
     * Opens email app with recipient.
     * @param context activity used to start the email app
     * @param email recipient email
     */
    public static void openEmail(Activity context, String email) {
        Uri mailto = Uri.parse("mailto:" + email);
        // A mailto: URI with ACTION_SENDTO limits the chooser to email apps. startActivity throws
        // ActivityNotFoundException when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailto);

        context.startActivity(intent);
    }
}
