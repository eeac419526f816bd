/*
 * Connection callback that takes the service object out of the CarouselBinder handed back on bind
 * and stores it in the owning MarketplaceFragment's carousellService field, where the fragment can
 * reach it.
 */
package app.midalix.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import widget.midalix.com.widget.utility.CarouselBinder;

public final class BoundServiceConnection implements ServiceConnection {

    public final MarketplaceFragment owner;

    public BoundServiceConnection(MarketplaceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the bound service returns a CarouselBinder; any other IBinder type
        // would throw ClassCastException here.
        CarouselBinder carouselBinder = (CarouselBinder) service;
        owner.carousellService = carouselBinder.service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }
}
