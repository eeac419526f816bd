/*
 * Robolectric tests that open the app's screens and check that each one builds a view, reaching
 * them the way the app does where that is cheap. pick drives HomeActivity's menu round trip: it
 * clicks the menu button, takes the MenuActivity intent that was started, answers it with a
 * RESULT_OK carrying a redirect keyword, and reads whichever fragment then fills frameLayout. The
 * other tests build fragments and add them straight to an activity's manager, or build activities
 * from the intents screens would start. They also recreate an activity to check a restored dialog,
 * and check that the filter and menu screens read their extras. Shared state lives in Prefs and in
 * HomeActivity's static itinerary list; one test starts the local web API server and signs in
 * through BelnevoJobsTest's helpers before it reads either.
 */
package com.belnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MenuActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.WelcomeActivity;
import com.belnevo.WebViewActivity;
import com.belnevo.activities.CarparkMapActivity;
import com.belnevo.activities.CustomisedGalleryActivity;
import com.belnevo.activities.FilterActivity;
import com.belnevo.activities.ScannerViewActivity;
import com.belnevo.activities.SignUpActivity;
import com.belnevo.changirewards.CRECardFragment;
import com.belnevo.changirewards.CRLoginFragment;
import com.belnevo.changirewards.CRTransactionFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.changirewards.CRMyRewardsFragment;
import com.belnevo.changirewards.fragments.CRMyInformationFragment;
import com.belnevo.changirewards.fragments.CRRedeemMyPoints;
import com.belnevo.changirewards.fragments.CRRegister2Fragment;
import com.belnevo.changirewards.fragments.CRTRegistrationFragment;
import com.belnevo.changirewards.fragments.CRTSignUpIntro;
import com.belnevo.changirewards.fragments.CRTVerificationCode;
import com.belnevo.changirewards.fragments.CR_CRTWelcome;
import com.belnevo.changirewards.fragments.CRRegister3Fragment;
import com.belnevo.fragments.*;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Airline;
import com.google.firebase.FirebaseApp;
import com.lanletor.LanleTorFragment;
import com.lanletor.routechooser.RouteChooserFragment;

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

import stubs.web.WebApiServer;

