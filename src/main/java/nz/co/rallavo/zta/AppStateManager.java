/*
 * Counts created and started activities through lifecycle callbacks, which it registers on the
 * application when built. After each count change it derives the state; only if that state differs
 * does it store it in the shared AppLifeState and post that object on the event bus.
 */
package nz.co.rallavo.zta;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.AppLifeState;

/**
 * Follows the app's activities: foreground while one is started, background after the last stops,
 * terminated after the last is destroyed; each change is posted on the event bus.
 */
class AppStateManager implements Application.ActivityLifecycleCallbacks {
    private final AppLifeState appLifeState;
    private int created;
    private int started;

    AppStateManager(Application app, AppLifeState appLifeState) {
        this.appLifeState = appLifeState;
        app.registerActivityLifecycleCallbacks(this);
    }

    AppLifeState.State getApplicationState() {
        return appLifeState.getState();
    }

    /**
     * Started activities win over created ones: one started gives foreground, none started but one
     * created gives background, and none of either gives terminated.
     */
    private void update() {
        AppLifeState.State state = started > 0 ? AppLifeState.State.APPLICATION_FOREGROUND
                : created > 0 ? AppLifeState.State.APPLICATION_BACKGROUND : AppLifeState.State.APPLICATION_TERMINATED;
        if (state != appLifeState.getState()) {
            appLifeState.setState(state);
            AppContainer.getInstance().getEventBusProvider().postEvent(appLifeState);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        update();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        update();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        update();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
        // When an activity is destroyed to be recreated, as on rotation, the count drops but the
        // update is skipped, so terminated is not posted; the new activity's create and start then
        // set the state.
        if (!activity.isChangingConfigurations()) {
            update();
        }
    }
}
