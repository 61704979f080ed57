/*
 * Saves and reads back sign-in credentials through SharedPreferencesUtils. It checks that an
 * e-mail password is not stored as plain text and that token credentials replace e-mail ones. It
 * also checks that erasing leaves empty credentials.
 */
package ru.galtavan.mobapp.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.settings.UserCredentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved sign-in used for the login at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilsTest {

    /**
     * Both tests read and write the preferences of the application context.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void emailCredentialsAreStoredEncrypted() {
        SharedPreferencesUtils.setUserCredentials(c, new UserCredentials("a@shop.example", "pass123"));
        // Reads the raw stored password, defaulting to an empty string when nothing was written.
        String stored = c.getSharedPreferences("galtavan", Context.MODE_PRIVATE).getString("galtavan_password", "");
        // An empty value would mean nothing was saved; one containing pass123 would mean the
        // password was stored as is.
        assertFalse(stored.isEmpty() || stored.contains("pass123"));
        UserCredentials back = SharedPreferencesUtils.getUserCredentials(c);
        assertEquals("a@shop.example", back.getLogin());
        assertEquals("pass123", back.getPassword());
        // Credentials read back from an e-mail sign-in are not token-based.
        assertFalse(back.isToken());
    }

    @Test
    public void socialCredentialsReplaceEmailOnesAndEraseClearsAll() {
        SharedPreferencesUtils.setUserCredentials(c, new UserCredentials("a@shop.example", "pass123"));
        SharedPreferencesUtils.setUserCredentials(c, new UserCredentials("vk-token", "vkontakte", false));
        UserCredentials back = SharedPreferencesUtils.getUserCredentials(c);
        assertTrue(back.isToken());
        assertEquals("vk-token", back.getToken());
        assertEquals("vkontakte", back.getProvider());
        // Saving token credentials drops the earlier login.
        assertNull(back.getLogin());

        SharedPreferencesUtils.eraseUserCredentials(c);
        // After erasing, reading returns an object that reports isEmpty rather than null.
        assertTrue(SharedPreferencesUtils.getUserCredentials(c).isEmpty());
    }
}
