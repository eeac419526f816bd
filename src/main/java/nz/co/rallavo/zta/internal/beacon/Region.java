/*
 * Wraps a native region handle and reads its UUID, major and minor through native calls on every
 * access.
 */
package nz.co.rallavo.zta.internal.beacon;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Region {

    private long handle;

    protected Region(long handle) {
        this.handle = handle;
    }

    // Refine to remove exposure to c code
    protected long getNativeHandle() {
        return this.handle;
    }

    native String nativeGetUUID(long handle);
    native int nativeGetMajor(long handle);
    native int nativeGetMinor(long handle);

    @NonNull
    public String getUUID() {
        return nativeGetUUID(this.handle);
    }

    @Nullable
    public Integer getMajor() {
        int major = nativeGetMajor(this.handle);

        // A negative native value means no major is set and is returned as null. For example, -1
        // gives null and 0 gives 0.
        return major < 0 ? null : major;
    }

    @Nullable
    public Integer getMinor() {
        int minor = nativeGetMinor(this.handle);

        // The same rule applies as for the major: a negative value becomes null.
        return minor < 0 ? null : minor;
    }
}
