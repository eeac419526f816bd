package shadows.rn;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for SoLoader's start under Robolectric: React Native's .so files are built for Android
 * only and can't load on the host JVM, so there is nothing to set up.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, ExternalSoMapping externalSoMapping) {
    }
}
