package ru.galtavan.mobapp.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Keeps a phone field in the Russian mask "+7 (999) 999 99-99" while the user types, and turns
 * such text back into the ten digits the server takes.
 * <p>
 * The country code 7 is part of the mask, not of the number: a field holding "+7 (912) 345 67-89"
 * stands for the number 9123456789. Text typed or set without the mask may start with the country
 * code: "79123456789" (what the screens prefill from the stored number) becomes
 * "+7 (912) 345 67-89", and a lone "7" becomes "+7 (". At most ten digits are kept.
 */
public class PhoneNumberFormatter implements TextWatcher {

    static final String PREFIX = "+7 (";
    private static final int NUMBER_LENGTH = 10;

    private final WeakReference<EditText> mEditText;
    private boolean mSelfChange;
    private boolean mDeleting;

    /**
     * The field is held weakly, so the formatter does not keep a closed screen's views alive.
     */
    public PhoneNumberFormatter(WeakReference<EditText> editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!mSelfChange) {
            mDeleting = after < count;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mSelfChange) {
            return;
        }
        String digits = nationalDigits(s.toString());
        // Deleting back into the mask prefix clears the field, so the user can empty it.
        String formatted = digits.isEmpty() && (mDeleting || s.length() == 0) ? "" : format(digits);
        if (formatted.equals(s.toString())) {
            return;
        }
        mSelfChange = true;
        try {
            s.replace(0, s.length(), formatted);
        } finally {
            mSelfChange = false;
        }
        EditText editText = mEditText.get();
        if (editText != null && editText.getText() == s) {
            editText.setSelection(s.length());
        }
    }

    /**
     * The mask filled with as many digits as there are, without trailing separators:
     * "912" gives "+7 (912", "9123456" gives "+7 (912) 345 6", "" gives "+7 (".
     */
    static String format(String digits) {
        StringBuilder sb = new StringBuilder(PREFIX);
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3) {
                sb.append(") ");
            } else if (i == 6) {
                sb.append(' ');
            } else if (i == 8) {
                sb.append('-');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The digits of the number without the country code: the 7 of a "+7" mask is dropped, and so
     * is a leading 7 of unmasked text. Cut to ten digits.
     */
    static String nationalDigits(String text) {
        String trimmed = text.trim();
        String digits = trimmed.replaceAll("\\D", "");
        if (trimmed.startsWith("+7") || digits.startsWith("7")) {
            digits = digits.substring(1);
        }
        return digits.length() > NUMBER_LENGTH ? digits.substring(0, NUMBER_LENGTH) : digits;
    }

    /**
     * The number the server takes: the digits after the country code. "+7 (912) 345 67-89" gives
     * "9123456789", an unfinished "+7 (912" gives "912" and "+7 (" gives "". Text without a "+7"
     * mask is kept whole, so a mistyped "89123456789" stays eleven digits and fails the callers'
     * ten-digit checks. Null, or text with no digit at all (an empty field), gives null.
     */
    public static String FormatedNumberToDigital(String formattedNumber) {
        if (formattedNumber == null) {
            return null;
        }
        String trimmed = formattedNumber.trim();
        String digits = trimmed.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return null;
        }
        return trimmed.startsWith("+7") ? digits.substring(1) : digits;
    }
}
