/*
 * Shows and edits a member's profile form. onCreateView binds the views, wires the listeners and
 * then calls initData, which fills every field from the profile JSON cached in Prefs. Radio-group
 * listeners keep GENDER, LANGUAGE, isReceivedInfo and the organization rows in step with the
 * buttons, so they must exist before initData checks any button. On save, checkFormValid gates the
 * request, CreateJSONToPost lays the edited values over the cached JSON, and WSListenerImpl stores
 * the reply as the new cache, pops this fragment and refreshes the parent. CheckChanges compares
 * the form with that same cache to warn about unsaved edits, and onActivityResult takes codes
 * picked from the nationality or country list.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.helpers.CalculateTimeAgoHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state is shared across callbacks: the string fields mirror radio selections and codes
 * chosen from lists, and CreateJSONToPost and CheckChanges read those fields rather than the
 * views.
 */
public class CRMyInformationFragment extends RootFragment {
    CRMyInformationFragment f;
    private TextView title;
    /**
     * Filled in onCreateView from R.array.arrCR_WorkLocation. Indexes 0 to 3 pair, in that order,
     * with rdTerminalBuilding, rdAgentBuilding, rdAirLineHouse and rdDoNotWork when work_locations
     * is loaded and saved.
     */
    private String[] arrWorkLocations;
    /**
     * IU value as initData loaded it. CreateJSONToPost and CheckChanges compare the IU field with
     * it, ignoring case, to decide whether the IU was edited.
     */
    private String strIU;

    @BindView(R.id.edGivenName)
    EditText edGivenName;

    @BindView(R.id.edFamilyName)
    EditText edFamilyName;

    @BindView(R.id.edNameToAppear)
    EditText edNameToAppear;

    @BindView(R.id.edNRIC)
    EditText edNRIC;

    @BindView(R.id.edKrisFlyer)
    EditText edKrisFlyer;

    @BindView(R.id.edIUNum)
    EditText edIUNum;

    @BindView(R.id.edVehicle)
    EditText edVehicle;

    @BindView(R.id.rdTerminalBuilding)
    RadioButton rdTerminalBuilding;

    @BindView(R.id.rdAgentBuilding)
    RadioButton rdAgentBuilding;

    @BindView(R.id.rdAirlineHouse)
    RadioButton rdAirLineHouse;

    @BindView(R.id.rdDoNotWork)
    RadioButton rdDoNotWork;

    @BindView(R.id.edNationality)
    EditText edNationality;

    @BindView(R.id.edResidentialCountry)
    EditText edResidentialCountry;

    @BindView(R.id.edPostalCode)
    EditText edPostalCode;

    @BindView(R.id.edBlock)
    EditText edBlock;

    @BindView(R.id.edLevel)
    EditText edLevel;

    @BindView(R.id.edUnit)
    EditText edUnit;

    @BindView(R.id.edBuilding)
    EditText edBuilding;

    @BindView(R.id.edStreet)
    EditText edStreet;

    @BindView(R.id.edAddress1)
    EditText edAddress1;

    @BindView(R.id.edAddress2)
    EditText edAddress2;

    @BindView(R.id.edAddress3)
    EditText edAddress3;

    @BindView(R.id.edCountryCode)
    EditText edCountryCode;

    @BindView(R.id.edAreaCode)
    EditText edAreaCode;

    @BindView(R.id.edMobileNumber)
    EditText edMobileNumber;

    @BindView(R.id.edEmailAddress)
    EditText edEmailAddress;

    @BindView(R.id.edWhichOrganization)
    EditText edWhichOrganization;

    @BindView(R.id.edCardNumber)
    EditText edCardNumber;

    @BindView(R.id.layoutWhichOrganization)
    LinearLayout layoutWhichOrganization;

    @BindView(R.id.edDOB)
    EditText edDOB;

    @BindView(R.id.radioMale)
    RadioButton radioMale;

    @BindView(R.id.radioFemale)
    RadioButton radioFemale;

    @BindView(R.id.radioEnglish)
    RadioButton radioEnglish;

    @BindView(R.id.radioChinese)
    RadioButton radioChinese;

    @BindView(R.id.radioBoth)
    RadioButton radioBoth;

    @BindView(R.id.radioYes)
    RadioButton radioYes;

