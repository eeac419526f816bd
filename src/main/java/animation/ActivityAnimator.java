package animation;

import android.app.Activity;
import android.view.View;

/**
 * Sets up an activity's look before its onCreate builds views: applies the theme, then fades in
 * the view with the given id once the content is laid out (when the content holds one).
 */
public final class ActivityAnimator {
    private static final long FADE_IN_MS = 300;

    private ActivityAnimator() {
    }

    public static void setup(Activity activity, int theme, int fadeInViewId) {
        activity.setTheme(theme);
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            View view = decor.findViewById(fadeInViewId);
            if (view != null) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(FADE_IN_MS);
            }
        });
    }
}
