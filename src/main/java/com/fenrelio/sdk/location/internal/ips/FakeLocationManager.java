/*
 * Wraps one FakeLocationSource created at construction, forwards listener registration and removal
 * to it, and exposes that same source through a getter.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.location.LocationListener;

import com.fenrelio.sdk.location.FakeLocationSource;

public class FakeLocationManager {

    private FakeLocationSource fakeLocationSource;

    public FakeLocationManager () {
        fakeLocationSource = new FakeLocationSource();
    }

    public void requestLocationUpdates(LocationListener listener) {
        fakeLocationSource.requestLocationUpdates(listener);
    }

    public void removeUpdates(LocationListener listener) {
        fakeLocationSource.removeUpdates(listener);
    }

    public FakeLocationSource getFakeLocationSource() {
        return fakeLocationSource;
    }
}
