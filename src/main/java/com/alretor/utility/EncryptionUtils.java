package com.alretor.utility;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (saved passwords and tokens) under a text key.
 * <p>
 * The key text is hashed with SHA-512; the first 16 bytes are the AES-128 key and the last 32 the
 * HMAC-SHA256 key. A message is encrypted with AES/CBC/PKCS5Padding under a fresh random IV, and
 * the IV and cipher text are authenticated with the HMAC (encrypt-then-MAC). The result is
 * IV (16 bytes) + cipher text + MAC (32 bytes). Decryption checks the MAC before decrypting, so a
 * wrong key or altered data always fails with an exception instead of giving garbage. Only
 * algorithms present on every Android version are used.
 */
public class EncryptionUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String MAC = "HmacSHA256";
    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 32;
    private static final int BLOCK = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encryptMsg(String message, String key) throws GeneralSecurityException {
        if (message == null || key == null) {
            throw new IllegalArgumentException("message and key must not be null");
        }
        byte[][] keys = deriveKeys(key);
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(message.getBytes(UTF_8));

        byte[] result = new byte[IV_LENGTH + encrypted.length + MAC_LENGTH];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        byte[] mac = mac(keys[1], result, IV_LENGTH + encrypted.length);
        System.arraycopy(mac, 0, result, IV_LENGTH + encrypted.length, MAC_LENGTH);
        return result;
    }

    /**
     * Reverses encryptMsg. Throws GeneralSecurityException when the data was not made by
     * encryptMsg with this key (wrong key, truncated or altered data).
     */
    public static String decryptMsg(byte[] data, String key) throws GeneralSecurityException {
        if (data == null || key == null) {
            throw new IllegalArgumentException("data and key must not be null");
        }
        int encryptedLength = data.length - IV_LENGTH - MAC_LENGTH;
        if (encryptedLength < BLOCK || encryptedLength % BLOCK != 0) {
            throw new GeneralSecurityException("not an encrypted message");
        }
        byte[][] keys = deriveKeys(key);
        byte[] expectedMac = mac(keys[1], data, IV_LENGTH + encryptedLength);
        byte[] actualMac = Arrays.copyOfRange(data, IV_LENGTH + encryptedLength, data.length);
        if (!MessageDigest.isEqual(expectedMac, actualMac)) {
            throw new GeneralSecurityException("wrong key or damaged message");
        }

        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"),
                new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, encryptedLength), UTF_8);
    }

    private static byte[][] deriveKeys(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-512").digest(key.getBytes(UTF_8));
        return new byte[][]{Arrays.copyOfRange(hash, 0, 16), Arrays.copyOfRange(hash, 32, 64)};
    }

    private static byte[] mac(byte[] key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC);
        mac.init(new SecretKeySpec(key, MAC));
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}
