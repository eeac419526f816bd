/*
 * Shows the contact-details step of a rating form, collects the visitor's contact data and up to
 * three photos, and submits them together with the area scores passed in the fragment arguments.
 * onCreateView builds the widgets with addWidgets, then pre-fills them from the stored account
 * with initData. Submit runs submitContactInfo, which checks the connection, the required fields,
 * the email format and the privacy checkbox in that order, then fills the attachment fields from
 * the photo adapter and calls WSHelper. The nationality code in strName, the gender title, the
 * agreement flag and the attachment fields are fields shared between these steps. The web-service
 * listener shows a thank-you dialog that clears the form, or an error dialog.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.Application;
import com.belnevo.model.Account;
import com.belnevo.views.SegmentedGroup;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ContactInfoTwoFragment extends RootFragment{

	private TextView lblErrLastName,lblErrEmail,lblErrPhone;
	private EditText txtFirstName,txtLastName,txtEmail,txtNationality,txtPhoneNumber,txtAreaCode,txtDescription;
	private RadioButton rdoMale,rdoFemale;
	/**
	 * Title sent with the form: "Mr", "Ms" or empty, derived from the checked gender segment and
	 * derived again just before submitting.
	 */
	String gender = "Mr";

	private SegmentedGroup rdoGroupGender;

	/**
	 * Mirrors the privacy checkbox through its change listener; submitContactInfo stops with an
	 * alert while it is false.
	 */
	private boolean isAgree = false;
	private CheckBox chkPrivacyPolicy;
    private TextView tvTerms;
    private TextView btnClearAll;

	private ScrollView scrollView;
	/**
	 * Nationality code (not the display name) sent to the service; set by initData from the
	 * account and by a nationality pick, and emptied by clearAll.
	 */
	private String strName = "";
    private Button btnSubmit;
    private TextView tvExperienceName;
    private TextView tvAddPhoto;
    public RecyclerView lstMedia;
    private MediaPagerAdapter mediaPagerAdapter;

	/**
	 * Filled by getMediaData just before a submit: slot n gets a fixed file name and the "media"
	 * value of adapter item n, and unused slots hold empty strings.
	 */
	String	attachment_name1="",
			attachment_name2="",
			attachment_name3="",
			attachment_doc1="",
			attachment_doc2="",
			attachment_doc3="";

	/**
	 * Scores stay empty strings when the fragment has no arguments; with arguments, an absent key
	 * leaves null, because Bundle.getString returns null for missing keys.
	 */
	String arrival_score = "";
	String departure_score = "";
	String cleanliness_score = "";
	String friendliness_score = "";
	String shopping_score = "";
	String fnb_score = "";
	String other_score = "";
	
	/**
	 * Sets no arguments, so the caller must supply the experience names and scores for them to be
	 * shown and sent.
	 */
	public static ContactInfoTwoFragment newInstance() {
		ContactInfoTwoFragment fragment = new ContactInfoTwoFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// addWidgets must run before initData, because initData writes the account values into the
		// views it looks up.
		View rootView = inflater.inflate(R.layout.fragment_contactinfo_two, container, false);
		addWidgets(rootView);
        // Male is checked first as a default; initData then re-checks the segment from the account
        // gender.
        rdoGroupGender.check(R.id.rdoMale);
		initData();

		RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.titleBar);
		// Pads the title bar by the status bar height so its content sits below the status bar.
		titleBar.setPadding(0,Helpers.getStatusBarHeight(getActivity()),0,0);
		setCustomToolbar(rootView,local.getNameLocalized("RATE YOUR EXPERIENCE"), ContextCompat.getColor(getContext(),R.color.white));

		Bundle bundle = getArguments();
		if (bundle != null){
			// The result is discarded; addWidgets reads the same list to build the experience
			// title.
			bundle.getStringArrayList("experience_name");
			arrival_score = bundle.getString("Arrival Experience");
			departure_score = bundle.getString("Departure Experience");
			cleanliness_score = bundle.getString("Airport Cleanliness");
			friendliness_score = bundle.getString("Friendliness of Airport Staff");
			shopping_score = bundle.getString("Shopping");
			fnb_score = bundle.getString("Food & Beverage");
			other_score = bundle.getString("Other Facilities");
		}

        // One detector serves both the root view and the scroll view: a touch-down or scroll hides
        // the keyboard, and a rightward fling pops the back stack.
        final GestureDetector gesture = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        hideKeyboard();
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        hideKeyboard();
                        // Returning true for the down event lets the detector keep receiving the
                        // gesture, which onScroll and onFling need.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
                        try {
                            // More than 250 px of vertical travel means the gesture is not a
                            // horizontal swipe; for example a start at y=100 and an end at y=400
                            // differ by 300 and are ignored.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // left to right swipe goes back
                            if (e2.getX() - e1.getX() > 120
                                    && Math.abs(velocityX) > 200) {

                                Timber.i("Left to Right","Left to Right");
                                // Example: x going from 50 to 200 (150 > 120) with a horizontal
                                // velocity of 300 (> 200) pops this fragment at once.
                                getFragmentManager().popBackStackImmediate();

                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Because onDown returns true, each touch is reported as consumed by these views.
                return gesture.onTouchEvent(event);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

		// Records the start of the form each time the view is created.
		Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
		trackLifetimeValue.put("s.ever48", "Start Form - Contact Info");
		trackLifetimeValue.put("s.prop48", "Start Form - Contact Info");
		Analytics.trackAction("s.event63", trackLifetimeValue);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from ChooseNationalityOrCountry(1) as the target request code; 10
		// and 11 deliver photos to the adapter; 12 opens the camera.
		switch (requestCode) {
			case 1:
				// The "value" extra holds the nationality code kept for submission, while the
				// localized name extra is only displayed.
				strName = data.getStringExtra("value");
				String title =  data.getStringExtra(local.getKeyLocalized("name"));
				txtNationality.setText(title);
				break;

			case 10: //IMAGE PICKER
				mediaPagerAdapter.fillPhoto(data);
				break;

			case 11: //ADD PHOTOS
				mediaPagerAdapter.fillPhotoByCustomisedGallery(data);
				break;

			case 12:
				Helpers.showCameraActivityForResult(getActivity());
				break;
		}
	}

    private void addWidgets(View v) {
		// Defaults to an empty list, so without the argument the experience title stays blank.
		ArrayList<String> experiment_name = new ArrayList<>();
		if (getArguments() != null){
			if (getArguments().containsKey("experience_name"))
		   		experiment_name = getArguments().getStringArrayList("experience_name");
		}
		scrollView = (ScrollView)v.findViewById(R.id.scrollView);
    	
    	lblErrLastName = (TextView)v.findViewById(R.id.lblErrLastName);
		lblErrEmail = (TextView)v.findViewById(R.id.lblErrEmail);
        lblErrPhone = (TextView)v.findViewById(R.id.lblErrPhone);
        tvExperienceName = (TextView)v.findViewById(R.id.tvExperienceName);

    	txtFirstName = (EditText)v.findViewById(R.id.txtFirstName);
    	txtLastName = (EditText)v.findViewById(R.id.txtLastName);
    	// Appends an asterisk to the layout's hint to mark the field as required; the area code
    	// and phone hints get the same marker below.
    	txtLastName.setHint(txtLastName.getHint() + "*");
    	txtEmail = (EditText)v.findViewById(R.id.txtEmail);
        txtEmail.setHint(txtEmail.getHint() + "*");

		rdoGroupGender = (SegmentedGroup)v.findViewById(R.id.rdoGroupGender);
		rdoMale = (RadioButton)v.findViewById(R.id.rdoMale);
		rdoFemale = (RadioButton)v.findViewById(R.id.rdoFemale);
    
    	txtNationality = (EditText)v.findViewById(R.id.txtNationality);
    	txtAreaCode = (EditText)v.findViewById(R.id.txtAreaCode);
    	txtAreaCode.setHint(txtAreaCode.getHint() + "*");
		txtPhoneNumber = (EditText)v.findViewById(R.id.txtPhonenumber);
		txtPhoneNumber.setHint(txtPhoneNumber.getHint() + "*");
    	txtDescription = (EditText)v.findViewById(R.id.txtDescription);


		chkPrivacyPolicy = (CheckBox)v.findViewById(R.id.chkPrivacyPolicy);
        tvTerms = (TextView)v.findViewById(R.id.tvTerms);
        setClickableText(tvTerms);
        btnClearAll = (TextView)v.findViewById(R.id.btnClearAll);
        tvAddPhoto = (TextView)v.findViewById(R.id.tvAddPhoto);

		lstMedia = (RecyclerView)v.findViewById(R.id.lstMedia);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		lstMedia.setLayoutManager(mLayoutManager);
    	
    	btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setText(R.string.Submit);

		tvExperienceName.setText("");
		// Joins the localized names with "/ " and no separator after the last one; for example two
		// names A and B give "A/ B".
		for (int i = 0; i<experiment_name.size(); i++){
			if (i == experiment_name.size()-1)
				tvExperienceName.append(local.getNameLocalized(experiment_name.get(i)));
			else
				tvExperienceName.append(local.getNameLocalized(experiment_name.get(i)) + "/ ");
		}

		// This runs before onCreateView checks the male option, so the result follows the layout's
		// default state; initData and submitContactInfo derive the title again.
		if(rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale){
			gender = "Mr";
		}else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale){
			gender = "Ms";
		}else{
			gender = "";
		}

		txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

		// Live validation: emptying one of these fields shows its label with the given message,
		// and valid input hides it.
		txtLastName.addTextChangedListener(new onTextChangedListener(txtLastName,lblErrLastName,getString(R.string.ErrLastName)));
		txtEmail.addTextChangedListener(new onTextChangedListener(txtEmail,lblErrEmail,getString(R.string.ErrEmail)));
		txtPhoneNumber.addTextChangedListener(new onTextChangedListener(txtPhoneNumber,lblErrPhone,local.getNameLocalized("Please fill in your area code and phone number.")));

		// The adapter's item count drives both the three-photo limit and the attachment slots
		// filled at submit.
		mediaPagerAdapter = new MediaPagerAdapter(this,getActivity());
        lstMedia.setAdapter(mediaPagerAdapter);

		chkPrivacyPolicy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isAgree = isChecked;
			}
		});

        tvAddPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three photos is the maximum. The localized text has its %d replaced by %s so
                // String.format can insert 3, giving "You have selected 3 images already.".
                if (mediaPagerAdapter.getItemCount() >= 3) {
                    String alertMessage = local.getNameLocalized("You have selected %d images already.").replace("%d", "%s");
                    AlertDialog alertDialog = new Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(String.format(alertMessage, 3))
                            .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create();
                    alertDialog.show();
                }else {
                    // The current count is stored on the Application instance and passed to the
                    // gallery dialog before more photos are picked.
                    Application.getInstance().photoCount = mediaPagerAdapter.getItemCount();
                    Helpers.showGalleryDialogAlret(getContext(), Application.getInstance().photoCount, lstMedia);
                }

				// The add-photos action is tracked whether or not the limit alert was shown.
				Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
				trackLifetimeValue.put("s.ever3", "Add Photos");
				trackLifetimeValue.put("s.prop3", "Add Photos");
				Analytics.trackAction("s.event61", trackLifetimeValue);

            }
        });

        btnClearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

				Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
				trackLifetimeValue.put("s.ever3", "Clear All");
				trackLifetimeValue.put("s.prop3", "Clear All");
				Analytics.trackAction("s.event62", trackLifetimeValue);

                // clearAll runs only when the user confirms with OK.
                AlertDialog alertDialog = new Builder(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.AlertClear)
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearAll();
                            }
                        }).setCancelable(false).create();
                alertDialog.show();
                // show() does not block, so this reset runs as soon as the dialog appears,
                // whatever the user then chooses.
                Application.getInstance().photoCount = 0;
            }
        });

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The photo count is reset and the submit action tracked even when validation
				// stops the submit.
				Application.getInstance().photoCount = 0;
				submitContactInfo();

				Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
				trackLifetimeValue.put("s.ever3", "Submit");
				trackLifetimeValue.put("s.prop3", "Submit");
				Analytics.trackAction("s.event5", trackLifetimeValue);
			}
		});
		 
    }

	private void initData(){
		try {
			// Any exception in this block stops the remaining pre-fills, for example a null gender
			// at the toLowerCase call.
			Account acc = Account.getDeviceUserDetailsJSON(getActivity(),Prefs.getCommonLoginDetails());
			txtFirstName.setText(acc.getFirstName());
			txtLastName.setText(acc.getLastName());
			txtEmail.setText(acc.getEmail());

			String nationality="";
			try {
				// The nationality display name is looked up by code in a cached JSON map. Its own
				// try block keeps a failure here from skipping the phone and gender pre-fill, and
				// if the code has no entry, toString on null throws and strName is not set.
				String responseR = FileReadWriteHelper.readAutoUpdateFile("ocid_nationality.json");
				HashMap<String, Object> map_data = Helpers.getHashMapValueOf_CR_CN(local,  responseR);

				String nation_code = acc.getNationality();
				nationality = ((String) map_data.get(nation_code)).toString();
				strName = nation_code;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Compares with the literal text "null"; an empty name still passes and sets empty
			// text.
			if (!nationality.equals("null")) {
				txtNationality.setText(nationality);
			}

			txtPhoneNumber.setText(acc.getPhoneNum());
			txtAreaCode.setText(acc.getCountryCode());

			// Any gender other than "female", ignoring case, checks the male option.
			if(acc.getGender().toLowerCase().equals("female")){
				rdoMale.setChecked(false);
				rdoFemale.setChecked(true);
			}else{
				rdoMale.setChecked(true);
				rdoFemale.setChecked(false);
			}

			if(rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale){
				gender = "Mr";
			}else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale){
				gender = "Ms";
			}else{
				gender = "";
			}
			txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

		}catch(Exception e){
			e.printStackTrace();
		}
	}//end initdata

	/**
	 * Maps the adapter's item count to the three attachment slots in order; any other count
	 * matches no case and leaves the fields as they were.
	 */
	private void getMediaData(){
		switch (mediaPagerAdapter.getItemCount()){
			case 0:
				attachment_name1="";
				attachment_name2="";
				attachment_name3="";
				attachment_doc1="";
				attachment_doc2="";
				attachment_doc3="";
				break;
			case 1:
				attachment_name1="ContactinfoAttachment1.jpg";
				attachment_name2="";
				attachment_name3="";
				attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
				attachment_doc2="";
				attachment_doc3="";
				break;
			case 2:
				attachment_name1="ContactinfoAttachment1.jpg";
				attachment_name2="ContactinfoAttachment2.jpg";
				attachment_name3="";
				attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
				attachment_doc2 = mediaPagerAdapter.getData(1).get("media");
				attachment_doc3="";
				break;
			case 3:
				attachment_name1="ContactinfoAttachment1.jpg";
				attachment_name2="ContactinfoAttachment2.jpg";
				attachment_name3="ContactinfoAttachment3.jpg";
				attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
				attachment_doc2 = mediaPagerAdapter.getData(1).get("media");
				attachment_doc3 = mediaPagerAdapter.getData(2).get("media");
				break;
		}
	}

	/**
	 * The description and the privacy checkbox keep their values; both gender options are
	 * unchecked, so the submitted title becomes empty.
	 */
	private void clearAll() {
		txtFirstName.setText("");
		txtLastName.setText("");
		txtEmail.setText("");
		txtNationality.setText("");
		strName = "";
		txtAreaCode.setText("");
		txtPhoneNumber.setText("");
		rdoMale.setChecked(false);
		rdoFemale.setChecked(false);
		mediaPagerAdapter.clearAll();
		lstMedia.setVisibility(View.GONE);
		txtFirstName.requestFocus();
		// Emptying the fields above fires their watchers, which show the required-field messages;
		// these lines blank the label text again, but the labels stay visible.
		lblErrEmail.setText("");
		lblErrPhone.setText("");
		lblErrLastName.setText("");
	}

	/**
	 * Each check returns early on failure, so the request is sent only when the connection, the
	 * required fields, the email format and the agreement all pass.
	 */
	private void submitContactInfo(){
		if(!Helpers.checkConnectionAndShowAlert(getActivity()))
			return;


		if(!checkFormValid())
			return;

		if(!validEmailField())
			return;

		getMediaData();

        if(!isAgree)
        {
            AlertDialog alertDialog = new Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Please agree to our Policy Privacy to proceed."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
            return;
        }
        String memberId="";

		String selectComment = txtDescription.getText().toString();

		if(rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale){
			gender = "Mr";
		}else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale){
			gender = "Ms";
		}else{
			gender = "";
		}

		// The arguments are positional and the empty strings fill fields this form does not
		// collect. The name is first and last name joined by a space, so an empty first name
		// leaves a leading space.
		new WSHelper("EfeedbackInfoTwo_Submit").submitEfeedbackInfo(new WSListenerFeedbackInfoTwo(getActivity())
				,txtFirstName.getText().toString()+" "+txtLastName.getText().toString()
				,gender
				,txtEmail.getText().toString()
				,txtAreaCode.getText().toString()
				,txtPhoneNumber.getText().toString()
				,strName
				,arrival_score
				,departure_score
				,cleanliness_score
				,friendliness_score
				,shopping_score
				,fnb_score
				,other_score
				,"", "", "", ""        // outgoing and incoming flight, flight date and time
				,"", "", "", "", "", "" // comments per area
				,"", "", "", ""        // dining outlet
				,"", "", "", ""        // shopping outlet
				,"", ""                // additional type and terminal
				,selectComment
				,"", "", "", "", "", "" // details per area
				,"", "", ""            // incident terminal, area and location
				,attachment_name1, attachment_name2, attachment_name3, "", ""
				,attachment_doc1, attachment_doc2, attachment_doc3, "", ""
				,true);
	}

	/**
	 * Only an empty field fails; whitespace counts as filled. On failure the label shows the
	 * message, otherwise it is hidden.
	 */
	private  boolean checkMandatary(EditText edt,TextView VwMandatory, String strMessage){
		boolean isValid = true;
		if (edt.getText().toString().length() <= 0) {
			VwMandatory.setText(strMessage);
			VwMandatory.setVisibility(View.VISIBLE);
			isValid = false;
		}else{
			VwMandatory.setVisibility(View.GONE);
		}
		return isValid;
	}

	/**
	 * Posted so the scroll happens after the pending layout pass; it scrolls to the bottom edge of
	 * the field's parent view.
	 */
	private final void focusOnView(final EditText etxt){
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				View list=(View)etxt.getParent();
				scrollView.scrollTo(0, list.getBottom());
			}
		});
	}

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if(view !=null) {
            InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * Request 12 opens the camera only after the first requested permission is granted, matching
	 * request 12 in onActivityResult.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 12:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					Helpers.showCameraActivityForResult(getActivity());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the submit outcome: both success callbacks show the same thank-you dialog and track
	 * the submission, and both error callbacks open showErrorDialog.
	 */
	private class WSListenerFeedbackInfoTwo extends WSListener{

		
		public WSListenerFeedbackInfoTwo(Context context) {
			super(context);
		}

        @Override
        public void onFeedBackSent(String memberId) {
            super.onFeedBackSent(memberId);
            AlertDialog alertDialog = new Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearAll();
                            // The tag lookup guards the pop: POP_BACK_STACK_INCLUSIVE removes the
                            // back-stack entry named "HomeFragment" and every entry above it.
                            if(getFragmentManager().findFragmentByTag("HomeFragment") != null){
                                getFragmentManager().popBackStack("HomeFragment",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
			Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
			trackLifetimeValue.put("s.ever48", "Submit Form - Contact Info");
			trackLifetimeValue.put("s.prop48", "Submit Form - Contact Info");
			// The description is read when the callback runs and is added to the tracking data
			// only if it is not empty.
			if (!txtDescription.getText().toString().isEmpty()){
				trackLifetimeValue.put("s.ever45", txtDescription.getText().toString());
				trackLifetimeValue.put("s.prop45", txtDescription.getText().toString());
			}
			Analytics.trackAction("s.event64", trackLifetimeValue);
        }

		@Override
		public void onEfeedbackInfoSubmit(String memberId,int statusCode) {
			super.onEfeedbackInfoSubmit(memberId, statusCode);

			// Unlike onFeedBackSent, OK here only clears the form and leaves the back stack
			// unchanged.
			AlertDialog alertDialog = new Builder(getContext())
					.setTitle(R.string.app_name)
					.setMessage(local.getNameLocalized("Thank you for your feedback."))
					.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							clearAll();
						}
					}).setCancelable(false).create();
			alertDialog.show();

			Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
			trackLifetimeValue.put("s.ever48", "Submit Form - Contact Info");
			trackLifetimeValue.put("s.prop48", "Submit Form - Contact Info");
			if (!txtDescription.getText().toString().isEmpty()){
				trackLifetimeValue.put("s.ever45", txtDescription.getText().toString());
				trackLifetimeValue.put("s.prop45", txtDescription.getText().toString());
			}
			Analytics.trackAction("s.event64", trackLifetimeValue);

		}

		@Override
		public void onWSError(String wsName, String error, String detail, String localizedMessage) {
            super.onWSError(wsName, error, detail, localizedMessage);
            Timber.d("WSError", "" + wsName);
            // The service name is what gets passed on; showErrorDialog parses it as JSON, and text
            // that is not JSON leaves the detail empty.
            showErrorDialog(wsName);
        }

		@Override
		public void onWSError(String wsName, String detail) {
			super.onWSError(wsName, detail);
			showErrorDialog(wsName);
		}
	}//end WSListener
    
	/**
	 * Parses the message as a JSON object and tracks its "detail" value; a null message skips the
	 * tracking, but the general alert still appears.
	 */
	private void showErrorDialog(String errorMessage) {
		if (errorMessage != null) {
			String detail = "";
			try {
				JSONObject error = new JSONObject(errorMessage);
				detail = error.getString("detail");
				if (detail != null && detail.length() > 0) {

					// a list of details reports its last entry
					if (detail.trim().startsWith("[")
							&& detail.trim().endsWith("]")) {
						// getString returns the array's JSON text, which is why it starts with
						// "["; the loop leaves the last element, so a detail of ["a","b"] is
						// reported as "b".
						JSONArray jsonArray = error.getJSONArray("detail");
						for (int currentJson = 0; currentJson < jsonArray.length(); currentJson++) {
							detail = jsonArray.get(currentJson).toString();
						}
					}
				} else {
					detail = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
			trackLifetimeValue.put("s.ever48", "Error Form - Contact Info");
			trackLifetimeValue.put("s.prop48", "Error Form - Contact Info");
			trackLifetimeValue.put("s.ever49", detail);
			trackLifetimeValue.put("s.prop49", detail);
			Analytics.trackAction("s.event65", trackLifetimeValue);
		}

		// Shown for every error, whether or not the detail could be parsed.
		Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
	}
	
	/**
	 * Each check runs before any return so every error label is refreshed, and focus then goes to
	 * the first failing field in the order last name, email, phone, area code. With an email
	 * present, phone and area code are not checked.
	 */
	private boolean checkFormValid(){
		boolean IsLastNameValid = checkMandatary(txtLastName, lblErrLastName, local.getNameLocalized("Please fill in your last name."));

		boolean IsEmailValid = true;
		boolean IsPhoneNumValid = true;

		// Mandatory if both Email and Phone are blank
		if (txtEmail.getText().toString().equals("") && txtPhoneNumber.getText().toString().equals(""))
		{
			IsEmailValid = checkMandatary(txtEmail, lblErrEmail, local.getNameLocalized("Please fill in your email address."));
			IsPhoneNumValid = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
		}

		// without email, a phone number needs an area code and vice versa
		boolean IsAreaCodeValid = true;
		// Example: email empty, phone "1234" and area code empty make the area code fail; the
		// shared phone label shows the message and focus moves to the area code.
		if (!txtPhoneNumber.getText().toString().equals("") && txtEmail.getText().toString().equals(""))
		{
			IsAreaCodeValid = checkMandatary(txtAreaCode, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
		}

		// Example: email and phone empty with area code "65" fail the phone check both here and in
		// the block above, but focus goes to the email because its check failed first.
		if (!txtAreaCode.getText().toString().equals("") && txtEmail.getText().toString().equals(""))
		{
			IsPhoneNumValid = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
		}

		//---------------------------------------------------------------

		if(!IsLastNameValid){
			focusOnView(txtLastName);
			return false;
		}
		if(!IsEmailValid){
			focusOnView(txtEmail);
			return false;
		}
		if(!IsPhoneNumValid){
			focusOnView(txtPhoneNumber);
			return false;
		}
		if(!IsAreaCodeValid){
			focusOnView(txtAreaCode);
			return false;
		}
		return true;

	}//end checkFormValid
	 
	/**
	 * The type is both the request code passed to setTargetFragment and the "type" argument, so
	 * type 1 returns through case 1 of onActivityResult.
	 */
	private class ChooseNationalityOrCountry implements OnClickListener {
		int type = 1;
		public ChooseNationalityOrCountry(int type){
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			Helpers.hideKeyboard(getActivity(), v);

			Fragment fragment = new NationalityListFragment();
			fragment.setTargetFragment(ContactInfoTwoFragment.this, type);
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// add rather than replace keeps this fragment in place under the list, and the
			// back-stack entry lets back return to the form.
			fragmentTransaction.add(R.id.frameLayout, fragment);
			fragmentTransaction.addToBackStack(fragment.getClass().getName());
			fragmentTransaction.commit();
		}
	}

	/**
	 * Keeps one field's error label in step with its text; a valid email hides the phone label and
	 * a filled phone hides the email label, since either contact satisfies the form.
	 */
	public class onTextChangedListener implements TextWatcher{
		private EditText editText;
		private TextView tvErrorMsg;
		private String errorMsg = "";

		public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg) {
			this.editText = editText;
			this.tvErrorMsg = tvErrorMsg;
			this.errorMsg = errorMsg;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Filled text that fails checkStatus, such as a malformed email, leaves the labels
			// unchanged.
			if (editText.getText().toString().length() > 0 && !checkStatus(editText))
				return;
			if (editText.getText().toString().length() <= 0) {
				tvErrorMsg.setText(errorMsg);
				tvErrorMsg.setVisibility(View.VISIBLE);
			}else{
				if (editText.getId() == R.id.txtEmail){
					lblErrPhone.setVisibility(View.GONE);
				}else if (editText.getId() == R.id.txtPhonenumber){
					lblErrEmail.setVisibility(View.GONE);
				}
				tvErrorMsg.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}//end onTextChangedListener

	/**
	 * For the email field, only a non-empty address that Helpers.isValidEmail accepts passes; for
	 * other fields any non-empty text passes.
	 */
	private boolean checkStatus(EditText editText) {
		if (editText.getId() == R.id.txtEmail) {
			if (txtEmail.getText().toString().equalsIgnoreCase(""))
				return false;
			else if (txtEmail.getText().toString().length() <= 0 || Helpers.isValidEmail(txtEmail.getText().toString())) {
				return true;
			}
			return false;
		}
		return !(editText.getText().toString().length() <= 0);
	}

	/**
	 * An empty email passes, because a phone number can stand in for it; only a filled but
	 * malformed address fails.
	 */
	private boolean validEmailField() {
		if(txtEmail.getText().toString().length() > 0 && !Helpers.isValidEmail(txtEmail.getText().toString())) {
			lblErrEmail.setText(local.getNameLocalized("Invalid email format"));
			lblErrEmail.setVisibility(View.VISIBLE);
			return false;
		}else{
			lblErrEmail.setVisibility(View.GONE);
			return true;
		}
	}

	private void setClickableText(TextView lblAgreeText) {

        String text = getResources().getString(R.string.RateTermsAndCon);
        String pp = getResources().getString(R.string.ContactInfo_PrivacyPolicy);
        // This HTML rendering is replaced by the spannable set at the end of the method.
        lblAgreeText.setText(Html.fromHtml(text));

		new SpannableStringBuilder();
		SpannableString ppString = new SpannableString(text);

		ClickableSpan onClickListener = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

                // Opens the privacy policy page in a web-view fragment that replaces the form in
                // the frame, with a back-stack entry so back returns to it.
                Fragment f = new TemplateWebViewFragment();
                Bundle b = new Bundle();
                b.putString("title", "Privacy Policy");
                b.putString("url", "policy.html");
                f.setArguments(b);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, f);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

				Map<String, Object> trackLifetimeValue = new HashMap<String, Object>();
				trackLifetimeValue.put("s.ever18", "1");
				trackLifetimeValue.put("s.prop18", "1");
				Analytics.trackAction("s.event16", trackLifetimeValue);

			}
		};
		// The span covers the pp.length() characters ending at indexPP, so the helper's result is
		// used as the end position of the match; with -1 no part of the text is clickable.
		int indexPP = Helpers.isInString(pp,text);
		int start = indexPP - pp.length();
		if (indexPP != -1) {
			// make the privacy policy part clickable and coloured
			ppString.removeSpan(new UnderlineSpan());
			ppString.setSpan(onClickListener, start, indexPP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ppString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_purple)), start, indexPP, 0);
		}


		lblAgreeText.setText(ppString);
		// LinkMovementMethod is what passes taps on the text to the ClickableSpan.
		lblAgreeText.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
