package com.belnevo.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the app's encrypted preference keys and values: AES-128/CBC with PKCS#5 padding, written as
 * Base64 without line breaks. The same text always gives the same output (fixed IV), because Prefs finds a stored
 * entry by encrypting its plain key name again.
 */
public class PrefsUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.belnevo.prefs";
    private static final byte[] IV = new byte[16];

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        byte[] aes = new byte[16];
        System.arraycopy(hash, 0, aes, 0, aes.length);
        return new SecretKeySpec(aes, "AES");
    }

    /** Throws on null text or a failure of the cipher. */
    public static String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(IV));
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Throws on text that is not an output of encrypt. */
    public static String decrypt(String text) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(IV));
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }

    /** encrypt, giving the text back unchanged when it cannot be encrypted. */
    public static String doEncrypt(String text) {
        try {
            return encrypt(text);
        } catch (GeneralSecurityException | RuntimeException e) {
            return text;
        }
    }

    /** decrypt, giving the text back unchanged when it was not encrypted. */
    public static String doDecrypt(String text) {
        try {
            return decrypt(text);
        } catch (GeneralSecurityException | RuntimeException e) {
            return text;
        }
    }
}
