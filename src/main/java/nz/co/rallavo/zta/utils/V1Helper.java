package nz.co.rallavo.zta.utils;

import java.util.UUID;

/**
 * Maps the numeric trigger ids of the first API version to trigger UUIDs.
 */
public final class V1Helper {
    private V1Helper() {
    }

    public static UUID toTriggerUUID(int triggerId) {
        return new UUID(0L, triggerId & 0xffffffffL);
    }
}
