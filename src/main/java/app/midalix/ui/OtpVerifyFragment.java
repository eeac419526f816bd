/*
 * Screen for entering a one-time code sent to the profile's mobile number. onCreateView wires the
 * views, gives the continue button a MobileNumberClickListener and creates an OtpPresenter with
 * this fragment as its view, and presenter results return through onSuccess and onFailure. Between
 * onStart and onStop the fragment is the shared OtpManager's callback and receives countdown
 * ticks, the resend signal and expiry. onStop detaches it and cancels the manager's timer, and
 * onDestroyView clears the presenter's references to the view and context.
 */
package app.midalix.ui;

import app.login.OtpCallback;
import app.login.OtpManager;
import app.campaign.ResultCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class OtpVerifyFragment extends BaseFragment implements ResultCallback, OtpCallback {
    public static final int initialCounter;
    /**
     * Starts true and becomes false after a 40010007 failure; nothing here sets it back, and while
     * it is false onResendEnabled keeps the resend link hidden.
     */
    public boolean canResend = true;
    public Button continueButton;
    public TextView counterText;
    public String dialingCode;
    public int interval;
    public int expiry;
    public LPEditText otpInput;
    public TextView otpErrorText;
    public String otpReference;
    public OtpPresenter presenter;
    public TextView resendText;
    public TextView statusText;
    public String mobileNo;
    public LPProgressBar progressBar;

    static {
        initialCounter = 0;
    }

public  OtpVerifyFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_verify_mobile, container, false);
        this.continueButton = (Button) view.findViewById(ViewIds.button_continue);
        this.otpInput = (LPEditText) view.findViewById(ViewIds.otp_input);
        ConstraintLayout otpLayout = (ConstraintLayout) view.findViewById(ViewIds.otp_layout);
        this.counterText = (TextView) view.findViewById(ViewIds.tv_counter);
        this.resendText = (TextView) view.findViewById(ViewIds.lp_tv_resend_otp);
        this.otpErrorText = (TextView) view.findViewById(ViewIds.lp_tv_otp_error);
        this.statusText =  (TextView) view.findViewById(ViewIds.lp_tv_status_message);
        this.progressBar = (LPProgressBar) view.findViewById(ViewIds.lp_progressbar);
        this.progressBar.setVisibility(View.GONE);
        this.dialingCode = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode();
        this.mobileNo = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo();
        this.otpInput.messageView = this.otpErrorText;
        this.continueButton.setOnClickListener(new MobileNumberClickListener(this));
        this.presenter = new OtpPresenter(this, new OptionalContext(getContext()));
        return view;
    }

    @Override
    public final void onDestroyView() {
        OtpPresenter otpPresenter = this.presenter;
        // Clearing view and contextHolder drops the presenter's references to this fragment's
        // views and context once they are destroyed.
        if (otpPresenter != null) {
            otpPresenter.view = null;
            otpPresenter.contextHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The callback is registered before refresh so that whatever refresh reports reaches this
        // fragment.
        OtpManager.getInstance().callback = this;
        OtpManager.getInstance().refresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        OtpManager.getInstance().callback = null;
        CountDownTimer timer = OtpManager.getInstance().timer;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast without a check. An "OTP" type restarts the countdown and a
        // "VALIDATION" type reports whether the entered code passed, with types compared ignoring
        // case. Any other type is ignored.
        LPResponseOTP response = (LPResponseOTP) result;
        if ("OTP".equalsIgnoreCase(response.getType())) {
            this.otpInput.setText("");
            this.interval = response.getInterval();
            this.expiry = response.getExpiry();
            OtpManager instance = OtpManager.getInstance();
            int interval = this.interval;
            // OtpManager keeps its own dial code and number, and only interval, expiry and
            // canResend come from this fragment. startTimer is called after start.
            instance.start(instance.dialCodeValue, instance.mobileValue, interval, this.expiry, this.canResend);
            instance.startTimer();
            this.continueButton.setEnabled(true);
        } else if ("VALIDATION".equalsIgnoreCase(response.getType())) {
            // showProgress disables continue, and every result path enables it again except a
            // valid code, which leaves it disabled.
            if (response.isValid()) {
                this.otpInput.showValid();
                this.statusText.setText(StringResourceIds.lp_specification_msg_044);
                // A valid code shows the success message, then OtpFragmentRunnable runs after 1000
                // ms on a Handler bound to the current thread's looper.
                new Handler().postDelayed(new OtpFragmentRunnable(this), 1000);
                return;
            }
            this.continueButton.setEnabled(true);
            this.statusText.setText(StringResourceIds.lp_specification_msg_043);
            this.otpInput.showError();
        }
    }

    @Override
    public final void onFailure(String reason, long code) {
        this.continueButton.setEnabled(true);
        // Code 40010007 turns off resending and hides the resend link through onStarted. Every
        // failure marks the input as wrong and shows the given reason.
        if (code == 40010007) {
            this.canResend = false;
            onStarted();
        }
        this.otpInput.showError();
        this.statusText.setText(reason);
    }

    @Override
    public final void onStarted() {
        this.resendText.setVisibility(View.GONE);
        this.resendText.setText("");
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        TextView textView = this.counterText;
        int remainingRes = StringResourceIds.lp_remaining;
        // Integer division turns milliseconds into whole seconds; for example, 4999 ms shows 4.
        Object[] formatArgs = new Object[]{Integer.valueOf((int) (millisUntilFinished / 1000))};
        textView.setText(getString(remainingRes, formatArgs));
    }

    @Override
    public final void onResendEnabled() {
        if (this.canResend) {
            this.resendText.setVisibility(View.VISIBLE);
            this.resendText.setText(StringResourceIds.lp_resend_otp);
            TextSpanHelper.applySpanBetweenHashes(this.resendText, new MobileOtpSpan(this));
        }
    }

    @Override
    public final void onExpired() {
        // On expiry the counter reads zero seconds, in the same format that onTick uses.
        this.counterText.setText(getString(StringResourceIds.lp_remaining, new Object[]{Integer.valueOf(0)}));
    }

    @Override
    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.continueButton.setEnabled(false);
    }

    @Override
    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }
}
