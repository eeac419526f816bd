package nz.co.rallavo.shared.eventbus.providers.contracts;

import android.support.annotation.NonNull;

/**
 * Publish and subscribe contract that keeps callers independent of the event bus library.
 */
public interface EventBusProvider {

    /**
     * Subscribes a listener to the event bus.
     * @param eventBusSubscriber The subscriber that wants to listen to events from the event
     *                           bus.
     */
    void subscribe(@NonNull EventBusSubscriber eventBusSubscriber);

    /**
     * Removes a EventBusSubscriber listener from the event bus.
     * @param eventBusSubscriber The subscriber that wants to be removed from the event bus.
     */
    void unsubscribe(@NonNull EventBusSubscriber eventBusSubscriber);

    /**
     * Posts an EventBusEvent to all listeners of the event bus.
     * @param event A valid EventBusEvent.
     */
    void postEvent(@NonNull EventBusEvent event);
}
