/*
 * Runs the sign-up screen and its step indicator. onCreate uses the feature flag to pick the first
 * fragment: OTP verification or sign-up. It shows the third step icon and its dotted connector
 * only when biometrics are ready. updateProgress is then called with a step number to swap the
 * step icons and move the progress bar. onDestroy cancels any countdown held by the OtpManager
 * singleton, then clears its timer field and static instance.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.SignupFragment;
import app.midalix.ui.OtpVerificationFragment;

import app.login.OtpManager;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.callbacks.BaseActivityCallbacks;

import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.utility.BiometricCipherHelper;
import widget.midalix.com.widget.utility.SharedInstance;

import widget.midalix.com.widget.utility.FeatureFlags;

public class LPSignupActivity extends BaseActivityCallbacks {

    @Override
    public final int getTitleResId() {
        int titleResId = StringResourceIds.lp_create_account;

        // With the feature flag on, the title is the sign-up button text; otherwise it is the
        // create-account text.
        return FeatureFlags.isEnabled() ? StringResourceIds.lp_button_sign_up : titleResId;
    }

    /**
     * Handles steps 1 to 3. Any other step changes no icons and sets the bar to the base value, 25
     * or 33.
     */
    public final void updateProgress(int step) {
        int progress;
        boolean isBiometricReady = BiometricCipherHelper.isBiometricReady(this);
        // The percentage per step depends on the number of steps shown. With biometrics, steps 1,
        // 2 and 3 give 25, 50 and 75; without biometrics they give 33, 66 and 99.
        progress = isBiometricReady ? 25 : 33;

        // Each step marks the earlier steps as checked and the current step with its active icon.
        switch (step){
            case 1:
                progress = step * progress;
                ((ImageView) findViewById(ViewIds.iv_signup_step1)).setImageResource(Drawable2.lp_account_phone_icon);
                ((ImageView) findViewById(ViewIds.iv_signup_step2)).setImageResource(Drawable2.lp_steptwo);
                // The step 3 icon is only touched when biometrics are ready, matching onCreate,
                // which hides that view otherwise.
                if (isBiometricReady){
                    ((ImageView) findViewById(ViewIds.iv_signup_step3)).setImageResource(Drawable2.lp_stepthree);
                }
                break;
            case 2:
                progress = step * progress;
                ((ImageView) findViewById(ViewIds.iv_signup_step1)).setImageResource(Drawable2.lp_account_checked);
                ((ImageView) findViewById(ViewIds.iv_signup_step2)).setImageResource(Drawable2.lp_account_pin_icon);
                if (isBiometricReady){
                    ((ImageView) findViewById(ViewIds.iv_signup_step3)).setImageResource(Drawable2.lp_stepthree);
                }
                break;
            case 3:
                progress = step * progress;
                ((ImageView) findViewById(ViewIds.iv_signup_step1)).setImageResource(Drawable2.lp_account_checked);
                ((ImageView) findViewById(ViewIds.iv_signup_step2)).setImageResource(Drawable2.lp_account_checked);
                if (isBiometricReady){
                    ((ImageView) findViewById(ViewIds.iv_signup_step3)).setImageResource(Drawable2.lp_account_fingerprint);
                }
                break;

        }
        ((ProgressBar) findViewById(ViewIds.lp_signup_progressbar)).setProgress(progress, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_signup_activity);
        SharedInstance.getInstance();
        setupToolbar(!FeatureFlags.isEnabled());
        // This check must agree with updateProgress. Both use
        // BiometricCipherHelper.isBiometricReady, so the step 3 view is shown exactly when
        // updateProgress sets its icon.
        if (BiometricCipherHelper.isBiometricReady(this)) {
            findViewById(ViewIds.lp_iv_dotted).setVisibility(View.VISIBLE);
            findViewById(ViewIds.iv_signup_step3).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.lp_iv_dotted).setVisibility(View.GONE);
            findViewById(ViewIds.iv_signup_step3).setVisibility(View.GONE);
        }

        // The same flag that picks the title and toolbar mode also picks the first fragment.
        if (FeatureFlags.isEnabled()) {
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, new OtpVerificationFragment()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, new SignupFragment()).commit();
        }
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
        // The timer is null when no countdown was started, so cancel() is guarded.
        CountDownTimer countDownTimer = otpManager.timer;
        if (countDownTimer != null) {
            // Cancelling before the references are dropped stops a running countdown from firing
            // after the screen is gone.
            countDownTimer.cancel();
        }
        otpManager.timer = null;
        // Nulls the static instance after its timer is cleared.
        OtpManager.instance = null;
        super.onDestroy();
    }
}
