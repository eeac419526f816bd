/*
 * Runs the chain of web-service calls behind an e-card tap, then opens the next screen. Each
 * constructor shows a loading dialog and makes the first request: a permission check for an active
 * user, or else a device user details lookup. Active, linked users then get a rewards detail
 * refresh; its response is stored in Prefs and opens the e-card fragment. An e-card response
 * asking for login opens the reauthentication fragment instead. Every success path and every error
 * dismisses the shared dialog, and errors also show an alert with any error code parsed from the
 * message.
 */
package com.belnevo.wslistenerhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belnevo.R;
import com.belnevo.changirewards.CRECardFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.fragments.CRReauthenticationFragment;
import com.belnevo.fragments.HomeFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Each instance starts its request chain as soon as it is built. Responses come back through the
 * overridden WSListener callbacks below.
 */
public class CREcardClickHelper extends WSListener {


    /**
     * Hosts the dialogs and alerts. Its fragment manager must hold a container with id
     * R.id.frameLayout, which both navigation methods replace.
     */
    private FragmentActivity act;

    /**
     * Passed to the reauthentication fragment when a login is needed.
     */
    private String TAG = "";
    /**
     * Read once per instance, then sent with the permission and e-card requests.
     */
    private String ANDROID_ID;
    private boolean isActiveUser = false;
    private LocalizationHelper local;

    /**
     * Only one of these three fields is set, depending on which constructor ran. The other two
     * stay null.
     */
    private CRMainFragment crMainFragment;
    private HomeFragment homeFragment;
    private Fragment fragment;
    /**
     * Stays null when showDialog finds no usable Activity, so every use checks for null first.
     */
    private ProgressDialog dialog = null;

    /**
     * The dialog is shown before the request is sent, so it exists by the time a callback tries to
     * dismiss it.
     */
    public CREcardClickHelper(FragmentActivity activity, String TAG, boolean isActiveUser, Fragment fragment) {
        super(activity);
        this.act = activity;
        this.TAG = TAG;
        ANDROID_ID = Helpers.getAndroidID(activity);
        local = new LocalizationHelper(activity);
        this.isActiveUser = isActiveUser;
        this.fragment = fragment;

        showDialog(this);

        // The flag chooses the first request: true sends the permission check, false fetches
        // device user details.
        if (isActiveUser) {
            getERewardsCardPermission();
        } else {
            getDeviceDetail();
        }

    }

    public CREcardClickHelper(FragmentActivity activity, String TAG, boolean isActiveUser, CRMainFragment crMainFragment) {
        super(activity);
        this.act = activity;
        this.TAG = TAG;
        ANDROID_ID = Helpers.getAndroidID(activity);
        local = new LocalizationHelper(activity);
        this.isActiveUser = isActiveUser;
        this.crMainFragment = crMainFragment;

        showDialog(this);

        if (isActiveUser) {
            getERewardsCardPermission();
        } else {
            getDeviceDetail();
        }
    }

    public CREcardClickHelper(FragmentActivity activity, String TAG, boolean isActiveUser, HomeFragment homeFragment) {
        super(activity);
        this.act = activity;
        this.TAG = TAG;
        ANDROID_ID = Helpers.getAndroidID(activity);
        local = new LocalizationHelper(activity);
        this.isActiveUser = isActiveUser;
        this.homeFragment = homeFragment;

        showDialog(this);

        if (isActiveUser) {
            getERewardsCardPermission();
        } else {
            getDeviceDetail();
        }
    }

    /**
     * Returns whatever context the WSListener base holds. It may be null, which showDialog checks.
     */
    private Context getContextFromCallback(WSListener wsListener) {
        Context context = wsListener.getContext();
        return context;
    }

