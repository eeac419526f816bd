/*
 * Continue handler for the mobile-number sign-up step. If OtpManager already matches the entered
 * dial code and number, it goes straight to OTP verification without sending a new code. Otherwise
 * it checks that both fields are filled and the number has at least five characters, then asks the
 * presenter to send an OTP over the "MOBILE" channel.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.login.OtpManager;
import resources.R;
import widget.midalix.com.widget.utility.Tracer;

public final class MobileContinueClickListener implements View.OnClickListener {
    public final SignupFragment fragment;

    public MobileContinueClickListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            fragment.mobileNo = fragment.mobileInput.getText().toString();
            OtpManager otpManager = OtpManager.getInstance();
            // This shortcut runs before the errors are reset and before validation, so old error
            // text stays visible on that path.
            if (otpManager.matches(fragment.dialCode, fragment.mobileNo)) {
                fragment.replaceFragment(new OtpVerificationFragment(), true);
                return;
            }
            fragment.mobileInput.resetState();
            fragment.statusText.setText("");
            if (TextUtils.isEmpty(fragment.dialCode) || TextUtils.isEmpty(fragment.mobileNo)) {
                fragment.mobileInput.showError();
                fragment.mobileError.setText(R.string.lp_mandatory_field_message);
                return;
            }
            // For example, "1234" (4 characters) is rejected with message 050, while "12345"
            // passes.
            if (fragment.mobileNo.length() < 5) {
                fragment.mobileInput.showError();
                fragment.statusText.setText(R.string.lp_specification_msg_050);
                return;
            }
            fragment.presenter.sendOtp(fragment.dialCode, fragment.mobileNo, "MOBILE");
        } finally {
            Tracer.onClickExit();
        }
    }
}
