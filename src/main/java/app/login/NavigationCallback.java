package app.login;

/** A LoginCallback of a screen that returns to the main screen in both cases. */
public interface NavigationCallback extends LoginCallback {
    void openMainScreen();

    void returnToMain();

    @Override
    default void openMainActivity() {
        openMainScreen();
    }

    @Override
    default void promptEnableTouchId() {
        returnToMain();
    }
}
