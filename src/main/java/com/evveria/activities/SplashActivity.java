/*
 * Launch screen that runs the start-up work and then chooses the next screen. onStart sets up the
 * EvdeNor push manager with logging listeners, a user id and two boolean preferences. It then
 * starts telemetry if a registration token exists, pings the wifi login service, and either shows
 * the splash image while a background thread runs the auto-update or runs the auto-update
 * directly. Leaving the screen is gated by wifiCompleted, which the wifi callbacks in
 * ListenerImplementation set before calling proceedWhenAllowed. A "registration_complete" local
 * broadcast, received only between onResume and onPause, also calls proceedWhenAllowed, which
 * returns early until the wifi flow has finished. jump then opens the tutorial, the wifi login
 * screen chosen by a tier response, or Main through CheckHost.
 */
package com.evveria.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.galterio.cagapp.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.fragments.MyChangiFragment;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.SplashHelper;
import com.evveria.main.Application;
import com.evveria.model.Account;
import com.evveria.wifilogin.TemplateWebViewActivity;
import com.evveria.wifilogin.WifiLoginActivity;
import com.evveria.wshelper.WSHelperWifiLogin;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.preferences.EvdeNorPreference;
import com.evdenor.manager.tasks.EvdeNorEngagementListener;
import com.evdenor.manager.tasks.EvdeNorListener;
import com.evdenor.manager.tasks.EvdeNorNotificationServiceDiscoveryListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends FragmentActivity {
    private final static String TAG = "SplashActivity";

    /**
     * Set true by the ListenerImplementation callbacks once the ping and tier exchange ends;
     * proceedWhenAllowed does nothing while it is false, so the splash stays up until then.
     */
    private boolean wifiCompleted = false;
    /**
     * Recorded in onCreate, not onStart; proceedWhenAllowed subtracts the elapsed time since then
     * from MIN_SHOW_SPLASH.
     */
    private long startTime = 0;
    /**
     * Replaced in onCreate by the "MIN_SPLASH_MS" intent extra when the intent has extras.
     */
    private int MIN_SHOW_SPLASH = 2000;            //splash must appear at least this ms

    int notificationID = 0;

    /**
     * Started at most once from onStart while it is null, so a later onStart does not start a
     * second thread; interrupted in onDestroy.
     */
    private LoadInitialData initialData;
    private ImageView mImageView;
    /**
     * Null until showWifiLogin or CheckHost assigns it; when jump finds it non-null it starts it
     * directly and skips the tutorial and task-root checks.
     */
    private Intent intentToJump;
    /**
     * Static, which lets the static nested LoadInitialData thread reassign it; whichever
     * assignment runs last is the value held.
     */
    private static ListenerImplementation impl;
    private SharedPreferences prefs;
    /**
     * Built in getGcmToken during onStart, which runs before onResume registers it, so it is
     * non-null by then.
     */
    private BroadcastReceiver gcmRegistrationBroadcastReceiver;

    /**
     * Set in onCreate when the launch URI's host is petalclouds; jump uses it to continue instead
     * of finishing when not task root, and CheckHost uses it to choose the extras sent to Main.
     */
    private boolean isFromPetalcloudURL = false;

    /**
     * Runs on every start, so the listeners are registered, registration is ensured and the wifi
     * ping is sent again each time the activity comes back into view.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Push IO Init
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(this);

        // These listeners only log; their outcome does not affect navigation.
        evdeNorManager.registerEvdeNorListener(new EvdeNorListener() {
            @Override
            public void onEvdeNorSuccess() {
                Log.e("EvdeNorListenerSuccess", "Success");
            }

            @Override
            public void onEvdeNorError(String s) {
                Log.e("EvdeNorListenerError", s);
            }
        });

        evdeNorManager.registerEvdeNorEngagementListener(new EvdeNorEngagementListener() {
            @Override
            public void onEngagementSuccess() {
                Log.e("EvdeNorEngagement", "Success");
            }

            @Override
            public void onEngagementError(String s) {
                Log.e("EvdeNorEngagementError", s);
            }
        });

        evdeNorManager.registerEvdeNorNotificationServiceDiscoveryListener(new EvdeNorNotificationServiceDiscoveryListener() {
            @Override
            public void onNotificationServiceAvailable(String s) {
                Log.e("PushServiceAvailable", s);
            }

            @Override
            public void onNotificationServicesUnavailable( Bundle bundle ) {
                // The bundle is keyed by notification service; a "GCM" entry holds a Google Play
                // services error code.
                Log.e("PushServiceUnavailable", "" + bundle.toString());

                Log.w( TAG, "No notification services detected." );

                // Check if the device supports GCM.
                if ( bundle.containsKey( "GCM" ) ) {
                    int errorCode = bundle.getInt( "GCM" );

                    // Only user-recoverable codes show the Play services dialog, with request code
                    // 1; the empty cancel listener means cancelling just closes it and the splash
                    // flow goes on.
                    if ( GooglePlayServicesUtil.isUserRecoverableError( errorCode ) ) {
              /*
               * Google Play services is updating, is disabled, or an old
               * version is installed. Display an error dialog to the user.
               */
                        GooglePlayServicesUtil.showErrorDialogFragment( errorCode, SplashActivity.this,
                                    1,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel( DialogInterface dialog ) {
                                } } );
                    }
                }
            }
        });

        // The listeners are already registered here, so whatever this reports reaches the logging
        // callbacks above.
        evdeNorManager.ensureRegistration();

        //Declare static preferences
        try {
            // Both flags are declared as BOOLEAN before the setPreference calls below use them; a
            // ValidationException is only logged and onStart continues.
            evdeNorManager.declarePreference(Constant.OPT_IN_FLAG, "Opt In Flag", EvdeNorPreference.Type.BOOLEAN);
            evdeNorManager.declarePreference(Constant.LOG_IN_FLAG, "Log In Flag", EvdeNorPreference.Type.BOOLEAN);
        }
        catch (ValidationException e) {
            e.printStackTrace();
        }


        // Check If UserAccount Exists on Shared Preference and assign to Email variable
        try {
            // Built from the stored common login details; a null account or a null or empty email
            // is treated as logged out.
            Account acc = MyChangiFragment.getDeviceUserDetailsJSON(this, Prefs.getCommonLoginDetails());
            //Register and UnRegister UserID and set preference
            if (acc != null && acc.getEmail() != null && !acc.getEmail().equals("")) { // Set Email on Push IO
                Log.e("Email", acc.getEmail());
                evdeNorManager.registerUserId(acc.getEmail());
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
            }
            else { // If Email Empty Reset Email Push IO
                // The logged-out branch clears the user id and sets LOG_IN_FLAG false, so each
                // start mirrors the current login state in both directions.
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            }

            //Initialize Opt In Flag by Reading From Shared Preference
            JSONObject obj = null;
            // Stays false when no setting is stored, when the JSON does not parse, or when
            // "consent" is missing, since getBoolean throws then. Example: {"consent":true} gives
            // true and {} gives false.
            boolean optin = false;
            String szObj = Prefs.getSettingNotification();
            if (szObj != null) {
                try {
                    obj = new JSONObject(szObj);
                    optin = obj.getBoolean("consent");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            evdeNorManager.setPreference(Constant.OPT_IN_FLAG, optin);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The instance is discarded; only its constructor runs.
        new LocalizationHelper(getApplicationContext());

        try {
            // Must run before onResume, because it builds the receiver that onResume registers.
            getGcmToken();

            impl = new ListenerImplementation(this);
            // The ping result arrives in the ListenerImplementation callbacks, which set
            // wifiCompleted and call proceedWhenAllowed.
            new WSHelperWifiLogin("ping").pingIpMac(impl, ShopHelper.getMacIp2(this));

            // In both branches navigation still waits for the wifi callbacks. Without a splash,
            // the auto-update runs on this thread instead of on LoadInitialData.
            if (SplashHelper.canShowSplash(this)) {
                showSplash();
                if (initialData == null) {
                    initialData = new LoadInitialData(getApplicationContext());
                    initialData.start();
                }
            }
            else { //do the pre-loading
                Application.getInstance().autoupdate();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Removes the window background drawable so only the layout is drawn behind the splash
        // image.
        getWindow().setBackgroundDrawable(null);
        startTime = System.currentTimeMillis();
        // SplashHelper.setSplashScreen later draws the splash into this view.
        mImageView = (ImageView) findViewById(com.tornemex.pax.sdk.R.id.surface_view);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // A missing key keeps the default of 2000 ms.
            MIN_SHOW_SPLASH = extras.getInt("MIN_SPLASH_MS", 2000);
        }

        // Only the host decides, compared ignoring case: host PetalClouds sets the flag, and any
        // other host or no URI leaves it false.
        Uri data = getIntent().getData();
        if (data!=null) {
            data.getScheme();
            String host = data.getHost();
            if ("petalclouds".equalsIgnoreCase(host)) {
                isFromPetalcloudURL = true;
            }
        }
    }

    /**
     * Logs the SHA hash of the app's signing certificates.
     */
    public static void printHashKey(Context context) {
        // Each signature gets its own SHA digest of the certificate bytes, Base64-encoded with
        // flags 0 (DEFAULT, which ends in a line break) and logged at info level. Any failure is
        // logged and stops the loop.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(TAG, "printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), 0)));
            }
        }
        catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        }
        catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    //start the Adobe lifecycle tracking
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HomeFrament", "Splash onResume");
        Config.collectLifecycleData(SplashActivity.this);

        // Receives only while resumed, paired with the unregister in onPause; a broadcast sent
        // while paused is not delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmRegistrationBroadcastReceiver, new IntentFilter("registration_complete"));
    }

    // Notification icon for API 21+, launcher icon below
    private int getNotificationIcon() {
        int androidVersion=Build.VERSION.SDK_INT;
        if (androidVersion >= 21) {
            return R.drawable.ic_notification;
        } else {
            return R.drawable.ic_launcher;
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause; while paused, only the wifi callbacks can call
        // proceedWhenAllowed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmRegistrationBroadcastReceiver);
        super.onPause();
        // Pairs with collectLifecycleData in onResume.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the interrupt flag that LoadInitialData's loop checks; the check runs again only
        // after Looper.loop() returns.
        if (initialData!=null) initialData.interrupt();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy library so that its font handling applies to
        // views inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void getGcmToken() {
        Log.i("Application", "called gcm tocken");
        // When the broadcast arrives, telemetry restarts with the token current at that moment and
        // navigation is attempted, subject to wifiCompleted.
        gcmRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("GCM", "broadcast received");
                Application.getInstance().startTelemetry(MyFirebaseInstanceIdService.getRegisteredToken());
                Log.i("Application", "startTelemetry is called, device id "+MyFirebaseInstanceIdService.getRegisteredToken());

                proceedWhenAllowed();

            }
        };

        // With a token already stored, telemetry starts now; a later registration broadcast calls
        // startTelemetry a second time.
        if (MyFirebaseInstanceIdService.getRegisteredToken() != null)
        {
            Application.getInstance().startTelemetry(MyFirebaseInstanceIdService.getRegisteredToken());
            Log.i("Application", "startTelemetry is called, device id "+MyFirebaseInstanceIdService.getRegisteredToken());
        }
        else
        {
            Log.i("Application", "device id is empty");

        }
    }

    private void showEvdeNorNotificationMessage(String message, String url) {

            // The dialog has no title bar and uses a custom layout; the title view is set to the
            // app string and made visible.
            final Dialog dg = new Dialog(SplashActivity.this);
            dg.requestWindowFeature(dg.getWindow().FEATURE_NO_TITLE);
            LayoutInflater layoutInflater
                    = (LayoutInflater) SplashActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.evdenor_notification, null, false);
            TextView txtMessage = (TextView) popupView.findViewById(R.id.txtEvdeNorMessage);
            TextView title = (TextView) popupView.findViewById(R.id.txtTitle);
            txtMessage.setText(message);
            title.setText(R.string.EvveRia);
            title.setVisibility(View.VISIBLE);

            dg.setContentView(popupView);
            // Back or an outside touch closes the dialog without opening the link.
            dg.setCancelable(true);

            Button btnOpen = (Button) popupView.findViewById(R.id.btnOpen);
            btnOpen.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The web view receives a localized title, the URL passed through
                    // getKeyLocalized, and call_from "evdenor"; the dialog is dismissed after
                    // startActivity.
                    Intent openDeepLink = new Intent(SplashActivity.this, TemplateWebViewActivity.class);

                    //Translate Url and Title
                    LocalizationHelper local = new LocalizationHelper(getApplicationContext());
                    Bundle bun = new Bundle();
                    bun.putString("title", local.getNameLocalized(getString(R.string.EvveRia)));
                    bun.putString(Constant.Url, local.getKeyLocalized(url));
                    bun.putString("call_from", "evdenor");

                    openDeepLink.putExtras(bun);
                    startActivity(openDeepLink);

                    dg.dismiss();
                }
            });

            Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dg.dismiss();
                }
        });

        dg.show();

    }

    private void setShopDineCategroytoPrefs(){
        // Maps each category's "name" to its "name_zh" in Prefs, shop entries first, then dine.
        String shopFileJSON = FileReadWriteHelper.readAutoUpdateFile("shop_category.json");
        String dineFileJSON = FileReadWriteHelper.readAutoUpdateFile("dine_category.json");

        try {
            // Both arrays are parsed before either loop, so a parse error in either file stores
            // nothing. A missing key mid-array stops at that entry and keeps the entries stored
            // before it.
            JSONArray arrayShoptmp1 = new JSONArray(shopFileJSON);
            JSONArray arrayDinetmp1 = new JSONArray(dineFileJSON);

            for(int i = 0; i < arrayShoptmp1.length(); i++){
                JSONObject objtmp = arrayShoptmp1.getJSONObject(i);
                String engcat = objtmp.getString("name");
                String zhcat = objtmp.getString("name_zh");
                Prefs.setShopdineCategoryZh(engcat, zhcat);
            }

            for(int i = 0; i < arrayDinetmp1.length() ; i++){
                JSONObject objtmp = arrayDinetmp1.getJSONObject(i);
                String engcat = objtmp.getString("name");
                String zhcat = objtmp.getString("name_zh");
                Prefs.setShopdineCategoryZh(engcat, zhcat);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSplash() {

        try {
            // A failure is only logged; the splash timing and navigation do not depend on it.
            SplashHelper.setSplashScreen(mImageView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the auto-update on its own thread with a Looper. It holds the application context
     * passed in onStart rather than the activity.
     */
    private static class LoadInitialData extends Thread {
        Context ctx;
        public LoadInitialData(Context context) {
            ctx = context;
        }

        @Override
        public void run() {
            try {
                while (!this.isInterrupted()) {
                    // Gives this thread a message queue, so Handlers created on it during
                    // autoupdate can post here; Looper.loop() then blocks, processing messages
                    // until the looper quits.
                    Looper.prepare();
                    // Replaces the static impl with a listener bound to a newly constructed
                    // SplashActivity and this context.
                    impl = new SplashActivity().new ListenerImplementation(ctx);

                    Log.e("getsocialshare", "getsocial share");
                    Application.getInstance().autoupdate();
                    Looper.loop();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void proceedWhenAllowed() {
        // Called from both the wifi callbacks and the registration broadcast; only the wifi side
        // sets the flag, so a broadcast arriving first does nothing.
        if (!wifiCompleted) return;

        // The delay is the rest of MIN_SHOW_SPLASH. With 2000 and 500 ms elapsed, min(2000, 1500)
        // gives 1500 ms. With 2500 ms elapsed it gives -500, and the runnable runs as soon as the
        // queue allows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // When two runnables were posted, the first one's jump finishes the activity, and
                // this check stops the second.
                if (isFinishing()) return;

                // Leave fullscreen before moving on
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                jump();
            }
        }, Math.min(MIN_SHOW_SPLASH, MIN_SHOW_SPLASH - (System.currentTimeMillis() - startTime)));
    }

    private void jump() {

        // A non-null intent here comes from showWifiLogin in the tier callback, or from an earlier
        // CheckHost.
        if (intentToJump == null) {
            // When getFirstTime returns false, the tutorial opens and Main is not opened from
            // here.
            if (!Prefs.getFirstTime()) {
                intentToJump = new Intent(getApplicationContext(), TutorialActivity.class);
                intentToJump.putExtra("from", "SplashActivity.java");

                SplashActivity.this.startActivity(intentToJump);
                overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
                SplashActivity.this.finish();
            }
            else {

                // As task root, the app was started from scratch and goes to Main. When not root
                // and not a petalclouds link, the activity just finishes, uncovering the screens
                // already in the task.
                if (isTaskRoot()) {
                    // it is root
                CheckHost();

                }
                else {
                    // it is not root
                    Log.e("Root","it is not root");
                    if(isFromPetalcloudURL){
                        CheckHost();
                    } else {
                        finish();
                    }
                }
            }
        }
        else {
            SplashActivity.this.startActivity(intentToJump);
            overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
            SplashActivity.this.finish();
        }
    }

    /**
     * checks the play service
     * @return true if Google Play services are available
     */
    private boolean checkPlayServices() {
        // Returns false right away without waiting for the dialog; OK then calls
        // proceedWhenAllowed, which still needs wifiCompleted.
        if (!Helpers.checkPlayServices(this)) {
            Log.i("GCM", "Google Play Service is not supported on this device");
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(this.getString(com.fenrelio.sdk.R.string.app_name)).setMessage(this.getString(R.string.GcmTokenRegistrationGooglePlayError))
                    .setPositiveButton(this.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            proceedWhenAllowed();
                        }
                    }).create();
            alertDialog.show();
            return false;
        }
        return true;
    }

    private void CheckHost(){
        Log.d("HomeFrament", "splsh checkHost");

        // Both branches open Main with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above
        // an existing Main in the task, then finish. The link branch adds the "PetalClouds" string
        // extra, and the other adds the boolean "fromsplash".
        if(isFromPetalcloudURL){

            intentToJump = new Intent();
            intentToJump.setClass(this, Main.class);
            intentToJump.putExtra( "PetalClouds", "PetalClouds" );
            intentToJump.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intentToJump);
            overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
            finish();


        }else {

            intentToJump = new Intent();
            intentToJump.setClass(this, Main.class);
            intentToJump.putExtra("fromsplash", true);
            intentToJump.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intentToJump);
            overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
            finish();
        }
    }

    /**
     * Inner class, so its callbacks write this activity's wifiCompleted and intentToJump. The flow
     * is: ping, then onPingSuccess asks for the tier, then onCurrentTierReceived; the error and
     * failure callbacks end the flow early.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String methodname, String errorcode, String message, String uri) {
            // A web-service error of either arity ends the wifi flow with no change to the next
            // screen.
            Log.d("WIFILOGIN", "onWSError-4: " + methodname + " " + errorcode);
            wifiCompleted = true;
            proceedWhenAllowed();
        }

        @Override
        public void onWSError(String methodname, String errorcode) {
            Log.d("WIFILOGIN", "onWSError-2: " + methodname + " " + errorcode);
            wifiCompleted = true;
            proceedWhenAllowed();
        }

        @Override
        public void onPingSuccess(JSONArray dataArray) {
            // Results are compared lowercased, with or without spaces around the dash: "OK -
            // Successful" becomes "ok - successful" and matches. The success and unknown-result
            // branches do not set wifiCompleted; they wait for the tier callback or an error
            // callback.
            Log.d("WIFILOGIN", "onPingSuccess: " + dataArray.toString());
            try {
                // An empty array throws here. In that case the catch below sets wifiCompleted and
                // calls proceedWhenAllowed.
                JSONObject j = dataArray.getJSONObject(0);
                String result = j.optString("result", "").toLowerCase();
                if (result.equals("ok-successful") || result.equals("ok - successful")) {
                    // The "mac" field is stored and then read back for the tier request. Unknown
                    // results below request the tier with whatever MAC address was stored before.
                    String ipaddress = j.optString("mac", "");
                    Application.getInstance().setMacAddress(ipaddress);
                    new WSHelperWifiLogin("currenttier").getCurrentTier(this, ShopHelper.getMacIp2(SplashActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID());
                }
                else if (result.equals("error-invalid ip") || result.equals("error - invalid ip"))  {
                    Log.d("WIFILOGIN", "invalid ip received " + result);
                    Main.CONNECTED_WIFI_PREMIUM = false;
                    wifiCompleted = true;
                    proceedWhenAllowed();
                }
                else {
                    new WSHelperWifiLogin("currenttier").getCurrentTier(this, ShopHelper.getMacIp2(SplashActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID());
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                wifiCompleted = true;
                proceedWhenAllowed();
            }
        }

        @Override
        public void onPingFailed() {
            // With no ping result, premium wifi is marked off and the splash goes on to its
            // default target.
            Main.CONNECTED_WIFI_PREMIUM = false;
            wifiCompleted = true;
            proceedWhenAllowed();
        }

        @Override
        public void onCurrentTierReceived(JSONArray dataArray) {
            // After the try and catch, wifiCompleted is always set and proceedWhenAllowed called,
            // so an unrecognized result or a JSON error just leads to the default target.
            Log.d("WIFILOGIN", "onCurrentTierReceived: " + dataArray.toString());
            try {
                JSONObject j = dataArray.getJSONObject(0);
                String result = j.optString("result", "").toLowerCase();

                if (result.equals("ok-true") || result.equals("ok - true")) {
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                    // Epoch-millisecond strings, empty when never stored; they are only read here.
                    String wifi_tier_premium_lastshown = mPrefs.getString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", "");
                    String wifi_tier_basic_lastshown = mPrefs.getString("WIFI_BASIC_LAST_SHOWN_TIMESTAMP", "");
                    String tier = j.optString("tier","").toLowerCase();

                    // Premium with status revalidatemobile goes to the login screen. Otherwise
                    // internet is opened, and the login screen is shown when it was last shown
                    // more than 86400 s ago or never. Example: 90000 s since last shown is over
                    // 86400, so it is shown.
                    if (tier.equals("premium")) {
                        String status = j.optString("status","").toLowerCase();
                        if (status.equals("revalidatemobile")) {
                            Main.CONNECTED_WIFI_PREMIUM = false;
                            showWifiLogin();
                            FlurryHelper.sendFlurryWIFITrigger("revalidate");

                        }
                        else {
                            Main.CONNECTED_WIFI_PREMIUM = true;
                            Log.d("WIFILOGIN", "onStart() open internet.");
                            new WSHelperWifiLogin("openinternet").openInternet(this, "");
                            if (wifi_tier_premium_lastshown.length() > 0) {
                                long oldTime = Long.parseLong(wifi_tier_premium_lastshown);
                                long newTime = System.currentTimeMillis();
                                long timediff = TimeUnit.MILLISECONDS.toSeconds(newTime - oldTime);

                                if (timediff > 86400L) {  //24hours
                                    Log.d("WIFILOGIN", "[premium]show wifi login now-lastshown>24hours");
                                    showWifiLogin();
                                }
                            }
                            else {
                                Log.d("WIFILOGIN", "[premium]show wifi login no lastshown found.");
                                showWifiLogin();
                            }
                            FlurryHelper.sendFlurryWIFITrigger("premium");
                        }
                    }
                    else if (tier.equals("basic")) {
                        Main.CONNECTED_WIFI_PREMIUM = false;
                        String expiry = j.optString("expiry","");
                        try {
                            // Seconds left before expiry; an expiry already passed gives a
                            // negative value, which also counts. Example: 20 minutes ahead gives
                            // 1200, which is at most 1800, so login is shown. Two hours ahead
                            // gives 7200, so the one-hour last-shown rule decides.
                            Date expiryDate = Helpers.DATEFORMAT_FULL.parse(expiry);
                            long expirytime = expiryDate.getTime();
                            long newTime = System.currentTimeMillis();
                            long timediffexpiry = TimeUnit.MILLISECONDS.toSeconds(expirytime - newTime);

                            if (timediffexpiry <= 1800L) {     //30mins below
                                Log.d("WIFILOGIN", "[basic]show wifi login expiry-now<=30mins");
                                showWifiLogin();
                            }
                            else {
                                if (wifi_tier_basic_lastshown.length() > 0) {
                                    long oldTime = Long.parseLong(wifi_tier_basic_lastshown);
                                    long newTime2 = System.currentTimeMillis();
                                    long timediff = TimeUnit.MILLISECONDS.toSeconds(newTime2 - oldTime);

                                    if (timediff > 3600L) {  //1hours
                                        Log.d("WIFILOGIN", "[basic]show wifi login now-lastshown>1hours");
                                        showWifiLogin();
                                    }
                                }
                                else {
                                    Log.d("WIFILOGIN", "[basic]show wifi login no lastshown found.");
                                    showWifiLogin();
                                }
                            }
                            FlurryHelper.sendFlurryWIFITrigger("basic");
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // An empty or unknown tier is treated as no access.
                        Main.CONNECTED_WIFI_PREMIUM = false;
                        showWifiLogin();
                        FlurryHelper.sendFlurryWIFITrigger("noaccess");
                    }
                }
                else if (result.equals("error-invalid user") || result.equals("error - invalid user") || result.equals("error003")) {
                    // Handled the same as a no-access tier.
                    Main.CONNECTED_WIFI_PREMIUM = false;
                    showWifiLogin();
                    FlurryHelper.sendFlurryWIFITrigger("noaccess");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            wifiCompleted = true;
            proceedWhenAllowed();
        }

        // Makes jump() open the wifi login screen instead of the default target
        private void showWifiLogin() {
            // Nothing starts here; the intent takes effect when the delayed jump runs. Calling it
            // again just replaces the intent.
            intentToJump = new Intent();
            intentToJump.setClass(SplashActivity.this, WifiLoginActivity.class);
        }
    }

}
