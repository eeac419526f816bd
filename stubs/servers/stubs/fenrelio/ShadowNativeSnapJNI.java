/*
 * Robolectric shadow that holds route points per handle in arrays sized at alloc and filled by
 * index. sp_snap_update picks the nearest point on the location's level, or on any level when the
 * route has none there, and returns 0 when it lies within max(accuracy, 15) metres, otherwise 1.
 * The getters read that nearest point. Distances add up great-circle legs from it to the next
 * point with a different step, or to the last point, and times divide those distances by 1.2 m/s.
 */
package stubs.fenrelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (Robolectric shadow) for the route snapper of the native library fenrelio-jni, which is
 * not available. A plain snapper: a location is put on the nearest route point of its level (any
 * level if the route has none there); it is on the route within max(accuracy, 15 m). Distances to
 * the next step and the goal run along the route points from there, times at walking speed.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeSnapJNI")
public class ShadowNativeSnapJNI {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Snap> SNAPS = new ConcurrentHashMap<>();
    private static final double WALKING_SPEED = 1.2;

    static final class Snap {
        final double[] lat, lon;
        final int[] level, step;
        int nearest;
        float distanceToRoute;

        Snap(int count) {
            lat = new double[count];
            lon = new double[count];
            level = new int[count];
            step = new int[count];
        }

        double along(int from, int to) {
            double d = 0;
            for (int i = from; i < to; i++) {
                d += distance(lat[i], lon[i], lat[i + 1], lon[i + 1]);
            }
            return d;
        }

        int nextStepIndex() {
            int i = nearest;
            while (i < step.length - 1 && step[i] == step[nearest]) i++;
            return i;
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Implementation
    protected static long sp_snap_alloc(int count) {
        long ptr = NEXT_PTR.getAndIncrement();
        SNAPS.put(ptr, new Snap(count));
        return ptr;
    }

    @Implementation
    protected static long sp_snap_init(long ctx, long log) {
        return ctx;
    }

    @Implementation
    protected static void sp_snap_free(long ctx) {
        SNAPS.remove(ctx);
    }

    @Implementation
    protected static int sp_snap_set_route_point(long ctx, int index, double lat, double lon, int level, int step) {
        Snap snap = SNAPS.get(ctx);
        snap.lat[index] = lat;
        snap.lon[index] = lon;
        snap.level[index] = level;
        snap.step[index] = step;
        return 0;
    }

    @Implementation
    protected static int sp_snap_update(long ctx, double lat, double lon, double accuracy, int level, long timestamp) {
        Snap snap = SNAPS.get(ctx);
        boolean levelOnRoute = false;
        for (int l : snap.level) levelOnRoute |= l == level;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < snap.lat.length; i++) {
            if (levelOnRoute && snap.level[i] != level) continue;
            double d = distance(lat, lon, snap.lat[i], snap.lon[i]);
            if (d < best) {
                best = d;
                snap.nearest = i;
            }
        }
        snap.distanceToRoute = (float) best;
        return best <= Math.max(accuracy, 15) ? 0 : 1;
    }

    @Implementation
    protected static float sp_snap_get_distance_to_route(long ctx) {
        return SNAPS.get(ctx).distanceToRoute;
    }

    @Implementation
    protected static double sp_snap_get_location_on_route_latitude(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return snap.lat[snap.nearest];
    }

    @Implementation
    protected static double sp_snap_get_location_on_route_longitude(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return snap.lon[snap.nearest];
    }

    @Implementation
    protected static int sp_snap_get_location_on_route_level(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return snap.level[snap.nearest];
    }

    @Implementation
    protected static float sp_snap_get_route_bearing_deg(long ctx) {
        Snap snap = SNAPS.get(ctx);
        int i = Math.min(snap.nearest, snap.lat.length - 2);
        if (i < 0) return 0;
        double dLon = Math.toRadians(snap.lon[i + 1] - snap.lon[i]);
        double lat1 = Math.toRadians(snap.lat[i]), lat2 = Math.toRadians(snap.lat[i + 1]);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return (float) ((bearing + 360) % 360);
    }

    @Implementation
    protected static int sp_snap_get_current_step(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return snap.step[snap.nearest];
    }

    @Implementation
    protected static float sp_snap_get_distance_to_next_step_m(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return (float) snap.along(snap.nearest, snap.nextStepIndex());
    }

    @Implementation
    protected static float sp_snap_get_time_to_next_step_s(long ctx) {
        return (float) (sp_snap_get_distance_to_next_step_m(ctx) / WALKING_SPEED);
    }

    @Implementation
    protected static float sp_snap_get_distance_to_goal_horizontal_m(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return (float) snap.along(snap.nearest, snap.lat.length - 1);
    }

    @Implementation
    protected static float sp_snap_get_distance_to_goal_segment_horizontal_m(long ctx) {
        return sp_snap_get_distance_to_goal_horizontal_m(ctx);
    }

    @Implementation
    protected static float sp_snap_get_straight_distance_to_goal_segment_m(long ctx, double lat, double lon) {
        Snap snap = SNAPS.get(ctx);
        int last = snap.lat.length - 1;
        return (float) distance(lat, lon, snap.lat[last], snap.lon[last]);
    }

    @Implementation
    protected static float sp_snap_get_time_to_goal_s(long ctx) {
        return (float) (sp_snap_get_distance_to_goal_horizontal_m(ctx) / WALKING_SPEED);
    }

    @Implementation
    protected static int sp_snap_get_distance_to_goal_levels(long ctx) {
        Snap snap = SNAPS.get(ctx);
        return Math.abs(snap.level[snap.lat.length - 1] - snap.level[snap.nearest]);
    }
}
