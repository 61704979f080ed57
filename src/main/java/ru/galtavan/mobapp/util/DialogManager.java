/*
 * Keeps one blocking progress dialog for the sign-in flow. Each show method first dismisses the
 * current one, then builds an indeterminate, non-cancelable MaterialDialog and keeps only a weak
 * reference to it. cancelDialog dismisses it and drops the reference, and updateAuthDialog changes
 * its text.
 */
package ru.galtavan.mobapp.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import ru.galtavan.mobapp.R;

public class DialogManager {

    final Context mContext;
    /**
     * Weak, so this manager alone does not keep a dialog in memory, and once the dialog is
     * collected every check treats it as absent.
     */
    private WeakReference<Dialog> dialogWeakReference;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void cancelDialog() {
        if (dialogWeakReference != null && dialogWeakReference.get() != null && dialogWeakReference.get().isShowing()) {
            dialogWeakReference.get().dismiss();
        }
        // Dropped even when the dialog was not showing, so a later updateAuthDialog does nothing.
        dialogWeakReference = null;
    }

    public void showPrepareAuthDialog() {
        cancelDialog();

        Dialog dialog = new MaterialDialog.Builder(mContext)
                .content(R.string.authorization_prepare)
                .progress(true, 0)
                .cancelable(false)
                .build();

        dialogWeakReference = new WeakReference<>(dialog);
        dialog.show();
    }

    public void showAuthDialog() {
        cancelDialog();

        Dialog dialog = new MaterialDialog.Builder(mContext)
                .content(R.string.authorization_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();

        dialogWeakReference = new WeakReference<>(dialog);
        dialog.show();
    }

    /**
     * Changes the text of whatever dialog is current, found by the dialog library's content id (md_content). Does nothing if there
     * is no dialog.
     */
    public void updateAuthDialog() {
        if (dialogWeakReference != null && dialogWeakReference.get() != null) {
            TextView textView = (TextView) dialogWeakReference.get().findViewById(R.id.md_content);
            textView.setText(R.string.authorization_wait);
        }
    }
}
