/*
 * Asks the server to send an OTP for an email update, using the fragment's InboxLoader. It shows
 * progress on the loader's attached fragment if there is one. It then signs a one-entry parameter
 * map holding the address and enqueues the call with an OtpCallback built from the loader's
 * context holder and the loader itself.
 */
package app.midalix.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.OtpCallback;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

public final class SendEmailOtpClickListener implements View.OnClickListener {
    public final EmailOtpFragment emailFragment;

    public SendEmailOtpClickListener(EmailOtpFragment emailFragment) {
        this.emailFragment = emailFragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            InboxLoader presenter = emailFragment.presenter;
            // The address sent under email_address is the value of the fragment's sessionToken
            // field.
            String email = emailFragment.sessionToken;
            Fragment view = presenter.activity;
            // No progress is shown when the loader has no fragment, and the cast needs that
            // fragment to implement ResultCallback.
            if (view != null) {
                ((ResultCallback) view).showProgress();
            }
            TreeMap params = new TreeMap();
            params.put("email_address", email);
            ContextProvider provider = presenter.holder;
            TreeMap requestParams = InboxLoader.signRequest(params);
            LPApiClient client = new LPApiClient(null, 3);
            OtpCallback callback = new OtpCallback(provider, presenter);
            client.service.sendUpdateEmailOtp(requestParams).enqueue(callback);
        } finally {
            Tracer.exit();
        }
    }
}
