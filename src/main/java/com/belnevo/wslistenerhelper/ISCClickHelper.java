/*
 * Runs a chain of web-service calls in which each callback starts the next step, ending by showing
 * ISCMainFragment. CheckForISC picks an account and, for an active one, ISCForActiveUser either
 * fetches transactions (already linked) or registers an ISC account. A successful registration
 * checks the link by email, and a successful link re-fetches device user details. That callback
 * stores them and re-enters CheckForISC. The transactions callback stores the data and opens the
 * main page. Every web-service error goes to showErrorDialogForRegister, which chooses messages by
 * the failing sub-URL; emailToLink carries the email from the registration callback to the link
 * callback.
 */
package com.belnevo.wslistenerhelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.fragments.ISCMainFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Listener that drives the iShopChangi entry flow: load the EvveRia account, register and link
 * an iShopChangi account when needed, fetch transactions, then open ISCMainFragment. Each
 * web-service callback below starts the next step.
 */
public class ISCClickHelper extends WSListener {
    /**
     * Sub-URL given to WSHelper for the link check; showErrorDialogForRegister compares the
     * failing URL against it, ignoring case, to choose link-specific messages (REGISTER_ISC plays
     * the same role for registration).
     */
    private String CHECK_LINK = "CheckLinkSite";
    private FragmentActivity act;
    private Fragment fragment;
    private String REGISTER_ISC = "RegisterISC";
    private LocalizationHelper local;
    /**
     * Set in onRegisterIShopChangi and saved as the shop account in onCheckLinkSite; it stays ""
     * until a registration succeeds.
     */
    private String emailToLink = "";
    /**
     * Passed unchanged to ISCMainFragment.newInstance when the main page is opened.
     */
    private String TAG = "";
    public ISCClickHelper(FragmentActivity act, Fragment fragment, String TAG) {
        super(act);
        this.act = act;
        local = new LocalizationHelper(act);
        this.fragment = fragment;
        this.TAG = TAG;
    }
    /**
     * Stored common login details take precedence and argAccount is used only when that string is
     * empty. An inactive account triggers a device-details request whose callback calls back in
     * here once the refreshed account is active, so the flow can pass through this method twice.
     */
    public void CheckForISC(Account argAccount) {
        Account account = null;
        String commonDetails = Prefs.getCommonLoginDetails();
        // Calls equals on the stored value, so Prefs.getCommonLoginDetails is expected to return a
        // non-null string, "" meaning no stored login.
        if (!commonDetails.equals("")) {
            account = Account.getDeviceUserDetailsJSON(act,
                    Prefs.getCommonLoginDetails());
        } else {
            account = argAccount;
        }
        if (account != null) {
            if(account.isActive()) {
                Timber.tag("NayChi").d("account is activated. ");
                ISCForActiveUser();
            } else{
                Timber.tag("NayChi").d("account is NOT activated. ");

                // call for user detail with the language
                String commonLanguage ="en";
                if (LocalizationHelper.isEnglish()) {
                    commonLanguage ="en";
                } else {
                    commonLanguage ="zh-cn";
                }

                // The response arrives in onDeviceUserDetailsReceived; a failure reaches onWSError
                // with this sub-URL and falls to the generic error dialog.
                WSHelper ws = new WSHelper("device_user_details/");
                ws.getDeviceUserDetails(this, true, commonLanguage);

            }
        } else {
            // With no account at all, no request is sent and the main page opens directly.
            GoTOISCMainPage();
        }
    }


