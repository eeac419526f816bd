/*
 * Tracks whether the device has a connected network and tells an optional delegate when that
 * changes. It registers a ConnectivityReceiver and subscribes itself to the event bus. It then
 * takes the ConnectivityEvents the receiver posts, compares them with its stored state, and calls
 * the delegate only on a transition. The Context is held weakly, so registration is skipped once
 * it has been collected. Register and unregister are meant to be called as a pair around the
 * period of interest.
 */
package nz.co.rallavo.zta.internal.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusSubscriber;
import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.ConnectivityEvent;
import nz.co.rallavo.zta.internal.x.ConnectivityEvent.ConnectivityState;

public class NativeConnectivityManager
    implements EventBusSubscriber {

    //region Properties (5)

    private IConnectivityManagerDelegate  delegate;
    private EventBusProvider eventBus;
    private ConnectivityReceiver receiver;
    /**
     * Last known state. Events that repeat it are ignored.
     */
    private ConnectivityState state = ConnectivityState.UNAVAILABLE;
    private WeakReference<Context> contextRef;

    //endregion Properties

    public NativeConnectivityManager(Context context) {
        this.receiver = new ConnectivityReceiver();
        this.contextRef =  new WeakReference<>(context);
        this.eventBus = AppContainer.getInstance().getEventBus();

        // Get current connectivity state.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Seeding from the live network means the first event only reaches the delegate if it
        // differs from the real current state.
        state = (activeNetwork != null && activeNetwork.isConnected() ? ConnectivityState.AVAILABLE : ConnectivityState.UNAVAILABLE);
    }

    //region Public Methods (4)

    /**
     * Subscribes to the event bus and registers the connectivity broadcast receiver.
     */
    public void registerConnectivityReceiver() {
        Context context = contextRef.get();

        // Subscribing before registering the receiver means that events posted from the first
        // broadcast already reach onEvent.
        subscribeToEventBus();

        if (context != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the connectivity broadcast receiver and unsubscribes from the event bus.
     */
    public void unregisterConnectivityReceiver() {
        Context context = contextRef.get();
        if (context != null) {
            // Teardown runs in reverse order: receiver first, so no new events are posted, then
            // the bus subscription.
            context.unregisterReceiver(receiver);
        }

        unsubscribeFromEventBus();
    }

    @Override
    public void subscribeToEventBus() {
        eventBus.subscribe(this);
    }

    @Override
    public void unsubscribeFromEventBus() {
        eventBus.unsubscribe(this);
    }

    //endregion Public Methods

    //region Event Handling (1)

    //region Events (1)

    public void onEvent(@NonNull ConnectivityEvent e) {

        try {
            ConnectivityState newState = e.getState();
            // Only a change notifies the delegate. For example, UNAVAILABLE followed by AVAILABLE,
            // AVAILABLE gives exactly one onConnectivityAvailable call.
            if (newState != state) {
                // Update state.
                state = newState;

                switch (state) {
                    case AVAILABLE:
                        // A null delegate still lets the state update, so a delegate set later
                        // sees only later transitions.
                        if (delegate != null) {
                            delegate.onConnectivityAvailable();
                        }

                        break;
                    case UNAVAILABLE:
                        if (delegate != null) {
                            delegate.onConnectivityUnavailable();
                        }

                        break;
                }
            }
        }
        catch (Exception exception) {
        }
    }

    //endregion Events

    //endregion Event Handling

    //region Setters (1)

    public void setDelegate(@Nullable IConnectivityManagerDelegate delegate) {
        // Null is accepted and stops notifications without affecting state tracking.
        this.delegate = delegate;
    }

    //endregion Setters
}
