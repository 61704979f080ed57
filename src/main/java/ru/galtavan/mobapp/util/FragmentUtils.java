package ru.galtavan.mobapp.util;

import android.text.TextUtils;
import android.util.Patterns;

public class FragmentUtils {

    /**
     * True for a non-empty text that is an e-mail address ("user@mail.ru"). Surrounding spaces make
     * it invalid, so callers trim the field first.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