    /**
     * Sends requests only when the connection check passes; otherwise neither a request nor the
     * main page follows from this call.
     */
    private void ISCForActiveUser() {
        if (Helpers.checkConnectionAndShowAlert(act)) {
            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                Timber.tag("NayChi").d("account linked to ISC. ");
                // Clears any stored register-failure JSON before moving on to the transaction
                // fetch.
                Prefs.setISCRegisterPostFailJSON("");
                // Requests page 1; the reply reaches onGetPurchasedData, which stores it and opens
                // the main page.
                WSHelper ws = new WSHelper("ishopchangi-transaction-reskin-api/");
                ws.getISCTransaction(this, true,
                        LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", 1);
            } else {

                Timber.tag("NayChi").d("account NOT linked to ISC. ");

                // Not linked yet, so registration starts; the chain continues in
                // onRegisterIShopChangi.
                registerISCAcc();
            }
        } else {
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")
                    && !Prefs.getiShopOfflinedata().equalsIgnoreCase("")) {
                Prefs.isLinkedEvveRiaIDWithISC();
            }
        }
    }

    /**
     * Each call creates a new ISCMainFragment with mode 2 and replaces the frameLayout content.
     * The back-stack entry is named after the fragment class, so back returns to the previous
     * fragment. commitAllowingStateLoss lets a callback that arrives after the activity saved its
     * state still commit instead of throwing, at the cost of the change possibly not being
     * restored.
     */
    public void GoTOISCMainPage() {
        Fragment mainFragment = ISCMainFragment.newInstance(TAG, 2);
        FragmentManager manager = act.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.frameLayout, mainFragment);
        Timber.tag("NayChi").d("get name " + mainFragment.getClass().getName());
        ft.addToBackStack(mainFragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no login details are stored. The body is built from the stored account,
     * not from a caller argument. If a put throws, the exception is only logged and the partly
     * filled object is still posted.
     */
    private void registerISCAcc() {
        if (!Prefs.getCommonLoginDetails().equals("")) {
            JSONObject obj = new JSONObject();
            Account account = null;
            try {
                account = Account.getDeviceUserDetailsJSON(act,
                        Prefs.getCommonLoginDetails());
                obj.put("email", account.getEmail());
                // title is always empty and newsletter always "0"; only the remaining fields come
                // from the account.
                obj.put("title", "");
                obj.put("first_name", account.getFirstName());
                obj.put("last_name", account.getLastName());
                obj.put("newsletter", "0");
                obj.put("language", LocalizationHelper.isEnglish() ? "en-US"
                        : "zh-CN");
                String passedDate = account.getDOB();
                // The stored DOB is converted by Helpers.formateDateFromstring from the first
                // pattern to the second before it is sent.
                passedDate = Helpers.formateDateFromstring("yyyy-mm-dd",
                        "mm/dd/yyyy", passedDate);
                obj.put("dob", passedDate);
                obj.put("country", account.getResidentialCountry());
                obj.put("one_changi_id", account.getId());
                obj.put("one_changi_username", account.getName());
                Timber.tag("NayChi").d("ISC register json obj : "+obj.toString());
            } catch (JSONException e) {
                Timber.tag(WSHelper.class.getName()).w(e);
            }
            // Cleared again just before posting, so a stored value here can only come from this
            // post.
            Prefs.setISCRegisterPostFailJSON("");
            WSHelper ws = new WSHelper(REGISTER_ISC);
            ws.registerIShopChangi(this, obj);
        }
    }

    /**
     * call after success Isc Account registration
     */
    @Override
    public void onRegisterIShopChangi(String result, int status) {
        // The email to link is read from the stored login details, not from result. Flurry success
        // and the Adobe sign-up event are sent before the link check, so they fire even if linking
        // later fails.
        super.onRegisterIShopChangi(result, status);
        // register isc flurry
        FlurryHelper.sentRegisterFlurry(true, "ISC");
        Account account = Account.getDeviceUserDetailsJSON(act,
                Prefs.getCommonLoginDetails());
        emailToLink = account.getEmail();

        Timber.tag("NayChi").d("isc register success and linking email : "+emailToLink);

        // adobe

        AdobeHelper.CompleteSignUpJourney(emailToLink,account.getDOB(),account.getResidentialCountry(),account.getPostalCode());

        // The reply reaches onCheckLinkSite; a failure reaches onWSError with CHECK_LINK, which
        // selects the link-specific messages.
        WSHelper cc = new WSHelper(CHECK_LINK);
        String commonLanguage ="en";
        if (LocalizationHelper.isEnglish()) {
            commonLanguage = "en";
        } else {
            commonLanguage = "zh-cn";
        }

        cc.callCheckLinkedSite(this, emailToLink, "email", commonLanguage);
    }

    /**
     * Any non-null result counts as a successful link and status is not inspected. The email is
     * stored as the shop account, then user details are refreshed. A null result ends the chain
     * with no dialog.
     */
    @Override
    public void onCheckLinkSite(final String result, int status) {
        super.onCheckLinkSite(result, status);
        if (result != null) {
            Timber.tag("NayChi").d("Account is successfully linked to email - "+emailToLink);
            Prefs.setPrefsIshopAccount(emailToLink);

            CheckUserDetails();

        }
    }


    /**
     * Sends the same request as the inactive branch of CheckForISC, so both paths end in
     * onDeviceUserDetailsReceived.
     */
    private void CheckUserDetails() {
        WSHelper ws = new WSHelper("device_user_details/");
        String commonLanguage ="en";
        if (LocalizationHelper.isEnglish()) {
            commonLanguage = "en";
        } else {
            commonLanguage = "zh-cn";
        }

        ws.getDeviceUserDetails(this, true, commonLanguage);
    }

    /**
     * Checking isc and common id link or not after login ws.
     */
    @Override
    public void onDeviceUserDetailsReceived(final String result) {
        // The response replaces the stored login details once it parses, so CheckForISC
        // reads this new copy. Any exception while parsing or checking shows an error dialog.
        super.onDeviceUserDetailsReceived(result);

        Timber.tag("NayChi").d("user detail >> "+result);
        try {
            Account account = Account.getDeviceUserDetailsJSON(act, result);
            boolean isActiveUser = account.isActive();
            Prefs.setCommonLoginDetails(result);
            Timber.tag("NayChi").d("user detail >> "+"isActiveUser "+isActiveUser);
            // Re-entering CheckForISC makes it read the details just stored. An inactive account
            // shows the activation prompt and stops the chain.
            if (isActiveUser) {
                CheckForISC(account);
            } else {
                Helpers.showCustomErrorDialog(act, "", local
                                .getNameLocalized(
                                        "Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."),
                        act.getString(R.string.ok_button));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Helpers.showErrorAlertDialogWithStandardMsg(act, "", "", local);
        }
    }


    /**
     * Stores the iShopChangi transaction data and opens the iShopChangi main page.
     */
    @Override
    public void onGetPurchasedData(String data) {
        super.onGetPurchasedData(data);
        Timber.tag("NayChi").d("----> "+data.toString());

        // The raw response is stored unparsed, with the current epoch time in milliseconds as a
        // string, before the main page opens.
        Prefs.setiShopOfflineData(data);
        Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
        GoTOISCMainPage();

    }


    /**
     * return url from iShopTransaction response.
     */
    private String getISC_URL(String data) {
        // Returns "" when the JSON does not parse, when "results" is not an array (getJSONArray
        // throws), or when "isc_link" is absent.
        String url ="";
        try {
            JSONObject jsonObj = null;
            jsonObj = new JSONObject(data);
            JSONArray resultArray = jsonObj.getJSONArray("results");
            if(jsonObj.has("isc_link")) {
                url = jsonObj.getString("isc_link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }



    /**
     * Both onWSError overloads pass the first sub-URL as the key for choosing messages.
     */
    @Override
    public void onWSError(String result, String subUrl) {
        super.onWSError(result, subUrl);
        showErrorDialogForRegister(result, subUrl);

    }

    @Override
    public void onWSError(String result, String subUrl, String subUrl1,
                          String subURL2) {
        super.onWSError(result, subUrl, subUrl1, subURL2);
        showErrorDialogForRegister(result, subUrl);
    }



    /**
     * error dialog of linking and register isc account dialog.
     */
    private void showErrorDialogForRegister(String result, String url) {
        // "detail" is read with getString, so a missing key throws and leaves both strings "".
        // When detail is a JSON array, the loop keeps only its last element: ["a","b"] gives "b".
        // error_code is optional.
        String error_message = "";
        String error_code = "";
        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String detail = jsonObj.getString("detail");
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

                if (jsonObj.has("error_code")) {
                    error_code = jsonObj.optString("error_code");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Matching is by exact server text; the two "already been linked" cases differ only in the
        // trailing period and show the same message.
        if(CHECK_LINK.equalsIgnoreCase(url)){
            String msg = "";


            switch (error_message) {
                case "Email not found.":
                    msg = "Unable to login. Invalid e-mail or password.";
                    Helpers.showCustomMsgWithCodeErrorDialog(
                            act,
                            act.getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(msg), error_code,
                            act.getResources().getString(R.string.ok_button));
                    break;
                case "iShopChangi account has already been linked":

                    msg = "This iShopChangi account has already been linked to an existing EvveRia ID.";
                    Helpers.showCustomMsgWithCodeErrorDialog(
                            act,
                            act.getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(msg), error_code,
                            act.getResources().getString(R.string.ok_button));
                    break;
                case "iShopChangi account has already been linked.":

                    msg = "This iShopChangi account has already been linked to an existing EvveRia ID.";
                    Helpers.showCustomMsgWithCodeErrorDialog(
                            act,
                            act.getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(msg), error_code,
                            act.getResources().getString(R.string.ok_button));
                    break;
                case "EvveRiaID has already been linked to iShopChangi account":

                    msg = "EvveRia ID has already been linked to iShopChangi account.";
                    Helpers.showCustomMsgWithCodeErrorDialog(
                            act,
                            act.getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(msg), error_code,
                            act.getResources().getString(R.string.ok_button));
                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(act,
                            error_message, error_code, local);
                    break;
            }


        } else if (url.equalsIgnoreCase(REGISTER_ISC)) {


            // register isc flurry
            FlurryHelper.sentRegisterFlurry(false, "ISC");

            // Registration failures also send a Flurry failure event. Server texts not listed
            // leave msg as "", so the standard dialog is given an empty message rather than the
            // server text.
            String msg = "";
            switch (error_message) {
                case "unexpected error":
                    msg = "Unable to register.";
                    break;
                case "The email address you have entered is already in use.":
                    msg = "The email address you have entered has already been used. Please use an alternative email address.";
                    break;
                case "The email address you have entered is already in use":
                    msg = "The email address you have entered has already been used. Please use an alternative email address.";
                    break;

                case "MEMBER ALREADY EXISTS":
                    msg = "This account already exists. Please log in to continue.";
                    break;

            }

            Helpers.showErrorAlertDialogWithStandardMsg(act,
                    msg, error_code, local);
        } else {
            // Any other sub-URL, such as device details or transactions, shows the parsed server
            // message as is.
            Helpers.showErrorAlertDialogWithStandardMsg(act,
                    error_message, error_code, local);
        }

        // This analytics action is sent after every error dialog, whichever branch chose it.
        HashMap<String, Object> linkLoginMap = new HashMap<String, Object>();
        linkLoginMap.put("s.evar46", "Ok Pop Up Button");
        linkLoginMap.put("s.prop46", "Ok Pop Up Button");

        Analytics.trackAction("s.event61", linkLoginMap);

    }


}
