package app.midalix.ui;

/**
 * Asks the owning listener's host view model to refresh.
 */
public final class RefreshRunnable implements Runnable {
    public final RefreshListener3 owner;

    public RefreshRunnable(RefreshListener3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.host.mPresenter.retrievePaymentCards();
    }
}
