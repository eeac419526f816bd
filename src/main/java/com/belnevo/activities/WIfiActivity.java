/*
 * Runs a Wi-Fi login check before moving on. It pings a service with the device's address and, on
 * success, asks for the current access tier, then picks the next screen from the reply.
 * ListenerImplementation receives these callbacks, sets SplashActivity.CONNECTED_WIFI_PREMIUM, and
 * may point intentToJump at the Wi-Fi login screen. Errors, failed pings, an invalid-IP reply and
 * each tier reply all end by setting wifiCompleted and calling proceedWhenAllowed. That method
 * opens the chosen screen, or SplashActivity when none was chosen, and finishes this activity.
 */
package com.belnevo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.belnevo.R;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.main.Application;
import com.belnevo.wifilogin.WifiLoginActivity;
import com.belnevo.wshelper.WSHelperWifiLogin;
import com.belnevo.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WIfiActivity extends AppCompatActivity {
  /**
   * A static holder for the listener. callWiFi replaces it on each call, and the open-internet
   * request reuses it.
   */
  private static ListenerImplementation impl;
  /**
   * Set by the listener once the check is over; until then proceedWhenAllowed does nothing.
   */
  private boolean wifiCompleted = false;
  /**
   * The next screen, chosen by showWifiLogin. Null means go to SplashActivity.
   */
  private Intent intentToJump = null;

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi);
    Helpers.setStatusBarTransparent(this);
    callWiFi();
  }

  private void callWiFi () {
    // An exception while starting the ping is printed and not passed on to the listener.
    try {
      impl = new ListenerImplementation(this);
      new WSHelperWifiLogin("ping").pingIpMac(impl, ShopHelper.getMacIp2(WIfiActivity.this));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void proceedWhenAllowed () {
    if (!wifiCompleted)
      return;

    // On both paths, CLEAR_TOP plus finish keeps this activity out of the back stack.
    if (intentToJump != null) {
      intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intentToJump);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      finish();
    } else {
      intentToJump = new Intent();
      intentToJump.setClass(WIfiActivity.this, SplashActivity.class);
      intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intentToJump);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      finish();
    }
  }

  /**
   * An inner class, so its callbacks read and write the enclosing activity's wifiCompleted and
   * intentToJump.
   */
  class ListenerImplementation extends WSListener {

    public ListenerImplementation (Context context) {
      super(context);
    }

    @Override
    public void onWSError (String requestTag, String errorCode, String errorMsg, String serverErrorMsg) {
      Timber.d("WIFILOGIN", "onWSError-4: " + requestTag + " " + errorCode);
      wifiCompleted = true;
      proceedWhenAllowed();
    }

    @Override
    public void onWSError (String errorCode, String errorMsg) {
      Timber.d("WIFILOGIN", "onWSError-2: " + errorCode + " " + errorMsg);
      wifiCompleted = true;
      proceedWhenAllowed();
    }

    @Override
    public void onPingSuccess (JSONArray responseJA) {
      Timber.d("WIFILOGIN", "onPingSuccess: " + responseJA.toString());

      try {
        // Only the first object of the array is read. The result is lower-cased, so the dashed and
        // spaced forms of each code match whatever their case.
        JSONObject response = responseJA.getJSONObject(0);
        String resp = response.optString("result", "").toLowerCase();
        if (resp.equals("ok-successful") || resp.equals("ok - successful")) {
          String mac = response.optString("mac", "");
          // The MAC from the reply is stored on the Application before the tier request, which
          // reads it back from there.
          Application.getInstance().setMacAddress(mac);

          new WSHelperWifiLogin("currenttier").getCurrentTier(this, ShopHelper.getMacIp2(WIfiActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID());
        } else if (resp.equals("error-invalid ip") || resp.equals("error - invalid ip")) {
          Timber.d("WIFILOGIN", "invalid ip received " + resp);
          SplashActivity.CONNECTED_WIFI_PREMIUM = false;
          wifiCompleted = true;
          proceedWhenAllowed();
        } else {
          // Any other result still asks for the tier, using whatever MAC the Application already
          // holds.
          new WSHelperWifiLogin("currenttier").getCurrentTier(this, ShopHelper.getMacIp2(WIfiActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID());
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // A reply that can't be read (an empty list, no object) goes on as a failed ping does.
        onPingFailed();
      }
    }

    @Override
    public void onPingFailed () {
      SplashActivity.CONNECTED_WIFI_PREMIUM = false;
      wifiCompleted = true;
      proceedWhenAllowed();
    }

    @Override
    public void onCurrentTierReceived (JSONArray responseJA) {
      Timber.d("WIFILOGIN", "onCurrentTierReceived: " + responseJA.toString());
      try {
        JSONObject response = responseJA.getJSONObject(0);
        String result = response.optString("result", "").toLowerCase();
        // Only ok-true counts as a live session. Results matched by neither branch leave
        // intentToJump as it was, so the flow goes to SplashActivity.
        if (result.equals("ok-true") || result.equals("ok - true")) {
          // An existing logged-in session
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(WIfiActivity.this);
          // The timestamps are strings of epoch milliseconds, and an empty string means never
          // shown.
          String wifiPremiumLastShown = pref.getString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", "");
          String wifiBasicLastShown = pref.getString("WIFI_BASIC_LAST_SHOWN_TIMESTAMP", "");

          String tier = response.optString("tier", "").toLowerCase();
          if (tier.equals("premium")) {
            // Revalidate mobile?
            String status = response.optString("status", "").toLowerCase();
            if (status.equals("revalidatemobile")) {
              SplashActivity.CONNECTED_WIFI_PREMIUM = false;
              showWifiLogin();
              FlurryHelper.sendFlurryWIFITrigger("revalidate");
            } else {
              // Open Internet
              SplashActivity.CONNECTED_WIFI_PREMIUM = true;
              Timber.d("WIFILOGIN", "onStart() open internet.");
              // Requests open internet with the listener held in impl and an empty argument. The
              // screen choice below does not wait for its reply.
              new WSHelperWifiLogin("openinternet").openInternet(impl, "");

              if (wifiPremiumLastShown.length() > 0) {
                long now = System.currentTimeMillis();
                // Example: a screen last shown 25 hours ago gives 90000 seconds, over 86400, so
                // the login screen is chosen. At 23 hours it gives 82800 seconds and nothing
                // changes.
                long lastShown = Long.parseLong(wifiPremiumLastShown);
                // more than 24 hours since last shown
                if (TimeUnit.MILLISECONDS.toSeconds(now - lastShown) > 86400L) {
                  Timber.d("WIFILOGIN", "[premium]show wifi login now-lastshown>24hours");

                  // Show wifi login
                  showWifiLogin();
                }
              } else {
                // Show wifi login
                Timber.d("WIFILOGIN", "[premium]show wifi login no lastshown found.");
                showWifiLogin();
              }

              FlurryHelper.sendFlurryWIFITrigger("premium");
            }
          } else if (tier.equals("basic")) {
            SplashActivity.CONNECTED_WIFI_PREMIUM = false;
            // Check expiry
            String expiry = response.optString("expiry", "");
            try {
              SimpleDateFormat simpleDateFormat = Helpers.DATEFORMAT_FULL;
              Date expiryDate = simpleDateFormat.parse(expiry);
              long expiryInMs = expiryDate.getTime();
              long now = System.currentTimeMillis();
              // Example: an expiry 20 minutes ahead gives 1200 seconds, at most 1800, so the login
              // screen is chosen. An expiry already past gives a negative count and also
              // qualifies.
              long secondsToExpire = TimeUnit.MILLISECONDS.toSeconds(expiryInMs - now);

              // 30 minutes or less before expiry
              if (secondsToExpire <= 1800L) {
                Timber.d("WIFILOGIN", "[basic]show wifi login expiry-now<=30mins");
                showWifiLogin();
              } else {
                // Check last displayed
                if (wifiBasicLastShown.length() > 0) {
                  // Example: a screen shown 90 minutes ago gives 5400 seconds, over 3600, so the
                  // login screen is chosen.
                  long lastShown = Long.parseLong(wifiBasicLastShown);
                  // more than 1 hour since last shown
                  if (TimeUnit.MILLISECONDS.toSeconds(now - lastShown) > 3600L) {
                    Timber.d("WIFILOGIN", "[basic]show wifi login now-lastshown>1hours");
                    showWifiLogin();
                  }
                } else {
                  // Show wifi login
                  Timber.d("WIFILOGIN", "[basic]show wifi login no lastshown found.");
                  showWifiLogin();
                }
              }

              FlurryHelper.sendFlurryWIFITrigger("basic");
            } catch (ParseException e) {
              // An unparseable expiry skips both the login choice and the basic trigger. The flow
              // then goes on with intentToJump unchanged.
              e.printStackTrace();
            }
          } else {
            // Any tier other than premium or basic is treated as no access.
            SplashActivity.CONNECTED_WIFI_PREMIUM = false;
            showWifiLogin();
            FlurryHelper.sendFlurryWIFITrigger("noaccess");
          }
        } else if (result.equals("error-invalid user") || result.equals("error - invalid user") || result.equals("error003")) {
          // error003 is handled the same way as an invalid user.
          SplashActivity.CONNECTED_WIFI_PREMIUM = false;
          showWifiLogin();
          FlurryHelper.sendFlurryWIFITrigger("noaccess");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // This runs after the try, so even an unreadable reply ends the check and moves on.
      wifiCompleted = true;
      proceedWhenAllowed();
    }

    /**
     * Only records the target and replaces any earlier choice. Nothing starts until
     * proceedWhenAllowed runs.
     */
    private void showWifiLogin () {
      intentToJump = new Intent();
      intentToJump.setClass(WIfiActivity.this, WifiLoginActivity.class);
    }
  }
}
