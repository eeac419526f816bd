package stubs.fenrelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-ins (Robolectric shadows) for the loading of the native library fenrelio-jni, which is not
 * available. The classes that load it in their static initialiser become instrumented by being
 * shadowed here, which turns their System.loadLibrary("fenrelio-jni") into a no-op; the library's
 * functions are the other shadows of this package and the SWIG stand-ins in stubs/java. Only these
 * classes are instrumented (not the SDK's package), since instrumented code runs on Robolectric's
 * clock rather than the wall clock that the SDK's caches and EID periods use.
 */
public final class ShadowFenrelioJniLoaders {
    private ShadowFenrelioJniLoaders() {
    }

    @Implements(className = "com.fenrelio.sdk.common.FenrelioClient")
    public static class ShadowFenrelioClient {
    }

    @Implements(className = "com.fenrelio.sdk.geofence.GeofencingApi")
    public static class ShadowGeofencingApi {
    }

    @Implements(className = "com.fenrelio.sdk.geofence.internal.GeofenceMonitorImpl")
    public static class ShadowGeofenceMonitorImpl {
    }

    @Implements(className = "com.fenrelio.sdk.location.internal.Scout")
    public static class ShadowScout {
    }

    /** The native side of the SDK's log handles: the stand-in library logs nothing. */
    @Implements(className = "com.fenrelio.sdk.common.internal.NativeLogger")
    public static class ShadowNativeLogger {
        @Implementation
        protected void setListener(long pointer, com.fenrelio.sdk.common.internal.LoggingListener logger) {
        }
    }
}
