/*
 * Replays the location given to setLocation once per second while activated. activate stores the
 * OnLocationChangedListener and schedules a FakeLocationUpdater. Each run publishes the current
 * location to every registered LocationListener and then to the stored listener, and reposts
 * itself after 1000 ms. deactivate removes all pending callbacks. Nothing is published while the
 * location is null.
 */
package com.fenrelio.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FakeLocationSource implements LocationSource {

  private static class FakeLocationUpdater implements Runnable {

    /**
     * The reference is weak so a pending runnable does not keep the source alive; once the source
     * is collected, run stops reposting.
     */
    private final WeakReference<FakeLocationSource> ref;

    private FakeLocationUpdater(FakeLocationSource source) {
      this.ref = new WeakReference<>(source);
    }

    @Override
    public void run() {
      FakeLocationSource source = ref.get();
      if (source != null) {
        source.publishUpdate();
        source.handler.postDelayed(this, 1000);
      }
    }
  }

  private Location fakeLocation = null;

  private List<LocationListener> listeners = new CopyOnWriteArrayList<>();
  private OnLocationChangedListener listener;

  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so updates are
   * delivered on that thread.
   */
  private Handler handler = new Handler();

  @Override
  public void activate(OnLocationChangedListener listener) {
    this.listener = listener;
    start();
  }

  @Override
  public void deactivate() {
    stop();
  }

  public void setLocation(Location location) {
    this.fakeLocation = location;
  }

  public void requestLocationUpdates(LocationListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeUpdates(LocationListener listener) {
    listeners.remove(listener);
  }

  private void start() {
    // Clearing first keeps repeated activate calls from running several update loops at once.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new FakeLocationUpdater(this), 1000);
  }

  private void stop() {
    handler.removeCallbacksAndMessages(null);
  }

  private void publishUpdate() {
    if (fakeLocation != null) {
      for (LocationListener listener : listeners) {
        listener.onLocationChanged(fakeLocation);
      }
      this.listener.onLocationChanged(fakeLocation);
    }
  }
}
