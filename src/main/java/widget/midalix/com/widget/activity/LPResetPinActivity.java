/*
 * Hosts the PIN reset flow by showing MobileNumberFragment and passing on whether the mobile
 * number changed. On destroy it stops and clears the shared OTP manager, so its countdown timer
 * does not outlive the screen.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.MobileNumberFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.callbacks.BaseActivityCallbacks;

import app.login.OtpManager;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class LPResetPinActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId()
    {
        return StringResourceIds.lp_reset_pin;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        // A missing extra counts as unchanged.
        boolean isMobileNoChanged = getIntent().getBooleanExtra("ismobilenochanged", false);
        setupToolbar(true);

        Bundle args = new Bundle();
        args.putBoolean("ismobilenochanged", isMobileNoChanged);
        Fragment fragment = new MobileNumberFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragment_container, fragment)
                .commit();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action menu if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        // The timer is cancelled if one is running. Then both the timer and the static instance
        // are cleared before super.onDestroy runs.
        OtpManager otpManager = OtpManager.getInstance();

        if (otpManager.timer != null)
        {
            otpManager.timer.cancel();
        }

        otpManager.timer = null;
        OtpManager.instance = null;

        super.onDestroy();
    }
}
