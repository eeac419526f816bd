package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MenuActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.WelcomeActivity;
import com.belnevo.changirewards.CRECardFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.changirewards.CRMyRewardsFragment;
import com.belnevo.changirewards.fragments.CRMyInformationFragment;
import com.belnevo.changirewards.fragments.CRRegister3Fragment;
import com.belnevo.fragments.*;
import com.belnevo.helpers.Prefs;
import com.google.firebase.FirebaseApp;
import com.lanletor.LanleTorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

/** Each screen that HomeActivity's menu, tab bar and profile reach opens with its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoScreensTest {

    @Before
    public void setUp() {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Prefs.setWelcomeFirstLaunch(false);
    }

    /** Picks keyword on the menu screen opened from Home and returns the fragment then shown. */
    private static Fragment pick(String keyword) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        shadowOf(home).receiveResult(menu, Activity.RESULT_OK,
                new Intent().putExtra("redirectTo", keyword).putExtra("url", "http://127.0.0.1:18082/crt/"));
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertNotNull(keyword, shown.getView());
        return shown;
    }

    @Test
    public void menuTargetsOpen() {
        String[][] targets = {{"home", "HomeFragment"}, {"jewel_changi", "JewelFragment"},
                {"crt", "WebViewWithCookiesFragment"}, {"get_free_wifi", "TemplateWebViewFragment"},
                {"dine", "ShopDineFragment"}, {"shop", "ShopDineFragment"}, {"isc", "ISCMainFragment"},
                {"promo_event", "PromotionEventFragment"}, {"flights", "FlightFragment"},
                {"airport_guide", "AirportGuideFragment"}, {"explore", "ExploreFragment"},
                {"contact", "ContactUsFragment"}, {"setting", "SettingsFragment"}, {"carpark", "CarparkFragment"}};
        for (String[] target : targets) {
            assertEquals(target[0], target[1], pick(target[0]).getClass().getSimpleName());
        }
    }

    @Test
    public void mapOpens() {
        assertEquals("LanleTorFragment", pick("maps").getClass().getSimpleName());
    }

    @Test
    public void tabBarAndProfileScreensOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnChatBot).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ChatBotFragment",
                home.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName());
        home.findViewById(R.id.btnMyProfile).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        profile.putExtra("profileItemList", new ArrayList<HashMap<String, String>>());
        MyProfileActivity profileActivity = Robolectric.buildActivity(MyProfileActivity.class, profile).setup().get();
        assertNotNull(profileActivity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView());
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btn_ocid_login));
    }

    private static Fragment withArgs(Fragment fragment, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        return fragment;
    }

    /** The screens that Home's list, the flight, guide, car park, contact, profile and rewards screens open. */
    @Test
    public void reachedScreensOpen() {
        Prefs.setCrOfflineData("{\"results\":{\"my_account\":[\"2026\"]}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String flight = "{\"flightno\":\"SQ 12\",\"scheduled_date\":\"2026-12-17\",\"scheduled_time\":\"10:00\","
                + "\"flow\":\"2\",\"destination\":\"Tokyo\",\"display_airline\":\"SQ\",\"display_terminal\":\"2\","
                + "\"display_gate\":\"D4\",\"display_checkinrowctr\":\"5\",\"status\":\"Confirmed\",\"slaves\":[],"
                + "\"display_date\":\"2026-12-17\",\"display_time\":\"10:00\",\"display_belt\":\"\",\"carpark\":\"2B\","
                + "\"bag_status\":\"\",\"transit1\":\"\",\"status_zh\":\"\"}";
        HashMap<String, String> shop = new HashMap<>();
        shop.put("name", "Coffee Bar");
        shop.put("type", "dine");
        shop.put("category", "halal, cafe");
        shop.put("img", "");
        shop.put("promos", "[]");
        shop.put("location", "[{\"mapname\":\"T2-01\",\"unit_no\":\"#02-01\"}]");
        Fragment[] screens = {new ShopDineDetailsFragment(shop, "Home"), withArgs(new FlightDetailFragment(), "FlightData", flight), SearchFragment.newInstance("Home"),
                new MyTripsFragment("Home"), ScanBoardingPassFragment.newInstance("Home"), ScanTransitFragment.newInstance("Home"),
                new EventsFragment(), new PromotionsFragment(), new JewelShopDineFragment("dine"),
                AirportGuideCategoryFragment.getInstance("Guide", "guide"), new FacilitiesServicesFragment(),
                new AttractionsFragment(), new SearchExploreFragment(), new TransportFragment(), new JewelAttractionsFragment(),
                new StayFragment(), new YourDynamicItineraryFragment(), new DynamicItineraryFragment(),
                new JewelDynamicItineraryFragment(), new PersonalisedItineraryFragment(), new PersonalisedItineraryConsolidateFragment(),
                CarparkAvailabilityFragment.newInstance(), CarparkCalculatorFragment.newInstance(), new FeedbackFragment(),
                new RateFragment(), ContactInfoOneFragment.newInstance(), ContactInfoTwoFragment.newInstance(),
                FeedbackDetailsFragment.newInstance(), new PersonalInterestFragment(), new MyFavouriteFragment("Home"),
                new AlertsFragment(), AccountProfileFragment.newInstance("Home", null), new ISCGuideFragment(),
                new ISCLoggedInFragemnt(), CRMainFragment.newInstance("Home"), new CRECardFragment(), new CRMyRewardsFragment(),
                CRMyInformationFragment.newInstance(), CRRegister3Fragment.newInstance("Home", true),
                withArgs(WebviewFragment.getInstance("Guide"), "keyword", "arriving_visa"), LanleTorFragment.newTerminalInstance("T2")};
        for (Fragment screen : screens) {
            // Added over the last one, as the app does with its back stack: a late reply still finds its screen attached.
            home.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, screen).commitNow();
            ShadowLooper.idleMainLooper();
            assertNotNull(screen.getClass().getSimpleName(), screen.getView());
            if (screen instanceof FlightDetailFragment) {
                assertEquals("SQ 12", ((TextView) screen.getView().findViewById(R.id.flight_no)).getText().toString());
            }
        }
        assertEquals("GETTING AROUND", ((TextView) screens[screens.length - 1].getView().findViewById(R.id.title)).getText().toString());
    }
}
