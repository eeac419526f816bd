package app.callbacks;

import android.content.DialogInterface;

/** "Yes" on the leave-this-screen question of a skipped fragment: closes the activity. */
public final class SkippedExitListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public SkippedExitListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
