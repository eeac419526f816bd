package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.FlightDetailFragment;
import com.evveria.fragments.SearchByFlightNo;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Flight status: the arrivals list that the web service gives, a row's detail with its belt and car park, and the search by flight number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class FlightStatusJobTest {

    @Test
    public void arrivalRowOpensItsDetail() throws Exception {
        Main main = EvveriaJobs.startMain();
        ListView list = EvveriaJobs.openFlightList(main);
        // Row 0 is the list's search and tab header.
        View row = list.getAdapter().getView(1, null, list);
        String number = ((TextView) row.findViewById(R.id.lblFlight)).getText().toString();
        String belt = ((TextView) row.findViewById(R.id.lblBelt)).getText().toString();

        // The list takes a tap only 2 s after the last one (its clock starts at 0).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.performItemClick(row, 1, 1);
        Fragment detail = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.mainfrag, FlightDetailFragment.class);
        // The detail fills its fields from the web service's answer once its view is up.
        TextView shownNumber = detail.getView().findViewById(R.id.txtFlightNoValue);
        EvveriaJobs.waitFor(() -> number.equals(shownNumber.getText().toString()));
        assertEquals(belt, ((TextView) detail.getView().findViewById(R.id.txtBeltValue)).getText().toString());
        // The car park nearest the arrival hall, named as the web service names it ("Car Park 3B").
        assertTrue(((TextView) detail.getView().findViewById(R.id.txtCarParkValue)).getText().toString().matches("Car Park \\d[A-Z]"));
    }

    @Test
    public void flightNumberSearchListsTheNumbers() throws Exception {
        Main main = EvveriaJobs.startMain();
        ListView list = EvveriaJobs.openFlightList(main);
        // The list button of the list's header offers the searches by flight number, city and airline.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutFlightNo).performClick();
        SearchByFlightNo search = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.realtabcontent, SearchByFlightNo.class);
        // Each number of the schedule, code shares too, in each direction it flies, in order.
        ListView numbers = search.getView().findViewById(R.id.lstflightno);
        View first = numbers.getAdapter().getView(0, null, numbers);
        assertEquals("3K686 - Arrival", ((TextView) first.findViewById(R.id.lblName)).getText().toString());
    }
}
