/*
 * Runs the authentication checks for an AuthManager off the main thread and reports the outcome
 * through the manager's builder. onPreExecute shows a progress dialog when the context is an
 * AppCompatActivity. doInBackground checks Google Play services availability, then the app id and
 * the three credential strings. onPostExecute dismisses the dialog and calls authenticationSuccess
 * with the manager's launcher only when the checks passed. Failures are reported from
 * doInBackground itself, so authenticationFailed runs on the background thread.
 */
package widget.auth;

import app.campaign.TextOnlyDialogFragment;
import androidx.appcompat.app.AppCompatActivity;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

import widget.midalix.com.widget.handler.LPWidgetBuilder;
import widget.midalix.com.widget.handler.LPWidgetStatus;

public final class AuthTask extends AsyncTask<Void, Integer, Boolean> {
    public TextOnlyDialogFragment progressDialog;
    public final AuthManager manager;

    public AuthTask(AuthManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        if (!AuthManager.isReady(this.manager)) {
            this.manager.builder.authenticationFailed(LPWidgetStatus.GoogleSdkError);
            return Boolean.FALSE;
        } else {
            AuthManager owner = this.manager;
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int resultCode = availability.isGooglePlayServicesAvailable(owner.context);
            // A result code of 0 is ConnectionResult.SUCCESS; any other code fails authentication,
            // even when the user can resolve it.
            if (resultCode != 0) {
                // Resolvable codes also show Play services' error dialog, with request code 2404,
                // before the failure is reported.
                if (availability.isUserResolvableError(resultCode)) {
                    // On this path the manager's context must be a AppCompatActivity.
                    AppCompatActivity activity = (AppCompatActivity) owner.context;
                    // the error dialog has to be created on the main thread
                    activity.runOnUiThread(() -> availability.getErrorDialog(activity, resultCode, 2404).show());
                }

                this.manager.builder.authenticationFailed(LPWidgetStatus.GooglePlayServiceError);
                return Boolean.FALSE;
            } else {
                String apiKey = owner.credential.getApiKey();
                String apiSecret = owner.credential.getApiSecret();
                String appId = owner.credential.getAppId();
                String deviceToken = owner.credential.getDeviceToken();

                // The app id must equal one of five fixed package names, and the key, secret and
                // device token must each be non-empty; TextUtils.isEmpty treats null as empty. For
                // example, a listed app id with an empty secret still fails with
                // AuthorizationError.
                if (!("com.example.partnerone".equals(appId) ? true : ("com.example.partnertwo".equals(appId) ? true : ("com.example.clientqa".equals(appId) ? true : ("com.example.clientdev".equals(appId) ? true : "com.example.clientsandbox".equals(appId)))))
                        || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret) || TextUtils.isEmpty(deviceToken)) {
                    this.manager.builder.authenticationFailed(LPWidgetStatus.AuthorizationError);
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // This runs on both outcomes. progressDialog is null when onPreExecute found no
        // AppCompatActivity.
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // A false result skips the success call, because doInBackground already reported the
        // failure.
        if ((Boolean) result) {
            AuthManager owner = this.manager;
            LPWidgetBuilder callback = owner.builder;
            callback.authenticationSuccess(owner.launcher);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only for a AppCompatActivity, because it needs that activity's support
        // fragment manager.
        if (this.manager.context instanceof AppCompatActivity) {
            progressDialog = new TextOnlyDialogFragment();
            progressDialog.show(((AppCompatActivity) this.manager.context).getSupportFragmentManager(),
                    "initializationDialog");
        }
    }
}
