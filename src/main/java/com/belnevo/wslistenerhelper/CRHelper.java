/*
 * Runs the rewards entry flow for the screen that owns it. From the maintenance status, the stored
 * login and the account it parses, it picks login, age check, sign-up or the rewards main screen,
 * and swaps that fragment into R.id.frameLayout. Remote steps go through WSHelper with the one
 * CRWSListener each helper holds, and that listener's callbacks carry the flow onward, so control
 * passes back and forth between the outer methods and the listener. Shared state lives in fields
 * (isRefresh, isActiveUser, CRT_URL) and in Prefs, which the callbacks write. refresh starts a
 * quiet background update, while onClickCR starts the interactive path.
 */
package com.belnevo.wslistenerhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ListView;

import com.belnevo.R;
import com.belnevo.changirewards.CRLoginFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.changirewards.fragments.CRRegister2Fragment;
import com.belnevo.changirewards.fragments.CRTSignUpIntro;
import com.belnevo.fragments.HomeFragment;
import com.belnevo.fragments.ISCLoggedInFragemnt;
import com.belnevo.fragments.ProfileMenuFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRHelper {
    /**
     * Passed unchanged to each fragment's newInstance call.
     */
    private String TAG = "";
    /**
     * Set by CheckUserDetails and cleared by onClickCR. The callbacks read it to choose the path:
     * when true, the user-details response starts the background refresh requests, error dialogs
     * are skipped and no CRT web view opens.
     */
    private boolean isRefresh = false;
    /**
     * Cached from the latest user-details response and passed to homeFragment.refreshForCRT.
     */
    private boolean isActiveUser = false;
    private FragmentActivity act;
    private CRWSListener listener;
    private String ANDROID_ID;
    private LocalizationHelper local;

    /**
     * Holds the same reference as profileFragmenet or homeFragment, depending on the constructor.
     * The first constructor leaves it null.
     */
    private Fragment fragment;

    private ProfileMenuFragment profileFragmenet;
    private HomeFragment homeFragment;
    /**
     * Filled only when a member-exists validation response carries "url". Until then
     * GoToCRTWebView passes the empty string.
     */
    private String CRT_URL = "";
    private boolean refreshISC = false;
    private ListView listView;

    /**
     * With no host fragment, profileFragmenet and homeFragment stay null. The callbacks then skip
     * every UI refresh and only update Prefs or navigate.
     */
    public CRHelper(FragmentActivity act, String TAG) {
        this.act = act;
        this.TAG = TAG;
        this.ANDROID_ID = Helpers.getAndroidID(act);
        local = new LocalizationHelper(act);

        listener = new CRWSListener(act);
    }
    /**
     * Returns false when the stored account has no DOB, or when the age is under 16; in the second
     * case it also shows a dialog. It returns true otherwise, including when reading the account
     * throws, because the catch falls through to the final return. For example, an age of 15 shows
     * the dialog and returns false, while 16 returns true.
     */
    public static boolean CheckAge(final Activity act,LocalizationHelper local) {
        try {
            Account account = Account.getDeviceUserDetailsJSON(act, Prefs.getCommonLoginDetails());
            String DOB = account.getDOB();
            Timber.d("NayChi : Check DOB " + DOB);
            if (DOB == null||DOB.isEmpty()) {
                return false;
            } else {
                // The formatting call's result is discarded and the age is read from
                // Helpers.getAGE right after, so these two calls stay together and in this order.
                Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                int age = Helpers.getAGE();

                if (age < 16) {
                    final AlertDialog dialogLogout = new AlertDialog.Builder(act).create();
                    dialogLogout.setTitle(act.getString(R.string.EvveRia));
                    dialogLogout.setMessage(local.getNameLocalized("You must be at least 16 years old to be a Changi Rewards member."));
                    dialogLogout.setButton(AlertDialog.BUTTON_POSITIVE, act.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pops the platform FragmentManager's back stack. This manager is
                            // separate from the support manager that every transaction in this
                            // class uses.
                            android.app.FragmentManager fmg=act.getFragmentManager();
                                fmg.popBackStack();
                        }
                    });
                    dialogLogout.show();
                    dialogLogout.setCanceledOnTouchOutside(true);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * The profile fragment given here receives maintenance-message and menu-list updates from the
     * callbacks.
     */
    public CRHelper(final FragmentActivity act, ProfileMenuFragment profileFragmenet, String TAG) {
        this.act = act;
        this.TAG = TAG;
        this.ANDROID_ID = Helpers.getAndroidID(act);
        local = new LocalizationHelper(act);

        this.profileFragmenet = profileFragmenet;
        fragment = this.profileFragmenet;
        listener = new CRWSListener(act);
    }

    /**
     * The home fragment given here receives the user name, points and CRT status updates from the
     * callbacks.
     */
    public CRHelper(final FragmentActivity act, HomeFragment homeFragment, String TAG, ListView listView) {
        this.act = act;
        this.TAG = TAG;
        this.ANDROID_ID = Helpers.getAndroidID(act);
        local = new LocalizationHelper(act);

        this.homeFragment = homeFragment;
        fragment = this.homeFragment;
        this.listView = listView;

        listener = new CRWSListener(act);
    }

    /**
     * The response arrives in onGetMaintenanceMsgForCR. Errors are dropped by onWSError, because
     * the message it receives equals this same path.
     */
    public void refreshCRMsg() {
        (new WSHelper("public/maintenance_msg_mychangi/maintenance_msg_mychangi.json")).getMaintenanceMsgForCR(listener);
    }

    /**
     * Re-fetches user details with isRefresh set to true; CheckUserDetails does nothing when no
     * login details are stored.
     */
    public void refresh() {
        CheckUserDetails(true);
    }

    /**
     * Acts only when the stored maintenance status is 1 and does nothing otherwise. With a login,
     * CRT is enabled only for residential country "ID". Without one, a geolocation request
     * decides: an OK response calls CheckForCR(null, true) and a failure calls CheckForCR(null,
     * false), and both lead to the login fragment.
     */
    public void onClickCR() {
        if (Prefs.getCRMaintenanceStatus() == 1) {
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
                isRefresh = false;
                Account account = Account.getDeviceUserDetailsJSON(act, Prefs.getCommonLoginDetails());
                if (account.getResidentialCountry().equals("ID")) {
                    CheckForCR(account, true);
                } else {
                    CheckForCR(account, false);
                }
            } else {
                CheckIPGeoLocation();
            }
        }

    }

    /**
     * Stores enableCRT in Prefs before branching, because CRForActiveUser later reads it from
     * there. A null account opens the login fragment. An inactive account triggers a fresh
     * non-refresh user-details fetch: if the account is still inactive, that callback shows the
     * activation dialog, and if it is now active, it comes back here.
     */
    private void CheckForCR(Account account, boolean enableCRT) {
        Prefs.setEnableCRT(enableCRT);
        if (account != null) {
            if (account.isActive()) {
                Timber.d("NayChi", "account is activated and CRT enable " + enableCRT);
                CRForActiveUser();
            } else {
                Timber.d("NayChi", "account is NOT activated and CRT enable " + enableCRT);

                CheckUserDetails(false);
            }
        } else {
            try {
                CRLoginFragment login = CRLoginFragment.newInstance(TAG);
                FragmentManager fManager = act.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, login);
                Timber.d("NayChi", "get name " + login.getClass().getName());
                // Names the back-stack entry after the fragment class, so it can later be popped
                // by that name.
                fragmentTransaction.addToBackStack(login.getClass().getName());
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a connection to do anything. A linked account clears the stored register-failure JSON
     * and requests rewards detail with an empty path prefix; the response goes on to GoToCRMain.
     * An unlinked account must pass CheckAge, and then Prefs.isEnableCRT chooses the CRT intro or
     * the register fragment.
     */
    private void CRForActiveUser() {
        if (Helpers.checkConnectionAndShowAlert(act)) {

            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                Timber.d("NayChi", "account linked to CR. ");
                Prefs.setCRRegisterPostFailJSON("");
                getChangiRewardsDetail(true, "");
            } else {
                if (CheckAge(act,local)) {
                    if (Prefs.isEnableCRT()) {
                        CRTSignUpIntro intro = CRTSignUpIntro.newInsatance(TAG);
                        FragmentManager fManager = act.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frameLayout, intro);
                        fragmentTransaction.addToBackStack(intro.getClass().getName());
                        fragmentTransaction.commit();
                    } else {
                        CRRegister2Fragment fragmenet = CRRegister2Fragment.newInstance(TAG);
                        FragmentManager fManager = act.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frameLayout, fragmenet);
                        fragmentTransaction.addToBackStack(fragmenet.getClass().getName());
                        fragmentTransaction.commit();

                    }
                }
                // Logged whether or not the age check passed and a fragment was shown.
                Timber.d("NayChi", "str CRReg FailJson >> " + Prefs.getCRRegisterPostFailJSON());

            }
        } else if (Prefs.getCommonLoginDetails().equalsIgnoreCase("") || Prefs.getCrOfflineData().equalsIgnoreCase("")) {
            // Offline with no login details or no cached rewards data: the connection check and
            // alert run again.
            Helpers.checkConnectionAndShowAlert(act);
        } else if (Prefs.isLinkedEvveRiaIDWithCR()) {
        }
    }

    /**
     * Runs only with stored login details. It records isRefresh for the callback and sends "en" or
     * "zh-cn". The flag it passes to WSHelper is the opposite of isRefresh, so an interactive call
     * passes true and a refresh passes false.
     */
    private void CheckUserDetails(boolean isRefresh) {
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            this.isRefresh = isRefresh;

            String userLang = LocalizationHelper.isEnglish() ? "en" : "zh-cn";
            (new WSHelper("device_user_details/")).getDeviceUserDetails(listener, !isRefresh, userLang);
        }

    }

    /**
     * The failure arrives at onWSError, which recognises it by the "geolocation/" message.
     */
    private void CheckIPGeoLocation() {
        (new WSHelper("geolocation/")).getIPGeoLocation(listener, true);
    }

    /**
     * The tag prefixes the request path: "" for the interactive path and "Refresh#" for the
     * background one. showErrorDialog shows nothing for paths containing "Refresh#", except the
     * re-login messages. The last two arguments are fixed at 1 and 10.
     */
    private void getChangiRewardsDetail(boolean isFirst, String tag) {
        (new WSHelper(tag + "changi-rewards-detail/")).getChangiRewardsDetail(listener, isFirst, 1, 10);
    }

    /**
     * Sends only isFirst and email. The response arrives in onReceivedValidateCRTMember, and an
     * error on this path makes showErrorDialog reset the home CRT state.
     */
    private void CheckForCRTMember(boolean isFirst, String email, boolean onlyBtnCRT) {
        (new WSHelper("crt-validate-member/")).validateCRTMember(listener, isFirst, email);
    }

    /**
     * Reads results.card_number from the response and stores it, with loginType, before replacing
     * the fragment. If that key is missing, the JSONException is caught, so nothing is stored and
     * no navigation happens.
     */
    private void GoToCRMain(String results, int loginType) {
        Timber.d("NayChi", "----> " + results);
        try {
            Prefs.setCRCardNumber(new JSONObject(results).getJSONObject("results").getString("card_number"));
            Prefs.setCRLogin(loginType);
            CRMainFragment crMainFragment = CRMainFragment.newInstance(TAG);
            FragmentManager fManager = act.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, crMainFragment);
            // Added to the back stack without a name, unlike the other transactions here.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the cookie-aware web view with title, a "CRT" source marker and CRT_URL as arguments.
     * addToBackStack before replace is fine, because commit applies the whole transaction at once.
     */
    public void GoToCRTWebView() {

        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WebViewWithCookiesFragment fragment = new WebViewWithCookiesFragment();

        Bundle b = new Bundle();

        b.putString("title", "Changi Rewards Travel");
        b.putString("From", "CRT");
        b.putString("url", CRT_URL);

        fragment.setArguments(b);
        ft.addToBackStack(fragment.getClass().getName());
        ft.replace(R.id.frameLayout, fragment);
        ft.commit();
    }

    /**
     * Listener for Changi Rewards web service responses
     */
    private class CRWSListener extends WSListener {
        /**
         * A non-static inner class, so each callback reads and writes the enclosing helper's
         * fields and calls its private methods. One instance per helper handles every request it
         * sends.
         */
        public CRWSListener(Context context) {
            super(context);
        }

        @Override
        public void onGetMaintenanceMsgForCR(String MaintenanceMsgForCR) {
            // Null responses are ignored. If "status" is missing, the JSONException stops the
            // method before the raw message is saved, so the message is kept only when its status
            // parsed.
            super.onGetMaintenanceMsgForCR(MaintenanceMsgForCR);
            if (MaintenanceMsgForCR != null) {
                Timber.d("NayChi CR Maintenance Msg >> " + MaintenanceMsgForCR);
                try {
                    JSONObject result = new JSONObject(MaintenanceMsgForCR);
                    Prefs.setMaintenanceMsgStatus(result.getInt("status"));
                    Prefs.setCRMaintenanceMsg(MaintenanceMsgForCR);

                    if (profileFragmenet != null) {
                        profileFragmenet.ShowOrNotMaintenanceMsg();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReceiveIPGeoLocation(String ipGeoLocation) {
            super.onReceiveIPGeoLocation(ipGeoLocation);
            if (ipGeoLocation != null) {
                try {
                    JSONObject jsonIpGeoLoc = new JSONObject(ipGeoLocation);
                    // Continues only when "results" equals "OK", ignoring case. Any other value
                    // does nothing, so no login screen opens.
                    if (jsonIpGeoLoc.getString("results").equalsIgnoreCase("OK")) {
                        Timber.d("NayChi", "ip geo location ok");
                        CheckForCR(null, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDeviceUserDetailsReceived(String result) {
            // Saves the raw response as the login details first, because the Account below is
            // parsed back out of Prefs. Any exception from parsing or the UI calls is caught,
            // which ends the callback.
            super.onDeviceUserDetailsReceived(result);

            Prefs.setCommonLoginDetails(result);

            Timber.d("NayChi", "user detail >> " + result);
            try {
                Account account = Account.getDeviceUserDetailsJSON(act, Prefs.getCommonLoginDetails());
                isActiveUser = account.isActive();
                Timber.d("NayChi", "user detail >> isActiveUser " + isActiveUser);

                // The home and profile views are updated only while they are visible.
                if (homeFragment != null) {
                    if (homeFragment.isVisible()) {
                        homeFragment.setUserName(account.getFirstName());
                    }
                }
                if (profileFragmenet != null) {
                    if (profileFragmenet.isVisible()) {
                        profileFragmenet.refreshImgProfile();
                    }
                }
                // The refresh path sends up to three independent background requests: linked
                // rewards points with the "Refresh#" prefix, store transactions when that Prefs
                // link flag is set, and a CRT membership check that always runs.
                if (isRefresh) {
                    if (Prefs.isLinkedEvveRiaIDWithCR() ) {
                        Prefs.setCRLogin(2);
                        getChangiRewardsDetail(false, "Refresh#");
                    }
                    if (Prefs.isLinkedEvveRiaIDWithISC()) {
                        // The store request uses "en-US"/"zh-CN", unlike the "en"/"zh-cn" codes
                        // sent for user details.
                        String lang=(LocalizationHelper.isEnglish())?"en-US":"zh-CN";
                    (new WSHelper("Refresh#ishopchangi-transaction-reskin-api/")).getISCTransaction(this,false, lang,1);}
                    CheckForCRTMember(false, account.getEmail(), true);
                } else {
                    // The interactive path uses the same rule as onClickCR: country "ID" enables
                    // CRT.
                    if (isActiveUser) {
                        if (account.getResidentialCountry().equals("ID")) {
                            CheckForCR(account, true);
                        } else {
                            CheckForCR(account, false);
                        }
                    } else {
                        Helpers.showCustomErrorDialog(act, "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), local.getNameLocalized("Ok"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceivedValidateCRTMember(String result) {
            super.onReceivedValidateCRTMember(result);
            if (result != null) {
                try {
                    Timber.d("NayChi", "CRT validate >> " + result);
                    JSONObject resultJSON = new JSONObject(result);
                    // Acts only on "Member exist", ignoring case; any other result changes
                    // nothing.
                    if (resultJSON.getString("results").equalsIgnoreCase("Member exist")) {
                        if (homeFragment != null) {
                            // Without "url" in the response, the previous CRT_URL is kept.
                            if (resultJSON.has("url")) {
                                CRT_URL = resultJSON.getString("url");
                            }
                            homeFragment.refreshForCRT(true, CRT_URL, isActiveUser);
                        }
                            if (!isRefresh) {
                                // The web view opens only outside refresh and only when both
                                // permission checks return true. The camera check runs only after
                                // storage passes, and 3001 is the request code passed to the
                                // storage check.
                                if (Helpers.checkStoragePermission(act.getApplicationContext(), act, 3001)) {
                                    if (Helpers.checkCameraPermission(getContext(), act)) {
                                        GoToCRTWebView();
                                    }
                                }
                            }
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);
            // Caches the raw response as offline data before GoToCRMain parses it, so the cache is
            // written even when that parse fails. Login type 2 is recorded.
            Prefs.setCrOfflineData(result);
            GoToCRMain(result, 2);
        }

        @Override
        public void onChangiRewardsPointRefresh(String result, String additionalInfo) {
            super.onChangiRewardsPointRefresh(result, additionalInfo);
            // Drops responses that arrive while no login details are stored.
            if (Prefs.getCommonLoginDetails().equals("")) {
                return;
            }


            try {
                // Caches the raw result before any parsing.
                Prefs.setCrOfflineData(result);


                JSONObject firstObj = new JSONObject(result);
                JSONObject resultObj = firstObj.getJSONObject("results");
                Prefs.setCRCardNumber(resultObj.getString("card_number"));
                Prefs.setCRLogin(2);

                // With the default locale's symbols and rounding, for example, point 12345.0
                // becomes the text "12345.0" and is shown as "12,345", and 1234567 becomes
                // "1,234,567".
                DecimalFormat dd = new DecimalFormat("#,###,###");
                String lastValue = resultObj.has("point") ? String.valueOf(resultObj.getDouble("point")) : "0";
                String earnValue = dd.format(Float.parseFloat(lastValue));
                // When "current" is present, its string is parsed as nested JSON and
                // total_point_expiring replaces the earned value. If that nested parse fails,
                // total_point stays "" and the result is "0". DecimalFormat rounds half-even, so
                // "2500.6" shows as "2,501".
                if (resultObj.has("current")) {
                    String withoutPoint = resultObj.getString("current");
                    String without_hold = "";
                    String total_point = "";

                    try {
                        JSONObject jobj_withoutPoint = new JSONObject(withoutPoint);
                        without_hold = jobj_withoutPoint.getString("without_holding_points");
                        total_point = jobj_withoutPoint.getString("total_point_expiring");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    earnValue = dd.format(Float.parseFloat(total_point == null || total_point.equals("") ? "0" : total_point));
                }
                Timber.d("NayChi", "CR detail refresh !!" + earnValue);
                Prefs.setCRPoints(earnValue);

                if (homeFragment != null) {
                    if (homeFragment.isVisible()) {
                        if (isRefresh) {
                            homeFragment.setChangiRewards(earnValue);
                        } else {
                            homeFragment.setChangiRewards(earnValue);
                        }
                    }
                }
                // The profile menu refreshes whether or not it is visible.
                if (profileFragmenet != null) {
                    profileFragmenet.refreshMenuList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIShopChangiDataRefresh(String response, String additionalInfo) {
            super.onIShopChangiDataRefresh(response, additionalInfo);

            // Same guard as the points refresh: a response with no stored login is dropped.
            if (Prefs.getCommonLoginDetails().equals("")) {
                return;
            }

            try {
                // Cached raw before parsing. Any exception in this method is caught by the outer
                // catch, so the count is saved only when every order parses.
                Prefs.setiShopOfflineData(response);

                JSONObject firstObj = new JSONObject(response);
                JSONArray resultArray = firstObj.getJSONArray("results");

                String noti_area_val = "";
                ArrayList<Map<String, String>> isc_noti_items_list = new ArrayList<>();

                // Counts ready pickups: an order ready on both arrival and departure adds its map
                // twice. For example, one order ready both ways plus one ready only on arrival
                // gives a count of 3.
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject childjson = resultArray.getJSONObject(i);
                    Map<String, String> currentItem = new HashMap<>();

                    String arrival_flight_no = "";
                    String depart_flight_no = "";
                    String arrival_collection_date = "";
                    String departure_collection_date = "";
                    String flightTimeSortString = "";
                    String order_status_arrival = "";
                    String order_status_departure = "";

                    try {
                        JSONArray flight = new JSONArray(childjson.getJSONArray("flight").toString());
                        // Only flights with a non-empty collection_date count. "D" fills the
                        // departure fields and "A" fills the arrival ones, and the last qualifying
                        // flight sets TimeToCheck to date plus time.
                        for (int x = 0; x < flight.length(); x++) {
                            JSONObject child = flight.getJSONObject(x);

                            String collection_date = child.getString("collection_date");
                            String flight_type = child.getString("flight_type");
                            if (!collection_date.equalsIgnoreCase("")) {
                                if (flight_type.equals("D")) {
                                    departure_collection_date = collection_date;
                                    depart_flight_no = child.getString("flight_number");
                                }
                                if (flight_type.equals("A")) {
                                    arrival_collection_date = collection_date;
                                    arrival_flight_no = child.getString("flight_number");
                                }

                                if (child.has("collection_date") && child.has("flight_time")) {
                                    flightTimeSortString = child.getString("collection_date") + child.getString("flight_time");
                                    currentItem.put("TimeToCheck", flightTimeSortString);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A bad flight array only skips the flight details; the order is still
                        // counted by its statuses.
                        e.printStackTrace();
                    }

                    // A missing status key throws to the outer catch and abandons the whole count.
                    order_status_arrival = ISCLoggedInFragemnt.orderStatus(childjson.getString("order_status_arrival"));

                    order_status_departure = ISCLoggedInFragemnt.orderStatus(childjson.getString("order_status_departure"));
                    // "可以领取" is the Chinese status for "ready"
                    if (order_status_arrival.equalsIgnoreCase("ready") || order_status_arrival.equalsIgnoreCase("可以领取")) {
                        isc_noti_items_list.add(currentItem);
                    }
                    if (order_status_departure.equalsIgnoreCase("ready") || order_status_departure.equalsIgnoreCase("可以领取")) {
                        isc_noti_items_list.add(currentItem);
                    }

                }

                // Stored as the decimal text of the count, e.g. "3".
                noti_area_val = isc_noti_items_list.size() <= 1 ? isc_noti_items_list.size() + "" : isc_noti_items_list.size() + "";
                Prefs.setIshopChangiPoints(noti_area_val);
                Timber.d("IShopPoint", "noti item size >>> " + isc_noti_items_list.size());

                if (profileFragmenet != null) {
                    profileFragmenet.refreshMenuList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String code, String message) {
            super.onWSError(code, message);
            // Here message holds the request path and code holds the error body.
            // Maintenance-message errors are ignored. A geolocation failure still opens the login
            // screen, with CRT disabled. Other errors reach the dialog only when logged in and not
            // refreshing.
            if (!message.equalsIgnoreCase("public/maintenance_msg_mychangi/maintenance_msg_mychangi.json")) {
                if (message.equalsIgnoreCase("geolocation/")) {
                    Timber.d("NayChi", "ip geo location fail");
                    CheckForCR(null, false);
                } else if (!Prefs.getCommonLoginDetails().equals("")) {
                    if (!isRefresh) {
                        showErrorDialog(code, message);
                    }
                }
            }
        }

        @Override
        public void onWSError(String code, String message, String additionalInfo, String cancelParam) {
            // Same routing as the two-argument overload; additionalInfo and cancelParam only go to
            // the superclass.
            super.onWSError(code, message, additionalInfo, cancelParam);
            if (!message.equalsIgnoreCase("public/maintenance_msg_mychangi/maintenance_msg_mychangi.json")) {
                if (message.equalsIgnoreCase("geolocation/")) {
                    Timber.d("NayChi", "ip geo location fail");
                    CheckForCR(null, false);
                } else if (!Prefs.getCommonLoginDetails().equals("")) {
                    if (!isRefresh) {
                        showErrorDialog(code, message);
                    }
                }
            }
        }

        /**
         * errMsg is the JSON error body and msg is the request path. If "detail" is missing, the
         * JSONException leaves both finalmessage and errorCode as "".
         */
        private void showErrorDialog(String errMsg, String msg) {
            String finalmessage = "";
            String errorCode = "";
            Timber.d("NayChi showErrorDialog >>> " + msg + " " + errMsg);
            if (errMsg != null) {
                try {
                    JSONObject response = new JSONObject(errMsg);

                    String message = response.getString("detail");
                    if (message != null && message.length() > 0) {
                        finalmessage = message;
                        // On Android's org.json, getString returns an array value as its JSON
                        // text, which this bracket test detects. The loop keeps the last element,
                        // so ["a","b"] gives "b".
                        if (message.trim().startsWith("[") && message.trim().endsWith("]")) {
                            JSONArray obj = response.getJSONArray("detail");
                            for (int i = 0; i < obj.length(); i++) {
                                message = obj.get(i).toString();
                            }
                        }
                        finalmessage = message;
                    }

                    if (response.has("error_code")) {
                        errorCode = response.optString("error_code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The order of checks matters. The re-login phrases always get the standard dialog. A
            // CRT validation error only resets the home CRT state. Any other path gets a dialog
            // unless it contains "Refresh#".
            if (finalmessage.equalsIgnoreCase("Authentication credentials were not provided.")||finalmessage.equalsIgnoreCase("Please re-login" ) || finalmessage.equalsIgnoreCase("Please re-login.") )  {
                Helpers.showErrorAlertDialogWithStandardMsg(act, finalmessage,errorCode, local);
            } else if (msg.equalsIgnoreCase("crt-validate-member/")) {
                if (homeFragment != null) {
                    homeFragment.refreshForCRT(false, "", false);
                }
            } else if (!msg.contains("Refresh#")) {
                Helpers.showErrorAlertDialogWithStandardMsg(act, finalmessage, errorCode,local);
            }

        }
    }
}
