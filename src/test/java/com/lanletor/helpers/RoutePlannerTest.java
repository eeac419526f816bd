/*
 * Runs the route job end to end against a local map-data server under Robolectric. It starts the
 * SDK client, loads points of interest, asks RoutePlanner for a plan between two named ones, then
 * passes the plan's two end points to the directions API and checks the composed step texts. Each
 * SDK call answers through a callback that fills an AtomicReference or a list. waitFor polls that
 * holder while running the main looper, so each step waits on the result of the one before.
 */
package com.lanletor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.directions.DirectionsException;
import com.fenrelio.sdk.directions.DirectionsListener;
import com.fenrelio.sdk.directions.DirectionsRequest;
import com.fenrelio.sdk.directions.DirectionsResponse;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.directions.RouteStep;
import com.fenrelio.sdk.maps.defaults.DirectionsAssetHelper;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.utils.internal.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.mapdata.MapDataServer;

/** The map's route job: a plan between two points of interest of the map data, then its steps. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {

    @Test
    public void routeBetweenTwoPointsOfInterestIsGivenAsSteps() throws Exception {
        // Robolectric's clock starts near 1970, which would make the SDK take its empty meta store as fresh.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Started before the client so that the start and the meta load that follow have a server
        // to fetch from.
        MapDataServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The SDK fetches map data only over a fast network (Wi-Fi here).
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, marked available.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A holder, because the callback lambda cannot assign a local variable.
        AtomicReference<Boolean> started = new AtomicReference<>(false);
        FenrelioClient.getInstance().start(context, new FenrelioClient.StartConfig.Builder()
                .name("CHANGI_v151").apiKey("YOUR_FENRELIO_PRODUCTION_API_KEY").region("SEA2").build(),
                () -> started.set(true));
        // Blocks until the start callback fires. If it has not fired after about 10 s, the
        // assertion inside waitFor fails the test.
        waitFor(started::get);
        List<MetaFeature> pois = new ArrayList<>();
        MetaLoader.load(new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST).build(),
                result -> pois.addAll(result.getMetaFeatures()));
        // Waits only for a non-empty result. A load that answers with no features times out here
        // rather than failing in find.
        waitFor(() -> !pois.isEmpty());
        // find fails with the whole feature list in its message if a title is missing.
        MetaFeature coffee = find(pois, "Coffee Corner");
        MetaFeature vortex = find(pois, "Rain Vortex View");

        AtomicReference<RoutePlan> plan = new AtomicReference<>();
        // plan::set is the callback; the plan is read only after waitFor has seen it set.
        new RoutePlanner(context).createPlan(coffee, vortex, "Rain Vortex View", plan::set);
        waitFor(() -> plan.get() != null);
        assertEquals("Rain Vortex View", plan.get().name);
        // Both ends in the same building and zone: no transit or link-bridge stop, the destination is the only waypoint.
        assertEquals(1, plan.get().waypoints.size());

        // The request uses only the plan's origin and destination, each with the level
        // Utils.getLevelFromLocation gives it, so the plan's waypoints play no part in these
        // directions.
        DirectionsRequest request = new DirectionsRequest.Builder()
                .setSource(plan.get().origin.getLatitude(), plan.get().origin.getLongitude(),
                        Utils.getLevelFromLocation(plan.get().origin, 0), "origin")
                .addDestination(plan.get().destination.getLatitude(), plan.get().destination.getLongitude(),
                        Utils.getLevelFromLocation(plan.get().destination, 0), "destination")
                .build();
        AtomicReference<DirectionsResponse> directions = new AtomicReference<>();
        // onDirections only stores the response. An error or a cancellation throws AssertionError
        // instead of leaving waitFor to time out silently.
        DirectionsApi.getInstance().startCalculatingDirections(context, request, new DirectionsListener() {
            @Override
            public void onDirections(DirectionsResponse response) {
                directions.set(response);
            }

            @Override
            public void onDirectionsError(DirectionsException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onCancelled(DirectionsRequest req) {
                throw new AssertionError("cancelled");
            }
        });
        waitFor(() -> directions.get() != null);

        // Only the first route is checked.
        List<RouteStep> steps = directions.get().getRoutes().get(0).getSteps();
        assertFalse(steps.isEmpty());
        List<String> texts = new ArrayList<>();
        for (RouteStep step : steps) {
            // The SDK composer turns each step into display text. The collected list is used as
            // the assertion message if no step matches.
            texts.add(DirectionsAssetHelper.getComposer().compose(context, step));
        }
        // The coffee corner is on level 0 and the view point on level 1: one step takes the escalator up.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("Take the escalator to 1")));
        // Composes the whole response as well, checking only that some text comes back.
        assertNotNull(DirectionsAssetHelper.getComposer().compose(context, directions.get()));
    }

    /**
     * Linear search by exact title; the first match wins, and a miss throws AssertionError listing
     * every feature.
     */
    private static MetaFeature find(List<MetaFeature> features, String title) {
        for (MetaFeature feature : features) {
            if (title.equals(feature.getTitle())) {
                return feature;
            }
        }
        throw new AssertionError(title + " not in " + features);
    }

    /**
     * Polls up to 200 times: each round runs the due main-looper tasks, then sleeps 50 ms, giving
     * about 10 s at most. A condition already true returns without running the looper. The final
     * assertTrue evaluates the condition once more, so a result that lands during the last sleep
     * still passes.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }
}
