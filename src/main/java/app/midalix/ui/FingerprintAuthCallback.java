package app.midalix.ui;

import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

/**
 * Reverts the biometric switch when authentication ends in an error. On success it defers to the
 * active fragment.
 */
public final class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {

    public final MoreFragment host;

    public FingerprintAuthCallback(MoreFragment host) {
        this.host = host;
    }

    @Override
    public final void onAuthenticationError(int code, CharSequence errString) {
        super.onAuthenticationError(code, errString);
        // For error code 13, the helper's authentication is also cancelled.
        if (code == 13) {
            //reset instance
            if (host.biometricHelper != null) host.biometricHelper.cancelAuthentication();
        }
        // Flips the flag back and syncs the switch to it, so the toggle the user attempted is
        // undone.
        host.biometricEnabled = !host.biometricEnabled;
        host.biometricSwitch.setChecked(host.biometricEnabled);
        Toast.makeText(host.requireContext(), errString.toString(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // An unrecognised finger leaves the prompt open for another try, so the toggle stands.
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        super.onAuthenticationSucceeded(authResult);
        host.activeFragment.onAuthSucceeded();
    }
}
