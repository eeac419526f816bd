package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.FlightDetailFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Flight status: the arrivals list that the web service gives, and a row's detail with its belt and car park. */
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
}
