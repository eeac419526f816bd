/*
 * Routes the user onward from app start. On create it records the start time and any deep-link
 * host, optionally shows a splash image for about 2.5 seconds, then starts either the welcome
 * screen on first launch or the home screen, with an extra chosen by the host. It also triggers
 * the app's autoupdate and loads the localization JSON into the public static
 * LocalizationJsonString and LOCAL_HASHMAP fields. A new intent arriving while it is alive
 * forwards PetalClouds or crt extras to the home screen. If the activity is not the task root it
 * finishes at once and does none of this.
 */
package com.belnevo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SplashHelper;
import com.belnevo.main.Application;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * A shared flag written by WIfiActivity's listener. This class only declares it.
     */
    public static boolean CONNECTED_WIFI_PREMIUM = false;
    @BindView(R.id.imgSplash)
    ImageView imgSplash;
    public static String LocalizationJsonString = "";
    public static HashMap<String, String> LOCAL_HASHMAP;
    /**
     * The host part of the launching URI, or empty when there is none. startWelcomeActivity
     * branches on it.
     */
    private String HOST = "";
    private Intent intentToJump = null;
    private long startTime = 0L;
    /**
     * How long the splash is shown, in milliseconds, counted from startTime.
     */
    private int minShowSplashMs = 2500;

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("MAYTIMEZONE "+DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        // An instance started on top of an existing task just closes and leaves the running
        // screens as they are.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            ButterKnife.bind(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // FLAG_LAYOUT_NO_LIMITS lets the splash image extend under the system bars on
                // KitKat and later.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            startTime = System.currentTimeMillis();

            Uri data = getIntent().getData();
            if (data != null) {
                Timber.d("DevTrace", "Scheme = " + data.getScheme());
                HOST = data.getHost() != null ? data.getHost() : "";
                Timber.d("DevTrace : HOST = " + HOST);
            }

            // SplashHelper decides whether a splash image is shown. If it is not, routing happens
            // immediately with no delay.
            if (SplashHelper.canShowSplash(this)) {
                showSplash();

                // only proceed, if minimum waiting time is met, or skip directly
                proceedWhenAllowed();
            } else {
                startWelcomeActivity();
            }

            // finish does not end this method, so these loads run on both branches, after the
            // routing call has been made or scheduled.
            Application.getInstance().autoupdate();
            SplashActivity.LocalizationJsonString = LocalizationHelper.loadLocalizationJsonFile(getApplication(), "localization2.json");
            LOCAL_HASHMAP = LocalizationHelper.getLocalizationHashMapNew(LocalizationJsonString);
        }
    }

    private void proceedWhenAllowed() {

        // The delay is 2500 minus the time already spent since startTime. If 400 ms have passed,
        // it waits 2100 ms. For a non-negative elapsed time, Math.min never lowers it further.
        // Past 2500 ms the delay is negative, and the handler runs the task as soon as it can.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    // do not alter any states. Activity has already left.
                    return;
                }

                Timber.d("SplashHelper", "running splash handler");

                startWelcomeActivity();
            }

        }, Math.min(minShowSplashMs, minShowSplashMs - (System.currentTimeMillis() - startTime)));
    }

    private void showSplash() {
        try {
            Timber.d("SplashHelper", "show splash !!");

            // Any exception while setting the image is printed and ignored, so routing goes on
            // without a splash image.
            SplashHelper.setSplashScreen(imgSplash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWelcomeActivity() {
        Timber.d("DevTrace : check host " + HOST);

        // A first launch takes precedence over a deep link, so a crt or petalclouds host is not
        // passed on along the welcome path.
        if (Prefs.getWelcomeFirstLaunch()) {

            intentToJump = new Intent(this, WelcomeActivity.class);
            intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(intentToJump);
            finish();

        } else if (!HOST.equals("")) {

            intentToJump = new Intent(this, HomeActivity.class);

            // The crt extra is added only when stored login details are non-empty. Host matching
            // ignores case, so CRT also matches.
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("") && HOST.equalsIgnoreCase("crt")) {
                Timber.d("MainActivity", "User json = " + Prefs.getCommonLoginDetails());
                Timber.d("DevTrace : main intent >> crt");
                intentToJump.putExtra("crt", "crt");
            }


            if (HOST.equalsIgnoreCase("petalclouds")) {
                Timber.d("DevTrace : main intent >> PetalClouds");
                intentToJump.putExtra("PetalClouds", "PetalClouds");
            }

            intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(intentToJump);
            finish();

        } else {
            intentToJump = new Intent(this, HomeActivity.class);
            intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(intentToJump);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Timber.d("HomeFrament", "Splash onResume");
        // Reports lifecycle data to the Adobe Mobile SDK on each resume.
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, which is what the extras check below
        // reads.
        setIntent(intent);

        try {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                Timber.d("DevTrace >> onNewIntent bundle " + extra.toString());
                // Only the exact value PetalClouds triggers the forward. A null value throws
                // inside equals, and the catch below prints and swallows the exception.
                if (extra.containsKey("PetalClouds")) {
                    String value = extra.getString("PetalClouds");
                    Timber.d("DevTrace >>  onNewIntent intent >> " + value);

                    if (value.equals("PetalClouds")) {

                        finish();
                        Intent intent1 = new Intent();
                        intent1.setClass(SplashActivity.this, HomeActivity.class);
                        intent1.putExtra("PetalClouds", "PetalClouds");
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }

                // Checked separately from PetalClouds, and any value of crt is accepted.
                if (extra.containsKey("crt")) {

                    Timber.d("DevTrace >> onNewIntent intent >> " + extra.getString("crt"));
                    finish();
                    Intent intent1 = new Intent();
                    intent1.setClass(SplashActivity.this, HomeActivity.class);
                    intent1.putExtra("crt", "crt");
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
