/*
 * Reports, for each known building reference, whether GuideManager holds valid EID mappings at the
 * current time, serving as a HealthMonitor observable. The references come asynchronously from a
 * MetaLoader buildings query started in the constructor. Until a query succeeds the report shows
 * an empty list, and each getReport() call made while the list is empty starts another query.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;

import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;

import java.util.LinkedList;

/**
 * Monitor EID / site entity mappings.
 *
 * @hide
 */
public class EidMonitor implements HealthMonitor.Observable {

    private LinkedList<String> buildingRefs = new LinkedList<>();
    private Context appContext;

    public EidMonitor(Context context) {
        this.appContext = context.getApplicationContext();
        updateBuildingRefs();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" [");
        for (String ref : buildingRefs) {
            sb.append(ref);
            sb.append("=");
            // Validity is checked live on every call, so the same list can print different results
            // over time.
            sb.append(GuideManager.getInstance().hasValidEIDMappings(ref, System.currentTimeMillis()));
            if (!buildingRefs.getLast().equals(ref)) {
                sb.append(", ");
            }
        }
        sb.append("]");

        return EidMonitor.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode()) + sb.toString();
    }

    @Override
    public String getReport() {

        // Only the first successful load fills buildingRefs; entries are never cleared.
        if (buildingRefs.isEmpty()) {
            updateBuildingRefs();
        }

        return toString();
    }

    private void updateBuildingRefs() {
        MetaLoader.load(new MetaQuery.Builder(appContext, MetaQuery.DataType.BUILDINGS).build(), new MetaLoader.LoadListener() {
            @Override
            public void onLoaded(MetaQueryResult result) {
                if (!result.hasError()) {
                    // Repeated getReport() calls can leave several queries pending; this check
                    // stops later replies from appending duplicates.
                    if (!buildingRefs.isEmpty()) {
                        return;
                    }
                    for (MetaFeature feature : result.getMetaFeatures()) {
                        buildingRefs.add(feature.getBuildingReference());
                    }
                } else {
                    // On error the list stays empty, so the next getReport() starts the query
                    // again.
                    Monitor.add("[ ERROR ]", "failed to init EidMonitor: " + result.getErrorMessage());
                }
            }
        });
    }
}
