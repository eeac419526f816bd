package com.mapzen.android.lost.api;

/**
 * Stand-in for mapzen lost 3's LostApiClient.ConnectionCallbacks, which the build's lost 1.1.1 (the
 * version the apps' code is built against) lacks: Mapbox 5.5.1's Mapbox and LocationSource classes
 * implement or refer to it, so they can't load without it. Nothing calls it here (the location
 * engine Mapbox gets is Android's).
 */
public interface LostApiClient$ConnectionCallbacks {
    void onConnected();

    void onConnectionSuspended();
}
