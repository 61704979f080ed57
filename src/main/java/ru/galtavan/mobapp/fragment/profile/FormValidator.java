/*
 * Validates profile form fields and remembers each result, so validate can combine the latest
 * checks: a name plus either an email or a phone.
 */
package ru.galtavan.mobapp.fragment.profile;

import android.text.TextUtils;
import android.util.Patterns;

public class FormValidator {
    private boolean mIsNameValid;
    private boolean mIsEmailValid;
    private boolean mIsPhoneValid;

    public boolean email(String email) {
        mIsEmailValid = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        return mIsEmailValid;
    }

    public boolean name(String name) {
        // Whitespace-only names such as "  " fail because of the trim.
        mIsNameValid = !TextUtils.isEmpty(name) && name.trim().length() > 0;
        return mIsNameValid;
    }

    public boolean phone(String phone) {
        mIsPhoneValid = phone != null && Patterns.PHONE.matcher(phone).matches();
        return mIsPhoneValid;
    }

    public boolean isNameValid() {
        return mIsNameValid;
    }

    public boolean isEmailValid() {
        return mIsEmailValid;
    }

    public boolean isPhoneValid() {
        return mIsPhoneValid;
    }

    /**
     * A field never checked counts as invalid, since the flags start false.
     */
    public boolean validate() {
        return mIsNameValid && (mIsEmailValid || mIsPhoneValid);
    }

}
