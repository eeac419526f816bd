package com.fenrelio.sdk.utils.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Helper class for api key extraction.
 * <p/>
 * Priority list:
 * 1) found in activity intent extras
 * 2) found in activity meta-data
 * 3) found in application meta-data
 * 4) api key set with {@link #setApiKey(String)}
 * <p/>
 *<p/>
 * Proper way to store api key as application meta-data:
 * <meta-data
 * android:name="com.fenrelio.ApiKey"     or       android:name="com.fenrelio.APIKEY"
 * android:value="YOUR_API_KEY"/>
 *
 * @deprecated
 */
@Deprecated
public final class ApiKeyExtractor {

    /**
     * This is the process-wide fallback, consulted only after every context source returns null.
     */
    private static String apiKey;

    /**
     * Sets the api key used when none is found from the context.
     *
     * @param apiKey fallback api key
     */
    public static void setApiKey(String apiKey) {
        ApiKeyExtractor.apiKey = apiKey;
    }

    /**
     * Returns the first non-null key from the intent extra, then activity meta-data, then
     * application meta-data, then the static fallback. Returns null if none has one. An empty
     * string counts as found and stops the search.
     */
    @Nullable
    public static String getApiKey(Context context) {
        String apiKey = getApiKeyFromActivityExtras(context);

        if (apiKey == null) {
            apiKey = getApiKeyFromBundle(getActivityBundle(context));
        }

        if (apiKey == null) {
            apiKey = getApiKeyFromBundle(getApplicationBundle(context));
        }

        if (apiKey == null) {
            apiKey = ApiKeyExtractor.apiKey;
        }

        return apiKey;
    }

    /*
        Private constructor
     */
    private ApiKeyExtractor() {

    }

    /*
        Private static methods
     */
    private static String getApiKeyFromActivityExtras(Context context) {
        // Only an Activity carries an intent. For other contexts this source and activity
        // meta-data are skipped.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Extras are read only under the upper-case name. The other spellings apply to
            // meta-data only.
            return activity.getIntent().getStringExtra("com.fenrelio.APIKEY");
        } else {
            return null;
        }
    }

    private static Bundle getActivityBundle(Context context) {
        Bundle result = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                        PackageManager.GET_META_DATA);
                result = activityInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Bundle getApplicationBundle(Context context) {
        Bundle result = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            result = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries four spellings in a fixed order, and the first non-null wins. Bundle.getString returns
     * null for a non-string value, so numeric meta-data is skipped.
     */
    private static String getApiKeyFromBundle(Bundle bundle) {
        String apiKey = null;
        if (bundle != null) {
            apiKey = bundle.getString("com.fenrelio.APIKEY");

            if (apiKey == null) {
                apiKey = bundle.getString("com.fenrelio.apikey");
            }

            if (apiKey == null) {
                apiKey = bundle.getString("com.fenrelio.api_key");
            }

            if (apiKey == null) {
                apiKey = bundle.getString("com.fenrelio.ApiKey");
            }

        }
        return apiKey;
    }
}
