/*
 * Opens fingerprint sign-in on the host fragment, choosing by platform version: a dialog up to API
 * 28 (Android 9), a prompt above it.
 */
package app.midalix.ui;

import android.os.Build;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class VersionCheckClickListener implements View.OnClickListener {
  public final SignInFragment host;


  public VersionCheckClickListener(SignInFragment host) {this.host = host;}

  @Override
  public final void onClick(View v) {
    Tracer.onClickEnter(v);
    try {
      // The two conditions cover every SDK level without overlap, so exactly one branch runs per
      // click.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        SignInFragment fragment = this.host;
        fragment.showFingerprintDialog();
      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) this.host.showFingerprintPrompt();
    } finally {
      Tracer.onClickExit();
    }
  }
}
