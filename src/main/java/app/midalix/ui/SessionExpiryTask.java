/*
 * TimerTask that checks the session on the timer thread. When LPUtils.isSessionValid reports it
 * invalid, the task posts a non-cancelable alert to the main looper, built on mainActivity, whose
 * OK button is handled by SigninDialogClickListener.
 */
package app.midalix.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResourceIds;
import app.resources.StyleResources;

import java.util.TimerTask;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.utility.LPUtils;

public final class SessionExpiryTask extends TimerTask {
    public final Activity activity;
    public final LPLiquidMainActivity mainActivity;

    public SessionExpiryTask(LPLiquidMainActivity activity, LPLiquidMainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    public final void showSessionExpiredDialog() {
        // run executes on the Timer thread, and Android dialogs must be built on the UI thread, so
        // the work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // setCancelable(false) is applied to the dialog that show returns, so back presses and
            // outside taps do not close it; only the button does.
            new AlertDialog.Builder(this.mainActivity, StyleResources.LPAlertDialogCustom)
                    .setTitle(StringResourceIds.lp_specification_msg_title_095)
                    .setMessage(StringResourceIds.lp_specification_msg_desc_095)
                    .setPositiveButton(StringResourceIds.lp_button_ok_all_caps, new SigninDialogClickListener(this))
                    .show()
                    .setCancelable(false);
        });
    }

    @Override
    public final void run() {
        // The check is repeated on every scheduled run, and the dialog is posted only when the
        // session is invalid.
        if (!LPUtils.isSessionValid(this.mainActivity)) {
            try {
                // The dialog is posted to the main looper, so this thread needs none of its own
                // and the Timer goes on to its next task.
                showSessionExpiredDialog();
            } catch (Exception e) {
            }
        }
    }
}
