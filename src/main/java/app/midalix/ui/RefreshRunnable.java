/*
 * Runnable that, when run, asks the presenter of the owning listener's host to reload the payment
 * cards.
 */
package app.midalix.ui;

public final class RefreshRunnable implements Runnable {
    public final PaymentCardsRefreshListener owner;

    public RefreshRunnable(PaymentCardsRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.host.mPresenter.retrievePaymentCards();
    }
}
