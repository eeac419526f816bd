package shadows.rn;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for React Native's host under Robolectric: the real delegate starts the JS engine and
 * renders the JS bundle (native code, and no bundle is here). This one gives the activity the empty
 * root view the JS app would render into and leaves the lifecycle calls to the activity itself.
 */
@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {
    @RealObject
    private ReactActivityDelegate realDelegate;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Activity activity = ReflectionHelpers.getField(realDelegate, "mActivity");
        activity.setContentView(new FrameLayout(activity));
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    @Implementation
    protected void onUserLeaveHint() {
    }

    @Implementation
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    @Implementation
    protected boolean onBackPressed() {
        return false;
    }
}
