/*
 * Touch listener that consumes nothing: returning false lets every event reach normal handling.
 */
package app.login;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        return false;
    }
}
