/*
 * Checks the amount screen's input when its button is tapped. An amount under 10.0, or a null
 * placeholderView on the fragment, stops the flow with an error toast. Only when both pass does it
 * show "Valid" and swap in a TopupConfirmationFragment with empty arguments through the fragment's
 * replaceFragment.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;
import widget.midalix.com.widget.view.LPAmountEditText;
import android.widget.Toast;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.view.LPAmountEditText;

public final class AmountClickListener implements View.OnClickListener {
    public final AmountFragment fragment;

    public AmountClickListener(AmountFragment amountFragment) {
        this.fragment = amountFragment;
    }

    @Override
    public final void onClick(View view) {
        // The finally block keeps each onClickEnter paired with onClickExit, even if parsing the
        // amount throws.
        Tracer.onClickEnter(view);
        try {
            AmountFragment amountFragment = this.fragment;
            LPAmountEditText amountEdit = amountFragment.amountEdit;
            String str = "Valid";
            // The comparison is strict, so 9.99 is rejected while exactly 10 passes. The amount is
            // checked before the payment method, so with both wrong only "Invalid Amount" appears.
            if (Double.parseDouble(amountEdit.getDoubleString()) < 10.0d) {
                Toast.makeText(amountFragment.getContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
            } else if (amountFragment.placeholderView == null) {
                Toast.makeText(amountFragment.getContext(), "Invalid Payment Method", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(amountFragment.getContext(), str, Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                TopupConfirmationFragment topupConfirmationFragment = new TopupConfirmationFragment();
                topupConfirmationFragment.setArguments(bundle);
                this.fragment.replaceFragment(topupConfirmationFragment, true);
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
