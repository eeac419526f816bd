// Stand-in for the SAP Gigya Android SDK (com.sap.oss.gigya-android-sdk:sdk-core), not served by Maven Central.
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaLoginCallback<T> {
    public abstract void onSuccess(T account);

    public abstract void onError(GigyaError error);

    public void onIntermediateLoad() {
    }
}
