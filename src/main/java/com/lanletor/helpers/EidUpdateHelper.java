/*
 * Collects the building references of the airport's buildings once FeatureQuery loads them. It
 * then asks the positioning engine whether any of those buildings has EID mappings that are valid
 * at the current time.
 */
package com.lanletor.helpers;

import android.app.Application;

import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the positioning engine holds valid beacon id (EID) mappings for the airport's buildings now,
 * which the map needs to place the blue dot.
 */
public class EidUpdateHelper {
    private static EidUpdateHelper instance;
    private final List<String> buildingRefs = new ArrayList<>();

    public static synchronized EidUpdateHelper getInstance() {
        if (instance == null) {
            instance = new EidUpdateHelper();
        }
        return instance;
    }

    public void init(Application application) {
        FeatureQuery.getInstance().loadBuildings(application, new FeatureQuery.FeatureLoader() {
            @Override
            public void onLoaded(List<MetaFeature> features) {
                buildingRefs.clear();
                for (MetaFeature feature : features) {
                    buildingRefs.add(feature.getBuildingReference());
                }
            }
        });
    }

    /**
     * Returns true as soon as one building has valid mappings now. It returns false while no
     * references are loaded yet, when none is valid, or when a check throws; a throw ends the scan
     * at once without trying the remaining buildings.
     */
    public static boolean hasValidEids() {
        long now = System.currentTimeMillis();
        for (String ref : getInstance().buildingRefs) {
            try {
                if (GuideManager.getInstance().hasValidEIDMappings(ref, now)) {
                    return true;
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }
}
