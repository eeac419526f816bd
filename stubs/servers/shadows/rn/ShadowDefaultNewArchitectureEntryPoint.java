package shadows.rn;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's new-architecture start under Robolectric: it loads native libraries
 * (react_newarchdefaults, the feature flags) that can't load on the host JVM.
 */
@Implements(DefaultNewArchitectureEntryPoint.class)
public class ShadowDefaultNewArchitectureEntryPoint {
    @Implementation
    public static void load() {
    }
}
