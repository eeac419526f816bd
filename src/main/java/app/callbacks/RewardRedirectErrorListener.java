/*
 * Dialog click handler for a reward points redirection error. It clears the global singleton and
 * the theme selector instance, reports the error status with code 200, then finishes this activity
 * and those below it with the same affinity.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.resources.ThemeSelector;
import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPGlobalSingleton;

public final class RewardRedirectErrorListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public RewardRedirectErrorListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LPGlobalSingleton.getInstance().destroyInstance();
        ThemeSelector.getInstance().getClass();
        ThemeSelector.instance = null;
        this.activity.sendWidgetStatus(LPWidgetStatus.RewardPointsRedirectionError, 200);
        this.activity.finishAffinity();
    }
}
