/*
 * Runs the sign-in screen for the EvveRia ID: it validates the e-mail and password, sends the
 * login request, and then follows a chain of web-service callbacks in WSListenerImpl, where each
 * reply starts the next request or a fragment change. A successful login stores the login JSON in
 * Prefs, clears the local account store, asks for an e-card, registers the device and then
 * branches on successfulPage and TYPE. When TYPE is set, the account is checked for linking and
 * then linked, either through two profile calls or through a shop link call, and the flow ends in
 * a detail fetch and navigation. Failures go through showErrorDialog; a failed link check clears
 * the session and logs out, and the listener's message field decides which dialog is shown. The
 * callbacks share TYPE, memberID, successfulPage, isNeedUpdate and bundle as state.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the EvveRia ID sign-in screen. One of homeFragment or myChangiFragment is set by
 * newInstance, and successfulPage chooses where a successful login leads. TYPE and MemberID, when
 * given, turn the login into linking an existing account.
 */
public class AccountLoginFragment extends RootFragment implements View.OnClickListener, View.OnTouchListener {

    private CheckBox chkRemember;
    private LinearLayout FindOutMore;
    private EditText txtEmail, txtPassword, txtAreaCode;
    private TextView lblForgotPassword;
    private Button btnSubmit, btnAleradyAMember;
    /**
     * Created in addWidgets and passed to the login request; doDeviceRegistration replaces it with
     * a new listener, and neither instance carries a message.
     */
    WSListenerImpl impl;
    WSHelper helperNew;
    /**
     * Filled on first use in getCRECard with the registered token; an empty string means it has
     * not been fetched yet.
     */
    private String device_id = "";
    /**
     * Each factory sets only one of the two parent references and leaves the other null; later
     * code tests homeFragment or myChangiFragment for null to choose between the realtabcontent
     * and myflight containers.
     */
    public static AccountLoginFragment newInstance(MyChangiFragment myChangiFragment, String successfulPage) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        fragment.myChangiFragment = myChangiFragment;
        fragment.successfulPage = successfulPage;
        return fragment;
    }

    public static AccountLoginFragment newInstance(HomeFragment homeFragment, String successfulPage) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        fragment.homeFragment = homeFragment;
        fragment.successfulPage = successfulPage;
        return fragment;
    }

    private MyChangiFragment myChangiFragment;
    private HomeFragment homeFragment;
    private Context context;
    private SharedPreferences pref;
    /**
     * Matched against "HomeFragment", "MyChangiFragment", "ChangiRewardsFragment",
     * "IShopChangiFragment", "CRMainFragment" and "CRRedeemCatalogueFragment"; with any other
     * value a successful login stores the data but navigates nowhere.
     */
    private String successfulPage = "";
    private Account profile;
    /**
     * Reassigned in onCreateView and sent with the login, check-link and logout requests.
     */
    private String LANGUAGE = "en";

    private TextView lblOCIDLoginIntro, lblOCIDLoginIntro2;
    private EvdeNorManager evdeNorManager;
    /**
     * Arguments for the link flow: an empty TYPE means a plain login, and "changi_rewards" or
     * "ishop_changi" turn on linking for memberID.
     */
    private String PrepopulatedData = "";
    private String TYPE = "", memberID ="";
    /**
     * These two strings are both the WSHelper method names and the values that come back in
     * onWSError, where showErrorDialog matches them to choose its recovery path.
     */
    private String CHECK_LINK = "CheckLinkSite";
    private String LINK_ISC_ACC = "ishopchangi-link-account/";
    private boolean isNeedUpdate = true; // will change to false after done updating the user info
    /**
     * Never assigned in this class, so getCRECard always sends an empty barcode.
     */
    private String barcode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so it is ready before any login reply reaches doDeviceRegistration.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_account_login, container, false);
        if(LocalizationHelper.isEnglish())
            LANGUAGE = "en";
        else
            LANGUAGE = "zh-cn";

        // The arguments are read before addWidgets because TYPE decides the intro text there;
        // memberID falls back to its current value when the key is absent.
        Bundle data = getArguments();
        if(data!=null){
            PrepopulatedData = data.getString("PrepopulatedData", "");
            TYPE = data.getString("Type", "");
            memberID = data.getString("MemberID", memberID);
        }

        addWidgets(rootView);
        // Bound after the manual findViewById calls; every widget field used here is assigned by
        // those calls.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    //region private methods

    private void addWidgets(View v) {

        // the header logo is hidden on tablets
        if (RootFragment.isTablet) {
            ImageView header = v.findViewById(R.id.imgHeaderAccLogin);
            header.setVisibility(View.GONE);

        }

        /**
         * Shared Preference details
         */

        context = getActivity().getApplicationContext();
        // After a successful login, onLoginEvveRiaID saves the entered e-mail in this file under
        // the key "isRemember".
        pref = context.getSharedPreferences("isRemember", context.MODE_PRIVATE);

        impl = new WSListenerImpl(getActivity());
        // Touching the scroll area hides the soft keyboard through onTouch.
        v.findViewById(R.id.scrollLogin).setOnTouchListener(this);

        ((TextView) v.findViewById(R.id.lblTopbar)).setText(local.getNameLocalized("Sign In"));
        lblOCIDLoginIntro = v.findViewById(R.id.lblOCIDLoginIntro);
        lblOCIDLoginIntro2 = v.findViewById(R.id.lblOCIDLoginIntro2);
        lblForgotPassword = v.findViewById(R.id.lblForgotPassword);
        lblForgotPassword.setOnClickListener(this);
        FindOutMore = v.findViewById(R.id.FindOutMore);
        FindOutMore.setOnClickListener(this);
        txtEmail = v.findViewById(R.id.txtEmail);
        txtPassword = v.findViewById(R.id.txtPassword);
        txtAreaCode = v.findViewById(R.id.txtAreaCode);
        btnSubmit =  v.findViewById(R.id.btnLoginSubmit);
        btnSubmit.setOnClickListener(this);
        btnAleradyAMember = v.findViewById(R.id.btnAlreadyAMember);
        btnAleradyAMember.setOnClickListener(this);

        // On these two pages the user is already signed in, so the e-mail comes from the stored
        // login details and is locked, leaving only the password to enter, and the create-account
        // button is hidden.
        if(successfulPage.equals("CRMainFragment") || successfulPage.equals("CRRedeemCatalogueFragment")){
            txtEmail.setEnabled(false);
            Account profile = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            final String email = profile.getEmail();
            txtEmail.setText(email);
            txtEmail.setTextColor(getResources().getColor(R.color.reg_hint_color));
            btnAleradyAMember.setVisibility(View.GONE);
        }

        // Any non-empty TYPE switches the intro to the link-account wording.
        if(!TYPE.equalsIgnoreCase("")){
            lblOCIDLoginIntro.setText(local.getNameLocalized("Connect and transact conveniently on our digital portals by using just one username and password.")+"\n\n" +
                    local.getNameLocalized("You can link your iShopChangi/Changi Rewards account to an existing EvveRia ID, or create a new EvveRia ID."));
            lblOCIDLoginIntro2.setText(local.getNameLocalized("Log in if you have an existing EvveRia ID"));

        }

    }
