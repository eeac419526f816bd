/*
 * Shows and edits the signed-in user's profile. newInstance stores the back-stack tag and the
 * Account, onCreate loads a country lookup map, and onCreateView binds the views, fills them from
 * the account through initData, and attaches name filters and watchers. Taps open a date picker
 * for date of birth, a country picker that also sets the dialling prefix, gender toggles, and an
 * image chooser whose picked image is JPEG-compressed, Base64-encoded and posted. The submit
 * button validates mandatory fields, checks activation and posts the edited fields to the same
 * device_user_details/ endpoint; WSListenerImpl handles both requests.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.FocusChangedListenerHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.model.CountryModel;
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
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AccountProfileFragment extends RootFragment {

    /**
     * Request code matched in onRequestPermissionsResult; camera capture starts only when the
     * first grant result under this code is granted.
     */
    private static final int RC_CAMERA = 3000;
    /**
     * Language handed to the gallery picker.
     */
    private static final String LANGUAGE = "en";
    @BindView(R.id.scrollRegister)
    ScrollView scrollRegister;
    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.tilFirstName)
    EditTextInputLayout etFirstName;
    @BindView(R.id.tilLastName)
    EditTextInputLayout etLastName;
    @BindView(R.id.iv_profile_image)
    ImageView ivProfileImage;

    @BindView(R.id.txtMale)
    TextView tvMale;
    @BindView(R.id.txtFemale)
    TextView tvFemale;
    @BindView(R.id.tvCountryS1)
    TextView tvCountryS1;
    @BindView(R.id.tvCountryS2)
    EditText tvCountryS2;

    @BindView(R.id.tilDOB)
    EditTextInputLayout tilDOB;
    @BindView(R.id.tilCountryOfResidence)
    EditTextInputLayout tilCountryOfResidence;

    @BindView(R.id.et_contact_email)
    EditText etContactEmail;
    @BindView(R.id.et_mobile_no)
    EditText etMobileNo;

    @BindView(R.id.rbNo)
    RadioButton rbNo;
    @BindView(R.id.rbYes)
    RadioButton rbYes;

    private View view;
    /**
     * Gender sent on submit: "MALE", "FEMALE", or empty after selectGender(2).
     */
    private String strGender = "MALE";
    /**
     * DOB holds the date as year-month-day text for posting; RESIDENTIAL holds the picked or
     * loaded country value, used as the mapCountry key and sent as residential_country.
     */
    private String DOB = "", RESIDENTIAL = "";
    /**
     * Date the picker opens on; month is zero-based, as DatePickerDialog uses it.
     */
    private int year, month, day;
    private DatePickerDialog datePickerDialog;
    /**
     * Name of the back-stack entry that goToHome pops back to.
     */
    private String TAG = "";
    private ImageLoader imageLoader;
    /**
     * Maps a country value to the text shown in tilCountryOfResidence.
     */
    private HashMap<String, String> mapCountry;


    /**
     * Sets TAG and account directly on the instance rather than through arguments; account must be
     * set before onCreateView, because initData reads it.
     */
    public static AccountProfileFragment newInstance(String inTAG, Account account) {
        AccountProfileFragment fragment = new AccountProfileFragment();
        fragment.TAG = inTAG;
        fragment.account = account;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here so it exists before initData calls setResidentialCountryValue, which looks
        // values up in this map.
        mapCountry = Helpers.getHashMapValueOf_OCID_COUNTRY(local, FileReadWriteHelper.readAutoUpdateFile("ocid_isc_country.json"));
        imageLoader = ImageLoader.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.account_profile, container, false);
        // Binding must come before any bound view is touched below.
        ButterKnife.bind(this, view);

        setCustomToolbar(view, local.getNameLocalized("My Profile"), ContextCompat.getColor(getContext(), R.color.background_blue));

        //PADDING FOR STATUS BAR
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        // Top padding equal to the status bar height keeps the title bar content below the status
        // bar.
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        // Runs before the watchers and filters below are attached, so names loaded from the
        // account are neither filtered nor flagged by NameTextChangedListener.
        initData();

        // SET FOCUS LISTENER
        etFirstName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), etFirstName));
        etLastName.getEditText().setOnFocusChangeListener(new FocusChangedListenerHelper(getActivity(), etLastName));

        // NAME TEXT CHANGED LISTENER
        etFirstName.getEditText().addTextChangedListener(new NameTextChangedListener(etFirstName, local.getNameLocalized("Please enter a valid First Name.")));
        etLastName.getEditText().addTextChangedListener(new NameTextChangedListener(etLastName, local.getNameLocalized("Please enter a valid Last Name.")));

        // setFilters replaces any filters the fields already had, such as one set in the layout.
        etFirstName.getEditText().setFilters(new InputFilter[]{filtertxt});
        etLastName.getEditText().setFilters(new InputFilter[]{filtertxt});
        return view;
    }

    // ACCEPT ONLY LETTERS AND SPACES, OTHERWISE DROP THE LAST TYPED CHARACTER
    InputFilter filtertxt = new InputFilter() {
        // An empty source is a deletion and passes unchanged. An inserted chunk of only letters
        // and spaces is kept whole; otherwise the chunk minus its last character is returned. For
        // example, typing "7" gives start 0 and end 1, so subSequence(0, 0) yields "" and nothing
        // is inserted.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(""))
                return source;
            if (source.toString().matches("[a-zA-Z ]+")) {
                return source;
            }
            try {
                return source.subSequence(start, end - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when subSequence throws; the insertion is dropped.
            return "";
        }
    };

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
     * The chosen option gets a white background with purple text and the other gets gray with
     * white text. Passing 2 greys both and clears strGender, so an empty gender is posted.
     */
    private void selectGender(int inWhichGender) {
        // 0 for male, 1 for female, 2 for no gender
        Timber.d("Jordan : gender == " + inWhichGender);
        if (inWhichGender == 2) {
            tvMale.setBackgroundColor(getResources().getColor(R.color.gray_DD));
            tvFemale.setBackgroundColor(getResources().getColor(R.color.gray_DD));

            tvMale.setTextColor(Color.WHITE);
            tvFemale.setTextColor(Color.WHITE);

            strGender = "";
        } else {
            tvMale.setBackgroundColor(inWhichGender == 0 ? Color.WHITE : getResources().getColor(R.color.gray_DD));
            tvFemale.setBackgroundColor(inWhichGender == 1 ? Color.WHITE : getResources().getColor(R.color.gray_DD));

            tvMale.setTextColor(inWhichGender == 0 ? getResources().getColor(R.color.default_purple) : Color.WHITE);
            tvFemale.setTextColor(inWhichGender == 1 ? getResources().getColor(R.color.default_purple) : Color.WHITE);

            strGender = inWhichGender == 0 ? "MALE" : "FEMALE";
        }
    }

    @OnClick(R.id.tilCountryOfResidence)
    void onClickedCountryOfResidence() {
        // The picked CountryModel's value becomes the residential country, and the first entry of
        // its code list becomes the dialling prefix shown in tvCountryS2.
        CNPickerDialogFragment fragment = CNPickerDialogFragment.newInstance(CNPickerDialogFragment.CNType.COUNTRY, local);
        fragment.setOnSelectListener(new CNPickerDialogFragment.OnSelectListener() {
            @Override
            public void onSelected(Object result, CNPickerDialogFragment.CNType type) {
                CountryModel model = (CountryModel) result;
                setResidentialCountryValue(model.value);
                String countryCode = "";
                // A null code list leaves countryCode empty before the prefix is built.
                if (model.code != null) {
                    countryCode = model.code.get(0);
                }
                tvCountryS2.setText("+" + Helpers.RemoveSymbolForCountryCode(countryCode));
            }
        });
        // The country type's title doubles as the fragment tag.
        fragment.show(Objects.requireNonNull(getFragmentManager()), CNPickerDialogFragment.CNType.COUNTRY.getTitle());
    }

    @OnClick(R.id.iv_profile_image)
    void onClickedProfileImage() {
        showImageChooserDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The length check matters because an interrupted permission request delivers empty result
        // arrays.
        if (requestCode == RC_CAMERA && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked; after a grant it goes straight on to the
                // camera.
                captureImage();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void captureImage() {
        // The captured image returns through onActivityResult.
        ImagePicker.cameraOnly().start(this);
    }

    private void showGallary() {
        ImagePicker imagePicker = getImagePicker();
        imagePicker.start();
    }

    /**
     * Configures a single-image gallery picker with videos excluded, folder view on and no camera
     * tile. Its result also arrives in onActivityResult.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .language(LANGUAGE)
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
    }

    private void showImageChooserDialog() {
        // Item order matters: index 0 is the camera and index 1 the gallery, matching the which
        // checks below.
        String[] itemName = {getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, itemName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // When the permission check fails, this click starts nothing; capture can then
                    // start only from onRequestPermissionsResult.
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        captureImage();
                    }
                } else {
                    showGallary();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle ignores results that did not come from the image picker; only the first
        // image's path is uploaded.
        if(ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            uploadProfileImage(image.getPath());
        }
    }

    /**
     * Most recently encoded image, sent as img.
     */
    private String base64String;

    /**
     * Loads the image through getPortraitPhoto, compresses it to JPEG at quality 60 and
     * Base64-encodes it. Any failure there is logged and returns before a request is built. The
     * request repeats every field stored in account, so only the image differs; a null account
     * sends nothing.
     */
    private void uploadProfileImage(String imagePath) {
        WSHelper wsHelper = new WSHelper("device_user_details/");

        WSListenerImpl wsListener = new WSListenerImpl(getActivity());

        try {
            Bitmap bitmap = Helpers.getPortraitPhoto(imagePath);


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] imageBytes = baos.toByteArray();
            base64String = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (account != null) {
            RequestParams rp = new RequestParams();
            rp.put("username", account.getName());
            rp.put("phone_num", account.getPhoneNum());
            rp.put("timestamp", account.getTimestamp());
            rp.put("country_code", account.getCountryCode());
            rp.put("first_name", account.getFirstName());
            rp.put("last_name", account.getLastName());
            rp.put("gender", account.getGender());
            rp.put("residential_country", account.getResidentialCountry());
            rp.put("dob", account.getDOB());
            rp.put("address", account.getAddress());
            rp.put("postal_code", account.getPostalCode());
            // consent is sent as a Boolean object, not as text.
            rp.put("consent", Boolean.valueOf(account.getConsent()));
            rp.put("img", base64String);

            wsHelper.accountUpdate(wsListener, true, "en", rp);
        }
    }

    /**
     * One callback type serves both the image upload and the profile submit.
     */
    private class WSListenerImpl extends WSListener {
        private final Context context;

        public WSListenerImpl(Context context) {
            super(context);
            this.context = context;
        }

        // DEVICE USER DETAILS UPDATED
        @Override
        public void onDeviceUserDetailsReceived(String response) {
            // On success the response replaces the stored login details, and then the back stack
            // returns to the TAG entry.
            super.onDeviceUserDetailsReceived(response);

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "1");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Submit Click ", params);

            Prefs.setCommonLoginDetails(response);

            goToHome();
        }

        @Override
        public void onWSError(String response, String endPoint, String errorCode, String errorMessage) {
            // Both error overloads log and route to showErrorDialog with the same response and
            // endpoint.
            super.onWSError(response, endPoint, errorCode, errorMessage);
            Timber.d("OnWSError", response);
            showErrorDialog(response, endPoint);
        }

        @Override
        public void onWSError(String response, String endPoint) {
            super.onWSError(response, endPoint);
            Timber.d("OnWSError", response);
            showErrorDialog(response, endPoint);
        }
    }

    /**
     * Re-checks the field after every edit.
     */
    private class NameTextChangedListener implements TextWatcher {

        private EditTextInputLayout editText;
        private String errorMsg;

        public NameTextChangedListener(EditTextInputLayout inEditText, String inErrorMsg) {
            editText = inEditText;
            errorMsg = inErrorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing first means that correcting the text removes an earlier error; the error
            // returns only when non-empty text contains digits according to
            // Helpers.containsNumbers.
            editText.setErrorEnabled(false);
            if (editable.length() > 0) {
                if (Helpers.containsNumbers(editable.toString())) {
                    editText.setErrorEnabled(true);
                    editText.setError(errorMsg);
                }
            }
        }
    }

    /**
     * Account that fills the form and whose fields the image upload copies; set by newInstance.
     */
    private Account account;

    @OnClick(R.id.btnSignUp)
    void onClickedSignUp() {
        // Checks run in order: connectivity, then form validity, then activation. Any failure
        // stops before a request is built.
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
            return;
        }
        if (!checkFormValid())
            return;

        String strEmail;
        String strUserName = "";
        // Activation is read from the stored login details, not from the account field.
        if (Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails()).isActive()) {
            strEmail = etContactEmail.getText().toString();
            // The first-name field supplies first_name, and the read-only email supplies username.
            strUserName = etFirstName.getText().toString();


            String countryCode = tvCountryS2.getText().toString();

            String strPhoneNumer = etMobileNo.getText().toString();

            HashMap<String, String> params = new HashMap<>();
            params.put("email", strEmail);
            FlurryHelper.sendFlurryEvent("My Changi Update click", params);

            //Adobe Analytics
            AdobeHelper.EditCompleteMyProfile();

            String strResidential = RESIDENTIAL;

            String dobFormatYYYYMMDD = "yyyy-mm-dd";

            String formattedDOBToPost = Helpers.formateDateFromstring(dobFormatYYYYMMDD, dobFormatYYYYMMDD, DOB);
            Timber.d("Jordan", "formattedDOBToPost >> "+formattedDOBToPost);

            RequestParams rp = new RequestParams();
            rp.put("username", strEmail);
            rp.put("phone_num", strPhoneNumer);
            // timestamp, address and postal_code are sent empty here, whereas the image upload
            // copies them from account.
            rp.put("timestamp", "");
            rp.put("country_code", countryCode);
            rp.put("first_name", strUserName);
            rp.put("last_name", etLastName.getText().toString());
            rp.put("gender", strGender);
            rp.put("residential_country", strResidential);
            rp.put("dob", formattedDOBToPost);
            rp.put("address", "");
            rp.put("postal_code", "");
            // Consent is true only when rbYes is checked.
            rp.put("consent", Boolean.valueOf(rbYes.isChecked()));
            WSHelper wsHelper = new WSHelper("device_user_details/");

            WSListenerImpl wsListener = new WSListenerImpl(getActivity());

            wsHelper.accountUpdate(wsListener, true, "en", rp);
            Timber.d("Jordan : update profile gender >> " + strGender);
            Timber.d("Jordan : update profile param >> " + rp.toString());
        } else {
            Helpers.showSimpleDialogAlert(getActivity(), local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."));
        }
    }

    /**
     * All three checks run before any decision, so every empty field gets its own error. The view
     * then scrolls to the first failing field in form order: first name, last name, date of birth.
     */
    private boolean checkFormValid() {
        boolean isFirstNameValid, isLastNameValid, isDOBValid;

        // CHECK FOR ERROR
        isFirstNameValid = Helpers.checkMandatary(etFirstName, getString(R.string.youcannotleavethisempty), local);
        isLastNameValid = Helpers.checkMandatary(etLastName, getString(R.string.youcannotleavethisempty), local);
        isDOBValid = Helpers.checkMandatary(tilDOB, getString(R.string.youcannotleavethisempty), local);


        // TRACK EMPTY MANDATORY FIELDS
        if (!isFirstNameValid || !isLastNameValid|| !isDOBValid) {
            String trackMessage = "";
            if (!isFirstNameValid) {
                trackMessage += " first name ";
            }
            // FAMILY NAME INVALID
            if (!isLastNameValid) {
                trackMessage += " family name ";
            }
            if (!isDOBValid) {
                trackMessage += " date of birth ";
            }
            AdobeHelper.OnJourneyError("SignUp", "You can't leave " + trackMessage + " empty");
        }

        // FOCUS ON FIRST INVALID
        if (!isFirstNameValid) {
            focusOnView(etFirstName);
            return false;
        } else if (!isLastNameValid) {
            focusOnView(etLastName);
            return false;
        } else if (!isDOBValid) {
            focusOnView(tilDOB);
            return false;
        }

        return true;
    }

    /**
     * Posted to the scroll view's queue so the scroll runs after pending layout, when getTop
     * reflects the laid-out position.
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
     * Stores DOB as year-month-day and shows day/month/year, using the month exactly as passed,
     * then clears any DOB error.
     */
    public void setDOB(int inYear, int inMonth, int inDay) {
        DOB = String.format("%s-%s-%s", inYear, inMonth, inDay);
        tilDOB.setText(String.format("%s/%s/%s", inDay, inMonth, inYear));

        tilDOB.setError(null);
    }

    /**
     * Flag 0 pops the entries above the one named TAG and keeps TAG itself. An empty back stack is
     * left alone.
     */
    private void goToHome() {
        int count = getFragmentManager().getBackStackEntryCount();

        Timber.d("Jordan",  "TAG >> "+TAG+" count "+count);

        if(count > 0) {
            getFragmentManager().popBackStack(TAG, 0);
        }
    }

    /**
     * Reads detail from a JSON body. When detail is array text, the message becomes the array's
     * last element, so ["a","b"] gives "b". error_code is optional. A parse failure keeps whatever
     * was read before it, and a null body leaves both values empty.
     */
    private void showErrorDialog(String responseBody, String endPoint) {
        String errorMessage = "";
        String errorCode = "";
        try {
            if (responseBody != null) {
                JSONObject jerror = new JSONObject(responseBody);
                String detail = jerror.getString("detail");
                if (detail != null && detail.length() > 0) {
                    errorMessage = detail;
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray array = jerror.getJSONArray("detail");
                        for (int i = 0; i < array.length(); i++) {
                            errorMessage = array.get(i).toString();
                        }
                    }
                }

                if (jerror.has("error_code"))
                    errorCode = jerror.optString("error_code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For the profile endpoint, a success=0 event is logged. Any of the four re-login messages
        // shows the standard re-login dialog; any other message shows a generic update error with
        // the code. Other endpoints show the server message itself.
        if (endPoint.equals("device_user_details/")) {
            // FLURRRY FIRST

            HashMap<String, String> params = new HashMap<>();
            params.put("success", "0");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Submit Click", params);

            if (errorMessage.equalsIgnoreCase("Please re-login.") ||
                    errorMessage.equalsIgnoreCase("re-login") ||
                    errorMessage.equalsIgnoreCase("Please re-login") ||
                    errorMessage.equalsIgnoreCase("Authentication credentials were not provided.")) {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), "Please re-login.", errorCode, local);
            } else {
                Helpers.showCustomMsgWithCodeErrorDialog(
                        getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Unable to update profile"),
                        errorCode,
                        getResources().getString(R.string.ok_button));
            }
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMessage, errorCode, local);
        }
    }

    /**
     * Opens the picker on today when DOB is empty. Otherwise it parses the field text with the "dd
     * MMMM yyyy" pattern; if that parse fails, year, month and day keep the values they already
     * hold.
     */
    public void ShowPopupCalendarAndSetText(EditText edDOB) {
        Calendar calendar = new GregorianCalendar();

        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        if(DOB.equalsIgnoreCase("")) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else {
            try {
                Date d = dateFormatFrom.parse(edDOB.getText().toString());
                calendar.setTime(d);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int myear, int mmonth, int mday) {
                year = myear;
                month = mmonth;
                day = mday;

                // A negative age from Helpers.getAge rejects the pick: DOB and the field stay
                // unchanged, although year, month and day already hold the rejected date.
                if (Helpers.getAge(year, month, day)<0) {
                    Helpers.showCustomErrorDialog(
                            getActivity(),
                            getString(R.string.app_name),
                            local.getNameLocalized("Date of Birth should not be later than today's date."),
                            getString(R.string.ok_button));
                } else {
                    // Adds 1 to the zero-based picker month, so 5 March 1990 arrives as month 2
                    // and becomes "1990-3-5".
                    DOB = year + "-" + (month + 1) + "-" + day;

                    String strDOBText = "";

                    // CHINESE DATE CONVERSION
                    try {
                        Date myDate = sdf.parse(DOB);
                        // English uses Helpers.formatttedStringForDOB, and other languages use
                        // newDateFormatZH. If parsing fails, the field is set to empty text.
                        strDOBText = local.isEnglish() ? Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB) : newDateFormatZH.format(myDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    edDOB.setText(strDOBText);
                    datePickerDialog.updateDate(year, month, day);
                }
            }
        };

        // Stored in a field so the listener above can update this dialog after a valid pick.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, dateSetListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * sdf parses DOB text, and newDateFormatZH formats the parsed date for non-English display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy\u5e74m\u6708d\u65e5", Locale.US);

    /**
     * Stores the value, shows it unchanged in tvCountryS1 and shows its mapped name in
     * tilCountryOfResidence. A value missing from mapCountry makes the lookup throw; the exception
     * is caught and the field shows the localized "OTHERS".
     */
    private void setResidentialCountryValue(String countryStr) {
        RESIDENTIAL = countryStr;

        String getValue = "";
        try {
            getValue = mapCountry.get(RESIDENTIAL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvCountryS1.setText(countryStr);
        if (!getValue.equalsIgnoreCase(""))
            tilCountryOfResidence.setText(getValue);
        else
            tilCountryOfResidence.setText(local.getNameLocalized("OTHERS"));
    }

    /**
     * Every step is inside one try, so any exception, such as from a null account or null gender,
     * stops filling at that point and leaves the remaining views as the layout set them.
     */
    private void initData() {
        try {
            String Gender, strContact1;
            Timber.d("Jordan", "ocid detail >> " + Prefs.getCommonLoginDetails());

            if(account.getImg() != null && account.getImg().length()>0) {
                imageLoader.displayImage(account.getImg(), ivProfileImage);
            }

            etFirstName.setText(account.getFirstName());
            etLastName.setText(account.getLastName());
            etContactEmail.setText(account.getEmail());
            // The email is shown read-only, yet onClickedSignUp still reads it as username.
            etContactEmail.setEnabled(false);

            setResidentialCountryValue(account.getResidentialCountry());
            etMobileNo.setText(account.getPhoneNum());
            strContact1 = "+" + Helpers.RemoveSymbolForCountryCode(account.getCountryCode());
            tvCountryS2.setText(strContact1);
            // An empty gender clears the selection, any value containing "f" selects female and
            // anything else selects male. For example, "Female" gives 1 and "M" gives 0.
            Gender = account.getGender().toLowerCase();

            Timber.d("Jordan", "gender >>" + account.getGender());

            if (Gender.equals("")) {
                selectGender(2);
            } else if (Gender.toLowerCase().contains("f")) {
                selectGender(1);
            } else {
                selectGender(0);
            }

            DOB = account.getDOB();

            String strDOBText = "";
            try {
                Date myDate = sdf.parse(DOB);
                strDOBText = local.isEnglish() ? Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB) : newDateFormatZH.format(myDate);
                tilDOB.setText(strDOBText);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // A date of birth already on file greys out and disables the field, so only accounts
            // without a parsable stored date can pick one.
            if (!strDOBText.equals("")) {
                tilDOB.setTextColor(getResources().getColor(R.color.gray_AA));
                tilDOB.setEnabled(false);
            }


            // Replaces the click listener bound by @OnClick on the same view; both open the same
            // picker.
            tilDOB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("EvveRiaID", "edDOB clicked");
                    ShowPopupCalendarAndSetText(tilDOB.getEditText());
                }
            });

            // Likewise replaces the @OnClick listener on the profile image with the same chooser.
            ivProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageChooserDialog();
                }
            });

            // The consent radio buttons mirror the stored consent.
            if (account.getConsent()) {
                rbYes.setChecked(true);
            } else {
                rbNo.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
