/*
 * Deletes a saved payment card when a dialog button is clicked. The position captured at
 * construction indexes the global card array to find the card id. The fragment's CardPresenter
 * then shows progress, signs a request map holding that id and sends a delete_paymentcard call.
 * The result goes to a CardResponseCallback built from the presenter and its repository.
 */
package app.midalix.ui;

import app.payment.ContextHolder2;

import android.content.DialogInterface;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.CardPresenter;
import app.payment.CardResponseCallback;

import java.util.TreeMap;

import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPGlobalSingleton;

public final class DeleteCardClickListener implements DialogInterface.OnClickListener
{
  public final PaymentCardsFragment fragment;
  public final int position;

  public DeleteCardClickListener(PaymentCardsFragment paymentCardsFragment, int position) {
    fragment = paymentCardsFragment;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    PaymentCardsFragment paymentCardsFragment = this.fragment;
    int cardIndex = this.position;
    // The position must still match the global card array when the click arrives. If that list has
    // shrunk or been reordered since the dialog opened, a different card is picked or the index
    // runs past the end.
    String id = ((LPCard) LPGlobalSingleton.getInstance().getCardArray().get(cardIndex)).id;
    CardPresenter cardPresenter = paymentCardsFragment.mPresenter;
    ResultCallback presenterView = cardPresenter.view;
    // A null presenter view only skips the progress indicator; the delete request is still sent.
    if (presenterView != null) {
      presenterView.showProgress();
    }
    TreeMap treeMap = new TreeMap();
    treeMap.put("id", id);
    ContextHolder2 cardRepository = cardPresenter.repository;
    TreeMap signRequest = CardPresenter.signRequest(treeMap);
    new LPApiClient("delete_paymentcard").service.deletePaymentCard(signRequest, id).enqueue(new CardResponseCallback(cardRepository, cardPresenter));
  }
}
