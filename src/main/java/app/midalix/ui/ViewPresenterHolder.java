/*
 * Holds a reference to a NotificationsFragment and has no behaviour of its own.
 */
package app.midalix.ui;

public final class ViewPresenterHolder {

    public final NotificationsFragment presenter;

    public ViewPresenterHolder(NotificationsFragment presenter) {
        this.presenter = presenter;
    }
}
