/*
 * Handles a dialog button from SessionExpiryTask by opening the sign-in screen from the task's
 * activity, then cancelling the dialog. The activity is used only when it exists and is not
 * finishing, and the dialog is cancelled in every case.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import widget.midalix.com.widget.activity.LPSigninActivity;

public final class SigninDialogClickListener implements DialogInterface.OnClickListener {
    public final SessionExpiryTask owner;

    public SigninDialogClickListener(SessionExpiryTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = owner.activity;
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(owner.activity, LPSigninActivity.class);
            owner.activity.startActivity(intent);
        }
        dialogInterface.cancel();
    }
}
