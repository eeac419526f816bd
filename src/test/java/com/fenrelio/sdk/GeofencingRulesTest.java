package com.fenrelio.sdk;

import static com.fenrelio.sdk.FenrelioJobsTest.at;
import static com.fenrelio.sdk.FenrelioJobsTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.geofence.GeofencingEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Geofence rules the jobs rest on: polygon rings and holes, levels, circles, and the transitions. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingRulesTest {
    private GeofencingApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FenrelioJobsTest.startSdk(app);
        api = new GeofencingApi(app, "rules-" + System.nanoTime());
    }

    /** A GeoJSON polygon of venue units (see FenrelioJobsTest.at): the ring, then its holes. */
    private static JSONObject polygon(double[][]... rings) throws Exception {
        StringBuilder json = new StringBuilder("{\"type\":\"Polygon\",\"coordinates\":[");
        for (int r = 0; r < rings.length; r++) {
            json.append(r > 0 ? ",[" : "[");
            for (int p = 0; p < rings[r].length; p++) {
                json.append(p > 0 ? "," : "").append('[').append(103.9890 + rings[r][p][0] * 1e-4).append(',')
                        .append(1.3600 + rings[r][p][1] * 1e-4).append(']');
            }
            json.append(']');
        }
        return new JSONObject(json.append("]}").toString());
    }

    private static double[][] square(double x0, double y0, double x1, double y1) {
        return new double[][]{{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}, {x0, y0}};
    }

    @Test
    public void polygonHitsInsideItsRingOnItsLevelButNotInItsHole() throws Exception {
        api.addGeofence(new Geofence.Builder().addPolygon(polygon(square(0, 0, 10, 6), square(4, 2, 6, 4)))
                .setLevelIndex(1).setRequestId("hall").build());
        assertEquals(List.of("hall"), ids(api.hitTest(at(2, 1, 1))));
        assertTrue(ids(api.hitTest(at(5, 3, 1))).isEmpty());
        assertTrue(ids(api.hitTest(at(2, 1, 0))).isEmpty());
        assertTrue(ids(api.hitTest(at(11, 1, 1))).isEmpty());
    }

    @Test
    public void circleHitsWithinItsRadiusOnItsFloor() {
        Location centre = at(5, 5, 0);
        api.addGeofence(new Geofence.Builder().setCircularRegion(centre.getLatitude(), centre.getLongitude(), 20)
                .setLevelIndex(0).setRequestId("kiosk").build());
        assertEquals(List.of("kiosk"), ids(api.hitTest(at(5, 6.5, 0))));
        assertTrue(ids(api.hitTest(at(5, 7, 0))).isEmpty());
        assertTrue(ids(api.hitTest(at(5, 5, 1))).isEmpty());
    }

    @Test
    public void walkingInAndOutGivesEnterDwellAndExitOnce() throws Exception {
        List<GeofencingEvent> events = new CopyOnWriteArrayList<>();
        api.addGeofenceListener(events::add);
        api.addGeofence(new Geofence.Builder().addPolygon(polygon(square(0, 0, 4, 4))).setLevelIndex(0)
                .setRequestId("shop").setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL).build());
        api.updateWithLocation(at(2, 2, 0));
        FenrelioJobsTest.await(() -> events.size() == 2);
        api.updateWithLocation(at(3, 3, 0));
        api.updateWithLocation(at(6, 3, 0));
        FenrelioJobsTest.await(() -> events.size() == 3);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, events.get(0).getGeofenceTransition());
        assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL, events.get(1).getGeofenceTransition());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, events.get(2).getGeofenceTransition());
        assertEquals("shop", events.get(2).getTriggeringGeofences().get(0).getRequestId());
    }
}
