/*
 * Keeps one Guide record per handle in a static map keyed by a counter-issued pointer:
 * nd_guide_alloc registers it, the later calls look it up by that pointer, and nd_guide_free
 * removes it. Each measurement stores the latest RSSI under the MAC written as lowercase
 * colon-separated hex. The nearby iterator copies those keys at iter_start and moves a cursor; the
 * beacon id and RSSI are read only after iter_next has returned 0. A mapping file extends its
 * beacon space's validity to the largest "to" loaded, which has_valid_eid_mappings compares with
 * the given time, ignoring margin.
 */
package com.fenrelio.sdk.internal.jni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SWIG positioning module (indoorguide) of the native library fenrelio-jni (not
 * available). A plain stand-in: it keeps the configuration JSON, the platform, the beacons heard
 * since the last clear (by MAC address, with their RSSI) and the beacon/EID mappings it is given,
 * but computes no position (the NDD format is not known): the estimate is NaN ("no fix") with no
 * heading, nothing is reported missing and the debug grid is empty. EID mapping files (the native
 * format is not known either; the map-data stand-in serves them as JSON
 * {@code {beaconSpace, from, to, mappings:[{eid, beacon}]}}) are read for real, and a beacon space
 * has valid mappings at a time their period covers.
 */
public class indoorguide {
  private static final AtomicLong NEXT_PTR = new AtomicLong(1);
  private static final Map<Long, Guide> GUIDES = new ConcurrentHashMap<>();
  private static final long NO_HEADING = 65535;

  static final class Guide {
    String platform;
    String config = "{}";
    final Map<String, Integer> nearby = new LinkedHashMap<>();
    final Map<String, String> beaconDataRefs = new ConcurrentHashMap<>();
    final Map<String, String> eidMappings = new ConcurrentHashMap<>();
    /** Beacon space → end (ms) of the latest EID period loaded for it. */
    final Map<String, Long> eidValidUntil = new ConcurrentHashMap<>();
    String[] nearbyIds = new String[0];
    int nearbyCursor = -1;
    long positionTimestamp;
    nd_guide_tracking_config trackingConfig;
  }

  private static Guide guide(SWIGTYPE_p_nd_guide_ctx c) {
    return GUIDES.get(SWIGTYPE_p_nd_guide_ctx.getCPtr(c));
  }

  public static SWIGTYPE_p_nd_guide_ctx nd_guide_alloc() {
    long ptr = NEXT_PTR.getAndIncrement();
    GUIDES.put(ptr, new Guide());
    return new SWIGTYPE_p_nd_guide_ctx(ptr, false);
  }

  public static SWIGTYPE_p_nd_guide_ctx nd_guide_init(SWIGTYPE_p_nd_guide_ctx c, SWIGTYPE_p_sp_log log, String beaconsDb,
      String telemetryDb, long now) {
    return c;
  }

  public static void nd_guide_set_platform(SWIGTYPE_p_nd_guide_ctx c, String platform) {
    guide(c).platform = platform;
  }

  public static void nd_guide_free(SWIGTYPE_p_nd_guide_ctx c) {
    GUIDES.remove(SWIGTYPE_p_nd_guide_ctx.getCPtr(c));
  }

  /** No NDD can be read here: reports an error code. */
  public static int nd_guide_ndd_set_file(SWIGTYPE_p_nd_guide_ctx c, String path, String buildingId) {
    return NativeCommon.SP_ERR_INTERNAL;
  }

  public static int nd_guide_ndd_get_property_length(SWIGTYPE_p_nd_guide_ctx c, String name) {
    return 0;
  }

  public static void nd_guide_ndd_get_property(SWIGTYPE_p_nd_guide_ctx c, String name, byte[] buffer, int[] length) {
    length[0] = 0;
  }

  public static int nd_guide_inertia_add_acceleration(SWIGTYPE_p_nd_guide_ctx c, float x, float y, float z) {
    return 0;
  }

  public static void nd_guide_inertia_add_compass_heading_deg(SWIGTYPE_p_nd_guide_ctx c, int heading) {
  }

