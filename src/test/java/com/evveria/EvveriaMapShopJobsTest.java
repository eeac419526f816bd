/*
 * Drives the app under Robolectric through smart search, the shop and dine lists, a promotion's
 * detail and the shop sorter, checking each screen against the data the local web service and the
 * auto-update files provide. Each UI test starts Main with EvveriaJobs.startMain, moves through
 * the Home tab's child fragment manager by clicking the views a user would, and polls with waitFor
 * because replies arrive on other threads. The sort test calls ShopHelper directly and starts no
 * activity. The shownIn helper here narrows EvveriaJobs.shownIn to the Home tab's screens.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.PromotionDetailsFragment;
import com.evveria.fragments.ShopDineFragment;
import com.evveria.fragments.SmartSearchFragment;
import com.evveria.fragments.TerminalMapShopDetailsFragment;
import com.evveria.wshelper.WSHelper;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Smart search, shop and dine with its promotions, the terminal map and its routes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaMapShopJobsTest {

    /** The screen of a class once it shows in a container of the Home tab. */
    static <F extends Fragment> F shownIn(Main main, int container, Class<F> type) throws Exception {
        // Every container these tests look up lives in the Home tab's child fragment manager, so
        // callers pass only the container id and the fragment type.
        return EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), container, type);
    }

    @Test
    public void smartSearchFindsAShopAndOpensIt() throws Exception {
        Main main = EvveriaJobs.startMain();
        HomeFragment home = EvveriaJobs.home(main);
        // The search icon swaps SmartSearchFragment into realtabcontent; shownIn waits until it is
        // the shown fragment and its view exists.
        home.getView().findViewById(R.id.img_nav_search).performClick();
        SmartSearchFragment search = shownIn(main, R.id.realtabcontent, SmartSearchFragment.class);
        EditText field = search.getView().findViewById(R.id.txtSmartSearch);
        // A word that nothing holds gives the no-result line.
        field.setText("zeppelin");
        View none = search.getView().findViewById(R.id.tvNoResultFound);
        // The search goes to the web service off the main thread, so the test polls visibility
        // rather than checking it right after setText.
        EvveriaJobs.waitFor(() -> none.getVisibility() == View.VISIBLE);
        field.setText("orchid");
        ListView hits = search.getView().findViewById(R.id.lstSmartsearch);
        // Waiting for a count of exactly 1, not just an adapter, rules out the list still left
        // from the no-result search.
        EvveriaJobs.waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so the test builds it from the adapter for position
        // 0.
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        TerminalMapShopDetailsFragment shop = shownIn(main, R.id.realtabcontent, TerminalMapShopDetailsFragment.class);
        assertEquals("Orchid Boutique", ((TextView) shop.getView().findViewById(R.id.lblTitle)).getText().toString());
        // A service's hit opens its page.
        EvveriaJobs.homeScreens(main).popBackStackImmediate();
        // After the pop the back stack can give the screen a newly created view, so the field and
        // list are looked up again instead of reusing the earlier ones.
        SmartSearchFragment again = shownIn(main, R.id.realtabcontent, SmartSearchFragment.class);
        EditText word = again.getView().findViewById(R.id.txtSmartSearch);
        word.setText("money");
        ListView services = again.getView().findViewById(R.id.lstSmartsearch);
        // The check includes the row's title, because a count of 1 alone could still be the
        // earlier shop hit.
        EvveriaJobs.waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 1
                && ((TextView) services.getAdapter().getView(0, null, services).findViewById(R.id.title)).getText().toString().equals("Money Changer"));
        services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
        // A service hit opens TemplateWebViewFragment, whose top bar carries the service's name.
        com.evveria.fragments.TemplateWebViewFragment page = shownIn(main, R.id.realtabcontent, com.evveria.fragments.TemplateWebViewFragment.class);
        assertEquals("Money Changer", ((TextView) page.getView().findViewById(R.id.lblTopbar)).getText().toString());
    }

    @Test
    public void shopPromotionOpensItsDetail() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToShop();
        Fragment shops = shownIn(main, R.id.realtabcontent, ShopDineFragment.class);
        // The promotion list fills once the service replies; a count above 1 means at least one
        // offer sits below the header row.
        ListView promos = EvveriaJobs.waitFor(() -> {
            ListView l = shops.getView().findViewById(R.id.listShopPromo);
            return l.getAdapter() != null && l.getAdapter().getCount() > 1 ? l : null;
        });
        // Row 0 is the header with the tabs; each offer of the shops' data names its outlet. Offers of one
        // order keep the order of the shared list, which a terminal's promotion list reverses.
        assertEquals(3, promos.getAdapter().getCount());
        // The two offers' positions are not fixed, so the row is chosen by title: row 1 if it
        // holds the wanted offer, else row 2.
        int row = ((TextView) promos.getAdapter().getView(1, null, promos).findViewById(R.id.txtOfferTitle)).getText().toString()
                .equals("10% off orchid gifts") ? 1 : 2;
        View offer = promos.getAdapter().getView(row, null, promos);
        String title = ((TextView) offer.findViewById(R.id.txtOfferTitle)).getText().toString();
        assertEquals("10% off orchid gifts", title);
        assertEquals("Orchid Boutique", ((TextView) offer.findViewById(R.id.txtShopName)).getText().toString());
        // The offer's detail opens in frmShopContainer, the shop screen's own container, not in
        // realtabcontent.
        promos.performItemClick(offer, row, row);
        PromotionDetailsFragment detail = shownIn(main, R.id.frmShopContainer, PromotionDetailsFragment.class);
        assertEquals(title, ((TextView) detail.getView().findViewById(R.id.lblTitle)).getText().toString());
        assertEquals("10% off all orchid gift sets.", ((TextView) detail.getView().findViewById(R.id.lblDes)).getText().toString());
        // What its share text says of where the offer is: its outlet's terminal, place and area.
        assertEquals("\n\nLocation: Terminal 3, Departure Transit Lounge, Level 2, near Gate A15 (Transit Area)\n",
                org.robolectric.util.ReflectionHelpers.getField(detail, "locationToShare"));
    }

    @Test
    public void aShopSearchClearedBeforeItsReplyKeepsTheWholeList() throws Exception {
        Main main = EvveriaJobs.startMain();
        // This opens the shop screen and waits until the shop list holds at least row 1, so the
        // count taken next is of a filled list.
        EvveriaJobs.shopListRow(main, 1);
        ListView list = shownIn(main, R.id.realtabcontent, ShopDineFragment.class).getView().findViewById(R.id.listShop);
        int all = list.getAdapter().getCount();
        // txtSearch is a static field of ShopDineFragment. Setting the keyword and then clearing
        // it at once sends the keyword request before its reply arrives.
        ShopDineFragment.txtSearch.setText("boutique");
        ShopDineFragment.txtSearch.setText("");
        // The search's reply comes after the field was cleared: the list stays whole.
        EvveriaJobs.waitFor(() -> ShadowLog.getLogsForTag(WSHelper.class.getName()).stream()
                .anyMatch(l -> l.msg.contains("keyword=boutique&doc_type=shop") && l.msg.contains("response:")));
        // The count is compared only once WSHelper's log holds the reply for that keyword, so it
        // is taken after the reply came back.
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void dinePlaceDetailListsItsLocations() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).GoToDine();
        ShopDineFragment dines = shownIn(main, R.id.realtabcontent, ShopDineFragment.class);
        // Clicking txtShopList brings up the listShop outlet list that the wait below polls.
        dines.getView().findViewById(R.id.txtShopList).performClick();
        ListView list = EvveriaJobs.waitFor(() -> {
            ListView l = dines.getView().findViewById(R.id.listShop);
            return l.getAdapter() != null && l.getAdapter().getCount() > 1 ? l : null;
        });
        // Row 0 is the header, so the scan starts at 1. The loop has no upper bound and relies on
        // the outlet being in the list.
        int row = 1;
        while (!"Runway Coffee".equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lblShopName)).getText().toString()))
            row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The dine detail opens in frmShopContainer, the inner container of the shop and dine
        // screen.
        TerminalMapShopDetailsFragment dine = shownIn(main, R.id.frmShopContainer, TerminalMapShopDetailsFragment.class);
        // One row for each of its outlets, saying where it is.
        LinearLayout rows = dine.getView().findViewById(R.id.linLocation);
        // The outlet has two locations in the data, and each gets its own child row of
        // linLocation, in data order.
        assertEquals(2, rows.getChildCount());
        assertEquals("Arrival Hall, Level 1", ((TextView) rows.getChildAt(0).findViewById(R.id.lblDes)).getText().toString());
        assertEquals("Departure Transit Lounge, Level 2, near Gate A15", ((TextView) rows.getChildAt(1).findViewById(R.id.lblDes)).getText().toString());
    }

    @Test
    public void shopListIsSortedByName() {
        // Each map carries only the "name" key, which is the only value sortShoplist has to order
        // by here.
        java.util.ArrayList<java.util.HashMap<String, Object>> shops = new java.util.ArrayList<>();
        for (String name : new String[]{"Runway Coffee", "Gate 10 Kiosk", "Orchid Boutique", "Gate 9 Kiosk"}) {
            java.util.HashMap<String, Object> shop = new java.util.HashMap<>();
            shop.put("name", name);
            shops.add(shop);
        }
        StringBuilder names = new StringBuilder();
        for (java.util.HashMap<String, Object> shop : com.evveria.helpers.ShopHelper.sortShoplist(shops))
            names.append(shop.get("name")).append("; ");
        // Digits inside names compare by number value here: "Gate 9" comes before "Gate 10",
        // although a plain string comparison puts "Gate 10" first because '1' sorts before '9'.
        assertEquals("Gate 9 Kiosk; Gate 10 Kiosk; Orchid Boutique; Runway Coffee; ", names.toString());
    }
}
