/*
 * Starts the PIN reset flow. It points the shared OtpManager at the current activity, clears the
 * manager's stored state, then launches LPResetPinActivity with "ismobilenochanged" set to true.
 * The context is assigned before clear runs, and both happen before the launch.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import app.login.OtpManager;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPResetPinActivity;

public final class ResetPinClickListener implements View.OnClickListener {
    public final MobileUpdatePinFragment fragment;

    public ResetPinClickListener(MobileUpdatePinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            OtpManager.getInstance().context = fragment.getActivity();
            OtpManager.getInstance().clear();
            Intent intent = new Intent(fragment.getActivity(), LPResetPinActivity.class);
            intent.putExtra("ismobilenochanged", true);
            fragment.getActivity().startActivity(intent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
