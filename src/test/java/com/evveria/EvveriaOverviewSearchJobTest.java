package com.evveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.MapOverallViewFragmentV2;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.lanletor.helpers.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The overview map's search: a shop of several outlets is searched there, and the outlet chosen is pinned on the terminal map; toilets and ATMs by terminal and level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaOverviewSearchJobTest {

    @Test
    public void shopOfSeveralOutletsIsSearchedOnTheOverviewMapAndPinned() throws Exception {
        Main main = EvveriaJobs.startMain();
        // A first start: the app reads the map's places as it starts (Application.onCreate), from the bundled route destinations.
        EvveriaJobs.waitFor(() -> MapUtils.metamap);
        View row = EvveriaJobs.shopListRow(main, 4);
        assertEquals("Sky Electronics", ((TextView) row.findViewById(R.id.lblShopName)).getText().toString());
        // On a device the window manager makes the window visible; the widget shows results only then.
        Object info = ReflectionHelpers.getField(main.getWindow().getDecorView(), "mAttachInfo");
        ReflectionHelpers.setField(info, "mWindowVisibility", View.VISIBLE);
        row.findViewById(R.id.ibtnLocation).performClick();
        MapOverallViewFragmentV2 map = EvveriaMapShopJobsTest.shownIn(main, R.id.frmShopContainer, MapOverallViewFragmentV2.class);
        PopupWindow popup = EvveriaJobs.waitFor(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() ? p : null;
        });
        // The search service's hit, one row for each of its outlets on the map.
        RecyclerView hits = popup.getContentView().findViewById(R.id.lst_features);
        java.util.Map<String, View> outlets = new java.util.HashMap<>();
        // The popup's list is refreshed in place as the search's answers come in.
        EvveriaJobs.waitFor(() -> {
            outlets.clear();
            for (int i = 0; i < hits.getChildCount(); i++) {
                View hit = hits.getChildAt(i);
                if (((TextView) hit.findViewById(R.id.txt_primary)).getText().toString().equals("Sky Electronics"))
                    outlets.put(((TextView) hit.findViewById(R.id.txt_secondary)).getText().toString(), hit);
            }
            return outlets.size() == 2;
        });
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("T2 - Level 2", "T1 - Level 1")), outlets.keySet());
        outlets.get("T1 - Level 1").performClick();
        LanleTorFragment pinned = EvveriaJobs.shownIn(map.getFragmentManager(), R.id.frmOverallMap, LanleTorFragment.class);
        assertArrayEquals(new String[]{"T1L1_016-012"}, pinned.getArguments().getStringArray("localRef"));
        // The map data's point of interest of that outlet becomes the route's destination.
        EvveriaJobs.waitFor(() -> LanleTorFragment.destination != null && LanleTorFragment.destination.getTitle().equals("Sky Electronics"));
        assertEquals("t1", LanleTorFragment.destination.getBuildingReference());
        // "toilet" (or "atm") lists them a terminal; the terminal's levels follow, and the level's one is pinned.
        android.widget.EditText search = map.getView().findViewById(R.id.map_search_view).findViewById(R.id.txt_search);
        for (String[] pick : new String[][]{{"toilet", "Toilets", "Level 2", "toilets-T1L2-transit-1"},
                {"atm", "Automated Teller Machine (ATM)", "Level 1", "atm-T1L1-public-1"}}) {
            search.requestFocus();
            search.setText(pick[0]);
            hit(popup, pick[1], "Terminal 1").performClick();
            hit(popup, pick[2], null).performClick();
            EvveriaJobs.waitFor(() -> pick[3].equals(LanleTorFragment.destination.getLocalRef()));
            assertArrayEquals(new String[]{pick[3]}, EvveriaJobs.shownIn(map.getFragmentManager(), R.id.frmOverallMap,
                    LanleTorFragment.class).getArguments().getStringArray("localRef"));
        }
    }

    /** The popup's row that shows the texts, once it shows. */
    static View hit(PopupWindow popup, String primary, String secondary) throws Exception {
        RecyclerView hits = popup.getContentView().findViewById(R.id.lst_features);
        return EvveriaJobs.waitFor(() -> {
            // Laid out a screen tall: the popup's own height may show only the first rows.
            hits.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            hits.layout(0, 0, 1080, 1920);
            for (int i = 0; i < hits.getChildCount(); i++) {
                TextView first = hits.getChildAt(i).findViewById(R.id.txt_primary), second = hits.getChildAt(i).findViewById(R.id.txt_secondary);
                if (first != null && first.getText().toString().equals(primary)
                        && (secondary == null || second.getText().toString().equals(secondary))) return hits.getChildAt(i);
            }
            return null;
        });
    }
}
