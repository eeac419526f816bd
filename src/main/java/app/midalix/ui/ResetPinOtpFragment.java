/*
 * Screen for entering a one-time code during a PIN reset. onCreate gives the shared OtpManager the
 * application context and restores its saved state. onCreateView then wires the views and click
 * listeners, copies dial code, number, interval and expiry from OtpManager and creates an
 * OtpPresenter with this fragment as its view. Between onStart and onStop the fragment is
 * OtpManager's callback, and presenter results arrive in onSuccess and onFailure.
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

import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class ResetPinOtpFragment extends BaseFragment implements ResultCallback, OtpCallback
{
    public static final int initialCounter;
    /**
     * Set true in the constructor and false after a 40010007 failure; while it is false,
     * onResendEnabled leaves the resend control hidden and disabled.
     */
    public boolean canResend;
    public Button continueButton;
    public String dialingCode;
    public TextView errorText;
    public int interval;
    public Boolean isMobileNoChanged;
    public LPEditText otpInput;
    public TextView otpErrorText;
    public OtpPresenter presenter;
    public LPProgressBar progressBar;
    public TextView resendText;
    public int expiry;
    public String mobileNo;
    public String sessionRef;

    public ResetPinOtpFragment()
    {
        super();
        this.canResend = true;
        this.isMobileNoChanged = Boolean.FALSE;
    }

    static
    {
        initialCounter = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // OtpManager receives the application context rather than the activity, so the singleton
        // holds no reference to this activity. restore is called after the context is set.
        OtpManager.getInstance().context = this.getActivity().getApplicationContext();
        OtpManager.instance.restore();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle)
    {
        final View inflate = inflater.inflate(LayoutResources.lp_resetpin_otp, viewGroup, false);
        // getArguments() must be non-null here, so a fragment created without arguments fails on
        // this line.
        this.isMobileNoChanged = getArguments().getBoolean("ismobilenochanged");
        SharedInstance.getInstance();
        this.otpInput = (LPEditText)inflate.findViewById(ViewIds.otp_input);
        this.otpErrorText = (TextView)inflate.findViewById(ViewIds.lp_tv_otp_error);
        this.progressBar = (LPProgressBar)inflate.findViewById(ViewIds.lp_progressbar);
        this.continueButton = (Button)inflate.findViewById(ViewIds.button_continue);
        this.errorText = (TextView)inflate.findViewById(ViewIds.lp_tv_error_message);
        final TextView textView = (TextView)inflate.findViewById(ViewIds.lp_tv_contact_support);
        this.resendText = (TextView)inflate.findViewById(ViewIds.lp_tv_resend);
        this.otpInput.messageView = this.otpErrorText;
        this.continueButton.setOnClickListener(new EmailContinueClickListener(this));
        this.resendText.setOnClickListener(new SendEmailClickListener(this));
        // These values are copied once at view creation and do not follow later OtpManager
        // changes, although onSuccess overwrites interval and expiry.
        this.dialingCode = OtpManager.getInstance().dialCodeValue;
        this.mobileNo = OtpManager.getInstance().mobileValue;
        this.interval = OtpManager.getInstance().interval;
        this.expiry = OtpManager.getInstance().expiry;
        this.presenter = new OtpPresenter(this, new OptionalContext());
        return inflate;
    }

    @Override
    public final void onDestroyView()
    {
        if (this.presenter != null)
        {
            this.presenter.view = null;
            this.presenter.contextHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        OtpManager.getInstance().callback = this;
        // The callback is registered before refresh so that refresh's updates reach this fragment.
        OtpManager.getInstance().refresh();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        OtpManager.getInstance().callback = null;
        // With the callback cleared and the timer cancelled, no countdown updates reach a stopped
        // fragment.
        final CountDownTimer timer = OtpManager.getInstance().timer;
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    public final void onSuccess(final Object result) {
        final LPResponseOTP lpResponseOTP = (LPResponseOTP)result;
        // An "OTP" type clears the input and restarts the countdown with the new interval and
        // expiry, and a "VALIDATION" type reports the check of the entered code. Types compare
        // ignoring case, and any other type is ignored.
        if ("OTP".equalsIgnoreCase(lpResponseOTP.getType())) {
            this.expiry = lpResponseOTP.getExpiry();
            this.interval = lpResponseOTP.getInterval();
            final OtpManager instance = OtpManager.getInstance();
            instance.start(instance.dialCodeValue, instance.mobileValue, this.interval, this.expiry, this.canResend);
            instance.startTimer();
            this.continueButton.setEnabled(true);
            this.otpInput.setText("");
        }
        else if ("VALIDATION".equalsIgnoreCase(lpResponseOTP.getType())) {
            if (lpResponseOTP.isValid()) {
                this.otpInput.showValid();
                // A valid code leaves continue disabled and runs OtpNavigationTask after 1000 ms
                // on a Handler bound to the current thread's looper.
                new Handler().postDelayed(new OtpNavigationTask(this), 1000L);
            }
            else {
                SharedInstance.getInstance();
                this.getString(StringResourceIds.lp_specification_msg_049);
                this.otpInput.showError();
                this.errorText.setVisibility(View.VISIBLE);
                this.errorText.setText(StringResourceIds.lp_specification_msg_049);
                this.continueButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void onFailure(final String reason, final long code) {
        // Every failure shows the error line, marks the input wrong and re-enables continue at the
        // end.
        this.errorText.setVisibility(View.VISIBLE);
        this.otpInput.showError();
        // Code 40010004 shows a fixed message and asks onResendEnabled to bring back the resend
        // control. Code 40010007 turns off resending and hides the control through onStarted. Any
        // other code shows the given reason.
        if (code == 40010004) {
            SharedInstance.getInstance();
            this.getString(StringResourceIds.lp_specification_msg_048);
            this.errorText.setText(StringResourceIds.lp_specification_msg_048);
            this.onResendEnabled();
        }
        else if (code == 40010007) {
            this.canResend = false;
            this.errorText.setText(reason);
            SharedInstance.getInstance();
            this.onStarted();
        }
        else {
            this.errorText.setText(reason);
            SharedInstance.getInstance();
        }
        this.continueButton.setEnabled(true);
    }

    @Override
    public final void onStarted() {
        // The resend control is both disabled and hidden, and onResendEnabled restores both only
        // while canResend is true.
        this.resendText.setEnabled(false);
        this.resendText.setVisibility(View.GONE);
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
    }

    @Override
    public final void onResendEnabled() {
        if (this.canResend) {
            this.resendText.setVisibility(View.VISIBLE);
            this.resendText.setEnabled(true);
        }
    }

    @Override
    public final void onExpired() {
    }

    @Override
    public final void showProgress() {
        // While a request runs, continue stays disabled; hideProgress does not re-enable it, so
        // each result path does that itself.
        this.continueButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }
}
