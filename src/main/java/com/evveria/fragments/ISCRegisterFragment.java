/*
 * A registration screen with two flows, chosen in onCreateView by whether
 * MyChangiFragment.isCommonLogined() returns 1. When already logged in, the fields are prefilled
 * from the stored account, a title is required, and submit sends only the registerIShopChangi
 * request. Otherwise the user also enters a password, and submit first creates an account through
 * evveRiaIDRegister, logs in with it, and only then sends the shop registration. Each web call
 * gets a WSListenerImpl whose callbacks start the next request, so register, login, shop register,
 * link check and transaction fetch run strictly in that order. Failures from any step arrive in
 * onWSError and are routed by request tag in showErrorDialog.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.galterio.cagapp.R;
import com.loopj.android.http.RequestParams;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FixedHoloDatePickerDialog;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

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
 * Most state lives in fields that the nested listener classes read and write directly. These
 * include the flow flag, the remote email result, the chosen country code, the English title, the
 * DOB string and the saved failure payload, so the listeners depend on the fragment's current
 * field values rather than on their own copies.
 */
public class ISCRegisterFragment extends RootFragment {
    /**
     * Same value as Activity.RESULT_OK. onActivityResult returns early for any other result code,
     * so a cancelled country pick leaves RESIDENTIAL and the country field unchanged.
     */
    private static final int RESULT_OK = -1;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvFirstName)
    TextView tvFirstName;
    @BindView(R.id.tvLastName)
    TextView tvLastName;
    @BindView(R.id.tvDOB)
    TextView tvDOB;
    @BindView(R.id.edTitle)
    EditText edTitle;
    @BindView(R.id.edFirsName)
    EditText edFirstName;
    @BindView(R.id.edLastName)
    EditText edLastName;
    @BindView(R.id.edDOB)
    EditText edDOB;
    @BindView(R.id.tvResidentialCountry)
    TextView tvResidentialCountry;
    @BindView(R.id.tvTerms)
    TextView tvTerms;
    @BindView(R.id.edResidentialCountry)
    EditText edResidentialCountry;
    @BindView(R.id.radioMale)
    RadioButton radioMale;
    @BindView(R.id.radioFemale)
    RadioButton radioFemale;
    @BindView(R.id.radioGroupGender)
    RadioGroup radioGroupGender;
    @BindView(R.id.tvEmailAddress)
    TextView tvEmailAddress;
    @BindView(R.id.edEmailAddress)
    EditText edEmailAddress;
    /**
     * Holds the country value used for the requests, not the displayed name. It comes from the
     * account in initData or from the "value" extra in onActivityResult, while the field itself
     * shows the mapped or localized name.
     */
    private String RESIDENTIAL = "";
    /**
     * English title taken from the English resource array at the index the user picked. It is sent
     * as "title" in CreateJSONObjToRegister, while edTitle shows the localized text at the same
     * index.
     */
    private String strTitle = "";
    private String LANGUAGE = "en";
    private String CHECK_LINK = "CheckLinkSite";
    @BindView(R.id.edPassword)
    EditText edPassword;
    @BindView(R.id.edConfirmPassword)
    EditText edConfirmPassword;
    @BindView(R.id.tvPassword)
    TextView tvPassword;
    /**
     * Set once in onCreateView. It decides which listeners are attached, which fields
     * checkFormValid requires, which submit path runs and how success and failure dialogs behave.
     */
    private boolean isOCID_LOGINED = false;
    @BindView(R.id.tvConfirmPassword)
    TextView tvConfirmPassword;
    @BindView(R.id.layoutPassword)
    LinearLayout layoutPassword;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    @BindView(R.id.layoutTitle)
    LinearLayout layoutTitle;
    private boolean isValidMember = false;
    /**
     * Becomes true only when the check_email/ request fails with "Email not found.". A successful
     * check response or any edit to a well-formed email sets it back to false, and checkFormValid
     * requires it only in the not-logged-in flow.
     */
    private boolean isValidEmail = false;
    private String REGISTER_ISC = "RegisterISC";
    /**
     * The shop registration payload with the password removed, filled in onLoginEvveRiaID.
     * BackToMyChangiPageAndShowAlert stores it in Prefs when the shop registration fails after the
     * account was created.
     */
    private String REG_POST_JSON = "";
    private Account acc;
    /**
     * Used to parse DOB strings in the "mm/dd/yyyy" form that initData and the date picker produce
     * before they are reformatted for display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy", Locale.ENGLISH);
    /**
     * Formats the parsed DOB for display whenever LocalizationHelper.isEnglish() is false, both in
     * initData and in the date picker callback.
     */
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy\u5e74m\u6708d\u65e5", Locale.US);
    private EvdeNorManager evdeNorManager;
    private ISCRegisterFragment selfFragment;
    private MyChangiFragment myChangiFragment;
    /**
     * Assigned only on the logged-in submit path. onCheckLinkSite passes it to the transaction
     * request, and that branch is reached only when isOCID_LOGINED is true.
     */
    private WSListenerImpl impl;
    @BindView(R.id.lblTopbar)
    TextView lblTopbar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Filled lazily in getCRECard from the registered push token the first time it is empty, then
     * reused for later calls.
     */
    private String device_id = "";
    private int AGE = 0;
    /**
     * Date of birth as text in month/day/year order, without padding when it comes from the
     * picker. It is empty until initData or the picker sets it, and ShowPopupCalendarAndSetText
     * uses that emptiness to start the picker on today's date.
     */
    private String DOB = "";
    private DatePickerDialog datePickerDialog;
    /**
     * The last date shown or picked in the dialog. The month is zero-based as the Calendar and
     * DatePicker APIs use it, and these values seed the next dialog on most API levels.
     */
    private int year;
    private int month;
    private int day;


    /**
     * Fragments must be built through this factory so that myChangiFragment is set. That reference
     * may still be null, and every use of it below checks for null before resuming or refreshing
     * the parent screen.
     */
    public static ISCRegisterFragment newInstance(MyChangiFragment myChangiFragment) {
        ISCRegisterFragment mFragment = new ISCRegisterFragment();
        mFragment.selfFragment = mFragment;
        mFragment.myChangiFragment = myChangiFragment;
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before a login callback arrives, because doDeviceRegistration
        // uses it to register or unregister the user id.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_isc_register, container, false);
        ButterKnife.bind(this, view);
        MyChangiFragment.isBackCheck = true;

        // LANGUAGE is passed to each account, login, email-check and link request made here. The
        // shop payload and the transaction request use their own "en-US" or "zh-CN" values
        // instead.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }

        // Only a return value of exactly 1 counts as logged in; any other value selects the
        // account-creation flow.
        if (MyChangiFragment.isCommonLogined() == 1) {
            isOCID_LOGINED = true;
        } else {
            isOCID_LOGINED = false;
        }

        //topbar
        lblTopbar.setText(getString(R.string.Registration));
        // Request code 4 travels through setTargetFragment to the picker and comes back in
        // onActivityResult, which only handles requestCode 4.
        edResidentialCountry.setOnClickListener(new ChooseNationalityOrCountry(4));
        edDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupCalendarAndSetText(getActivity(), edDOB);
            }
        });

        btnSubmit.setOnClickListener(new OnSubmitClick());
        // The stored account is read here so that initData can prefill the form in the logged-in
        // flow.
        acc = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        setClickableText(tvTerms);
        // The text watchers and focus listeners share the same field, label and message triples.
        // The email message is passed unlocalized, while the others go through
        // local.getNameLocalized.
        edTitle.addTextChangedListener(new onTextChangedListener(edTitle, tvTitle, local.getNameLocalized("Please choose your salutation.")));
        edFirstName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edFirstName, tvFirstName, local.getNameLocalized("Please type in your first name.")));
        edFirstName.addTextChangedListener(new onTextChangedListener(edFirstName, tvFirstName, local.getNameLocalized("Please type in your first name.")));
        edLastName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edLastName, tvLastName, local.getNameLocalized("Please type in your last name.")));
        edLastName.addTextChangedListener(new onTextChangedListener(edLastName, tvLastName, local.getNameLocalized("Please type in your last name.")));
        edEmailAddress.setOnFocusChangeListener(new onEditTextFocusChangedListener(edEmailAddress, tvEmailAddress, "Please type in your email"));
        edEmailAddress.addTextChangedListener(new onTextChangedListener(edEmailAddress, tvEmailAddress, "Please type in your email"));
        edDOB.addTextChangedListener(new onTextChangedListener(edDOB, tvDOB, local.getNameLocalized("Date of Birth is required.")));
        edResidentialCountry.addTextChangedListener(new onTextChangedListener(edResidentialCountry, tvResidentialCountry, local.getNameLocalized("Please choose your residential country/territory.")));

        // Password watchers are attached only when the user must create a password, because only
        // that flow sends one.
        if (!isOCID_LOGINED) {
            edPassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPassword, tvPassword, getResources().getString(R.string.youcannotleavethisempty)));
            edPassword.addTextChangedListener(new onTextChangedListener(edPassword, tvPassword, getResources().getString(R.string.youcannotleavethisempty)));
            edConfirmPassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edConfirmPassword, tvConfirmPassword, getResources().getString(R.string.youcannotleavethisempty)));
            edConfirmPassword.addTextChangedListener(new onTextChangedListener(edConfirmPassword, tvConfirmPassword, getResources().getString(R.string.youcannotleavethisempty)));
        }

        // In the logged-in flow the title row is shown with its chooser, and initData prefills and
        // locks the email and DOB fields. In the other flow the title row is hidden and the
        // password block is shown, and checkFormValid only requires a title when isOCID_LOGINED is
        // true.
        if (isOCID_LOGINED) {
            layoutTitle.setVisibility(View.VISIBLE);
            edTitle.setOnClickListener(new TypeChoose(view, getResources().getStringArray(R.array.arrCR_Title), "1"));
            initData();


        } else {
            layoutTitle.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.VISIBLE);
        }

        // Returning true on ACTION_DOWN consumes the down event, so a tap on the background hides
        // the keyboard and the view's own touch handling does not see that event. Every other
        // action returns false and passes through normally.
        view.findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Helpers.hideKeyboard(getActivity(), v);
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.layoutISCReg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Helpers.hideKeyboard(getActivity(), v);
                    return true;
                }
                return false;
            }
        });
        return view;

    }

    /**
     * Sets the confirm label as a side effect and returns whether the confirm field is non-empty
     * and exactly equal to the password. An empty field shows the "cannot leave empty" text, and a
     * mismatch shows the localized mismatch text.
     */
    private boolean isValidConfirmPassword() {
        if (edConfirmPassword.getText().toString().length() <= 0) {
            tvConfirmPassword.setText(getString(R.string.youcannotleavethisempty));
            tvConfirmPassword.setVisibility(View.VISIBLE);
            return false;
        } else {
            if (!edPassword.getText().toString().equals(edConfirmPassword.getText().toString())) {
                Log.d("isValidConfirmPassword", "Password does not match.");
                tvConfirmPassword.setText(local.getNameLocalized("Password does not match."));
                tvConfirmPassword.setVisibility(View.VISIBLE);
                return false;
            } else {
                tvConfirmPassword.setVisibility(View.GONE);
                return true;
            }
        }
    }


    /**
     * Revalidates its field after each edit, but only when checkStatus says the field is currently
     * acceptable. In practice typing mostly clears or refreshes labels, while errors for empty
     * required fields come from focus loss or submit.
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
            // NOT USED
        }

        /**
         * The same instance type serves every field, so the branch is chosen by the view id of the
         * field it was created for, not by which field fired.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("AccountRegister", "check status >> " + checkStatus(editText));
            if (!checkStatus(editText))
                return;

            // Any accepted change to the email clears the remote result. The user therefore has to
            // leave the field again, which starts checkValidEmail, before the form can pass in the
            // not-logged-in flow.
            if (editText.getId() == R.id.edEmailAddress) {//validate an email address
                isValidEmail = false;
                Helpers.validEmailField(edEmailAddress, tvEmailAddress, getActivity(), local, errorMsg);
            } else if (editText.getId() == R.id.edPassword) {
                // The confirm field is rechecked only when it already has text, so editing the
                // password does not show an "empty" error under a confirm field the user has not
                // reached.
                Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
                if (edConfirmPassword.getText().toString().length() > 0) {
                    isValidConfirmPassword();
                }
            } else if (editText.getId() == R.id.edConfirmPassword) {
                isValidConfirmPassword();
            } else {
                if (editText.getText().toString().length() <= 0) {
                    tvErrorMsg.setText(errorMsg);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else
                    tvErrorMsg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Decides whether afterTextChanged should act. The email must be non-empty and well formed,
     * the password must pass Helpers.isValidPasswordFormat, the confirm must be non-empty and
     * equal to the password ignoring case, and any other field must be non-empty.
     */
    private boolean checkStatus(EditText editText) {
        if (editText.getId() == R.id.edEmailAddress) {
            if (edEmailAddress.getText().toString().equalsIgnoreCase(""))
                return false;
            else if (edEmailAddress.getText().toString().length() > 0) {
                if (Helpers.isValidEmail(edEmailAddress.getText().toString()))
                    return true;
                else
                    return false;
            } else return true;
        } else if (editText.getId() == R.id.edPassword) {
            if (Helpers.isValidPasswordFormat(edPassword.getText().toString(), getActivity(), local, edPassword, tvPassword))
                return true;
            else
                return false;
        } else if (editText.getId() == R.id.edConfirmPassword) {
            if (edConfirmPassword.getText().toString().length() <= 0) {
                return false;
            } else {
                if (!edPassword.getText().toString().equalsIgnoreCase(edConfirmPassword.getText().toString()))
                    return false;
                else
                    return true;
            }
        } else if (editText.getText().toString().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Validates a field when it loses focus. That is where empty-field errors appear while typing,
     * and where the remote email check starts.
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
                if (editText.getId() == R.id.edEmailAddress) {
                    // The remote check runs only after the local email validation passes. Its
                    // outcome arrives later in onCheckEmailExist on success, or in showErrorDialog
                    // with tag "check_email/" on failure.
                    if (Helpers.validEmailField(edEmailAddress, tvEmailAddress, getActivity(), local, errorMsg)) {
                        checkValidEmail();
                    }
                    return;
                } else if (editText.getId() == R.id.edPassword) {
                    Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
                    return;
                } else if (editText.getId() == R.id.edConfirmPassword) {
                    isValidConfirmPassword();
                    return;
                }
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
     * Posting to the scroll view defers the scroll until the pending layout pass has run. It then
     * scrolls to the bottom edge of the field's parent, measured in that parent's own container,
     * so the field's row is brought into view.
     */
    private final void focusOnView(final EditText editText) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View tmpView = (View) editText.getParent();
                scrollView.scrollTo(0, tmpView.getBottom());
            }
        });
    }

    /**
     * Returns true when the field is filled and updates its label either way. The email is handed
     * entirely to Helpers.validEmailField, which does its own label handling and message.
     */
    private boolean checkMandatary(EditText editText, TextView tvErrorMsg, String errorMsg) {
        boolean flag = true;
        if (editText.getId() == R.id.edEmailAddress) {
            return Helpers.validEmailField(edEmailAddress, tvEmailAddress, getActivity(), local, errorMsg);
        }
        if (editText.getText().toString().length() <= 0) {
            tvErrorMsg.setText(errorMsg);
            tvErrorMsg.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            tvErrorMsg.setVisibility(View.GONE);
        }
        return flag;
    }

    /**
     * Each check is evaluated before any decision, so every error label is refreshed on one
     * submit. Only the first failing field, in the order of the branches below, gets scrolled to
     * and decides the false result.
     */
    private boolean checkFormValid() {
        boolean isMandatary1 = checkMandatary(edTitle, tvTitle, local.getNameLocalized("Please choose your salutation."));
        boolean isMandatary2 = checkMandatary(edFirstName, tvFirstName, local.getNameLocalized("Please type in your first name."));
        boolean isMandatary3 = checkMandatary(edLastName, tvLastName, local.getNameLocalized("Please type in your last name."));
        boolean isMandatary4 = checkMandatary(edDOB, tvDOB, local.getNameLocalized("Date of Birth is required."));
        boolean isMandatary5 = checkMandatary(edResidentialCountry, tvResidentialCountry, local.getNameLocalized("Please choose your residential country/territory."));
        boolean emailFlag = checkMandatary(edEmailAddress, tvEmailAddress, local.getNameLocalized("Please type in your email"));
        // Both password results are computed in either flow, but they are consulted only inside
        // the not-logged-in branch.
        boolean passwordFlag = Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
        boolean confirmpasswordFlag = isValidConfirmPassword();
        if (isOCID_LOGINED && !isMandatary1) {
            focusOnView(edTitle);
            return isMandatary1;
        } else if (!isMandatary2) {
            focusOnView(edFirstName);
            return false;
        } else if (!isMandatary3) {
            focusOnView(edLastName);
            return false;
        } else if (!emailFlag) {
            focusOnView(edEmailAddress);
            return false;
        } else if (!isOCID_LOGINED) {
            // The format can be valid while the remote check has not yet reported the address as
            // free. If no message is showing yet, a generic validation-failed text is put in place
            // so the label is never blank.
            if (!isValidEmail) {
                if (tvEmailAddress.getText().toString().equals("")) {
                    tvEmailAddress.setText(local.getNameLocalized("Validation fail. Please try again."));
                }
                tvEmailAddress.setVisibility(View.VISIBLE);
                focusOnView(edEmailAddress);
                return false;
            } else if (!passwordFlag) {
                focusOnView(edPassword);
                return false;
            } else if (!confirmpasswordFlag) {
                focusOnView(edConfirmPassword);
                return false;
            }
        }
        // DOB and country are checked after the account-specific checks, so their errors are
        // scrolled to only when everything above them passed.
        if (!isMandatary4) {
            focusOnView(edDOB);
            return false;
        }
        if (!isMandatary5) {
            focusOnView(edResidentialCountry);
            return false;
        }
        Log.d("EvveRiaID", "Age >> " + AGE);
        return true;
    }

    /**
     * Prefills the form from acc for the logged-in flow and disables the email and DOB fields.
     * Because disabled views receive no clicks, the date picker cannot be opened here and the
     * stored DOB cannot be edited.
     */
    private void initData() {
        edEmailAddress.setTextColor(getActivity().getResources().getColor(R.color.register_lbl_color));
        edEmailAddress.setEnabled(false);
        edEmailAddress.setText(acc.getEmail());
        edFirstName.setText(acc.getFirstName());
        edLastName.setText(acc.getLastName());
        DOB = acc.getDOB();
        // The account stores the date with the year first. It is converted to the month-first form
        // that sdf, RegisterAccount and CreateJSONObjToRegister expect from DOB.
        DOB = Helpers.phyoFormateDateFromstring("yyyy-mm-dd", "mm/dd/yyyy", DOB);
        Date date;
        String formattedDate = "";
        try {
            date = sdf.parse(DOB);
            if (LocalizationHelper.isEnglish())
                formattedDate = Helpers.formatttedStringForDOB("mm/dd/yyyy", DOB);
            else
                formattedDate = newDateFormatZH.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AGE = Helpers.getAGE();

        edDOB.setTextColor(getActivity().getResources().getColor(R.color.register_lbl_color));
        edDOB.setEnabled(false);
        edDOB.setText(formattedDate);
        RESIDENTIAL = acc.getResidentialCountry();
        // If the country lookup throws, this string keeps the raw stored value and is shown
        // instead of a name. An empty value leaves the field untouched.
        String residential2Country = "" + RESIDENTIAL;
        try {
            residential2Country = MyChangiFragment.mapCountry.get(RESIDENTIAL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!residential2Country.equalsIgnoreCase(""))
            edResidentialCountry.setText(residential2Country);
    }


    /**
     * Creates the account for the not-logged-in flow. Its response goes to
     * evveRiaIDRegisterReceived, which starts the login that leads on to the shop registration.
     */
    private void RegisterAccount() {
        String dob = "";
        // DOB is turned back into the year-first form for this request only; the field itself
        // keeps the month-first form.
        dob = Helpers.phyoFormateDateFromstring("mm/dd/yyyy", "yyyy-mm-dd", DOB);
        // This local copy shadows the field and drops every "CC" substring, so "CCXY" would be
        // sent as "XY". The field keeps its original value for the shop payload and for
        // CheckChanges.
        String RESIDENTIAL = this.RESIDENTIAL.replace("CC", "");
        WSHelper helper = new WSHelper("user/");
        WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
        RequestParams params = new RequestParams();
        try {

            params.put("username", edEmailAddress.getText().toString());
            params.put("password", edPassword.getText().toString());
            params.put("first_name", edFirstName.getText().toString());
            params.put("last_name", edLastName.getText().toString());
            params.put("nationality", "");
            // When neither radio button is checked the gender stays "Male".
            int id = radioGroupGender.getCheckedRadioButtonId();
            String gender = "Male";
            if (id == radioMale.getId()) {
                gender = "Male";
            } else if (id == radioFemale.getId()) {
                gender = "Female";
            }
            params.put("gender", gender);
            params.put("img", "");

            params.put("dob", dob);
            params.put("residential_country", RESIDENTIAL);
            params.put("postal_code", "");
            params.put("address", "");
            params.put("country_code", "");
            params.put("phone_num", "");
            params.put("created_from", "belnevo_app");//fixed value
            // Fixed flags and empty values are always sent for the optional profile fields,
            // whatever the user entered.
            params.put("active_user", false);
            params.put("consent", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.d("formattedDOBToPost", "formattedDOBToPost >> " + dob);
        Log.e("EvveRiaID", "Register OCID acc");
        helper.evveRiaIDRegister(listenerImpl, params, LANGUAGE);
    }

    /**
     * The tag CHECK_LINK makes showErrorDialog treat a failure of this request as a completed
     * registration rather than an error.
     */
    private void linkedCRAcc(String email) {
        WSHelper helper = new WSHelper(CHECK_LINK);
        WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
        helper.callCheckLinedSite(listenerImpl, email, "email", LANGUAGE);
    }

    /**
     * The tag "check_email/" is what showErrorDialog compares against before accepting an "Email
     * not found." error as proof the address is free.
     */
    private void checkValidEmail() {
        WSHelper helper = new WSHelper("check_email/");
        WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
        helper.CheckEmailExist(listenerImpl, false, edEmailAddress.getText().toString(), LANGUAGE);
    }

    /**
     * The push token and the platform device id are both resolved lazily.
     * MyChangiFragment.ANDROID_ID is preferred, and Settings.Secure.ANDROID_ID is read only when
     * that value is empty.
     */
    private void getCRECard() {
        if(device_id.equalsIgnoreCase("")){
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        }
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
        String android_id = MyChangiFragment.ANDROID_ID;
        if (android_id.equals("")) {
            android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        helper.getCRECard(listenerImpl, true, device_id, Prefs.getUserID(), "", "", android_id);
    }


    /**
     * Reports the outcome of the combined account and shop registration flow. sendFlurryEvent
     * below reports the shop submit alone and also includes the email.
     */
    private void sentOCID_ISCRegisterlurryEvent(boolean isSuccess) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("success", isSuccess ? "1" : "0");
        FlurryHelper.sendFlurryEvent("OCID Register and ISC Register Submit Click", param);
    }

    private void sendFlurryEvent(boolean isSuccess) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", edEmailAddress.getText().toString());
        param.put("success", isSuccess ? "1" : "0");
        FlurryHelper.sendFlurryEvent("iShopChangi Register Submit click", param);
    }

    /**
     * Receives every web response started here. The callbacks pass themselves, or a fresh
     * instance, to the next request, which is what makes the registration steps run one after
     * another.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context c) {
            super(c);
        }


        @Override
        public void evveRiaIDRegisterReceived(String response) {
            super.evveRiaIDRegisterReceived(response);
            if (!response.equalsIgnoreCase("")) {
                Log.d("EvveRiaID", "OCID Register received str >>" + response);
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("success", "1");
                FlurryHelper.sendFlurryEvent("EvveRia ID Register Submit Click", param);
                WSHelper helper = new WSHelper("EvveRiaID_Login");
                helper.LoginEvveRiaID(this, edEmailAddress.getText().toString(), edPassword.getText().toString(), LANGUAGE);

            }
        }

        @Override
        public void onLoginEvveRiaID(String ocid_str, int responseCode) {
            super.onLoginEvveRiaID(ocid_str, responseCode);
            Prefs.setCommonLoginDetails(ocid_str);
            try {
                AccountDataHandler db = new AccountDataHandler(getActivity());
                if (db.getAccountCount() > 0) {
                    db.deleteAccount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Prefs.setMyChangiOldAccData("");

            Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            getCRECard();
            doDeviceRegistration(account);
            JSONObject object = CreateJSONObjToRegister(account);
            // Kept, without the password, so that BackToMyChangiPageAndShowAlert can save it.
            try {
                // Reparsing the serialized object gives a separate copy, so removing "password"
                // here does not change the object sent below.
                JSONObject failObject = new JSONObject(object.toString());
                failObject.remove("password");
                REG_POST_JSON = failObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WSHelper helper = new WSHelper(REGISTER_ISC);
            // The result of this request comes back to onRegisterIShopChangi on this same listener
            // instance.
            helper.registerIShopChangi(this, object);

        }

        @Override
        public void onRegisterIShopChangi(String response, int responseCode) {
            super.onRegisterIShopChangi(response, responseCode);
            sendFlurryEvent(true);
            final String email = edEmailAddress.getText().toString();
            Log.d("evveRiaID", "check email : " + email);
            linkedCRAcc(email);

        }

        @Override
        public void onCheckLinkSite(String response, int responseCode) {
            super.onCheckLinkSite(response, responseCode);
            if (response != null) {
                Log.d("EvveRiaID", "Account is successfully linked.");
                Prefs.setPrefsIshopAccount(edEmailAddress.getText().toString());
                if (!isOCID_LOGINED) {
                    if (myChangiFragment != null)
                        myChangiFragment.onResume();
                    // Passing flag 0 pops the entries above the one named "MyChangiFragment" and
                    // leaves that entry itself on the stack.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack("MyChangiFragment", 0);
                    }
                    sentOCID_ISCRegisterlurryEvent(true);
                    Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID."), getString(R.string.ok_button));
                } else {
                    WSHelper helper = new WSHelper("ishopchangi-transaction-api/?");
                    String lang = "en-US";
                    if (LocalizationHelper.isEnglish()) {
                        lang = "en-US";
                    } else {
                        lang = "zh-CN";
                    }
                    helper.getISCTransaction(impl, true, lang, 1);
                }

            }
        }

        @Override
        public void onGetPurchasedData(String responseObject) {
            super.onGetPurchasedData(responseObject);
            Log.d("EvveRiaID", "----> " + responseObject.toString());
            Prefs.setPrefIshopLastlogin(edEmailAddress.getText().toString());
            Prefs.setiShopOfflineData(responseObject);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));

            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your iShopChangi registration is successful."), getResources().getString(R.string.ok_button));
            // The pop is asked for before the replace transaction is built, and the replacement
            // targets the detailiShop container.
            getFragmentManager().popBackStack();
            int totalCount = 0;
            try {
                JSONObject responseJsonObject = new JSONObject(responseObject);
                if (responseJsonObject.has("total_count")) {
                    totalCount = responseJsonObject.getInt("total_count");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IShopChangiLogginedFragemnt iShopChangiLogginedFragemnt = new IShopChangiLogginedFragemnt();
            Bundle bundle = new Bundle();
            bundle.putString("DATA", responseObject);
            bundle.putBoolean("isISCOldFlow", false);
            bundle.putInt("TotalCount", totalCount);
            iShopChangiLogginedFragemnt.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.detailiShop, iShopChangiLogginedFragemnt);
            fragmentTransaction.commit();
        }

        @Override
        public void onCheckEmailExist(String response) {
            super.onCheckEmailExist(response);
            Log.d("onCheckEmailExist", ">> " + response.toString());
            isValidEmail = false;
            tvEmailAddress.setText(local.getNameLocalized("Unable to validate. Please use an alternative e-mail address."));
            tvEmailAddress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWSError(final String errorMessage, final String tag) {
            super.onWSError(errorMessage, tag);
            if (!isOCID_LOGINED) {
                sentOCID_ISCRegisterlurryEvent(false);
            }
            showErrorDialog(errorMessage, tag);
        }

        @Override
        public void onWSError(final String errorMessage, final String errorCode, final String returnType, final String tag) {
            super.onWSError(errorMessage, errorCode, returnType, tag);
            if (!isOCID_LOGINED) {
                sentOCID_ISCRegisterlurryEvent(false);
            }
            showErrorDialog(errorMessage, tag);
        }

        /**
         * Registers or unregisters the user id with the manager depending on whether the account
         * has a name, and sets the login flag to match. A device registration request is always
         * sent, with an empty uid when there is no name.
         */
        private void doDeviceRegistration(Account account) {
            String uid = "";
            try {
                if (account == null || account.getName() == null) {
                    evdeNorManager.unregisterUserId();
                    evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
                } else {
                    uid = account.getName();
                    evdeNorManager.registerUserId(account.getEmail());
                    evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
                }
            } catch (ValidationException e) {
                e.printStackTrace();
            }
            WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
            WSHelper helper = new WSHelper("DEVICEREGISTER");
            helper.deviceRegistration(listenerImpl, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), uid, Prefs.getPrefs().getString("LOCAL", "en"));
        }


    }


    /**
     * Routes a web error by its request tag. Link-check and transaction failures happen after the
     * shop registration already succeeded, so they return to the parent screen and show the
     * success message instead of an error.
     */
    private void showErrorDialog(String errorObject, String tag) {
        if (tag.equalsIgnoreCase("ishopchangi-transaction-api/?") || tag.equalsIgnoreCase(CHECK_LINK)) {
            if (myChangiFragment != null)
                myChangiFragment.refresh();
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }

            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your iShopChangi registration is successful."), getResources().getString(R.string.ok_button));
        } else {
            // client register
            String strError = "";
            try {
                if (errorObject != null) {
                    JSONObject ErrorObj = new JSONObject(errorObject);
                    // org.json's getString returns an array value as its JSON text. For
                    // {"detail":["a","b"]} strError first becomes ["a","b"], and the loop below
                    // leaves it as "b", the last element.
                    strError = ErrorObj.getString("detail");
                    if (strError != null && strError.length() > 0) {
                        if (strError.trim().startsWith("[") && strError.trim().endsWith("]")) {
                            JSONArray errors = ErrorObj.getJSONArray("detail");
                            for (int i = 0; i < errors.length(); i++) {
                                strError = errors.get(i).toString();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strAlertMessage = "An error has occured. Please try again.";
            // Shop registration errors are matched on exact server texts. "unexpected error" and
            // any unmatched text send the user back with an alert, and the two email messages and
            // the member-exists message only show a dialog.
            if (tag.equalsIgnoreCase(REGISTER_ISC)) {
                sendFlurryEvent(false);
                switch (strError) {
                    case "unexpected error":
                        strAlertMessage = "Unable to register.";
                        BackToMyChangiPageAndShowAlert(strAlertMessage);
                        break;
                    case "The email address you have entered is already in use":
                    case "The email address you have entered is already in use.":
                        strAlertMessage = "The email address you have entered has already been used. Please use an alternative email address.";
                        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(strAlertMessage), getResources().getString(R.string.ok_button));
                        break;
                    case "MEMBER ALREADY EXISTS":
                        strAlertMessage = "This account already exists. Please log in to continue.";
                        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(strAlertMessage), getResources().getString(R.string.ok_button));
                        break;
                    default:
                        BackToMyChangiPageAndShowAlert(strAlertMessage);
                        break;
                }
                Log.d("EvveRiaID", "message >>> " + strAlertMessage);
            } else {
                switch (strError) {
                    case "The email address you have entered is already in use":
                        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("The email address you have entered has already been used. Please use an alternative email address."), getResources().getString(R.string.ok_button));
                        break;
                    // For the email check this error is the success case: the address is not
                    // registered, so it is marked valid and its label text is cleared.
                    case "Email not found.":
                        try {
                            if (tag.equals("check_email/")) {
                                isValidEmail = true;
                                tvEmailAddress.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Any other message for the remaining tags is shown through the standard
                        // error dialog.
                        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), strError, null, getFragmentManager());
                        return;
                }
            }
        }
    }

    /**
     * In the account-creation flow the account already exists, so the alert is appended to the
     * activation notice and the password-free payload is saved in Prefs. Logged-in users only see
     * the alert.
     */
    private void BackToMyChangiPageAndShowAlert(String alertMessage) {
        if (!isOCID_LOGINED) {

            if (myChangiFragment != null)
                myChangiFragment.onResume();
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }

            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID.") + "\n" + local.getNameLocalized(alertMessage), getString(R.string.ok_button));
            Prefs.setISCRegisterPostFailJSON(REG_POST_JSON);//If not logged-in, set this
        } else {
            Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(alertMessage), getResources().getString(R.string.ok_button));
        }
    }

    /**
     * Shows a list of localized titles. The titles field initializer is replaced by the
     * constructor argument, and only type "1" writes a selection back to the form.
     */
    private class TypeChoose implements View.OnClickListener {
        private String[] titles = getResources().getStringArray(R.array.arrCR_Title);
        private String type = "";
        private View rootView;

        public TypeChoose(View view, String[] titless, String types) {
            this.titles = titless;
            this.type = types;
            this.rootView = view;
        }

        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.PleaseSelect))
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int witch) {
                            if (type.equals("1")) {
                                // The same index is read from the English resources so that
                                // strTitle holds the English title even when a localized one is
                                // shown.
                                String[] strArray = local.getResourceEng().getStringArray(R.array.arrCR_Title);
                                strTitle = strArray[witch];
                                edTitle.setText(titles[witch]);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Opens the country list with this fragment as target and the type as request code. The result
     * returns through onActivityResult, and the picker can be left through the back stack entry
     * added here.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener {
        int type = 1;

        public ChooseNationalityOrCountry(int types) {
            this.type = types;
        }

        @Override
        public void onClick(View v) {

            Helpers.hideKeyboard(getActivity(), v);

            // Create new fragment and transaction
            NationalityListFragment newFragment = new NationalityListFragment();
            newFragment.setTargetFragment(ISCRegisterFragment.this, type);
            Bundle mBundle = new Bundle();
            mBundle.putInt("type", type);
            newFragment.setArguments(mBundle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            transaction.replace(R.id.frmRegisterISC, newFragment);
            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commit();
        }

    }

    /**
     * Accepts only results for request code 4 that have the OK result code. It stores the "value"
     * extra as the country used in requests and shows the name read under the localized "name"
     * key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Register", "register onActivity Result = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // See which request we're responding to
        // Make sure the request was successful


            if (resultCode != RESULT_OK)
                return;

            if (requestCode == 4) {
                String selectedVal = data.getStringExtra("value");
                String selectedText_nationality = data.getStringExtra(local.getKeyLocalized("name"));
                String strCountryCode = data.getStringExtra("code");
                Log.d("RESIDENTIAL_TYPE", "value >> " + selectedVal);
                RESIDENTIAL = selectedVal;
                edResidentialCountry.setText(selectedText_nationality);
            }
        }


        /**
         * Seeds the picker from today when DOB is empty. Otherwise it parses the field text with
         * the "dd MMMM yyyy" pattern in the device locale, and if that parse fails the previous
         * year, month and day fields are kept, which start at 0.
         */
        public void ShowPopupCalendarAndSetText ( final Activity activity, final EditText edDOB){
            Helpers.hideKeyboard(getActivity(), edDOB);

            // initialize the date picker dialog
            final Calendar calendar = new GregorianCalendar();

            DateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

            if (DOB.equalsIgnoreCase("")) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                this.year = year;
                this.month = month;
                this.day = day;
            } else {
                try {
                    calendar.setTime(format.parse(edDOB.getText().toString()));
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    this.year = year;
                    this.month = month;
                    this.day = day;

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                      int selectedDay) {
                    year = selectedYear;
                    month = selectedMonth;
                    day = selectedDay;

                    //calculate age
                    AGE = Helpers.getAge(year, month, day);

                    Log.d("EvveRiaID", "AGE >>> " + AGE);
                    if (AGE < 0) {
                        Helpers.showDialogAlertWithLocalize(getActivity(), "Date of Birth should not be later than today's date.");
                        return;
                    }
                    // Integer addition runs before the string joins, so picking zero-based month
                    // 0, day 5 and year 1990 gives "1/5/1990".
                    DOB = month + 1 + "/" + day + "/" + year;
                    Date date = null;
                    String formattedDate = "";
                    try {
                        date = sdf.parse(DOB);
                        if (LocalizationHelper.isEnglish()) {
                            formattedDate = Helpers.formatttedStringForDOB("mm/dd/yyyy", DOB);
                        } else
                            formattedDate = newDateFormatZH.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    edDOB.setText(formattedDate);
                    // Moves the open dialog to the accepted date so that it matches the fields.
                    datePickerDialog.updateDate(year, month, day);
                }
            };


            // API 24 exactly gets FixedHoloDatePickerDialog in a Holo light theme, seeded from the
            // calendar. Other API levels from Lollipop on use CustomDatePickerDialogTheme, and
            // older ones use DatePickerDialogTheme, both seeded from the fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                    datePickerDialog = new FixedHoloDatePickerDialog(ctw, datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    datePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, datePickerListener, year, month, day);
                }
            } else {
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, datePickerListener, year, month, day);
            }
            datePickerDialog.show();
        }


        /**
         * Builds the shop registration payload from the given account, the form fields and the
         * fragment state. The password is included only in the account-creation flow, and JSON
         * errors are logged so the object may come back partly filled.
         */
        private JSONObject CreateJSONObjToRegister (Account mAcc){
            JSONObject object = new JSONObject();
            try {
                object.put("email", mAcc.getEmail());
                object.put("title", strTitle);
                object.put("first_name", edFirstName.getText().toString());
                object.put("last_name", edLastName.getText().toString());
                object.put("newsletter", "0");
                object.put("language", LocalizationHelper.isEnglish()?"en-US":"zh-CN");
                // DOB is sent in the month-first form it is stored in, unlike RegisterAccount,
                // which converts it to year-first.
                object.put("dob", DOB);
                object.put("country", RESIDENTIAL);
                object.put("one_changi_id", mAcc.getId());
                object.put("one_changi_username", mAcc.getName());
                if (!isOCID_LOGINED) {
                    object.put("password", edPassword.getText().toString());
                }
                Log.d("EvveRiaID", "ISC register json obj created");
            } catch (JSONException e) {
                Log.w(WSHelper.class.getName(), e);
            }
            return object;
        }


        /**
         * The text is first set from HTML and then replaced by a plain spannable of the raw
         * string, where only the terms substring is made clickable and recoloured. The link's
         * click opens the terms page in a browser or shows a toast when no browser exists.
         */
        private void setClickableText (TextView tvClickableStr){
            // for terms and condition
            String fullString = getResources().getString(R.string.TermsAndCon);
            String subString = getResources().getString(R.string.TermsAndConditions);
            tvClickableStr.setText(Html.fromHtml(fullString));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(fullString);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("CreateAcc", "clicked !!! ");
                    Uri uri = null;
                    Intent intent = null;
                    try {
                        uri = Uri.parse("https://www.shop.example/Terms.aspx");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        Main.SHOW_BLACK_SCREEN = false;
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Main.SHOW_BLACK_SCREEN = true;
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            };

            int index = Helpers.isInString(subString, fullString);
            // The span runs from index minus the substring length up to index, so index is used as
            // the end of the match. With a 20-character substring and index 45 the span covers 25
            // to 45.
            int prefix = index - subString.length();
            if (index != -1) {
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spannableString.removeSpan(underlineSpan);
                spannableString.setSpan(clickableSpan1, prefix, index, 33);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), prefix, index, 0);
            }
            tvClickableStr.setText(spannableString);
            tvClickableStr.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Submitting requires a connection and a valid form. Without a prior login it starts with
         * account creation; with one it sends the shop registration at once.
         */
        private class OnSubmitClick implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Helpers.hideKeyboard(getActivity(), v);
                if (!Helpers.checkConnectionAndShowAlert(getActivity()))
                    return;
                if (!checkFormValid()) {
                    return;
                }

                if (!isOCID_LOGINED) {
                    RegisterAccount();
                } else {
                    Account mAcc = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                    JSONObject object = CreateJSONObjToRegister(mAcc);

                    // A new attempt in the logged-in flow clears any payload saved from an earlier
                    // failed registration.
                    Prefs.setISCRegisterPostFailJSON("");
                    // Kept in the field because onCheckLinkSite later uses it for the transaction
                    // request.
                    impl = new WSListenerImpl(getActivity());
                    WSHelper helper = new WSHelper(REGISTER_ISC);
                    helper.registerIShopChangi(impl, object);
                }
            }

        }

        /**
         * Joining with "" turns null into the text "null", which is then mapped to an empty
         * string. A real value of "null" is emptied the same way.
         */
        private String changeNullToEmptyString (String mString){
            String strName = "" + mString;
            if (strName.equals("null"))
                strName = "";
            return strName;
        }

        /**
         * Returns true at the first difference from the stored account: any title,
         * case-insensitive changes to the names or email, any password text in the
         * account-creation flow, a different country code, a gender other than male, or a changed
         * year-first DOB.
         */
        private boolean CheckChanges () {
            Account mAccount = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            if (!edTitle.getText().toString().equalsIgnoreCase("")) {
                return true;
            } else if (!edFirstName.getText().toString().equalsIgnoreCase(changeNullToEmptyString(mAccount.getFirstName()))) {
                return true;
            } else if (!edLastName.getText().toString().equalsIgnoreCase(changeNullToEmptyString(mAccount.getLastName()))) {
                return true;
            } else if (!edEmailAddress.getText().toString().equalsIgnoreCase(changeNullToEmptyString(mAccount.getEmail()))) {
                return true;
            } else if (!isOCID_LOGINED) {
                if (!edPassword.getText().toString().equalsIgnoreCase(""))
                    return true;
                Log.d("EvveRiaID", edPassword.getText().toString());
                if (!edConfirmPassword.getText().toString().equalsIgnoreCase(""))
                    return true;
                Log.d("EvveRiaID", edConfirmPassword.getText().toString());
            }
            if (!RESIDENTIAL.equalsIgnoreCase(changeNullToEmptyString(mAccount.getResidentialCountry())))
                return true;
            String strGender = "";
            //GET THE CHECKED RADIO BUTTON
            int radioButtonID = radioGroupGender.getCheckedRadioButtonId();
            if (radioButtonID == radioMale.getId()) {
                strGender = "male";
            } else if (radioButtonID == radioFemale.getId()) {
                strGender = "female";
            }

            // Any state other than male counts as a change, including no selection, where
            // strGender stays "" and the method returns true.
            if (!strGender.equalsIgnoreCase("male"))
                return true;
            Log.d("EvveRiaID", "strGender >>> " + strGender);
            String formattedDob = Helpers.phyoFormateDateFromstring("mm/dd/yyyy", "yyyy-mm-dd", DOB);
            if (!formattedDob.equalsIgnoreCase(changeNullToEmptyString(mAccount.getDOB())))
                return true;
            Log.d("EvveRiaID", "DOB >>> " + formattedDob);
            return false;
        }

        /**
         * Leaves the screen with popBackStackImmediate directly when nothing changed. Otherwise it
         * asks first, and only "Yes" pops the screen.
         */
        public void CheckToSaveData () {
            if (CheckChanges()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("belneVo")
                        .setMessage(local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getFragmentManager().popBackStackImmediate();
                            }
                        }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            } else {
                getFragmentManager().popBackStackImmediate();
            }
        }


    }
