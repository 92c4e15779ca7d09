package com.fendanex.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the match links that the quiniela list carries encoded: Base64 of AES (ECB, PKCS5
 * padding) under the first 16 bytes of the SHA-256 of the key.
 */
public class Security {
    private static final String TAG = "Security";

    /** The plain text, or null when the text does not decode under that key. */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decrypt: " + e.getMessage());
            return null;
        }
    }
}
