/*
 * Wraps a greenrobot EventBus behind the EventBusProvider contract. Every register, unregister and
 * post is moved onto the main thread through the injected ThreadUtilsProvider. Each instance
 * builds its own private bus, so subscribers only receive events posted through the same provider
 * instance.
 */
package nz.co.rallavo.shared.eventbus.providers;

import android.support.annotation.NonNull;

import de.greenrobot.event.EventBus;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusEvent;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusSubscriber;
import nz.co.rallavo.shared.threadutils.contracts.ThreadUtilsProvider;

public final class DefaultEventBusProvider implements EventBusProvider {

    private final EventBus eventBus;
    private final ThreadUtilsProvider threadUtilsProvider;

    public DefaultEventBusProvider(
            @NonNull ThreadUtilsProvider threadUtilsProvider
    ) {
        this.threadUtilsProvider = threadUtilsProvider;
        // Events that have no subscriber are dropped silently: nothing is logged, and no
        // NoSubscriberEvent is posted in their place.
        eventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
    }

    @Override
    public void subscribe(@NonNull final EventBusSubscriber subscriber) {
        // The actual registration runs inside runOnMainThread, so when it happens relative to the
        // caller and to later posts depends on how that provider schedules work.
        threadUtilsProvider.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                eventBus.register(subscriber);
            }
        });
    }

    @Override
    public void unsubscribe(@NonNull final EventBusSubscriber subscriber) {
        threadUtilsProvider.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                eventBus.unregister(subscriber);
            }
        });
    }

    @Override
    public void postEvent(@NonNull final EventBusEvent event) {
        threadUtilsProvider.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                eventBus.post(event);
            }
        });
    }
}
