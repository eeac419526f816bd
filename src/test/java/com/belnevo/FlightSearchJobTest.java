package com.belnevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.FlightListAdapter;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.fragments.SearchFragment;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.FlightModel;
import com.lanletor.LanleTorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** A flight search typed on the search screen shows today's flights that the web service finds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class FlightSearchJobTest {

    /** The search screen, opened from the flights tab after the content sync has brought the airline list in. */
    private static SearchFragment search() throws Exception {
        // BelnevoJobsTest's start, with ButterKnife's clicks on (the date buttons are ButterKnife's).
        new BelnevoJobs2Test().start();
        BelnevoJobsTest.synced("airline.json");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("redirectTo", "flights"));
        ShadowLooper.idleMainLooper();
        Fragment flights = home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        flights.getView().findViewById(R.id.txt_search).performClick();
        ShadowLooper.idleMainLooper();
        return (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.root_layout);
    }

    /** A city picked from the suggestions shows the filter of the airlines that fly there. */
    @Test
    public void searchByCityShowsItsAirlineFilter() throws Exception {
        SearchFragment search = search();
        AutoCompleteTextView field = search.getView().findViewById(R.id.txt_search);
        field.setText("London");
        assertTrue(BelnevoJobsTest.await(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0));
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
        assertTrue(BelnevoJobsTest.await(() -> search.getView().findViewById(R.id.layout_filter_airline).getVisibility() == View.VISIBLE));
    }

    @Test
    public void searchByAirlineShowsTodaysFlights() throws Exception {
        SearchFragment search = search();

        AutoCompleteTextView field = search.getView().findViewById(R.id.txt_search);
        field.setText("SQ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Arrivals and departures come back on the client's threads; the list is redrawn on the main looper.
        RecyclerView list = search.getView().findViewById(R.id.rv_flight_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 200 && shown.size() < 14; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            shown = numbers(list);
        }
        // Every flight of the day that is SQ's or carries an SQ code share, in the order of their scheduled times.
        assertEquals(Arrays.asList("SQ321", "SQ918", "SQ217", "SQ224", "MH603", "NH801", "MH604",
                "LH778", "NH802", "SQ218", "SQ223", "SQ917", "SQ322", "LH779"), shown);
    }

    /** The detail of the flight of that number that the search list shows, opened from its row. */
    private static View detail(SearchFragment search, String number) throws Exception {
        RecyclerView list = search.getView().findViewById(R.id.rv_flight_list);
        assertTrue(BelnevoJobsTest.await(() -> numbers(list).contains(number)));
        BelnevoJobsTest.rows(list).stream().filter(r -> BelnevoJobsTest.text(r, R.id.flight_no).equals(number)).findFirst().get().performClick();
        assertTrue(BelnevoJobsTest.await(() -> BelnevoJobsTest.shown(search.getActivity(), R.id.frameSearchFlight) instanceof FlightDetailFragment));
        return BelnevoJobsTest.shown(search.getActivity(), R.id.frameSearchFlight).getView();
    }

    /** A flight two days ahead, picked on the calendar, shows its detail; its drop-off door opens the map on the door. */
    @Test
    public void flightTwoDaysAheadShowsItsDetailAndItsDoorOnTheMap() throws Exception {
        SearchFragment search = search();
        ((AutoCompleteTextView) search.getView().findViewById(R.id.txt_search)).setText("SQ322");
        search.getView().findViewById(R.id.search_calendar).performClick();
        LocalDate day = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(2);
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendar.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View detail = detail(search, "SQ322");
        assertEquals("SQ322", BelnevoJobsTest.text(detail, R.id.flight_no));
        assertEquals("3", BelnevoJobsTest.text(detail, R.id.terminal));
        assertEquals("A15", BelnevoJobsTest.text(detail, R.id.gate));
        assertEquals("Door 5", BelnevoJobsTest.text(detail, R.id.pickup_or_dropoff));
        assertTrue(BelnevoJobsTest.text(detail, R.id.btn_save_my_trip).endsWith("MY TRIPS"));

        // The detail takes a tap only 2 s after the last one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        detail.findViewById(R.id.layoutPickOrDrop).performClick();
        ShadowLooper.idleMainLooper();
        Fragment map = BelnevoJobsTest.shown(search.getActivity(), R.id.frameLayout);
        assertTrue(map instanceof LanleTorFragment);
        assertArrayEquals(new String[]{"entrance-T3L2-entrance5"}, map.getArguments().getStringArray("localRef"));
        assertTrue(BelnevoJobsTest.await(() -> LanleTorFragment.destination != null));
        assertEquals("Door 5", LanleTorFragment.destination.getTitle());
    }

    /** Yesterday's arrival has landed: its detail shows how far its bags are. */
    @Test
    public void landedArrivalShowsItsBagLine() throws Exception {
        SearchFragment search = search();
        ((AutoCompleteTextView) search.getView().findViewById(R.id.txt_search)).setText("SQ321");
        search.getView().findViewById(R.id.search_yesterday).performClick();
        View detail = detail(search, "SQ321");
        assertEquals("Last Bag", BelnevoJobsTest.text(detail, R.id.txtBagStatus));
    }

    /** A flight list made for a chosen date opens a tapped flight's detail on the flights page, as the page's own list does. */
    @Test
    @SuppressWarnings("unchecked")
    public void dateListOpensTheTappedFlightsDetail() throws Exception {
        new BelnevoJobs2Test().start();
        BelnevoJobsTest.synced("airline.json");
        HomeActivity home = BelnevoJobsTest.home("flights");
        Fragment flights = BelnevoJobsTest.shown(home, R.id.frameLayout);
        RecyclerView list = flights.getView().findViewById(R.id.rv_flight_list);
        assertTrue(BelnevoJobsTest.await(() -> BelnevoJobsTest.rows(list).stream().anyMatch(r -> !BelnevoJobsTest.text(r, R.id.flight_no).isEmpty())));
        // The page's flights, in a list built with the date-string constructor.
        java.lang.reflect.Field shown = FlightListAdapter.class.getDeclaredField("mFlightList");
        shown.setAccessible(true);
        FlightListAdapter byDate = new FlightListAdapter(home, flights.getFragmentManager(), Prefs.getTodayDate());
        byDate.setFlightList((ArrayList<FlightModel>) shown.get(list.getAdapter()), Prefs.getTodayDate(), false, "");
        list.setAdapter(byDate);
        View row = BelnevoJobsTest.rows(list).stream().filter(r -> !BelnevoJobsTest.text(r, R.id.flight_no).isEmpty()).findFirst().get();
        row.performClick();
        assertTrue(BelnevoJobsTest.await(() -> BelnevoJobsTest.shown(home, R.id.root_layout) instanceof FlightDetailFragment));
        assertEquals(BelnevoJobsTest.text(row, R.id.flight_no), BelnevoJobsTest.text(BelnevoJobsTest.shown(home, R.id.root_layout).getView(), R.id.flight_no));
    }

    /** The flight numbers of the list's rows, each drawn by its adapter. */
    private static List<String> numbers(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView number = holder.itemView.findViewById(R.id.flight_no);
            assertTrue(number.getText().length() > 0);
            out.add(number.getText().toString());
        }
        return out;
    }
}
