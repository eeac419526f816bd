/*
 * Runs the last sign-up form for a rewards membership: it pre-fills the form from a stored login,
 * cached member data or social sign-in data, checks the form on submit, then asks the server to
 * validate the phone and email before it registers. A polling runnable waits on completion flags
 * that the nested WSListenerImpl callbacks and showErrorDialog set, so registration only starts
 * once both checks have answered. doRegisteration then picks one of three paths: a one-time-code
 * step when the residence code is CCID, creating and logging into a new account before posting the
 * membership when no login is stored, or posting the membership directly for a logged-in user.
 * Every web call carries a tag, and showErrorDialog routes each failure by that tag. The residence
 * code in RESIDENTIAL decides, through CheckForCRT, which fields, texts and rules apply, so it
 * must be set before those checks run and before the consent text is built.
 */
package com.belnevo.changirewards.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.common.base.Strings;
import com.belnevo.R;
import com.belnevo.WebViewActivity;
import com.belnevo.activities.HomeActivity;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.FocusChangedListenerHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SocialDataHelper;
import com.belnevo.model.Account;
import com.belnevo.views.EditTextInputLayout;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A RootFragment whose fields hold all form and flow state between web callbacks; each request
 * gets a new WSListenerImpl, and its overrides write straight into these fields and start the next
 * step.
 */
public class CRRegister3Fragment extends RootFragment {

    @BindView(R.id.titleBar)            View titleBar;
    private View view;
    @BindView(R.id.scrollCRReg3)        ScrollView scrollView;
    @BindView(R.id.tilEmailAddress)     EditTextInputLayout tilEmailAddress;
    @BindView(R.id.tilPassword)         EditTextInputLayout tilPassword;
    @BindView(R.id.tilFirstName)        EditTextInputLayout tilFirstName;
    @BindView(R.id.tilLastName)         EditTextInputLayout tilLastName;
    @BindView(R.id.tilDOB)              EditTextInputLayout tilDOB;
    @BindView(R.id.layoutGender)        LinearLayout layoutGender;
    @BindView(R.id.tilCountryOfResidence)EditTextInputLayout tilCountryOfResidence;
    @BindView(R.id.tilCountryCode)      EditTextInputLayout tilCountryCode;
    @BindView(R.id.tilMobileNo)         EditTextInputLayout tilMobileNo;
    @BindView(R.id.rbInfoYes)           RadioButton rbInfoYes;
    @BindView(R.id.rbInfoNo)            RadioButton rbInfoNo;
    @BindView(R.id.tvReceivedInfo)      TextView tvReceivedInfo;
    @BindView(R.id.edReferralCode)      EditText edReferralCode;
    @BindView(R.id.layoutPassword)      LinearLayout layoutPassword;
    @BindView(R.id.txtTermsAConditions) TextView txtTermsAConditions;
    @BindView(R.id.tvGender)            TextView tvGender;
    @BindView(R.id.radioGroupPromo)     RadioGroup radioGroupPromo;
    @BindView(R.id.rbCodeHasYes)        RadioButton rbCodeHasYes;
    @BindView(R.id.rbCodeHasNo)         RadioButton rbCodeHasNo;
    @BindView(R.id.layoutCode)          LinearLayout layoutCode;
    @BindView(R.id.txtFemale)           TextView txtFemale;
    @BindView(R.id.txtMale)             TextView txtMale;
    @BindView(R.id.txtISOCode)          TextView txtISOCode;
    @BindView(R.id.edPromoCode)         EditText edPromoCode;
    @BindView(R.id.tvCommunicationDesc) TextView tvCommunicationDesc;
    @BindView(R.id.tvMobileDesc)        TextView tvMobileDesc;
    @BindView(R.id.tvMobileNumber)      TextView tvMobileNumber;


    private boolean registerType =  false;
    private boolean isOCID_LOGINED = false;
    private Bundle bundle = null;

    /**
     * Sent as registration_type in the membership payload built by createJSONToRegisterCR.
     */
    private String REGISTER_TYPE = "normal";
    /**
     * Holds "M", "F" or empty when chosen on screen, or the raw value copied from social data,
     * cached member data or the stored account; the code only tests whether it is empty and
     * whether it contains an f.
     */
    private String strGender = "";
    /**
     * Sent as card_no in the membership payload; initData sets it to empty.
     */
    private String cardNO = "";
    private String promoCode=  "";
    /**
     * Residence code with a "CC" prefix, such as "CCID". It is the key into mapCountry, is sent
     * unchanged in the membership payload, and loses the "CC" in the account payload. CheckForCRT
     * compares it with "CCID".
     */
    private String RESIDENTIAL = "";
    /**
     * "NN"-prefixed nationality, set only by initDataIfOCIDLoggedIn; in the other paths it stays
     * empty and an empty nationality is sent.
     */
    private String NATIONALITY = "";
    /**
     * Date of birth as year-month-day with unpadded parts, for example "1990-3-5"; posted
     * unchanged as dob.
     */
    private String DOB = "";
    /**
     * Age in years for the chosen date; the date picker and checkFormValid both reject values
     * under 16.
     */
    private int AGE = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    /**
     * Rebuilt on each open of the picker; the date listener calls updateDate on this same
     * instance.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Last date given to the picker, with a zero-based month as DatePicker uses. They outlive each
     * dialog, so when parsing the shown date fails the picker reopens on the previous choice.
     */
    private int year,month,day;
    /**
     * Used instead of the English helper format to show the date of birth when the app language is
     * not English.
     */
    private SimpleDateFormat newDateFormatZH =new SimpleDateFormat("yyyy\u5e74m\u6708d\u65e5", Locale.US);
    /**
     * "en" or "zh-cn" by the app language; passed to the account, login, email-existence and link
     * calls.
     */
    private String LANG = "en";
    /**
     * Residence code to display name, loaded in onCreateView before initData needs it.
     */
    private HashMap<String, String> mapCountry;
    /**
     * Member id from the membership answer, used to start the link check.
     */
    private String memberID = "";
    /**
     * Membership payload without the password, kept so a failed post can be stored for later.
     */
    private String REG_POST_JSON = "";

    /**
     * Set when the server answered the email or phone check, or when that check is skipped; the
     * poll in CheckValidationEmailPhoneAndRegister waits for both.
     */
    private boolean CR_CHECK_EMAIL_COMPLETE = false;
    private boolean CR_CHECK_PHONE_COMPLETE = false;
    private ProgressDialog dialog = null;
    private Handler handler = null;
    /**
     * isValidEmail is the result of the account-existence check, where true means the email is
     * free. isCRValidEmail and isValidPhone are the results of the server email and phone
     * validation.
     */
    private boolean isValidEmail = false, isValidPhone = false, isCRValidEmail = false ;
    /**
     * phoneErrorMsg and emailErrorMsg hold untranslated message keys set by showErrorDialog and
     * translated when shown; checkEmailErrorMsg holds an already translated existence-check
     * message.
     */
    private String phoneErrorMsg = "", emailErrorMsg = "", addressErrorMsg = "", checkEmailErrorMsg = "";
    /**
     * Same value as Activity.RESULT_OK; onActivityResult ignores every other result code.
     */
    private static final int RESULT_OK = -1;

    /**
     * Member id from the cached member record; sent as member_id only when a login is stored and
     * linked.
     */
    private String CR_MEMBER_ID = "";

    /**
     * Name of the back-stack entry that finished flows pop back to; it is also passed to the
     * fragments opened from here.
     */
    private String TAG = "";
    /**
     * When true, initData presets residence CCID and country code "+62".
     */
    private boolean isCRT = false;

    /**
     * Keeps TAG in a plain field rather than in the arguments Bundle; isCRT stays false.
     */
    public static CRRegister3Fragment newInstance(String tag){
        CRRegister3Fragment mCRRegister3Fragment = new CRRegister3Fragment();
        mCRRegister3Fragment.TAG = tag;
        return mCRRegister3Fragment;
    }

