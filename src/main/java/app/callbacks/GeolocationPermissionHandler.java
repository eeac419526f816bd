/*
 * WebChrome client that answers geolocation prompts from web pages using the activity's
 * pageLoadAllowed flag.
 */
package app.callbacks;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import widget.midalix.com.widget.activity.LPAlipayPlusRewardActivity;

public final class GeolocationPermissionHandler extends WebChromeClient {
    public final LPAlipayPlusRewardActivity activity;

    public GeolocationPermissionHandler(LPAlipayPlusRewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (callback != null) {
            // The grant follows the flag for this origin alone, and passing false for retain means
            // the answer is not remembered.
            callback.invoke(origin, this.activity.pageLoadAllowed, false);
        }
    }
}
