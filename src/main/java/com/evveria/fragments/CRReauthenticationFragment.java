/*
 * Runs a re-login screen that checks the typed e-mail and password, calls the login web service
 * and, on success, routes onward according to successfulPage. A newInstance factory has to set
 * successfulPage and one host fragment before the view is built, because addWidgets reads
 * successfulPage to decide whether to prefill and lock the e-mail field. All web responses come
 * back through WSListenerImpl. A successful login stores the login result, clears the stored local
 * account, then fires an e-card request and a device registration alongside the page-specific
 * routing. The bundle field is filled in getCRECard and later read by onCRECard, so that request
 * must go out before its callback can navigate.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Re-login screen shown before Changi Rewards or iShopChangi content. successfulPage decides where
 * a successful login leads: CRMainFragment and CRRedeemCatalogueFragment continue in onCRECard,
 * while the other handled values continue in onLoginEvveRiaID.
 */
public class CRReauthenticationFragment extends RootFragment implements View.OnClickListener, View.OnTouchListener {

    //<editor-fold desc="Private Variables">
    private Context context;
    private TextView lblForgotPassword;
    private TextView btnSubmit;
    private EditText txtEmail, txtPassword;
    /**
     * Routing key set by newInstance. The onLoginEvveRiaID switch handles ChangiRewardsFragment,
     * MyChangiFragment and IShopChangiFragment; CRMainFragment and CRRedeemCatalogueFragment move
     * on only in onCRECard.
     */
    private String successfulPage = "";
    private SharedPreferences pref;

    /**
     * Only one of these two hosts is set by each newInstance overload and the other stays null, so
     * callers such as gotoViewCard test both.
     */
    private HomeFragment homeFragment;
    private MyChangiFragment myChangiFragment;
    /**
     * Filled from CRMainFragment in getCRECard and passed as arguments to the card view in
     * onCRECard; it may be null.
     */
    private Bundle bundle;
    private Account profile;

    private String barcode = "";
    private EvdeNorManager evdeNorManager;
    /**
     * Listener used by onSubmit; doDeviceRegistration replaces it with a new instance, so later
     * submits use that one.
     */
    WSListenerImpl impl;
    /**
     * Starts empty and is filled once from the registered push token the first time getCRECard
     * runs.
     */
    private String device_id = "";
    private String LANGUAGE = "en";
    //</editor-fold>

    //<editor-fold desc="New Instance">
    public static CRReauthenticationFragment newInstance(MyChangiFragment fragment, String string) {
        // Sets the MyChangiFragment host, which the result screens receive and which the routing
        // code refreshes.
        CRReauthenticationFragment fragment2 = new CRReauthenticationFragment();
        fragment2.myChangiFragment = fragment;
        fragment2.successfulPage = string;
        return fragment2;
    }

    public static CRReauthenticationFragment newInstance(HomeFragment fragment, String strg) {
        // Sets the HomeFragment host, which gotoViewCard uses to choose the realtabcontent
        // container and which showErrorDialog passes to the generic error helper.
        CRReauthenticationFragment fragment2 = new CRReauthenticationFragment();
        fragment2.homeFragment = fragment;
        fragment2.successfulPage = strg;
        return fragment2;
    }
    //</editor-fold>

