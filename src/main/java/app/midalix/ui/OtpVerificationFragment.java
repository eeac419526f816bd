/*
 * Sign-up screen where the user enters the OTP sent to their mobile number. The OtpManager
 * singleton holds the dial code, number, interval, expiry and timer across screens. The fragment
 * registers as its callback in onStart and detaches and cancels the timer in onStop, drawing
 * ticks, expiry and the resend link in between. An OtpPresenter sends requests and answers through
 * onSuccess and onFailure: an OTP response restarts the countdown, and a valid VALIDATION response
 * moves on to SignupPinFragment. The host must be an LPSignupActivity.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.campaign.ResultCallback;
import app.login.OtpCallback;
import app.login.OtpManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.activity.LPSignupActivity;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class OtpVerificationFragment extends BaseFragment implements ResultCallback, OtpCallback {
    public static final int DEFAULT_REQUEST = 0;

    public TextView resendText;
    public TextView statusText;
    public Button continueButton;
    public LPEditText otpInput;
    /**
     * intervalSeconds and expirySeconds start from OtpManager. Each OTP response replaces them,
     * and they are passed back to OtpManager.start.
     */
    public int intervalSeconds;
    public TextView counterText;
    public TextView mobileText;
    public String dialCode;
    public String mobile;
    /**
     * Passed to SignupPinFragment under key_otp. Nothing in this class assigns it, so it carries
     * whatever other code stores.
     */
    public String otp;
    public LPProgressBar progressBar;
    public OtpPresenter presenter;
    /**
     * Starts true. Only error 40010007 in onFailure sets it false; after that onResendEnabled no
     * longer shows the link, and OtpManager.start receives false.
     */
    public boolean resendEnabled = true;
    public TextView errorText;
    public int expirySeconds;

    @Override
    public final void onResendEnabled() {
        // When allowed, shows the resend text and attaches ResendOtpSpan through
        // TextSpanHelper.applySpanBetweenHashes.
        if (resendEnabled) {
            resendText.setVisibility(View.VISIBLE);
            resendText.setText(StringResourceIds.lp_resend_otp);
            TextSpanHelper.applySpanBetweenHashes(resendText, new ResendOtpSpan(this));
        }
    }

    @Override
    public final void onExpired() {
        // Shows zero seconds explicitly rather than leaving the last tick on screen.
        counterText.setText(getString(StringResourceIds.lp_remaining, new Object[]{0}));
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        continueButton.setEnabled(true);
    }

    @Override
    public final void onStarted() {
        // Hides and empties the resend text. onFailure also calls this to remove the link once
        // resending is barred.
        resendText.setVisibility(View.GONE);
        resendText.setText("");
    }

    @Override
    public final void onDestroyView() {
        OtpPresenter otpPresenter = presenter;
        if (otpPresenter != null) {
            otpPresenter.view = null;
            otpPresenter.contextHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onTick(long millis) {
        // Division truncates, so 59999 ms shows as 59.
        counterText.setText(getString(StringResourceIds.lp_remaining, Integer.valueOf((int) (millis / 1000))));
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
        // On every failure the input is marked as an error and the server message is shown; only
        // code 40010007 also removes the resend link.
        if (errorCode == 40010007) {
            resendEnabled = false;
            onStarted();
        }
        otpInput.showError();
        statusText.setText(responseMessage);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, not the activity. restore runs here, before onCreateView
        // reads the dial code, mobile, interval and expiry back from the manager.
        OtpManager.getInstance().context = getActivity().getApplicationContext();
        OtpManager.instance.restore();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_signup_otp, container, false);
        continueButton = (Button) view.findViewById(ViewIds.button_continue);
        otpInput = (LPEditText) view.findViewById(ViewIds.otp_input);
        counterText = (TextView) view.findViewById(ViewIds.tv_counter);
        resendText = (TextView) view.findViewById(ViewIds.lp_tv_resend_otp);
        errorText = (TextView) view.findViewById(ViewIds.lp_tv_otp_error);
        statusText = (TextView) view.findViewById(ViewIds.lp_tv_status_message);
        progressBar = (LPProgressBar) view.findViewById(ViewIds.lp_progressbar);
        mobileText = (TextView) view.findViewById(ViewIds.lp_tv_current_mobile);
        dialCode = OtpManager.getInstance().dialCodeValue;
        mobile = OtpManager.getInstance().mobileValue;
        intervalSeconds = OtpManager.getInstance().interval;
        expirySeconds = OtpManager.getInstance().expiry;
        // The input is given errorText as its message view.
        otpInput.messageView = errorText;
        continueButton.setOnClickListener(new MobileInputListener(this));
        presenter = new OtpPresenter(this, new OptionalContext());
        ((LPSignupActivity) getActivity()).updateProgress(1);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The callback is set before refresh, so whatever refresh triggers reaches this fragment.
        // onStop clears it again.
        OtpManager.getInstance().callback = this;
        OtpManager.getInstance().refresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        OtpManager.getInstance().callback = null;

        // The timer is cancelled but stays referenced in OtpManager; onStart's refresh runs again
        // when the fragment returns.
        CountDownTimer countDownTimer = OtpManager.getInstance().timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        Fragment newInstance;
        Bundle bundle;
        // A result of any other type throws ClassCastException. The type is compared
        // case-insensitively, and any type other than OTP or VALIDATION is ignored.
        LPResponseOTP responseOTP = (LPResponseOTP) result;
        if ("OTP".equalsIgnoreCase(responseOTP.getType())) {
            otpInput.setText("");
            intervalSeconds = responseOTP.getInterval();
            expirySeconds = responseOTP.getExpiry();
            // The restart uses the manager's dial code and mobile, not this fragment's copies.
            // startTimer is called after start has stored the new interval and expiry.
            OtpManager.getInstance().start(OtpManager.getInstance().dialCodeValue, OtpManager.getInstance().mobileValue, intervalSeconds, expirySeconds, resendEnabled);
            OtpManager.getInstance().startTimer();
            return;
        }
        if ("VALIDATION".equalsIgnoreCase(responseOTP.getType())) {
            // An invalid code shows an error and stays here. A valid code clears validation and
            // opens SignupPinFragment with the dial code, mobile and otp.
            if (responseOTP.isValid()) {
                otpInput.clearValidation();
                statusText.setText(StringResourceIds.lp_specification_msg_044);
                bundle = new Bundle();
                bundle.putString("key_dialcode", this.dialCode);
                bundle.putString("key_mobile", this.mobile);
                bundle.putString("key_otp", this.otp);
                newInstance = new SignupPinFragment();
            } else {
                statusText.setText(StringResourceIds.lp_specification_msg_043);
                otpInput.showError();
                return;
            }
        } else {
            return;
        }
        newInstance.setArguments(bundle);
        replaceFragment(newInstance, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Formats the number from OtpManager. For example, dial code 65 and mobile 91234567 show
        // as +65 91234567.
        mobileText.setText("+" + OtpManager.getInstance().dialCodeValue + " " + OtpManager.getInstance().mobileValue);
    }
}
