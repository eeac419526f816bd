/*
 * Runnable that, when run, makes the VoucherMarketplaceFragment handle selection of page index 0.
 */
package app.midalix.ui;

public final class TimeoutRunnable implements Runnable {

    public final VoucherMarketplaceFragment fragment;

    public TimeoutRunnable(VoucherMarketplaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onPageSelected(0);
    }
}
