/*
 * Click handler on the payment cards screen that starts the email registration activity, with the
 * boolean extras backEnable and activation both set to true.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.activity.LPRegisterEmailActivity;

import widget.midalix.com.widget.utility.Tracer;

public final class OpenRegisterEmailListener implements View.OnClickListener {
    public final PaymentCardsFragment fragment;

    public OpenRegisterEmailListener(PaymentCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            Intent registerIntent = new Intent(fragment.getActivity(), LPRegisterEmailActivity.class);
            registerIntent.putExtra("backEnable", true);
            registerIntent.putExtra("activation", true);
            // The activity is started without asking for a result, so this screen gets no callback
            // when registration ends.
            fragment.getActivity().startActivity(registerIntent);
        } finally {
            Tracer.onClickExit();
        }
    }
}
