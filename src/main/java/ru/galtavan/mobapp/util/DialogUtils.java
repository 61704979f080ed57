package ru.galtavan.mobapp.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Shows a plain error dialog with a single OK button that closes it. A null or empty title
     * leaves the dialog without a title. Nothing is shown when the activity is null or already
     * finishing, since a dialog cannot be attached to it then.
     */
    public static void showStdErrorDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            Logger.logW(TAG, "error dialog not shown (no activity): " + title + ": " + message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
