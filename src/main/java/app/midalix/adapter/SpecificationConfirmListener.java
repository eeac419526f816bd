/*
 * Click handler for a card entry in a BaseCardSheet. It shows a confirmation AlertDialog whose yes
 * button passes the card position to DeleteCardClickListener on the sheet's PaymentCardsFragment,
 * while cancel uses DismissDialogListener.
 */
package app.midalix.adapter;

import app.midalix.ui.DismissDialogListener;

import app.midalix.R;
import app.midalix.ui.DeleteCardClickListener;
import app.midalix.ui.PaymentCardsFragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.utility.SharedInstance;

public final class SpecificationConfirmListener implements View.OnClickListener {
    public final BaseCardSheet host;
    public final int position;

    public SpecificationConfirmListener(BaseCardSheet host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            final PaymentCardsFragment config = host.config;
            // The position is fixed when the listener is created, so a row must get a new listener
            // if its position changes.
            final int cardPosition = this.position;

            SharedInstance.getInstance();
            // The dialog uses the LPAlertDialogCustom style and the fragment's context.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(config.getContext(), R.style.LPAlertDialogCustom)
                    .setTitle(R.string.lp_specification_msg_title_041)
                    .setMessage(R.string.lp_specification_msg_desc_041)
                    .setPositiveButton(R.string.lp_button_yes, new DeleteCardClickListener(config, cardPosition))
                    .setNegativeButton(R.string.lp_button_cancel_all_caps, new DismissDialogListener());
            dialogBuilder.show();
        } finally {
            Tracer.onClickExit();
        }
    }
}
