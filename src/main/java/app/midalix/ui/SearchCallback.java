/*
 * Forwards biometric prompt results to a SignInFragment: success calls onAuthSucceeded on the
 * fragment's self field, and only error code 13 is acted on.
 */
package app.midalix.ui;

import androidx.biometric.BiometricPrompt;

public final class SearchCallback extends BiometricPrompt.AuthenticationCallback {
	public final SignInFragment fragment;

	public SearchCallback(SignInFragment signInFragment) {
		this.fragment = signInFragment;
	}

	@Override
	public final void onAuthenticationError(int i, CharSequence charSequence) {
		super.onAuthenticationError(i, charSequence);
		// 13 is BiometricPrompt.ERROR_NEGATIVE_BUTTON; other errors leave the dialog alone.
		if (i != 13) {
			return;
		}

		BiometricPrompt dialog = this.fragment.fingerprintDialog;
		if (null != dialog) {
			dialog.cancelAuthentication();
		}
	}

	@Override
	public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
		super.onAuthenticationSucceeded(authResult);
		this.fragment.self.onAuthSucceeded();
	}
}
