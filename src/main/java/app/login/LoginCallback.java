package app.login;

/**
 * What LoginManager.saveAccount tells the screen that signed in: the account is saved and the
 * main screen may open, or this device's stored user differs and the user must confirm first.
 */
public interface LoginCallback {
    void openMainActivity();

    void promptEnableTouchId();

    default void onLoginSuccess() {
        openMainActivity();
    }

    default void onVerificationRequired() {
        promptEnableTouchId();
    }
}
