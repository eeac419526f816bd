/*
 * Reads the OTP typed into OtpVerifyFragment and passes it to the fragment's presenter with the
 * dialing code, the mobile number and the "MOBILE" type. An empty entry shows a mandatory-field
 * error and nothing is sent.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

public final class MobileNumberClickListener implements View.OnClickListener {
    public final OtpVerifyFragment fragment;

    public MobileNumberClickListener(OtpVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            OtpVerifyFragment fragment = this.fragment;
            fragment.otpInput.resetState();
            fragment.statusText.setText("");
            // The text is stored untrimmed, so an entry of only spaces passes the empty check
            // below.
            this.fragment.otpReference = this.fragment.otpInput.getText().toString();
            if (TextUtils.isEmpty(this.fragment.otpReference)) {
                this.fragment.otpInput.showError();
                this.fragment.otpErrorText.setText(StringResourceIds.lp_mandatory_field_message);
                // Returning here still runs the finally block, so Tracer.exit is reached on this
                // path too.
                return;
            }
            fragment = this.fragment;
            fragment.presenter.validateOtp(fragment.dialingCode, fragment.mobileNo, fragment.otpReference, "MOBILE");
        } finally {
            Tracer.exit();
        }
    }
}
