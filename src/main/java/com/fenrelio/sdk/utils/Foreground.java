/*
 * Counts started activities and sets the foreground flag on the first resume after being in the
 * background. It clears the flag when a stop brings the count back to zero, telling every listener
 * at each change. init() must run before get(), which otherwise returns null. The listener list is
 * copy-on-write, so a listener may add or remove listeners during a notification.
 */
package com.fenrelio.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the application comes to the foreground (its first activity resumes) and goes
 * to the background (its last started activity stops). One instance per process, made by init().
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Set only inside the synchronized init(); get() reads it without the lock.
     */
    private static Foreground instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started = 0;
    private boolean foreground = false;

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            // Registration happens only on the first init(); later calls return the same instance
            // whatever Application they pass.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starting an activity only counts it; being in the foreground is decided on resume.
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // While already in the foreground, further resumes, such as moving between activities,
        // notify no one.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at 0 keeps the count from going negative when an activity started before
        // init() later stops.
        started = Math.max(0, started - 1);
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1 to 2 to 1 and no background event is sent.
        if (started == 0 && foreground) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
