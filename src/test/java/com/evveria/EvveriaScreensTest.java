/*
 * Opens Main and lays each of its screens over its whole container, one after another, failing on
 * any screen whose view isn't created. setUp prepares what Main reads when it starts: a Firebase
 * app, a device id, a push token and the first-time flag. It then builds a fresh Main for each
 * test. open() turns key, value pairs into the fragment's arguments, adds the fragment and runs
 * the main looper before checking the view. activitiesOpen builds three activities from explicit
 * intents instead and checks one view of each.
 */
package com.evveria;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.evveria.activities.Main;
import com.evveria.activities.ScannerViewActivity;
import com.evveria.activities.TutorialActivity;
import com.evveria.fragments.*;
import com.evveria.helpers.Prefs;
import com.evveria.model.PassengerGuideObj;
import com.evveria.wifilogin.TemplateWebViewActivity;
import com.galterio.cagapp.R;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Each screen that Main's tabs and the screens behind them open comes up with its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaScreensTest {
    /** A flight as the web service's flight-detail/ answers it. */
    private static final String FLIGHT = "{\"results\":[{\"flightno\":\"SQ321\",\"scheduled_date\":\"2026-12-17\","
            + "\"scheduled_time\":\"06:15\",\"display_date\":\"2026-12-17\",\"display_time\":\"06:15\",\"display_terminal\":\"3\","
            + "\"display_gate\":\"\",\"display_belt\":\"45\",\"display_checkinrowctr\":\"\",\"display_airline\":\"Singapore Airlines\","
            + "\"status\":\"Landed\",\"status_zh\":\"\",\"flow\":\"1\",\"slaves\":[],\"is_valid\":true,\"city\":\"London\","
            + "\"origin\":\"LHR\",\"destination\":\"SIN\",\"terminal\":\"3\",\"door\":\"4\",\"ity\":\"\",\"show_alert\":\"\"}]}";
    /**
     * Rebuilt by setUp before each test; every open() in a test adds to this one activity's
     * container.
     */
    private Main main;

    /**
     * Every step here runs before Main is built, so Main finds the id, the token and the flag
     * already in place when it starts.
     */
    @Before
    public void setUp() {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // A device has an id and, once registered for push, a token that the flight screens send.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // commit() writes at once rather than in the background, so the token is stored before
        // Main is created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("registration_token", "device-token").commit();
        // The same flag the start test sets before its splash moves on to Main.
        Prefs.setFirstTime(true);
        // Static, so an earlier test in this JVM may have loaded it before Main set its id.
        com.evveria.fragments.MyChangiFragment.ANDROID_ID = "";
        // setup() takes Main through create, start and resume, so its fragment manager can commit
        // at once.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Shows the screen in Main's whole container with the arguments its opener gives (key, value pairs). */
    private <F extends Fragment> F open(F fragment, Object... args) {
        // With no pairs, the fragment keeps any arguments its newInstance already set;
        // setArguments is only called when there is something to put.
        if (args.length > 0) {
            Bundle bundle = new Bundle();
            // Pairs are read two at a time: an odd count throws ArrayIndexOutOfBoundsException,
            // and a key that isn't a String throws ClassCastException.
            for (int i = 0; i < args.length; i += 2) {
                // Integers are checked first, then Strings, and anything else goes in as
                // Serializable: "type", 1 becomes putInt, "flow", "1" becomes putString, and an
                // ArrayList becomes putSerializable.
                if (args[i + 1] instanceof Integer) bundle.putInt((String) args[i], (Integer) args[i + 1]);
                else if (args[i + 1] instanceof String) bundle.putString((String) args[i], (String) args[i + 1]);
                else bundle.putSerializable((String) args[i], (Serializable) args[i + 1]);
            }
            // Set before the add below, because a fragment's arguments can't be replaced once it
            // is attached.
            fragment.setArguments(bundle);
        }
        // Added over the last one, as the app does with its back stack: a late reply still finds its screen attached.
        main.getSupportFragmentManager().beginTransaction().add(R.id.wholecontainer, fragment).commitNow();
        // Runs the work the screen posted while it was created, so anything its view depends on
        // has run before the check.
        ShadowLooper.idleMainLooper();
        // The class's simple name is the failure message, so a screen whose onCreateView gave no
        // view is named in the report.
        assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        return fragment;
    }

    /**
     * Screens are opened in order and none is removed; a failure at any one stops the rest from
     * being checked.
     */
    @Test
    public void tabsAndTheirScreensOpen() {
        // Home and the account screen are opened first and kept, because several screens below
        // take one of them as their parent in newInstance.
        HomeFragment home = open(new HomeFragment());
        MyChangiFragment myChangi = open(new MyChangiFragment());
        // Screens that come up with no arguments, or only with those their own constructor or
        // newInstance sets.
        Fragment[] plain = {new HomeFragmentContainer(), new PassengerGuideFragment(), new ExploreTabFragment(),
                new AlertsContainer(), new AirportHelpFragment(), new ExploreChangiFragment(), new ExploreSingaporeFragment(),
                new FeedbackFragment(), RateFragment.newInstance(), ContactInfoOneFragment.newInstance(),
                ContactInfoTwoFragment.newInstance(), FeedbackDetailsFragment.newInstance(), new MyNearByFragment(),
                new AirlineListFragment(), new ItineraryFragment(), new ItineraryDetailListFragment(),
                PassengerGuideListFragment.newInstance(main, new ArrayList<PassengerGuideObj>(), "Transit", 1),
                PassengerGuideDetailFragment.newInstance(main, "", "Transit"), new MyFlightMainFragment(),
                new MyTripSearchFlight1(), new ScanBoardingPassFragment(), new ScanTransitFragment(),
                new NotificationFragment(), new MyFavouriteFragment(), MyLibraryFragment.newInstance(main),
                AccountLoginFragment.newInstance(myChangi, ""), AccountRegisterFragment.newInstance(myChangi, ""),
                AccountUpdateFragment.newInstance(myChangi), CommonLoginFragment.newInstance(myChangi, ""),
                new ChangiRewardsDetailFragment(), ChangiRewardsFragment.newInstance(home), CRRegisterTypeFragment.newInstance(home),
                CRRegisterFragment.newInstance(home), CRRegisterOneCardFragment.newInstance(home), CRViewCardFragment.newInstance(home),
                CRReauthenticationFragment.newInstance(home, ""), CRMainFragment.newInstance(myChangi),
                CRMyAccountFragment.newInstance(myChangi), CRMyInformationFragment.newInstance(myChangi, null),
                CRRedeemCatalogueFragment.newInstance(myChangi), IShopChangiFragment.newInstance(myChangi),
                ISCRegisterFragment.newInstance(myChangi), new TransportOptionsFragment(), new PublicTransportFragment(),
                new ShuttleServicesFragment(), new TransferBetweenTsFragment(), new ArrivalInformationFragment(),
                new ArrivalServicesFragment(), new DepartureInformationFragment(), new ImmigrationAndCustomFragment(),
                new PromotionDetailsFragment(), new TerminalMapShopDetailsFragment(), new TemplateWebViewFragment(),
                new SearchByFlightNo(), new SearchByCityName(), new SearchByAirlineName()};
        // Each one is added on top of the previous, without removing it.
        for (Fragment fragment : plain) {
            open(fragment);
        }
        // These screens read their arguments while they open, so each gets the keys and value
        // types its opener passes.
        open(new MyMainFragment(), "flow", "1", "from", "here");
        open(new ShopDineFragment(), "TYPE", "shop", "From", "HomeFragment");
        open(new ShopByCategoryFragment(), "catType", "shop");
        open(new PromotionListingFragment(), "terminal", "T1");
        open(new ExperienceNearMeFragment(), "belt", "A1", "flow", "2");
        // The 1 is an Integer, so it goes in through putInt, not as a String.
        open(new NationalityListFragment(), "type", 1);
        // The ArrayList isn't a String or Integer, so it is stored as Serializable.
        open(new MyTripsDateChooseFragment(), "DateArray", new ArrayList<>(Arrays.asList("2026-12-17")), "flow", "1",
                "flightno", "SQ321", "place", "London");
        // The flight travels as the JSON text of the web service's reply, under FLIGHTDATA.
        open(new FlightDetailFragment(), "FLIGHTDATA", FLIGHT, "flow", "1", "flightno", "SQ321", "schedule", "2026-12-17",
                "FromWhichFlow", "Flight Info");
        // TotalCount is the Integer 0, stored through putInt; DATA is a reply with an empty
        // results list.
        open(new IShopChangiLogginedFragemnt(), "DATA", "{\"results\":[]}", "TotalCount", 0);
        // An empty list of maps, stored as Serializable.
        open(new IshopChangiDetailFragment(), "Items", new ArrayList<HashMap<String, Object>>(), "StatusType", "collected");
        open(new CollectionFragment(), "OrderDate", "2026-12-17T10:00:00", "OrderNo", "100", "ColDateDept", "2026-12-18",
                "ColDateArr", "", "ColDept", "T3 Departure", "ColArr", "", "DATA", "{\"results\":[]}",
                "OrderStatusArrival", "", "OrderStatusDeparture", "Ready");
    }

    /**
     * Each activity gets its own intent, built from Main, with the extras it reads; the check is a
     * view from its own layout.
     */
    @Test
    public void activitiesOpen() {
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(main, TutorialActivity.class).putExtra("from", "all")).setup().get();
        assertNotNull(tutorial.findViewById(R.id.pager_tutorial));
        // The page is given a loopback address as its url.
        Activity page = Robolectric.buildActivity(TemplateWebViewActivity.class, new Intent(main, TemplateWebViewActivity.class)
                .putExtra("title", "EvveRia").putExtra("url", "https://127.0.0.1/").putExtra("call_from", "evdenor")).setup().get();
        assertNotNull(page.findViewById(R.id.templatewebviewcontainer));
        Activity scanner = Robolectric.buildActivity(ScannerViewActivity.class,
                new Intent(main, ScannerViewActivity.class).putExtra("SCAN_TYPE", "DEPT")).setup().get();
        assertNotNull(scanner.findViewById(R.id.scanner_view));
    }
}
