/*
 * Runs a sign-up form that creates an account either from typed details or from a Facebook
 * identity obtained through the Gigya SDK, then logs the user in and finishes setup. Pressing
 * sign-up validates the form and asks check_email/; only when the error reply says the email is
 * not found does showErrorDialog call registerAccount. A successful registration leads to a login,
 * either with the typed password or through the social UID check. Replies arrive in the inner
 * WSListenerImpl, which reads and writes the activity's own fields (the s_ social values,
 * linkSocial, base64String, from) to decide whether to prefill the form, offer a link dialog,
 * upload a picked photo or leave through goToHome. The date, country and photo pickers write into
 * the fields that registerAccount and the later profile update post.
 */
package com.belnevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.network.GigyaError;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.belnevo.R;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.fragments.CNPickerDialogFragment;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.AppProperties;
import com.belnevo.model.Account;
import com.belnevo.model.CountryModel;
import com.belnevo.model.MyGigyaAccount;
import com.belnevo.views.EditTextInputLayout;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The view fields below are filled by ButterKnife.bind in onCreate, so none of them can be used
 * before that call.
 */
public class SignUpActivity extends RootActivity {
    /**
     * Request code compared in onRequestPermissionsResult; the camera opens from there only when a
     * permission result arrives with this code.
     */
    private static final int RC_CAMERA = 3000;
    /**
     * Language code passed with the check_email/, user/, login and account-update requests;
     * callMobileCheckUID passes the same value as a literal instead.
     */
    private static final java.lang.String LANGUAGE = "en";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView textView;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.tilFirstName)
    EditTextInputLayout tilFirstName;

    @BindView(R.id.tilLastName)
    EditTextInputLayout tilLastName;

    @BindView(R.id.txtFemale)
    TextView tvFemale;

    @BindView(R.id.txtMale)
    TextView tvMale;

    @BindView(R.id.tvCountryS1)
    TextView tvCountryS1;

    @BindView(R.id.tvCountryS2)
    EditText tvCountryS2;

    @BindView(R.id.tilEmailAddress)
    EditTextInputLayout tilEmailAddress;

    @BindView(R.id.et_mobile_no)
    EditText etMobileNo;

    @BindView(R.id.tilPassword)
    EditTextInputLayout tilPassword;

    @BindView(R.id.tilConfirmPassword)
    EditTextInputLayout tilConfirmPassword;

    @BindView(R.id.tilDOB)
    EditTextInputLayout tilDOB;

    @BindView(R.id.tilCountryOfResidence)
    EditTextInputLayout tilCountryOfResidence;

    @BindView(R.id.tvConnectWithFB)
    TextView tvConnectWithFB;

    @BindView(R.id.scrollRegister)
    ScrollView scrollRegister;

    @BindView(R.id.iv_profile_image)
    ImageView ivProfileImage;

    @BindView(R.id.layoutPassword)
    LinearLayout layoutPassword;

    @BindView(R.id.rbYes)
    RadioButton rbYes;

    /**
     * Value posted as "gender". selectGender overwrites it on every call, and onCreate calls
     * selectGender(0), so once the activity is created it holds "MALE" or "FEMALE".
     */
    private String strGender = "FEMALE";
    /**
     * Birth date as "year-month-day" with no zero padding, e.g. "1990-5-7". It stays empty until a
     * date is picked, and while it is empty the calendar opens on today.
     */
    private String DOB = "";
    /**
     * The value of the chosen country from the picker. It is posted as residential_country and
     * handed back to the picker as the current choice when it opens again.
     */
    private String RESIDENTIAL = "";

    /**
     * Social profile values, filled either from the launching intent's extras or from a Gigya
     * login. A non-empty s_provider is what switches the activity into its social paths.
     */
    private String s_gender, s_firstname, s_lastname, s_email;
    private String s_provider, s_uid, s_uid_signature;
    /**
     * Zero means no timestamp was given, and the UID check is skipped in that case.
     */
    private long s_signature_Timestamp;

    private ProgressDialog pDialog;
    private Bundle bundle;
    /**
     * The link-account dialog, created by showLinkAccountDialog and dismissed either in
     * performLinkSocialWithAccount or by its own close button.
     */
    private Dialog dialog;
    private DatePickerDialog datePickerDialog;

    /**
     * Caller tag from the "from" extra. "Profile" or "ISC" makes goToHome return a result instead
     * of opening the home screen; onMobileCheckUID clears it when the social email matches the
     * form's email.
     */
    private String from = "";
    /**
     * Analytics page label: "ISC" when from is "ISC" in any letter case, otherwise "OCID". It
     * stays empty when the activity starts without extras.
     */
    private String pageName = "";
    /**
     * True from the moment Link is pressed in the link dialog until the login reply acts on it; it
     * tells onLoginEvveRiaID to attach the social identity to the account.
     */
    private boolean linkSocial = false;

    /**
     * Input filter for the first and last name fields. Whatever it returns replaces the inserted
     * text between start and end.
     */
    InputFilter filtertxt = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is what a deletion passes in, so it goes through unchanged.
            if (source.equals(""))
                return source;
            // Inserted text made only of ASCII letters and spaces is kept whole.
            if (source.toString().matches("[a-zA-Z ]+"))
                return source;
            // Any other insertion loses its last character. Typing "5" gives start 0 and end 1, so
            // subSequence(0, 0) is empty and nothing is inserted.
            try{
                return source.subSequence(start, end-1);
            }catch(Exception e){
                e.printStackTrace();
                return "";
            }
        }
    };

    /**
     * Picker state shared by ShowPopupCalendarAndSetText, which opens the dialog on these values,
     * and its onDateSet listener, which stores the chosen date; month is zero-based as in
     * Calendar.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Used only to parse DOB before the non-English display format is applied in onDateSet.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);

    /**
     * Base64 JPEG of the picked profile photo, null until a photo is picked. When it is set,
     * onLoginEvveRiaID uploads it with a profile update after login.
     */
    private String base64String;

    /**
     * Display format used for the birth date when the app language is not English.
     */
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年m月d日", Locale.US);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Binding has to come before every use of the annotated view fields that follows.
        ButterKnife.bind(this);

        Helpers.setStatusBarTransparent(this);
        Helpers.setLightStatusBar(getWindow().getDecorView().findViewById(R.id.layoutOCIDReg), this, getResources().getColor(R.color.background_blue));

        // Padding the title bar by the status-bar height keeps the toolbar below the transparent
        // status bar instead of under it.
        int statusBarHeight = Helpers.getStatusBarHeight(this);

        titleBar.setPadding(0, statusBarHeight, 0, 0);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        textView.setText(local.getNameLocalized("SIGN UP"));
        textView.setTextColor(getResources().getColor(R.color.black));

        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Jordan", "back press");
                onBackPressed();
            }
        });

        // Male is the default selection; the social prefill below can switch it to female.
        selectGender(0);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from", "");
            // For example, from "isc" gives pageName "ISC", while from "Profile" or no value gives
            // "OCID".
            pageName = from.equalsIgnoreCase("ISC") ? "ISC" : "OCID";

            // With non-empty social extras the s_ fields are copied and the form is prefilled. The
            // prefill runs before the watchers and filters below are attached, so prefilled names
            // are neither filtered nor flagged.
            if (bundle.containsKey("fromsocial") && !bundle.getString("fromsocial").isEmpty()) {
                s_firstname = bundle.getString("firstname", "");
                s_lastname = bundle.getString("lastname", "");
                s_gender = bundle.getString("gender", "");
                s_email = bundle.getString("email", "");
                s_provider = bundle.getString("provider", "");
                s_uid = bundle.getString("uid", "");
                s_uid_signature = bundle.getString("uid_signature", "");
                s_signature_Timestamp = bundle.getLong("signature_timestamp", 0);
                setupFieldAndValues();
                Log.i("SOCIALLOG", "FROM SOCIAL : " + s_provider + " : FIRST : " + s_firstname +
                        " : LAST : " + s_lastname + " : GENDER : " + s_gender + " : UID :" + s_uid);
            }

        }

        // From here on, local is a helper built on the application context; the title text above
        // was localized before this assignment.
        local = new LocalizationHelper(getApplicationContext());

        // Each of these fields validates when it loses focus; onEditTextFocusChangedListener
        // decides which check each field gets.
        tilEmailAddress.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilEmailAddress, getString(R.string.youcannotleavethisempty)));
        tilPassword.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilPassword, getString(R.string.youcannotleavethisempty)));
        tilConfirmPassword.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilConfirmPassword, getString(R.string.youcannotleavethisempty)));
        tilFirstName.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilFirstName, getString(R.string.youcannotleavethisempty)));
        tilLastName.getEditText().setOnFocusChangeListener(new onEditTextFocusChangedListener(tilLastName, getString(R.string.youcannotleavethisempty)));

        // DOB and country are filled by pickers, so their errors follow text changes and clear as
        // soon as a picker writes a value.
        tilDOB.getEditText().addTextChangedListener(new onTextChangedListener(tilDOB));
        tilCountryOfResidence.getEditText().addTextChangedListener(new onTextChangedListener(tilCountryOfResidence));

        // The name fields also flag digits while the user types, on top of the input filter
        // attached below.
        tilFirstName.getEditText().addTextChangedListener(new NameTextChangedListener(tilFirstName, local.getNameLocalized("Please enter a valid First Name.")));
        tilLastName.getEditText().addTextChangedListener(new NameTextChangedListener(tilLastName, local.getNameLocalized("Please enter a valid Last Name.")));

        tilFirstName.getEditText().setFilters(new InputFilter[]{filtertxt});
        tilLastName.getEditText().setFilters(new InputFilter[]{filtertxt});
    }

    /**
     * Text watcher for the name fields. On every change it clears the field's error, then sets
     * errorMsg when Helpers.containsNumbers finds a digit. Empty text gets no error here; that
     * check is left to focus loss and checkFormValid.
     */
    private class NameTextChangedListener implements TextWatcher {
        private EditTextInputLayout editText;
        private String errorMsg;

        public NameTextChangedListener(EditTextInputLayout editText, String msg) {
            this.editText = editText;
            this.errorMsg = msg;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the error first means it disappears as soon as the last digit is removed.
            editText.setErrorEnabled(false);

            if (s.length() > 0) {
                if (Helpers.containsNumbers(s.toString())) {
                    editText.setErrorEnabled(true);
                    editText.setError(errorMsg);
                }
            }
        }
    }

    /**
     * Prefills the form from the s_ social values and hides the password section, which makes
     * checkFormValid skip both password checks. Gender "f" or "m" matches in any case, and any
     * other value leaves the current selection as it is. Names are set even when they are empty.
     */
    private void setupFieldAndValues() {
        // selectGender then overwrites strGender with the upper-case form, so the value posted is
        // "FEMALE" or "MALE".
        if (s_gender.equalsIgnoreCase("f")) {
            strGender = "Female";
            selectGender(1);
        } else if (s_gender.equalsIgnoreCase("m")) {
            strGender = "Male";
            selectGender(0);
        }

        if (!Strings.isNullOrEmpty(s_email))
            tilEmailAddress.setText(s_email);

        tilLastName.setText(s_lastname);
        tilFirstName.setText(s_firstname);
        // Only the label changes; onClickedFacebook does nothing while s_provider is set.
        tvConnectWithFB.setText(getString(R.string.connected_with_facebook));
        layoutPassword.setVisibility(View.GONE);

    }

    /**
     * Touching the background hides the keyboard and clears focus, which fires the focus
     * listeners' validation. Returning false lets the touch continue to the layout's normal
     * handling.
     */
    @OnTouch(R.id.layoutOCIDReg)
    boolean onTouchOCIDLayout() {
        View view = getCurrentFocus();
        Helpers.hideKeyboard(this, view);

        if (view != null)
            view.clearFocus();
        return false;
    }

    /**
     * Same as the background touch; returning false is what keeps the scroll view scrolling.
     */
    @OnTouch(R.id.scrollRegister)
    boolean onTouchScrollView() {
        View view = getCurrentFocus();
        Helpers.hideKeyboard(this, view);

        if (view != null)
            view.clearFocus();
        return false;
    }

    /**
     * Tapping the DOB field opens the calendar instead of letting the user type.
     */
    @OnClick(R.id.tilDOB)
    void onClickedDOB() {
        ShowPopupCalendarAndSetText(tilDOB.getEditText());
    }

    @OnClick(R.id.txtMale)
    void onClickedMale() {
        selectGender(0);
    }

    @OnClick(R.id.txtFemale)
    void onClickedFemale() {
        selectGender(1);
    }

    /**
     * Index 0 selects male and any other index selects female. The selected tab gets a white
     * background with purple text, the other gray with white text.
     */
    private void selectGender(int index) {
        tvMale.setBackgroundColor(index == 0 ? Color.WHITE : getResources().getColor(R.color.gray_DD));
        tvFemale.setBackgroundColor(index == 1 ? Color.WHITE : getResources().getColor(R.color.gray_DD));
        tvMale.setTextColor(index == 0 ? getResources().getColor(R.color.default_purple) : Color.WHITE);
        tvFemale.setTextColor(index == 1 ? getResources().getColor(R.color.default_purple) : Color.WHITE);

        strGender = index == 0 ? "MALE" : "FEMALE";
    }

    @OnClick(R.id.tilCountryOfResidence)
    void onClickedCountryOfResidence() {
        // The current RESIDENTIAL value is passed so the picker can show the previous choice.
        CNPickerDialogFragment dialog = CNPickerDialogFragment.newInstance(CNPickerDialogFragment.CNType.COUNTRY, RESIDENTIAL, local);
        dialog.setOnSelectListener(new CNPickerDialogFragment.OnSelectListener() {
            @Override
            public void onSelected(Object obj, CNPickerDialogFragment.CNType type) {
                // The English country name is written first and replaced by the Chinese name when
                // the app language is not English.
                tilCountryOfResidence.setText(((CountryModel) obj).country);

                if (!LocalizationHelper.isEnglish())
                    tilCountryOfResidence.setText(((CountryModel) obj).countryZH);

                RESIDENTIAL = ((CountryModel) obj).value;

                // Only the first dialling code is used. A null list gives an empty code, which
                // still gets the "+" prefix.
                List<String> codeList = ((CountryModel) obj).code;
                String countryCode = codeList != null ? codeList.get(0) : "";

                tvCountryS2.setText("+" + Helpers.RemoveSymbolForCountryCode(countryCode));
                // tvCountryS1 shows the country value, and tvCountryS2 holds the dialling code
                // that registerAccount posts as country_code.
                tvCountryS1.setText(((CountryModel) obj).value);
            }
        });

        dialog.show(Objects.requireNonNull(getSupportFragmentManager()), CNPickerDialogFragment.CNType.COUNTRY.getTitle());
    }

    @OnClick(R.id.tvConnectWithFB)
    void onClickedFacebook() {
        // With no connection, the helper shows an alert and nothing else happens.
        if (!Helpers.checkConnectionAndShowAlert(this))
            return;

        // The login starts only while no social provider is set. After a Facebook login or social
        // launch extras, the button does nothing until the link dialog's close button clears
        // s_provider.
        if (Strings.isNullOrEmpty(s_provider)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("page", pageName);
            FlurryHelper.sendFlurryEvent("Connect_With_Facebook_Clicked", map);

            hideKeyboard();

            // The callback's onSuccess copies the profile into the s_ fields; a missing profile
            // leaves gender and names empty.
            Gigya.getInstance(MyGigyaAccount.class).login("facebook", new HashMap(), new GigyaLoginCallback<MyGigyaAccount>() {

                @Override
                public void onIntermediateLoad() {
                    super.onIntermediateLoad();
                    Timber.d("onIntermediateLoad");
                    // A non-cancelable progress dialog covers the login. It is closed in onError,
                    // when the UID check replies, or in onSuccess when there is no UID check to make.
                    pDialog = ProgressDialog.show(SignUpActivity.this, "", getString(R.string.loading), true);
                    pDialog.setCancelable(false);
                }

                @Override
                public void onSuccess(MyGigyaAccount account) {
                    Timber.d(SignUpActivity.class.getSimpleName(), new Gson().toJson(account));
                    // The email falls back to an empty string, so the later equalsIgnoreCase calls
                    // on s_email have a value to work on.
                    s_email = (account.getProfile() != null && !Strings.isNullOrEmpty(account.getProfile().getEmail())) ? account.getProfile().getEmail() : "";
                    s_provider = "facebook";
                    s_uid = account.getUID();
                    s_uid_signature = account.getUIDSignature();
                    s_signature_Timestamp = (account.getSignatureTimestamp() == null) ? 0 : account.getSignatureTimestamp();
                    s_gender = (account.getProfile() != null) ? account.getProfile().getGender() : "";
                    s_lastname = (account.getProfile() != null) ? account.getProfile().getLastName() : "";
                    s_firstname = (account.getProfile() != null) ? account.getProfile().getFirstName() : "";
                    // Only the email reaches the form here; names and gender are filled in only
                    // when the UID check replies "register".
                    tilEmailAddress.setText(s_email);

                    // The UID check needs the UID, its signature and a non-zero timestamp. Without
                    // them there is no reply to wait for, so the progress dialog closes here.
                    if (!s_uid.isEmpty() && !Strings.isNullOrEmpty(s_uid_signature) && s_signature_Timestamp != 0)
                        callMobileCheckUID();
                    else if (pDialog != null)
                        pDialog.dismiss();

                }

                @Override
                public void onError(GigyaError error) {
                    Timber.e(SignUpActivity.class.getSimpleName(), "Error " + error.toString());
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });

        }
    }

    /**
     * Asks mobile_check_uid/ whether the social UID is already known; onMobileCheckUID handles the
     * reply. It is called after a Facebook login and after a social registration succeeds.
     */
    private void callMobileCheckUID() {
        WSHelper helper = new WSHelper("mobile_check_uid/");
        helper.checkSocialLoginIDExist(new SignUpActivity.WSListenerImpl(this), false, s_uid, s_email, s_uid_signature, s_signature_Timestamp, "en");
    }

    /**
     * Hides the soft keyboard for the focused view; when no view has focus, nothing happens.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.iv_profile_image)
    void onClickedProfileImage() {
        showImageChooserDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera opens here only for RC_CAMERA with the first result granted; any other result
        // is only passed on to super.
        if (requestCode == RC_CAMERA && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // camera permission granted, open the camera
            captureImage();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void captureImage() {
        // Camera-only capture; the photo comes back through onActivityResult like a gallery pick.
        ImagePicker.cameraOnly().start(this);
    }

    private void showGallary() {
        getImagePicker().start();
    }

    /**
     * Builds a folder-mode picker for one still image, with no video and no camera tile, and
     * English toolbar labels.
     */
    private ImagePicker getImagePicker() {
        ImagePicker imagePicker = ImagePicker.create(this)
                .language("en")
                .theme(R.style.ImagePickerTheme)
                .returnMode(ReturnMode.NONE)
                .folderMode(true)
                .includeVideo(false)
                .toolbarArrowColor(Color.WHITE)
                .toolbarFolderTitle("Select Profile Image")
                .toolbarImageTitle("Tap to select")
                .toolbarDoneButtonText("DONE")
                .single()
                .showCamera(false)
                .imageDirectory("Camera")
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath());

        return imagePicker;
    }

    private void showImageChooserDialog() {
        // Item 0 takes a photo and item 1 opens the gallery; the click listener branches on this
        // index.
        final String[] items = new String[]{getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                SignUpActivity.this, android.R.layout.select_dialog_item, items);

        final AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { //Take Photo
                    // When checkCameraPermission returns false, no capture starts here and the
                    // camera waits for onRequestPermissionsResult.
                    if (Helpers.checkCameraPermission(getApplicationContext(), SignUpActivity.this)) {
                        captureImage();
                    }
                } else {
                    showGallary();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only image-picker results are handled, and only the path of the first chosen image is
        // used.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            tempStoredProfileImage(image.getPath());
        }
    }

    /**
     * Loads the file synchronously on the calling thread, shows it, and keeps a JPEG at quality 60
     * as Base64 in base64String; Base64.DEFAULT inserts line breaks. A failure is printed and
     * leaves base64String as it was, so the previous photo, or none, is what gets uploaded.
     */
    private void tempStoredProfileImage(String path) {
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + path);
            ivProfileImage.setImageBitmap(bitmap);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
            byte[] imagebyte = byteArrayOutputStream.toByteArray();

            base64String = Base64.encodeToString(imagebyte, Base64.DEFAULT);

            Timber.d("Jordan", "base 64 string >> " + base64String);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnSignUp)
    void onClickedSignUp() {
        if (!Helpers.checkConnectionAndShowAlert(this))
            return;

        if (!checkFormValid())
            return;

        WSHelper helper = new WSHelper("check_email/");
        helper.CheckEmailExist(new SignUpActivity.WSListenerImpl(this), true, tilEmailAddress.getText().toString(), LANGUAGE);

    }

    /**
     * Runs every validator before deciding, so each invalid field shows its error at once. The
     * errors are joined for analytics, e.g. a bad email and an empty DOB give "<email error> |
     * <DOB error> | ". The first invalid field, in the order email, password, confirm, first name,
     * last name, DOB, country, is scrolled to and false is returned.
     */
    private boolean checkFormValid() {

        boolean valid = true;
        boolean isValidEmail = Helpers.validEmailField(tilEmailAddress, local, getString(R.string.youcannotleavethisempty));
        boolean isValidFirstName = Helpers.checkMandatary(tilFirstName, getString(R.string.youcannotleavethisempty), local);
        boolean isValidLastname = Helpers.checkMandatary(tilLastName, getString(R.string.youcannotleavethisempty), local);
        boolean isValidPassword = Helpers.validPasswordField(tilPassword, local);
        boolean isValidConfPassword = isValidConfirmPassword();
        boolean isValidDOB = Helpers.checkMandatary(tilDOB, getString(R.string.youcannotleavethisempty), local);
        boolean isValidResidentialCou = Helpers.checkMandatary(tilCountryOfResidence, getString(R.string.youcannotleavethisempty), local);

        String error = "";
        // An invalid field whose error is null would throw on toString; the catch keeps whatever
        // was collected before it.
        try {
            error += (isValidEmail ? "" : tilEmailAddress.getError().toString() + " | ");
            error += (isValidPassword ? "" : tilPassword.getError().toString() + " | ");
            error += (isValidConfPassword ? "" : tilConfirmPassword.getError().toString() + " | ");
            error += (isValidFirstName ? "" : tilFirstName.getError().toString() + " | ");
            error += (isValidLastname ? "" : tilLastName.getError().toString() + " | ");
            error += (isValidDOB ? "" : tilDOB.getError().toString() + " | ");
            error += (isValidResidentialCou ? "" : tilCountryOfResidence.getError().toString() + " | ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!error.equals(""))
            AdobeHelper.OnJourneyError("SignUp", error);

        if (!isValidEmail) {
            valid = false;
            focusOnView(tilEmailAddress);
            return valid;
        }
        // Both password checks count only while the password section is visible; the social
        // prefill hides it.
        if (layoutPassword.getVisibility() == View.VISIBLE && !isValidPassword) {
            valid = false;
            focusOnView(tilPassword);
            return valid;
        }
        if (layoutPassword.getVisibility() == View.VISIBLE && !isValidConfPassword) {
            valid = false;
            focusOnView(tilConfirmPassword);
            return valid;
        }

        if (!isValidFirstName) {
            valid = false;
            focusOnView(tilFirstName);
            return valid;
        }

        if (!isValidLastname) {
            valid = false;
            focusOnView(tilLastName);
            return valid;
        }
        if (!isValidDOB) {
            valid = false;
            focusOnView(tilDOB);
            return valid;
        }
        if (!isValidResidentialCou) {
            valid = false;
            focusOnView(tilCountryOfResidence);
            return valid;
        }

        return valid;
    }

    /**
     * Empty confirmation gets the cannot-be-empty error. Text that differs from the password,
     * compared case-sensitively, gets the mismatch error. Otherwise the error is cleared and true
     * is returned.
     */
    private boolean isValidConfirmPassword() {
        if (tilConfirmPassword.getText().toString().length() <= 0) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.youcannotleavethisempty));
            return false;
        } else if (!tilPassword.getText().toString().equals(tilConfirmPassword.getText().toString())) {
            tilConfirmPassword.setErrorEnabled(true);
            Timber.d("isValidConfirmPassword", "passwords do not match");
            tilConfirmPassword.setError(new LocalizationHelper(getApplicationContext()).getNameLocalized("Password does not match."));
            return false;
        } else {
            tilConfirmPassword.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Posted so the scroll runs after pending layout. getTop is relative to the view's parent, so
     * it matches the scroll offset only for direct children of the scrolled content.
     */
    private final void focusOnView(final View view) {
        scrollRegister.post(new Runnable() {
            @Override
            public void run() {
                scrollRegister.scrollTo(0, view.getTop());
            }
        });
    }

    /**
     * Registration request. "img" stays empty here; a picked photo is uploaded after the first
     * login in onLoginEvveRiaID. "active_user" is false unless the social branch below overrides
     * it.
     */
    void registerAccount() {
        // The input and output patterns are the same, so DOB is passed through the helper
        // unchanged in layout.
        String formattedDOBToPost = Helpers.formateDateFromstring("yyyy-mm-dd", "yyyy-mm-dd", DOB);
        WSHelper helper = new WSHelper("user/");

        WSListener listener = new WSListenerImpl(SignUpActivity.this);

        RequestParams params = new RequestParams();

        try {
            params.put("username", tilEmailAddress.getText().toString());
            params.put("password", tilPassword.getText().toString());
            params.put("first_name", tilFirstName.getText().toString());
            params.put("last_name", tilLastName.getText().toString());
            params.put("gender", strGender);
            params.put("img", "");
            params.put("dob", formattedDOBToPost);
            params.put("residential_country", RESIDENTIAL);
            params.put("postal_code", "");
            params.put("address", "");
            params.put("country_code", tvCountryS2.getText().toString());
            params.put("phone_num", etMobileNo.getText().toString());
            params.put("created_from", "belnevo_app");
            params.put("active_user", false);
            params.put("consent", rbYes.isChecked());
            // If s_provider was never set, isEmpty throws, and the catch below lets the request go
            // with the fields put so far and no social fields.
            if (!s_provider.isEmpty()) {
                params.put("blank_password", true);
                params.put("social_uid", s_uid);
                params.put("social_provider", s_provider);

                if (!Strings.isNullOrEmpty(s_email)) {
                    params.put("social_email", s_email);
                    params.put("active_user", s_email.equalsIgnoreCase(tilEmailAddress.getText()));
                    params.put("allow_transaction", s_email.equalsIgnoreCase(tilEmailAddress.getText()));
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        Timber.d("Jordan", "formattedDOBToPost >> " + formattedDOBToPost);
        Timber.e("Jordan", "REG JSON OBJECT");
        // The reply arrives in evveRiaIDRegisterReceived, or on failure through onWSError with
        // requestUrl "user/".
        helper.evveRiaIDRegister(listener, params, LANGUAGE);
    }

    /**
     * Stores the date exactly as passed, with no month adjustment: setDOB(1990, 4, 7) gives DOB
     * "1990-4-7" and field text "7/4/1990". DatePickerFragment.onDateSet calls it.
     */
    public void setDOB(int selectedYear, int selectedMonth, int selectedDay) {
        DOB = String.format("%s-%s-%s", selectedYear, selectedMonth, selectedDay);
        tilDOB.setText(String.format("%s/%s/%s", selectedDay, selectedMonth, selectedYear));
        tilDOB.setError(null);
    }

    /**
     * Called only from onLoginEvveRiaID after a login started by the link dialog, so "dialog" is
     * always set here. The flag is cleared first so a later login reply does not repeat the link.
     */
    private void performLinkSocialWithAccount() {
        dialog.dismiss();
        linkSocial = false;
        // The profile is read from the login reply that onLoginEvveRiaID stored, so this has to
        // run after that store.
        Account account = Account.getDeviceUserDetailsJSON(SignUpActivity.this, Prefs.getCommonLoginDetails());

        Timber.d("FROMLOGINCLICK", "" + linkSocial);

        // Posts the full stored profile plus the three social fields as an account update; the
        // reply goes to the listener created here.
        WSHelper helper = new WSHelper("device_user_details/");
        WSListener listener = new WSListenerImpl(SignUpActivity.this);
        RequestParams params = new RequestParams();
        params.put("email", account.getEmail());
        params.put("username", account.getEmail());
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

        params.put("social_provider", s_provider);
        params.put("social_uid", s_uid);
        params.put("social_email", s_email);

        helper.accountUpdate(listener, true, LANGUAGE, params);

        // Analytics event for the link, tagged with the sign-up page.
        HashMap<String, String> map = new HashMap<>();
        map.put("page", pageName + " Sign Up");
        FlurryHelper.sendFlurryEvent("Account_Link_With_Social", map);
    }

    /**
     * Builds the link dialog, shown when the UID check answers "link" or when a social user's
     * email already has an account. The email is prefilled from the form, and the user enters the
     * account password to log in and link.
     */
    private void showLinkAccountDialog() {
        dialog = new Dialog(SignUpActivity.this);
        dialog.setContentView(R.layout.custom_dialog_link_social_login);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText tempetEmail = (EditText) dialog.findViewById(R.id.etEmail);
        final EditText tempetPassword = (EditText) dialog.findViewById(R.id.etPassword);
        TextView txtForgetPassword = (TextView) dialog.findViewById(R.id.txtforgot);

        tempetEmail.setText(tilEmailAddress.getText());

        // Forgot password opens the internal browser on the English or the Chinese URL depending
        // on app language; if no activity can open it, a toast is shown.
        txtForgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (LocalizationHelper.isEnglish())
                        Helpers.openInternalBrowser(SignUpActivity.this, AppProperties.getForgetPasswordURL());
                    else
                        Helpers.openInternalBrowser(SignUpActivity.this, AppProperties.getForgetPasswordURL_ZH());
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    anfe.printStackTrace();
                }

            }

        });

        Button btnLink = (Button) dialog.findViewById(R.id.btnLink);
        btnLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. linkSocial tells onLoginEvveRiaID that this
                // login is meant to attach the social identity.
                if (!tempetEmail.getText().toString().isEmpty() && !tempetPassword.getText().toString().isEmpty()) {
                    WSHelper helper = new WSHelper("EvveRiaID_Login");
                    WSListener listener = new WSListenerImpl(SignUpActivity.this);
                    helper.LoginEvveRiaID(listener, tempetEmail.getText().toString(), tempetPassword.getText().toString(), LANGUAGE);
                    linkSocial = true;
                }
            }
        });

        ImageButton btnExit = (ImageButton) dialog.findViewById(R.id.btnClose);

        // Closing gives up the social link. The Gigya session is logged out and s_provider is
        // cleared, so a later sign-up is a plain one and the Facebook button works again.
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                dialog.dismiss();
                Gigya.getInstance().logout();
                s_provider = "";
            }
        });

        // Outside taps do not dismiss, so the dialog ends only through the link flow or the close
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Requests the rewards e-card using the stored user id and the device's ANDROID_ID; it is sent
     * after every login without waiting for the reply.
     */
    private void getCRECard() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        helper.getCRECard(new SignUpActivity.WSListenerImpl(this), false, Prefs.getUserID(), deviceId);
    }

    /**
     * Registers the push token with the user id passed in, which onLoginEvveRiaID takes from
     * account.getName(), and the stored "LOCAL" language, defaulting to "en".
     */
    private void doDeviceRegistration(String user_id) {
        WSHelper helper = new WSHelper("DEVICEREGISTER");
        String refreshToken = MyFirebaseInstanceIdService.getRegisteredToken();
        String lang = Prefs.getPrefs().getString("LOCAL", "en");
        helper.deviceRegistration(new WSListenerImpl(this), "belnevo-android", refreshToken, user_id, lang);
    }

    /**
     * Listener for the web requests; a new instance is made for each request, and its callbacks
     * read and change the activity's fields directly. context is cast to Activity for dialogs and
     * account parsing, so it has to be an Activity.
     */
    private class WSListenerImpl extends WSListener {
        private final Context context;

        public WSListenerImpl(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onMobileCheckUID(String response, int status) {
            super.onMobileCheckUID(response, status);
            Timber.i(SignUpActivity.class.getSimpleName(), "" + response);
            Timber.i(SignUpActivity.class.getSimpleName(), "" + status);

            // Matching emails clear from, so goToHome opens the home screen instead of returning a
            // result.
            if (s_email.equalsIgnoreCase(tilEmailAddress.getText()))
                from = "";

            try {
                // The progress dialog closes before parsing, so a parse failure does not leave it
                // on screen.
                if (pDialog != null)
                    pDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);

                String results = jsonObject.optString("results", "");
                Timber.i(SignUpActivity.class.getSimpleName(), "Results = " + results);
                // "register" means the UID is new: the form is prefilled for a social sign-up.
                // "link" offers the link dialog. Any other result means the reply is handled as a
                // login reply.
                if (results.equals("register"))
                    setupFieldAndValues();
                else if (results.equals("link"))
                    showLinkAccountDialog();
                else {
                    onLoginEvveRiaID(response, status);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("page", pageName + " Sign Up");
                    FlurryHelper.sendFlurryEvent("Social_Login_Success", map);
                }
            } catch (Exception e) {
                // A reply that is not JSON is also handled as a login reply.
                Timber.d(SignUpActivity.class.getSimpleName() + ":CHECK SL ID ", "" + e);
                onLoginEvveRiaID(response, status);
            }
        }

        /**
         * Reaching this callback is taken to mean the email is already registered; the reply body
         * is only logged. Social users also get the link dialog so they can attach the identity to
         * the existing account.
         */
        @Override
        public void onCheckEmailExist(String response) {
            super.onCheckEmailExist(response);
            Timber.d("onCheckEmailExist", ">> " + response);

            Helpers.showCustomErrorDialog((Activity) context, getString(R.string.EvveRia), "This account already exists. Please log in to continue.", getString(R.string.ok_button));
            AdobeHelper.OnJourneyError("SignUp", "This account already exists. Please log in to continue.");

            if (!Strings.isNullOrEmpty(s_provider))
                showLinkAccountDialog();
            else
                Helpers.showCustomErrorDialog((Activity) context, getString(R.string.EvveRia), "This account already exists. Please log in to continue.", getString(R.string.ok_button));

        }

        /**
         * Runs after every successful EvveRia ID login: plain sign-up, the link dialog, or a
         * social UID that is already known. The reply is stored first because
         * Account.getDeviceUserDetailsJSON below reads the stored copy.
         */
        @Override
        public void onLoginEvveRiaID(String response, int status) {
            super.onLoginEvveRiaID(response, status);
            Prefs.setCommonLoginDetails(response);

            try {
                // Locally stored account rows are deleted so only the new login remains; a failure
                // is printed and ignored.
                AccountDataHandler accountDataHandler = new AccountDataHandler(context);
                if (accountDataHandler.getAccountCount() > 0) {
                    accountDataHandler.deleteAccount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Old account data is cleared to an empty string before the new profile is read.
            Prefs.setMyChangiOldAccData("");

            Account account = Account.getDeviceUserDetailsJSON((Activity) context, Prefs.getCommonLoginDetails());

            // Both requests go out without waiting, and their results do not hold up the steps
            // below.
            getCRECard();

            doDeviceRegistration(account.getName());


            String accEmail = account.getEmail();

            // The photo is uploaded only when the account has an email and a photo was picked; in
            // that case goToHome waits for the update's reply.
            if (accEmail != null && accEmail.length() > 0 && base64String != null && !base64String.equalsIgnoreCase("")) {
                Timber.e("Casey", "requesting profile update ... Base64 = " + base64String);
                WSListener listener = new SignUpActivity.WSListenerImpl(context);
                WSHelper helper = new WSHelper("device_user_details/");
                RequestParams params = new RequestParams();

                params.put("username", account.getName());
                params.put("phone_num", account.getPhoneNum());
                params.put("timestamp", account.getTimestamp());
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

                // The link is folded into the photo update, and the flag is cleared so no separate
                // link request is sent.
                if (linkSocial) {
                    params.put("social_provider", s_provider);
                    params.put("social_uid", s_uid);
                    params.put("social_email", s_email);
                    linkSocial = false;
                }

                helper.accountUpdate(listener, true, LANGUAGE, params);
            } else {
                // With no photo to upload, linking goes through performLinkSocialWithAccount;
                // otherwise the activity leaves at once through goToHome.
                if (linkSocial) {
                    performLinkSocialWithAccount();
                } else {
                    goToHome();
                }
            }

        }

        /**
         * Stores the returned profile as the new login details and leaves through goToHome; a null
         * reply leaves the activity where it is.
         */
        @Override
        public void onDeviceUserDetailsReceived(String response) {
            super.onDeviceUserDetailsReceived(response);

            Timber.e("EvveRiaID", " profile update received ... " + response);
            if (response != null) {
                Prefs.setCommonLoginDetails(response);
                goToHome();
            }
        }

        /**
         * Both error overloads go to showErrorDialog, which decides by requestUrl; for
         * check_email/ the "not found" error is the normal path into registration.
         */
        @Override
        public void onWSError(String error, String requestUrl, String title, String code) {
            super.onWSError(error, requestUrl, title, code);
            Timber.d("OnWSError", error);
            showErrorDialog(error, requestUrl);
        }

        @Override
        public void onWSError(String error, String requestUrl) {
            super.onWSError(error, requestUrl);
            Timber.d("OnWSError", error);
            showErrorDialog(error, requestUrl);
        }

        @Override
        public void evveRiaIDRegisterReceived(String response) {
            super.evveRiaIDRegisterReceived(response);
            // An empty reply is ignored. Success is recorded for analytics before the follow-up
            // login: with the form's password, or by the social UID.
            if (!response.equalsIgnoreCase("")) {
                FlurryHelper.sentRegisterFlurry(true, "OCID");

                if (Strings.isNullOrEmpty(s_provider))
                    loginOCIDAcc();
                else {
                    callMobileCheckUID();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", pageName);
                    map.put("success", "1");
                    FlurryHelper.sendFlurryEvent("Account_Create_With_Social", map);
                }

                // The DOB sent to analytics goes through the same pattern pass as the registration
                // request.
                String formattedDOBToPost = Helpers.formateDateFromstring("yyyy-mm-dd", "yyyy-mm-dd", DOB);

                AdobeHelper.CompleteSignUpJourney(tilEmailAddress.getText(), formattedDOBToPost, tilCountryOfResidence.getText().toString(), "");
            }
        }
    }

    /**
     * For "Profile" or "ISC" the result carries From and Status "Register" and the activity
     * finishes; the second setResult is the one that counts. Otherwise the home screen starts in a
     * new, cleared task, so Back does not return to sign-up.
     */
    private void goToHome() {
        if (from.equals("Profile") || from.equals("ISC")) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            returnIntent.putExtra("From", from);
            returnIntent.putExtra("Status", "Register");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Logs in with the credentials just registered; the reply goes to onLoginEvveRiaID.
     */
    private void loginOCIDAcc() {
        WSListener listener = new WSListenerImpl(this);
        WSHelper helper = new WSHelper("EvveRiaID_Login");
        helper.LoginEvveRiaID(listener, tilEmailAddress.getText().toString(), tilPassword.getText().toString(), LANGUAGE);

    }

    /**
     * Reads "detail" and "error_code" from a JSON error body.
     * {"detail":["first","second"],"error_code":"x"} gives details "second" and errorCode "x". A
     * missing "detail" throws before error_code is read, leaving both empty, as does a null error.
     */
    private void showErrorDialog(String error, String requestUrl) {
        JSONObject object;
        String details = "";
        String errorCode = "";
        try {
            if (error != null) {
                object = new JSONObject(error);
                details = object.getString("detail");
                if (details != null && details.length() > 0) {
                    // "detail" may hold a JSON array; the last entry is shown
                    if (details.trim().startsWith("[") && details.trim().endsWith("]")) {
                        JSONArray array = object.getJSONArray("detail");

                        for (int i = 0; i < array.length(); i++) {
                            details = array.get(i).toString();
                        }
                    }
                }

                if (object.has("error_code"))
                    errorCode = object.optString("error_code");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For check_email/, the exact detail "Email not found." is the go-ahead to register; any
        // other detail is shown as an error.
        if (requestUrl.equals("check_email/")) {
            if (details.equals("Email not found.")) {
                try {
                    registerAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Helpers.showErrorAlertDialogWithStandardMsgInActivity(this, details, errorCode, local);
        } else {
            // A registration failure records failed-register analytics and shows a generic message
            // with the code; a social attempt also logs a failure event.
            if (requestUrl.equals("user/")) {
                FlurryHelper.sentRegisterFlurry(false, "OCID");
                Helpers.showCustomMsgWithCodeErrorDialog(this, getResources().getString(R.string.EvveRia), "Unable to register", errorCode, getResources().getString(R.string.ok_button));
                AdobeHelper.OnJourneyError("SignUp", "Unable to register");

                if (!Strings.isNullOrEmpty(s_provider)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", pageName);
                    map.put("success", "0");
                    FlurryHelper.sendFlurryEvent("Account_Create_With_Social", map);
                }
            } else
                Helpers.showErrorAlertDialogWithStandardMsgInActivity(this, details, errorCode, local);
        }
    }

    /**
     * Opens a new date picker each time. With DOB empty it starts on today. Otherwise it parses
     * the field text as "dd MMMM yyyy" in the default locale; if that fails, year, month and day
     * keep the last picked values.
     */
    public void ShowPopupCalendarAndSetText(final EditText edDOB) {
        final Calendar c = new GregorianCalendar();
        final SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        if (DOB.equalsIgnoreCase("")) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            try {
                c.setTime(sdf1.parse(edDOB.getText().toString()));
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog.OnDateSetListener dpListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _year, int monthOfYear, int dayOfMonth) {
                year = _year;
                month = monthOfYear;
                day = dayOfMonth;

                // A negative age means a future date: an error is shown and nothing is stored.
                if (Helpers.getAge(year, month, day) < 0) {
                    Helpers.showCustomErrorDialog(SignUpActivity.this, getString(R.string.EvveRia), local.getNameLocalized("Date of Birth should not be later than today's date."), getString(R.string.ok_button));

                } else {
                    // Month gets +1 here: picking 7 May 1990 arrives as monthOfYear 4 and gives
                    // DOB "1990-5-7".
                    DOB = year + "-" + (month + 1) + "-" + day;
                    String formattedDate = "";
                    try {
                        Date formateDate = sdf.parse(DOB);

                        formattedDate = LocalizationHelper.isEnglish() ? Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB) : newDateFormatZH.format(formateDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If parsing failed, formattedDate is still empty and the field is cleared,
                    // which makes onTextChangedListener show the empty error.
                    edDOB.setText(formattedDate);

                    datePickerDialog.updateDate(year, month, day);
                }
            }
        };

        datePickerDialog = new DatePickerDialog(this, R.style.CustomDatePickerDialogTheme, dpListener, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Date dialog that opens on today and passes the chosen date to setDOB with no month
     * adjustment. Its host has to be a SignUpActivity, or the cast in onDateSet fails.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(Objects.requireNonNull(getContext()), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((SignUpActivity) getActivity()).setDOB(year, month, day);
        }
    }

    /**
     * Validates a field when it loses focus, choosing the check by the layout's id. Email,
     * password and confirmation have their own checks, first and last name go to
     * Helpers.validName, and any other field only gets an emptiness check with the localized
     * errorMsg.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {
        private EditTextInputLayout textInputLayout;
        private String errorMsg;

        public onEditTextFocusChangedListener(EditTextInputLayout editTextInputLayout, String errorMsg) {
            this.textInputLayout = editTextInputLayout;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Timber.d("CRRegisterFrag", "onFocusChange reach !!!");
                // The email check runs on tilEmailAddress directly rather than on the stored
                // layout; both are the same field for this id.
                if (textInputLayout.getId() == R.id.tilEmailAddress)
                    Helpers.validEmailField(tilEmailAddress, local, getString(R.string.youcannotleavethisempty));
                else if (textInputLayout.getId() == R.id.tilPassword)
                    Helpers.validPasswordField(textInputLayout, local);
                else if (textInputLayout.getId() == R.id.tilConfirmPassword)
                    isValidConfirmPassword();
                else if (textInputLayout.getId() != R.id.tilFirstName && textInputLayout.getId() != R.id.tilLastName) {
                    if (textInputLayout.getEditText().getText().toString().length() <= 0) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(local.getNameLocalized(errorMsg));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                } else
                    Helpers.validName(textInputLayout, local, errorMsg);
            }
        }
    }

    /**
     * After every change, empty text gets the cannot-be-empty error and any other text clears it.
     * It is attached to the DOB and country fields, which pickers fill.
     */
    public class onTextChangedListener implements TextWatcher {

        private EditTextInputLayout textInputLayout;

        public onTextChangedListener(EditTextInputLayout editTextInputLayout) {
            this.textInputLayout = editTextInputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textInputLayout.getEditText().getText().toString().length() <= 0) {
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(getString(R.string.youcannotleavethisempty));
            } else {
                textInputLayout.setErrorEnabled(false);
            }
        }
    }

}