  public static void nd_guide_inertia_add_gyro_heading_deg(SWIGTYPE_p_nd_guide_ctx c, int heading) {
  }

  public static long nd_guide_inertia_get_heading_deg(SWIGTYPE_p_nd_guide_ctx c) {
    return NO_HEADING;
  }

  public static float nd_guide_inertia_get_heading_accuracy_deg(SWIGTYPE_p_nd_guide_ctx c) {
    return 0f;
  }

  public static int nd_guide_activity_is_walking(SWIGTYPE_p_nd_guide_ctx c) {
    return 0;
  }

  public static int nd_guide_beacon_add_measurement(SWIGTYPE_p_nd_guide_ctx c, byte[] mac, int macLength,
      nd_guide_data_source_t source, byte[] advertisement, int advertisementLength, byte rssi, long timestamp) {
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < macLength; i++) {
      id.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
    }
    Guide guide = guide(c);
    synchronized (guide.nearby) {
      guide.nearby.put(id.toString(), (int) rssi);
    }
    return 0;
  }

  public static String nd_guide_beacon_get_resolved_beacon_id(SWIGTYPE_p_nd_guide_ctx c) {
    return null;
  }

  public static String nd_guide_beacon_get_resolved_beacon_use(SWIGTYPE_p_nd_guide_ctx c) {
    return null;
  }

  public static void nd_guide_positioning_update(SWIGTYPE_p_nd_guide_ctx c) {
    guide(c).positionTimestamp = System.currentTimeMillis();
  }

  public static long nd_guide_positioning_get_timestamp_ms(SWIGTYPE_p_nd_guide_ctx c) {
    return guide(c).positionTimestamp;
  }

  public static double nd_guide_positioning_get_latitude(SWIGTYPE_p_nd_guide_ctx c) {
    return Double.NaN;
  }

  public static double nd_guide_positioning_get_longitude(SWIGTYPE_p_nd_guide_ctx c) {
    return Double.NaN;
  }

  public static double nd_guide_positioning_get_accuracy(SWIGTYPE_p_nd_guide_ctx c) {
    return Double.NaN;
  }

  public static double nd_guide_positioning_get_altitude(SWIGTYPE_p_nd_guide_ctx c) {
    return Double.NaN;
  }

  public static void nd_guide_nearby_iter_start(SWIGTYPE_p_nd_guide_ctx c) {
    Guide guide = guide(c);
    synchronized (guide.nearby) {
      guide.nearbyIds = guide.nearby.keySet().toArray(new String[0]);
    }
    guide.nearbyCursor = -1;
  }

  /** 0 while an entry is available. */
  public static int nd_guide_nearby_iter_next(SWIGTYPE_p_nd_guide_ctx c) {
    Guide guide = guide(c);
    return ++guide.nearbyCursor < guide.nearbyIds.length ? 0 : 1;
  }

  public static String nd_guide_nearby_get_beacon_id(SWIGTYPE_p_nd_guide_ctx c) {
    Guide guide = guide(c);
    return guide.nearbyIds[guide.nearbyCursor];
  }

  public static int nd_guide_nearby_get_rssi(SWIGTYPE_p_nd_guide_ctx c) {
    Guide guide = guide(c);
    synchronized (guide.nearby) {
      Integer rssi = guide.nearby.get(guide.nearbyIds[guide.nearbyCursor]);
      return rssi == null ? 0 : rssi;
    }
  }

  public static void nd_guide_nearby_iter_end(SWIGTYPE_p_nd_guide_ctx c) {
    guide(c).nearbyCursor = -1;
  }

  public static void nd_guide_nearby_clear(SWIGTYPE_p_nd_guide_ctx c) {
    Guide guide = guide(c);
    synchronized (guide.nearby) {
      guide.nearby.clear();
    }
  }

  public static long nd_guide_config_get_length(SWIGTYPE_p_nd_guide_ctx c) {
    return guide(c).config.getBytes(StandardCharsets.UTF_8).length;
  }

  public static void nd_guide_config_get(SWIGTYPE_p_nd_guide_ctx c, byte[] buffer, int length) {
    byte[] bytes = guide(c).config.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(bytes, 0, buffer, 0, Math.min(length, bytes.length));
  }

  public static void ndd_guide_config_update(SWIGTYPE_p_nd_guide_ctx c, String json, int length) {
    guide(c).config = json;
  }

  public static void nd_guide_missing_info_iter_start(SWIGTYPE_p_nd_guide_ctx c, long now) {
  }

  public static String nd_guide_get_next_missing_beacon_info(SWIGTYPE_p_nd_guide_ctx c) {
    return null;
  }

  public static void nd_guide_missing_info_iter_end(SWIGTYPE_p_nd_guide_ctx c) {
  }

  public static void nd_guide_add_missing_beacon_info(SWIGTYPE_p_nd_guide_ctx c, String beaconId, String dataRef,
      long now, long expires) {
    guide(c).beaconDataRefs.put(beaconId, dataRef);
  }

  public static void nd_guide_add_eid_beacon_mapping(SWIGTYPE_p_nd_guide_ctx c, String uid, String beaconId, long added,
      long from, long expires) {
    guide(c).eidMappings.put(uid, beaconId);
  }

  public static int nd_guide_is_beacon_in_ndd(SWIGTYPE_p_nd_guide_ctx c, int id) {
    return 0;
  }

  public static void nd_guide_add_beacon_mappings(SWIGTYPE_p_nd_guide_ctx c, String path, long now) {
    Guide guide = guide(c);
    try {
      JSONObject file = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
      JSONArray mappings = file.getJSONArray("mappings");
      for (int i = 0; i < mappings.length(); i++) {
        guide.eidMappings.put(mappings.getJSONObject(i).getString("eid"), mappings.getJSONObject(i).getString("beacon"));
      }
      guide.eidValidUntil.merge(file.getString("beaconSpace"), file.getLong("to"), Math::max);
    } catch (IOException | JSONException e) {
      // not a mapping file: nothing added
    }
  }

  public static String nd_guide_get_beacon_data_ref(SWIGTYPE_p_nd_guide_ctx c, String id, long now) {
    return guide(c).beaconDataRefs.get(id);
  }

  public static void nd_guide_add_generated_eid_mappings(SWIGTYPE_p_nd_guide_ctx c, String token, String uid,
      short algorithm, String beaconSpace, long expires, long from, long to) {
  }

  public static void nd_guide_mapping_bulk_add_begin(SWIGTYPE_p_nd_guide_ctx c) {
  }

  public static void nd_guide_mapping_bulk_add_end(SWIGTYPE_p_nd_guide_ctx c) {
  }

  public static int nd_guide_has_valid_eid_mappings(SWIGTYPE_p_nd_guide_ctx c, String beaconSpace, long at, int margin) {
    Long until = guide(c).eidValidUntil.get(beaconSpace);
    return until != null && until >= at ? 1 : 0;
  }

  public static double nd_guide_get_grid_data_lat(SWIGTYPE_p_nd_guide_ctx c) {
    return 0;
  }

  public static double nd_guide_get_grid_data_lon(SWIGTYPE_p_nd_guide_ctx c) {
    return 0;
  }

  public static int nd_guide_get_grid_data_width(SWIGTYPE_p_nd_guide_ctx c) {
    return 0;
  }

  public static int nd_guide_get_grid_data_height(SWIGTYPE_p_nd_guide_ctx c) {
    return 0;
  }

  public static void nd_guide_get_grid_data_array(SWIGTYPE_p_nd_guide_ctx c, int[] array, int length) {
  }

  public static void nd_guide_set_tracking_config(SWIGTYPE_p_nd_guide_ctx c, nd_guide_tracking_config config) {
    guide(c).trackingConfig = config;
  }

  public static void nd_guide_set_tracking_location(SWIGTYPE_p_nd_guide_ctx c, double lat, double lon, float accuracy,
      int level, nd_guide_location_source source, long timestamp, String building) {
  }

  public static void nd_guide_write_and_reset_tracking_data(SWIGTYPE_p_nd_guide_ctx c) {
  }
}
