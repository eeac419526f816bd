package com.evveria;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.evveria.activities.Main;
import com.evveria.fragments.ExperienceNearMeFragment;
import com.evveria.fragments.FlightDetailFragment;
import com.evveria.fragments.TerminalMapShopDetailsFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Experiences Near Me: the places the web service finds near the gate of a flight's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaNearMeJobTest {

    @Test
    public void placesNearTheFlightsGateOpenTheirDetail() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaFlightJobsTest.departingScan(main);
        EvveriaFlightJobsTest.scan(main, "DEPT", EvveriaFlightJobsTest.boardingPass("SIN", "LHR", "SQ", "0322"));
        Fragment summary = EvveriaJobs.waitFor(() -> {
            Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.scanfragment);
            return f instanceof FlightDetailFragment && f.getView() != null ? f : null;
        });
        GridView tiles = summary.getView().findViewById(R.id.lstInformations);
        int nearMe = EvveriaJobs.waitFor(() -> {
            for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getCount(); i++) {
                if ("nearme".equals(((Map<?, ?>) tiles.getAdapter().getItem(i)).get("type"))) return i;
            }
            return null;
        });
        tiles.performItemClick(null, nearMe, nearMe);

        // Gate A15 (Terminal 3, level 2): per kind, the places of its map nearest first.
        ListView list = EvveriaJobs.waitFor(() -> {
            Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.experiences);
            ListView l = f instanceof ExperienceNearMeFragment && f.getView() != null ? f.getView().findViewById(R.id.expNearMeList) : null;
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 1 ? l : null;
        });
        assertEquals("Orchid Boutique", ((Map<?, ?>) list.getAdapter().getItem(2)).get("shop_name"));
        assertEquals("Runway Coffee", ((Map<?, ?>) list.getAdapter().getItem(4)).get("dine_shop_name"));
        assertEquals("Slide", ((Map<?, ?>) list.getAdapter().getItem(6)).get("a_shop_name"));

        list.performItemClick(null, 2, 2);
        EvveriaJobs.waitFor(() -> EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.experiences) instanceof TerminalMapShopDetailsFragment);
    }
}
