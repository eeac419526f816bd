/*
 * Runnable that, when run, makes the WalletFragment handle selection of page index 0.
 */
package app.midalix.ui;

public final class DelayedResetRunnable implements Runnable {
    public final WalletFragment fragment;

    public DelayedResetRunnable(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onPageSelected(0);
    }
}
