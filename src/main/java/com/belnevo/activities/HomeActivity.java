/*
 * Runs the app's home screen. onCreate binds the tab bar, loads the outlet and attraction list,
 * starts the web service requests for the landing flags and messages, and puts HomeFragment in the
 * content frame as the first back stack entry. Profile and menu taps open other activities with
 * the static item lists as extras. The menu's result is mapped in onActivityResult to a fragment
 * that replaces the current one and joins the back stack. Back closes the app at the home entry;
 * otherwise a RootFragment handles it or the stack is popped. The static fields are shared with
 * other screens and outlive the activity.
 */
package com.belnevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.fragments.AirportGuideFragment;
import com.belnevo.fragments.CarparkFragment;
import com.belnevo.fragments.ChatBotFragment;
import com.belnevo.fragments.ContactUsFragment;
import com.belnevo.fragments.ExploreFragment;
import com.belnevo.fragments.FlightFragment;
import com.belnevo.fragments.HomeFragment;
import com.belnevo.fragments.ISCMainFragment;
import com.belnevo.fragments.JewelFragment;
import com.belnevo.fragments.PromotionEventFragment;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.SettingsFragment;
import com.belnevo.fragments.ShopDineFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.views.CircleImageView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.belnevo.wslistenerhelper.CRHelper;
import com.belnevo.wslistenerhelper.MsgWSListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import timber.log.Timber;

/**
 * The app's main screen: HomeFragment in frameLayout under the tab bar (profile, chatbot, menu). Items picked on
 * the menu screen come back through onActivityResult and replace the fragment shown. The static lists are the
 * dynamic menu that HomeFragment loads and the other screens read.
 */
public class HomeActivity extends RootActivity implements OnFragmentInteractionListener {

    /**
     * Request code that onActivityResult checks to recognise the menu's result; results with any
     * other code are ignored.
     */
    public static int MENU_REQUEST_CODE = 200;
    /**
     * Shared lists: menuItemList and menuItemList2 go to MenuActivity as extras, profileItemList
     * goes to MyProfileActivity, and removePersonaChecked resets dynamicItineraryItemList. Nothing
     * in this class adds items to them.
     */
    public static ArrayList<HashMap<String, String>> menuItemList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> menuItemList2 = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> profileItemList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> dynamicItineraryItemList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> jewelMenuItemList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> quickLinkMenuItemList = new ArrayList<>();
    /** Every shop and dine outlet (shop-nd and dine-nd) and attraction (attraction.json), searched by "name". */
    public static ArrayList<HashMap<String, String>> List = new ArrayList<>();
    /**
     * The two pano flags are set from the landing image reply in onCreate. They stay false until
     * that reply arrives, and a reply that fails to parse leaves them unchanged.
     */
    public static boolean isTutoShowed;
    public static boolean isLandingPano;
    public static boolean isJewelLandingPano;
    /** The screen height in pixels. */
    public static int height;

    /**
     * Preference key that marks the rating prompt as already shown; while the default preferences
     * keep it, showAppRateView does not ask again.
     */
    private static final String PREF_APP_RATE_SHOWN = "app_rate_shown";

    /**
     * These fields are injected by ButterKnife.bind in onCreate and are null before that call, so
     * the click listeners are set only after it.
     */
    @BindView(R.id.btnMyProfile)
    LinearLayout btnMyProfile;
    @BindView(R.id.imgDefProfile)
    ImageView imgDefProfile;
    @BindView(R.id.imgProfile)
    CircleImageView imgProfile;
    @BindView(R.id.imgNotiDot)
    ImageView imgNotiDot;
    @BindView(R.id.btnChatBot)
    LinearLayout btnChatBot;
    @BindView(R.id.btnMenu)
    ImageButton btnMenu;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // bind must follow setContentView, since it looks the views up in the inflated layout.
        ButterKnife.bind(this);

        Helpers.setStatusBarTransparent(this);
        imageLoader = ImageLoader.getInstance();
        height = getResources().getDisplayMetrics().heightPixels;
        // Reads and parses the content files on the calling thread, before the first fragment is
        // added.
        loadShopDineList();

