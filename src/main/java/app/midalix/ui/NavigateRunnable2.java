package app.midalix.ui;

/**
 * Replaces UpdateEmailFragment's content with AccountInfoUpdatedFragment built with argument 4.
 */
public final class NavigateRunnable2 implements Runnable {
    public final UpdateEmailFragment fragment;

    public NavigateRunnable2(UpdateEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.replaceFragment(AccountInfoUpdatedFragment.newInstance(4), true);
    }
}
