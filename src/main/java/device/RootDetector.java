package device;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Tells whether the device is rooted: a build signed with test keys or an su binary on a usual path. */
public final class RootDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"};
    private final Context context;

    public RootDetector(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
