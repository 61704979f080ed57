/*
 * Checks PhoneNumberFormatter as a text watcher that rewrites an EditText into the +7 (XXX) XXX
 * XX-XX mask as digits arrive. Also checks FormatedNumberToDigital, which turns masked text back
 * into digits without the +7.
 */
package ru.galtavan.mobapp.util;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberFormatterTest {

    @Test
    public void fieldKeepsTheMaskWhileTyping() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // The formatter holds the field through a WeakReference, so the listener alone does not
        // keep the view reachable.
        field.addTextChangedListener(new PhoneNumberFormatter(new WeakReference<>(field)));

        field.setText("7");
        // A lone 7 is taken as the country code, and the mask opens up to the bracket.
        assertEquals("+7 (", field.getText().toString());
        field.append("912");
        assertEquals("+7 (912", field.getText().toString());
        field.append("3456789");
        // Ten digits after the code fill the mask as 912, 345, 67 and 89.
        assertEquals("+7 (912) 345 67-89", field.getText().toString());
        field.append("0");
        // The mask is full, so an extra digit is dropped.
        assertEquals("+7 (912) 345 67-89", field.getText().toString());

        // the screens prefill "7" + the stored ten digits
        field.setText("79001234567");
        // The eleven digits split as 7, then 900, 123, 45 and 67.
        assertEquals("+7 (900) 123 45-67", field.getText().toString());
        field.setText("");
        // Clearing gives empty text rather than restoring the prefix.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void digitsForTheServerLeaveOutTheCountryCode() {
        // The prefix and all non-digits are removed, leaving ten digits.
        assertEquals("9123456789", PhoneNumberFormatter.FormatedNumberToDigital("+7 (912) 345 67-89"));
        assertEquals("912", PhoneNumberFormatter.FormatedNumberToDigital("+7 (912"));
        assertEquals("", PhoneNumberFormatter.FormatedNumberToDigital("+7 ("));
        // Text without the +7 prefix keeps all its digits, leading 8 included.
        assertEquals("89123456789", PhoneNumberFormatter.FormatedNumberToDigital("89123456789"));
        // Empty and null input give null, whereas the bare prefix above gives an empty string.
        assertNull(PhoneNumberFormatter.FormatedNumberToDigital(""));
        assertNull(PhoneNumberFormatter.FormatedNumberToDigital(null));
    }
}
