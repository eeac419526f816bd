/*
 * Hosts the app's main screen. A CarouselFragment fills the container, and the activity around it
 * loads bundled data, calls web services and shows pop-up dialogs. onCreate handles push, alert
 * and beacon extras, starts two background threads that turn auto-update JSON files into a
 * smart-search index and preference entries, and loads the localization map. Each onResume
 * registers the device, fetches shared content, the latest advisory and app versions, and
 * registers two local receivers that onPause removes; replies come back through
 * ListenerImplementation, which chains further requests and opens the advisory, maintenance,
 * update and consent dialogs. Public static fields and helpers (flight slots, promotions, alert
 * badge) hold state beyond any one instance.
 */
package com.evveria.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tornemex.adr.ADRListener;
import com.tornemex.pax.sdk.APXManager;
import com.tornemex.pax.sdk.APXPressItem;
import com.adobe.mobile.Config;
import com.galterio.cagapp.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.fragments.CarouselFragment;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.MyChangiFragment;
import com.evveria.fragments.MyLibraryFragment;
import com.evveria.fragments.TemplateWebViewFragment;
import com.evveria.helpers.BeaconHelper;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Helpers;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.ShopHelper;
import com.evveria.main.Application;
import com.evveria.model.Account;
import com.evveria.model.TransitCounterLocation;
import com.evveria.wifilogin.TemplateWebViewActivity;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the provider-install listener. Much of its state sits in public static fields, which
 * outlive any single instance of the activity and are read and written without synchronization.
 */
public class Main extends FragmentActivity implements ProviderInstaller.ProviderInstallListener {
    private static final String TAG = "Main";
    public static Fragment CURRENTFRAGMENT;
    public static ProgressDialog scanDialog;
    public static boolean isHome = true;
    /**
     * Set from the "currentPagerItem" extra when the activity is started with a "Message" extra.
     */
    public static int currentPagerItem;
    public static int myFlightCount;
    public static int myFavouriteCount;
    public static int notiCount;
    /**
     * Count shown on the carousel alert badge; onTravelAdvisoryReceived adds one per new advisory,
     * and setAlertCount must run after any change to repaint the badge.
     */
    public static int alertCount;
    public static int alertCountPromo;
    public static String ANDROID_ID = "";


    public MyLibraryFragment mMyLibraryFragment;
    /**
     * When true, onStart shows the splash screen on return from the background. Code that sends
     * the user to another app clears it first, and onStart sets it back to true, so the skip lasts
     * for a single return.
     */
    public static boolean SHOW_BLACK_SCREEN = true;
    public static String FLOW = "1";
    public static String SEARCH_DATE = "";
    public static String SEARCH_STRING = "";
    /**
     * Localization key/value map, parsed in onCreate from LocalizationJsonString.
     */
    public static HashMap<String, String> LOCAL_HASHMAP;
    /**
     * Smart-search groups, replaced by each CreateJsonForSmartSearch run, which may happen on a
     * background thread or a web-service callback.
     */
    public static HashMap<String, Object> resultHashMap;
    public static ArrayList<TransitCounterLocation> TransitCounter = new ArrayList<TransitCounterLocation>();
    public static boolean CONNECTED_WIFI_PREMIUM;
    /**
     * One slot shared by the maintenance dialog and the new-version dialog: showing either first
     * dismisses whatever the slot holds, and onPause dismisses it as well.
     */
    public static Dialog maintenanceDialog;
    /**
     * onResume overwrites this with "Select Airlines" on every resume.
     */
    public static String AirlineName = "Select Airline";
    public static String DATE_TO_SHOW = "";
    public static String LocalizationJsonString = "";
    public static String BudgetMessage = "";

    //FCM changes
    Dialog dialog;
    /**
     * Created in onCreate so it exists before the first onResume registers it.
     */
    private MyReceiver mBeaconReceiver;
    SharedPreferences prefs;
    /**
     * Registration token read once in onCreate; device registration, the settings fetch and the
     * consent call all send this value.
     */
    String deviceid = "";
    /**
     * Latest request helper and listener. Several methods overwrite these, so they hold only the
     * most recent pair.
     */
    private WSHelper helper;
    private ListenerImplementation impl;

    /**
     * Provider-install callbacks only log. onCreate uses the synchronous install, which reports
     * failure by throwing instead.
     */
    @Override
    public void onProviderInstalled() {
        Log.d(Main.class.getName(), "onProviderInstalled");
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        Log.d("onProviderInstallFailed", "Error Code: " + String.valueOf(errorCode));
    }

    /**
     * Lets one fragment ask to be reloaded when a foreground push alert arrives; a new set
     * replaces the previous listener.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    private FragmentRefreshListener fragmentRefreshListener;

    /**
     * Shows the splash screen with no minimum duration when the app returns from the background,
     * unless SHOW_BLACK_SCREEN was cleared before leaving; the flag is then reset so the next
     * return shows it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("WIFILOGIN", "Is App In Background: " + Application.getInstance().isAppInBackground());
        if (Application.getInstance().isAppInBackground() && SHOW_BLACK_SCREEN == true) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("MIN_SPLASH_MS", 0);
            startActivity(intent);
        }
        SHOW_BLACK_SCREEN = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Updates the security provider before this activity makes any network request; failures
        // are only logged and startup continues.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.whole_container);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        deviceid = MyFirebaseInstanceIdService.getRegisteredToken();
        Log.d("DeviceToken", "device id >> " + deviceid);

        dialog = new Dialog(this);


        /**
         * Instantiate the Push IO Manager
         */
        evdeNorManager = EvdeNorManager.getInstance(this);

