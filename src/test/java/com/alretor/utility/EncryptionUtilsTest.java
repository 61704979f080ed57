/*
 * Checks that EncryptionUtils.encryptMsg and decryptMsg work as a pair with one string key.
 * Decryption must give the text back unchanged, two encryptions of one message must differ and
 * must not show the text, and a wrong key, one flipped bit or cut-short data must make decryption
 * throw GeneralSecurityException.
 */
package com.alretor.utility;

import org.junit.Test;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class EncryptionUtilsTest {

    private static final String KEY = "key of the app";

    @Test
    public void decryptGivesBackWhatWasEncrypted() throws Exception {
        // The cases are an empty message, a short ASCII one, and a longer one with multi-byte
        // UTF-8 characters.
        for (String message : new String[]{"", "secret", "пароль €1 — long enough to take several blocks"}) {
            assertEquals(message, EncryptionUtils.decryptMsg(EncryptionUtils.encryptMsg(message, KEY), KEY));
        }
    }

    @Test
    public void sameMessageEncryptsDifferentlyEachTime() throws Exception {
        byte[] first = EncryptionUtils.encryptMsg("secret", KEY);
        byte[] second = EncryptionUtils.encryptMsg("secret", KEY);
        assertFalse(Arrays.equals(first, second));
        // ISO-8859-1 turns each byte into exactly one char, so this search finds the plain ASCII
        // text wherever it appears in the output bytes.
        assertFalse(new String(first, "ISO-8859-1").contains("secret"));
    }

    @Test
    public void wrongKeyOrDamagedDataFails() throws Exception {
        byte[] data = EncryptionUtils.encryptMsg("secret", KEY);
        assertFails(data, "another key");
        byte[] damaged = data.clone();
        // Flipping the lowest bit of a single byte, and then keeping only the first 40 bytes, must
        // each be enough to make decryption fail.
        damaged[20] ^= 1;
        assertFails(damaged, KEY);
        assertFails(Arrays.copyOf(data, 40), KEY);
    }

    private static void assertFails(byte[] data, String key) {
        try {
            EncryptionUtils.decryptMsg(data, key);
            fail("decryption should have failed");
        } catch (GeneralSecurityException expected) {
            // wrong key or damaged data
        }
    }
}
