/*
 * Runs the OTP entry step. On view creation it copies the dial code, number, timing and resend
 * flag held by OtpManager. It registers as OtpManager's callback from onStart to onStop, so
 * countdown ticks, expiry and resend availability update the screen only while it is started. As
 * the ResultCallback for an InboxLoader presenter, it treats an LPResponseOTP result as new timing
 * that restarts the countdown, and an LPResponseStatus as the verdict on the code. On an accepted
 * code it saves the dialing code and number to preferences and navigates after a one-second delay.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.login.OtpCallback;
import app.login.OtpManager;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class OtpFragment extends BaseFragment implements ResultCallback, OtpCallback {
    public LPEditText otpInput;
    public Button continueButton;
    public TextView counterText;
    public TextView otpError;
    public TextView statusMessage;
    public LPProgressBar progressBar;
    public TextView resendText;
    public InboxLoader presenter;
    public String dialingCode;
    public String mobileNumber;
    public String sessionToken;
    public String otp;
    public int intervalSeconds;
    public int expirySeconds;
    public boolean allowResend;

    @Override
    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        // Unlike MobileNumberFragment, this re-enables the continue button, so the user can submit
        // again once a request finishes.
        this.continueButton.setEnabled(true);
    }

    @Override
    public final void onResendEnabled() {
        this.resendText.setVisibility(View.VISIBLE);
        this.resendText.setText(StringResourceIds.lp_resend_otp);
        // TextSpanHelper.applySpanBetweenHashes applies UpdateMobileOtpSpan, bound to this
        // fragment, to the resend string just set.
        TextSpanHelper.applySpanBetweenHashes(this.resendText, new UpdateMobileOtpSpan(this));
    }

    @Override
    public final void onExpired() {
        // Expiry pins the countdown text at zero rather than waiting for a final tick.
        this.counterText.setText(getString(StringResourceIds.lp_remaining, Integer.valueOf(0)));
    }

    @Override
    public final void onStarted() {
        this.resendText.setVisibility(View.GONE);
        this.resendText.setText("");
    }

    @Override
    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.continueButton.setEnabled(false);
    }

    @Override
    public final void onDestroyView() {
        InboxLoader inboxLoader = this.presenter;
        if (inboxLoader != null) {
            // Clearing the presenter's activity and holder drops its references once the view is
            // gone; the presenter field itself is kept.
            inboxLoader.activity = null;
            inboxLoader.holder = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering and cancelling the timer pairs with onStart, so ticks stop while the
        // fragment is stopped. onStart registers again and calls refresh().
        OtpManager.getInstance().callback = null;
        if (OtpManager.getInstance().timer != null) {
            OtpManager.getInstance().timer.cancel();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutResources.lp_signup_otp, viewGroup, false);
        this.continueButton = (Button) inflate.findViewById(ViewIds.button_continue);
        this.otpInput = (LPEditText) inflate.findViewById(ViewIds.otp_input);
        this.counterText = (TextView) inflate.findViewById(ViewIds.tv_counter);
        this.resendText = (TextView) inflate.findViewById(ViewIds.lp_tv_resend_otp);
        this.otpError = (TextView) inflate.findViewById(ViewIds.lp_tv_otp_error);
        this.statusMessage = (TextView) inflate.findViewById(ViewIds.lp_tv_status_message);
        this.progressBar = (LPProgressBar) inflate.findViewById(ViewIds.lp_progressbar);
        this.progressBar.setVisibility(View.GONE);
        this.dialingCode = OtpManager.getInstance().dialCodeValue;
        this.mobileNumber = OtpManager.getInstance().mobileValue;
        // sessionToken takes OtpManager's dialCode field, which is separate from the dialCodeValue
        // read into dialingCode.
        this.sessionToken = OtpManager.getInstance().dialCode;
        this.intervalSeconds = OtpManager.getInstance().interval;
        this.expirySeconds = OtpManager.getInstance().expiry;
        this.allowResend = OtpManager.getInstance().allowResend;
        this.otpInput.messageView = this.otpError;
        this.continueButton.setOnClickListener(new SubmitClickListener2(this));
        this.presenter = new InboxLoader(this, new ContextProvider(getContext()));
        return inflate;
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
        // Error 40010007 turns off the local allowResend flag. Every failure marks the input and
        // shows the server message.
        if (errorCode == 40010007) {
            this.allowResend = false;
        }
        this.otpInput.showError();
        this.statusMessage.setText(responseMessage);
    }

    @Override
    public final void onStart() {
        super.onStart();
        OtpManager.getInstance().callback = this;
        OtpManager.getInstance().refresh();
    }

    @Override
    public final void onSuccess(Object result) {
        // A new OTP response clears the typed code and restarts OtpManager with the stored dial
        // code and number but with the fresh interval, expiry and resend flag; startTimer then
        // begins the new countdown. Results of any other type are ignored.
        if (result instanceof LPResponseOTP) {
            this.otpInput.setText("");
            LPResponseOTP lPResponseOTP = (LPResponseOTP) result;
            this.intervalSeconds = lPResponseOTP.getInterval();
            this.expirySeconds = lPResponseOTP.getExpiry();
            this.allowResend = lPResponseOTP.isAllowResend();
            OtpManager otpManager = OtpManager.getInstance();
            otpManager.start(otpManager.dialCodeValue, otpManager.mobileValue, this.intervalSeconds, this.expirySeconds, this.allowResend);
            otpManager.startTimer();
        } else if (result instanceof LPResponseStatus) {
            if (((LPResponseStatus) result).ismSucceed()) {
                this.otpInput.clearValidation();
                this.statusMessage.setText(StringResourceIds.lp_specification_msg_044);
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. NavigateRunnable runs after 1000 ms, and the preferences are saved
                // before then.
                new Handler().postDelayed(new NavigateRunnable(this), 1000);
                PrefsHelper.saveDialingCodeAndMobile(getContext(), this.dialingCode, this.mobileNumber);
                return;
            }
            this.statusMessage.setText(StringResourceIds.lp_specification_msg_043);
            this.otpInput.showError();
        }
    }

    @Override
    public final void onTick(long j) {
        // j is the number of milliseconds left, and integer division drops the remainder, so 45900
        // ms shows 45.
        this.counterText.setText(getString(StringResourceIds.lp_remaining, Integer.valueOf((int) (j / 1000))));
    }
}
