/*
 * Drives the Experiences Near Me screen of a flight's detail under Robolectric. Each test first
 * reaches a flight detail: a scanned departure, or an arrival that is saved to My Trips and
 * reopened from there. It then taps the near-me tile through openNearMe and reads the filled list
 * through nearMeList. Both helpers poll through EvveriaJobs.waitFor and return null until the
 * views and adapters exist, since the tiles and the list are filled from web service answers after
 * the screens open. Each list row is a map whose name key depends on the kind of place.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.ExperienceNearMeFragment;
import com.evveria.fragments.FlightDetailFragment;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.TerminalMapShopDetailsFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Experiences Near Me: the places the web service finds near the gate of a flight's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaNearMeJobTest {

    @Test
    public void placesNearTheFlightsGateOpenTheirDetail() throws Exception {
        Main main = EvveriaJobs.startMain();
        Fragment summary = EvveriaFlightJobsTest.scannedDeparture(main);
        openNearMe(summary);

        // Gate A15 (Terminal 3, level 2): per kind, the places of its map nearest first.
        ListView list = nearMeList(main);
        // Shops, dine outlets and activities keep their names under different keys, so each
        // position is read with the key of the kind it holds.
        assertEquals("Orchid Boutique", ((Map<?, ?>) list.getAdapter().getItem(2)).get("shop_name"));
        assertEquals("Runway Coffee", ((Map<?, ?>) list.getAdapter().getItem(4)).get("dine_shop_name"));
        assertEquals("Slide", ((Map<?, ?>) list.getAdapter().getItem(6)).get("a_shop_name"));

        // A null view is enough for the click: position 2 is passed as both position and id, the
        // same place asserted above.
        list.performItemClick(null, 2, 2);
        // The shop detail replaces the list in the same experiences container, so the wait checks
        // that container's shown fragment.
        EvveriaJobs.waitFor(() -> EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.experiences) instanceof TerminalMapShopDetailsFragment);
    }

    @Test
    public void anArrivalsDetailFindsThePlacesNearItsBelt() throws Exception {
        Main main = EvveriaJobs.startMain();
        // A device of its own at the web service, with the arrival in its My Trips.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("registration_token", "device-near-me").apply();
        // The home fragment is taken before any navigation because openMyTrips needs it later.
        HomeFragment home = EvveriaJobs.home(main);
        ListView flights = EvveriaJobs.openTomorrowsFlights(main);
        // Tomorrow's first arrival: SQ321 from London at 06:15, to belt 45 (Terminal 3, level 1).
        View row = flights.getAdapter().getView(1, null, flights);
        // Runs the main looper's tasks due within two seconds, so work the row posted has run
        // before it is clicked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        flights.performItemClick(row, 1, 1);
        Fragment detail = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.mainfrag, FlightDetailFragment.class);
        TextView save = detail.getView().findViewById(R.id.btnSave);
        // Saving asks for confirmation; only the dialog's positive button stores the flight.
        save.performClick();
        EvveriaFlightJobsTest.press(DialogInterface.BUTTON_POSITIVE);
        // The button's label turning to the remove text marks the save as done, so the My Trips
        // list opened next already has the arrival.
        EvveriaJobs.waitFor(() -> save.getText().toString().equals("Remove from My Trips"));

        Fragment trips = EvveriaFlightJobsTest.openMyTrips(main, home);
        ListView mine = trips.getView().findViewById(R.id.lstArrival);
        // Exactly one arrival is expected: the one saved above on this device's token.
        EvveriaJobs.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // A detail opened from My Trips lives in that fragment's own manager under myflight, not
        // in the home screens.
        Fragment mineDetail = EvveriaJobs.shownIn(trips.getFragmentManager(), R.id.myflight, FlightDetailFragment.class);
        openNearMe(mineDetail);
        // The near-me list still appears in the home screens' experiences container, as with the
        // departure.
        ListView list = nearMeList(main);
        assertEquals("Merlion Chocolates", ((Map<?, ?>) list.getAdapter().getItem(2)).get("shop_name"));
        assertEquals("Hawker Lane", ((Map<?, ?>) list.getAdapter().getItem(4)).get("dine_shop_name"));
    }

    /** Taps the Experience Near Me tile of a flight's detail. */
    static void openNearMe(Fragment detail) throws Exception {
        GridView tiles = detail.getView().findViewById(R.id.lstInformations);
        int nearMe = EvveriaJobs.waitFor(() -> {
            // With no adapter yet the loop body never runs and the poll returns null.
            for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getCount(); i++) {
                if ("nearme".equals(((Map<?, ?>) tiles.getAdapter().getItem(i)).get("type"))) return i;
            }
            return null;
        });
        // The tile's index is passed as both position and id.
        tiles.performItemClick(null, nearMe, nearMe);
    }

    /** The Experiences Near Me list once the web service's answer has filled it. */
    static ListView nearMeList(Main main) throws Exception {
        return EvveriaJobs.waitFor(() -> {
            Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.experiences);
            // The type and view checks skip a different screen, or one whose view is not yet
            // created.
            ListView l = f instanceof ExperienceNearMeFragment && f.getView() != null ? f.getView().findViewById(R.id.expNearMeList) : null;
            // More than one row is required, so a list holding a single row does not count as
            // filled yet.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 1 ? l : null;
        });
    }
}
