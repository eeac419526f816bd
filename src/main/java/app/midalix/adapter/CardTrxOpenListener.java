/*
 * Click handler that behaves exactly like CardTrxDetailsOpener: it starts LPCardTrxDetailsActivity
 * for the bound transaction's id under "extra_trx_id".
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;
import widget.midalix.com.widget.model.LPCardTrx;

public final class CardTrxOpenListener implements View.OnClickListener {
    public final TransactionHistoryAdapter host;
    public final LPCardTrx trx;

    public CardTrxOpenListener(TransactionHistoryAdapter host, LPCardTrx trx) {
        this.host = host;
        this.trx = trx;
    }

    @Override
    public void onClick(View v) {
        // Tracer.onClickExit sits in finally, so the trace is closed even if the cast or
        // startActivity throws.
        Tracer.onClickEnter(v);
        try {
            Activity activity = (Activity) host.context;

            final Intent intent = new Intent(activity, LPCardTrxDetailsActivity.class);
            intent.putExtra("extra_trx_id", trx.id);
            activity.startActivity(intent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
