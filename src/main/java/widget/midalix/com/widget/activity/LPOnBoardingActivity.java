/*
 * Entry screen that offers account creation, sign-in or guest use. onCreate prepares OtpManager
 * with the application context and restores its state, then wires the three buttons to onClick. It
 * also jumps straight to sign-in when a saved-session flag is set. Sign-up is started for a
 * result, and a successful result in onActivityResult continues to sign-in.
 */
package widget.midalix.com.widget.activity;

import app.login.OtpManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.callbacks.BaseActivityCallbacks;

import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.utility.PrefsHelper;

public class LPOnBoardingActivity extends BaseActivityCallbacks implements View.OnClickListener {

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_parent_name;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_user_onboarding);

        /* toolbar */
        setupToolbar(false);

        /* setup OTP manager */
        OtpManager.getInstance().context = getApplicationContext();
        OtpManager.instance.restore();

        /* views */
        findViewById(ViewIds.button_create_account).setOnClickListener(this);
        findViewById(ViewIds.button_sign_in).setOnClickListener(this);
        findViewById(ViewIds.button_guest).setOnClickListener(this);

        SharedPreferences sharedPrefs =
                getApplicationContext().getSharedPreferences("lp_login_counter_pref", Context.MODE_PRIVATE);

        // The savedInstanceState check limits the automatic jump to sign-in to first creation, so
        // recreating this screen, such as after rotation, does not open sign-in again; onboarding
        // stays beneath it on the back stack.
        boolean isSessionSaved = sharedPrefs.getBoolean("lp_s_s", false);
        if (isSessionSaved && savedInstanceState == null) {
            startActivity(new Intent(this, LPSigninActivity.class));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        Tracer.traceClick(v);
        // try/finally ends the trace even if starting an activity throws.
        try {
            if (v.getId() == ViewIds.button_create_account) {
                // Request code 100 is what onActivityResult checks to recognise a finished
                // sign-up.
                startActivityForResult(new Intent(this,
                        LPSignupActivity.class), 100);
            } else if (v.getId() == ViewIds.button_sign_in) {
                startActivity(new Intent(this, LPSigninActivity.class));
            } else if (v.getId() == ViewIds.button_guest) {
                //save guest mode
                PrefsHelper.saveSessionState(getApplicationContext(), false);
                LPLiquidMainActivity.restartInMainTask(this);
            }
        } finally {
            Tracer.endTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a sign-up that returns RESULT_OK continues; a cancelled sign-up or another request
        // code leaves the user on this screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            /*after a successful sign-up, continue to sign-in*/
            startActivity(new Intent(this, LPSigninActivity.class));
        }
        // The superclass still receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
