/*
 * Handles the broadcast reporting whether adding a payment card worked. It stores the card id on
 * the owning PaymentCardsFragment, then either refreshes the card status on an "ok" result or
 * shows an error dialog.
 */
package app.midalix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.StringResourceIds;

import widget.midalix.com.widget.utility.LPUtils;

public final class AddCardResultReceiver extends BroadcastReceiver {
    public final PaymentCardsFragment fragment;

    public AddCardResultReceiver(PaymentCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("ADD_CARD_RESULT");
        // The card id is stored before the status is checked, so it is set on both success and
        // failure.
        fragment.mCardStatus = intent.getStringExtra("ADD_CARD_ID");
        // The comparison ignores case, so "OK" and "ok" both count as success, and any other value
        // takes the error branch.
        if (status.equalsIgnoreCase("ok")) {
            PaymentCardsFragment.refreshCardStatus(fragment);
        } else {
            LPUtils.showErrorDialog(fragment.getContext(),
                    fragment.getString(StringResourceIds.lp_failed_to_add_card));
        }

    }
}
