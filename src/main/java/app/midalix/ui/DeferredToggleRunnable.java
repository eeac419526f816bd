/*
 * Runnable that, when it runs, asks the scroll listener's paging state to load vouchers, passing
 * false.
 */
package app.midalix.ui;

public final class DeferredToggleRunnable implements Runnable {
    public final MerchantScrollListener listener;

    public DeferredToggleRunnable(MerchantScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.pagingState.loadVouchers(false);
    }
}
