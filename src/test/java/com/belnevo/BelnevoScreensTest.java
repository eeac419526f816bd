package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MenuActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.WelcomeActivity;
import com.belnevo.helpers.Prefs;
import com.google.firebase.FirebaseApp;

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
}
