/*
 * Holds an encrypted message as three byte arrays (IV, MAC and ciphertext) and converts it to and
 * from one string of three Base64 fields joined by ':' in the order iv:mac:ciphertext. The string
 * constructor parses exactly what toString writes. Equality and hashing compare array contents, so
 * two payloads built from equal bytes are equal and hash alike.
 */
package widget.midalix.com.widget.utility;

import android.util.Base64;

import java.util.Arrays;

public final class CipherPayload {

    public final byte[] iv;
    public final byte[] mac;
    public final byte[] cipherText;


    /**
     * Contructs a payload with ciphertext, IV and HMAC
     */
    public CipherPayload(byte[] cipherText, byte[] iv, byte[] mac) {
        // Each array is copied, so later changes to the caller's arrays do not reach this payload.
        this.cipherText = new byte[cipherText.length];
        System.arraycopy(cipherText, 0, this.cipherText, 0, cipherText.length);

        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);

        this.mac = new byte[mac.length];
        System.arraycopy(mac, 0, this.mac, 0, mac.length);
    }


    /**
     * Contructs a payload with ciphertext, IV and HMAC in the Base64 representation ":" separated
     */
    public CipherPayload(String combinedPayload) {
        // Standard Base64 has no ':', so the separator is unambiguous. String.split drops trailing
        // empty strings, so input ending in ':' gives fewer than three parts and is rejected.
        String[] split = combinedPayload.split(":");
        if (split.length != 3) {
            throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
        }

        this.iv = Base64.decode(split[0], Base64.NO_WRAP);
        this.mac = Base64.decode(split[1], Base64.NO_WRAP);
        this.cipherText = Base64.decode(split[2], Base64.NO_WRAP);
    }


    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CipherPayload payload = (CipherPayload) o;

        if (!Arrays.equals(cipherText, payload.cipherText)) return false;
        if (!Arrays.equals(iv, payload.iv)) return false;
        if (!Arrays.equals(mac, payload.mac)) return false;

        return true;
    }


    @Override
    public final int hashCode() {
        int result = 31 + Arrays.hashCode(cipherText);
        result = 31 * result + Arrays.hashCode(iv);
        result = 31 * result + Arrays.hashCode(mac);
        return result;
    }

    @Override
    public final String toString() {
        String encodedIv = Base64.encodeToString(iv, Base64.NO_WRAP);
        String encodedCt = Base64.encodeToString(cipherText, Base64.NO_WRAP);
        String encodedMac = Base64.encodeToString(mac, Base64.NO_WRAP);
        return encodedIv + ":" + encodedMac + ":" + encodedCt;
    }
}
