/*
 * Click listener that opens another transaction details screen for the original transaction that
 * the current one references.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;

public final class OriginalTrxClickListener implements View.OnClickListener {
    public final LPCardTrxDetailsActivity activity;

    public OriginalTrxClickListener(LPCardTrxDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            LPCardTrxDetailsActivity activity = this.activity;
            String originalRefNo = activity.trx.original_ref_no;
            Intent intent = new Intent(activity, LPCardTrxDetailsActivity.class);
            // The original reference number is passed as the extra_trx_id extra, so a second
            // instance of the same details activity opens for that reference.
            intent.putExtra("extra_trx_id", originalRefNo);
            activity.startActivity(intent);
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
