/*
 * Callbacks for authentication success with a launcher, failure with a status, and exit.
 */
package widget.auth;

import widget.midalix.com.widget.handler.LPWidgetStatus;

public interface AuthCallback {
    void authenticationSuccess(WidgetLauncher launcher);

    void authenticationFailed(LPWidgetStatus status);

    void onExit();
}
