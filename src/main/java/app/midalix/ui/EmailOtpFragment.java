/*
 * Email OTP entry screen that shares its countdown state with the OtpManager singleton.
 * onCreateView copies the manager's reference, interval, expiry and resend flag. onStart registers
 * this fragment as the manager's callback and refreshes it; onStop unregisters it and cancels any
 * timer. Presenter results come back through onSuccess and onFailure. An LPResponseOTP restarts
 * the countdown with the new limits, while an LPResponseStatus says whether verification passed.
 * On a pass, the email id is saved and navigation follows one second later.
 */
package app.midalix.ui;

import app.campaign.ResultCallback;
import app.login.OtpCallback;
import app.login.OtpManager;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import resources.R;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class EmailOtpFragment extends BaseFragment implements ResultCallback, OtpCallback {

    public String sessionToken;
    public String email;
    public String otpSource;

    public LPEditText otpInput;
    public TextView otpError;
    public LPProgressBar progressBar;
    public Button continueButton;
    public TextView errorMessage;
    public TextView resendView;
    public InboxLoader presenter;

    /**
     * These three fields start from OtpManager in onCreateView and are replaced by each
     * LPResponseOTP result.
     */
    public int intervalSeconds;
    public int expirySeconds;
    public boolean allowResend;

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public EmailOtpFragment() {

    }

    @Override
    public void onFailure(String message, long errorCode) {
        // Code 40010004 shows the fixed message 048 and reveals the resend link only if
        // allowResend is set. Code 40010008 marks the field and shows the server message. Any
        // other code shows the message without marking the field.
        if (errorCode == 40010004) {
            otpInput.showError();
            errorMessage.setText(R.string.lp_specification_msg_048);
            if (allowResend) {
                resendView.setVisibility(View.VISIBLE);
            }
        } else if (errorCode == 40010008) {
            otpInput.showError();
            errorMessage.setText(message);
        } else {
            errorMessage.setText(message);
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof LPResponseOTP) {
            LPResponseOTP response = (LPResponseOTP) result;
            expirySeconds = response.getExpiry();
            allowResend = response.isAllowResend();
            intervalSeconds = response.getInterval();
            OtpManager otpManager = OtpManager.getInstance();
            // The restart reuses the dial code and mobile number already held by the manager, with
            // the interval, expiry and resend flag from this response.
            otpManager.start(otpManager.dialCodeValue, otpManager.mobileValue, intervalSeconds, expirySeconds, allowResend);
            resendView.setVisibility(View.GONE);
        } else if (result instanceof LPResponseStatus) {
            LPResponseStatus response = (LPResponseStatus) result;
            if (response.ismSucceed()) {
                otpInput.showValid();
                // Handler() binds to the calling thread's looper, and NavigateRunnable2 runs 1000
                // ms later while the valid state stays on screen. The email is saved immediately,
                // before that navigation.
                new Handler().postDelayed(new NavigateRunnable2(this), 1000);
                PrefsHelper.saveEmail(getContext(), response.getmId());
            } else {
                otpInput.showError();
                errorMessage.setText(R.string.lp_specification_msg_049);
            }
        }
    }

    /**
     * Countdown ticks are ignored, so this screen shows no remaining time.
     */
    @Override
    public void onTick(long millisFinished) {
    }

    @Override
    public void onResendEnabled() {
        resendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStarted() {
        resendView.setVisibility(View.GONE);
    }

    @Override
    public void onExpired() {
        otpInput.showError();
        errorMessage.setText(R.string.lp_specification_msg_048);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lp_update_email_otp, container, false);
        otpInput = (LPEditText) view.findViewById(R.id.otp_input);
        otpError = (TextView) view.findViewById(R.id.lp_tv_otp_error);
        progressBar = (LPProgressBar) view.findViewById(R.id.lp_progressbar);
        continueButton = (Button) view.findViewById(R.id.button_continue);
        errorMessage = (TextView) view.findViewById(R.id.lp_tv_error_message);
        resendView = (TextView) view.findViewById(R.id.lp_tv_resend);

        // Sends the OTP field's error text to otpError rather than to errorMessage.
        otpInput.messageView = otpError;

        continueButton.setOnClickListener(new UpdateEmailClickListener(this));
        resendView.setOnClickListener(new SendEmailOtpClickListener(this));

        sessionToken = OtpManager.getInstance().reference;
        intervalSeconds = OtpManager.getInstance().interval;
        expirySeconds = OtpManager.getInstance().expiry;
        allowResend = OtpManager.getInstance().allowResend;
        presenter = new InboxLoader(this, new ContextProvider(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter may not exist if the view was never created. Clearing its activity
            // field drops its hold on this fragment once the views are gone.
            presenter.activity = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and clearing in onStop means manager callbacks only reach this
        // fragment while it is started.
        OtpManager.getInstance().callback = this;
        OtpManager.getInstance().refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        OtpManager.getInstance().callback = null;
        // The timer can be null if the manager never started one.
        if (OtpManager.getInstance().timer != null) {
            OtpManager.getInstance().timer.cancel();
        }
    }
}