//endregion

    //region button click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lblForgotPassword:
                OnForgetPasswordClicked();
                break;
            case R.id.FindOutMore:
                goFindOutMore();
                break;
            case R.id.btnLoginSubmit:
                onSubmit();
                break;
            case R.id.btnAlreadyAMember:
                onSignUp();
                break;
            default:
                break;
        }

    }
    //endregion

    private void OnForgetPasswordClicked() {
        // Main.SHOW_BLACK_SCREEN is cleared before handing off to an external browser and set back
        // to true when no activity can handle the intent, and then a toast is shown.
        try {
            FlurryHelper.sendFlurryEvent("EvveRia ID Login Forgot Password Click", null);
            Intent intent;
            if (LocalizationHelper.isEnglish())
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.portal.example/en/account/password_reset/"));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.portal.example/zh-cn/account/password_reset/"));
            Main.SHOW_BLACK_SCREEN = false;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    //region onSignUp
    private void onSignUp()
    {
        FlurryHelper.sendFlurryEvent("EvveRia ID Login Create Click", null);
        Log.d("EvveRiaID", "on click Create your OCID Type >> "+TYPE);

        // For "changi_rewards" the member details are fetched first, and onReceiveCRMemberDetails
        // opens the registration page with the server reply as PrepopulatedData; other link types
        // open it at once with the current arguments.
        if(TYPE !=null && !TYPE.equals("")) {
            Bundle data = new Bundle();
            data.putString("PrepopulatedData", PrepopulatedData);
            data.putString("Type", TYPE);
            data.putString("MemberID", memberID);
            if(TYPE.equalsIgnoreCase("changi_rewards"))
                getCRMemberDetails(memberID);
            else
                GoToOCIDRegistrationPage(data);

        } else {
            GoToOCIDRegistrationPage(null);
        }

    }

    /**
     * Uses a new listener without a message, so the reply arrives in onReceiveCRMemberDetails or
     * onWSError.
     */
    private void getCRMemberDetails(String id){
        WSHelper helper = new WSHelper("changi-rewards-member-details/");
        helper.getCRMemberDetails(new WSListenerImpl(getActivity()), true, id);
    }

    /**
     * The analytics event depends on TYPE; the new fragment gets the same parent and
     * successfulPage, replaces the myflight container and is added to the back stack so Back
     * returns to this screen.
     */
    private void GoToOCIDRegistrationPage(Bundle data){
        AccountRegisterFragment fm = null;

        if(TYPE.equalsIgnoreCase("changi_rewards"))
            FlurryHelper.sendFlurryEvent("Native CR Create your OCID button click", null);
        else if(TYPE.equalsIgnoreCase("ishop_changi"))
            FlurryHelper.sendFlurryEvent("Native ISC Create your OCID button click", null);

        if (homeFragment != null)
            fm = AccountRegisterFragment.newInstance(homeFragment, successfulPage);
        else
            fm = AccountRegisterFragment.newInstance(myChangiFragment, successfulPage);

        if(data != null)
            fm.setArguments(data);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.myflight, fm);
        ft.addToBackStack(null);
        ft.commit();
    }

    // endregion

    private void onForgotPassword() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        ft.addToBackStack("HomeFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    //region goFindOutMore
    private void goFindOutMore()
    {
        try {
            FlurryHelper.sendFlurryEvent("EvveRia ID Login Find Out More Click", null);
            Intent intent;
            if (LocalizationHelper.isEnglish())
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.portal.example/static/login/files/faq_en.html"));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.portal.example/static/login/files/faq_zh-cn.html"));
            Main.SHOW_BLACK_SCREEN = false;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    //endregion

    //region onSubmit
    private void onSubmit()
    {
        // Steps run in this order: connection check, form validation, keyboard hide, then the
        // request; the reply comes to impl.onLoginEvveRiaID, or to onWSError with the method
        // "EvveRiaID_Login".
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        if(validateFrom() == false)
            return;

        hideKeyboard();

        helperNew = new WSHelper("EvveRiaID_Login");
        helperNew.LoginEvveRiaID(impl, txtEmail.getText().toString(), txtPassword.getText().toString(), LANGUAGE);

    }
    //endregion

    private boolean validateFrom() {
        if (!(txtEmail.getText().length() > 0) || !Helpers.isValidEmail(txtEmail.getText().toString())
                || !(txtPassword.getText().length() > 0)) {
            Helpers.showCustomErrorDialog(getActivity(), local.getNameLocalized(getResources().getString(com.fenrelio.sdk.R.string.app_name)), local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                    local.getNameLocalized("Try again"));
            return false;
        }
        return true;

    }

    /**
     * When the key exists but its value is not an object, the exception is swallowed and null is
     * returned.
     */
    public JSONObject getJSONObject(JSONObject obj, String element){
        JSONObject data = null;

        try{
            // if the key is missing, return a new empty JSONObject
            data = obj.has( element )? obj.getJSONObject(element) : new  JSONObject();
        }
        catch(Exception ex){
        }
        return data;
    }

    //region onTouch
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN does anything; returning false lets the scroll view handle the touch as
        // usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                hideKeyboard();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return false;
    }
    //endregion

    //region HideKeyboard
    public void hideKeyboard() {
        // Does nothing when no view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    //endregion

    private void getChangiRewardsDetail() {
        // Fixed arguments 1 and 10; the reply comes to onChangiRewardsDetailReceived.
        WSHelper helper = new WSHelper("changi-rewards-detail/");
        helper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
    }

    /**
     * Sends "en-US" or "zh-CN" to match the app language, with a day interval of 1; the reply
     * comes to onGetPurchasedData.
     */
    private void getISCDetail(){
        int end_day_interval = 1;
        String locale= "en-US";
        if(!LocalizationHelper.isEnglish())
            locale= "zh-CN";

        WSHelper helper = new WSHelper("ishopchangi-transaction-api/?");
        helper.getISCTransaction(new WSListenerImpl(getActivity()), true, locale, end_day_interval);
    }

    /**
     * onCheckLinkSite calls this with null to read the profile, and onCRMyInformation calls it
     * with the edited results to send them back; both replies come to onCRMyInformation.
     */
    private void getUserInfo(JSONObject json){
        WSHelper helper = new WSHelper("changi-rewards-profile/");
        helper.getCRMyInformation(new WSListenerImpl(getActivity()),true, json);
    }

    //region private class WSListenerImpl
    private class WSListenerImpl extends WSListener {
        /**
         * Empty unless set through the two-argument constructor; onLogoutEvveRiaID and onCRECard
         * branch on it.
         */
        private String message="";
        public WSListenerImpl(Context context) {
            super(context);
        }
        /**
         * The message given here is carried to the listeners created later in the chain.
         * onClearSession passes it on to the logout listener, and onLogoutEvveRiaID then
         * switches on it. getCRECard passes "HomeFragment" or "" here, and onCRECard branches on
         * that.
         */
        public WSListenerImpl(Context context, String msg) {
            super(context);
            message = msg;
        }

        /**
         * Shows the "already exists" dialog on every call, whatever the reply holds.
         */
        @Override
        public void onCheckEmailExist(String receivedInfo) {
            super.onCheckEmailExist(receivedInfo);
            Log.d("onCheckEmailExist",">> "+receivedInfo.toString());

                Helpers.showCustomErrorDialog(getActivity(),
                        getString(R.string.EvveRia),
                        local.getNameLocalized("This account already exists. Please log in to continue."),
                        getString(R.string.ok_button));
        }

        /**
         * A null reply does nothing here. Otherwise the login JSON is stored before
         * getDeviceUserDetailsJSON reads it back, and any stored account is deleted, so the
         * Account built below reflects this login.
         */
        @Override
        public void onLoginEvveRiaID(String receivedInfo, final int statusCode) {
            super.onLoginEvveRiaID(receivedInfo, statusCode);
            if(receivedInfo != null) {
                Log.d("EvveRiaID", "OnLoginREceived : " + successfulPage);
                sentFlurryFail(true);

                Prefs.setCommonLoginDetails(receivedInfo);
                pref.edit().putString("isRemember", txtEmail.getText().toString()).commit();
                Prefs.setMyChangiOldAccData("");

                try {
                    AccountDataHandler ah = new AccountDataHandler(AccountLoginFragment.this.context);
                    if (ah.getAccountCount() > 0) {
                        ah.deleteAccount();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

                // Sends an empty message, so onCRECard navigates only when successfulPage is one
                // of the two CR pages.
                getCRECard("");
                doDeviceRegistration(account);
                // The back-stack count is read once, before any pop in the branches below.
                int bc = getFragmentManager().getBackStackEntryCount();
                switch (successfulPage) {
                    case "HomeFragment":
                        FragmentTransaction ft;
                        if(account.isActive()) {
                            // In the link flow, the check-link call comes first; already linked
                            // users go straight to the rewards detail, and others get the plain
                            // rewards screen.
                            if (!TYPE.equals("")) {
                                WSHelper helper = new WSHelper(CHECK_LINK);
                                helper.callCheckLinedSite(new WSListenerImpl(getActivity()), memberID, "member_id", LANGUAGE);

                            } else if (Prefs.isLinkedEvveRiaIDWithCR()) {
                                getChangiRewardsDetail();

                            } else {
                                // Pops every entry, one per counted entry (for example two pops
                                // when bc is 2), then shows the rewards screen in realtabcontent
                                // with the home parent.
                                for (int i = 0; i < bc; i++) {
                                    getFragmentManager().popBackStack();
                                }

                                ChangiRewardsFragment frgFiltering = ChangiRewardsFragment
                                        .newInstance(homeFragment);
                                ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.realtabcontent, frgFiltering);
                                ft.addToBackStack("ChangiRewardsFragment");
                                ft.commit();

                            }
                        } else {
                            // An inactive account on the home path pops only the top entry and
                            // shows the activation message.
                            getFragmentManager().popBackStack();
                            Helpers.showCustomErrorDialog(getActivity(),
                                    getString(R.string.EvveRia),
                                    local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."),
                                    getString(R.string.ok_button));
                        }
                        break;
                    // Refreshes the parent, then pops back to the "MyChangiFragment" entry; flag 0
                    // keeps that entry on the stack.
                    case "MyChangiFragment":
                        if (myChangiFragment != null) {
                            myChangiFragment.refresh();
                        }
                        if (bc > 0) {
                            getFragmentManager().popBackStack("MyChangiFragment", 0);
                        }
                        break;


                    // Same choices as the home path, but it uses myChangiFragment, the myflight
                    // container and a pop back to "MyChangiFragment" instead of clearing the whole
                    // stack.
                    case "ChangiRewardsFragment":
                        if(account.isActive()) {
                            if (!TYPE.equals("")) {
                                WSHelper helper = new WSHelper(CHECK_LINK);
                                helper.callCheckLinedSite(new WSListenerImpl(getActivity()), memberID, "member_id", LANGUAGE);

                            } else if (Prefs.isLinkedEvveRiaIDWithCR()) {
                                getChangiRewardsDetail();

                            } else {

                                if (bc > 0) {
                                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                                }

                                ChangiRewardsFragment frgFiltering = ChangiRewardsFragment
                                        .newInstance(myChangiFragment);
                                ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.myflight, frgFiltering);
                                ft.addToBackStack("ChangiRewardsFragment");
                                ft.commit();
                            }
                        } else {
                            if (myChangiFragment != null) {
                                myChangiFragment.refresh();
                            }
                            if (bc > 0) {
                                getFragmentManager().popBackStack("MyChangiFragment", 0);
                            }
                            Helpers.showCustomErrorDialog(getActivity(),
                                    getString(R.string.EvveRia),
                                    local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."),
                                    getString(R.string.ok_button));
                        }
                        break;

                    // The check-link call here sends the member ID with "email" as its kind
                    // instead of "member_id", and a linked account goes on to the transaction
                    // fetch.
                    case "IShopChangiFragment":
                        if(account.isActive()) {
                            if (!TYPE.equals("")) {
                                WSHelper helper = new WSHelper(CHECK_LINK);
                                helper.callCheckLinedSite(new WSListenerImpl(getActivity()), memberID, "email", LANGUAGE);

                            } else if (Prefs.isLinkedEvveRiaIDWithISC()) {
                                getISCDetail();

                            } else {
                                if (bc > 0) {
                                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                                }
                                IShopChangiFragment iShopChangiFragment = IShopChangiFragment.newInstance(myChangiFragment);
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.myflight, iShopChangiFragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        } else {
                            if (myChangiFragment != null) {
                                myChangiFragment.refresh();
                            }
                            if (bc > 0) {
                                getFragmentManager().popBackStack("MyChangiFragment", 0);
                            }
                            Helpers.showCustomErrorDialog(getActivity(),
                                    getString(R.string.EvveRia),
                                    local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."),
                                    getString(R.string.ok_button));
                        }
                        break;
                    default:
                        break;
                }

            }

        }

        /**
         * The server reply replaces PrepopulatedData in the bundle given to the registration page.
         */
        @Override
        public void onReceiveCRMemberDetails(String receivedInfo) {
            super.onReceiveCRMemberDetails(receivedInfo);
            if(receivedInfo != null) {
                Log.d("EvveRiaID", "onReceive CRMemberDetails > " + receivedInfo);
                Bundle data = new Bundle();
                data.putString("PrepopulatedData", receivedInfo);
                data.putString("Type", TYPE);
                data.putString("MemberID", memberID);
                GoToOCIDRegistrationPage(data);
            }
        }

        /**
         * Only a successful check reaches here; a failed one arrives in onWSError with the method
         * CheckLinkSite, and showErrorDialog then clears the session.
         */
        @Override
        public void onCheckLinkSite(String receivedInfo, final int statusCode) {
            super.onCheckLinkSite(receivedInfo, statusCode);
            if(receivedInfo != null){
                Log.d("EvveRiaID", "Account is successfully linked.");

                if(TYPE.equals("changi_rewards")) {
                    getUserInfo(null);

                } else if(TYPE.equals("ishop_changi")){
                    WSHelper helper = new WSHelper(LINK_ISC_ACC);
                    Account model = new Account();
                    try {
                        JSONObject temp = new JSONObject(Prefs.getCommonLoginDetails());
                        if (temp.has("results"))
                            temp = temp.getJSONObject("results");
                        // The EvveRia username is used as both email and name for the link call.
                        // If parsing fails, the link call is still made with whatever fields were
                        // set before the failure.
                        model.setId(temp.getString("id"));
                        model.setEmail(temp.getString("username"));
                        model.setName(temp.getString("username"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This same listener is passed on, so the reply comes to onLinkIShopChangiAcc
                    // on this instance.
                    helper.linkIShopChangiAcc(this, memberID, model.getId(), model.getName(), "no");
                }
            }


        }

        /**
         * After a successful link, the transactions are fetched, and onGetPurchasedData then shows
         * the results.
         */
        @Override
        public void onLinkIShopChangiAcc(String receivedInfo, int statusCode) {
            super.onLinkIShopChangiAcc(receivedInfo, statusCode);
            if (receivedInfo != null) {
                Log.d("EvveRiaID", "myInfo after update json ISC >>> " + receivedInfo.toString());
                getISCDetail();
            }
        }

        @Override
        public void onCRMyInformation(String receivedInfo) { // user info here...
            super.onCRMyInformation(receivedInfo);
            if(receivedInfo != null){
                // The reply is stored first and then parsed back from Prefs, so a parse failure
                // leaves the raw reply stored and stops the chain.
                Prefs.setCRMyInformation(receivedInfo);
                JSONObject json = null;
                try {
                    json = new JSONObject(Prefs.getCRMyInformation());
                    json = json.getJSONObject("results");

                    // The profile call runs twice for one link. On the first reply this flag is
                    // true: the EvveRia ID and username are added to the returned results and
                    // sent back through getUserInfo. The second reply takes the else branch. The
                    // flag is set false once, and nothing here sets it back.
                    if(isNeedUpdate){
                        Log.d("EvveRiaID", "myInfo before update json >>> " + json.toString());

                        json.put("one_changi_id", Prefs.getUserID());
                        json.put("one_changi_username", MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails()).getName());
                        isNeedUpdate = false;
                        getUserInfo(json);
                    } else {
                        Log.d("EvveRiaID", "myInfo after update json CR >>> " + json.toString());

                        JSONObject login = new JSONObject(Prefs.getCommonLoginDetails());
                        if (login.has("results"))
                            login = login.getJSONObject("results");
                        // The member_id from the updated profile is written into the login
                        // details; when they were wrapped in "results", only the inner object is
                        // saved back.
                        login.put("changi_rewards", json.getString("member_id"));
                        Prefs.setCommonLoginDetails(login.toString());
                        MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                        getChangiRewardsDetail();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Starts the logout and hands this listener's message to the new listener, so
         * onLogoutEvveRiaID can pick its dialog from the original error text.
         */
        @Override
        public void onClearSession(String receivedInfo, int statusCode) {
            super.onClearSession(receivedInfo, statusCode);
            WSHelper helper = new WSHelper("EvveRiaID_Logout_Dev");
            helper.LogoutEvveRiaID(new WSListenerImpl(getActivity(),message), true, LANGUAGE);
        }

        /**
         * On a non-null reply it clears all account data and unregisters the device user before
         * showing the dialog; the server texts are matched both with and without a trailing
         * period.
         */
        @Override
        public void onLogoutEvveRiaID(String receivedInfo, final int statusCode) {
            super.onLogoutEvveRiaID(receivedInfo, statusCode);

            if(receivedInfo != null) {
                Map<String, String> evveRiaIDs = new HashMap<String, String>();
                evveRiaIDs.put("success", "1");
                MyChangiFragment.ClearAllAccountDetail(getActivity());
                doDeviceRegistration(null);


                switch (message){
                    case "Changi Rewards account has already been linked":
                    case "Changi Rewards account has already been linked.":
                        Helpers.showCustomErrorDialog(getActivity(),
                                getResources().getString(R.string.EvveRia),
                                local.getNameLocalized("This Changi Rewards account has already been linked to an existing EvveRia ID."),
                                getResources().getString(R.string.ok_button));
                        break;
                    case "iShopChangi account has already been linked":
                    case "iShopChangi account has already been linked.":
                        Helpers.showCustomErrorDialog(getActivity(),
                                getResources().getString(R.string.EvveRia),
                                local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."),
                                getResources().getString(R.string.ok_button));
                        break;
                    case "EvveRiaID has already been linked to Changi Rewards account":
                        message = "This EvveRia ID has already been linked to a Changi Rewards account. Please use another EvveRia ID.";
                        Helpers.showCustomErrorDialog(getActivity(),
                                getResources().getString(R.string.EvveRia),
                                local.getNameLocalized(message),
                                getResources().getString(R.string.ok_button));
                        break;
                    case "EvveRiaID has already been linked to iShopChangi account":
                        message ="EvveRia ID has already been linked to iShopChangi account.";
                        Helpers.showCustomErrorDialog(getActivity(),
                                getResources().getString(R.string.EvveRia),
                                local.getNameLocalized(message),
                                getResources().getString(R.string.ok_button));
                        break;
                    case "Email not found.":
                        message = "Unable to login. Invalid e-mail or password.";
                        Helpers.showCustomErrorDialog(getActivity(),
                                getResources().getString(R.string.EvveRia),
                                local.getNameLocalized(message),
                                getResources().getString(R.string.ok_button));
                        break;
                    // Texts that match no case are shown as they are in the standard alert.
                    default:
                        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(),
                                message,
                                homeFragment,
                                getFragmentManager());
                        break;
                }
            }
        }

        /**
         * While TYPE is set, any failure is counted as a failed link, including a failed login;
         * only a plain login failure counts as a login failure. The code argument is passed to
         * showErrorDialog as the error text and msg as the method.
         */
        @Override
        public void onWSError(String code, String error, String method,String msg) {
            super.onWSError(code, error, method, msg);
            if(TYPE.equalsIgnoreCase("changi_rewards")){
                sentCRNativeLinkFlurryEvent(false);
            }else if(TYPE.equalsIgnoreCase("ishop_changi")){
                sentISCNativeLinkFlurryEvent(false);
            }
            else if(msg.equalsIgnoreCase("EvveRiaID_Login")){
                sentFlurryFail(false);
            }
            showErrorDialog(code, msg);
        }
        @Override
        public void onWSError(String error, String method) {
            // The error string is parsed as the JSON error body and the method chooses the
            // recovery path.
            super.onWSError(error, method);
            Log.e(AccountLoginFragment.class.getSimpleName(), "onWSError: " + error + " " + method + " " + TYPE);
            if(TYPE.equalsIgnoreCase("changi_rewards")){
                sentCRNativeLinkFlurryEvent(false);
            }else if(TYPE.equalsIgnoreCase("ishop_changi")){
                sentISCNativeLinkFlurryEvent(false);
            }
            else if(method.equalsIgnoreCase("EvveRiaID_Login")){
                sentFlurryFail(false);
            }
            showErrorDialog(error, method);
        }

        /**
         * message is "" when the card is requested from a login and "HomeFragment" when it comes
         * from the rewards-detail reply. The card view uses the bundle that getCRECard stored.
         */
        @Override
        public void onCRECard(String result) {
            super.onCRECard(result);
            Log.d("onCRECard", "result : "+result);

            if(message.equals("HomeFragment")){
                if(successfulPage == "HomeFragment"){
                    gotoViewCard(bundle);
                }
            }else{
                if(successfulPage == "CRMainFragment" || successfulPage == "CRRedeemCatalogueFragment"){
                    gotoViewCard(bundle);
                }
            }
        }

        /**
         * Caches the reply as offline data; the home page gets the e-card view, and any other page
         * gets CRMainFragment through gointoDetail with login type 2.
         */
        @Override
        public void onChangiRewardsDetailReceived(String receivedInfo) {
            super.onChangiRewardsDetailReceived(receivedInfo);
            Prefs.setCrOfflineData(receivedInfo);

            if(successfulPage == "HomeFragment") {
                getCRECard("HomeFragment");
            } else {
                gointoDetail(receivedInfo, CRMainFragment.newInstance(myChangiFragment), 2);
            }
        }

        /**
         * Caches the purchase data and its time in milliseconds, and records a successful shop
         * link before leaving this screen.
         */
        @Override
        public void onGetPurchasedData(String data) {
            super.onGetPurchasedData(data);
            Log.d("onGetPurchasedData", "----> "+data.toString());
            Prefs.setiShopOfflineData(data);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));

            sentISCNativeLinkFlurryEvent(true);

            if(getFragmentManager().getBackStackEntryCount() > 0){
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }

            // total_count stays 0 when the key is missing or the reply is not valid JSON.
            int total_count = 0;
            try {
                JSONObject obj = new JSONObject(data);
                if(obj.has("total_count"))
                    total_count = obj.getInt("total_count");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            IShopChangiLogginedFragemnt logginedFragemnt = new IShopChangiLogginedFragemnt();
            Bundle b = new Bundle();
            b.putString("DATA", data);
            b.putBoolean("isISCOldFlow", false);
            b.putInt("TotalCount",total_count);
            logginedFragemnt.setArguments(b);

            // Replaces myflight after the pop back to "MyChangiFragment" has been requested, so
            // the shop screen sits above that entry.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.myflight, logginedFragemnt);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Takes the text from the "detail" field of the JSON body; a non-JSON body or a missing field
     * leaves errorMsg empty. For an array detail the last element wins, for example
     * {"detail":["A","B"]} gives "B".
     */
    private void showErrorDialog(String errorMessage, String method){
        String errorMsg = "";
        if(errorMessage!= null){
            try {
                JSONObject errorObj = new JSONObject(errorMessage);
                String error = errorObj.getString("detail");

                if(error!=null && error.length()>0)
                {
                    if(error.trim().startsWith("[") && error.trim().endsWith("]")){
                        // falls back to the raw detail text if it is not a real array
                        errorMsg = error;
                        String errorString = error;
                        JSONArray jsonArray = errorObj.getJSONArray("detail");
                        for (int i=0; i<jsonArray.length();i++){
                            errorString = jsonArray.get(i).toString();
                        }
                        errorMsg = errorString;

                    }else{
                        errorMsg = error;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A failed link check clears the session, and the logout that follows shows the dialog
        // chosen from errorMsg.
        if(method.equalsIgnoreCase(CHECK_LINK)){
            new WSHelper("CLEAR_SESSION").ClearSession(new WSListenerImpl(getActivity(), errorMsg), true);
        }
        else if(method.equalsIgnoreCase("changi-rewards-detail/")
                || method.equalsIgnoreCase(LINK_ISC_ACC)
                || method.equalsIgnoreCase("changi-rewards-profile/")
                || method.equalsIgnoreCase("ishopchangi-transaction-api/?")) {

            // Failures of the detail, link, profile and transaction calls leave the flow: the home
            // path resets the animations and clears the whole stack, and other paths pop back to
            // "MyChangiFragment".
            if (myChangiFragment != null) {
                myChangiFragment.refresh();
            }

            int bc = getFragmentManager().getBackStackEntryCount();
            if (bc > 0) {
                if(homeFragment != null){
                    homeFragment.resetAllAnimation(true);
                    for (int i = 0; i < bc; i++) {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                }
            }

            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(),
                    errorMsg,
                    homeFragment,
                    getFragmentManager());
        } else {
            // Any other method, the login included, maps known server texts, each with or without
            // a trailing period, to localized login messages, and unknown texts go to the standard
            // alert.
            if (errorMsg.equalsIgnoreCase("Access denied.")) {
                Helpers.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                        local.getNameLocalized("Try again"));
            } else if (errorMsg.equalsIgnoreCase("Exceeded maximum number of tries") ||
                    errorMsg.equalsIgnoreCase("Exceeded maximum number of tries.")) {
                errorMsg = "Please note that you have exceeded the maximum number of tries for password entry. " +
                        "Your account is now locked. To regain access to your account, " +
                        "you can either (1) reset your password or (2) wait for 1 hours " +
                        "before logging in to your account";
                Helpers.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized(errorMsg),
                        local.getNameLocalized("Ok"));
            } else if (errorMsg.equalsIgnoreCase("Account locked.") ||
                    errorMsg.equalsIgnoreCase("Account locked")) {
                errorMsg = "Your account has been locked due to inactivity. To regain access to " +
                        "your account, please reset your password.";
                Helpers.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized(errorMsg),
                        local.getNameLocalized("Ok"));
            } else {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(),
                        errorMsg,
                        homeFragment,
                        getFragmentManager());
            }
        }
    }

    /**
     * Records one login-submit event whose "success" value is "1" for true and "0" for false.
     */
    private void sentFlurryFail(boolean b) {
        Map<String, String> evveRiaIDs = new HashMap<String, String>();
        evveRiaIDs.put("success", b?"1":"0");
        FlurryHelper.sendFlurryEvent("EvveRia ID Login Submit Click", evveRiaIDs);
    }

    /**
     * A profile with a name registers its e-mail and sets the login flag; null or a nameless
     * profile unregisters and clears it. The device registration request is sent in both cases,
     * with an empty name after logout.
     */
    private void doDeviceRegistration(Account profile) {
        String name = "";
        try {
            if (profile != null && profile.getName() != null) {
                name = profile.getName();
                evdeNorManager.registerUserId(profile.getEmail());
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
            } else {
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            }
        } catch (ValidationException e1) {
            e1.printStackTrace();
        }

        helperNew = new WSHelper("DEVICEREGISTER");
        impl = new WSListenerImpl(getActivity());
        helperNew.deviceRegistration(impl, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), name, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    /**
     * Set from CRMainFragment.GetCRMainDetailDataBundle when the e-card is requested, read later
     * by onCRECard, and may be null.
     */
    private Bundle bundle;
    /**
     * member_id is empty when no detail bundle exists; the device ID comes from
     * MyChangiFragment.ANDROID_ID, or from Settings.Secure when that is empty.
     */
    private void getCRECard(String msg){
        if(device_id.equalsIgnoreCase(""))
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        bundle = CRMainFragment.GetCRMainDetailDataBundle();

        String member_id = "";
        if (bundle != null)
            member_id = bundle.getString("member_id");

        String android_id = "";
        android_id = MyChangiFragment.ANDROID_ID;
        if(android_id.equals(""))
            android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);


        helper.getCRECard(new WSListenerImpl(getActivity(), msg), true, device_id, Prefs.getUserID(), barcode, member_id, android_id);
    }

    /**
     * Under myChangiFragment it pops one entry and shows the card in detailCR; under homeFragment
     * it pops every entry and uses realtabcontent. With neither set, an empty transaction is
     * committed, and any exception is logged and dropped.
     */
    private void gotoViewCard(Bundle bundle) {
        try {
            FragmentTransaction ft = null;
            ft = getFragmentManager().beginTransaction();

            if (myChangiFragment != null){
                getFragmentManager().popBackStack();
                CRViewCardFragment fragment = CRViewCardFragment.newInstance(myChangiFragment);
                fragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.detailCR, fragment);
            }
            if (homeFragment != null){
                int bc = getFragmentManager().getBackStackEntryCount();

                for (int i = 0; i < bc; i++) {
                    getFragmentManager().popBackStack();
                }

                CRViewCardFragment fragment = CRViewCardFragment.newInstance(homeFragment);
                fragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.replace(R.id.realtabcontent, fragment);
            }

            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the outcome of the changi_rewards link flow as "1" or "0".
     */
    private void sentCRNativeLinkFlurryEvent(boolean b) {
        Map<String, String> evveRiaIDs = new HashMap<String, String>();
        evveRiaIDs.put("success", b?"1":"0");
        FlurryHelper.sendFlurryEvent("Native CR logined link with existing OCID account submit click", evveRiaIDs);
    }

    /**
     * Records the outcome of the ishop_changi link flow as "1" or "0".
     */
    private void sentISCNativeLinkFlurryEvent(boolean b) {
        Map<String, String> evveRiaIDs = new HashMap<String, String>();
        evveRiaIDs.put("success", b?"1":"0");
        FlurryHelper.sendFlurryEvent("Native ISC logined link with existing OCID account submit click", evveRiaIDs);
    }

    /**
     * Only the changi_rewards link type records a link success here. The card number and login
     * type are saved and the fragment is shown only when "results" holds name, card_number and
     * rewards_tier; a missing key leaves the screen unchanged after the pop.
     */
    private void gointoDetail(String data, Fragment fragment, int type) {
        if(TYPE.equalsIgnoreCase("changi_rewards")){
            sentCRNativeLinkFlurryEvent(true);
        }
        if(getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack("MyChangiFragment", 0);
        }

        String name = "";
        String cardNumber = "";
        String tier = "";
        Log.d("ChangiRewardStr", "----> "+data);
        try {
            JSONObject json = new JSONObject(data);
            json = json.getJSONObject("results");

            name = json.getString("name");
            cardNumber = json.getString("card_number");
            tier = json.getString("rewards_tier");

            Prefs.setCRCardNumber(cardNumber);
            Prefs.setCRLogin(type);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.myflight, fragment);
            ft.addToBackStack(null);
            ft.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
