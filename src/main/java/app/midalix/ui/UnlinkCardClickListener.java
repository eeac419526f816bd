/*
 * Unlink flow for LinkedCardFragment. A tap opens a confirmation dialog, and the dialog's listener
 * calls unlinkCard, which asks the fragment's presenter to unlink the account linked to the first
 * stored card.
 */
package app.midalix.ui;

import android.view.View;

import resources.R;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPLiquidResponseCard;
import widget.midalix.com.widget.utility.LPUtils;

public final class UnlinkCardClickListener implements View.OnClickListener {
    public final LinkedCardFragment fragment;

    public UnlinkCardClickListener(LinkedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Tracer.onClickEnter(view);
        try {
            LPUtils.showUnlinkDiscardDialog(
                    fragment.requireActivity(),
                    true,
                    R.drawable.lp_icon_unlink,
                    fragment.getString(R.string.lp_txt_unlink_your_liquid_account),
                    fragment.getString(R.string.lp_txt_once_you_unlink_your_liquid) + "\n\n" + fragment.getString(R.string.lp_txt_your_transaction),
                    null,
                    fragment.getString(R.string.lp_button_unlink),
                    fragment.getString(R.string.lp_txt_not_now),
                    v -> {
                        Tracer.onClickEnter(v);
                        try {
                            unlinkCard(v);
                        } finally {
                            Tracer.onClickExit();
                        }
                    },
                    null,
                    null
            );
        } finally {
            Tracer.onClickExit();
        }
    }

    public final void unlinkCard(View view) {
        // Reads element 0 of the stored card list, so an empty list throws
        // IndexOutOfBoundsException; the cast assumes an LPLiquidResponseCard.
        String id = ((LPLiquidResponseCard) LPGlobalSingleton.getInstance().getLiquidResponseCard().get(0)).linked_liquid_account.id;
        fragment.presenter.unlinkCard(id);
    }
}
