/*
 * Writes a periodic health report to Monitor: registered Observables are held by weak reference,
 * and a self-rescheduling runnable on the main-thread Handler logs each live one's getReport()
 * every minute. registerObservable is ignored until init runs. init and deinit both clear the list
 * and cancel pending checks.
 */
package com.fenrelio.sdk.utils.internal;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HealthMonitor
{
  public interface Observable
  {
    String getReport();
  }

  /**
   * 60 * 1000 = 60000 ms between health checks.
   */
  private static final long INTERVAL = 60 * 1000;

  private static boolean IS_INITIALIZED;
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());
  /**
   * CopyOnWriteArrayList lets unregisterObservable and check remove entries while iterating, since
   * iteration runs over a snapshot.
   */
  private static List<WeakReference<Observable>> LISTENERS = new CopyOnWriteArrayList<>();
  private static Observator OBSERVATOR = new Observator();

  public static void init()
  {
    IS_INITIALIZED = true;
    LISTENERS.clear();
    // Cancelling first keeps a repeated init from starting a second check chain.
    HANDLER.removeCallbacksAndMessages(null);
    HANDLER.postDelayed(OBSERVATOR, INTERVAL);
  }

  public static void deinit()
  {
    IS_INITIALIZED = false;
    HANDLER.removeCallbacksAndMessages(null);
    LISTENERS.clear();
  }

  public static void registerObservable(Observable observable)
  {
    if (IS_INITIALIZED)
    {
      Monitor.add("[  SYS  ]", "observing: " + observable);
      // Weak references leave the observable collectable; cleared entries are pruned during the
      // next check.
      LISTENERS.add(new WeakReference<>(observable));
    }
  }

  public static void unregisterObservable(Observable observable)
  {
    if (IS_INITIALIZED)
    {
      for (WeakReference<Observable> reference : LISTENERS)
      {
        // Matches by identity and removes only the first matching entry.
        if (reference.get() == observable)
        {
          Monitor.add("[  SYS  ]", "forgetting: " + observable);
          LISTENERS.remove(reference);
          break;
        }
      }
    }
  }

  private static class Observator implements Runnable
  {
    @Override
    public void run()
    {
      check();
      // Reposting after each check keeps the cycle going until deinit removes the callbacks.
      HANDLER.postDelayed(this, INTERVAL);
    }

    private void check()
    {
      if (!LISTENERS.isEmpty())
      {
        Monitor.add("[  SYS  ]", "--- Health Check ---");
        for (WeakReference<Observable> ref : LISTENERS)
        {
          Observable observable = ref.get();
          if (observable != null)
          {
            Monitor.add("[  SYS  ]", " * " + observable.getReport());
          }
          else
          {
            // The referent was garbage-collected, so the stale entry is dropped.
            Monitor.add("[  SYS  ]", " * forgetting: " + ref);
            LISTENERS.remove(ref);
          }
        }
      }
    }
  }

  private HealthMonitor() { }
}
