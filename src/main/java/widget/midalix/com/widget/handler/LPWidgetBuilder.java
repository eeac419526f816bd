/*
 * Collects credentials through chained setters, wraps them in an AuthManager at build(), then
 * checks them and starts the authentication flow in run(). The builder also passes itself to that
 * AuthManager as the AuthCallback. On success it keeps the WidgetLauncher and launches it with the
 * stored credentials and profile; on failure it forwards the status to the listener given to
 * run(). The exited flag, cleared by run() and set by onExit(), decides whether onStart()
 * relaunches. Calls must go setters, build(), then run(), and run() without build() reports
 * WidgetBuildError.
 */
package widget.midalix.com.widget.handler;

import netsecurity.SecurityConfigApplier;

import widget.auth.AuthCallback;
import widget.auth.AuthManager;
import widget.auth.WidgetLauncher;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import device.RootDetector;

import app.resources.XmlResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import widget.midalix.com.widget.model.LPWidgetCredential;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.PrefsHelper;

public class LPWidgetBuilder implements AuthCallback {
    public String apiKey;
    public String apiSecret;
    public WidgetLauncher authenticator;
    /**
     * Defaults to empty rather than null, and setDeviceToken ignores null, so a token never set
     * fails the emptiness check in run() with DeviceTokenError.
     */
    public String deviceToken = "";
    /**
     * Defaults to empty, and null never replaces it; unlike the other credentials, run() does not
     * require it to be non-empty.
     */
    public String analyticsKey = "";
    /**
     * Set by either setActivity or setApplicationContext, so the last of the two calls wins.
     */
    public Context context;
    public String applicationId;
    /**
     * May stay null; authenticationSuccess and onStart substitute a new LPWidgetProfile in that
     * case.
     */
    public LPWidgetProfile additionalInfo = null;
    public LPWidgetInterface listener;
    public AuthManager widgetFlow;
    /**
     * Starts true, so onStart() does nothing before run(); run() clears it and onExit() sets it
     * again.
     */
    public boolean exited = true;

    public LPWidgetBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public LPWidgetBuilder setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public LPWidgetBuilder setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    /**
     * A null argument is ignored, so the earlier token, or the empty default, stays in place.
     */
    public LPWidgetBuilder setDeviceToken(String deviceToken) {
        if (deviceToken != null) {
            this.deviceToken = deviceToken;
        }
        return this;
    }

    public LPWidgetBuilder setAdditionalInfo(LPWidgetProfile additionalInfo) {
        this.additionalInfo = additionalInfo;
        return this;
    }

    public LPWidgetBuilder setAnalyticsKey(String analyticsKey) {
        if (analyticsKey != null) {
            this.analyticsKey = analyticsKey;
        }
        return this;
    }

    @Deprecated
    public LPWidgetBuilder setApplicationContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Stores the activity as the context; run() reports ContextError only when neither this nor
     * setApplicationContext has stored a non-null value.
     */
    public LPWidgetBuilder setActivity(Activity activity) {
        this.context = activity;
        return this;
    }

