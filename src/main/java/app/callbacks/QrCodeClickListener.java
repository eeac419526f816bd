/*
 * Click listener that shows a QR code dialog for the transaction id shown on the card transaction
 * details screen.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import app.campaign.QrCodeDialogFragment;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCardTrxDetailsActivity;

public final class QrCodeClickListener implements View.OnClickListener {
    public final LPCardTrxDetailsActivity activity;

    public QrCodeClickListener(LPCardTrxDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            // When the id text is empty no dialog is shown, though the click is still traced.
            if (this.activity.txnIdText.getText().length() > 0) {
                String txnId = this.activity.txnIdText.getText().toString();
                Bundle bundle = new Bundle();
                // The id reaches the dialog fragment as the extra-txn-id argument, and the
                // fragment is shown under the tag qrImageFragment.
                bundle.putString("extra-txn-id", txnId);
                QrCodeDialogFragment qrCodeDialogFragment = new QrCodeDialogFragment();
                qrCodeDialogFragment.setArguments(bundle);
                qrCodeDialogFragment.show(this.activity.getSupportFragmentManager(), "qrImageFragment");
            }
            Tracer.exit();
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