    /**
     * Like the one-argument factory, but also sets isCRT so initData presets the CCID residence
     * and "+62" code.
     */
    public static CRRegister3Fragment newInstance(String tag, boolean isCRT){
        CRRegister3Fragment mCRRegister3Fragment = new CRRegister3Fragment();
        mCRRegister3Fragment.TAG = tag;
        mCRRegister3Fragment.isCRT = isCRT;
        return mCRRegister3Fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_fragment_register3, container, false);
        ButterKnife.bind(this, view);
        // Pads the title bar by the status bar height so its content sits below the status bar.
        int statusHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusHeight, 0, 0);
        Timber.d("NayChi", "tag >> " + TAG);

        bundle = getArguments();
        // This step label does not last: initData ends with CheckForCRT, which sets the toolbar
        // title again in both of its branches.
        if(bundle != null && bundle.containsKey("from") && bundle.getString("from").equals("CRT")){
            setCustomToolbar(view,local.getNameLocalized("SIGN UP") + " (3/5)", ContextCompat.getColor(getContext(), R.color.white));

        }else{
            setCustomToolbar(view,local.getNameLocalized("SIGN UP") + " (3/3)", ContextCompat.getColor(getContext(), R.color.white));
        }

        // LANG goes to the account, login, email-check and link requests.
        if(LocalizationHelper.isEnglish()) {
            LANG = "en";
        } else {
            LANG = "zh-cn";
        }

        // The main menu is hidden only when the host is HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }

        // Loaded before initData, because setResidentialCountryValue looks up display names in
        // this map.
        mapCountry= Helpers.getHashMapValueOf_CR_CN(local, FileReadWriteHelper.readAutoUpdateFile("cr_country.json"));

        // Must run before the listeners below and setClickableText, which read isOCID_LOGINED and
        // RESIDENTIAL as set here.
        initData();

        // The DOB field is filled only through the date picker opened on click.
        tilDOB.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDOB();
            }
        });

        // Tapping the residence field opens the country list instead of typing.
        tilCountryOfResidence.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedCountryOfResidence();
            }
        });



        // On focus loss the email gets a format check and, if that passes, a server check that the
        // email is not already used.
        tilEmailAddress.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilEmailAddress,local.getNameLocalized("Please type in your email")));
        // The password listener is attached only without a stored login, the only case where
        // initData shows the password row.
        if(!isOCID_LOGINED)
            tilPassword.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilPassword));
        tilFirstName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilFirstName, local.getNameLocalized("Please type in your given name.")));
        tilLastName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilLastName, local.getNameLocalized("Please type in your family name.")));
        // The message is empty because CheckForCountryCode writes its own text to tvMobileNumber.
        tilCountryCode.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilCountryCode,""));

        // The promo-code field is visible only while Yes is checked.
        radioGroupPromo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rbCodeHasYes)
                    layoutCode.setVisibility(View.VISIBLE);
                else
                    layoutCode.setVisibility(View.GONE);
            }
        });
        // Checking No after the listener is attached runs that listener, so the promo field starts
        // hidden.
        rbCodeHasNo.setChecked(true);


        // Built after initData so the residence code picks the right text; onActivityResult builds
        // it again when the residence changes.
        setClickableText(txtTermsAConditions);

        // First and last names are checked for digits on every edit, as well as for emptiness on
        // focus loss.
        tilFirstName.getEditText().addTextChangedListener(new NameTextChangedListener(tilFirstName, local.getNameLocalized("Please enter a valid First Name.")));

        tilLastName.getEditText().addTextChangedListener(new NameTextChangedListener(tilLastName, local.getNameLocalized("Please enter a valid Last Name.")));

        return view;
    }

    private void onClickDOB(){
        ShowPopupCalendarAndSetText(tilDOB.getEditText());
    }

    /**
     * Touches on the password area hide the keyboard and clear focus from the focused field, which
     * also fires that field's focus-loss check. Returns false so the touch is not consumed and
     * still reaches the views below.
     */
    @OnTouch(R.id.layoutPassword)
    boolean onTouchLayout(){
        try {
            View v = getActivity().getCurrentFocus();
            if(v != null){
                Helpers.hideKeyboard(getActivity(), v);
                v.clearFocus();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    @OnClick(R.id.txtMale)
    void onClickedMale(){
        selectGender(0);
    }

    @OnClick(R.id.txtFemale)
    void onClickedFemale(){
        selectGender(1);
    }

    /**
     * Takes 0 for male, 1 for female and 2 to clear. The chosen side gets a white background and
     * purple text, the other grey with white text. Clearing skips checkEmptyGender, so initData
     * can reset the choice without showing an error; picking a side runs it and hides any gender
     * error.
     */
    private void selectGender(int type){
        Timber.d("NayChi : gender == " + type);
        if(type == 2){
            // clear
            txtMale.setBackgroundColor(getResources().getColor(R.color.gray_DD));
            txtFemale.setBackgroundColor(getResources().getColor(R.color.gray_DD));
            txtMale.setTextColor(Color.WHITE);
            txtFemale.setTextColor(Color.WHITE);
            strGender = "";
        } else {
            txtMale.setBackgroundColor(type == 0? Color.WHITE : getResources().getColor(R.color.gray_DD));
            txtFemale.setBackgroundColor(type == 1? Color.WHITE : getResources().getColor(R.color.gray_DD));
            txtMale.setTextColor(type == 0? getResources().getColor(R.color.default_purple) : Color.WHITE);
            txtFemale.setTextColor(type == 1? getResources().getColor(R.color.default_purple) : Color.WHITE);

            strGender =(type == 0)? "M": "F";
            checkEmptyGender();
        }
    }

    /**
     * Opens the country list in frmCRReg on the back stack, with this fragment as target and
     * request code 2, which onActivityResult matches; the current RESIDENTIAL goes along in the
     * arguments.
     */
    private void onClickedCountryOfResidence(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment mCountryFragment = CRRegister2Fragment.newInstance(TAG);
        Bundle bundle = new Bundle();
        bundle.putString("from","CR_Reg");
        bundle.putString("RESIDENTIAL",RESIDENTIAL);
        mCountryFragment.setTargetFragment(this, 2);
        mCountryFragment.setArguments(bundle);
        ft.replace(R.id.frmCRReg, mCountryFragment);
        ft.addToBackStack(mCountryFragment.getClass().getName());
        ft.commit();
    }

    InputFilter filtertxt =new InputFilter() {
        public CharSequence filter(CharSequence src, int start,int end, Spanned dst, int dstart, int dend) {
            if (src.equals("")) {
                // deletion always comes through as empty
                return src;
            }
            if (src.toString().matches("[a-zA-Z ]+")) {
                return src;
            }
            return src.subSequence(start,end-1);
        }
    };

    /**
     * Submit passes three gates in order: a connection check, the local form checks, then an
     * optional server promo-code check. With a promo code, the answer decides what happens:
     * success reaches onCheckCRPromoCode, which goes on to CheckValidationEmailPhoneAndRegister,
     * and failure reaches showErrorDialog, where "Invalid Promo Code" gets its own message.
     */
    @OnClick(R.id.btnSubmitRegCR)
    void onClickedSubmit(){
        // The keyboard is hidden first so the scroll to an invalid field is not covered by it.
        Helpers.hideKeyboard(getActivity(), view);
        if(!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        if(!checkFormValid())
            return;

        // Only a non-empty code with Yes checked goes to the server; Yes with an empty field goes
        // straight on, and an empty promo_code is sent.
        if(rbCodeHasYes.isChecked()) {
            String referralCode = "" + edPromoCode.getText().toString();
            if(referralCode != null && !referralCode.equals("")) {
                WSHelper ws = new WSHelper("changi-rewards-promo-code/");
                WSListenerImpl listener = new WSListenerImpl(getActivity());
                ws.checkCRPromoCode(listener, referralCode, true);
                // Returns here because the flow continues from the promo-code callback.
                return;
            }
        }

        CheckValidationEmailPhoneAndRegister();

    }

    /**
     * Gender is required only when CheckForCRT reports residence CCID; for any other residence the
     * error is hidden and the check passes. Calling CheckForCRT also resets the toolbar label and
     * the gender row as a side effect.
     */
    private boolean checkEmptyGender(){
        if(CheckForCRT()){
            // check for gender validation
            if(strGender.equals("")){
                tvGender.setVisibility(View.VISIBLE);
                tvGender.setText(local.getNameLocalized("Please select your gender."));
                return false;
            } else {
                tvGender.setVisibility(View.GONE);
                return true;
            }
        }else {
            tvGender.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Runs every check first, without stopping at the first failure, so every invalid field shows
     * its error at once. It then joins the failure texts with " | " for the journey-error log, and
     * finally scrolls to the first invalid field in screen order. focusOnView always returns
     * false, so each "return focusOnView(...)" both scrolls and fails the form.
     */
    private boolean checkFormValid(){
        boolean isEmailEntered = Helpers.checkMandatary(tilEmailAddress, "Please type in your email",local);
        boolean isValidPassword = Helpers.validPasswordField(tilPassword, local);
        boolean isValidFName = Helpers.checkMandatary(tilFirstName, "Please type in your given name.",local);
        boolean isValidLName = Helpers.checkMandatary(tilLastName, "Please type in your family name.", local);
        // The DOB check also receives AGE; the under-16 rule is applied again further down.
        boolean isValidDOB = Helpers.checkMandataryForDOB(tilDOB, "Please choose your day of birth.",local,AGE);
        boolean isValidGender = checkEmptyGender();
        boolean isValidResidential = Helpers.checkMandatary(tilCountryOfResidence, "Please choose your residential country/territory.",local);
        boolean isValidMobileNumber = true;
        // The mobile check runs only when the country code passes, because both write to
        // tvMobileNumber and the mobile check would replace the country-code message.
        // isValidMobileNumber then stays true, so that failure is not logged twice.
        boolean isValidCountryCode = CheckForCountryCode();
        if(isValidCountryCode)
            isValidMobileNumber = CheckForMobileNumber();
        // One of the Yes or No consent buttons must be checked.
        boolean isValidRecieveInfo = false;
        if (!rbInfoYes.isChecked() && !rbInfoNo.isChecked()) {
            tvReceivedInfo.setVisibility(View.VISIBLE);
            tvReceivedInfo.setText(local.getNameLocalized("Please answer if you wish to receive information about the latest news, offers and promotions from Changi Airport Group(CAG)"));
        } else {
            tvReceivedInfo.setVisibility(View.GONE);
            isValidRecieveInfo = true;
        }

        String logMsg = "";

        // An exception while reading the error texts is printed, and the log keeps whatever was
        // joined so far.
        try {
            String errorMsg = "";
            if (!isEmailEntered) {
                errorMsg = tilEmailAddress.getError().toString() + " | ";
            } else {
                // Without a stored login the email must also have passed the existence check;
                // isValidEmail is true only after that check found the email free, or when social
                // sign-in supplied the email.
                if (!isOCID_LOGINED && !isValidEmail) {
                    if (checkEmailErrorMsg.equals("")) {
                        errorMsg = (local.getNameLocalized("Validation fail. Please try again."));
                    } else {
                        errorMsg = checkEmailErrorMsg;
                    }
                }
            }

            if(!errorMsg.equals(""))
                logMsg += errorMsg + " | ";

            // The password counts only without a stored login, when its row is shown.
            if(!isValidPassword && !isOCID_LOGINED) logMsg += tilPassword.getError().toString()+" | ";
            if(!isValidFName) logMsg += tilFirstName.getError().toString()+" | ";
            if(!isValidLName) logMsg += tilLastName.getError().toString()+" | ";
            if(!isValidDOB) logMsg += tilDOB.getError().toString()+" | ";
            if(!isValidGender) logMsg += tvGender.getText().toString()+" | ";
            if(!isValidResidential) logMsg += tilCountryOfResidence.getError().toString()+" | ";
            if(!isValidCountryCode) logMsg += tvMobileNumber.getText().toString()+" | ";
            if(!isValidMobileNumber) logMsg += tvMobileNumber.getText().toString()+" | ";
            if(!isValidRecieveInfo) logMsg += tvReceivedInfo.getText().toString()+" | ";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!logMsg.equals(""))
            AdobeHelper.OnJourneyError("SignUp", logMsg);

        // From here the fields are checked top to bottom, and the first failure decides where the
        // form scrolls.
        if(!isEmailEntered){
            return focusOnView(tilEmailAddress);
        }

        // Email availability and password apply only to a new account, which means no stored
        // login.
        if (!isOCID_LOGINED) {
            if (!isValidEmail) {
                // A stored existence-check message takes priority over the generic failure text.
                if (checkEmailErrorMsg.equals(""))
                    tilEmailAddress.setError(local.getNameLocalized("Validation fail. Please try again."));
                else
                    tilEmailAddress.setError(checkEmailErrorMsg);
                tilEmailAddress.setErrorEnabled(true);
                return focusOnView(tilEmailAddress);
            }
            if(!isValidPassword)
                return focusOnView((View) tilPassword.getParent());
        }

        if(!isValidFName)
            return focusOnView(tilFirstName);

        if(!isValidLName)
            return focusOnView(tilLastName);

        if(!isValidDOB) {
            return focusOnView((View) tilDOB.getParent().getParent());
        } else {
            Timber.d("NayChi", "Age >> " + AGE);
            // A date that passes the mandatory check can still fail here; a birth date 15 years
            // back gives AGE 15 and the 16-and-over message.
            if(AGE < 16) {
                tilDOB.setErrorEnabled(true);
                tilDOB.setError(local.getNameLocalized("You must be 16 years old and above."));
                return focusOnView((View) tilDOB.getParent().getParent());
            }
        }

        // A gender error scrolls to the same ancestor used for the DOB error.
        if(!isValidGender)
            return focusOnView((View) tilDOB.getParent().getParent());

        if(!isValidResidential) {
            return focusOnView(tilCountryOfResidence);
        }

        if(!isValidCountryCode) {
            // Scrolls to the ancestor three levels up that holds the country-code field.
            return focusOnView((View) tilCountryCode.getParent().getParent().getParent());
        }

        if(!isValidMobileNumber) {
            return focusOnView((View) tilMobileNo.getParent());
        }

        if(!isValidRecieveInfo)
            return focusOnView((View) rbInfoYes.getParent());

        // Reached only when every check passed.
        return true;
    }

    /**
     * Starts the server checks of phone and email and waits for both. The flags are reset first so
     * results from an earlier submit don't count. A runnable on the main thread then polls every
     * 10 ms until both "complete" flags are set. A flag is set either by onCREmailValidate on an
     * "ok" result, by onCRPhoneValidate on any answer, or by showErrorDialog on an error for that
     * tag. Registration starts only when both checks passed.
     */
    private void CheckValidationEmailPhoneAndRegister(){
        CR_CHECK_PHONE_COMPLETE = false; CR_CHECK_EMAIL_COMPLETE = false;
        isCRValidEmail = false; isValidPhone = false;
        // The progress dialog is created once per fragment and reused; it is dismissed but never
        // cleared, so later submits show the same dialog again.
        if(dialog == null)
            dialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading), true);

        // new Handler() binds to the looper of the calling thread, here the main thread of the
        // click, so the poll runs there.
        if(handler == null)
            handler = new Handler();

        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // Both answers are needed; until then the runnable posts itself again every 10 ms
                // and keeps the dialog showing.
                if (CR_CHECK_EMAIL_COMPLETE && CR_CHECK_PHONE_COMPLETE) {
                    Timber.d("NayChi", "api calling complete " + isCRValidEmail + " " + isValidPhone);
                    // emailErrorMsg is the key chosen in showErrorDialog and is translated here.
                    if(!isCRValidEmail) {
                        tilEmailAddress.setErrorEnabled(true);
                        tilEmailAddress.setError(local.getNameLocalized(emailErrorMsg));
                        focusOnView(tilEmailAddress);
                        AdobeHelper.OnJourneyError("SignUp", tilEmailAddress.getError().toString());
                    } else {
                        emailErrorMsg = "";
                        tilEmailAddress.setErrorEnabled(false);
                    }

                    if(!isValidPhone) {
                        tvMobileNumber.setVisibility(View.VISIBLE);
                        tvMobileNumber.setText(local.getNameLocalized(phoneErrorMsg));
                        focusOnView((View) tilMobileNo.getParent());
                        AdobeHelper.OnJourneyError("SignUp", tvMobileNumber.getText().toString());
                    } else {
                        phoneErrorMsg = "";
                        tvMobileNumber.setVisibility(View.GONE);
                        tilMobileNo.setErrorEnabled(false);
                    }

                    // Registration starts only if both checks passed; if either failed, the user
                    // is left on the form to correct it.
                    if (isCRValidEmail && isValidPhone) {
                        Timber.d("NayChi", "call register api");
                        doRegisteration();
                    }

                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    // This branch does not post again, so the polling loop ends here.
                    handler.removeCallbacks(this);
                } else {
                    if (dialog != null) dialog.show();
                    handler.postDelayed(this, 10);
                }
            }
        };
        // Posted before the requests go out; the flags were already reset above, so the first run
        // cannot see stale answers.
        handler.postDelayed(pollTask, 0);

        // The phone check always runs; its answer goes to onCRPhoneValidate, and an error goes to
        // showErrorDialog with this tag.
        WSHelper helper = new WSHelper("changi-rewards-validate-phone/");
        WSListenerImpl listener = new WSListenerImpl(getActivity());
        helper.getCRPhoneValidate(listener, false, tilCountryCode.getText().toString(), tilMobileNo.getText().toString());

        // With a stored login the email field is locked, so the email check is skipped and counted
        // as done and valid.
        if(!isOCID_LOGINED) {
            WSHelper wsHelper = new WSHelper("changi-rewards-validate-email/");
            WSListenerImpl wsListener = new WSListenerImpl(getActivity());
            wsHelper.getCREmailValidate(wsListener, false, tilEmailAddress.getText().toString());
        } else {
            CR_CHECK_EMAIL_COMPLETE = true;
            isCRValidEmail = true;
        }
    }

    /**
     * Checks one field when it loses focus and picks the rule from the layout's id; gaining focus
     * does nothing. In this fragment it is attached to the email and country-code fields.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {

        private EditTextInputLayout textInputLayout;
        private String errorMsg = "";

        public onEditTextFocusChangedListener(EditTextInputLayout textInputLayout, String errorMsg){
            this.textInputLayout = textInputLayout;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                //Losing focus
                Timber.d("CRRegisterFrag", "onFocusChange reach !!!");
                // The server existence check starts only after the local format check passes.
                if (textInputLayout.getId() == R.id.tilEmailAddress) {
                    if(Helpers.validEmailField(textInputLayout, local, errorMsg)){
                        Timber.e("onfocusChanged" , "onfocusChanged");
                        checkValidEmail();
                    }
                } else if (textInputLayout.getId() == R.id.tilPassword) {
                    Helpers.validPasswordField(textInputLayout, local);
                } else if (textInputLayout.getId() == R.id.tilCountryCode) {
                    CheckForCountryCode();
                } else if (textInputLayout.getId() == R.id.tilMobileNo) {
                    CheckForMobileNumber();
                } else {
                    // For any other layout an empty field shows the translated message given to
                    // the constructor, and any text clears the error.
                    if(textInputLayout.getEditText().getText().toString().length() <= 0) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(local.getNameLocalized(errorMsg));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Scrolls by posting to the scroll view, so the scroll runs after the current UI work, such as
     * showing an error. getTop() is the offset inside the view's direct parent, which is why
     * callers pass ancestors of nested fields. Always returns false so callers can return its
     * result as a failed check.
     */
    private final boolean focusOnView(final View mView){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, mView.getTop());
            }
        });
        return false;
    }

    /**
     * Chooses the registration path once both server checks passed: a one-time code when the
     * residence is CCID, a new account when no login is stored, otherwise the membership post for
     * the logged-in account.
     */
    private void doRegisteration(){
        if(CheckForCRT()) {
            GetOTP();
        } else {
            // check OCID logined
            if (!isOCID_LOGINED) {
                RegisterAccount();
            } else {
                // call CR Registeration API
                Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                JSONObject objToPost = createJSONToRegisterCR(mAccount);
                // Clears any stored failed payload before a fresh membership attempt.
                Prefs.setCRRegisterPostFailJSON("");
                WSHelper mWSHelper = new WSHelper("CRRegister");
                WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
                // The answer reaches onCRRegisteration; a failure reaches showErrorDialog with tag
                // "CRRegister".
                mWSHelper.getCRRegisteration(mWSListenerImpl, true, objToPost);
            }
        }
    }

    /**
     * Requests a one-time code for the country code after Helpers.RemoveSymbolForCountryCode, a
     * space, and the mobile number; the answer reaches onReceiveCRT_OTP.
     */
    private void GetOTP(){
        WSHelper ws = new WSHelper("crt-get-otp/");
        WSListenerImpl listener = new WSListenerImpl(getActivity());
        ws.getCRT_OTP(listener,true, Helpers.RemoveSymbolForCountryCode(tilCountryCode.getText().toString())+" "+tilMobileNo.getText().toString());
    }

    /**
     * Builds the new-account fields from the form. For residence CCID it only fills and returns
     * the JSON object, which GoToOTPPage hands on. Otherwise it sends the same fields as
     * RequestParams through evveRiaIDRegister and returns an empty JSON object. The "CC" and "NN"
     * prefixes are stripped first, so "CCID" is sent as "ID".
     */
    private JSONObject RegisterAccount(){
        String formattedDOBToPost;
        formattedDOBToPost = DOB;
        String country = RESIDENTIAL.replace("CC", "");
        String nationality = NATIONALITY.replace("NN", "");
        WSHelper mWSHelper = new WSHelper("user/");
        WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
        JSONObject objToPost = new JSONObject();
        if (CheckForCRT()) {
            try {
                objToPost.put("username", tilEmailAddress.getText().toString());
                objToPost.put("password", tilPassword.getText().toString());
                objToPost.put("first_name", tilFirstName.getText().toString());
                objToPost.put("last_name", tilLastName.getText().toString());
                objToPost.put("nationality", nationality);
                // Empty stays empty; any value containing an f, in any case, is sent as FEMALE and
                // anything else as MALE, so "F" gives FEMALE and "M" gives MALE.
                objToPost.put("gender", strGender.equals("")? "" : (strGender.toLowerCase().contains("f")? "FEMALE": "MALE"));
                objToPost.put("img", "");
                objToPost.put("dob", formattedDOBToPost);
                objToPost.put("residential_country",country);
                objToPost.put("postal_code", "");
                objToPost.put("address", "");
                objToPost.put("country_code",tilCountryCode.getText().toString());
                objToPost.put("phone_num",tilMobileNo.getText().toString());
                objToPost.put("created_from","belnevo_app");
                // The account starts inactive unless the social block below supplies an email.
                objToPost.put("active_user", false);
                objToPost.put("consent", rbInfoYes.isChecked());
                // A social sign-in adds its uid and provider; a social email also marks the
                // account active and allows transactions.
                if(SocialDataHelper.getInstance().getSocialData() != null) {
                    SocialDataHelper.SData mSocialData = SocialDataHelper.getInstance().getSocialData();
                    objToPost.put("social_uid", mSocialData.uid);
                    objToPost.put("social_provider", mSocialData.socialLoginProvider);
                    if(!Strings.isNullOrEmpty(mSocialData.email)) {
                        objToPost.put("social_email", mSocialData.email);
                        objToPost.put("active_user", true);
                        objToPost.put("allow_transaction", true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            RequestParams objToPostWithRequestParms = new RequestParams();
            try {
                objToPostWithRequestParms.put("username", tilEmailAddress.getText().toString());
                objToPostWithRequestParms.put("password", tilPassword.getText().toString());
                objToPostWithRequestParms.put("first_name", tilFirstName.getText().toString());
                objToPostWithRequestParms.put("last_name", tilLastName.getText().toString());
                objToPostWithRequestParms.put("nationality", nationality);
                // This path always sends an empty gender, because the gender row is hidden for
                // residences other than CCID.
                objToPostWithRequestParms.put("gender", "");
                objToPostWithRequestParms.put("img", "");
                objToPostWithRequestParms.put("dob", formattedDOBToPost);
                objToPostWithRequestParms.put("residential_country", country);
                objToPostWithRequestParms.put("postal_code", "");
                objToPostWithRequestParms.put("address", "");
                objToPostWithRequestParms.put("country_code", tilCountryCode.getText().toString());
                objToPostWithRequestParms.put("phone_num", tilMobileNo.getText().toString());
                objToPostWithRequestParms.put("created_from", "belnevo_app");
                objToPostWithRequestParms.put("active_user", false);
                objToPostWithRequestParms.put("consent", rbInfoYes.isChecked());
                if(SocialDataHelper.getInstance().getSocialData() != null) {
                    SocialDataHelper.SData mSocialData = SocialDataHelper.getInstance().getSocialData();
                    objToPostWithRequestParms.put("social_uid", mSocialData.uid);
                    objToPostWithRequestParms.put("social_provider", mSocialData.socialLoginProvider);
                    if(!Strings.isNullOrEmpty(mSocialData.email)) {
                        objToPostWithRequestParms.put("social_email", mSocialData.email);
                        objToPostWithRequestParms.put("active_user", true);
                        objToPostWithRequestParms.put("allow_transaction", true);
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // A non-empty answer reaches evveRiaIDRegisterReceived; a failure reaches
            // showErrorDialog with tag "user/".
            mWSHelper.evveRiaIDRegister(mWSListenerImpl, objToPostWithRequestParms, LANG);
        }

        Timber.d("NayChi", "OCID reg formattedDOBToPost >> " + formattedDOBToPost);
        Timber.d("NayChi : OCID reg gender >> " + strGender);
        Timber.d("NayChi : OCID reg Nationality >> " + nationality);
        Timber.d("NayChi : OCID reg Country >> " + country );
        Timber.d("NayChi : Register OCID obj to post prepared");
        return objToPost;
    }

    /**
     * Receives every web answer for this fragment; each override updates the fragment's fields and
     * either moves the flow on or records a check result for the poll.
     */
    private class WSListenerImpl extends WSListener{

        private String type = "nric";

        public WSListenerImpl(Context context) {
            super(context);
        }

        public WSListenerImpl(Context context, String type) {
            super(context);
            this.type = type;
        }

        /**
         * A valid promo code lets the submit go on to the phone and email checks.
         */
        @Override
        public void onCheckCRPromoCode(String str) {
            super.onCheckCRPromoCode(str);
            Timber.d("NayChi onCheck CR Promo Success");
            CheckValidationEmailPhoneAndRegister();
        }

        /**
         * Any non-empty answer counts as success. The new account then logs in with the same email
         * and password, and this listener is reused, so the answer comes back to onLoginEvveRiaID.
         * An empty answer ends the flow.
         */
        @Override
        public void evveRiaIDRegisterReceived(String str) {
            super.evveRiaIDRegisterReceived(str);
            if (!str.equalsIgnoreCase("")) {
                Timber.d("NayChi", "OCID Register received str >>" + str);
                FlurryHelper.sentRegisterFlurry(true, "OCID");
                WSHelper mWSHelper = new WSHelper("EvveRiaID_Login");
                mWSHelper.LoginEvveRiaID(this, tilEmailAddress.getText().toString(), tilPassword.getText().toString(), LANG);
            }
        }

        /**
         * Runs after the new account has logged in with the same email and password. It stores the
         * login, removes the old local account row, fetches the e-card and registers the device.
         * It then posts the rewards registration. The payload, without the password, is kept in
         * REG_POST_JSON so that a failure can store it.
         */
        @Override
        public void onLoginEvveRiaID(String str, int statusCode) {
            super.onLoginEvveRiaID(str, statusCode);
            // isOCIDLoggedIn and Account.getDeviceUserDetailsJSON read this stored login from now
            // on; isOCID_LOGINED itself is not changed here.
            Prefs.setCommonLoginDetails(str);
            Timber.d("NayChi >> onLoginEvveRiaID result >>" + str);



            try {
                AccountDataHandler myChangiDataSource = new AccountDataHandler(getActivity());
                // An existing local account row is deleted only if there is one; errors are
                // printed and the flow goes on.
                if (myChangiDataSource.getAccountCount() > 0) {
                    myChangiDataSource.deleteAccount();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Prefs.setMyChangiOldAccData("");

            Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            // The e-card and device registration requests start without waiting, next to the
            // membership post.
            getCRECard();
            doDeviceRegistration(mAccount.getEmail());
            JSONObject objToPost = createJSONToRegisterCR(mAccount);
            try {
                // Copies through toString, so removing the password leaves objToPost, which is
                // still posted, unchanged.
                JSONObject failJSON = new JSONObject(objToPost.toString());
                failJSON.remove("password");
                REG_POST_JSON = failJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WSHelper mWSHelper = new WSHelper("CRRegister");
            WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
            mWSHelper.getCRRegisteration(mWSListenerImpl, true, objToPost);
        }

        /**
         * Any non-null answer is logged as a successful membership. The member_id under "results"
         * starts the link check; without it, or when parsing fails, the flow stops here.
         */
        @Override
        public void onCRRegisteration(String str, int statusCode) {
            super.onCRRegisteration(str, statusCode);
            Timber.d("NayChi", "onCRRegisteration result >>" + str);
            if (str != null) {
                sendCRRegFlurryEvent(true);
                try {
                    JSONObject mJsonResult = new JSONObject(str);
                    mJsonResult = mJsonResult.getJSONObject("results");
                    if(mJsonResult.has("member_id")) {
                        memberID = mJsonResult.getString("member_id");
                        linkedCRAcc(memberID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A non-null answer completes sign-up and is logged. isOCID_LOGINED is set only by
         * initData, so a user who had no login when the form opened is still on the new-account
         * branch here even after the login above.
         */
        @Override
        public void onCheckLinkSite(String result, int statusCode) {
            super.onCheckLinkSite(result, statusCode);
            if (result != null) {
                Timber.d("NayChi", "CR register account is successfully linked.");

                String formattedDOBToPost = Helpers.formateDateFromstring("yyyy-mm-dd", "yyyy-mm-dd", DOB);
                AdobeHelper.CompleteSignUpJourney(tilEmailAddress.getText(), formattedDOBToPost, tilCountryOfResidence.getText().toString(),"");

                if (!isOCID_LOGINED) {
                    // Without social data the activation notice is shown; with social data it is
                    // cleared instead, so later screens do not reuse it.
                    if(SocialDataHelper.getInstance().getSocialData() == null)
                        Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID."), getString(R.string.ok_button));
                    else
                        SocialDataHelper.getInstance().setSocialData(null);

                    if (TAG.equals("ChatBotFragment")) {
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            // Flags 0 pops every entry above the one named TAG and keeps that
                            // entry.
                            getFragmentManager().popBackStack(TAG, 0);
                        }
                    } else {
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack(TAG, 0);
                        }
                    }
                } else {
                    // A user who was already logged in gets the member details next, which leads
                    // to the main page.
                    getChangiRewardsDetail();
                }
            }
        }

        /**
         * Caches the raw detail answer, shows the success message and opens the main page with
         * login flag 2.
         */
        @Override
        public void onChangiRewardsDetailReceived(String response) {
            super.onChangiRewardsDetailReceived(response);
            Prefs.setCrOfflineData(response);
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your Changi Rewards registration is successful."), getResources().getString(R.string.ok_button));
            GoToCRMainPage(response,2);
        }

        /**
         * A successful existence-check answer means the email is already registered, so it is
         * marked unavailable. The answer "Email not found." arrives as an error in showErrorDialog
         * and marks the email free.
         */
        @Override
        public void onCheckEmailExist(String response) {
            super.onCheckEmailExist(response);
            Timber.d("NayChi", "check email exit >> " + response.toString());
            isValidEmail = false;
            checkEmailErrorMsg = local.getNameLocalized("Email already in use. Please use an alternative email address.");
            tilEmailAddress.setErrorEnabled(true);
            tilEmailAddress.setError(local.getNameLocalized(checkEmailErrorMsg));
        }

        /**
         * The completion flag is set after the try in every case, so a non-ok or unreadable answer
         * still ends the wait, with isValidPhone left false.
         */
        @Override
        public void onCRPhoneValidate(String response) {
            super.onCRPhoneValidate(response);
            try {
                JSONObject mJsonResult = new JSONObject(response);
                String result = mJsonResult.getString("results");
                if(result.toLowerCase().equals("ok")) {
                    CR_CHECK_PHONE_COMPLETE = true;
                    isValidPhone = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CR_CHECK_PHONE_COMPLETE = true;
        }

        /**
         * Only an "ok" answer sets the flags here; a non-ok or unreadable answer leaves both
         * untouched. showErrorDialog sets them for errors tagged with the email-validation path.
         */
        @Override
        public void onCREmailValidate(String response) {
            super.onCREmailValidate(response);
            try {
                JSONObject mJsonResult = new JSONObject(response);
                String result = mJsonResult.getString("results");
                if(result.toLowerCase().equals("ok")) {
                    CR_CHECK_EMAIL_COMPLETE = true;
                    isCRValidEmail = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both onWSError overloads pass the error text and request tag to showErrorDialog.
         */
        @Override
        public void onWSError(String error, String tag) {
            super.onWSError(error, tag);
            boolean isFromOCID = isOCID_LOGINED;
            showErrorDialog(error, tag);
        }

        @Override
        public void onWSError(String error, String tag, String cardNo, String amount) {
            super.onWSError(error, tag, cardNo, amount);
            boolean isFromOCID =  isOCID_LOGINED;
            showErrorDialog(error, tag);
        }

        /**
         * Only a results value of "OK", in any case, opens the code-entry page; any other answer
         * does nothing here.
         */
        @Override
        public void onReceiveCRT_OTP(String response) {
            super.onReceiveCRT_OTP(response);
            if(response != null) {
                try {
                    JSONObject mJsonResult = new JSONObject(response);
                    String result = mJsonResult.getString("results");
                    if(result.equalsIgnoreCase("OK")) {
                        GoToOTPPage();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the date as given, without shifting the month: setDOB(1990, 3, 5) gives DOB
     * "1990-3-5" and shows "5/3/1990". The DOB error is cleared whatever age results.
     */
    public void setDOB(int year, int month, int day){
        DOB = String.format("%s-%s-%s", year, month, day);
        tilDOB.setText(String.format("%s/%s/%s", day, month, year));
        tilDOB.setErrorEnabled(false);
        // called for its side effect; the computed age is read back via getAGE()
        Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
        AGE = Helpers.getAGE();
    }

    /**
     * Opens on today when no date was chosen yet. Otherwise it opens on the shown text parsed as
     * "dd MMMM yyyy" in the default locale; if that parse fails, the picker opens on the year,
     * month and day kept from the last choice.
     */
    public void ShowPopupCalendarAndSetText(final EditText edDOB){
        Calendar c = new GregorianCalendar();
        DateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        if(DOB.equalsIgnoreCase("")) { //First time
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else { //After created
            try {
                c.setTime(df.parse(edDOB.getText().toString()));
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        DatePickerDialog.OnDateSetListener datePickerListner = new DatePickerDialog.OnDateSetListener(){
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                // A negative age means a date after today: an error is shown, and DOB, AGE and the
                // field stay as they were.
                int age = Helpers.getAge(year,month,day);
                if(age<0){
                    Helpers.showCustomErrorDialog(getActivity(), getActivity().getString(R.string.app_name), local.getNameLocalized("Date of Birth should not be later than today's date."),getActivity().getString(R.string.ok_button));
                    return;
                }
                AGE = age;
                // DatePicker months start at 0, so one is added: 5 March 1990 arrives as (1990, 2,
                // 5) and is stored as "1990-3-5".
                DOB = year +"-"+ (month+1) +"-"+day;
                // set selected date into textview
                String date="";

                try {
                    Date temp = sdf.parse(DOB);
                    if(LocalizationHelper.isEnglish())
                        date = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                    else
                        date = newDateFormatZH.format(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                edDOB.setText(date);
                // set selected date into datepicker also
                datePickerDialog.updateDate(year, month, day);
                Timber.d("NayChi", "Age >> " + AGE);
                // The under-16 error shows at once on picking; checkFormValid checks it again on
                // submit.
                if (AGE < 16) {
                    tilDOB.setErrorEnabled(true);
                    tilDOB.setError(local.getNameLocalized("You must be 16 years old and above."));
                } else {
                    tilDOB.setErrorEnabled(false);
                }
            }
        };
        datePickerDialog= new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, datePickerListner, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Routes a failed call by its request tag. Link and detail failures still count as a
     * successful sign-up. Otherwise the error body is read for "detail" and "error_code", and each
     * tag gets its own handling: dialogs for the membership, account, code and other calls, and
     * stored results with message keys for the phone, email and existence checks that the submit
     * flow waits on.
     */
    private void showErrorDialog(String error, String tag){
        String detail = "", error_code = "";
        // These calls run only after the membership was created, so the user still sees the
        // success message and goes back to the TAG entry.
        if(tag.equalsIgnoreCase("changi-rewards-detail/") || tag.equalsIgnoreCase("check_link_site/")){
            String message = local.getNameLocalized("Your Changi Rewards registration is successful.");
            if(getFragmentManager().getBackStackEntryCount() > 0)
                getFragmentManager().popBackStack(TAG,0);
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), message, getResources().getString(R.string.ok_button));
        }else {
            if (error != null) {
                try {
                    // When "detail" holds JSON-array text, the array is read and the last element
                    // is used: ["a","b"] gives "b". A non-JSON error leaves detail empty, which
                    // falls into each default case below.
                    JSONObject response = new JSONObject(error);
                    detail = response.getString("detail");
                    if (detail != null && detail.length() > 0) {
                        if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                            JSONArray detailList = response.getJSONArray("detail");
                            for (int i = 0; i < detailList.length(); i++) {
                                detail = detailList.get(i).toString();
                            }
                        }
                    }

                    // error_code is optional and stays empty when missing.
                    if ((response != null) && (response.has("error_code"))) {
                        error_code = response.optString("error_code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Timber.d("NayChi", "onWSError message detail >> " + tag + " " + detail);
            if (tag.equalsIgnoreCase("CRRegister")) {
                String message;
                sendCRRegFlurryEvent(false);
                // The message for an existing member is logged untranslated; the default message
                // is translated before it is logged.
                switch (detail) {
                    case "MEMBER ALREADY EXISTS":
                        message = "This account already exists. Please log in to continue.";
                        Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message), error_code, getResources().getString(R.string.ok_button));
                        break;
                    default:
                        message = local.getNameLocalized("An error has occurred. Please try again.");
                        // Any other membership failure returns the user to the TAG entry through
                        // BackToMyChangiPageAndShowAlert.
                        BackToMyChangiPageAndShowAlert(message,error_code);
                        break;
                }

                AdobeHelper.OnJourneyError("SignUp", message);
            } else if(tag.equalsIgnoreCase("user/")) {
                FlurryHelper.sentRegisterFlurry(false, "OCID");
                String message = "Unable to register";
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message), error_code, getResources().getString(R.string.ok_button));
                AdobeHelper.OnJourneyError("SignUp", message);
            } else if (tag.equalsIgnoreCase("changi-rewards-validate-phone/")) {
                // Marks the phone check done and failed; the poll runnable shows the chosen
                // message key under the mobile field.
                CR_CHECK_PHONE_COMPLETE = true;
                isValidPhone = false;
                phoneErrorMsg = hadlingPhoneErrorMsgForCR_CRTReg(detail);
            } else if (tag.equalsIgnoreCase("changi-rewards-validate-email/")) {
                // Marks the email check done and failed; the poll runnable shows the chosen
                // message key on the email field.
                CR_CHECK_EMAIL_COMPLETE = true;
                isCRValidEmail = false;
                emailErrorMsg = hadlingEmailErrorMsgForCR_CRTReg(detail);
            } else if (tag.equalsIgnoreCase("crt-get-otp/")) {
                // A duplicate number, in any case, shows the otp_message string resource; any
                // other detail gets the standard error dialog.
                if(detail.equalsIgnoreCase("duplicate mobile number")){
                    detail = getString(R.string.otp_message);
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized(detail), error_code, getString(R.string.ok_button));
                } else {
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, error_code, local);
                }

                AdobeHelper.OnJourneyError("SignUp", detail);

            } else if (tag.equals("check_email/")) {
                // For the existence check, "Email not found." is the wanted answer and marks the
                // email free; any other detail marks it unavailable with the generic failure text.
                switch (detail) {
                    case "Email not found.":
                        try {
                            if(tag.equals("check_email/")){
                                isValidEmail = true;
                                tilEmailAddress.setErrorEnabled(false);
                                checkEmailErrorMsg = "";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        isValidEmail = false;
                        checkEmailErrorMsg  = local.getNameLocalized("Validation fail. Please try again.");
                        tilEmailAddress.setErrorEnabled(true);
                        tilEmailAddress.setError(local.getNameLocalized(checkEmailErrorMsg));
                        break;
                }
            } else {
                // Any other tag, including the promo-code check, gets a dialog chosen by the
                // detail text.
                switch (detail) {
                    case "MEMBER ALREADY EXISTS":
                        Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("This account already exists. Please log in to continue."), error_code, getResources().getString(R.string.ok_button));
                        break;
                    case "Invalid Promo Code":
                        Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("promo code not valid"), error_code, getResources().getString(R.string.ok_button));
                        break;
                    default:
                        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, error_code, local);
                        break;
                }

            }
        }
    }

    /**
     * Used when the membership post fails for a reason other than an existing member. Without a
     * stored login at sign-up the account already exists, so the user goes back to the TAG entry,
     * sees the activation notice joined to the error unless social sign-in was used, and the
     * password-free payload is saved with Prefs.setCRRegisterPostFailJSON. With a stored login
     * only the error is shown.
     */
    private void BackToMyChangiPageAndShowAlert(String message, String error_code){
        if(!isOCID_LOGINED) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack(TAG, 0);
            }

            if(SocialDataHelper.getInstance().getSocialData() == null) {
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID.") + "\n" + local.getNameLocalized(message), error_code, getString(R.string.ok_button));
            } else {
                SocialDataHelper.getInstance().setSocialData(null);
            }

            Prefs.setCRRegisterPostFailJSON(REG_POST_JSON);
        } else {
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message), error_code, getResources().getString(R.string.ok_button));
        }
    }

    /**
     * The name on the card is limited in length. Over 25 characters, the first name is cut to its
     * initial. If that is still over 25, the last name is cut to 22 characters. Example:
     * "Alexandra" plus a 24-character last name is 34 characters, "A. " plus 24 is 27, so the last
     * name is cut to 22, giving 25. With an empty first name the full name is kept at any length.
     */
    private String autoFillForNameAppearOnCard(){
        String firstname = tilFirstName.getText().trim();
        String lastName = tilLastName.getText().trim();
        String mergeName = String.format("%s %s", firstname, lastName).trim();
        if(mergeName.length()>25){
            if(!firstname.equals(""))
                mergeName = String.format("%s. %s", firstname.substring(0, 1), lastName);
            if((mergeName.length() > 25) && (!firstname.equals("")) && (!firstname.equals("")))
                mergeName = String.format("%s. %s", (!firstname.equals(""))?firstname.substring(0, 1):"", lastName.substring(0, 22));
        }
        return mergeName;
    }

    /**
     * Returns 1 when stored login details are non-empty, else 0.
     */
    private int isOCIDLoggedIn(){
        return Prefs.getCommonLoginDetails().equalsIgnoreCase("")?0:1;
    }

    private void initData(){
        // Set first, because every branch below and several later checks read it.
        if(isOCIDLoggedIn() == 1)
            isOCID_LOGINED = true;
        else
            isOCID_LOGINED = false;

        // Starts with no gender; the fill-in methods below may pick one.
        selectGender(2); // clear selected gender

        // Three sources: cached member data when logged in and linked, the stored account when
        // only logged in, else an empty form with password and any social sign-in data.
        if(isOCID_LOGINED && Prefs.isLinkedEvveRiaIDWithCR()) { // ocid login
            initDataFromCRDetail();
        }else if (isOCID_LOGINED) {
            initDataIfOCIDLoggedIn();
        } else { // ocid not login
            layoutPassword.setVisibility(View.VISIBLE);
            populateSocialDataIfExist();
        }

        // A residence code in the arguments under CRRegister2Fragment.COUNTRY_ISO replaces any
        // code set above.
        bundle = getArguments();
        if(bundle != null) {
            registerType = false;
            setResidentialCountryValue(bundle.getString(CRRegister2Fragment.COUNTRY_ISO));
        }

        if (registerType) {
            if (bundle != null) {
                cardNO = "";
                REGISTER_TYPE = "takeone";
                Timber.d("NayChi", "card no = " + cardNO);
            }
        }

        // The isCRT preset runs after the arguments, so it wins over them.
        if(isCRT) {
            setResidentialCountryValue("CCID");

            try {
                tilCountryCode.setText("+62");

                // When the login is already linked, residence and country code are greyed and
                // locked.
                if (isOCID_LOGINED && Prefs.isLinkedEvveRiaIDWithCR()) { // both ocid and cr loggined
                    tilCountryOfResidence.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                    tilCountryOfResidence.setEnabled(false);
                    tilCountryCode.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                    tilCountryCode.setEnabled(false);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Brings the toolbar label, gender row and consent text in line with the final residence
        // code.
        CheckForCRT();
    }

    /**
     * Copies names and any email from social sign-in. A social email locks the field and counts as
     * free, so submit does not wait on the existence check. Gender maps through contains("f"):
     * "female" or "F" picks female, and "male" picks male because it has no f.
     */
    private void populateSocialDataIfExist(){
        if(SocialDataHelper.getInstance().getSocialData() != null) {
            SocialDataHelper.SData mSocialData = SocialDataHelper.getInstance().getSocialData();
            tilFirstName.setText(mSocialData.firstname);
            tilLastName.setText(mSocialData.lastname);
            if(!Strings.isNullOrEmpty(mSocialData.email)) {
                tilEmailAddress.setText(mSocialData.email);
                tilEmailAddress.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                tilEmailAddress.setEnabled(false);
                isValidEmail = true;
            }

            strGender = mSocialData.gender;
            Timber.d("NayChi : OCID gender init >>" + strGender);
            if(strGender.equals("")){
                selectGender(2);
            }else if(strGender.toLowerCase().contains("f")){
                selectGender(1);
            }else{
                selectGender(0);
            }
        }
    }

    /**
     * Returns true only when RESIDENTIAL is exactly "CCID". It also resets the toolbar step label,
     * the gender row and the consent text on every call, so callers that only want the answer
     * still change the UI.
     */
    private boolean CheckForCRT(){
        tvMobileDesc.setVisibility(View.GONE);
        if(RESIDENTIAL.equals("CCID")){
            if(Prefs.isLinkedEvveRiaIDWithCR()){
                setCustomToolbar(view,local.getNameLocalized("SIGN UP") + " (1/3)", ContextCompat.getColor(getContext(), R.color.white));
            }else{
                setCustomToolbar(view,local.getNameLocalized("SIGN UP") + " (2/4)", ContextCompat.getColor(getContext(), R.color.white));
            }
            layoutGender.setVisibility(View.VISIBLE);
            tvCommunicationDesc.setText(local.getNameLocalized("We need your permission to keep updated on the latest on Changi Rewards and Changi Rewards Travel. Please select from one of the following options:"));
            return true;
        }else{
            setCustomToolbar(view,local.getNameLocalized("SIGN UP") + " (2/2)", ContextCompat.getColor(getContext(), R.color.white));
            layoutGender.setVisibility(View.GONE);
            tvCommunicationDesc.setText(getActivity().getString(R.string.CommunicationsDescription));
            return false;
        }
    }

    /**
     * Fills and locks the form from the cached member record; the password row is hidden because
     * the account exists. A missing key throws JSONException, and fields after it keep their
     * previous values.
     */
    private void initDataFromCRDetail(){
        try {
            JSONObject crData = new JSONObject(Prefs.getCRMyInformation());
            Timber.d("NayChi", "initDataFromCRDetail >> " + Prefs.getCRMyInformation());
            // The record may or may not be wrapped in "results"; both shapes are accepted.
            if(crData.has("results")){
                crData = crData.getJSONObject("results");
            }
            CR_MEMBER_ID = crData.getString("member_id");
            tilEmailAddress.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
            tilEmailAddress.getEditText().setEnabled(false);
            tilEmailAddress.setText(crData.getString("email"));

            layoutPassword.setVisibility(View.GONE);

            tilFirstName.setText(crData.getString("given_name"));
            tilLastName.setText(crData.getString("family_name"));

            strGender = crData.getString("gender");
            if(strGender.equals("")){
                selectGender(2);
            }else if(strGender.toLowerCase().contains("f")){
                selectGender(1);
            }else{
                selectGender(0);
            }

            DOB = crData.getString("dob");
            String date = "";
            try {
                Date temp = sdf.parse(DOB);
                String dateEN = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                if(LocalizationHelper.isEnglish())
                    date = dateEN;
                else
                    date = newDateFormatZH.format(temp);
            }catch (ParseException e){
                e.printStackTrace();
            }

            AGE = Helpers.getAGE();

            // The DOB field is locked only when a display date was produced; otherwise it stays
            // editable.
            if(!date.equals("")) {
                tilDOB.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                tilDOB.setEnabled(false);
                tilDOB.setText(date);
            }

            setResidentialCountryValue(crData.getString("country"));

            tilCountryCode.setText(Helpers.RemoveSymbolForCountryCode(crData.getString("country_code")));
            tilMobileNo.setText(crData.getString("mobileno"));

            // "yes" in any case selects Yes; anything else selects No.
            if(crData.getString("receive_info_yes_no").toLowerCase().equals("yes")) {
                rbInfoYes.setChecked(true);
                rbInfoNo.setChecked(false);
            }else{
                rbInfoYes.setChecked(false);
                rbInfoNo.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the code and shows its name. For example "CCID" shows "ID" as the ISO label and the
     * name mapped to "CCID". A code not in the map throws inside the try, leaves the name empty
     * and shows the translated "OTHERS".
     */
    private void setResidentialCountryValue(String iso_code){
        RESIDENTIAL = iso_code;
        String country_name="";
        try {
            country_name= mapCountry.get(RESIDENTIAL).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        txtISOCode.setText(iso_code.replace("CC",""));
        if(!country_name.equalsIgnoreCase(""))
            tilCountryOfResidence.setText(country_name);
        else
            tilCountryOfResidence.setText(local.getNameLocalized("OTHERS"));
    }

    /**
     * Fills the form from the stored login's account, locks the email and hides the password row,
     * since the account exists.
     */
    private void initDataIfOCIDLoggedIn(){
        layoutPassword.setVisibility(View.GONE);
        Timber.d("NayChi", "init data from OCID >>" + Prefs.getCommonLoginDetails());
        Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        tilFirstName.setText(mAccount.getFirstName());
        tilLastName.setText(mAccount.getLastName());
        tilEmailAddress.setText(mAccount.getEmail());
        tilEmailAddress.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
        tilEmailAddress.setEnabled(false);

        strGender = mAccount.getGender();
        Timber.d("NayChi : OCID gender init >>" + strGender);
        if(strGender.equals("")){
            selectGender(2);
        }else if(strGender.toLowerCase().contains("f")){
            selectGender(1);
        }else{
            selectGender(0);
        }

        DOB = mAccount.getDOB();
        String date="";
        try {
            Date temp = sdf.parse(DOB);
            // Runs in both languages, since it also stores the age read back by getAGE() below.
            String dateEN = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
            if(LocalizationHelper.isEnglish())
                date = dateEN;
            else
                date = newDateFormatZH.format(temp);
        }catch (ParseException e){
            e.printStackTrace();
        }

        AGE = Helpers.getAGE();

        if(!date.equals("")) {
            tilDOB.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
            tilDOB.setEnabled(false);
            tilDOB.setText(date);
        }

        // The "NN" and "CC" prefixes match the mapCountry keys and what RegisterAccount strips
        // later.
        NATIONALITY = "NN" + mAccount.getNationality();
        setResidentialCountryValue("CC"+mAccount.getResidentialCountry());
        // Country code and phone are filled only when non-empty; the code goes through
        // Helpers.RemoveSymbolForCountryCode and gets one "+" in front.
        if(!mAccount.getCountryCode().equalsIgnoreCase(""))
            tilCountryCode.setText("+" + Helpers.RemoveSymbolForCountryCode(mAccount.getCountryCode()));
        if(!mAccount.getPhoneNum().equalsIgnoreCase(""))
            tilMobileNo.setText(mAccount.getPhoneNum());
    }

    /**
     * Builds the membership payload from the form and the given account, which may be null on the
     * code-entry path without a login. JSON errors are printed and the payload so far is returned.
     */
    private JSONObject createJSONToRegisterCR(Account mAccount){
        JSONObject objToPost = new JSONObject();
        try {
            objToPost.put("device_id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            objToPost.put("registration_type", REGISTER_TYPE);
            // The account id and name are included only when an account is given.
            if(mAccount != null){
                objToPost.put("one_changi_id",mAccount.getId());
                objToPost.put("one_changi_username",mAccount.getName());
            }
            objToPost.put("email", tilEmailAddress.getText().toString());
            // The password is sent only for a new account.
            if(!isOCID_LOGINED) {
                objToPost.put("password", tilPassword.getText().toString());
            }
            objToPost.put("given_name", tilFirstName.getText().toString());
            objToPost.put("family_name", tilLastName.getText().toString());
            objToPost.put("name_appear_on_card", autoFillForNameAppearOnCard());
            objToPost.put("card_no", cardNO);
            Timber.d("NayChi", "DOB to register value = " + DOB);
            objToPost.put("dob", DOB);
            // Unlike the account payload, the country keeps its "CC" prefix here.
            objToPost.put("country", RESIDENTIAL);
            objToPost.put("postalcode","");
            objToPost.put("mobileno", tilMobileNo.getText().toString());
            objToPost.put("country_code",tilCountryCode.getText().toString());
            objToPost.put("work_locations","");
            objToPost.put("language","");
            objToPost.put("receive_info_yes_no",rbInfoYes.isChecked() ? "yes" : "no");
            // promoCode is updated only while Yes is checked; otherwise the previous value is
            // sent, which starts empty.
            if(rbCodeHasYes.isChecked()){
                promoCode = edPromoCode.getText().toString();
            }
            objToPost.put("promo_code", promoCode);
            // member_id is included only when the login is already linked, using the id from the
            // cached member record.
            if(isOCID_LOGINED && Prefs.isLinkedEvveRiaIDWithCR()){
                objToPost.put("member_id", CR_MEMBER_ID);
            }

            // Gender is sent only for residence CCID, the only case where its row is shown.
            if(RESIDENTIAL.equals("CCID")){
                objToPost.put("gender", strGender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.d("NayChi","cr reg post obj prepared");
        return objToPost;
    }

    /**
     * Requests the e-card with the stored user id and ANDROID_ID; this fragment does not wait for
     * its answer.
     */
    private void getCRECard() {
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        WSHelper ws = new WSHelper("changi-rewards-ecard/");
        WSListenerImpl listener = new WSListenerImpl(getActivity());
        ws.getCRECard(listener,true, Prefs.getUserID(), android_id);
    }

    /**
     * Registers the device with the push token, the email and the language stored under "LOCAL",
     * default "en".
     */
    private void doDeviceRegistration(String email){
        WSHelper ws = new WSHelper("DEVICEREGISTER");
        WSListenerImpl listener = new WSListenerImpl(getActivity());
        ws.deviceRegistration(listener,"belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(),email, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    /**
     * Links the new member by member_id; success reaches onCheckLinkSite, and an error still leads
     * to the success message in showErrorDialog.
     */
    private void linkedCRAcc(String member_id) {
        WSHelper mWSHelper = new WSHelper("check_link_site/");
        WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
        mWSHelper.callCheckLinkedSite(mWSListenerImpl, member_id, "member_id", LANG);
    }

    /**
     * The answer reaches onChangiRewardsDetailReceived; an error shows the success message through
     * showErrorDialog.
     */
    private void getChangiRewardsDetail(){
        WSHelper mWSHelper = new WSHelper("changi-rewards-detail/");
        WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
        mWSHelper.getChangiRewardsDetail(mWSListenerImpl, true, 1, 10);
    }

    private void sendCRRegFlurryEvent(boolean isSuccessed) {
        FlurryHelper.sentRegisterFlurry(isSuccessed,"CR");
    }

    /**
     * Maps the validator's detail text, matched exactly and case-sensitively, to an untranslated
     * message key: each listed code gives the valid-email prompt, and any other, including empty,
     * gives the generic failure text.
     */
    private static String hadlingEmailErrorMsgForCR_CRTReg(String errorCode) {
        String lblErrorResult = "";
        switch (errorCode) {
            case "mailboxDisabled":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "mailboxDoesNotExist":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "mailboxFull":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "syntaxFailure":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "unreachable":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "unresolvable":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "illegitimate":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "roleAccount":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "typoDomain":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "localPartSpamTrap":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "disposable":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "Cannot get JSONCommand.":
                lblErrorResult = "Please enter a valid email address.";
                break;
            case "Experian did not return ResultCode":
                lblErrorResult = "Please enter a valid email address.";
                break;
            default:
                lblErrorResult = "Validation fail. Please try again.";
                break;
        }
        return lblErrorResult;
    }

    /**
     * Same mapping for the phone check: each listed detail gives the valid-mobile prompt, anything
     * else the generic failure text.
     */
    private static String hadlingPhoneErrorMsgForCR_CRTReg(String errorCode) {
        String lblErrorResult = "";
        switch (errorCode) {
            case "Unverified number":
                lblErrorResult = "Please enter a valid mobile number.";
                break;
            case "Unknown number":
                lblErrorResult = "Please enter a valid mobile number.";
                break;
            case "Cannot get JSONCommand.":
                lblErrorResult = "Please enter a valid mobile number.";
                break;
            case "Experian did not return Certainty":
                lblErrorResult = "Please enter a valid mobile number.";
                break;
            default:
                lblErrorResult = "Validation fail. Please try again.";
                break;
        }
        return lblErrorResult;
    }

    private static String hadlingAddressErrorMsgForCRReg(String errorCode) {
        String lblErrorResult = "";
        switch (errorCode.toLowerCase()) {
            case "no results":
                lblErrorResult = "Please enter a valid postal code.";
                break;
            case "cannot get jsoncommand":
                lblErrorResult = "Please enter a valid postal code.";
                break;
            case "cannot get jsoncommand.":
                lblErrorResult = "Please enter a valid postal code.";
                break;
            default:
                lblErrorResult = "Validation fail. Please try again.";
                break;
        }
        return lblErrorResult;
    }

    /**
     * Marks the email unavailable until the answer arrives, so a submit made in the meantime fails
     * on the email. Nothing runs with a stored login, where the field is locked.
     */
    private void checkValidEmail(){
        if(!isOCID_LOGINED){
            isValidEmail = false;
            WSHelper mWSHelper = new WSHelper("check_email/");
            WSListenerImpl mWSListenerImpl = new WSListenerImpl(getActivity());
            mWSHelper.CheckEmailExist(mWSListenerImpl, false, tilEmailAddress.getText().toString(), LANG);
        }
    }

    /**
     * Builds the consent text with tappable links. For residence CCID it has three links: rewards
     * terms, travel terms and the privacy policy. For other residences it has one "Read more" link
     * to the terms. Each link is looked up in the translated text, and a link whose text is not
     * found is left plain.
     */
    private void setClickableText(final TextView tv){
        String termsANDSpecialConditions="";
        String hyperLinkPart="";

        if(RESIDENTIAL.equals("CCID")) {

            termsANDSpecialConditions = (local.getNameLocalized("By submitting this form, I agree to the Terms and Conditions, and am giving Changi Airport Group permission to use my personal data for the purpose of the Changi Rewards Travel and Changi Rewards membership programmes, and any other related purposes that will assist CAG to do so. Read the Changi Rewards Terms and Conditions, the Changi Rewards Travel Terms and Conditions, and our Privacy Policy."));
            hyperLinkPart = local.getNameLocalized("Changi Rewards Terms and Conditions");

        }else{
            termsANDSpecialConditions =(local.getNameLocalized("By clicking Submit, you agree to the Terms and Conditions and give CAG permission to use my personal data. Read more"));
            hyperLinkPart = local.getNameLocalized("Read more");
        }

        tv.setText(Html.fromHtml(termsANDSpecialConditions));
        SpannableString ss = new SpannableString(termsANDSpecialConditions);
        // Opens the terms page in the internal browser; a failure shows a toast.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Helpers.openInternalBrowser(getActivity(), "https://rewards.galterio.com/en/terms-and-conditions.html");
                }catch (Exception e){
                    Toast.makeText(getActivity(),"No application can handle this request. Please install a webbrowser",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Helpers.openInternalBrowser(getActivity(), "https://www.changirewardstravel.com/id/Terms-And-Conditions.aspx");
                }catch (Exception e){
                    Toast.makeText(getActivity(),"No application can handle this request. Please install a webbrowser",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        };


        // Opens the local policy page in WebViewActivity.
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("WebActivityTitle","Privacy Policy");
                    i.putExtra("WebActivityURL", "policy.html");
                    startActivity(i);
                }catch (ActivityNotFoundException e){
                    Toast.makeText(getActivity(),"No application can handle this request. Please install a webbrowser",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        if(RESIDENTIAL.equals("CCID")) {
            String hyperLinkPart2 = local.getNameLocalized("Changi Rewards Travel Terms and Conditions");
            String hyperLinkPart3 = getActivity().getResources().getString(R.string.PrivacyPolicy);

            // The value from Helpers.isInString is used as the end offset of the match, so the
            // span covers idx minus the link length up to idx; -1 skips the link.
            int idx = Helpers.isInString(hyperLinkPart,termsANDSpecialConditions);
            int fidx = idx - hyperLinkPart.length();

            if(idx != -1) {

                ss.removeSpan(new UnderlineSpan());
                ss.setSpan(new UnderlineSpan(), fidx, idx, 0);
                ss.setSpan(clickableSpan, fidx, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)),
                        fidx,
                        idx,
                        0);
            }

            int idx2 = Helpers.isInString(hyperLinkPart2,termsANDSpecialConditions);
            int fidx2 = idx2 - hyperLinkPart2.length();

            if(idx2 != -1) {
                ss.removeSpan(new UnderlineSpan());
                ss.setSpan(new UnderlineSpan(), fidx2, idx2, 0);
                ss.setSpan(clickableSpan2, fidx2, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)),
                        fidx2,
                        idx2,
                        0);
            }

            int idx3 = Helpers.isInString(hyperLinkPart3,termsANDSpecialConditions);
            int fidx3 = idx3 - hyperLinkPart3.length();

            if(idx3 != -1) {
                ss.removeSpan(new UnderlineSpan());
                ss.setSpan(new UnderlineSpan(), fidx3, idx3, 0);
                ss.setSpan(clickableSpan3, fidx3, idx3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)),
                        fidx3,
                        idx3,
                        0);
            }
        }else{
            // The single link here is coloured and tappable but gets no underline span.
            int idx = Helpers.isInString(hyperLinkPart,termsANDSpecialConditions);
            int fidx = idx - hyperLinkPart.length();

            if(idx != -1) {
                ss.removeSpan(new UnderlineSpan());
                ss.setSpan(clickableSpan, fidx, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)), fidx, idx, 0);
            }
        }

        tv.setText(ss);
        // LinkMovementMethod is needed for taps on ClickableSpan text to fire.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Saves card number, formatted points and the login flag from the detail answer, then pops
     * back to the TAG entry and opens the main page in frameLayout. A missing card_number or
     * "results" throws JSONException, which skips all of that.
     */
    private void GoToCRMainPage(String respone,int CRLogin){
        Timber.d("NayChi", "go to detail with tag == " + TAG);
        try{
            JSONObject mJsonResult = new JSONObject(respone);
            mJsonResult = mJsonResult.getJSONObject("results");
            String CRCardNumber = mJsonResult.getString("card_number");
            String CRPoints = "";
            String withoutLatestExpiringPoints="",sudDate ="";
            // Formats points with grouping: "12345.6" becomes "12,346".
            DecimalFormat format = new DecimalFormat("#,###,###");
            if(mJsonResult.has("current")){
                String current = mJsonResult.getString("current");
                try{
                    // "current" holds JSON as a string and is parsed again; if that fails,
                    // CRPoints stays empty and is stored as "0".
                    JSONObject physicalObj = new JSONObject(current);
                    withoutLatestExpiringPoints= physicalObj.getString("without_holding_points");
                    CRPoints = physicalObj.getString("total_point_expiring");
                    sudDate = physicalObj.getString("expired_date");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (withoutLatestExpiringPoints != null) {
                    withoutLatestExpiringPoints.equals("");
                }

                if (CRPoints == null || CRPoints.equals(""))
                    CRPoints = "0";

                CRPoints = format.format(Float.parseFloat(CRPoints));
                Prefs.setCRPoints(CRPoints);
            }

            Prefs.setCRCardNumber(CRCardNumber);
            Prefs.setCRLogin(CRLogin);

            // Entries above TAG are popped before the main page is pushed, so back from it returns
            // to the TAG entry.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack(TAG, 0);
            }

            Fragment crMainFragment;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            crMainFragment = CRMainFragment.newInstance(TAG);
            ft.replace(R.id.frameLayout, crMainFragment);
            ft.addToBackStack(crMainFragment.getClass().getName());
            ft.commit();

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the code-entry page with the membership payload, the account payload and the mobile
     * number as Bundle strings. It is reached from the code path, where the residence is CCID, so
     * RegisterAccount only builds its JSON here and sends nothing.
     */
    private void GoToOTPPage(){

        String mobileNumber = Helpers.RemoveSymbolForCountryCode(tilCountryCode.getText().toString()) + " " + tilMobileNo.getText().toString();
        JSONObject objToPost;

        if(isOCID_LOGINED) {
            Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            objToPost = createJSONToRegisterCR(mAccount);
        }else{
            objToPost = createJSONToRegisterCR(null);
        }

        JSONObject objToPostOCID = RegisterAccount();

        CRTVerificationCode otp = CRTVerificationCode.newInstance(TAG);
        Bundle mBundle = new Bundle();
        mBundle.putString("CRRegJSON", objToPost.toString());
        mBundle.putString("OCIDRegJSON", objToPostOCID.toString());
        mBundle.putString("MobileNumber",mobileNumber);
        otp.setArguments(mBundle);
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.addToBackStack(null);
        fm.replace(R.id.frmCRReg, otp);
        fm.commit();

    }

    /**
     * Request code 2 is the one given to the country list in onClickedCountryOfResidence; any
     * other code, or a result other than RESULT_OK, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("phyo","register onActivity Result = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                // The new residence is stored before CheckForCRT, checkEmptyGender and
                // setClickableText, because all three read it.
                setResidentialCountryValue(data.getStringExtra(CRRegister2Fragment.COUNTRY_ISO));
                Timber.d("NayChi", "onActivity result >> " + data.getStringExtra(CRRegister2Fragment.COUNTRY_ISO));
                CheckForCRT();
                checkEmptyGender();
                setClickableText(txtTermsAConditions);
                // The code is checked against the new residence before the field is cleared, so
                // its message reflects the old code.
                CheckForCountryCode();
                tilCountryCode.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * For residence CCID the code must be exactly "+62" or "62"; for any other residence it only
     * has to be non-empty. Its messages go to tvMobileNumber, which the mobile check shares.
     */
    private boolean CheckForCountryCode(){
        if(CheckForCRT()){
            String countryCode = tilCountryCode.getText().toString();
            if(tilCountryCode.getEditText().getText().toString().length() <= 0) {
                tvMobileNumber.setText(local.getNameLocalized("Please type in your country code."));
                tvMobileNumber.setVisibility(View.VISIBLE);
                return false;
            } else if(!(countryCode.equals("+62") || countryCode.equals("62"))){
                tvMobileNumber.setText(local.getNameLocalized("Please enter a local mobile number that matches your country of residence."));
                tvMobileNumber.setVisibility(View.VISIBLE);
                return false;
            } else {
                tvMobileNumber.setVisibility(View.GONE);
                return true;
            }
        }else{
            if(tilCountryCode.getEditText().getText().toString().length() <= 0) {
                tvMobileNumber.setText(local.getNameLocalized("Please type in your country code."));
                tvMobileNumber.setVisibility(View.VISIBLE);
                return false;
            } else {
                tvMobileNumber.setVisibility(View.GONE);
                return true;
            }
        }
    }

    /**
     * Only checks that the number is non-empty; format checks are done on the server on submit.
     */
    private boolean CheckForMobileNumber(){
        if(tilMobileNo.getEditText().getText().toString().length() <= 0) {
            tvMobileNumber.setText(local.getNameLocalized("Please type in your mobile no."));
            tvMobileNumber.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvMobileNumber.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Flags a name field as soon as it contains a digit.
     */
    private class NameTextChangedListener implements TextWatcher {

        private EditTextInputLayout editText;
        private String errorMsg = "";

        public NameTextChangedListener(EditTextInputLayout editText, String errorMsg){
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
            // The error is cleared on every edit, so it goes away once the digits are removed; for
            // example "Ann3" shows it and "Ann" clears it.
            editText.setErrorEnabled(false);
            if(s.length() > 0 && Helpers.containsNumbers(s.toString())) {
                editText.setErrorEnabled(true);
                editText.setError(errorMsg);
            }
        }
    }
}
