/*
 * Defines the contract for a location provider: activate supplies a listener for location,
 * accuracy-radius and timeout callbacks, and deactivate ends delivery.
 */
package com.fenrelio.sdk.location;

import android.location.Location;

public interface LocationSource {

  interface OnLocationChangedListener {
    void onLocationChanged(final Location location);
    void onAccuracyRadiusChanged(float radius);
    void onLocationTimeout();
  }

  void activate(OnLocationChangedListener listener);

  void deactivate();

  /**
   * Ignores both calls, so it never delivers any callback.
   */
  LocationSource NullLocationSource = new LocationSource() {

    public String toString() {
      return LocationSource.class.getSimpleName()+"@Null";
    }

    @Override
    public void activate(final OnLocationChangedListener listener) {
      // nop
    }

    @Override
    public void deactivate() {
      // nop
    }
  };
}
