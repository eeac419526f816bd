/*
 * Continue handler for ResetPinOtpFragment. It clears earlier errors, reads the typed code into
 * the fragment's sessionRef, and then either flags the empty field or asks the presenter to
 * validate it. Validation uses the fragment's dialing code and mobile number with the channel
 * "EMAIL".
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import resources.R;
import widget.midalix.com.widget.utility.Tracer;

public final class EmailContinueClickListener implements View.OnClickListener {
    public final ResetPinOtpFragment fragment;

    public EmailContinueClickListener(ResetPinOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            fragment.otpInput.resetState();
            fragment.errorText.setVisibility(View.GONE);
            // sessionRef is overwritten on every tap, including with an empty string.
            fragment.sessionRef = fragment.otpInput.getText().toString();
            if (TextUtils.isEmpty(fragment.sessionRef)) {
                fragment.otpInput.showError();
                fragment.otpErrorText.setText(R.string.lp_mandatory_field_message);
                // The early return still runs the finally block, so the trace exit happens on this
                // path too.
                return;
            }
            fragment.presenter.validateOtp(fragment.dialingCode, fragment.mobileNo, fragment.sessionRef, "EMAIL");
        } finally {
            Tracer.onClickExit();
        }
    }
}
