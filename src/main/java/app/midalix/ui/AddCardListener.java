/*
 * Handles a click on the add-card button: it hides the keyboard, reads and validates the entered
 * card fields, and sends them to the add-card endpoint only when validation passes. CardPresenter
 * signs the request map first, and a CardResultCallback built from the presenter's repository and
 * the presenter receives the asynchronous result. Tracer brackets the click so exitClick runs even
 * if a step throws.
 */
package app.midalix.ui;

import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.CardPresenter;
import app.payment.CardResultCallback;

import java.util.TreeMap;

import widget.midalix.com.widget.utility.Tracer;

public final class AddCardListener implements View.OnClickListener {
    public final CardAddFragment fragment;

    public AddCardListener(CardAddFragment cardAddFragment) {
        this.fragment = cardAddFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            CardAddFragment.hideKeyboard(this.fragment);
            CardAddFragment.readFields(this.fragment);
            if (CardAddFragment.validateFields(this.fragment)) {
                CardPresenter cardPresenter = this.fragment.presenter;
                String cardNumber = this.fragment.cardNumber;
                String cardHolder = this.fragment.nameValue;
                String expiryYear = this.fragment.expiryYear;
                String expiryMonth = this.fragment.expiryMonth;
                String cvv = this.fragment.cvvValue;
                Object presenterView = cardPresenter.view;
                // A presenter without a view skips the progress indicator, but the request is
                // still sent.
                if (presenterView != null) {
                    ((ResultCallback) presenterView).showProgress();
                }
                // A TreeMap keeps the keys sorted (card_holder, cvv, expiry_month, expiry_year,
                // pan), so signRequest always gets the same key order whatever the insertion
                // order.
                TreeMap treeMap = new TreeMap();
                treeMap.put("pan", cardNumber);
                treeMap.put("card_holder", cardHolder);
                treeMap.put("expiry_year", expiryYear);
                treeMap.put("expiry_month", expiryMonth);
                treeMap.put("cvv", cvv);
                TreeMap signedMap = CardPresenter.signRequest(treeMap);
                // Each click builds a new client, and enqueue runs the call asynchronously, so
                // onClick returns before any result arrives.
                new LPApiClient(null, 3).service.addPaymentCard(signedMap).enqueue(new CardResultCallback(cardPresenter.repository, cardPresenter));
            }
        } finally {
            Tracer.exitClick();
        }
    }
}
