/*
 * Checks the mobile number on MobileNumberFragment when its button is tapped and picks the next
 * step. If OtpManager already matches the dialing code and number, it opens ResetPinOtpFragment.
 * If both are present and the number is long enough, it asks the presenter to send an OTP.
 * Otherwise it marks the field in error. Tracer enter and exit calls wrap the whole click, and the
 * exit runs in finally.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.login.OtpManager;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.FeatureFlags;
import widget.midalix.com.widget.utility.Tracer;

public final class ChangeContactClickListener implements View.OnClickListener {
    public final MobileNumberFragment owner;

    public ChangeContactClickListener(MobileNumberFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            owner.mobileInput.resetState();
            owner.statusText.setText("");
            // With the feature flag on, the number already held by the fragment is kept and the
            // text field is ignored; otherwise the trimmed field text replaces it.
            owner.mobileNo = FeatureFlags.isEnabled() ? owner.mobileNo : (owner.mobileInput.getText().toString().
                    trim());
            OtpManager otpManager = OtpManager.getInstance();

            // When OtpManager reports a match for this code and number, no new OTP is sent here
            // and the user goes straight to ResetPinOtpFragment.
            if (otpManager.matches(owner.dialingCode, owner.mobileNo)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ismobilenochanged", owner.mobileNoUnchanged);
                Fragment fragment = new ResetPinOtpFragment();
                fragment.setArguments(bundle);
                owner.replaceFragment(fragment, true);
            } else if (!TextUtils.isEmpty(owner.dialingCode) && !TextUtils.isEmpty(owner.mobileNo)) {
                // Numbers shorter than 5 characters are rejected: "1234" shows the length message,
                // while "12345" goes on to sendOtp.
                if (owner.mobileNo.length() < 5) {
                    owner.mobileInput.showError();
                    owner.statusText.setText(StringResourceIds.lp_specification_msg_050);
                } else {
                    owner.presenter.sendOtp(owner.dialingCode, owner.mobileNo, "EMAIL");
                }
            } else {
                // Reached when either the dialing code or the number is empty; the mandatory-field
                // message goes to mobileError, not statusText.
                owner.mobileInput.showError();
                owner.mobileError.setText(StringResourceIds.lp_mandatory_field_message);
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
