/*
 * Applies one Roboto Regular font to text views, loaded once when the class is first used. Loading
 * reads the application context from UApplication, so that context must be ready first. setBold
 * adds the bold style and skips views that are not TextViews.
 */
package ru.galtavan.mobapp.util;

import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;

public class FontsUtils {
    private static Typeface roboto = ResourcesCompat.getFont(UApplication.getContext(), R.font.roboto_regular);

    public static void setTypeface(TextView textView) {
        textView.setTypeface(roboto);
    }

    public static void setTypeface(EditText textView) {
        textView.setTypeface(roboto);
    }

    public static void setBold(View textView) {
        if (textView instanceof TextView) {
            ((TextView) textView).setTypeface(roboto, Typeface.BOLD);
        }
    }
}
