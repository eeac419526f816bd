/*
 * Lazily builds one process-wide holder for the zone SDK's providers. The thread utilities are
 * created first, because the event bus is built from them. The network provider is created only on
 * first request, from the same thread utilities. RallaVoZTA's application context must be
 * available before the first getInstance, because the fields are initialised in the constructor.
 */
package nz.co.rallavo.zta.internal.x;

import nz.co.rallavo.shared.eventbus.providers.DefaultEventBusProvider;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.shared.network.DefaultNetworkRequestProvider;
import nz.co.rallavo.shared.network.contracts.NetworkRequestProvider;
import nz.co.rallavo.shared.threadutils.DefaultThreadUtilsProvider;
import nz.co.rallavo.shared.threadutils.contracts.ThreadUtilsProvider;
import nz.co.rallavo.zta.RallaVoZTA;

/**
 * The zone SDK's shared providers, made with the context given to RallaVoZTA.init: one event bus, one
 * network provider (made on first use) and the app's life state.
 */
public final class AppContainer {
    private static AppContainer instance;

    /**
     * Declared before the event bus, since field initialisers run in order and the bus needs this
     * provider.
     */
    private final ThreadUtilsProvider threadUtilsProvider = new DefaultThreadUtilsProvider(RallaVoZTA.getApplicationContext());
    private final EventBusProvider eventBusProvider = new DefaultEventBusProvider(threadUtilsProvider);
    private final AppLifeState appLifeState = new AppLifeState();
    private NetworkRequestProvider networkRequestProvider;

    private AppContainer() {
    }

    /**
     * Synchronized so two threads cannot create two containers.
     */
    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    public EventBusProvider getEventBusProvider() {
        return eventBusProvider;
    }

    /**
     * Returns the same instance as getEventBusProvider.
     */
    public EventBusProvider getEventBus() {
        return eventBusProvider;
    }

    /**
     * Synchronized so concurrent first calls build only one provider.
     */
    public synchronized NetworkRequestProvider getNetworkRequestProvider() {
        if (networkRequestProvider == null) {
            networkRequestProvider = new DefaultNetworkRequestProvider(RallaVoZTA.getApplicationContext(), threadUtilsProvider);
        }
        return networkRequestProvider;
    }

    public AppLifeState getAppLifeState() {
        return appLifeState;
    }
}
