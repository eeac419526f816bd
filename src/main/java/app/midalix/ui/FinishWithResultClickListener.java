/*
 * Handles a tap on the payment result screen by returning RESULT_OK to the calling activity with a
 * TRANSACTIONID extra, then finishing that activity. The extra is the ref_data of the entry at
 * index 1 of the payment request's rewards_list, so the list needs at least two entries or get
 * throws.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class FinishWithResultClickListener implements View.OnClickListener {
    public final PaymentResultFragment activityFragment;

    public FinishWithResultClickListener(PaymentResultFragment activityFragment) {
        this.activityFragment = activityFragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            Intent intent = new Intent();
            intent.putExtra("TRANSACTIONID", activityFragment.paymentRequest.rewards_list.get(1).ref_data);
            activityFragment.getActivity().setResult(Activity.RESULT_OK, intent);
            activityFragment.getActivity().finish();
        } finally {
            // Placed in finally so every Tracer.enter is paired with an exit even when the body
            // throws.
            Tracer.exit();
        }
    }
}
