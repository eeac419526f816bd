/*
 * Runs a rewards registration form inside a fragment: it binds the form views, checks fields as
 * the user types and when focus leaves, and on submit validates the whole form locally before
 * running server checks for phone, email and address. The three server answers land in
 * WSListenerImpl, which sets shared validity and completion flags that a Handler runnable polls
 * every 10 ms. Once all three have answered and passed, doRegisteration starts a chain of requests
 * in which each callback issues the next one. Without a stored login the chain first creates and
 * logs in an account; with one it posts the registration straight away. State such as hasNRIC,
 * RESIDENTIAL, DOB, AGE and the isValid flags is shared between listeners and callbacks, so
 * onCreateView must build the form before any of them fires.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Create this fragment through one of the newInstance factories: each sets one of myChangiFragment
 * or homeFragment and leaves the other null, and several callbacks branch on which one is present.
 * Web-service answers arrive through WSListenerImpl instances created in this class, so the
 * fragment's fields are read and written from those callbacks as well as from the view listeners.
 */
public class CRRegisterFragment extends RootFragment {
	TextView title;
	String loginType = "choose";
	private Bundle bundle;
	private int year;
	private int month;
	private int day;
	private String device_id = "";
	CRRegisterFragment f;
	/**
	 * True while the Yes radio of radioGroupNRIC is checked. It decides which of the NRIC and
	 * passport fields is required and which one the member check sends. Both kinds of field
	 * listener return early for the field that is not in use.
	 */
	boolean hasNRIC = true;
	/**
	 * Nationality code kept with an NN prefix: initData builds it as NN plus the account value,
	 * onActivityResult case 3 stores the picker value, and RegisterAccount strips the prefix
	 * before posting.
	 */
	private String NATIONALITY = "NN";
	/**
	 * Residential country code with a CC prefix, set from the picker in onActivityResult case 2 or
	 * from the account in initData. createJSONToRegisterCR sends it with the prefix and
	 * RegisterAccount without it. Only the exact value CCSG makes the submit step call the address
	 * check.
	 */
	private String RESIDENTIAL = "CC";
	private String GENDER = "";
	private String LANGUAGE = "";
	/**
	 * Empty until a radio in radioGroupIsReceivedInfo is picked, then yes or no. checkFormValid
	 * refuses the empty value, and RegisterAccount turns only yes into a true consent.
	 */
	private String isReceivedInfo = "";
	private String strWorkLocation = "";
	private String strOrganization = "";
	private String strTitle = "";
	/**
	 * Sent as registration_type. It stays normal unless initDataFromTakeOneCard switches it to
	 * takeone for a prefilled card.
	 */
	private String REGISTER_TYPE = "normal";
	private String cardNO = "";
	private String promoCode = "";
	private String LANG = "en";
	private String CHECK_LINK = "CheckLinkSite";
	/**
	 * Read once in onCreateView; true when MyChangiFragment.isCommonLogined() returns 1. It
	 * selects between the prefilled form without passwords and the full form with account
	 * creation, and it decides the branch taken in doRegisteration, onCheckLinkSite, onCRECard and
	 * BackToMyChangiPageAndShowAlert.
	 */
	private boolean isOCID_LOGINED = false;
	/**
	 * Becomes true only from a member-check answer of ok or from initDataFromTakeOneCard. A change
	 * of the NRIC radio, the NRIC text or the passport text clears it. The member check must then
	 * run again, on focus loss, before checkFormValid lets the form through.
	 */
	private boolean isValidMember = false;
	/**
	 * Set true only in showErrorDialog, when the check_email/ request fails with the detail Email
	 * not found. A successful check_email/ answer means the address is taken and sets it false.
	 * checkFormValid requires it only when no login is stored.
	 */
	private boolean isValidEmail = false;
	private boolean isValidPhone = false;
	private boolean isValidAddress = false;
	/**
	 * Result of the submit-time email check. It is kept apart from isValidEmail, which belongs to
	 * the focus-loss check_email/ request.
	 */
	private boolean isCRValidEmail = false;
	/**
	 * Messages chosen in showErrorDialog after a failed phone, email or address check. The polling
	 * runnable shows them localized and clears them when the matching check passed.
	 */
	private String phoneErrorMsg = "";
	private String emailErrorMsg = "";
	private String addressErrorMsg = "";
	private String memberID = "";
	/**
	 * Registration body without the password. It is built in onLoginEvveRiaID, and
	 * BackToMyChangiPageAndShowAlert stores it to preferences when the registration request fails.
	 */
	private String REG_POST_JSON = "";
	/**
	 * The RegisterType argument. When true, initDataFromTakeOneCard and CheckChanges read hasNRIC,
	 * NRIC, Passport and CardNo from the same arguments bundle.
	 */
	private boolean registerType;

	/**
	 * Created on the first submit from the click handler, so it posts to the thread that handled
	 * the click. Later submits reuse it.
	 */
	private Handler handler = null;

	/**
	 * Parses DOB into a Date only for newDateFormatZH; when parse throws, the callers keep an
	 * empty display text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd",
			Locale.ENGLISH);
	private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年m月d日",
			Locale.US);

	/**
	 * Completion flags polled by the runnable in CheckValidationEmailPhoneAndRegister. They are
	 * set by the success callbacks, by showErrorDialog on failure, or directly when a check is
	 * skipped.
	 */
	private boolean CR_CHECK_EMAIL_COMPLETE = false;
	private boolean CR_CHECK_PHONE_COMPLETE = false;
	private boolean CR_CHECK_ADDRESS_COMPLETE = false;
	/**
	 * Progress dialog created on the first submit and never set back to null, so later submits
	 * reuse and reshow the same instance.
	 */
	private ProgressDialog dialog = null;
	private EvdeNorManager evdeNorManager;

	private MyChangiFragment myChangiFragment;
	private HomeFragment homeFragment;

	@BindView(R.id.layoutWouldLikeToReceive)
	LinearLayout layoutWouldLikeToReceive;
	@BindView(R.id.edGivenName)
	EditText edGivenName;
	@BindView(R.id.edFamilyName)
	EditText edFamilyName;
	@BindView(R.id.edNRIC)
	EditText edNRIC;
	@BindView(R.id.edPassportNo)
	EditText edPassportNo;
	@BindView(R.id.edDOB)
	EditText edDOB;
	@BindView(R.id.edPostalCode)
	EditText edPostalCode;
	@BindView(R.id.edAddress1)
	EditText edAddress1;
	@BindView(R.id.edAddress2)
	EditText edAddress2;
	@BindView(R.id.edAddress3)
	EditText edAddress3;
	@BindView(R.id.edEmailAddress)
	EditText edEmailAddress;
	@BindView(R.id.edPassword)
	EditText edPassword;
	@BindView(R.id.edConfirmPassword)
	EditText edConfirmPassword;
	@BindView(R.id.edCountryCode)
	EditText edCountryCode;
	@BindView(R.id.edMobileNumber)
	EditText edMobileNumber;
	@BindView(R.id.edAreaCode)
	EditText edAreaCode;
	@BindView(R.id.tvConfirmEmail)
	TextView tvConfirmEmail;
	@BindView(R.id.tvConfirmPassword)
	TextView tvConfirmPassword;
	@BindView(R.id.edUnit)
	EditText edUnit;
	@BindView(R.id.edBlock)
	EditText edBlock;
	@BindView(R.id.edStreet)
	EditText edStreet;
	@BindView(R.id.edBuilding)
	EditText edBuilding;
	@BindView(R.id.edLevel)
	EditText edLevel;

	@BindView(R.id.radioGroup)
	RadioGroup radioGroup;
	@BindView(R.id.radioMale)
	RadioButton radioMale;
	@BindView(R.id.radioFemale)
	RadioButton radioFemale;

	@BindView(R.id.radioGroupNRIC)
	RadioGroup radioGroupNRIC;
	@BindView(R.id.radioNRICYes)
	RadioButton radioNRICYes;
	@BindView(R.id.radioNRICNo)
	RadioButton radioNRICNo;
	@BindView(R.id.radioGroupIsReceivedInfo)
	RadioGroup radioGroupIsReceivedInfo;
	@BindView(R.id.radioYes)
	RadioButton radioYes;
	@BindView(R.id.radioNo)
	RadioButton radioNo;

	@BindView(R.id.tvResidentialCountry)
	TextView tvResidentialCountry;
	@BindView(R.id.edResidentialCountry)
	EditText edResidentialCountry;
	@BindView(R.id.layoutAddress)
	LinearLayout layoutAddress;
	@BindView(R.id.layoutAddress1)
	LinearLayout layoutAddress1;
	@BindView(R.id.layoutPostal)
	LinearLayout layoutPostal;
	@BindView(R.id.layoutStreet)
	LinearLayout layoutStreet;
	@BindView(R.id.layoutAddressSG)
	LinearLayout layoutAddressSG;
	@BindView(R.id.scrollView)
	ScrollView scrollView;
	@BindView(R.id.tvWhichOrganization)
	TextView tvWhichOrganization;

	@BindView(R.id.chkEleAccStatement)
	CheckBox chkEleAccStatement;
	@BindView(R.id.chkMemberExclusive)
	CheckBox chkMemberExclusive;

	@BindView(R.id.tvDOB)
	TextView tvDOB;
	@BindView(R.id.tvPostalCode)
	TextView tvPostalCode;
	@BindView(R.id.tvAddress1)
	TextView tvAddress1;
	@BindView(R.id.tvGivenName)
	TextView tvGivenName;
	@BindView(R.id.tvFamilyName)
	TextView tvFamilyName;
	@BindView(R.id.tvNRIC)
	TextView tvNRIC;
	@BindView(R.id.tvNRICAsterisk)
	TextView tvNRICAsterisk;
	@BindView(R.id.tvPassportNo)
	TextView tvPassportNo;
	@BindView(R.id.tvPassportAsterisk)
	TextView tvPassportAsterisk;
	@BindView(R.id.tvStreet)
	TextView tvStreet;
	@BindView(R.id.tvMobileNumber)
	TextView tvMobileNumber;
	@BindView(R.id.tvEmailAddress)
	TextView tvEmailAddress;
	@BindView(R.id.tvTitle)
	TextView tvTitle;
	@BindView(R.id.tvWorkLocations)
	TextView tvWorkLocations;
	@BindView(R.id.tvReceivedInfo)
	TextView tvReceivedInfo;
	@BindView(R.id.tvTerms)
	TextView tvTerms;
	@BindView(R.id.tvNationality)
	TextView tvNationality;
	@BindView(R.id.tvPassword)
	TextView tvPassword;
	@BindView(R.id.tvNameAppearOnCard)
	TextView tvNameAppearOnCard;


	@BindView(R.id.layoutCRRegister)
	LinearLayout layoutCRRegister;
	@BindView(R.id.layoutPassword)
	LinearLayout layoutPassword;
	@BindView(R.id.layoutReceivedInfo)
	LinearLayout layoutReceivedInfo;

	TextView btnValidate;
	TextView btnSubmit;
	TextView btnRegisterYourCard;
	private DatePickerDialog datePickerDialog;

