/*
 * Receives a gesture handler's state change as two ints: state and reason.
 */
package app.gesture;

public interface GestureStateListener {
    void setGestureHandlerState(int state, int reason);
}
