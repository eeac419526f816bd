/*
 * On tap, asks the host fragment's payment presenter to cancel the current payment request by its
 * id, and does nothing when there is no presenter.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import app.payment.PaymentPresenter2;

public final class CardRemoveClickListener implements View.OnClickListener {
    public final PaymentOptionsFragment fragment;

    public CardRemoveClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            PaymentPresenter2 presenter = this.fragment.presenter;
            if (presenter != null) {
                // paymentRequest must be set whenever the presenter is non-null, or this
                // dereference throws.
                presenter.cancelPayment(this.fragment.paymentRequest.id);
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
