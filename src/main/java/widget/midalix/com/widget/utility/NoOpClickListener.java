/*
 * Dialog click listener that does nothing. The fragment it is given is accepted but not stored.
 */
package widget.midalix.com.widget.utility;

import app.midalix.ui.BiometricFragment;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(final BiometricFragment fragment) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
