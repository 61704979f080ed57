/*
 * Builds UEditText fields of several input types and checks that isValid rejects a bad e-mail or
 * blank text, sets a matching error message, and clears the error once the text is valid.
 */
package ru.galtavan.mobapp.view;

import android.app.Application;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UEditTextTest {

    private UEditText field(int inputType, String text) {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is applied to the application before the field is created from it, so theme
        // attributes the view reads resolve.
        app.setTheme(R.style.AppTheme);
        UEditText field = new UEditText(app);
        // The input type is set before the text because it decides which check isValid applies and
        // which message it sets.
        field.setInputType(inputType);
        field.setText(text);
        return field;
    }

    @Test
    public void emailFieldNeedsAnAddress() {
        int email = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        UEditText field = field(email, "ivan@");
        assertFalse(field.isValid());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email), field.getError().toString());

        field.setText("ivan@example.com");
        assertTrue(field.isValid());
        assertNull(field.getError());
    }

    @Test
    public void everyFieldMustBeFilledIn() {
        // Two spaces count as empty, and a password field reports its own message rather than the
        // e-mail one.
        UEditText password = field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "  ");
        assertFalse(password.isValid());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password), password.getError().toString());

        assertFalse(field(InputType.TYPE_CLASS_TEXT, "").isValid());
        assertTrue(field(InputType.TYPE_CLASS_TEXT, "Ivan").isValid());
    }
}