    @BindView(R.id.radioNo)
    RadioButton radioNo;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.radioGroupLanguage)
    RadioGroup radioGroupLanguage;

    @BindView(R.id.radioGroupIsReceivedInfo)
    RadioGroup radioGroupIsReceivedInfo;

    @BindView(R.id.rdGroupWorkLocations)
    RadioGroup rdGroupWorkLocations;

    @BindView(R.id.layoutAddress)
    LinearLayout layoutAddress;

    @BindView(R.id.layoutStreet)
    LinearLayout layoutStreet;

    @BindView(R.id.layoutPostal)
    LinearLayout layoutPostal;

    @BindView(R.id.layoutAddressSG)
    LinearLayout layoutAddressSG;

    @BindView(R.id.layoutAddress1)
    LinearLayout layoutAddress1;

    @BindView(R.id.scrollViewMyInfo)
    ScrollView scrollView;

    @BindView(R.id.chkEleAccStatement)
    CheckBox chkEleAccStatement;

    @BindView(R.id.chkMemberExclusive)
    CheckBox chkMemberExclusive;

    @BindView(R.id.btnSaveChanges)
    Button btnSaveChanges;

    @BindView(R.id.layoutWouldLikeToReceive)
    LinearLayout layoutWouldLikeToReceive;
    /**
     * Holds the server's work_locations after initData. CreateJSONToPost replaces it with the
     * arrWorkLocations entry of the checked button.
     */
    private String strWorkLocation = "";
    /**
     * Organization shown in edWhichOrganization. It starts as the first whichOrgList entry, then
     * takes the localized server value or the dialog pick. The others checks and the saved
     * organization read this field, not the text box.
     */
    private String strOrganization = "";

    @BindView(R.id.tvTerms)
    TextView tvTerms;

    @BindView(R.id.layoutVehicle)
    LinearLayout layoutVehicle;

    @BindView(R.id.layoutOrganizationName)
    LinearLayout layoutOrganizationName;

    @BindView(R.id.edOrganizationName)
    EditText edOrganizationName;

    /**
     * Built by SetWhichOrgList; only its others entry goes through localization.
     */
    private String[] whichOrgList;

    @BindView(R.id.tvGivenName)
    TextView tvGivenName;

    @BindView(R.id.tvFamilyName)
    TextView tvFamilyName;

    @BindView(R.id.tvMobileNumber)
    TextView tvMobileNumber;

    @BindView(R.id.tvPostalCode)
    TextView tvPostalCode;

    @BindView(R.id.tvWhicheOrganization)
    TextView tvWhicheOrganization;

    @BindView(R.id.tvNameAppearOnCard)
    TextView tvNameAppearOnCard;

    @BindView(R.id.tvAddress1)
    TextView tvAddress1;

    @BindView(R.id.tvStreet)
    TextView tvStreet;

    @BindView(R.id.tvNRIC)
    TextView tvNRIC;

    /**
     * Error codes joined by addToErrorMsg during checkFormValid. The string is reset at the start
     * of each check and sent to analytics when a save is refused.
     */
    private String errorMsgLong = "";

    /**
     * Both are set only through newInstance. crMainFragment gets RefreshUI after a successful save
     * and is null-checked first.
     */
    private MyChangiFragment myChangiFragment;
    private CRMainFragment crMainFragment;
    /**
     * These mirror the two checkboxes. initData sets them from the cache, and CreateJSONToPost
     * sets them from the boxes just before putting them in the request.
     */
    private boolean isEleAccStatement;
    private boolean isMemberExclusive;

    /**
     * Must run before onCreateView reads whichOrgList, because the others entry takes its text
     * from local.
     */
    private void SetWhichOrgList() {
        whichOrgList = new String[]{
                "SATS",
                "SIAEC",
                "CISCO",
                "CAI",
                "CAAS",
                "DNATA",
                "SIA",
                "CAG",
                local.getNameLocalized("Others"),
                "UPS Alps",
                "UPS Changi South",
                "TNT",
                "DHL Express",
                "DHL Ops"
        };
    }

    /**
     * The two parent fragments are kept as plain fields rather than in the arguments Bundle.
     */
    public static CRMyInformationFragment newInstance(MyChangiFragment fragment, CRMainFragment crFragment) {
        CRMyInformationFragment f = new CRMyInformationFragment();
        f.f = f;
        f.myChangiFragment = fragment;
        f.crMainFragment = crFragment;
        return f;
    }

    /**
     * These hold codes, not display text: NATIONALITY and RESIDENTIAL are the ids sent to the
     * server, while the edit texts show the mapped names. All five start empty and are filled by
     * initData, the radio listeners or onActivityResult.
     */
    private String NATIONALITY = "";
    private String RESIDENTIAL = "";
    private String GENDER = "";
    private String LANGUAGE = "";
    private String isReceivedInfo = "";

    /**
     * Used only to parse the cached dob in initData. A parse failure leaves the DOB field empty.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    /**
     * Builds the DOB text shown when LocalizationHelper.isEnglish() is false.
     */
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy\u5e74m\u6708d\u65e5", Locale.US);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent. ButterKnife.bind has to follow before any
        // @BindView field is used.
        View view = inflater.inflate(R.layout.fragment_cr_myinfo, null, false);
        ButterKnife.bind(this, view);
        MyChangiFragment.isBackCheck = true;
        // Has to run before strOrganization and the TypeChoose listener read whichOrgList below.
        SetWhichOrgList();

        setClickableText(tvTerms);

        arrWorkLocations = this.getResources().getStringArray(R.array.arrCR_WorkLocation);

        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("My Information"));

        radioMale.setText(local.getNameLocalized("Male"));
        radioFemale.setText(local.getNameLocalized("Female"));

        // The radio listeners are registered before initData on purpose. initData calls
        // setChecked, which fires these callbacks; that is the only way isReceivedInfo gets set
        // from the cache, and how the organization rows get their first visibility.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // find which radio button is selected
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // If neither button is checked, GENDER keeps its previous value.
                        if (selectedId == radioMale.getId()) {
                            GENDER = "M";
                        } else if (selectedId == radioFemale.getId()) {
                            GENDER = "F";
                        }
                    }

                });

        radioGroupLanguage
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps the checked id to the lowercase word sent as language. An id with
                        // no case, such as after the group is cleared, leaves LANGUAGE unchanged.
                        switch (radioGroupLanguage.getCheckedRadioButtonId()) {
                            case R.id.radioEnglish:
                                LANGUAGE = "english";
                                break;
                            case R.id.radioChinese:
                                LANGUAGE = "chinese";
                                break;
                            case R.id.radioBoth:
                                LANGUAGE = "both";
                                break;
                        }

                        Log.d("EvveRiaID", "LANGUAGE >> " + LANGUAGE);
                    }

                });

        // Default organization before any load or pick, so choosing a work location first shows
        // the first list entry. When initData checks a work location, the listener below writes
        // this default briefly, and initData then overwrites it with the server value.
        strOrganization = whichOrgList[0];

        rdGroupWorkLocations.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing not to work anywhere hides and clears both organization inputs. Any
                // other location shows the picker with strOrganization, and shows the free-text
                // company row only for the others option.
                if (rdGroupWorkLocations.getCheckedRadioButtonId() == rdDoNotWork.getId()) {
                    layoutWhichOrganization.setVisibility(View.GONE);
                    edWhichOrganization.setText("");
                    layoutOrganizationName.setVisibility(View.GONE);
                    edOrganizationName.setText("");
                } else {
                    layoutWhichOrganization.setVisibility(View.VISIBLE);
                    edWhichOrganization.setText(strOrganization);
                    if (strOrganization.toLowerCase().
                            equals(local.getNameLocalized("others"))) {
                        layoutOrganizationName.setVisibility(View.VISIBLE);
                    } else {
                        layoutOrganizationName.setVisibility(View.GONE);
                        edOrganizationName.setText("");
                    }
                }
            }

        });

        radioGroupIsReceivedInfo
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // find which radio button is selected
                        int selectedId = radioGroupIsReceivedInfo.getCheckedRadioButtonId();
                        // Choosing no also unticks both checkboxes, so they are saved as false.
                        // initData sets the boxes after this group for that reason; otherwise this
                        // callback would clear the cached flags.
                        if (selectedId == radioYes.getId()) {
                            isReceivedInfo = "yes";
                            layoutWouldLikeToReceive.setVisibility(View.VISIBLE);
                        } else if (selectedId == radioNo.getId()) {
                            isReceivedInfo = "no";
                            layoutWouldLikeToReceive.setVisibility(View.GONE);
                            chkEleAccStatement.setChecked(false);
                            chkMemberExclusive.setChecked(false);
                        }
                    }

                });

        // Rebinds the view ButterKnife already bound. Making it unfocusable keeps the keyboard
        // away from the date field.
        edDOB = (EditText) view.findViewById(R.id.edDOB);
        edDOB.setFocusable(false);

        // The card number comes from Prefs, not from the profile JSON, and neither
        // CreateJSONToPost nor CheckChanges reads this field.
        edCardNumber.setText(Prefs.getCRCardNumber());

        // The integer is both the list type and the target request code. onActivityResult switches
        // on 3 for nationality and 2 for residential country.
        edNationality.setOnClickListener(new ChooseNationalityOrCountry(3));
        edResidentialCountry.setOnClickListener(new ChooseNationalityOrCountry(2));
        // TypeChoose with type "2" writes the pick into strOrganization and this field.
        edWhichOrganization.setOnClickListener(new TypeChoose(view, whichOrgList, "2"));

        btnSaveChanges.setOnClickListener(new OnSaveChanges());

        // Each mandatory field gets a pair of listeners. The focus listener shows the error label
        // when the field is left empty, and the text watcher hides it once text is typed.
        // checkFormValid shows the same messages on save.
        edGivenName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edGivenName, tvGivenName, local.getNameLocalized("Please type in your given name.")));
        edGivenName.addTextChangedListener(new onTextChangedListener(edGivenName, tvGivenName, local.getNameLocalized("Please type in your given name.")));

        edFamilyName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edFamilyName, tvFamilyName, local.getNameLocalized("Please type in your family name.")));
        edFamilyName.addTextChangedListener(new onTextChangedListener(edFamilyName, tvFamilyName, local.getNameLocalized("Please type in your family name.")));

        edNameToAppear.setOnFocusChangeListener(new onEditTextFocusChangedListener(edNameToAppear, tvNameAppearOnCard, local.getNameLocalized("Please type in your name to appear on card.")));
        edNameToAppear.addTextChangedListener(new onTextChangedListener(edNameToAppear, tvNameAppearOnCard, local.getNameLocalized("Please type in your name to appear on card.")));

        edAddress1.setOnFocusChangeListener(new onEditTextFocusChangedListener(edAddress1, tvAddress1, local.getNameLocalized("Please type in your address.")));
        edAddress1.addTextChangedListener(new onTextChangedListener(edAddress1, tvAddress1, local.getNameLocalized("Please type in your address.")));

        edPostalCode.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPostalCode, tvPostalCode, local.getNameLocalized("Please type in your postal code.")));
        edPostalCode.addTextChangedListener(new onTextChangedListener(edPostalCode, tvPostalCode, local.getNameLocalized("Please type in your postal code.")));

        edStreet.setOnFocusChangeListener(new onEditTextFocusChangedListener(edStreet, tvStreet, local.getNameLocalized("Please type in your street name.")));
        edStreet.addTextChangedListener(new onTextChangedListener(edStreet, tvStreet, local.getNameLocalized("Please type in your street name.")));

        edMobileNumber.setOnFocusChangeListener(new onEditTextFocusChangedListener(edMobileNumber, tvMobileNumber, local.getNameLocalized("Please type in your mobile no.")));
        edMobileNumber.addTextChangedListener(new onTextChangedListener(edMobileNumber, tvMobileNumber, local.getNameLocalized("Please type in your mobile no. ")));
        edWhichOrganization.setOnFocusChangeListener(new onEditTextFocusChangedListener(edWhichOrganization, tvWhicheOrganization, getString(R.string.youcannotleavethisempty)));
        edWhichOrganization.addTextChangedListener(new onTextChangedListener(edWhichOrganization, tvWhicheOrganization, getString(R.string.youcannotleavethisempty)));

        // Must stay after the listener setup, because the setChecked and setText calls inside
        // initData rely on those callbacks.
        initData();

        // A touch on the form background hides the keyboard. Returning true on ACTION_DOWN claims
        // the gesture, so its later events also reach this listener, which returns false for them.
        view.findViewById(R.id.layoutCRMyInfo).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Helpers.hideKeyboard(getActivity(), v);
                            return true;
                        }
                        return false;
                    }
                });

        // Records that the contact form was opened. event64 marks a successful save and event65 a
        // refused one.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar48", "Start Form - Contact Info");
        data.put("s.prop48", "Start Form - Contact Info");

        Analytics.trackAction("s.event63", data);

        return view;
    }

    /**
     * True only when the field holds at least one character; whitespace counts as content.
     */
    private boolean checkStatus(EditText editText) {
        String text = editText.getText().toString();
        if (text.length() > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Fills the form from the cached results object. getString throws when a key is missing, and
     * the outer catch then skips every field after it, so a missing key leaves the later fields
     * untouched. The DOB, IU and the two name lookups have their own catches so they can fail
     * alone.
     */
    private void initData() {
        try {
            JSONObject result = new JSONObject(Prefs.getCRMyInformation()).
                    getJSONObject("results");
            Log.d("EvveRiaID", "myinfo init >> " + result.toString());

            String givenname = "" + result.getString("given_name");
            String name_appear_on_card = result.getString("name_appear_on_card");
            String family_name = result.getString("family_name");

            edGivenName.setText(givenname);
            edFamilyName.setText(family_name);
            edNameToAppear.setText("" + name_appear_on_card);

            GENDER = result.getString("gender");

            // Any gender other than M, including an empty one, checks Female.
            if (GENDER.equals("M")) {
                radioMale.setChecked(true);
                radioFemale.setChecked(false);
            } else {
                radioMale.setChecked(false);
                radioFemale.setChecked(true);
            }

            String nric = result.getString("nric");
            edNRIC.setText(nric);

            String date = result.getString("dob");

            String formatted = "";
            try {
                // The parse only decides whether anything is shown. In English the raw string goes
                // to Helpers.formatttedStringForDOB; otherwise the parsed Date is reformatted. If
                // parsing throws, formatted stays empty.
                Date dateActual = sdf.parse(date);

                formatted = LocalizationHelper.isEnglish() ? Helpers.formatttedStringForDOB("yyyy-mm-dd", date) : newDateFormatZH.format(dateActual);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            edDOB.setText(formatted);

            String kris_flyer = result.getString("kris_flyer");
            edKrisFlyer.setText(kris_flyer);

            // Hidden by default, and also when vehicle_status is missing. Only the value 1 shows
            // the vehicle row and fills it.
            layoutVehicle.setVisibility(View.GONE);

            if (result.has("vehicle_status")) {
                if (result.getString("vehicle_status").equals("1")) {
                    layoutVehicle.setVisibility(View.VISIBLE);
                    String vehicle = result.getString("vehicle");
                    edVehicle.setText(vehicle);
                } else {
                    layoutVehicle.setVisibility(View.GONE);
                }
            }

            try {
                strIU = result.getString("IU");
                edIUNum.setText(strIU);

                // IU lock rule: an empty iu_last_updated_date leaves the field editable. Otherwise
                // a day count of 14 or less from CalculateDayCountFromSGToday disables it. For
                // example, a count of 10 greys the field out, while 15 keeps it editable and lets
                // CreateJSONToPost stamp a new date.
                IU_LAST_UPDATE_DATE = result.getString("iu_last_updated_date");
                if (IU_LAST_UPDATE_DATE.isEmpty()) {
                    isEnableToUpdateUINum = true;
                } else {

                    int dayCount = CalculateTimeAgoHelper.CalculateDayCountFromSGToday(IU_LAST_UPDATE_DATE,
                            new SimpleDateFormat("yyyy-MM-dd"));
                    Log.d("MyInfoDebug", "day count = " + dayCount);
                    if (dayCount <= 14) {
                        edIUNum.setTextColor(getActivity().getResources().getColor(R.color.uneditable_textcolor));
                        edIUNum.setEnabled(false);
                        isEnableToUpdateUINum = false;

                    } else {
                        edIUNum.setTextColor(getActivity().getResources().getColor(R.color.cr_black_text));
                        edIUNum.setEnabled(true);
                        isEnableToUpdateUINum = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The code maps to a display name through the static mapNationalityCR. For an unknown
            // code, get returns null and toString throws; the catch then leaves natioName empty,
            // so the field shows the localized OTHERS.
            NATIONALITY = result.getString("nationality");
            String natioName = "";
            try {
                if (NATIONALITY.toLowerCase().equalsIgnoreCase("others")) {
                    natioName = local.getNameLocalized("OTHERS");
                } else {
                    natioName = MyChangiFragment.mapNationalityCR.get(NATIONALITY).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("EvveRiaID", NATIONALITY + " , nationality = " + natioName);
            if (!natioName.equalsIgnoreCase("")) {
                edNationality.setText(natioName);
            } else {
                edNationality.setText(local.getNameLocalized("OTHERS"));
            }

            // The residential country uses the same lookup and fallback, through mapCountryCR.
            RESIDENTIAL = result.getString("country");
            String countryName = "";
            try {
                if (RESIDENTIAL.toLowerCase().equalsIgnoreCase("others")) {
                    countryName = local.getNameLocalized("OTHERS");
                } else {
                    countryName = MyChangiFragment.mapCountryCR.get(RESIDENTIAL).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!countryName.equalsIgnoreCase("")) {
                edResidentialCountry.setText(countryName);
            } else {
                edResidentialCountry.setText(local.getNameLocalized("OTHERS"));
            }

            ChangeMailingAddressLayout(RESIDENTIAL);

            edPostalCode.setText(result.getString("postalcode"));

            edBlock.setText(result.getString("block"));
            edLevel.setText(result.getString("level"));
            edUnit.setText(result.getString("unit"));
            edBuilding.setText(result.getString("building"));

            edStreet.setText(result.getString("street"));

            edAddress1.setText(result.getString("add1"));
            edAddress2.setText(result.getString("add2"));
            edAddress3.setText(result.getString("add3"));

            // The cached code is stripped of spaces and symbols before display, and CheckChanges
            // strips it the same way before comparing. So a stored value such as "+ 12" shows as
            // 12 and does not count as an edit.
            edCountryCode.setText(RemoveSymbolForCountryCode(result.getString("country_code")));
            edAreaCode.setText(result.getString("area_code"));

            edMobileNumber.setText(result.getString("mobileno"));

            edEmailAddress.setText(result.getString("email"));

            strWorkLocation = result.getString("work_locations");

            // arrWorkLocations[3] is the not-working entry: both organization rows are hidden and
            // cleared, and rdDoNotWork is checked. A value matching none of the four entries
            // checks no button but still shows the organization row.
            if (strWorkLocation.equalsIgnoreCase(arrWorkLocations[3])) {
                Log.d("EvveRiaID", "same !!!");
                layoutWhichOrganization.setVisibility(View.GONE);
                edWhichOrganization.setText("");
                layoutOrganizationName.setVisibility(View.GONE);
                edOrganizationName.setText("");
                rdDoNotWork.setChecked(true);
            } else {
                if (strWorkLocation.equalsIgnoreCase(arrWorkLocations[0])) {
                    rdTerminalBuilding.setChecked(true);
                } else if (strWorkLocation.equalsIgnoreCase(arrWorkLocations[1])) {
                    rdAgentBuilding.setChecked(true);
                } else if (strWorkLocation.equalsIgnoreCase(arrWorkLocations[2])) {
                    rdAirLineHouse.setChecked(true);
                }

                layoutWhichOrganization.setVisibility(View.VISIBLE);

                // The server code goes through getNameLocalized for display. CreateJSONToPost
                // sends strOrganization back, except for the others option, which goes out as the
                // literal others.
                strOrganization = local.getNameLocalized(result.getString("organization"));
                edWhichOrganization.setText(strOrganization);

                // The company text is filled from the cache only when the organization is the
                // others option.
                if (strOrganization.toLowerCase().
                        equals(local.getNameLocalized("others"))) {
                    Log.d("EvveRiaID", "work organization is others");
                    layoutOrganizationName.setVisibility(View.VISIBLE);
                    edOrganizationName.setText(result.getString("company"));
                }
            }

            LANGUAGE = result.getString("language");

            // Matching here ignores case. An unknown language checks nothing, and LANGUAGE keeps
            // the raw cached value; a match lets the listener replace it with the lowercase word.
            switch (LANGUAGE.toLowerCase()) {
                case "english":
                    radioEnglish.setChecked(true);
                    break;
                case "chinese":
                    radioChinese.setChecked(true);
                    break;
                case "both":
                    radioBoth.setChecked(true);
                    break;
                default:
                    break;
            }

            // Only yes, in any case, counts as yes; any other value, including empty, selects no.
            // Each setChecked fires the group listener, which sets isReceivedInfo.
            if (result.getString("receive_info_yes_no").toLowerCase().equals("yes")) {
                radioYes.setChecked(true);
                radioNo.setChecked(false);
                layoutWouldLikeToReceive.setVisibility(View.VISIBLE);
            } else {
                radioYes.setChecked(false);
                radioNo.setChecked(true);
                layoutWouldLikeToReceive.setVisibility(View.GONE);
            }

            // getBoolean also accepts the strings true and false. Any other value throws and ends
            // initData here.
            isEleAccStatement = result.getBoolean("electronic_account_statement");
            if (isEleAccStatement) {
                chkEleAccStatement.setChecked(true);
            } else {
                chkEleAccStatement.setChecked(false);
            }

            isMemberExclusive = result.getBoolean("member_exclusive");
            if (isMemberExclusive) {
                chkMemberExclusive.setChecked(true);
            } else {
                chkMemberExclusive.setChecked(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all whitespace, then any of - + . ^ : and comma. For example, "+ 12-3" becomes
     * "123".
     */
    private String RemoveSymbolForCountryCode(String countryCode) {

        String value = countryCode.replaceAll("\\s", "");

        value = value.replaceAll("[-+.^:,]", "");

        return value;
    }

    /**
     * Posts obj to the profile endpoint through WSHelper; the reply or error comes back to a new
     * WSListenerImpl.
     */
    private void getUserInfo(JSONObject obj) {

        new WSHelper("changi-rewards-profile/")
                .getCRMyInformation(new WSListenerImpl(getActivity()),
                        true, obj);
    }

    /**
     * Builds the save body by reloading the cached results object and overwriting the edited keys.
     * Every key this method does not set, such as member_id and tier_code, goes back as cached.
     * Returns null when the cache cannot be parsed; a JSONException after that returns the object
     * as far as it was filled.
     */
    private JSONObject CreateJSONToPost() {

        // Account built from the common login details; only its name goes into the body.
        Account acc = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(),
                Prefs.getCommonLoginDetails());

        JSONObject myinfoObj = null;

        try {
            myinfoObj = new JSONObject(Prefs.getCRMyInformation()).
                    getJSONObject("results");
            myinfoObj.put("one_changi_id", Prefs.getUserID());
            myinfoObj.put("one_changi_username", acc.getName());
            myinfoObj.put("country", RESIDENTIAL);
            myinfoObj.put("country_code", edCountryCode.getText().toString());
            myinfoObj.put("area_code", edAreaCode.getText().toString());
            myinfoObj.put("mobileno", edMobileNumber.getText().toString());

            myinfoObj.put("language", LANGUAGE);

            if (chkEleAccStatement.isChecked()) {
                isEleAccStatement = true;
            } else {
                isEleAccStatement = false;
            }
            myinfoObj.put("electronic_account_statement", isEleAccStatement);

            if (chkMemberExclusive.isChecked()) {
                isMemberExclusive = true;
            } else {
                isMemberExclusive = false;
            }
            myinfoObj.put("member_exclusive", isMemberExclusive);

            myinfoObj.put("nationality", NATIONALITY);
            myinfoObj.put("family_name", edFamilyName.getText().toString());
            myinfoObj.put("nric", edNRIC.getText().toString());
            myinfoObj.put("postalcode", edPostalCode.getText().toString());

            myinfoObj.put("gender", GENDER);
            myinfoObj.put("receive_info_yes_no", isReceivedInfo);
            myinfoObj.put("kris_flyer", edKrisFlyer.getText().toString());

            myinfoObj.put("given_name", edGivenName.getText().toString());

            // Maps the checked work-location button back to its arrWorkLocations entry. With no
            // button checked, strWorkLocation keeps the loaded value.
            int selectedId = rdGroupWorkLocations.getCheckedRadioButtonId();

            if (selectedId == rdTerminalBuilding.getId()) {
                strWorkLocation = arrWorkLocations[0];
            } else if (selectedId == rdAgentBuilding.getId()) {
                strWorkLocation = arrWorkLocations[1];
            } else if (selectedId == rdAirLineHouse.getId()) {
                strWorkLocation = arrWorkLocations[2];
            } else if (selectedId == rdDoNotWork.getId()) {
                strWorkLocation = arrWorkLocations[3];
            }

            myinfoObj.put("work_locations", strWorkLocation);

            // Not working sends an empty organization, and the others option sends the literal
            // others. The typed company name is sent in every case.
            if (rdDoNotWork.isChecked()) {
                myinfoObj.put("organization", "");
            } else {
                if (strOrganization.toLowerCase().
                        equals(local.getNameLocalized("others"))) {
                    myinfoObj.put("organization", "others");
                } else {
                    myinfoObj.put("organization", strOrganization);
                }
            }

            myinfoObj.put("company", edOrganizationName.getText().toString());
            myinfoObj.put("vehicle", edVehicle.getText().toString());
            myinfoObj.put("IU", edIUNum.getText().toString());

            // IU rule on save: if the IU text equals the loaded strIU, ignoring case, the flag is
            // cleared and the cached date is kept. Otherwise, if initData allowed editing, the
            // date becomes Prefs.getTodayDate() parsed and reformatted as yyyy-MM-dd. An
            // unparsable today string leaves the old date.
            if (edIUNum.getText().toString().equalsIgnoreCase(strIU)) {
                isEnableToUpdateUINum = false;
            }

            if (isEnableToUpdateUINum) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(Prefs.getTodayDate());
                    IU_LAST_UPDATE_DATE = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            Log.d("MyInfoDebug", "updated date = " + IU_LAST_UPDATE_DATE);

            // An empty IU field sends an empty date, whatever the flag says.
            if (edIUNum.getText().length() > 0) {
                myinfoObj.put("iu_last_updated_date", IU_LAST_UPDATE_DATE);
            } else {
                myinfoObj.put("iu_last_updated_date", "");
            }

            // A changed card name, compared ignoring case, starts a separate printed-name request
            // before the profile request built here is posted. It needs member_status_code,
            // tier_code and member_id in the cache; a missing one throws and stops the building at
            // this point.
            String strGetPrintedName = myinfoObj.getString("name_appear_on_card");
            if (!strGetPrintedName.equalsIgnoreCase(edNameToAppear.getText().toString())) {
                UpdatePrintedName(edNameToAppear.getText().toString(),
                        myinfoObj.getString("member_status_code"), myinfoObj.getString("tier_code"),
                        myinfoObj.getString("member_id"));
            }

            Log.d("MyInfoDebug", "myinfoObj>> " + myinfoObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myinfoObj;
    }

    /**
     * Builds a small body keyed by the card number from Prefs and posts it to the printed-name
     * endpoint. A JSONException while filling leaves a partial body, which is still sent.
     */
    private void UpdatePrintedName(String name, String member_status_code,
                                   String tier_code, String member_id) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("card_no", Prefs.getCRCardNumber());
            obj.put("printed_name", name);
            obj.put("member_status_code", member_status_code);
            obj.put("tier_code", tier_code);
            obj.put("member_id", member_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new WSHelper("changi-rewards-printed-name/")
                .updateCRPrintedName(new WSListenerImpl(getActivity()), true, obj);
    }

    /**
     * Listener for the requests started here. Each override calls super first so WSListener's own
     * handling still runs before this fragment reacts.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRMyInformation(String result) {
            super.onCRMyInformation(result);

            // A null result does nothing further: no analytics, no cache update, and the form
            // stays open.
            if (result != null) {
                Log.d("EvveRiaID", "Update CR MyInfo result >> " + result);

                sendFlurryEvent(true);

                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("s.evar48", "Save Form Changes - Contact Info");
                data.put("s.prop48", "Save Form Changes - Contact Info");

                Analytics.trackAction("s.event64", data);

                // The reply replaces the cached profile, so initData and CheckChanges work from
                // the saved values from now on.
                Prefs.setCRMyInformation(result);

                try{
                    // Copies the new given name into the offline data under results.name. The
                    // getString call throws when the name key is missing, so the offline copy
                    // changes only if it already has that key.
                    JSONObject jsonOfflineObj = new JSONObject(Prefs.getCrOfflineData());

                    JSONObject crOffUserObj = jsonOfflineObj.getJSONObject("results");
                    crOffUserObj.getString("name");
                    crOffUserObj.put("name", edGivenName.getText().toString());

                    Log.d("EvveRiaID", "update cr pref >>>" + jsonOfflineObj.toString());

                    Prefs.setCrOfflineData(jsonOfflineObj.toString());

                }catch(JSONException ex){
                    ex.printStackTrace();
                }

                // Leaves the form before refreshing the parent. RefreshUI failures are caught and
                // only logged.
                CRMyInformationFragment.this.getFragmentManager().popBackStack();

                try {
                    if (crMainFragment != null) {
                        crMainFragment.RefreshUI();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Both error overloads record a failed save and show the error dialog; statusCode and
         * reason go only to super.
         */
        @Override
        public void onWSError(String response, String errorMessage) {

            super.onWSError(response, errorMessage);

            sendFlurryEvent(false);

            showErrorDialog(response, errorMessage);
        }

        @Override
        public void onWSError(String response, String statusCode, String reason, String errorMessage) {

            super.onWSError(response, statusCode, reason, errorMessage);

            sendFlurryEvent(false);

            showErrorDialog(response, errorMessage);
        }
    }

    /**
     * Takes the message from the detail key of the error body. When detail is a JSON array,
     * getString returns its text form, so the bracket check spots it and the loop leaves error
     * holding the last element; for example, {"detail":["a","b"]} shows b. A null or non-JSON body
     * leaves error empty.
     */
    private void showErrorDialog(String response, String errorMessage) {
        String error = "";
        if (response != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                error = jsonObject.getString("detail");
                if (error != null && error.length() > 0) {
                    if (error.trim().startsWith("[") && error.trim().endsWith("]")) {
                        JSONArray jsArray = jsonObject.getJSONArray("detail");
                        for (int i = 0; i < jsArray.length(); i++) {
                            error = jsArray.get(i).toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Existing IU, ignoring case, gets its own localized message. Every other text goes to the
        // standard error dialog.
        if (error.equalsIgnoreCase("Existing IU")) {
            String strMsg = local.getNameLocalized("The In-Vehicle Unit (IU) number has already been registered by another member. Please email enquiry@galterio.com if this is your IU number.");
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), strMsg, getResources().getString(R.string.ok_button));
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), error, null, getFragmentManager());
        }
    }

    /**
     * Reports the save outcome under one event name, with success set to 1 or 0.
     */
    private void sendFlurryEvent(boolean isSuccess) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("success", isSuccess ? "1" : "0");
        FlurryHelper.sendFlurryEvent("Changi Rewards Profile Save Changes click", eventMap);
    }

    /**
     * Runs every mandatory check first so all empty fields show their labels at once. It then
     * handles only the first failure in form order: it scrolls to that field, records one code and
     * returns false. An empty organization counts only when rdDoNotWork is not checked.
     */
    private boolean checkFormValid() {
        Log.d("EvveRiaID", "check valid >>>checking...");
        errorMsgLong = "";
        boolean givenNameOk = checkMandatary(edGivenName, tvGivenName, local.getNameLocalized("Please type in your given name."));
        boolean familyNameOk = checkMandatary(edFamilyName, tvFamilyName, local.getNameLocalized("Please type in your family name."));
        boolean nameAppOnCardOk = checkMandatary(edNameToAppear, tvNameAppearOnCard, local.getNameLocalized("Please type in your name to appear on card."));
        boolean pCodeOk = checkMandatary(edPostalCode, tvPostalCode, local.getNameLocalized("Please type in your postal code."));
        boolean mNumOk = checkMandatary(edMobileNumber, tvMobileNumber, local.getNameLocalized("Please type in your mobile no."));
        boolean whichOrganOk = checkMandatary(edWhichOrganization, tvWhicheOrganization, getString(R.string.youcannotleavethisempty));

        if (!givenNameOk) {
            focusOnView(edGivenName);
            addToErrorMsg("No First Name");
            return false;
        } else if (!familyNameOk) {
            focusOnView(edFamilyName);
            addToErrorMsg("No Last Name");
            return false;
        } else if (!nameAppOnCardOk) {
            focusOnView(edNameToAppear);
            addToErrorMsg("No Name To Appear On Card");
            return false;
        } else if (!pCodeOk) {
            // The postal code scrolls to the top of the field's grandparent, not to the parent
            // bottom that focusOnView uses.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    View simpleEditTextView = (View) edPostalCode.getParent();
                    View anotherView = (View) simpleEditTextView.getParent();
                    scrollView.scrollTo(0, anotherView.getTop());
                }
            });
            addToErrorMsg("No Postal Code");
            return false;
        } else if (!mNumOk) {
            focusOnView(tvMobileNumber);
            addToErrorMsg("No Mobile Number");
            return false;
        } else if (!rdDoNotWork.isChecked() && !whichOrganOk) {
            focusOnView(tvWhicheOrganization);
            addToErrorMsg("No Organization");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Joins codes with " - ". With "No Postal Code" already present, adding "No Mobile Number"
     * gives "No Postal Code - No Mobile Number". checkFormValid adds at most one code per run.
     */
    private void addToErrorMsg(String text){
        errorMsgLong = errorMsgLong + (!errorMsgLong.equalsIgnoreCase("") ? " - " + text : text);
    }

    /**
     * Posting runs the scroll on a later pass of the UI thread, after the current work. It scrolls
     * to the bottom edge of the given view's parent.
     */
    private final void focusOnView(final View editText) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View simpleEditTextView = (View) editText.getParent();
                scrollView.scrollTo(0, simpleEditTextView.getBottom());
            }
        });
    }

    /**
     * Uses the same empty rule as checkStatus, a length of zero. It also shows or hides the label
     * as a side effect.
     */
    private boolean checkMandatary(EditText editText, TextView tvErrorMsg, String errorMsg) {
        String text = editText.getText().toString();
        if (text.length() <= 0) {
            tvErrorMsg.setText(errorMsg);
            tvErrorMsg.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvErrorMsg.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Turns the terms phrase inside the R.string.TermsAndCon text into a link. The value from
     * Helpers.isInString is used as the end index, so the start is that end minus the phrase
     * length. On -1 the text is set with no link.
     */
    private void setClickableText(TextView tv) {
        String sTC = getResources().getString(R.string.TermsAndCon);
        String sTermsClick = getResources().getString(R.string.TermsAndConditions);
        tv.setText(Html.fromHtml(sTC));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(sTC);
        // Opens the terms page with a view intent and logs the click. If no activity can handle
        // the intent, it sets Main.SHOW_BLACK_SCREEN back to true and shows a toast.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("CreateAcc", "clicked !!! ");
                try {
                    Intent leadsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.loyalty.example/terms-conditions.aspx"));
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(leadsIntent);

                    HashMap<String, Object> data = new HashMap<String, Object>();

                    data.put("s.evar18", 1);
                    data.put("s.prop18", 1);

                    Analytics.trackAction("s.event16", data);
                } catch (ActivityNotFoundException ex) {
                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(), "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        };
        int endingIndex = Helpers.isInString(sTermsClick, sTC);
        int beginnigIndex = endingIndex - sTermsClick.length();
        if (endingIndex != -1) {
            ss.removeSpan(new UnderlineSpan());
            ss.setSpan(clickableSpan, beginnigIndex, endingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int mycolor = getResources().getColor(R.color.termsconditiontextcolor);
            ss.setSpan(new ForegroundColorSpan(mycolor), beginnigIndex, endingIndex, 0);
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Text watcher for one mandatory field. afterTextChanged returns early while the field is
     * empty, so it only hides the label once text is present; showing the label is left to the
     * focus listener and checkFormValid.
     */
    public class onTextChangedListener implements TextWatcher {
        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg) {
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!checkStatus(editText)) {
                return;
            }
            String text = editText.getText().toString();
            if (text.length() <= 0) {
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                tvErrorMsg.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Checks the field only when it loses focus: if it is empty the label shows errorMsg,
     * otherwise the label is hidden.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {
        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onEditTextFocusChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg) {
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // code to execute when EditText loses focus
                Log.d("CRRegisterFrag", "onFocusChange reach !!!");
                if (editText.getText().toString().length() <= 0) {
                    tvErrorMsg.setText(errorMsg);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    tvErrorMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Single-choice list dialog. The type string decides what a pick updates, and cancel only
     * closes the dialog.
     */
    private class TypeChoose implements View.OnClickListener {
        private String[] items = new String[0];
        private String type = "";
        private View rootView;

        public TypeChoose(View rootView, String[] items, String type) {
            this.items = items;
            this.type = type;
            this.rootView = rootView;
        }

        @Override
        public void onClick(View v) {

            Helpers.hideKeyboard(getActivity(), v);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Please Select One"))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {

                            if (type.equals("1")) {

                            } else if (type.equals("2")) {
                                // Follows the same others rule as the work-location listener: the
                                // company row shows only for the others option and is cleared
                                // otherwise.
                                strOrganization = items[position];
                                edWhichOrganization.setText(strOrganization);
                                if (strOrganization.toLowerCase().
                                        equals(local.getNameLocalized("others"))) {
                                    layoutOrganizationName.setVisibility(View.VISIBLE);
                                } else {
                                    layoutOrganizationName.setVisibility(View.GONE);
                                    edOrganizationName.setText("");
                                }
                            }

                        }
                    }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Opens NationalityListFragment in place of this form inside frmCRMyInfo and adds it to the
     * back stack, so back returns here. The type goes both into the arguments and into the target
     * request code, which onActivityResult matches on.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener {
        int type = 1;

        public ChooseNationalityOrCountry(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();

            NationalityListFragment objFrag = new NationalityListFragment();
            objFrag.setTargetFragment(CRMyInformationFragment.this, type);
            Bundle args = new Bundle();
            args.putInt("type", type);
            objFrag.setArguments(args);

            ft.replace(R.id.frmCRMyInfo, objFrag);
            ft.addToBackStack(null);

            ft.commit();
        }

    }

    /**
     * Receives picks from the list, and ignores anything but RESULT_OK. The value extra becomes
     * the stored code, and the name extra, read under the localized key, becomes the shown text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 3: {
                String id = data.getStringExtra("value");
                String name = data.getStringExtra(local.getKeyLocalized("name"));
                NATIONALITY = id;
                edNationality.setText(name);

            }
            break;

            case 2: {
                String id = data.getStringExtra("value");
                String name = data.getStringExtra(local.getKeyLocalized("name"));
                // Case 2 reads the code extra, the current country code text and the mapped code
                // of the previous country, and only logs them; the country code field is not
                // changed.
                data.getStringExtra("code");
                String strCode = edCountryCode.getText().toString();
                String strMap = (String) MyChangiFragment.mapCountryCR.get(RESIDENTIAL + "#Code");
                Log.d("CountryCode", strCode + "==" + strMap);

                // RESIDENTIAL changes only after the previous value was used for the log lookup
                // above.
                RESIDENTIAL = id;
                ChangeMailingAddressLayout(RESIDENTIAL);
                edResidentialCountry.setText(name);

            }
            break;

        }
    }

    /**
     * Same value as Activity.RESULT_OK, -1.
     */
    private static final int RESULT_OK = -1;

    /**
     * Compares the form with the cached profile, ignoring case, and returns true at the first
     * difference in form order. Text fields compare with the raw cached strings, while codes
     * compare through NATIONALITY, RESIDENTIAL, LANGUAGE and isReceivedInfo. Returns false when
     * nothing differs or the cache cannot be read or lacks a key.
     */
    private boolean CheckChanges() {
        boolean isChanged = false;
        try {
            JSONObject result = new JSONObject(Prefs.getCRMyInformation()).
                    getJSONObject("results");

            String givenname = "" + result.getString("given_name");
            String name_appear_on_card = result.getString("name_appear_on_card");
            String family_name = result.getString("family_name");

            if (!edGivenName.getText().toString().equalsIgnoreCase(givenname)) {
                return true;
            }
            Log.d("EvveRiaID", edGivenName.getText().toString());
            if (!edFamilyName.getText().toString().equalsIgnoreCase(family_name)) {
                return true;
            }
            Log.d("EvveRiaID", edFamilyName.getText().toString());
            if (!edNameToAppear.getText().toString().equalsIgnoreCase(name_appear_on_card)) {
                return true;
            }
            Log.d("EvveRiaID", edNameToAppear.getText().toString());
            String selectedGender = "";
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == radioMale.getId()) {
                selectedGender = "M";
            } else if (selectedId == radioFemale.getId()) {
                selectedGender = "F";
            }

            // The cached gender is lowercased, but the comparison ignores case, so M still
            // matches. With no button checked, the empty selection differs from any stored gender.
            if (!selectedGender.equalsIgnoreCase(result.getString("gender").toLowerCase())) {
                return true;
            }
            Log.d("EvveRiaID", selectedGender);

            String nric = result.getString("nric");
            if (!edNRIC.getText().toString().equalsIgnoreCase(nric)) {
                return true;
            }
            Log.d("EvveRiaID", edNRIC.getText().toString());

            String kris_flyer = result.getString("kris_flyer");
            if (!edKrisFlyer.getText().toString().equalsIgnoreCase(kris_flyer)) {
                return true;
            }
            Log.d("EvveRiaID", edKrisFlyer.getText().toString());

            if (!edIUNum.getText().toString().equalsIgnoreCase(strIU)) {
                return true;
            }

            if (!NATIONALITY.equalsIgnoreCase(result.getString("nationality"))) {
                return true;
            }
            Log.d("EvveRiaID", NATIONALITY);

            if (!RESIDENTIAL.equalsIgnoreCase(result.getString("country"))) {
                return true;
            }
            Log.d("EvveRiaID", RESIDENTIAL);

            if (!edPostalCode.getText().toString().equalsIgnoreCase(result.getString("postalcode"))) {
                return true;
            }
            Log.d("EvveRiaID", edPostalCode.getText().toString());

            if (!edCountryCode.getText().toString().equalsIgnoreCase(RemoveSymbolForCountryCode(result.getString("country_code")))) {
                return true;
            }
            Log.d("EvveRiaID", edCountryCode.getText().toString());
            if (!edAreaCode.getText().toString().equalsIgnoreCase(result.getString("area_code"))) {
                return true;
            }
            Log.d("EvveRiaID", edAreaCode.getText().toString());
            if (!edMobileNumber.getText().toString().equalsIgnoreCase(result.getString("mobileno"))) {
                return true;
            }
            Log.d("EvveRiaID", edMobileNumber.getText().toString());
            if (!edEmailAddress.getText().toString().equalsIgnoreCase(result.getString("email"))) {
                return true;
            }
            Log.d("EvveRiaID", edEmailAddress.getText().toString());

            String newWorkLoc = "";

            int selectedWorkId = rdGroupWorkLocations.getCheckedRadioButtonId();
            if (selectedWorkId == rdTerminalBuilding.getId()) {
                newWorkLoc = arrWorkLocations[0];
            } else if (selectedWorkId == rdAgentBuilding.getId()) {
                newWorkLoc = arrWorkLocations[1];
            } else if (selectedWorkId == rdAirLineHouse.getId()) {
                newWorkLoc = arrWorkLocations[2];
            } else if (selectedWorkId == rdDoNotWork.getId()) {
                newWorkLoc = arrWorkLocations[3];
            }

            if (!newWorkLoc.equalsIgnoreCase(result.getString("work_locations"))) {
                return true;
            }
            Log.d("EvveRiaID", newWorkLoc);

            // The organization matches if it equals either the raw cached code or its localized
            // form, since initData shows the localized one.
            if (!edWhichOrganization.getText().toString().equalsIgnoreCase(result.getString("organization"))
                    && !edWhichOrganization.getText().toString().equalsIgnoreCase(local.getNameLocalized(result.getString("organization")))) {
                return true;
            }
            Log.d("EvveRiaID", edWhichOrganization.getText().toString());

            if (!edOrganizationName.getText().toString().equalsIgnoreCase(result.getString("company"))) {
                return true;
            }
            Log.d("EvveRiaID", edOrganizationName.getText().toString());

            if (!LANGUAGE.equalsIgnoreCase(result.getString("language"))) {
                return true;
            }
            Log.d("EvveRiaID", LANGUAGE);

            if (!isReceivedInfo.equalsIgnoreCase(result.getString("receive_info_yes_no").toLowerCase())) {
                return true;
            }
            Log.d("EvveRiaID", isReceivedInfo);

            // The current checkbox states are compared with the cached flags.
            if (chkEleAccStatement.isChecked() != result.getBoolean("electronic_account_statement")) {
                return true;
            }
            Log.d("EvveRiaID", "" + isEleAccStatement);

            if (chkMemberExclusive.isChecked() != result.getBoolean("member_exclusive")) {
                return true;
            }
            Log.d("EvveRiaID", "" + isMemberExclusive);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isChanged;
    }

    /**
     * Leaves at once when nothing changed; otherwise it asks first. Only Yes pops the back stack,
     * while No just closes the dialog and keeps the form.
     */
    public void CheckToSaveData() {

        if (CheckChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle("belneVo")
                    .setMessage(local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
                    .setPositiveButton(getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();

                                    getFragmentManager().popBackStackImmediate();

                                }
                            }).setNegativeButton(getString(R.string.No),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();

                        }
                    });
            builder.create().show();

        } else {
            getFragmentManager().popBackStackImmediate();
        }

    }

    /**
     * Save button flow: logs the click, then stops with an error event carrying errorMsgLong if
     * checkFormValid fails. Otherwise it builds the body and posts it, and WSListenerImpl handles
     * the reply.
     */
    private class OnSaveChanges implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            HashMap<String, Object> mapEvent4Adaptor = new HashMap<>();
            mapEvent4Adaptor.put("s.evar3", "Save Changes");
            mapEvent4Adaptor.put("s.prop3", "Save Changes");

            Analytics.trackAction("s.event5", mapEvent4Adaptor);

            if (!checkFormValid()) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("s.evar48", "Error Form - Contact Info");
                data.put("s.prop48", "Error Form - Contact Info");
                data.put("s.evar49", errorMsgLong);
                data.put("s.prop49", errorMsgLong);

                Analytics.trackAction("s.event65", data);
                return;
            }

            JSONObject obj = CreateJSONToPost();
            getUserInfo(obj);
        }
    }

    /**
     * Set in initData from iu_last_updated_date. CreateJSONToPost reads it to decide whether an IU
     * change gets today's date.
     */
    private boolean isEnableToUpdateUINum = false;
    /**
     * Holds the cached date, or today's date once CreateJSONToPost has stamped it.
     */
    private String IU_LAST_UPDATE_DATE = "";

    /**
     * Hides layoutAddress and shows layoutAddressSG for any country. initData and the country pick
     * both call it after setting RESIDENTIAL.
     */
    private void ChangeMailingAddressLayout(String residentialCity) {
        layoutAddress.setVisibility(View.GONE);
        layoutAddressSG.setVisibility(View.VISIBLE);
    }


}
