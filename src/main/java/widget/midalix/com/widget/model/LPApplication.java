/*
 * Application subclass that initializes Tracer with itself before the superclass onCreate runs.
 */
package widget.midalix.com.widget.model;

import widget.midalix.com.widget.utility.Tracer;

import android.app.Application;

public class LPApplication extends Application {
    @Override // android.app.Application
    public void onCreate() {
        Tracer.init(this);
        super.onCreate();
    }
}
