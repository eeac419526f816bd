/*
 * Hosts the mobile verification screen: one OtpVerifyFragment in the fragment container, with the
 * toolbar set up with false and the close menu. onDestroy tears down the shared OtpManager
 * countdown in the same way as the sign-up screen.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.OtpVerifyFragment;

import app.login.OtpManager;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPVerifyMobileActivity extends BaseActivityCallbacks {
    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_nav_title_verification;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(false);
        // replace() leaves exactly one verification fragment in the container, even after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, new OtpVerifyFragment()).commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // Stop the OTP countdown and drop the shared OTP state
        OtpManager otpManager = OtpManager.getInstance();
        // Read from the OtpManager singleton; null if no countdown is running.
        CountDownTimer countDownTimer = otpManager.timer;
        if (countDownTimer != null) {
            // Cancelled before the references are dropped so the countdown cannot keep firing for
            // a destroyed screen.
            countDownTimer.cancel();
        }
        otpManager.timer = null;
        // Clears the static instance after its timer is cleared.
        OtpManager.instance = null;
        super.onDestroy();
    }
}
