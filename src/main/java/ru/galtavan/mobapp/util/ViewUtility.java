package ru.galtavan.mobapp.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ViewUtility {

    /**
     * Sets the view's alpha to {@code from} and fades it to {@code to} over {@code duration} ms. A
     * duration of 0 or less sets {@code to} at once, which is what list rows need on rebinding.
     */
    public static void setAlpha(float from, float to, int duration, View view) {
        fade(view, from, to, duration);
    }

    /**
     * Makes a tap on {@code touchArea} switch {@code passwordEdit} between hidden (dots) and plain
     * text. The field starts hidden. The indicator {@code button} shows the state: it fades to
     * {@code visibleAlpha} over {@code showDuration} ms when the password is shown and back to
     * {@code hiddenAlpha} over {@code hideDuration} ms when it is hidden again. The cursor position
     * is kept across switches.
     */
    public static void attachPasswordVisibilitySwitcher(final float hiddenAlpha, final float visibleAlpha,
                                                        final long showDuration, final long hideDuration,
                                                        ViewGroup touchArea, final EditText passwordEdit,
                                                        final View button) {
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        button.setAlpha(hiddenAlpha);
        touchArea.setOnClickListener(v -> {
            boolean hidden = passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
            int selection = passwordEdit.getSelectionEnd();
            if (hidden) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                fade(button, button.getAlpha(), visibleAlpha, showDuration);
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                fade(button, button.getAlpha(), hiddenAlpha, hideDuration);
            }
            if (selection >= 0 && selection <= passwordEdit.length()) {
                passwordEdit.setSelection(selection);
            }
        });
    }

    private static void fade(View view, float from, float to, long duration) {
        view.animate().cancel();
        if (duration <= 0) {
            view.setAlpha(to);
            return;
        }
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).start();
    }
}
