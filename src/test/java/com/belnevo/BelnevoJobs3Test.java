package com.belnevo;

import static com.belnevo.BelnevoJobsTest.await;
import static com.belnevo.BelnevoJobsTest.home;
import static com.belnevo.BelnevoJobsTest.shown;
import static com.belnevo.BelnevoJobsTest.signIn;
import static com.belnevo.BelnevoJobsTest.text;
import static com.belnevo.BelnevoJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.fcmservices.MyFirebaseMessagingService;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.PrefsUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;

/** belnevo's transit scan, chatbot, push and maintenance jobs against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoJobs3Test {
    static final String DEVICE = "fcm-token-belnevo-1";

    @Before
    public void start() throws Exception {
        new BelnevoJobs2Test().start();
        // The token FCM hands MyFirebaseInstanceIdService on a device, kept as it keeps it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PrefsUtils.doEncrypt("registration_token"), PrefsUtils.doEncrypt(DEVICE)).apply();
    }

    /** A boarding pass's bar code (IATA BCBP) for the route and flight, e.g. "FRASINLH 0778 ", on the day. */
    static String pass(String route, LocalDate day) {
        return String.format("M1%-20sE%-7s%s%03dY012A0001 100", "TAN/MEI", "XYZ123", route, day.getDayOfYear());
    }

    /** Taps the card's scan button; the scanner (a camera device) hands back the pass. */
    static void scan(HomeActivity home, Fragment screen, int card, String pass) {
        screen.getView().findViewById(card).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("FLIGHT_MSG", pass));
    }

    /** The transit scan screen, from the flights screen's scan button, with the arriving pass scanned. */
    static Fragment transitScreen(HomeActivity home) throws Exception {
        shown(home, R.id.frameLayout).getView().findViewById(R.id.layout_scan).performClick();
        ShadowLooper.idleMainLooper();
        shown(home, R.id.root_layout).getView().findViewById(R.id.layoutTransitPassenger).performClick();
        ShadowLooper.idleMainLooper();
        Fragment transit = shown(home, R.id.scanfragment);
        scan(home, transit, R.id.layoutInbound, pass("FRASINLH 0778 ", DAY));
        assertTrue(await(() -> text(transit.getView(), R.id.txtInbound).equals("LH778")));
        return transit;
    }

    /** The airport's clock (Singapore), by which the app takes a pass's day for yesterday, today or tomorrow. */
    static final ZoneOffset AIRPORT = ZoneOffset.ofHours(8);

    /** Tomorrow (today at the year's end: the pass gives the day of this year only). */
    static final LocalDate DAY = LocalDate.now(AIRPORT).plusDays(1).getYear() == LocalDate.now(AIRPORT).getYear() ? LocalDate.now(AIRPORT).plusDays(1) : LocalDate.now(AIRPORT);

    /** A member clears the quantity and redeems an e-voucher at once; one is redeemed and its points taken off. */
    @Test
    public void redeemWithTheQuantityClearedTakesOne() throws Exception {
        MyProfileActivity profile = BelnevoJobs2Test.rewards("alice@example.com", "Passw0rd!");
        int before = Integer.parseInt(Prefs.getCRPoints().replace(",", ""));
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtRedeem).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.fragments.CRRedeemMyPoints));
        android.support.v7.widget.RecyclerView grid = shown(profile, R.id.frameLayout).getView().findViewById(R.id.rvRedeemCategories);
        BelnevoJobs2Test.tap(grid, 1);
        BelnevoJobs2Test.tap(grid, 0);
        View detail = shown(profile, R.id.frmCRRedeem).getView();
        int price = Integer.parseInt(((TextView) detail.findViewById(R.id.tvPointsRequired)).getText().toString());
        ((TextView) detail.findViewById(R.id.txtQty)).setText("");
        detail.findViewById(R.id.btnRedeem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(await(() -> Integer.parseInt(Prefs.getCRPoints().replace(",", "")) == before - price));
    }

    /** A transit passenger scans the arriving and the onward pass; the onward flight goes into My Trips. */
    @Test
    public void transitScanAddsTheOnwardFlight() throws Exception {
        HomeActivity home = home("flights");
        Fragment transit = transitScreen(home);
        scan(home, transit, R.id.layoutOutbound, pass("SINLHRSQ 0322 ", DAY));
        assertTrue(await(() -> Prefs.getMyFlight().contains("\"SQ322\"")));
        assertEquals("SQ322", text(transit.getView(), R.id.txtOutbound));
    }

    /** An onward flight that has already left is not registered: its card is freed for another pass. */
    @Test
    public void transitScanRefusesAFlightThatHasLeft() throws Exception {
        HomeActivity home = home("flights");
        Fragment transit = transitScreen(home);
        LocalDate yesterday = LocalDate.now(AIRPORT).minusDays(1);
        // SQ918 leaves at 07:30, EK405 at 01:20 (airport time).
        String gone = yesterday.getYear() == LocalDate.now(AIRPORT).getYear() ? pass("SINMNLSQ 0918 ", yesterday) : pass("SINDXBEK 0405 ", LocalDate.now(AIRPORT));
        scan(home, transit, R.id.layoutOutbound, gone);
        assertTrue(await(() -> text(transit.getView(), R.id.txtOutbound).equals(home.getString(R.string.DepartingFromGalteRio))));
        assertFalse(Prefs.getMyFlight().contains("SQ918") || Prefs.getMyFlight().contains("EK405"));
    }

    /** Signing in registers the device's push token with the web service under the member. */
    @Test
    public void signInRegistersTheDeviceForPush() throws Exception {
        signIn("alice@example.com", "Passw0rd!");
        assertTrue(await(() -> device().optString("username").startsWith("Alice")));
        assertEquals("belnevo-android", device().getString("app"));
    }

    /** Sign-up with the form: the new account is logged in once, so home opens once. */
    @Test
    public void signUpOpensHomeOnce() throws Exception {
        com.belnevo.activities.SignUpActivity signUp = Robolectric.buildActivity(com.belnevo.activities.SignUpActivity.class).setup().get();
        ((com.belnevo.views.EditTextInputLayout) signUp.findViewById(R.id.tilEmailAddress)).setText("lena.tan@example.com");
        ((com.belnevo.views.EditTextInputLayout) signUp.findViewById(R.id.tilPassword)).setText("Lena2026pass");
        ((com.belnevo.views.EditTextInputLayout) signUp.findViewById(R.id.tilConfirmPassword)).setText("Lena2026pass");
        ((com.belnevo.views.EditTextInputLayout) signUp.findViewById(R.id.tilFirstName)).setText("Lena");
        ((com.belnevo.views.EditTextInputLayout) signUp.findViewById(R.id.tilLastName)).setText("Tan");
        signUp.findViewById(R.id.etDOB).performClick();
        android.app.DatePickerDialog birth = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1990, 4, 7);
        birth.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        signUp.findViewById(R.id.etCountryOfResidence).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment countries = (android.support.v4.app.DialogFragment) signUp.getSupportFragmentManager().getFragments().get(0);
        BelnevoJobsTest.rows(countries.getDialog().findViewById(R.id.mRecyclerView)).get(0).performClick();
        ShadowLooper.idleMainLooper();
        countries.getDialog().findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        int[] homes = {0};
        java.util.concurrent.Callable<Integer> opened = () -> {
            for (Intent next; (next = shadowOf(signUp).getNextStartedActivity()) != null; )
                if (next.getComponent().getClassName().equals(HomeActivity.class.getName())) homes[0]++;
            return homes[0];
        };
        assertTrue(await(() -> opened.call() > 0));
        assertFalse(await(() -> opened.call() > 1));
    }

    /** The web service's record of this device (its settings call answers with it). */
    static JSONObject device() throws Exception {
        return new JSONObject(http("POST", "http://127.0.0.1:18082/api/settings/", new JSONObject().put("token", DEVICE).toString()));
    }

    public static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A push alert that comes while the app is open shows on the screen and is kept for the alerts. */
    @Test
    public void pushAlertShowsOnTheOpenScreen() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        String alert = "LH779 now boards at gate E2.";
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .setMessageId("m-1").addData("alert", alert).addData("p_dl", "flights").build());
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(alert, ((TextView) shown.findViewById(R.id.txtEvdeNorMessage)).getText().toString());
        assertTrue(Prefs.getEvdeNorNotification().toString().contains(alert));
    }

    /** The chatbot page lists the bot's menu; a question picked from it opens this install's chat with it. */
    @Test
    public void chatbotAsksTheMenuQuestion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnChatBot).performClick();
        ShadowLooper.idleMainLooper();
        View chat = shown(home, R.id.frameLayout).getView();
        ListView menu = chat.findViewById(R.id.menuList);
        assertTrue(await(() -> menu.getAdapter().getCount() == 3));
        assertEquals("Lost and found", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        Uri page = Uri.parse(shadowOf(view(chat, View.NO_ID, WebView.class)).getLastLoadedUrl());
        assertEquals("Lost and found", page.getQueryParameter("message"));
        assertEquals(Prefs.getChatBotID(), page.getQueryParameter("user_id"));
    }

    /** In the background a flight message becomes a notification; opening it shows that flight. */
    @Test
    public void flightPushOpensTheFlight() throws Exception {
        String message = "SQ322 to London is now boarding at gate A15.";
        String link = "SQ-" + LocalDate.now(java.time.ZoneId.of("Asia/Singapore")).plusDays(1) + "-322";
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("message", message).addData("extra", new JSONObject().put("link_type", "flight").put("link_id", link).toString()).build());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(message, shadowOf(n).getContentText());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertTrue(await(() -> shown(home, R.id.frameLayout) instanceof FlightDetailFragment));
        assertEquals("SQ322", text(shown(home, R.id.frameLayout).getView(), R.id.flight_no));
    }

    /** Home shows the web service's travel advisory as it starts. */
    @Test
    public void travelAdvisoryShowsOnHome() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message) != null));
        assertEquals("Terminal 2 departure hall works: allow extra time.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
    }

    /** A newer version named by the CDN is offered before any notice; dismissed, it is not asked again for that version. */
    @Test
    public void newerVersionIsOfferedFirst() throws Exception {
        JSONObject versions = new JSONObject(http("GET", VERSIONS, null)).put("android_version", 2);
        http("PUT", VERSIONS, versions.toString());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.btnMyProfile).performClick();
            Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtBody) != null));
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("Update available", ((TextView) update.findViewById(R.id.txtTitle)).getText().toString());
            update.findViewById(R.id.btnDismiss).performClick();
            assertFalse(update.isShowing());
            assertEquals(2, Prefs.getSavedServerVersion());
        } finally {
            http("DELETE", VERSIONS, null);
        }
    }

    public static final String VERSIONS = "http://127.0.0.1:18082/cdn/public/app_versions/belnevo_app_versions.json";

    static final String MAINTENANCE = "http://127.0.0.1:18082/cdn/public/maintenance_msg/maintenance_msg.json";

    /** A maintenance notice that the CDN puts up shows on the profile screen over the app. */
    @Test
    public void maintenanceNoticeShows() throws Exception {
        JSONObject notice = new JSONObject(http("GET", MAINTENANCE, null)).put("status", "1");
        http("PUT", MAINTENANCE, notice.toString());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.btnMyProfile).performClick();
            Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txtMaintenancemsg) != null));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(notice.getString("title"), ((TextView) shown.findViewById(R.id.txtTitle)).getText().toString());
            assertEquals(notice.getString("msg"), ((TextView) shown.findViewById(R.id.txtMaintenancemsg)).getText().toString());
        } finally {
            http("DELETE", MAINTENANCE, null);
        }
    }

    /** The wifi check goes on to the splash when the gateway's ping answers with an empty list. */
    @Test
    public void wifiCheckGoesOnAfterAnEmptyPingReply() throws Exception {
        // Only created: the gateway's own reply to its ping (on another thread) is not let in first.
        Activity wifi = Robolectric.buildActivity(com.belnevo.activities.WIfiActivity.class).create().get();
        java.lang.reflect.Field impl = com.belnevo.activities.WIfiActivity.class.getDeclaredField("impl");
        impl.setAccessible(true);
        ((com.belnevo.wshelper.WSListener) impl.get(null)).onPingSuccess(new org.json.JSONArray());
        Intent next = shadowOf(wifi).getNextStartedActivity();
        assertEquals(com.belnevo.activities.SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The e-card's link tapped and the app left before the profile comes: back in the app, the rewards page shows. */
    @Test
    public void eCardLinkAnsweredWhileAwayOpensTheRewardsPage() throws Exception {
        MyProfileActivity profile = BelnevoJobs2Test.rewards("alice@example.com", "Passw0rd!");
        BelnevoJobs2Test.bound(shown(profile, R.id.frameLayout), "layoutScanECard").performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRECardFragment));
        Prefs.setCRMyInformation("");
        TextView howTo = shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtHowToUseDetails);
        ((android.text.Spanned) howTo.getText()).getSpans(0, howTo.length(), android.text.style.ClickableSpan.class)[0].onClick(howTo);
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(profile);
        system.callActivityOnSaveInstanceState(profile, new android.os.Bundle());
        system.callActivityOnStop(profile);
        assertTrue(await(() -> !Prefs.getCRMyInformation().isEmpty()));
        system.callActivityOnRestart(profile);
        system.callActivityOnStart(profile);
        system.callActivityOnResume(profile);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMyRewardsFragment);
    }

    /** My Rewards tapped on the rewards screen, its profile answered while the app is away: the page opens on return. */
    @Test
    public void myRewardsAnsweredWhileAwayOpensOnReturn() throws Exception {
        MyProfileActivity profile = BelnevoJobs2Test.rewards("alice@example.com", "Passw0rd!");
        Prefs.setCRMyInformation("");
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.layoutMyRewards).performClick();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(profile);
        system.callActivityOnSaveInstanceState(profile, new android.os.Bundle());
        system.callActivityOnStop(profile);
        assertTrue(await(() -> !Prefs.getCRMyInformation().isEmpty()));
        system.callActivityOnRestart(profile);
        system.callActivityOnStart(profile);
        system.callActivityOnResume(profile);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMyRewardsFragment);
    }

    /** Explore's attractions: a search cleared before its answer comes in keeps the whole list. */
    @Test
    public void attractionSearchClearedBeforeItsAnswerKeepsTheWholeList() throws Exception {
        BelnevoJobsTest.synced("attraction.json");
        com.belnevo.wshelper.WSHelper.clearCacheForKeyContaining("keyword=butterfly");
        HomeActivity home = home("explore");
        BelnevoJobs2Test.bound(shown(home, R.id.frameLayout), "tv_view_all").performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.widget.RecyclerView list = shown(home, R.id.frameLayout).getView().findViewById(R.id.gridView);
        int all = BelnevoJobsTest.rows(list).size();
        TextView search = shown(home, R.id.frameLayout).getView().findViewById(R.id.txtSearch);
        search.setText("butterfly");
        search.setText("");
        // The web helper keeps the answer to "butterfly" in its cache as it hands it on.
        java.lang.reflect.Field cache = com.belnevo.wshelper.WSHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        assertTrue(await(() -> ((java.util.Map<?, ?>) cache.get(null)).keySet().stream().anyMatch(k -> k.toString().contains("keyword=butterfly"))));
        assertEquals(all, BelnevoJobsTest.rows(list).size());
    }

    /** The travel notice's Proceed before storage is allowed: once the user allows it, the travel page opens. */
    @Test
    public void travelNoticeOpensThePageOnceStorageIsAllowed() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        android.support.v4.app.DialogFragment notice = com.belnevo.fragments.CRTLanguageDialogFragment.newInstance(
                com.belnevo.fragments.CRTLanguageDialogFragment.CNType.COUNTRY, "http://127.0.0.1:18082/crt/", null, R.id.frameLayout);
        notice.show(home.getSupportFragmentManager(), "crt");
        ShadowLooper.idleMainLooper();
        notice.getDialog().findViewById(R.id.btnAlert).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home, R.id.frameLayout) instanceof com.belnevo.fragments.WebViewWithCookiesFragment);
    }

    /** Explore's attraction row opens its page under the attraction's name. */
    @Test
    public void exploreAttractionOpensUnderItsName() throws Exception {
        BelnevoJobsTest.synced("attraction.json");
        HomeActivity home = home("explore");
        android.view.ViewGroup rows = (android.view.ViewGroup) BelnevoJobs2Test.bound(shown(home, R.id.frameLayout), "containerAttractions");
        String name = text(rows.getChildAt(0), R.id.txtTitle);
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(name, shown(home, R.id.frameLayout).getArguments().getString("title"));
    }
}
