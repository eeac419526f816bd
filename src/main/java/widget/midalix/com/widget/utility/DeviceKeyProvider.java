/*
 * Returns a device key and tries four sources in order: an in-memory cache, a shared-preferences
 * entry, the platform Android ID, and finally a generated token. The first non-empty result is
 * cached in the static field. Results from the last two sources are also written back to
 * preferences, so the next process run finds them there. The generated token packs a time, a
 * random number, seed bytes and a checksum into 32 bytes, then Base64-encodes them.
 */
package widget.midalix.com.widget.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public abstract class DeviceKeyProvider {

    /**
     * Process-wide cache. Once it is non-empty, every call returns it without reading preferences.
     */
    public static String deviceKey;

    public static String getDeviceKey(Context context) {
        if (!TextUtils.isEmpty(deviceKey)) {
            return deviceKey;
        }
        // This local shadows the static field. That is why the writes below qualify the field with
        // the class name.
        String deviceKey = "";
        SharedPreferences sp = context.getSharedPreferences("YOUR_SP_FILE", Context.MODE_PRIVATE);
        deviceKey = sp.getString("YOUR_DEVICE_KEY", "");
        if (!TextUtils.isEmpty(deviceKey)) {
            DeviceKeyProvider.deviceKey = deviceKey;
            return DeviceKeyProvider.deviceKey;
        }
        // Used when preferences hold no key. It is persisted so later runs keep the same value.
        deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceKey)) {
            DeviceKeyProvider.deviceKey = deviceKey;
            sp.edit().putString("YOUR_DEVICE_KEY", DeviceKeyProvider.deviceKey).apply();
            return DeviceKeyProvider.deviceKey;
        }
        UUID uuid0 = UUID.randomUUID();
        UUID uuid1 = UUID.randomUUID();
        // Two random UUIDs fill the 32-byte seed. encodeSeed keeps only the first 23 bytes.
        ByteBuffer bb = ByteBuffer.wrap(new byte[32]);
        bb.putLong(uuid0.getMostSignificantBits());
        bb.putLong(uuid0.getLeastSignificantBits());
        bb.putLong(uuid1.getMostSignificantBits());
        bb.putLong(uuid1.getLeastSignificantBits());
        byte[] seed = bb.array();
        try {
            deviceKey = encodeSeed(seed);
        } catch (Throwable e) {
            // If encodeSeed throws, the fallback is the MD5 of the seed as lowercase hex. Each
            // byte gives two characters, with single digits zero-padded (0x0A becomes "0a"), for
            // 32 characters in all.
            if (seed != null && seed.length != 0) {
                try {
                    StringBuilder md5 = new StringBuilder();
                    byte[] b = MessageDigest.getInstance("MD5").digest(seed);
                    for (byte aB : b) {
                        String x = Integer.toHexString(aB & 0XFF);
                        if (x.length() == 1) md5.append('0');
                        md5.append(x);
                    }
                    deviceKey = md5.toString();
                }
                catch (NoSuchAlgorithmException nsae) {
                    deviceKey = "";
                }
            } else {
                deviceKey = "";
            }
        }
        DeviceKeyProvider.deviceKey = deviceKey;

        // apply writes asynchronously. The in-memory field is already set, so this process sees
        // the key at once.
        sp.edit().putString("YOUR_DEVICE_KEY", DeviceKeyProvider.deviceKey).apply();

        return DeviceKeyProvider.deviceKey;
    }

    /**
     * Layout is 4 bytes of epoch seconds, then a 4-byte random value from 0 to 999, then 23 seed
     * bytes, then 1 checksum byte, all big-endian. The 32 bytes encode to 44 Base64 characters. A
     * null array throws.
     */
    public static String encodeSeed(byte[] array) {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        int ramdomNum = (int) (Math.random() * 1000);

        ByteBuffer bb = ByteBuffer.allocate(32);
        bb.putInt(timestamp);
        bb.putInt(ramdomNum);
        if (array.length >= 23) {
            bb.put(array, 0, 23);
        } else {
            bb.put(array);
            // A shorter seed is zero-padded to 23 bytes. For example, a 10-byte seed gets 13 zero
            // bytes.
            bb.put(new byte[23 - array.length]);
        }

        byte[] payload = bb.array();
        // table-driven checksum over the first 31 bytes, stored in the last byte
        short crc = 0;
        if (payload != null) {
            for (int i = 0; i < 31; ++i) {
                // Each step indexes the table with the low 8 bits of the running value XOR the
                // next byte. The & 255 removes the sign extension from the byte cast.
                crc = (short) ChecksumTable.values[((crc ^ ((short) payload[i])) & 255)];
            }
        }
        // Only the low byte of the checksum fits in the last slot.
        payload[31] = (byte) crc;

        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }
}
