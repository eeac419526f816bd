package app.midalix.ui;

/**
 * Replaces OtpFragment2's content with AccountInfoUpdatedFragment built with argument 4.
 */
public final class NavigateRunnable2 implements Runnable {
    public final OtpFragment2 fragment;

    public NavigateRunnable2(OtpFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.replaceFragment(AccountInfoUpdatedFragment.newInstance(4), true);
    }
}
