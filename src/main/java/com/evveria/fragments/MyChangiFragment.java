/*
 * Drives the profile hub screen. It shows the common-login state, cached CR points and the ISC
 * ready-order count, and routes taps to child fragments placed in R.id.myflight. Persistent state
 * lives in Prefs, and web calls go through WSHelper. Every response returns to the inner
 * WSListenerImpl, whose callbacks update Prefs and the views or open the next fragment.
 * onCreateView builds the views and may raise migration dialogs, while onResume and refresh
 * re-fetch the device user details, which in turn can reload linked CR and ISC data. Static fields
 * such as isActiveUser, the lookup maps and the two dialogs are shared across instances, and the
 * isCRMaintenance flag gates the CR requests.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.galterio.cagapp.R;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
import com.evveria.helpers.CalculateTimeAgoHelper;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.IShopChangiAlertsHandler;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChangiFragment extends RootFragment implements ImageChooserListener {
    /**
     * Static, so the value set by the latest onCreateView is shared by every instance. It is sent
     * as the language argument of the user-detail, link-check and account-update calls, while the
     * ISC calls build their own "en-US" or "zh-CN" code.
     */
    public static String LANGUAGE = "en";
    private static final int OTHERS_VIEW = 5;
    /**
     * The four lookup maps are static and are replaced each time onCreateView runs, built by
     * Helpers from local; until a view has been created they hold whatever was last assigned, or
     * null.
     */
    public static HashMap<String, String> mapCountry;
    public static HashMap<String, String> mapNationality;
    public static HashMap<String, String> mapCountryCR;
    public static HashMap<String, String> mapNationalityCR;
    /**
     * Copied from Main when the class loads; onCreateView falls back to Settings.Secure.ANDROID_ID
     * only when this copy is the empty string.
     */
    public static String ANDROID_ID = Main.ANDROID_ID;
    /**
     * Request code of the latest image-chooser launch: 291 from chooseImage, 294 from takePicture.
     * onActivityResult reuses it, not the received code, for results that match neither 101 nor
     * those two values.
     */
    public static int chooserType;
    public static boolean isBackCheck = true;
    /**
     * Refreshed from the "active_user" field by every successful getDeviceUserDetailsJSON call.
     * CheckForCR and CheckForISC use it to skip the user-details round trip, and
     * onDeviceUserDetailsReceived reads it right after re-parsing.
     */
    private static boolean isActiveUser = false;
    /**
     * Set true by refresh() just before its user-details call, so that the callback also reloads
     * linked CR and ISC data. onResume and the active-user branch of the callback set it back to
     * false, so an ordinary reload skips that work.
     */
    private static boolean isRefresh = false;
    private static final int RESULT_OK = Activity.RESULT_OK;
    /**
     * Each of these two dialogs is tracked by one static reference. showEvveRiaDialog and
     * showErrorDialog dismiss and drop the one that is showing before they build the next.
     */
    public static Dialog myChangiDialog;
    public static AlertDialog customAlertDialog;

    RelativeLayout layout_MyFavourite;
    RelativeLayout layout_MyFlight;
    RelativeLayout layout_MyAccount;
    RelativeLayout layout_MySetting;
    RelativeLayout layout_MyLibrary;
    RelativeLayout layout_ishopChangi;
    RelativeLayout layout_ChangiReward;
    TextView txtMyFavCount;
    TextView txtMyFlightCount;
    TextView iscTimeStamp;
    private TextView title;
    private ImageView imgProfile, ivChangiReward;
    private ImageLoader imageLoader;
    private Context context;
    private TextView tvLogin;
    private ProgressBar loadingSpinner;
    private TextView tviShopChangi;
    /**
     * Chooses the branch of onGetPurchasedData. True updates the ready-order label in place and
     * bumps the alert count. False, the initial value, updates the label and opens the orders
     * screen.
     */
    boolean ishopRefresh = false;
    private TextView txtCR;
    /**
     * Read later by gointoDetail when a CR response arrives: true opens a detail screen, false
     * only rewrites the points label. Callers set it before sending the request because the
     * callback has no other way to tell why the request was sent.
     */
    private boolean gotoCR = false;
    /**
     * Passed to IShopChangiLogginedFragemnt as "isISCOldFlow". CheckForISC sets it true when the
     * data comes from getPurchasedData with the stored ISC account. getIShopChangiDetail and the
     * refresh path set it false for getISCTransaction data.
     */
    private boolean isISCOldFlow = true;
    /**
     * English source text passed through local.getNameLocalized; both the CR (type 2) and the ISC
     * (type 3) migration dialogs show it.
     */
    private String CROldLoginString = "After logging in to your current Changi Rewards or iShopChangi account, you will be prompted to create or log in with your EvveRia ID.\n\nOnce your ID has been linked to your Changi Rewards / iShopChang account,  you will be able to access our digital portals conveniently with just one username and password.\n\nFuture access to your Changi Rewards / iShopChangi accounts in app or website will require the use of your EvveRia ID.";
    private TextView tvCR;

    /**
     * Request tags. REGISTER_ISC is also compared in showErrorDialog, so the registration request
     * and its error mapping must keep using the same constant.
     */
    private String CHECK_LINK = "CheckLinkSite";
    private String REGISTER_ISC = "RegisterISC";

    /**
     * Parses a device-user JSON string into an Account and also writes the user ID, phone number
     * and link flags to Prefs and updates isActiveUser. An empty string returns a blank Account
     * with no side effects. The string is dereferenced at once, so callers pass the Prefs login
     * value.
     */
    public static Account getDeviceUserDetailsJSON(Activity context, String DeviceUserDetailsJSON) {
        Account account = new Account();
        if (!DeviceUserDetailsJSON.equalsIgnoreCase("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(DeviceUserDetailsJSON);
                // Accepts both the response wrapped under "results" and a bare object carrying the
                // same fields.
                if (jsonObject.has("results")) {
                    jsonObject = jsonObject.getJSONObject("results");
                }

                account.setId(jsonObject.getString("id"));
                // getString throws JSONException when a key is missing. The catch below then
                // returns the Account filled only up to that key, and the Prefs writes and the
                // isActiveUser update after it are skipped.
                Prefs.setUserID(jsonObject.getString("id"));
                account.setEmail(jsonObject.getString("username"));
                account.setActive(jsonObject.getBoolean("active_user"));
                account.setFirstName(jsonObject.getString("first_name"));
                account.setLastName(jsonObject.getString("last_name"));
                account.setNationality(jsonObject.getString("nationality"));
                account.setGender(jsonObject.getString("gender"));
                account.setImg(jsonObject.getString("img"));
                account.setDOB(jsonObject.getString("dob"));
                account.setResidentialCountry(jsonObject.getString("residential_country"));
                account.setPostalCode(jsonObject.getString("postal_code"));
                account.setAddress(jsonObject.getString("address"));
                account.setCountryCode(jsonObject.getString("country_code"));
                account.setPhoneNum(jsonObject.getString("phone_num"));
                Prefs.setCommonUserPhoneNumber(jsonObject.getString("phone_num"));
                account.setCreatedFrom(jsonObject.getString("created_from"));
                account.setName(jsonObject.getString("username"));
                isActiveUser = account.isActive();
                String strIShopChangiEmail = "";
                String strChangiRewardMemberID = "";
                // The two linked-account fields are optional. When a key is absent its local
                // string stays "" and the matching link flag below is set to false, so a response
                // without "changi_rewards" marks CR as unlinked in Prefs.
                if (jsonObject.has("ishop_changi")) {
                    account.setIshopChangi(jsonObject.getString("ishop_changi"));
                    strIShopChangiEmail = jsonObject.getString("ishop_changi");
                }

                if (jsonObject.has("changi_rewards")) {
                    account.setChangiRewards(jsonObject.getString("changi_rewards"));
                    strChangiRewardMemberID = jsonObject.getString("changi_rewards");
                }

                Log.d("RefreshMyChangi", "ishop_changi = " + strIShopChangiEmail + ", changi_rewards = " + strChangiRewardMemberID);
                if (!strIShopChangiEmail.equalsIgnoreCase("")) {
                    Prefs.setLinkedEvveRiaIDWithISC(true);
                } else {
                    Prefs.setLinkedEvveRiaIDWithISC(false);
                }

                if (!strChangiRewardMemberID.equalsIgnoreCase("")) {
                    Prefs.setLinkedEvveRiaIDWithCR(true);
                } else {
                    Prefs.setLinkedEvveRiaIDWithCR(false);
                }

                // consent is optional. When it is missing the Account keeps its own value, and
                // uploadProfileImage later sends that value as the consent parameter.
                if (jsonObject.has("consent")) {
                    account.setConsent(jsonObject.getBoolean("consent"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return account;
    }

    /**
     * Resets every cached piece of common-login, CR and ISC state to its empty marker. JSON and
     * text become "", the CR login state and counts become 0, and the ISC account and ready-order
     * count become the string "null", which this class tests for with equals("null").
     */
    public static void ClearAllAccountDetail(Activity mContext) {
        Prefs.setISCRegisterPostFailJSON("");
        Prefs.setCRRegisterPostFailJSON("");
        Prefs.setCommonLoginDetails("");
        Prefs.setUserID("");
        Prefs.setCommonUserPhoneNumber("");
        Prefs.setLinkedEvveRiaIDWithISC(false);
        Prefs.setLinkedEvveRiaIDWithCR(false);
        Prefs.setCRLogin(0);
        Prefs.setCrOfflineData("");
        Prefs.setCRTotalActiveEVoucher(0);
        Prefs.setCRPoints("");
        Prefs.setCRMyInformation("");

        Prefs.setiShopOfflineData("");
        Prefs.setPrefsIshopAccount("null");
        Prefs.setIshopChangiPoints("null");
        // Also empties the local ISC alert table, so alert rows and their counts do not carry over
        // to the next account.
        IShopChangiAlertsHandler iShopChangiAlertsHandler = new IShopChangiAlertsHandler(mContext);
        iShopChangiAlertsHandler.clearTable();

        // Clearing the shared WSHelper cookie store means later requests go out without the
        // previous session's cookies.
        WSHelper.cookieStore.clear();
    }

    /**
     * Registers the push token from MyFirebaseInstanceIdService with an empty device ID and the
     * "LOCAL" language preference, which defaults to "en". showErrorDialog calls this right after
     * ClearAllAccountDetail when the session is dropped.
     */
    public static void doDeviceRegistration(Activity activity) {
        String strMyChangiDeviceID = "";
        WSHelper wsHelper = new WSHelper("DEVICEREGISTER");
        wsHelper.deviceRegistration(new WSListenerDeviceRegister(activity),
                "belnevo-android",
                MyFirebaseInstanceIdService.getRegisteredToken(),
                strMyChangiDeviceID,
                Prefs.getPrefs().getString("LOCAL", "en"));

    }

    /**
     * Returns 1 when Prefs holds any non-empty login JSON and 0 otherwise. The callers switch on
     * exactly these two values, and the content of the JSON is not checked.
     */
    public static int isCommonLogined() {
        if (Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            return 0;

        }
        return 1;
    }

    /**
     * Static, so the static doDeviceRegistration can create it without a fragment instance; it
     * only forwards to the base callback.
     */
    public static class WSListenerDeviceRegister extends WSListener {
        public WSListenerDeviceRegister(Context context) {
            super(context);
        }

        @Override
        public void onDeviceRegistered(String responseData) {
            super.onDeviceRegistered(responseData);
        }
    }

    /**
     * Order matters here. The language and lookup maps are set first. addWidgets must run before
     * isOldAccLogin and the migration checks, because those paths build dialogs that call
     * refresh(), which writes to the views addWidgets looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mychangi, container, false);
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }

        mapCountry = Helpers.getHashMapValueOfCountry(local);
        mapNationality = Helpers.getHashMapValueOfNationality(local);

        mapCountryCR = Helpers.getHashMapValueOfCountryCR(local);
        mapNationalityCR = Helpers.getHashMapValueOfNationalityCR(local);

        if (ANDROID_ID.equals("")) {
            ANDROID_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Both the logout button of showEvveRiaDialog and the session-expiry branch of
        // showErrorDialog use evdeNorManager, so it is obtained before any dialog can be built.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
        addWidgets(view);
        isOldAccLogin();
        // CR state 1 together with the CR flow-change flag brings up the type 2 dialog. Building
        // that dialog clears the CR login and the flag at once (see showEvveRiaDialog), so later
        // checks find the condition false.
        if (Prefs.getCRLogin() == 1 && Prefs.getCR_FLOW_CHANGED()) {
            showEvveRiaDialog(getString(R.string.ChangiRewards), local.getNameLocalized(CROldLoginString), 2);
        }
        // In the same way, a stored ISC account other than "null" plus the ISC flow-change flag
        // brings up the type 3 dialog, whose construction clears the account and the flag.
        if (Prefs.getISC_FLOW_CHANGED() && !Prefs.getPrefSIShopAccount().equalsIgnoreCase("null")) {
            showEvveRiaDialog(getString(R.string.iShopChangi), local.getNameLocalized(CROldLoginString), 3);
        }
        return view;
    }

    /**
     * Looks up every view, fills labels from cached Prefs values, wires the click handlers, then
     * fills the header from the cached login. The CR requests started here only update the label,
     * because gotoCR is false.
     */
    private void addWidgets(View view) {
        // This application context is what AccountDataHandler receives in isOldAccLogin,
        // showEvveRiaDialog and saveAccountDetail.
        context = getActivity().getApplicationContext();
        imageLoader = ImageLoader.getInstance();
        layout_MyFavourite = (RelativeLayout) view.findViewById(R.id.layout_MyFavourite);
        layout_MyFlight = (RelativeLayout) view.findViewById(R.id.layout_MyFlight);
        layout_ChangiReward = (RelativeLayout) view.findViewById(R.id.layout_ChangiRewardPoints);
        title = (TextView) view.findViewById(R.id.lblTopbar);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        txtCRMaintenanceMsg = (TextView) view.findViewById(R.id.txtCRMaintenanceMsg);
        txtCRMaintenanceMsg.setVisibility(View.GONE);
        tvCR = (TextView) view.findViewById(R.id.tvCR);
        txtCR = (TextView) view.findViewById(R.id.tvChangiRewards);
        tviShopChangi = (TextView) view.findViewById(R.id.tviShopChangi);
        layout_ishopChangi = (RelativeLayout) view.findViewById(R.id.layout_iShopChangiPoints);
        layout_MyAccount = (RelativeLayout) view.findViewById(R.id.layout_MyAccount);
        layout_MySetting = (RelativeLayout) view.findViewById(R.id.layout_MySetting);
        layout_MyLibrary = (RelativeLayout) view.findViewById(R.id.layout_MyLibrary);
        ivChangiReward = (ImageView) view.findViewById(R.id.ivChangiReward);
        iscTimeStamp = (TextView) view.findViewById(R.id.iscTimeStamp);

        iscTimeStamp.setText(Prefs.getIshopTimeStamp());

        iscTimeStamp.setVisibility(View.INVISIBLE);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        // The CR login state decides the points label. State 1 shows cached points and asks for
        // fresh points without a progress indicator. State 2 shows cached points and reloads the
        // detail through RefreshCRDetail. Any other value hides the label. Setting gotoCR false
        // first keeps the response from opening a screen.
        if (Prefs.getCRLogin() == 1) {
            layout_ChangiReward.setVisibility(View.VISIBLE);
            txtCR.setVisibility(View.VISIBLE);
            txtCR.setText(Prefs.getCRPoints() + " " + getActivity().getResources().getString(R.string.Points));
            gotoCR = false;

            // On a new fragment instance isCRMaintenance still holds its initial false, so the
            // request goes out. The maintenance state is fetched later by callMaintenanceMsgForCR
            // from onResume and refresh.
            if (!CheckCRMaintenanceMsg(isCRMaintenance)) {
                WSHelper wsHelper = new WSHelper("LoginChangi");
                wsHelper.getChangiRewardPoints(new WSListenerImpl(getActivity()), Prefs.getCRCardNumber(), false);
            }


        } else if (Prefs.getCRLogin() == 2) {
            layout_ChangiReward.setVisibility(View.VISIBLE);
            txtCR.setVisibility(View.VISIBLE);
            txtCR.setText(Prefs.getCRPoints() + " " + getActivity().getResources().getString(R.string.Points));
            RefreshCRDetail();
        } else {
            txtCR.setVisibility(View.GONE);
        }

        Log.d("IShopRefresh", "initail >>> " + Prefs.getIshopChangiPoints() + "");
        // The ready-order count is stored as a string, with "null" meaning no ISC data. "0" and
        // "1" take the singular OrderReady text and any other value takes the plural, so "3" gives
        // "3 " plus OrdersReady.
        if (Prefs.getIshopChangiPoints() != null && !Prefs.getIshopChangiPoints().equals("null")) {
            layout_ishopChangi.setVisibility(View.VISIBLE);

            String strReadyItem = Prefs.getIshopChangiPoints();
            if (!strReadyItem.equals("1") && !strReadyItem.equals("0")) {
                strReadyItem = strReadyItem + " " + getActivity().getResources().getString(R.string.OrdersReady);
            } else {
                strReadyItem = strReadyItem + " " + getActivity().getResources().getString(R.string.OrderReady);
            }

            tviShopChangi.setVisibility(View.VISIBLE);
            tviShopChangi.setText(strReadyItem);

        } else {
            tviShopChangi.setVisibility(View.GONE);

        }

        txtMyFavCount = (TextView) view.findViewById(R.id.txtMyFavCount);
        if (Main.myFavouriteCount == 0) {
            txtMyFavCount.setVisibility(View.GONE);
        } else {
            txtMyFavCount.setVisibility(View.GONE);
            txtMyFavCount.setText("" + Main.myFavouriteCount);
        }

        txtMyFlightCount = (TextView) view.findViewById(R.id.txtMyFlightCount);
        if (Main.myFlightCount == 0) {
            txtMyFlightCount.setVisibility(View.GONE);
        } else {
            txtMyFlightCount.setVisibility(View.GONE);
            txtMyFlightCount.setText("" + Main.myFlightCount);
        }

        title.setText(local.getNameLocalized(getActivity().getResources().getString(R.string.MyChangi)));
        tvLogin.setText(local.getNameLocalized("Log in with your EvveRia ID"));

        tvLogin.setOnClickListener(new onLogInClicked());
        layout_MyFlight.setOnClickListener(new onMyFlightClick());
        layout_MyFavourite.setOnClickListener(new OnMyFavouriteClick());
        layout_ChangiReward.setOnClickListener(new OnChangiRewardClicked());
        layout_ishopChangi.setOnClickListener(new OniShopChangiClicked());
        layout_MyAccount.setOnClickListener(new onChangiAccountClicked());
        layout_MySetting.setOnClickListener(new onSettingsClick());
        layout_MyLibrary.setOnClickListener(new onMyLibraryClick());

        view.findViewById(R.id.tvTermofService).setOnClickListener(new onTermofServiceClick());
        view.findViewById(R.id.tvPolicy).setOnClickListener(new onPolicyClick());

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);

        // Routes the same way as onLogInClicked. Without a common login it opens the login page
        // and records a login action; with one it opens AccountUpdateFragment.
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (isCommonLogined()) {
                    case 0:
                        GoToCommonLoginPage("MyChangiFragment");

                        HashMap<String, Object> contextDataESLA = new HashMap<String, Object>();
                        contextDataESLA.put("s.evar3", "Log in with your EvveRia ID");
                        contextDataESLA.put("s.prop3", "Log in with your EvveRia ID");
                        Analytics.trackAction("s.event1", contextDataESLA);
                        break;

                    case 1:
                        AccountUpdateFragment accountUpdateFragment = AccountUpdateFragment.newInstance(MyChangiFragment.this);
                        FragmentTransaction mychangiAccFragTransaction = getFragmentManager().beginTransaction();


                        mychangiAccFragTransaction.replace(R.id.myflight, accountUpdateFragment);
                        mychangiAccFragTransaction.addToBackStack(null);
                        mychangiAccFragTransaction.commitAllowingStateLoss();
                        break;
                }

            }
        });
        // A cached login fills the header at once, before any network call. The email is shown
        // only when both names are empty. Otherwise the names are joined with a space, so a first
        // name "Ann" with an empty last name gives "Ann ".
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            Account account = getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            if (account.getFirstName().equalsIgnoreCase("") && account.getLastName().equalsIgnoreCase("")) {
                tvLogin.setText(account.getEmail());
            } else {
                tvLogin.setText(account.getFirstName() + " " + account.getLastName());
            }

            // A null or empty image field leaves the default profile drawable in place.
            if (account.getImg() != null && account.getImg().length() > 0) {
                setProfileImage(account.getImg());
            }
            fireCustomerIDSync(account);

        } else {
            tvLogin.setText(local.getNameLocalized("Log in with your EvveRia ID"));
        }

    }

    /**
     * Sends the username, hashed by Helpers.doSHA256, to the Adobe Visitor service under a fixed
     * identifier key, with the authenticated state. The same hash is also logged. It runs each
     * time addWidgets finds a cached login.
     */
    private void fireCustomerIDSync(Account account) {
        Map<String, String> identifiers = new HashMap<String, String>();
        identifiers.put("changiairportcustomer", Helpers.doSHA256(account.getName()));

        Visitor.syncIdentifiers(identifiers, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
        Log.e("changiairportcustomer", Helpers.doSHA256(account.getName()));


    }

    /**
     * Asks the server whether the value is linked. The type is kept in the listener so
     * onCheckLinkSite knows what to load next: "email" leads to the ISC transactions and
     * "member_id" to the CR detail.
     */
    private void linkedAcc(String memberValue, String type) {
        WSHelper wsHelper = new WSHelper(CHECK_LINK);
        wsHelper.callCheckLinedSite(new WSListenerImpl(getActivity(), type), memberValue, type, LANGUAGE);

    }

    /**
     * Sets gotoCR true before the request so that the detail response opens a screen rather than
     * only updating the label. The call shows progress. RefreshCRDetail sends the same request
     * with a "Refresh#" prefixed tag and gotoCR false.
     */
    private void getChangiRewardsDetail() {
        gotoCR = true;
        WSHelper wsHelper = new WSHelper("changi-rewards-detail/");
        wsHelper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
    }

    /**
     * Requests the ISC transactions with progress shown. The language code here is "en-US" or
     * "zh-CN", not the LANGUAGE value.
     */
    private void getIShopChangiDetail() {
        WSHelper wsHelper = new WSHelper("ishopchangi-transaction-api/?");
        wsHelper.getISCTransaction(new WSListenerImpl(getActivity()), true, (LocalizationHelper.isEnglish() ? "en-US" : "zh-CN"), 1);
        // Marks the orders data as coming from the EvveRia transaction call.
        isISCOldFlow = false;
    }

    /**
     * Receives the web responses started by this fragment and writes the results into the outer
     * fragment's views and Prefs. The constructor chosen sets the follow-up. The type form marks
     * link checks. Only the isCR form sets isChecked, which lets onDeviceUserDetailsReceived
     * continue into the CR flow (isCR true) or the ISC flow (false).
     */
    private class WSListenerImpl extends WSListener {
        boolean isCR = false;
        boolean isChecked = false;
        private String type = "";

        public WSListenerImpl(Context ctx) {
            super(ctx);
        }

        public WSListenerImpl(Context ctx, String type) {
            super(ctx);
            this.type = type;
        }

        public WSListenerImpl(Context ctx, boolean isCR) {
            super(ctx);
            this.isCR = isCR;
            isChecked = true;

        }

        /**
         * Stores the raw maintenance JSON and its status, then applies it to the CR row. Status 1
         * means maintenance, and any other value clears it. A null response or a parse failure
         * leaves isCRMaintenance as it was.
         */
        @Override
        public void onGetMaintenanceMsgForCR(String mainJson) {
            super.onGetMaintenanceMsgForCR(mainJson);
            int status = 0;
            if (mainJson != null) {
                JSONObject jsonst = null;
                try {
                    jsonst = new JSONObject(mainJson);
                    status = jsonst.getInt("status");
                    Prefs.setCRMaintenanceStatus(status);
                    Prefs.setCRMaintenanceMsg(mainJson);
                    if (status == 1) {
                        isCRMaintenance = true;
                    } else {
                        isCRMaintenance = false;
                    }
                    CheckCRMaintenanceMsg(isCRMaintenance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Opens the trips screen whatever the maintenance status is, after saving the status and
         * raw JSON in Prefs; a parse failure only skips the save. The back stack entry is named
         * "MyTripsFragment", matching the offline path in onMyFlightClick.
         */
        @Override
        public void onGetMaintenanceMsgFlight(String mainJson) {
            super.onGetMaintenanceMsgFlight(mainJson);
            int status = 0;
            JSONObject jsonst = null;
            try {
                jsonst = new JSONObject(mainJson);
                status = jsonst.getInt("status");
                Prefs.setFlightMaintenanceStatus(status);
                Prefs.setFlightMaintenanceMsg(mainJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FlurryHelper.sendFlurryMyChangiPageClickEvent("My Trips");
            myflight = true;

            fra1 = new MyFlightMainFragment();


            FragmentTransaction flightFragmentTransaction = getFragmentManager().beginTransaction();

            flightFragmentTransaction.replace(R.id.myflight, fra1);
            flightFragmentTransaction.addToBackStack("MyTripsFragment");
            flightFragmentTransaction.commit();
        }

        /**
         * Caches the raw payload first. CheckForISC and ISCForActiveUser call this method directly
         * with the cached string when there is no connection, so the cache must be written here.
         */
        @Override
        public void onGetPurchasedData(String result) {
            super.onGetPurchasedData(result);
            int ISCTotalCount = 0;
            Prefs.setiShopOfflineData(result);
            Log.d("RefreshMyChangi", "ISC purchase detail ----> " + result);
            if (ishopRefresh) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray results = jsonObject.getJSONArray("results");
                    // In the in-place branch, the label and the alert count change only when the
                    // result count exceeds the stored count. With a stored "2", 3 results update
                    // the label and add one alert. With no stored count ("null"), every response
                    // updates them.
                    if (Prefs.getIshopChangiPoints() != null && !Prefs.getIshopChangiPoints().equals("null")) {
                        if (results.length() > Integer.parseInt(Prefs.getIshopChangiPoints())) {
                            String txtReadyItem = "";
                            if (results.length() <= 1) {
                                txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrderReady);
                            } else {
                                txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrdersReady);
                            }
                            tviShopChangi.setVisibility(View.VISIBLE);
                            tviShopChangi.setText(txtReadyItem);
                            Main.alertCount++;
                            Main.setAlertCount();
                        }
                    } else {
                        String txtReadyItem = "";
                        if (results.length() <= 1) {
                            txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrderReady);
                        } else {
                            txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrdersReady);
                        }
                        tviShopChangi.setVisibility(View.VISIBLE);
                        tviShopChangi.setText(txtReadyItem);
                        Main.alertCount++;
                        Main.setAlertCount();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {


                // total_count is optional and defaults to 0. The label follows the results array
                // length: 0 or 1 takes OrderReady, and more takes OrdersReady. The orders screen
                // below opens even if this parsing fails.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("total_count"))
                        ISCTotalCount = jsonObject.getInt("total_count");
                    JSONArray results = jsonObject.getJSONArray("results");
                    String txtReadyItem = "";
                    if (results.length() <= 1) {
                        txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrderReady);
                    } else {
                        txtReadyItem = results.length() + " " + getActivity().getResources().getString(R.string.OrdersReady);
                    }
                    tviShopChangi.setVisibility(View.VISIBLE);
                    tviShopChangi.setText(txtReadyItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The fragment receives the raw payload as "DATA", the source flag and the total
                // count. commitAllowingStateLoss lets the transaction go through even if the
                // response arrives after the activity has saved its state.
                IShopChangiLogginedFragemnt iShopChangiLogginedFragemnt = new IShopChangiLogginedFragemnt();
                Bundle bundle = new Bundle();
                bundle.putString("DATA", result);
                bundle.putBoolean("isISCOldFlow", isISCOldFlow);
                bundle.putInt("TotalCount", ISCTotalCount);
                iShopChangiLogginedFragemnt.setArguments(bundle);
                FragmentTransaction iShopChangiLogginedFragemntTransaction = getFragmentManager().beginTransaction();

                iShopChangiLogginedFragemntTransaction.replace(R.id.myflight, iShopChangiLogginedFragemnt);
                iShopChangiLogginedFragemntTransaction.addToBackStack(null);
                iShopChangiLogginedFragemntTransaction.commitAllowingStateLoss();

            }
        }

        /**
         * Points response of the older CR login, state 1. gointoDetail reads gotoCR to choose
         * between opening ChangiRewardsDetailFragment and only updating the label.
         */
        @Override
        public void onChangiRewardReceived(String result) {
            super.onChangiRewardReceived(result);
            gointoDetail(result, new ChangiRewardsDetailFragment(), 1);
        }

        /**
         * Saves the raw response as the common login, then re-parses it, which refreshes
         * isActiveUser and the link flags in Prefs. The branches below depend on that re-parse
         * coming first. A null result changes nothing.
         */
        @Override
        public void onDeviceUserDetailsReceived(String result) {
            super.onDeviceUserDetailsReceived(result);
            if (result != null) {
                Prefs.setCommonLoginDetails(result);
                Log.d("RefreshMyChangi", "User detail ----> " + result);
                try {
                    Account account = getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                    if (account.getFirstName().equalsIgnoreCase("") && account.getLastName().equalsIgnoreCase("")) {
                        tvLogin.setText(account.getEmail());
                    } else {
                        tvLogin.setText(account.getFirstName() + " " + account.getLastName());
                    }

                    if (account.getImg() != null && account.getImg().length() > 0) {
                        setProfileImage(account.getImg());
                    }
                    // isChecked is set only by the isCR constructor, which CheckForCR and
                    // CheckForISC use when they find an inactive user. If the fresh details show
                    // the user as active, the pending CR or ISC flow resumes; otherwise an
                    // activation message is shown.
                    if (isChecked) {
                        if (isActiveUser) {
                            if (isCR) {
                                isRefresh = false;
                                CRForActiveUser();

                            } else {
                                isRefresh = false;
                                ISCForActiveUser();

                            }

                        } else {
                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia),
                                    local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."),
                                    getString(R.string.ok_button));

                        }
                    }

                    // Set only by refresh(). It reloads linked rewards and iShopChangi data in the
                    // background. State 2 marks rewards reached through the EvveRia link.
                    if (isRefresh) {
                        if (Prefs.isLinkedEvveRiaIDWithCR()) {
                            Prefs.setCRLogin(2);
                            RefreshCRDetail();
                        }
                        if (Prefs.isLinkedEvveRiaIDWithISC()) {
                            WSHelper wsHelper = new WSHelper("Refresh#ishopchangi-transaction-api/?");
                            wsHelper.getISCTransaction(new WSListenerImpl(getActivity()), false, (LocalizationHelper.isEnglish() ? "en-US" : "zh-CN"), 1);
                            isISCOldFlow = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Cached as the offline CR data that CRForActiveUser replays when there is no connection,
         * then handed to gointoDetail with state 2, the linked-account state.
         */
        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);
            Prefs.setCrOfflineData(result);

            gointoDetail(result, CRMainFragment.newInstance(MyChangiFragment.this), 2);
        }

        /**
         * Runs only while a common login exists. It caches the payload, stores the card number and
         * moves CR to state 2. The label shows "point" formatted with "#,###,###", so 1234567.0
         * becomes "1,234,567". When a "current" object exists, its total_point_expiring replaces
         * that value, so "250" shows "250", and an empty or unreadable value shows "0".
         */
        @Override
        public void onChangiRewardsPointRefresh(String result, String header) {
            super.onChangiRewardsPointRefresh(result, header);
            Log.d("RefreshMyChangi", "CR detail ----> " + result);
            if (isCommonLogined() == 1) {
                try {
                    Prefs.setCrOfflineData(result);

                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("results");
                    Prefs.setCRCardNumber(jsonObject.getString("card_number"));
                    Prefs.setCRLogin(2);
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    // The double goes through String and Float before DecimalFormat, and a missing
                    // "point" formats as "0". The pattern has no fraction digits and rounds
                    // half-even, so 1234.5 shows "1,234".
                    String point = formatter.format(Float.parseFloat(jsonObject.has("point") ? String.valueOf(jsonObject.getDouble("point")) : "0"));
                    String totalPointExpire = "";
                    String strWithoutHoldingPoints = "";
                    String strExpiredDate = "";
                    if (jsonObject.has("current")) {
                        String currentPoint = jsonObject.getString("current");
                        try {
                            JSONObject jsonCurrent = new JSONObject(currentPoint);
                            strWithoutHoldingPoints = jsonCurrent.getString("without_holding_points");
                            totalPointExpire = jsonCurrent.getString("total_point_expiring");
                            strExpiredDate = jsonCurrent.getString("expired_date");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        point = formatter.format(Float.parseFloat(totalPointExpire == null || totalPointExpire.equals("") ? "0" : totalPointExpire));
                    }
                    Prefs.setCRPoints(point);
                    txtCR.setVisibility(View.VISIBLE);
                    txtCR.setText(point + " " + getActivity().getResources().getString(R.string.Points));
                    CheckCRMaintenanceMsg(isCRMaintenance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onIShopChangiDataRefresh(String result, String header) {
            super.onIShopChangiDataRefresh(result, header);
            Log.d("RefreshMyChangi", "ISC detail ----> " + result);
            // Processed only while a EvveRia login exists. The raw payload is cached first so
            // the offline paths can replay it.
            if (isCommonLogined() == 1) {
                try {
                    Prefs.setiShopOfflineData(result);

                    JSONObject jsonResult = new JSONObject(result);
                    JSONArray jsonResults = jsonResult.getJSONArray("results");

                    // readyitem gets one entry for each ready direction, so an order ready on both
                    // its arrival and its departure side is counted twice.
                    ArrayList<HashMap<String, String>> readyitem = new ArrayList<>();

                    for (int i = 0; i < jsonResults.length(); i++) {
                        JSONObject jsonObject = jsonResults.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // The alert rows below are keyed by the order's number.
                        map.put("OrderNo", jsonObject.getString("order_no"));
                        String departureFlightNo = "", aArrrivalFlightNo = "", aDate = "", dDate = "", strTime = "";
                        try {
                            JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("flight").toString());
                            // Only flight entries with a non-empty collection_date are used. A "D"
                            // entry supplies the departure flight and date, and an "A" entry
                            // supplies the arrival ones. Every such entry overwrites strTime and
                            // TimeToCheck, so the last qualifying entry sets the time checked for
                            // both directions. A parse failure keeps the values read so far.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                String collectionDate = jsonObject1.getString("collection_date");
                                String flightType = jsonObject1.getString("flight_type");
                                if (!collectionDate.equalsIgnoreCase("")) {
                                    if (flightType.equals("D")) {
                                        departureFlightNo = jsonObject1.getString("flight_number");
                                        dDate = collectionDate;

                                    }

                                    if (flightType.equals("A")) {
                                        aArrrivalFlightNo = jsonObject1.getString("flight_number");
                                        aDate = collectionDate;
                                    }

                                    if (jsonObject1.has("collection_date") && jsonObject1.has("flight_time")) {
                                        strTime = jsonObject1.getString("collection_date") + jsonObject1.getString("flight_time");
                                        map.put("TimeToCheck", strTime);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A new alerts handler is created for each order. Each status is compared
                        // without case against "ready" and against a second literal, and either
                        // match makes that direction ready.
                        String orderStatusArrival = IShopChangiLogginedFragemnt.orderStatus(jsonObject.getString("order_status_arrival"));
                        String orderStatusDeparture = IShopChangiLogginedFragemnt.orderStatus(jsonObject.getString("order_status_departure"));
                        IShopChangiAlertsHandler iShopChangiAlertsHandler = new IShopChangiAlertsHandler(getActivity());


                        if (orderStatusArrival.equalsIgnoreCase("ready") || orderStatusArrival.equalsIgnoreCase("可以领取")) {
                            readyitem.add(map);


                            // strTime and TimeToCheck are set together, so a non-empty strTime
                            // means the map lookups below are not null. A ready order without any
                            // collection time is counted but raises no alert.
                            if (!strTime.equalsIgnoreCase("")) {
                                // Below 90, an existing row whose getNineteenminalert value is
                                // empty gets both alert fields set and adds one alert. A missing
                                // row is inserted with both fields "1" and also adds one. A row
                                // already marked adds nothing, so repeated refreshes do not count
                                // it again.
                                if (CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) < 90) {
                                    if (iShopChangiAlertsHandler.isInDatabase(map.get("OrderNo").toString(),
                                            aArrrivalFlightNo, aDate, strTime)) {
                                        if (iShopChangiAlertsHandler.getNineteenminalert(map.get("OrderNo").toString(),
                                                aArrrivalFlightNo, aDate, strTime).equalsIgnoreCase("")) {
                                            iShopChangiAlertsHandler.setNineteenminalert(map.get("OrderNo").toString(),
                                                    aArrrivalFlightNo, aDate, strTime);
                                            iShopChangiAlertsHandler.setThreehouralert(map.get("OrderNo").toString(),
                                                    aArrrivalFlightNo, aDate, strTime);
                                            Main.alertCount++;
                                        }
                                    } else {
                                        iShopChangiAlertsHandler.addIShopAlert(map.get("OrderNo").toString(),
                                                aArrrivalFlightNo, aDate, strTime, "1", "1");
                                        Main.alertCount++;
                                    }
                                } else if (CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) < 180) {
                                    // From 90 up to 179, only the three-hour field is checked or
                                    // set. A new row gets "1" and "", so the first-tier check can
                                    // still find its field empty later.
                                    if (iShopChangiAlertsHandler.isInDatabase(map.get("OrderNo").toString(),
                                            aArrrivalFlightNo, aDate, strTime)) {
                                        if (iShopChangiAlertsHandler.getThreeHourAlerts(map.get("OrderNo").toString(),
                                                aArrrivalFlightNo, aDate, strTime).equalsIgnoreCase("")) {
                                            iShopChangiAlertsHandler.setThreehouralert(map.get("OrderNo").toString(),
                                                    aArrrivalFlightNo, aDate, strTime);
                                            Main.alertCount++;

                                        }

                                    } else {
                                        iShopChangiAlertsHandler.addIShopAlert(map.get("OrderNo").toString(),
                                                aArrrivalFlightNo, aDate, strTime, "1", "");
                                        Main.alertCount++;
                                    }

                                }
                            }

                        }


                        // The departure side repeats the same two tiers with the departure flight
                        // number and date, keyed on the same order number and time.
                        if (orderStatusDeparture.equalsIgnoreCase("ready") || orderStatusDeparture.equalsIgnoreCase("可以领取")) {
                            readyitem.add(map);
                            if (!strTime.equalsIgnoreCase("")) {
                                if (CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) < 90) {
                                    if (iShopChangiAlertsHandler.isInDatabase(map.get("OrderNo").toString(),
                                            departureFlightNo, dDate, strTime)) {
                                        if (iShopChangiAlertsHandler.getNineteenminalert(map.get("OrderNo").toString(),
                                                departureFlightNo, dDate, strTime).equalsIgnoreCase("")) {
                                            iShopChangiAlertsHandler.setNineteenminalert(map.get("OrderNo").toString(),
                                                    departureFlightNo, dDate, strTime);
                                            iShopChangiAlertsHandler.setThreehouralert(map.get("OrderNo").toString(),
                                                    departureFlightNo, dDate, strTime);
                                            Main.alertCount++;

                                        }
                                    } else {
                                        iShopChangiAlertsHandler.addIShopAlert(map.get("OrderNo").toString(),
                                                departureFlightNo, dDate, strTime, "1", "1");
                                        Main.alertCount++;

                                    }
                                } else if (CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) < 180) {
                                    if (iShopChangiAlertsHandler.isInDatabase(map.get("OrderNo").toString(),
                                            departureFlightNo, dDate, strTime)) {
                                        if (iShopChangiAlertsHandler.getThreeHourAlerts(map.get("OrderNo").toString(),
                                                departureFlightNo, dDate, strTime).equalsIgnoreCase("")) {
                                            iShopChangiAlertsHandler.setThreehouralert(map.get("OrderNo").toString(),
                                                    departureFlightNo, dDate, strTime);
                                            Main.alertCount++;

                                        }

                                    } else {
                                        iShopChangiAlertsHandler.addIShopAlert(map.get("OrderNo").toString(),
                                                departureFlightNo, dDate, strTime, "1", "");
                                        Main.alertCount++;
                                    }
                                }

                            }
                        }


                    }

                    // After the loop the timestamp is stamped, the label is rewritten and the
                    // count is stored as a string. A positive count pushes Main.alertCount to the
                    // badge and then resets it to 0. With no ready orders, "0" is stored, and
                    // alertCount was not incremented in the loop.
                    IShopChangiLogginedFragemnt.setCurrentTimeStamp();
                    String txtReadyItem = "";
                    if (readyitem.size() <= 1) {
                        txtReadyItem = readyitem.size() + " " + getActivity().getResources().getString(R.string.OrderReady);
                    } else {
                        txtReadyItem = readyitem.size() + " " + getActivity().getResources().getString(R.string.OrdersReady);
                    }
                    tviShopChangi.setText(txtReadyItem);
                    tviShopChangi.setVisibility(View.VISIBLE);
                    Log.d("IShopPoint", "noti item size >>> " + readyitem.size() + "");
                    if (readyitem.size() > 0) {
                        Prefs.setIshopChangiPoints(readyitem.size() + "");
                        Main.setAlertCount();
                        Main.alertCount = 0;

                    } else {
                        Prefs.setIshopChangiPoints("0");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Any non-null registration result clears the saved retry payload, even when member_id is
         * missing. With a member_id, the link check follows and its success loads the CR detail.
         */
        @Override
        public void onCRRegisteration(String result, int responseCode) {
            super.onCRRegisteration(result, responseCode);
            if (result != null) {
                Prefs.setCRRegisterPostFailJSON("");
                String member_id = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("results");
                    if (jsonObject.has("member_id")) {
                        member_id = jsonObject.getString("member_id");
                        linkedAcc(member_id, "member_id");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            Log.d("EvveRiaID", "onCRRegisteration result >>" + result);
        }

        /**
         * The retry payload is cleared without reading the registration response, and the link
         * check uses the email of the cached login.
         */
        @Override
        public void onRegisterIShopChangi(String result, int responseCode) {
            super.onRegisterIShopChangi(result, responseCode);
            Prefs.setISCRegisterPostFailJSON("");
            Account account = getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            String email = account.getEmail();
            Log.d("evveRiaID", "check email : " + email);
            linkedAcc(email, "email");
        }

        /**
         * A non-null result counts as linked, and the type given to the listener picks the next
         * load. Any other type, including the default "", does nothing.
         */
        @Override
        public void onCheckLinkSite(String result, int responseCode) {
            super.onCheckLinkSite(result, responseCode);
            if (result != null) {
                Log.d("EvveRiaID", "CR resitere account is successfully linked.");

                if (type.equals("email")) {
                    getIShopChangiDetail();
                } else if (type.equals("member_id")) {
                    getChangiRewardsDetail();
                }
            }
        }

        /**
         * Errors are shown only while a EvveRia login exists. Otherwise they stop after the base
         * class handles them.
         */
        @Override
        public void onWSError(String httpReason, String reqTag) {
            super.onWSError(httpReason, reqTag);
            if (isCommonLogined() == 1) {
                showErrorDialog(httpReason, reqTag);
            }


        }

        /**
         * Same gating as the two-argument form; only errorResponse and reqTag are passed to
         * showErrorDialog.
         */
        @Override
        public void onWSError(String errorResponse, String statusCode, String errTitle, String reqTag) {
            super.onWSError(errorResponse, statusCode, errTitle, reqTag);
            if (isCommonLogined() == 1) {
                showErrorDialog(errorResponse, reqTag);
            }


        }
    }

    /**
     * Turns a server error into a dialog and, for some messages, a navigation or a sign-out,
     * chosen by request tag. The text comes from the "detail" field; when that field holds a JSON
     * array the last element wins, so ["A","B"] gives "B". A null response, or one without
     * "detail", leaves the message "", which falls to each tag's default.
     */
    private void showErrorDialog(String errorResponse, String reqTag) {
        final String CR_MEMBER_ALREADY_EXIST = "MEMBER ALREADY EXISTS";
        final String CR_REGISTER_TAG = "CRRegister";

        final String ISC_PRESENT_IN_DATABASE = "The email address you have entered is already in use";
        final String ISC_CONNECTION_ERROR = "The email address you have entered is already in use.";
        final String ISC_MEMBER_ALREADY_EXIST = "MEMBER ALREADY EXISTS";
        final String ISC_UNEXPECTED_ERROR = "unexpected error";

        final String CR_RE_LOGIN = "Please re-login.";
        final String CR_RE_LOGIN_USER = "re-login";

        JSONObject jsonObject = null;
        String errorMessage = "";
        int SELECTED_OPTION = 0;
        if (errorResponse != null) {
            try {
                jsonObject = new JSONObject(errorResponse);

                String detail = jsonObject.getString("detail");
                errorMessage = detail;
                if (detail != null && detail.length() > 0) {
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            errorMessage = jsonArray.get(i).toString();

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (reqTag.equalsIgnoreCase(REGISTER_ISC)) {

            // String switches match exactly and are case-sensitive, unlike the equalsIgnoreCase
            // checks elsewhere. The two "already in use" constants differ only by a final period,
            // and both lead to the same alternative-email message.
            switch (errorMessage) {
                case ISC_MEMBER_ALREADY_EXIST:
                    SELECTED_OPTION = 3;
                    break;
                case ISC_CONNECTION_ERROR:
                    SELECTED_OPTION = 2;
                    break;
                case ISC_PRESENT_IN_DATABASE:
                    SELECTED_OPTION = 1;
                    break;
                case ISC_UNEXPECTED_ERROR:
                    SELECTED_OPTION = 0;
                    break;
                default:
                    SELECTED_OPTION = -1;
                    break;
            }
            // Options 1 to 3 open the ISC link page first, so the dialog appears over it. Option 0
            // and unknown messages only show a dialog.
            switch (SELECTED_OPTION) {
                case 3:
                    errorMessage = "This account already exists. Please log in to continue.";
                    GoToISCLinkPage();

                    break;
                case 2:
                    errorMessage = "The email address you have entered has already been used. Please use an alternative email address.";
                    GoToISCLinkPage();
                    break;
                case 1:
                    errorMessage = "The email address you have entered has already been used. Please use an alternative email address.";
                    GoToISCLinkPage();
                    break;
                case 0:
                    errorMessage = "Unable to register.";
                    break;
                default:
                    errorMessage = "An error has occured. Please try again.";
                    break;
            }
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(errorMessage), getResources().getString(R.string.ok_button));
        } else if (reqTag.equalsIgnoreCase(CR_REGISTER_TAG)) {
            // For CR registration, an existing member opens the CR link page. Both re-login texts
            // clear all account data and register the device again, and the dialog then shows the
            // server's own text.
            switch (errorMessage) {
                case CR_MEMBER_ALREADY_EXIST:
                    SELECTED_OPTION = 0;
                    break;
                case CR_RE_LOGIN:
                    SELECTED_OPTION = 1;
                    break;
                case CR_RE_LOGIN_USER:
                    SELECTED_OPTION = 2;
                    break;
                default:
                    SELECTED_OPTION = -1;
                    break;
            }

            switch (SELECTED_OPTION) {
                case 0:
                    errorMessage = "This account already exists. Please log in to continue.";
                    GoToCRLinkPage();
                    break;
                case 1:
                    ClearAllAccountDetail(getActivity());
                    doDeviceRegistration(getActivity());
                    break;
                case 2:
                    ClearAllAccountDetail(getActivity());
                    doDeviceRegistration(getActivity());
                    break;
                default:
                    errorMessage = local.getNameLocalized("An error has occured. Please try again.");
                    break;
            }
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(errorMessage), getResources().getString(R.string.ok_button));

        } else if (reqTag.equalsIgnoreCase(CR_Maintenance_TAG)) {
            // errors of the maintenance message request are not shown
        } else {
            // For any other tag, the three session messages, compared without case, end the
            // session. The previous alert is dismissed before a new one is built. Then the
            // manager's user ID and login flag are cleared, local data is wiped, the device is
            // registered again, and refresh() resets the header because the login JSON is now
            // empty.
            if (errorMessage.equalsIgnoreCase("Authentication credentials were not provided.")
                    || errorMessage.equalsIgnoreCase("Please re-login")
                    || errorMessage.equalsIgnoreCase(CR_RE_LOGIN)) {
                if (customAlertDialog != null && customAlertDialog.isShowing()) {
                    customAlertDialog.dismiss();
                    customAlertDialog = null;
                }

                customAlertDialog = new AlertDialog.Builder(getActivity()).create();
                customAlertDialog.setCanceledOnTouchOutside(false);
                Helpers.showCustomErrorDialogByNayChi(customAlertDialog, getResources().getString(R.string.EvveRia), local.getNameLocalized(CR_RE_LOGIN), getResources().getString(R.string.ok_button)
                );

                evdeNorManager.unregisterUserId();
                try {
                    evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
                } catch (ValidationException e) {
                    e.printStackTrace();
                }
                ClearAllAccountDetail(getActivity());
                doDeviceRegistration(getActivity());
                refresh();
            } else {
                // All other messages go to the standard error dialog.
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMessage, null, getFragmentManager());
            }
        }
    }

    /**
     * Reloads the screen from Prefs. With a cached login and a connection, it sets isRefresh
     * before asking for user details, so the callback also reloads linked CR and ISC data.
     * Offline, isRefresh is left unchanged. Without a login, the header is reset.
     */
    public void refresh() {
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            Log.d("EvveRiaID", "refresh >> " + Prefs.getCommonLoginDetails());
            if (Helpers.checkConnection(getActivity())) {
                isRefresh = true;
                callDeviceUserDetails(false);
            }
        } else {
            tvLogin.setText(local.getNameLocalized("Log in with your EvveRia ID"));
            imgProfile.setImageResource(R.drawable.i_profile);
        }


        if (Prefs.getCRLogin() == 1 && Prefs.getCR_FLOW_CHANGED()) {
            showEvveRiaDialog(getString(R.string.ChangiRewards), local.getNameLocalized(CROldLoginString), 2);
        }
        if (Prefs.getISC_FLOW_CHANGED() && !Prefs.getPrefSIShopAccount().equalsIgnoreCase("null")) {
            showEvveRiaDialog(getString(R.string.iShopChangi), local.getNameLocalized(CROldLoginString), 3);
        }
        if (Main.myFavouriteCount == 0) {
            txtMyFavCount.setVisibility(View.GONE);
        } else {
            txtMyFavCount.setVisibility(View.GONE);
            txtMyFavCount.setText("" + Main.myFavouriteCount);
        }
        if (Main.myFlightCount == 0) {
            txtMyFlightCount.setVisibility(View.GONE);
        } else {
            txtMyFlightCount.setVisibility(View.GONE);
            txtMyFlightCount.setText("" + Main.myFlightCount);
        }

        if (Prefs.getIshopChangiPoints() != null && !Prefs.getIshopChangiPoints().equals("null")) {
            layout_ishopChangi.setVisibility(View.VISIBLE);

            String strReadyItem = Prefs.getIshopChangiPoints();
            if (!strReadyItem.equals("1") && !strReadyItem.equals("0")) {
                strReadyItem = strReadyItem + " " + getActivity().getResources().getString(R.string.OrdersReady);
            } else {
                strReadyItem = strReadyItem + " " + getActivity().getResources().getString(R.string.OrderReady);
            }

            tviShopChangi.setVisibility(View.VISIBLE);
            tviShopChangi.setText(strReadyItem);

        } else {
            tviShopChangi.setVisibility(View.GONE);

        }

        // State 1 fetches points again as addWidgets does. State 2 shows cached points only when
        // some exist, since the refresh callback reloads the detail. State 0 hides the label, and
        // other values leave it as it is.
        if (Prefs.getCRLogin() == 1) {
            layout_ChangiReward.setVisibility(View.VISIBLE);
            txtCR.setVisibility(View.VISIBLE);
            txtCR.setText(Prefs.getCRPoints() + " " + getActivity().getResources().getString(R.string.Points));
            gotoCR = false;
            if (!CheckCRMaintenanceMsg(isCRMaintenance)) {
                WSHelper wsHelper = new WSHelper("LoginChangi");
                wsHelper.getChangiRewardPoints(new WSListenerImpl(getActivity()), Prefs.getCRCardNumber(), false);
            }
        } else if (Prefs.getCRLogin() == 2) {
            if (!Prefs.getCRPoints().equalsIgnoreCase("")) {
                txtCR.setVisibility(View.VISIBLE);
                txtCR.setText(Prefs.getCRPoints() + " " + getActivity().getResources().getString(R.string.Points));
            }
        } else if (Prefs.getCRLogin() == 0) {
            txtCR.setVisibility(View.GONE);
        }

        // The maintenance request goes out last. Its callback runs CheckCRMaintenanceMsg again,
        // which can hide the label shown above.
        callMaintenanceMsgForCR();
    }

    /**
     * Reloads the CR detail quietly for the label. Nothing is sent during maintenance, and gotoCR
     * false makes gointoDetail update only the points text.
     */
    public void RefreshCRDetail() {
        if (!CheckCRMaintenanceMsg(isCRMaintenance)) {
            gotoCR = false;
            WSHelper wsHelper = new WSHelper("Refresh#changi-rewards-detail/");
            wsHelper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), false, 1, 10);
        }
    }

    /**
     * Results other than RESULT_OK are dropped before routing, so cancelled picks reach neither
     * child fragments nor the chooser. Code 101 goes to the fragment in R.id.myflight. 291 and 294
     * are this fragment's chooser codes and are submitted only while a common login exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("phyoLog", "MyChangi - OnActivityResult - " + requestCode);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 101) {
            getFragmentManager().findFragmentById(R.id.myflight).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 291 || requestCode == 294) {
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {

                // The chooser manager can be null when the result arrives, so it is rebuilt from
                // chooserType and filePath before submit.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            }

        } else {
            // Other codes are forwarded with chooserType instead of the received request code, to
            // the fragment in R.id.myflight or, if there is none, in R.id.realtabcontent. The same
            // data is then also submitted to the chooser while logged in.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.myflight);
            if (fragment == null) {
                fragment = getFragmentManager().findFragmentById(R.id.realtabcontent);
            }
            fragment.onActivityResult(chooserType, resultCode, data);
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(chooserType, data);
            }

        }
    }

    /**
     * Each resume asks for the CR maintenance state. With a cached login and a connection, it also
     * reloads user details with isRefresh false, so only the header and profile image update.
     * Offline, the views keep what addWidgets drew.
     */
    @Override
    public void onResume() {
        Log.e("OnActivityResult", "MyChangi onresume");
        super.onResume();
        callMaintenanceMsgForCR();
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            Log.d("EvveRiaID", "OnResume >> " + Prefs.getCommonLoginDetails());
            if (Helpers.checkConnection(getActivity())) {
                isRefresh = false;
                callDeviceUserDetails(false);

            }
        } else {
            tvLogin.setText(local.getNameLocalized("Log in with your EvveRia ID"));
            imgProfile.setImageResource(R.drawable.i_profile);
        }
    }

    /**
     * Applies the maintenance flag to the CR row and returns the flag unchanged, so callers can
     * use it to skip requests. In maintenance, the message comes from the cached JSON under the
     * key local.getKeyLocalized("msg"). If that read fails, the previous text stays, but the row
     * is still greyed out and the points label hidden.
     */
    private boolean CheckCRMaintenanceMsg(boolean isCRMaintenance) {
        if (isCRMaintenance) {
            try {
                JSONObject jsonObject = new JSONObject(Prefs.getCRMaintenanceMsg());
                String msg = jsonObject.getString(local.getKeyLocalized("msg"));
                txtCRMaintenanceMsg.setText(msg);

            } catch (JSONException e) {
                e.printStackTrace();


            }


            txtCRMaintenanceMsg.setVisibility(View.VISIBLE);
            ivChangiReward.setColorFilter(getResources().getColor(R.color.lightGray));
            tvCR.setTextColor(getResources().getColor(R.color.lightGray));
            txtCR.setVisibility(View.GONE);
        } else {
            txtCRMaintenanceMsg.setVisibility(View.GONE);
            ivChangiReward.setColorFilter(getActivity().getResources().getColor(R.color.cr_black_text));
            tvCR.setTextColor(getResources().getColor(R.color.cr_black_text));
            // Out of maintenance, the label is shown for login states 1 and 2; for other states
            // its visibility is left as it was.
            if (Prefs.getCRLogin() == 1) {
                txtCR.setVisibility(View.VISIBLE);
            } else if (Prefs.getCRLogin() == 2) {
                txtCR.setVisibility(View.VISIBLE);
            }
        }

        return isCRMaintenance;

    }

    /**
     * Parses a CR response, then either opens the given fragment (gotoCR true) or refreshes the
     * points label. name, card_number and rewards_tier are required, so a missing one throws and
     * nothing else happens. CR_Login is the state stored on the opening path: 1 for the older
     * login and 2 for the linked account.
     */
    private void gointoDetail(String result, Fragment fragment, int CR_Login) {
        Log.d("ChangiRewardStr", "----> " + result);
        JSONObject jsonObject = null;
        String strExpiredDate = "";

        String strName = "";
        String strCardNumber = "";
        String strPoint = "000";
        String strRewardsTier = "";
        String strAmountSpent = "";
        String strPointToNextTier = "";
        String strTotalPointsExpiring = "";

        try {
            jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("results");

            strName = jsonObject.getString("name");
            strCardNumber = jsonObject.getString("card_number");
            // A present "point" becomes the string form of a double, so 12345 gives "12345.0". An
            // absent one stays "000", which the label path formats as "0".
            strPoint = jsonObject.has("point") ? String.valueOf(jsonObject.getDouble("point")) : "000";
            strRewardsTier = jsonObject.getString("rewards_tier");

            if (gotoCR) {
                strAmountSpent = jsonObject.getString("amount_spent");
                strPointToNextTier = jsonObject.getString("point_to_next_tier");
                strExpiredDate = jsonObject.has("expired_date") ? jsonObject.getString("expired_date") : "";
                strTotalPointsExpiring = jsonObject.has("total_point_expiring") ? jsonObject.getString("total_point_expiring") : "";

                Bundle bundle = new Bundle();
                bundle.putString("name", strName);
                // Bundle keys: "points" carries amount_spent and "point" carries the point
                // balance. The expiry fields default to "", and "expired" and "barcode" are added
                // only when present.
                bundle.putString("points", strAmountSpent);
                bundle.putString("tier", strRewardsTier);
                bundle.putString("card_number", strCardNumber);
                bundle.putString("point", strPoint);
                bundle.putString("point_to_next_tier", strPointToNextTier);
                bundle.putString("expired_date", strExpiredDate);
                bundle.putString("total_point_expiring", strTotalPointsExpiring);
                if (jsonObject.has("expired")) {
                    JSONArray exp = jsonObject.getJSONArray("expired");
                    String s = exp.toString();
                    bundle.putString("expired", s);
                }

                if (jsonObject.has("barcode")) {
                    String barcode = jsonObject.getString("barcode");

                    bundle.putString("barcode", barcode);
                }
                // The card number and login state are stored before the commit, so later refreshes
                // know which CR flow is active. commit() throws if the activity has already saved
                // its state, unlike the commitAllowingStateLoss used on other paths.
                Prefs.setCRCardNumber(strCardNumber);
                Prefs.setCRLogin(CR_Login);
                fragment.setArguments(bundle);

                FragmentTransaction changiRewardsDetailFragmentTransaction = getFragmentManager().beginTransaction();
                changiRewardsDetailFragmentTransaction.replace(R.id.myflight, fragment);
                changiRewardsDetailFragmentTransaction.addToBackStack(null);
                changiRewardsDetailFragmentTransaction.commit();
            } else {// assign data to ui

                String formattedFloat = "";
                DecimalFormat formatter = new DecimalFormat("#,###,###");


                // Same formatting as onChangiRewardsPointRefresh: "12345.0" shows "12,345". The
                // formatted text is also cached as the CR points for the next addWidgets or
                // refresh.
                formattedFloat = formatter.format(Float.parseFloat(strPoint));

                Prefs.setCRPoints(formattedFloat);
                txtCR.setVisibility(View.VISIBLE);
                txtCR.setText(formattedFloat + " " + getActivity().getResources().getString(R.string.Points));
                CheckCRMaintenanceMsg(isCRMaintenance);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a flat account JSON, with email, name and timestamp keys, into the local account
     * table, then reloads the profile image. These keys differ from those read by
     * getDeviceUserDetailsJSON. Any missing key throws and skips the update entirely.
     */
    private void saveAccountDetail(String result) {

        String id = "";
        String email = "";
        String phoneNum = "";
        String nationality = "";
        String countryCode = "";
        String gender = "";
        String name = "";
        String img = "";
        String residentialCountry = "";
        String timeStamp = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            id = jsonObject.get("id").toString();
            email = jsonObject.get("email").toString();
            phoneNum = jsonObject.get("phone_num").toString();
            nationality = jsonObject.get("nationality").toString();
            countryCode = jsonObject.get("country_code").toString();
            gender = jsonObject.get("gender").toString();
            name = jsonObject.get("name").toString();
            img = jsonObject.get("img").toString();
            residentialCountry = jsonObject.get("residential_country").toString();
            timeStamp = jsonObject.get("timestamp").toString();
            Account account = new Account();
            account.setId(id);
            account.setEmail(email);
            account.setResidentialCountry(residentialCountry);
            account.setPhoneNum(phoneNum);
            account.setNationality(nationality);
            account.setCountryCode(countryCode);
            account.setGender(gender);
            account.setName(name);
            account.setImg(img);
            account.setTimestamp(timeStamp);
            AccountDataHandler accountDataHandler = new AccountDataHandler(context);
            accountDataHandler.updateAccount(account);
            setProfileImage(img);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a remote image into the header. The spinner replaces the image while it loads.
     * Success, failure and cancel all hide the spinner again, but only success replaces the
     * bitmap, so a failed load keeps the previous picture. A null URL does nothing.
     */
    public void setProfileImage(String url) {
        if (url != null) {
            imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                    imgProfile.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    loadingSpinner.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);

                    Log.d("phyo", "Image URL = " + imageUri);

                    imgProfile.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    loadingSpinner.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    loadingSpinner.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);

                }
            });
        }

    }

    /**
     * Gallery pick with request code 291. Older chooser files are cleared first. The returned
     * filePath is kept so reinitializeImageChooser can rebuild the manager if it is null when the
     * result arrives.
     */
    private void chooseImage() {
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
            Log.d("phyo", "choosen Image = path  = " + filePath);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera capture with request code 294. Unlike chooseImage, it sets no multiple-selection
     * extra and does not clear old files.
     */
    private void takePicture() {
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handling is posted to the activity's UI thread. The thumbnail file, not the full image, is
     * what gets uploaded, and a null image only logs.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (image != null) {
                    Log.i("phyo", "Chosen Image: Is not null");
                    uploadProfileImage(image.getFileThumbnail());
                } else {
                    Log.i("phyo", "Chosen Image: Is null");
                }
            }
        });
    }


    @Override
    public void onError(final String reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("phyo", "OnError: " + reason);
            }
        });
    }

    /**
     * Only the first of the chosen images is used. This call posts to the UI thread, and
     * onImageChosen then posts once more.
     */
    @Override
    public void onImagesChosen(final ChosenImages chosenImages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageChosen(chosenImages.getImage(0));
            }
        });
    }

    /**
     * Rebuilds the manager with the same extras as chooseImage for the current chooserType, and
     * restores the path saved at launch. onActivityResult calls this when the manager is null.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Compresses the image as JPEG at quality 60 and encodes it as Base64 with flag 0 (DEFAULT,
     * which wraps lines). It then sends the whole profile from the cached login together with the
     * new image. Any failure while loading or encoding returns before a request is made.
     */
    private void uploadProfileImage(String path) {
        try {
            Bitmap profileBitmap = ImageLoader.getInstance().loadImageSync("file:///" + path);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            profileBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] byte_arr = stream.toByteArray();
            base64String = Base64.encodeToString(byte_arr, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WSHelper wsHelper = new WSHelper("device_user_details/");
        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
        // Every profile field comes from the cached login JSON as last fetched, so the request
        // carries no edits of its own apart from img.
        Account account = getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        RequestParams params = new RequestParams();
        params.put("email", account.getEmail());
        params.put("username", account.getName());
        params.put("phone_num", account.getPhoneNum());
        params.put("timestamp", account.getTimestamp());
        params.put("nationality", account.getNationality());
        params.put("country_code", account.getCountryCode());
        params.put("first_name", account.getFirstName());
        params.put("last_name", account.getLastName());
        params.put("gender", account.getGender());
        params.put("residential_country", account.getResidentialCountry());
        params.put("dob", account.getDOB());
        params.put("address", account.getAddress());
        params.put("postal_code", account.getPostalCode());
        params.put("consent", Boolean.valueOf(account.getConsent()));
        params.put("img", base64String);

        wsHelper.accountUpdate(wsListener, true, LANGUAGE, params);

    }

    /**
     * Offers camera (item 0) or gallery (item 1). Without a connection, an alert is shown and
     * neither starts. Main.SHOW_BLACK_SCREEN is cleared before the dialog opens.
     */
    private void showImageChooserDialog() {
        Main.SHOW_BLACK_SCREEN = false;
        String[] itemArray = new String[]{getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, itemArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!Helpers.checkConnectionAndShowAlert(getActivity()))
                    return;


                if (which == 0) {
                    takePicture();
                } else {
                    chooseImage();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the login page when there is no common login, and the account update screen otherwise,
     * the same routing as CheckForCommonLogin.
     */
    private class onLogInClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (isCommonLogined()) {
                case 0:
                    GoToCommonLoginPage("MyChangiFragment");
                    break;

                case 1:
                    AccountUpdateFragment accountUpdateFragment = AccountUpdateFragment.newInstance(MyChangiFragment.this);
                    FragmentTransaction mychangiAccFragTransaction = getFragmentManager().beginTransaction();


                    mychangiAccFragTransaction.replace(R.id.myflight, accountUpdateFragment);
                    mychangiAccFragTransaction.addToBackStack(null);
                    mychangiAccFragTransaction.commitAllowingStateLoss();
                    break;
            }
        }
    }

    private TextView txtCRMaintenanceMsg;

    /**
     * Opens favourites in R.id.myflight, then records the tap for analytics.
     */
    private class OnMyFavouriteClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FlurryHelper.sendFlurryMyChangiPageClickEvent("My Favourites");
            MyFavouriteFragment notificationFragment = new MyFavouriteFragment();
            FragmentTransaction notificationFragTransaction = getFragmentManager().beginTransaction();


            notificationFragTransaction.replace(R.id.myflight, notificationFragment);
            notificationFragTransaction.addToBackStack(null);
            notificationFragTransaction.commit();


            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "MyFavourites");
            contextData1.put("s.prop3", "MyFavourites");
            Analytics.trackAction("s.event19", contextData1);

        }
    }

    /**
     * Uses CR_Maintenance_TAG so that showErrorDialog stays silent when this request fails.
     */
    private void callMaintenanceMsgForCR() {
        WSHelper wsHelper = new WSHelper(CR_Maintenance_TAG);
        wsHelper.getMaintenanceMsgForCR(new WSListenerImpl(getActivity()));

    }

    /**
     * Set only from the maintenance response. It starts false, so CR requests go out until a
     * response with status 1 arrives.
     */
    private boolean isCRMaintenance = false;
    private String CR_Maintenance_TAG = "CRMaintenanceMsg";

    /**
     * Set true whenever this fragment opens MyFlightMainFragment.
     */
    boolean myflight = false;

    /**
     * Online, the flight maintenance status is fetched first and its callback opens the trips
     * screen. Offline, the screen opens at once. Analytics are recorded in both cases, right after
     * the request or transaction.
     */
    private class onMyFlightClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            WSListenerImpl wsListener = new WSListenerImpl(getActivity());

            if (Helpers.checkConnection(getActivity())) {
                WSHelper wsHelper = new WSHelper("CHECKMAINTENACNE");
                wsHelper.getMaintenanceMsgForFlight(wsListener);

            } else {// when no internet connection

                FlurryHelper.sendFlurryMyChangiPageClickEvent("My Trips");
                myflight = true;

                fra1 = new MyFlightMainFragment();


                FragmentTransaction flightFragmentTransaction = getFragmentManager().beginTransaction();

                flightFragmentTransaction.replace(R.id.myflight, fra1);
                flightFragmentTransaction.addToBackStack("MyTripsFragment");
                flightFragmentTransaction.commit();

            }
            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "MyTrips");
            contextData1.put("s.prop3", "MyTrips");
            Analytics.trackAction("s.event19", contextData1);
        }
    }

    MyFlightMainFragment fra1;

    /**
     * Records the tap for analytics and hands routing to CheckForCommonLogin.
     */
    private class onChangiAccountClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "MyEvveRiaID");
            contextData1.put("s.prop3", "MyEvveRiaID");
            Analytics.trackAction("s.event19", contextData1);
            FlurryHelper.sendFlurryMyChangiPageClickEvent("My Profile");
            CheckForCommonLogin();

        }
    }

    //Common Login Fragment
    private void CheckForCommonLogin() {
        // Routes on the common-login state: 0 opens the login page with "MyChangiFragment", and 1
        // opens AccountUpdateFragment.
        switch (isCommonLogined()) {
            case 0:
                GoToCommonLoginPage("MyChangiFragment");
                break;

            case 1:
                AccountUpdateFragment accountUpdateFragment = AccountUpdateFragment.newInstance(MyChangiFragment.this);
                FragmentTransaction mychangiAccFragTransaction = getFragmentManager().beginTransaction();


                mychangiAccFragTransaction.replace(R.id.myflight, accountUpdateFragment);
                mychangiAccFragTransaction.addToBackStack(null);
                mychangiAccFragTransaction.commitAllowingStateLoss();
                break;
        }

    }

    /**
     * Both sign-out paths use this manager; onCreateView sets it before either can run.
     */
    private EvdeNorManager evdeNorManager;

    /**
     * Holds the last encoded profile image. filePath and imageChooserManager are kept between
     * launching the chooser and receiving its result.
     */
    String base64String;
    private String filePath;
    private ImageChooserManager imageChooserManager;

    //ISC Open Second Page
    private class OniShopChangiClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "iShopChangi");
            contextData1.put("s.prop3", "iShopChangi");
            Analytics.trackAction("s.event19", contextData1);
            FlurryHelper.sendFlurryMyChangiPageClickEvent("iShopChangi");
            CheckForISC();

        }
    }

    //ISC Open Second Page Logic
    private void CheckForISC() {
        // With a common login, an active user goes straight to ISCForActiveUser. An inactive one
        // fetches fresh details with progress, using the isCR false listener, whose callback
        // resumes the flow if the user is now active.
        if (isCommonLogined() == 1) {

            if (isActiveUser) {

                ISCForActiveUser();
            } else {

                WSHelper wsHelper = new WSHelper("device_user_details/");
                wsHelper.getDeviceUserDetails(new WSListenerImpl(getActivity(), false), true, LANGUAGE);
            }
        } else {
            // Without a common login, a stored older ISC account is served from cache when offline
            // or fetched again when online, marking the data as the old flow. With no stored
            // account, the common login page opens for ISC.
            if (!Prefs.getPrefSIShopAccount().equalsIgnoreCase("null")) {
                if (!Helpers.checkConnection(getActivity())) {
                    WSListenerImpl wsListener = new WSListenerImpl(getActivity());
                    wsListener.onGetPurchasedData(Prefs.getiShopOfflinedata());
                } else {
                    WSHelper wsHelper = new WSHelper("GETISHOPDATA");
                    WSListenerImpl wsListener = new WSListenerImpl(getActivity());

                    wsHelper.getPurchasedData(wsListener, Prefs.getPrefSIShopAccount(), true, (LocalizationHelper.isEnglish() ? "en-US" : "zh-CN"));
                    isISCOldFlow = true;
                }

            } else {
                CommonLoginFragment commonLoginFragment = CommonLoginFragment.newInstance(this, "IShopChangiFragment");
                FragmentTransaction commonLoginFragTransaction = getFragmentManager().beginTransaction();

                commonLoginFragTransaction.replace(R.id.myflight, commonLoginFragment);
                commonLoginFragTransaction.addToBackStack(null);
                commonLoginFragTransaction.commit();

            }
        }
    }

    /**
     * Online and linked: any saved retry payload is dropped and the transactions load. Online and
     * unlinked: a saved failed registration is resent under REGISTER_ISC, otherwise the link page
     * opens; a retry payload that does not parse does nothing. Offline: cached data is replayed
     * only when an older ISC account is stored.
     */
    private void ISCForActiveUser() {
        if (Helpers.checkConnection(getActivity())) {
            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                Prefs.setISCRegisterPostFailJSON("");
                getIShopChangiDetail();
            } else {
                String strRegFailJson = Prefs.getISCRegisterPostFailJSON();
                Log.d("EvveRiaID", "strRegFailJson >> " + strRegFailJson);
                if (strRegFailJson.equals("")) {
                    GoToISCLinkPage();
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(strRegFailJson);
                        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
                        WSHelper wsHelper = new WSHelper(REGISTER_ISC);
                        wsHelper.registerIShopChangi(wsListener, jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        } else {
            if (!Prefs.getPrefSIShopAccount().equals("null")) {
                WSListenerImpl wsListener = new WSListenerImpl(getActivity());
                wsListener.onGetPurchasedData(Prefs.getiShopOfflinedata());
            }
        }

    }

    /**
     * Mirrors ISCForActiveUser for CR, resending under the "CRRegister" tag that showErrorDialog
     * maps. Offline, it needs both a cached login and cached CR data, and opens them only when
     * linked; if either is missing, the connection alert is shown.
     */
    private void CRForActiveUser() {
        if (Helpers.checkConnection(getActivity())) {
            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                Prefs.setCRRegisterPostFailJSON("");
                getChangiRewardsDetail();
            } else {
                String strRegFailJson = Prefs.getCRRegisterPostFailJSON();
                Log.d("EvveRiaID", "strRegFailJson >> " + strRegFailJson);

                if (strRegFailJson.equals("")) {
                    GoToCRLinkPage();
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(strRegFailJson);
                        WSHelper loginWSHelper = new WSHelper("CRRegister");
                        loginWSHelper.getCRRegisteration(new WSListenerImpl(getActivity()), true, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        } else {

            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("") && !Prefs.getCrOfflineData().equalsIgnoreCase("")) {
                if (Prefs.isLinkedEvveRiaIDWithCR()) {
                    CRMainFragment changiRewardsDetailFragment = CRMainFragment.newInstance(MyChangiFragment.this);
                    gotoCR = true;
                    gointoDetail(Prefs.getCrOfflineData(), changiRewardsDetailFragment, 2);
                }
            } else {
                Helpers.checkConnectionAndShowAlert(getActivity());
            }

        }

    }

    /**
     * Opens the CR link page with the back stack name "ChangiRewardsFragment", so that entry can
     * be popped by name.
     */
    private void GoToCRLinkPage() {

        ChangiRewardsFragment changiRewardsFragment = ChangiRewardsFragment.newInstance(MyChangiFragment.this);
        FragmentTransaction changiRewardsFragmentTransaction = getFragmentManager().beginTransaction();

        changiRewardsFragmentTransaction.replace(R.id.myflight, changiRewardsFragment);
        changiRewardsFragmentTransaction.addToBackStack("ChangiRewardsFragment");
        changiRewardsFragmentTransaction.commit();
    }

    private void GoToISCLinkPage() {
        IShopChangiFragment iShopChangiFragment = IShopChangiFragment.newInstance(MyChangiFragment.this);
        FragmentTransaction iShopChangiFragmentTransaction = getFragmentManager().beginTransaction();

        iShopChangiFragmentTransaction.replace(R.id.myflight, iShopChangiFragment);
        iShopChangiFragmentTransaction.addToBackStack(null);
        iShopChangiFragmentTransaction.commit();

    }

    //open common login Page
    private void GoToCommonLoginPage(String fragName) {
        AccountLoginFragment accountLoginFragment = AccountLoginFragment.newInstance(MyChangiFragment.this, fragName);
        FragmentTransaction changiAccountFragTransaction = getFragmentManager().beginTransaction();

        changiAccountFragTransaction.replace(R.id.myflight, accountLoginFragment);
        changiAccountFragTransaction.addToBackStack(null);
        changiAccountFragTransaction.commit();
    }

    private void GoToRegisterPage(String fragName) {
        AccountRegisterFragment accountRegisterFragment = AccountRegisterFragment.newInstance(MyChangiFragment.this, fragName);
        FragmentTransaction changiAccountFragTransaction = getFragmentManager().beginTransaction();

        changiAccountFragTransaction.replace(R.id.myflight, accountRegisterFragment);
        changiAccountFragTransaction.addToBackStack(null);
        changiAccountFragTransaction.commit();
    }

    private class OnChangiRewardClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "ChangiRewards");
            contextData1.put("s.prop3", "ChangiRewards");
            Analytics.trackAction("s.event19", contextData1);
            FlurryHelper.sendFlurryMyChangiPageClickEvent("Changi Rewards");
            CheckForCR();

        }
    }

    /**
     * Taps do nothing during maintenance. Without a EvveRia login, state 0 opens the login page.
     * State 1 shows cached data when offline, or fetches points with gotoCR set. Other states do
     * nothing here.
     */
    private void CheckForCR() {
        if (!isCRMaintenance) {
            if (isCommonLogined() == 1) {
                if (isActiveUser) {
                    CRForActiveUser();
                } else {
                    WSHelper wsHelper = new WSHelper("device_user_details/");
                    wsHelper.getDeviceUserDetails(new WSListenerImpl(getActivity(), true), true, LANGUAGE);
                }
            } else {

                switch (Prefs.getCRLogin()) {

                    case 0: // no login
                        CommonLoginFragment commonLoginFragment = CommonLoginFragment.newInstance(MyChangiFragment.this, "ChangiRewardsFragment");
                        FragmentTransaction commonLoginFragTransaction = getFragmentManager().beginTransaction();

                        commonLoginFragTransaction.replace(R.id.myflight, commonLoginFragment);
                        commonLoginFragTransaction.addToBackStack(null);
                        commonLoginFragTransaction.commit();

                        break;

                    // Offline, the cached CR data is opened. An empty cache does not parse as
                    // JSON, so gointoDetail opens nothing.
                    case 1: // already login

                        if (!Helpers.checkConnection(getActivity())) {
                            gotoCR = true;
                            gointoDetail(Prefs.getCrOfflineData(), new ChangiRewardsDetailFragment(), 1);
                        } else {
                            gotoCR = true;
                            WSHelper wsHelper = new WSHelper("LoginChangi");
                            wsHelper.getChangiRewardPoints(new WSListenerImpl(getActivity()), Prefs.getCRCardNumber(), true);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Opens the notification settings screen, keeps it in fra and records the tap.
     */
    private class onSettingsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            FlurryHelper.sendFlurryMyChangiPageClickEvent("My Settings");

            fra = new NotificationFragment();


            FragmentTransaction SettingsFragmentScheduleTransaction = getFragmentManager().beginTransaction();


            SettingsFragmentScheduleTransaction.replace(R.id.myflight, fra);
            SettingsFragmentScheduleTransaction.addToBackStack(null);
            SettingsFragmentScheduleTransaction.commit();


            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "MySettings");
            contextData1.put("s.prop3", "MySettings");
            Analytics.trackAction("s.event19", contextData1);

        }
    }

    NotificationFragment fra;

    // My Library UI
    private class onMyLibraryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FlurryHelper.sendFlurryMyChangiPageClickEvent("My Library");

            MyLibraryFragment myLibraryFragment = new MyLibraryFragment();
            FragmentTransaction myLibraryFragmentTransaction = getFragmentManager().beginTransaction();


            myLibraryFragmentTransaction.replace(R.id.myflight, myLibraryFragment);
            myLibraryFragmentTransaction.addToBackStack(null);
            myLibraryFragmentTransaction.commit();

            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar3", "My Library");
            contextData1.put("s.prop3", "My Library");
            Analytics.trackAction("s.event19", contextData1);
        }
    }

    /**
     * The url is a page name handed to TemplateWebViewFragment, and the English title is passed as
     * it is.
     */
    private class onTermofServiceClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FlurryHelper.sendFlurryMyChangiPageClickEvent("Terms & Conditions");
            TemplateWebViewFragment termsAndConditions = new TemplateWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "Terms and Conditions");
            bundle.putString("url", "termsandcond.html");
            termsAndConditions.setArguments(bundle);

            FragmentTransaction termsAndConditionsTransaction = getFragmentManager().beginTransaction();


            termsAndConditionsTransaction.replace(R.id.myflight, termsAndConditions);
            termsAndConditionsTransaction.addToBackStack(null);
            termsAndConditionsTransaction.commit();

            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar18", "1");
            contextData1.put("s.prop18", "1");
            Analytics.trackAction("s.event25", contextData1);

        }
    }

    private class onPolicyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            FlurryHelper.sendFlurryMyChangiPageClickEvent("Privacy Policy");
            TemplateWebViewFragment privacyPolicy = new TemplateWebViewFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", "Privacy Policy");
            bundle1.putString("url", "policy.html");
            privacyPolicy.setArguments(bundle1);

            FragmentTransaction privacyPolicyTransaction = getFragmentManager().beginTransaction();


            privacyPolicyTransaction.replace(R.id.myflight, privacyPolicy);
            privacyPolicyTransaction.addToBackStack(null);
            privacyPolicyTransaction.commit();

            HashMap<String, Object> contextData1 = new HashMap<String, Object>();
            contextData1.put("s.evar18", "1");
            contextData1.put("s.prop18", "1");
            Analytics.trackAction("s.event25", contextData1);
        }
    }

    /**
     * When the local account table holds a row, its fields are saved to Prefs as JSON and the type
     * 1 dialog is built. Building that dialog deletes the local account at once, so this fires
     * only on the first view created after such a row exists.
     */
    private void isOldAccLogin() {
        AccountDataHandler accountDataHandler = new AccountDataHandler(context);
        if (accountDataHandler.getAccountCount() > 0) {
            JSONObject jsonObject = new JSONObject();
            Account account = accountDataHandler.getAccount();
            try {
                jsonObject.put("email", account.getEmail());
                jsonObject.put("phone_num", account.getPhoneNum());
                jsonObject.put("nationality", account.getNationality());
                jsonObject.put("country_code", account.getCountryCode());
                jsonObject.put("gender", account.getGender());
                jsonObject.put("name", account.getName());
                jsonObject.put("img", account.getImg());

                Log.d("OldAccData", ">> " + jsonObject.toString());
                Prefs.setMyChangiOldAccData(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showEvveRiaDialog(local.getNameLocalized("EvveRia ID"),
                    local.getNameLocalized("The EvveRia ID enables you to connect and transact on Changi Airport's digital portals conveniently with just one username and password.\n\nCreate your EvveRia ID now and link your ID with your existing (if applicable) iShopChangi or Changi Rewards account!"), 1);

        }
    }

    /**
     * The plain listener leaves isChecked false, so the response only updates the header, plus the
     * linked reloads when isRefresh is set.
     */
    private void callDeviceUserDetails(boolean showProgress) {
        WSHelper wsHelper = new WSHelper("device_user_details/");
        wsHelper.getDeviceUserDetails(new WSListenerImpl(getActivity()), showProgress, LANGUAGE);
    }

    /**
     * Shows the migration dialog: type 1 for the general account, 2 for CR and 3 for ISC. Each
     * type's clean-up runs while the dialog is being built, before any button is tapped, and ends
     * with refresh(). The dialog cannot be cancelled, so one of its three buttons must close it.
     */
    private void showEvveRiaDialog(String title, String content, final int type) {
        if (myChangiDialog != null && myChangiDialog.isShowing()) {
            myChangiDialog.dismiss();
            myChangiDialog = null;
        }
        myChangiDialog = new Dialog(getActivity());

        myChangiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.dialog_evveria_id, null, false);
        TextView tvMessage = (TextView) titleView.findViewById(R.id.tvMessage);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.tvTitle);

        tvTitle.setText(title);
        tvMessage.setText(content);

        Button btnRegister = (Button) titleView.findViewById(R.id.btnRegister);
        btnRegister.setText(local.getNameLocalized("Create your EvveRia ID"));
        btnRegister.setAllCaps(false);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myChangiDialog.dismiss();
                // Register and login pass "MyChangiFragment" for type 1 and
                // "ChangiRewardsFragment" for both types 2 and 3.
                if (type == 1) {
                    GoToRegisterPage("MyChangiFragment");
                } else {
                    GoToRegisterPage("ChangiRewardsFragment");
                }
            }
        });
        Button btnLogin = (Button) titleView.findViewById(R.id.btnLogin);
        btnLogin.setText(local.getNameLocalized("Log in with your existing EvveRia ID"));
        btnLogin.setAllCaps(false);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myChangiDialog.dismiss();
                if (type == 1) {
                    GoToCommonLoginPage("MyChangiFragment");
                } else {
                    GoToCommonLoginPage("ChangiRewardsFragment");
                }
            }
        });
        Button btnLogout = (Button) titleView.findViewById(R.id.btnLogout);


        // The third button reads "Log out" for type 1 and "Close" for the others, both passed
        // through local.getNameLocalized.
        if (type == 1) {
            btnLogout.setText(local.getNameLocalized("Log out"));
        } else {
            btnLogout.setText(local.getNameLocalized("Close"));
        }

        btnLogout.setAllCaps(false);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sign-out runs only when the button text equals exactly "Log out". It clears the
                // manager's user ID and login flag, not the login JSON in Prefs.
                if (btnLogout.getText().equals("Log out")) {
                    evdeNorManager.unregisterUserId();
                    try {
                        evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
                    } catch (ValidationException e) {
                        e.printStackTrace();
                    }
                }
                myChangiDialog.dismiss();
            }
        });

        // Type 1 deletes the local account row that isOldAccLogin read and resets the header
        // before refresh().
        if (type == 1) {
            AccountDataHandler accountDataHandler = new AccountDataHandler(context);
            accountDataHandler.deleteAccount();
            tvLogin.setText(local.getNameLocalized("Log in with your EvveRia ID"));
            imgProfile.setImageResource(R.drawable.i_profile);
            refresh();

        }
        // Type 2 clears all CR state and the CR flow flag, so the condition that brings up this
        // dialog is false at the next check.
        if (type == 2) {
            Prefs.setCRLogin(0);
            Prefs.setCrOfflineData("");
            Prefs.setCRTotalActiveEVoucher(0);
            Prefs.setCRPoints("");
            Prefs.setCRMyInformation("");
            Prefs.setCR_FLOW_CHANGED(false);

            refresh();

        }
        // Type 3 clears the ISC account, the ready count, the alert table and the ISC flow flag,
        // which has the same effect for the ISC dialog.
        if (type == 3) {
            IShopChangiAlertsHandler iShopChangiAlertsHandler = new IShopChangiAlertsHandler(getActivity());

            Prefs.setiShopOfflineData("");
            Prefs.setPrefsIshopAccount("null");
            Prefs.setIshopChangiPoints("null");
            iShopChangiAlertsHandler.clearTable();
            Prefs.setISC_FLOW_CHANGED(false);

            refresh();

        }


        myChangiDialog.setContentView(titleView);
        myChangiDialog.setCancelable(false);
        myChangiDialog.show();
    }
}
