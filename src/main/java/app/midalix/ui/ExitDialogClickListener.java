package app.midalix.ui;

import android.content.DialogInterface;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

/** "Close" on the offer to turn on biometric sign-in after a PIN sign-in: goes on to the wallet without it. */
public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final SignInFragment fragment;

    public ExitDialogClickListener(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LPLiquidMainActivity.restartInMainTask(fragment.getActivity());
    }
}