    /**
     * Copies the current credential values into the LPWidgetCredential. Setters called after
     * build() change the fields used by authenticationSuccess and onStart, but not the credential
     * already handed to AuthManager. Calling build() again replaces the AuthManager.
     */
    public LPWidgetBuilder build() {
        this.widgetFlow = new AuthManager(this.context, new LPWidgetCredential(this.apiKey, this.apiSecret, this.applicationId, this.deviceToken, this.analyticsKey), this);
        return this;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one status is reported. The
     * order is: build() not called, null context, rooted device, then empty API key, secret, app
     * ID and device token. For example, a builder with a key but no secret and no app ID gets only
     * SecretKeyError. When every check passes, it ensures a uid is stored, starts the AuthManager
     * and then applies the network security config.
     */
    public void run(LPWidgetInterface lPWidgetInterface) throws LPException {
        Context applicationContext;
        this.listener = lPWidgetInterface;
        // Cleared before any check runs, so it stays false even when validation fails.
        this.exited = false;
        AuthManager authManager = this.widgetFlow;
        if (authManager == null) {
            lPWidgetInterface.onError(LPWidgetStatus.WidgetBuildError);
        } else if (this.context == null) {
            lPWidgetInterface.onError(LPWidgetStatus.ContextError);
        } else if (new RootDetector(this.context).isRooted()) {
            lPWidgetInterface.onError(LPWidgetStatus.RootedDeviceDetectionError);
        } else if (TextUtils.isEmpty(this.apiKey)) {
            lPWidgetInterface.onError(LPWidgetStatus.ApiKeyError);
        } else if (TextUtils.isEmpty(this.apiSecret)) {
            lPWidgetInterface.onError(LPWidgetStatus.SecretKeyError);
        } else if (TextUtils.isEmpty(this.applicationId)) {
            lPWidgetInterface.onError(LPWidgetStatus.AppIdError);
        } else if (TextUtils.isEmpty(this.deviceToken)) {
            lPWidgetInterface.onError(LPWidgetStatus.DeviceTokenError);
        } else {
            // The lp_uid key in the default shared preferences is checked first; the LPUUID file
            // is only read or created when that key is absent.
            String savedUid = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getString("lp_uid", null);
            if (savedUid == null) {
                String uid;
                applicationContext = this.context.getApplicationContext();
                try {
                    // Reuse the id stored in the file if present, otherwise create and store a new one
                    if (new File(applicationContext.getFilesDir(), "LPUUID").exists()) {
                        // Lines are joined without separators, so a uid written as a single line
                        // with no newline reads back exactly.
                        FileInputStream openFileInput = applicationContext.openFileInput("LPUUID");
                        InputStreamReader inputStreamReader = new InputStreamReader(openFileInput);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        uid = sb.toString();
                    } else {
                        // A new random UUID string, written without a trailing newline so that the
                        // read branch above returns it unchanged.
                        uid = UUID.randomUUID().toString();
                        // Context.MODE_PRIVATE: only this app can read the file.
                        FileOutputStream openFileOutput = applicationContext.openFileOutput("LPUUID", Context.MODE_PRIVATE);
                        openFileOutput.write(uid.getBytes());
                        openFileOutput.close();
                    }
                    // Runs for the uid read from the file and for the newly created one alike.
                    PrefsHelper.saveUid(this.context.getApplicationContext(), uid);
                } catch (Exception e) {
                    // A failure to read or write the id only shows a toast; the flow still starts
                    // below.
                    Toast.makeText(this.context.getApplicationContext(), "System encounter error", Toast.LENGTH_LONG).show();
                }
            }
            // Starts the flow even when the uid step above failed and only showed a toast.
            authManager.start(lPWidgetInterface);
            try {
                // The config is applied after start(); an IllegalStateException from it is only
                // printed and is not reported to the listener.
                applicationContext = this.context;
                SecurityConfigApplier.apply(applicationContext, XmlResources.lp_network_security_config);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // widget.auth.AuthCallback
    public void authenticationSuccess(WidgetLauncher widgetLauncher) {
        this.authenticator = widgetLauncher;
        LPWidgetProfile profile = this.additionalInfo;
        if (profile == null) {
            profile = new LPWidgetProfile();
        }
        // Passes the context as stored, which is the activity if setActivity was used; onStart()
        // passes the application context instead.
        this.authenticator.launch(this.apiKey, this.apiSecret, this.applicationId, this.deviceToken, this.analyticsKey, profile, this.context);
    }

    @Override // widget.auth.AuthCallback
    public void authenticationFailed(LPWidgetStatus lPWidgetStatus) {
        LPWidgetInterface lPWidgetInterface = this.listener;
        if (lPWidgetInterface != null) {
            lPWidgetInterface.onError(lPWidgetStatus);
        }
    }

    @Override // widget.auth.AuthCallback
    public void onExit() {
        this.exited = true;
    }

    /**
     * Relaunches only when run() has been called, no onExit() has come after it, and
     * authentication has succeeded at least once; otherwise it returns without effect.
     */
    public void onStart() {
        WidgetLauncher widgetLauncher;
        if (this.exited || (widgetLauncher = this.authenticator) == null) {
            return;
        }
        widgetLauncher.launch(this.apiKey, this.apiSecret, this.applicationId, this.deviceToken, this.analyticsKey, this.additionalInfo != null ? this.additionalInfo : new LPWidgetProfile(), this.context.getApplicationContext());
    }
}
