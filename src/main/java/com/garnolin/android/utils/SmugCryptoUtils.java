/*
 * Encrypts and decrypts short strings with AES-GCM under one key per install. getKey loads the key
 * from private preferences, or makes and saves it on first use, and keeps it in memory.
 * encodeLocalPassword and decodeLocalPassword both depend on that key, so text encoded before the
 * key was lost or replaced decodes to null.
 */
package com.garnolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garnolin.android.SmugApplication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps passwords the app stores (gallery and download passwords) encrypted: AES-GCM with a key
 * made at random once per install and kept in the app's private storage. The encoded form is
 * Base64 of the 12-byte IV followed by the ciphertext.
 */
public class SmugCryptoUtils {
    private static final String KEY_PREFS = "SmugCryptoUtils";
    private static final String KEY_NAME = "local.password.key";
    /**
     * The usual GCM IV length; it is also the offset where the ciphertext starts in the encoded
     * form.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Length of the authentication tag that GCM appends to the ciphertext; decoding with any other
     * value fails.
     */
    private static final int TAG_BITS = 128;

    private static byte[] sKey;

    private SmugCryptoUtils() {
    }

    /**
     * Synchronized so two first callers can't each create and save a different key.
     */
    private static synchronized byte[] getKey() {
        if (sKey == null) {
            SharedPreferences prefs = SmugApplication.getStaticContext()
                    .getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_NAME, null);
            if (stored != null) {
                sKey = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                // 16 random bytes, so the cipher runs as AES-128.
                sKey = new byte[16];
                new SecureRandom().nextBytes(sKey);
                // apply writes in the background, while the key in memory is used right away.
                prefs.edit().putString(KEY_NAME, Base64.encodeToString(sKey, Base64.NO_WRAP)).apply();
            }
        }
        return sKey;
    }

    /**
     * @return the password encrypted for storage, or null for a null password or on failure
     */
    public static String encodeLocalPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for every encoding, so the same password gives a different result
            // each time; GCM must never reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte password gives 5 bytes of ciphertext plus the 16-byte tag, so 12 +
            // 21 = 33 bytes before Base64.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Throwable t) {
            SmugLog.log(t);
            return null;
        }
    }

    /**
     * @return the password an encoded form holds, or null for null, for a form made under another
     * install's key, or for text that is no encoded form
     */
    public static String decodeLocalPassword(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            // Input no longer than an IV can't be a valid form. Input shorter than IV plus tag
            // fails in doFinal and also returns null.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), "AES"),
                    new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // doFinal checks the tag, so a wrong key or altered text throws and returns null
            // instead of garbage.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            SmugLog.log("Unable to decode a stored password", t, false);
            return null;
        }
    }
}
