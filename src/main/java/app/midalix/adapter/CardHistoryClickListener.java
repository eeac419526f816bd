/*
 * Opens the transaction history screen for one card when its view is clicked. It starts
 * LPCardTrxHistoryActivity from the activity that hosts the sheet's fragment, passing the card's
 * id in the "extra_id" extra.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;
import widget.midalix.com.widget.model.LPCard;

public final class CardHistoryClickListener implements View.OnClickListener {
    public final LPCard card;
    public final BaseCardSheet holder;

    public CardHistoryClickListener(BaseCardSheet baseCardSheet, LPCard card) {
        this.holder = baseCardSheet;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // Tracer.exit runs on both the normal and the exception path, so every enter has a
        // matching exit; the Throwable is then rethrown unchanged.
        Tracer.enter(view);
        try {
            Fragment fragment = this.holder.config;
            String id = this.card.id;
            // getActivity only returns an activity while holder.config is attached, so the
            // fragment must still be attached when the click arrives.
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(activity, LPCardTrxHistoryActivity.class);
            intent.putExtra("extra_id", id);
            activity.startActivity(intent);
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }
}
