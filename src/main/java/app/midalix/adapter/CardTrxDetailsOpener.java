/*
 * Click handler for one card transaction row: it starts LPCardTrxDetailsActivity with the
 * transaction's id under the extra key "extra_trx_id", bracketing the work in Tracer enter and
 * exit calls.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;
import widget.midalix.com.widget.model.LPCardTrx;

public final class CardTrxDetailsOpener implements View.OnClickListener {
    public final TransactionHistoryAdapter host;
    public final LPCardTrx trx;

    public CardTrxDetailsOpener(TransactionHistoryAdapter host, LPCardTrx trx) {
        this.host = host;
        this.trx = trx;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            // The adapter's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            Activity activity = (Activity) host.context;

            final Intent intent = new Intent(activity, LPCardTrxDetailsActivity.class);
            intent.putExtra("extra_trx_id", trx.id);
            activity.startActivity(intent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
