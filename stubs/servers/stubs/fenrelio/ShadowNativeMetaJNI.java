/*
 * Robolectric shadow that keeps one store per handle in a static map, each holding rows and
 * blacklist expiries as JSON objects. sp_meta_init reads both from the file at dbPath and starts
 * empty if reading or parsing fails. sp_meta_add_end, sp_meta_add_blacklist and sp_meta_remove_all
 * write both back to that file, and a failed write leaves the data only in memory. Tags, assets
 * and floors attach only to a row already added under the same id. A query runs in order: start,
 * set filters, execute to collect the matching rows' GeoJSON, step with sp_meta_query_next_result
 * (0 while a result remains), read the current one, then end.
 */
package stubs.fenrelio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (Robolectric shadow) for the metadata store of the native library fenrelio-jni, which is
 * not available. Rows (GeoJSON feature, subtype, position, area flag, building, tags, asset ids,
 * floors) and blacklist entries are kept as JSON in the store's database file; a query filters them
 * by subtype, floor, area flag, distance from a point, bounding box, tags (all or any), asset ids and
 * building, and returns the matching features one by one.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeMetaJNI")
public class ShadowNativeMetaJNI {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Store> STORES = new ConcurrentHashMap<>();

    static final class Query {
        Integer subtype, floor, hasArea;
        double[] circle, bbox;
        List<String> tags;
        boolean allTags;
        Set<String> assets;
        String building;
        List<String> results = new ArrayList<>();
        int cursor = -1;
    }

    static final class Store {
        File file;
        JSONObject rows = new JSONObject();
        JSONObject blacklist = new JSONObject();
        Query query;

