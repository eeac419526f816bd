/*
 * Listener passed to run(): receives error statuses and an exit notification.
 */
package widget.midalix.com.widget.handler;

public interface LPWidgetInterface {
    void onError(LPWidgetStatus lPWidgetStatus);

    void onExit();
}
