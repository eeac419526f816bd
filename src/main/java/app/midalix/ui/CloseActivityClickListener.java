/*
 * Finishes the hosting activity with RESULT_OK on a click, setting the result before finish so the
 * caller receives it.
 */
package app.midalix.ui;

import android.app.Activity;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class CloseActivityClickListener
        implements View.OnClickListener {

    public final PaymentResultFragment owner;

    public CloseActivityClickListener(PaymentResultFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Tracer.enter(view);
        try {
            // getActivity() must be non-null, so the fragment has to be attached when the click
            // arrives.
            owner.getActivity().setResult(Activity.RESULT_OK);
            owner.getActivity().finish();
        } finally {
            Tracer.exit();
        }
    }
}
