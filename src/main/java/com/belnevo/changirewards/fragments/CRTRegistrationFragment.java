/*
 * Runs the final sign-up screen. It collects passport names and a transfer-flight count, offers a
 * fly option or a pay option (Premium or Elite tier), can apply a promo code, and for pay shows a
 * checkout view and takes a card payment through the My2c2pSDK activity before the registration is
 * posted. Submitting starts a chain of web-service calls. Each reply arrives in WSListenerImpl and
 * starts the next call: account sign-up and login when no login is saved, then CR registration and
 * a link check when the login is not yet linked, then CRT registration, a profile fetch and a
 * profile update. Price fields (memberCost, gst, paymentAmt) and promo fields (request id,
 * discount) are shared by gotoCheckOutPage, the request builders and the payment handler, so the
 * checkout must be computed before an order id is requested.
 */
package com.belnevo.changirewards.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ccpp.my2c2psdk.cores.My2c2pResponse;
import com.ccpp.my2c2psdk.cores.My2c2pSDK;
import com.ccpp.my2c2psdk.cores.My3DSActivity;
import com.google.common.base.Strings;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.changirewards.CRECardFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SocialDataHelper;
import com.belnevo.main.AppProperties;
import com.belnevo.model.Account;
import com.belnevo.views.EditTextInputLayout;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRTRegistrationFragment extends RootFragment {

    /**
     * Stores the back-stack name in TAG. Later success and error paths call popBackStack(TAG, 0),
     * which pops every entry above the entry with that name and keeps that entry.
     */
    public static CRTRegistrationFragment newInstance(final String tag) {

        CRTRegistrationFragment fragment = new CRTRegistrationFragment();
        fragment.fragment = fragment;
        fragment.TAG = tag;

        return fragment;
    }

    /*******************************************
     * Instances
     *******************************************/
    private View rootView;

    /*******************************************
     * Instances & Object
     *******************************************/
    private CRTRegistrationFragment fragment = null;
    /**
     * Back-stack name given to newInstance. Several success and error paths pop back to this entry
     * before they show a dialog or open another screen.
     */
    private String TAG = "";

    /*******************************************
     * Views
     *******************************************/

    @BindView(R.id.edGivenName)
    EditTextInputLayout edGivenName;
    @BindView(R.id.edFamilyName)
    EditTextInputLayout edFamilyName;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    @BindView(R.id.checkNoLastName)
    CheckBox checkNoLastName;
    @BindView(R.id.edDepartures)
    EditTextInputLayout edDepartures;
    @BindView(R.id.edMoreMaxDepartures)
    EditTextInputLayout edMoreMaxDepartures;
    @BindView(R.id.layoutMoreThanMaxDep)
    LinearLayout layoutMoreThanMaxDep;
    @BindView(R.id.scrollViewCRTReg)
    ScrollView scrollViewCRTReg;
    @BindView(R.id.txtPTAFindOutMore)
    TextView txtPTAFindOutMore;
    @BindView(R.id.txtFTEFindOutMore)
    TextView txtFTEFindOutMore;

    @BindView(R.id.selectFlyToEarn)
    CheckBox selectFlyToEarn;
    @BindView(R.id.selectPayToAccess)
    CheckBox selectPayToAccess;
    @BindView(R.id.selectPay)
    LinearLayout selectPay;
    @BindView(R.id.selectFly)
    LinearLayout selectFly;
    @BindView(R.id.layoutPremium)
    LinearLayout layoutPremium;
    @BindView(R.id.layoutElite)
    LinearLayout layoutElite;
    @BindView(R.id.layoutFlyPromo)
    LinearLayout layoutFlyPromo;
    @BindView(R.id.edFlyPromoCode)
    EditText edFlyPromoCode;
    @BindView(R.id.edPayPromoCode)
    EditText edPayPromoCode;
    @BindView(R.id.btnFlyPromoApply)
    Button btnFlyPromoApply;
    @BindView(R.id.btnPayPromoApply)
    Button btnPayPromoApply;
    @BindView(R.id.layoutSelectTier)
    LinearLayout layoutSelectTier;
    @BindView(R.id.selectPremium)
    CheckBox selectPremium;
    @BindView(R.id.selectElite)
    CheckBox selectElite;

    /*******************************************
     * String and Values
     *******************************************/
    private String strCRTRegJSON;
    /**
     * Registration details from the previous step, as a JSON string from the bundle key
     * "CRRegJSON". getCRRegisterApi writes extra keys back into it. The CRT body, order-id and
     * check-order builders each parse it again.
     */
    private String strCRRegJSON = "";
    /**
     * Account-profile JSON from the bundle key "OCIDRegJSON", read by RegisterAccount and
     * UpdateOCIDProfile. When it is empty, parsing throws and the exception is caught, so
     * UpdateOCIDProfile sends nothing.
     */
    private String strOCIDParam = "";
    /**
     * True when a saved login existed when the view was created. It decides whether Submit starts
     * with account sign-up, and which success and error handling runs at the end.
     */
    private boolean isOCID_LOGINED = false;
    private String device_id = "";
    /**
     * "en" or "zh-cn", chosen in onCreateView. Sent with the login, account sign-up and link-check
     * requests.
     */
    private String LANG = "";
    /**
     * Copy of the CR registration body with the password removed. BackToMyChangiPageAndShowAlert
     * saves it as the failed post when a sign-up CR registration fails.
     */
    private String REG_POST_JSON = ""; //save my resgiter crtread posting json
    /**
     * Used both as the WSHelper name for the link check and as a branch key in showErrorDialog, so
     * both uses must keep the same value.
     */
    private String CHECK_LINK="CheckLinkSite";
    /**
     * Size of the departures picker: 21 counts from "0" to "20" plus a "More than 20" entry at
     * index 21. Picking that last entry reveals the free-entry field.
     */
    private int maxNumOfDep=22;
    private boolean isNeedCRProfileGETAPI=false;
    /**
     * Static so the static BackClickWhenCheckOutPageShowing can reach them. They hold the current
     * view's layouts, are looked up in onCreateView and are set to null in onDestroyView.
     */
    private static LinearLayout layoutCheckOut;
    private static LinearLayout layoutCRTRegMain;
    /**
     * Set when the promo service accepts a code. Cleared by ResetPromoCode or by a promo error. It
     * blocks a second validation and holds back Submit while a typed code has not been applied.
     */
    private boolean isPrmoCodeApplied=false;
    /**
     * Payment result from the SDK activity, kept for createParamsToCheckOrderID and
     * CreateJSONForCRTReg. It stays null when the checkout total is zero or less, because payment
     * is then skipped.
     */
    private My2c2pResponse response=null;

    /**
     * Request code for the payment activity. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_SDK = 1;
    /**
     * Pool of decimal digits used by getRandomString.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789";

    @BindView(R.id.imgTierBanner)
    ImageView imgTierBanner;
    @BindView(R.id.txtPaymentType)
    TextView txtPaymentType;
    @BindView(R.id.txtPaymentTypePerYear)
    TextView txtPaymentTypePerYear;
    @BindView(R.id.txtMembershipCost)
    TextView txtMembershipCost;
    @BindView(R.id.txtMembershipDiscount)
    TextView txtMembershipDiscount;
    @BindView(R.id.txtGST)
    TextView txtGST;
    @BindView(R.id.txtTotal)
    TextView txtTotal;
    @BindView(R.id.btnProceed)
    TextView btnProceed;
    @BindView(R.id.layoutCRTCbeckOut)
    LinearLayout layoutCRTCbeckOut;
    @BindView(R.id.layoutCRTReg)
    LinearLayout layoutCRTReg;

    /**
     * Checkout amounts set by gotoCheckOutPage. memberCost ends as the price after discount. gst
     * is 7% of that price, rounded to cents. totalAmt is the undiscounted price plus its own GST.
     * paymentAmt is the amount actually charged.
     */
    double memberCost =0,gst=0,totalAmt=0,paymentAmt=0;

    /**
     * CR_MEMBER_ID comes from the CR registration reply and becomes the CRT body's member_id when
     * the registration JSON has none. CRT_MEMBER_ID and CRT_URL come from the CRT registration
     * reply; they feed the profile request and the welcome page.
     */
    private String  CR_MEMBER_ID="";
    private String  CRT_MEMBER_ID="";
    private String  CRT_URL="";

    /**
     * True while the checkout layout is visible. Reset by the back handler and by onDestroyView.
     */
    public  static boolean isCheckOutPageShowing=false;
    public static String PROMO_CODE="PROMO_CODE";

    private String strFamilyName = "";

    /*******************************************
     * Instances
     *******************************************/
    private boolean registerType = true;
    /**
     * isPay is true for the pay option (either tier) and false for fly. isPayElite picks Elite
     * over Premium and drives the price, the tier codes and the checkout labels.
     */
    private boolean isPay = false,isPayElite=false;

    //get promo code params
    private String Promo_Request_ID = "";
    /**
     * Promo state. onReceiveValidateCRT_PROMO fills it and ResetPromoCode clears most of it. It is
     * sent with the order-id request and in the CRT registration body.
     */
    private String Discount_Type = "";
    private String Eligible_Credit_Card = "";
    private String eligible_member_type = "";
    private String eligible_member_tier = "";
    private String partner_reference_status = "";
    private double discountValue = 0;

    /**
     * Data from the get-order-id reply. orderID becomes the payment's unique transaction code, and
     * both dates are echoed back in the check-order request.
     */
    private String orderID="";
    private String dateCreated="";
    private String dateModified="";

    /**
     * Same value as the platform's Activity.RESULT_OK (-1). Compared with the payment activity's
     * result code.
     */
    int RESULT_OK = -1;

    /*******************************************
     * Instances Override
     *******************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, then ButterKnife fills every @BindView field. All later code
        // relies on this binding having run.
        rootView = inflater.inflate(R.layout.crt_registration, null, false);
        ButterKnife.bind(this, rootView);
        // The step counter in the title is "(3/3)" when the login is already linked and "(4/4)"
        // otherwise.
        if(Prefs.isLinkedEvveRiaIDWithCR()){
            setCustomToolbar(rootView, local.getNameLocalized("SIGN UP")+" (3/3)", ContextCompat.getColor(getContext(), R.color.white));
        }else{
            setCustomToolbar(rootView, local.getNameLocalized("SIGN UP")+" (4/4)", ContextCompat.getColor(getContext(), R.color.white));
        }
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).hideMainMenu();
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity) getActivity()).hideMainMenu();

        // Looked up by hand because these fields are static and not bound. The checkout layout
        // starts hidden, so the form shows first.
        layoutCRTRegMain=rootView.findViewById(R.id.layoutCRTRegMain);
        layoutCheckOut=rootView.findViewById(R.id.layoutCheckOut);
        layoutCheckOut.setVisibility(View.GONE);

        // Any non-empty saved login counts as logged in. This value is fixed for the life of the
        // view.
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase(""))
            isOCID_LOGINED = true;
        else
            isOCID_LOGINED = false;

        if (LocalizationHelper.isEnglish())
            LANG = "en";
        else
            LANG = "zh-cn";

        // Prefills both name fields from the registration JSON. strFamilyName is kept so that
        // unchecking "no last name" can restore it. If a key is missing, the JSONException stops
        // the prefill at that point.
        Bundle bundle = getArguments();
        if (bundle != null) {
            strCRRegJSON = bundle.getString("CRRegJSON", "");
            strOCIDParam = bundle.getString("OCIDRegJSON", "");

            Timber.d("NayChi : CRT Reg page OCIDParam loaded");
            Timber.d("NayChi : CRT Reg page CRRegJSON loaded");

            try {
                JSONObject _joLogin = new JSONObject(strCRRegJSON);
                edGivenName.setText(_joLogin.getString("given_name"));
                strFamilyName=_joLogin.getString("family_name");
                edFamilyName.setText(strFamilyName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Checking the box clears and disables the family-name field and drops its error.
        // Unchecking re-enables the field and puts back the family name from the bundle, not text
        // the user typed earlier.
        checkNoLastName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {

                if (checkNoLastName.isChecked()) {
                    edFamilyName.getEditText().getText().clear();
                    edFamilyName.setEnabled(false);
                    edFamilyName.setErrorEnabled(false);
                    edFamilyName.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));

                } else {
                    edFamilyName.setEnabled(true);
                    edFamilyName.setText(strFamilyName);
                    edFamilyName.setTextColor(getActivity().getResources().getColor(R.color.gray_33));
                }

            }
        });

        // With maxNumOfDep at 22 the array is "0", "1", … "20", then "More than 20" as the last
        // entry.
        final String[] departures = new String[maxNumOfDep];
        for (int i = 0; i < departures.length; i++) {
            if(i==maxNumOfDep-1)
                departures[i]="More than 20";
            else
                departures[i] = i + "";
        }

        // Tapping the field opens the TypeChoose list instead of free typing.
        edDepartures.getEditText().setOnClickListener(new TypeChoose(departures));

        // Submit runs validation, then opens checkout for pay or starts registration for fly.
        btnSubmit.setOnClickListener(new OnSubmitClicked());

        txtPTAFindOutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayToAccess();
            }
        });

        txtFTEFindOutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFlyToEarn();
            }
        });

        // Each of the four fields gets the same message for its focus-loss check and its
        // text-change check. Both listeners branch on the field id.
        edGivenName.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(edGivenName, local.getNameLocalized("Please enter your first name as it appears in your passport.")));
        edGivenName.getEditText().addTextChangedListener(new onTextChangedListener(edGivenName, local.getNameLocalized("Please enter your first name as it appears in your passport.")));

        edFamilyName.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(edFamilyName, local.getNameLocalized("Please enter your last name as it appears in your passport.")));
        edFamilyName.getEditText().addTextChangedListener(new onTextChangedListener(edFamilyName, local.getNameLocalized("Please enter your last name as it appears in your passport.")));

        edDepartures.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(edDepartures, local.getNameLocalized("Please select the number of transfer flights you have made.")));
        edDepartures.getEditText().addTextChangedListener(new onTextChangedListener(edDepartures, local.getNameLocalized("Please select the number of transfer flights you have made.")));

        edMoreMaxDepartures.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(edMoreMaxDepartures, local.getNameLocalized("Please enter more than 20 transfer flights.")));
        edMoreMaxDepartures.getEditText().addTextChangedListener(new onTextChangedListener(edMoreMaxDepartures, local.getNameLocalized("Please enter more than 20 transfer flights.")));

        // Promo fields are plain EditTexts, so they use a separate watcher that only manages the
        // field's drawable.
        edFlyPromoCode.addTextChangedListener(new onPromoTextChangedListener(edFlyPromoCode));
        edPayPromoCode.addTextChangedListener(new onPromoTextChangedListener(edPayPromoCode));

        // The tier row starts hidden. SelectAndClickPayToAccess below shows it and selects
        // Premium, because isPayElite starts false, so pay-Premium is the default choice.
        selectPremium.setBackgroundResource(R.color.transparent);
        selectElite.setBackgroundResource(R.color.transparent);
        layoutSelectTier.setVisibility(View.GONE);

        // Premium and Elite taps set isPayElite before calling SelectTier, so later cost and
        // tier-code lookups read the new tier.
        selectPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPayElite=false;
                SelectTier(isPayElite);
            }
        });

        selectElite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPayElite=true;
                SelectTier(isPayElite);
            }
        });

        // Applies the default pay selection before any user input.
        SelectAndClickPayToAccess();

        //add underline txt view
        SpannableString content = new SpannableString(local.getNameLocalized("Find Out More"));
        // The same underlined text object is shown on both "Find Out More" links.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txtPTAFindOutMore.setText(content);
        txtFTEFindOutMore.setText(content);

        selectPayToAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAndClickPayToAccess();
            }
        });

        selectFlyToEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAndClickFlyToEarn();
            }
        });

        //form event
        btnFlyPromoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Validates only when no code is applied and the trimmed field is not empty,
                    // using the tier code "FlyClassic". Any other tap on this button does nothing.
                    if(!isPrmoCodeApplied && edFlyPromoCode.getText().toString().trim().length()>0){
                        validPromoCode(edFlyPromoCode.getText().toString().trim(),"FlyClassic");
                    }
            }
        });

        btnPayPromoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Validates against the selected pay tier. Any other tap (a code already
                    // applied, or an empty field) resets the promo state and clears the field;
                    // this is how the button's "Remove" label takes effect.
                    if(!isPrmoCodeApplied && edPayPromoCode.getText().toString().trim().length()>0){
                        validPromoCode(edPayPromoCode.getText().toString().trim(),(isPayElite?"PayElite":"PayPremium"));
                    }else {
                        ResetPromoCode();
                        edPayPromoCode.setText("");
                    }
            }
        });

        // Hides the keyboard on any touch on the form. Returning false lets the touch carry on to
        // child views and scrolling.
        layoutCRTReg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Helpers.hideKeyboard(getActivity(),v);
                return false;
            }
        });

        return rootView;
    }

    /**
     * The layout fields are static and would outlive this view, so they are cleared here.
     * BackClickWhenCheckOutPageShowing dereferences them and must not run after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCheckOutPageShowing=false;
        layoutCheckOut=null;
        layoutCRTRegMain=null;
    }


    /*******************************************
     * WebService
     *******************************************/

    private class WSListenerImpl extends WSListener {

        /**
         * Every request in this class reports to a new WSListenerImpl. Each success callback
         * starts the next step of the chain, and failures reach showErrorDialog through onWSError.
         * These two fields are set only by the three-argument constructor, which
         * getChangiRewardsDetail uses to carry a message and code to
         * onChangiRewardsDetailReceived.
         */
        private String strCRDetailErrMsg = "";
        private String strErrCode;

        public WSListenerImpl(Context context) {
            super(context);
        }

        public WSListenerImpl(Context context, String _errMsg, String _errCode) {
            super(context);
            strCRDetailErrMsg = _errMsg;
            strErrCode = _errCode;
        }

        /**
         * Runs after RegisterAccount. An empty reply ends the chain here. Otherwise the user is
         * logged in with the email and password from the registration JSON, so onLoginEvveRiaID
         * can save the new login.
         */
        @Override
        public void evveRiaIDRegisterReceived(String str) {
            super.evveRiaIDRegisterReceived(str);
            if (!str.equalsIgnoreCase("")) {
                Timber.d("NayChi : OCID Register received str >>" + str);

                FlurryHelper.sentRegisterFlurry(true,"OCID");

                JSONObject _joLogin;

                try {
                        _joLogin = new JSONObject(strCRRegJSON);

                        WSHelper helper = new WSHelper("EvveRiaID_Login");
                        helper.LoginEvveRiaID(this, _joLogin.getString("email"), _joLogin.getString("password"), LANG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Saves the login reply, deletes any locally stored account, clears the old account data
         * and builds the Account from the saved login. It then starts three separate requests:
         * e-card fetch, device registration and CR registration.
         */
        @Override
        public void onLoginEvveRiaID(String str, int responseCode) {
            super.onLoginEvveRiaID(str, responseCode);
            Timber.d("NayChi : onLogin EvveRiaID str >>" + str);

            // Must come before getDeviceUserDetailsJSON below, which reads these saved details
            // back.
            Prefs.setCommonLoginDetails(str);
            try {
                AccountDataHandler handler = new AccountDataHandler(getActivity());
                int login_count=handler.getAccountCount();

                if(login_count>0)
                    handler.deleteAccount();
            }catch (Exception e){
                e.printStackTrace();
            }

            Prefs.setMyChangiOldAccData(""); //clear my old account data

            Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

            getCRECard();
            doDeviceRegistration(account.getEmail());

            getCRRegisterApi(account); //call CR Account Registeration
        }

        /**
         * Registers the device's push token together with the account email and the saved locale,
         * which defaults to "en".
         */
        private void doDeviceRegistration(String account_email) {
            WSHelper helper = new WSHelper("DEVICEREGISTER");
            helper.deviceRegistration(new WSListenerImpl(getActivity()), "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), account_email, Prefs.getPrefs().getString("LOCAL", "en"));
        }

        /**
         * Takes results.member_id as CR_MEMBER_ID and starts the link check with it. A reply
         * without member_id ends the chain here with no dialog. Parse errors are only logged.
         */
        @Override
        public void onCRRegisteration(String str, int responseCode) {
            super.onCRRegisteration(str, responseCode);

            if (str != null) {
                FlurryHelper.sentRegisterFlurry(true,"CR");
                //sent CR Linked parameter to check with CRT...
                JSONObject _joCRInfo = null;
                try {
                    _joCRInfo = new JSONObject(str);
                    JSONObject _joResultInfo = _joCRInfo.getJSONObject("results");

                    if (_joResultInfo.has("member_id")) {
                        CR_MEMBER_ID = _joResultInfo.getString("member_id");
                        linkedCRAcc(CR_MEMBER_ID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Timber.d("NayChi : CR Registeration result >>" + str);
        }

        //checking CR ...
        private void linkedCRAcc(String member_id) {
            // Checks the link by "member_id". The reply goes to onCheckLinkSite; a failure goes to
            // showErrorDialog under CHECK_LINK.
            WSHelper helper = new WSHelper(CHECK_LINK);
            helper.callCheckLinkedSite(new WSListenerImpl(getActivity()), member_id,"member_id",LANG);
        }

        /**
         * Any non-null reply counts as linked and moves on to CRT registration. The CR_MEMBER_ID
         * stored earlier becomes the CRT body's member_id unless the registration JSON already has
         * one.
         */
        @Override
        public void onCheckLinkSite(String str, int responseCode) {
            super.onCheckLinkSite(str, responseCode);
            if(str!=null){
                Timber.d("NayChi : CR register account is successfully linked.");
                getCRTRegApi();
            }
        }


        //CRT Registration Success
        @Override
        public void onReceiveCRTRegisteration(String str) {
            // Stores the new CRT member id and requests the profile with it. When present, url is
            // kept in CRT_URL for the welcome page shown to logged-in users.
            super.onReceiveCRTRegisteration(str);

            if(str!=null){
                Timber.d("NayChi : onReceiveCRTRegisteration >> "+str);
                FlurryHelper.sentRegisterFlurry(true,"CRT");

                JSONObject _joCRTInfo=null;
                try {
                    _joCRTInfo = new JSONObject(str);
                    JSONObject _joResultInfo = _joCRTInfo.getJSONObject("results");

                    if (_joResultInfo.has("member_id")) {
                        CRT_MEMBER_ID = _joResultInfo.getString("member_id");

                        getUserInfo(CreateJSONForCRProfileToPost(CRT_MEMBER_ID)); //call GET cr acc informatiom
                    }

                    if(_joResultInfo.has("url")){
                        CRT_URL=_joResultInfo.getString("url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Saves the profile reply. In the main path it posts the account-profile update. For
         * sign-ups it then pops back to TAG and shows the thank-you alert; for logged-in users it
         * replaces the screen with the welcome page.
         */
        @Override
        public void onCRMyInformation(String str) {
            super.onCRMyInformation(str);

            if (null != str) {
                Timber.d("NayChi : Update CR MyInfo result >> " + str);
                Prefs.setCRMyInformation(str);

                if(isNeedCRProfileGETAPI){
                    isNeedCRProfileGETAPI=false;
                    getUserInfo(CreateJSONForCRProfileToPost(CRT_MEMBER_ID)); //call GET cr acc informatiom
                }else {
                    UpdateOCIDProfile(strOCIDParam); //update ocid profile

                    if (!isOCID_LOGINED) {
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack(TAG, 0);
                        }

                        ShowCRTRegSuccessAlert(isPay);
                    } else {
                        gotoCR_CRTWelcomePage();
                    }
                }

            }
        }

        /**
         * Reached only through getChangiRewardsDetail, after a CRT registration error for a
         * logged-in but unlinked user. It stores the detail reply, shows the carried message and
         * code, and opens the main rewards screen with login type 2.
         */
        @Override
        public void onChangiRewardsDetailReceived(String str) {
            super.onChangiRewardsDetailReceived(str);

                Prefs.setCrOfflineData(str);

                Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your Changi Rewards registration is successful."), getResources().getString(R.string.ok_button));

                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized(strCRDetailErrMsg), strErrCode, getString(R.string.ok_button));

                gointoDetail(str, CRMainFragment.newInstance(TAG), 2);

        }

        /**
         * Pops back to TAG, then replaces the frame with the welcome fragment, passing CRT_URL and
         * TAG. The new entry goes on the back stack with no name.
         */
        private void gotoCR_CRTWelcomePage(){
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack(TAG, 0);
            }

            FragmentTransaction removeTrans = getFragmentManager().beginTransaction();
            removeTrans.addToBackStack(null);
            removeTrans.replace(R.id.frameLayout, CR_CRTWelcome.newInstance(CRT_URL,TAG));
            removeTrans.commit();
        }

        /**
         * Sends the saved user id and the device's ANDROID_ID.
         */
        private void getCRECard(){
            WSHelper helper = new WSHelper("changi-rewards-ecard/");
            String deviceID= Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
            helper.getCRECard(new WSListenerImpl(getActivity()), true, Prefs.getUserID(), deviceID);
        }
        /**
         * Acts only when a saved login existed at view creation. "results" is optional; without it
         * the top-level object is checked. login_needed set to true empties the back stack; false
         * or absent empties it and then opens the e-card screen.
         */
        @Override
        public void onCRECard(String str) {
            super.onCRECard(str);

            Timber.d("onCRECard", "result >> " + str);

            if (isOCID_LOGINED) {

                JSONObject _joCRECard = null;
                try {

                    _joCRECard = new JSONObject(str);

                    // falls back to the top-level object when "results" is missing
                    JSONObject _joResultInfo = _joCRECard;

                    try {
                        _joResultInfo = _joCRECard.getJSONObject("results");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (_joResultInfo.has("login_needed")) {
                        if (_joResultInfo.getBoolean("login_needed")) {
                            GoToReauthenticationPage("CRMainFragment");
                        } else {
                            gotoViewCard();
                        }
                    } else {
                        gotoViewCard();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Pops once for each entry counted at the start, which leaves the back stack empty.
         */
        private void GoToReauthenticationPage(String backToPageName) {
            int fragmentstack = getFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < fragmentstack; i++) {
                getFragmentManager().popBackStack();
            }
        }

        /**
         * Empties the back stack the same way, then shows CRECardFragment under a back-stack entry
         * named after its class.
         */
        private void gotoViewCard() {

            int fragmentstack = getFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < fragmentstack; i++) {
                getFragmentManager().popBackStack();
            }

            CRECardFragment detailFragment = new CRECardFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(detailFragment.getClass().getName());
            transaction.replace(R.id.frameLayout, detailFragment);
            transaction.commit();
        }


        /**
         * Reads the promo fields from results; any missing one throws and leaves the code not
         * applied. On success, the current option's button reads "Remove", the field is locked and
         * greyed, and for pay the checkout is rebuilt so the discount enters the totals.
         * discount_value is parsed on its own, so a bad value leaves the discount at 0, as
         * ResetPromoCode set it when validation began.
         */
        @Override
        public void onReceiveValidateCRT_PROMO(String str) {
            super.onReceiveValidateCRT_PROMO(str);

            Timber.d("NayChi :validate promo >> "+str);

            JSONObject _joPROMO = null;

            try {
                _joPROMO = new JSONObject(str);
                JSONObject _joResult = _joPROMO.getJSONObject("results");

                Promo_Request_ID = _joResult.getString("request_id");
                Eligible_Credit_Card = _joResult.getString("eligible_credit_card");
                eligible_member_type = _joResult.getString("eligible_member_type");
                eligible_member_tier = _joResult.getString("eligible_membership_tier");
                partner_reference_status = _joResult.getString("partner_reference_status");

                if (isPay) {
                    btnPayPromoApply.setText(local.getNameLocalized("Remove"));
                } else {
                    btnFlyPromoApply.setText(local.getNameLocalized("Remove"));
                }

                try {
                    discountValue = Double.parseDouble(_joResult.get("discount_value").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isPrmoCodeApplied=true;
                if(isPay){
                    edPayPromoCode.setEnabled(false);
                    edPayPromoCode.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    edPayPromoCode.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                    // gotoCheckOutPage starts again from getMemberCost, so the new discount is
                    // taken off the full price and not off an already discounted one.
                    gotoCheckOutPage();
                }else {
                    edFlyPromoCode.setEnabled(false);
                    edFlyPromoCode.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    edFlyPromoCode.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            Timber.d("NayChi", "promo req ID >> " + Promo_Request_ID + " dis value " + discountValue);

        }

        /**
         * Keeps the order id and both dates, read under the keys "date_Created" and
         * "dateModified". It then starts payment for paymentAmt with the tier's description. If
         * the pay promo field holds text that was never applied, payment is held back and a prompt
         * is shown instead. The journey-complete event is sent whenever parsing succeeds.
         */
        @Override
        public void onReceiveCRTGetOrderID(String str) {
            super.onReceiveCRTGetOrderID(str);
            try {
                Timber.d("NayChi", "onReceiveCRTGetOrderID >> " + str);

                JSONObject _joResult=new JSONObject(str);
                JSONObject _joPay=_joResult.getJSONObject("results");
                orderID=_joPay.getString("order_id");
                dateCreated=_joPay.getString("date_Created");
                dateModified=_joPay.getString("dateModified");

                if(edPayPromoCode.getText().toString().trim().length()>0){
                    if(isPrmoCodeApplied){
                       requestPayment((isPayElite?"1-Year Elite Tier Membership":"1-Year Premium Tier Membership"),paymentAmt);
                    }else {
                        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Please click Apply to validate your promo code."), getResources().getString(R.string.ok_button));
                    }
                }else{
                    requestPayment((isPayElite?"1-Year Elite Tier Membership":"1-Year Premium Tier Membership"),paymentAmt);
                }

                AdobeHelper.CompleteJourney("Subscribe");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only a results value of "ok", in any letter case, moves on to Submit. Other values stop
         * here with no dialog; request errors go through onWSError.
         */
        @Override
        public void onReceiveCRTCheckOrderID(String str) {
            super.onReceiveCRTCheckOrderID(str);

            try {
                Timber.d("NayChi", "onReceiveCRTCheckOrderID >> " + str);

                JSONObject _joResult=new JSONObject(str);
                String _strResult=_joResult.getString("results");

                if(_strResult.toLowerCase().equals("ok")){ //payment is successful,so post crt reg to server
                    Submit(); //error show will be done in onWSError
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads detail and error_code from the error body. If detail is missing, the exception
         * also skips error_code, so both stay empty. A detail whose text is a JSON array is read
         * again as an array, and the loop keeps the last element: ["a","b"] gives "b". The
         * branches below test the same strings this class gives WSHelper when it starts each
         * request.
         */
        private void showErrorDialog(String error, String invokeLink) {
            JSONObject _joError;
            String errMsg = "";
            String errCode = "";
            try {
                if (error != null) {
                    _joError = new JSONObject(error);
                    errMsg = _joError.getString("detail");

                    if (errMsg!=null&&errMsg.length() > 0 && errMsg.trim().startsWith("[") && errMsg.trim().endsWith("]")) {
                        JSONArray jsonArray;
                        jsonArray = _joError.getJSONArray("detail");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            errMsg = jsonArray.get(i).toString();
                        }

                    }

                    if (_joError.has("error_code"))
                        errCode = _joError.optString("error_code");
                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Account sign-up failed, so the generic sign-up message is shown with the error code.
            if(invokeLink.equalsIgnoreCase("user/")) {

                FlurryHelper.sentRegisterFlurry(false,"OCID");

                String message = "";
                String nameLocalized = local.getNameLocalized("Your registration was unsuccessful. Please try again or contact us at +65 6595 6868. (Error 1)");
                message = local.getNameLocalized(nameLocalized);
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), message, errCode, getResources().getString(R.string.ok_button));
            }else  if (invokeLink.equalsIgnoreCase("changi-rewards-detail/") || invokeLink.equalsIgnoreCase(CHECK_LINK)) {

                // A failed detail fetch or link check is still reported as a successful
                // registration, after popping back to TAG.
                String nameLocalized = local.getNameLocalized("Your Changi Rewards registration is successful.");
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(TAG, 0);
                }
                Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), nameLocalized, getResources().getString(R.string.ok_button));
            } else if (invokeLink.equalsIgnoreCase("CRRegister")) {

                // CR registration failed. An exact "MEMBER ALREADY EXISTS" gets a log-in message
                // and anything else a generic one. BackToMyChangiPageAndShowAlert then decides the
                // back-stack handling.
                FlurryHelper.sentRegisterFlurry(false,"CR");

                String message = "";
                switch (errMsg) {
                    case "MEMBER ALREADY EXISTS":
                        message = "This account already exists. Please log in to continue.";
                        break;
                    default:
                        message = local.getNameLocalized("Your registration was unsuccessful. Please contact us at +65 6595 6868. (Error 2)");
                }
                BackToMyChangiPageAndShowAlert(message,errCode);
            }else  if (invokeLink.equalsIgnoreCase("crt-registration/")) {

                // CRT registration failed; handled three ways. Sign-up pops back to TAG first. A
                // logged-in, linked user only gets the dialog. A logged-in, unlinked user triggers
                // a detail fetch that carries the message and code onward. In every path a
                // "duplicate mobile number" detail, in any letter case, is replaced by the
                // otp_message string.
                FlurryHelper.sentRegisterFlurry(false,"CRT");

                if(!isOCID_LOGINED){ //crt signup

                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack(TAG, 0);
                    }
                    if (errMsg.equalsIgnoreCase("duplicate mobile number")) {
                            errMsg=getString(R.string.otp_message);
                            String nameLocalized = local.getNameLocalized(errMsg);
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), nameLocalized, errCode, getString(R.string.ok_button));
                    }else {
                        String nameLocalized = local.getNameLocalized("Your registration was unsuccessful. Please contact us at +65 6595 6868. (Error 3)");
                        Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), nameLocalized, errCode, getString(R.string.ok_button));
                    }

                }else { //from mychangi

                    if(Prefs.isLinkedEvveRiaIDWithCR()){ //already have cr acc with OCID
                        if (errMsg.equalsIgnoreCase("duplicate mobile number")) {
                            errMsg=getString(R.string.otp_message);
                            String nameLocalized = local.getNameLocalized(errMsg);
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), nameLocalized, errCode, getString(R.string.ok_button));
                        }else {
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your registration was unsuccessful. Please contact us at +65 6595 6868. (Error 3)"), errCode, getResources().getString(R.string.ok_button));
                        }
                    }else { //have only our old cr account,so call detail page
                       if(errMsg.equalsIgnoreCase("duplicate mobile number")){
                           errMsg=getString(R.string.otp_message);
                       }else {
                           errMsg="Your registration was unsuccessful. Please contact us at +65 6595 6868. (Error 3)";
                       }
                        getChangiRewardsDetail(errMsg,errCode);
                    }

                }
            }else  if (invokeLink.equalsIgnoreCase("crt-validate-promo/")) {
                // Clears the applied flag. The other promo fields were already cleared by
                // ResetPromoCode when validation started.
                isPrmoCodeApplied=false;
                String nameLocalized = local.getNameLocalized("This promo code is invalid. Please try again or continue with your registration.");
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(nameLocalized),errCode,getResources().getString(R.string.ok_button));
            }else {
                // Any other request: an exact "MEMBER ALREADY EXISTS" gets the log-in message, and
                // anything else goes to the standard error alert with the raw detail.
                switch (errMsg) {
                    case "MEMBER ALREADY EXISTS":
                        Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("This account already exists. Please log in to continue."),errCode,getResources().getString(R.string.ok_button));
                        break;
                    default:
                        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errMsg, errCode, local);

                }
            }
        }

        /**
         * Both onWSError overloads send the raw error and the request name to the same dialog
         * logic.
         */
        @Override
        public void onWSError(String error, String invokeLink) {
            super.onWSError(error, invokeLink);
            showErrorDialog(error, invokeLink);
        }

        @Override
        public void onWSError(String error, String invokeLink, String errTitle, String errMsg) {
            super.onWSError(error, invokeLink, errTitle, errMsg);
            showErrorDialog(error, invokeLink);
        }
    }


    /*******************************************
     * Local Methods
     *******************************************/

    private int getMemberCost(){

       // Whole-dollar tier prices, used only for pay because fly charges nothing.
       return isPayElite?399:199; //ELITE
    }

    /**
     * Highlights the chosen tier row, checks only its box and sets isPay to true for either tier.
     * The parameter hides the field of the same name, and callers pass that field.
     */
    private void SelectTier(boolean isPayElite){
        if(isPayElite){ //ELITE
            layoutPremium.setBackgroundResource(R.color.transparent);
            layoutElite.setBackgroundResource(R.drawable.rounded_crt_selected_bg);
            selectPremium.setChecked(false);
            selectElite.setChecked(true);

            selectElite.setBackgroundResource(R.color.transparent);
            isPay=true;

        }else { //PREMIUM
            layoutPremium.setBackgroundResource(R.drawable.rounded_crt_selected_bg);
            layoutElite.setBackgroundResource(R.color.transparent);
            selectPremium.setBackgroundResource(R.color.transparent);
            selectPremium.setChecked(true);
            selectElite.setChecked(false);
            isPay=true;
        }
    }

    /**
     * Highlights the pay card, shows the tier row and applies the current tier again, which sets
     * isPay.
     */
    private void SelectAndClickPayToAccess(){
        selectFly.setBackgroundResource(R.drawable.rounded_white_background_10);
        selectFlyToEarn.setChecked(false);
        selectPayToAccess.setChecked(true);
        selectPay.setBackgroundResource(R.drawable.rounded_crt_selected_bg);
        layoutSelectTier.setVisibility(View.VISIBLE);
        SelectTier(isPayElite);

    }

    /**
     * Highlights fly, hides the tier row and clears isPay. isPayElite is kept, so switching back
     * to pay restores the last tier.
     */
    private void SelectAndClickFlyToEarn(){
        selectFly.setBackgroundResource(R.drawable.rounded_crt_selected_bg);
        selectFlyToEarn.setChecked(true);
        selectPayToAccess.setChecked(false);
        selectPay.setBackgroundResource(R.drawable.rounded_white_background_10);
        layoutSelectTier.setVisibility(View.GONE);
        isPay=false;
    }

    /**
     * Shared by both info dialogs. A dialog that is still showing is dismissed before the next one
     * is built.
     */
    private Dialog dialog;
    private void showFlyToEarn(){
        if(dialog!=null){
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        // The dialog has no title, a transparent window background, 50% dim and no cancel on
        // outside tap. Both close controls dismiss it.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView  = inflater.inflate(R.layout.crt_fte_dialog, null, false);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.setContentView(mView);
        ImageView imgClose = mView.findViewById(R.id.imgClose);
        Button btnClose = mView.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showPayToAccess(){
        if(dialog!=null){
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView  = inflater.inflate(R.layout.crt_pta_dialog, null, false);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.setContentView(mView);
        ImageView imgClose = mView.findViewById(R.id.imgClose);
        Button btnClose = mView.findViewById(R.id.btnClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The comparison chart is an HTML file named by the localized key. A downloaded copy in
        // the autoupdate directory's info folder is used ahead of the bundled asset copy.
        WebView webview= mView.findViewById(R.id.webView);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.getSettings().setJavaScriptEnabled(true);
        String content = local.getKeyLocalized("member_privileges_comparison_chart")+".html";

        AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
        File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/" + content);

        if (file.exists()) {
            webview.loadUrl("file://" + file.getAbsolutePath());
        } else {
            webview.loadUrl("file:///android_asset/autoupdate/info/" + content);
        }

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Timber.d("CRTWebView", url);

                // tel links are consumed without opening anything. mailto links open a mail app
                // through ACTION_SENDTO.
                if (url.startsWith("tel")) {
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }


                // The arrow link is consumed, so nothing loads for it.
                if (url.equals("paytoaccess://arrowClicked")) {
                    return true;
                } else {
                    view.loadUrl(url);
                }

                return false;
            }

        });

        // The chart stays hidden until the privileges label is tapped; each tap toggles it.
        webview.setVisibility(View.GONE);

        TextView txtPrivileges = mView.findViewById(R.id.txtPrivileges);
        txtPrivileges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(webview.getVisibility()==View.VISIBLE){
                    txtPrivileges.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cr_arrow, 0);
                    webview.setVisibility(View.GONE);
                }else{
                    txtPrivileges.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cr_arrow, 0);
                    webview.setVisibility(View.VISIBLE);
                }

            }
        });

        dialog.show();

    }

    /**
     * Copies the account fields from the profile JSON. Keys are read in order and a missing one
     * throws, so the returned params hold only the keys read before it. When social login data
     * exists, its uid and provider are added. A non-empty social email also adds social_email and
     * allow_transaction and sets active_user to true.
     */
    private RequestParams CreateRequestParamsForOCID(String jsonOCID) {
        RequestParams params = new RequestParams();
        try {
            JSONObject joRegInfo = new JSONObject(jsonOCID);
            params.put("username", joRegInfo.getString("username"));
            params.put("password", joRegInfo.getString("password"));
            params.put("first_name", joRegInfo.getString("first_name"));
            params.put("last_name", joRegInfo.getString("last_name"));
            params.put("nationality", joRegInfo.getString("nationality"));
            params.put("gender", joRegInfo.getString("gender"));
            params.put("img", joRegInfo.getString("img"));
            params.put("dob", joRegInfo.getString("dob"));
            params.put("residential_country", joRegInfo.getString("residential_country"));
            params.put("postal_code", joRegInfo.getString("postal_code"));
            params.put("address", joRegInfo.getString("address"));
            params.put("country_code", joRegInfo.getString("country_code"));
            params.put("phone_num", joRegInfo.getString("phone_num"));
            params.put("created_from", "belnevo_app");
            params.put("active_user", joRegInfo.getBoolean("active_user"));
            params.put("consent", joRegInfo.getBoolean("consent"));

            if (SocialDataHelper.getInstance().getSocialData() != null) {
                SocialDataHelper.SData _socialData = SocialDataHelper.getInstance().getSocialData();
                params.put("social_uid", _socialData.uid);
                params.put("social_provider", _socialData.socialLoginProvider);
                if (!Strings.isNullOrEmpty(_socialData.email)) {
                    params.put("social_email", _socialData.email);
                    params.put("active_user", true);
                    params.put("allow_transaction", true);
                }
            }

        }catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;

    }

    /**
     * Starts from a fresh parse of the registration JSON; if parsing fails, the empty object is
     * returned. It then overlays the form: passport names, newsletter copied from
     * receive_info_yes_no, the option and tier codes, and the departure count. A missing
     * receive_info_yes_no throws and returns what was built up to that point.
     */
    private JSONObject CreateJSONForCRTReg(String crRegInfo, Account account) {
        JSONObject _joRegCRT = new JSONObject();
        try {
            _joRegCRT = new JSONObject(crRegInfo);
            _joRegCRT.put("passport_first_name", edGivenName.getText().toString()); //user change input of first name
            _joRegCRT.put("passport_last_name", edFamilyName.getText().toString()); //user change input of family name

            _joRegCRT.put("newsletter", _joRegCRT.getString("receive_info_yes_no"));

            // member_status_code is "pay" or "fly". tier_code is FlyClassic for fly, otherwise
            // PayElite or PayPremium.
            _joRegCRT.put("member_status_code", (isPay ? "pay" : "fly"));
            _joRegCRT.put("tier_code", (!isPay ? "FlyClassic" : (isPayElite ? "PayElite" : "PayPremium")));

            //user change number of departure input
            if(layoutMoreThanMaxDep.getVisibility()==View.VISIBLE){
                // When "More than 20" was picked, the typed count is sent in place of the picker's
                // label.
                _joRegCRT.put("departure_no", edMoreMaxDepartures.getText().toString());
            }else {
                _joRegCRT.put("departure_no", edDepartures.getText().toString());
            }


            // With a card result, the body carries its transaction code, the first six PAN digits
            // and its date. Without one, because a zero total skipped payment, fixed placeholder
            // values are sent.
            if (isPay) {
                //sent payment params
                if (response != null) {
                    Timber.d("NayChi : reference num >> "+response.getUniqueTransactionCode());
                    _joRegCRT.put("payment_id", response.getUniqueTransactionCode() + "");
                    _joRegCRT.put("payment_type", "credit card");
                    _joRegCRT.put("credit_card_name", edGivenName.getText().toString() + "");
                    _joRegCRT.put("currency", "SG");

                    if (response.getPan().length() >= 6)
                        _joRegCRT.put("payment_mode", response.getPan().substring(0, 6));

                    // The first six characters of the date-time are grouped as "xx-xx-xx" and
                    // converted from "dd-MM-yy" to "yyyy-MM-dd". A shorter string leaves
                    // payment_date out.
                    String dateTime = response.getDateTime();
                    if (dateTime.length() >= 6) {
                        String yymmdd = dateTime.substring(0, 2) + "-" + dateTime.substring(2, 4) + "-" + dateTime.substring(4, 6);

                        String dateFormat = Helpers.formateDateFromstring("dd-MM-yy", "yyyy-MM-dd", yymmdd);
                        _joRegCRT.put("payment_date", dateFormat);
                    }
                } else {
                    _joRegCRT.put("payment_id","0");
                    _joRegCRT.put("payment_type","");
                    _joRegCRT.put("credit_card_name","");
                    _joRegCRT.put("currency","NON PAY PROMO");
                    _joRegCRT.put("payment_mode","");
                    _joRegCRT.put("payment_date","9999-12-31T23:59:59.9999999");
                }

                // payment_amount is the charged sum, total_amount is the undiscounted price plus
                // its GST, and original_amount is the tier price.
                _joRegCRT.put("payment_amount", paymentAmt);
                _joRegCRT.put("total_amount", totalAmt);
                _joRegCRT.put("original_amount", getMemberCost());
                _joRegCRT.put("discounted_amount", discountValue);
                _joRegCRT.put("discounted_percentage",Discount_Type);
                _joRegCRT.put("promo_code", edPayPromoCode.getText().toString()); //user change input of promo code
                _joRegCRT.put("promo_code_request_id",Promo_Request_ID);
                _joRegCRT.put("partner_reference", ""); //hardcode

            } else {
                //sent promo code params
                _joRegCRT.put("promo_code", edFlyPromoCode.getText().toString()); //user change input of promo code
                _joRegCRT.put("promo_code_request_id",Promo_Request_ID);
                _joRegCRT.put("partner_reference", ""); //hardcode
            }

            _joRegCRT.put("mode", 999);

            _joRegCRT.put("one_changi_id", account.getId());
            _joRegCRT.put("one_changi_username", account.getName());

            // Keeps a member_id that is already present. Otherwise it uses CR_MEMBER_ID from this
            // session's CR registration, which is empty if that step never ran.
            if(_joRegCRT.has("member_id")){
                _joRegCRT.put("member_id", _joRegCRT.getString("member_id")); //if ocid logged in, not sent CR member id
            }else {
                _joRegCRT.put("member_id", CR_MEMBER_ID);
            }

            Timber.d("NayChi : CRTRegistration json created");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return _joRegCRT;
    }

    /**
     * Builds {"crt_member_id": id} for the profile request. Returns null only if the put fails.
     */
    private JSONObject CreateJSONForCRProfileToPost(String crt_mem_id) {
        JSONObject _joCRProfileGET = null;
        try {
            _joCRProfileGET = new JSONObject();
            _joCRProfileGET.put("crt_member_id",crt_mem_id);

            Timber.d("NayChi : myinfoObj>> " + _joCRProfileGET.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return _joCRProfileGET;
    }

    /**
     * Posted so it runs after pending layout. It scrolls to the top of the field's parent view.
     */
    private final void focusOnView(final View editView) {
        scrollViewCRTReg.post(new Runnable() {
            @Override
            public void run() {
                View layout = (View) editView.getParent();
                scrollViewCRTReg.scrollTo(0, layout.getTop());
            }
        });
    }

    /**
     * Accepts only strings made of digits whose value is above 20. "21" passes; "20" fails the
     * range; "+25" parses but fails the digit pattern; "", "abc" and values beyond int range throw
     * in parseInt and fail. Each outcome sets or clears the field's error.
     */
    private boolean checkMoreMaxDeparture(){

        boolean isValid=false;

        String deps=edMoreMaxDepartures.getText().toString();
        boolean isNums = deps.matches("[0-9]+");

        try{
            int num=Integer.parseInt(deps);

            if(num>20 && isNums){
                edMoreMaxDepartures.setErrorEnabled(false);
                isValid=true;
            }else {
                edMoreMaxDepartures.setErrorEnabled(true);
                edMoreMaxDepartures.setError(local.getNameLocalized("Please enter more than 20 transfer flights."));
                isValid=false;
            }

        }catch (Exception e){
            e.printStackTrace();
            edMoreMaxDepartures.setErrorEnabled(true);
            edMoreMaxDepartures.setError(local.getNameLocalized("Please enter more than 20 transfer flights."));
            isValid=false;
        }

        return isValid;
    }

    /**
     * Runs every check first so all fields show their errors. It then returns false at the first
     * failing field in screen order and scrolls to it. The more-than-20 field is always checked
     * but only counts while its layout is visible.
     */
    private boolean checkFormValid() {
        boolean isValid=true;
        boolean isGivenNameValid=false,isFamilyNameValid=false,isDeparturesValid=false,isMoreMaxDeparturesValid=false;
        isGivenNameValid= Helpers.isPassportNameValid(edGivenName.getText(), "Please enter your first name as it appears in your passport.",edGivenName);

        // A checked "no last name" box makes the family name valid even when empty.
        if (!checkNoLastName.isChecked())
            isFamilyNameValid= Helpers.isPassportNameValid(edFamilyName.getText(), "Please enter your last name as it appears in your passport.",edFamilyName);
        else
            isFamilyNameValid=true;

        isDeparturesValid=Helpers.checkMandatary(edDepartures, local.getNameLocalized("Please select the number of transfer flights you have made."), local);
        isMoreMaxDeparturesValid=Helpers.checkMandatary(edMoreMaxDepartures, local.getNameLocalized("Please enter more than 20 transfer flights."), local);

        if(isMoreMaxDeparturesValid){
           isMoreMaxDeparturesValid=checkMoreMaxDeparture();
        }

        if (!isGivenNameValid) {
            focusOnView(edGivenName);
            return false;
        }

        if (!isFamilyNameValid) {
            focusOnView(edFamilyName);
            return false;
        }

        if (!isDeparturesValid) {
            focusOnView(edDepartures);
            return isDeparturesValid;
        }

        if(layoutMoreThanMaxDep.getVisibility()==View.VISIBLE && !isMoreMaxDeparturesValid){
            focusOnView(edMoreMaxDepartures);
            return isMoreMaxDeparturesValid;
        }

        return isValid;
    }

    /**
     * Chooses where the chain starts. Sign-up registers the account first. A logged-in, linked
     * user goes straight to CRT registration. A logged-in, unlinked user starts with CR
     * registration, which leads to the link check and then CRT registration.
     */
    private void Submit(){

        if(!isOCID_LOGINED){
            RegisterAccount();
        }else {
            if(Prefs.isLinkedEvveRiaIDWithCR()){
                getCRTRegApi();
            }else {
                Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                getCRRegisterApi(account); //call CR Account Registeration

            }
        }
    }

    /**
     * Posts account sign-up with params built from the profile JSON. Success continues in
     * evveRiaIDRegisterReceived.
     */
    private void RegisterAccount() {
        WSHelper helper = new WSHelper("user/");
        helper.evveRiaIDRegister(new WSListenerImpl(getActivity()), CreateRequestParamsForOCID(strOCIDParam),LANG);
    }

    /**
     * Unlocks both promo fields, puts back the "Apply" labels, and clears the applied flag,
     * request id, eligibility values and discount. The typed codes are left in place.
     */
    private void ResetPromoCode(){
        edFlyPromoCode.setEnabled(true);
        edFlyPromoCode.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        edFlyPromoCode.setTextColor(getActivity().getResources().getColor(R.color.gray_33));

        edPayPromoCode.setEnabled(true);
        edPayPromoCode.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        edPayPromoCode.setTextColor(getActivity().getResources().getColor(R.color.gray_33));

        btnPayPromoApply.setText(local.getNameLocalized("Apply"));
        btnFlyPromoApply.setText(local.getNameLocalized("Apply"));
        isPrmoCodeApplied=false;

        Promo_Request_ID="";
        Eligible_Credit_Card="";
        eligible_member_type="";
        eligible_member_tier="";
        discountValue=0;
    }

    /**
     * Example for Premium with a discount of 50: memberCost 199, gst 13.93, totalAmt 212.93; after
     * the discount memberCost is 149, gst 10.43 and paymentAmt 159.43. The screen then shows cost
     * 199.00, discount 50.00, GST 10.43 and total 159.43. Elite with no discount gives 399 + 27.93
     * = 426.93.
     */
    private void gotoCheckOutPage(){
        setCustomToolbar(layoutCheckOut, local.getNameLocalized("CHECK-OUT"), ContextCompat.getColor(getContext(), R.color.white));

        // Display format with grouping and two decimals, in the default locale's symbols.
        DecimalFormat precision = new DecimalFormat("#,###,##0.00");
        // GST is rounded to cents with a fixed '.' so parseDouble can read it back in any locale.
        DecimalFormat cents = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        String strPayTypeTxt=(isPayElite?"Elite":"Premium");
        txtPaymentType.setText(strPayTypeTxt.toUpperCase());
        txtPaymentTypePerYear.setText(String.format(local.getNameLocalized("1-Year %s Tier Membership"),strPayTypeTxt));

        if(strPayTypeTxt.equalsIgnoreCase("Elite")){
            imgTierBanner.setImageResource(R.drawable.crt_elite_checkout);
            txtPaymentType.setTextColor(getActivity().getResources().getColor(R.color.gray_33));
        }else {
            imgTierBanner.setImageResource(R.drawable.crt_premium_checkout);
            txtPaymentType.setTextColor(getActivity().getResources().getColor(R.color.member_text_color));
        }

         // memberCost is set again from the tier price on each call, so repeated calls do not
         // stack discounts.
         memberCost = getMemberCost();
         gst = Double.parseDouble(cents.format(memberCost * 0.07));
         totalAmt = memberCost + gst;

        Timber.d("NayChi : Member Cost "+memberCost+"GST "+gst);
        Timber.d("NayChi : Discount "+discountValue);
        Timber.d("NayChi : Total Amt "+totalAmt);

        txtMembershipCost.setText("S$" + precision.format(memberCost));

        // A discount larger than the price makes memberCost and gst negative. paymentAmt is then
        // zero or less, and getOrderIDForPayment skips payment.
        if(discountValue>0){

            memberCost=memberCost-discountValue;
            gst=Double.parseDouble(cents.format(memberCost * 0.07));

        }

        paymentAmt=memberCost+gst;

        Timber.d("NayChi : After Discount "+memberCost+"GST "+gst);
        Timber.d("NayChi : Payment Amt "+paymentAmt);

        // The total line shows paymentAmt, the discounted amount, not totalAmt.
        txtMembershipDiscount.setText("S$" +precision.format(discountValue));
        txtGST.setText("S$" +precision.format(gst));
        txtTotal.setText("S$" +precision.format(paymentAmt));

        btnProceed.setText(local.getNameLocalized("SUBSCRIBE"));
        btnProceed.setOnClickListener(new OnProceedClicked());

        // The flag and the visibility swap happen last, after all labels are filled.
        isCheckOutPageShowing=true;
        layoutCheckOut.setVisibility(View.VISIBLE);
        layoutCRTRegMain.setVisibility(View.GONE);
    }

    /**
     * Back handler for the checkout view: hides it and shows the form again. It needs a live view,
     * because onDestroyView sets both layouts to null.
     */
    public static void BackClickWhenCheckOutPageShowing(){
        isCheckOutPageShowing=false;
        layoutCheckOut.setVisibility(View.GONE);
        layoutCRTRegMain.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any earlier promo first, so a rejected code leaves no discount behind. The reply goes
     * to onReceiveValidateCRT_PROMO, or on error to the crt-validate-promo branch of
     * showErrorDialog.
     */
    private void validPromoCode(String promo,String tierCode){
        ResetPromoCode();
        WSHelper helper = new WSHelper("crt-validate-promo/");
        helper.validateCRT_PROMO(new WSListenerImpl(getActivity()), true, promo,tierCode);
    }

    /**
     * A total of zero or less, for example when a discount covers the whole price, skips payment
     * and registers at once. Otherwise an order id is requested, which leads on to payment.
     */
    private void getOrderIDForPayment(){

        if(paymentAmt<=0){
            Submit(); //no need paymet,so post crt reg to server
            return;
        }

        WSHelper helper = new WSHelper("crt-get-order-id/");
        helper.callCRTGetOrderID(new WSListenerImpl(getActivity()), true, CreateParamToGetOrderID(strCRRegJSON));
    }

    /**
     * Sets up the SDK with the merchant keys from AppProperties, the server's order id as the
     * transaction code, the amount and the description. The result comes back through
     * onActivityResult with REQUEST_SDK.
     */
    private void requestPayment(String desc,double amount) {
        My2c2pSDK my2c2pSDK = new My2c2pSDK(AppProperties.getCRT2c2pPrivateKey());
        my2c2pSDK.paymentUI = true; /*Show 2C2P Payment UI*/
        my2c2pSDK.merchantID = AppProperties.getCRT2c2pMerchantID();

        getRandomString(9); //9 digits random
        Timber.d("NayChi","uniqueTransactionCode >> "+orderID);
        Timber.d("NayChi","total amount = "+amount);
        // The transaction code must be the orderID from the get-order-id reply; the check-order
        // request later sends this code back.
        my2c2pSDK.uniqueTransactionCode = orderID;

        my2c2pSDK.desc = desc;
        my2c2pSDK.amount = amount;
        my2c2pSDK.currencyCode = "702";  // this is currency code of Singapore
        my2c2pSDK.secretKey = AppProperties.getCRT2c2pKey();
        my2c2pSDK.productionMode = true; // Mode to indicate whether transaction is real or fake.
        my2c2pSDK.paymentOption = My2c2pSDK.PaymentOption.ALL;

        Timber.d("NayChi","request payment >> " + my2c2pSDK);
        Intent intent = new Intent(getActivity(), My3DSActivity.class); /*SDK Activity*/

        intent.putExtra("My2c2pSDK", my2c2pSDK);

        startActivityForResult(intent, REQUEST_SDK);
    }

    /**
     * Picks one character for each position from ALLOWED_CHARACTERS, so size 9 gives nine decimal
     * digits.
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Ignores other request codes and null data. The parcelable "Response" is stored in response
     * before branching. Code "00" verifies the order on the server, "301" only logs, and other
     * codes show a payment-failure dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Helpers.hideKeyboard(getActivity(),edPayPromoCode);

        if (requestCode == REQUEST_SDK) {
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {

                System.out.println("result code" + resultCode);
            }
            else{
                System.out.println("result OK");
            }
            response = data.getExtras().getParcelable("Response");

            if (response != null) {
                if(response.getRespCode().equals("301")){
                    System.out.println(" transaction canceled"+resultCode);
                }else if (response.getRespCode().equals("00")){

                    checkOrderIDForPayment();
                }else {
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Payment was unsuccessful. Please try again or contact your bank."), getResources().getString(R.string.ok_button));
                }

                Timber.d("NayChi", "2c2p response >> " + response.toString());

            }
        }

    }

    /**
     * Sends the payment details for server checking. The reply goes to onReceiveCRTCheckOrderID,
     * which submits the registration on "ok".
     */
    private void checkOrderIDForPayment(){
        WSHelper helper = new WSHelper("crt-check-order-id/");
        helper.callCRTCheckOrderID(new WSListenerImpl(getActivity()), true, createParamsToCheckOrderID(strCRRegJSON));
    }

    /**
     * For sign-up, pops back to TAG, shows the message and saves REG_POST_JSON as the failed post.
     * Logged-in users only get the dialog.
     */
    private void BackToMyChangiPageAndShowAlert(String message, String errCode) {
        if (!isOCID_LOGINED) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack(TAG, 0);
            }
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized(message), errCode, getString(R.string.ok_button));
            Prefs.setCRRegisterPostFailJSON(REG_POST_JSON);
        } else {
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message), errCode, getResources().getString(R.string.ok_button));
        }
    }

    /**
     * When social data carries an email, that data is cleared and no dialog is shown. Otherwise
     * the thank-you and activation message appears.
     */
    private void ShowCRTRegSuccessAlert(boolean isPay) {

        if ((SocialDataHelper.getInstance().getSocialData() != null && !Strings.isNullOrEmpty(SocialDataHelper.getInstance().getSocialData().email))) {
            SocialDataHelper.getInstance().setSocialData(null);
        } else {
            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized(local.getNameLocalized("Thank you for registering!") + " " + local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID.")),
                    getString(R.string.ok_button));
        }

    }

    /**
     * Builds the body from the current strCRRegJSON, which getCRRegisterApi may already have
     * extended, and the logged-in Account.
     */
    private void getCRTRegApi(){
        Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        JSONObject jsonValue = CreateJSONForCRTReg(strCRRegJSON, account);

        WSHelper helper = new WSHelper("crt-registration/");
        helper.callCRTRegisteration(new WSListenerImpl(getActivity()), true,jsonValue);
    }

    /**
     * The profile reply goes to onCRMyInformation.
     */
    private void getUserInfo(JSONObject jsonValue) {

        WSHelper helper = new WSHelper("changi-rewards-profile/");
        helper.getCRMyInformation(new WSListenerImpl(getActivity()), true, jsonValue);
    }

    /**
     * Adds cr_crt_reg and the account id and name to the registration JSON, then writes it back to
     * strCRRegJSON so later builders include them. REG_POST_JSON gets a copy without the password.
     * Any earlier saved failed post is cleared before sending. If parsing fails, an empty object
     * is sent.
     */
    private void getCRRegisterApi(Account account) {

        JSONObject joRegInfo = new JSONObject();
        try {
            joRegInfo = new JSONObject(strCRRegJSON);
            joRegInfo.put("cr_crt_reg", "yes");
            joRegInfo.put("one_changi_id", account.getId());
            joRegInfo.put("one_changi_username", account.getName());
            strCRRegJSON = joRegInfo.toString();
            JSONObject failJSON = new JSONObject(strCRRegJSON);
            failJSON.remove("password");
            REG_POST_JSON=failJSON.toString(); //save my resgiter crtread, without the password

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Prefs.setCRRegisterPostFailJSON(""); //clear register posting failure json
        WSHelper helper = new WSHelper("CRRegister");

        helper.getCRRegisteration(new WSListenerImpl(getActivity()), true, joRegInfo);
    }

    /**
     * Passes the message and code to the new listener so the detail reply can show them.
     */
    private void getChangiRewardsDetail(String _errMsg, String _errCode) {
        WSHelper helper = new WSHelper("changi-rewards-detail/");
        helper.getChangiRewardsDetail(new WSListenerImpl(getActivity(), _errMsg, _errCode), true, 1, 10);
    }

    /**
     * Pops back to TAG, reads results and needs name, card_number and rewards_tier; a missing one
     * stops the navigation. When "current" exists, its total_point_expiring is formatted as a
     * grouped whole number ("12345.6" becomes "12,346", empty counts as "0") and saved with
     * setCRPoints. The card number and loginType are then saved and the given fragment replaces
     * the frame.
     */
    private void gointoDetail(String jsonDetail, Fragment fragment, int loginType) {
        Timber.d("ChangiRewards", "Go To Detail > " + jsonDetail);
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(TAG, 0);
        }

        try {
            JSONObject _joEnroll = new JSONObject(jsonDetail);
            _joEnroll = _joEnroll.getJSONObject("results");
            String userName = _joEnroll.getString("name");
            String crID = _joEnroll.getString("card_number");
            String rewardTier = _joEnroll.getString("rewards_tier");
            DecimalFormat precision = new DecimalFormat("#,###,###");

            if (_joEnroll.has("current")){
                String current = _joEnroll.getString("current");

                String pointAvailable = "";
                String expiring = "";
                String expiringDate = "";

                try {
                    JSONObject _joCurrent = new JSONObject(current);
                    pointAvailable = _joCurrent.getString("without_holding_points");
                    expiring = _joCurrent.getString("total_point_expiring");
                    expiringDate = _joCurrent.getString("expired_date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (pointAvailable != null && !pointAvailable.equals(""))
                    pointAvailable = pointAvailable;
                if (expiring == null || expiring.equals(""))
                    expiring = "0";

                String _points=precision.format(Float.parseFloat(expiring));

                Prefs.setCRPoints(_points);

            }


            Prefs.setCRCardNumber(crID);

            Prefs.setCRLogin(loginType);

            FragmentTransaction removeTrans = getFragmentManager().beginTransaction();
            removeTrans.addToBackStack(null);
            removeTrans.replace(R.id.frameLayout, fragment);
            removeTrans.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendFlurryEvent(boolean isSuccess){
        Map<String, String> params = new HashMap<>();
    }


    //create request param for 2c2p
    private RequestParams CreateParamToGetOrderID(String crRegInfo){
        // Uses the amounts from gotoCheckOutPage, so it must run after it: gst is the GST after
        // discount, and both pay_amt and subscribe_fee are paymentAmt. Personal fields come from
        // the registration JSON; the first missing key throws, and the params built up to that
        // point are sent.
        RequestParams params = new RequestParams();
        try {
            params.put("type_code", "Pay");
            params.put("tier_code", (isPayElite ? "PayElite" : "PayPremium"));
            params.put("gross_amt", ""+getMemberCost());
            params.put("discounted_amt", ""+discountValue); //discount_value from validating promo code api
            params.put("discounted_percentage", Discount_Type);
            params.put("gst_amount", ""+gst); //CRT_COST*GST_Value
            params.put("pay_amt", ""+paymentAmt); // amount to make payment for
            params.put("subscribe_fee", ""+paymentAmt); // amount to make payment for
            params.put("promotional_code", edPayPromoCode.getText().toString()); //promcode
            params.put("payment_promo_code", Promo_Request_ID); //request_id from validating promo code api

            // has_chose_discount depends only on whether the pay promo field has text, not on
            // whether the code was applied.
            if(edPayPromoCode.getText().length()>0){
                params.put("has_chose_discount", "TRUE");
            }else {
                params.put("has_chose_discount", "FALSE");
            }


            JSONObject _joRegCRT = new JSONObject(crRegInfo);

            params.put("sign_in_user_name", _joRegCRT.getString("email")); //get from OUR new account
            params.put("first_name", _joRegCRT.getString("given_name"));
            params.put("last_name", _joRegCRT.getString("family_name"));
            params.put("passport_first_name", edGivenName.getText().toString()); //user change input of first name
            params.put("passport_last_name", edFamilyName.getText().toString()); //user change input of family name
            params.put("cor", "ID"); //hardcode
            params.put("country_code", _joRegCRT.getString("country_code"));
            params.put("postal_code", _joRegCRT.getString("postalcode"));
            params.put("gender", _joRegCRT.getString("gender"));
            params.put("dob", _joRegCRT.getString("dob"));
            params.put("mobile_no", _joRegCRT.getString("mobileno"));
            params.put("email", _joRegCRT.getString("email"));

            // Minor units padded to 12 digits: 159.43 becomes 15943, then "000000015943".
            // Math.round absorbs floating-point error such as 159.42999.
            String paymentAmtFormat=String.format("%012d", Math.round(paymentAmt * 100)); // 12 digits.decimal

            Timber.d("NayChi : formatted payment amt >> "+paymentAmtFormat);

            params.put("pay_amount_as_currency_minor_unit", paymentAmtFormat); // amount format 1234.00 = 123400
            params.put("edm_language", "ENGLISH");

            // receive_info_yes_no equal to "yes" in any letter case gives TRUE; anything else
            // gives FALSE.
            if(_joRegCRT.getString("receive_info_yes_no").equalsIgnoreCase("yes")) //parse with receive info value
                params.put("inform_promo", "TRUE");
            else
                params.put("inform_promo", "FALSE");

            params.put("eligible_membership_type", eligible_member_type);
            params.put("eligible_membership_tier", eligible_member_tier);

            //user change number of departure input
            if(layoutMoreThanMaxDep.getVisibility()==View.VISIBLE){
                // Same departure rule as the CRT body: the typed count when "More than 20" was
                // picked.
                params.put("my_pre_departure_count", edMoreMaxDepartures.getText().toString());
            }else {
                params.put("my_pre_departure_count", edDepartures.getText().toString());
            }

            params.put("request_id", Promo_Request_ID);
            params.put("promo_code", edPayPromoCode.getText().toString()); //promcode
            params.put("promotion_id", Promo_Request_ID); //request_id from validating promo code api
            params.put("promotion_name", edGivenName.getText().toString()); //first name

            params.put("eligible_credit_card_promo", Promo_Request_ID); //same as request id from validating promo code api
            params.put("my_disc_type", Discount_Type);
            params.put("discount_value", discountValue); //discount_value from validating promo code api
            params.put("code_is_valid", "TRUE"); //hardcode
            params.put("promo_partner_ref", ""); //empty now
            params.put("partner_promotion_reference", ""); //empty

            // _strPartner is empty, so both partner flags are sent as FALSE.
            String _strPartner="";

            if(_strPartner.length()>0){
                params.put("require_partner_reference", "TRUE"); // partner code
                params.put("is_require_partner_promotion", "TRUE"); // same as require partner ref
            }else {
                params.put("require_partner_reference", "FALSE");
                params.put("is_require_partner_promotion", "FALSE");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        Timber.d("NayChi : crt-get-order-id/ req params >> "+ params.toString());

        return params;
    }

    //create request param for 2c2p checking
    private RequestParams createParamsToCheckOrderID(String crRegInfo){
        // Needs response to be set, which holds after a "00" payment result. Any failure is caught
        // and the params built so far are sent. The dates are the ones from the get-order-id
        // reply.
        RequestParams params = new RequestParams();
        try {
            JSONObject _joRegCRT = new JSONObject(crRegInfo);
            params.put("email",_joRegCRT.getString("email"));
            params.put("strorder_id",""+response.getUniqueTransactionCode());
            params.put("str_status","Success");
            params.put("str_amount",response.getAmount());
            params.put("strpayment_status",response.getStatus());
            params.put("strpayment_channel",response.getPaymentChannel());
            params.put("strchannel_response_code",response.getRespCode());
            params.put("strchannel_response_desc",response.getRespCode());
            params.put("streci",response.getEci());
            params.put("str_currency","702");
            params.put("date_created",dateCreated);
            params.put("date_modified",dateModified);
        }catch (Exception e){
            e.printStackTrace();
        }

        Timber.d("NayChi : crt-check-order-id/ req params >> "+ params.toString());

        return params;
    }

    //if user updated profile in ocid ,upload updated profile infos to api
    private void UpdateOCIDProfile(String _ocidRegInfo) {

        // Sends profile fields from the account JSON with language "en". An empty or incomplete
        // JSON throws before the request is made, so nothing is sent.
        RequestParams params = new RequestParams();
        try {
            JSONObject joRegInfo = new JSONObject(_ocidRegInfo);
            params.put("username",joRegInfo.getString("username"));
            params.put("phone_num",joRegInfo.getString("phone_num"));
            params.put("timestamp","");
            params.put("country_code",joRegInfo.getString("country_code"));
            params.put("first_name",joRegInfo.getString("first_name"));
            params.put("last_name",joRegInfo.getString("last_name"));
            params.put("gender",joRegInfo.getString("gender"));
            params.put("residential_country",joRegInfo.getString("residential_country"));
            params.put("dob",joRegInfo.getString("dob"));
            params.put("address",joRegInfo.getString("address"));
            params.put("postal_code",joRegInfo.getString("postal_code"));
            params.put("consent",joRegInfo.getBoolean("consent"));

            WSHelper _helper=new WSHelper("device_user_details/");
            _helper.accountUpdate(new WSListenerImpl(getActivity()), true, "en", params);

            Timber.d("NayChi : update profile param >> "+params.toString());

        }catch (NullPointerException e){
            e.printStackTrace();
        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*******************************************
     * Class
     *******************************************/

    private class TypeChoose implements View.OnClickListener {

        /**
         * Picker labels; the index picked is compared with maxNumOfDep - 1 to detect "More than
         * 20".
         */
        String[] strArr;

        public TypeChoose(String[] strArr) {
            super();
            this.strArr = strArr;
        }

        /**
         * Shows the list. Picking an item writes its label into the departures field and shows the
         * extra field only for the last entry. Cancel and every dismissal run the mandatory check
         * again, so the error appears when nothing was chosen and clears once a value is set.
         */
        @Override
        public void onClick(View v) {

            Helpers.hideKeyboard(getActivity(),v);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.PleaseSelect))
                    .setItems(strArr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            edDepartures.setText(strArr[which]);

                            if(which==maxNumOfDep-1){ //more than max
                                layoutMoreThanMaxDep.setVisibility(View.VISIBLE);
                            }else {
                                layoutMoreThanMaxDep.setVisibility(View.GONE);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Helpers.checkMandatary(edDepartures, local.getNameLocalized("Please select the number of transfer flights you have made."), local);
                            return;
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface paramDialogInterface) {
                    Helpers.checkMandatary(edDepartures, local.getNameLocalized("Please select the number of transfer flights you have made."), local);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();


        }
    }

    /**
     * Stops when there is no connection or the form is invalid. Pay clears the promo state and
     * opens checkout, where a code must be applied again. Fly submits at once, unless a typed code
     * has not been applied.
     */
    private class OnSubmitClicked implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            Helpers.hideKeyboard(getActivity(),view);

            if (!Helpers.checkConnectionAndShowAlert(getActivity()))
                return;

            if (!checkFormValid())return;

            Timber.d("NayChi : onSubmitClicked isPay "+isPay);

            if(isPay){
                ResetPromoCode();
                gotoCheckOutPage();
            }else {

                if(edFlyPromoCode.getText().toString().trim().length()>0){
                    if(isPrmoCodeApplied){
                        Submit();
                    }else {
                        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Please click Apply to validate your promo code."), getResources().getString(R.string.ok_button));

                    }
                }else {
                    Submit();
                }

            }

        }
    }

    /**
     * Runs only when focus is lost. The family-name field clears its error and is skipped while
     * "no last name" is checked. The more-than-20 field is checked only while visible. The given
     * name gets the passport-name check. Any other field, such as departures, just has to be
     * non-empty.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {
        private EditTextInputLayout editText;
        private String errorMsg;

        public onEditTextFocusChangedListener(EditTextInputLayout editText, String errorMsg) {
            this.editText = editText;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {

                if (editText.getId() == R.id.edFamilyName) {

                    boolean isNoLastName=checkNoLastName.isChecked();
                    editText.setErrorEnabled(false);
                    if(isNoLastName)
                        return;

                    Timber.d("NayChi : family name is not focus");
                    Helpers.isPassportNameValid(edFamilyName.getText(), errorMsg, edFamilyName);

                }else if (editText.getId() == R.id.edMoreMaxDepartures) {

                    if(layoutMoreThanMaxDep.getVisibility()==View.GONE){
                        return;
                    }
                    checkMoreMaxDeparture();


                } else if(editText.getId() == R.id.edGivenName){
                    Helpers.isPassportNameValid(edGivenName.getText(), errorMsg, edGivenName);
                }else {

                    if (editText.getText().toString().length() > 0) {
                        editText.setErrorEnabled(false);
                    } else {
                        editText.setError(errorMsg);
                        editText.setErrorEnabled(true);

                    }
                }
            }

        }
    }

    /**
     * Same rules per field as the focus listener, but run after every edit.
     */
    private class onTextChangedListener implements TextWatcher {
        private EditTextInputLayout editText;
        private String errorMsg;

        public onTextChangedListener(EditTextInputLayout editText, String errorMsg) {
            this.editText = editText;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The promo ids only clear the field's drawable once it is empty; no error is set for
            // them.
            if(  editText.getId() == R.id.edFlyPromoCode || editText.getId() == R.id.edPayPromoCode){
                if(editText.getText().toString().length()==0)
                    editText.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }else {

                if (editText.getId() == R.id.edFamilyName) {

                    boolean isNoLastName=checkNoLastName.isChecked();
                    editText.setErrorEnabled(false);
                    if(isNoLastName)
                        return;

                    Timber.d("NayChi : family name is typing");
                    Helpers.isPassportNameValid(edFamilyName.getText(), errorMsg, edFamilyName);

                }else if (editText.getId() == R.id.edMoreMaxDepartures) {

                    if(layoutMoreThanMaxDep.getVisibility()==View.GONE){
                        return;
                    }

                    checkMoreMaxDeparture();


                } else if(editText.getId() == R.id.edGivenName){
                    Helpers.isPassportNameValid(edGivenName.getText(), errorMsg, edGivenName);
                }else {

                    if (editText.getText().toString().length() > 0) {
                        editText.setErrorEnabled(false);
                    } else {
                        editText.setError(errorMsg);
                        editText.setErrorEnabled(true);

                    }
                }

            }



        }
    }

    /**
     * Clears the promo field's drawable once it is emptied. Other ids are ignored.
     */
    private class onPromoTextChangedListener implements TextWatcher {
        private EditText editText;


        public onPromoTextChangedListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(  editText.getId() == R.id.edFlyPromoCode || editText.getId() == R.id.edPayPromoCode){
                if(editText.getText().toString().length()==0)
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }else {
                return;
            }



        }
    }

    /**
     * Starts the "Subscribe" journey, which onReceiveCRTGetOrderID completes. It then requests an
     * order id, or submits directly when the total is zero or less.
     */
    private class OnProceedClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AdobeHelper.StartJourney("Subscribe");
            Helpers.hideKeyboard(getActivity(), view);
            getOrderIDForPayment();
        }
    }
}