/** Each screen that HomeActivity's menu, tab bar and profile reach opens with its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoScreensTest {

    /**
     * Runs before every test, so each test's first activity is built with Firebase ready and the
     * welcome first-launch flag already cleared.
     */
    @Before
    public void setUp() {
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // Set before any activity is built, so HomeActivity and the others read false for this
        // flag from their first frame.
        Prefs.setWelcomeFirstLaunch(false);
    }

    /** Picks keyword on the menu screen opened from Home and returns the fragment then shown. */
    private static Fragment pick(String keyword) {
        // Every call builds a fresh HomeActivity, so the targets checked in a loop never stack on
        // one another's fragments.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        // Robolectric records started activities instead of launching them, so this pops the
        // intent the menu button asked for.
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // Feeds the result back into home's onActivityResult as MenuActivity would. The url extra
        // goes with every keyword, so a target that reads one, such as crt, finds a value.
        shadowOf(home).receiveResult(menu, Activity.RESULT_OK,
                new Intent().putExtra("redirectTo", keyword).putExtra("url", "http://127.0.0.1:18082/crt/"));
        // Running the posted main-loop work lets the fragment transaction started by the result
        // commit before the lookup below.
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The keyword is the failure message, so a broken target names itself.
        assertNotNull(keyword, shown.getView());
        return shown;
    }

    @Test
    public void menuTargetsOpen() {
        // Pairs of menu keyword and expected fragment simple name. Comparing simple names saves
        // importing each class, and dine and shop are both expected to open ShopDineFragment.
        String[][] targets = {{"home", "HomeFragment"}, {"jewel_changi", "JewelFragment"},
                {"crt", "WebViewWithCookiesFragment"}, {"get_free_wifi", "TemplateWebViewFragment"},
                {"dine", "ShopDineFragment"}, {"shop", "ShopDineFragment"}, {"isc", "ISCMainFragment"},
                {"promo_event", "PromotionEventFragment"}, {"flights", "FlightFragment"},
                {"airport_guide", "AirportGuideFragment"}, {"explore", "ExploreFragment"},
                {"contact", "ContactUsFragment"}, {"setting", "SettingsFragment"}, {"carpark", "CarparkFragment"}};
        for (String[] target : targets) {
            // Worked case: pick("dine") must yield a fragment whose simple name is
            // ShopDineFragment; otherwise the assertion fails with "dine".
            assertEquals(target[0], target[1], pick(target[0]).getClass().getSimpleName());
        }
    }

    @Test
    public void mapOpens() {
        // The maps keyword is checked on its own and is expected to open the com.lanletor
        // package's fragment.
        assertEquals("LanleTorFragment", pick("maps").getClass().getSimpleName());
    }

    @Test
    public void tabBarAndProfileScreensOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The chat bot button swaps frameLayout's content in place rather than starting an
        // activity, so only the looper needs idling.
        home.findViewById(R.id.btnChatBot).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ChatBotFragment",
                home.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName());
        home.findViewById(R.id.btnMyProfile).performClick();
        // The profile intent is captured rather than launched, so the test can build
        // MyProfileActivity from it itself.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        // An empty list is added before the activity is built, so MyProfileActivity finds a
        // profileItemList extra with no items in it.
        profile.putExtra("profileItemList", new ArrayList<HashMap<String, String>>());
        MyProfileActivity profileActivity = Robolectric.buildActivity(MyProfileActivity.class, profile).setup().get();
        assertNotNull(profileActivity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView());
        // WelcomeActivity is built on its own, and its login button's presence stands for its
        // layout having loaded.
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btn_ocid_login));
    }

    /**
     * Reads keysAndValues as key, value pairs. For example ("keyword", "arriving_visa") gives a
     * one-entry Bundle. An odd count throws on the last key, because i + 1 runs past the array.
     */
    private static Fragment withArgs(Fragment fragment, String... keysAndValues) {
        Bundle args = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) args.putString(keysAndValues[i], keysAndValues[i + 1]);
        // setArguments replaces the whole Bundle with this one.
        fragment.setArguments(args);
        return fragment;
    }

    /** The screens that Home's list, the flight, guide, car park, contact, profile and rewards screens open. */
    @Test
    public void reachedScreensOpen() throws Exception {
        // Stored before Home is built, so screens that read the rewards offline data find a
        // results object holding a my_account array.
        Prefs.setCrOfflineData("{\"results\":{\"my_account\":[\"2026\"]}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Handed to FlightDetailFragment as its FlightData argument; its flightno is what the loop
        // checks on the flight_no view.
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
        shop.put("area", "Transit");
        shop.put("icon", "");
        shop.put("keywords", "coffee");
        org.json.JSONObject promo = new org.json.JSONObject().put("name", "10% off orchid gifts").put("description", "On all gifts.")
                .put("tnc", "While stocks last.").put("start_date", "2026-01-01").put("end_date", "2027-12-31").put("order", "1");
        // Every other key the promotion is read with gets an empty string, so each key is present
        // in the JSON.
        for (String key : "locations name_zh description_zh img img_zh qrcode coupon tnc_zh link link_zh integration_id shop".split(" ")) {
            promo.put(key, "");
        }
        // promos holds a JSON array string with one promotion, which the shop screen shows as the
        // first child of containerPromotions.
        shop.put("promos", new org.json.JSONArray().put(promo).toString());
        shop.put("location", "[{\"mapname\":\"T2-01\",\"unit_no\":\"#02-01\"}]");
        // Kept in a variable because the nationality click below needs this instance after the
        // loop.
        ContactInfoOneFragment contactInfo = ContactInfoOneFragment.newInstance();
        // Order matters: screens[0], the shop detail, is tapped after the loop, and the last
        // entry, the terminal map, is checked for its title.
        Fragment[] screens = {new ShopDineDetailsFragment(shop, "Home"), withArgs(new FlightDetailFragment(), "FlightData", flight), SearchFragment.newInstance("Home"),
                new MyTripsFragment("Home"), ScanBoardingPassFragment.newInstance("Home"), ScanTransitFragment.newInstance("Home"),
                new EventsFragment(), new PromotionsFragment(), new JewelShopDineFragment("dine"),
                AirportGuideCategoryFragment.getInstance("Guide", "guide"), new FacilitiesServicesFragment(),
                new AttractionsFragment(), new SearchExploreFragment(), new TransportFragment(), new JewelAttractionsFragment(),
                new StayFragment(), new YourDynamicItineraryFragment(), new DynamicItineraryFragment(),
                new JewelDynamicItineraryFragment(), new PersonalisedItineraryFragment(), new PersonalisedItineraryConsolidateFragment(),
                CarparkAvailabilityFragment.newInstance(), CarparkCalculatorFragment.newInstance(), new FeedbackFragment(),
                new RateFragment(), contactInfo, ContactInfoTwoFragment.newInstance(),
                FeedbackDetailsFragment.newInstance(), new PersonalInterestFragment(), new MyFavouriteFragment("Home"),
                new AlertsFragment(), AccountProfileFragment.newInstance("Home", null), new ISCGuideFragment(),
                new ISCLoggedInFragemnt(), CRMainFragment.newInstance("Home"), new CRECardFragment(), new CRMyRewardsFragment(),
                CRMyInformationFragment.newInstance(), CRRegister3Fragment.newInstance("Home", true),
                CRLoginFragment.newInstance("Home"), CRRegister2Fragment.newInstance("Home"), CRTSignUpIntro.newInsatance("Home"),
                CRTVerificationCode.newInstance("Home"), CRTRegistrationFragment.newInstance("Home"),
                CR_CRTWelcome.newInstance("http://127.0.0.1:18082/crt/", "Home"), CRReauthenticationFragment.newInstance("Home"),
                CRTransactionFragment.newInstance("{\"results\":[{\"year\":\"current\",\"voucher_type\":\"SGD 10 e-Voucher\",\"value\":1000}]}"),
                ISCLoginFragment.newInstance("Home"), RouteChooserFragment.newInstance(null, false),
                withArgs(new FindMyCarFragment(), "item", "B2,A12", "data", "{\"carpark_name\":\"T1 Car Park A\",\"map_url\":\"\",\"path\":[]}"),
                withArgs(WebviewFragment.getInstance("Guide"), "keyword", "arriving_visa"), LanleTorFragment.newTerminalInstance("T2")};
        for (Fragment screen : screens) {
            // Added over the last one, as the app does with its back stack: a late reply still finds its screen attached.
            home.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, screen).commitNow();
            // Lets each screen's posted work run before its view is checked and before the next
            // screen is added over it.
            ShadowLooper.idleMainLooper();
            assertNotNull(screen.getClass().getSimpleName(), screen.getView());
            // Only the flight detail's content is checked, against the flightno given in its
            // argument.
            if (screen instanceof FlightDetailFragment) {
                assertEquals("SQ 12", ((TextView) screen.getView().findViewById(R.id.flight_no)).getText().toString());
            }
        }
        // The terminal map built for T2 is expected to show this title text.
        assertEquals("GETTING AROUND", ((TextView) screens[screens.length - 1].getView().findViewById(R.id.title)).getText().toString());
        // The form's nationality field opens its list; the flight search's airlines and the scan's result are dialogs.
        contactInfo.getView().findViewById(R.id.txtNationality).performClick();
        ShadowLooper.idleMainLooper();
        // The nationality field adds its list on frameLayout, so that list becomes the fragment
        // found there.
        assertEquals("NationalityListFragment", home.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName());
        Airline airline = new Airline();
        airline.setCode("SQ");
        airline.setName("Singapore Airlines");
        // Six references to the one Airline are copied from the fixed-size nCopies list into a
        // fresh ArrayList.
        ArrayList<Airline> airlines = new ArrayList<>(java.util.Collections.nCopies(6, airline));
        for (android.support.v4.app.DialogFragment dialog : new android.support.v4.app.DialogFragment[]{
                AirlinesDialogFragment.newInstance(AirlinesDialogFragment.CNType.Airlines, airlines),
                SuccessDialogFragment.newInstance(SuccessDialogFragment.CNType.SCAN_BOARDING)}) {
            // Each dialog is shown, checked as showing, then dismissed before the next is shown on
            // the same manager.
            dialog.show(home.getSupportFragmentManager(), null);
            ShadowLooper.idleMainLooper();
            assertTrue(dialog.getDialog().isShowing());
            dialog.dismiss();
        }
        // The shop's promotion opens its details.
        ((android.view.ViewGroup) screens[0].getView().findViewById(R.id.containerPromotions)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Fragment promotion = home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("PromotionEventDetailsFragment", promotion.getClass().getSimpleName());
        // texts collects the tv_title texts under the view, so the title may sit in any of several
        // rows.
        assertTrue(BelnevoJobsTest.texts(promotion.getView(), R.id.tv_title).contains("10% off orchid gifts"));
    }

    /** Screens opened by a tap on another, with what that one hands on; the web stand-in answers a signed-in member. */
    @Test
    public void tappedScreensOpenWithTheirCallersData() throws Exception {
        // The server must be up before signIn, since signing in and the rewards and order calls
        // below are answered by it.
        WebApiServer.start();
        MyProfileActivity profile = BelnevoJobsTest.signIn("alice@example.com", "Passw0rd!");
        android.support.v4.app.FragmentManager fm = profile.getSupportFragmentManager();
        // Rewards: redeem fetches the member's points and the voucher types, and opens on both.
        CRMainFragment rewards = CRMainFragment.newInstance("Home");
        // replace clears what the profile screen showed, so the later lookups on frameLayout find
        // only what these steps put there.
        fm.beginTransaction().replace(R.id.frameLayout, rewards).commitNow();
        rewards.getView().findViewById(R.id.txtRedeem).performClick();
        // await polls until the redeem screen replaces the main one, since it opens only after its
        // fetches return.
        assertTrue(BelnevoJobsTest.await(() -> fm.findFragmentById(R.id.frameLayout) instanceof CRRedeemMyPoints));
        // The label is built from the points saved in Prefs. For example, 500 stored points must
        // read "(500 redeemable points)".
        assertEquals("(" + Prefs.getCRPoints() + " redeemable points)", BelnevoJobsTest.text(fm.findFragmentById(R.id.frameLayout).getView(), R.id.tvRedeemablePoints));
        // The e-voucher category's voucher opens its redeem form.
        android.support.v7.widget.RecyclerView grid = fm.findFragmentById(R.id.frameLayout).getView().findViewById(R.id.rvRedeemCategories);
        // Row 1 is the category tapped first; the same grid is read again after the looper runs,
        // so the next click lands on whatever row 0 then holds.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The redeem form opens in frmCRRedeem, not in the activity's frameLayout.
        assertEquals("CRRedeemMyPointsDetail", fm.findFragmentById(R.id.frmCRRedeem).getClass().getSimpleName());

        // iShopChangi: the stored order list, in the shape the list reads; a tapped order opens with the service's detail.
        Prefs.setiShopOfflineData("{\"total_count\":1,\"results\":[{\"order_no\":\"ISC10001\",\"date\":\"2026-11-20\","
                + "\"item_count\":\"1\",\"order_status_arrival\":\"\",\"order_status_departure\":\"Ready for collection\","
                + "\"order_status_delivery\":\"\",\"collection_point_depart\":\"T3 Departure Transit Collection Counter\","
                + "\"collection_points\":{\"departure\":{\"collection_name\":\"T3 Departure Transit Collection Counter\","
                + "\"terminal\":\"T3\",\"level\":\"2\",\"id_for_app\":\"isc_t3_dep\"}},\"flight\":[{\"flight_number\":\"SQ322\","
                + "\"flight_time\":\"23:35\",\"collection_date\":\"2026-12-20\",\"flight_type\":\"D\"}]}]}");
        // The order list reads the stored offline data set just above before any fetch returns.
        ISCMainFragment isc = ISCMainFragment.newInstance("Home", 1);
        fm.beginTransaction().replace(R.id.frameLayout, isc).commitNow();
        ShadowLooper.idleMainLooper();
        android.support.v7.widget.RecyclerView orders = isc.getView().findViewById(R.id.recyclerOrders);
        assertTrue(BelnevoJobsTest.await(() -> orders.getChildCount() > 0)); // alice's account is linked: the list is refetched
        orders.getChildAt(0).performClick();
        // The order detail opens in the list screen's own child manager, in frameLayoutISC, so the
        // activity's manager would not find it.
        assertTrue(BelnevoJobsTest.await(() -> isc.getChildFragmentManager().findFragmentById(R.id.frameLayoutISC) instanceof ISCOrdersDetailFragment));
        assertEquals("ISC10001", BelnevoJobsTest.text(isc.getChildFragmentManager().findFragmentById(R.id.frameLayoutISC).getView(), R.id.txtOrderno));

        // Itineraries: one list a tab, named by the dynamic menu that home fetched.
        assertTrue(BelnevoJobsTest.await(() -> !HomeActivity.dynamicItineraryItemList.isEmpty()));
        PersonalisedItineraryFragment itineraries = new PersonalisedItineraryFragment();
        fm.beginTransaction().replace(R.id.frameLayout, itineraries).commitNow();
        ShadowLooper.idleMainLooper();
        // The first child fragment is the first tab's list.
        Fragment tab = itineraries.getChildFragmentManager().getFragments().get(0);
        assertEquals("ItineraryListFragment", tab.getClass().getSimpleName());
        assertNotNull(tab.getView());
    }

    /** The activities that screens start, with the extras they start them with. */
    @Test
    public void startedActivitiesOpen() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Each intent carries the extras its activity reads when it starts; the started[0] intent
        // is reused below to build SignUpActivity.
        Intent[] started = {new Intent(app, SignUpActivity.class).putExtra("from", "Profile"),
                new Intent(app, FilterActivity.class).putExtra("from", "shop").putExtra("filterKeywordList", new HashMap<String, String>()),
                new Intent(app, ScannerViewActivity.class).putExtra("SCAN_TYPE", "TRANSIT_ARRIVAL"), new Intent(app, CarparkMapActivity.class),
                new Intent(app, WebViewActivity.class).putExtra("WebActivityTitle", "Terms & Conditions").putExtra("WebActivityURL", "termsandcond.html"),
                new Intent(app, CustomisedGalleryActivity.class)};
        for (Intent intent : started) {
            // The class is loaded by the component's name, and asSubclass narrows it to the type
            // buildActivity takes.
            Activity opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A child under the content root shows that setContentView ran; the short class name
            // is the failure message.
            assertTrue(intent.getComponent().getShortClassName(), ((android.view.ViewGroup) opened.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        // Sign-up's country of residence is picked in a dialog.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started[0]).setup().get();
        signUp.findViewById(R.id.etCountryOfResidence).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is taken as the manager's first fragment, as no other fragment is added
        // before it.
        assertTrue(((CNPickerDialogFragment) signUp.getSupportFragmentManager().getFragments().get(0)).getDialog().isShowing());
        // An email that is no address is refused on the form, which says what to fix.
        com.belnevo.views.EditTextInputLayout email = signUp.findViewById(R.id.tilEmailAddress);
        email.setText("dana.example.com");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // the main-loop turn after the click lets ButterKnife take the next test's clicks again
        ShadowLooper.idleMainLooper();
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // readable value instead of throwing.
        assertEquals("Please enter a valid email address.", String.valueOf(email.getError()));
    }

    /** The sign-up's country picker, rebuilt by the system as the screen turns, shows again with the chosen country marked. */
    @Test
    public void countryPickerIsRebuiltWithTheChosenCountry() {
        // The controller is kept, because recreate must be called on it, not on the activity.
        org.robolectric.android.controller.ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("from", "Profile")).setup();
        controller.get().findViewById(R.id.etCountryOfResidence).performClick();
        ShadowLooper.idleMainLooper();
        View picker = ((CNPickerDialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).getView();
        // The second row is picked, and its label is remembered as the country that must come back
        // marked.
        View row = BelnevoJobsTest.rows(picker.findViewById(R.id.mRecyclerView)).get(1);
        String country = BelnevoJobsTest.text(row, R.id.txtLabel);
        row.performClick();
        // Next confirms the chosen row and closes the picker. The field is clicked again below, so
        // the picker is open when the screen is rebuilt.
        picker.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.etCountryOfResidence).performClick();
        ShadowLooper.idleMainLooper();

        // recreate destroys and rebuilds the activity, and its fragment manager restores the
        // picker from saved state rather than the test opening it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CNPickerDialogFragment rebuilt = (CNPickerDialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(rebuilt.getDialog().isShowing());
        ArrayList<String> marked = new ArrayList<>();
        for (View shown : BelnevoJobsTest.rows(rebuilt.getView().findViewById(R.id.mRecyclerView))) {
            if (shown.findViewById(R.id.imgMark).getVisibility() == View.VISIBLE) marked.add(BelnevoJobsTest.text(shown, R.id.txtLabel));
        }
        // Exactly one row may be marked, and it must be the country chosen before the rebuild.
        assertEquals(java.util.Collections.singletonList(country), marked);
        // Its caller's listener went with the old screen: a country chosen in it closes the picker.
        BelnevoJobsTest.rows(rebuilt.getView().findViewById(R.id.mRecyclerView)).get(2).performClick();
        rebuilt.getView().findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        // An empty fragment list means the restored picker removed itself once its choice was
        // confirmed.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The filter opened with an area chosen: switching to another area and back, Apply saves that area. */
    @Test
    public void filterSavesTheAreaSwitchedBackTo() {
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("area", "Public");
        // The filter opens with Public already chosen, passed in the filterKeywordList extra.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("from", "shop").putExtra("filterKeywordList", chosen)).setup().get();
        android.widget.RadioGroup area = filter.findViewById(R.id.segmentedArea);
        // Switching to Transit and back to Public before Apply checks that the final selection,
        // not the first change, is what gets saved.
        area.check(R.id.btnTransit);
        area.check(R.id.btnPublic);
        filter.findViewById(R.id.btnApply).performClick();
        // Apply writes the map as JSON to the default shared preferences, and Gson reads it back
        // as a HashMap here.
        String saved = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("filterKeywordList", "");
        assertEquals("Public", new com.google.gson.Gson().fromJson(saved, HashMap.class).get("area"));
    }

    /** The menu screen shows its items by their order as numbers: 2 before 10. */
    @Test
    public void menuShowsItemsInOrder() {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        // The order values are strings. Sorted as text they would give 1, 10, 2 (Flights,
        // Settings, Shop); as numbers they give 1, 2, 10.
        for (String[] item : new String[][]{{"10", "Settings"}, {"2", "Shop"}, {"1", "Flights"}}) {
            HashMap<String, String> map = new HashMap<>();
            map.put("order", item[0]);
            map.put("description", item[1]);
            map.put("status", "1");
            map.put("img_link", "");
            map.put("keyword", item[1].toLowerCase());
            items.add(map);
        }
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("menuItemList", items)).setup().get();
        android.support.v7.widget.RecyclerView grid = menu.findViewById(R.id.gridView1);
        // The looper is idled so the RecyclerView lays out its rows before getChildCount reads
        // them.
        ShadowLooper.idleMainLooper();
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtDescription)).getText().toString());
        }
        // Only the numeric order gives Flights, Shop, Settings; text order would put Settings
        // second.
        assertEquals(java.util.Arrays.asList("Flights", "Shop", "Settings"), shown);
    }
}
