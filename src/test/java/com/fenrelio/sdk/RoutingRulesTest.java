package com.fenrelio.sdk;

import static com.fenrelio.sdk.FenrelioJobsTest.actions;
import static com.fenrelio.sdk.FenrelioJobsTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RouteStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.mapdata.MapDataServer;

/** Routing rules on the venue's walkable graph (stubs/data/mapdata/routes.json). */
@RunWith(RobolectricTestRunner.class)
public class RoutingRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FenrelioJobsTest.startSdk(app);
    }

    @Test
    public void accessibleRouteTakesTheElevatorInsteadOfTheEscalator() throws Exception {
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        FenrelioExample.routeInfo(app, at(2, 1, 0), at(8, 5, 1), true, FenrelioJobsTest.listener(response));
        FenrelioJobsTest.await(() -> response.get() != null);
        boolean elevator = false;
        for (RouteStep step : response.get().getRoutes().get(0).getSteps()) {
            elevator |= "go".equals(step.getAction()) && step.getTravelType().equals("elevator");
        }
        assertTrue(actions(response.get()).toString(), elevator);
    }

    @Test
    public void aDestinationOnTheSameCorridorNeedsNoTurn() throws Exception {
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        FenrelioExample.routeInfo(app, at(4, 1, 0), at(9, 1, 0), false, FenrelioJobsTest.listener(response));
        FenrelioJobsTest.await(() -> response.get() != null);
        assertEquals("[continue]", actions(response.get()).toString());
    }

    @Test
    public void aMissingRouteTileIsFetchedFromTheServiceWhenTheSolverNeedsIt() throws Exception {
        DirectionsApi.getInstance().clearRouteTileCache();
        AtomicReference<DirectionsResponse> response = new AtomicReference<>();
        FenrelioExample.routeInfo(app, at(4, 1, 0), at(9, 1, 0), false, FenrelioJobsTest.listener(response));
        FenrelioJobsTest.await(() -> response.get() != null);
        assertTrue(MapDataServer.requests().contains("GET /routes.sg2.indoor-maps.example/0"));
    }
}
