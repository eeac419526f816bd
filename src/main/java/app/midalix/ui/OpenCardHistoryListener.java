/*
 * Opens the card transaction history for the host's linked card when clicked, passing the linked
 * account id and wrapping the work in Tracer enter/exit calls.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity;

public final class OpenCardHistoryListener implements View.OnClickListener {
    public final LinkedCardFragment host;

    public OpenCardHistoryListener(LinkedCardFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            Intent intent = new Intent(this.host.getActivity(), LPCardTrxHistoryActivity.class);
            // host.linkedCard and its linked_liquid_account must already be set when the click
            // happens, because the id is read at click time.
            intent.putExtra("extra_id", this.host.linkedCard.linked_liquid_account.id);
            this.host.getActivity().startActivity(intent);
        } finally {
            // The finally block keeps exitClick paired with enterClick even if starting the
            // activity throws.
            Tracer.exitClick();
        }
    }
}
