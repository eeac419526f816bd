package nz.co.rallavo.shared.eventbus.providers.contracts;

/**
 * A class with onEvent methods that EventBusProvider delivers events to.
 */
public interface EventBusSubscriber {
    void subscribeToEventBus();

    void unsubscribeFromEventBus();
}
