// Stand-in for the SAP Gigya Android SDK (com.sap.oss.gigya-android-sdk:sdk-core), not served by Maven Central.
// A sign-in service is not rebuilt: a social login reports an error, logout clears nothing remote.
package com.gigya.android.sdk;

import android.app.Application;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.network.GigyaError;

import java.util.Map;

public class Gigya<A extends GigyaAccount> {
    private static Gigya<?> instance;

    private Gigya() {
    }

    public static void setApplication(Application application) {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V extends GigyaAccount> Gigya<V> getInstance(Class<V> accountClass) {
        if (instance == null) {
            instance = new Gigya<V>();
        }
        return (Gigya<V>) instance;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V extends GigyaAccount> Gigya<V> getInstance() {
        return (Gigya<V>) getInstance(GigyaAccount.class);
    }

    public void login(String provider, Map<String, Object> params, GigyaLoginCallback<A> callback) {
        callback.onError(new GigyaError(400, "Social login with " + provider + " is not available"));
    }

    public void logout() {
    }
}
