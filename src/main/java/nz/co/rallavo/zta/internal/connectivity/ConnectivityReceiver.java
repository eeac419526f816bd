/*
 * Turns system connectivity-change broadcasts into ConnectivityEvent posts on the shared event
 * bus. A broadcast carrying the no-connectivity extra posts UNAVAILABLE. Any other broadcast
 * queries the active network and posts AVAILABLE only if it is connected.
 */
package nz.co.rallavo.zta.internal.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.ConnectivityEvent;
import nz.co.rallavo.zta.internal.x.ConnectivityEvent.ConnectivityState;

public class ConnectivityReceiver
    extends BroadcastReceiver {
    //region Fields (2)

    private static final String TAG = ConnectivityReceiver.class.getSimpleName();
    private final EventBusProvider eventBus;

    //endregion Fields

    public ConnectivityReceiver() {
        // The bus comes from the AppContainer singleton, which must be set up before the system
        // creates this receiver.
        eventBus = AppContainer.getInstance().getEventBus();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored entirely.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the presence of the extra is tested, not its boolean value.
            if (extras.get(ConnectivityManager.EXTRA_NO_CONNECTIVITY) != null) {
                eventBus.postEvent(new ConnectivityEvent(null, ConnectivityState.UNAVAILABLE));
            }
            else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null or not-connected active network posts nothing, so subscribers keep their
                // previous state.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    eventBus.postEvent(new ConnectivityEvent(null, ConnectivityState.AVAILABLE));
                }
            }
        }
    }
}
