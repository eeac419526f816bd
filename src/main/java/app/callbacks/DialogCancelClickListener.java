/*
 * Click listener that cancels the activity's sort dialog, with the click traced on entry and exit.
 */
package app.callbacks;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;

public final class DialogCancelClickListener implements View.OnClickListener {
    public final LPCardTrxHistoryActivity activity;

    public DialogCancelClickListener(LPCardTrxHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            this.activity.sortDialog.cancel();
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
