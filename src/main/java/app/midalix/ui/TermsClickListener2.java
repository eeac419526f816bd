/*
 * Opens LPWebActivity titled with the terms string resource, passing the id of the voucher group
 * shown in VoucherDetailsFragment. voucherGroup must be set before the tap, and the Tracer calls
 * stay paired through the finally block.
 */
package app.midalix.ui;

import android.view.View;

import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class TermsClickListener2 implements View.OnClickListener {
    public final VoucherDetailsFragment fragment;

    public TermsClickListener2(VoucherDetailsFragment voucherDetailsFragment) {
        this.fragment = voucherDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            LPWebActivity.start(this.fragment.getContext(), StringResourceIds.lp_screen_title_tnc, null, this.fragment.voucherGroup.id, false);
        } finally {
            Tracer.onClickExit();
        }
    }
}
