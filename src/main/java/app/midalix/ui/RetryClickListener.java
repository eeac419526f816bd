/*
 * A dialog button handler that re-enables the sign-in button, switches the SignInFragment to
 * biometric mode, dismisses the dialog and shows the fingerprint prompt again.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class RetryClickListener implements DialogInterface.OnClickListener
{
  public final SignInFragment fragment;

  public RetryClickListener(SignInFragment contactFragment) {
    fragment = contactFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.fragment.signInButton.setEnabled(true);
    this.fragment.useBiometric = true;
    dialog.dismiss();
    this.fragment.showFingerprintPrompt();
  }
}
