/*
 * Dialog button handler that logs the user out: it clears cached cards, stored account data and
 * the session token, then opens the sign-in or onboarding screen and closes the current one.
 */
package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;

import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.activity.LPSigninActivity;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class LogoutClickListener implements DialogInterface.OnClickListener {

    public final LoginManager host;

    public LogoutClickListener(LoginManager host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {


        LPGlobalSingleton.getInstance().setCardArray(null);
        PrefsHelper.clearAccount(host.context.getApplicationContext());
        SessionStore.token = "";
        // FeatureFlags.isSignInEnabled picks the screen: sign-in when true, onboarding otherwise.
        Intent intent = FeatureFlags.isSignInEnabled()
                ? new Intent(host.context, LPSigninActivity.class)
                : new Intent(host.context, LPOnBoardingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // host.context must be an Activity, since the next line casts it to finish the screen
        // being left.
        host.context.startActivity(intent);
        ((Activity) host.context).finish();

        dialog.dismiss();
        // With host.dialog set to null, a later ShowDialogRunnable needs a new dialog assigned
        // first.
        this.host.dialog = null;
    }
}
