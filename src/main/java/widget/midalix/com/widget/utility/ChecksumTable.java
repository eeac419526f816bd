package widget.midalix.com.widget.utility;

/** The CRC-8 lookup table (polynomial 0x07) of the device-key checksum (DeviceKeyProvider.encodeSeed). */
public final class ChecksumTable {
    public static final int[] values = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
            values[i] = crc;
        }
    }

    private ChecksumTable() {
    }
}
