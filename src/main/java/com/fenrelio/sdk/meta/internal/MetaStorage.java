/*
 * Keeps one wrapper per API key around a native meta database context: features are stored with
 * position, expiry, area flag, building, tags, asset id and floor next to their raw JSON, and
 * reads build a filter step by step on the context, execute it and gather each row's GeoJSON into
 * a "features" array. Instances live in a static list keyed by the SHA-1 hex of the API key, and
 * the methods that use the native context after construction synchronize on the instance because
 * every query and add goes through that one context. A batch of writes is bracketed by begin() and
 * end(), and a read runs between query start and query end. Per-type update timestamps in the URL
 * file cache drive the one-day TTL in shouldUpdate, and beacon blacklist entries expire a day
 * after they are added.
 */
package com.fenrelio.sdk.meta.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.NativeMeta;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_meta_ctx;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.utils.internal.BaseQuery;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meta Database. Parsed POJO fields are stored in the database to quick access, stores also full raw JSON data,
 * it's needed when converting and returning raw JSON data back to the user.
 */
@SuppressWarnings("unused")
public class MetaStorage {

    private static final String TAG = MetaStorage.class.getSimpleName();

    /**
     * 60 * 60 * 24 * 1000 = 86,400,000 ms; the product is computed in int, which it fits, before
     * widening to long.
     */
    private static final long OFFLINE_STORAGE_DEFAULT_DURATION_IN_MILLIS = 60 * 60 * 24 * 1000; // A day

    /**
     * The refresh interval equals the storage duration, so shouldUpdate reports data older than
     * one day as due.
     */
    private static final long UPDATE_INTERVAL_IN_MiLLIS = OFFLINE_STORAGE_DEFAULT_DURATION_IN_MILLIS;

    /**
     * These prefixes namespace identifiers per data type, both for rows in the database and for
     * the update-timestamp cache keys built from prefix plus the hashed key.
     */
    private static final String PREFIX_BEACON = "beacon_";
    private static final String PREFIX_POI = "poi_";
    private static final String PREFIX_BUILDING = "building_";

    /**
     * Holds one instance per SHA-1 hash of an API key. Instances are removed when destroyed.
     */
    private static Vector<MetaStorage> INSTANCES = new Vector<>();

    /**
     * SHA-1 hex of the API key, not the key itself; getInstance matches on it and the timestamp
     * cache keys append it.
     */
    private final String key;
    private final NativeLogger nativeLogger;
    /**
     * Native handle shared by every query and add; destroy sets it to null after freeing it.
     */
    private SWIGTYPE_p_sp_meta_ctx ctx;

    @Override
    public String toString() {
        return MetaStorage.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [key=" + key + "]";
    }

    /**
     * Linear search by hash, so the same API key yields the same instance until destroy removes
     * it; otherwise a new one is created and registered.
     */
    public static MetaStorage getInstance(Context context, String apiKey) {
        String hash = Utils.getSha1Hex(apiKey);
        for (MetaStorage instance : INSTANCES) {
            if (instance.key.equals(hash)) {
                return instance;
            }
        }
        MetaStorage instance = new MetaStorage(context, hash);
        INSTANCES.add(instance);
        return instance;
    }

    private MetaStorage(Context context, String key) {
        this.key = key;
        nativeLogger = new NativeLogger();
        ctx = NativeMeta.sp_meta_alloc();
        // The database path is built from the fixed name "meta.db" and does not depend on the key.
        NativeMeta.sp_meta_init(ctx, FileCache.getFilePath("meta.db"), System.currentTimeMillis(), nativeLogger.get());
    }

