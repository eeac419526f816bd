/*
 * Drives the running app under Robolectric through the favourites, Explore and Guide screens by
 * tapping views, sending touch events and web-view links, then reading the rows back from the
 * adapters. Every test starts Main through EvveriaJobs and then waits for the fragment it expects
 * in a given container, so each step needs the screen that the step before it opened. names joins
 * the rows of the favourites list into one string for the asserts, and swipeAwayFirstRow removes a
 * favourite with a synthetic swipe. The two advisory tests rely on the travel advisory kept in
 * Prefs; one of them overwrites it before opening the Guide.
 */
package com.evveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.evveria.activities.Main;
import com.evveria.autoupdate.AutoupdateHelper;
import com.evveria.fragments.AirlineListFragment;
import com.evveria.fragments.ExploreChangiFragment;
import com.evveria.fragments.ExploreTabFragment;
import com.evveria.fragments.ItineraryDetailListFragment;
import com.evveria.fragments.ItineraryFragment;
import com.evveria.fragments.MyFavouriteFragment;
import com.evveria.fragments.MyNearByFragment;
import com.evveria.fragments.PassengerGuideDetailFragment;
import com.evveria.fragments.PassengerGuideFragment;
import com.evveria.fragments.ShopDineFragment;
import com.evveria.fragments.TemplateWebViewFragment;
import com.evveria.fragments.TerminalMapShopDetailsFragment;
import com.evveria.helpers.BookmarkDataHandler;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites: a shop or an experience added from its screen shows in My Favourites; a swipe removes it.
 * And the experiences and guide they come from: Explore's Things to Do lead from an itinerary to its
 * attraction; the Guide tab shows the web service's travel advisory, and its transit page the airlines with
 * transfer counters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaFavouritesJobTest {

    /** The names the favourites list shows. */
    private static String names(ListView list, int label) {
        // The names come from a fresh view the adapter makes for each position, not from the
        // list's children, so rows not laid out on screen count too.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a new row; the label id picks the TextView
            // with the name, because shop rows and experience rows use different ids.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(label);
            // The separator goes before every name except the first: rows A and B give "A, B", and
            // an empty list gives an empty string.
            names.append(names.length() == 0 ? "" : ", ").append(name.getText());
        }
        return names.toString();
    }

    /** Swipes the first row of the favourites list to the left and taps the action it shows. */
    private static void swipeAwayFirstRow(ListView list) throws Exception {
        // Waits until the list has laid out at least one child, because the touch coordinates come
        // from that row's bounds on screen.
        View row = EvveriaJobs.waitFor(() -> list.getChildAt(0));
        // The touch starts at the row's vertical middle, 10 px inside its right edge; for example,
        // top 0, height 100 and right 480 give y = 50 and x = 470.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        // A down event followed 50 ms later by a move 300 px to the left makes the swipe; no up
        // event is sent, and the popup is expected to show after the move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        // The action comes from the latest popup window that the application shadow recorded, so
        // the swipe must have opened one; the first child of its content is clicked.
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
    }

    @Test
    public void shopAddedFromItsScreenIsListedInFavouritesUntilRemoved() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToShop();
        // shownIn returns the fragment of the given class that is shown in the given container of
        // main.
        ShopDineFragment shops = EvveriaMapShopJobsTest.shownIn(main, R.id.realtabcontent, ShopDineFragment.class);
        // The shop screen opens on its offers; the offers' header holds the tab of the shop list.
        ListView promos = shops.getView().findViewById(R.id.listShopPromo);
        // The header appears only some time after the screen opens, so without this wait the click
        // on position 0 would not find the tab.
        EvveriaJobs.waitFor(() -> promos.getHeaderViewsCount() > 0);
        // For a list with headers, position 0 of the adapter is the header view itself, so this
        // click reaches the real tab.
        promos.getAdapter().getView(0, null, promos).findViewById(R.id.txtShopList).performClick();
        ListView list = shops.getView().findViewById(R.id.listShop);
        // More than one item is needed because position 0 is the header; a count of 1 would mean
        // no shops have loaded yet.
        EvveriaJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 0 is the header; the shops of the data follow by name.
        int row = 1;
        // The search starts at row 1 and has no upper bound, so the shop must be in the data.
        while (!"Orchid Boutique".equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lblShopName)).getText().toString()))
            row++;
        // performItemClick takes the row view, its position and an id; here the position is also
        // passed as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TerminalMapShopDetailsFragment shop = EvveriaMapShopJobsTest.shownIn(main, R.id.frmShopContainer, TerminalMapShopDetailsFragment.class);

        // Bookmarking shows a dialog, and its button opens My Favourites; the latest dialog is
        // that one.
        shop.getView().findViewById(R.id.btnBookmark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewMyFav).performClick();
        // The favourites screen takes the place of the shop detail in the same container.
        MyFavouriteFragment favourites = EvveriaMapShopJobsTest.shownIn(main, R.id.frmShopContainer, MyFavouriteFragment.class);
        ListView favs = favourites.getView().findViewById(R.id.lstFavourite);
        // A single name with no separator shows that the list holds only the bookmarked shop.
        assertEquals("Orchid Boutique", names(favs, R.id.lblShopName));

        swipeAwayFirstRow(favs);
        // Once the only row is gone, the empty-state text shows and the list itself is hidden.
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.txtNoResultFound).getVisibility());
        assertEquals(View.GONE, favs.getVisibility());
    }

    @Test
    public void experienceAddedFromItsPageIsListedInFavourites() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToPetalClouds("petal clouds");
        TemplateWebViewFragment page = EvveriaMapShopJobsTest.shownIn(main, R.id.realtabcontent, TemplateWebViewFragment.class);
        // A tap on the page's favourite link (href="bookmark" beside the auto-updated page), as the web view hands it on.
        WebView web = page.getView().findViewById(R.id.webView);
        // This is the URL that a link with href "bookmark" resolves to on a page in the info
        // folder of the auto-update directory.
        String link = "file://" + new File(new AutoupdateHelper().getAutoupdateDirectory(), "info/bookmark");
        // Calls the web view's client the way the web view would on a link tap, because no page is
        // rendered in the test.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewMyFav).performClick();
        // Unlike the shop flow, the favourites open in realtabcontent here, not in
        // frmShopContainer.
        MyFavouriteFragment favourites = EvveriaMapShopJobsTest.shownIn(main, R.id.realtabcontent, MyFavouriteFragment.class);
        ListView favs = favourites.getView().findViewById(R.id.lstFavourite);
        // Experience rows keep their name in lblName, not in the shop rows' lblShopName.
        assertEquals("Petal Clouds", names(favs, R.id.lblName));
    }

    @Test
    public void favouriteOfAPlaceTheDataNoLongerHoldsIsDropped() throws Exception {
        Main main = EvveriaJobs.startMain();
        // Stores two shop bookmarks directly through the handler before the screen opens; the
        // second name is one the test data does not hold.
        BookmarkDataHandler kept = new BookmarkDataHandler(main);
        kept.addShop("Orchid Boutique", "shop");
        kept.addShop("Closed Kiosk", "shop");
        EvveriaJobs.myChangi(main).getView().findViewById(R.id.layout_MyFavourite).performClick();
        MyFavouriteFragment favourites = EvveriaJobs.onMyChangi(main, MyFavouriteFragment.class);
        // Only the known shop is listed.
        assertEquals("Orchid Boutique", names(favourites.getView().findViewById(R.id.lstFavourite), R.id.lblShopName));
        // The stored list also keeps only that name, so opening the screen deletes the bookmark of
        // the missing place rather than just hiding it.
        assertArrayEquals(new String[]{"Orchid Boutique"}, kept.getAllShopList("shop"));
    }

    @Test
    public void thingsToDoLeadFromAnItineraryToItsAttraction() throws Exception {
        Main main = EvveriaJobs.startMain();
        // This tab's fragment is then found at index 2, and its child fragment manager holds the
        // Explore screens.
        main.findViewById(R.id.layout_tabScan).performClick();
        // The tab fragment and its view are created after the tap, so the lambda returns null
        // until both exist; nested screens live in the tab's child fragment manager, not in the
        // activity's.
        FragmentManager explore = EvveriaJobs.waitFor(() -> {
            Fragment tab = EvveriaJobs.tab(main, 2);
            return tab != null && tab.getView() != null ? tab.getChildFragmentManager() : null;
        });
        EvveriaJobs.shownIn(explore, R.id.realtabcontent, ExploreTabFragment.class).getView().findViewById(R.id.relExploreChangi).performClick();
        EvveriaJobs.shownIn(explore, R.id.scanfragment, ExploreChangiFragment.class).getView().findViewById(R.id.linChangiItinerary).performClick();
        ItineraryFragment things = EvveriaJobs.shownIn(explore, R.id.scanfragment, ItineraryFragment.class);
        // The auto-updated itineraries: the 2-3 hours tab shows first, below the tabs' header.
        ListView itineraries = things.getView().findViewById(R.id.listItinerary);
        // The count of 2 includes the tabs' header, so one itinerary row follows it.
        assertEquals(2, itineraries.getAdapter().getCount());
        // Position 1 is the first row after the header.
        View first = itineraries.getAdapter().getView(1, null, itineraries);
        assertEquals("Gardens of Terminal 3", ((TextView) first.findViewById(R.id.lblName)).getText().toString());
        itineraries.performItemClick(first, 1, 1);

        ItineraryDetailListFragment detail = EvveriaJobs.shownIn(explore, R.id.experiencesItinerary, ItineraryDetailListFragment.class);
        ExpandableListView stops = detail.getView().findViewById(R.id.listItineraryDetails);
        // Groups start collapsed; expanding group 0 puts its children into the flat list so the
        // child can be clicked.
        stops.expandGroup(0);
        // getPackedPositionForChild(0, 0) packs group 0 and child 0 into one long, and
        // getFlatListPosition turns that into the index among the visible rows; a blank view is
        // passed as the row.
        stops.performItemClick(new View(main), stops.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        TemplateWebViewFragment page = EvveriaJobs.shownIn(explore, R.id.experiences, TemplateWebViewFragment.class);
        // The top bar of the attraction's page names the stop that was clicked.
        assertEquals("Butterfly Garden", ((TextView) page.getView().findViewById(R.id.lblTopbar)).getText().toString());
    }

    /** The Guide tab's screens. */
    private static FragmentManager guide(Main main) throws Exception {
        // The Guide tab's fragment is then found at index 1; as with Explore, its screens live in
        // its child fragment manager.
        main.findViewById(R.id.layout_tabMyFlight).performClick();
        return EvveriaJobs.waitFor(() -> {
            Fragment tab = EvveriaJobs.tab(main, 1);
            return tab != null && tab.getView() != null ? tab.getChildFragmentManager() : null;
        });
    }

    @Test
    public void guideShowsTheWebServicesTravelAdvisory() throws Exception {
        Main main = EvveriaJobs.startMain();
        // Main keeps the advisory the web service answers at start.
        EvveriaJobs.waitFor(() -> !com.evveria.helpers.Prefs.getTravelAdvisory().isEmpty());
        FragmentManager guide = guide(main);
        // The guide's sections (this layout's guide has its detail pane beside them).
        EvveriaJobs.shownIn(guide, R.id.realtabcontent, PassengerGuideFragment.class).getView().findViewById(R.id.layoutTravelAdvisory).performClick();
        // In this layout the detail opens in passenger_detail_container, beside the sections.
        PassengerGuideDetailFragment advisory = EvveriaJobs.shownIn(guide, R.id.passenger_detail_container, PassengerGuideDetailFragment.class);
        assertEquals("Terminal 2 departure hall works: allow extra time.",
                ((TextView) advisory.getView().findViewById(R.id.tvTravelAdvisory)).getText().toString());
    }

    @Test
    public void guideLeavesOutAnAdvisoryTurnedOff() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The wait comes first so that Main's own write at start is done and cannot overwrite the
        // value set below.
        EvveriaJobs.waitFor(() -> !com.evveria.helpers.Prefs.getTravelAdvisory().isEmpty());
        // The stored advisory has since been turned off.
        com.evveria.helpers.Prefs.setTravelAdvisory("{\"results\":[{\"id\":1,\"msg\":\"Terminal 2 departure hall works: allow extra time.\","
                + "\"msg_zh\":\"\",\"url\":\"\",\"url_zh\":\"\",\"active\":false,\"timestamp\":\"2026-12-01T00:00:00\"}]}");
        FragmentManager guide = guide(main);
        EvveriaJobs.shownIn(guide, R.id.realtabcontent, PassengerGuideFragment.class).getView().findViewById(R.id.layoutTravelAdvisory).performClick();
        PassengerGuideDetailFragment advisory = EvveriaJobs.shownIn(guide, R.id.passenger_detail_container, PassengerGuideDetailFragment.class);
        // An advisory marked active false counts as none, so the default text shows instead of its
        // message.
        assertEquals("There are no travel advisories at the moment.",
                ((TextView) advisory.getView().findViewById(R.id.tvTravelAdvisory)).getText().toString());
    }

    @Test
    public void transitGuideListsTheAirlinesWithTransferCounters() throws Exception {
        Main main = EvveriaJobs.startMain();
        FragmentManager guide = guide(main);
        // Transit, beside the guide's sections: a passenger without a boarding pass picks the airline.
        View transit = EvveriaJobs.shownIn(guide, R.id.passenger_detail_container, MyNearByFragment.class).getView();
        transit.findViewById(R.id.txtNotBoardingPass).performClick();
        transit.findViewById(R.id.txt_airLine).performClick();
        // The airline list opens in frmPassengerGuide, not in the detail pane.
        ListView airlines = EvveriaJobs.shownIn(guide, R.id.frmPassengerGuide, AirlineListFragment.class).getView().findViewById(R.id.airLineList);
        // The airlines by name, after the list's header.
        assertEquals(2, airlines.getAdapter().getCount() - airlines.getHeaderViewsCount());
        // The first airline's adapter position is the one just past the headers.
        View first = airlines.getAdapter().getView(airlines.getHeaderViewsCount(), null, airlines);
        assertEquals("British Airways", ((TextView) first.findViewById(R.id.lblName)).getText().toString());
    }
}
