/*
 * Click handler that finishes the activity hosting the bound PaymentCloseFragment. getActivity()
 * must be non-null, so the fragment has to be attached when the click arrives.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class FinishActivityClickListener2 implements View.OnClickListener {
    public final PaymentCloseFragment fragment;

    public FinishActivityClickListener2(PaymentCloseFragment paymentCloseFragment) {
        this.fragment = paymentCloseFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            this.fragment.getActivity().finish();
        } finally {
            Tracer.onClickExit();
        }
    }
}
