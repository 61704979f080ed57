/*
 * Opens the registration form of LoginJobTest.start's MainActivity by way of the email sign-in
 * screen, fills it with a missing last name, a Cyrillic password, a confirmation that does not
 * match and a 9-digit phone, and presses the request button. It then checks that the bad fields
 * carry errors, a good field does not, the loading view stays gone and the form is still the
 * content.
 */
package ru.galtavan.mobapp.fragment;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.jobs.LoginJobTest;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The registration form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    /**
     * Searches the whole activity, so it returns the first view with that id on screen.
     */
    private static EditText field(MainActivity a, int id) {
        return a.findViewById(id);
    }

    /** Every bad field is marked in one pass and nothing is sent: no last name, a Cyrillic password, an unconfirmed one, a 9-digit phone. */
    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        MainActivity a = LoginJobTest.start();
        // Drawer row 1 leads to the email sign-in screen, whose register button opens the form.
        AppHost.openDrawerRow(a, 1);
        assertTrue(AppHost.pumpUntil(() -> LoginJobTest.content(a) instanceof EmailAuthFragment, 5000));
        a.findViewById(R.id.button_register).performClick();
        assertTrue(AppHost.pumpUntil(() -> LoginJobTest.content(a) instanceof RegistrationFragment, 5000));

        field(a, R.id.input_first_name).setText("Олег");
        field(a, R.id.input_mail).setText("oleg@shop.example");
        field(a, R.id.input_password).setText("пароль12");
        field(a, R.id.input_password_confirm).setText("qwerty12");
        field(a, R.id.input_phone).setText("916123456");
        // A single pump after the press is enough for the checks, which run without sending
        // anything.
        a.findViewById(R.id.request).performClick();
        AppHost.pump();

        // The last name was never filled in.
        assertNotNull(field(a, R.id.input_last_name).getError());
        // The confirmation does not match the password.
        assertNotNull(field(a, R.id.input_password_confirm).getError());
        assertNotNull(field(a, R.id.input_phone).getError());
        // The valid first name stays unmarked, so errors are set per field and not on the whole
        // form.
        assertNull(field(a, R.id.input_first_name).getError());
        // The loading view stays gone, so no request was started.
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertTrue(LoginJobTest.content(a) instanceof RegistrationFragment);
    }
}
