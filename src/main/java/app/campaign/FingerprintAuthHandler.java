/*
 * Runs one fingerprint authentication session for FingerprintDialogFragment and shows each system
 * callback in the dialog's icon and status text. startAuthentication makes a fresh
 * CancellationSignal and starts listening. cancelAuthentication marks the session cancelled before
 * cancelling it, so a later error callback is ignored. Failures and help messages show a warning
 * until HintResetTask restores the hint. Errors and success update the dialog, then post a task
 * that reports to the target fragment and closes it.
 */
package app.campaign;

import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

public final class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback
{
    /**
     * Non-null only while a session started here is running. cancelAuthentication clears it.
     */
    public CancellationSignal cancellationSignal;
    public final FingerprintManager fingerprintManager;
    public final ImageView iconView;
    public final TextView statusView;
    public final FingerprintDialogFragment dialog;
    /**
     * A single shared instance, so removeCallbacks can drop a pending reset before a new one is
     * posted.
     */
    public final HintResetTask hintResetTask = new HintResetTask(this);
    /**
     * Set before cancelling, so the error callback the system sends for a cancelled session is not
     * shown to the user.
     */
    public boolean cancelled;

    public FingerprintAuthHandler(FingerprintManager fingerprintManager, ImageView iconView, TextView hintView, FingerprintDialogFragment fragment) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.statusView = hintView;
        this.dialog = fragment;
    }

    public final void cancelAuthentication()
    {
        CancellationSignal cancellationSignal = this.cancellationSignal;
        if (cancellationSignal != null)
        {
            this.cancelled = true;
            cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

    public final void startAuthentication(FingerprintManager.CryptoObject cryptoObject)
    {
        // With no sensor or no enrolled finger, nothing starts, and the icon and
        // cancellationSignal stay as they were.
        if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return;
        }
        CancellationSignal newCS = new CancellationSignal();
        this.cancellationSignal = newCS;
        this.cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        iconView.setImageResource(ThemeSelector.getInstance().iconResource);
    }

    public final void showStatus(CharSequence hint)
    {
        iconView.setImageResource(Drawable2.lp_ic_fingerprint_error);
        statusView.setText(hint);
        statusView.setTextColor(statusView.getResources().getColor(ColorRes.lp_warning_color, null));
        statusView.removeCallbacks(hintResetTask);
        // The warning stays for 1600 ms. Removing the pending reset first restarts that timer when
        // messages arrive close together.
        statusView.postDelayed(hintResetTask, 1200 + 400);
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        if (!cancelled) {
            showStatus(errString);
            int title = StringResourceIds.lp_fingerprint_dialog_error_title;
            int description = StringResourceIds.lp_specification_msg_desc_004;

            // Title and description change only when the caller gave the dialog a custom title.
            if (dialog.titleResId > 0)
            {
                dialog.requireDialog().setTitle(title);
                dialog.descriptionView.setText(description);
            }

            // The same 1600 ms delay gives the user time to read the error before the dialog
            // closes.
            iconView.postDelayed(new ErrorDismissTask(this), 1200 + 400);
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        Resources _resources = statusView.getResources();
        showStatus(_resources.getString(StringResourceIds.lp_fingerprint_dialog_error));
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showStatus(helpString);
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        int title = StringResourceIds.lp_specification_msg_title_005;
        int description = StringResourceIds.lp_specification_msg_desc_005;

        if (dialog.titleResId > 0)
        {
            dialog.requireDialog().setTitle(title);
            dialog.descriptionView.setText(description);
        }

        // Cancels any pending hint reset so it cannot overwrite the success message.
        statusView.removeCallbacks(hintResetTask);
        iconView.setImageResource(Drawable2.lp_ic_fingerprint_success);
        statusView.setTextColor(statusView.getResources().getColor(ThemeSelector.getInstance().primaryColor, null));
        statusView.setText(StringResourceIds.lp_fingerprint_message_recognized);
        // Success closes after 1300 ms, sooner than the error path.
        iconView.postDelayed(new SuccessDismissTask(this), 900 + 400);
    }
}
