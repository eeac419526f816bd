package com.evveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.utils.internal.Utils;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shop screen's "show on map": the terminal map of lanletor, hosted by evveria's Main: the pinned outlet is a point
 * of the map data, and the route to it from where the user stands is planned on the map data's paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaRouteJobTest {

    /**
     * The SDK's location service outlives the test: the next ones find the user unlocated, as before this one. The fake
     * location stops, and stays on so that no real source (GPS, network, beacons) is started on a finished test's app.
     */
    @After
    public void forgetTheUsersPosition() {
        FusedLocationProviderApi.Api.get().getFakeLocationSource().deactivate();
        ReflectionHelpers.setField(FusedLocationProviderApi.Api.get(), "userLocation", null);
    }

    /** The user stands by Merlion Chocolates in T3 (level 1), placed there by the indoor map SDK's fake location. */
    public static FusedLocationProviderApi placeTheUserInT3() {
        FusedLocationProviderApi locations = FusedLocationProviderApi.Api.get();
        locations.enableFakeLocation(true);
        locations.getFakeLocationSource().setLocation(Utils.toFakeLocation(new LatLng(1.36003, 103.988175), "t3", 0));
        locations.getFakeLocationSource().activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
            }

            @Override
            public void onAccuracyRadiusChanged(float radius) {
            }

            @Override
            public void onLocationTimeout() {
            }
        });
        return locations;
    }

    @Test
    public void shopsMapButtonPinsTheOutletAndPreviewsTheRouteFromTheUser() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The map's location dot animates without end: its frames then come only as the test's clock moves on.
        ShadowChoreographer.setPaused(true);
        FusedLocationProviderApi locations = placeTheUserInT3();
        EvveriaJobs.waitFor(locations::getUserLocation);
        // Row 0 is the header with the tabs, then the shops by name; the shop of one outlet pins that outlet.
        View row = EvveriaJobs.shopListRow(main, 3);
        assertEquals("Orchid Boutique", ((TextView) row.findViewById(R.id.lblShopName)).getText().toString());
        row.findViewById(R.id.ibtnLocation).performClick();
        LanleTorFragment map = EvveriaMapShopJobsTest.shownIn(main, R.id.frmShopContainer, LanleTorFragment.class);
        // The outlet's map and unit: the local ref the map data tags its point of interest with.
        assertArrayEquals(new String[]{"T3L2_B2-12"}, map.getArguments().getStringArray("localRef"));
        // The map data's point of interest of that ref becomes the route's destination.
        EvveriaJobs.waitFor(() -> LanleTorFragment.destination);
        assertEquals("Orchid Boutique", LanleTorFragment.destination.getTitle());
        assertEquals("t3", LanleTorFragment.destination.getBuildingReference());
        // With the user located, the map previews the route to the outlet at once; Go starts its directions.
        View sheet = map.getView().findViewById(R.id.fenrelio_map_bottom_sheet_container);
        assertEquals("43 m · 43 s", EvveriaJobs.waitFor(() -> text(sheet, R.id.preview_badge_description)));
        sheet.findViewById(R.id.get_directions_button).performClick();
        // The map's own step badge (with its stop button) shows the step.
        assertEquals("In 43 m, Continue", EvveriaJobs.waitFor(() -> text(map.getView(), R.id.my_step_badge_directions)));
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text == null || text.getText().length() == 0 ? null : text.getText().toString();
    }
}
