/*
 * Starts widget authentication. start creates the WidgetLauncher, runs an AuthTask that checks
 * Play services and the credentials, and asks Play services to install a security provider
 * asynchronously. The two run independently. A failed provider install reports GoogleProviderError
 * through the builder, while a successful install does nothing.
 */
package widget.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import widget.midalix.com.widget.handler.LPWidgetBuilder;
import widget.midalix.com.widget.handler.LPWidgetInterface;
import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPWidgetCredential;

public final class AuthManager implements ProviderInstaller.ProviderInstallListener {
    public final Context context;
    public final LPWidgetCredential credential;
    public final LPWidgetBuilder builder;
    public WidgetLauncher launcher;

    public AuthManager(Context context, LPWidgetCredential credential, LPWidgetBuilder builder) {
        this.context = context;
        this.credential = credential;
        this.builder = builder;
    }

    public static boolean isReady(AuthManager manager) {
        return true;
    }

    public final void start(LPWidgetInterface widgetInterface) {
        // The launcher has to be set before the task runs, because AuthTask's onPostExecute hands
        // it to the builder on success.
        this.launcher = new WidgetLauncher(widgetInterface, this);
        AuthTask task = new AuthTask(this);
        task.execute(new Void[0]);

        ProviderInstaller.installIfNeededAsync(context, this);
    }

    @Override
    public final void onProviderInstalled() {
    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        this.builder.authenticationFailed(LPWidgetStatus.GoogleProviderError);
    }
}
