/*
 * Screen that asks a known user to log in again: the e-mail is filled from the stored login
 * details and locked, so only the password is typed. Submit checks the connection and the form,
 * then sends a login request whose replies arrive in WSListenerImpl. A successful login stores the
 * new login data, clears the local account rows, and starts two requests, the e-card fetch and
 * device registration. The e-card reply sends a success event and swaps this screen for
 * CRECardFragment. An error from any request shows a dialog built by showErrorDialog, and only
 * login errors also send a failure event.
 */
package com.belnevo.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.changirewards.CRECardFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.AppProperties;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRReauthenticationFragment extends RootFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * TAG is kept on a plain field rather than in the arguments Bundle, so an instance rebuilt by
     * the framework starts with the empty default.
     */
    public static CRReauthenticationFragment newInstance(String TAG) {
        CRReauthenticationFragment fragment = new CRReauthenticationFragment();
        fragment.TAG = TAG;
        return fragment;
    }

    private EvdeNorManager evdeNorManager;

    private EditText txtEmail, txtPassword;
    private TextView lblForgotPassword;
    private Button btnSubmit;
    private String TAG = "";
    private String LANGUAGE = "en";
    private Context context;
    /**
     * Helper and listener for the latest request; doDeviceRegistration replaces both, so a later
     * submit uses the listener made there.
     */
    private WSHelper helperNew;
    private WSListenerImpl impl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cr_relogin_fragment, container, false);

        // Chosen each time the view is built; this code goes only to the login request, while
        // device registration reads its own preference.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }
        addWidgets(view);
        return view;
    }


    private void addWidgets(View view) {
        context = getActivity().getApplicationContext();
        impl = new WSListenerImpl(getActivity());

        view.findViewById(R.id.scrollLogin).setOnTouchListener(this);

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }

        setCustomToolbar(view, getString(R.string.ChangiRewards),
                ContextCompat.getColor(getContext(), R.color.background_blue));

        lblForgotPassword = (TextView) view.findViewById(R.id.lblForgotPassword);
        lblForgotPassword.setOnClickListener(this);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // The e-mail cannot be edited, so the login is for the account whose details are already
        // stored in Prefs.
        txtEmail.setEnabled(false);
        Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        txtEmail.setText(account.getEmail());

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lblForgotPassword:
                OnForgetPasswordClicked();
                break;
            case R.id.btnSubmit:
                onSubmit();
                break;
        }
    }

    /**
     * Opens the English or the _ZH forgot-password URL by the current language; if no activity can
     * handle it, the exception is caught and a toast is shown instead.
     */
    private void OnForgetPasswordClicked() {
        try {
            FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Forgot Password click", null);
            String url = LocalizationHelper.isEnglish() ? AppProperties.getForgetPasswordURL()
                    : AppProperties.getForgetPasswordURL_ZH();
            Helpers.openInternalBrowser(getActivity(), url);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void onSubmit() {
        // Each check stops the submit when it fails, and the login uses whatever listener the impl
        // field holds at this moment.
        if (Helpers.checkConnectionAndShowAlert(getActivity())) {
            if (validateFrom()) {
                hideKeyboard();
                // The tag "EvveRiaID_Login" must match the string tested in onWSError, or failed
                // logins stop sending the failure event.
                helperNew = new WSHelper("EvveRiaID_Login");
                helperNew.LoginEvveRiaID(impl, txtEmail.getText().toString(), txtPassword.getText().toString(), LANGUAGE);
            }
        }
    }

    private boolean validateFrom() {
        String userName = txtEmail.getText().toString().replaceAll("\\s+", "");
        boolean isEmailValid = userName.length() > 0 && Helpers.isValidEmail(userName);
        if (isEmailValid && txtPassword.getText().length() > 0) {
            return true;
        } else {
            Helpers.showCustomErrorDialog(getActivity(), local.getNameLocalized(getResources().getString(R.string.app_name)),
                    local.getNameLocalized("Unable to login. Invalid e-mail or password."), local.getNameLocalized("Try again"));
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
        }
        return false;
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private class WSListenerImpl extends WSListener {


        public WSListenerImpl(Context context) {
            super(context);

        }

        @Override
        public void onLoginEvveRiaID(String data, int statusCode) {
            super.onLoginEvveRiaID(data, statusCode);
            // A null reply is ignored: nothing is stored and no further request is sent.
            if (data != null) {
                Timber.d("DevTrace", "OnLoginREceived : " + data);
                // The Account below is built by reading these details back from Prefs, so this
                // write must come first.
                Prefs.setCommonLoginDetails(data);
                Prefs.setMyChangiOldAccData("");

                try {
                    // Local account rows are deleted when any exist; a failure here is logged and
                    // the login flow goes on.
                    AccountDataHandler accDatahandler = new AccountDataHandler(CRReauthenticationFragment.this.context);
                    if (accDatahandler.getAccountCount() > 0) {
                        accDatahandler.deleteAccount();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Account json = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

                // Both requests start back to back, each with its own listener; only the e-card
                // reply moves the screen on.
                getCRECard();
                doDeviceRegistration(json);
            }

        }

        @Override
        public void onCRECard(String data) {
            super.onCRECard(data);
            Timber.d("onCRECard", "result : " + data);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("success", "1");
            FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Submit click", hashMap);
            GoToECardPage();
        }

        @Override
        public void onChangiRewardsDetailReceived(String detail) {
            super.onChangiRewardsDetailReceived(detail);

            Prefs.setCrOfflineData(detail);
            if (detail != null) {
                GoToCRMain(detail, 2);
            }

        }

        @Override
        public void onWSError(String response,
                              String message, String errorCode, String requestTag) {
            super.onWSError(response, message, errorCode, requestTag);
            if (requestTag.equalsIgnoreCase("EvveRiaID_Login")) {
                setFlurryFail();
            }
            showErrorDialog(response);
        }

        @Override
        public void onWSError(String response, String requestTag) {
            super.onWSError(response, requestTag);
            if (requestTag.equalsIgnoreCase("EvveRiaID_Login")) {
                setFlurryFail();
            }
            showErrorDialog(response);

        }
    }

    /**
     * getString turns an array value into its JSON text, which is why the bracket test works. If
     * result is null, is not JSON or lacks "detail", errMsg stays empty, the error code is left
     * unread and the generic alert is shown. Example: {"detail":["Bad","Access denied."]} ends
     * with errMsg "Access denied." and the invalid-login dialog.
     */
    private void showErrorDialog(String result) {
        String errMsg = "";
        String errCode = "";
        if (result != null) {
            JSONObject mainObject;
            try {
                mainObject = new JSONObject(result);
                errMsg = mainObject.getString("detail");
                if (errMsg != null && errMsg.length() > 0) {
                    // "detail" may hold a JSON array; the last entry is shown
                    if (errMsg.trim().startsWith("[") && errMsg.trim().endsWith("]")) {
                        JSONArray jsonArray = mainObject.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            errMsg = jsonArray.get(i).toString();
                        }
                    }
                }

                if (mainObject.has("error_code")) {
                    errCode = mainObject.optString("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Messages are matched case-insensitively and in full, two of them with or without a final
        // period; any other message goes to the standard alert with errCode, which may be empty.
        if (errMsg.equalsIgnoreCase("Access denied.")) {

            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Unable to login. Invalid e-mail or password."), local.getNameLocalized("Try again"));

        } else if (errMsg.equalsIgnoreCase("Exceeded maximum number of tries") || errMsg.equalsIgnoreCase("Exceeded maximum number of tries.")) {
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Please note that you have exceeded the maximum number of tries for password entry. Your account is now locked. To regain access to your account, you can either (1) reset your password or (2) wait for 1 hours before logging in to your account"), local.getNameLocalized("Ok"));

        } else if (errMsg.equalsIgnoreCase("Account locked.") || errMsg.equalsIgnoreCase("Account locked")) {
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your account has been locked due to inactivity. To regain access to your account, please reset your password."), local.getNameLocalized("Ok"));

        } else
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errMsg, errCode, local);
    }

    /**
     * Same event name as the success path in onCRECard, told apart by success "0".
     */
    private void setFlurryFail() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("success", "0");
        FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Submit click", hashMap);
    }

    /**
     * A null account or name sends an empty name. The language comes from the "LOCAL" preference,
     * default "en", not from LANGUAGE.
     */
    private void doDeviceRegistration(Account account) {
        String name = "";

        if (account != null && account.getName() != null) {
            name = account.getName();
        }
        helperNew = new WSHelper("DEVICEREGISTER");
        impl = new WSListenerImpl(getActivity());
        helperNew.deviceRegistration(impl, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), name,
                Prefs.getPrefs().getString("LOCAL", "en"));
    }

    private void getCRECard() {
        // The helper and listener are local to this call. The tag is not "EvveRiaID_Login", so
        // e-card errors send no failure event.
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        helper.getCRECard(new WSListenerImpl(getActivity()), true, Prefs.getUserID(), Helpers.getAndroidID(getActivity()));
    }

    /**
     * The pop is queued before the commit, so the top back-stack entry is removed before
     * CRECardFragment is added with its own entry.
     */
    private void GoToECardPage() {
        getFragmentManager().popBackStack();
        CRECardFragment fragment = new CRECardFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }


    /**
     * Needs results.card_number in the reply; if it is missing or the text is not JSON, the
     * exception is logged and nothing is stored or opened. Otherwise the number and subType are
     * saved before CRMainFragment replaces the frame and the state is sent through AdobeHelper.
     */
    private void GoToCRMain(String result, int subType) {
        Timber.d("DevTrace", "----> " + result);
        try {
            JSONObject jObjectMain = new JSONObject(result);
            String number = jObjectMain.getJSONObject("results").getString("card_number");

            Prefs.setCRCardNumber(number);
            Prefs.setCRLogin(subType);
            CRMainFragment fragment = CRMainFragment.newInstance("HomeFragment");
            getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
            AdobeHelper.AddStateActionAA("Login", "Login", "Home:Login", "Home");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