    private void showDialog(WSListener wsListener) {
        Context context = getContextFromCallback(wsListener);
        if (context == null)
            return;

        // A dialog is shown only for an Activity that is not finishing. Otherwise no dialog is
        // shown, and every later dismiss does nothing.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);

                // Dismiss the loading dialog after 15 seconds in case no response arrives
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
                // 15000 ms is the 15-second fallback. It fires even if a response has already
                // dismissed the dialog.
                handler.sendMessageDelayed(new Message(), 15000);
            }
        }
    }

    private void dismissDialog() {
        // The isShowing check keeps a second dismiss from acting after the timeout or an earlier
        // callback.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void getDeviceDetail() {
        // Any non-English locale sends "zh-cn". English, like the default, sends "en".
        String language = "en";
        if (LocalizationHelper.isEnglish())
            language = "en";
        else
            language = "zh-cn";
        new WSHelper("device_user_details/").getDeviceUserDetails(this, false, language);
    }

    private void getERewardsCardPermission() {
        // The request is keyed by the stored user id plus this device's ANDROID_ID.
        new WSHelper("CheckCRECardPermission").CheckCRECardPermission(this, false, ANDROID_ID, Prefs.getUserID());
    }


    private void getCRECard() {
        new WSHelper("changi-rewards-ecard/").getCRECard(this, false, Prefs.getUserID(), ANDROID_ID);
    }

    private void getCRDetailToRefresh() {
        new WSHelper("changi-rewards-detail/").getChangiRewardsDetail(this, false, 1, 10);
    }

    @Override
    public void onDeviceUserDetailsReceived(String userDetail) {
        super.onDeviceUserDetailsReceived(userDetail);
        // The raw response is saved to Prefs first and then read back for parsing, so the Account
        // is built from the stored copy.
        Prefs.setCommonLoginDetails(userDetail);
        Timber.tag("DevUser").d("user detail >> %s", userDetail);
        try {
            Account userAccount = Account.getDeviceUserDetailsJSON(act, Prefs.getCommonLoginDetails());
            boolean isCommonLoginUserActive = userAccount.isActive();
            Timber.d("DevUser", "user detail >> isActiveUser " + isCommonLoginUserActive);
            // An active user who is not linked to Changi Rewards gets no further request. The
            // dialog is then dismissed.
            if (isCommonLoginUserActive) {
                // A linked user goes on to the rewards detail refresh, which ends on the e-card
                // page.
                if (Prefs.isLinkedEvveRiaIDWithCR()) {
                    getCRDetailToRefresh();
                } else {
                    dismissDialog();
                }
            } else {
                dismissDialog();
                Helpers.showCustomErrorDialog(act, "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), local.getNameLocalized("Ok"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    @Override
    public void onCRECard(String eCard) {
        super.onCRECard(eCard);
        Timber.d("DevUser", "onCRECard result >> " + eCard);
        try {
            // If there is no "results" object, the top level is used. For example,
            // {"login_needed":true} falls back to the top level and opens reauthentication.
            JSONObject jsonObject = new JSONObject(eCard);
            JSONObject jsonObjectResults = null;
            try {
                jsonObjectResults = jsonObject.getJSONObject("results");
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObjectResults = jsonObject;
            }

            if (jsonObjectResults.has("login_needed")) {
                boolean login_needed = jsonObjectResults.getBoolean("login_needed");
                if (login_needed) {
                    GoToReauthenticationPage();
                } else {
                    // A false login_needed sends the e-card request again, and its response
                    // returns to this same method.
                    getCRECard();
                }
            } else {
                // A response with no login_needed key goes straight to the detail refresh and then
                // the e-card page.
                getCRDetailToRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
        }


    }

    @Override
    public void onChangiRewardsDetailReceived(String changiRewardsDetail) {
        super.onChangiRewardsDetailReceived(changiRewardsDetail);
        // The detail response is stored in Prefs before the e-card page opens.
        Prefs.setCrOfflineData(changiRewardsDetail);
        GoToECardPage();
    }

    private void GoToECardPage() {
        dismissDialog();
        CRECardFragment ecardFragment = new CRECardFragment();
        FragmentTransaction fragmentTransaction = act.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, ecardFragment);
        // The back-stack entry is named after the fragment class, so Back returns to the screen it
        // replaced.
        fragmentTransaction.addToBackStack(ecardFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    private void GoToReauthenticationPage() {
        dismissDialog();
        CRReauthenticationFragment crReauthenticationFragment = CRReauthenticationFragment.newInstance(TAG);
        FragmentTransaction fragmentTransaction = act.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, crReauthenticationFragment);
        // This entry is pushed unnamed, but Back still pops it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public void onWSError(String message, String api) {
        // Both error overloads end in showErrorDialog, so either way the dialog closes and an
        // alert appears.
        super.onWSError(message, api);
        showErrorDialog(message, api);
    }

    @Override
    public void onWSError(String message, String apiName, String errorCode, String apiResponse) {
        super.onWSError(message, apiName, errorCode, apiResponse);
        showErrorDialog(message, apiName);
    }

    private void showErrorDialog(String message, String api) {
        dismissDialog();
        // Stays empty when the message is null, is not JSON, or lacks an "error_code" key.
        String error_code = "";
        if (message != null) {
            JSONObject errorJsonObject = null;
            try {
                errorJsonObject = new JSONObject(message);
                String status = errorJsonObject.optString("detail");
                if (status != null && status.length() > 0 && status.trim().startsWith("[") && status.trim().endsWith("]")) {
                    JSONArray jsonArray = errorJsonObject.getJSONArray("detail");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonArray.get(i).toString();
                    }
                }

                if (errorJsonObject.has("error_code"))
                    error_code = errorJsonObject.optString("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The raw message goes to the alert along with whatever code was pulled from it.
        Helpers.showErrorAlertDialogWithStandardMsg(act, message, error_code, local);
    }
}
