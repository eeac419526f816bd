package com.evveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The map icon by a flight's gate, and its door: the terminal map pinned at the gate's or the door's point of the map data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaGateMapJobTest {

    @Test
    public void flightsGateOpensTheMapPinnedAtTheGate() throws Exception {
        Main main = EvveriaJobs.startMain();
        Fragment detail = EvveriaFlightJobsTest.scannedDeparture(main);
        // SQ322 leaves Terminal 3 from gate A15, check-in row 5: the route destinations hold both.
        TextView gate = detail.getView().findViewById(R.id.txtGateValue);
        EvveriaJobs.waitFor(() -> gate.getCompoundDrawables()[2] != null);
        assertEquals("A15", gate.getText().toString());
        TextView row = detail.getView().findViewById(R.id.txtCheckInRowValue);
        assertEquals("Row 5", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[2]);

        // The detail takes a tap only 2 s after the last one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        gate.performClick();
        LanleTorFragment map = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.experiences, LanleTorFragment.class);
        assertArrayEquals(new String[]{"gate-T3L2-transit-A15"}, map.getArguments().getStringArray("localRef"));
        EvveriaJobs.waitFor(() -> LanleTorFragment.destination);
        assertEquals("Gate A15", LanleTorFragment.destination.getTitle());
        assertEquals("t3", LanleTorFragment.destination.getBuildingReference());
    }

    @Test
    public void flightsDoorOpensTheMapPinnedAtTheDoor() throws Exception {
        Main main = EvveriaJobs.startMain();
        Fragment detail = EvveriaFlightJobsTest.scannedDeparture(main);
        // SQ322's drop-off door: door 5 of Terminal 3's departure hall (T3L2).
        TextView door = detail.getView().findViewById(R.id.txtDoorValue);
        EvveriaJobs.waitFor(() -> "Door 5".equals(door.getText().toString()));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        door.performClick();
        LanleTorFragment map = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.experiences, LanleTorFragment.class);
        assertArrayEquals(new String[]{"entrance-T3L2-entrance5"}, map.getArguments().getStringArray("localRef"));
        EvveriaJobs.waitFor(() -> LanleTorFragment.destination);
        assertEquals("Door 5", LanleTorFragment.destination.getTitle());
    }
}
