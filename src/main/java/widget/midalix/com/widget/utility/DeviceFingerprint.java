/*
 * Builds, once per class load, a byte array from the build fingerprint followed by the device
 * serial. Either part is left out when it is unavailable, and the result is UTF-8 encoded.
 */
package widget.midalix.com.widget.utility;

import android.os.Build;

import java.io.UnsupportedEncodingException;

public abstract class DeviceFingerprint {
    public static final byte[] fingerprintBytes;

    /**
     * The body is empty. Calling it only triggers class loading, so the static block below runs at
     * a point the caller chooses.
     */
    public static void init() {
    }

    static {
        StringBuilder fpBuilder = new StringBuilder();
        if (Build.FINGERPRINT != null) {
            fpBuilder.append(Build.FINGERPRINT);
        }
        String serial = null;
        try {
            // SERIAL is read reflectively; a failure just leaves it out
            serial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception e) { }
        if (serial != null) {
            fpBuilder.append(serial);
        }
        byte[] result;
        try {
            // Only the UTF-8 lookup can fail here. A failure is rethrown unchecked, which makes
            // the class unusable.
            result = fpBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 encoding not supported");
        }
        fingerprintBytes = result;
    }
}
