/*
 * Handles the tap by reading voucherId and voucherExpiry from the saved-voucher activity's fields
 * and handing them to LPVoucherDetailsActivity.start. It then finishes that activity, all inside a
 * Tracer enter and exit pair.
 */
package app.callbacks;

import android.view.View;

import widget.midalix.com.widget.activity.LPSaveVoucherSuccessActivity;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;
import widget.midalix.com.widget.utility.Tracer;

/** "View voucher" on the saved-voucher screen: opens the saved voucher's details and closes the screen. */
public final class VoucherViewClickListener implements View.OnClickListener {
    public final LPSaveVoucherSuccessActivity activity;

    public VoucherViewClickListener(LPSaveVoucherSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            LPVoucherDetailsActivity.start(activity, activity.voucherId, activity.voucherExpiry, false);
            activity.finish();
        } finally {
            Tracer.exit();
        }
    }
}
