/*
 * Runs an account registration form: it fills the fields from the fragment arguments or from older
 * account data kept in Prefs, checks them as the user types and on submit, then drives a chain of
 * web requests whose replies all arrive in the inner WSListenerImpl. Submitting first calls
 * check_email/, and the server's "Email not found." error is what starts registration through
 * user/. That reply leads to a login, a reset of the local account, e-card and device
 * registration, an optional profile-image upload, and then a profile or shop-account link step
 * picked by the type argument, before the back stack is popped and an activation notice is shown.
 * Fields such as type, memberID, base64String and strOCIDRegDetail are shared between the fragment
 * and its listener and must be set before the callbacks read them. The str* fields keep the first
 * values shown, and checkChanges compares the form with them when the user leaves.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FixedHoloDatePickerDialog;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.main.AppProperties;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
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

/**
 * Listens for clicks, touches and image-chooser results itself. Only one of myChangiFragment or
 * homeFragment is set, depending on which factory was used, and navigation after success or on
 * "Already a member" branches on which one is non-null.
 */
public class AccountRegisterFragment extends RootFragment implements View.OnClickListener, View.OnTouchListener, ImageChooserListener {
    private ImageView imgProfile;
    private EditText edEmail, edDOB, edPhoneNum, edCountryCode, edPassword, edRePassword, edFirstName, edLastName, edPostalCode, edAddress, edResidentialCountry;
    private TextView tvFirstName, tvLastName, tvEmail, tvDOB, tvResidentialCountry, tvTerms;
    private RadioGroup groupGender;
    private RadioButton rbMale, rbFemale;
    private ScrollView scrollRegister;
    private CheckBox checkConsent;
    private Context context;
    private Button btnSubmit, btnMember;
    private SharedPreferences pref;
    private TextView tvPhoneLabel, tvCountryLabel, tvAddress, tvPassword, tvConfirmPassword1;
    private MyChangiFragment myChangiFragment;
    private HomeFragment homeFragment;
    private ImageChooserManager imageChooserManager;
    private String filePath;
    private ImageLoader imageLoader;
    /**
     * Server code of the chosen nationality, not its display name. It is filled from prepopulated
     * data with "NN" removed, or from the picker result with request code 1, and posted as
     * nationality.
     */
    private String NATIONALITY = "";
    /**
     * Server code of the residential country. It comes from prepopulated data with "CC" removed or
     * from the picker result with request code 4, is posted as residential_country, and is the key
     * used to look up the previous country code in mapCountry.
     */
    private String RESIDENTIAL = "";
    /**
     * Date of birth, either built as year-month-day in onDateSet or taken raw from prepopulated
     * data. While it is empty the date picker opens on today's date.
     */
    private String DOB = "";
    /**
     * Name of the page that opened this form. onMember compares it with fixed page names to choose
     * the login screen.
     */
    private String successfulPage = "";
    private String LANGUAGE = "en";
    /**
     * Raw JSON from the arguments. getUserInfo reads its "results" object again later to build the
     * profile update.
     */
    private String PrepopulatedData = "";
    /**
     * Chooses the step after login: "changi_rewards" runs getUserInfo, "ishop_changi" links the
     * shop account, and any other value goes straight back. It also decides which analytics event
     * reports success or failure.
     */
    private String type = "";
    private String memberID = "";
    /**
     * Profile image as a quality-60 JPEG in Base64. Either image path fills it, and when it is
     * non-empty after login it is uploaded to device_user_details/.
     */
    private String base64String;
    /**
     * These fields, down to strDOB, keep the values first shown in the form and serve as the
     * baseline for checkChanges. strGender starts as "Male" and is overwritten by prepopulation
     * and by RegisterAccount.
     */
    private String strEmail = "";
    private String strFirstName = "";
    private String strLastName = "";
    private String strPhoneNum = "";
    private String strCountryCode = "";
    private String strGender = "Male";
    private String strAddress = "";
    private String strPostalCode = "";
    private String strNationality = "";
    private String strCountry = "";
    private String strDOB = "";
    /**
     * Consent used as the baseline for checkChanges and as the value posted. RegisterAccount sets
     * it again from the checkbox.
     */
    private boolean isConsent = false;
    private boolean isNeedUpdate = true;
    /**
     * Static, so the picked date is shared by every instance of this fragment. The dialog belongs
     * to this instance.
     */
    private static int year;
    private static int month;
    private static int day;
    private DatePickerDialog datePickerDialog;
    /**
     * Reply body of the user/ registration. It is kept so that getUserInfo can read the new
     * account's id and username once the login has finished.
     */
    private String strOCIDRegDetail = "";
    private String LINK_ISC_ACC = "ishopchangi-link-account/";
    private EvdeNorManager evdeNorManager;
    private EditText edNationality;

    /**
     * The host and page are stored in fields rather than arguments. homeFragment stays null here,
     * so success pops back to the entry named "MyChangiFragment".
     */
    public static AccountRegisterFragment newInstance(MyChangiFragment activity, String successfulPage) {
        AccountRegisterFragment fragment = new AccountRegisterFragment();
        fragment.myChangiFragment = activity;
        fragment.successfulPage = successfulPage;
        return fragment;
    }

    /**
     * myChangiFragment stays null here, so on success each back-stack entry is popped one by one
     * and the home fragment's animations are reset.
     */
    public static AccountRegisterFragment newInstance(HomeFragment homeFragment, String successfulPage) {
        AccountRegisterFragment fragment = new AccountRegisterFragment();
        fragment.homeFragment = homeFragment;
        fragment.successfulPage = successfulPage;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before doDeviceRegistration runs from the login callback.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_register, container, false);
        MyChangiFragment.isBackCheck = true;
        // LANGUAGE is sent with every request made from this form.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }
        // The views must be bound before either fill path runs, because both write into the
        // fields.
        addWidgets(view);