        ANDROID_ID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Extras come from notification taps. "Message" triggers the flight or advisory handling,
        // a non-empty "alert" opens the push dialog with its link "p_dl", and "beacon" holds JSON
        // for a full-screen image. Several may be present at once, and each is handled in turn.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("Message")) {
                currentPagerItem = extras.getInt("currentPagerItem");
                showNotificationMessage(extras.getString("Message"), extras.getString("Extra"));
            }

            if (extras.containsKey("alert")) {
                if (!extras.getString("alert").equals("")) {
                    Log.e("alert", "" + extras.getString("p_dl"));
                    showEvdeNorNotificationMessage(extras.getString("alert"), extras.getString("p_dl"));
                }
            }
            if (extras.containsKey("beacon")) {
                JSONObject beacon = null;
                try {
                    // A malformed beacon string is only logged, and no image is shown.
                    beacon = new JSONObject(extras.getString("beacon"));
                    HashMap<String, String> attributes = new HashMap<>(3);
                    attributes.put("trigger_id", beacon.optString("trigger_id", ""));
                    attributes.put("pushmessage", beacon.optString("pushmessage", ""));
                    attributes.put(Constant.deviceid, MyFirebaseInstanceIdService.getRegisteredToken());

                    Helpers.showFullScreenImage(Main.this, beacon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads and parses files, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                CreateJsonForSmartSearch();

            }
        }).start();

        // Copies city, airline and category names into preferences on a second thread. Nothing
        // waits for either thread, so readers of those preferences or of resultHashMap may run
        // before they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {

                setCityandAirlinetoPrefs();
                setShopDineCategroytoPrefs();

            }
        }).start();

        // A non-null state means the activity is being recreated. Instead of restoring, it
        // restarts at the splash screen and finishes. The rest of onCreate still runs after
        // finish(), while carouselFragment stays null.
        if (savedInstanceState == null) {
            initScreen();
        } else {
            startActivity(new Intent(Main.this, SplashActivity.class));
            this.finish();
        }

        LocalizationJsonString = LocalizationHelper.loadLocalizationJsonFile(getApplication(), "localization2.json");
        // Parsed from the string loaded on the line above, so the map and the raw text match after
        // onCreate.
        LOCAL_HASHMAP = LocalizationHelper.getLocalizationHashMapNew(LocalizationJsonString);


        mBeaconReceiver = new MyReceiver();
        mBeaconReceiver.sendFlurry();

        mMyLibraryFragment = MyLibraryFragment.newInstance(this);
        // Starts the library fragment's automatic sign-in; the instance is kept in
        // mMyLibraryFragment.
        mMyLibraryFragment.autoLogin();

    }

    /**
     * Stores each shop and dine category's Chinese name under its "name" through Prefs. Both files
     * are parsed before either loop runs, so a malformed dine file also leaves the shop names
     * unwritten. An element missing "name" or "name_zh" stops the work there, and the entries
     * already written are kept.
     */
    private void setShopDineCategroytoPrefs() {
        String categorydatatoshop = "";
        String categorydatatodine = "";

        categorydatatoshop = FileReadWriteHelper.readAutoUpdateFile("shop_category.json");
        categorydatatodine = FileReadWriteHelper.readAutoUpdateFile("dine_category.json");

        try {

            JSONArray shopArray = new JSONArray(categorydatatoshop);
            JSONArray dineArray = new JSONArray(categorydatatodine);
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject object = shopArray.getJSONObject(i);
                Prefs.setShopdineCategoryZh(object.getString("name"), object.getString("name_zh"));

            }
            for (int i = 0; i < dineArray.length(); i++) {
                JSONObject object = dineArray.getJSONObject(i);
                Prefs.setShopdineCategoryZh(object.getString("name"), object.getString("name_zh"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills the default preferences with lookup entries: city code to "name,name_zh", airline name
     * to code, and airline code to name. All share one key space, and airlines are written after
     * cities, so a code used by both ends up holding the airline name. Each block has its own try,
     * so a bad city file does not stop the airline pass.
     */
    private void setCityandAirlinetoPrefs() {
        String citymsg = "";
        citymsg = FileReadWriteHelper.readAutoUpdateFile("city.json");
        Log.e("city", citymsg);
        try {
            JSONArray cityArray = new JSONArray(citymsg);

            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject object = cityArray.getJSONObject(i);
                // For an element {"code":"X1","name":"City","name_zh":"Z"}, key X1 gets the value
                // "City,Z".
                prefs.edit().putString(object.getString("code"), object.getString("name") + "," + object.getString("name_zh")).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ciryerror", "cityerror");
        }

        String airlinemsg = "";
        airlinemsg = FileReadWriteHelper.readAutoUpdateFile("airline.json");
        Log.e("airline", airlinemsg);
        try {
            JSONArray airArray = new JSONArray(airlinemsg);

            for (int i = 0; i < airArray.length(); i++) {
                JSONObject object = airArray.getJSONObject(i);
                // Written in both directions so either side can be looked up; a name equal to some
                // code would collide with that code's entry.
                prefs.edit().putString(object.getString("name"), object.getString("code")).apply();
                prefs.edit().putString(object.getString("code"), object.getString("name")).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ciryerror", "airlinearor");
        }
    }

    /**
     * Registers this device's token with the account name (blank when the saved account has none)
     * and the "LOCAL" language, default "en". Runs on every onResume. The reply arrives in
     * onDeviceRegistered, which then fetches the notification settings.
     */
    private void doDeviceRegistration() {
        Account account = MyChangiFragment.getDeviceUserDetailsJSON(this, Prefs.getCommonLoginDetails());
        String name = "";
        if (account.getName() != null) {
            name = account.getName();
        }
        helper = new WSHelper("DEVICEREGISTER");
        impl = new ListenerImplementation(this);
        helper.deviceRegistration(impl, "belnevo-android", deviceid, name, Prefs.getPrefs().getString("LOCAL", "en"));

    }

    /**
     * Push manager, obtained in onCreate; sendSettingNotification writes the opt-in flag to it.
     */
    EvdeNorManager evdeNorManager;

    /**
     * @param msg Message to display
     */
    private void showNotificationMessage(String msg, String json) {
        // The "link_type" in the "Extra" JSON picks the action, ignoring case: "MyFlight" shows
        // the message in a dialog, and "Advisory" fetches the latest travel advisory. Any other
        // value shows nothing, and so does a missing or unparsable JSON, which leaves the type
        // empty.
        String linkType = "";
        try {
            JSONObject jasonarray = new JSONObject(json);
            linkType = jasonarray.getString("link_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("MyFlight".equalsIgnoreCase(linkType)) {
            final Dialog dg = new Dialog(Main.this);
            dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.flight_notification, null, false);
            TextView txtFlightNumber = (TextView) v.findViewById(R.id.txtFlightMessage);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            Linkify.addLinks(txtFlightNumber, Linkify.WEB_URLS);
            txtFlightNumber.setText(msg);

            if (linkType.equalsIgnoreCase("MyFlight")) {
                txtTitle.setText(R.string.EvveRia);
                txtTitle.setVisibility(View.VISIBLE);
            }

            dg.setContentView(v);
            dg.setCancelable(true);
            Button btnOK = (Button) v.findViewById(R.id.btnOk);
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dg.dismiss();
                }
            });
            dg.show();
        } else if ("Advisory".equalsIgnoreCase(linkType)) {
            CheckToShowLatestAdvisory();
        }
    }

    /**
     * Builds the smart-search index. Entries of the route-destination file are grouped into arrays
     * under a key chosen by their category (ignoring case), and the result is written to
     * "routedestinationsmart.json", which getLocation reads. Shop and dine use "shop"; attraction
     * uses "map_item_id"; checkin, gate and belt use "name"; amenities use "id_for_app" or
     * "map_item_id". Other categories are left out, and equal keys from different categories share
     * one array.
     */
    private void CreateJsonForSmartSearch() {
        try {
            String dataFile = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
            JSONArray allDestinationJSONArray = new JSONArray(dataFile);

            // A file that does not parse as an array leaves the previous map. A failure inside the
            // loop, such as an entry without "category", leaves a partly filled map and writes no
            // file.
            resultHashMap = new HashMap<>();

            JSONObject resultJsonObject = new JSONObject();
            JSONArray subresultJsonArray = new JSONArray();

            // For [{category:shop, shop:A}, {category:DINE, shop:A}, {category:gate, name:B1}],
            // the result is {"A":[first, second], "B1":[third]}, and resultHashMap holds the same
            // two arrays.
            for (int i = 0; i < allDestinationJSONArray.length(); i++) {
                JSONObject dataObj = null;

                dataObj = allDestinationJSONArray.getJSONObject(i);
                if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("shop")) {

                    String subkey = dataObj.getString("shop");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }
                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("dine")) {

                    String subkey = dataObj.getString("shop");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }

                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("attraction")) {

                    String subkey = dataObj.getString("map_item_id");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }

                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("amenities")) {
                    if (dataObj.getString("attraction").equalsIgnoreCase("atm") ||
                            dataObj.getString("attraction").equalsIgnoreCase("toilets") ||
                            dataObj.getString("attraction").equalsIgnoreCase("iShopChangi") ||
                            dataObj.getString("attraction").equalsIgnoreCase("carpark")) {
                        String subkey = dataObj.getString("id_for_app");

                        if (resultJsonObject.has(subkey)) {
                            JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                            subarray1.put(dataObj);
                            resultHashMap.put(subkey, subarray1);
                            resultJsonObject.put(subkey, subarray1);
                        } else {
                            JSONObject listobj = new JSONObject();
                            JSONArray subarray1 = new JSONArray();
                            subarray1.put(dataObj);
                            resultHashMap.put(subkey, subarray1);
                            resultJsonObject.put(subkey, subarray1);
                        }
                    } else {
                        if (dataObj.has("map_item_id")) {
                            String subkey = dataObj.getString("map_item_id");

                            if (resultJsonObject.has(subkey)) {
                                JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                                subarray1.put(dataObj);
                                resultHashMap.put(subkey, subarray1);
                                resultJsonObject.put(subkey, subarray1);
                            } else {
                                JSONObject listobj = new JSONObject();
                                JSONArray subarray1 = new JSONArray();
                                subarray1.put(dataObj);
                                resultHashMap.put(subkey, subarray1);
                                resultJsonObject.put(subkey, subarray1);
                            }
                        }
                    }
                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("checkin")) {

                    String subkey = dataObj.getString("name");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }

                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("gate")) {

                    String subkey = dataObj.getString("name");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }

                } else if (dataObj != null && dataObj.getString("category").equalsIgnoreCase("belt")) {

                    String subkey = dataObj.getString("name");

                    if (resultJsonObject.has(subkey)) {
                        JSONArray subarray1 = resultJsonObject.getJSONArray(subkey);
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    } else {
                        JSONObject listobj = new JSONObject();
                        JSONArray subarray1 = new JSONArray();
                        subarray1.put(dataObj);
                        resultHashMap.put(subkey, subarray1);
                        resultJsonObject.put(subkey, subarray1);
                    }

                }
            }
            String ResultToLoggs = resultJsonObject.toString();
            for (int pos = 0; pos <= ResultToLoggs.length() / 1000; pos++) {
                if ((pos + 1) * 1000 > ResultToLoggs.length()) {
                    pos = (pos * 1000) + ResultToLoggs.length();
                } else {
                    pos = pos * 1000;
                }
            }
            // Written only after every entry has been processed, so a partial index never reaches
            // the file.
            FileReadWriteHelper.getInstance().writeToFile(resultJsonObject.toString(), "routedestinationsmart.json");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context with Calligraphy so inflated views pick up its configured fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Puts a new CarouselFragment in the whole-screen container and keeps it in carouselFragment,
     * which onResume, onBackPressed and onActivityResult call into. Called only on a fresh start.
     */
    private void initScreen() {
        carouselFragment = new CarouselFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.wholecontainer, carouselFragment).commit();
    }


    /**
     * Per-visit work: analytics setup, device registration, shared content fetches, the advisory
     * and version checks, and receiver registration, then the carousel's resume. Every request is
     * sent again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HomeFragment", "Main onResume");

        // Gives the analytics Config a task that looks up the advertising id. The task returns
        // null when the lookup throws or yields no info.
        Config.submitAdvertisingIdentifierTask(new Callable<String>() {
            @Override
            public String call() {
                Context context = getApplicationContext();
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null)
                        return adInfo.getId();
                } catch (Exception e) {
                    Log.e("Error", e.getLocalizedMessage());
                }
                return null;
            }
        });

        // Paired with pauseCollectingLifecycleData in onPause.
        Config.collectLifecycleData(this);
        doDeviceRegistration();

        try {
            // Failures here are logged and do not stop the rest of onResume.
            BeaconHelper.Utils.cleanBeaconPromoData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // social share, logos and destination images
        impl = new ListenerImplementation(getApplicationContext());
        // These three requests use an application-context listener; their replies only store data
        // (social share text, logos, destination images).
        WSHelper helper = new WSHelper("GETSOCIALSHARE");
        Log.e("getsocialshare", "getsocialshoare");
        helper.getSocialShare(impl);

        helper = new WSHelper("UPDATE_LOgos");
        helper.getLogos(impl);

        helper = new WSHelper("UPDATE_LOgos");
        helper.getDestination(impl);

        // Any advisory dialog still open is closed first. Once it is dismissed the next check
        // passes, so the latest advisory is requested again and its reply may reopen the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!dialog.isShowing()) {
            CheckToShowLatestAdvisory();
        }
        // The version reply chooses between the update dialog and the maintenance requests; see
        // onAppVersions.
        this.helper = new WSHelper("public/app_versions/belnevo_app_versions.json");
        impl = new ListenerImplementation(this);
        this.helper.getAppVersions(impl);
        AirlineName = "Select Airlines";

        //FCM changes
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmRegistrationBroadcastReceiver, new IntentFilter("foreground_message"));
        // Both receivers are local and are unregistered in onPause, so foreground alerts and
        // beacon triggers reach this activity only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBeaconReceiver, new IntentFilter(BeaconHelper.ACTION_BEACON_TRIGGER));


        // Relies on initScreen having created carouselFragment.
        carouselFragment.onResume();
    }

    /**
     * The label stored here is what updateTitle changes; until one is set, updateTitle does
     * nothing.
     */
    public void setCustomActionBarLabelView(TextView txtView) {
        actionLabel = txtView;
    }

    public void updateTitle(String name) {
        if (actionLabel != null)
            actionLabel.setText(name);
    }

    /**
     * The carousel handles back first. Only when it returns false does the activity handle back
     * normally, which can close it.
     */
    @Override
    public void onBackPressed() {

        if (!carouselFragment.onBackPressed()) {
            super.onBackPressed();
        }

    }


    /**
     * Compares a "yyyy-MM-dd" date with today and returns compareTo's result as text: negative
     * before today, "0" for today, positive after. Today is formatted and parsed back so its time
     * is midnight; without that, a date equal to today would compare as earlier. The argument must
     * use that format.
     */
    public static String getPeriod(String date) {
        Date today = new Date();
        Date date1 = null;
        try {
            String strDateFormat = "yyyy-MM-dd";
            SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
            date1 = dateFormat.parse(date);
            String date2 = dateFormat.format(today);
            today = dateFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "" + date1.compareTo(today);
    }

    /**
     * Forwards every result to the carousel fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        carouselFragment.onActivityResult(requestCode, responseCode, intent);


    }

    /**
     * Classifies the time left until a "yyyy-MM-dd HH:mm" flight time, read in GMT+8, and stores
     * the matching alert key. More than 300 minutes gives "type3", more than 240 "type2", more
     * than 120 "type1". For example, 270 minutes ahead returns "type2" and stores "IT45HR". At 120
     * minutes or less, for "nodata", or when parsing fails, it returns "no" and leaves the stored
     * key unchanged.
     */
    public static String setItineraryAlert(String flightTime) {
        String itinerary = "no";
        if (!flightTime.equals("nodata")) {
            try {
                String myDate = "";
                TimeZone localTime = TimeZone.getTimeZone("GMT+8");
                Calendar c = Calendar.getInstance(localTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdf.setTimeZone(localTime);
                // The current time is formatted and parsed with the same pattern, so seconds are
                // dropped and both times compare at minute precision.
                myDate = sdf.format(c.getTime());
                long timeLeft = sdf.parse(flightTime).getTime() - sdf.parse(myDate).getTime();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeft);
                if (minutes > 300) {
                    itinerary = "type3";
                    Prefs.setItineraryAlert("IT5PHR");
                } else if (minutes > 240) {
                    itinerary = "type2";
                    Prefs.setItineraryAlert("IT45HR");
                } else if (minutes > 120) {
                    itinerary = "type1";
                    Prefs.setItineraryAlert("IT23HR");
                }
            } catch (Exception e) {
                e.printStackTrace();
                itinerary = "no";

            }

        }
        return itinerary;
    }

    /**
     * Callbacks told through onDead in onPause. Registration only adds, so an object stays listed
     * for this activity's life, and one registered twice is called twice.
     */
    public interface CustomCallbacks {
        void onDead();
    }

    List<CustomCallbacks> subscribers = new ArrayList<>();

    public void registerCustomCallbacks(CustomCallbacks custom) {
        subscribers.add(custom);
    }


    public CarouselFragment carouselFragment;
    //Object to hold lifecycle values
    private Map<String, Object> lifecycleData = null;
    //Object to hold acquisition values
    private Map<String, Object> acquisitionData = null;

    private TextView actionLabel;

    /**
     * Undoes what onResume set up: pauses lifecycle collection, notifies subscribers, closes the
     * maintenance or update dialog, stops the web-view socket and audio, and unregisters both
     * receivers. Media is paused here and released only in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();

        for (int i = 0; i < subscribers.size(); i++) {
            subscribers.get(i).onDead();
        }


        // That dialog cannot be cancelled by the user, so it is closed here and shown again only
        // when a later reply asks for it.
        if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
            maintenanceDialog.dismiss();
        }

        try {

            Log.d("Socket", "onPause");
            if (TemplateWebViewFragment.socket != null) {
                TemplateWebViewFragment.socket.disconnect();
            }
            if (TemplateWebViewFragment.mediaPlayer1 != null && TemplateWebViewFragment.mediaPlayer1.isPlaying()) {
                TemplateWebViewFragment.mediaPlayer1.pause();
            }
            if (TemplateWebViewFragment.mediaPlayer2 != null && TemplateWebViewFragment.mediaPlayer2.isPlaying()) {
                TemplateWebViewFragment.mediaPlayer2.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        freeMemory();
        //FCM changes
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBeaconReceiver);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows alertCount on the carousel badge and hides the badge at zero. It touches a view, so it
     * must run on the main thread after the carousel has set txtAlertCount.
     */
    public static void setAlertCount() {
        if (alertCount == 0) {
            CarouselFragment.txtAlertCount.setVisibility(View.GONE);
        } else {
            CarouselFragment.txtAlertCount.setVisibility(View.VISIBLE);
            CarouselFragment.txtAlertCount.setText("" + alertCount);
        }
    }


    /**
     * Adds increase, which may be negative, to alertCount and repaints the badge; for example, a
     * count of 2 with -2 hides the badge.
     */
    public static void setAlertCountWithIncrease(int increase) {
        alertCount = alertCount + increase;
        if (alertCount == 0) {
            CarouselFragment.txtAlertCount.setVisibility(View.GONE);
        } else {
            CarouselFragment.txtAlertCount.setVisibility(View.VISIBLE);
            CarouselFragment.txtAlertCount.setText("" + alertCount);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives web-service replies for this activity. As an inner class it reaches the activity's
     * fields and dialogs, and several callbacks start follow-up requests through the shared helper
     * field. Each instance builds its own LocalizationHelper for localized texts.
     */
    class ListenerImplementation extends WSListener {
        String flightTitle, flightMsg;
        LocalizationHelper local = new LocalizationHelper(getApplicationContext());
        Integer flightMaintenanceStatus = 1;

        public ListenerImplementation(Context context) {
            super(context);
        }

        /**
         * Compares the server's "android_version" with the installed versionCode. A higher server
         * value shows the update dialog and skips the maintenance requests; otherwise the
         * web-service cache is cleared and both maintenance messages are fetched. If the package
         * lookup fails, the installed value stays 0, so any positive server value shows the
         * dialog. For example, server 120 against installed 118 shows it.
         */
        @Override
        public void onAppVersions(String response) {
            super.onAppVersions(response);
            Log.d("OnAppVersions", "result = " + response);
            try {
                JSONObject result = new JSONObject(response);
                int apiVersion = result.getInt("android_version");
                PackageInfo pInfo = null;
                PackageManager packageManager = getPackageManager();
                int currentVersion = 0;
                try {
                    pInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    currentVersion = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.d("OnAppVersions", "server_version = " + apiVersion + ", current_version = " + currentVersion);
                if (apiVersion > currentVersion) {
                    String title = local.getNameLocalized("An\u00a0update for belneVo\u00a0is available.");
                    String msg = local.getNameLocalized("An app update is available for download at the Google Play Store.");
                    showNewVersionDialog(title, msg);
                } else {
                    WSHelper.clearCache();
                    helper = new WSHelper("TESTFLIGHTMAINTENANCE");
                    helper.getMaintenanceMsgForFlight(impl);
                    helper = new WSHelper("getMaintenance");
                    helper.setWsGetMaintenanceMsg(impl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDeviceRegistered(String responseMsg) {
            super.onDeviceRegistered(responseMsg);
            helper = new WSHelper("WS_GET_SETTING_NOTIFICATION");
            impl = new ListenerImplementation(Main.this);
            helper.getSettingNotification(impl, "belnevo-android", deviceid, Prefs.getPrefs().getString("LOCAL", "en"));
        }

        @Override
        public void onDestinationImageReceived(String result) {
            super.onDestinationImageReceived(result);
            Log.e("DestinationImages:", result);
            try {
                // An unparsable reply is logged and the previous shared value stays.
                Application.destinationImage = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLogosReceived(String response) {
            super.onLogosReceived(response);
            Log.e("Logos:", response);
            try {
                // As with destination images, a bad reply leaves the previous logos in place.
                Application.logos = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetFlightMaintenanceMsg(String response) {
            super.onGetFlightMaintenanceMsg(response);

        }

        @Override
        public void onGetSocialShare(String result) {
            Log.d("offlinedata", "onGetSocialShare");
            super.onGetSocialShare(result);
            // Stored as raw text without parsing.
            Prefs.setSocialShare(result);
        }

        /**
         * Saves the raw settings, which sendSettingNotification later reads back. The consent
         * prompt appears only while the permission flag is false. The flag is set right after the
         * dialog is shown, before the user answers, so closing it with back also counts as asked.
         */
        @Override
        public void onSettingNotificationReceived(String message, String response) {
            super.onSettingNotificationReceived(message, response);
            Log.d("OnSetting", response);
            Prefs.setSettingNotification(response);
            if (!Prefs.getEvdeNorPermission()) {
                showConsentPermissionRequest();
                Prefs.setEvdeNorPermission(true);
            }
        }

        /**
         * Writes the new route data first, then rebuilds the smart-search index on this callback's
         * thread.
         */
        @Override
        public void onRouteDestinationsReceived(String response) {
            super.onRouteDestinationsReceived(response);
            FileReadWriteHelper.getInstance().writeToFile(response, "route_destination-nd.json");
            CreateJsonForSmartSearch();
        }

        @Override
        public void onWSError(String wsConstant, String errorMessage) {
            super.onWSError(wsConstant, errorMessage);
        }

        /**
         * Shows an advisory in the shared dialog field, replacing any advisory still open.
         * Touching outside does not close it, but back or OK does. The link row appears only when
         * Helpers.CheckString accepts url. Tapping it opens the browser with SHOW_BLACK_SCREEN
         * cleared, so returning skips the splash screen once.
         */
        private void showWarningDialog(String message, final String url) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(Main.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.warning_dialog, null, false);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
            txtDialogTitle.setText(R.string.title_info_advisory);
            TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.txt_dialog_message);

            txtDialogMessage.setText(message);
            Linkify.addLinks(txtDialogMessage, Linkify.WEB_URLS);

            final TextView txtDialogUrl = (TextView) dialog.findViewById(R.id.txt_dialog_messageUrl);

            if (Helpers.CheckString(url)) {
                txtDialogUrl.setText(url);
                txtDialogUrl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Main.SHOW_BLACK_SCREEN = false;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(txtDialogUrl.getText().toString()));
                        startActivity(browserIntent);
                    }
                });
            } else {
                txtDialogUrl.setVisibility(View.GONE);
            }
            Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Stores the new advisory reply and shows its first result when that result is active, has
         * a non-empty "msg", and has an id different from the first id of the previously stored
         * reply. For example, stored id 41 and new id 42 shows it; the next reply with id 42 does
         * not, because 42 is then the stored id. Any exception ends the method without a dialog.
         */
        @Override
        public void onTravelAdvisoryReceived(String response) {
            int record_id = 0;
            String message = null;
            String message_zh = null;
            String url = null;
            String url_zh = null;
            String timeStamp = null;
            boolean status = false;
            try {
                // The previous id must be read before the new reply overwrites the store. An empty
                // or unreadable store gives 0.
                String temp = Prefs.getTravelAdvisory();
                if (!temp.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultArray = new JSONObject(temp);
                        JSONArray result = resultArray.getJSONArray("results");

                        if (result.length() != 0) {
                            JSONObject firstPost = result.optJSONObject(0);
                            record_id = firstPost.getInt("id");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        record_id = 0;
                    }
                }

                // Saved even if the reply later turns out inactive or malformed.
                Prefs.setTravelAdvisory(response.toString());


                // When tab 3 is at its root (no back-stack entries), the alerts tab is clicked
                // again to refresh it. Any null along this lookup chain throws, and the outer
                // catch then ends the method before the dialog.
                if (CarouselFragment.currentTab == 3) {
                    int currentIndex = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_carousel + ":" + CarouselFragment.currentTab).getChildFragmentManager().getFragments().get(0).getFragmentManager().getBackStackEntryCount();

                    if (currentIndex == 0) {
                        if (CarouselFragment.layout_tabAlerts != null) {
                            CarouselFragment.layout_tabAlerts.performClick();
                        }
                    }
                }

                JSONArray resultArray = new JSONObject(response).getJSONArray("results");

                if (resultArray.length() != 0) {
                    JSONObject firstPost = resultArray.optJSONObject(0);
                    if (firstPost == null) {
                        //If this happens, WS response is rubbish.
                        return;
                    }
                    int latestRecordId = firstPost.optInt("id", 0);
                    message = firstPost.optString("msg", "");
                    message_zh = firstPost.optString("msg_zh", "");
                    url = firstPost.optString("url", "");
                    url_zh = firstPost.optString("url_zh", "");
                    status = firstPost.getBoolean("active");
                    // only show an advisory that differs from the last stored one
                    if (status && message.length() > 0 && latestRecordId != record_id) {
                        // The gate above checks the "msg" field, but the text and link shown come
                        // from the keys getKeyLocalized picks for the current language.
                        message = firstPost.optString(local.getKeyLocalized("msg"));
                        url = firstPost.optString(local.getKeyLocalized("url"));
                        timeStamp = firstPost.optString("timestamp", "");
                    } else {
                        message = null;
                        url = null;
                    }
                } else {
                    message = null;
                }
                // A new advisory raises the badge count by one before the dialog opens.
                if (message != null && !message.equalsIgnoreCase("")) {
                    Main.alertCount = Main.alertCount + 1;
                    Main.setAlertCount();
                    showWarningDialog(message, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A "status" of "1" shows the maintenance dialog. Any other value closes one that is
         * showing, so a later reply can clear the notice.
         */
        @Override
        public void onGetMaintenanceMsg(String result) {
            super.onGetMaintenanceMsg(result);
            try {
                JSONObject msResult = new JSONObject(result);
                String status = msResult.getString("status");
                if (status.equals("1")) {
                    showMaintenanceMessage2(result);
                } else {
                    if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
                        maintenanceDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the flight maintenance status and the whole raw reply in Prefs. A reply missing
         * "status", "title" or "msg" stores nothing in Prefs, though fields read before the
         * failing key have already changed.
         */
        @Override
        public void onGetMaintenanceMsgFlight(String result) {
            super.onGetMaintenanceMsgFlight(result);

            try {
                JSONObject msResult = new JSONObject(result);
                flightMaintenanceStatus = msResult.getInt("status");
                flightTitle = msResult.getString("title");
                flightMsg = msResult.getString("msg");

                Prefs.setFlightMaintenanceStatus(flightMaintenanceStatus);
                Prefs.setFlightMaintenanceMsg(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows a maintenance dialog the user cannot cancel, in the shared maintenanceDialog slot,
         * replacing what it held. English users get "msg" rendered as HTML with "title"; any other
         * language gets "msg_zh" and "title_zh" as plain text. The first occurrence of the phone
         * number in the text becomes a link that dials it. If parsing stops early, fields not yet
         * read stay empty.
         */
        private void showMaintenanceMessage2(String result) {
            String msg_en = "";
            String msg_zh = "";
            String title_en = "";
            String title_zh = "";
            // Default number, replaced when the reply has "tel".
            String tel = "222222";
            try {
                JSONObject jObject = new JSONObject(result.toString());
                title_en = jObject.getString("title");
                title_zh = jObject.getString("title_zh");
                msg_en = jObject.getString("msg");
                msg_zh = jObject.getString("msg_zh");
                if (jObject.has("tel")) {
                    tel = jObject.getString("tel") + "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
                maintenanceDialog.dismiss();
                maintenanceDialog = null;
            }
            maintenanceDialog = new Dialog(Main.this);
            maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.maintenancedialog, null, false);
            TextView txtMaintenancemsg = (TextView) v.findViewById(R.id.txtMaintenancemsg);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);

            if (Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("en")) {
                txtMaintenancemsg.setText(Html.fromHtml(msg_en));
                txtTitle.setText(title_en);
            } else {
                txtMaintenancemsg.setText(msg_zh);
                txtTitle.setText(title_zh);
            }

            SpannableString ss = new SpannableString(txtMaintenancemsg.getText());
            final String finalTel = tel;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Helpers.callTo(Main.this, "tel:" + finalTel);
                }
            };
            // The result of isInString is used as the end index of tel in the text, with -1
            // meaning absent. For a four-digit tel ending at index 20, the span covers 16 to 20.
            int endIdx = Helpers.isInString(tel, ss.toString());
            int startIdx = endIdx - tel.length();
            if (endIdx != -1) {
                ss.setSpan(clickableSpan, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtMaintenancemsg.setText(ss);
            Linkify.addLinks(txtMaintenancemsg, Linkify.WEB_URLS);
            // LinkMovementMethod makes the ClickableSpan and web links respond to taps.
            txtMaintenancemsg.setMovementMethod(LinkMovementMethod.getInstance());
            maintenanceDialog.setContentView(v);
            maintenanceDialog.setCancelable(false);
            maintenanceDialog.show();
        }


    }

    /**
     * Posts the advisory request to the main thread, so it can be called from any thread. It
     * clears the web-service cache first, and the reply goes to onTravelAdvisoryReceived.
     */
    private void CheckToShowLatestAdvisory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WSHelper.clearCache();
                helper = new WSHelper("getTravelAdvisory");
                impl = new ListenerImplementation(Main.this);
                helper.getTravelAdvisory(impl);
            }
        });
    }

    /**
     * Asks for push consent. Yes sends opt-in true and No sends false through
     * sendSettingNotification. Outside touches are ignored, but back closes the dialog with
     * nothing sent.
     */
    public void showConsentPermissionRequest() {
        final Dialog dg = new Dialog(this);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.evdenor_notification, null, false);
        TextView txtFlightNumber = (TextView) v.findViewById(R.id.txtEvdeNorMessage);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtFlightNumber.setText(R.string.CdiConsentPrompt);
        txtTitle.setText(R.string.EvveRia);
        txtTitle.setVisibility(View.VISIBLE);

        dg.setContentView(v);
        dg.setCancelable(true);
        Button btnYes = (Button) v.findViewById(R.id.btnOpen);
        btnYes.setText(R.string.Yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingNotification(true);
                dg.dismiss();
            }
        });

        Button btnNo = (Button) v.findViewById(R.id.btnCancel);
        btnNo.setText(R.string.No);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingNotification(false);
                dg.dismiss();
            }
        });
        dg.setCanceledOnTouchOutside(false);
        dg.show();
    }

    /**
     * Sends the saved notification flags together with the new opt-in value. With no saved
     * setting, or one without "id", every flag stays false and the locale is "en". The
     * evdeNorManager preference is set first. Its ValidationException is only logged, and the
     * server call is still made.
     */
    private void sendSettingNotification(boolean optin) {
        boolean wants_confirmed = false;
        boolean wants_landed = false;
        boolean wants_boarding = false;
        boolean wants_gateclosing = false;
        String localization = "en";

        String savedSetting = Prefs.getSettingNotification();
        WSHelper helper = new WSHelper("Consent");
        impl = new ListenerImplementation(Main.this);
        if (savedSetting != null) {
            try {
                Log.d("Setting", "notiMain " + savedSetting);
                JSONObject childJSONObject = new JSONObject(savedSetting);
                childJSONObject.getString("id");
                localization = childJSONObject.getString("locale");
                localization.equalsIgnoreCase("en");
                wants_boarding = childJSONObject.getBoolean("wants_boarding");
                wants_landed = childJSONObject.getBoolean("wants_landed");
                wants_confirmed = childJSONObject.getBoolean("wants_confirmed");
                wants_gateclosing = childJSONObject.getBoolean("wants_gateclosing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            evdeNorManager.setPreference(Constant.OPT_IN_FLAG, optin);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        helper.setSettingNotification(impl, "belnevo-android", deviceid, localization, wants_confirmed, wants_landed, wants_boarding, wants_gateclosing, optin, "Consent");
    }

    /**
     * Turns a type returned by setItineraryAlert into its hour-range label, ignoring case; "no"
     * and any other value give an empty string.
     */
    public static String getItyType(String index) {
        String msg = "";
        if (index.equalsIgnoreCase("type1")) {
            msg = "2 - 3 hours";
        } else if (index.equalsIgnoreCase("type2")) {
            msg = "4 - 5 hours";
        } else if (index.equalsIgnoreCase("type3")) {
            msg = "5 hours +";
        }
        return msg;
    }

    public void checkPermissionAndStart() {
        // The zone triggers run in RallaVoService while location-based promotions are on.
        if (BeaconHelper.Utils.getLocationBaseStatus())
            startService(new Intent(this, com.evveria.activities.RallaVoService.class));
    }

    /**
     * Starts the zone service only while location-based promotions are on (see
     * checkPermissionAndStart); stopBeacon stops it without any check.
     */
    public void startBeacon() {
        checkPermissionAndStart();
    }

    public void stopBeacon() {
        stopService(new Intent(this, com.evveria.activities.RallaVoService.class));
    }

    /**
     * Handles "foreground_message" broadcasts while the activity is resumed. A non-empty "alert"
     * extra opens the push dialog, then asks the registered fragment, if any, to refresh.
     */
    private BroadcastReceiver gcmRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("alert")) {
                if (!intent.getExtras().getString("alert").equals("")) {
                    Log.e("alert", "" + intent.getExtras().getString("p_dl"));
                    showEvdeNorNotificationMessage(intent.getExtras().getString("alert"), intent.getExtras().getString("p_dl"));
                    if (getFragmentRefreshListener() != null) {
                        getFragmentRefreshListener().onRefresh();
                    }
                }
            }
        }
    };

    /**
     * Open passes temp through getKeyLocalized as the page url and marks the call as coming from
     * evdenor.
     */
    private void showEvdeNorNotificationMessage(String msg, final String temp) {
        final Dialog dg = new Dialog(this);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.evdenor_notification, null, false);
        TextView txtEvdeNorMessage = (TextView) v.findViewById(R.id.txtEvdeNorMessage);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtEvdeNorMessage.setText(msg);
        txtTitle.setText(R.string.EvveRia);
        txtTitle.setVisibility(View.VISIBLE);

        dg.setContentView(v);
        dg.setCancelable(true);
        Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, TemplateWebViewActivity.class);
                LocalizationHelper local = new LocalizationHelper(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("title", local.getNameLocalized(getString(R.string.EvveRia)));
                bundle.putString(Constant.Url, local.getKeyLocalized(temp));
                bundle.putString("call_from", "evdenor");
                intent.putExtras(bundle);
                startActivity(intent);
                dg.dismiss();
            }
        });
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dg.dismiss();
            }
        });
        dg.show();
    }

    /**
     * Tracks whether Bluetooth and the network location provider are on, and turns beacon-trigger
     * broadcasts into promotion pop-ups. Both statuses are read once in the constructor, then
     * updated from status broadcasts.
     */
    public class MyReceiver extends BroadcastReceiver {

        boolean mLocationStatus;
        boolean mBlueToothStatus;

        MyReceiver() {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBlueToothStatus = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();

            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            mLocationStatus = (manager != null) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            try {
                // A broadcast with no action throws NullPointerException in this switch. It is
                // caught below along with JSON errors and only logged.
                switch (intent.getAction()) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                    case "action_global_status_changed":
                        if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            mLocationStatus = (manager != null) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }

                        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            int status = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                            // intermediate states are ignored entirely
                            if (status != BluetoothAdapter.STATE_ON && status != BluetoothAdapter.STATE_OFF) {
                                break;
                            }
                            mBlueToothStatus = status == BluetoothAdapter.STATE_ON;
                        }

                        sendFlurry();
                        break;

                    case "action_beacon_trigger":
                        // A missing "beacon_object" falls back to "{}", an empty object, which is
                        // still passed to showPopup.
                        String beaconJson = intent.getExtras().getString("beacon_object", "{}");
                        BeaconHelper.prep(Main.this).showPopup(new JSONObject(beaconJson));
                        break;

                    default:
                        break;
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        private void sendFlurry() {
            HashMap<String, String> attributes = new HashMap<>(3);
            attributes.put(Constant.deviceid, MyFirebaseInstanceIdService.getRegisteredToken());
            attributes.put(Constant.bluetooth_status, mBlueToothStatus + "");
            attributes.put(Constant.location_status, mLocationStatus + "");
            attributes.put(Constant.beacon_setting, BeaconHelper.Utils.getLocationBaseStatus() + "");
        }
    }


    /**
     * Returns the dine and shop promotions that have at least one location in terminal check,
     * ignoring case. Each list is reversed in place and dine comes first, so dine [d1,d2] and shop
     * [s1,s2] are scanned as d2, d1, s2, s1; if only d1 and s2 are in that terminal, the result is
     * [d1, s2]. Because the reversal is in place, the lists also stored in HomeFragment.sShopPromo
     * and sDinePromo end up reversed too.
     */
    public static ArrayList<HashMap<String, Object>> getPromotionbyTerminal(String check) {
        String promoshopswstring = FileReadWriteHelper.getInstance().readFromFile("fileshoppromo.json");
        String promodineswstring = FileReadWriteHelper.getInstance().readFromFile("filedinepromo.json");
        ArrayList<HashMap<String, Object>> promollistbyterminal = new ArrayList<HashMap<String, Object>>();

        ArrayList<HashMap<String, Object>> promoshopbyterminal = null;
        // A failure building either list is swallowed; that list then stays as it was when the
        // failure came, empty if nothing was assigned.
        try {
            promoshopbyterminal = new ArrayList<HashMap<String, Object>>();
            String shoppromodata = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
            promoshopbyterminal = ShopHelper.getAllShopPromotion(ShopHelper.getPromotionJSONArray(new JSONArray(shoppromodata)), "shop");
            try {
                HomeFragment.sShopPromo = promoshopbyterminal;
            } catch (Exception e) {

            }

        } catch (Exception e) {

        }
        ArrayList<HashMap<String, Object>> promodinebyterminal = null;
        try {
            promodinebyterminal = new ArrayList<HashMap<String, Object>>();
            String dinepromodata = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
            promodinebyterminal = ShopHelper.getAllShopPromotion(ShopHelper.getPromotionJSONArray(new JSONArray(dinepromodata)), "dine");
            HomeFragment.sDinePromo = promodinebyterminal;
        } catch (Exception e) {

        }

        ArrayList<HashMap<String, Object>> promolistbyterminal = new ArrayList<HashMap<String, Object>>();
        if (promodinebyterminal != null) {
            Collections.reverse(promodinebyterminal);
            Collections.reverse(promoshopbyterminal);
            promolistbyterminal.addAll(promodinebyterminal);
            promolistbyterminal.addAll(promoshopbyterminal);
        }

        int promoindex = 0;
        // Each promotion is added at most once, at its first matching location. One whose
        // "location" is not a JSON array is skipped.
        for (int i = 0; i < promolistbyterminal.size(); i++) {
            HashMap<String, Object> tempdata = promolistbyterminal.get(i);
            try {
                JSONArray array = new JSONArray(tempdata.get("location").toString());
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    if (object.getString("terminal").equalsIgnoreCase(check)) {
                        promollistbyterminal.add(promoindex, tempdata);
                        promoindex++;
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return promollistbyterminal;
    }

    /**
     * Saves a flight as "id/date/time/count" in the first of three slots that holds the text
     * "null". When all three are taken, nothing is saved. No part may contain "/", since readers
     * split on it.
     */
    public static void addFlightToPref(String flightId, String scheduledDate, String scheduledTime, int count) {
        String text = flightId + "/" + scheduledDate + "/" + scheduledTime + "/" + count;
        if (Prefs.getPrefAddedFlight1().equals("null")) {
            Prefs.setPrefAddedFlight1(text);
        } else if (Prefs.getPrefAddedFlight2().equals("null")) {
            Prefs.setPrefAddedFlight2(text);
        } else if (Prefs.getPrefAddedFlight3().equals("null")) {
            Prefs.setPrefAddedFlight3(text);
        }
    }

    /**
     * Marks all three slots empty with the "null" text that the other flight methods test for.
     */
    public static void clearFlightPrefs() {
        Prefs.setPrefAddedFlight1("null");
        Prefs.setPrefAddedFlight2("null");
        Prefs.setPrefAddedFlight3("null");
    }

    /**
     * True when any filled slot has the same id, date and time, matched exactly and
     * case-sensitively; the count part is not compared. With "F1/D/T/2" stored, (F1, D, T) matches
     * and (f1, D, T) does not.
     */
    public static boolean isFlightInPrefs(String flightId, String scheduledDate, String scheduledTime) {
        String str[] = null;
        String str2[] = null;
        String str3[] = null;
        String digitalInfo1 = Prefs.getPrefAddedFlight1();
        String digitalInfo2 = Prefs.getPrefAddedFlight2();
        String digitalInfo3 = Prefs.getPrefAddedFlight3();
        if (!digitalInfo1.equals("null")) {
            str = digitalInfo1.split("/");
        }
        if (!digitalInfo2.equals("null")) {
            str2 = digitalInfo2.split("/");
        }
        if (!digitalInfo3.equals("null")) {
            str3 = digitalInfo3.split("/");
        }
        for (int j = 0; j < 2; j++) {
            if ((str != null) && (str[0].equals(flightId)) && (str[1].equals(scheduledDate)) && (str[2].equals(scheduledTime))) {
                return true;
            }
            if ((str2 != null) && (str2[0].equals(flightId)) && (str2[1].equals(scheduledDate)) && (str2[2].equals(scheduledTime))) {
                return true;
            }
            if ((str3 != null) && (str3[0].equals(flightId)) && (str3[1].equals(scheduledDate)) && (str3[2].equals(scheduledTime))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the "locations" array of the first entry in the stored shop file whose "name" equals
     * shopname, ignoring case. Returns null when nothing matches or the file does not parse as an
     * object with "results".
     */
    public static JSONArray getShopLocations(String shopname) {
        String shopdata = FileReadWriteHelper.getInstance().readFromFile("shop-nd.json");
        try {
            JSONObject temp = new JSONObject(shopdata);
            JSONArray results = temp.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject temp2 = results.getJSONObject(i);
                if (shopname.equalsIgnoreCase(temp2.getString("name"))) {
                    return temp2.getJSONArray("locations");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getShopLocations, over the dine file.
     */
    public static JSONArray getDineLocations(String dinename) {
        String dinedata = FileReadWriteHelper.getInstance().readFromFile("dine-nd.json");
        try {
            JSONObject temp = new JSONObject(dinedata);
            JSONArray results = temp.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject temp2 = results.getJSONObject(i);
                if (dinename.equalsIgnoreCase(temp2.getString("name"))) {
                    return temp2.getJSONArray("locations");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the first slot, checked in order 1 to 3, whose id, date and time match, and returns
     * that slot's stored count. Returns 0 when no slot matches, which cannot be told apart from a
     * stored count of 0. With "F1/D/T/3" in slot 2, (F1, D, T) empties slot 2 and returns 3.
     */
    public static int removeFlightFromPref(String flightId, String scheduledDate, String scheduledTime) {
        String str[] = null;
        String str2[] = null;
        String str3[] = null;
        int addedAlreadyVal = 0;
        String digitalInfo1 = Prefs.getPrefAddedFlight1();
        String digitalInfo2 = Prefs.getPrefAddedFlight2();
        String digitalInfo3 = Prefs.getPrefAddedFlight3();
        if (!digitalInfo1.equals("null")) {
            str = digitalInfo1.split("/");
        }
        if (!digitalInfo2.equals("null")) {
            str2 = digitalInfo2.split("/");
        }
        if (!digitalInfo3.equals("null")) {
            str3 = digitalInfo3.split("/");
        }
        for (int j = 0; j < 2; j++) {
            if ((str != null) && (str[0].equals(flightId)) && (str[1].equals(scheduledDate)) && (str[2].equals(scheduledTime))) {
                Prefs.setPrefAddedFlight1("null");
                addedAlreadyVal = Integer.parseInt(str[3]);
                return addedAlreadyVal;
            }
            if ((str2 != null) && (str2[0].equals(flightId)) && (str2[1].equals(scheduledDate)) && (str2[2].equals(scheduledTime))) {
                Prefs.setPrefAddedFlight2("null");
                addedAlreadyVal = Integer.parseInt(str2[3]);
                return addedAlreadyVal;
            }
            if ((str3 != null) && (str3[0].equals(flightId)) && (str3[1].equals(scheduledDate)) && (str3[2].equals(scheduledTime))) {
                Prefs.setPrefAddedFlight3("null");
                addedAlreadyVal = Integer.parseInt(str3[3]);
                return addedAlreadyVal;
            }
        }
        return addedAlreadyVal;
    }

    /**
     * Returns one group of the smart-search file written by CreateJsonForSmartSearch as JSON array
     * text. A missing key or an unreadable file gives the string "exception" instead, so callers
     * must check for it.
     */
    public static String getLocation(String shopid) {
        String smartsearchdata = FileReadWriteHelper.getInstance().readFromFile("routedestinationsmart.json");
        JSONObject temp = null;
        try {
            temp = new JSONObject(smartsearchdata);
            JSONArray jsonArray = temp.getJSONArray(shopid);
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "exception";
    }

    /**
     * Final cleanup: disconnects the web-view socket, stops and releases both static media
     * players, then asks for garbage collection. Errors are logged so the cleanup does not abort.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (TemplateWebViewFragment.socket != null) {
                TemplateWebViewFragment.socket.disconnect();
            }
            if (TemplateWebViewFragment.mediaPlayer1 != null) {
                if (TemplateWebViewFragment.mediaPlayer1.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer1.stop();
                }
                TemplateWebViewFragment.mediaPlayer1.release();
            }
            if (TemplateWebViewFragment.mediaPlayer2 != null) {
                if (TemplateWebViewFragment.mediaPlayer2.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer2.stop();
                }
                TemplateWebViewFragment.mediaPlayer2.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        freeMemory();
    }


    /**
     * Requests finalization and garbage collection. The runtime treats these as hints, so memory
     * is not guaranteed to be freed.
     */
    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Opens a press item's document through the APX manager singleton with a listener whose
     * callbacks do nothing. Any exception from opening is only logged.
     */
    public void playPDF(APXPressItem item) {

        APXPressItem.OpenInfo pdfInfo = (APXPressItem.OpenInfo) item.getOpenInfo();

        try {
            APXManager.Singleton.get().open(pdfInfo, new ADRListener() {
                @Override
                public void onPageDisplayed(int i) {

                }

                @Override
                public void onDocumentOpened(int i) {

                }

                @Override
                public void onDocumentClosed() {

                }

                @Override
                public void onDocumentIssue(String s) {

                }

                @Override
                public void onPasswordIssue() {

                }

                @Override
                public void onIOIssue(String s) {

                }

                @Override
                public void onEncryptionIssue() {

                }

                @Override
                public void onUnknownDocumentIssue(String s) {

                }
            }, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1 = str.indexOf("[");
        int idx2 = 0;
        while (idx1 != -1) {
            idx2 = str.indexOf("]", idx1) + 1;
            final String clickString = str.substring(idx1, idx2);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(getApplicationContext(), clickString, Toast.LENGTH_SHORT).show();
                }
            }, idx1, idx2, 0);
            idx1 = str.indexOf("[", idx2);
        }
        return ssb;
    }

    /**
     * Shows the update prompt in the maintenanceDialog slot, so it replaces a maintenance dialog
     * and onPause closes it like one. The user cannot cancel it. The button closes it and opens
     * the app's store page, trying the store app's market link first and then the web page. If
     * neither can be opened, a toast asks for a browser.
     */
    private void showNewVersionDialog(String title, String message) {
        if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
            maintenanceDialog.dismiss();
            maintenanceDialog = null;
        }
        maintenanceDialog = new Dialog(Main.this);
        maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.flight_notification, null, false);
        TextView txtFlightNumber = (TextView) v.findViewById(R.id.txtFlightMessage);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        Linkify.addLinks(txtFlightNumber, Linkify.WEB_URLS);
        txtTitle.setText(title);
        txtFlightNumber.setText(message);

        Button btnOK = (Button) v.findViewById(R.id.btnOk);

        btnOK.setText(LocalizationHelper.getNameLocalized(getApplicationContext(), "Proceed to update"));
        btnOK.setAllCaps(false);

        Typeface font = Typeface.createFromAsset(getAssets(), LatoFont.getLatoBold());
        btnOK.setTypeface(font);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                maintenanceDialog.dismiss();
                try {
                    getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galterio.cagapp")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galterio.cagapp")));
                    }
                } catch (ActivityNotFoundException e) {
                    SHOW_BLACK_SCREEN = true;
                    Toast.makeText(Main.this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        maintenanceDialog.setContentView(v);
        maintenanceDialog.setCancelable(false);
        maintenanceDialog.show();
    }


}
