/*
 * Handles the logout chain. When the clear-session reply arrives, the ID logout request is sent. A
 * non-null logout reply triggers Flurry and Adobe logout events, clears stored account data and
 * re-registers the device token with an empty account id. Unless the type is CHATBOT_LOGOUT,
 * HomeActivity is then started on a fresh task. Any web-service error sends a Flurry failure event
 * and shows a dialog in the activity.
 */
package com.belnevo.wslistenerhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnevo.activities.HomeActivity;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Runs the logout chain: clear the session, log out of EvveRia ID, clear local account data,
 * then re-register the device token without an account.
 */
public class LogoutWSListenerImpl extends WSListener {

    private Context context;
    private Activity activity;
    private LocalizationHelper local;
    /**
     * CHATBOT_LOGOUT only skips restarting HomeActivity; every other step is the same for both
     * types.
     */
    public enum LogoutType{
        NORMAL_LOGOUT,
        CHATBOT_LOGOUT
    }
    private LogoutType type;
    /**
     * Fixed at construction from the current locale, so a language change afterwards does not
     * affect this listener's logout request.
     */
    private String LANGUAGE;

    public LogoutWSListenerImpl(Context c, Activity activity, LogoutType type) {
        super(c);
        this.context = c;
        this.activity = activity;
        local = new LocalizationHelper(this.context);
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }
        this.type = type;
    }

    @Override
    public void onClearSession(String json, int flag) {
        super.onClearSession(json, flag);
        // The clear-session reply is only logged; the logout request is sent whatever it contains.
        Timber.d("NayChi : clear session >> "+json);
        //logout
        WSHelper ws = new WSHelper("EvveRiaID_Logout_Dev");
        ws.LogoutEvveRiaID(this, true, LANGUAGE);
    }

    @Override
    public void onLogoutEvveRiaID(final String json, int flag) {
        super.onLogoutEvveRiaID(json, flag);

        // A null reply ends the chain with no dialog and no local data cleared.
        if (json != null) {
            Timber.d("NayChi : logout >> "+json);

            // flurry tracker
            Map<String, String> eventParamaterse = new HashMap<String, String>();
            eventParamaterse.put("success", "1");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click",
                    eventParamaterse);

            AdobeHelper.LogoutJourney();

            // Account data is cleared before the device registration below, which then sends an
            // empty account id so the token is no longer tied to the logged-out user.
            Account.clearAllAccountDetail(activity);

            // clear log out account id/token
            doDeviceRegistration("");

            // NEW_TASK with CLEAR_TASK removes the existing activities, so back cannot return to
            // logged-in screens.
            if (type != LogoutType.CHATBOT_LOGOUT) {
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * It is use to update device token and login device userid
     * login token
     */
    private void doDeviceRegistration(String strAccountID) {

        // Sends the platform string, the current FCM token, the account id ("" on logout) and the
        // stored "LOCAL" language, defaulting to "en".
        WSHelper ws = new WSHelper("DEVICEREGISTER");
        ws.deviceRegistration(this, "belnevo-android",
                MyFirebaseInstanceIdService.getRegisteredToken(), strAccountID,
                Prefs.getPrefs().getString("LOCAL", "en"));
    }


    @Override
    public void onWSError(String result, String subUrl, String subUrl1,
                          String subURL2) {
        super.onWSError(result, subUrl, subUrl1, subURL2);
        // The URL argument is not used by showErrorDialog, so passing subURL2 here does not change
        // the dialog.
        showErrorDialog(result, subURL2);
    }

    @Override
    public void onWSError(String result, String subUrl) {
        super.onWSError(result, subUrl);
        showErrorDialog(result, subUrl);
    }

    private void showErrorDialog(String result, String url) {
        // optString turns a missing "detail" into "". An array detail keeps its last element. Each
        // error, including one from the device registration, is recorded as a failed logout click
        // before the dialog shows.
        String error_message = "";
        String error_code = "";
        if (result != null) {
            try {
                final JSONObject jsonObj = new JSONObject(result);
                final String detail = jsonObj.optString("detail");
                if (detail != null && detail.length() > 0) {
                    error_message = detail;
                    if (detail.trim().startsWith("[")
                            && detail.trim().endsWith("]")) {
                        JSONArray array = jsonObj.getJSONArray("detail");
                        for (int i = 0; i < array.length(); i++) {
                            error_message = array.get(i).toString();
                        }
                    }
                }

                if(jsonObj.has("error_code")){
                    error_code = jsonObj.optString("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // flurry tracker
        Map<String, String> eventParamaterse = new HashMap<String, String>();
        eventParamaterse.put("success", "0");
        FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click",
                eventParamaterse);

        Helpers.showErrorAlertDialogWithStandardMsgInActivity(activity,
                error_message, error_code, local);
    }
}
