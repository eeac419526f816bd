/*
 * Click handler on the payment result that takes the transaction id shown in txnIdView and opens a
 * QrCodeDialogFragment for it, with Tracer calls around the work.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import app.campaign.QrCodeDialogFragment;
import widget.midalix.com.widget.utility.Tracer;

/**
 * Shows the QR dialog of the transaction id on the payment result, as the transaction details
 * screen does.
 */
public final class ShowQrClickListener implements View.OnClickListener {
    public final PaymentResultFragment fragment;

    public ShowQrClickListener(PaymentResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            // An empty id shows nothing, so no dialog opens before the id is filled in.
            if (fragment.txnIdView.getText().length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("extra-txn-id", fragment.txnIdView.getText().toString());
                QrCodeDialogFragment dialog = new QrCodeDialogFragment();
                dialog.setArguments(bundle);
                dialog.show(fragment.getParentFragmentManager(), "qrImageFragment");
            }
        } finally {
            // This runs in finally, so the trace closes even if showing the dialog throws.
            Tracer.exit();
        }
    }
}
