/*
 * Connects the shared Accessor lifecycle to the DirectionsApi singleton by forwarding alloc and
 * free to it, and registers nothing with the health monitor.
 */
package com.fenrelio.sdk.directions;

import android.content.Context;

import com.fenrelio.sdk.common.Accessor;

public class DirectionsApiAccessor extends Accessor {

    @Override
    protected void alloc(Context context) {
        DirectionsApi.getInstance().alloc(context);
    }

    @Override
    protected void free(Context context) {
        DirectionsApi.getInstance().free(context);
    }

    @Override
    protected void registerToHealthMonitor() {

    }
}
