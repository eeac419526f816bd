/*
 * Click listener for the sort dialog's confirm action. It reads the checked radio button, sorts
 * the history oldest-first or newest-first, then dismisses the dialog.
 */
package app.callbacks;

import android.view.View;
import android.widget.RadioGroup;

import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;

public final class SortOptionClickListener implements View.OnClickListener {
    public final LPCardTrxHistoryActivity activity;
    public final RadioGroup group;

    public SortOptionClickListener(LPCardTrxHistoryActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            // Any checked id other than the oldest option sorts newest first, and that includes no
            // selection at all (-1).
            if (this.group.getCheckedRadioButtonId() == ViewIds.lp_checkbox_oldest) {
                LPCardTrxHistoryActivity activity = this.activity;
                activity.sortTransactions(activity.oldestSortId);
            } else {
                LPCardTrxHistoryActivity activity = this.activity;
                activity.sortTransactions(activity.newestSortId);
            }
            // The dialog is dismissed only after sorting; if sorting throws, the dialog stays open
            // and the throwable is rethrown.
            this.activity.sortDialog.dismiss();
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
