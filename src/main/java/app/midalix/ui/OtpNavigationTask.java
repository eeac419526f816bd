/*
 * Runnable that moves from a ResetPinOtpFragment to a new ResetPinFragment, passing the session
 * reference and the mobile-changed flag as arguments.
 */
package app.midalix.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class OtpNavigationTask implements Runnable {
    public final ResetPinOtpFragment owner;

    public OtpNavigationTask(ResetPinOtpFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String sessionRef = owner.sessionRef;
        Boolean isMobileNoChanged = owner.isMobileNoChanged;
        Bundle bundle = new Bundle();
        bundle.putString("otp_num", sessionRef);
        // isMobileNoChanged is a Boolean that is unboxed here, so it must be non-null when the
        // task runs.
        bundle.putBoolean("ismobilenochanged", isMobileNoChanged);
        Fragment fragment = new ResetPinFragment();
        fragment.setArguments(bundle);
        owner.replaceFragment(fragment, true);
    }
}
