package com.belnevo;

import static com.belnevo.BelnevoJobsTest.await;
import static com.belnevo.BelnevoJobsTest.home;
import static com.belnevo.BelnevoJobsTest.shown;
import static com.belnevo.BelnevoJobsTest.signIn;
import static com.belnevo.BelnevoJobsTest.rows;
import static com.belnevo.BelnevoJobsTest.synced;
import static com.belnevo.BelnevoJobsTest.text;
import static com.belnevo.BelnevoJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.helpers.Prefs;
import com.lanletor.helpers.MapUtils;
import com.lanletor.routechooser.RouteChooserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More of belnevo's jobs from its own screens, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoJobs2Test {

    @Before
    public void start() throws Exception {
        new BelnevoJobsTest().start();
        // ButterKnife takes one click per main-loop turn; a test that ends before that turn leaves clicks off.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** A scanned boarding pass of a departing flight is looked up and added to My Trips. */
    @Test
    public void boardingPassScanAddsTheFlight() throws Exception {
        HomeActivity home = home("flights");
        shown(home, R.id.frameLayout).getView().findViewById(R.id.layout_scan).performClick();
        ShadowLooper.idleMainLooper();
        shown(home, R.id.root_layout).getView().findViewById(R.id.layoutDepartingPassenger).performClick();
        assertTrue(await(() -> shadowOf(home).peekNextStartedActivity() != null));
        // The scanner (a camera device) hands back the pass's bar code: IATA BCBP, day of year at 44.
        LocalDate day = LocalDate.now().plusDays(1).getYear() == LocalDate.now().getYear() ? LocalDate.now().plusDays(1) : LocalDate.now();
        String pass = String.format("M1%-20sE%-7sSINFRALH 0779 %03dY012A0001 100", "TAN/MEI", "XYZ123", day.getDayOfYear());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_TYPE", "DEPT").putExtra("FLIGHT_MSG", pass));
        assertTrue(await(() -> Prefs.getMyFlight().contains("\"LH779\"")));
    }

    /** The screen's menu item, as MenuActivity hands it back to the profile screen. */
    static void menu(MyProfileActivity profile, String redirectTo) {
        profile.findViewById(R.id.btnMenu).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("redirectTo", redirectTo));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list's row as laid out on the screen. */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rewards main screen of a signed-in member, from the profile menu. */
    static MyProfileActivity rewards(String email, String password) throws Exception {
        MyProfileActivity profile = signIn(email, password);
        menu(profile, "cr");
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMainFragment));
        return profile;
    }

    /** The list's first row once the list shows rows of that adapter. */
    static View firstRow(ListView list, Class<?> adapter) throws Exception {
        assertTrue(await(() -> {
            android.widget.ListAdapter a = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                    ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            return adapter.isInstance(a) && a.getCount() > 0;
        }));
        return list.getAdapter().getView(0, null, list);
    }

    /** A member redeems an e-voucher on the rewards screens; the web service takes its points off. The main screen shows the way to the next tier. */
    @Test
    public void redeemLowersThePoints() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        // the Gold member's line to the next tier, set once the tier's animation has started
        TextView nextTier = shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtQualificationAmt);
        assertTrue(await(() -> nextTier.getText().toString().startsWith("You are on your way to Platinum!\nSpend S$")));
        // the year's points and the day they expire (rewards.json: 2027-03-31)
        TextView expiry = (TextView) bound(shown(profile, R.id.frameLayout), "txtCurrentExpireDate");
        assertTrue(await(() -> expiry.getText().toString().equals("Valid till 31 March 2027")));
        int before = Integer.parseInt(Prefs.getCRPoints().replace(",", ""));
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtRedeem).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.fragments.CRRedeemMyPoints));
        RecyclerView grid = shown(profile, R.id.frameLayout).getView().findViewById(R.id.rvRedeemCategories);
        tap(grid, 1);
        tap(grid, 0);
        View detail = shown(profile, R.id.frmCRRedeem).getView();
        int price = Integer.parseInt(((TextView) detail.findViewById(R.id.tvPointsRequired)).getText().toString());
        detail.findViewById(R.id.btnRedeem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(await(() -> Integer.parseInt(Prefs.getCRPoints().replace(",", "")) == before - price));
    }

    /** My Rewards lists the member's e-vouchers: to use, with their validity, and used, with the day (rewards.json). */
    @Test
    public void myRewardsListsTheEVouchers() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.layoutMyRewards).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMyRewardsFragment));
        Fragment myRewards = shown(profile, R.id.frameLayout);
        ListView list = (ListView) bound(myRewards, "lvCRMyAccount");
        assertEquals("Valid until 01 May 2029", text(firstRow(list, com.belnevo.changirewards.adapter.CREVoucherAdapter.class), R.id.tvValidTill));
        ((android.support.design.widget.TabLayout) bound(myRewards, "tabs")).getTabAt(1).select();
        assertEquals("Redeemed 10 Jan 2026 | Runway Coffee",
                text(firstRow(list, com.belnevo.changirewards.adapter.CREVoucherHistoryAdapter.class), R.id.tvDate));
    }

    /** My Rewards opened with no rewards data kept on the phone: it still lists the member's e-vouchers. */
    @Test
    public void myRewardsOpensWithoutKeptRewardsData() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        // the rewards screen's own refresh, asked as it showed, is in before the kept data goes
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        Prefs.setCrOfflineData("");
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.layoutMyRewards).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMyRewardsFragment));
        ListView list = (ListView) bound(shown(profile, R.id.frameLayout), "lvCRMyAccount");
        assertEquals("Valid until 01 May 2029", text(firstRow(list, com.belnevo.changirewards.adapter.CREVoucherAdapter.class), R.id.tvValidTill));
    }

    /** The rewards screen's e-card button shows the member's card. */
    @Test
    public void eCardOpens() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        bound(shown(profile, R.id.frameLayout), "layoutScanECard").performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRECardFragment));
    }

    /** Back on the card from the rewards page that its link opens, and then off it: the screen's brightness is its own again. */
    @Test
    public void eCardGivesTheBrightnessBack() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        float before = profile.getWindow().getAttributes().screenBrightness;
        bound(shown(profile, R.id.frameLayout), "layoutScanECard").performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRECardFragment));
        TextView howTo = shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtHowToUseDetails);
        ((android.text.Spanned) howTo.getText()).getSpans(0, howTo.length(), android.text.style.ClickableSpan.class)[0].onClick(howTo);
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMyRewardsFragment));
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRECardFragment);
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMainFragment);
        assertEquals(before, profile.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** The member's name opens My Information, which shows the vehicle the member gave (rewards.json). */
    @Test
    public void myInformationShowsTheVehicle() throws Exception {
        MyProfileActivity profile = rewards("alice@example.com", "Passw0rd!");
        bound(shown(profile, R.id.frameLayout), "txtName").performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.fragments.CRMyInformationFragment));
        TextView vehicle = (TextView) bound(shown(profile, R.id.frameLayout), "edVehicle");
        assertTrue(await(() -> vehicle.getText().toString().equals("SGX1234A")));
    }

    /** With the travel tier on in the menu (the CDN's "crt" row), the rewards screen's Travel button gives its note, then its page. */
    @Test
    public void travelTierButtonOpensItsPage() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        assertTrue(await(() -> Prefs.getCRTMaintenanceStatus() == 1));
        menu(profile, "cr");
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMainFragment));
        Fragment main = shown(profile, R.id.frameLayout);
        // the two buttons show once the web service has answered for the member's travel tier
        assertTrue(await(() -> bound(main, "twoButtonLayout").getVisibility() == View.VISIBLE));
        bound(main, "layoutCRT").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlert).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.fragments.WebViewWithCookiesFragment));
    }

    /** Each screen asks the web service whether the chatbot is on; the next screen shows it so. */
    @Test
    public void chatbotFollowsItsFlag() throws Exception {
        RootActivity.chatbotStatusHide = "1";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(await(() -> "0".equals(RootActivity.chatbotStatusHide)));
        home.findViewById(R.id.btnMyProfile).performClick();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnChatBot).getVisibility());
        assertTrue(profile.findViewById(R.id.btnChatBot).isEnabled());
    }

    /** Smart search from home lists the places that the web service finds for the word typed. */
    @Test
    public void smartSearchFindsPlaces() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shown(home, R.id.frameLayout).getView().findViewById(R.id.txtSearch).performClick();
        ShadowLooper.idleMainLooper();
        View search = shown(home, R.id.frameLayout).getView();
        ((TextView) search.findViewById(R.id.txtSmartSearch)).setText("garden");
        ListView results = search.findViewById(R.id.lstSmartsearch);
        assertTrue(await(() -> texts(results).containsAll(Arrays.asList("Butterfly Garden", "Sunflower Garden"))));
        // Each hit opens its own page.
        synced("attraction.json");
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            results.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            assertEquals(text(results.getAdapter().getView(i, null, results), R.id.title), shown(home, R.id.frameLayout).getArguments().getString("name"));
            home.getSupportFragmentManager().popBackStackImmediate();
        }
        // The toilets of every terminal are one hit (beside the shop of toiletries).
        ((TextView) search.findViewById(R.id.txtSmartSearch)).setText("toilet");
        assertTrue(await(() -> java.util.Collections.frequency(texts(results), "Toilets") == 1));
        // A service's hit opens its page.
        ((TextView) search.findViewById(R.id.txtSmartSearch)).setText("hotel");
        assertTrue(await(() -> results.getAdapter().getCount() == 1 && texts(results).contains("Transit Hotel")));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(await(() -> shown(home, R.id.frameLayout) instanceof com.belnevo.fragments.TemplateWebViewFragment));
        assertTrue(await(() -> pageFile(shown(home, R.id.frameLayout)).getName().equals("transit_hotel.html") && pageFile(shown(home, R.id.frameLayout)).length() > 0));
    }

    /** The texts of a list's rows, each drawn by its adapter. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A member's iShopChangi orders come from the web service, and an order opens with its details. */
    @Test
    public void iShopChangiOrders() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        menu(profile, "isc");
        View isc = shown(profile, R.id.frameLayout).getView();
        assertTrue(await(() -> {
            RecyclerView orders = view(isc, R.id.recyclerOrders, RecyclerView.class);
            return orders != null && rows(orders).stream().anyMatch(r -> text(r, R.id.txtOrderNo).equals("ISC10002"));
        }));
        RecyclerView orders = view(isc, R.id.recyclerOrders, RecyclerView.class);
        List<View> shownRows = rows(orders);
        for (int i = 0; i < shownRows.size(); i++) {
            if (text(shownRows.get(i), R.id.txtOrderNo).equals("ISC10002")) tap(orders, i);
        }
        assertTrue(await(() -> view(isc, R.id.txtOrderno, TextView.class) != null
                && view(isc, R.id.txtOrderno, TextView.class).getText().toString().equals("ISC10002")));
    }

    /** The free-wifi page opens from the copy that content sync brought in from the CDN. */
    @Test
    public void webPageOpensTheSyncedCopy() throws Exception {
        synced("shop-nd.json");
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "autoupdate/info/internet_connection.html");
        assertTrue(await(() -> page.length() > 0));
        org.robolectric.android.controller.ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        home.findViewById(R.id.btnMenu).performClick();
        shadowOf(home).getNextStartedActivity();
        // Paused, the page shows as loaded, before the script call of its resume.
        screen.pause();
        shadowOf(home).callOnActivityResult(HomeActivity.MENU_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("redirectTo", "get_free_wifi"));
        home.getSupportFragmentManager().executePendingTransactions();
        android.webkit.WebView web = shown(home, R.id.frameLayout).getView().findViewById(R.id.webView);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    /** A help page of the contact screen opens the copy that content sync brought in from the CDN. */
    @Test
    public void helpPageLoadsItsText() throws Exception {
        synced("shop-nd.json");
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "autoupdate/info/sa_travel.html");
        assertTrue(await(() -> page.length() > 0));
        HomeActivity home = home("contact");
        shown(home, R.id.frameLayout).getView().findViewById(R.id.btnChildren).performClick();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = shown(home, R.id.frameLayout).getView().findViewById(R.id.webView);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(java.nio.file.Files.readAllBytes(page.toPath()), java.nio.charset.StandardCharsets.UTF_8)
                .contains("<h1>Travelling with Children</h1>"));
    }

    /** Airport Guide > Arriving > Immigration & Customs' first button loads the synced arriving_immigration.html. */
    @Test
    public void guidePageLoadsItsText() throws Exception {
        synced("shop-nd.json");
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "autoupdate/info/arriving_immigration.html");
        assertTrue(await(() -> page.length() > 0));
        HomeActivity home = home("airport_guide");
        ((ViewGroup) shown(home, R.id.frameLayout).getView().findViewById(R.id.buttonContainer)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        View immigration = ((ViewGroup) shown(home, R.id.frameLayout).getView().findViewById(R.id.guideListContainer)).getChildAt(0);
        ((ViewGroup) immigration.findViewById(R.id.buttonContainer)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = shown(home, R.id.frameLayout).getView().findViewById(R.id.webView);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    /** The iShopChangi guide's FAQ link opens the page that the web service's link list names (home fetched it as it started). */
    @Test
    public void iShopChangiGuideLinkOpens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(await(() -> !Prefs.getDynamicUrlList().isEmpty()));
        home.findViewById(R.id.btnMenu).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("redirectTo", "isc"));
        ShadowLooper.idleMainLooper();
        TextView faq = view(shown(home, R.id.frameLayout).getView(), R.id.txtViewFAQ, TextView.class);
        ((android.text.Spanned) faq.getText()).getSpans(0, faq.length(), android.text.style.ClickableSpan.class)[0].onClick(faq);
        assertEquals("http://127.0.0.1:" + stubs.web.WebApiServer.PORT + "/cdn/public/ishopchangi/faq.html",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Explore's Your Itinerary, then its choice (DILayout: plan one; PILayout: Customised). */
    static HomeActivity yourItinerary(String choice) throws Exception {
        HomeActivity home = home("explore");
        assertTrue(await(() -> HomeActivity.dynamicItineraryItemList.size() > 2));
        bound(shown(home, R.id.frameLayout), "createDI").performClick();
        ShadowLooper.idleMainLooper();
        bound(shown(home, R.id.frameLayout), choice).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** A layover plan answered on the explore screen is the web service's stops, pinned on the terminal map. */
    @Test
    public void itineraryIsPinnedOnTheMap() throws Exception {
        HomeActivity home = yourItinerary("DILayout");
        Fragment di = shown(home, R.id.frameLayout);
        ((ViewGroup) bound(di, "containerAnswers")).getChildAt(0).performClick();
        ((android.widget.SeekBar) bound(di, "seekBar")).setProgress(1);
        bound(di, "btn_continue").performClick();
        ((android.widget.RadioButton) bound(di, "rdoTerminal3")).setChecked(true);
        bound(di, "btn_continue").performClick();
        android.widget.AdapterView<?> interests = (android.widget.AdapterView<?>) bound(di, "gridViewAnswers");
        for (int i = 0; i < 3; i++) interests.getAdapter().getView(i, null, interests).performClick();
        bound(di, "btnShow").performClick();
        assertTrue(await(() -> shown(home, R.id.frameLayout) instanceof com.lanletor.LanleTorFragment
                && BelnevoJobsTest.texts(bound(shown(home, R.id.frameLayout), "containerDI"), R.id.txtTitle)
                .equals(Arrays.asList("Runway Coffee", "Butterfly Garden", "Movie Theatre"))));
        // The attraction's row finds its place on the map (no "This place cannot be shown on the map.").
        View garden = ((ViewGroup) bound(shown(home, R.id.frameLayout), "containerDI")).getChildAt(1);
        assertTrue(await(() -> {
            ShadowDialog.reset();
            garden.performClick();
            return ShadowDialog.getLatestDialog() == null;
        }));
    }

    /** The page file a web screen shows: the synced copy of its page (TemplateWebViewFragment's "url"). */
    static File pageFile(Fragment screen) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "autoupdate/info/" + screen.getArguments().getString("url"));
    }

    /** The child screen of a class that a screen's pager shows. */
    static <F extends Fragment> F page(Fragment screen, Class<F> type) throws Exception {
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), await(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) if (found[0] == null && type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    /** Promotions & Events opens on its events, the CDN's highlights with their dates; an event's row opens its page. */
    @Test
    public void promotionsAndEventsListTheEventsAndOpenOne() throws Exception {
        synced("highlight.json");
        HomeActivity home = home("promo_event");
        RecyclerView events = page(shown(home, R.id.frameLayout), com.belnevo.fragments.EventsFragment.class).getView().findViewById(R.id.gridView);
        List<View> shownRows = rows(events);
        assertEquals(Arrays.asList("Sunflower Garden", "Butterfly Garden"), Arrays.asList(text(shownRows.get(0), R.id.tv_title), text(shownRows.get(1), R.id.tv_title)));
        assertEquals("01 JAN 2026 - 31 DEC 2027", text(shownRows.get(1), R.id.date_range));
        tap(events, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18082/cdn/public/events/sunflower_garden.html", page.getDataString());
    }

    /** Explore's attractions, all of them: the CDN's attractions, each pinned on the map by its own point. */
    @Test
    public void attractionsListAndPinTheirPlace() throws Exception {
        synced("attraction.json");
        HomeActivity home = home("explore");
        bound(shown(home, R.id.frameLayout), "tv_view_all").performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = shown(home, R.id.frameLayout).getView().findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        rows(list).forEach(r -> names.add(text(r, R.id.txtTitle)));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Butterfly Garden", "Movie Theatre", "Petal Clouds", "Slide", "Sunflower Garden")));
        rows(list).get(names.indexOf("Butterfly Garden")).findViewById(R.id.btnMap).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(await(() -> shown(home, R.id.frameLayout) instanceof com.lanletor.LanleTorFragment));
        assertEquals(Arrays.asList("p010"), Arrays.asList(shown(home, R.id.frameLayout).getArguments().getStringArray("localRef")));
    }

    /** Airport Guide's Facilities & Services: the CDN's services that have a page; a row opens it. */
    @Test
    public void facilitiesAndServicesListAndOpenTheirPage() throws Exception {
        synced("attraction.json");
        HomeActivity home = home("airport_guide");
        ViewGroup buttons = shown(home, R.id.frameLayout).getView().findViewById(R.id.buttonContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text(buttons.getChildAt(i), R.id.button).equals("Facilities & Services")) buttons.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        RecyclerView list = shown(home, R.id.frameLayout).getView().findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        rows(list).forEach(r -> names.add(text(r, R.id.txtTitle)));
        assertEquals(Arrays.asList("Free Wifi Counter", "Money Changer", "Transit Hotel"), names);
        tap(list, 1);
        assertTrue(await(() -> pageFile(shown(home, R.id.frameLayout)).getName().equals("money_changer.html") && pageFile(shown(home, R.id.frameLayout)).length() > 0));
    }

    /** Your Itinerary's Customised: a tab per interest, each listing the CDN's places of that interest. */
    @Test
    public void customisedItineraryListsThePlaces() throws Exception {
        synced("personalised_itineraries.json");
        synced("attraction.json");
        HomeActivity home = yourItinerary("PILayout");
        Fragment customised = shown(home, R.id.frameLayout);
        View pager = bound(customised, "viewPager");
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        RecyclerView gardens = page(customised, com.belnevo.fragments.ItineraryListFragment.class).getView().findViewById(R.id.gridView);
        assertEquals(3, rows(gardens).size());
        // An attraction's row reads its attraction_id, which names the place.
        assertEquals("butterfly garden", text(rows(gardens).get(0), R.id.txtTitle));
    }

    /** Customised, made again by the system (a rotation): a tapped place still opens its page. */
    @Test
    public void customisedItineraryPlaceOpensAfterARotation() throws Exception {
        synced("personalised_itineraries.json");
        synced("attraction.json");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.btnMenu).performClick();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("redirectTo", "explore"));
        ShadowLooper.idleMainLooper();
        assertTrue(await(() -> HomeActivity.dynamicItineraryItemList.size() > 2));
        bound(shown(controller.get(), R.id.frameLayout), "createDI").performClick();
        ShadowLooper.idleMainLooper();
        bound(shown(controller.get(), R.id.frameLayout), "PILayout").performClick();
        ShadowLooper.idleMainLooper();
        HomeActivity home = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        Fragment customised = shown(home, R.id.frameLayout);
        View pager = bound(customised, "viewPager");
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        tap(page(customised, com.belnevo.fragments.ItineraryListFragment.class).getView().findViewById(R.id.gridView), 0);
        assertEquals("butterfly_garden.html", shown(home, R.id.frameLayout).getArguments().getString("url"));
    }

    /** The terminal map's route chooser: a route from a place to itself is refused with what to change. */
    @Test
    public void routeFromAPlaceToItselfIsRefused() throws Exception {
        synced("route_destination-nd.json");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The terminal map loads its route destinations as it opens; the chooser lists them.
        MapUtils.getInstance().loadRouteData(home);
        RouteChooserFragment chooser = RouteChooserFragment.newInstance("T3L2_B2-12", false);
        home.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, chooser).commitNow();
        TextView from = chooser.getView().findViewById(R.id.txtRouteFrom);
        from.requestFocus();
        from.setText("Orchid Boutique");
        RecyclerView places = chooser.getView().findViewById(R.id.lst_features);
        assertTrue(await(() -> places.getAdapter().getItemCount() == 2));
        places.measure(0, 0);
        places.layout(0, 0, 1000, 2000);
        // Row 0 is the user's own position; row 1 the place found, which is also the destination.
        places.getChildAt(1).performClick();
        assertEquals("The start and the destination are the same place. Please choose a different destination.",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The main menu reaches Jewel, whose menu rows, shop, dine and play lists and itinerary hold the seed's Jewel places. */
    @Test
    public void jewelHoldsItsPlaces() throws Exception {
        for (String file : new String[]{"shop-nd.json", "dine-nd.json", "attraction.json", "dynamic_jewel.json"}) synced(file);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(await(() -> !HomeActivity.jewelMenuItemList.isEmpty()));
        home.findViewById(R.id.btnMenu).performClick();
        Intent toMenu = shadowOf(home).getNextStartedActivity();
        com.belnevo.activities.MenuActivity menu = Robolectric.buildActivity(com.belnevo.activities.MenuActivity.class, toMenu).setup().get();
        RecyclerView items = menu.findViewById(R.id.gridView1);
        List<View> shownItems = rows(items);
        for (int i = 0; i < shownItems.size(); i++) {
            if (text(shownItems.get(i), R.id.txtDescription).equals("Jewel")) tap(items, i);
        }
        shadowOf(home).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ShadowLooper.idleMainLooper();
        ListView jewel = shown(home, R.id.frameLayout).getView().findViewById(R.id.listView);
        ViewGroup buttons = jewel.getAdapter().getView(1, null, jewel).findViewById(R.id.containerButtons);
        assertEquals(Arrays.asList("Your Jewel Itinerary", "Promotions & Events", "Services & Amenities", "Getting to Jewel", "Stay"),
                BelnevoJobsTest.texts(buttons, R.id.title));
        // The itinerary's choices are the categories of Jewel's places.
        buttons.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        bound(shown(home, R.id.frameLayout), "DILayout").performClick();
        ShadowLooper.idleMainLooper();
        Fragment di = shown(home, R.id.frameLayout);
        ((ViewGroup) bound(di, "containerAnswers")).getChildAt(0).performClick();
        android.widget.AdapterView<?> interests = (android.widget.AdapterView<?>) bound(di, "gridViewAnswers");
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < interests.getAdapter().getCount(); i++) choices.add(text(interests.getAdapter().getView(i, null, interests), R.id.txtTitle));
        assertEquals(Arrays.asList("Books & Magazines", "Fast Food", "Garden", "Western"), choices);
        // Its shop and dine list Jewel's outlets, its play Jewel's attraction.
        View links = jewel.getAdapter().getView(0, null, jewel);
        for (String[] list : new String[][]{{"shop", "Kopi Books"}, {"dine", "Gate Burger"}, {"play", "Valley Trail"}}) {
            links.findViewById(list[0].equals("shop") ? R.id.btn_shop : list[0].equals("dine") ? R.id.btn_dine : R.id.btn_play).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView places = shown(home, R.id.frameLayout).getView().findViewById(R.id.gridView);
            assertTrue(list[1], await(() -> rows(places).size() == 1 && text(rows(places).get(0), R.id.txtTitle).equals(list[1])));
        }
    }

    /** Jewel's play list: a search cleared before its answer comes in keeps the whole list. */
    @Test
    public void jewelPlaySearchClearedBeforeItsAnswerKeepsTheWholeList() throws Exception {
        synced("attraction.json");
        com.belnevo.wshelper.WSHelper.clearCacheForKeyContaining("keyword=butterfly");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment play = new com.belnevo.fragments.JewelAttractionsFragment();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, play).commitNow();
        RecyclerView places = play.getView().findViewById(R.id.gridView);
        TextView search = play.getView().findViewById(R.id.txtSearch);
        search.setText("butterfly");
        search.setText("");
        // The web helper keeps the answer to "butterfly" in its cache as it hands it on.
        java.lang.reflect.Field cache = com.belnevo.wshelper.WSHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        assertTrue(await(() -> ((java.util.Map<?, ?>) cache.get(null)).keySet().stream().anyMatch(k -> k.toString().contains("keyword=butterfly"))));
        assertEquals(1, rows(places).size());
        assertEquals("Valley Trail", text(rows(places).get(0), R.id.txtTitle));
    }

    /** Promotions & Events' Promotions tab lists the shops' and dine's promotions. */
    @Test
    public void promotionsTabListsThePromotions() throws Exception {
        synced("retail.json");
        HomeActivity home = home("promo_event");
        android.support.v4.view.ViewPager pager = shown(home, R.id.frameLayout).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        RecyclerView promotions = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.gridView);
        List<String> titles = new ArrayList<>();
        rows(promotions).forEach(r -> titles.add(text(r, R.id.tv_title)));
        assertEquals(new java.util.HashSet<>(Arrays.asList("10% off orchid gifts", "Buy 2 get 1 free", "Free drink with noodle set")), new java.util.HashSet<>(titles));
    }

    /** A shop's promotion, made again by the system (a rotation), still shows that promotion. */
    @Test
    public void promotionDetailsShowTheirPromotionAfterARotation() throws Exception {
        java.util.HashMap<String, String> promotion = new java.util.HashMap<>();
        promotion.put("shopdetails", "{\"name\":\"Orchid Boutique\",\"icon\":\"\"}");
        promotion.put("type", "shop");
        promotion.put("img", "");
        promotion.put("name", "10% off orchid gifts");
        promotion.put("description", "On all gifts.");
        promotion.put("tnc", "While stocks last.");
        promotion.put("coupon", "null");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, new com.belnevo.fragments.PromotionEventDetailsFragment(promotion, "shopdetails")).commitNow();
        HomeActivity home = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(BelnevoJobsTest.texts(shown(home, R.id.frameLayout).getView(), R.id.tv_title).contains("10% off orchid gifts"));
    }

    /** The airport guide's transport categories open with their entries. */
    @Test
    public void transportGuideCategoryOpens() throws Exception {
        HomeActivity home = home("airport_guide");
        ViewGroup guide = (ViewGroup) bound(shown(home, R.id.frameLayout), "buttonContainer");
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (text(guide.getChildAt(i), R.id.button).equals("Getting to the Airport")) guide.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        Fragment category = shown(home, R.id.frameLayout);
        assertEquals("AirportGuideCategoryFragment", category.getClass().getSimpleName());
        assertEquals(4, ((ViewGroup) bound(category, "guideListContainer")).getChildCount());
    }

    /** An attraction favourited on its page stays in My Favourites. */
    @Test
    public void favouritedAttractionStays() throws Exception {
        synced("attraction.json");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Butterfly Garden's page as the attraction lists open it; its favourite link.
        com.belnevo.fragments.TemplateWebViewFragment page = new com.belnevo.fragments.TemplateWebViewFragment();
        android.os.Bundle args = new android.os.Bundle();
        for (String[] arg : new String[][]{{"url", "butterfly_garden.html"}, {"title", "Butterfly Garden"}, {"name", "Butterfly Garden"},
                {"name_zh", "蝴蝶园"}, {"location", "[]"}, {"link", ""}, {"link_zh", ""}, {"from", "attractions"}}) args.putString(arg[0], arg[1]);
        page.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, page).commitNow();
        android.webkit.WebView web = page.getView().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bookmark");
        // My Favourites, the profile menu's second row.
        assertTrue(await(() -> !HomeActivity.profileItemList.isEmpty()));
        home.findViewById(R.id.btnMyProfile).performClick();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewGroup) profile.findViewById(R.id.buttonContainer)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView favourites = shown(profile, R.id.frameLayout).getView().findViewById(R.id.lvFavourite);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("Butterfly Garden", text(favourites.getAdapter().getView(0, null, favourites), R.id.txtTitle));
        assertTrue(new com.belnevo.helpers.BookmarkDataHandler(profile).isInDataBase("Butterfly Garden"));
    }

    /** A Jewel shop's page shares its name with its link. */
    @Test
    public void jewelShopPageSharesItsLink() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A chat app that takes shared text.
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        java.util.HashMap<String, String> shop = new java.util.HashMap<>();
        for (String[] entry : new String[][]{{"name", "Kopi Books"}, {"type", "shop"}, {"img", ""}, {"description", "Books and coffee."},
                {"operating_hours_1", "10:00 - 22:00"}, {"operating_hours_2", ""}, {"operating_hours_3", ""}, {"location", "[]"},
                {"practical_info", ""}, {"link", "http://127.0.0.1:18082/shop/kopi-books"}, {"link_zh", "http://127.0.0.1:18082/zh/shop/kopi-books"}}) {
            shop.put(entry[0], entry[1]);
        }
        Fragment page = new com.belnevo.fragments.JewelAttractionDetailsFragment(shop);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, page).commitNow();
        page.getView().findViewById(R.id.btnShare).performClick();
        android.widget.GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.gridView_dialog);
        targets.performItemClick(null, 0, 0);
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals("I'm shopping at Kopi Books in Changi Airport.\n\nShared from the Belnevo app http://127.0.0.1:18082/shop/kopi-books",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The terminal map's search: "toilet" (or "atm") lists them a terminal, then the terminal's levels; the level's one is pinned. */
    @Test
    public void toiletAndAtmAreSearchedAndPinnedOnTheMap() throws Exception {
        HomeActivity home = home("maps");
        // On a device the window manager makes the window visible; the search shows results only then.
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(
                home.getWindow().getDecorView(), "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        TextView to = shown(home, R.id.frameLayout).getView().findViewById(R.id.endSearchView);
        for (String[] pick : new String[][]{{"toilet", "Toilets", "Level 1", "toilets-T3L1-public-1"},
                {"atm", "Automated Teller Machine (ATM)", "Level 2", "atm-T3L2-transit-1"}}) {
            to.requestFocus();
            to.setText(pick[0]);
            hit(pick[1], "Terminal 3").performClick();
            hit(pick[2], null).performClick();
            assertTrue(pick[3], await(() -> com.lanletor.LanleTorFragment.destination != null
                    && pick[3].equals(com.lanletor.LanleTorFragment.destination.getLocalRef())));
        }
    }

    /** The search popup's row that shows the texts, once it shows. */
    static View hit(String primary, String secondary) throws Exception {
        View[] row = new View[1];
        assertTrue(primary, await(() -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView hits = popup == null ? null : popup.getContentView().findViewById(R.id.lst_features);
            // Laid out a screen tall: the popup's own height may show only the first rows.
            if (hits != null) hits.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            if (hits != null) hits.layout(0, 0, 1080, 1920);
            for (int i = 0; hits != null && i < hits.getChildCount(); i++) {
                View r = hits.getChildAt(i);
                if (text(r, R.id.txt_primary).equals(primary) && (secondary == null || text(r, R.id.txt_secondary).equals(secondary))) row[0] = r;
            }
            return row[0] != null;
        }));
        return row[0];
    }

    /** The view of the id beside the text (its layout's text view of textId), as a row of several links draws each. */
    static View link(View root, int id, int textId, String text) {
        if (root.getId() == id && root.getParent() instanceof View && text((View) root.getParent(), textId).equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = link(((ViewGroup) root).getChildAt(i), id, textId, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Two experiences rated poor lead to the contact form, whose feedback carries their scores and the member's nationality code. */
    @Test
    public void contactFormSendsTheScoresAndTheNationalityCode() throws Exception {
        signIn("alice@example.com", "Passw0rd!");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The arguments as the rating screen gives them: Arrival and Departure rated Poor, the others left alone.
        android.os.Bundle rated = new android.os.Bundle();
        rated.putStringArrayList("experience_name", new ArrayList<>(Arrays.asList("Departure Experience", "Arrival Experience")));
        for (String experience : new String[]{"Airport Cleanliness", "Friendliness of Airport Staff", "Shopping", "Food & Beverage", "Other Facilities"}) {
            rated.putString(experience, "");
        }
        rated.putString("Departure Experience", "1");
        rated.putString("Arrival Experience", "1");
        Fragment contact = com.belnevo.fragments.ContactInfoTwoFragment.newInstance();
        contact.setArguments(rated);
        home.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, contact).commitNow();
        ShadowLooper.idleMainLooper();
        View form = contact.getView();
        // The form shows the member's nationality by its name.
        assertEquals("Singaporean", ((TextView) form.findViewById(R.id.txtNationality)).getText().toString());
        ((android.widget.CheckBox) form.findViewById(R.id.chkPrivacyPolicy)).setChecked(true);
        int before = efeedback().length();
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> efeedback().length() > before));
        org.json.JSONObject sent = efeedback().getJSONObject(before);
        assertEquals(1, sent.getInt("arrival_score"));
        assertEquals(1, sent.getInt("departure_score"));
        assertEquals("SG", sent.getString("passenger_nationality"));
    }

    /** The feedback the web stand-in has received. */
    static org.json.JSONArray efeedback() throws Exception {
        return new org.json.JSONObject(new String(new java.net.URL("http://127.0.0.1:" + stubs.web.WebApiServer.PORT
                + "/api/efeedback/").openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("results");
    }

    /** The screen's view bound to the field (layouts may hold more views of the same id in their rows). */
    static View bound(Fragment screen, String field) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (View) f.get(screen);
    }
}
