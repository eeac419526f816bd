/*
 * Shows a rewards member's cached profile for editing and sends only the changed fields back to a
 * profile web service. onCreateView binds the views, wires listeners, builds a country map and
 * calls initData, which fills every field from the "results" object of the JSON in
 * Prefs.getCRMyInformation. On submit, OnSaveChanges validates with checkFormValid, diffs the form
 * against the cache with getUpdatedData, and either links a CS account first (when a CS mobile
 * number was typed) or sends the diff at once. WSListenerImpl handles replies: success re-caches
 * the profile and pops the back stack, failure shows an error dialog. Country of residence is
 * picked in another fragment whose answer returns through onActivityResult, and CheckToSaveData
 * asks before leaving when CheckChanges finds unsaved edits.
 */
package com.belnevo.changirewards.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.CalculateTimeAgoHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.FocusChangedListenerHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.views.EditTextInputLayout;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRMyInformationFragment extends RootFragment {

    /**
     * Passed as the tag argument to the country picker's newInstance in
     * onClickedCountryOfResidence.
     */
    private String TAG = "HomeFragment";

    @BindView(R.id.scrollCRReg3)
    ScrollView scrollView;

    @BindView(R.id.tilFirstName)
    EditTextInputLayout tilFirstName;
    @BindView(R.id.tilLastName)
    EditTextInputLayout tilLastName;
    @BindView(R.id.tilEmailAddress)
    EditTextInputLayout tilEmailAddress;
    @BindView(R.id.tilDOB)
    EditTextInputLayout tilDOB;
    @BindView(R.id.txtMale)
    TextView txtMale;
    @BindView(R.id.txtFemale)
    TextView txtFemale;
    @BindView(R.id.layoutGender)
    LinearLayout layoutGender;
    @BindView(R.id.tilCountryOfResidence)
    EditTextInputLayout tilCountryOfResidence;
    @BindView(R.id.tilCountryCode)
    EditTextInputLayout tilCountryCode;
    @BindView(R.id.txtISOCode)
    TextView txtISOCode;
    @BindView(R.id.tilMobileNo)
    EditTextInputLayout tilMobileNo;
    @BindView(R.id.radioGroupIsReceivedInfo)
    RadioGroup radioGroupIsReceivedInfo;
    @BindView(R.id.rbInfoYes)
    RadioButton rbInfoYes;
    @BindView(R.id.rbInfoNo)
    RadioButton rbInfoNo;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.txtTermsAConditions)
    TextView txtTermsAConditions;
    
    /**
     * Country code in the server's form, compared with the cached "country" in getUpdatedData and
     * CheckChanges and handed to the picker as its current choice; setResidentialCountryValue
     * turns "OTHERS" into "CC99" before storing.
     */
    private String RESIDENTIAL = "";

    private CRMyInformationFragment self;

    /**
     * Code-to-name lookup built in onCreateView from cr_country.json; it must exist before
     * initData runs, since setResidentialCountryValue reads it.
     */
    private HashMap<String, String> mapCountry;

    /**
     * Holds "M", "F" or "" as set by selectGender, and is what getUpdatedData compares with the
     * cached "gender".
     */
    private String strGender = "";
    /**
     * Lower-case "yes" or "no", set from the cached profile in initData and then by the radio
     * group listener.
     */
    private String isReceivedInfo = "";

    /**
     * Same value as Activity.RESULT_OK, so onActivityResult only acts when the picker reports
     * success.
     */
    private final static int RESULT_OK = -1;
    /**
     * Request code given to the picker via setTargetFragment and matched in onActivityResult.
     */
    private final static int Flag_GO_COUNTRY_OF_RESIDENCE = 2;
    @BindView(R.id.edKrisFlyer)
    EditText edKrisFlyer;
    @BindView(R.id.edIUNum)
    EditText edIUNum;
    @BindView(R.id.edVehicle)
    EditText edVehicle;

    @BindView(R.id.layoutVehicle)
    LinearLayout layoutVehicle;
    /**
     * IU number as loaded from the cache; getUpdatedData and CheckChanges compare the field
     * against this rather than against the JSON.
     */
    private String strIU = "";
    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.tilIUNum)
    EditTextInputLayout tilIUNum;

    @BindView(R.id.txtCSCode)
    TextView txtCSCode;

    @BindView(R.id.spinnerCode)
    Spinner spinnerCode;

    /**
     * Dialing prefix chosen for the CS mobile number, such as "+65"; linkCSMember prepends it to
     * the typed number.
     */
    private String CSCode = "";

    @BindView(R.id.tilCSMobileNumber)
    EditTextInputLayout tilCSMobileNumber;
    @BindView(R.id.txtCS_ISOCode)
    TextView txtCS_ISOCode;
    @BindView(R.id.tilCSMemberNo)
    EditTextInputLayout tilCSMemberNo;
    @BindView(R.id.layoutCSReg)
    LinearLayout layoutCSReg;
    @BindView(R.id.txtCS_SignUp)
    TextView txtCS_SignUp;
    @BindView(R.id.txtCS_DeLink)
    TextView txtCS_DeLink;
    @BindView(R.id.lblCS)
    TextView lblCS;

    /**
     * Reset at the start of each checkFormValid and filled by addToErrorMsg, then sent to
     * analytics when the form fails.
     */
    private String errorMsgLong = "";

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年m月d日", Locale.US);
    /**
     * Date of the last IU change as read from the cache; getUpdatedData overwrites it with today's
     * date when the IU field differs from strIU.
     */
    private String IU_LAST_UPDATE_DATE = "";

    public class onTextChangedListener implements TextWatcher{

        private String errorMsg;
        private EditText editText;
        private TextView tvErrorMsg;

        public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg) {
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!checkStatus(editText)){
                return;
            }
            if(editText.getText().toString().length() <= 0) {
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                tvErrorMsg.setVisibility(View.GONE);
            }
        }
    }

    public static CRMyInformationFragment newInstance(){
        CRMyInformationFragment fragment = new CRMyInformationFragment();
        fragment.self = fragment;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cr_myinfo_fragment, null, false);
        // Binding must happen before any line below, since every @BindView field is null until
        // then.
        ButterKnife.bind(this, view);
        setCustomToolbar(view, local.getNameLocalized("My Information").toUpperCase(), ContextCompat.getColor(getContext(), R.color.white));
        int statusBarheight = Helpers.getStatusBarHeight(getActivity());
        // Pushes the title bar's content down by the status bar height so the toolbar text is not
        // drawn under the status bar.
        titleBar.setPadding(0, statusBarheight, 0 ,0);

        // Either host activity hides its main menu while this screen is shown; other hosts leave
        // theirs as is.
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).hideMainMenu();
        }
        if(getActivity() instanceof MyProfileActivity){
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }

        // The country field is not typed into; a click opens the picker, and its choice arrives
        // later in onActivityResult.
        tilCountryOfResidence.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedCountryOfResidence();
            }
        });

        btnSubmit.setOnClickListener(new OnSaveChanges());

        // Each call makes one substring of the sentence a tappable link that opens the given page
        // in the in-app browser.
        setClickableText(txtTermsAConditions, getResources().getString(R.string.TermsAndConditions), getResources().getString(R.string.TermsAndCon), "https://www.loyalty.example/terms-conditions.aspx");
        setClickableText(txtCS_SignUp, local.getNameLocalized("Sign up for one now!"), local.getNameLocalized("Not a CapitaStar member? Sign up for one now!"), "https://sso.capitastar.com/SignUp");
        setClickableText(txtCS_DeLink, local.getNameLocalized("click here."), local.getNameLocalized("If you wish to de-link your accounts, click here."), "https://www.loyalty.example/feedback.aspx");

        // Each field's focus helper gets the same prompt that checkFormValid later uses for that
        // field.
        tilFirstName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilFirstName, local.getNameLocalized("Please type in your given name.")));
        tilLastName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilLastName, local.getNameLocalized("Please type in your family name.")));
        tilMobileNo.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilMobileNo, local.getNameLocalized("Please type in your mobile no.")));
        tilIUNum.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), tilIUNum, local.getNameLocalized("Please enter a valid IU number.")));

        // The map is built here because initData, called next, resolves the cached country code
        // through it.
        String jsonCountryList = FileReadWriteHelper.readAutoUpdateFile("cr_country.json");
        mapCountry = Helpers.getHashMapValueOf_CR_CN(local, jsonCountryList);

        // Fields are filled before the name watchers and radio listener are attached, so loading
        // values does not run those checks.
        initData();

        tilFirstName.getEditText().addTextChangedListener(new NameTextChangedListener(tilFirstName, local.getNameLocalized("Please enter a valid First Name.")));
        tilLastName.getEditText().addTextChangedListener(new NameTextChangedListener(tilLastName, local.getNameLocalized("Please enter a valid Last Name.")));

        // Only the two known button ids change isReceivedInfo; a cleared group leaves the last
        // value in place.
        radioGroupIsReceivedInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonID = radioGroupIsReceivedInfo.getCheckedRadioButtonId();
                if (radioButtonID == rbInfoYes.getId()){
                    isReceivedInfo = "yes";
                } else if(radioButtonID == rbInfoNo.getId())
                    isReceivedInfo = "no";

            }
        });

        // Spinner reports its first selection once laid out, so CSCode normally starts as "+65"
        // without any tap.
        setCSCountryCode();

        // Touching the page background hides the keyboard; returning true for ACTION_DOWN consumes
        // that touch.
        view.findViewById(R.id.layoutCRMyInfo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Helpers.hideKeyboard(getActivity(), view);
                    return true;
                } else return false;
            }
        });

        return view;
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
     * 0 selects male and 1 female, each painting the chosen label white with purple text and the
     * other grey with white text; 2 greys both and clears strGender. Example: selectGender(1)
     * leaves strGender "F".
     */
    private void selectGender(int isMale){
        Timber.d("CRInfo : gender == " + isMale);
        if(isMale == 2){
            txtMale.setBackgroundColor(getResources().getColor(R.color.gray_DD));
            txtFemale.setBackgroundColor(getResources().getColor(R.color.gray_DD));
            txtMale.setTextColor(Color.WHITE);
            txtFemale.setTextColor(Color.WHITE);
            strGender = "";
        } else {
            txtMale.setBackgroundColor((isMale == 0) ? Color.WHITE : getResources().getColor(R.color.gray_DD));
            txtFemale.setBackgroundColor((isMale == 1) ? Color.WHITE : getResources().getColor(R.color.gray_DD));
            txtMale.setTextColor((isMale == 0) ? getResources().getColor(R.color.default_purple) : Color.WHITE);
            txtFemale.setTextColor((isMale == 1) ? getResources().getColor(R.color.default_purple) : Color.WHITE);
            strGender = (isMale == 0) ? "M" : "F";
        }
    }

    /**
     * Replaces this screen's content with the picker and adds it to the back stack, so Back
     * returns here; the target fragment and request code route the picker's answer to
     * onActivityResult.
     */
    private void onClickedCountryOfResidence(){
        Timber.d("CRInfo", "onClick COT");
        FragmentTransaction fragmentTransaction  =  getFragmentManager().beginTransaction();

        Fragment selectCountryFragment = CRRegister2Fragment.newInstance(TAG);
        Bundle bundle = new Bundle();
        bundle.putString("from","CR_Info");
        // The current code is passed so the picker can start from the member's present country.
        bundle.putString("RESIDENTIAL", RESIDENTIAL);
        selectCountryFragment.setTargetFragment(CRMyInformationFragment.this, Flag_GO_COUNTRY_OF_RESIDENCE);

        selectCountryFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.layoutCRMyInfo, selectCountryFragment);
        fragmentTransaction.addToBackStack(selectCountryFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    private boolean checkStatus(EditText editText){
        int length = editText.getText().toString().length();
        if (length > 0){
            return true;
        }
        return false;
    }

    /**
     * Every getString in the outer block throws JSONException when its key is absent, so one
     * missing key stops the fill there and leaves all later fields at their layout defaults.
     */
    private void initData(){
        try {
            JSONObject jsonObj = new JSONObject(Prefs.getCRMyInformation());
            jsonObj = jsonObj.getJSONObject("results");
            Timber.d("CRInfo myinfo init >> " + jsonObj.toString());
            String firstName = "" + jsonObj.getString("given_name");
            String lastName = "" + jsonObj.getString("family_name");
            // Email and date of birth are shown greyed and disabled, so the member cannot edit
            // them here.
            tilEmailAddress.setText(jsonObj.getString("email"));
            tilEmailAddress.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
            tilEmailAddress.setEnabled(false);
            tilFirstName.setText(firstName);
            tilLastName.setText(lastName);
            strGender = jsonObj.getString("gender");
            // An empty value means no gender; any value containing "f" in any case means female;
            // anything else means male. Example: "Female" gives 1, "M" gives 0.
            if(strGender.equals("")){
                selectGender(2);
            } else if(strGender.toLowerCase().contains("f")){
                selectGender(1);
            } else {
                selectGender(0);
            }

            String dateS = jsonObj.getString("dob");
            String formattedDate = "";

            // If the cached date does not parse, formattedDate stays "" and the birth date field
            // is shown empty.
            try {
                Date date = sdf.parse(dateS);
                formattedDate = local.isEnglish() ?
                        Helpers.formatttedStringForDOB("yyyy-mm-dd", dateS) :
                        newDateFormatZH.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            tilDOB.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
            tilDOB.setEnabled(false);
            tilDOB.setText(formattedDate);

            setResidentialCountryValue(jsonObj.getString("country"));

            tilCountryCode.setText(Helpers.RemoveSymbolForCountryCode(jsonObj.getString("country_code")));
            tilMobileNo.setText(jsonObj.getString("mobileno"));

            // Any value other than "yes" after lower-casing checks No, so "YES" checks Yes while
            // "" or "Y" checks No.
            isReceivedInfo = jsonObj.getString("receive_info_yes_no").toLowerCase();
            if(isReceivedInfo.equals("yes")) {
                rbInfoYes.setChecked(true);
                rbInfoNo.setChecked(false);
            } else {
                rbInfoYes.setChecked(false);
                rbInfoNo.setChecked(true);
            }

            String kris_flyer = jsonObj.getString("kris_flyer");
            edKrisFlyer.setText(kris_flyer);

            // The vehicle row is hidden unless "vehicle_status" is present and exactly "1";
            // getUpdatedData uses the same test before comparing the vehicle.
            layoutVehicle.setVisibility(View.GONE);
            if (jsonObj.has("vehicle_status")){
                if (jsonObj.getString("vehicle_status").equals("1")){
                    layoutVehicle.setVisibility(View.VISIBLE);
                    String vehicle = jsonObj.getString("vehicle");
                    edVehicle.setText(vehicle);

                } else {
                    layoutVehicle.setVisibility(View.GONE);
                }
            }

            // The IU part has its own try, so a missing IU or date key only skips this part and
            // the member-link section below still runs.
            try{
                strIU = jsonObj.getString("IU");

                edIUNum.setText(strIU);
                IU_LAST_UPDATE_DATE = jsonObj.getString("iu_last_updated_date");
                // With no last-update date the field's enabled state is left as the layout sets
                // it.
                if(!IU_LAST_UPDATE_DATE.isEmpty()){

                    // an IU set within the last 14 days stays locked
                    int countD =  CalculateTimeAgoHelper.CalculateDayCountFromSGToday(IU_LAST_UPDATE_DATE, new SimpleDateFormat("yyyy-MM-dd"));
                    Timber.d("CRInfo", "day count = " + countD);
                    // Within 14 days the field is still editable when no IU is on file. Example:
                    // 10 days with IU "" gives editable, 10 days with an IU gives grey and locked,
                    // 20 days gives editable.
                    if(countD <= 14){
                        if (strIU.isEmpty()){
                            edIUNum.setTextColor(getActivity().getResources().getColor(R.color.gray_33));
                            edIUNum.setEnabled(true);
                        } else {
                            edIUNum.setTextColor(getActivity().getResources().getColor(R.color.gray_AA));
                            edIUNum.setEnabled(false);
                        }
                    } else {
                        edIUNum.setTextColor(getActivity().getResources().getColor(R.color.gray_33));
                        edIUNum.setEnabled(true);
                    }

                }

            } catch (Exception e){
                e.printStackTrace();
            }

            // A non-empty member number shows it read-only with the de-link text and hides the
            // registration layout; an empty or missing one shows the registration layout for
            // entering a CS mobile number.
            if(jsonObj.has("cs_member_no")){
                if(!jsonObj.getString("cs_member_no").equalsIgnoreCase("")){
                    lblCS.setText(local.getNameLocalized("CapitaStar Member ID"));
                    tilCSMemberNo.setText(jsonObj.getString("cs_member_no"));
                    tilCSMemberNo.setEnabled(false);
                    tilCSMemberNo.setVisibility(View.VISIBLE);
                    txtCS_DeLink.setVisibility(View.VISIBLE);
                    layoutCSReg.setVisibility(View.GONE);
                } else {
                    lblCS.setText(local.getNameLocalized("My CapitaStar Registered Mobile Number"));
                    tilCSMemberNo.setVisibility(View.GONE);
                    txtCS_DeLink.setVisibility(View.GONE);
                    layoutCSReg.setVisibility(View.VISIBLE);
                }
            } else {
                lblCS.setText(local.getNameLocalized("My CapitaStar Registered Mobile Number"));
                tilCSMemberNo.setVisibility(View.GONE);
                txtCS_DeLink.setVisibility(View.GONE);
                layoutCSReg.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the display name for the code and updates RESIDENTIAL. A failed lookup, such as a
     * code not in mapCountry, is caught, leaving countryName "" so the field shows the localized
     * "OTHERS".
     */
    private void setResidentialCountryValue(String countryIso){
        RESIDENTIAL = countryIso;
        String countryName = "";
        try {
            if(RESIDENTIAL.equalsIgnoreCase("OTHERS")){
                RESIDENTIAL = "CC99";
            }
            countryName = mapCountry.get(RESIDENTIAL).toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Uses the argument as given, not RESIDENTIAL. Example: "OTHERS" stores "CC99" and looks
        // that up, yet txtISOCode shows "OTHERS".
        txtISOCode.setText(countryIso.replace("CC", ""));
        if(! countryName.equalsIgnoreCase("")){
            tilCountryOfResidence.setText(countryName);
        } else {
            tilCountryOfResidence.setText(local.getNameLocalized("OTHERS"));
        }
    }

    /**
     * Fills the spinner with two prefixes; the listener indexes the same list, so position i
     * always matches the shown entry.
     */
    private void setCSCountryCode(){
        Timber.d("CRInfo", "CS click !");
        final ArrayList<String> codes = new ArrayList<String>();
        codes.add("+65");
        codes.add("+60");

        MyAdapter adapter = new MyAdapter(getActivity(), R.layout.custom_spinner_item, R.id.textSpinner, codes);
        spinnerCode.setAdapter(adapter);

        spinnerCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    CSCode = codes.get(i);
                    // Each prefix also sets its region label: "+65" shows "SG" and "+60" shows
                    // "MY".
                    if(CSCode.equalsIgnoreCase("+65")){
                        txtCS_ISOCode.setText("SG");
                    } else if (CSCode.equalsIgnoreCase("+60")){
                        txtCS_ISOCode.setText("MY");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private View getPopupView(String data, Dialog dialog){
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.cell_onelabel_selectedmark, null, false);
        TextView txtLabel = v.findViewById(R.id.txtLabel);
        txtLabel.setText(data);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    CSCode = data;
                    txtCSCode.setText(CSCode);
                    if(CSCode.equalsIgnoreCase("+65")){
                        txtCS_ISOCode.setText("SG");
                    } else if (CSCode.equalsIgnoreCase("+60")){
                        txtCS_ISOCode.setText("MY");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        return v;
    }

    /**
     * Joins the prefix, with its symbol removed by the helper, to the typed number. CRMemberID
     * must already be set by getUpdatedData, which OnSaveChanges calls just before this; otherwise
     * "" is sent.
     */
    private void linkCSMember(){
        String mobileNo = Helpers.RemoveSymbolForCountryCode(CSCode) + tilCSMobileNumber.getText().toString();

        new WSHelper("link-changi-rewards-capitastar/").linkCapitaStartMember(new WSListenerImpl(getActivity()), CRMemberID, mobileNo, true);
    }

    private void getUserInfo(JSONObject updatedObj){
        // Sends the diff to the profile endpoint; the reply arrives in
        // WSListenerImpl.onCRMyInformation or its error handlers.
        new WSHelper("changi-rewards-profile/").getCRMyInformation(new WSListenerImpl(getActivity()), true, updatedObj);
    }

    private class OnSaveChanges implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The save tap is logged first, so failed attempts are counted as well as successful
            // ones.
            Helpers.hideKeyboard(getActivity(), view);
            HashMap<String, Object> contextData = new HashMap<String, Object>();

            contextData.put("s.evar3", "Save Changes");
            contextData.put("s.prop3", "Save Changes");
            Analytics.trackAction("s.event5", contextData);

            boolean isValiable = checkFormValid();
            // A failed form is logged with the reasons in errorMsgLong and nothing is sent.
            if (! isValiable){
                HashMap<String, Object> contextData2 = new HashMap<String, Object>();

                contextData2.put("s.evar48", "Error Form - Contact Info");
                contextData2.put("s.prop48", "Error Form - Contact Info");

                contextData2.put("s.evar49", errorMsgLong);
                contextData2.put("s.prop49", errorMsgLong);

                Analytics.trackAction("s.event65", contextData2);
                return;
            }

            // This call also sets CRMemberID, which linkCSMember needs even though the diff itself
            // is not sent in that branch.
            JSONObject updatedObj = getUpdatedData();
            // With a CS number typed, linking runs first and the profile save only follows from
            // the link callback, which builds a fresh diff.
            if(tilCSMobileNumber.getText().trim().length() > 0){
                linkCSMember();
            } else {
                getUserInfo(updatedObj);
            }

        }
    }

    /**
     * Set only in getUpdatedData from the cached "member_id".
     */
    private String CRMemberID = "";
    /**
     * Builds a JSON object holding only fields that differ from the cache, plus "member_id"
     * always. Example: with only the first name changed it returns given_name and member_id. A
     * missing cache key throws, and whatever fields were added before it are still returned.
     */
    private JSONObject getUpdatedData(){

        JSONObject updatedObj = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject(Prefs.getCRMyInformation());
            jsonObj = jsonObj.getJSONObject("results");

            // Names and the loyalty number compare case-sensitively here, so "ann" against "Ann"
            // counts as a change; the fields from country onward compare ignoring case.
            if(!tilFirstName.getText().equals(jsonObj.getString("given_name"))){
                updatedObj.put("given_name",tilFirstName.getText());
            }

            if(!tilLastName.getText().equals(jsonObj.getString("family_name"))){
                updatedObj.put("family_name", tilLastName.getText());
            }

            if(!strGender.equalsIgnoreCase(jsonObj.getString("gender"))){
                updatedObj.put("gender", strGender);
            }

            if(!edKrisFlyer.getText().toString().equals(jsonObj.getString("kris_flyer"))) {
                updatedObj.put("kris_flyer", edKrisFlyer.getText().toString());
            }

            // An IU change also stamps today's date from Prefs.getTodayDate in yyyy-MM-dd form; if
            // that date does not parse, the earlier IU_LAST_UPDATE_DATE is sent instead.
            if(!edIUNum.getText().toString().equals(strIU)) {
                updatedObj.put("IU", edIUNum.getText().toString());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = dateFormat.parse(Prefs.getTodayDate());
                    IU_LAST_UPDATE_DATE = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Timber.d("CRInfo", "updated date = " + IU_LAST_UPDATE_DATE);
                updatedObj.put("iu_last_updated_date", IU_LAST_UPDATE_DATE);
            }

            // The vehicle is only diffed when initData showed the vehicle row.
            if(jsonObj.has("vehicle_status") && jsonObj.getString("vehicle_status").equals("1")){
                if(!edVehicle.getText().toString().equals(jsonObj.getString("vehicle"))) {
                    updatedObj.put("vehicle", edVehicle.getText().toString());
                }
            }

            if(!RESIDENTIAL.equalsIgnoreCase(jsonObj.getString("country"))){
                updatedObj.put("country", RESIDENTIAL);
            }

            if(!tilCountryCode.getText().equalsIgnoreCase(Helpers.RemoveSymbolForCountryCode(jsonObj.getString("country_code")))){
                updatedObj.put("country_code", tilCountryCode.getText());
            }

            if(!tilMobileNo.getText().equalsIgnoreCase(jsonObj.getString("mobileno"))){
                updatedObj.put("mobileno", tilMobileNo.getText());
            }

            if(!tilEmailAddress.getText().equalsIgnoreCase(jsonObj.getString("email"))) {
                updatedObj.put("email", tilEmailAddress.getText());
            }

            if(!isReceivedInfo.equalsIgnoreCase(jsonObj.getString("receive_info_yes_no").toLowerCase())){
                updatedObj.put("receive_info_yes_no", isReceivedInfo);
            }

            CRMemberID = jsonObj.getString("member_id");
            updatedObj.put("member_id", CRMemberID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Timber.d("CRInfo : updated json obj >> " + updatedObj.toString());
        return updatedObj;
    }

    /**
     * Each override calls super before its own handling, so the base listener runs first.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onLinkCapitaStarMember(String result) {
            super.onLinkCapitaStarMember(result);

            // A null result does nothing: no save, no dialog.
            if(result != null){
                Timber.d("CRInfo", "onLinkCapitaStarMember >> " + result);
                // After linking, the diff is rebuilt and sent, so the profile save still happens;
                // the success dialog is shown without waiting for that save.
                JSONObject updatedObj = getUpdatedData();
                getUserInfo(updatedObj);
                Helpers.showCustomErrorDialog(getActivity(), getActivity().getResources().getString(R.string.EvveRia),local.getNameLocalized("Your accounts are linked! You can now enjoy double rewards by scanning your Changi Rewards e-card at any participating outlets in Jewel."), getActivity().getResources().getString(R.string.ok_button));
            }
        }

        @Override
        public void onCRMyInformation(String result) {
            super.onCRMyInformation(result);

            if(result != null){

                Timber.d("CRInfo", "Update CR MyInfo result >> " + result);
                sendFlurryEvent(true);

                HashMap<String, Object> contextData = new HashMap<String, Object>();

                contextData.put("s.evar48", "Save Form Changes - Contact Info");
                contextData.put("s.prop48", "Save Form Changes - Contact Info");
                Analytics.trackAction("s.event64", contextData);

                // Caching the returned profile makes later CheckChanges and getUpdatedData compare
                // against the saved values.
                Prefs.setCRMyInformation(result);

                try {
                    JSONObject jsonOrg = new JSONObject(Prefs.getCrOfflineData());
                    JSONObject results = jsonOrg.getJSONObject("results");

                    // getString throws when the offline data has no "name", which skips the update
                    // and the store; the back stack is still popped below.
                    results.getString("name");
                    results.put("name", tilFirstName.getText().toString());

                    Timber.d("EvveRiaID", "update cr pref >>>" + jsonOrg.toString());
                    Prefs.setCrOfflineData(jsonOrg.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Leaves the screen only after a successful save; errors keep the member on the
                // form.
                getFragmentManager().popBackStack();

            }

        }

        @Override
        public void onWSError(String responseError, String endpoint) {
            // Both error forms record a failed save; the four-argument form passes its message on
            // as if it were the response body.
            super.onWSError(responseError, endpoint);
            sendFlurryEvent(false);
            showErrorDialog(responseError, endpoint);
        }

        @Override
        public void onWSError(String message, String code, String description, String endpoint) {
            super.onWSError(message, code, description, endpoint);
            sendFlurryEvent(false);
            showErrorDialog(message, endpoint);
        }
    }

    /**
     * The reply is parsed as JSON for "detail" and an optional "error_code"; a body that is not
     * JSON, or has no "detail", leaves the message "" and the standard dialog is used.
     */
    private void showErrorDialog(String responseError, String endpoint) {
        String errorMsg = "";
        String errorCode = "";
        if(responseError != null){
            try {
                JSONObject jsonObj =  new JSONObject(responseError);
                errorMsg = jsonObj.getString("detail");
                if(errorMsg != null && errorMsg.length() > 0) {
                    // a list of details keeps only its last entry
                    if (errorMsg.trim().startsWith("[") && errorMsg.trim().endsWith("]")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            errorMsg = jsonArray.get(i).toString();
                        }
                    }

                }

                if(jsonObj.has("error_code")) {
                    // optString returns "" rather than throwing when the code is not a string.
                    errorCode = jsonObj.optString("error_code");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any failure on the link endpoint shows one fixed linking message whatever the detail
        // says; otherwise the detail "Existing IU" gets its own message and all else gets the
        // standard dialog.
        if(endpoint.equalsIgnoreCase("link-changi-rewards-capitastar/")) {
            Helpers.showHyperlinkPromptAlertDialog(getActivity(),
                    getActivity().getResources().getString(R.string.EvveRia),
                    local.getNameLocalized("We are unable to proceed with the account linking. Please contact Changi Contact Centre at enquiry@galterio.com or (65) 6595 6868 for more information."),
                    errorCode,
                    getActivity().getResources().getString(R.string.ok_button));
        } else if(errorMsg.equalsIgnoreCase("Existing IU")){
            String detailLabel = local.getNameLocalized("The In-Vehicle Unit (IU) number has already been registered by another member. Please email enquiry@galterio.com if this is your IU number.");
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),detailLabel, errorCode, getResources().getString(R.string.ok_button));
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMsg, errorCode, local);
        }
    }

    private void sendFlurryEvent(boolean saveSuccess){
        HashMap<String, String> accountParams = new HashMap<>();
        // Success is sent as "1" and failure as "0" under one event name.
        accountParams.put("success", (saveSuccess) ? "1" : "0");
        FlurryHelper.sendFlurryEvent("Changi Rewards Profile Save Changes click",accountParams);
    }

    private final void focusOnView(final View view){
        // Posting defers the scroll until after pending layout, so the view's position is current.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // getTop is measured within the view's direct parent, not within the scroll
                // content.
                scrollView.scrollTo(0, view.getTop());
            }
        });
    }

    // shows the error text when the field is empty
    private boolean checkMandatary(EditText editText, TextView tvErrorMsg, String errorMsg){
        if (editText.getText().toString().length() <= 0){
            tvErrorMsg.setText(errorMsg);
            tvErrorMsg.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvErrorMsg.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * All four checks run before any return, so each empty field shows its error at once; then the
     * first failure in the order first name, last name, mobile, IU is scrolled to and recorded.
     * Example: empty first name and IU marks both and scrolls to the first name.
     */
    private boolean checkFormValid(){
        Timber.d("EvveRiaID", "check valid >>>checking...");
        errorMsgLong = "";

        // to set the error message (red msg)

        // check first name
        boolean firstNameValid = Helpers.checkMandatary(tilFirstName, local.getNameLocalized("Please type in your given name."), local);
        // check last name
        boolean lastnameValid = Helpers.checkMandatary(tilLastName, local.getNameLocalized("Please type in your family name."), local);
        //check mobile number
        boolean mobileNumberValid = Helpers.checkMandatary(tilMobileNo, local.getNameLocalized("Please type in your mobile no."), local);
        // check IU
        boolean IUValid = Helpers.checkMandatary(tilIUNum, local.getNameLocalized("Please enter a valid IU number."), local);

        // check First Name
        if(firstNameValid != true){
            focusOnView(tilFirstName);
            addToErrorMsg("No First Name");
            return false;
        }

        // check last name
        if(lastnameValid != true){
            focusOnView(tilLastName);
            addToErrorMsg("No Last Name");
            return false;
        }

        if(mobileNumberValid != true){
            focusOnView((View) tilMobileNo.getParent());
            addToErrorMsg("No Mobile Number");
            return false;
        }

        if(IUValid != true){
            focusOnView(tilIUNum);
            addToErrorMsg(local.getNameLocalized("Please enter a valid IU number."));
            return false;
        }

        return true;
    }

    InputFilter filtertxt = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if(source.equals("")){
                return source;
            }

            if (source.toString().matches("[a-zA-Z ]+")) {
                return source;
            }

            try{
                return source.subSequence(start, end-1);
            } catch (Exception e){
                e.printStackTrace();
            }

            return "";
        }
    };

    /**
     * Clears the error on every edit and sets it again when the text contains a digit. Example:
     * "Ann2" shows the error, "Ann" clears it, and an empty field shows none here.
     */
    private class NameTextChangedListener implements TextWatcher {
        private EditTextInputLayout editText;
        private String errorMsg;

        public NameTextChangedListener(EditTextInputLayout editText, String errorMsg) {
            this.editText = editText;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            editText.setErrorEnabled(false);
            if(editable.length() > 0){
                if(Helpers.containsNumbers(editable.toString())){
                    editText.setErrorEnabled(true);
                    editText.setError(errorMsg);
                }
            }
        }
    }

    public class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Joins reasons with " - ". Example: "" then "A" gives "A"; a second call with "B" gives "A -
     * B".
     */
    private void addToErrorMsg(String temp){
        String andsymbol = "";
        if(!errorMsgLong.equalsIgnoreCase("")){
            andsymbol = " - ";
            errorMsgLong += andsymbol + temp;
        } else {
            errorMsgLong += temp;
        }
    }

    /**
     * The span's bounds come from Helpers.isInString, whose value the code treats as the end of
     * the match, with the start found by subtracting clickString's length; -1 means no match, so
     * the text stays plain. LinkMovementMethod is what lets the span receive taps.
     */
    private void setClickableText(TextView textView, String clickString, String actualString, final String link){
        textView.setText(Html.fromHtml(actualString));
        SpannableString display_name_text = new SpannableString(actualString);
        @SuppressLint("ResourceAsColor") ClickableSpan sapnable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Timber.d("CreateAcc", "clicked !!! ");
                // A failure to open the page shows a toast instead, and the click is only logged
                // when opening succeeds.
                try{
                    Helpers.openInternalBrowser(getActivity(), link);
                    HashMap<String, Object> contextDate = new HashMap<String, Object>();
                    contextDate.put("s.evar18", 1);
                    contextDate.put("s.prop18", 1);
                    Analytics.trackAction("s.event16", contextDate);
                }
                catch(Exception e){
                    Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace(); }
            }

        };

        final int strStart = Helpers.isInString(clickString, actualString) ;
        final int strartingPoint = strStart - clickString.length();
        if(strStart != -1)
        {
            display_name_text.removeSpan(new UnderlineSpan());
            display_name_text.setSpan(sapnable, strartingPoint, strStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            display_name_text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)), strartingPoint, strStart, 0);
        }
        textView.setText(display_name_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns true at the first field that differs from the cache, ignoring case throughout; email
     * and vehicle are not compared here. A JSON error falls through to false, so leaving is then
     * allowed without asking.
     */
    private boolean CheckChanges(){
        try {
            JSONObject jsonObj = new JSONObject(Prefs.getCRMyInformation());
            jsonObj = jsonObj.getJSONObject("results");
            String firstName = "" + jsonObj.getString("given_name");
            String lastName = "" + jsonObj.getString("family_name");

            if(!tilFirstName.getText().toString().equalsIgnoreCase(firstName)){
                return true;
            }

            Timber.d("EvveRiaID", tilFirstName.getText().toString());

            if(!tilLastName.getText().toString().equalsIgnoreCase(lastName)){
                return true;
            }

            Timber.d("EvveRiaID", tilLastName.getText().toString());

            if(!strGender.equalsIgnoreCase(jsonObj.getString("gender"))){
                return true;
            }

            Timber.d("EvveRiaID", strGender);

            String kris_flyer = jsonObj.getString("kris_flyer");
            if(!edKrisFlyer.getText().toString().equalsIgnoreCase(kris_flyer)){
                return true;
            }

            Timber.d("EvveRiaID", "kris_flyer >> " + edKrisFlyer.getText().toString());

            if(!edIUNum.getText().toString().equalsIgnoreCase(strIU))
            {
                return true;
            }

            if(!RESIDENTIAL.equalsIgnoreCase(jsonObj.getString("country"))){
                return true;
            }

            Timber.d("EvveRiaID", RESIDENTIAL);

            if(!tilCountryCode.getText().toString().equalsIgnoreCase(Helpers.RemoveSymbolForCountryCode(jsonObj.getString("country_code")))){
                return true;
            }

            Timber.d("EvveRiaID", tilCountryCode.getText().toString());

            if(!tilMobileNo.getText().toString().equalsIgnoreCase(jsonObj.getString("mobileno"))){
                return true;
            }

            Timber.d("EvveRiaID", "Mobile no changes " + tilMobileNo.getText().toString());

            if(!isReceivedInfo.equalsIgnoreCase(jsonObj.getString("receive_info_yes_no").toLowerCase())){
                return true;
            }

            Timber.d("EvveRiaID", isReceivedInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * With edits, Yes pops this screen at once and No just closes the dialog; with none it pops
     * without asking.
     */
    public void CheckToSaveData(){
        if(CheckChanges()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("belneVo")
                    .setMessage(local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getFragmentManager().popBackStackImmediate();
                        }
                    }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();

        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        Timber.i("CRResult", "register onActivity Result = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed pick leaves the current country unchanged.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode){
            case Flag_GO_COUNTRY_OF_RESIDENCE:
                // The picker returns its choice under COUNTRY_ISO, which goes through the same
                // mapping as the cached value.
                String countryCode = intent.getStringExtra(CRRegister2Fragment.COUNTRY_ISO);
                setResidentialCountryValue(countryCode);
                Timber.d("CRInfo", "onActivity result >> " + countryCode);
                break;
        }
    }

}
