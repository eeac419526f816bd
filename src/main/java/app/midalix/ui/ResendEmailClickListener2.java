/*
 * Resends the email verification for the address held by a SignupEmailFragment. It shows the
 * presenter's progress if a view is attached, builds and signs a request with
 * OtpPresenter.signRequest, and enqueues it on a new LPApiClient. EmailVerificationCallback
 * receives the presenter and its context holder.
 */
package app.midalix.ui;

import android.view.View;

import app.midalix.network.LPApiClient;
import app.payment.EmailVerificationCallback;
import app.payment.OtpPresenter;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

public final class ResendEmailClickListener2 implements View.OnClickListener {
    public final SignupEmailFragment host;

    public ResendEmailClickListener2(SignupEmailFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            OtpPresenter verificationUtil = host.presenter;
            String emailId = host.email;
            // view is null once the fragment's view has been destroyed; progress is then skipped,
            // but the request is still sent.
            if (verificationUtil.view != null) {
                verificationUtil.view.showProgress();
            }

            TreeMap<String, Object> request = new TreeMap<>();
            request.put("email_address", emailId);
            // force_update is always false here. The TreeMap keeps the keys sorted, email_address
            // before force_update, when the map is signed.
            request.put("force_update", Boolean.FALSE);

            TreeMap signedRequest = OtpPresenter.signRequest(request);
            new LPApiClient(null, 3).service.resendEmailVerification(signedRequest).enqueue(new EmailVerificationCallback(verificationUtil.contextHolder, verificationUtil));
        } finally {
            Tracer.exit();
        }
    }
}
