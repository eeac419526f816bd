/*
 * Asks for confirmation before any deletion. The delete button hands off to ClearMessagesListener,
 * and cancel passes no listener, so it only closes the dialog.
 */
package app.midalix.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResourceIds;
import app.resources.StyleResources;
import widget.midalix.com.widget.utility.Tracer;

/** "Clear all" in the inbox: asks first, and only a confirmed tap deletes every message (ClearMessagesListener). */
public final class ConfirmDialogClickListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public ConfirmDialogClickListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        // The finally block pairs Tracer.enter with Tracer.exit even if requireContext throws
        // because the fragment is detached.
        try {
            new AlertDialog.Builder(fragment.requireContext(), StyleResources.LPAlertDialogCustom)
                    .setMessage(StringResourceIds.lp_button_clear_all)
                    .setPositiveButton(StringResourceIds.lp_button_delete, new ClearMessagesListener(fragment))
                    .setNegativeButton(StringResourceIds.lp_button_cancel, null)
                    .show();
        } finally {
            Tracer.exit();
        }
    }
}
