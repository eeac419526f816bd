/*
 * Sets up a fingerprint-bound AES/CBC/PKCS7 key in the Android key store and a cipher ready to
 * encrypt with it. The two steps share the static keyStore and cipher fields. createKey must run
 * before initCipher, because keyStore is assigned only in createKey. isBiometricReady reports
 * whether fingerprint hardware exists and has enrollments.
 */
package widget.midalix.com.widget.utility;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import app.midalix.ui.BiometricFragment;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class BiometricCipherHelper {

    /**
     * Both fields are process-wide. keyStore is set by createKey and read by initCipher. cipher is
     * replaced on each initCipher call.
     */
    public static KeyStore keyStore;
    public static Cipher cipher;

    public static void showBiometricPrompt(Context context, BiometricFragment customFingerDialog) {
        // the prompt is only built here, not shown
        new BiometricPrompt.Builder(context)
                .setTitle("title")
                .setSubtitle("subtitle")
                .setDescription("description")
                .setNegativeButton("negativeButtonText",
                        context.getMainExecutor(),
                        new NoOpClickListener(customFingerDialog))
                .build();
    }

    /**
     * Builds a new AES/CBC/PKCS7 cipher and initialises it for encryption with the stored key. It
     * returns true on success. A missing algorithm or padding, or a key store failure, ends in a
     * RuntimeException.
     */
    public static boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            // The Android key store takes no input stream, so it is loaded with null before the
            // key is looked up by its alias.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("LP_Fingerprint_Key",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (InvalidKeyException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Both checks must pass: the hardware must be present and at least one fingerprint must be
     * enrolled.
     */
    public static boolean isBiometricReady(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected()
                && FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * Generates a fresh AES key under the alias that initCipher reads. The key may be used only
     * for encryption and decryption with CBC and PKCS7 padding.
     */
    public static void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("LP_Fingerprint_Key",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }
}
