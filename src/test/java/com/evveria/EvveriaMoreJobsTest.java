/*
 * Walks other screens of the app end to end under Robolectric: order counts after sign-in, linking
 * a shopper's account, sending feedback and a rating, a guide page read from the auto-update
 * files, notification settings, and a guide list that survives being made again. Most tests start
 * Main with EvveriaJobs.startMain, open a screen by clicking the views a user would, and poll with
 * waitFor until the web service's reply shows on screen, in Prefs or in a dialog. The last test
 * instead hosts PassengerGuideListFragment in a bare FragmentActivity and recreates that activity.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.AirportHelpFragment;
import com.evveria.fragments.FeedbackFragment;
import com.evveria.fragments.IShopChangiLogginedFragemnt;
import com.evveria.fragments.MyChangiFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** evveria's other jobs from its own screens: iShopChangi orders, feedback, settings, favourites, library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaMoreJobsTest {

    /**
     * Reads the current text of the view with that id; the cast fails if the id belongs to a view
     * that is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void iShopChangiCountsTheMembersOrders() throws Exception {
        Main main = EvveriaJobs.startMain();
        // signIn returns only once the page shows the account's name and the login screen has left
        // myflight, so the points entry below is clicked while signed in.
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "alice@example.com", "Passw0rd!");
        myChangi.getView().findViewById(R.id.layout_iShopChangiPoints).performClick();
        // For this member the entry opens the logged-in orders screen directly, with no shopper
        // login in between.
        View orders = EvveriaJobs.onMyChangi(main, IShopChangiLogginedFragemnt.class).getView();
        // isc.json: one order ready at departure, one collected at arrival. (The order list's
        // footer rows hold views of the same ids: the counts are the screen's own children.)
        android.view.ViewGroup screen = (android.view.ViewGroup) orders;
        // Keyed by view id, one entry for each direct TextView child; nested views are not
        // visited.
        java.util.Map<Integer, String> shown = new java.util.HashMap<>();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof TextView) shown.put(screen.getChildAt(i).getId(), ((TextView) screen.getChildAt(i)).getText().toString());
        }
        // The counts are read as the screen's strings, not as numbers.
        assertEquals("1", shown.get(R.id.txtReadyCount));
        assertEquals("1", shown.get(R.id.txtCollectedCount));
        assertEquals("Alice Tan", shown.get(R.id.txtName));
    }

    @Test
    public void iShopChangiSignInLinksTheShopper() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The same points entry as in the previous test lands on IShopChangiFragment, the login
        // form, because of which account signed in.
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "chen@example.com", "Changi2026");
        myChangi.getView().findViewById(R.id.layout_iShopChangiPoints).performClick();
        View login = EvveriaJobs.onMyChangi(main, com.evveria.fragments.IShopChangiFragment.class).getView();
        // The shopper, not yet linked to an evveria ID, signs in: linked, the orders show.
        ((TextView) login.findViewById(R.id.txtEmail)).setText("chen@example.com");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("Changi2026");
        // Success shows only as the orders screen appearing in detailiShop; otherwise shownIn ends
        // with its timeout AssertionError.
        login.findViewById(R.id.btnSubmit).performClick();
        EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.detailiShop, IShopChangiLogginedFragemnt.class);
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The contact icon on the home screen opens AirportHelpFragment in realtabcontent; the
        // wait also needs its view so the list can be found.
        EvveriaJobs.home(main).getView().findViewById(R.id.img_contactus).performClick();
        AirportHelpFragment help = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.realtabcontent);
            return f instanceof AirportHelpFragment && f.getView() != null ? (AirportHelpFragment) f : null;
        });
        // The help list's groups: contact us, special assistance, rate your experience, feedback.
        ExpandableListView list = help.getView().findViewById(R.id.explistPassengerGuide);
        // getFlatListPosition turns group 3's packed position into the list row the click needs;
        // the new View only supplies a non-null view argument.
        list.performItemClick(new View(main), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 3);
        View form = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.realtabcontent);
            return f instanceof FeedbackFragment ? f.getView() : null;
        });
        ((TextView) form.findViewById(R.id.txtFeedback)).setText("More seats at gate B4, please.");
        form.findViewById(R.id.btnSubmit).performClick();
        // lastDialog gives null while no dialog is up, which keeps the wait going until the
        // thank-you message from the string resource shows.
        EvveriaJobs.waitFor(() -> main.getString(R.string.Thank_you_for_your_feedback).equals(EvveriaJobs.lastDialog()));
        // The feedback field is empty once the dialog shows, so the screen clears what was sent.
        assertEquals("", text(form, R.id.txtFeedback));
    }

    @Test
    public void guidePageLoadsItsText() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The page lives in the auto-update directory; the wait makes sure the start-up update has
        // written it before the guide opens it.
        java.io.File page = new java.io.File(new com.evveria.autoupdate.AutoupdateHelper().getAutoupdateDirectory(), "info/departing_checkin.html");
        EvveriaJobs.waitFor(() -> page.length() > 0);
        // The Guide tab is pager page 1, and its screens live in that page's child fragment
        // manager, not in the Home tab's.
        android.support.v4.app.FragmentManager guide = EvveriaJobs.tab(main, 1).getChildFragmentManager();
        View screen = EvveriaJobs.shownIn(guide, R.id.realtabcontent, com.evveria.fragments.PassengerGuideFragment.class).getView();
        // The Guide tab's Departing list: pre-flight check, check-in procedures, security, immigration.
        screen.findViewById(R.id.layoutDeparting).performClick();
        android.widget.ListView list = screen.findViewById(R.id.listPassengerGuide);
        // Paused, the page shows as loaded, before the script call of its resume.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Row 1 of the Departing list is the check-in entry, the one this page file belongs to.
        list.performItemClick(null, 1, 1);
        View shown = EvveriaJobs.shownIn(guide, R.id.frmPassengerGuide, com.evveria.fragments.TemplateWebViewFragment.class).getView();
        // The web view was sent the file URL of the page itself, made from its absolute path.
        assertEquals("file://" + page.getAbsolutePath(), org.robolectric.Shadows.shadowOf((android.webkit.WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
        // Reading the file confirms the loaded URL points at the check-in page's content.
        assertEquals(true, new String(java.nio.file.Files.readAllBytes(page.toPath()), java.nio.charset.StandardCharsets.UTF_8)
                .contains("<h1>Check-in Procedures</h1>"));
    }

    @Test
    public void notificationSettingIsKeptByTheWebService() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.myChangi(main);
        // Main fetched the device's settings at start (all alerts on).
        EvveriaJobs.waitFor(() -> com.evveria.helpers.Prefs.getSettingNotification().contains("\"wants_landed\":true"));
        myChangi.getView().findViewById(R.id.layout_MySetting).performClick();
        View settings = EvveriaJobs.onMyChangi(main, com.evveria.fragments.NotificationFragment.class).getView();
        android.widget.ToggleButton landed = settings.findViewById(R.id.toggleLanded);
        assertEquals(true, landed.isChecked());
        // The change reaches Prefs only after the call to the web service, so the test polls for
        // wants_landed turning false.
        landed.performClick();
        EvveriaJobs.waitFor(() -> com.evveria.helpers.Prefs.getSettingNotification().contains("\"wants_landed\":false"));
        // Only the landed flag changed; the boarding alert keeps its value.
        assertEquals(true, com.evveria.helpers.Prefs.getSettingNotification().contains("\"wants_boarding\":true"));
    }

    @Test
    public void locationPromoToggleShowsItsStoredSetting() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.myChangi(main);
        myChangi.getView().findViewById(R.id.layout_MySetting).performClick();
        com.evveria.fragments.NotificationFragment settings = EvveriaJobs.onMyChangi(main, com.evveria.fragments.NotificationFragment.class);
        android.widget.ToggleButton promo = settings.getView().findViewById(R.id.toggleLocaltionBasedPromo);
        // Location-based promotions are on until the user turns them off.
        assertEquals(true, promo.isChecked());
        // Turning it off, going back and opening the settings again gives a new
        // NotificationFragment that has to read the stored value.
        promo.performClick();
        main.onBackPressed();
        myChangi.getView().findViewById(R.id.layout_MySetting).performClick();
        View again = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.myflight);
            // Requiring a fragment other than settings makes the wait pass only for the new
            // screen, not the old one still found before the swap settles.
            return f instanceof com.evveria.fragments.NotificationFragment && f != settings ? f.getView() : null;
        });
        // The new screen reads the stored value and shows the toggle off.
        assertEquals(false, ((android.widget.ToggleButton) again.findViewById(R.id.toggleLocaltionBasedPromo)).isChecked());
    }

    @Test
    public void ratingTheAirportSendsTheEfeedback() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.home(main).getView().findViewById(R.id.img_contactus).performClick();
        AirportHelpFragment help = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.realtabcontent);
            return f instanceof AirportHelpFragment && f.getView() != null ? (AirportHelpFragment) f : null;
        });
        ExpandableListView list = help.getView().findViewById(R.id.explistPassengerGuide);
        // Group 2 is the rate-your-experience entry of the help list.
        list.performItemClick(new View(main), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 2);
        View rate = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.realtabcontent);
            return f instanceof com.evveria.fragments.RateFragment && f.getView() != null ? f.getView() : null;
        });
        // No row rated poor: the contact form comes next. (The button is the rating list's footer.)
        android.widget.ListView ratings = rate.findViewById(R.id.lstRateExperience);
        // getView for the last position makes the footer row, and the click goes to the submit
        // button inside that view.
        ratings.getAdapter().getView(ratings.getAdapter().getCount() - 1, null, ratings).findViewById(R.id.btnSubmit).performClick();
        View contact = EvveriaJobs.waitFor(() -> {
            // The contact form is shown in ratefragment, the rating screen's own container, not in
            // realtabcontent.
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.ratefragment);
            return f instanceof com.evveria.fragments.ContactInfoOneFragment ? f.getView() : null;
        });
        ((TextView) contact.findViewById(R.id.txtFirstName)).setText("Alice");
        ((TextView) contact.findViewById(R.id.txtLastName)).setText("Tan");
        ((TextView) contact.findViewById(R.id.txtEmail)).setText("alice@example.com");
        ((android.widget.CheckBox) contact.findViewById(R.id.chkPrivacyPolicy)).setChecked(true);
        contact.findViewById(R.id.btnSubmit).performClick();
        // Here the thank-you text is matched as a literal string, not through the string resource.
        EvveriaJobs.waitFor(() -> "Thank you for your feedback.".equals(EvveriaJobs.lastDialog()));
        // The description box, left alone, only hints at what goes there: nothing the user did not type is sent.
        org.json.JSONArray sent = new org.json.JSONObject(new String(new java.net.URL("http://127.0.0.1:" + stubs.web.WebApiServer.PORT
                + "/api/efeedback/").openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("results");
        // A GET on the same path returns what the local server has received; the last entry is the
        // one this test sent, and its additional_detail must be empty.
        assertEquals("", sent.getJSONObject(sent.length() - 1).getString("additional_detail"));
    }

    /** A guide list that the system makes again (a rotation) still lists its entries, and a tapped one opens. */
    @Test
    public void guideListMadeAgainKeepsItsEntries() throws Exception {
        // A bare FragmentActivity hosts the list, so only PassengerGuideListFragment is under
        // test, without Main.
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        java.util.ArrayList<com.evveria.model.PassengerGuideObj> entries = new java.util.ArrayList<>();
        // One entry goes in, so the recreated list must still show exactly one group.
        entries.add(new com.evveria.model.PassengerGuideObj("At the Airport", "", "sa_airport"));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                com.evveria.fragments.PassengerGuideListFragment.newInstance(host.get().getApplicationContext(), entries, "Special Assistance", 2)).commitNow();
        // recreate destroys the activity and builds it again; its fragment manager restores the
        // list fragment, and idling the looper lets that finish.
        android.support.v4.app.FragmentManager screens = host.recreate().get().getSupportFragmentManager();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ExpandableListView list = screens.findFragmentById(android.R.id.content).getView().findViewById(R.id.explistPassengerGuide);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Tapping group 0 opens that entry's screen, and executePendingTransactions runs the swap
        // at once.
        list.performItemClick(new View(host.get()), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        screens.executePendingTransactions();
        // The screen now shown in content carries the entry's third constructor value,
        // "sa_airport", as its "url" argument.
        assertEquals("sa_airport", screens.findFragmentById(android.R.id.content).getArguments().getString("url"));
    }
}
