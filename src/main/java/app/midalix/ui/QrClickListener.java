/*
 * Starts LPQRActivity from the activity hosting ActionFragment when the view is tapped, with no
 * extras or flags. Tracer's enter and exit calls wrap the launch, and the exit runs in finally so
 * it happens even if starting the activity throws.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPQRActivity;

public final class QrClickListener implements View.OnClickListener {
    public final ActionFragment fragment;

    public QrClickListener(ActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            Activity activity = fragment.getActivity();
            Intent i = new Intent(activity, LPQRActivity.class);
            activity.startActivity(i);
        } finally {
            Tracer.onClickExit();
        }
    }
}
