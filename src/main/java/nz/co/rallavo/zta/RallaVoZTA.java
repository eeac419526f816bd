package nz.co.rallavo.zta;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.AppLifeState;

/**
 * RallaVoZTA is the singleton to control our Zone, Trigger, Action RallaVoAgent.
 *
 * This is our main entry point to the RallaVo ZTA architecture, setup
 * configuration defaults used throughout the system and request the
 * SDK to initialise itself.
 */
public final class RallaVoZTA {

    private static Context appContext;
    private static AppStateManager appState;

    /**
     * Prevent instantiation.
     */
    private RallaVoZTA() {
        super();
    }

    /**
     * Synchronized, so concurrent inits do not interleave. Calling it again replaces both the
     * context and the state manager.
     */
    public synchronized static void init(@NonNull Application app) {
        // Keeps the application context, which lives as long as the process, rather than the
        // Application passed in.
        appContext = app.getApplicationContext();
        appState = new AppStateManager(app, AppContainer.getInstance().getAppLifeState());
    }

    @NonNull
    public static Context getApplicationContext() {

        // Every caller fails until init has run.
        if (appContext == null) {
            throw new UnsupportedOperationException("You need to initialise RallaVo in your main application before using RallaVo.");
        }

        return appContext;
    }

    /**
     * Request the current observed life state of your application.
     *
     * The will give you information like when your application was launched in
     * the background.
     *
     * @return A value representing the current state of your application.
     */
    @NonNull
    public static AppLifeState.State getApplicationState() {
        // Relies on init having set appState.
        return  appState.getApplicationState();
    }
}
