/*
 * Shows the signed-in user's profile as an editable form, sends edits and a new profile photo to
 * the device_user_details/ service, and runs the logout sequence. onCreateView calls addWidgets,
 * which wires the views and then calls initData to fill them from the Account parsed out of the
 * stored login details. Nationality and residential country are kept as codes in NATIONALITY and
 * RESIDENTIAL while their text boxes show names; a picker fragment returns a new pair through
 * onActivityResult. onSubmit and uploadProfileImage both post through WSHelper, and WSListenerImpl
 * receives every service result. On success it stores the response as the new login details,
 * refreshes the parent fragment and pops this screen.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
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
 * Listens for taps on the submit button, for touches on the scroll view (to hide the keyboard) and
 * for image chooser results. Most of its view and state fields are declared near the end of the
 * class.
 */
public class AccountUpdateFragment extends RootFragment implements android.view.View.OnClickListener,
        android.view.View.OnTouchListener, ImageChooserListener {

    /**
     * Back-stack name used when the nationality or country picker is pushed over this screen.
     */
    private static final String FRAGMENT_ACCOUNT_DETAIL = "FRAGMENT_ACCOUNT_DETAIL";
    /**
     * Same value as Activity.RESULT_OK; onActivityResult compares resultCode against it.
     */
    private static final int RESULT_OK = -1;
    private Button btnSubmit, btnLogout;
    /**
     * Parent screen. It is set only through newInstance, and every use checks it for null first.
     */
    private MyChangiFragment myChangiFragment;
    /**
     * Assigned in onCreateView and read only by the logout paths, which run after the view exists.
     */
    private EvdeNorManager evdeNorManager;

    /**
     * Factory that ties the new fragment to its parent so the parent can be refreshed after an
     * update or logout.
     */
    public static AccountUpdateFragment newInstance(MyChangiFragment myChangificationFragment) {
        AccountUpdateFragment f = new AccountUpdateFragment();
        f.myChangiFragment = myChangificationFragment;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout also holds password and terms sections; addWidgets hides them.
        View view = inflater.inflate(R.layout.fragment_account_register, container, false);
        MyChangiFragment.isBackCheck = true;
        // LANGUAGE is passed with each update and logout call; any language other than English
        // sends zh-cn.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }
        addWidgets(view);
        // Fetched after the widgets are wired. That order is fine because only click and service
        // callbacks read it.
        evdeNorManager = EvdeNorManager.getInstance(getContext());

        return view;
    }

    /**
     * Looks up and labels every widget, hides the sections that don't apply to an update, fills
     * the form through initData, and only then attaches the empty-field listeners to the name
     * fields.
     */
    private void addWidgets(View view) {
        TextView lblTopbar = (TextView) view.findViewById(R.id.lblTopbar);
        if (local.isEnglish()) {
            lblTopbar.setText(local.getNameLocalized("Update profile"));
        } else {
            lblTopbar.setText(local.getNameLocalized("个人资料"));
        }

        // The application context is kept for AccountDataHandler in saveAccountDetail.
        context = getActivity().getApplicationContext();
        imageLoader = ImageLoader.getInstance();


        ishopHandler = new IShopChangiAlertsHandler(getActivity());
        scrollRegister = (ScrollView) view.findViewById(R.id.scrollRegister);

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);
        txtLastName = (EditText) view.findViewById(R.id.txtLastName);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        // The email cannot be edited here. It is shown in the label colour and is still sent as
        // both email and username on submit.
        txtEmail.setFocusable(false);
        txtEmail.setTextColor(getResources().getColor(R.color.register_lbl_color));
        radioGroup = (RadioGroup) view.findViewById(R.id.registerRadioGroup);
        radioMale = (RadioButton) view.findViewById(R.id.radioMale);
        radioMale.setText(local.getNameLocalized("Male"));
        radioFemale = (RadioButton) view.findViewById(R.id.radioFemale);
        radioFemale.setText(local.getNameLocalized("Female"));

        txtNationality = (EditText) view.findViewById(R.id.txtNationality);
        edResidentialCountry = (EditText) view.findViewById(R.id.edResidentialCountry);
        edCountryCode = (EditText) view.findViewById(R.id.edCountryCode);
        txtPhonenumber = (EditText) view.findViewById(R.id.txtPhonenumber);

        lblFirstName = (TextView) view.findViewById(R.id.lblFirstName);
        lblLastName = (TextView) view.findViewById(R.id.lblLastName);

        lblDOB = (TextView) view.findViewById(R.id.lblDOB);
        lblResidentailCountry = (TextView) view.findViewById(R.id.lblResidentailCountry);


        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setText(local.getNameLocalized("Update profile"));
        btnSubmit.setVisibility(View.VISIBLE);

        btnLogout = (Button) view.findViewById(R.id.btnLogout);
        btnLogout.setVisibility(View.VISIBLE);
        btnLogout.setOnClickListener(new onLogoutClicked());

        // Any touch that starts on the scroll area hides the soft keyboard; see onTouch.
        view.findViewById(R.id.scrollRegister).setOnTouchListener(this);
        edDOB = (EditText) view.findViewById(R.id.edDOB);

        // An update has no password entry, so both password rows are removed from the layout.
        view.findViewById(R.id.layoutRetypePassword).setVisibility(View.GONE);
        view.findViewById(R.id.layoutPassword).setVisibility(View.GONE);

        edAddress = (EditText) view.findViewById(R.id.edAddress);
        edPostalCode = (EditText) view.findViewById(R.id.edPostalCode);

        layoutTermNCondition = (LinearLayout) view.findViewById(R.id.layoutTermNCondition);
        // The terms section is hidden, but checkConsent inside it is still filled in initData and
        // read on submit.
        layoutTermNCondition.setVisibility(View.GONE);
        checkConsent = (CheckBox) view.findViewById(R.id.checkConsent);

        // initData runs before the text watchers are added, so the setText calls that fill the
        // form do not trigger the watchers.
        initData();
        // Each name field gets both a focus listener and a text watcher. Between them they show
        // the shared empty-field message on the matching label or hide it.
        txtFirstName.setOnFocusChangeListener(new onEditTextFocusChangedListener(txtFirstName, lblFirstName, getResources().getString(R.string.youcannotleavethisempty)));
        txtFirstName.addTextChangedListener(new onTextChangedListener(txtFirstName, lblFirstName, getResources().getString(R.string.youcannotleavethisempty)));
        txtLastName.setOnFocusChangeListener(new onEditTextFocusChangedListener(txtLastName, lblLastName, getResources().getString(R.string.youcannotleavethisempty)));
        txtLastName.addTextChangedListener(new onTextChangedListener(txtLastName, lblLastName, getResources().getString(R.string.youcannotleavethisempty)));
    }

    /**
     * Fills the form from the stored account and attaches the click listeners for DOB, submit, the
     * two pickers and the photo. The listeners are attached inside the same try, after the fields
     * are filled, so an exception while filling skips them as well.
     */
    private void initData() {
        try {
            // Reads the account from the stored login-details JSON. WSListenerImpl overwrites that
            // JSON after each successful update.
            account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            // The photo is requested only for a non-empty URL; otherwise the layout's default
            // image stays.
            if (account.getImg() != null && account.getImg().length() > 0)
                imageLoader.displayImage(account.getImg(), imgProfile);


            txtFirstName.setText(account.getFirstName());
            txtLastName.setText(account.getLastName());
            txtEmail.setText(account.getEmail());


            // The code goes into NATIONALITY for submitting; the box shows the name from
            // mapNationality. If the lookup throws, for example because the code has no entry and
            // get returns null, the box shows the raw code instead.
            NATIONALITY = account.getNationality();
            String nation = "" + NATIONALITY;
            try {
                nation = MyChangiFragment.mapNationality.get(NATIONALITY).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            txtNationality.setText(nation);

            // Same pattern as nationality: RESIDENTIAL keeps the code and the box shows the name
            // from mapCountry, falling back to the code itself.
            RESIDENTIAL = account.getResidentialCountry();
            String country = "" + RESIDENTIAL;
            try {
                country = MyChangiFragment.mapCountry.get(RESIDENTIAL).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            edResidentialCountry.setText(country);

            txtPhonenumber.setText(account.getPhoneNum());

            // The dial code is shown without symbols or spaces, for example "+ 44" becomes "44".
            // CheckChanges strips the stored code the same way before comparing.
            String cc = RemoveSymbolForCountryCode(account.getCountryCode());
            edCountryCode.setText(cc);


            // Lower-cased so that "Male" and "MALE" match. Any other value leaves both radio
            // buttons unchecked.
            String getGender = account.getGender().toLowerCase();

            Log.d("EvveRiaID", "gender >>" + getGender);

            if (getGender.equals("female")) {
                radioMale.setChecked(false);
                radioFemale.setChecked(true);
            } else if (getGender.equals("male")) {
                radioMale.setChecked(true);
                radioFemale.setChecked(false);
            } else {
                radioMale.setChecked(false);
                radioFemale.setChecked(false);
            }

            // DOB keeps the stored value unchanged, for submitting and for CheckChanges; only the
            // text box gets a formatted version.
            DOB = account.getDOB();

            try {
                // Parsing with sdf doubles as a check. If it fails, the ParseException is caught
                // and the DOB box keeps its layout text.
                Date dt = sdf.parse(DOB);
                String NewDOB = "";
                // English uses Helpers.formatttedStringForDOB on the raw string; other languages
                // format the parsed Date with newDateFormatZH.
                if (LocalizationHelper.isEnglish()) {
                    NewDOB = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                } else {
                    NewDOB = newDateFormatZH.format(dt);
                }
                edDOB.setText(NewDOB);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The DOB box is shown greyed out and disabled.
            edDOB.setTextColor(getResources().getColor(R.color.reg_hint_color));
            edDOB.setEnabled(false);

            edDOB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("EvveRiaID", "edDOB clicked");
                    ShowPopupCalendarAndSetText(getActivity(), edDOB);
                }
            });

            btnSubmit.setOnClickListener(this);
            // The numbers 1 and 4 become the request codes that the picker returns to
            // onActivityResult.
            txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));
            edResidentialCountry.setOnClickListener(new ChooseNationalityOrCountry(4));

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageChooserDialog();
                }
            });

            edAddress.setText(account.getAddress());
            edPostalCode.setText(account.getPostalCode());
            checkConsent.setChecked(account.getConsent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the field holds at least one character. Used by the text watcher.
     */
    private boolean checkStatus(EditText mEditText) {
        if (mEditText.getText().toString().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Opens the gallery through ImageChooserManager with multiple selection allowed;
     * onImagesChosen then uses only the first image. filePath is kept so reinitializeImageChooser
     * can rebuild the manager if it is lost before the result arrives.
     */
    private void chooseImage() {
        // 291: pick picture from gallery
        MyChangiFragment.chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, MyChangiFragment.chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        // Clears files left over from earlier choices before a new pick starts. The camera path
        // does not do this.
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the camera through ImageChooserManager. chooserType is stored on MyChangiFragment, so
     * reinitializeImageChooser rebuilds the manager with the same mode.
     */
    private void takePicture() {
        // 294: capture picture with camera
        MyChangiFragment.chooserType = 294;
        imageChooserManager = new ImageChooserManager(this,
                MyChangiFragment.chooserType, true);
        imageChooserManager.setImageChooserListener(this);

        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ACTION_DOWN does anything. Returning false lets the scroll view go on handling the
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                hideKeyboard();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Only btnSubmit is registered with this listener. Logout, pickers and photo use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            onSubmit();
        }
    }

    /**
     * Stops if there is no connection, then if checkFormValid fails; otherwise posts the whole
     * form. Nationality and residential country go out as codes, not the names shown. Email
     * doubles as username, and timestamp is sent empty.
     */
    private void onSubmit() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) return;

        if (!checkFormValid()) {
            return;
        }

        String email = txtEmail.getText().toString();
        String first_name = txtFirstName.getText().toString();
        String country_code = edCountryCode.getText().toString();
        String phone_num = txtPhonenumber.getText().toString();

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("email", email);
        FlurryHelper.sendFlurryEvent("My Changi Update click", m);

        // Gender is sent as "Male" when neither radio button is checked.
        String gender = "Male";
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == radioMale.getId())
            gender = "Male";
        else if (id == radioFemale.getId())
            gender = "Female";


        String nationality = NATIONALITY;
        String last_name = txtLastName.getText().toString();
        // showErrorDialog checks for this same endpoint string to choose the profile-update error
        // message.
        WSHelper wsHelper = new WSHelper("device_user_details/");
        WSListener wsListener = new WSListenerImpl(getActivity());

        // Reformats DOB from and to the same pattern, so a value read from the account or built by
        // the date dialog is sent in that pattern.
        String DOBFOrPost = Helpers.phyoFormateDateFromstring("yyyy-mm-dd", "yyyy-mm-dd", DOB);
        Log.d("formattedDOBToPost", "formattedDOBToPost >> " + DOBFOrPost);

        boolean consent = checkConsent.isChecked();

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("username", email);
        params.put("phone_num", phone_num);
        params.put("timestamp", "");
        params.put("nationality", nationality);
        params.put("country_code", country_code);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        params.put("gender", gender);
        params.put("residential_country", RESIDENTIAL);
        params.put("dob", DOBFOrPost);
        params.put("address", edAddress.getText().toString());
        params.put("postal_code", edPostalCode.getText().toString());
        // Consent is sent as a boxed Boolean rather than a string.
        params.put("consent", Boolean.valueOf(consent));

        // The reply arrives in WSListenerImpl: onDeviceUserDetailsReceived on success, onWSError
        // on failure.
        wsHelper.accountUpdate(wsListener, true, LANGUAGE, params);
    }

    /**
     * Hides the keyboard for whichever view has focus. It does nothing if no view is focused.
     */
    public void hideKeyboard() {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Takes the last entry of the JSON "detail" array as the message. If the response is null, not
     * JSON, or has no "detail", the message stays empty. For device_user_details/ it shows a
     * re-login alert when the message is one of the three re-login phrasings, and a generic
     * failure otherwise. Any other endpoint, as in the logout chain, logs a failed-logout event
     * and shows the message as is.
     */
    private void showErrorDialog(String response, String endpoint) {
        String errorMsg = "";
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                if (jObject.has("detail")) {
                    JSONArray jsonArrayErrorList = jObject.getJSONArray("detail");
                    for (int i = 0; i < jsonArrayErrorList.length(); i++) {
                        // Each pass overwrites errorMsg, so for {"detail":["a","re-login"]} the
                        // message ends up as "re-login" and the re-login alert is shown.
                        errorMsg = jsonArrayErrorList.get(i).toString();
                        Log.d("OnWSError", errorMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (endpoint.equals("device_user_details/")) {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("success", "0");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Submit Click", m);

            // The match ignores case but needs the whole string, so "Please re-login. Thanks" gets
            // the generic dialog.
            if (errorMsg.equalsIgnoreCase("Please re-login.") || errorMsg.equalsIgnoreCase("re-login") || errorMsg.equalsIgnoreCase("Please re-login")) {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), "Please re-login.", null, getFragmentManager());
            } else {
                Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Unable to update profile"), getResources().getString(R.string.ok_button));
            }


        } else {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("success", "0");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click", m);
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMsg, null, getFragmentManager());
        }
    }


    /**
     * Builds an Account from the id, email, phone, nationality, country code, gender, name, image,
     * residential country and timestamp in the response, and saves it through AccountDataHandler.
     * A missing key throws JSONException and the save is skipped, but the parent is still
     * refreshed and the screen popped.
     */
    private void saveAccountDetail(String strResponse) {
        try {
            JSONObject jsonObj = new JSONObject(strResponse);
            String id = jsonObj.get("id").toString();
            String email = jsonObj.get("email").toString();
            String phoneNum = jsonObj.get("phone_num").toString();
            String nationality = (jsonObj.get("nationality").toString());
            String countryCode = jsonObj.get("country_code").toString();
            String gender = jsonObj.get("gender").toString();
            String name = jsonObj.get("name").toString();
            String img = jsonObj.get("img").toString();
            String residential_country = jsonObj.get("residential_country").toString();
            String timestamp = jsonObj.get("timestamp").toString();

            Account account = new Account();

            account.setId(id);
            account.setEmail(email);
            account.setResidentialCountry(residential_country);
            account.setPhoneNum(phoneNum);
            account.setNationality(nationality);
            account.setCountryCode(countryCode);
            account.setGender(gender);
            account.setName(name);
            account.setImg(img);
            account.setTimestamp(timestamp);

            AccountDataHandler dataHandler = new AccountDataHandler(context);
            dataHandler.updateAccount(account);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Refreshes the parent, then pops this fragment off the back stack.
        if (myChangiFragment != null)
            myChangiFragment.onResume();

        getFragmentManager().popBackStack();

    }


    /**
     * Cancelled results return early, so backing out of the camera, gallery or a picker changes
     * nothing. Image request codes go to the chooser manager, and the switch handles the picker
     * codes 1 and 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // 294: captured picture, 291: picked picture
        if (resultCode == RESULT_OK && (requestCode == 294 ||
                requestCode == 291)) {
            // The manager can be missing when the result arrives, for example after the fragment
            // was recreated while the camera or gallery was open. It is rebuilt from chooserType
            // and filePath.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }

        Log.d("AccountUpdate", "requestCode >>" + requestCode);

        // 1: nationality chosen, 4: residential country chosen
        switch (requestCode) {
            case 1:
                // The "value" extra holds the code; the display name comes from the extra whose
                // key matches the current language.
                String keyValue = data.getStringExtra("value");
                String name = data.getStringExtra(local.getKeyLocalized("name"));

                NATIONALITY = keyValue;
                txtNationality.setText(name);

                break;
            case 4:
                keyValue = data.getStringExtra("value");
                name = data.getStringExtra(local.getKeyLocalized("name"));

                String code = data.getStringExtra("code");
                // The dial code is replaced only if the box still shows the old country's code,
                // looked up as RESIDENTIAL + "#Code", or is empty. A code the user typed over is
                // kept.
                if (edCountryCode.getText().toString().equals(MyChangiFragment.mapCountry.get(RESIDENTIAL + "#Code"))
                        || edCountryCode.getText().toString().equals("")) {
                    edCountryCode.setText(RemoveSymbolForCountryCode(code));
                }

                // RESIDENTIAL is updated only after the comparison above, because that comparison
                // needs the previous country's code.
                RESIDENTIAL = keyValue;
                edResidentialCountry.setText(name);
                break;
        }

    }

    /**
     * Removes whitespace and the characters - + . ^ : , so "+65 1" becomes "651". A null argument
     * throws.
     */
    private String RemoveSymbolForCountryCode(String c) {
        c = c.replaceAll("\\s", "");
        c = c.replaceAll("[-+.^:,]", "");
        return c;
    }

    /**
     * Hands the chosen image to uploadProfileImage on the UI thread. A null image is ignored.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    // The upload uses the chooser's thumbnail file, not the full-size image.
                    uploadProfileImage(image.getFileThumbnail());
                }
            }
        });
    }

    /**
     * Encodes the image as JPEG at quality 60, then Base64. Any failure shows the update-failed
     * dialog and sends nothing. The other fields come from the stored account, not from the form,
     * so unsaved form edits are not sent with the photo. Here username is the account name,
     * whereas onSubmit sends the email.
     */
    private void uploadProfileImage(String imagePath) {

        try {
            Bitmap bm = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + imagePath);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            bitmapdata = baos.toByteArray();
            // Base64.DEFAULT breaks the output into lines; the string is sent as the img
            // parameter.
            base64String = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                    local.getNameLocalized("Unable to update profile"), getResources().getString(R.string.ok_button));
            return;
        }

        WSHelper wsHelper = new WSHelper("device_user_details/");
        WSListener wsListener = new WSListenerImpl(getActivity());


        // Re-reads the stored login details so the photo upload carries the latest saved values.
        Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

        String RESIDENTIAL = account.getResidentialCountry();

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
     * Chooser errors are accepted, but the posted task is empty, so nothing is shown to the user.
     */
    @Override
    public void onError(String s) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Only the first chosen image is used, even though the gallery allows picking several.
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
     * Rebuilds the chooser with the last chooserType and filePath. reinitialize gives it back the
     * earlier path so submit can find the captured file.
     */
    private void reinitializeImageChooser() {

        imageChooserManager = new ImageChooserManager(this,
                MyChangiFragment.chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Shows a two-item list: position 0 opens the camera and any other position opens the gallery.
     * Both first check the connection.
     */
    private void showImageChooserDialog() {

        Main.SHOW_BLACK_SCREEN = false;


        String[] selct = {getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, selct);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (!Helpers.checkConnectionAndShowAlert(getActivity()))
                    return;
                if (position == 0) {
                    takePicture();
                } else {
                    chooseImage();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The date is static, so the last picked date is shared by all instances and kept between
     * dialog openings. The dialog belongs to this instance.
     */
    private DatePickerDialog datePickerDialog = null;
    /**
     * month holds Calendar's zero-based month, which the DatePickerDialog constructor and
     * updateDate also use.
     */
    private static int year, month, day;
    private Account account;
    /**
     * Holds the raw date string. It is empty until initData sets it, and the date dialog replaces
     * it with its own unpadded form.
     */
    private String DOB = "";
    private LinearLayout layoutTermNCondition;
    private CheckBox checkConsent;

    /**
     * Seeds the picker with today when DOB is empty. Otherwise it parses the displayed DOB text
     * with "dd MMMM yyyy" in the device locale. If that parse fails, the previous static values
     * are used, which are 0, 0, 0 before any date has been set. The maximum date is today, so
     * future dates cannot be picked.
     */
    public void ShowPopupCalendarAndSetText(Activity activity, final EditText edDOB) {

        Helpers.hideKeyboard(getActivity(), edDOB);
        Calendar calendar = new GregorianCalendar();
        java.text.DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        if (DOB.equalsIgnoreCase("")) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } else {
            try {
                calendar.setTime(dateFormat.parse(edDOB.getText().toString()));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selYear, int selMonth, int selDay) {
                // Signaled when a date is selected.

                AccountUpdateFragment.year = selYear;
                AccountUpdateFragment.month = selMonth;
                AccountUpdateFragment.day = selDay;


                // Builds DOB without zero padding and with the month shifted to one-based: year
                // 2001, month 0, day 5 gives "2001-1-5".
                DOB = AccountUpdateFragment.year + "-" + (AccountUpdateFragment.month + 1) + "-" + AccountUpdateFragment.day;

                Log.d("EvveRiaID", "append dob >> " + DOB);

                String NewDOB = "";
                try {
                    // If the string does not parse, NewDOB stays empty and the DOB box is cleared.
                    Date dt = sdf.parse(DOB);
                    if (LocalizationHelper.isEnglish()) {
                        NewDOB = Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB);
                    } else {
                        NewDOB = newDateFormatZH.format(dt);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                edDOB.setText(NewDOB);

                // Moves this dialog to the picked date so it opens there if shown again.
                datePickerDialog.updateDate(year, month, day);
            }
        };

        datePickerDialog = new DatePickerDialog(activity, onDateSetListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    /**
     * Receives every service result for this screen. A new instance is made for each call, bound
     * to the current activity.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(final Context context) {
            super(context);
        }

        /**
         * Shared by the form submit and the photo upload. Storing the raw response as the login
         * details means later calls to getDeviceUserDetailsJSON, for example in CheckChanges, read
         * the updated account.
         */
        @Override
        public void onDeviceUserDetailsReceived(final String strResponse) {
            super.onDeviceUserDetailsReceived(strResponse);

            HashMap<String, String> m = new HashMap<String, String>();
            m.put("success", "1");
            FlurryHelper.sendFlurryEvent("EvveRia ID Profile Submit Click ", m);

            Prefs.setCommonLoginDetails(strResponse);
            if (myChangiFragment != null)
                myChangiFragment.onResume();

            // Leaves the update screen once the change is saved.
            getFragmentManager().popBackStack();
        }

        /**
         * Logout is a chain. ClearSession leads here, this calls LogoutEvveRiaID, and
         * onLogoutEvveRiaID clears local data. This step runs whatever the clear-session result.
         */
        @Override
        public void onClearSession(String errorMsg, int errorType) {
            super.onClearSession(errorMsg, errorType);
            // The logout call's result arrives in onLogoutEvveRiaID; errors arrive in onWSError,
            // where this endpoint name leads to the logout branch of showErrorDialog.
            WSHelper wsHelper = new WSHelper("EvveRiaID_Logout_Dev");
            wsHelper.LogoutEvveRiaID(new WSListenerImpl(getActivity()), true, LANGUAGE);

        }

        /**
         * Clears local state only when errorMsg is non-null. In order it unregisters the user,
         * clears the login flag, clears the stored account, registers the device again, refreshes
         * the parent, and pops back to the MyChangiFragment entry.
         */
        @Override
        public void onLogoutEvveRiaID(String errorMsg, int errorType) {
            super.onLogoutEvveRiaID(errorMsg, errorType);


            if (errorMsg != null) {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("success", "1");
                FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click", m);

                evdeNorManager.unregisterUserId();
                try {
                    evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
                } catch (ValidationException e) {
                    e.printStackTrace();
                }
                //Logout One Changi ID
                MyChangiFragment.ClearAllAccountDetail(getActivity());
                doDeviceRegistration();

                if (myChangiFragment != null) {
                    myChangiFragment.refresh();
                }

                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    // With flag 0, the entry named MyChangiFragment stays on the stack and only
                    // the entries above it are popped.
                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                }

            }
        }

        /**
         * Registers the device again with the push token and the language saved under "LOCAL",
         * defaulting to "en". This listener receives the reply.
         */
        private void doDeviceRegistration() {
            WSHelper wsHelper = new WSHelper("DEVICEREGISTER");
            wsHelper.deviceRegistration(this, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), "", Prefs.getPrefs().getString("LOCAL", "en"));
        }

        /**
         * Both onWSError overloads pass the raw reason as the response body to showErrorDialog,
         * which picks the message by endpoint.
         */
        @Override
        public void onWSError(String reason, String errorMsg, String errorType, String endpoint) {
            super.onWSError(reason, errorMsg, errorType, endpoint);
            showErrorDialog(reason, endpoint);
        }

        @Override
        public void onWSError(String reason, String endpoint) {
            super.onWSError(reason, endpoint);
            showErrorDialog(reason, endpoint);
        }


    }


    /**
     * Opens NationalityListFragment in the register container. The type value is both its "type"
     * argument and the request code, so onActivityResult gets 1 for nationality or 4 for
     * residential country. The back-stack entry lets Back return to this screen.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener {
        /**
         * Defaults to the nationality picker; the constructor always overrides it.
         */
        int type = 1;

        public ChooseNationalityOrCountry(int i) {
            type = i;
        }

        @Override
        public void onClick(View view) {

            Helpers.hideKeyboard(getActivity(), view);
            NationalityListFragment selectNationality = new NationalityListFragment();
            selectNationality.setTargetFragment(AccountUpdateFragment.this, type);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            selectNationality.setArguments(bundle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frmRegisterContainer, selectNationality);
            transaction.addToBackStack(FRAGMENT_ACCOUNT_DETAIL);
            transaction.commit();
        }
    }

    /**
     * Logs the user out locally first, then starts the ClearSession call that leads into the
     * logout chain in WSListenerImpl. A ValidationException is only logged, and the session is
     * still cleared.
     */
    private class onLogoutClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            } catch (ValidationException e) {
                e.printStackTrace();
            }
            WSHelper wsHelper = new WSHelper("CLEAR_SESSION");
            wsHelper.ClearSession(new WSListenerImpl(getActivity()), true);
        }
    }

    /**
     * When the field loses focus, shows errorMsg on the label if the field is empty and hides the
     * label otherwise. Gaining focus does nothing.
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
            if (hasFocus) {
            } else {
                Log.d("AccountRegister", "onFocusChange reach !!!");
                if(editText.getText().toString().length() > 0){
                    tvErrorMsg.setVisibility(View.GONE);
                }else{
                    tvErrorMsg.setText(errorMsg);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Returns early while the field is empty. So typing can hide the error, but deleting all the
     * text shows nothing until focus leaves and the focus listener runs.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("AccountRegister", "check status >> " + checkStatus(editText));
            if(!checkStatus(editText)) return;

            if(editText.getText().toString().length() > 0){
                tvErrorMsg.setVisibility(View.GONE);
            }else{
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-reads the saved account and compares each form value with it, ignoring case, in a fixed
     * order; it returns true at the first difference. Codes are compared for nationality and
     * country, and gender is "" when neither button is checked. DOB compares raw strings, so
     * "2001-1-5" from the date dialog differs from a stored "2001-01-05".
     */
    private boolean CheckChanges() {

        // Replaces the account field too, so later reads see the stored state as of this check.
        account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

        if (!txtFirstName.getText().toString().equalsIgnoreCase(account.getFirstName())) {
            return true;
        }
        Log.d("CheckChanges", ">>> first name");

        if (!txtLastName.getText().toString().equalsIgnoreCase(account.getLastName())) {
            return true;
        }
        Log.d("CheckChanges", ">>> last name");

        if (!txtEmail.getText().toString().equalsIgnoreCase(account.getEmail())) {
            return true;
        }
        Log.d("CheckChanges", ">>> email");

        if (!NATIONALITY.equalsIgnoreCase(account.getNationality())) {
            return true;
        }
        Log.d("CheckChanges", ">>> nationality");

        if (!RESIDENTIAL.equalsIgnoreCase(account.getResidentialCountry())) {
            return true;
        }
        Log.d("CheckChanges", ">>> country");

        if (!txtPhonenumber.getText().toString().equalsIgnoreCase(account.getPhoneNum())) {
            return true;
        }
        Log.d("CheckChanges", ">>> phone");

        // The stored dial code is stripped the same way initData strips it, so the symbols alone
        // never count as a change.
        if (!edCountryCode.getText().toString().equalsIgnoreCase(RemoveSymbolForCountryCode(account.getCountryCode()))) {
            return true;
        }
        Log.d("CheckChanges", ">>> country code");

        String gender = "";
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == radioMale.getId())
            gender = "male";
        else if (id == radioFemale.getId())
            gender = "female";

        if (!gender.equalsIgnoreCase(account.getGender().toLowerCase())) {
            return true;
        }
        Log.d("CheckChanges", ">>> gender");

        if (!DOB.equalsIgnoreCase(account.getDOB())) {
            return true;
        }
        Log.d("CheckChanges", ">>> DOB");

        if (!edAddress.getText().toString().equalsIgnoreCase(account.getAddress())) {
            return true;
        }
        Log.d("CheckChanges", ">>> address");

        if (!edPostalCode.getText().toString().equalsIgnoreCase(account.getPostalCode())) {
            return true;
        }
        Log.d("CheckChanges", ">>> postal code");

        // Consent is the last field checked; if it matches too, nothing has changed.
        boolean currentChecked = checkConsent.isChecked();
        if (currentChecked != account.getConsent()) {
            return true;
        }


        return false;
    }

    /**
     * Asks before leaving when CheckChanges finds a difference. Yes pops the screen at once and No
     * keeps it. With no changes it pops without asking.
     */
    public void CheckToSaveData() {
        if (CheckChanges()) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());

            alertBox.setTitle("belneVo")
                    .setMessage(local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getFragmentManager().popBackStackImmediate();
                        }
                    }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            AlertDialog alertDialog = alertBox.create();
            alertDialog.show();
        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Posted to the scroll view so it runs after pending layout. It scrolls to the bottom edge of
     * the field's parent, measured in that parent's container.
     */
    private final void focusOnView(final EditText editText) {
        scrollRegister.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) editText.getParent();
                scrollRegister.scrollTo(0, parent.getBottom());
            }
        });
    }

    /**
     * Shows the youcannotleavethisempty string on the label and returns false when the field is
     * empty; otherwise it hides the label and returns true.
     */
    private boolean checkMandatary(EditText editText, TextView tvErrorMsg, String errorMsg) {
        if (editText.getText().toString().length() <= 0) {
            tvErrorMsg.setText(getString(R.string.youcannotleavethisempty));
            tvErrorMsg.setVisibility(View.VISIBLE);
            return false;
        }
        tvErrorMsg.setVisibility(View.GONE);
        return true;
    }

    /**
     * All four checks run before any return, so every empty field shows its label at once. The
     * scroll then goes to the first failure in the order first name, last name, DOB, country: with
     * only last name and DOB empty, it scrolls to last name.
     */
    private boolean checkFormValid() {
        boolean firstNameValid = checkMandatary(txtFirstName, lblFirstName, "");
        boolean lastNameValid = checkMandatary(txtLastName, lblLastName, "");
        boolean dobValid = checkMandatary(edDOB, lblDOB, "Date of Birth is required.");
        boolean countryValid = checkMandatary(edResidentialCountry, lblResidentailCountry, "");
        if (!firstNameValid) {
            focusOnView(txtFirstName);
            return false;
        }
        if (!lastNameValid) {
            focusOnView(txtLastName);
            return false;
        }
        if (!dobValid) {
            focusOnView(edDOB);
            return false;
        }
        if (!countryValid) {
            focusOnView(edResidentialCountry);
            return false;
        }
        return true;
    }


    /**
     * View references filled in addWidgets.
     */
    private EditText txtFirstName, txtLastName, txtEmail;
    private TextView lblFirstName, lblLastName, lblEmail, lblPassword, lblRetypePassword, lblDOB, lblPhonenumber,
            lblResidentailCountry, lblTerms, lblAddress;
    private TextView lblCountyCode;
    private RadioGroup radioGroup;
    private RadioButton radioMale, radioFemale;
    private EditText txtNationality, edResidentialCountry, edCountryCode, txtPhonenumber, edDOB;
    private EditText edAddress, edPostalCode;
    private ScrollView scrollRegister;

    /**
     * These hold codes, while txtNationality and edResidentialCountry show names. Submit and
     * CheckChanges use the codes.
     */
    private String NATIONALITY = "";
    private String RESIDENTIAL = "";
    /**
     * Set in onCreateView from the current language.
     */
    private String LANGUAGE = "en";

    private Context context;
    private ImageLoader imageLoader;
    private IShopChangiAlertsHandler ishopHandler;
    private ImageView imgProfile;
    /**
     * Kept between choosing and the result so onActivityResult can pass the result on, or rebuild
     * the manager from filePath.
     */
    private ImageChooserManager imageChooserManager;
    private String filePath;
    private byte[] bitmapdata;
    private String base64String;
    /**
     * Uses an English locale, so parsing and formatting DOB do not depend on the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
    /**
     * Formats DOB for display when the app language is not English.
     */
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年m月d日", Locale.US);
}
