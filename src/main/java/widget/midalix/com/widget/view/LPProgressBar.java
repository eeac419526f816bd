/*
 * A progress bar that starts hidden with GONE, so callers must make it visible.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class LPProgressBar extends ProgressBar {
    public LPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }
}
