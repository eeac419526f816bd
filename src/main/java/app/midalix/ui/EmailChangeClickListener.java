/*
 * Checks the change-email form on a tap and, if it passes, shows progress and sends the OTP
 * request. The trimmed addresses are stored back into the fragment's fields. The reply goes to an
 * OtpCallback built from the fragment's presenter.
 */
package app.midalix.ui;

import android.view.View;

import java.util.TreeMap;

import app.midalix.network.LPApiClient;
import app.payment.InboxLoader;
import app.payment.OtpCallback;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.Tracer;

/**
 * Continue on the change-email screen: the new address must be filled in, well formed and typed
 * the same twice; then an OTP is sent to it (POST v1/consumer/account/me/emailotp).
 */
public final class EmailChangeClickListener implements View.OnClickListener {
    public final ChangeEmailFragment fragment;

    public EmailChangeClickListener(ChangeEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            ChangeEmailFragment form = this.fragment;
            // Both fields are reset first, so an error from an earlier tap disappears once its
            // cause is fixed.
            form.etNewEmail.resetState();
            form.etCfmEmail.resetState();
            form.newEmail = form.etNewEmail.getText() == null ? "" : form.etNewEmail.getText().toString().trim();
            form.cfmEmail = form.etCfmEmail.getText() == null ? "" : form.etCfmEmail.getText().toString().trim();
            // The new address is checked before the confirmation, so at most one error shows per
            // tap. An empty entry gets the mandatory-field message and a malformed one gets the
            // format message.
            if (form.newEmail.isEmpty() || !LPUtils.validateEmailFormat(form.newEmail)) {
                form.etNewEmail.showError();
                form.tvEmailError.setText(form.newEmail.isEmpty() ? StringResourceIds.lp_mandatory_field_message : StringResourceIds.lp_specification_msg_059);
                return;
            }
            if (!form.newEmail.equalsIgnoreCase(form.cfmEmail)) {
                form.etCfmEmail.showError();
                form.tvCfmEmailError.setText(StringResourceIds.lp_specification_msg_019);
                return;
            }
            InboxLoader presenter = form.presenter;
            form.showProgress();
            TreeMap params = new TreeMap();
            params.put("email_address", form.newEmail);
            // Only the new address is signed and sent. The result arrives later in OtpCallback,
            // and this method never hides the progress itself.
            new LPApiClient(null, 3).service.sendUpdateEmailOtp(InboxLoader.signRequest(params)).enqueue(new OtpCallback(presenter.holder, presenter));
        } finally {
            Tracer.exit();
        }
    }
}
