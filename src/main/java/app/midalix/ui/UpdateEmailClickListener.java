/*
 * Submits the OTP typed into an EmailOtpFragment to update the email address. It clears earlier
 * errors, rejects empty input with the mandatory-field message, and otherwise shows progress
 * through the presenter's activity. It then signs the request with InboxLoader.signRequest and
 * enqueues it on a new LPApiClient, with StatusCallback receiving the result.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.InboxLoader;
import app.payment.StatusCallback;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

public final class UpdateEmailClickListener implements View.OnClickListener {
    public final EmailOtpFragment fragment;

    public UpdateEmailClickListener(EmailOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            fragment.otpInput.resetState();
            fragment.errorMessage.setText("");

            fragment.otpSource = fragment.otpInput.getText().toString();

            // TextUtils.isEmpty rejects only null or zero-length text, so input made of spaces is
            // still sent.
            if (TextUtils.isEmpty(fragment.otpSource)) {
                fragment.otpInput.showError();
                fragment.otpError.setText(StringResourceIds.lp_mandatory_field_message);
                return;
            }

            InboxLoader statusPresenter = fragment.presenter;
            // The email_address value comes from the fragment's sessionToken field.
            String emailId = fragment.sessionToken;
            String otpCode = fragment.otpSource;
            // The activity must implement ResultCallback, or the cast throws. Progress is skipped
            // when the presenter has no activity, and the request is still sent.
            if (statusPresenter.activity != null) {
                ((ResultCallback) statusPresenter.activity).showProgress();
            }

            // TreeMap keeps keys sorted, email_address before otp, when the request is signed.
            TreeMap<String, Object> request = new TreeMap<>();
            request.put("email_address", emailId);
            request.put("otp", otpCode);

            TreeMap signedRequest = InboxLoader.signRequest(request);
            new LPApiClient(null, 3).service.updateEmail(signedRequest).enqueue(new StatusCallback(statusPresenter.holder, statusPresenter));
        } finally {
            Tracer.exit();
        }
    }
}
