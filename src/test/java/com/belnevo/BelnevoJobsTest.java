package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.LoginActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.SignUpActivity;
import com.belnevo.activities.SplashActivity;
import com.belnevo.activities.WIfiActivity;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.fragments.MyTripsFragment;
import com.belnevo.model.Account;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.wifilogin.RevalidateMobileFragment;
import com.belnevo.wifilogin.VerifyOTPFragment;
import com.belnevo.wifilogin.WifiLoginActivity;
import com.belnevo.wifilogin.WifiSuccessFragment;
import com.evveria.EvveriaRouteJobTest;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.web.WebApiServer;
import stubs.web.WifiGatewayServer;

/** belnevo's jobs from its own screens, against the web and wifi stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoJobsTest {

    @Before
    public void start() throws Exception {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Prefs.setWelcomeFirstLaunch(false);
        // The file helper keeps the Application of the test that made it; each test has its own files.
        java.lang.reflect.Field files = com.belnevo.helpers.FileReadWriteHelper.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        WebApiServer.start();
        WifiGatewayServer.start();
    }

    /** The web service's clock back to the system's, after a test that fixed the hour. */
    @After
    public void systemClock() {
        WebApiServer.setClock(null);
    }

    /** Runs the main looper until the condition holds (replies arrive on the HTTP client's threads). */
    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The splash fetches a CDN token and brings the CDN's data and page files into the app's files. */
    @Test
    public void contentSyncBringsTheCdnFilesIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File shops = new File(splash.getFilesDir(), "autoupdate_data/shop-nd.json");
        File page = new File(splash.getFilesDir(), "autoupdate/info/slide.html");
        assertTrue(await(() -> shops.length() > 0 && page.length() > 0));
        String text = new String(Files.readAllBytes(shops.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"unit_no\""));
    }

    /** Home with the screen that the main menu's item opens (MenuActivity answers with "redirectTo"). */
    static HomeActivity home(String redirectTo) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("redirectTo", redirectTo));
        ShadowLooper.idleMainLooper();
        return home;
    }

    static Fragment shown(android.support.v4.app.FragmentActivity home, int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    /** The list's rows, each made and bound by its adapter. */
    static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The first view of the id and type (a screen's rows may hold views of the same id). */
    static <T extends View> T view(View root, int id, Class<T> type) {
        if (root.getId() == id && type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = view(((android.view.ViewGroup) root).getChildAt(i), id, type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of every text view of the id. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((android.view.ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** Content sync as the splash runs it, until the named data file has come in. */
    static void synced(String file) throws Exception {
        com.belnevo.main.Application.getInstance().autoupdate();
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "autoupdate_data/" + file);
        assertTrue(await(() -> f.length() > 0));
    }

    /** The shop list comes from the synced shop file, a search keeps the shops the web service finds, near me those the map finds by the user; the filter offers the terminals. */
    @Test
    public void shopsListAndSearch() throws Exception {
        synced("shop-nd.json");
        // The user stands in T3, where a row shows whether its shop is open.
        EvveriaRouteJobTest.placeTheUserInT3();
        HomeActivity home = home("shop");
        View shops = shown(home, R.id.frameLayout).getView();
        RecyclerView grid = shops.findViewById(R.id.gridView);
        assertTrue(await(() -> rows(grid).size() == 5));
        TextView search = view(shops, R.id.txtSearch, android.widget.EditText.class);
        search.setText("chocolate");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(() -> rows(grid).size() == 1));
        assertEquals("Merlion Chocolates", text(rows(grid).get(0), R.id.txtTitle));
        // Its hours, 6:00AM - 11:00PM, against the clock as the row's reader weighs them.
        String open = ShopHelper.isTimeBetweenTwoTime("06:00:00", "23:00:00") ? (ShopHelper.isShopClosing("23:00:00") ? "Closing" : "Open") : "Closed";
        assertTrue(await(() -> open.equals(text(rows(grid).get(0), R.id.txtStatus))));
        // Near me: the shops whose points on the map lie within reach of the user.
        view(shops, R.id.btnNearMe, View.class).performClick();
        View searching = view(shops, R.id.loadingProgressBar, View.class);
        assertTrue(await(() -> searching.getVisibility() == View.GONE));
        List<String> near = new ArrayList<>();
        rows(grid).forEach(r -> near.add(text(r, R.id.txtTitle)));
        assertEquals(java.util.Arrays.asList("Orchid Boutique", "Kopi Books", "Merlion Chocolates", "Travel Essentials"), near);
        // A search turns Near me off, so the next tap on Near me brings the nearby shops back.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(() -> rows(grid).size() == 1));
        view(shops, R.id.btnNearMe, View.class).performClick();
        assertTrue(await(() -> rows(grid).size() == 4));
        new EvveriaRouteJobTest().forgetTheUsersPosition();
        // The filter offers the outlets' terminals.
        view(shops, R.id.btnFilter, View.class).performClick();
        Activity filter = Robolectric.buildActivity(com.belnevo.activities.FilterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        android.widget.ListView terminals = filter.findViewById(R.id.lvLocation);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < terminals.getAdapter().getCount(); i++) names.add(text(terminals.getAdapter().getView(i, null, terminals), R.id.checkBox));
        assertEquals(java.util.Arrays.asList("Jewel", "T1", "T2", "T3", "T4"), names);
        // Merlion Chocolates' detail lists its promotion.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(() -> rows(grid).size() == 1));
        BelnevoJobs2Test.tap(grid, 0);
        View detail = shown(home, R.id.frameLayout).getView();
        assertTrue(texts(detail.findViewById(R.id.containerPromotions), R.id.txtTitle).contains("Buy 2 get 1 free"));
    }

    /** A shop's hours are Singapore's: on a phone still set to its home zone, a shop open from an hour ago for three hours is open. */
    @Test
    public void shopHoursAreWeighedOnSingaporeTime() throws Exception {
        java.util.TimeZone home = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("hh:00 aa", java.util.Locale.ENGLISH);
            hour.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Singapore"));
            long now = System.currentTimeMillis();
            java.util.HashMap<String, String> shop = new java.util.HashMap<>();
            shop.put("hours", hour.format(now - 3600000) + " - " + hour.format(now + 2 * 3600000));
            assertEquals(shop.get("hours"), "Open", ShopHelper.getShopOpenHourStatus(shop));
        } finally {
            java.util.TimeZone.setDefault(home);
        }
    }

    /** The language picker of the settings opens again after it was closed without a choice. */
    @Test
    public void languagePickerOpensAgain() throws Exception {
        HomeActivity home = home("setting");
        View language = shown(home, R.id.frameLayout).getView().findViewById(R.id.txtLanguage);
        language.performClick();
        android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.cancel();
        ShadowLooper.idleMainLooper();
        language.performClick();
        android.app.Dialog second = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
    }

    /** The profile screen from home's profile button, with its sign-in done on the login screen. */
    static MyProfileActivity signIn(String email, String password) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMyProfile).performClick();
        ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        profile.get().findViewById(R.id.btnSignIn).performClick();
        Intent toLogin = shadowOf(profile.get()).getNextStartedActivity();
        profile.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        if (await(login::isFinishing)) {
            shadowOf(profile.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        profile.restart().resume();
        ShadowLooper.idleMainLooper();
        return profile.get();
    }

    /** Signing in with the account's password greets the member by the name the web service holds. */
    @Test
    public void loginGreetsTheMember() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        assertTrue(texts(profile.getWindow().getDecorView(), R.id.txtWelcome).contains("Hello, Alice"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnLogout).getVisibility());
    }

    /** Logging out ends the session and forgets the member; home opens afresh. */
    @Test
    public void logoutForgetsTheMember() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        profile.findViewById(R.id.btnLogout).performClick();
        assertTrue(await(() -> {
            Intent next = shadowOf(profile).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        }));
        assertEquals("", Prefs.getCommonLoginDetails());
    }

    /** The account row that the account table holds is read back. */
    @Test
    public void storedAccountIsReadBack() {
        AccountDataHandler accounts = new AccountDataHandler(RuntimeEnvironment.getApplication());
        accounts.addAccount(new Account("1", "alice@example.com", "81234567", "SG", "65", "F", "Alice", "", "SG",
                "1700000000", "", ""));
        assertEquals("alice@example.com", accounts.getAccount().getEmail());
    }

    /** Car park lots as the web service counts them at 12:30, a peak hour, and the car found by the plate's last four characters. */
    @Test
    public void carparkAvailabilityAndFindMyCar() throws Exception {
        ZoneOffset airport = ZoneOffset.ofHours(8);
        WebApiServer.setClock(Clock.fixed(LocalDate.now(airport).atTime(12, 30).toInstant(airport), airport));
        HomeActivity home = home("carpark");
        View carpark = shown(home, R.id.frameLayout).getView();
        RecyclerView lots = view(carpark, R.id.recyclerCarpark, RecyclerView.class);
        assertTrue(await(() -> rows(lots).stream().anyMatch(r -> text(r, R.id.txtLevel).startsWith("T1 Car Park A")
                && text(r, R.id.txtGeneralSpaces).matches("\\d+"))));
        // T4's small car park is full then: its lots read FULL, in red.
        TextView full = rows(lots).stream().filter(r -> text(r, R.id.txtLevel).startsWith("T4 Car Park 4A")).findFirst().get()
                .findViewById(R.id.txtGeneralSpaces);
        assertEquals("FULL", full.getText().toString());
        assertEquals(home.getColor(R.color.red), full.getCurrentTextColor());

        view(carpark, R.id.pagerCarpark, android.support.v4.view.ViewPager.class).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        String[] plate = {"8", "9", "9", "Z"};
        int[] boxes = {R.id.txtLicenseDigit1, R.id.txtLicenseDigit2, R.id.txtLicenseDigit3, R.id.txtLicenseDigit4};
        for (int i = 0; i < 4; i++) view(carpark, boxes[i], TextView.class).setText(plate[i]);
        view(carpark, R.id.btnSubmit, View.class).performClick();
        assertTrue(await(() -> {
            RecyclerView cars = view(carpark, R.id.gridViewCarList, RecyclerView.class);
            return cars != null && rows(cars).stream().anyMatch(r -> text(r, R.id.txtLicenseNumber).equals("SKB8899Z"));
        }));
    }

    /** The car park's tabs keep their own titles' style once the screen is up (its resume makes the tabs anew). */
    @Test
    public void carparkTabsKeepTheirStyle() {
        HomeActivity home = home("carpark");
        android.support.design.widget.TabLayout tabs = view(shown(home, R.id.frameLayout).getView(), R.id.tabLayoutCarpark,
                android.support.design.widget.TabLayout.class);
        TextView first = (TextView) tabs.getTabAt(0).getCustomView();
        assertEquals("AVAILABILITY", first.getText().toString());
        assertEquals(home.getColor(R.color.gray_11), first.getCurrentTextColor());
    }

    /** Feedback typed on the contact screen is stored by the web service, which thanks the sender. */
    @Test
    public void feedbackIsSent() throws Exception {
        HomeActivity home = home("contact");
        shown(home, R.id.frameLayout).getView().findViewById(R.id.layoutFeedback).performClick();
        ShadowLooper.idleMainLooper();
        View feedback = shown(home, R.id.frameLayout).getView();
        TextView message = view(feedback, R.id.txtMessage, android.widget.EditText.class);
        message.setText("The T3 taxi queue signs are hard to see.");
        view(feedback, R.id.btnSubmit, View.class).performClick();
        // The form is cleared, and the thanks shown, only when the web service has stored it.
        assertTrue(await(() -> message.getText().length() == 0));
        assertEquals(home.getString(R.string.Thank_you_for_your_feedback),
                shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    /** On a new device the wifi login asks for a mobile number, checks the code sent to it and grants premium access. */
    @Test
    public void wifiLoginWithOtp() throws Exception {
        // The device's address on the airport wifi, which the gateway knows it by.
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("10.0.0.9"));
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity wifi = Robolectric.buildActivity(WIfiActivity.class).setup().get();
        assertTrue(await(() -> shadowOf(wifi).peekNextStartedActivity() != null));
        WifiLoginActivity login = Robolectric.buildActivity(WifiLoginActivity.class, shadowOf(wifi).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> login.getSupportFragmentManager().findFragmentById(R.id.wifilogincontainer) instanceof RevalidateMobileFragment));
        View mobile = login.getSupportFragmentManager().findFragmentById(R.id.wifilogincontainer).getView();
        ((TextView) mobile.findViewById(R.id.txtCountryCode)).setText("+65");
        ((TextView) mobile.findViewById(R.id.txtMobileNumber)).setText("91112222");
        mobile.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> login.getSupportFragmentManager().findFragmentById(R.id.wifilogincontainer) instanceof VerifyOTPFragment));

        // The code as the phone receives it (the gateway stand-in's SMS outbox).
        String sms = new String(new java.net.URL("http://127.0.0.1:" + WifiGatewayServer.PORT + "/sms.cag?msisdn=6591112222")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        View otp = login.getSupportFragmentManager().findFragmentById(R.id.wifilogincontainer).getView();
        ((TextView) otp.findViewById(R.id.txtOtp)).setText(new org.json.JSONArray(sms).getJSONObject(0).getString("otp"));
        otp.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> login.getSupportFragmentManager().findFragmentById(R.id.wifilogincontainer) instanceof WifiSuccessFragment));
        assertEquals(login.getString(R.string.success_otp_msg), text(shown(login, R.id.wifilogincontainer).getView(), R.id.lblSuccess));
    }

    /** The gateway's answer that comes while the wifi login is stopped (its terms page open) shows when it comes back. */
    @Test
    public void wifiLoginAnswerWhileStoppedShowsOnReturn() throws Exception {
        // A device that has premium access.
        com.belnevo.main.Application.getInstance().setMacAddress("02:00:0a:00:00:05");
        ActivityController<WifiLoginActivity> login = Robolectric.buildActivity(WifiLoginActivity.class).create().start().resume().pause().stop();
        assertTrue(await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        login.start().resume();
        assertTrue(await(() -> shown(login.get(), R.id.wifilogincontainer) instanceof WifiSuccessFragment));
    }

    /** Home's menus are the dynamic menu's entries, less those it switches off. */
    @Test
    public void homeMenusFollowTheDynamicMenu() throws Exception {
        HomeActivity.profileItemList = new java.util.ArrayList<>();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(await(() -> !HomeActivity.profileItemList.isEmpty()));
        home.findViewById(R.id.btnMyProfile).performClick();
        Intent toProfile = shadowOf(home).getNextStartedActivity();
        List<String> profile = new ArrayList<>();
        for (Object item : (List<?>) toProfile.getSerializableExtra("profileItemList")) {
            profile.add(((java.util.Map<?, ?>) item).get("description").toString());
        }
        assertEquals(java.util.Arrays.asList("My Trips", "My Favourites", "My Shopping Cart", "My Rewards", "My Itinerary"), profile);
        // The profile menu's trips row opens My Trips.
        MyProfileActivity menu = Robolectric.buildActivity(MyProfileActivity.class, toProfile).setup().get();
        ((android.view.ViewGroup) menu.findViewById(R.id.buttonContainer)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(menu, R.id.frameLayout) instanceof MyTripsFragment);
        // Home's quick link opens its screen.
        android.widget.ListView list = shown(home, R.id.frameLayout).getView().findViewById(R.id.listView);
        View carPark = null;
        for (int i = 0; carPark == null && i < list.getAdapter().getCount(); i++) {
            carPark = BelnevoJobs2Test.link(list.getAdapter().getView(i, null, list), R.id.layout_quick_link, R.id.textview_quick_link, "Car Park");
        }
        carPark.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home, R.id.frameLayout) instanceof com.belnevo.fragments.CarparkFragment);
    }

    /** A flight found by search opens its detail from the web service and is saved to My Trips. */
    @Test
    public void flightDetailAndMyTrips() throws Exception {
        HomeActivity home = home("flights");
        shown(home, R.id.frameLayout).getView().findViewById(R.id.txt_search).performClick();
        ShadowLooper.idleMainLooper();
        Fragment search = shown(home, R.id.root_layout);
        AutoCompleteTextView field = search.getView().findViewById(R.id.txt_search);
        field.setText("SQ322");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.getView().findViewById(R.id.rv_flight_list);
        assertTrue(await(() -> rows(list).stream().anyMatch(r -> text(r, R.id.flight_no).equals("SQ322"))));
        rows(list).stream().filter(r -> text(r, R.id.flight_no).equals("SQ322")).findFirst().get().performClick();

        assertTrue(await(() -> shown(home, R.id.frameSearchFlight) instanceof FlightDetailFragment));
        View detail = shown(home, R.id.frameSearchFlight).getView();
        assertEquals("SQ322", text(detail, R.id.flight_no));
        assertEquals("3", text(detail, R.id.terminal));
        assertEquals("A15", text(detail, R.id.gate));
        // The departure's boarding note, from the web service's messages that home fetched as it started.
        assertEquals(home.getString(R.string.PleaseNoteNoBoarding), text(detail, R.id.boarding_call_message));

        detail.findViewById(R.id.btn_save_my_trip).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Shared to the calendar, the event starts at the flight's time (airport time, GMT+8).
        detail.findViewById(R.id.btn_share).performClick();
        android.widget.GridView targets = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridView_dialog);
        shadowOf(home).clearNextStartedActivities();
        targets.performItemClick(null, targets.getAdapter().getCount() - 1, 0);
        java.text.SimpleDateFormat airport = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);
        airport.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        assertEquals("23:35", airport.format(new java.util.Date(shadowOf(home).getNextStartedActivity().getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))));

        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new MyTripsFragment()).commit();
        ShadowLooper.idleMainLooper();
        RecyclerView trips = shown(home, R.id.frameLayout).getView().findViewById(R.id.rv_flight_list);
        assertTrue(await(() -> rows(trips).stream().anyMatch(r -> text(r, R.id.flight_no).equals("SQ322"))));
    }

    /** Departures tapped before the arrivals' answer came: the list holds the departures alone, as a later tap on departures shows them. */
    @Test
    public void flightsTabShowsOnlyItsOwnFlights() throws Exception {
        HomeActivity home = home("flights");
        com.belnevo.fragments.FlightFragment flights = (com.belnevo.fragments.FlightFragment) shown(home, R.id.frameLayout);
        RecyclerView list = flights.getView().findViewById(R.id.rv_flight_list);
        // The tabs' handlers, one right after the other: each answer comes on a later turn of the main loop.
        flights.arrivalOnClick();
        android.app.Dialog arrivals = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        flights.departureOnClick();
        android.app.Dialog departures = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !arrivals.isShowing() && !departures.isShowing()));
        List<String> shown = flightNumbers(list);
        flights.departureOnClick();
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !again.isShowing()));
        assertTrue(shown.stream().anyMatch(number -> !number.isEmpty()));
        assertEquals(flightNumbers(list), shown);
    }

    private static List<String> flightNumbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(text(row, R.id.flight_no));
        return out;
    }

    /** The device's calendar: one calendar that holds a flight to Tokyo next week. */
    public static class CalendarWithAFlight extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor rows;
            if (uri.toString().startsWith(android.provider.CalendarContract.Calendars.CONTENT_URI.toString())) {
                rows = new android.database.MatrixCursor(new String[]{"_id", "name", "calendar_displayName"});
                rows.addRow(new Object[]{1L, "Travel", "tan.mei@example.com"});
            } else {
                long start = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
                rows = new android.database.MatrixCursor(new String[]{"_id", "title", "eventLocation", "dtstart", "dtend"});
                rows.addRow(new Object[]{7L, "Flight to Tokyo (SQ 12)", "Tokyo NRT", start, start + TimeUnit.HOURS.toMillis(7)});
            }
            return rows;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** My Trips' calendar import: the picked calendar's flights are offered to import. */
    @Test
    public void myTripsOffersTheFlightsOfThePickedCalendar() throws Exception {
        Robolectric.buildContentProvider(CalendarWithAFlight.class).create(android.provider.CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new MyTripsFragment()).commitNow();
        shown(home, R.id.frameLayout).getView().findViewById(R.id.layoutImportCalendar).performClick();
        RecyclerView calendars = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        rows(calendars).get(0).findViewById(R.id.layout_account_cell).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Select your flights", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The flight search's airline picker, made again after the app was put away (its state written out and read back): it still lists its airlines. */
    @Test
    public void airlinePickerKeepsItsAirlinesWhenMadeAgain() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        com.belnevo.model.Airline airline = new com.belnevo.model.Airline();
        airline.setCode("SQ");
        airline.setName("Singapore Airlines");
        com.belnevo.fragments.AirlinesDialogFragment.newInstance(com.belnevo.fragments.AirlinesDialogFragment.CNType.Airlines,
                new ArrayList<>(java.util.Collections.singletonList(airline))).show(home.get().getSupportFragmentManager(), "airlines");
        ShadowLooper.idleMainLooper();
        android.os.Bundle state = new android.os.Bundle();
        home.saveInstanceState(state).pause().stop().destroy();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = again.getSupportFragmentManager().findFragmentByTag("airlines").getView().findViewById(R.id.mRecyclerView);
        assertEquals(1, rows(list).size());
        assertEquals("Singapore Airlines (SQ)", text(rows(list).get(0), R.id.txtLabel));
    }

    /** A last name changed on the profile form is kept by the web service, whose reply the app stores. */
    @Test
    public void profileEditIsSaved() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        profile.findViewById(R.id.btnSignIn).performClick();
        ShadowLooper.idleMainLooper();
        View form = profile.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        ((com.belnevo.views.EditTextInputLayout) form.findViewById(R.id.tilLastName)).getEditText().setText("Lim");
        form.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(await(() -> Prefs.getCommonLoginDetails().contains("\"last_name\":\"Lim\"")));
    }

    /** Sign-up with a woman's Facebook profile, as the login screen opens it: the account made from the form is a woman's. */
    @Test
    public void socialSignUpKeepsTheProfilesGender() throws Exception {
        new BelnevoJobs2Test().start();
        Intent social = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("from", "Profile").putExtra("fromsocial", "fromsocial").putExtra("provider", "facebook")
                .putExtra("uid", "fb-ida-1").putExtra("uid_signature", "ida-signature").putExtra("signature_timestamp", 1766000000L)
                .putExtra("firstname", "Ida").putExtra("lastname", "Koh").putExtra("gender", "f").putExtra("email", "ida@example.com");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, social).setup().get();
        signUp.findViewById(R.id.etDOB).performClick();
        android.app.DatePickerDialog birth = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        birth.updateDate(1992, 2, 14);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        signUp.findViewById(R.id.etCountryOfResidence).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment countries = (android.support.v4.app.DialogFragment) signUp.getSupportFragmentManager().getFragments().get(0);
        rows(countries.getDialog().findViewById(R.id.mRecyclerView)).get(0).performClick();
        ShadowLooper.idleMainLooper();
        countries.getDialog().findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(await(() -> Prefs.getCommonLoginDetails().contains("\"username\":\"ida@example.com\"")));
        assertTrue(Prefs.getCommonLoginDetails().contains("\"gender\":\"FEMALE\""));
    }
}
