package tracing;

import android.app.Application;

/**
 * UI-event tracing of the apps. init is called once from the Application's onCreate, before
 * anything else, so that later traces belong to that application.
 */
public final class Tracer {
    private static Application application;

    private Tracer() {
    }

    public static void init(Application app) {
        application = app;
    }
}
