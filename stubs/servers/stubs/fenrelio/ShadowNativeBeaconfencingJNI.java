package stubs.fenrelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (Robolectric shadow) for the beacon fences of the native library fenrelio-jni, which is
 * not available. A plain stand-in: fences are accepted and no transition is ever reported.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeBeaconfencingJNI")
public class ShadowNativeBeaconfencingJNI {

    @Implementation
    protected static int SP_BEACONFENCE_TRANSITION_ENTRY_get() {
        return 1;
    }

    @Implementation
    protected static int SP_BEACONFENCE_TRANSITION_EXIT_get() {
        return 2;
    }

    /** Never a result (0 would mean one is available). */
    @Implementation
    protected static int sp_beaconfence_iter_next_result(long ctx) {
        return 1;
    }
}
