/*
 * Opens the voucher transaction details screen for one voucher history entry when its row is
 * tapped. It starts LPVoucherTransactionDetailsActivity from the adapter's activity, passing the
 * entry under "extra_voucher_history". Tracer enter and exit calls bracket the work, and the exit
 * is in finally, so it runs even if starting the activity throws.
 */
package app.midalix.adapter;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPVoucherTransactionDetailsActivity;
import widget.midalix.com.widget.model.LPVoucherHistory;

public final class VoucherDetailsClickListener implements View.OnClickListener {
    
    public final VoucherHistoryAdapter host;
    public final LPVoucherHistory voucherHistory;

    public VoucherDetailsClickListener(VoucherHistoryAdapter host, LPVoucherHistory voucherHistory) {
        this.host = host;
        this.voucherHistory = voucherHistory;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            VoucherHistoryAdapter voucherHistoryAdapter = this.host;
            LPVoucherHistory lPVoucherHistory = this.voucherHistory;

        Intent intent = new Intent(voucherHistoryAdapter.activity, (Class<?>) LPVoucherTransactionDetailsActivity.class);
        // The putExtra overload needs LPVoucherHistory to be Parcelable or Serializable. The
        // details screen must read the same key.
        intent.putExtra("extra_voucher_history", lPVoucherHistory);
            voucherHistoryAdapter.activity.startActivity(intent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
