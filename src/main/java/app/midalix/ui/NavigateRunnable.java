/*
 * When run, replaces the owning OtpFragment's content with an AccountInfoUpdatedFragment created
 * for action code 3.
 */
package app.midalix.ui;

public final class NavigateRunnable implements Runnable {
    public final OtpFragment owner;

    public NavigateRunnable(OtpFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.replaceFragment(AccountInfoUpdatedFragment.newInstance(3), true);
    }
}
