/*
 * Declares the location service operations: registering location and timeout listeners, optionally
 * with a LocationRequest, switching to the fake source, reading the current or last location, and
 * tuning timeout and accuracy behaviour. Api.get returns the instance from
 * FusedLocationProviderApiImpl.getInstance(), which is what FusedLocationSource's constructor
 * uses.
 */
package com.fenrelio.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;

public interface FusedLocationProviderApi {

  String FENRELIO_PROVIDER = "Fenrelio";
  String FAKE_LOCATION_PROVIDER = "Fake";

  void requestLocationUpdates(LocationListener listener);
  void requestLocationUpdates(LocationRequest request, LocationListener listener);

  void removeLocationUpdates(LocationListener distanceListener);
  @NonNull
  FakeLocationSource getFakeLocationSource();

  void addLocationTimeoutListener(LocationTimeoutListener locationTimeoutListener);
  void removeLocationTimeoutListener(LocationTimeoutListener locationTimeoutListener);

  void refreshLocationSources();
  void enableFakeLocation(boolean enable);

  @Nullable
  Location getUserLocation();

  Location getLastLocation();

  void setLocationTimeout(int millis);

  void enableAutomaticAccuracyDeterioration(boolean enable);

  final class Api {
    public static FusedLocationProviderApi get() {
      return FusedLocationProviderApiImpl.getInstance();
    }
  }
}
