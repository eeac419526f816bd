package shadows.device;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's device has no Google Play services, yet it accepts any service binding and never connects it, so
 * the Facebook SDK's wait for the advertising-id service would block its pool thread for good (one per activity
 * start, until no background task of any later test runs). As on a device without the service: no id.
 */
@Implements(className = "com.facebook.internal.AttributionIdentifiers", isInAndroidSdk = false)
public class ShadowAttributionIdentifiers {
    @Implementation
    protected static Object getAndroidIdViaService(Context context) {
        return null;
    }
}
