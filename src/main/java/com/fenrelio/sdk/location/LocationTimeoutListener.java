/*
 * Callback for location timeouts; accuracy-radius changes are ignored unless a subclass overrides
 * them.
 */
package com.fenrelio.sdk.location;

public abstract class LocationTimeoutListener {

  public abstract void onLocationTimeout();

  public void onAccuracyRadiusChanged(float radiusInMeters) {
    // nop
  }
}
