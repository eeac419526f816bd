/*
 * Callback that receives the LocationFilter whose request has expired.
 */
package com.fenrelio.sdk.location.internal;

import androidx.annotation.NonNull;

/**
 * @exclude
 */
public interface LocationFilterExpirationListener {

    void onLocationRequestExpiration(@NonNull final LocationFilter filter);

}
