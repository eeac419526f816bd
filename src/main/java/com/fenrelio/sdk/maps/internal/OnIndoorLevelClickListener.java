package com.fenrelio.sdk.maps.internal;

import android.support.annotation.UiThread;

import com.fenrelio.sdk.maps.model.IndoorLevel;

/**
 * Interface definition for more advanced callbacks using {@link IndoorLevel} events internally.
 * <p>
 */
public interface OnIndoorLevelClickListener {

  /**
   * Called when a floor button has been clicked.
   *
   * @param indoorLevel The {@link IndoorLevel} that was clicked
   */
  @UiThread
  void onFloorClick(IndoorLevel indoorLevel);
}
