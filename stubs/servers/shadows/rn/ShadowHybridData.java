package shadows.rn;

import com.facebook.jni.HybridData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for fbjni's HybridData set-up under Robolectric: it loads the fbjni native library,
 * which can't load on the host JVM.
 */
@Implements(HybridData.class)
public class ShadowHybridData {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
