/*
 * Shows the account's stored email and collects a new address plus its confirmation, with
 * submission handed to a click listener built with this fragment. A presenter created in
 * onCreateView reports back through the ResultCallback methods here. Progress calls toggle the
 * bar, failures show the message, and success records OTP timing in the shared OtpManager before
 * opening the email OTP screen. onDestroyView detaches the presenter, so later callbacks find no
 * fragment.
 */
package app.midalix.ui;

import app.campaign.ResultCallback;
import app.login.OtpCallback;
import app.login.OtpManager;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class ChangeEmailFragment extends BaseFragment implements ResultCallback {
    public LPEditText etNewEmail;
    public LPEditText etCfmEmail;
    public TextView tvEmailError;
    public TextView tvCfmEmailError;
    public TextView tvStatusMessage;
    public LPProgressBar progressBar;
    public InboxLoader presenter;
    /**
     * onSuccess copies newEmail into OtpManager as the OTP reference, so it must hold the
     * submitted address by the time the server answers.
     */
    public String newEmail;
    public String cfmEmail;

    public ChangeEmailFragment() {
    }

    @Override
    public final void onFailure(String message, long errorCode) {
        // Only this one error code also marks the confirmation field; every failure replaces the
        // status text with the message.
        if (errorCode == 40010002L) {
            etCfmEmail.showError();
        }

        tvStatusMessage.setText(message);
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_change_email, container, false);
        etNewEmail = view.findViewById(ViewIds.lp_et_new_email);
        etCfmEmail = view.findViewById(ViewIds.lp_et_cfm_email);
        tvEmailError = view.findViewById(ViewIds.lp_tv_new_email_error);
        tvCfmEmailError = view.findViewById(ViewIds.lp_tv_cfm_email_error);
        tvStatusMessage = view.findViewById(ViewIds.lp_tv_status_message);
        progressBar = view.findViewById(ViewIds.lp_progressbar);

        TextView tvCurrentEmail = view.findViewById(ViewIds.lp_tv_current_email);
        // Reads the current email from the account store; an absent key leaves the label empty.
        tvCurrentEmail.setText(PrefsHelper.getAccountStore(getContext()).getString("lp_email", ""));

        Button button = view.findViewById(ViewIds.button_continue);
        button.setOnClickListener(new EmailChangeClickListener(this));
        etNewEmail.messageView = tvEmailError;
        etCfmEmail.messageView = tvCfmEmailError;
        // The presenter is built last, after every view its callbacks may touch has been bound.
        presenter = new InboxLoader(this, new ContextProvider(this.getContext()));
        return view;
    }


    @Override
    public final void onDestroyView() {
        // Clearing both references detaches the presenter; InboxLoader users such as the OTP
        // submit listener check activity for null before calling showProgress, so they skip UI
        // work afterwards.
        if (this.presenter != null) {
            this.presenter.activity = null;
            this.presenter.holder = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be an LPResponseOTP or the cast throws.
        LPResponseOTP otpResp = (LPResponseOTP) result;
        OtpManager otpManager = OtpManager.getInstance();
        int interval = otpResp.getInterval();
        int expiry = otpResp.getExpiry();
        boolean allowResend = otpResp.isAllowResend();
        // The countdown starts when the response arrives; remainingTime is computed only after all
        // the timing fields above are written.
        otpManager.startTime = System.currentTimeMillis();
        otpManager.reference = newEmail;
        otpManager.interval = interval;
        otpManager.expiry = expiry;
        otpManager.allowResend = allowResend;
        otpManager.remainingTime = otpManager.remainingTime();
        // The registered callback must also implement OtpCallback; it is told the OTP started only
        // when resending is allowed.
        BaseFragment listener = otpManager.callback;
        if (listener != null && allowResend) {
            ((OtpCallback) listener).onStarted();
        }
        this.replaceFragment(new EmailOtpFragment(), true);
    }

}
