/*
 * Opens LPCardTrxHistoryActivity from a TransactionViewHolder, starting it from the adapter's
 * context, which must be an LPLiquidMainActivity for the cast to succeed. The intent carries an
 * "extra_id" extra set to null. Tracer enter and exit bracket the click, and exit also runs before
 * any throwable is rethrown.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class TrxHistoryClickListener implements View.OnClickListener {

    public final TransactionViewHolder parent;

    public TrxHistoryClickListener(TransactionViewHolder adapter) {
        parent = adapter;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            Activity activity = (LPLiquidMainActivity) parent.parentAdapter.context;
            Intent intent = new Intent(activity, LPCardTrxHistoryActivity.class);
            intent.putExtra("extra_id", (String) null);
            activity.startActivity(intent);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }
}
