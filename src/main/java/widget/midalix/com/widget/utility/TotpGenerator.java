/*
 * Produces an 8-digit time-based code from a secret string using HMAC-SHA256 over the current
 * 30-second step. It also hashes a caller value joined with that code into a SHA-256 hex string.
 * generateHashedOtp calls generateOtp and then bytesToHex, and zeroPadding, built in the
 * constructor, left-pads short codes.
 */
package widget.midalix.com.widget.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TotpGenerator {
    public final String zeroPadding;

    public TotpGenerator() {
        int width = 8;
        StringBuilder stringBuilder = new StringBuilder(width);

        for(int i = 0; i < width; ++i) {
            stringBuilder.append('0');
        }

        this.zeroPadding = stringBuilder.toString();
    }

    /**
     * Each byte becomes two lowercase hex characters, for example 0x0a gives "0a", so a 32-byte
     * digest yields 64 characters.
     */
    public static String bytesToHex(byte[] keyBytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keyBytes.length; i++) {
            String hex = Integer.toHexString(keyBytes[i] & 0xff);
            if (hex.length() == 1) {
                buffer.append('0');
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }

    public final String generateOtp(String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcFormat.format(date);
        byte[] byteKey = secretKey.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[8];
        // Seconds divided by 30, so the code changes every 30 s; the loop below writes this
        // counter big-endian into the 8 bytes, leaving leading bytes zero.
        long value = (timeMillis / 1000) / 30;

        for (int i = 8; value > 0; value >>= 8) {
            --i;
            data[i] = (byte) (value & 0xFF);
        }

        SecretKeySpec signKey = new SecretKeySpec(byteKey, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signKey);

        byte[] hash = mac.doFinal(data);
        // The low 4 bits of the last byte pick an offset from 0 to 15, so reading four bytes stays
        // within the 32-byte HMAC.
        int offset = hash[hash.length - 1] & 15;
        long truncatedHash = 0L;

        for (int i = offset; i < offset + 4; ++i) {
            truncatedHash <<= 8;
            truncatedHash |= (hash[i] & 255);
        }

        // Clearing the sign bit and keeping the last 8 decimal digits means a value of 1234567 is
        // padded to "01234567".
        truncatedHash &= 2147483647L;
        truncatedHash %= 100000000;
        StringBuilder result = new StringBuilder(Long.toString(truncatedHash));
        if (result.length() < 8) {
            result.insert(0, this.zeroPadding, 0, 8 - result.length());
        }

        return result.toString();
    }

    public final String generateHashedOtp(String total, String value) {
        // A null or empty secret returns "" without computing a code or hash.
        if (total == null || total.isEmpty()) {
            return "";
        } else {
            try {
                String combined = value.concat(this.generateOtp(total));
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hash = digest.digest(combined.getBytes(StandardCharsets.US_ASCII));

                return bytesToHex(hash);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
