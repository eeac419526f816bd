/*
 * The header row of the vouchers list has two buttons. One opens a help page in LPWebActivity, and
 * the other is handled by a VoucherHistoryClickListener given this holder. The help page opens
 * only when the adapter's listener fragment is set.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResourceIds;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPWebActivity;

/**
 * ViewHolder for the voucher history header row in {@link VoucherAdapter}.
 * Contains "How to use" and "View voucher history" buttons.
 */
public final class VoucherHistoryViewHolder extends RecyclerView.ViewHolder {
    public final VoucherAdapter adapter;

    public VoucherHistoryViewHolder(VoucherAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View historyButton = (TextView) view.findViewById(ViewIds.lp_btn_voucher_history);
        final VoucherHistoryViewHolder holder = this;
        ((TextView) view.findViewById(ViewIds.lp_btn_how_to_use)).setOnClickListener(clicked -> onHowToUseClick(holder, clicked));
        historyButton.setOnClickListener(new VoucherHistoryClickListener(this));
    }

    /**
     * Click handling runs between beginClick and endClick, with the end in finally so the trace
     * closes even if opening the page throws.
     */
    public static void onHowToUseClick(VoucherHistoryViewHolder holder, View view) {
        Tracer.beginClick(view);
        try {
            holder.openFaqPage(view);
        } finally {
            Tracer.endClick();
        }
    }

    public final void openFaqPage(View view) {
        Fragment fragment = this.adapter.listener;
        // requireContext throws when the fragment is not attached to a context, so the null check
        // alone does not cover a detached fragment.
        if (fragment != null) {
            LPWebActivity.start(fragment.requireContext(), StringResourceIds.lp_faqs, "https://www.airport.example/en/help/app/pay/pay-guide.html#tabs-1aab7b10f6-item-b50e15b4fc-tab", null, false);
        }
    }
}
