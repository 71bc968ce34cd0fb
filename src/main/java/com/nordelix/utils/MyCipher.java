package com.nordelix.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stored form of SSIDs. Encryption is deterministic (AES/ECB with the app's fixed key), so
 * the same SSID always gives the same text and stored values can be compared directly, also in
 * SQL. The output is Base64 without line breaks and never contains a double quote.
 */
public class MyCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("NordeLixSsidKey1".getBytes(UTF8), "AES");

    public static String encryptUTF8(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(apply(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not in the stored form.
     */
    public static String decryptUTF8(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        return new String(apply(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
    }

    private static byte[] apply(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("SSID cipher failed", e);
        }
    }
}
