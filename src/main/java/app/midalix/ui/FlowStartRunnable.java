/*
 * Wraps a call to PaymentCardsFragment.refreshCardStatus for the fragment it holds, so the call
 * can be run later as a Runnable.
 */
package app.midalix.ui;

public final class FlowStartRunnable implements Runnable {
    public final PaymentCardsFragment host;

    public FlowStartRunnable(PaymentCardsFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        PaymentCardsFragment.refreshCardStatus(host);
    }
}
