/*
 * Java-only imitation of the native geofencing calls, in which each context is a Context held in a
 * static map under a counter-issued handle that every call looks up. Circular fences are stored at
 * once; polygonal ones are built by a begin call, exterior and hole rings, then complete, which
 * files the pending fence under its id and replaces any fence with that id. Containment is
 * great-circle distance on the same floor for circles, and ray casting over rings of the matching
 * level, minus holes, for polygons. An evaluation first drops expired fences. It then compares
 * each fence's containment with its stored inside flag to queue entry and exit, plus one dwell per
 * stay. next_result steps a shared cursor through that queue, returning 0 while an item remains.
 * The iter calls reuse the same list and cursor, so starting either walk discards the other's
 * results.
 */
package com.fenrelio.sdk.internal.jni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SWIG geofencing module of the native library fenrelio-jni (not available),
 * written in Java: polygonal fences (exteriors minus holes, per level) and circular fences, each
 * with its transitions, loitering delay and expiration. An evaluation at a location reports entry
 * and exit against the state of the previous evaluation, and dwelling once a fence has been stayed
 * in for its loitering delay; an iteration lists the fences (at a location: those containing it).
 * Fences live as long as the context (the database path is not written).
 */
public class NativeGeofencing implements NativeGeofencingConstants {
  private static final double EARTH_RADIUS_M = 6371008.8;
  private static final AtomicLong NEXT_PTR = new AtomicLong(1);
  private static final Map<Long, Context> CONTEXTS = new ConcurrentHashMap<>();

  static final class Ring {
    final double[] latLon;
    final int level;

    Ring(double[] latLon, int nPoints, int level) {
      this.latLon = new double[nPoints * 2];
      System.arraycopy(latLon, 0, this.latLon, 0, nPoints * 2);
      this.level = level;
    }

