/*
 * Adapter that hands the Accessor lifecycle hooks (alloc, free and health-monitor registration) to
 * the FusedLocationProviderApiImpl singleton, whose static initializer installs an instance of
 * this class as the default.
 */
package com.fenrelio.sdk.location.internal;

import android.content.Context;

import com.fenrelio.sdk.common.Accessor;

public class FusedLocationProviderAccessor extends Accessor {

    @Override
    protected void alloc(Context context) {
        FusedLocationProviderApiImpl.getInstance().alloc(context);
    }

    @Override
    protected void free(Context context) {
        FusedLocationProviderApiImpl.getInstance().free(context);
    }

    @Override
    protected void registerToHealthMonitor() {
        FusedLocationProviderApiImpl.getInstance().registerToHealthMonitor();
    }
}
