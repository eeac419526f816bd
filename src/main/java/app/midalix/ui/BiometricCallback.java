/*
 * Passes biometric prompt results on to the owning fragment. One error code cancels the fragment's
 * pending prompt, and a success is passed on to owner.instance.
 */
package app.midalix.ui;

import androidx.biometric.BiometricPrompt;

public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
  public final BiometricFragment owner;


  public BiometricCallback(BiometricFragment owner) {this.owner = owner;}

  @Override
  public final void onAuthenticationError(int errMsgId, CharSequence errString) {
    super.onAuthenticationError(errMsgId, errString);
    // Only error code 13 leads to a cancel, and it is skipped when no prompt is pending. Other
    // errors go only to the base callback.
    if (errMsgId == 13) {
      BiometricPrompt prompt = this.owner.pendingTask;
      if (prompt != null) prompt.cancelAuthentication();
    }
  }

  @Override
  public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    // Successful authentication enrolls the device through owner.instance.onAuthSucceeded.
    owner.instance.onAuthSucceeded();
  }
}
