/*
 * For whatever dialog button it is attached to, calls the static
 * PaymentOptionsFragment.submitPayment on the fragment given at construction.
 */
package app.midalix.ui;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final PaymentOptionsFragment host;

    public DialogConfirmListener(PaymentOptionsFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PaymentOptionsFragment.submitPayment(host);
    }
}
