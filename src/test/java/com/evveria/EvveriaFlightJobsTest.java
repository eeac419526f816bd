/*
 * Drives My Trips and the boarding-pass scans of the running app under Robolectric, and checks one
 * alerts row on its own. Scans never start a camera: scan waits for the start-for-result request
 * aimed at ScannerViewActivity, checks its SCAN_TYPE, and sends back a result that carries a code
 * built by boardingPass for tomorrow. The static helpers build on each other: scannedDeparture
 * runs departingScan, which opens My Trips first, and the gate-map tests reuse scannedDeparture.
 * addTomorrowsArrival stores a registration token of the test's choosing before adding a flight.
 * Dialogs are answered through press, which also runs the main looper so the work the click posted
 * gets done.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.activities.ScannerViewActivity;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.FlightDetailFragment;
import com.evveria.fragments.MyFlightMainFragment;
import com.evveria.fragments.PromotionDetailsFragment;
import com.evveria.fragments.PromotionListingFragment;
import com.evveria.fragments.ScanTransitFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** My flights, boarding-pass and transit scan: the flights a device follows at the web service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaFlightJobsTest {

    /** Presses a button of the dialog now showing. */
    static void press(int which) {
        // Uses the latest alert dialog the shadow recorded, so that dialog must already be showing
        // when press is called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Runs the work the click posted on the main looper, so callers see its result as soon as
        // press returns.
        ShadowLooper.idleMainLooper();
    }

    /** My Trips, as the home's link opens it. */
    static Fragment openMyTrips(Main main, HomeFragment home) throws Exception {
        home.GoToMyTrips();
        // My Trips is expected in realtabcontent of the home screens' fragment manager.
        return EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.realtabcontent, MyFlightMainFragment.class);
    }

    /** A boarding pass's bar code (IATA fixed fields) for a flight of tomorrow. */
    static String boardingPass(String from, String to, String carrier, String number) {
        // The day is taken in GMT+8 so that "tomorrow" follows that zone's calendar, not the
        // machine's; the pass carries only the day of the year, printed with three digits, so day
        // 45 becomes 045.
        int day = LocalDate.now(ZoneId.of("GMT+8")).plusDays(1).getDayOfYear();
        // Fixed width: the name is padded to 20 characters, then a literal block, the two airport
        // codes, the carrier padded to 3 and the number to 5, then the day; SIN, LHR, SQ, 0322 on
        // day 45 give "SINLHRSQ 0322 045".
        return String.format("M1%-20sEABC123 %s%s%-3s%-5s%03dY012A0001 100", "DOE/JANE", from, to, carrier, number, day);
    }

    /** The departing scan of My Trips, up to the scanner it starts. */
    static Fragment departingScan(Main main) throws Exception {
        Fragment trips = openMyTrips(main, EvveriaJobs.home(main));
        // This shows the scan chooser in the myflight container; its departing option then asks
        // main to start the scanner.
        trips.getView().findViewById(R.id.addFlightScheduleByScan).performClick();
        Fragment scan = EvveriaJobs.waitFor(() -> EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.myflight));
        scan.getView().findViewById(R.id.layoutDepartingPassenger).performClick();
        return scan;
    }

    /** SQ322's boarding pass through My Trips' departing scan: the flight's detail it opens. */
    static Fragment scannedDeparture(Main main) throws Exception {
        departingScan(main);
        // A departing pass from SIN to LHR; the flight's detail then opens in scanfragment.
        scan(main, "DEPT", boardingPass("SIN", "LHR", "SQ", "0322"));
        return EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.scanfragment, FlightDetailFragment.class);
    }

    /** The scanner's answer, as ScannerViewActivity hands it back once it has read a code. */
    static void scan(Main main, String type, String code) throws Exception {
        // Polls until a request for ScannerViewActivity comes up; getNextStartedActivityForResult
        // removes each entry it returns, so any other requests queued before it are dropped.
        ShadowActivity.IntentForResult started = EvveriaJobs.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(ScannerViewActivity.class.getName()) ? next : null;
        });
        // The type the screen asked for must match the leg being scanned, for example DEPT for a
        // departure.
        assertEquals(type, started.intent.getStringExtra("SCAN_TYPE"));
        // Sends the result back to main for the request's own intent, as the scanner would, with
        // the code under FLIGHT_MSG.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_TYPE", type).putExtra("FLIGHT_MSG", code));
    }

    @Test
    public void scannedBoardingPassAddsItsFlight() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The summary is the flight's detail, and the flight is now one of the device's.
        Fragment summary = scannedDeparture(main);
        TextView number = summary.getView().findViewById(R.id.txtFlightNoValue);
        // The number shows as carrier plus number without the zero padding: SQ and 0322 give
        // SQ322.
        EvveriaJobs.waitFor(() -> "SQ322".equals(number.getText().toString()));
        TextView save = summary.getView().findViewById(R.id.btnSave);
        // The label changes to "Remove from My Trips" only once the flight is saved, which shows
        // that it now belongs to the device.
        EvveriaJobs.waitFor(() -> save.getText().toString().equals("Remove from My Trips"));
        // The picture of its destination, London, from the CDN (public/destinations/LHR.jpg, 16x9).
        android.widget.ImageView picture = summary.getView().findViewById(R.id.destinationImage);
        // A width of 16 tells the destination picture apart from any other drawable the view shows
        // first.
        EvveriaJobs.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16);
        // Its Promotions tile lists the promotions of the flight's terminal; one opens with its terms.
        GridView tiles = summary.getView().findViewById(R.id.lstInformations);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // Clicks every tile whose item map has type "promotions", passing a null view.
            if ("promotions".equals(((Map<?, ?>) tiles.getAdapter().getItem(i)).get("type"))) tiles.performItemClick(null, i, i);
        }
        ListView promotions = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.experiences, PromotionListingFragment.class)
                .getView().findViewById(R.id.promotionList);
        java.util.Set<String> offers = new java.util.HashSet<>();
        // Starts at 1, leaving position 0 out of the offer titles.
        for (int i = 1; i < promotions.getAdapter().getCount(); i++) {
            offers.add(((TextView) promotions.getAdapter().getView(i, null, promotions).findViewById(R.id.txtOfferTitle)).getText().toString());
        }
        // A set is used because the offers may come in any order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Buy 2 get 1 free", "10% off orchid gifts")), offers);
        promotions.performItemClick(null, 1, 1);
        android.webkit.WebView terms = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.scanDetail, PromotionDetailsFragment.class)
                .getView().findViewById(R.id.webViewTnC);
        // Reads the HTML last loaded into the terms web view; it is also the failure message of
        // the assert.
        String shown = shadowOf(terms).getLastLoadDataWithBaseURL().data;
        // Either offer's terms pass, because the order of the rows is not fixed.
        assertTrue(shown, shown.contains("While stocks last.") || shown.contains("Not valid with other offers."));
    }

    @Test
    public void scannedFlightIsShared() throws Exception {
        Main main = EvveriaJobs.startMain();
        Fragment summary = scannedDeparture(main);
        TextView number = summary.getView().findViewById(R.id.txtFlightNoValue);
        EvveriaJobs.waitFor(() -> "SQ322".equals(number.getText().toString()));
        // Share offers the share targets, the calendar last, in a dialog of its own.
        summary.getView().findViewById(R.id.btnShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The share targets come in a dialog of their own, which must be showing.
        assertTrue(share.isShowing());
        GridView targets = share.findViewById(R.id.gridView_dialog);
        assertTrue(targets.getAdapter().getCount() > 0);
        // The calendar opens a new event at the flight's time (airport time, GMT+8), tomorrow.
        shadowOf(main).clearNextStartedActivities();
        // The calendar is the last target in the grid.
        targets.performItemClick(null, targets.getAdapter().getCount() - 1, 0);
        Intent event = shadowOf(main).getNextStartedActivity();
        // Formats the event's start in GMT+8 and compares it with tomorrow's date plus the
        // estimated time shown; an estimated 23:35 must give tomorrow followed by 23:35. If the
        // extra is missing, 0 is read, which gives the epoch and fails.
        java.text.SimpleDateFormat airport = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ENGLISH);
        airport.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        assertEquals(LocalDate.now(ZoneId.of("GMT+8")).plusDays(1) + " " + ((TextView) summary.getView().findViewById(R.id.txtEstimatedValue)).getText(),
                airport.format(new java.util.Date(event.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))));
    }

    @Test
    public void transitScanOfBothPassesShowsTheTransitOffers() throws Exception {
        Main main = EvveriaJobs.startMain();
        Fragment trips = openMyTrips(main, EvveriaJobs.home(main));
        trips.getView().findViewById(R.id.addFlightScheduleByScan).performClick();
        Fragment passes = EvveriaJobs.waitFor(() -> EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.myflight));
        // The transit option opens ScanTransitFragment in scanfragment, with separate inbound and
        // outbound legs.
        passes.getView().findViewById(R.id.layoutTransitPassenger).performClick();
        Fragment transit = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.scanfragment, ScanTransitFragment.class);
        // In from London at 06:15, out to London at 23:35: over five hours between them.
        transit.getView().findViewById(R.id.layoutInbound).performClick();
        // The inbound leg is an arrival into SIN, scanned as TRANSIT_ARRIVAL.
        scan(main, "TRANSIT_ARRIVAL", boardingPass("LHR", "SIN", "SQ", "0321"));
        TextView inbound = transit.getView().findViewById(R.id.txtInbound);
        // The inbound label must show SQ321 before the outbound leg is scanned.
        EvveriaJobs.waitFor(() -> inbound.getText().toString().contains("SQ321"));
        transit.getView().findViewById(R.id.layoutOutbound).performClick();
        scan(main, "TRANSIT_DEPARTURE", boardingPass("SIN", "LHR", "SQ", "0322"));

        // The summary opens once a leg is added; the one opened after the eligibility answer lists the transit offers first.
        GridView offers = EvveriaJobs.waitFor(() -> {
            // The summary can open more than once while legs are added, so the lambda keeps
            // reading scansecond until the first tile's type is "fst".
            Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.scansecond);
            GridView grid = f instanceof FlightDetailFragment && f.getView() != null ? f.getView().findViewById(R.id.lstInformations) : null;
            return grid != null && grid.getAdapter() != null
                    && "fst".equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("type")) ? grid : null;
        });
        // The second tile must then have type "ctp".
        assertEquals("ctp", ((Map<?, ?>) offers.getAdapter().getItem(1)).get("type"));
    }

    @Test
    public void passOfAFlightIntoSingaporeIsRefusedByTheDepartingScan() throws Exception {
        Main main = EvveriaJobs.startMain();
        departingScan(main);
        // A pass arriving at SIN, scanned as a departure.
        scan(main, "DEPT", boardingPass("LHR", "SIN", "SQ", "0321"));
        // The scan-again dialog, with its field to type the flight in.
        EvveriaJobs.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txtFlightNo) != null ? d : null;
        });
    }

    /** Tomorrow's first arrival added to My Trips from its detail, for a device of its own at the web service; its number. */
    static String addTomorrowsArrival(Main main, String device) throws Exception {
        // A device of its own at the web service: its My Trips holds only what this test adds.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("registration_token", device).apply();
        // Tomorrow's arrivals: none has landed yet, so any can be added.
        ListView list = EvveriaJobs.openTomorrowsFlights(main);
        // Reads the row at position 1 and keeps its flight number to compare later.
        View row = list.getAdapter().getView(1, null, list);
        String number = ((TextView) row.findViewById(R.id.lblFlight)).getText().toString();
        // Runs 2 s of main-looper time before the click on the row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.performItemClick(row, 1, 1);
        Fragment detail = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.mainfrag, FlightDetailFragment.class);
        TextView save = detail.getView().findViewById(R.id.btnSave);
        save.performClick();
        // Confirms the save dialog; the label then turns to "Remove from My Trips" once the flight
        // is saved.
        press(DialogInterface.BUTTON_POSITIVE);
        EvveriaJobs.waitFor(() -> save.getText().toString().equals("Remove from My Trips"));
        return number;
    }

    @Test
    public void flightAddedFromItsDetailShowsInMyTripsUntilRemoved() throws Exception {
        Main main = EvveriaJobs.startMain();
        HomeFragment home = EvveriaJobs.home(main);
        String number = addTomorrowsArrival(main, "device-my-trips");

        Fragment trips = openMyTrips(main, home);
        ListView mine = trips.getView().findViewById(R.id.lstArrival);
        // Exactly one saved flight is expected: the device token set by addTomorrowsArrival is the
        // test's own.
        EvveriaJobs.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        View saved = mine.getAdapter().getView(0, null, mine);
        assertEquals(number, ((TextView) saved.findViewById(R.id.lblFlight)).getText().toString());
        // An arrival is listed with the flow ARR.
        assertEquals("ARR", ((TextView) saved.findViewById(R.id.lblFlow)).getText().toString());

        // A long press offers to delete it; the list then comes back empty from the web service.
        mine.getOnItemLongClickListener().onItemLongClick(mine, saved, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        View none = trips.getView().findViewById(R.id.noflightList);
        EvveriaJobs.waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void flightRemovedFromItsDetailInMyTripsGoesBackToMyTrips() throws Exception {
        Main main = EvveriaJobs.startMain();
        HomeFragment home = EvveriaJobs.home(main);
        addTomorrowsArrival(main, "device-back-to-trips");
        Fragment trips = openMyTrips(main, home);
        ListView mine = trips.getView().findViewById(R.id.lstArrival);
        EvveriaJobs.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // The detail opens in myflight of My Trips' own fragment manager.
        Fragment detail = EvveriaJobs.shownIn(trips.getFragmentManager(), R.id.myflight, FlightDetailFragment.class);
        TextView save = detail.getView().findViewById(R.id.btnSave);
        EvveriaJobs.waitFor(() -> save.getText().toString().equals("Remove from My Trips"));
        save.performClick();
        // The removed notice's "Back to My Trips" closes the detail: My Trips shows.
        EvveriaJobs.waitFor(() -> "Back to My Trips".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the press myflight holds nothing, and realtabcontent still holds the same My Trips
        // fragment.
        assertEquals(null, EvveriaJobs.shown(trips.getFragmentManager(), R.id.myflight));
        assertEquals(trips, EvveriaJobs.shown(trips.getFragmentManager(), R.id.realtabcontent));
    }

    @Test
    public void flightAlertRowShowsItsFlight() throws Exception {
        // A plain FragmentActivity hosts the alerts fragment without starting Main; commitNow
        // creates the fragment's view at once.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.evveria.fragments.AlertsFragment alerts = new com.evveria.fragments.AlertsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alerts).commitNow();
        // Map.of gives an immutable map, so its entries are copied into a mutable HashMap.
        java.util.HashMap<String, Object> arrival = new java.util.HashMap<>(Map.of("flight", "SQ321", "flightno", "SQ321",
                "status", "Landed", "flow", "1", "city", "London", "display_belt", "42"));
        ListView list = alerts.getView().findViewById(R.id.lstAlerts);
        // The adapter is built directly with the single row and asked for its view, so the row is
        // checked on its own.
        View row = new com.evveria.adapter.AlerrtsListAdapter(alerts, new java.util.ArrayList<>(java.util.List.of(arrival)),
                new com.evveria.helpers.LocalizationHelper(host)).getView(0, null, list);
        assertEquals("SQ321", ((TextView) row.findViewById(R.id.txtFlightNo)).getText().toString());
        // The city is shown in upper case: London becomes LONDON.
        assertEquals("LONDON", ((TextView) row.findViewById(R.id.txtOrigin)).getText().toString());
        // The display_belt value fills the txtGate field.
        assertEquals("42", ((TextView) row.findViewById(R.id.txtGate)).getText().toString());
    }
}