    /** Ray casting in the lat/lon plane. */
    boolean contains(double lat, double lon) {
      boolean inside = false;
      int n = latLon.length / 2;
      for (int i = 0, j = n - 1; i < n; j = i++) {
        double yi = latLon[2 * i], xi = latLon[2 * i + 1];
        double yj = latLon[2 * j], xj = latLon[2 * j + 1];
        if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
          inside = !inside;
        }
      }
      return inside;
    }
  }

  static final class Fence {
    final String id;
    final int transitions;
    final int loiterMs;
    final long expiration;
    final String info;
    final List<Ring> exteriors = new ArrayList<>();
    final List<Ring> holes = new ArrayList<>();
    double lat, lon;
    float radius = -1;
    int floor;
    boolean inside;
    long enteredAt;
    boolean dwellReported;

    Fence(String id, int transitions, int loiterMs, long expiration, String info) {
      this.id = id;
      this.transitions = transitions;
      this.loiterMs = loiterMs;
      this.expiration = expiration;
      this.info = info;
    }

    boolean contains(double pLat, double pLon, int level) {
      if (radius >= 0) {
        return floor == level && distance(lat, lon, pLat, pLon) <= radius;
      }
      boolean in = false;
      for (Ring ring : exteriors) {
        if (ring.level == level && ring.contains(pLat, pLon)) {
          in = true;
          break;
        }
      }
      if (in) {
        for (Ring hole : holes) {
          if (hole.level == level && hole.contains(pLat, pLon)) {
            return false;
          }
        }
      }
      return in;
    }

    /** A positive expiration is the time in ms the fence expires at; 0 (no duration set) and -1 never expire. */
    boolean isExpired(long now) {
      return expiration > 0 && now >= expiration;
    }
  }

  static final class Result {
    final Fence fence;
    final int transition;

    Result(Fence fence, int transition) {
      this.fence = fence;
      this.transition = transition;
    }
  }

  static final class Context {
    final Map<String, Fence> fences = new LinkedHashMap<>();
    /** The caller's clock: the time of init or of the latest evaluation. */
    long now;
    Fence building;
    List<Result> results = new ArrayList<>();
    int cursor = -1;
  }

  private static Context ctx(SWIGTYPE_p_sp_geofence_ctx c) {
    return CONTEXTS.get(SWIGTYPE_p_sp_geofence_ctx.getCPtr(c));
  }

  /** Great-circle distance in metres. */
  static double distance(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
  }

  public static SWIGTYPE_p_sp_geofence_ctx sp_geofence_alloc() {
    long ptr = NEXT_PTR.getAndIncrement();
    CONTEXTS.put(ptr, new Context());
    return new SWIGTYPE_p_sp_geofence_ctx(ptr, false);
  }

  public static void sp_geofence_init(SWIGTYPE_p_sp_geofence_ctx c, String dbPath, long now, SWIGTYPE_p_sp_log log) {
    ctx(c).fences.clear();
    ctx(c).now = now;
  }

  public static void sp_geofence_remove(SWIGTYPE_p_sp_geofence_ctx c, String id) {
    ctx(c).fences.remove(id);
  }

  public static void sp_geofence_add_polygonal_begin(SWIGTYPE_p_sp_geofence_ctx c, String id, int transitions,
      int loiterMs, int flags, long expiration, String info) {
    ctx(c).building = new Fence(id, transitions, loiterMs, expiration, info);
  }

  public static void sp_geofence_add_polygonal_add_exterior(SWIGTYPE_p_sp_geofence_ctx c, double[] latLon, int nPoints, int level) {
    ctx(c).building.exteriors.add(new Ring(latLon, nPoints, level));
  }

  public static void sp_geofence_add_polygonal_add_hole(SWIGTYPE_p_sp_geofence_ctx c, double[] latLon, int nPoints, int level) {
    ctx(c).building.holes.add(new Ring(latLon, nPoints, level));
  }

  public static void sp_geofence_add_polygonal_complete(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    context.fences.put(context.building.id, context.building);
    context.building = null;
  }

  public static void sp_geofence_add_circular(SWIGTYPE_p_sp_geofence_ctx c, String id, int transitions, double lat,
      double lon, float radiusM, int floor, int loiterMs, int flags, long expiration, String info) {
    Fence fence = new Fence(id, transitions, loiterMs, expiration, info);
    fence.lat = lat;
    fence.lon = lon;
    fence.radius = radiusM;
    fence.floor = floor;
    ctx(c).fences.put(id, fence);
  }

  private static void dropExpired(Context context, long now) {
    for (Iterator<Fence> it = context.fences.values().iterator(); it.hasNext(); ) {
      if (it.next().isExpired(now)) {
        it.remove();
      }
    }
  }

  public static void sp_geofence_evaluation_begin(SWIGTYPE_p_sp_geofence_ctx c, long now, double lat, double lon,
      float accuracy, int level) {
    Context context = ctx(c);
    context.now = now;
    dropExpired(context, now);
    context.results = new ArrayList<>();
    context.cursor = -1;
    for (Fence fence : context.fences.values()) {
      boolean in = fence.contains(lat, lon, level);
      if (in && !fence.inside) {
        fence.inside = true;
        fence.enteredAt = now;
        fence.dwellReported = false;
        if ((fence.transitions & SP_GEOFENCE_TRANSITION_ENTRY) != 0) {
          context.results.add(new Result(fence, SP_GEOFENCE_TRANSITION_ENTRY));
        }
      } else if (!in && fence.inside) {
        fence.inside = false;
        if ((fence.transitions & SP_GEOFENCE_TRANSITION_EXIT) != 0) {
          context.results.add(new Result(fence, SP_GEOFENCE_TRANSITION_EXIT));
        }
      }
      if (in && !fence.dwellReported && now - fence.enteredAt >= fence.loiterMs
          && (fence.transitions & SP_GEOFENCE_TRANSITION_DWELLED_IN) != 0) {
        fence.dwellReported = true;
        context.results.add(new Result(fence, SP_GEOFENCE_TRANSITION_DWELLED_IN));
      }
    }
  }

  /** 0 while a result is available. */
  public static int sp_geofence_evaluation_next_result(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    return ++context.cursor < context.results.size() ? 0 : 1;
  }

  public static String sp_geofence_evaluation_result_get_identifier(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    return context.results.get(context.cursor).fence.id;
  }

  public static String sp_geofence_evaluation_result_get_info(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    return context.results.get(context.cursor).fence.info;
  }

  public static int sp_geofence_evaluation_result_get_transition(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    return context.results.get(context.cursor).transition;
  }

  public static void sp_geofence_evaluation_end(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    context.results = new ArrayList<>();
    context.cursor = -1;
  }

  public static void sp_geofence_iter_start(SWIGTYPE_p_sp_geofence_ctx c) {
    Context context = ctx(c);
    dropExpired(context, context.now);
    context.results = new ArrayList<>();
    for (Fence fence : context.fences.values()) {
      context.results.add(new Result(fence, fence.transitions));
    }
    context.cursor = -1;
  }

  public static void sp_geofence_iter_start_with_location(SWIGTYPE_p_sp_geofence_ctx c, double lat, double lon,
      float accuracy, int level) {
    Context context = ctx(c);
    dropExpired(context, context.now);
    context.results = new ArrayList<>();
    for (Fence fence : context.fences.values()) {
      if (fence.contains(lat, lon, level)) {
        context.results.add(new Result(fence, fence.transitions));
      }
    }
    context.cursor = -1;
  }

  public static int sp_geofence_iter_next(SWIGTYPE_p_sp_geofence_ctx c) {
    return sp_geofence_evaluation_next_result(c);
  }

  public static String sp_geofence_iter_get_identifier(SWIGTYPE_p_sp_geofence_ctx c) {
    return sp_geofence_evaluation_result_get_identifier(c);
  }

  public static String sp_geofence_iter_get_info(SWIGTYPE_p_sp_geofence_ctx c) {
    return sp_geofence_evaluation_result_get_info(c);
  }

  public static int sp_geofence_iter_get_transitions(SWIGTYPE_p_sp_geofence_ctx c) {
    return sp_geofence_evaluation_result_get_transition(c);
  }

  public static void sp_geofence_iter_end(SWIGTYPE_p_sp_geofence_ctx c) {
    sp_geofence_evaluation_end(c);
  }
}
