/*
 * Builds SDK meta queries and hands their features to a FeatureLoader callback; the private load
 * and features helpers turn every result, including a null or failed one, into a list. Buildings
 * go through a cache held by a lazily made singleton. Tag and nearby searches are static and take
 * their context from FacebookSdk, so they rely on that SDK holding the application context.
 */
package com.lanletor.helpers;

import android.content.Context;
import android.location.Location;

import com.facebook.FacebookSdk;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up map features in the SDK's meta data: the airport's buildings (kept once a load finds any), points of
 * interest by tag, and points of interest with a tag near a location. A failed query gives an empty list.
 */
public class FeatureQuery {
    /** Radius of a nearby search, in metres. */
    static final double NEARBY_RADIUS = 150;

    private static FeatureQuery instance;
    private List<MetaFeature> buildings;

    public interface FeatureLoader {
        void onLoaded(List<MetaFeature> features);
    }

    public static synchronized FeatureQuery getInstance() {
        if (instance == null) {
            instance = new FeatureQuery();
        }
        return instance;
    }

    /**
     * With a cached list, the loader is called at once on the calling thread and no query runs.
     * Otherwise the list is cached only when the query succeeded and found at least one building,
     * so an error or an empty result leaves the cache empty and the next call queries again; the
     * loader gets the list either way.
     */
    public void loadBuildings(Context context, final FeatureLoader loader) {
        if (buildings != null) {
            loader.onLoaded(buildings);
            return;
        }
        MetaQuery query = new MetaQuery.Builder(context.getApplicationContext(), MetaQuery.DataType.BUILDINGS).build();
        MetaLoader.load(query, new MetaLoader.LoadListener() {
            @Override
            public void onLoaded(MetaQueryResult result) {
                List<MetaFeature> features = features(result);
                if (!result.hasError() && !features.isEmpty()) {
                    buildings = features;
                }
                loader.onLoaded(features);
            }
        });
    }

    public static void loadFeaturesByTag(String[] tags, final FeatureLoader loader) {
        MetaQuery query = new MetaQuery.Builder(FacebookSdk.getApplicationContext(), MetaQuery.DataType.POINTS_OF_INTEREST)
                .withAnyTags(tags)
                .build();
        load(query, loader);
    }

    /**
     * A null location skips the query and gives the loader an empty list at once; otherwise the
     * search covers NEARBY_RADIUS, 150 metres, around the location's latitude and longitude.
     */
    public static void loadNearbyFeatures(String[] tags, Location location, final FeatureLoader loader) {
        if (location == null) {
            loader.onLoaded(new ArrayList<MetaFeature>());
            return;
        }
        MetaQuery query = new MetaQuery.Builder(FacebookSdk.getApplicationContext(), MetaQuery.DataType.POINTS_OF_INTEREST)
                .withAnyTags(tags)
                .coordinates(location.getLatitude(), location.getLongitude())
                .radius(NEARBY_RADIUS)
                .build();
        load(query, loader);
    }

    private static void load(MetaQuery query, final FeatureLoader loader) {
        MetaLoader.load(query, new MetaLoader.LoadListener() {
            @Override
            public void onLoaded(MetaQueryResult result) {
                loader.onLoaded(features(result));
            }
        });
    }

    private static List<MetaFeature> features(MetaQueryResult result) {
        if (result == null || result.hasError() || result.getMetaFeatures() == null) {
            return new ArrayList<>();
        }
        return result.getMetaFeatures();
    }
}
