/*
 * Application subclass that stores itself as a static instance when created and listens to the
 * lifecycle of the app's activities. Each callback marks the activity's component as OPEN or
 * CLOSED in a shared map, and every activity start also tracks an app-open event chosen from the
 * extras of that activity's launching intent. getCurrentAppStatus folds the map into one app-wide
 * status, and getAllActivitiesForApp lists the activities the package declares.
 */
package com.evdenor.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PIOApplication extends Application implements Application.ActivityLifecycleCallbacks{
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static PIOApplication INSTANCE;

    public enum Status {
        OPEN,
        CLOSED
    }

    /**
     * Keyed by component, so several instances of one activity class share a single entry and the
     * last callback wins; the concurrent map lets getCurrentAppStatus iterate while callbacks
     * write.
     */
    private ConcurrentHashMap<ComponentName, Status> mActivityStatusMap;

    public static PIOApplication getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        // tracks the open/closed state of every activity of the app
        if(mActivityStatusMap == null)
            mActivityStatusMap = new ConcurrentHashMap<ComponentName, Status>();

        // Registering with itself makes the callbacks below fire for each activity of this process
        // from here on.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("evdenor", "PIOA oAC " + activity.getComponentName());

        mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("evdenor", "PIOA oAStr " + activity.getComponentName());

        mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);

        // Runs on every start, not just the first, so returning to an activity tracks an app-open
        // event again.
        checkInAppMessageDisplayability(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("evdenor", "PIOA oAR " + activity.getComponentName());

        mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);
    }

    /**
     * Pausing leaves the status untouched; only stop and destroy mark an activity CLOSED.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("evdenor", "PIOA oAP " + activity.getComponentName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("evdenor", "PIOA oAStp " + activity.getComponentName());

        mActivityStatusMap.put(activity.getComponentName(), Status.CLOSED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("evdenor", "PIOA oASIS " + activity.getComponentName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("evdenor", "PIOA oAD " + activity.getComponentName());

        // Destroyed activities stay in the map as CLOSED rather than being removed.
        mActivityStatusMap.put(activity.getComponentName(), Status.CLOSED);
    }

    /**
     * Reads the "evdeNorLaunchSource" extra. "pushNotification" tracks $PushAppOpen and "deeplink"
     * tracks $DeepLinkAppOpen. Any other non-empty value tracks nothing, and a missing or empty
     * value tracks $ExplicitAppOpen.
     */
    private void checkInAppMessageDisplayability(Activity activity) {
        boolean appLaunchTagSet = false;
        String launchSource = null;
        // getIntent returns the intent that started the activity unless setIntent replaced it, so
        // an activity opened from a push tracks $PushAppOpen again on each later start.
        Intent launchIntent = activity.getIntent();
        if(launchIntent != null){
            Bundle bundle = launchIntent.getExtras();

            if (bundle != null && bundle.containsKey("evdeNorLaunchSource")) {
                launchSource = bundle.getString("evdeNorLaunchSource");
                if(!TextUtils.isEmpty(launchSource)){
                    appLaunchTagSet = true;
                }
            }
        }

        if(appLaunchTagSet){
            // launchSource is non-empty here, so equals cannot be called on null.
            if(launchSource.equals("pushNotification")){
                // launch source: push
                EvdeNorManager.getInstance(this).trackEvent("$PushAppOpen");

            }else if(launchSource.equals("deeplink")){
                // launch source: deep link
                EvdeNorManager.getInstance(this).trackEvent("$DeepLinkAppOpen");
            }
        }else{
            // indicates explicit app open
            // as it did not go through the flow of push or deeplink
            EvdeNorManager.getInstance(this).trackEvent("$ExplicitAppOpen");
        }
    }

    /**
     * Lists the activities declared for this package, or null when the package lookup fails.
     */
    List<ActivityInfo> getAllActivitiesForApp(Context context) {
        try {
            return Arrays.asList(context.getPackageManager().
                    getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns OPEN when at least one entry is OPEN. For example, 1 open and 2 closed gives OPEN,
     * while 0 open gives CLOSED. An empty map or a null map also gives CLOSED.
     */
    Status getCurrentAppStatus() {
        AtomicInteger openActivityMetrics = new AtomicInteger();
        AtomicInteger closedActivityMetrics = new AtomicInteger();

        if(mActivityStatusMap != null) {

            // Iterates a live view of the map that may reflect callbacks running meanwhile; only
            // the open count decides the result.
            Iterator<Status> iterator = mActivityStatusMap.values().iterator();
                Status tmpStatus;
                while(iterator.hasNext()) {
                tmpStatus = iterator.next();
                if (tmpStatus.equals(Status.OPEN)) {
                    openActivityMetrics.incrementAndGet();
                } else if (tmpStatus.equals(Status.CLOSED)) {
                        closedActivityMetrics.incrementAndGet();
                     }
                }

            if(openActivityMetrics.get() == 0) {
                return Status.CLOSED;
            } else if(openActivityMetrics.get() > 0) {
                return Status.OPEN;
            } else {
                return Status.CLOSED;
            }
        }
        else {
            return Status.CLOSED;
        }
    }
}
