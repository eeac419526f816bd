/*
 * Click handler for the OTP confirm button. It clears earlier error state and reads the trimmed
 * code from the fragment's input. It then either shows an error or asks the presenter to validate
 * the code for the fragment's dial code and mobile number with the type "MOBILE".
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.payment.OtpPresenter;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

public final class MobileInputListener implements View.OnClickListener {
    public final OtpVerificationFragment fragment;

    public MobileInputListener(OtpVerificationFragment mobileVerifyFragment) {
        this.fragment = mobileVerifyFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            OtpVerificationFragment mobileVerifyFragment = this.fragment;
            mobileVerifyFragment.otpInput.resetState();
            mobileVerifyFragment.statusText.setText("");
            mobileVerifyFragment.otp = mobileVerifyFragment.otpInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobileVerifyFragment.otp)) {
                // Codes shorter than 6 characters are rejected before any request is made: for
                // example, "12345" shows the specification error, while 6 or more characters go to
                // validateOtp.
                if (mobileVerifyFragment.otp.length() < 6) {
                    mobileVerifyFragment.otpInput.showError();
                    mobileVerifyFragment.errorText.setText(StringResourceIds.lp_specification_msg_043);
                    return;
                }
                OtpPresenter otpPresenter = mobileVerifyFragment.presenter;
                otpPresenter.validateOtp(mobileVerifyFragment.dialCode, mobileVerifyFragment.mobile, mobileVerifyFragment.otp, "MOBILE");
                return;
            }
            // Reached only for empty or whitespace-only input, since trim leaves such input empty.
            mobileVerifyFragment.otpInput.showError();
            mobileVerifyFragment.errorText.setText(StringResourceIds.lp_mandatory_field_message);
        } finally {
            Tracer.exitClick();
        }
    }
}
