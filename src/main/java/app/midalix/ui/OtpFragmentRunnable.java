package app.midalix.ui;

import android.os.Bundle;

/** After a valid OTP on the mobile update, goes on to the PIN step (MobileUpdatePinFragment) with that OTP ("otp-extra"). */
public final class OtpFragmentRunnable implements Runnable {
    public final OtpVerifyFragment fragment;

    public OtpFragmentRunnable(OtpVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("otp-extra", fragment.otpInput.getText() == null ? "" : fragment.otpInput.getText().toString());
        MobileUpdatePinFragment next = new MobileUpdatePinFragment();
        next.setArguments(bundle);
        fragment.replaceFragment(next, true);
    }
}