	/**
	 * Age in years from the chosen date of birth, 0 until a date is set. checkFormValid rejects
	 * anything under 16, and a negative value from the picker means a date after today.
	 */
	private int AGE = 0;
	/**
	 * Date of birth as year-month-day text without zero padding, as onDateSet builds it, or the
	 * account value in initData. Empty means no date has been chosen, which also makes the picker
	 * open on today.
	 */
	private String DOB = "";
	private String[] arrWorkLocations;
	private String[] whichOrgList;

	/**
	 * Same value as Activity.RESULT_OK; onActivityResult compares the result code against it.
	 */
	private static final int RESULT_OK = -1;
	private boolean isMemberExclusive;
	private boolean isEleAccStatement;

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
				"DHL Ops"};
	}

	/**
	 * Both factories store the fragment in f and keep the given parent. That parent decides later
	 * navigation: onChangiRewardsDetailReceived requests the e-card when homeFragment is set, and
	 * otherwise opens CRMainFragment with myChangiFragment.
	 */
	public static CRRegisterFragment newInstance(MyChangiFragment myChangiFragment) {
		CRRegisterFragment fragment = new CRRegisterFragment();
		fragment.f = fragment;
		fragment.myChangiFragment = myChangiFragment;
		return fragment;
	}

	public static CRRegisterFragment newInstance(HomeFragment homeFragment) {
		CRRegisterFragment fragment = new CRRegisterFragment();
		fragment.f = fragment;
		fragment.homeFragment = homeFragment;
		return fragment;
	}

	/**
	 * The manager is fetched here because doDeviceRegistration uses it after login, long after the
	 * view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		evdeNorManager = EvdeNorManager.getInstance(getContext());
	}

	/**
	 * Order in this method matters. ButterKnife.bind must run before any bound view is touched.
	 * Each radio listener is attached before its first setChecked, so the listener sets the
	 * initial state. initData runs before initDataFromTakeOneCard, so the take-one values and the
	 * lock are applied last.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View returnView = inflater
				.inflate(R.layout.fragment_cr_register, null, false);
		ButterKnife.bind(this, returnView);
		MyChangiFragment.isBackCheck = true;

		// LANG is sent with the account, login, link-check and email-check requests; every
		// non-English locale maps to zh-cn.
		if (LocalizationHelper.isEnglish()) {
			LANG = "en";
		} else {
			LANG = "zh-cn";
		}
		SetWhichOrgList();
		arrWorkLocations = getResources().getStringArray(R.array.arrCR_WorkLocation);
		title = (TextView) returnView.findViewById(R.id.lblTopbar);
		title.setText(local.getNameLocalized("Changi Rewards Registration"));
		// Arguments are optional. Without them registerType stays false and promoCode stays empty,
		// and createJSONToRegisterCR sends that empty value as promo_code.
		bundle = getArguments();
		if (bundle != null) {
			registerType = bundle.getBoolean("RegisterType");
			promoCode = bundle.getString(CRRegisterTypeFragment.PROMO_CODE, "");
		}

		Log.d("OnChangiID", "PromoCode == " + promoCode);

		setClickableText(tvTerms);
		// Typed letters become upper case, so a letter typed in lower case still passes the S, T,
		// F or G test in isValidNRIC.
		edNRIC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		// Switching between NRIC and passport clears isValidMember, so the identity now in use has
		// to pass the member check again.
		radioGroupNRIC
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = radioGroupNRIC.getCheckedRadioButtonId();
						isValidMember = false;
						if (id == radioNRICYes.getId()) {
							hasNRIC = true;
							edNRIC.setEnabled(true);
							edNRIC.setBackgroundDrawable(ContextCompat
									.getDrawable(getContext(),R.drawable.editext_gray_line));
							tvNRIC.setVisibility(View.GONE);
							tvPassportNo.setVisibility(View.GONE);
							tvNRICAsterisk.setVisibility(View.VISIBLE);
							tvPassportAsterisk.setVisibility(View.GONE);
						} else if (id == radioNRICNo.getId()) {
							hasNRIC = false;
							edNRIC.setEnabled(false);

							edNRIC.setBackgroundDrawable(ContextCompat
									.getDrawable(getContext(),R.drawable.edittext_lightgray_line));
							// hasNRIC is already false when the text is cleared, so the NRIC text
							// watcher returns early instead of showing an empty-field message.
							if (edNRIC.getText().toString().length() > 0) {
								edNRIC.setText("");
							}
							tvNRIC.setVisibility(View.GONE);
							tvPassportNo.setVisibility(View.GONE);
							tvNRICAsterisk.setVisibility(View.GONE);
							tvPassportAsterisk.setVisibility(View.VISIBLE);
						}
					}
				});
		// Checking Yes here fires the listener above, which sets hasNRIC, enables the NRIC field
		// and shows its asterisk.
		radioNRICYes.setChecked(true);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = radioGroup.getCheckedRadioButtonId();
						if (id == radioMale.getId()) {
							GENDER = "M";
						} else if (id == radioFemale.getId()) {
							GENDER = "F";
						}
					}
				});

		// Yes shows the two opt-in checkboxes and ticks both; No hides and unticks them. Unticking
		// fires the checkbox listeners below, but with radioNo already checked they change nothing
		// further.
		radioGroupIsReceivedInfo
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = radioGroupIsReceivedInfo
								.getCheckedRadioButtonId();
						if (id == radioYes.getId()) {
							isReceivedInfo = "yes";
							layoutWouldLikeToReceive.setVisibility(View.VISIBLE);

							chkEleAccStatement.setChecked(true);
							chkMemberExclusive.setChecked(true);
						} else if (id == radioNo.getId()) {
							isReceivedInfo = "no";
							layoutWouldLikeToReceive.setVisibility(View.GONE);
							chkEleAccStatement.setChecked(false);
							chkMemberExclusive.setChecked(false);
						}
					}
				});

		// When the last of the two opt-in boxes is unticked, the answer flips to No. Checking
		// radioNo then runs the group listener, which sets isReceivedInfo to no. CompoundButton
		// notifies only on a real state change, so this does not loop.
		chkEleAccStatement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (!chkMemberExclusive.isChecked() && !isChecked) {
					radioNo.setChecked(true);
					layoutWouldLikeToReceive.setVisibility(View.GONE);
				}
			}
		});
		chkMemberExclusive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (!chkEleAccStatement.isChecked() && !isChecked) {
					radioNo.setChecked(true);
					layoutWouldLikeToReceive.setVisibility(View.GONE);
				}
			}
		});

		edDOB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowPopupCalendarAndSetText(getActivity(), edDOB);
			}
		});

		// Type 2 is used as the request code, so the chosen country comes back in onActivityResult
		// case 2.
		edResidentialCountry.setOnClickListener(new ChooseNationalityOrCountry(2));

		btnValidate = (TextView) returnView.findViewById(R.id.btnValidate);

		btnSubmit = (TextView) returnView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnSubmitClicked());

		btnRegisterYourCard = (TextView) returnView.findViewById(R.id.btnRegisterYourCard);
		if (MyChangiFragment.isCommonLogined() == 1) {
			isOCID_LOGINED = true;
		} else {
			isOCID_LOGINED = false;
		}

		edGivenName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edGivenName, tvGivenName, local.getNameLocalized("Please type in your given name.")));
		edGivenName.addTextChangedListener(new onTextChangedListener(edGivenName, tvGivenName, local.getNameLocalized("Please type in your given name.")));
		edFamilyName.setOnFocusChangeListener(new onEditTextFocusChangedListener(edFamilyName, tvFamilyName, local.getNameLocalized("Please type in your family name.")));
		edFamilyName.addTextChangedListener(new onTextChangedListener(edFamilyName, tvFamilyName, local.getNameLocalized("Please type in your family name.")));
		edNRIC.setOnFocusChangeListener(new onEditTextFocusChangedListener(edNRIC, tvNRIC, local.getNameLocalized("Please type in your NRIC/FIN No.")));
		edNRIC.addTextChangedListener(new onTextChangedListener(edNRIC, tvNRIC, local.getNameLocalized("Please type in your NRIC/FIN No.")));
		edPassportNo.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPassportNo, tvPassportNo,local.getNameLocalized("Please type in your Passport No.")));
		edPassportNo.addTextChangedListener(new onTextChangedListener(edPassportNo, tvPassportNo,local.getNameLocalized("Please type in your Passport No.")));
		edAddress1.setOnFocusChangeListener(new onEditTextFocusChangedListener(edAddress1, tvAddress1,local.getNameLocalized("Please type in your address.")));
		edAddress1.addTextChangedListener(new onTextChangedListener(edAddress1, tvAddress1,	local.getNameLocalized("Please type in your address.")));
		edPostalCode.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPostalCode, tvPostalCode,local.getNameLocalized("Please type in your postal code.")));
		edPostalCode.addTextChangedListener(new onTextChangedListener(edPostalCode, tvPostalCode,local.getNameLocalized("Please type in your postal code.")));
		edStreet.setOnFocusChangeListener(new onEditTextFocusChangedListener(edStreet, tvStreet,local.getNameLocalized("Please type in your street name.")));
		edStreet.addTextChangedListener(new onTextChangedListener(edStreet, tvStreet,local.getNameLocalized("Please type in your street name.")));
		edMobileNumber.setOnFocusChangeListener(new onEditTextFocusChangedListener(edMobileNumber, tvMobileNumber,local.getNameLocalized("Please type in your mobile no.")));
		edMobileNumber.addTextChangedListener(new onTextChangedListener(edMobileNumber, tvMobileNumber,local.getNameLocalized("Please type in your mobile no.")));
		edEmailAddress.setOnFocusChangeListener(new onEditTextFocusChangedListener(edEmailAddress, tvEmailAddress, local.getNameLocalized("Please type in your email")));
		edEmailAddress.addTextChangedListener(new onTextChangedListener(edEmailAddress, tvEmailAddress,	local.getNameLocalized("Please type in your email")));
		edResidentialCountry.addTextChangedListener(new onTextChangedListener(edResidentialCountry, tvResidentialCountry, local.getNameLocalized("Please choose your residential country/territory.")));
		edDOB.addTextChangedListener(new onTextChangedListener(edDOB, tvDOB, local.getNameLocalized("Please choose your day of birth.")));

		// Password watchers are attached only when no login is stored, because in the logged-in
		// form the password fields are hidden and not validated.
		if (!isOCID_LOGINED) {
			edPassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPassword,tvPassword, getResources().getString(R.string.youcannotleavethisempty)));
			edPassword.addTextChangedListener(new onTextChangedListener(edPassword, tvPassword,	getResources().getString(R.string.youcannotleavethisempty)));
			edConfirmPassword.setOnFocusChangeListener(new onEditTextFocusChangedListener(edConfirmPassword, tvConfirmPassword,	getResources().getString(R.string.youcannotleavethisempty)));
			edConfirmPassword.addTextChangedListener(new onTextChangedListener(edConfirmPassword, tvConfirmPassword,getResources().getString(R.string.youcannotleavethisempty)));
		}

		if (isOCID_LOGINED) {
			initData();
		} else {
			layoutPassword.setVisibility(View.VISIBLE);
		}

		// Runs after initData so that a take-one card's identity values and the locked NRIC and
		// passport fields win over the prefilled account data.
		initDataFromTakeOneCard();

		ChangeMailingAddressLayout(RESIDENTIAL);

		// Focus starts on the container, so no field gets focus when the form opens and no
		// focus-loss validation fires. Touching the container hides the keyboard and consumes the
		// down event.
		layoutCRRegister.requestFocus();
		layoutCRRegister.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Helpers.hideKeyboard(getActivity(), view);
					return true;

				}
				return false;
			}
		});
		return returnView;
	}


	/**
	 * Compares the two password fields exactly, case included. An empty confirmation shows the
	 * cannot-be-empty message and a mismatch shows its own message. Only equality hides the
	 * message and returns true.
	 */
	private boolean isValidConfirmPassword() {
		boolean result = false;
		if (edConfirmPassword.getText().toString().length() > 0) {
			String ppassword = edPassword.getText().toString();
			String pretype = edConfirmPassword.getText().toString();
			if (ppassword.equals(pretype)) {
				result = true;
				tvConfirmPassword.setVisibility(View.GONE);
			} else {
				Log.d("isValidConfirmPassword", "password does not match");
				tvConfirmPassword.setText(local.getNameLocalized("Password does not match."));
				tvConfirmPassword.setVisibility(View.VISIBLE);
			}
		} else {
			tvConfirmPassword.setText(getString(R.string.youcannotleavethisempty));
			tvConfirmPassword.setVisibility(View.VISIBLE);
		}
		return result;
	}

	/**
	 * Always true while the NRIC option is chosen. Otherwise the passport field must hold text,
	 * and its message is shown or hidden to match.
	 */
	private boolean CheckValidPassport() {
		boolean result = false;
		if (hasNRIC) {
			result = true;
		} else if (edPassportNo.getText().toString().length() <= 0) {
			tvPassportNo.setText(local.getNameLocalized("Please type in your Passport No."));
			tvPassportNo.setVisibility(View.VISIBLE);
			result = false;
		} else {
			tvPassportNo.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}

	/**
	 * Mirror of CheckValidPassport for the NRIC option. It returns true when the passport option
	 * is chosen. Otherwise it needs non-empty text that passes isValidNRIC, and it shows the empty
	 * or invalid message under the field.
	 */
	private boolean CheckValidNRIC() {
		boolean result = false;
		if (!hasNRIC) {
			result = true;
		} else if (edNRIC.getText().toString().length() <= 0) {
			tvNRIC.setText(local.getNameLocalized("Please type in your NRIC/FIN No."));
			tvNRIC.setVisibility(View.VISIBLE);
			result = false;
		} else if (edNRIC.getText().toString().length() > 0
				&& !isValidNRIC(edNRIC.getText().toString())) {
			tvNRIC.setText(local.getNameLocalized("Invalid NRIC"));
			tvNRIC.setVisibility(View.VISIBLE);
			result = false;
		} else {
			tvNRIC.setVisibility(View.GONE);
			result = true;
		}

		return result;
	}

	/**
	 * Checks only the first letter and a minimum length of 9. S1234567D passes, S123 fails on
	 * length, and A1234567B fails on the first letter; longer values pass. The caller must pass
	 * non-empty text, because substring(0, 1) throws on an empty string.
	 */
	private boolean isValidNRIC(String param) {
		String firstChar = param.substring(0, 1);
		Log.d("isValidNRIC", ">> " + firstChar);
		if (!firstChar.matches("(S|T|F|G).*")) {
			Log.d("Validate", "NRIC.. ");
			return false;
		} else if (param.length() < 9) {
			Log.d("Validate", "NRIC..length ");
			return false;
		}
		return true;
	}

	/**
	 * Gate for afterTextChanged: the field's messages are refreshed only when this returns true. A
	 * value that fails here keeps whatever message it already shows until focus leaves. The
	 * identity field that is not in use always passes.
	 */
	private boolean checkStatus(EditText editText) {
		if (editText.getId() == R.id.edNRIC && !hasNRIC) {
			return true;
		} else if (editText.getId() == R.id.edPassportNo && hasNRIC) {
			return true;
		}

		if (editText.getId() == R.id.edNRIC) {
			if (edNRIC.getText().toString().length() > 0) {
				return (edNRIC.getText().toString().length() <= 0)
						|| isValidNRIC(edNRIC.getText().toString());
			}
			return false;
		} else if (editText.getId() == R.id.edEmailAddress) {
			if (edEmailAddress.getText().toString().equalsIgnoreCase("")) {
				return false;
			} else {
				return (edEmailAddress.getText().toString().length() <= 0)
						|| Helpers.isValidEmail(edEmailAddress.getText()
						.toString());
			}
		} else if (editText.getId() == R.id.edPassword) {
			return Helpers.isValidPasswordFormat(
					edPassword.getText().toString(), getActivity(), local,
					edPassword, tvPassword);

		} else if (editText.getId() == R.id.edConfirmPassword) {
			// Unlike isValidConfirmPassword, this comparison ignores case. Abc against abc passes
			// the gate, and isValidConfirmPassword then reports the mismatch.
			if (edConfirmPassword.getText().toString().length() <= 0)
				return false;
			if (!edPassword.getText().toString().equalsIgnoreCase(edConfirmPassword.getText().toString()))
				return false;
			else
				return true;
		} else {
			return (editText.getText().toString().length() > 0);
		}
	}

	/**
	 * Without a login, the EvveRia account is created first and the rewards registration follows
	 * from onLoginEvveRiaID. With a login, the body is built from the stored login and any saved
	 * failed request is cleared.
	 */
	private void doRegisteration() {
		if (!isOCID_LOGINED) {
			RegisterAccount();
		} else {
			JSONObject data = createJSONToRegisterCR(MyChangiFragment.getDeviceUserDetailsJSON(getActivity(),
					Prefs.getCommonLoginDetails()));
			Prefs.setCRRegisterPostFailJSON("");
			WSHelper helper = new WSHelper("CRRegister");
			helper.getCRRegisteration(new WSListenerImpl(getActivity()), true,
					data);
		}
	}

	/**
	 * Called only after checkFormValid has passed. The three validation requests run at the same
	 * time. The runnable below checks the shared flags on the handler until each has answered,
	 * then shows every message at once and calls doRegisteration only when all three passed.
	 */
	private void CheckValidationEmailPhoneAndRegister() {
		// All six flags are reset before the poller and the three requests start, so an answer
		// left over from an earlier submit cannot count. A COMPLETE flag is set by a success
		// callback only when results equals ok, except the phone flag, which any phone answer sets.
		// showErrorDialog sets them when the call fails. The OCID and non-Singapore branches below
		// set theirs at once.
		CR_CHECK_PHONE_COMPLETE = false;
		CR_CHECK_EMAIL_COMPLETE = false;
		CR_CHECK_ADDRESS_COMPLETE = false;
		isCRValidEmail = false;
		isValidPhone = false;
		isValidAddress = false;
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), "", getActivity()
					.getString(R.string.loading), true);
		}
		if (handler == null) {
			handler = new Handler();
		}

		// polls until all three validation calls have answered
		Runnable runnable = new Runnable() {
			public void run() {
				Log.d("CRRegisterDebug", "thread is running ... ");
				if (CR_CHECK_EMAIL_COMPLETE && CR_CHECK_PHONE_COMPLETE
						&& CR_CHECK_ADDRESS_COMPLETE) {
					Log.d("CRRegisterDebug", "api calling complete "
							+ isCRValidEmail + " " + isValidPhone + " "
							+ isValidAddress);
					if (!isCRValidEmail) {
						tvEmailAddress.setText(local.getNameLocalized(emailErrorMsg));
						tvEmailAddress.setVisibility(View.VISIBLE);
						focusOnView(edEmailAddress);
					} else {
						emailErrorMsg = "";
						tvEmailAddress.setText(local.getNameLocalized(emailErrorMsg));
						tvEmailAddress.setVisibility(View.GONE);
					}
					if (!isValidPhone) {
						tvMobileNumber.setText(local.getNameLocalized(phoneErrorMsg));
						tvMobileNumber.setVisibility(View.VISIBLE);
						focusOnView(tvMobileNumber);
					} else {
						phoneErrorMsg = "";
						tvMobileNumber.setText(local.getNameLocalized(phoneErrorMsg));
						tvMobileNumber.setVisibility(View.GONE);
					}

					if (!isValidAddress) {
						tvPostalCode.setText(local.getNameLocalized(addressErrorMsg));
						tvPostalCode.setVisibility(View.VISIBLE);
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								View view = (View) edPostalCode.getParent();
								View parentOfParent = (View) view.getParent();
								scrollView.scrollTo(0,parentOfParent.getTop());
							}
						});

					} else {
						addressErrorMsg = "";
						tvPostalCode.setText(local.getNameLocalized(addressErrorMsg));
						tvPostalCode.setVisibility(View.GONE);
					}

					if (isCRValidEmail && isValidPhone && isValidAddress) {
						Log.d("CRRegisterDebug", "call register api");
						doRegisteration();
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					handler.removeCallbacks(this);
				} else {
					// While waiting, the dialog is shown again on each tick; calling show on a
					// dialog that is already showing has no visible effect.
					if (dialog != null) {
						dialog.show();
					}
					// Re-posts itself every 10 ms until all three COMPLETE flags are true;
					// removeCallbacks in the other branch drops any copy still queued.
					handler.postDelayed(this, 10);
				}
			}
		};
		// Posted rather than run, so the first check happens after this method returns. By then
		// the email and address flags that the branches below set at once are already in place.
		handler.postDelayed(runnable, 0);

		// call phone number validation api
		WSHelper helper = new WSHelper("changi-rewards-validate-phone/");
		helper.getCRPhoneValidate(new WSListenerImpl(getActivity()), false,
				edCountryCode.getText().toString(), edMobileNumber.getText()
						.toString());

		// call email validation api if not OCID
		if (!isOCID_LOGINED) {
			WSHelper emailHelper = new WSHelper("changi-rewards-validate-email/");
			emailHelper.getCREmailValidate(new WSListenerImpl(getActivity()),false, edEmailAddress.getText().toString());
		} else {
			CR_CHECK_EMAIL_COMPLETE = true;
			isCRValidEmail = true;
		}

		// call address validation api if sgp
		if (RESIDENTIAL.equals("CCSG")) {
			WSHelper addressHelper = new WSHelper(
					"changi-rewards-validate-address/");
			addressHelper.getCRAddressValidate(
					new WSListenerImpl(getActivity()), false, "SGP",
					edPostalCode.getText().toString());
		} else {
			CR_CHECK_ADDRESS_COMPLETE = true;
			isValidAddress = true;
		}
	}

	/**
	 * Creates the login account through the user/ request. Its answer arrives in
	 * evveRiaIDRegisterReceived, which logs in and continues the chain. Gender falls back to Male
	 * when neither radio is checked.
	 */
	private void RegisterAccount() {
		int id = radioGroup.getCheckedRadioButtonId();
		String gender = "Male";
		if (id == radioMale.getId()) {
			gender = "Male";
		} else if (id == radioFemale.getId()) {
			gender = "Female";
		}
		String formattedDOBToPost = Helpers.phyoFormateDateFromstring("yyyy-mm-dd","yyyy-mm-dd", DOB);
		// The prefixes are removed with replace, so CCSG is posted as SG and the default NN as an
		// empty nationality.
		String country = RESIDENTIAL.replace("CC", "");
		String nationality = NATIONALITY.replace("NN", "");

		WSHelper helper = new WSHelper("user/");
		WSListenerImpl wsListener = new WSListenerImpl(getActivity());
		RequestParams params = new RequestParams();

		try {
			params.put("username", edEmailAddress.getText().toString());
			params.put("password", edPassword.getText().toString());
			params.put("first_name", edGivenName.getText().toString());
			params.put("last_name", edFamilyName.getText().toString());
			params.put("nationality", nationality);
			params.put("gender", gender);
			params.put("img", "");
			params.put("dob", formattedDOBToPost);
			params.put("residential_country", country);
			params.put("postal_code", edPostalCode.getText());
			params.put("address", edAddress1.getText().toString());
			params.put("country_code", edCountryCode.getText().toString());
			params.put("phone_num", edMobileNumber.getText().toString());
			params.put("created_from", "belnevo_app");
			params.put("active_user", false);
			// consent is true only for the yes answer; both no and an unanswered form post false.
			params.put("consent",isReceivedInfo.equalsIgnoreCase("yes") ? true : false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Log.d("formattedDOBToPost", "formattedDOBToPost >> " + formattedDOBToPost);
		Log.e("EvveRiaID", "Register OCID acc");
		helper.evveRiaIDRegister(wsListener, params, LANG);
	}

	private void sentOCID_CRRegisterlurryEvent(boolean isSuccess) {
		HashMap<String, String> flurryParams = new HashMap<>();
		String success = isSuccess ? "1" : "0";
		flurryParams.put("success", success);
		FlurryHelper.sendFlurryEvent("OCID Register and CR Register Submit Click",
				flurryParams);
	}

	/**
	 * Handles failures for every request; flag is the request tag given to WSHelper. The readable
	 * message comes from the detail field of the error body. When that detail is a JSON array, the
	 * loop keeps its last element, so a detail of ["A","B"] yields B. A body without detail, or
	 * one that is not JSON, leaves name empty, which falls to the default cases.
	 */
	private void showErrorDialog(String str, String flag) {
		// The detail fetch and the link check are sent only after the registration request
		// succeeded. A failure of either still ends with the success message, a refresh of the
		// parent and a return to the MyChangiFragment entry.
		if (flag.equalsIgnoreCase("changi-rewards-detail/")
				|| flag.equalsIgnoreCase(CHECK_LINK)) {
			String msgToShow = local
					.getNameLocalized("Your Changi Rewards registration is successful.");

			if (myChangiFragment != null) {
				myChangiFragment.refresh();
			}

			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack("MyChangiFragment", 0);
			}
			Helpers.showCustomErrorDialog(getActivity(),
					getResources().getString(R.string.EvveRia), msgToShow,
					getResources().getString(R.string.ok_button));
		} else {
			String name = "";
			try {
				if (str != null) {
					JSONObject resultsJSON = new JSONObject(str);
					name = resultsJSON.getString("detail");
					if (name != null && name.length() > 0) {
						if (name.trim().startsWith("[") && name.trim().endsWith("]")) {
							resultsJSON = new JSONObject(str);
							JSONArray arrMsg = resultsJSON.getJSONArray("detail");
							for (int i = 0; i < arrMsg.length(); i++) {
								name = arrMsg.get(i).toString();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A failed registration logs the analytics event as failed. An existing member gets
			// the log-in prompt, and any other error goes through BackToMyChangiPageAndShowAlert.
			if (flag.equalsIgnoreCase("CRRegister")) {
				sendFlurryEvent(false);
				switch (name) {
					case "MEMBER ALREADY EXISTS":
						Helpers.showCustomErrorDialog(getActivity(), getResources()
										.getString(R.string.EvveRia),
								local.getNameLocalized("This account already exists. Please log in to continue."),
								getResources().getString(R.string.ok_button));
						break;
					default:
						BackToMyChangiPageAndShowAlert(local
								.getNameLocalized("An error has occured. Please try again."));
						break;
				}
			} else if (flag.equalsIgnoreCase("user/")) {
				Helpers.showCustomErrorDialog(getActivity(),
						getResources().getString(R.string.EvveRia), local
								.getNameLocalized("Unable to register"),
						getResources().getString(R.string.ok_button));
			} else if (flag.equalsIgnoreCase("changi-rewards-validate-phone/")) {
				CR_CHECK_PHONE_COMPLETE = true;
				isValidPhone = false;
				phoneErrorMsg = Helpers.hadlingPhoneErrorMsgForCR_CRTReg(name);
			} else if (flag.equalsIgnoreCase("changi-rewards-validate-email/")) {
				CR_CHECK_EMAIL_COMPLETE = true;
				isCRValidEmail = false;
				emailErrorMsg = Helpers.hadlingEmailErrorMsgForCR_CRTReg(name);
			} else if (flag.equalsIgnoreCase("changi-rewards-validate-address/")) {
				CR_CHECK_ADDRESS_COMPLETE = true;
				isValidAddress = false;
				addressErrorMsg = Helpers.hadlingAddressErrorMsgForCRReg(name);
			} else {
				switch (name) {
					case "MEMBER ALREADY EXISTS":
						Helpers.showCustomErrorDialog(getActivity(), getResources()
										.getString(R.string.EvveRia),
								local.getNameLocalized("This account already exists. Please log in to continue."),
								getResources().getString(R.string.ok_button));
						break;
					// For check_email/, a not-found error means the address is free, so it marks
					// the email valid and clears the message text.
					case "Email not found.":
						try {
							if (flag.equals("check_email/")) {
								isValidEmail = true;
								tvEmailAddress.setText("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), name, homeFragment, getFragmentManager());
						break;
				}
			}
		}
	}

	/**
	 * Without a stored login, reaching this point means the account was created but the
	 * registration failed. The message therefore also mentions the activation email and appends
	 * the error.
	 */
	private void BackToMyChangiPageAndShowAlert(String errorMsg) {
		if (!isOCID_LOGINED) {

			if (myChangiFragment != null) {
				myChangiFragment.onResume();
			}

			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack("MyChangiFragment", 0);
			}
			Helpers.showCustomErrorDialog(getActivity(),
					getString(R.string.EvveRia),
					local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID.")
							+ "\n"
							+ local.getNameLocalized(errorMsg),
					getString(R.string.ok_button));
			// The request is stored only here, where the EvveRia account already exists but the
			// rewards registration failed. doRegisteration clears it before a logged-in attempt.
			Prefs.setCRRegisterPostFailJSON(REG_POST_JSON);
		} else {
			Helpers.showCustomErrorDialog(getActivity(),
					getResources().getString(R.string.EvveRia),
					local.getNameLocalized(errorMsg), getResources()
							.getString(R.string.ok_button));
		}
	}

	private void sendFlurryEvent(boolean isSuccess) {
		HashMap<String, String> flurryParams = new HashMap<>();
		String success = isSuccess ? "1" : "0";
		flurryParams.put("success", success);
		FlurryHelper.sendFlurryEvent("Changi Rewards Register Submit click",
				flurryParams);
	}

	/**
	 * Uses CHECK_LINK as the tag, so showErrorDialog treats an error from this request as a
	 * completed registration.
	 */
	private void linkedCRAcc(String member_id) {
		WSHelper helper = new WSHelper(CHECK_LINK);
		helper.callCheckLinedSite(new WSListenerImpl(getActivity()), member_id,
				"member_id", LANG);
	}

	private void getChangiRewardsDetail() {
		WSHelper helper = new WSHelper("changi-rewards-detail/");
		helper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true,
				1, 10);
	}

	/**
	 * Sends the NRIC or the passport value depending on hasNRIC. type goes into the listener, so
	 * the answer is shown under the field that was checked. isValidMember stays false until the
	 * answer arrives.
	 */
	private void checkCRValidMember(String type) {
		isValidMember = false;
		String field = "";
		String value = "";
		WSHelper helper = new WSHelper("changi-rewards-validate-member/");
		if (hasNRIC) {
			field = "nric";
			value = edNRIC.getText().toString();

		} else {
			field = "passport";
			value = edPassportNo.getText().toString();
		}
		helper.getCRValidateMember(new WSListenerImpl(getActivity(), type),
				false, field, value);

	}

	/**
	 * Availability check run when the email field loses focus. A successful answer means the
	 * address is in use; only the not-found error in showErrorDialog marks it valid.
	 */
	private void checkValidEmail() {
		isValidEmail = false;
		WSHelper helper = new WSHelper("check_email/");
		helper.CheckEmailExist(new WSListenerImpl(getActivity()), false, edEmailAddress.getText().toString(), LANG);
	}

	/**
	 * Handles every web-service answer on this screen. Without a login the chain is: user/
	 * register, EvveRiaID login, CRRegister, link check, then back to MyChangiFragment. With a
	 * login it starts at CRRegister and loads the rewards detail after the link check. type is set
	 * only by checkCRValidMember; it picks whether a member-check result appears under the NRIC or
	 * the passport field.
	 */
	private class WSListenerImpl extends WSListener {
		private String type = "nric";

		public WSListenerImpl(Context context) {
			super(context);
		}

		public WSListenerImpl(Context context, String type) {
			super(context);
			this.type = type;
		}

		/**
		 * An empty answer ends the chain here with no message. Otherwise it logs in with the email
		 * and password just registered, and this listener receives the login answer.
		 */
		@Override
		public void evveRiaIDRegisterReceived(String str) {
			super.evveRiaIDRegisterReceived(str);
			if (!str.equalsIgnoreCase("")) {
				Log.d("EvveRiaID", "OCID Register received str >>" + str);
				HashMap<String, String> flurryParams = new HashMap<>();
				flurryParams.put("success", "1");
				FlurryHelper.sendFlurryEvent(
						"EvveRia ID Register Submit Click", flurryParams);
				WSHelper helper = new WSHelper("EvveRiaID_Login");
				helper.LoginEvveRiaID(this,
						edEmailAddress.getText().toString(), edPassword.getText()
								.toString(), LANG);
			}
		}

		/**
		 * Registers the account's email with the manager and sets its logged-in flag. When the
		 * account or its name is missing, it unregisters and clears the flag instead. The device
		 * registration request is sent in both cases, with an empty user name in the second.
		 */
		private void doDeviceRegistration(Account account){

			String userName = "";
			try {
				if(account != null && account.getName() !=null){
					userName = account.getName();
					evdeNorManager.registerUserId(account.getEmail());
					evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
				}else{
					evdeNorManager.unregisterUserId();
					evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
				}
			} catch (ValidationException e) {
				e.printStackTrace();
			}

			WSHelper helper = new WSHelper("DEVICEREGISTER");
			String deviceToken = MyFirebaseInstanceIdService.getRegisteredToken();
			String language = Prefs.getPrefs().getString("LOCAL", "en");

			helper.deviceRegistration(new WSListenerImpl(getActivity()), "belnevo-android", deviceToken,userName, language);

		}

		/**
		 * Any non-null answer counts as success for analytics. Without a results object carrying
		 * member_id, no link check is sent and the chain stops without a message.
		 */
		@Override
		public void onCRRegisteration(String result, int statusCode) {
			super.onCRRegisteration(result, statusCode);
			if (result != null) {
				sendFlurryEvent(true);
				try {
					JSONObject jObj = new JSONObject(result);
					JSONObject jObjResult = jObj.getJSONObject("results");
					if (jObjResult.has("member_id")) {
						memberID = jObjResult.getString("member_id");
						linkedCRAcc(memberID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.d("EvveRiaID", "onCRRegisteration result >>" + result);
		}

		/**
		 * The login answer is stored first because getDeviceUserDetailsJSON reads the account back
		 * from that stored login. Locally saved accounts and old data are then cleared. After
		 * that, the e-card request, the device registration and the registration post are sent.
		 */
		@Override
		public void onLoginEvveRiaID(String result, int statusCode) {
			super.onLoginEvveRiaID(result, statusCode);
			Prefs.setCommonLoginDetails(result);

			try {
				AccountDataHandler dataHandler = new AccountDataHandler(
						getActivity());
				if (dataHandler.getAccountCount() > 0) {
					dataHandler.deleteAccount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Prefs.setMyChangiOldAccData("");

			Account data = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(),
					Prefs.getCommonLoginDetails());

			getCRECard();

			doDeviceRegistration(data);

			JSONObject postData = createJSONToRegisterCR(data);
			// Kept, without the password, so that BackToMyChangiPageAndShowAlert can save it if
			// CRRegister fails after the account was created.
			try {
				// The copy is made through toString and a new parse, so removing the password
				// leaves postData, which still carries it, untouched.
				JSONObject failData = new JSONObject(postData.toString());
				failData.remove("password");
				REG_POST_JSON = failData.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WSHelper helper = new WSHelper("CRRegister");
			helper.getCRRegisteration(new WSListenerImpl(getActivity()), true,
					postData);
		}

		/**
		 * A non-null answer finishes the flow. A new account returns to MyChangiFragment with the
		 * activation message, while a logged-in user goes on to load the rewards detail.
		 */
		@Override
		public void onCheckLinkSite(String result, int statusCode) {
			super.onCheckLinkSite(result, statusCode);
			if (result != null) {
				Log.d("EvveRiaID", "CR resitere account is successfully linked.");
				if (!isOCID_LOGINED) {
					// send user to my account page with success dialog
					if (myChangiFragment != null) {
						myChangiFragment.onResume();
					}

					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack("MyChangiFragment", 0);
					}

					sentOCID_CRRegisterlurryEvent(true);

					Helpers.showCustomErrorDialog(getActivity(),
							getString(R.string.EvveRia),
							local.getNameLocalized("An activation email has been sent to your email address. Please verify and activate your EvveRia ID."),
							getString(R.string.ok_button));

				} else {
					getChangiRewardsDetail();
				}
			}

		}

		/**
		 * Stores the detail as offline data and shows the success message. From the home screen it
		 * then requests the e-card, whose answer opens the card view or re-authentication;
		 * otherwise gointoDetail opens CRMainFragment.
		 */
		@Override
		public void onChangiRewardsDetailReceived(String result) {
			super.onChangiRewardsDetailReceived(result);
			Prefs.setCrOfflineData(result);
			Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), 			local.getNameLocalized("Your Changi Rewards registration is successful."),getResources().getString(R.string.ok_button));
            if(homeFragment!=null){
                getCRECard();
            }else {
                gointoDetail(result, CRMainFragment.newInstance(myChangiFragment), 2);
            }

		}

		/**
		 * device_id is filled from the push token once and then reused. ANDROID_ID from
		 * MyChangiFragment is preferred, and the secure-settings ANDROID_ID is the fallback when
		 * it is empty.
		 */
		private void getCRECard(){
			if (device_id.equalsIgnoreCase("")) {
				device_id = MyFirebaseInstanceIdService.getRegisteredToken();
			}
			WSHelper wshelper = new WSHelper("changi-rewards-ecard/");
			String usingDeviceID = MyChangiFragment.ANDROID_ID;
			if (usingDeviceID.equals("")) {
				usingDeviceID = Settings.Secure.getString(getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			wshelper.getCRECard(new WSListenerImpl(getActivity()), true,
					device_id, Prefs.getUserID(), "", "", usingDeviceID);
		}

		@Override
		public void onCRECard(String result) {
			super.onCRECard(result);
			Log.d("onCRECard", "result >> " + result);
			// Only the logged-in path reacts. In the new-account flow, the e-card answer requested
			// from onLoginEvveRiaID is ignored here.
			if (isOCID_LOGINED) {
				try {
					JSONObject jObj = new JSONObject(result);
					// If the answer has no results object, the top-level object is read instead.
					JSONObject results = jObj;
					try {
						results = jObj.getJSONObject("results");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// login_needed true goes to re-authentication. false, like a missing key,
					// goes to the card view.
					if (results.has("login_needed") && results.getBoolean("login_needed")) {
						GoToReauthenticationPage("CRMainFragment");
					} else {
						Bundle b = CRMainFragment.GetCRMainDetailDataBundle();
						gotoViewCard(b);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads the back-stack count once and pops each entry. popBackStack only queues the pops,
		 * and the fragment manager runs them before the replace below. The card view is added
		 * under the back-stack name CRMainFragment.
		 */
		private void gotoViewCard(Bundle data) {
			int cnt = getFragmentManager().getBackStackEntryCount();
			for (int i = 0; i < cnt; i++) {
				getFragmentManager().popBackStack();
			}
			CRViewCardFragment viewCardFragment = CRViewCardFragment.newInstance(homeFragment);
			viewCardFragment.setArguments(data);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.addToBackStack("CRMainFragment");
			transaction.replace(R.id.realtabcontent, viewCardFragment);
			transaction.commit();
		}

		/**
		 * Clears the back stack the same way as gotoViewCard, then shows re-authentication and
		 * hands backstack to the new fragment.
		 */
		private void GoToReauthenticationPage(String backstack) {
			int cnt = getFragmentManager().getBackStackEntryCount();
			for (int i = 0; i < cnt; i++) {
				getFragmentManager().popBackStack();
			}
			CRReauthenticationFragment createAccFragment = CRReauthenticationFragment.newInstance(homeFragment,backstack);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.realtabcontent, createAccFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}

		/**
		 * Takes the results string of the answer. A body that is not JSON, or one without results,
		 * leaves the field message and isValidMember unchanged.
		 */
		@Override
		public void onCRValidateMember(String result) {
			super.onCRValidateMember(result);
			Log.d("EvveRiaID", "onCRValidateMember >> " + result.toString());
			String message = result;
			try {
				JSONObject jObj = new JSONObject(result);
				message = jObj.getString("results");
				if (type.equals("nric")) {
					checkValidMember(message, edNRIC, tvNRIC);
				} else {
					checkValidMember(message, edPassportNo, tvPassportNo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * ok, in any case, marks the member valid and hides the message. member exist. shows the
		 * already-exists message. Anything else, including the empty string passed on request
		 * errors, shows the generic failure.
		 */
		private void checkValidMember(String message, EditText editText,
				TextView tvMsg) {
			if (message.toLowerCase().equals("ok")) {
				tvMsg.setText("");
				isValidMember = true;
				tvMsg.setVisibility(View.GONE);
			} else if (message.toLowerCase().equals("member exist.")) {
				isValidMember = false;
				tvMsg.setText(local.getNameLocalized("This account already exists. Please proceed to login."));
				tvMsg.setVisibility(View.VISIBLE);
			} else {
				isValidMember = false;
				tvMsg.setText(local.getNameLocalized("Validation fail. Please try again."));
				tvMsg.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Any successful answer here means the email is already registered.
		 */
		@Override
		public void onCheckEmailExist(String result) {
			super.onCheckEmailExist(result);
			Log.d("onCheckEmailExist", ">> " + result.toString());
			isValidEmail = false;
			tvEmailAddress
					.setText(local
							.getNameLocalized("Email already in use. Please use an alternative email address."));
			tvEmailAddress.setVisibility(View.VISIBLE);

		}

		@Override
		public void onCRPhoneValidate(String str) {
			super.onCRPhoneValidate(str);
			try {
				JSONObject object = new JSONObject(str);
				String results = object.getString("results");
				if (results.toLowerCase().equals("ok")) {
					isValidPhone = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			CR_CHECK_PHONE_COMPLETE = true;
		}

		@Override
		public void onCREmailValidate(String str) {
			super.onCREmailValidate(str);
			try {
				JSONObject object = new JSONObject(str);
				String results = object.getString("results");
				if (results.toLowerCase().equals("ok")) {
					CR_CHECK_EMAIL_COMPLETE = true;
					isCRValidEmail = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onCRAddressValidate(String str) {
			super.onCRAddressValidate(str);
			try {
				JSONObject object = new JSONObject(str);
				String results = object.getString("results");
				if (results.toLowerCase().equals("ok")) {
					CR_CHECK_ADDRESS_COMPLETE = true;
					isValidAddress = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A member-check error only marks the checked field invalid under that field, with no
		 * dialog. Every other failure goes to showErrorDialog, and without a login it also logs
		 * the combined registration as failed. The four-argument overload below behaves the same.
		 */
		@Override
		public void onWSError(String str, String method) {
			super.onWSError(str, method);

			if (method.equalsIgnoreCase("changi-rewards-validate-member/")) {
				if (type.equals("nric")) {
					checkValidMember("", edNRIC, tvNRIC);
				} else {
					checkValidMember("", edPassportNo, tvPassportNo);
				}
			} else {
				if (!isOCID_LOGINED) {
					sentOCID_CRRegisterlurryEvent(false);
				}
				showErrorDialog(str, method);
			}
		}

		@Override
		public void onWSError(String str, String method, String code,
				String message) {
			super.onWSError(str, method, code, message);

			if (method.equalsIgnoreCase("changi-rewards-validate-member/")) {
				if (type.equals("nric")) {
					checkValidMember("", edNRIC, tvNRIC);
				} else {
					checkValidMember("", edPassportNo, tvPassportNo);
				}
			} else {
				if (!isOCID_LOGINED) {
					sentOCID_CRRegisterlurryEvent(false);
				}
				showErrorDialog(str, method);
			}
		}
	}

	/**
	 * Submitting needs a connection and a passing checkFormValid; only then do the server checks
	 * and the registration start.
	 */
	private class OnSubmitClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Helpers.hideKeyboard(getActivity(),v);
			if (Helpers.checkConnectionAndShowAlert(getActivity())) {
				boolean isValid = checkFormValid();
				if (!isValid) return;
				CheckValidationEmailPhoneAndRegister();
			}
		}
	}

	/**
	 * Used by checkFormValid. NRIC goes to CheckValidNRIC and email to Helpers.validEmailField,
	 * while other fields only need non-empty text. When the field passes, it hides the message and
	 * returns true.
	 */
	private boolean checkMandatary(EditText editText, TextView tvMsg, String errorMsg) {
		if (editText.getId() == R.id.edNRIC && !hasNRIC) {
			return true;
		} else if (editText.getId() == R.id.edPassportNo && hasNRIC) {
			return true;
		}

		if (editText.getId() == R.id.edNRIC) {
			return CheckValidNRIC();
		} else if (editText.getId() == R.id.edEmailAddress) {
			return Helpers.validEmailField(edEmailAddress, tvEmailAddress, getActivity(), local, errorMsg);
		} else if (editText.getText().toString().length() <= 0) {
			tvMsg.setText(errorMsg);
			tvMsg.setVisibility(View.VISIBLE);
			return false;
		}
		tvMsg.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Every check runs first, so each field shows its own message. The chain below then picks the
	 * first failure in a fixed order and scrolls to it. The order is given name, family name,
	 * NRIC, passport, member check, date of birth, country, age, postal code, mobile and email.
	 * Without a login, email availability and the passwords follow, and the information answer
	 * comes last.
	 */
	private boolean checkFormValid() {
		boolean isValid = false;
		boolean isValidGivenName = checkMandatary(edGivenName, tvGivenName,
				local.getNameLocalized("Please type in your given name."));
		boolean isValidFamilyName = checkMandatary(edFamilyName, tvFamilyName,
				local.getNameLocalized("Please type in your family name."));

		boolean isValidNRIC = CheckValidNRIC();

		boolean isValidPassport = CheckValidPassport();

		boolean isValidDOB = checkMandatary(edDOB, tvDOB,
				local.getNameLocalized("Please choose your day of birth."));
		boolean isValidResidential = checkMandatary(edResidentialCountry,
				tvResidentialCountry,
				local.getNameLocalized("Please choose your residential country/territory."));
		boolean isValidPostalCode = checkMandatary(edPostalCode, tvPostalCode,
				local.getNameLocalized("Please type in your postal code."));
		boolean isValidMobileNo = checkMandatary(edMobileNumber,
				tvMobileNumber,
				local.getNameLocalized("Please type in your mobile no."));
		boolean isValidEmailField = checkMandatary(edEmailAddress, tvEmailAddress,
				local.getNameLocalized("Please type in your email"));

		// Password checks run in both modes so their messages update, but only the branch without
		// a stored login reads the results.
		boolean isPasswordFieldValid = Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
		boolean isPasswordConfirmFieldValid=isValidConfirmPassword();

		boolean isValidReceivedInfo = true;
		// isReceivedInfo stays empty until a radio is tapped, because onCreateView checks neither
		// of these radios.
		if (isReceivedInfo.equals("")) {
			tvReceivedInfo.setVisibility(View.VISIBLE);
			tvReceivedInfo
					.setText(local
							.getNameLocalized("Please answer if you wish to receive information about the latest news, offers and promotions from Changi Airport Group(CAG)"));
			isValidReceivedInfo = false;
		} else {
			tvReceivedInfo.setVisibility(View.GONE);
		}

		if (!isValidGivenName) {
			isValid = false;
			focusOnView(edGivenName);
		} else if (!isValidFamilyName) {
			isValid = false;
			focusOnView(edFamilyName);
		} else if (!isValidNRIC) {
			isValid = false;
			focusOnView(edNRIC);

		} else if (!isValidPassport) {
			isValid = false;
			focusOnView(edPassportNo);
		} else if (!isValidMember) {
			isValid = false;
			if (hasNRIC) {
				focusOnView(edNRIC);
				if (tvNRIC.getText().toString().equals(""))
					tvNRIC.setText(local.getNameLocalized("Validation fail. Please try again."));
				tvNRIC.setVisibility(View.VISIBLE);
			} else {
				focusOnView(edPassportNo);
				if (tvPassportNo.getText().toString().equals(""))
					tvPassportNo.setText(local.getNameLocalized("Validation fail. Please try again."));
				tvPassportNo.setVisibility(View.VISIBLE);
			}
		} else if (!isValidDOB) {
			isValid = false;
			focusOnView(edDOB);
		} else if (!isValidResidential) {
			isValid = false;
			focusOnView(edResidentialCountry);
		} else {
			Log.d("EvveRiaID", "Age >> " + AGE);
			// Age is checked only once DOB and country are present, so a filled date for someone
			// aged 15 still fails here.
			if (AGE < 16) {
				tvDOB.setText(local.getNameLocalized("You must be 16 years old and above."));
				tvDOB.setVisibility(View.VISIBLE);
				focusOnView(edDOB);
				isValid = false;
			} else {
				tvDOB.setVisibility(View.GONE);
				if (!isValidPostalCode) {
					isValid = false;
					// Scrolls to the top of the postal code field's grandparent, one level above
					// the parent that focusOnView uses.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							View view = (View) edPostalCode.getParent();
							View parentOfParent = (View) view.getParent();
							scrollView.scrollTo(0,parentOfParent.getTop());
						}
					});
				} else if (!isValidMobileNo) {
					isValid = false;
					focusOnView(tvMobileNumber);
				} else if (!isValidEmailField) {
					isValid = false;
					focusOnView(edEmailAddress);
				} else {
					// Email availability and the passwords matter only when an account will be
					// created; with a login, the email field is locked and the passwords are
					// hidden.
					if (!isOCID_LOGINED) {
						if (!isValidEmail) {
							isValid = false;
							if (tvEmailAddress.getText().toString().equals(""))
								tvEmailAddress.setText(local.getNameLocalized("Validation fail. Please try again."));
							tvEmailAddress.setVisibility(View.VISIBLE);
							focusOnView(edEmailAddress);
						} else if (!isPasswordFieldValid) {
							isValid = false;
							focusOnView(edPassword);
						} else if (!isPasswordConfirmFieldValid) {
							isValid = false;
							focusOnView(edConfirmPassword);
						} else if (!isValidReceivedInfo) {
							isValid = false;
							focusOnView(layoutReceivedInfo);
						} else {
							isValid = true;
						}
					} else {
						if (!isValidReceivedInfo) {
							isValid = false;
							focusOnView(layoutReceivedInfo);
						} else {
							isValid = true;
						}
					}
				}
			}
		}
		return isValid;
	}

	private class TypeChoose implements View.OnClickListener {

		private String[] titles = getResources().getStringArray(
				R.array.arrCR_Title);
		private String type = "";
		private View rootView;

		public TypeChoose(View rootView, String[] titles, String type) {
			this.titles = titles;
			this.type = type;
			this.rootView = rootView;
		}

		@Override
		public void onClick(View v) {
			Helpers.hideKeyboard(getActivity(),v);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String strTitle = getResources().getString(R.string.PleaseSelect);
			if (type.equals("1")) {
				strTitle = getResources().getString(R.string.PleaseSelect);
			} else if (type.equals("3")) {
				strTitle = local.getNameLocalized("Organization");
			}
			builder.setTitle(strTitle)
					.setItems(titles, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// the selection is not applied to any field
							if (type.equals("1")) {
							} else if (type.equals("2")) {
							} else if (type.equals("3")) {
							}
						}
					})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Opens the country list in place of the form. type serves both as the request code given to
	 * setTargetFragment and as the type argument, and onActivityResult switches on that code.
	 */
	private class ChooseNationalityOrCountry implements View.OnClickListener {
		int type = 1;

		public ChooseNationalityOrCountry(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Helpers.hideKeyboard(getActivity(),v);
			NationalityListFragment fragment = new NationalityListFragment();
			fragment.setTargetFragment(CRRegisterFragment.this, type);
			Bundle b = new Bundle();
			b.putInt("type", type);
			fragment.setArguments(b);
			FragmentManager manager = getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.frmRegisterCR, fragment);
			transaction.addToBackStack(null);
			transaction.commit();

		}
	}

	/**
	 * A result code other than RESULT_OK, such as a cancel, leaves the form unchanged. Case 2
	 * stores the new residential code and shows the country name, read with a localized key. Case
	 * 3 stores a nationality code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("CRRegisterResult", "register onActivity Result = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 2:
				String value = data.getStringExtra("value");
				String countryName = data.getStringExtra(local.getKeyLocalized("name"));
				data.getStringExtra("code");
				Log.d("RESIDENTIAL_TYPE", "value >> " + value);
				RESIDENTIAL = value;
				ChangeMailingAddressLayout(RESIDENTIAL);
				edResidentialCountry.setText(countryName);
				break;

			case 3: // Nationality
				String nationalityCode = data.getStringExtra("value");
				data.getStringExtra(local.getKeyLocalized("name"));
				NATIONALITY = nationalityCode;
				break;

		}

	}

	/**
	 * Removes white space and the characters - + . ^ : and comma. A stored code such as + 12-3
	 * becomes 123, the form in which edCountryCode is filled and compared.
	 */
	private String RemoveSymbolForCountryCode(String code) {
		String result = code.replaceAll("\\s", "");
		result = result.replaceAll("[-+.^:,]", "");
		return result;
	}

	/**
	 * Prefills the form from the stored EvveRia login. Email and date of birth are locked
	 * because they come from the account. Gender, postal code, address, country code and phone
	 * must not be null here, since each is dereferenced.
	 */
	private void initData() {
		Account data = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(),
				Prefs.getCommonLoginDetails());

		edGivenName.setText(data.getFirstName());
		edFamilyName.setText(data.getLastName());

		String sex = data.getGender();
		Log.d("EvveRiaID", "gender >>" + sex);
		// Any value other than male, in any case and including the empty string, selects the
		// female radio.
		if (sex.toLowerCase().equals("male")) {
			radioMale.setChecked(true);
			GENDER = "M";
		} else {
			radioFemale.setChecked(true);
			GENDER = "F";
		}
		edEmailAddress.setTextColor(getActivity().getResources().getColor(
				R.color.register_lbl_color));
		edEmailAddress.setEnabled(false);
		edEmailAddress.setBackgroundDrawable(ContextCompat
				.getDrawable(getContext(),R.drawable.edittext_lightgray_line));
		edEmailAddress.setText(data.getEmail());

		DOB = data.getDOB();
		String formattedDOB = "";
		try {

			Date date = sdf.parse(DOB);
			formattedDOB = (LocalizationHelper.isEnglish()) ? Helpers
					.formatttedStringForDOB("yyyy-mm-dd", DOB) : newDateFormatZH
					.format(date);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		AGE = Helpers.getAGE();

		edDOB.setTextColor(getActivity().getResources().getColor(
				R.color.register_lbl_color));
		edDOB.setEnabled(false);
		edDOB.setBackgroundDrawable(ContextCompat
				.getDrawable(getContext(),R.drawable.edittext_lightgray_line));
		edDOB.setText(formattedDOB);

		NATIONALITY = "NN" + data.getNationality();
		try {
			MyChangiFragment.mapNationalityCR.get(NATIONALITY).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RESIDENTIAL = "CC" + data.getResidentialCountry();
		String country = "";
		try {
			// A code that is not in the map throws inside the try and leaves country empty; the
			// field then shows the localized OTHERS label.
			country = MyChangiFragment.mapCountryCR.get(RESIDENTIAL).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!country.equalsIgnoreCase("")) {
			edResidentialCountry.setText(country);
		} else {
			edResidentialCountry.setText(local.getNameLocalized("OTHERS"));
		}
		// Empty account values leave the field unchanged instead of writing an empty string.
		if (!data.getPostalCode().equalsIgnoreCase("")) {
			edPostalCode.setText(data.getPostalCode());
		}
		if (!data.getAddress().equalsIgnoreCase("")) {
			edAddress1.setText(data.getAddress());
		}

		if (!data.getCountryCode().equalsIgnoreCase("")) {
			edCountryCode.setText(RemoveSymbolForCountryCode(data
					.getCountryCode()));
		}
		if (!data.getPhoneNum().equalsIgnoreCase("")) {
			edMobileNumber.setText(data.getPhoneNum());
		}
	}

	/**
	 * For a take-one card, the identity section is locked and filled from the arguments.
	 * radioNRICYes is already checked by onCreateView, so checking it again fires no listener and
	 * the NRIC field stays disabled. Checking No fires the listener, which also disables and
	 * clears the NRIC field.
	 */
	private void initDataFromTakeOneCard() {
		if (registerType) {
			if(bundle!=null) {
				radioNRICYes.setEnabled(false);
				radioNRICNo.setEnabled(false);
				edNRIC.setEnabled(false);
				edNRIC.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.edittext_lightgray_line));
				edPassportNo.setEnabled(false);
				edPassportNo.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.edittext_lightgray_line));
				boolean nric = bundle.getBoolean("hasNRIC");
				if (nric) {
					radioNRICYes.setChecked(true);
				} else {
					radioNRICNo.setChecked(true);
				}
				// The NRIC and Passport arguments must be present, even as empty strings, because
				// equalsIgnoreCase is called on them.
				String tempNric = bundle.getString("NRIC");
				if (!tempNric.equalsIgnoreCase("")) {
					edNRIC.setText(tempNric);
				}
				String passport = bundle.getString("Passport");
				if (!passport.equalsIgnoreCase("")) {
					edPassportNo.setText(passport);
				}
				// Set after the radios because the radio listener clears isValidMember. The
				// prefilled identity then skips the member check, and with both fields disabled no
				// focus-loss check can start.
				isValidMember = true;
				cardNO = bundle.getString("CardNo");
				REGISTER_TYPE = "takeone";
				Log.d("CRRegisterDebug", "card no = " + cardNO);
			}
		}
	}

	/**
	 * Builds the registration body from the form plus the given account. The account must not be
	 * null, since its id, email and name are read. Gender is read again from the radio,
	 * nationality is always empty, and country keeps its CC prefix. The password is added only
	 * when an account is being created.
	 */
	private JSONObject createJSONToRegisterCR(Account data) {
		JSONObject json = new JSONObject();

		try {

			String usingDeviceID = MyChangiFragment.ANDROID_ID;
			if (usingDeviceID.equals(""))
				usingDeviceID = Settings.Secure.getString(getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);

			json.put("device_id", usingDeviceID);
			json.put("registration_type", REGISTER_TYPE);
			json.put("title", strTitle);
			json.put("given_name", edGivenName.getText().toString());
			json.put("family_name", edFamilyName.getText().toString());
			json.put("nationality", "");
			json.put("have_nric", hasNRIC);
			json.put("nric", edNRIC.getText().toString());
			json.put("passport", edPassportNo.getText().toString());
			json.put("card_no", cardNO);
			json.put("name_appear_on_card",autoFillForNameAppearOnCard());
			int id = radioGroup.getCheckedRadioButtonId();
			if (id == radioMale.getId()) {
				GENDER = "M";
			} else if (id == radioFemale.getId()) {
				GENDER = "F";
			}
			json.put("gender", GENDER);

			String formattedDOBToPost = Helpers.phyoFormateDateFromstring(
					"yyyy-mm-dd", "yyyy-mm-dd", DOB);

			Log.d("formattedDOBToPost", "formattedDOBToPost >> "
					+ formattedDOBToPost);
			json.put("dob", formattedDOBToPost);
			json.put("country", RESIDENTIAL);
			json.put("postalcode", edPostalCode.getText().toString());
			json.put("mobileno", edMobileNumber.getText().toString());
			json.put("country_code", edCountryCode.getText().toString());
			json.put("area_code", edAreaCode.getText().toString());
			json.put("work_locations", strWorkLocation);
			json.put("language", LANGUAGE);

			json.put("receive_info_yes_no", isReceivedInfo);

			// The two opt-in flags are read from the checkboxes when the body is built, so they
			// reflect the state after the received-info radio adjusted them.
			if (chkEleAccStatement.isChecked()) {
				isEleAccStatement = true;
			} else{
				isEleAccStatement = false;
			}
			json.put("electronic_account_statement", isEleAccStatement);

			if (chkMemberExclusive.isChecked()) {
				isMemberExclusive = true;
			} else {
				isMemberExclusive = false;
			}
			json.put("member_exclusive", isMemberExclusive);

			json.put("one_changi_id", data.getId());
			json.put("email", data.getEmail());
			json.put("one_changi_username", data.getName());

			if (!isOCID_LOGINED) {
				json.put("password", edPassword.getText().toString());
			}

			json.put("promo_code", promoCode);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// the request holds the password when not logged in, so it is not logged then
		if (isOCID_LOGINED) {
			Log.d("EvveRiaID", ">>" + json.toString());
		}
		return json;
	}

	/**
	 * Always hides layoutAddress and shows layoutAddressSG, whatever result holds.
	 */
	private void ChangeMailingAddressLayout(String result) {
		layoutAddress.setVisibility(View.GONE);
		layoutAddressSG.setVisibility(View.VISIBLE);
	}
	/**
	 * Posting defers the scroll until the view hierarchy has been laid out; the scroll goes to the
	 * top of v's parent.
	 */
	private final void focusOnView(final View v){
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				View view = (View) v.getParent();
				scrollView.scrollTo(0,view.getTop());
			}
		});
	}
	/**
	 * Text watcher shared by most form fields. Each instance holds its field, the message view and
	 * the empty-field message.
	 */
	public class onTextChangedListener implements TextWatcher {
		private EditText editText;
		private TextView tvErrorMsg;
		private String errorMsg;
		public onTextChangedListener(EditText editText,TextView tvErrorMsg,String errorMsg){
			this.editText=editText;
			this.tvErrorMsg=tvErrorMsg;
			this.errorMsg=errorMsg;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if(editText.getId() ==R.id.edGivenName || editText.getId() ==R.id.edFamilyName)
				autoFillForNameAppearOnCard();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		/**
		 * The identity field that is not in use is ignored. For other fields checkStatus must pass
		 * first. Each field then clears the validity flag set by its server check, so that check
		 * has to run again, and refreshes its message.
		 */
		@Override
		public void afterTextChanged(Editable editable) {
			if (editText.getId() == R.id.edNRIC && !hasNRIC) {
				return;
			} else if (editText.getId() == R.id.edPassportNo && hasNRIC) {
				return;
			} else {
				boolean condition = checkStatus(editText);
				if (!condition) return;
				else {
					if (editText.getId() == R.id.edNRIC) {
						isValidMember = false;
						CheckValidNRIC();
					} else if (editText.getId() == R.id.edEmailAddress) {
						isValidEmail = false;
						isCRValidEmail = false;
						Helpers.validEmailField(edEmailAddress, tvEmailAddress,
								getActivity(), local, errorMsg);
					} else if (editText.getId() == R.id.edPassword) {
						Helpers.validPasswordField(getActivity(), local, edPassword, tvPassword);
						// The confirmation is rechecked only when it already has text, so typing a
						// password does not raise an empty-confirmation message early.
						if(edConfirmPassword.getText().toString().length() >0)
							isValidConfirmPassword();
					} else if (editText.getId() == R.id.edConfirmPassword) {
						isValidConfirmPassword();
					} else {
						if (editText.getId() == R.id.edPassportNo && !hasNRIC) {
							isValidMember = false;
						}
						if (editText.getId() == R.id.edMobileNumber) {
							isValidPhone = false;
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
		}

	}

	/**
	 * Focus loss is where the server checks start. The member check runs once the NRIC or passport
	 * passes locally, the current option matches and Prefs.isLinkedEvveRiaIDWithCR is false. The
	 * email availability check runs once the format passes. Other fields only refresh their
	 * empty-field message.
	 */
	public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {
		private EditText editText;
		private TextView tvErrorMsg;
		private String errorMsg;
		public onEditTextFocusChangedListener(EditText editText,TextView tvErrorMsg,String errorMsg){
			this.editText=editText;
			this.tvErrorMsg=tvErrorMsg;
			this.errorMsg=errorMsg;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				Log.d("CRRegisterFrag", "onFocusChange reach !!!");
				if (v.getId() == R.id.edNRIC && !hasNRIC) {
					return;
				} else if (v.getId() == R.id.edPassportNo && hasNRIC) {
					return;
				} else {
					if (editText.getId() == R.id.edNRIC) {
						if (CheckValidNRIC() && !Prefs.isLinkedEvveRiaIDWithCR()
								&& hasNRIC) {
							checkCRValidMember("nric");
						}
					} else if (editText.getId() == R.id.edPassportNo) {
						if (CheckValidPassport() && !Prefs.isLinkedEvveRiaIDWithCR()
								&& !hasNRIC) {
							checkCRValidMember("passport");
						}
					} else if(editText.getId()==R.id.edEmailAddress) {
						if(Helpers.validEmailField(edEmailAddress,tvEmailAddress,getActivity(),local,errorMsg)){
							checkValidEmail();
						}
					} else if (editText.getId() == R.id.edPassword) {
						Helpers.validPasswordField(getActivity(),local,edPassword, tvPassword);
					}else if(editText.getId()==R.id.edConfirmPassword){
						isValidConfirmPassword();
					}else {
						if (editText.getText().toString().length() <= 0) {
							tvErrorMsg.setText(errorMsg);
							tvErrorMsg.setVisibility(View.VISIBLE);
						} else {
							tvErrorMsg.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns to the MyChangiFragment entry, stores card number, points and crLoginType in
	 * preferences, then puts fragment into myflight. name and rewards_tier are read only so that
	 * their absence throws JSONException, which skips the whole navigation.
	 */
	private void gointoDetail(String result, Fragment fragment, int crLoginType) {
		Log.e("ChangiRewards", "Go To Detail > " + result);
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack("MyChangiFragment", 0);
		}
		try {
			JSONObject jObjResult = new JSONObject(result).getJSONObject("results");
			jObjResult.getString("name");
			String cardNumber = jObjResult.getString("card_number");
			jObjResult.getString("rewards_tier");
			// total_point_expiring is parsed as a float and formatted with grouping, so 12345.6
			// becomes 12,346. A missing or empty value, or a current object that fails to parse,
			// gives 0.
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			if (jObjResult.has("current")) {
				String current = jObjResult.getString("current");
				String totalPointExpiring = "";
				try {
					JSONObject currentObj = new JSONObject(current);
					currentObj.getString("without_holding_points");
					totalPointExpiring = currentObj.getString("total_point_expiring");
					currentObj.getString("expired_date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Prefs.setCRPoints(formatter.format(Float.parseFloat(
						totalPointExpiring == null || totalPointExpiring.equals("") ? "0" : totalPointExpiring)));
			}
			Prefs.setCRCardNumber(cardNumber);
			Prefs.setCRLogin(crLoginType);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			transaction.replace(R.id.myflight, fragment);
			transaction.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a date picker for the date of birth and writes the chosen date into editText. The
	 * picker starts on today when DOB is empty. Otherwise it parses the displayed text as dd MMMM
	 * yyyy in the default locale, and if that fails it keeps the last picked year, month and day.
	 */
	public void ShowPopupCalendarAndSetText(Activity activity,final EditText editText) {

		final Calendar calendar = new GregorianCalendar();
		final DateFormat format = new SimpleDateFormat("dd MMMM yyyy",Locale.getDefault());
		if (DOB.equalsIgnoreCase("")) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			try {
				calendar.setTime(format.parse(editText.getText().toString()));
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int years, int monthOfYear,int dayOfMonth) {
				year = years;
				month = monthOfYear;
				day = dayOfMonth;

				AGE = Helpers.getAge(year, month, day);

				// A negative age means a future date: only an alert is shown, and DOB and the
				// field keep their old values while AGE keeps the negative result.
				if (AGE < 0) {
					Helpers.showDialogAlertWithLocalize(getActivity(),	"Date of Birth should not be later than today's date.");
				}else {
					// The picker's month is zero-based, so 3 May 1990 arrives as 1990, 4, 3 and is
					// stored as 1990-5-3.
					DOB = year + "-" + (month + 1) + "-" + day;
					String formattedDOB = "";
					Date date = null;
					try {
						date = sdf.parse(DOB);
						formattedDOB = (LocalizationHelper.isEnglish()) ? Helpers.formatttedStringForDOB("yyyy-mm-dd", DOB)
								: newDateFormatZH.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					editText.setText(formattedDOB);
					datePickerDialog.updateDate(year, month, day);
					// An underage date is still stored. The message only warns, and checkFormValid
					// blocks the submit.
					if (AGE < 16) {
						tvDOB.setText(local.getNameLocalized("You must be 16 years old and above."));
						tvDOB.setVisibility(View.VISIBLE);
					} else {
						tvDOB.setVisibility(View.GONE);
					}
				}
			}
		};
		// At API level 24 exactly, a Holo-themed FixedHoloDatePickerDialog is used. Other levels
		// from 21 up use CustomDatePickerDialogTheme, and older levels use DatePickerDialogTheme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
				Context wrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
				datePickerDialog = new FixedHoloDatePickerDialog(wrapper, mDateSetListener,calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				datePickerDialog = new DatePickerDialog(getActivity(),R.style.CustomDatePickerDialogTheme, mDateSetListener, year, month, day);

			}
		}else{
			datePickerDialog = new DatePickerDialog(getActivity(),R.style.DatePickerDialogTheme, mDateSetListener, year, month, day);
		}
		datePickerDialog.show();
	}

	/**
	 * Makes the terms phrase inside the terms sentence clickable and colored. The span runs from
	 * targetRange minus the phrase length up to targetRange, so targetRange serves as the end
	 * offset of the phrase; a value of -1 leaves the plain text.
	 */
	private void setClickableText(TextView tvTC) {
		String title = getResources().getString(R.string.TermsAndCon);
		String strTandC = getResources().getString(R.string.TermsAndConditions);
		tvTC.setText(Html.fromHtml(title));
		SpannableStringBuilder sb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(title);
		ClickableSpan clickable = new ClickableSpan() {
			public void onClick(View widget) {
				Log.d("CreateAcc", "clicked !!! ");
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://loyalty.example/terms-conditions.aspx"));
					// SHOW_BLACK_SCREEN is cleared before handing off to the browser and set back
					// when no app can open the link.
					Main.SHOW_BLACK_SCREEN = false;
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Main.SHOW_BLACK_SCREEN = true;
					Toast.makeText(getActivity(),"No application can handle this request."+ " Please install a webbrowser",
									Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};
		int targetRange = Helpers.isInString(strTandC, title);
		int from = targetRange - strTandC.length();
		if (targetRange != -1) {
			ss.removeSpan(new UnderlineSpan());
			ss.setSpan(clickable, from, targetRange, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.termsconditiontextcolor)), from, targetRange, 0);
		}
		tvTC.setText(ss);
		tvTC.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Turns both null and the literal text null into an empty string, since concatenating null
	 * with a string gives the text null; any other value is returned as it is.
	 */
	private String changeNullToEmptyString(String value) {
		String result = value;
		if((""+result).equals("null")){
			result = "";
		}
		return result;
	}
	/**
	 * Reports whether the form differs from the stored account, stopping at the first difference;
	 * comparisons ignore case. Take-one values come from the arguments. Any area code, typed
	 * password or Yes answer counts as a change, while a No answer does not. With registerType
	 * set, it also locks the identity fields again as a side effect.
	 */
	private boolean CheckChanges() {
		boolean result = false;

		Account data = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(),
				Prefs.getCommonLoginDetails());

		if (!edGivenName.getText().toString()
				.equalsIgnoreCase(changeNullToEmptyString(data.getFirstName()))) {
			return true;
		}
		Log.d("EvveRiaID", ">> " + edGivenName.getText().toString());
		if (!edFamilyName.getText().toString()
				.equalsIgnoreCase(changeNullToEmptyString(data.getLastName()))) {
			return true;
		}
		Log.d("EvveRiaID", ">> " + edFamilyName.getText().toString());
		if (!NATIONALITY.equalsIgnoreCase("NN"
				+ changeNullToEmptyString(data.getNationality()))) {
			return true;
		}
		Log.d("EvveRiaID", "nationality >> " + NATIONALITY);

		String nric = "";
		String passport = "";
		boolean mHasNRIC = true;
		if (registerType) {
			radioNRICYes.setEnabled(false);
			radioNRICNo.setEnabled(false);
			edNRIC.setEnabled(false);
			edNRIC.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.edittext_lightgray_line));
			edPassportNo.setEnabled(false);
			edPassportNo.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.edittext_lightgray_line));
			boolean nricStr = bundle.getBoolean("hasNRIC");
			mHasNRIC = nricStr;
			String tempNRIC = bundle.getString("NRIC");
			if (!tempNRIC.equalsIgnoreCase("")) {
				nric = tempNRIC;
			}
			String passportNo = bundle.getString("Passport");
			if (!passportNo.equalsIgnoreCase("")) {
				passport = passportNo;
			}
		}

		// With no radio checked, the expected value is used, so an empty selection never counts as
		// a change.
		boolean selectedHasNRIC;
		int id = radioGroupNRIC.getCheckedRadioButtonId();
		if (id == radioNRICYes.getId()) {
			selectedHasNRIC = true;
		} else if (id == radioNRICNo.getId()) {
			selectedHasNRIC = false;
		} else {
			selectedHasNRIC = mHasNRIC;
		}
		if (selectedHasNRIC != mHasNRIC) {
			return true;
		}
		Log.d("EvveRiaID", "has nric >> " + selectedHasNRIC + " == " + mHasNRIC);

		if (!edNRIC.getText().toString().equalsIgnoreCase(nric)) {
			return true;
		}
		Log.d("EvveRiaID", "nric >> " + edNRIC.getText().toString());

		if (!edPassportNo.getText().toString().equalsIgnoreCase(passport)) {
			return true;
		}
		Log.d("EvveRiaID", "passport >> " + edPassportNo.getText().toString());

		String gender = "";
		id = radioGroup.getCheckedRadioButtonId();
		if (id == radioMale.getId()) {
			gender = "male";
		} else if (id == radioFemale.getId()) {
			gender = "female";
		}
		String userGender = data.getGender();
		userGender = changeNullToEmptyString(userGender);
		// An empty stored gender is compared as female, matching initData.
		if(userGender.equals("")) userGender="female";
		if (!gender.equalsIgnoreCase(userGender.toLowerCase())) {
			return true;
		}

		Log.d("EvveRiaID", "gender >> " + gender);

		if (!DOB.equalsIgnoreCase(changeNullToEmptyString(data.getDOB()))) {
			return true;
		}
		Log.d("EvveRiaID", "dob >> " + DOB);

		if (!RESIDENTIAL.equalsIgnoreCase("CC"
				+ changeNullToEmptyString(data.getResidentialCountry()))) {
			return true;
		}
		Log.d("EvveRiaID", "country >> " + RESIDENTIAL);

		if (!edPostalCode.getText().toString()
				.equalsIgnoreCase(changeNullToEmptyString(data.getPostalCode()))) {
			return true;
		}
		Log.d("EvveRiaID", edPostalCode.getText().toString());

		if (!edCountryCode.getText().toString()
				.equalsIgnoreCase(RemoveSymbolForCountryCode(changeNullToEmptyString(data.getCountryCode())))) {
			return true;
		}
		Log.d("EvveRiaID", "dob >> " + edCountryCode.getText().toString());

		if (!edAreaCode.getText().toString().equalsIgnoreCase("")) {
			return true;
		}
		Log.d("EvveRiaID", edAreaCode.getText().toString());

		if (!edMobileNumber.getText().toString()
				.equalsIgnoreCase(changeNullToEmptyString(data.getPhoneNum()))) {
			return true;
		}
		Log.d("EvveRiaID", edMobileNumber.getText().toString());

		if (!edEmailAddress.getText().toString()
				.equalsIgnoreCase(changeNullToEmptyString(data.getEmail()))) {
			return true;
		}
		Log.d("EvveRiaID", edEmailAddress.getText().toString());

		if (!isOCID_LOGINED) {
			if (!edPassword.getText().toString().equalsIgnoreCase("")) {
				return true;
			}
			Log.d("EvveRiaID", edPassword.getText().toString());

			if (!edConfirmPassword.getText().toString().equalsIgnoreCase("")) {
				return true;
			}
			Log.d("EvveRiaID", edConfirmPassword.getText().toString());
		}

		id = radioGroupIsReceivedInfo.getCheckedRadioButtonId();
		if (id == radioYes.getId()) {
			return true;
		}

		return result;
	}

	/**
	 * Public entry point for leaving the form. When there are changes it asks before popping back;
	 * otherwise it pops at once.
	 */
	public void CheckToSaveData() {

		if (CheckChanges()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder
					.setTitle("belneVo")
					.setMessage(
							local.getNameLocalized("There are unsaved changes. Do you really want to leave the page?"))
					.setPositiveButton(getString(R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									getFragmentManager().popBackStackImmediate();
								}
							})
					.setNegativeButton(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			getFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * Builds the name printed on the card, at most 25 characters when a given name is set. Over 25
	 * characters, the given name shrinks to its initial. If that is still over 25, the family name
	 * is cut to 22, since 1 + 2 + 22 = 25. Example: "Alexandria Montgomery-Smithson" (30) becomes
	 * "A. Montgomery-Smithson" (22). With an empty given name, the family name is returned whole.
	 */
	private String autoFillForNameAppearOnCard(){
		String autofillConcat = "";
		String givenName=edGivenName.getText().toString().trim();
		String lastName=edFamilyName.getText().toString().trim();
		autofillConcat = String.format("%s %s", givenName, lastName).trim();
		if(autofillConcat.length()>25){
			if(!givenName.equals(""))
				autofillConcat=String.format("%s. %s", givenName.substring(0,1),lastName);
			if(autofillConcat.length()>25){
				if(!givenName.equals("") && !givenName.equals(""))
					autofillConcat=String.format("%s. %s", givenName.substring(0,1),lastName.substring(0,22));
			}
		}
		return autofillConcat;
	}

}
