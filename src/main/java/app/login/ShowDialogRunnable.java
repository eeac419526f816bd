/*
 * Shows the host's dialog unless it is already visible; host.dialog must be non-null when this
 * runs.
 */
package app.login;

public final class ShowDialogRunnable implements Runnable {

    public final LoginManager host;

    public ShowDialogRunnable(LoginManager host) {
        this.host = host;
    }

    @Override
    public final void run() {

        if (!host.dialog.isShowing())
            host.dialog.show();
    }
}
