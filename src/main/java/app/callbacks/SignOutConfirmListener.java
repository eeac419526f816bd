/*
 * Confirm handler for signing out. It clears the global singleton and the theme selector instance,
 * reports a Success widget status with code 0, and finishes the activity together with the others
 * of its affinity.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.resources.ThemeSelector;
import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.utility.SharedInstance;

public final class SignOutConfirmListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public SignOutConfirmListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SharedInstance.getInstance().getClass();
        LPGlobalSingleton.getInstance().destroyInstance();
        ThemeSelector.getInstance().getClass();
        ThemeSelector.instance = null;
        this.activity.sendWidgetStatus(LPWidgetStatus.Success, 0);
        this.activity.finishAffinity();
    }
}