    /**
     * Runs the synchronized read on the thread pool; the listener receives the result on the main
     * thread through onPostExecute.
     */
    public void read(final MetaQuery query, final OnReadListener listener) {
        new ReadAsyncTask(this, query, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized JSONObject read(final MetaQuery query) {
        // Each filter below is applied only when its query value is non-null, so an empty query
        // only restricts by subtype.
        NativeMeta.sp_meta_query_start(ctx);
        NativeMeta.sp_meta_query_set_subtype(ctx, toDbSubType(query));

        Integer floor = query.getFloor();
        if (floor != null) {
            NativeMeta.sp_meta_query_set_floor(ctx, floor);
        }

        // A null Boolean means no area filter; true becomes 1 and false becomes 0.
        if (query.hasArea() != null) {
            NativeMeta.sp_meta_query_set_has_area(ctx, query.hasArea() ? 1 : 0);
        }

        Double lat = query.getLatitude();
        Double lon = query.getLongitude();
        Double radius = query.getRadius();
        // The radius filter needs all three values; with any one missing no location filter is
        // set.
        if(lat != null && lon != null && radius != null){
            NativeMeta.sp_meta_query_set_lat_lon_radius(ctx, lat, lon, radius);
        }

        double[] bbox = query.getBoundingBox();
        if(bbox != null){
            // The four values are passed in array order, indices 0 to 3.
            NativeMeta.sp_meta_query_set_bbox(ctx, bbox[0], bbox[1], bbox[2], bbox[3]);
        }

        String[] allTags = query.getAllTags();
        String[] anyTags = query.getAnyTags();
        // All-tags wins when both are given: it is sent with flag 1, while any-tags is sent with
        // flag 0 only when all-tags is null.
        if(allTags != null){
            NativeMeta.sp_meta_query_set_tags(ctx, toQuotedList(allTags), 1);
        }else if(anyTags != null){
            NativeMeta.sp_meta_query_set_tags(ctx, toQuotedList(anyTags), 0);
        }

        String[] assetTrackingIds = query.getAssetTrackingIds();
        if(assetTrackingIds != null){
            // One native call per id, so several ids each add to the filter.
            for(String id : assetTrackingIds){
                NativeMeta.sp_meta_query_set_asset_tracking_id(ctx, id);
            }
        }

        String buildingReference = query.getBuildingReference();
        if(buildingReference != null){
            NativeMeta.sp_meta_query_set_building_id(ctx, buildingReference);
        }

        JSONObject result = new JSONObject();
        JSONArray features = new JSONArray();
        try {
            // result holds a reference to features, so rows appended below appear inside result.
            result.put("features", features);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeMeta.sp_meta_query_execute(ctx);
        // Rows are pulled while the native call returns 0; a row whose JSON fails to parse is
        // logged and skipped.
        while (NativeMeta.sp_meta_query_next_result(ctx) == 0){
            String json = NativeMeta.sp_meta_query_get_geojson(ctx);
            try {
                features.put(new JSONObject(json));
            } catch (JSONException e) {
                Log.e(TAG, "Meta should't return invalid JSON", e);
            }
        }

        // The query is ended before returning; with no rows the caller gets an empty object with
        // no "features" key.
        NativeMeta.sp_meta_query_end(ctx);
        return features.length() > 0 ? result : new JSONObject();
    }

    /**
     * Wraps each value in single quotes and doubles inner quotes, joined by commas: {"a", "it's"}
     * becomes 'a','it''s'. A null element becomes 'null' and an empty array gives "".
     */
    private static String toQuotedList(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('\'').append(String.valueOf(values[i]).replace("'", "''")).append('\'');
        }
        return builder.toString();
    }

    /**
     * Maps the data type to the integer subtype stored with each row; any other type maps to 0.
     */
    private static int toDbSubType(MetaQuery query){
        switch (query.getDataType()) {
            case POINTS_OF_INTEREST:
                return 2;
            case BUILDINGS:
                return 3;
            case BEACONS:
                return 4;
            default:
                break;
        }
        return 0;
    }

    /**
     * Prefixes the id by data type, e.g. BEACONS with "123" gives "beacon_123"; other types keep
     * the id as is, with null becoming "null".
     */
    private static String createMetaIdentifier(MetaQuery query, String identifier) {
        switch (query.getDataType()) {
            case POINTS_OF_INTEREST:
                return PREFIX_POI + identifier;
            case BUILDINGS:
                return PREFIX_BUILDING + identifier;
            case BEACONS:
                return PREFIX_BEACON + identifier;
            default:
                break;
        }
        return "" + identifier;
    }

    /**
     * Opens a batch of adds; MetaWriter closes it with end() in a finally block.
     */
    public synchronized void begin(){
        NativeMeta.sp_meta_add_begin(ctx);
    }

    public synchronized void end(){
        NativeMeta.sp_meta_add_end(ctx);
    }

    /**
     * Stores the feature row, then its tags, asset id and floor under the same prefixed
     * identifier. The timestamp is now, the expiry comes from the query's expiry date (0 without
     * one), and the byte length uses the platform default charset.
     */
    public synchronized void write(MetaQuery query, MetaFeature feature, JSONObject metaJsonPayload) {
        String jsonSring = metaJsonPayload.toString();
        String metaIdentifier = createMetaIdentifier(query, feature.getId());
        int subtype = toDbSubType(query);
        double timestamp = System.currentTimeMillis();
        double expiry = (double) getExpiry(query);
        int hasArea = feature.hasArea() ? 1 : 0;
        String buildingId = feature.getBuildingReference();
        NativeMeta.sp_meta_add_meta(ctx, metaIdentifier, subtype, feature.getLatitude(), feature.getLongitude(), timestamp, expiry, hasArea, buildingId, jsonSring, jsonSring.getBytes().length);
        writeTags(metaIdentifier, metaJsonPayload, subtype);
        writeAssets(metaIdentifier, metaJsonPayload, buildingId);
        writeFloor(metaIdentifier, metaJsonPayload);
    }

    private synchronized void writeTags(String metaIdentifier, JSONObject metaJsonPayload, int subtype) {
        for (String tag : JSONContract.getTags(metaJsonPayload)) {
            NativeMeta.sp_meta_add_tag(ctx, metaIdentifier, tag, subtype);
        }
    }

    private synchronized void writeAssets(String metaIdentifier, JSONObject metaJsonPayload, String buildingReference) {
        String assetTrackingId = JSONContract.getAssetTrackingId(metaJsonPayload);
        // An empty asset id adds no asset row.
        if (!assetTrackingId.isEmpty()) {
            NativeMeta.sp_meta_add_asset(ctx, metaIdentifier, assetTrackingId, buildingReference);
        }
    }

    private synchronized void writeFloor(String metaIdentifier, JSONObject metaJsonPayload) {
        // Integer.MIN_VALUE is passed as the fallback, so a result equal to it is treated as no
        // floor and nothing is written.
        int floor = Utils.toInt(JSONContract.getFloor(metaJsonPayload), Integer.MIN_VALUE);
        if(floor != Integer.MIN_VALUE) {
            NativeMeta.sp_meta_add_floor(ctx, metaIdentifier, floor);
        }
    }

    /**
     * Is any of the queried beacons blacklisted?
     *
     * @param query Meta query
     * @return Is any of the query's asset tracking ids blacklisted
     */
    public boolean isBlacklisted(MetaQuery query) {
        synchronized (this) {
            // Only beacon queries with the blacklist enabled are checked; a null id list gives
            // false, otherwise the first blacklisted id returns true.
            if (query.blacklistEnabled()) {
                if (query.getDataType() == MetaQuery.DataType.BEACONS) {
                    String[] ids = query.getAssetTrackingIds();
                    if (ids == null) {
                        return false;
                    }
                    for (String assetTrackingId : ids) {
                        if (isBlacklisted(createMetaIdentifier(query, assetTrackingId))) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Adds the query's beacons to the blacklist for a day.
     *
     * @param storage MetaStorage instance
     * @param query Meta query
     */
    public static synchronized void addToBlacklist(MetaStorage storage, MetaQuery query) {
        // Locks the class, then each add locks the storage instance. Each id expires one day from
        // now: at time T the expiry is T + 86,400,000.
        if (query.blacklistEnabled()) {
            if (query.getDataType() == MetaQuery.DataType.BEACONS && query.getAssetTrackingIds() != null) {
                for (String assetTrackingId : query.getAssetTrackingIds()) {
                    storage.addToBlacklist(createMetaIdentifier(query, assetTrackingId), System.currentTimeMillis() + OFFLINE_STORAGE_DEFAULT_DURATION_IN_MILLIS);
                }
            }
        }
    }

    private synchronized void addToBlacklist(String metaIdentifier, double expiry) {
        NativeMeta.sp_meta_add_blacklist(ctx, metaIdentifier, expiry);
    }

    private synchronized boolean isBlacklisted(String metaIdentifier) {
        return NativeMeta.sp_meta_read_is_blacklisted(ctx, metaIdentifier);
    }

    private synchronized boolean isFound(String metaIdentifier) {
        return NativeMeta.sp_meta_read_is_found(ctx, metaIdentifier);
    }

    /**
     * Returns the expiry date in epoch milliseconds, or 0 when the query has none.
     */
    private static long getExpiry(BaseQuery query) {
        long expiry = 0;
        Date expiryDate = query.getExpiryDate();
        if (expiryDate != null) {
            expiry = expiryDate.getTime();
        }
        return expiry;
    }

    public interface OnReadListener {
        void onRead(JSONObject result);
    }

    /**
     * Holds the storage weakly so a pending read does not keep it reachable; if it is collected
     * the listener receives null.
     */
    private static class ReadAsyncTask extends AsyncTask<Void, Void, JSONObject> {

        private final WeakReference<MetaStorage> ref;
        private final MetaQuery query;
        private final OnReadListener listener;

        private ReadAsyncTask(MetaStorage storage, MetaQuery query, OnReadListener listener) {
            this.ref = new WeakReference<>(storage);
            this.query = query;
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            if (ref.get() != null) {
                return ref.get().read(query);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (listener != null) {
                listener.onRead(result);
            }
        }
    }

    /**
     * This tells to meta-storage that there is new meta-data available. TTL will be
     * refreshed.
     * @param query MetaQuery
     */
    public synchronized void notifyUpdated(MetaQuery query){
        // Records now as the last update for the type; any type other than buildings or points of
        // interest uses the beacon timestamp.
        MetaQuery.DataType dataType = query.getDataType();
        Monitor.add("[ CACHE ]", dataType + " is now ready");
        if (dataType == MetaQuery.DataType.BUILDINGS) {
            writeUpdateTimestamp(PREFIX_BUILDING);
        } else if (dataType == MetaQuery.DataType.POINTS_OF_INTEREST) {
            writeUpdateTimestamp(PREFIX_POI);
        } else {
            writeUpdateTimestamp(PREFIX_BEACON);
        }
    }

    /**
     * Checks if there is need for update according to the simple TTL rule.
     * @param query MetaQuery
     * @return True if the last update is older than the update interval
     */
    public synchronized boolean shouldUpdate(final MetaQuery query){
        // Elapsed time since the type's last update is compared with one day: a stamp 25 h old
        // gives 90,000,000 > 86,400,000, so true, while 23 h gives false.
        MetaQuery.DataType dataType = query.getDataType();
        if (dataType == MetaQuery.DataType.BUILDINGS) {
            return System.currentTimeMillis() - getUpdateTimestamp(PREFIX_BUILDING) > UPDATE_INTERVAL_IN_MiLLIS;
        }
        if (dataType == MetaQuery.DataType.POINTS_OF_INTEREST) {
            return System.currentTimeMillis() - getUpdateTimestamp(PREFIX_POI) > UPDATE_INTERVAL_IN_MiLLIS;
        }
        return System.currentTimeMillis() - getUpdateTimestamp(PREFIX_BEACON) > UPDATE_INTERVAL_IN_MiLLIS;
    }

    private void writeUpdateTimestamp(String prefix) {
        // The timestamp is kept as the modified date of the cache entry prefix + hashed key, e.g.
        // "poi_" plus the hash.
        FileCache.getUrlCache()
                .addToFilePath(prefix + this.key, null, null, System.currentTimeMillis(), System.currentTimeMillis());
    }

    private long getUpdateTimestamp(String prefix) {
        return FileCache.getUrlCache().getModifiedDate(prefix + this.key).getTime();
    }

    public synchronized void clear(){
        // Removes all stored rows through the native context; the context itself stays usable.
        NativeMeta.sp_meta_remove_all(ctx);
    }

    public synchronized void destroy(){
        // The instance is removed from the instance list, so getInstance no longer returns it.
        INSTANCES.remove(this);
        // The null check and reset make a second destroy call skip the native free.
        if (ctx != null) {
            NativeMeta.sp_meta_free(ctx);
            ctx = null;
        }
    }
}
