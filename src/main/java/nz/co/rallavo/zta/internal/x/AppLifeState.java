package nz.co.rallavo.zta.internal.x;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusEvent;

/**
 * Whether the app is in the foreground, in the background or gone; posted on the event bus when it
 * changes. The order of State is the ordinal sent to the service.
 */
public class AppLifeState extends EventBusEvent {

    public enum State {
        APPLICATION_TERMINATED, APPLICATION_BACKGROUND, APPLICATION_FOREGROUND
    }

    private volatile State state = State.APPLICATION_TERMINATED;

    public AppLifeState() {
        super(null);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