        // Only the exact string "1" counts as true. A missing key reads as "" through optString,
        // so it gives false.
        new WSHelper("public/landing_image/landing_image.json").getLandingBackgroundStatus(new WSListener(this) {
            @Override
            public void onGetLandingBackgroundStatus(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    isLandingPano = "1".equals(json.optString("landing_pano"));
                    isJewelLandingPano = "1".equals(json.optString("jewel_landing_pano"));
                } catch (JSONException e) {
                    Timber.d("Landing image status: %s", e.getMessage());
                }
            }
        });

        // The web service's messages, which MsgWSListener keeps for the screens that read them: a
        // departure's boarding note, the flight prompt, the travel advisory (shown here), the
        // iShopChangi links and its status.
        MsgWSListener messages = new MsgWSListener(this);
        new WSHelper("FCSU_MSG").getFCSUMsg(messages);
        new WSHelper("FLIGHT_PROMPT_MSG").getFlightErrorMsgStatus(messages);
        new WSHelper("getTravelAdvisory").getTravelAdvisory(messages);
        new WSHelper("URL_LIST").getURLList(messages, false);
        new WSHelper("ISC2_STATUS_MSG").getISC2StatusMessage(messages);

        if (savedInstanceState == null) {
            // HomeFragment is the first back stack entry; checkFragment treats a count of 1 as being on it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, new HomeFragment())
                    .addToBackStack(HomeFragment.class.getName())
                    .commit();
        }

        btnMyProfile.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, MyProfileActivity.class);
            intent.putExtra("profileItemList", profileItemList);
            startActivity(intent);
        });

        btnMenu.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, MenuActivity.class);
            intent.putExtra("menuItemList", menuItemList);
            intent.putExtra("menuItemList2", menuItemList2);
            // startActivityForResult with MENU_REQUEST_CODE routes the picked item back to
            // onActivityResult.
            startActivityForResult(intent, MENU_REQUEST_CODE);
        });

        // The chatbot fragment comes from ChatBotFragment.getInstance and joins the back stack
        // under "ChatBotFragment", so back returns to the screen shown before it.
        btnChatBot.setOnClickListener(view -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, ChatBotFragment.getInstance());
            transaction.addToBackStack("ChatBotFragment");
            transaction.commit();
            FlurryHelper.sendFlurryEvent("Chatbot_Clicked", null);
        });
        // Applied once at creation from RootActivity's chatbot flags; later changes to those flags
        // take effect only through another call.
        checkChatbotStatus();
    }

    /** Fills List with the outlets and attractions of the content files; nothing when they are not there yet. */
    private void loadShopDineList() {
        // Items are collected into a new list and assigned at the end, so List is replaced whole
        // rather than changed while it is being filled.
        ArrayList<HashMap<String, String>> all = new ArrayList<>();
        // Each pair is a file name and the type passed to ShopHelper, for example "dine-nd.json"
        // with "dine".
        for (String[] file : new String[][]{{"shop-nd.json", "shop"}, {"dine-nd.json", "dine"}}) {
            try {
                all.addAll(ShopHelper.getAllShopList(new JSONArray(FileReadWriteHelper.readAutoUpdateFile(file[0])), file[1]));
            } catch (JSONException | RuntimeException e) {
                Timber.d("No %s: %s", file[0], e.getMessage());
            }
        }
        try {
            all.addAll(ShopHelper.getAttractionList(new JSONArray(FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION))));
        } catch (JSONException | RuntimeException e) {
            Timber.d("No %s: %s", Constant.FILE_ATTRACTION, e.getMessage());
        }
        List = all;
    }

    @Override
    public void onBackPressed() {
        // checkFragment returns true when back is already handled, either by closing the app or by
        // a RootFragment consuming it; only otherwise is the top entry popped.
        if (!checkFragment()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public boolean checkFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Only the home fragment is left: the app closes.
        if (count <= 1) {
            finish();
            return true;
        }
        // The first RootFragment in the manager's list decides. Its onBackPressed result is
        // returned as is, so a false from it makes onBackPressed pop the stack.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag instanceof RootFragment) {
                return ((RootFragment) frag).onBackPressed();
            }
        }
        // With no RootFragment present, false lets the caller pop one entry.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests, cancelled menus and results that carry no extras.
        if (requestCode != MENU_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // String.valueOf turns a missing key into the text "null". That matches no case, so it
        // falls to the default and shows a new HomeFragment.
        String redirectTo = String.valueOf(data.getExtras().get("redirectTo"));
        Fragment newFragment;
        switch (redirectTo) {
            case "jewel_changi":
                newFragment = new JewelFragment();
                break;
            case "crt":
                newFragment = new WebViewWithCookiesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Changi Rewards Travel");
                bundle.putString("From", "CRT");
                // The url goes through String.valueOf as well, so a missing one becomes the text
                // "null".
                bundle.putString("url", String.valueOf(data.getExtras().get("url")));
                newFragment.setArguments(bundle);
                break;
            case "get_free_wifi":
                newFragment = new TemplateWebViewFragment();
                Bundle wifi = new Bundle();
                wifi.putString("name", "Get Free WiFi");
                wifi.putString("title", "Get Free WiFi");
                wifi.putString("from", getString(R.string.facilities_services));
                // local comes from RootActivity. Only name_zh is localized; the other labels are
                // fixed English or the facilities string.
                wifi.putString("name_zh", local.getNameLocalized("Get Free WiFi"));
                wifi.putString("url", "internet_connection.html");
                newFragment.setArguments(wifi);
                break;
            case "maps":
                newFragment = LanleTorFragment.newTerminalInstance("T2");
                break;
            case "dine":
                newFragment = new ShopDineFragment("dine", "Home");
                break;
            case "shop":
                newFragment = new ShopDineFragment("shop", "Home");
                break;
            case "isc":
                newFragment = ISCMainFragment.newInstance("HomeFragment", 2);
                break;
            case "promo_event":
                newFragment = new PromotionEventFragment();
                break;
            // The CR and travel guide items return before the transaction below, because they
            // start their own screens instead of replacing the fragment.
            case "cr":
                new CRHelper(HomeActivity.this, "HomeFragment").onClickCR();
                return;
            case "flights":
                newFragment = new FlightFragment("Home");
                break;
            case "airport_guide":
                newFragment = new AirportGuideFragment();
                break;
            case "explore":
                newFragment = new ExploreFragment();
                break;
            case "travelguide":
                Helpers.openInternalBrowser(HomeActivity.this, "http://travel-guide.example/go-global.html?utm_source=app");
                return;
            case "contact":
                newFragment = new ContactUsFragment();
                break;
            case "setting":
                newFragment = new SettingsFragment();
                break;
            case "carpark":
                newFragment = new CarparkFragment("Home:Car Park");
                break;
            // Unknown keys, including "null", push a fresh HomeFragment on top of the stack rather
            // than returning to the first entry.
            default:
                newFragment = new HomeFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, newFragment);
        // Each pick adds a back stack entry named after the fragment class, so back walks through
        // earlier picks, and checkFragment counts these entries.
        transaction.addToBackStack(newFragment.getClass().getName());
        transaction.commit();
    }

    /**
     * The tab bar is looked up on each call, so this only works after setContentView; before it,
     * findViewById returns null.
     */
    public void hideMainMenu() {
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        tabMenu.setVisibility(View.GONE);
    }

    public void showMainMenu() {
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        tabMenu.setVisibility(View.VISIBLE);
    }

    /** The hide flag wins over grey-out; each counts only when "1". */
    public void checkChatbotStatus() {
        // Called at the end of onCreate. A grey-out disables taps and tints the label and icon
        // gray_BB. Nothing here undoes a hide or a grey-out, so a later call with the flags
        // cleared leaves the button as it was.
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        TextView txtChatbot = tabMenu.findViewById(R.id.txtChatbotBtn);
        ImageView imageViewChatbot = tabMenu.findViewById(R.id.imageViewChatbotBtn);
        if ("1".equals(RootActivity.chatbotStatusHide)) {
            btnChatBot.setVisibility(View.GONE);
        } else if ("1".equals(RootActivity.chatbotStatusGreyOut)) {
            btnChatBot.setEnabled(false);
            txtChatbot.setTextColor(getResources().getColor(R.color.gray_BB));
            imageViewChatbot.setColorFilter(getResources().getColor(R.color.gray_BB));
        }
        // The tab bar is made visible whatever the flags are.
        tabMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Required by OnFragmentInteractionListener; reports from fragments are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /** A logged-in user with a picture gets it in the round image, otherwise the default image shows. */
    public void setProfileMenuImage(String imageUrl, boolean isLogin) {
        // A null or empty URL counts as no picture even when the user is logged in.
        if (isLogin && imageUrl != null && !imageUrl.equals("")) {
            imgDefProfile.setVisibility(View.GONE);
            imgProfile.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, imgProfile);
        } else {
            imgProfile.setVisibility(View.GONE);
            imgDefProfile.setVisibility(View.VISIBLE);
        }
    }

    /** Any count of 1 or more shows the dot. */
    public void setAletsNoti(int size) {
        // A count of zero or below hides the dot.
        imgNotiDot.setVisibility(size >= 1 ? View.VISIBLE : View.GONE);
    }

    /** Clears the persona choices of the dynamic itinerary's questions. */
    public static void removePersonaChecked() {
        // Only the "isSelected" value changes: items are kept and other keys are untouched, and an
        // empty list does nothing.
        for (HashMap<String, String> item : dynamicItineraryItemList) {
            item.put("isSelected", "false");
        }
    }

    /** Asks once to rate the app in the store. */
    public static void showAppRateView(final Activity activity) {
        // A null or finishing activity gets no dialog and the flag is not set, so a later call can
        // still ask.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(PREF_APP_RATE_SHOWN, false)) {
            return;
        }
        // The flag is saved before the dialog shows, so dismissing it any way, including with
        // Later, counts as asked.
        prefs.edit().putBoolean(PREF_APP_RATE_SHOWN, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.EvveRia))
                .setMessage(com.belnevo.helpers.LocalizationHelper.getNameLocalized(activity, "Enjoying the app? Please rate us."))
                .setPositiveButton(com.belnevo.helpers.LocalizationHelper.getNameLocalized(activity, "Rate Now"), (d, w) ->
                        Helpers.openInternalBrowser(activity, "market://details?id=" + activity.getPackageName()))
                .setNegativeButton(com.belnevo.helpers.LocalizationHelper.getNameLocalized(activity, "Later"), (d, w) -> d.dismiss())
                .show();
    }
}
