package shadows.rn;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CxxCallbackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for CxxCallbackImpl under Robolectric: the real one is made by React Native's native
 * TurboModule system and calls into the JS engine; this one hands the call to the JS side the test
 * gives it.
 */
@Implements(CxxCallbackImpl.class)
public class ShadowCxxCallbackImpl {
    public Callback jsSide;

    @Implementation
    protected void invoke(Object... args) {
        jsSide.invoke(args);
    }
}
