package com.evveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.ShopDineFragment;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop screen's "show on map": the terminal map of lanletor, hosted by evveria's Main: the pinned outlet is a point of the map data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaRouteJobTest {

    @Test
    public void shopsMapButtonPinsTheOutletsPointOfInterest() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToShop();
        ShopDineFragment shops = EvveriaMapShopJobsTest.shownIn(main, R.id.realtabcontent, ShopDineFragment.class);
        shops.getView().findViewById(R.id.txtShopList).performClick();
        ListView list = EvveriaJobs.waitFor(() -> {
            ListView l = shops.getView().findViewById(R.id.listShop);
            return l.getAdapter() != null && l.getAdapter().getCount() > 1 ? l : null;
        });
        // Row 0 is the header with the tabs; the shop of one outlet pins that outlet.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Orchid Boutique", ((TextView) row.findViewById(R.id.lblShopName)).getText().toString());
        row.findViewById(R.id.ibtnLocation).performClick();
        LanleTorFragment map = EvveriaMapShopJobsTest.shownIn(main, R.id.frmShopContainer, LanleTorFragment.class);
        // The outlet's map and unit: the local ref the map data tags its point of interest with.
        assertArrayEquals(new String[]{"T3L2_B2-12"}, map.getArguments().getStringArray("localRef"));
        // The map data's point of interest of that ref becomes the route's destination.
        EvveriaJobs.waitFor(() -> LanleTorFragment.destination);
        assertEquals("Orchid Boutique", LanleTorFragment.destination.getTitle());
        assertEquals("t3", LanleTorFragment.destination.getBuildingReference());
    }
}
