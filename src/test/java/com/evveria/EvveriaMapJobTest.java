package com.evveria;

import static org.junit.Assert.assertEquals;

import com.evveria.activities.Main;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.ShopDineFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The terminal map's route destinations, as the shop screen lists them for the route from and to fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaMapJobTest {

    @Test
    public void shopScreenListsEachOutletAsARouteDestination() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToShop();
        EvveriaMapShopJobsTest.shownIn(main, R.id.realtabcontent, ShopDineFragment.class);
        HashMap<String, Object> shop = EvveriaJobs.waitFor(() -> {
            for (HashMap<String, Object> d : HomeFragment.mRouteDestinations) {
                if ("Orchid Boutique".equals(d.get("shopname"))) return d;
            }
            return null;
        });
        // The outlet's map, unit and category from the places' data, each a destination the map can route to.
        assertEquals("T3L2", shop.get("mapName"));
        assertEquals("B2-12", shop.get("unitNo"));
        assertEquals("Gifts & Souvenirs", shop.get("caption"));
        assertEquals("6:00AM - 11:00PM", shop.get("hours"));
    }
}