    //<editor-fold desc="Life Cycle">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once here and used only by doDeviceRegistration to register or unregister the
        // user id.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_reauthentication_ecard, container, false);
        // Language code sent with the login request; any non-English locale is sent as zh-cn.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }
        addWidgets(fragmentView);
        return fragmentView;
    }

    private void addWidgets(View view) {
        if (isTablet) {
            ImageView imgHeaderAccLogin = (ImageView) view.findViewById(R.id.imgHeaderAccLogin);
            imgHeaderAccLogin.setVisibility(View.GONE);

        }

        // The application context is used for the shared preferences and for AccountDataHandler in
        // the login callback, so they don't hold the activity.
        context = this.getActivity().getApplicationContext();
        pref = context.getSharedPreferences("isRemember", Context.MODE_PRIVATE);

        impl = new WSListenerImpl(getActivity());
        View scrollLogin = view.findViewById(R.id.scrollLogin);
        TextView lblTopbar = (TextView) view.findViewById(R.id.lblTopbar);
        String strChange = getString(R.string.ChangiRewards);
        lblTopbar.setText(strChange);
        // Touching the scroll area hides the soft keyboard; see onTouch.
        scrollLogin.setOnTouchListener(this);
        lblForgotPassword = (TextView) view.findViewById(R.id.lblForgotPassword);
        lblForgotPassword.setOnClickListener(this);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // For the two e-card pages the e-mail comes from the stored login details and can't be
        // edited, so only the password is re-entered.
        if (successfulPage.equals("CRMainFragment") || successfulPage.equals("CRRedeemCatalogueFragment")) {
            txtEmail.setEnabled(false);
            Account profile = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            txtEmail.setText(profile.getEmail());
            txtEmail.setTextColor(getResources().getColor(R.color.reg_hint_color));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Click Events">
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                onSubmit();
                break;
            case R.id.lblForgotPassword:
                OnForgetPasswordClicked();
                break;

            default:
                break;
        }
    }

    private void OnForgetPasswordClicked() {
        try {
            // Sends an analytics event for the click before the browser is opened.
            FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Forgot Password click", null);

            Intent intent;
            if (LocalizationHelper.isEnglish()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travel-portal.example/en/account/password_reset/"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travel-portal.example/zh-cn/account/password_reset/"));
            }
            // The Main flag is cleared before leaving for the browser and set back to true if no
            // activity can open the link.
            Main.SHOW_BLACK_SCREEN = false;
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }
    }

    private void onSubmit() {
        //close soft keyboard
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
            return;
        }

        if (!validateFrom()) {
            return;
        }
        // The keyboard is hidden only after validation passes, so a rejected form keeps it open.
        hideKeyboard();

        // This label is the same string that both onWSError overloads compare against to record a
        // failed login.
        helperNew = new WSHelper("EvveRiaID_Login");
        helperNew.LoginEvveRiaID(impl, txtEmail.getText().toString(), txtPassword.getText().toString(), LANGUAGE);
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    private boolean validateFrom() {

        // An empty or malformed e-mail and an empty password both produce the same dialog, so the
        // user isn't told which field failed.
        if (txtEmail.getText().length() <= 0 || !Helpers.isValidEmail(txtEmail.getText().toString())) {
            showInvalideEmailDialog();
            return false;
        } else if (txtPassword.getText().length() <= 0) {
            showInvalideEmailDialog();
            return false;
        }

        return true;
    }

    private void showInvalideEmailDialog() {
        // The title comes from the SDK's app_name resource, and each string goes through local for
        // translation.
        String title = getResources().getString(com.fenrelio.sdk.R.string.app_name);
        String message = "Unable to login. Invalid e-mail or password.";
        String postiveTitle = "Try again";
        Helpers.showCustomErrorDialog(getActivity(), local.getNameLocalized(title), local.getNameLocalized(message), local.getNameLocalized(postiveTitle));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_CANCEL is accepted with no action. Returning false lets the scroll view still
        // handle the touch.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return false;
    }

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
    //</editor-fold>

    //<editor-fold desc="Subclasses">
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String response, String api) {
            // Any failed call shows the error dialog, but only the login call is counted as a
            // failed submit in analytics.
            super.onWSError(response, api);
            if (api.equalsIgnoreCase("EvveRiaID_Login")) {
                setFlurryFail();
            }

            showErrorDialog(response);
        }

        @Override
        public void onWSError(String res, String category, String api, String typeOfRequest) {

            super.onWSError(res, category, api, typeOfRequest);
            // This overload checks typeOfRequest rather than api for the login label.
            if (typeOfRequest.equalsIgnoreCase("EvveRiaID_Login")) {
                setFlurryFail();
            }

            showErrorDialog(res);
        }

        @Override
        public void onLoginEvveRiaID(String result, int statusCode) {
            super.onLoginEvveRiaID(result, statusCode);
            // A null result ends the callback with no routing and no dialog.
            if (result != null) {
                Log.d("EvveRiaID", "OnLoginREceived : " + successfulPage + " " + result);
                Prefs.setCommonLoginDetails(result);
                // The e-mail is stored under the "isRemember" key in the "isRemember" preferences,
                // and the older account data is cleared.
                pref.edit().putString("isRemember", txtEmail.getText().toString()).commit();
                Prefs.setMyChangiOldAccData("");
                try {
                    // The locally stored account is removed; any exception is only printed, so the
                    // login flow carries on.
                    AccountDataHandler ac = new AccountDataHandler(context);
                    if (ac.getAccountCount() > 0) {
                        ac.deleteAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The profile is parsed from the login details stored a few lines above.
                Account profile = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

                // Both requests are sent for every successfulPage value; their responses arrive
                // later through this listener.
                getCRECard();
                doDeviceRegistration(profile);
                FragmentManager fM = getFragmentManager();
                // The back-stack count is read once, before any pop in the branches below.
                int fragments = fM.getBackStackEntryCount();

                // A successfulPage that matches no case does nothing more here.
                switch (successfulPage) {
                    case "ChangiRewardsFragment":
                        // An inactive profile refreshes the MyChangi host, pops back and shows the
                        // activation message instead of opening the rewards screen.
                        if (profile.isActive()) {
                            // When the account is linked, the detail response continues in
                            // onChangiRewardsDetailReceived. Otherwise ChangiRewardsFragment opens
                            // directly.
                            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                                WSHelper wsHelper = new WSHelper("changi-rewards-detail/");
                                wsHelper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
                            } else {
                                if (fragments > 0) {
                                    // With flag 0, popBackStack removes the entries above the
                                    // entry named "MyChangiFragment" and keeps that entry itself.
                                    fM.popBackStack("MyChangiFragment", 0);
                                }
                                ChangiRewardsFragment fragment = ChangiRewardsFragment.newInstance(myChangiFragment);
                                FragmentTransaction ftVerification = fM.beginTransaction();
                                if (isTablet) {
                                    ftVerification.replace(R.id.myflight, fragment);
                                } else {
                                    ftVerification.replace(R.id.myflight, fragment);
                                }
                                // This entry is named, unlike the other transactions here, which
                                // pass null.
                                ftVerification.addToBackStack("ChangiRewardsFragment");
                                ftVerification.commit();
                            }
                        } else {
                            if (myChangiFragment != null) {
                                myChangiFragment.refresh();
                            }

                            if (fragments > 0) {
                                fM.popBackStack("MyChangiFragment", 0);
                            }

                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."), getString(R.string.ok_button));
                        }
                        break;
                    // Only refreshes the host and returns to it; there is no active-profile check
                    // in this case.
                    case "MyChangiFragment":
                        if (myChangiFragment != null) {
                            myChangiFragment.refresh();
                        }
                        if (fragments > 0) {
                            fM.popBackStack("MyChangiFragment", 0);
                        }
                        break;
                    case "IShopChangiFragment":
                        if (profile.isActive()) {
                            // Same pattern as the rewards case: when linked, the transaction
                            // response continues in onGetPurchasedData.
                            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                                WSHelper wsHelper = new WSHelper("ishopchangi-transaction-api/?");
                                // Locale is sent as en-US or zh-CN, with page 1 requested.
                                wsHelper.getISCTransaction(new WSListenerImpl(getActivity()), true, LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", 1);
                            } else {
                                if (fragments > 0) {
                                    fM.popBackStack("MyChangiFragment", 0);
                                }
                                IShopChangiFragment fragment = IShopChangiFragment.newInstance(myChangiFragment);
                                FragmentTransaction ftVerification = fM.beginTransaction();
                                if (isTablet) {
                                    ftVerification.replace(R.id.myflight, fragment);
                                } else {
                                    ftVerification.replace(R.id.myflight, fragment);
                                }
                                ftVerification.addToBackStack(null);
                                ftVerification.commit();
                            }
                        } else {
                            if (myChangiFragment != null) {
                                myChangiFragment.refresh();
                            }

                            if (fragments > 0) {
                                fM.popBackStack("MyChangiFragment", 0);
                            }
                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."), getString(R.string.ok_button));
                        }
                        break;
                }

            }
        }

        @Override
        public void onCRECard(String result) {

            super.onCRECard(result);
            // Records a success event for every e-card response. Only the two e-card pages then
            // open the card view.
            Log.d("onCRECard", "result : " + result);
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("success", "1");
            FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Submit click", eventParams);
            if (successfulPage.equals("CRMainFragment") || successfulPage.equals("CRRedeemCatalogueFragment")) {

                // Passes the bundle captured when the e-card request was made.
                gotoViewCard(bundle);
            }
        }

        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);
            // The raw detail is cached, then gointoDetail stores the card number with login value
            // 2.
            Prefs.setCrOfflineData(result);
            gointoDetail(result, CRMainFragment.newInstance(myChangiFragment), 2);
        }

        @Override
        public void onGetPurchasedData(String isCOCardLinked) {
            super.onGetPurchasedData(isCOCardLinked);
            // The parameter holds the transaction response JSON, which is cached below with a
            // timestamp in milliseconds.
            Log.d("onGetPurchasedData", "----> " + isCOCardLinked.toString());
            Prefs.setPrefIshopLastlogin(txtEmail.getText().toString());
            FragmentTransaction ftVerification;
            Prefs.setiShopOfflineData(isCOCardLinked);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
            // Returns to the MyChangi entry before the logged-in screen is added on top.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }
            // Stays 0 when total_count is missing or the JSON can't be parsed; {"total_count":3}
            // gives 3.
            int totalCount = 0;
            try {
                JSONObject rootObjiShopData = new JSONObject(isCOCardLinked);
                if (rootObjiShopData.has("total_count")) {
                    totalCount = rootObjiShopData.getInt("total_count");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            IShopChangiLogginedFragemnt fragment = new IShopChangiLogginedFragemnt();

            // The logged-in screen reads DATA, isISCOldFlow and TotalCount from these arguments.
            Bundle data = new Bundle();
            data.putString("DATA", isCOCardLinked);
            data.putBoolean("isISCOldFlow", false);
            data.putInt("TotalCount", totalCount);
            fragment.setArguments(data);
            ftVerification = getFragmentManager().beginTransaction();
            if (isTablet) {
                ftVerification.replace(R.id.myflight, fragment);
            } else {
                ftVerification.replace(R.id.myflight, fragment);
            }
            ftVerification.addToBackStack(null);
            ftVerification.commit();
        }

    }

    /**
     * Takes the message from "detail" in the error JSON. A null result, text that isn't JSON, or a
     * missing key leaves errDetail empty, which falls through to the generic dialog.
     */
    private void showErrorDialog(String result) {
        String errDetail = "";
        if (result != null) {


            try {
                JSONObject rootObj = new JSONObject(result);
                // getString returns an array value as its JSON text, which is why the bracket test
                // below is needed.
                errDetail = rootObj.getString("detail");

                if (errDetail != null && errDetail.length() > 0) {

                    // "detail" may hold an array; the last entry is shown
                    if (errDetail.trim().startsWith("[") && errDetail.trim().endsWith("]")) {
                        // The loop overwrites errDetail on each pass, so {"detail":["a","b"]}
                        // leaves "b".
                        JSONArray jsnArray = rootObj.getJSONArray("detail");
                        for (int i = 0; i < jsnArray.length(); i++) {
                            errDetail = jsnArray.get(i).toString();
                        }
                    } else {
                    }
                } else {
                    errDetail = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Matches are case-insensitive and accept the texts with or without a trailing period.
        if (errDetail.equalsIgnoreCase("Access denied.")) {
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Unable to login. Invalid e-mail or password."), local.getNameLocalized("Try again"));
        } else if (errDetail.equalsIgnoreCase("Exceeded maximum number of tries") || (errDetail.equalsIgnoreCase("Exceeded maximum number of tries."))) {

            String title = getResources().getString(R.string.EvveRia);
            String message = "Please note that you have exceeded the maximum number of tries for password entry. Your account is now locked. To regain access to your account, you can either (1) reset your password or (2) wait for 1 hours before logging in to your account";
            String postiveTitle = "Ok";
            Helpers.showCustomErrorDialog(getActivity(), title, local.getNameLocalized(message), local.getNameLocalized(postiveTitle));

        } else if (errDetail.equalsIgnoreCase("Account locked.") || errDetail.equalsIgnoreCase("Account locked")) {
            String title = getResources().getString(R.string.EvveRia);
            String message = "Your account has been locked due to inactivity. To regain access to your account, please reset your password.";
            String postiveTitle = "Ok";
            Helpers.showCustomErrorDialog(getActivity(), title, local.getNameLocalized(message), local.getNameLocalized(postiveTitle));
        } else {
            // Any other text, including an empty one, goes to the generic helper together with
            // homeFragment, which is null when the screen was opened from MyChangiFragment.
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errDetail, homeFragment, getFragmentManager());
        }

    }

    private void setFlurryFail() {
        // Failure counterpart of the success event in onCRECard, with the same event name and
        // success "0".
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("success", "0");
        FlurryHelper.sendFlurryEvent("Changi Rewards Reauthentication Submit click", eventParams);

    }
    //</editor-fold>

    WSHelper helperNew;

    private void doDeviceRegistration(Account Profile) {
        String emailID = "";
        String userName = "";
        try {
            // A profile with a name registers its e-mail as the user id and sets the logged-in
            // flag. Otherwise the id is unregistered and the flag is cleared.
            if (Profile != null && Profile.getName() != null) {
                emailID = Profile.getEmail();
                userName = Profile.getName();
                evdeNorManager.registerUserId(emailID);
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
            } else {
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            }
        } catch (ValidationException e) {
            // A ValidationException is only printed, and the device registration below is still
            // sent.
            e.printStackTrace();
        }

        helperNew = new WSHelper("DEVICEREGISTER");
        impl = new WSListenerImpl(getActivity());
        String FCMID = MyFirebaseInstanceIdService.getRegisteredToken();
        // The locale is read from the "LOCAL" preference, defaulting to "en"; userName stays empty
        // when the profile has no name.
        helperNew.deviceRegistration(impl, "belnevo-android", FCMID, userName, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    private void getCRECard() {

        if (device_id.equalsIgnoreCase(""))
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        WSHelper wsHelper = new WSHelper("changi-rewards-ecard/");
        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
        // The member id is empty when CRMainFragment has no detail bundle.
        bundle = CRMainFragment.GetCRMainDetailDataBundle();
        String MemberId = bundle != null ? bundle.getString("member_id") : "";
        String android_id = MyChangiFragment.ANDROID_ID;
        // When the shared ANDROID_ID is empty, it is read from Settings.Secure.
        if (android_id.equals(""))
            android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        wsHelper.getCRECard(wsListener, true, device_id, Prefs.getUserID(), barcode, MemberId, android_id);

    }

    private void gotoViewCard(Bundle bundle) {
        FragmentManager fM = getFragmentManager();
        // Pops the top back-stack entry before the card view replaces the content.
        fM.popBackStack();
        try {
            FragmentTransaction ft = fM.beginTransaction();
            // The container depends on the host: detailCR for MyChangiFragment, realtabcontent for
            // HomeFragment. With neither host set, an empty transaction is committed.
            if (myChangiFragment != null) {
                CRViewCardFragment crfragment = CRViewCardFragment.newInstance(myChangiFragment);
                crfragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.detailCR, crfragment);
            }

            if (homeFragment != null) {
                CRViewCardFragment crfragment = CRViewCardFragment.newInstance(homeFragment);
                crfragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.realtabcontent, crfragment);
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gointoDetail(String object, Fragment fragment, int login) {
        FragmentManager fM = getFragmentManager();
        // Returns to the MyChangi entry before opening the detail screen.
        if (fM.getBackStackEntryCount() > 0) {
            fM.popBackStack("MyChangiFragment", 0);
        }

        Log.d("ChangiRewardStr", "----> " + object);
        try {
            JSONObject root = new JSONObject(object);
            // Requires results with name, card_number and rewards_tier. If any is missing a
            // JSONException is thrown, so nothing is stored and nothing opens. For
            // {"results":{"name":"A","card_number":"123","rewards_tier":"Gold"}} only "123" and
            // the login value are saved.
            root = root.getJSONObject("results");
            // name and tier must be present even though only the card number is stored
            root.getString("name");
            String cardNum = root.getString("card_number");
            root.getString("rewards_tier");
            Prefs.setCRCardNumber(cardNum);
            Prefs.setCRLogin(login);


            FragmentTransaction ftVerification = fM.beginTransaction();
            if (isTablet) {
                ftVerification.replace(R.id.myflight, fragment);
            } else {
                ftVerification.replace(R.id.myflight, fragment);
            }
            ftVerification.addToBackStack(null);
            ftVerification.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