        synchronized void save() {
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new JSONObject().put("rows", rows).put("blacklist", blacklist).toString()
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException ignored) {
                // the rows stay in memory
            }
        }
    }

    private static JSONArray list(JSONObject row, String key) throws JSONException {
        if (!row.has(key)) {
            row.put(key, new JSONArray());
        }
        return row.getJSONArray(key);
    }

    @Implementation
    protected static long sp_meta_alloc() {
        long ptr = NEXT_PTR.getAndIncrement();
        STORES.put(ptr, new Store());
        return ptr;
    }

    @Implementation
    protected static long sp_meta_init(long ctx, String dbPath, long now, long log) {
        Store store = STORES.get(ctx);
        store.file = new File(dbPath);
        try {
            if (store.file.exists()) {
                JSONObject saved = new JSONObject(new String(Files.readAllBytes(store.file.toPath()), StandardCharsets.UTF_8));
                store.rows = saved.getJSONObject("rows");
                store.blacklist = saved.getJSONObject("blacklist");
            }
        } catch (IOException | JSONException e) {
            store.rows = new JSONObject();
            store.blacklist = new JSONObject();
        }
        return ctx;
    }

    @Implementation
    protected static void sp_meta_free(long ctx) {
        STORES.remove(ctx);
    }

    @Implementation
    protected static int sp_meta_add_begin(long ctx) {
        return 0;
    }

    @Implementation
    protected static int sp_meta_add_end(long ctx) {
        STORES.get(ctx).save();
        return 0;
    }

    @Implementation
    protected static int sp_meta_add_meta(long ctx, String id, int subtype, double lat, double lon, double timestamp,
            double expiry, int hasArea, String buildingId, String json, long length) {
        Store store = STORES.get(ctx);
        try {
            synchronized (store) {
                store.rows.put(id, new JSONObject().put("subtype", subtype).put("lat", lat).put("lon", lon)
                        .put("timestamp", timestamp).put("expiry", expiry).put("hasArea", hasArea)
                        .put("building", buildingId == null ? "" : buildingId).put("json", json));
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    private static int addTo(long ctx, String id, String key, Object value) {
        Store store = STORES.get(ctx);
        synchronized (store) {
            JSONObject row = store.rows.optJSONObject(id);
            if (row == null) {
                return -1;
            }
            try {
                list(row, key).put(value);
                return 0;
            } catch (JSONException e) {
                return -1;
            }
        }
    }

    @Implementation
    protected static int sp_meta_add_tag(long ctx, String id, String tag, int subtype) {
        return addTo(ctx, id, "tags", tag);
    }

    @Implementation
    protected static int sp_meta_add_asset(long ctx, String id, String assetTrackingId, String buildingId) {
        return addTo(ctx, id, "assets", assetTrackingId);
    }

    @Implementation
    protected static int sp_meta_add_floor(long ctx, String id, int floor) {
        return addTo(ctx, id, "floors", floor);
    }

    @Implementation
    protected static int sp_meta_add_blacklist(long ctx, String id, double expiry) {
        Store store = STORES.get(ctx);
        try {
            synchronized (store) {
                store.blacklist.put(id, expiry);
            }
            store.save();
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    @Implementation
    protected static void sp_meta_remove_all(long ctx) {
        Store store = STORES.get(ctx);
        synchronized (store) {
            store.rows = new JSONObject();
            store.blacklist = new JSONObject();
        }
        store.save();
    }

    @Implementation
    protected static boolean sp_meta_read_is_blacklisted(long ctx, String id) {
        return STORES.get(ctx).blacklist.optDouble(id, 0) > System.currentTimeMillis();
    }

    @Implementation
    protected static boolean sp_meta_read_is_found(long ctx, String id) {
        return STORES.get(ctx).rows.has(id);
    }

    @Implementation
    protected static int sp_meta_query_start(long ctx) {
        STORES.get(ctx).query = new Query();
        return 0;
    }

    @Implementation
    protected static void sp_meta_query_set_subtype(long ctx, int subtype) {
        STORES.get(ctx).query.subtype = subtype;
    }

    @Implementation
    protected static void sp_meta_query_set_floor(long ctx, int floor) {
        STORES.get(ctx).query.floor = floor;
    }

    @Implementation
    protected static void sp_meta_query_set_has_area(long ctx, int hasArea) {
        STORES.get(ctx).query.hasArea = hasArea;
    }

    @Implementation
    protected static void sp_meta_query_set_lat_lon_radius(long ctx, double lat, double lon, double radius) {
        STORES.get(ctx).query.circle = new double[]{lat, lon, radius};
    }

    @Implementation
    protected static void sp_meta_query_set_bbox(long ctx, double west, double south, double east, double north) {
        STORES.get(ctx).query.bbox = new double[]{west, south, east, north};
    }

    /** tags as a quoted list ('a','b'); all = 1 needs every tag, 0 any of them. */
    @Implementation
    protected static void sp_meta_query_set_tags(long ctx, String quotedList, int all) {
        Query query = STORES.get(ctx).query;
        query.tags = new ArrayList<>();
        for (String tag : quotedList.split("','")) {
            query.tags.add(tag.replaceAll("^'|'$", "").replace("''", "'"));
        }
        query.allTags = all == 1;
    }

    @Implementation
    protected static void sp_meta_query_set_building_id(long ctx, String buildingId) {
        STORES.get(ctx).query.building = buildingId;
    }

    @Implementation
    protected static void sp_meta_query_set_asset_tracking_id(long ctx, String id) {
        Query query = STORES.get(ctx).query;
        if (query.assets == null) {
            query.assets = new HashSet<>();
        }
        query.assets.add(id);
    }

    private static boolean matches(Query q, JSONObject row) throws JSONException {
        if (q.subtype != null && q.subtype != row.getInt("subtype")) return false;
        if (q.hasArea != null && q.hasArea != row.getInt("hasArea")) return false;
        if (q.building != null && !q.building.equals(row.getString("building"))) return false;
        if (q.floor != null && !strings(row, "floors").contains(String.valueOf(q.floor))) return false;
        double lat = row.getDouble("lat"), lon = row.getDouble("lon");
        if (q.circle != null && distance(q.circle[0], q.circle[1], lat, lon) > q.circle[2]) return false;
        if (q.bbox != null && (lon < q.bbox[0] || lat < q.bbox[1] || lon > q.bbox[2] || lat > q.bbox[3])) return false;
        if (q.assets != null) {
            boolean any = false;
            for (String asset : strings(row, "assets")) any |= q.assets.contains(asset);
            if (!any) return false;
        }
        if (q.tags != null) {
            List<String> tags = strings(row, "tags");
            if (q.allTags ? !tags.containsAll(q.tags) : java.util.Collections.disjoint(tags, q.tags)) return false;
        }
        return true;
    }

    private static List<String> strings(JSONObject row, String key) throws JSONException {
        List<String> values = new ArrayList<>();
        JSONArray array = list(row, key);
        for (int i = 0; i < array.length(); i++) values.add(array.getString(i));
        return values;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Implementation
    protected static int sp_meta_query_execute(long ctx) {
        Store store = STORES.get(ctx);
        Query query = store.query;
        synchronized (store) {
            try {
                for (Iterator<String> it = store.rows.keys(); it.hasNext(); ) {
                    JSONObject row = store.rows.getJSONObject(it.next());
                    if (matches(query, row)) {
                        query.results.add(row.getString("json"));
                    }
                }
            } catch (JSONException e) {
                return -1;
            }
        }
        return 0;
    }

    @Implementation
    protected static int sp_meta_query_next_result(long ctx) {
        Query query = STORES.get(ctx).query;
        return ++query.cursor < query.results.size() ? 0 : 1;
    }

    @Implementation
    protected static String sp_meta_query_get_geojson(long ctx) {
        Query query = STORES.get(ctx).query;
        return query.results.get(query.cursor);
    }

    @Implementation
    protected static int sp_meta_query_get_geojson_size(long ctx) {
        return sp_meta_query_get_geojson(ctx).getBytes(StandardCharsets.UTF_8).length;
    }

    @Implementation
    protected static void sp_meta_query_end(long ctx) {
        STORES.get(ctx).query = null;
    }
}
