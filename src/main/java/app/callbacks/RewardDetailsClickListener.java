/*
 * Click listener that opens the reward transaction details screen from the rewards details screen,
 * with no extras on the intent.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPRewardTransactionDetailsActivity;
import widget.midalix.com.widget.activity.LPRewardsDetailsActivity;

public final class RewardDetailsClickListener implements View.OnClickListener {
    public final LPRewardsDetailsActivity activity;

    public RewardDetailsClickListener(LPRewardsDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            Activity current = this.activity;
            int i = LPRewardTransactionDetailsActivity.defaultValue;
            // The intent is started from the current activity, so the new screen launches on top
            // of it.
            current.startActivity(new Intent(current, LPRewardTransactionDetailsActivity.class));
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
