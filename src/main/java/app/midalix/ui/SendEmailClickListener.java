package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

/** "Resend" on the reset-PIN OTP screen: sends the OTP again by email to the account of the number. */
public final class SendEmailClickListener implements View.OnClickListener {
    public final ResetPinOtpFragment fragment;

    public SendEmailClickListener(ResetPinOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            fragment.presenter.sendOtp(fragment.dialingCode, fragment.mobileNo, "EMAIL");
        } finally {
            Tracer.exit();
        }
    }
}
