package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;

import ru.galtavan.mobapp.R;

/**
 * Text field that checks its own content by its input type: every field must be filled in, and an
 * e-mail field (inputType textEmailAddress) must hold an address. isValid marks a failing field
 * with an error message and clears the mark on a passing one.
 */
public class UEditText extends AppCompatEditText {

    public UEditText(Context context) {
        super(context);
    }

    public UEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isValid() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            setError(getContext().getString(isPassword() ? R.string.invalid_password : R.string.field_empty_err));
            return false;
        }
        if (isEmail() && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            setError(getContext().getString(R.string.invalid_email));
            return false;
        }
        setError(null);
        return true;
    }

    private boolean isEmail() {
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    private boolean isPassword() {
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }
}
