/*
 * Adapts the shared FusedLocationProviderApi to the LocationSource contract. activate registers a
 * fresh internal LocationListener with the stored request, along with one timeout listener. Both
 * forward to whichever OnLocationChangedListener is current. deactivate unregisters them and
 * clears that listener.
 */
package com.fenrelio.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class FusedLocationSource implements com.fenrelio.sdk.location.LocationSource {

  private LocationSource.OnLocationChangedListener listener;
  private LocationListener internalLocationListener;
  /**
   * Guards listener, which activate and deactivate write and which every forwarding callback
   * reads.
   */
  private Object listenerLock = new Object();

  private final FusedLocationProviderApi api;
  private final LocationRequest req;
  private final LocationTimeoutListener locationTimeoutListener;

  public FusedLocationSource(Context context, com.fenrelio.sdk.location.LocationRequest request) {
    this.api = FusedLocationProviderApi.Api.get();
    this.req = request;

    // Built once so the same instance can be added and removed across repeated activations.
    this.locationTimeoutListener = new LocationTimeoutListener() {

      @Override
      public void onLocationTimeout() {
        synchronized (listenerLock) {
          if (listener != null) {
            listener.onLocationTimeout();
          }
        }
      }

      @Override
      public void onAccuracyRadiusChanged(final float radiusInMeters) {
        synchronized (listenerLock) {
          if (listener != null) {
            listener.onAccuracyRadiusChanged(radiusInMeters);
          }
        }
      }
    };
  }

  /**
   * Uses LocationRequest.create(): fenrelio-only priority and 1000 ms intervals.
   */
  public FusedLocationSource(Context context) {
    this(context, LocationRequest.create());
  }

  @Override
  public String toString() {
    return FusedLocationSource.class.getSimpleName()+"@"+Integer.toHexString(hashCode())+" [request=" + req + "]";
  }

  @Override
  public void activate(final OnLocationChangedListener listener) {
    // The listener is set before updates are requested so that the first forwarded location is not
    // dropped as arriving with a null listener.
    synchronized (listenerLock) {
      this.listener = listener;
    }

    // Unregistering the previous pair first keeps a second activate from leaving the old listener
    // registered, which would forward every update a second time.
    if (internalLocationListener != null) {
      api.removeLocationUpdates(internalLocationListener);
      api.removeLocationTimeoutListener(locationTimeoutListener);
    }

    internalLocationListener = new LocationListener() {

      @Override
      public String toString() {
        // FusedLocationSource.super.toString() is Object's toString of the outer instance, so this
        // prints the class name and hash rather than the request.
        return LocationListener.class.getSimpleName() + "$" + FusedLocationSource.super.toString();
      }

      @Override
      public void onLocationChanged(Location location) {
        synchronized (listenerLock) {
          if (FusedLocationSource.this.listener != null) {
            FusedLocationSource.this.listener.onLocationChanged(location);
          }
        }
      }

      // Provider status events are not forwarded; only location changes are.
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onProviderDisabled(String provider) {
      }
    };
    api.requestLocationUpdates(req, internalLocationListener);
    api.addLocationTimeoutListener(locationTimeoutListener);
  }

  @Override
  public void deactivate() {
    // The null check makes deactivate before activate, or a second deactivate, a no-op.
    if (internalLocationListener != null) {
      api.removeLocationUpdates(internalLocationListener);
      api.removeLocationTimeoutListener(locationTimeoutListener);
      internalLocationListener = null;
      synchronized (listenerLock) {
        listener = null;
      }
    }
  }
}