        // With arguments, the form is filled from PrepopulatedData, and Type and MemberID drive
        // the step after login. Without arguments, the older account data in Prefs is used and
        // type stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            PrepopulatedData = bundle.getString("PrepopulatedData", "");
            type = bundle.getString("Type", "");
            memberID = bundle.getString("MemberID", "");
            setInitialAndPrePopulateDataCR(PrepopulatedData);
        } else {
            setInitialAndPrePopulateOldData();
        }

        return view;
    }

    /**
     * Fills the form from the older account JSON. org.json getString throws when a key is missing,
     * so the first absent key stops the rest of the fill and the catch only logs it. Example: data
     * without "phone_num" fills the email and then stops, leaving the code, gender, name and image
     * as they were.
     */
    private void setInitialAndPrePopulateOldData() {
        String oldData = Prefs.getMyChangiOldAccData();
        imageLoader = ImageLoader.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(oldData);
            strEmail = jsonObject.getString("email");
            if (!strEmail.equalsIgnoreCase("")) {
                edEmail.setText(strEmail);
            }

            strPhoneNum = jsonObject.getString("phone_num");
            if (!strPhoneNum.equalsIgnoreCase("")) {
                edPhoneNum.setText(strPhoneNum);
            }

            strCountryCode = jsonObject.getString("country_code");
            if (!strCountryCode.equalsIgnoreCase("")) {
                // The stored code is shown without spaces or symbols. checkChanges strips the
                // baseline the same way before comparing.
                edCountryCode.setText(RemoveSymbolForCountryCode(strCountryCode));
            }

            // The value is lowercased. Any value other than "female", including an empty one,
            // checks the male button.
            strGender = jsonObject.getString("gender").toLowerCase();
            Log.d("EvveRiaID","gender >>" + strGender);
            if (strGender.equalsIgnoreCase("female")) {
                rbMale.setChecked(false);
                rbFemale.setChecked(true);
            } else {
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
            }

            strFirstName = jsonObject.getString("name");
            if (!strFirstName.equalsIgnoreCase("")) {
                edFirstName.setText(strFirstName);
            }

            String img_url_str = jsonObject.getString("img");
            if (img_url_str != null && img_url_str.length() > 0) {
                // The image is fetched twice: displayImage fills the view, and loadImage gets a
                // bitmap that is turned into the Base64 string for the upload.
                imageLoader.displayImage(img_url_str, imgProfile);
                // loadImage loads in the background and calls back once the image is loaded. The
                // bitmap is kept as Base64 so it can be uploaded after login.
                imageLoader.loadImage(img_url_str, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        initTempStoredProfileImage(bitmap);
                        Log.d("OldAccData", "base64string >> " + base64String);
                    }
                });
            }

            Log.d("OldAccData", ">> " + jsonObject.toString());

            // Writes the same JSON back unchanged. onLoginEvveRiaID later clears this entry.
            Prefs.setMyChangiOldAccData(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the form from JSON that may be wrapped in "results". Each value read is also stored as
     * the baseline for checkChanges, and as in the older-data path a missing key throws and ends
     * the fill at that point.
     */
    private void setInitialAndPrePopulateDataCR(String prePopulatedData) {
        try {
            JSONObject jsonObject = new JSONObject(prePopulatedData);
            if (jsonObject.has("results")) {
                jsonObject = jsonObject.getJSONObject("results");
            }
            // This value replaces the MemberID taken from the arguments.
            memberID = jsonObject.getString("member_id");
            strEmail = jsonObject.getString("email");
            if (!strEmail.equalsIgnoreCase("")) {
                edEmail.setText(strEmail);
            }

            // Example: "F" becomes "f" and then "Female", while "" or "m" end as "Male". The
            // capitalised result is what checkChanges compares, without regard to case.
            strGender = jsonObject.getString("gender");
            if (!strGender.equals("")) {
                strGender = strGender.toLowerCase();
            }

            Log.d("EvveRiaID","gender >>" + strGender);
            if (strGender.equalsIgnoreCase("f") || strGender.equalsIgnoreCase("female")) {
                strGender = "Female";
                rbMale.setChecked(false);
                rbFemale.setChecked(true);
            } else {
                strGender = "Male";
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
            }


            // strDOB keeps the raw server value as its baseline. If parsing fails the field stays
            // blank, but DOB still holds the raw value.
            DOB = jsonObject.getString("dob");
            strDOB = DOB;
            try {
                Date date2 = sdf.parse(DOB);
                String newDate = "";
                if (LocalizationHelper.isEnglish()) {
                    newDate = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                } else {
                    newDate = newDateFormatZH.format(date2);
                }
                edDOB.setText(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            strPhoneNum = jsonObject.getString("mobileno");
            if (!strPhoneNum.equalsIgnoreCase("")) {
                edPhoneNum.setText(strPhoneNum);
            }

            NATIONALITY = jsonObject.getString("nationality");
            // replace removes every "NN" in the value, not just a leading one. If mapNationality
            // has no entry for the code, get returns null, the NullPointerException from toString
            // is caught, and the code itself is shown.
            NATIONALITY = NATIONALITY.replace("NN","");

            strNationality = NATIONALITY + "";
            String strNation = NATIONALITY + "";
            try {
                strNation = MyChangiFragment.mapNationality.get(NATIONALITY).toString();

            }catch (Exception ex){
                ex.printStackTrace();
            }
            edNationality.setText(strNation);

            // Residential country is looked up in the same map. The local strCountry declared just
            // below hides the field, so the field keeps the code as its baseline while the local
            // variable gets the display name.
            RESIDENTIAL = jsonObject.getString("country");
            RESIDENTIAL = RESIDENTIAL.replace("CC","");
            strCountry = RESIDENTIAL + "";
            String strCountry = RESIDENTIAL + "";
            try {
                strCountry = MyChangiFragment.mapNationality.get(RESIDENTIAL).toString();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            edResidentialCountry.setText(strCountry);

            strAddress = jsonObject.getString("add1");
            if (!strAddress.equalsIgnoreCase("")) {
                edAddress.setText(strAddress);
            }

            strPostalCode = jsonObject.getString("postalcode");
            if (!strPostalCode.equalsIgnoreCase("")) {
                edPostalCode.setText(strPostalCode);
            }

            Log.d("OldAccData", ">> " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap, compresses it as JPEG at quality 60 and encodes it with Base64 DEFAULT,
     * which wraps lines. A null bitmap throws inside compress, and the catch leaves base64String
     * as it was.
     */
    private void initTempStoredProfileImage(Bitmap bitmap) {
        try {
            imgProfile.setImageBitmap(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            base64String = Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds every view and wires its listeners. context is set to the application context here and
     * is used later from callbacks for SharedPreferences and AccountDataHandler.
     */
    private void addWidgets(View view) {

        if (isTablet) {
            ImageView imgHeaderReg = (ImageView) view.findViewById(R.id.imgHeaderReg);
            imgHeaderReg.setVisibility(View.GONE);
        }

        TextView titletxt = (TextView) view.findViewById(R.id.lblTopbar);
        titletxt.setText(local.getNameLocalized("EvveRia ID Registration"));

        context = getActivity().getApplicationContext();
        scrollRegister = (ScrollView) view.findViewById(R.id.scrollRegister);
        pref = context.getSharedPreferences("residential_country", android.content.Context.MODE_PRIVATE);
        // A touch on the form layout or the scroll view reaches onTouch, which hides the keyboard.
        view.findViewById(R.id.layoutRegister).setOnTouchListener(this);
        view.findViewById(R.id.scrollRegister).setOnTouchListener(this);

        edFirstName = (EditText) view.findViewById(R.id.txtFirstName);
        edLastName = (EditText) view.findViewById(R.id.txtLastName);
        tvFirstName = (TextView) view.findViewById(R.id.lblFirstName);
        tvLastName = (TextView) view.findViewById(R.id.lblLastName);
        tvEmail = (TextView) view.findViewById(R.id.lblEmail);
        tvDOB = (TextView) view.findViewById(R.id.lblDOB);
        tvResidentialCountry = (TextView) view.findViewById(R.id.lblResidentailCountry);

        edEmail = (EditText) view.findViewById(R.id.txtEmail);
        groupGender = (RadioGroup) view.findViewById(R.id.registerRadioGroup);
        rbMale = (RadioButton) view.findViewById(R.id.radioMale);
        rbFemale = (RadioButton) view.findViewById(R.id.radioFemale);

        tvPassword = (TextView) view.findViewById(R.id.lblPassword);
        tvPassword.setText(this.local.getNameLocalized("At least 8 character,1 uppercase 1 lower alphabet & 1 number"));
        edPassword = (EditText) view.findViewById(R.id.txtPassword);
        edRePassword = (EditText) view.findViewById(R.id.edRetypePassword);
        tvConfirmPassword1 = (TextView) view.findViewById(R.id.lblRetypePassword);

        edNationality = (EditText) view.findViewById(R.id.txtNationality);
        edDOB = (EditText) view.findViewById(R.id.edDOB);
        // The date field opens the picker instead of taking typed text, so DOB only changes
        // through onDateSet.
        edDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowPopupCalendarAndSetText(getActivity(), edDOB);
            }
        });
        edCountryCode = (EditText) view.findViewById(R.id.edCountryCode);
        tvPhoneLabel = (TextView) view.findViewById(R.id.lblPhonenumber);
        edPhoneNum = (EditText) view.findViewById(R.id.txtPhonenumber);
        tvCountryLabel = (TextView) view.findViewById(R.id.lblCountryCode);


        tvAddress = (TextView) view.findViewById(R.id.lblAddress);
        edResidentialCountry = (EditText) view.findViewById(R.id.edResidentialCountry);
        edAddress = (EditText) view.findViewById(R.id.edAddress);
        edPostalCode = (EditText) view.findViewById(R.id.edPostalCode);
        // The number given here becomes the request code that onActivityResult switches on: 4 for
        // residential country, and 1 for nationality further down.
        edResidentialCountry.setOnClickListener(new ChooseNationalityOrCountry(4));

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnMember = (Button) view.findViewById(R.id.btnAlreadyAMember);
        if (LocalizationHelper.isEnglish()) {
            btnMember.setText("Already a member?");
        } else {
            btnMember.setText("已拥有樟宜一户通？");
        }

        btnMember.setVisibility(View.VISIBLE);

        btnMember.setOnClickListener(this);

        tvTerms = (TextView) view.findViewById(R.id.tvTerms);
        setClickableText(tvTerms);

        checkConsent = (CheckBox) view.findViewById(R.id.checkConsent);
        // isConsent is still false at this point, so the box starts unchecked.
        checkConsent.setChecked(isConsent);

        hideKeyboard();
        edNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooserDialog();
            }
        });

        // Each of the five text fields gets a check on focus loss and a check while typing, with
        // the same empty-field message. The date and country fields are checked only on submit.
        edEmail.setOnFocusChangeListener(new onEditTextFocusChangedListener(edEmail,tvEmail,getResources().getString(R.string.youcannotleavethisempty)));
        edEmail.addTextChangedListener(new onTextChangedListener(edEmail, tvEmail, getResources().getString(R.string.youcannotleavethisempty)));

        edPassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPassword,tvPassword,getResources().getString(R.string.youcannotleavethisempty)));
        edPassword.addTextChangedListener(new onTextChangedListener(edPassword, tvPassword, getResources().getString(R.string.youcannotleavethisempty)));

        edRePassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edRePassword,tvConfirmPassword1,getResources().getString(R.string.youcannotleavethisempty)));
        edRePassword.addTextChangedListener(new onTextChangedListener(edRePassword,tvConfirmPassword1,getResources().getString(R.string.youcannotleavethisempty)));

        edFirstName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edFirstName,tvFirstName,getResources().getString(R.string.youcannotleavethisempty)));
        edFirstName.addTextChangedListener(new onTextChangedListener(edFirstName, tvFirstName, getResources().getString(R.string.youcannotleavethisempty)));

        edLastName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edLastName, tvLastName,getResources().getString(R.string.youcannotleavethisempty)));
        edLastName.addTextChangedListener(new onTextChangedListener(edLastName, tvLastName, getResources().getString(R.string.youcannotleavethisempty)));

        // Registers the layout listener that keeps iskeyboardShowing up to date.
        detectKeyboard(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                onSubmit();
                break;
            case R.id.btnAlreadyAMember:
                onMember();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a login screen in R.id.myflight and keeps it on the back stack, so Back returns to
     * this form. Rewards and shop pages use CommonLoginFragment with myChangiFragment; any other
     * page uses AccountLoginFragment with whichever host is set.
     */
    private void onMember() {
        FlurryHelper.sendFlurryEvent("EvveRia ID Register Already Member Click", null);
        if (successfulPage.equals("ChangiRewardsFragment") || successfulPage.equals("IShopChangiFragment")) {
            CommonLoginFragment commonLoginFragment = CommonLoginFragment.newInstance(myChangiFragment, successfulPage);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.myflight, commonLoginFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            if (homeFragment != null) {
                AccountLoginFragment fragment = AccountLoginFragment.newInstance(homeFragment, successfulPage);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myflight, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                AccountLoginFragment fragment = AccountLoginFragment.newInstance(myChangiFragment, successfulPage);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myflight, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Stops when there is no connection or the form is invalid. The email check is the first
     * request: an existing email arrives as success and only shows a notice, while the "Email not
     * found." error makes showErrorDialog call RegisterAccount.
     */
    private void onSubmit() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;
        if (!checkFormValid()) {
            return;
        }

        WSHelper helper = new WSHelper("check_email/");
        WSListener _WSListenerRegisterCheck = new WSListenerImpl(getActivity());
        helper.CheckEmailExist(_WSListenerRegisterCheck, true, edEmail.getText().toString(), LANGUAGE);
    }

    /**
     * Reads gender and consent from the widgets at send time, so strGender and isConsent change
     * here. img is sent empty; a chosen image is uploaded only after login, through
     * device_user_details/.
     */
    private void RegisterAccount() {
        // Male is kept when neither radio button is checked.
        strGender = "Male";
        int selectedGenderId = groupGender.getCheckedRadioButtonId();
        if (selectedGenderId == rbMale.getId()) {
            strGender = "Male";
        } else if (selectedGenderId == rbFemale.getId()) {
            strGender = "Female";
        }

        if (checkConsent.isChecked()) {
            isConsent = true;
        } else {
            isConsent = false;
        }

        // DOB is rewritten through Helpers before sending; an empty DOB cannot get here, because
        // checkFormValid requires the date field.
        String formattedDOBToPost = Helpers.phyoFormateDateFromstring("yyyy-mm-dd", "yyyy-mm-dd", DOB);

        WSHelper helper = new WSHelper("user/");
        WSListener _WSListenerRegister = new WSListenerImpl(getActivity());
        RequestParams params = new RequestParams();
        try {
            params.put("username", edEmail.getText().toString());
            params.put("password", edPassword.getText().toString());
            params.put("first_name", edFirstName.getText().toString());
            params.put("last_name", edLastName.getText().toString());
            params.put("nationality", NATIONALITY);
            params.put("gender", strGender);
            params.put("img", "");
            params.put("dob", formattedDOBToPost);
            params.put("residential_country", RESIDENTIAL);
            params.put("postal_code", edPostalCode.getText());
            params.put("address", edAddress.getText().toString());
            params.put("country_code", edCountryCode.getText().toString());
            params.put("phone_num", edPhoneNum.getText().toString());
            params.put("created_from", "belnevo_app");
            params.put("active_user", false);
            params.put("consent", isConsent);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        Log.d("formattedDOBToPost","formattedDOBToPost >> " + formattedDOBToPost);
        Log.e("EvveRiaID","REG JSON OBJECT prepared");

        // The reply arrives in evveRiaIDRegisterReceived, or in onWSError with path "user/".
        helper.evveRiaIDRegister(_WSListenerRegister, params, LANGUAGE);

    }

    /**
     * Returns an empty object when the key is absent. It returns null when the value is not an
     * object, or when json is null, because has then throws and the exception is swallowed.
     */
    public JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject values = null;
        try {
            values = (json.has(key)) ? json.getJSONObject(key) : new JSONObject();
        } catch (Exception ex) {

        }
        return values;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (iskeyboardShowing) {

            }
            hideKeyboard();
        }
        return false;
    }

    private boolean iskeyboardShowing;

    /**
     * Needs the fragment to be attached, because it goes through getActivity. With no focused view
     * it does nothing.
     */
    public void hideKeyboard() {
        FragmentActivity activity = this.getActivity();
        // Only hide when a view has focus
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posting to the scroll view delays the scroll until pending layout is done, so getBottom is
     * measured. It scrolls to the bottom of the field's parent. Example: a parent bottom of 900 px
     * puts content y 900 at the top of the view.
     */
    private final void focusOnView(final EditText editText) {
        scrollRegister.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) editText.getParent();
                int scrollTo = parent.getBottom();
                scrollRegister.scrollTo(0, scrollTo);
            }
        });
    }

    /**
     * Email goes through Helpers.validEmailField, which also checks the format. Other fields only
     * need non-empty text, and their label is shown or hidden to match.
     */
    private boolean checkMandatary(EditText editText, TextView lblMessage, String errorMsg) {
        if (editText.getId() == R.id.txtEmail) {
            return Helpers.validEmailField(edEmail, tvEmail, getActivity(), local, getActivity().getString(R.string.youcannotleavethisempty));

        } else {
            if (editText.getText().toString().length() <= 0) {
                lblMessage.setText(getString(R.string.youcannotleavethisempty));
                lblMessage.setVisibility(View.VISIBLE);
                return false;
            } else {
                lblMessage.setVisibility(View.GONE);
                return true;
            }
        }
    }

    /**
     * All seven checks run before any return, so every error label is updated in one pass. The
     * view then scrolls to the first failure in the order email, first name, last name, password,
     * retype, date, residential country. Phone, nationality, address and postal code are optional.
     */
    private boolean checkFormValid() {
        boolean isSuccess1, isSuccess2, isSuccess3, isSuccess4;
        isSuccess1 = checkMandatary(edEmail, tvEmail, "");
        isSuccess2 = checkMandatary(edFirstName, tvFirstName, "");
        isSuccess3 = checkMandatary(edLastName, tvLastName, "");
        isSuccess4 = Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
        boolean isSuccess5 = isValidConfirmPassword();

        boolean isSuccess6 = checkMandatary(edDOB, tvDOB, "");
        boolean isSuccess7 = checkMandatary(edResidentialCountry, tvResidentialCountry, "");

        if (!isSuccess1) {
            focusOnView(edEmail);
            return false;
        } else if (!isSuccess2) {
            focusOnView(edFirstName);
            return false;
        } else if (!isSuccess3) {
            focusOnView(edLastName);
            return false;
        } else if (!isSuccess4) {
            focusOnView(edPassword);
            return false;
        } else if (!isSuccess5) {
            focusOnView(edRePassword);
            return false;
        } else if (!isSuccess6) {
            focusOnView(edDOB);
            return false;
        } else if (!isSuccess7) {
            focusOnView(edResidentialCountry);
            return false;
        }
        return true;
    }

    /**
     * Checks only the focused field, and only when it is the email or phone field. With no focus
     * or no activity, getCurrentFocus returns null, and the NullPointerException from equals is
     * caught.
     */
    private void checkCurrentFocusViewInputValid() {
        try {
            if (getCurrentFocus().equals(edEmail)) {
                if (edEmail.getText().length() <= 0) {
                    tvEmail.setText(getString(R.string.youcannotleavethisempty));
                    tvEmail.setVisibility(View.VISIBLE);
                }
                if (edEmail.getText().toString().length() > 0 && !Helpers.isValidEmail(edEmail.getText().toString())) {
                    tvEmail.setText(local.getNameLocalized("Invalid email format"));
                    tvEmail.setVisibility(View.VISIBLE);
                }
            }
            if (getCurrentFocus().equals(edPhoneNum)) {
                if (edPhoneNum.getText().length() <= 0) {
                    tvPhoneLabel.setText(getString(R.string.youcannotleavethisempty));
                    tvPhoneLabel.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns null once the fragment is detached, so callers must handle null.
     */
    public View getCurrentFocus() {
        if (getActivity() != null)
            return getActivity().getCurrentFocus();
        return null;
    }

    /**
     * On each layout pass this compares the layout's bottom with the bottom of the visible frame,
     * and a gap above 128 dp counts as the keyboard being open. Example: at density 2 the limit is
     * 256 px, so a 600 px gap means open and a 100 px gap means closed.
     */
    private void detectKeyboard(View placeHolder) {
        final View activityRootView = placeHolder.findViewById(R.id.layoutRegister);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                DisplayMetrics metrics = activityRootView.getResources().getDisplayMetrics();
                int heightDiff = activityRootView.getBottom() - r.bottom;
                float tenDP = 128 * metrics.density;
                boolean wasOpened = heightDiff > tenDP;
                iskeyboardShowing = wasOpened;
            }
        });
    }

    /**
     * PrepopulatedData must hold a "results" object here; otherwise the JSONException ends the
     * method and nothing is sent. The new id and username come from strOCIDRegDetail, and if that
     * parse fails the Account keeps its defaults. The profile gets link fields and is sent to
     * changi-rewards-profile/, and its reply arrives in onCRMyInformation.
     */
    private void getUserInfo() {
        try {
            JSONObject myInfo = new JSONObject(PrepopulatedData).getJSONObject("results");
            Log.d("EvveRiaID", "myInfo before update json >>> " + myInfo.toString());
            Account ocidAccount = new Account();
            try {
                JSONObject jsonObject = new JSONObject(strOCIDRegDetail);
                if (jsonObject.has("results")) {
                    jsonObject = jsonObject.getJSONObject("results");
                }
                ocidAccount.setId(jsonObject.getString("id"));
                ocidAccount.setEmail(jsonObject.getString("username"));
                ocidAccount.setName(jsonObject.getString("username"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            myInfo.put("one_changi_id", ocidAccount.getId());
            myInfo.put("one_changi_username", ocidAccount.getName());
            myInfo.put("link_ocid", "yes");
            isNeedUpdate = false;

            WSHelper helper = new WSHelper("changi-rewards-profile/");
            WSListener _WSListenerLinkOCID = new WSListenerImpl(getActivity());
            helper.getCRMyInformation(_WSListenerLinkOCID, true, myInfo);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void loginOCIDAcc() {
        WSListener _wsListener = new WSListenerImpl(getActivity());
        // Logs in with the email and password the user just registered. The reply arrives in
        // onLoginEvveRiaID.
        new WSHelper("EvveRiaID_Login").LoginEvveRiaID(_wsListener, edEmail.getText().toString(), edPassword.getText().toString(), LANGUAGE);
    }

    /**
     * The analytics event carries "1" for success and "0" for failure.
     */
    private void sentCRNativeRegisterFlurryEvent(boolean success) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("success", (success) ? "1" : "0");
        FlurryHelper.sendFlurryEvent("Native CR logined link with register OCID account submit click", params);
    }

    private void sentISCNativeRegisterFlurryEvent(boolean success) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("success", (success) ? "1" : "0");
        FlurryHelper.sendFlurryEvent("Native ISC logined link with register OCID account submit click", params);
    }

    /**
     * Every successful path in this fragment ends here: it refreshes the host when there is one,
     * sends the success event for the current type, pops the back stack and shows the activation
     * notice.
     */
    private void backToMyChangiAndShowAlert() {
        if (myChangiFragment != null)
            myChangiFragment.refresh();
        if (type.equalsIgnoreCase("changi_rewards")) {
            sentCRNativeRegisterFlurryEvent(true);
        } else if (type.equalsIgnoreCase("ishop_changi")) {
            sentISCNativeRegisterFlurryEvent(true);
        }

        // With the home host, each entry is popped separately and the animations are reset each
        // time; example: 3 entries means 3 pops and 3 resets. Otherwise everything above the entry
        // named "MyChangiFragment" is popped, and flag 0 leaves that entry in place.
        int size = getFragmentManager().getBackStackEntryCount();
        if (size > 0) {
            if (homeFragment != null) {
                for (int i = 0; i < size; i++) {
                    homeFragment.resetAllAnimation(true);
                    getFragmentManager().popBackStack();
                }
            } else {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }
        }
        Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID."), getString(R.string.ok_button));
    }

    /**
     * message ends up as the last item of the "detail" array; example: ["a","b"] gives "b". A null
     * error, a body that is not JSON, or no "detail" key leaves it empty.
     */
    private void showErrorDialog(String error, String requestPath) {

        JSONArray jsonArray;
        JSONObject jsonObject;
        int i;
        String message = "";
        if (error != null) {
            try {
                jsonObject = new JSONObject(error);
                if (jsonObject.has("detail")) {
                    jsonArray = jsonObject.getJSONArray("detail");
                    for (i = 0; i < jsonArray.length(); i++) {
                        message = jsonArray.get(i).toString();
                        Log.d("OnWSError", message);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // For the email check, only this exact error text leads to registration. Any other error,
        // including an empty message, is shown to the user.
        if (requestPath.equals("check_email/")) {
            if (message.equals("Email not found.")) {
                try {
                    RegisterAccount();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            } else {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, homeFragment, getFragmentManager());
            }
        } else if (requestPath.equals("user/")) {
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Unable to register"), getResources().getString(R.string.ok_button));
        } else if (requestPath.equalsIgnoreCase(LINK_ISC_ACC) || requestPath.equalsIgnoreCase("changi-rewards-profile/")) {
            if (myChangiFragment != null)
                myChangiFragment.refresh();
            int size = getFragmentManager().getBackStackEntryCount();
            if (size > 0) {
                if (homeFragment != null) {
                    for (int i1 = 0; i1 < size; i1++) {
                        homeFragment.resetAllAnimation(true);
                        getFragmentManager().popBackStack();
                    }
                } else {
                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                }
            }
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, homeFragment, getFragmentManager());
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, homeFragment, getFragmentManager());
        }
    }

    /**
     * A fresh instance serves each request, except the shop link, which reuses the caller's
     * instance. The callbacks call getActivity, getString and getFragmentManager, which need the
     * fragment attached.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCheckEmailExist(String json) {
            super.onCheckEmailExist(json);
            Log.d("onCheckEmailExist", ">> " + json.toString());
            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("This account already exists. Please log in to continue."), getString(R.string.ok_button));
        }

        @Override
        public void onDeviceUserDetailsReceived(String json) {
            super.onDeviceUserDetailsReceived(json);
            Log.e("EvveRiaID", " profile update received ... " + json);
            if (json != null) {
                Prefs.setCommonLoginDetails(json);
                if (type.equals("changi_rewards")) {
                    getUserInfo();
                } else if (type.equals("ishop_changi")) {
                    WSHelper helper = new WSHelper(LINK_ISC_ACC);
                    Account ocidAccount = new Account();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("results")) {
                            jsonObject = jsonObject.getJSONObject("results");
                        }
                        ocidAccount.setId(jsonObject.getString("id"));
                        ocidAccount.setEmail(jsonObject.getString("username"));
                        ocidAccount.setName(jsonObject.getString("username"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    helper.linkIShopChangiAcc(this, memberID, ocidAccount.getId(), ocidAccount.getName(), "yes");
                } else {
                    backToMyChangiAndShowAlert();
                }

            }
        }

        @Override
        public void evveRiaIDRegisterReceived(String json) {
            super.evveRiaIDRegisterReceived(json);
            if (!json.equalsIgnoreCase("")) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("success", "1");
                FlurryHelper.sendFlurryEvent("EvveRia ID Register Submit Click", params);
                strOCIDRegDetail = json.toString();
                loginOCIDAcc();
            }
        }

        @Override
        public void onLinkIShopChangiAcc(String json, int errCode) {
            super.onLinkIShopChangiAcc(json, errCode);
            if (json != null) {
                backToMyChangiAndShowAlert();
            }
        }

        @Override
        public void onCRMyInformation(String json) {
            super.onCRMyInformation(json);
            if (json != null) {
                Prefs.setCRMyInformation(json);
                Log.d("EvveRiaID", "myInfo after result json >>> " + json);
                backToMyChangiAndShowAlert();
            }
        }

        @Override
        public void onLoginEvveRiaID(String json, int errCode) {
            super.onLoginEvveRiaID(json, errCode);
            Prefs.setCommonLoginDetails(json);
            try {
                AccountDataHandler accounteHandlerHelper = new AccountDataHandler(AccountRegisterFragment.this.context);
                if (accounteHandlerHelper.getAccountCount() > 0) {
                    accounteHandlerHelper.deleteAccount();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Prefs.setMyChangiOldAccData("");
            Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            getCRECard();
            doDeviceRegistration(account);
            String aEmail = account.getEmail();
            // With an email and a held image, the full profile plus the image goes to
            // device_user_details/, and the type step is not run here. Otherwise the type step
            // runs now.
            if (aEmail != null && aEmail.length() > 0 && base64String != null && !base64String.equalsIgnoreCase("")) {
                Log.e("kim", "requesting profile update ... " + "Base64 = " + base64String);
                WSListener wsListener = new WSListenerImpl(getActivity());
                WSHelper helper = new WSHelper("device_user_details/");
                String currentNationality = account.getResidentialCountry();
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
                params.put("consent", account.getConsent());
                params.put("img", base64String);
                helper.accountUpdate(wsListener, true, LANGUAGE, params);
            } else {
                if (type.equals("changi_rewards")) {
                    getUserInfo();
                } else if (type.equals("ishop_changi")) {
                    WSHelper helper = new WSHelper(LINK_ISC_ACC);
                    helper.linkIShopChangiAcc(this, memberID, account.getId(), account.getName(), "yes");
                } else {
                    backToMyChangiAndShowAlert();
                }
            }
        }


        @Override
        public void onWSError(String error, String requestPath, String errNo, String ws) {
            super.onWSError(error, requestPath, errNo, ws);
            Log.d("OnWSError", error.toString());

            if (type.equalsIgnoreCase("changi_rewards")) {
                sentCRNativeRegisterFlurryEvent(false);
            } else if (type.equalsIgnoreCase("ishop_changi")) {
                sentISCNativeRegisterFlurryEvent(false);
            } else if (ws.equalsIgnoreCase("user/")) {
                setFlurryFail();
            }
            showErrorDialog(error, requestPath);
        }


        @Override
        public void onWSError(String error, String requestPath) {
            super.onWSError(error, requestPath);

            Log.d("OnWSError", error.toString());
            if (type.equalsIgnoreCase("changi_rewards")) {
                sentCRNativeRegisterFlurryEvent(false);
            } else if (type.equalsIgnoreCase("ishop_changi")) {
                sentISCNativeRegisterFlurryEvent(false);
            } else if (requestPath.equalsIgnoreCase("user/")) {
                setFlurryFail();
            }
            showErrorDialog(error, requestPath);
        }

        private void setFlurryFail() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("success", "0");
            FlurryHelper.sendFlurryEvent("EvveRia ID Register Submit Click", params);
        }
    }

    /**
     * Requests the e-card with the user ID stored in Prefs and the static device ID held by
     * MyChangiFragment.
     */
    private void getCRECard() {
        WSHelper wsAPI = new WSHelper("changi-rewards-ecard/");
        WSListener wsListener = new WSListenerImpl(getActivity());
        wsAPI.getCRECard(wsListener, true, "", Prefs.getUserID(), "", "", MyChangiFragment.ANDROID_ID);
    }

    /**
     * Builds the consent sentence in the current language and makes the terms and privacy words
     * clickable spans, each opening a web page.
     */
    private void setClickableText(TextView tv) {
        String termsString = "By submitting my registration, I have read and agree to Changi Airport’s Term of Use & Privacy Policy.";
        String termsWord = "Term of Use";
        String privacyPolicy = "Privacy Policy";
        if (LocalizationHelper.isEnglish()) {
            termsString = "By submitting my registration, I have read and agree to Changi Airport’s Term of Use & Privacy Policy.";
            termsWord = "Term of Use";
            privacyPolicy = "Privacy Policy";
        } else {
            termsString = "若点击提交，即表示我已阅读并接受樟宜机场集团的条款，适用条件及隐私政策。";
            termsWord = "适用条件";
            privacyPolicy = "隐私政策";
        }

        // This plain text is replaced below by the spanned copy.
        tv.setText(Html.fromHtml(termsString));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(termsString);
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Log.d("CreateAcc", "clicked !!! ");

                try {
                    // The URL is the login server prefix with "/%s/account/api/" removed, plus a
                    // static page for the current language. SHOW_BLACK_SCREEN is set to false
                    // before handing off to a browser and back to true when no activity can open
                    // the link.
                    String terms_url = AppProperties.getWSHelperServerPrefixLogin().replace("/%s/account/api/", "");
                    String atmHostHeader = "";
                    try {
                        URL url = new URL(terms_url);
                        atmHostHeader = url.getHost();
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }

                    if (LocalizationHelper.isEnglish()) {
                        terms_url += "/static/login/files/terms_of_use_en.html";
                    } else {
                        terms_url += "/static/login/files/terms_of_use_zh-cn.html";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(terms_url));
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Log.d("CreateAcc", "clicked !!! ");
                try {
                    // Builds the URL the same way as the terms link, but for the privacy policy
                    // page.
                    String privacy_policy_url = AppProperties.getWSHelperServerPrefixLogin().replace("/%s/account/api/", "");
                    String atmHostHeader = "";
                    try {
                        URL url = new URL(privacy_policy_url);
                        atmHostHeader = url.getHost();
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }

                    if (LocalizationHelper.isEnglish()) {
                        privacy_policy_url += "/static/login/files/privacy_policy_en.html";
                    } else {
                        privacy_policy_url += "/static/login/files/privacy_policy_zh-cn.html";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_policy_url));
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        // The result of Helpers.isInString is taken as the end of the word, so the span starts one
        // word length earlier. Example: if it returns 100 for "Privacy Policy" (14 characters),
        // the span covers 86 to 100. A result of -1 adds no span.
        int index_terms = Helpers.isInString(termsWord, termsString);
        int textSize_terms = termsWord.length();
        int startIndex_terms = index_terms - textSize_terms;

        int index_policy = Helpers.isInString(privacyPolicy, termsString);
        int textSize_policy = privacyPolicy.length();
        int startIndex_policy = index_policy - textSize_policy;

        if (index_terms != -1) {
            ss.removeSpan(new UnderlineSpan());
            ss.setSpan(clickableSpanTerms, startIndex_terms, index_terms,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.termsconditiontextcolor)),
                    startIndex_terms, index_terms,
                    0);
        }

        tv.setText(ss);

        if (index_policy != -1) {
            ss.removeSpan(new UnderlineSpan());
            ss.setSpan(clickableSpanPrivacyPolicy, startIndex_policy, index_policy,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.termsconditiontextcolor)),
                    startIndex_policy, index_policy,
                    0);
        }

        tv.setText(ss);
        // LinkMovementMethod is what passes taps on to the ClickableSpan objects.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every listed key must be present, or get throws JSONException and nothing is saved. The
     * account is stored locally, its email is saved under the "isRemember" preference, and the
     * device is registered. Without a held image the host is resumed and the stack popped to the
     * "MyChangiFragment" entry.
     */
    private void saveAccountDetail(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            String id = json.get("id").toString();
            String email = json.get("email").toString();
            String phone_num = json.get("phone_num").toString();
            String nationality = json.get("nationality").toString();
            String country_code = json.get("country_code").toString();
            String gender = json.get("gender").toString();
            String name = json.get("name").toString();
            String img = json.get("img").toString();
            String residential_country = json.get("residential_country").toString();
            String timestamp = json.get("timestamp").toString();

            Account Account = new Account();
            Account.setId(id);
            Account.setEmail(email);
            Account.setResidentialCountry(residential_country);
            Account.setPhoneNum(phone_num);
            Account.setNationality(nationality);
            Account.setCountryCode(country_code);
            Account.setGender(gender);
            Account.setName(name);
            Account.setImg(img);
            Account.setTimestamp(timestamp);

            AccountDataHandler accounteHandlerHelper = new AccountDataHandler(context);
            accounteHandlerHelper.addAccount(Account);
            context.getSharedPreferences("isRemember", Context.MODE_PRIVATE).edit().putString("isRemember", email).commit();

            doDeviceRegistration(Account);
            if (email != null && email.length() > 0 && base64String != null && !base64String.equalsIgnoreCase("")) {

                WSHelper wsAPI = new WSHelper("device_user_details/");
                WSListener wsListener = new WSListenerImpl(getActivity());
            } else {
                if (myChangiFragment != null) {
                    myChangiFragment.onResume();

                }
                int size = getFragmentManager().getBackStackEntryCount();
                if (size > 0) {
                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Nationality picker: the "value" extra is kept as the code and the localised name is
            // shown.
            case 1:
                String value = data.getStringExtra("value");
                String name = data.getStringExtra(local.getKeyLocalized("name"));
                NATIONALITY = value;
                edNationality.setText(name);
                break;
            // The country code field is replaced only if it is empty or still equals the code that
            // mapCountry gives for the previous RESIDENTIAL, so a code the user typed is kept.
            // That is why RESIDENTIAL is updated only after the lookup.
            case 4:
                String Rvalue = data.getStringExtra("value");
                String Rname = data.getStringExtra(local.getKeyLocalized("name"));
                String Rcode = data.getStringExtra("code");
                Log.d("RESIDENTIAL_TYPE", "value >> " + Rvalue);

                String strCountryCode = MyChangiFragment.mapCountry.get(RESIDENTIAL + "#Code");
                if (edCountryCode.getText().toString().equals(strCountryCode) || edCountryCode.getText().toString().equals("")) {
                    edCountryCode.setText(RemoveSymbolForCountryCode(Rcode));
                }

                RESIDENTIAL = Rvalue;

                edResidentialCountry.setText(Rname);
                break;

            // Image results use the request codes set in chooseImage (291) and takePicture (294).
            // If the manager was lost, it is rebuilt before the result is submitted.
            case 291:
            case 294:
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * Removes whitespace, then the characters - + . ^ : and the comma. Example: "+1 2-3" becomes
     * "123".
     */
    private String RemoveSymbolForCountryCode(String Rcode) {
        String str = Rcode.replaceAll("\\s","");

        str = str.replaceAll("[-+.^:,]","");

        return str;

    }

    /**
     * Same parsing as saveAccountDetail, but it updates the stored account instead of adding one,
     * then always resumes the host and pops to the "MyChangiFragment" entry.
     */
    private void updateAccountDetail(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            String id = json.get("id").toString();
            String email = json.get("email").toString();
            String phone_num = json.get("phone_num").toString();
            String nationality = json.get("nationality").toString();
            String country_code = json.get("country_code").toString();
            String gender = json.get("gender").toString();
            String name = json.get("name").toString();
            String img = json.get("img").toString();
            String residential_country = json.get("residential_country").toString();
            String timestamp = json.get("timestamp").toString();

            Account Account = new Account();
            Account.setId(id);
            Account.setEmail(email);
            Account.setResidentialCountry(residential_country);
            Account.setPhoneNum(phone_num);
            Account.setNationality(nationality);
            Account.setCountryCode(country_code);
            Account.setGender(gender);
            Account.setName(name);
            Account.setImg(img);
            Account.setTimestamp(timestamp);

            AccountDataHandler accounteHandlerHelper = new AccountDataHandler(context);
            accounteHandlerHelper.updateAccount(Account);


            if (myChangiFragment != null) {
                myChangiFragment.onResume();

            }
            int size = getFragmentManager().getBackStackEntryCount();
            if (size > 0) {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the chooser type in the static field on MyChangiFragment and keeps filePath, so that
     * reinitializeImageChooser can rebuild the same chooser. Old files are cleared and multiple
     * selection is allowed.
     */
    private void chooseImage() {
        MyChangiFragment.chooserType = 291;
        imageChooserManager = new ImageChooserManager(this,
                MyChangiFragment.chooserType, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);

        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera variant: type 294, without clearing old files or allowing multiple selection.
     */
    private void takePicture() {
        MyChangiFragment.chooserType = 294;
        imageChooserManager = new ImageChooserManager(this,
                MyChangiFragment.chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    tempStoredProfileImage(image.getFileThumbnail());
                }
            }
        });
    }

    /**
     * Item 0 takes a photo and any other item picks one from the gallery. SHOW_BLACK_SCREEN is set
     * to false because another activity may open.
     */
    private void showImageChooserDialog() {
        Main.SHOW_BLACK_SCREEN = false;

        final String takePhoto = getString(R.string.TakePhoto);
        final String choosePhoto = getString(R.string.ChoosePhoto);
        String[] items = {takePhoto, choosePhoto};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture();
                } else {
                    chooseImage();
                }
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onError(final String reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onImagesChosen(final ChosenImages images) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageChosen(images.getImage(0));
            }
        });
    }


    /**
     * Reinitialize.
     */
    private void reinitializeImageChooser() {
        // Rebuilds the manager from the static chooserType and the saved filePath, for a result
        // that arrives while imageChooserManager is null. Its setup matches chooseImage, including
        // multiple selection.
        imageChooserManager = new ImageChooserManager(this,
                MyChangiFragment.chooserType, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);

        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Loads the file synchronously on the calling thread, which is the UI thread here. It then
     * shows and encodes the image the same way as initTempStoredProfileImage.
     */
    private void tempStoredProfileImage(String imagePath) {
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + imagePath);
            imgProfile.setImageBitmap(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            base64String = Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With an account name, the email is registered with the manager and the login flag set;
     * otherwise the user is unregistered and the flag cleared. The device registration request is
     * sent in both cases, with the Firebase token, the name or "" as user ID, and the stored
     * locale, defaulting to "en".
     */
    private void doDeviceRegistration(Account account) {
        String userID = "";
        try {
            if (account != null && account.getName() != null) {
                userID = account.getName();
                evdeNorManager.registerUserId(account.getEmail());
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
            } else {
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            }
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        WSHelper wsApi = new WSHelper("DEVICEREGISTER");
        wsApi.deviceRegistration(new WSListenerImpl(getActivity()), "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), userID, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    /**
     * The retyped password must match exactly, including case. An empty retype gets the
     * empty-field message rather than the mismatch message.
     */
    private boolean isValidConfirmPassword() {
        if (edRePassword.getText().toString().length() <= 0) {
            tvConfirmPassword1.setText(getString(R.string.youcannotleavethisempty));
            tvConfirmPassword1.setVisibility(View.VISIBLE);
            return false;
        } else if (!edPassword.getText().toString().equals(edRePassword.getText().toString())) {
            Log.d("isValidConfirmPassword", "passwords do not match");
            tvConfirmPassword1.setText(local.getNameLocalized("Password does not match."));
            tvConfirmPassword1.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvConfirmPassword1.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Used by both date fill paths: sdf parses the stored DOB, and newDateFormatZH renders it for
     * the Chinese layout.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年m月d日", Locale.US);

    /**
     * Sets the shared year, month and day, then shows a date picker whose choice goes through
     * onDateSet into DOB and the field.
     */
    public void ShowPopupCalendarAndSetText(Activity activity, final EditText lblDOB) {

        Helpers.hideKeyboard(getActivity(), lblDOB);
        Calendar c = new GregorianCalendar();
        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // With no DOB the picker starts on today's date.
        if (DOB.equalsIgnoreCase("")) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        } else {
            try {
                // The field text is parsed as "dd MMMM yyyy" in the default locale. On a parse
                // failure the static values from an earlier pick are kept.
                Date date2 = formatter.parse(lblDOB.getText().toString());
                c.setTime(date2);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0,
                                  int arg1, int arg2, int arg3) {
                year = arg1;
                month = arg2;
                day = arg3;
                // Calendar months start at 0, hence the +1. Example: picking 5 March 1990 gives
                // arg2 = 2 and DOB "1990-3-5".
                DOB = year + "-" + (month + 1) + "-" + day;
                try {
                    Date date2 = sdf.parse(DOB);
                    String newDate = "";
                    if (LocalizationHelper.isEnglish()) {
                        newDate = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                    } else {
                        newDate = newDateFormatZH.format(date2);
                    }
                    lblDOB.setText(newDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A negative age is taken to mean a date after today. DOB and the field are
                // cleared, so the date must be picked again.
                if (Helpers.getAGE() < 0) {
                    Helpers.showDialogAlertWithLocalize(getActivity(), "Date of Birth should not be later than today's date.");
                    DOB = "";
                    lblDOB.setText("");
                    return;
                }

                // Moves the dialog to the accepted date, so it shows that date if it stays on
                // screen.
                datePickerDialog.updateDate(year, month, day);
            }
        };
        Log.d("Sam Lee", "current ph date >> " + day + " " + month + " " + year);

        // API level N uses the Holo-themed FixedHoloDatePickerDialog, opened on the date held in
        // c. Other levels use themed standard dialogs opened on the shared static date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                datePickerDialog =
                        new FixedHoloDatePickerDialog(
                                cw,
                                myDateListener,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
            } else {
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, myDateListener, year, month, day);
            }
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, myDateListener, year, month, day);
        }


        datePickerDialog.show();
    }

    /**
     * Reports validity without touching any label: email must be non-empty and well formed,
     * password must pass Helpers.isValidPasswordFormat, the retype must match ignoring case, and
     * any other field must be non-empty.
     */
    private boolean checkStatus(EditText editText) {
        if (editText.getId() == R.id.txtEmail) {
            if (edEmail.getText().toString().equalsIgnoreCase("")) {
                return false;
            } else if (edEmail.getText().toString().length() > 0 && !Helpers.isValidEmail(edEmail.getText().toString())) {
                return false;
            } else {
                return true;
            }
        } else if (editText.getId() == R.id.txtPassword) {
            boolean isValid = Helpers.isValidPasswordFormat(edPassword.getText().toString(), getActivity(), local, edPassword, tvPassword);
            if (isValid) {
                return true;
            } else {
                return false;
            }
        } else if (editText.getId() == R.id.edRetypePassword) {
            if (edRePassword.getText().toString().length() <= 0) {
                return false;
            } else if (!edPassword.getText().toString().equalsIgnoreCase(edRePassword.getText().toString())) {
                return false;
            } else {
                return true;
            }
        } else {
            if (editText.getText().toString().length() <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Checks a field as it is typed in, using the same label and message it was built with.
     */
    public class onTextChangedListener implements TextWatcher {

        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onTextChangedListener(EditText editText,TextView tvErrorMsg, String errorMsg){
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * While typing, labels are only cleared or refreshed for valid input. Empty or invalid
         * input returns at the checkStatus test and leaves any label from the focus check in
         * place.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("AccountRegister","check status >> " + checkStatus(editText));
            if (!checkStatus(editText)){
                return;
            }

            if(editText.getId() == R.id.txtEmail) {
                Helpers.validEmailField(edEmail, tvEmail, getActivity(), local, getActivity().getString(R.string.youcannotleavethisempty));
                return;
            }

            if(editText.getId() == R.id.txtPassword) {
                Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
                // A password change checks the retype again, but only once something has been
                // retyped.
                if (edRePassword.getText().toString().length() > 0){
                    isValidConfirmPassword();
                }
                return;
            }

            if (editText.getId() == R.id.edRetypePassword) {
                isValidConfirmPassword();
                return;
            }

            if (editText.getText().toString().length() <= 0) {
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            }else{
                tvErrorMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks a field when it loses focus: email and password through the Helpers validators, the
     * retype through isValidConfirmPassword, and other fields for empty text.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener{

        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onEditTextFocusChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg){
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Log.d("AccountRegister","onFocusChange reach !!!");
                if(editText.getId() == R.id.txtEmail) {
                    Helpers.validEmailField(edEmail, tvEmail, getActivity(), local, getActivity().getString(R.string.youcannotleavethisempty));
                    return;
                }

                if(editText.getId() == R.id.txtPassword) {
                    Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
                    return;
                }

                if (editText.getId() == R.id.edRetypePassword) {
                    isValidConfirmPassword();
                    return;
                }

                if (editText.getText().toString().length() <= 0) {
                    tvErrorMsg.setText(errorMsg);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }else{
                    tvErrorMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the list picker for nationality (1) or residential country (4) in
     * frmRegisterContainer, on the back stack under FRAGMENT_REGISTER.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener {
        int type = 1;

        public ChooseNationalityOrCountry(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            Helpers.hideKeyboard(getActivity(), view);
            NationalityListFragment mapFragment = new NationalityListFragment();
            // The type is the request code given to setTargetFragment, and onActivityResult
            // switches on it; it is also passed in the bundle under "type".
            mapFragment.setTargetFragment(AccountRegisterFragment.this, this.type);
            Bundle bundle = new Bundle();
            bundle.putInt("type", this.type);
            mapFragment.setArguments(bundle);
            FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.frmRegisterContainer, mapFragment);
            mFragmentTransaction.addToBackStack(FRAGMENT_REGISTER);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Matches the platform's Activity.RESULT_OK value of -1.
     */
    private static final int RESULT_OK = -1;
    private static final String FRAGMENT_REGISTER = "FRAGMENT_REGISTER";

    /**
     * Returns true at the first field that differs from its baseline, comparing
     * case-insensitively. Any text in either password field counts as a change, because passwords
     * have no baseline.
     */
    private boolean checkChanges() {
        if (!edEmail.getText().toString().equalsIgnoreCase(strEmail)) {
            return true;
        }else{
            Log.d("EvveRiaID","Email >>> " + strEmail);
        }

        if(!edPassword.getText().toString().equalsIgnoreCase("")){
            return true;
        }else{
            Log.d("EvveRiaID","Password >>> " );
        }

        if(!edRePassword.getText().toString().equalsIgnoreCase("")){
            return true;
        }else{
            Log.d("EvveRiaID","Re-type Password >>> ");
        }

        if (!edFirstName.getText().toString().equalsIgnoreCase(strFirstName)) {
            return true;
        }else{
            Log.d("EvveRiaID","First name >>> " + strFirstName);
        }

        if (!edLastName.getText().toString().equalsIgnoreCase(strLastName)) {
            return true;
        }else{
            Log.d("EvveRiaID","Last name >>> " + strLastName);
        }

        if (!NATIONALITY.equalsIgnoreCase(strNationality)) {
            return true;
        }else{
            Log.d("EvveRiaID","nationality >>> " + strNationality);
        }

        if (!RESIDENTIAL.equalsIgnoreCase(strCountry)) {
            return true;
        }else{
            Log.d("EvveRiaID","country >>> " + strCountry);
        }

        if (!edPhoneNum.getText().toString().equalsIgnoreCase(strPhoneNum)) {
            return true;
        }else{
            Log.d("EvveRiaID","phone >>> " + strPhoneNum);
        }

        // The baseline is stripped the same way the field was filled, so an untouched code
        // compares equal.
        if (!edCountryCode.getText().toString().equalsIgnoreCase(RemoveSymbolForCountryCode(strCountryCode))) {
            return true;
        }else{
            Log.d("EvveRiaID","country code >>> " + strCountryCode);
        }


        // The selection is lowercased and compared ignoring case. Example: a baseline "Female"
        // with the female button checked counts as no change.
        String selectedGender = "";

        int selectedGenderId = groupGender.getCheckedRadioButtonId();
        if (selectedGenderId == rbMale.getId()) {
            selectedGender = "male";
        } else if (selectedGenderId == rbFemale.getId()) {
            selectedGender = "female";
        }

        if (!selectedGender.equalsIgnoreCase(strGender)) {
            return true;
        }else{
            Log.d("EvveRiaID","strGender >>> " + strGender);
        }
        Calendar c = Calendar.getInstance();

        if (!DOB.equalsIgnoreCase(strDOB)) {
            return true;
        }else{
            Log.d("EvveRiaID","DOB >>> " + strDOB);
        }

        if (!edAddress.getText().toString().equalsIgnoreCase(strAddress)) {
            return true;
        }else{
            Log.d("EvveRiaID","address >>> " + strAddress);
        }

        if (!edPostalCode.getText().toString().equalsIgnoreCase(strPostalCode)) {
            return true;
        }else{
            Log.d("EvveRiaID","postal code >>> " + strPostalCode);
        }

        // Compares the checkbox with isConsent, which RegisterAccount may have updated.
        if (checkConsent.isChecked() != this.isConsent){
            return true;
        }else{
            Log.d("EvveRiaID","postal code >>> " + this.isConsent);
        }

        return false;
    }

    /**
     * Leaves at once when nothing changed. Otherwise it asks first, and only Yes pops the back
     * stack.
     */
    public void CheckToSaveData(){
        if (checkChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("belneVo")
                    .setMessage(local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getFragmentManager().popBackStackImmediate();
                        }
                    })
                    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });


            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }
}
