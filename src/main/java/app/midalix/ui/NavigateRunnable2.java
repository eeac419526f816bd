/*
 * Holds the fragment so that the navigation can be handed over as a Runnable and run later.
 */
package app.midalix.ui;

/**
 * Replaces EmailOtpFragment's content with AccountInfoUpdatedFragment built with argument 4.
 */
public final class NavigateRunnable2 implements Runnable {
    public final EmailOtpFragment fragment;

    public NavigateRunnable2(EmailOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.replaceFragment(AccountInfoUpdatedFragment.newInstance(4), true);
    }
}
