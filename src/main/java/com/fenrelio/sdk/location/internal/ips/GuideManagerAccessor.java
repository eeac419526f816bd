/*
 * Connects the SDK's Accessor lifecycle to the GuideManager singleton by forwarding alloc, free
 * and health-monitor registration to getInstance().
 */
package com.fenrelio.sdk.location.internal.ips;

import android.content.Context;

import com.fenrelio.sdk.common.Accessor;

public class GuideManagerAccessor extends Accessor {
    @Override
    protected void alloc(Context context) { GuideManager.getInstance().alloc(context); }

    @Override
    protected void free(Context context) {
        GuideManager.getInstance().free(context);
    }

    @Override
    protected void registerToHealthMonitor() {
        GuideManager.getInstance().registerToHealthMonitor();
    }
}
