/*
 * Continue handler for the dialog shown after an OTP request succeeds. It opens
 * ResetPinOtpFragment through replaceFragment and passes on the MobileNumberFragment's
 * mobileNoUnchanged flag under the same "ismobilenochanged" key that fragment read, so the flag
 * reaches the next step.
 */
package app.midalix.ui;

import android.content.DialogInterface;
import android.os.Bundle;

public final class OtpDialogOkListener implements DialogInterface.OnClickListener {
    public final MobileNumberFragment fragment;

    public OtpDialogOkListener(MobileNumberFragment mobileNumberFragment) {
        this.fragment = mobileNumberFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MobileNumberFragment mobileNumberFragment = this.fragment;
        Boolean bool = mobileNumberFragment.mobileNoUnchanged;
        ResetPinOtpFragment otpDialogFragment = new ResetPinOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ismobilenochanged", bool.booleanValue());
        otpDialogFragment.setArguments(bundle);
        mobileNumberFragment.replaceFragment(otpDialogFragment, true);
    }
}
