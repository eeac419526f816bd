/*
 * Hosts ChangeEmailFragment under the change-email title. When destroyed, it stops and discards
 * the shared OTP countdown so the countdown does not outlive the screen.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.ChangeEmailFragment;

import app.login.OtpManager;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPChangeEmailActivity extends BaseActivityCallbacks {
  public static final int DEFAULT_CODE = 0;

  @Override
  public final int getTitleResId() {
    return StringResourceIds.lp_settings_change_email_short;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.lp_fragment_activity);
    setupToolbar(true);

    getSupportFragmentManager()
        .beginTransaction()
        .replace(ViewIds.fragment_container, new ChangeEmailFragment())
        .commit();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
    return true;
  }

  @Override
  public final void onDestroy() {
    // The countdown is cancelled before the references to it are dropped, since a started
    // CountDownTimer keeps ticking until cancelled. After that, the manager's timer field and the
    // static instance field are cleared.
    OtpManager otpManager = OtpManager.getInstance();
    CountDownTimer timer = otpManager.timer;
    if (timer != null) {
      timer.cancel();
    }
    otpManager.timer = null;
    OtpManager.instance = null;
    super.onDestroy();
  }
}
