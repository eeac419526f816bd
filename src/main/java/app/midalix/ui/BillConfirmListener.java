/*
 * Dialog button handler for the pay-at-counter screen that chooses a payment action from the code
 * given at construction. Code 40500002 asks the presenter to pick up the screen's bill, and
 * 40500003 asks it for a payment source for the current payment request. Any other code fetches
 * the open bill for the QR data's payee and service type.
 */
package app.midalix.ui;

import android.content.DialogInterface;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.BillCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;

public final class BillConfirmListener implements DialogInterface.OnClickListener {
    public final long actionCode;
    public final PayAtCounterFragment screen;

    public BillConfirmListener(PayAtCounterFragment payAtCounterFragment, long actionCode) {
        this.screen = payAtCounterFragment;
        this.actionCode = actionCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PaymentPresenter2 presenter;
        long code = this.actionCode;
        if (code == 40500002) {
            presenter = this.screen.presenter;
            presenter.pickupOrder(this.screen.bill.id);
        } else if (code == 40500003) {
            presenter = this.screen.presenter;
            presenter.getPaymentSource(this.screen.paymentRequest.id, this.screen.qrData.getSgqr_additional_cs());
        } else {
            presenter = this.screen.presenter;
            String payee = this.screen.qrData.getPayee();
            String service_type = this.screen.qrData.getService_type();
            ResultCallback presenterView = presenter.view;
            // The open-bill request skips the progress indicator when the presenter has no view
            // but is still enqueued, and BillCallback receives the presenter's context and the
            // presenter itself.
            if (presenterView != null) {
                presenterView.showProgress();
            }
            PaymentContext paymentContext = presenter.context;
            new LPApiClient(null, 3).service.getOpenBill(payee, service_type).enqueue(new BillCallback(paymentContext, presenter));
        }
    }
}
