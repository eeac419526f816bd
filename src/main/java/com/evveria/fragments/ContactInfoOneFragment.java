/*
 * Collects a contact form (name, email, phone, nationality, gender, privacy consent and optional
 * photos) and submits it with feedback values to a web-service helper. onCreateView inflates the
 * layout, binds widgets, pre-fills them from the stored login account, then reads the fragment
 * arguments into string fields that are later passed to the submit call as they are. Two argument
 * shapes are handled: one keyed by "call_from" that carries full feedback details and hides photo
 * upload, and one keyed by experience labels that carries only scores. Submitting validates the
 * form, checks connectivity and privacy consent, gathers media and the description, and sends
 * everything. WSListenerFeedbackInfoOne then shows a thank-you dialog or routes errors to
 * showErrorDialog.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.MediaListAdapter;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.main.Application;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most non-widget fields start as "" and are only read, never changed, between onCreateView and
 * submitContactInfo. The exceptions are gender, strName, additional_detail and the first three
 * attachment slots, which are rewritten just before sending.
 */
public class ContactInfoOneFragment extends RootFragment {

    /**
     * Matches the platform's Activity.RESULT_OK value, so onActivityResult ignores cancelled or
     * failed results.
     */
    private static final int RESULT_OK = -1;
    private EditText txtFirstName;
    private EditText txtLastName;
    private TextView lblErrLastName;
    private TextView lblErrEmail;
    private TextView lblErrPhone;
    private EditText txtEmail;
    private RadioGroup rdoGroupGender;
    private RadioButton rdoMale;
    private RadioButton rdoFemale;
    private EditText txtNationality;
    private EditText txtAreaCode;
    private EditText txtPhoneNumber;
    private EditText txtDescription;
    private CheckBox chkPrivacyPolicy;
    private Button btnSubmit;
    private Button btnClearAll;
    /**
     * Nationality code from the stored account. It is looked up in the static nationality map to
     * get a display name.
     */
    private String NATIONALITY = "";
    /**
     * Holds "Mr", "Ms" or "" and mirrors the checked radio button. It is recomputed from
     * rdoGroupGender right before submit, so earlier values do not matter.
     */
    private String gender = "Mr";
    /**
     * Mirrors chkPrivacyPolicy through its change listener. submitContactInfo refuses to send
     * while it is false.
     */
    private boolean isAgree = false;
    /**
     * Nationality code that is submitted. txtNationality only shows the display name, so the two
     * must be updated together.
     */
    private String strName = "";
    private TextView tvAddPhoto;
    /**
     * Holds the selected photos. Its item count drives the three-photo limit and which attachment
     * slots getMediaData fills.
     */
    private MediaListAdapter mediaListAdapter;


    public static ContactInfoOneFragment newInstance() {
        return new ContactInfoOneFragment();
    }

    private TextView tvTerms;
    private ScrollView scrollView;

    // set when any experience is rated above poor
    private boolean isPoorExp = false;
    /**
     * Becomes true when any score in the "call_from" arguments is above 1. It decides whether
     * txtDescription is shown.
     */
    private boolean isNoPoorExp = false;


    // experience scores
    String poor_exp_name = "";
    /**
     * In the "call_from" path each score is checked against "" and then passed to
     * Integer.parseInt. It must therefore hold "" or a whole number; a missing key would leave
     * null here.
     */
    String arrival_score = "";
    String departure_score = "";
    String cleanliness_score = "";
    String friendliness_score = "";
    String shopping_score = "";
    String fnb_score = "";
    String other_score = "";


    // flight details
    String outgoing_flight_no = "";
    String incoming_flight_no = "";
    String flight_date = "";
    String flight_time = "";


    // Experience Ratings
    String arrival_aoc = "";
    String departure_aoc = "";
    String cleanliness_aoc = "";
    String friendliness_aoc = "";
    String fnb_aoc = "";
    String shopping_aoc = "";


    // FnB
    String fnb_outlet = "";
    String fnb_terminal = "";
    String fnb_location = "";
    String fnb_area = "";


    // Shopping
    String shopping_outlet = "";
    String shopping_terminal = "";
    String shopping_location = "";
    String shopping_area = "";


    // Additional information
    String additional_type = "";
    String additional_terminal = "";
    String additional_detail = "";


    // comment details
    String departure_detail = "";
    String arrival_detail = "";
    String friendliness_detail = "";
    String cleanliness_detail = "";
    String shopping_detail = "";
    String fnb_detail = "";


    /**
     * Incident location values are copied from the "call_from" arguments only. In the other path
     * they go out as "".
     */
    String incident_terminal = "";
    String incident_area = "";
    String incident_location = "";

    //document attachment
    String attachment_name1 = "";
    /**
     * Slots 4 and 5 are not assigned anywhere in this class, so they are always sent as their ""
     * defaults.
     */
    String attachment_name2 = "";
    String attachment_name3 = "";
    String attachment_name4 = "";
    String attachment_name5 = "";
    String attachment_doc1 = "";
    String attachment_doc2 = "";
    String attachment_doc3 = "";
    String attachment_doc4 = "";
    String attachment_doc5 = "";

    public ContactInfoOneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false for attachToRoot lets the fragment manager attach the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_contactinfo_one, container, false);

        // addWidgets must run first, because initData writes into the EditTexts and radio buttons
        // it binds.
        addWidgets(v);

        initData();

        // Step indicator circles. Which one is visible depends on the argument path chosen below.
        final View two_circle = v.findViewById(R.id.layout_twoCircle);
        final View three_circle = v.findViewById(R.id.layout_threeCircle);
        final View four_circle = v.findViewById(R.id.layout_fourCircle);

        Bundle bundle = getArguments();

        // With no arguments neither branch runs: the circles keep their layout defaults and all
        // score and detail fields stay "".
        if (null != bundle) {

            if (bundle.containsKey("call_from")) {
                // Only the "FeedBackDetailsFragment" value changes the circles. Any other
                // "call_from" value still loads every detail field below.
                if (bundle.getString("call_from").equals("FeedBackDetailsFragment")) {
                    two_circle.setVisibility(View.GONE);
                    four_circle.setVisibility(View.GONE);
                    three_circle.setVisibility(View.VISIBLE);
                }

                // Hiding tvAddPhoto also makes submitContactInfo skip getMediaData, so in this
                // path the attachment fields keep the values read from the arguments.
                tvAddPhoto.setVisibility(View.GONE);
                lstMedia.setVisibility(View.GONE);

                bundle.getStringArrayList("experience_name");


                // Bundle.getString returns null for a missing key, so each field below can become
                // null here instead of keeping its "" default.
                poor_exp_name = bundle.getString("poor_exp_name");

                arrival_score = bundle.getString("arrival_score");
                departure_score = bundle.getString("departure_score");
                cleanliness_score = bundle.getString("cleanliness_score");
                friendliness_score = bundle.getString("friendliness_score");
                shopping_score = bundle.getString("shopping_score");
                fnb_score = bundle.getString("fnb_score");
                other_score = bundle.getString("other_score");


                // this flag used for detect user ignored entry
                if (!arrival_score.equals("") && Integer.parseInt(arrival_score) > 1) {
                    isNoPoorExp = true;
                } else if (!departure_score.equals("") && Integer.parseInt(departure_score) > 1) {
                    isNoPoorExp = true;
                } else if (!cleanliness_score.equals("") && Integer.parseInt(cleanliness_score) > 1) {
                    isNoPoorExp = true;
                } else if (!friendliness_score.equals("") && Integer.parseInt(friendliness_score) > 1) {
                    isNoPoorExp = true;
                } else if (!shopping_score.equals("") && Integer.parseInt(shopping_score) > 1) {
                    isNoPoorExp = true;
                } else if (!fnb_score.equals("") && Integer.parseInt(fnb_score) > 1) {
                    isNoPoorExp = true;
                } else if (!other_score.equals("") && Integer.parseInt(other_score) > 1) {
                    isNoPoorExp = true;
                }

                // Disable Diverse or Poor Exp
                txtDescription.setVisibility(isNoPoorExp ? View.VISIBLE : View.GONE);

                //Result value of all cases
                departure_aoc = bundle.getString("departure_aoc");
                arrival_aoc = bundle.getString("arrival_aoc");
                cleanliness_aoc = bundle.getString("cleanliness_aoc");
                friendliness_aoc = bundle.getString("friendliness_aoc");
                shopping_aoc = bundle.getString("shopping_aoc");
                fnb_aoc = bundle.getString("fnb_aoc");


                //attachment document name
                attachment_name1 = bundle.getString("attachment_name1");
                attachment_name2 = bundle.getString("attachment_name2");
                attachment_name3 = bundle.getString("attachment_name3");

                //attachment document path
                attachment_doc1 = bundle.getString("attachment_doc1");
                attachment_doc2 = bundle.getString("attachment_doc2");
                attachment_doc3 = bundle.getString("attachment_doc3");

                //Result value of outgoing and incoming flight
                outgoing_flight_no = bundle.getString("outgoing_flight_no");
                incoming_flight_no = bundle.getString("incoming_flight_no");
                flight_date = bundle.getString("flight_date");
                flight_time = bundle.getString("flight_time");


                // FnB
                fnb_outlet = bundle.getString("fnb_outlet");
                fnb_terminal = bundle.getString("fnb_terminal");
                fnb_location = bundle.getString("fnb_location");
                fnb_area = bundle.getString("fnb_area");

                // Shopping
                shopping_outlet = bundle.getString("shopping_outlet");
                shopping_terminal = bundle.getString("shopping_terminal");
                shopping_location = bundle.getString("shopping_location");
                shopping_area = bundle.getString("shopping_area");


                // Additional Information
                additional_type = bundle.getString("additional_type");
                additional_terminal = bundle.getString("additional_terminal");
                additional_detail = bundle.getString("additional_detail");


                // comment details
                departure_detail = bundle.getString("departure_detail");
                arrival_detail = bundle.getString("arrival_detail");
                friendliness_detail = bundle.getString("friendliness_detail");
                cleanliness_detail = bundle.getString("cleanliness_detail");
                shopping_detail = bundle.getString("shopping_detail");
                fnb_detail = bundle.getString("fnb_detail");

                incident_terminal = bundle.getString("incident_terminal");
                incident_area = bundle.getString("incident_area");
                incident_location = bundle.getString("incident_location");

            } else {

                // Score-only path: the second circle is shown and both the description and photo
                // entry are enabled.
                two_circle.setVisibility(View.VISIBLE);
                three_circle.setVisibility(View.GONE);
                four_circle.setVisibility(View.GONE);

                txtDescription.setVisibility(View.VISIBLE);
                tvAddPhoto.setVisibility(View.VISIBLE);

                bundle.getStringArrayList("experience_name");

                // Here the scores are keyed by their display labels, not by the snake_case keys
                // used in the "call_from" path.
                arrival_score = bundle.getString("Arrival Experience");
                departure_score = bundle.getString("Departure Experience");
                cleanliness_score = bundle.getString("Airport Cleanliness");
                friendliness_score = bundle.getString("Friendliness of Airport Staff");
                shopping_score = bundle.getString("Shopping");
                fnb_score = bundle.getString("Food & Beverage");
                other_score = bundle.getString("Other Facilities");

            }

        }

        // hide keyboard on touch, go back on left to right swipe
        final GestureDetector gesture = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        hideKeyboard();
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true for the down event keeps the rest of the gesture flowing
                        // into the detector, so a later fling can be seen.
                        hideKeyboard();
                        return true;
                    }


                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        try {

                            // A fling that drifts more than 250 px vertically is not treated as a
                            // horizontal swipe.
                            if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
                                return false;


                            // Left to right swipe
                            if (e2.getX() - e1.getX() > 120.0F
                                    && Math.abs(velocityX) > 200.0F) {

                                Log.i("Left to Right", "Left to Right");
                                // The immediate pop runs synchronously inside the touch callback.
                                // Any exception here is swallowed and the gesture falls through to
                                // super.onFling.
                                getFragmentManager().popBackStackImmediate();

                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });


        // make sure keyboard should be hide when you are scrolling
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        // make sure keyboard should be hide when you are scrolling
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });


        //Omniture tracking
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("s.ever48", "Start Form - Contact Info");
        contextData.put("s.prop48", "Start Form - Contact Info");
        Analytics.trackAction("s.event63", contextData);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped before data is read, which also keeps a null data intent
        // away from the cases below.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request code 1 matches the type passed to ChooseNationalityOrCountry. The "value"
            // extra becomes the submitted code, while the localized-name extra is only displayed.
            case 1:
                strName = data.getStringExtra("value");
                String strNationality = data.getStringExtra(local.getKeyLocalized("name"));
                txtNationality.setText(strNationality);
                break;
            // Codes 10 and 11 hand the intent to the adapter, which adds the picked photo through
            // two different fill methods.
            case 10:
                mediaListAdapter.fillPhoto(data);
                break;
            case 11:
                mediaListAdapter.fillPhotoByCustomisedGallery(data);
                break;
            // Code 12 adds nothing itself; it hands off to Helpers.showCameraActivityForResult
            // with the host activity.
            case 12:
                Helpers.showCameraActivityForResult(getActivity());
                break;
        }

    }




    //-------------------------------------------------------------------------
    //UI
    //-------------------------------------------------------------------------
    //region UI

    public RecyclerView lstMedia;

    /**
     * Binds every widget and wires its listeners. It must run before initData and before any other
     * method that touches these fields.
     */
    private void addWidgets(View v) {


        TextView lblTop = (TextView) v.findViewById(R.id.lblTopbar);
        lblTop.setText(R.string.ContactInfo);

        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
        txtLastName = (EditText) v.findViewById(R.id.txtLastName);
        // A "*" is appended to the existing hint to mark last name, email, area code and phone as
        // required on screen.
        txtLastName.setHint(txtLastName.getHint() + "*");
        lblErrLastName=(TextView)v.findViewById(R.id.lblErrLastName);
        lblErrEmail=(TextView)v.findViewById(R.id.lblErrEmail);
        lblErrPhone=(TextView)v.findViewById(R.id.lblErrPhone);
        txtEmail = (EditText) v.findViewById(R.id.txtEmail);
        txtEmail.setHint(txtEmail.getHint() + "*");
        rdoGroupGender = (RadioGroup) v.findViewById(R.id.rdoGroupGender);
        rdoMale = (RadioButton) v.findViewById(R.id.rdoMale);
        rdoFemale = (RadioButton) v.findViewById(R.id.rdoFemale);
        txtNationality = (EditText) v.findViewById(R.id.txtNationality);
        txtAreaCode = (EditText) v.findViewById(R.id.txtAreaCode);
        txtAreaCode.setHint(txtAreaCode.getHint() + "*");
        txtPhoneNumber = (EditText) v.findViewById(R.id.txtPhonenumber);
        txtPhoneNumber.setHint(txtPhoneNumber.getHint() + "*");

        txtDescription = (EditText) v.findViewById(R.id.txtDescription);
        chkPrivacyPolicy = (CheckBox) v.findViewById(R.id.chkPrivacyPolicy);


        tvTerms = (TextView) v.findViewById(R.id.tvTerms);
        setClickableText(tvTerms);

        tvAddPhoto = (TextView) v.findViewById(R.id.tvAddPhoto);
        lstMedia = (RecyclerView) v.findViewById(R.id.lstMedia);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        lstMedia.setLayoutManager(layoutManager);

        btnClearAll = (Button) v.findViewById(R.id.btnClearAll);

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnSubmit.setText(R.string.Submit);

        // At this point no account data has been loaded yet. initData and submitContactInfo repeat
        // this mapping from the radio group.
        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender = "";
        }


        // Request code 1 is both the picker's "type" argument and the code that onActivityResult
        // matches.
        txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

        // Each watcher owns one error label and its message. afterTextChanged also hides the other
        // contact label so that email and phone can stand in for each other.
        txtLastName.addTextChangedListener(new onTextChangedListener(txtLastName,lblErrLastName,local.getNameLocalized("Please type in your last name.")));
        txtEmail.addTextChangedListener(new onTextChangedListener(txtEmail, lblErrEmail, local.getNameLocalized("Please fill in your email address.")));
        txtPhoneNumber.addTextChangedListener(new onTextChangedListener(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number.")));

        // The adapter is given this fragment, so picker results can be routed back to
        // onActivityResult here.
        mediaListAdapter = new MediaListAdapter(this, getActivity());
        lstMedia.setAdapter(mediaListAdapter);

        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lstMedia.setVisibility(View.VISIBLE);

                // Adding is capped at three photos, matching the three attachment slots that
                // getMediaData fills.
                if (mediaListAdapter.getItemCount() >= 3) {

                    String targetString = "You have selected %d images already.";
                    targetString = local.getNameLocalized(targetString);
                    // Any %d in the localized text becomes %s before String.format inserts 3, so
                    // the number is formatted as a string argument.
                    final String msgError = targetString.replace("%d", "%s");

                    new AlertDialog.Builder(getActivity())
                            .setTitle(com.fenrelio.sdk.R.string.app_name)
                            .setMessage(String.format(msgError, 3))
                            .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {

                    // The current photo count is stored on the application singleton before the
                    // gallery dialog opens. Clear All and Submit reset it to 0.
                    Application.getInstance().photoCount = mediaListAdapter.getItemCount();
                    Helpers.showGalleryDialogAlret(getContext(), Application.getInstance().photoCount, lstMedia);
                }


                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Add Photos");
                contextData.put("s.prop3", "Add Photos");
                Analytics.trackAction("s.event61", contextData);

            }
        });

        // The checkbox state is kept in isAgree rather than read at submit time.
        chkPrivacyPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgree = b;
            }
        });

        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Omniture tracking
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Clear All");
                contextData.put("s.prop3", "Clear All");
                Analytics.trackAction("s.event62", contextData);

                // Fields are only wiped if OK is chosen. Cancel just dismisses the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(com.fenrelio.sdk.R.string.app_name)
                        .setMessage(getString(R.string.AlertClear))
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAll();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                //photo count
                Application.getInstance().photoCount = 0;

            }
        });

        // The analytics event and the photo count reset happen on every tap, before
        // submitContactInfo runs its validation.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Omniture tracking
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Submit");
                contextData.put("s.prop3", "Submit");
                Analytics.trackAction("s.event5", contextData);

                //photo count
                Application.getInstance().photoCount = 0;

                submitContactInfo();
            }
        });

    }

    /**
     * Pre-fills the form from the stored login account. Everything sits in one try, so any
     * failure, such as a null account or gender, skips all remaining steps.
     */
    private void initData() {
        try {

            String userDetails = Prefs.getCommonLoginDetails();    //from login
            Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), userDetails);

            txtFirstName.setText(account.getFirstName());
            txtLastName.setText(account.getLastName());
            txtEmail.setText(account.getEmail());

            NATIONALITY = account.getNationality();

            // The "" + concatenation turns a null code into the text "null", which the check below
            // uses to leave the field empty.
            String strNationalityName = "" + NATIONALITY;

            // If the code is not in the map, get returns null and toString throws. The exception
            // is caught, so the raw code is shown instead. Example: code "ABC" with no entry
            // displays "ABC" and sets strName to "ABC".
            try {
                strNationalityName = MyChangiFragment.mapNationality.get(NATIONALITY).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!strNationalityName.equals("null")) {
                txtNationality.setText(strNationalityName);
                strName = NATIONALITY;
            }

            txtPhoneNumber.setText(account.getPhoneNum());
            txtAreaCode.setText(account.getCountryCode());

            // Any gender other than "female" (in any case) checks the male button.
            if (account.getGender().toLowerCase().equals("female")) {
                rdoMale.setChecked(false);
                rdoFemale.setChecked(true);
            } else {
                rdoMale.setChecked(true);
                rdoFemale.setChecked(false);
            }


            // The gender string is derived after the radio buttons are set, so it matches what the
            // account loaded.
            if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
                gender = "Mr";
            } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
                gender = "Ms";
            } else {
                gender = "";
            }


            txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //-------------------------------------------------------------------------
    //Actions
    //-------------------------------------------------------------------------

    //region Actions

    private void getMediaData() {

        // Maps the adapter's item count onto attachment slots 1 to 3 with fixed file names. Each
        // slot's document is that item's "media" value. For example, two photos fill slots 1 and 2
        // and blank slot 3.
        switch (mediaListAdapter.getItemCount()) {

            case 1:

                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "";
                attachment_name3 = "";

                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = "";
                attachment_doc3 = "";

                break;

            case 2:


                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "";

                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = mediaListAdapter.getData(1).get("media");
                attachment_doc3 = "";

                break;

            case 3:


                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "ContactinfoAttachment3.jpg";

                attachment_doc1 = mediaListAdapter.getData(0).get("media");
                attachment_doc2 = mediaListAdapter.getData(1).get("media");
                attachment_doc3 = mediaListAdapter.getData(2).get("media");
                break;


            case 0:

                attachment_name1 = "";
                attachment_name2 = "";
                attachment_name3 = "";

                attachment_doc1 = "";
                attachment_doc2 = "";
                attachment_doc3 = "";

                break;

            // Counts above 3 leave every slot unchanged; the add-photo handler stops at three.
            default:
                break;

        }


    }

    /**
     * Resets the contact fields, the nationality code, the photos and the error labels. Focus
     * returns to the first name field.
     */
    private void clearAll() {

        txtFirstName.setText("");
        txtLastName.setText("");
        txtEmail.setText("");
        txtNationality.setText("");
        strName = "";
        txtAreaCode.setText("");
        txtPhoneNumber.setText("");
        // Unchecking both buttons leaves no gender selected, so a submit afterwards sends "" as
        // gender.
        rdoMale.setChecked(false);
        rdoFemale.setChecked(false);
        mediaListAdapter.clearAll();
        lstMedia.setVisibility(View.GONE);
        txtFirstName.requestFocus();
        lblErrEmail.setText("");
        lblErrPhone.setText("");
        lblErrLastName.setText("");
    }

    /**
     * Checks run in order: connectivity, required fields, email format, privacy consent. The first
     * failure returns and nothing is sent.
     */
    private void submitContactInfo() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        // checkFormValid only checks presence; the email's format is checked only once the
        // required fields pass.
        if (!checkFormValid()) {
            return;
        } else {
            if (!validEmailField()) {
                return;
            }
        }


        // Consent is checked last, so field errors are shown before the privacy prompt.
        if (!isAgree) {

            new AlertDialog.Builder(getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(local.getNameLocalized("Please agree to our Policy Privacy to proceed."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return;
        }

        WSHelper helper = new WSHelper("EfeedbackInfoOne_Submit");
        WSListenerFeedbackInfoOne listener = new WSListenerFeedbackInfoOne(getActivity());

        // if upload media.
        if (tvAddPhoto.getVisibility() == View.VISIBLE) {
            getMediaData();
        }


        // A visible description box replaces additional_detail. When it is hidden, the value from
        // the arguments is kept.
        if (txtDescription.getVisibility() == View.VISIBLE) {
            additional_detail = txtDescription.getText().toString();
        }


        // Re-reading the radio group here picks up any change the user made after initData.
        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender = "";
        }


        // The name is first and last joined by one space, so an empty first name with last name
        // "B" sends " B". The argument order must match the helper's parameter list exactly,
        // because every value is a positional String.
        helper.submitEfeedbackInfo(listener,

                // User's Details
                txtFirstName.getText().toString() + " " + txtLastName.getText().toString(), // name
                gender,
                txtEmail.getText().toString(),                    // email
                txtAreaCode.getText().toString(),                 // country code
                txtPhoneNumber.getText().toString(),              // phone
                strName,                                          // nationality


                // experience scores
                //--------------------------------------------------------------------
                arrival_score,            // arrival
                departure_score,          // departure
                cleanliness_score,       // cleanliness
                friendliness_score,      // friendliness
                shopping_score,           // shopping
                fnb_score,                // fnb
                other_score,              // other facilities


                // flight details
                //--------------------------------------------------------------------
                outgoing_flight_no,              // departure
                incoming_flight_no,              // arrival
                flight_date,
                flight_time,


                // Experience Ratings
                //--------------------------------------------------------------------
                arrival_aoc,
                departure_aoc,
                cleanliness_aoc,
                friendliness_aoc,
                fnb_aoc,
                shopping_aoc,


                // fnb
                //--------------------------------------------------------------------
                fnb_outlet,
                fnb_terminal,
                fnb_location,
                fnb_area,


                //shopping
                //--------------------------------------------------------------------
                shopping_outlet,
                shopping_terminal,
                shopping_location,
                shopping_area,


                // Additional information
                //--------------------------------------------------------------------
                additional_type,
                additional_terminal,
                additional_detail,


                // comment details
                //--------------------------------------------------------------------
                departure_detail,
                arrival_detail,
                friendliness_detail,
                cleanliness_detail,
                shopping_detail,
                fnb_detail,


                // Incident Report
                //--------------------------------------------------------------------
                incident_terminal,
                incident_area,
                incident_location,


                // attachments
                //--------------------------------------------------------------------
                attachment_name1,
                attachment_name2,
                attachment_name3,
                attachment_name4,
                attachment_name5,

                attachment_doc1,
                attachment_doc2,
                attachment_doc3,
                "",
                "",
                true);

    }

    //endregion

    //-------------------------------------------------------------------------
    //Automatic scroll down
    //-------------------------------------------------------------------------

    //region Automatic scroll down

    private final void focusOnView(final EditText editText) {
        // Posting defers the scroll to the next UI loop pass. It then scrolls to the bottom
        // coordinate of the field's parent, measured within that parent's own container.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) editText.getParent();
                scrollView.scrollTo(0, parent.getBottom());

            }
        });
    }
    //endregion

    //-------------------------------------------------------------------------
    // Check input mandatary
    //-------------------------------------------------------------------------

    //region check input mandatary

    private boolean checkMandatary(EditText edt, TextView tv, String msg) {
        // An empty field shows the message and returns false; any non-empty text hides the label
        // and returns true, with no trimming.
        if (edt.getText().toString().length() <= 0) {
            tv.setText(msg);
            tv.setVisibility(View.VISIBLE);
            return false;
        } else {
            tv.setVisibility(View.GONE);
            return true;
        }
    }
    //endregion

    //-------------------------------------------------------------------------
    // Hide keyboard if event occure
    //-------------------------------------------------------------------------

    //region hide keyboard

    public void hideKeyboard()

    {

        // Check if no view has focus:

        View view = getActivity().getCurrentFocus();

        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves the keyboard up when it was opened with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }
    //endregion

    //-------------------------------------------------------------------------
    // Listener Subclasses Here
    //-------------------------------------------------------------------------

    //region Listener Subclasses

    public class onTextChangedListener implements TextWatcher {

        /**
         * Each watcher is tied to one field, one error label and one message, which are fixed when
         * addWidgets creates it.
         */
        private EditText editText;
        private TextView tvErrorMsg;

        private String errorMsg;

        public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg) {

            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The watcher acts on an empty field and when checkStatus passes: a non-empty field
            // and, for email, a valid address.
            if (editText.getText().toString().length() > 0 && !checkStatus(editText)) return;

            // Empty text always shows this watcher's message. An email that fails
            // Helpers.isValidEmail returned early above, so its label keeps whatever it showed
            // before.
            if (editText.getText().toString().length() <= 0) {
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                // A valid email clears the phone error and a non-empty phone clears the email
                // error, since either one satisfies the form's contact rule.
                if (editText.getId() == R.id.txtEmail) {
                    lblErrPhone.setVisibility(View.GONE);
                } else if (editText.getId() == R.id.txtPhonenumber) {
                    lblErrEmail.setVisibility(View.GONE);
                }
                tvErrorMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks from WSHelper for the submit request. Both success callbacks show the same
     * thank-you dialog and send the same analytics, but they leave the screen differently.
     */
    private class WSListenerFeedbackInfoOne extends WSListener {


        public WSListenerFeedbackInfoOne(Context context) {
            super(context);
        }

        @Override
        public void onEfeedbackInfoSubmit(String jsonString, int statusCode) {
            // The super call runs before the dialog, so the base listener's handling comes first.
            super.onEfeedbackInfoSubmit(jsonString, statusCode);

            new AlertDialog.Builder(getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // The form is cleared before a single immediate pop, so a restored
                            // instance of this fragment would not show the submitted values.
                            clearAll();
                            // onBack
                            getFragmentManager().popBackStackImmediate();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            //end of feedback
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.ever48", "Submit Form - Contact Info");
            contextData.put("s.prop48", "Submit Form - Contact Info");
            // The description text is attached to the analytics call only when non-empty.
            if (!txtDescription.getText().toString().isEmpty()) {
                contextData.put("s.ever45", txtDescription.getText().toString());
                contextData.put("s.prop45", txtDescription.getText().toString());
            }

            Analytics.trackAction("s.event64", contextData);

        }

        @Override
        public void onFeedBackSent(String jsonString) {
            super.onFeedBackSent(jsonString);

            new AlertDialog.Builder(getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            clearAll();

                            // The check uses the fragment tag "HomeFragment", while the pop uses a
                            // back-stack entry name. Both must be "HomeFragment".
                            // POP_BACK_STACK_INCLUSIVE also removes that entry.
                            if (getFragmentManager().findFragmentByTag("HomeFragment") != null) {
                                getFragmentManager().popBackStack("HomeFragment", getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            //end of feedback
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.ever48", "Submit Form - Contact Info");
            contextData.put("s.prop48", "Submit Form - Contact Info");
            if (!txtDescription.getText().toString().isEmpty()) {
                contextData.put("s.ever45", txtDescription.getText().toString());
                contextData.put("s.prop45", txtDescription.getText().toString());
            }

            Analytics.trackAction("s.event64", contextData);
        }



        @Override
        public void onWSError(String title, String message, String statusCode, String classNameAndMethod) {
            super.onWSError(title, message, statusCode, classNameAndMethod);
            Log.e("WSError","" + title);
            // The title, not the message, is handed to showErrorDialog, which tries to parse it as
            // JSON.
            showErrorDialog(title);
        }



        @Override
        public void onWSError(String title, String message) {
            super.onWSError(title, message);
            showErrorDialog(title);
        }
    }

    /**
     * Pulls the "detail" field from a JSON error body for analytics only. The user always sees the
     * generic alert at the end, whatever was parsed.
     */
    private void showErrorDialog(String errorMsg) {
        String msgError = "";

        if (null != errorMsg) {
            try {
                JSONObject jObject = null;
                // A title that is not JSON throws JSONException, which is caught and leaves
                // msgError as "".
                jObject = new JSONObject(errorMsg);

                msgError = jObject.getString("detail");


                if (msgError != null && msgError.length()>0) {

                    // getString on an array value returns its JSON text, which is why the brackets
                    // are tested before re-reading the field as a JSONArray.
                    if (msgError.trim().startsWith("[") && msgError.trim().endsWith("]")) {

                        JSONArray contacts = jObject.getJSONArray("detail");

                        // Each pass overwrites msgError, so the last element wins. For
                        // {"detail":["A","B"]} the result is "B".
                        for (int i = 0; i < contacts.length(); i++)
                            msgError = contacts.get(i).toString();
                    }
                } else {
                    msgError = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //end of feedback
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            // Analytics for the error are sent only when the title was non-null, with msgError
            // possibly "".
            contextData.put("s.ever48", "Error Form - Contact Info");
            contextData.put("s.prop48", "Error Form - Contact Info");
            contextData.put("s.ever49", msgError);
            contextData.put("s.prop49", msgError);

            Analytics.trackAction("s.event65", contextData);

        }
        // This alert is shown even for a null title, after any analytics above.
        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
    }

    /**
     * Email passes only when non-empty and accepted by Helpers.isValidEmail. Every other field
     * passes whenever it is non-empty.
     */
    private boolean checkStatus(EditText editText) {
        if (editText.getId() == R.id.txtEmail) {
            if (txtEmail.getText().toString().equalsIgnoreCase("")) {
                return false;
            } else if (txtEmail.getText().toString().length() > 0) {
                return Helpers.isValidEmail(txtEmail.getText().toString());
            }
        } else {
            return editText.getText().toString().length() > 0;
        }
        return true;
    }

    /**
     * An empty email passes here, because checkFormValid already allows phone as the alternative
     * contact.
     */
    private boolean validEmailField() {
        if (txtEmail.getText().toString().length() > 0) {
            if (!Helpers.isValidEmail(txtEmail.getText().toString())) {
                lblErrEmail.setText(local.getNameLocalized("Invalid email format"));
                lblErrEmail.setVisibility(View.VISIBLE);
                return false;
            }
        }
        lblErrEmail.setVisibility(View.GONE);
        return true;
    }

    //endregion

    //-------------------------------------------------------------------------
    // check that mandatory input is filled in
    //-------------------------------------------------------------------------

    //region check input valid

    private boolean checkFormValid() {

        // All flags start true, so a check that is skipped below counts as passed.
        Boolean zFlagName = true, zFlagUserEmail = true, zFlagPhone = true, zFlagAreaCode = true;

        // Last name is always required.
        zFlagName = checkMandatary(txtLastName, lblErrLastName, local.getNameLocalized("Please fill in your last name."));

        // either email or phone number is required
        if (txtEmail.getText().toString().equals("") && txtPhoneNumber.getText().toString().equals(""))
        {
            // Only when both email and phone are blank are both flagged. Filling either one skips
            // this block.
            zFlagUserEmail = checkMandatary(txtEmail, lblErrEmail, getString(R.string.ErrEmail));
            zFlagPhone = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }

        // Phone without email requires the area code. The shared phone label shows the combined
        // area-code-and-phone message.
        if (!txtPhoneNumber.getText().toString().equals("") && txtEmail.getText().toString().equals(""))
            zFlagAreaCode = checkMandatary(txtAreaCode, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        // Area code without email requires the phone. Example: area "65", phone "" and email ""
        // already failed the both-blank check above, so email is reported first.
        if (!txtAreaCode.getText().toString().equals("") && txtEmail.getText().toString().equals(""))
            zFlagPhone = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));

        // Only the first failure, in the order name, email, phone, area code, gets scrolled to;
        // the other labels stay visible.
        if (!zFlagName) {
            focusOnView(txtLastName);
            return false;
        }
        if (!zFlagUserEmail) {
            focusOnView(txtEmail);
            return false;
        }

        if (!zFlagPhone) {
            focusOnView(txtPhoneNumber);
            return false;
        }

        if (!zFlagAreaCode) {
            focusOnView(txtAreaCode);
            return false;
        }

        return true;

    }
    //endregion

    //-------------------------------------------------------------------------
    // Terms and Condition
    //-------------------------------------------------------------------------

    //region Terms and condition

    private void setClickableText(TextView label) {

        // The terms text can contain HTML; the link text is what gets highlighted inside it.
        String terms = getResources().getString(R.string.RateTermsAndCon);
        String link = getResources().getString(R.string.PrivacyPolicy);
        // This HTML rendering stays on screen only in the non-English branch. The English branch
        // replaces it with a spannable built from the raw string.
        label.setText(Html.fromHtml(terms));

        if (LocalizationHelper.isEnglish()) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The spannable wraps the unparsed terms string, so positions found by
            // Helpers.isInString refer to that raw text.
            SpannableString textSpannable = new SpannableString(terms);
            ClickableSpan mClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("title", "Privacy Policy");
                    args.putString("url", "policy.html");
                    templateWebViewFragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frmContactInfoOneContainer, templateWebViewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    //Omniture tracking
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("s.ever18", "1");
                    contextData.put("s.prop18", "1");
                    Analytics.trackAction("s.event16", contextData);

                }
            };

            // The span covers the link.length() characters that end at the returned index. A
            // return of -1 leaves the text unstyled but still set.
            int beginning = Helpers.isInString(link, terms);
            int ending = beginning - link.length();

            if (beginning != -1) {
                UnderlineSpan underlineSpan = new UnderlineSpan();
                textSpannable.removeSpan(underlineSpan);
                textSpannable.setSpan(mClickableSpan, ending, beginning, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), ending, beginning, 0);
            }

            label.setText(textSpannable);
            // LinkMovementMethod is what lets ClickableSpan receive taps inside the TextView.
            label.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            // Outside English the whole label is clickable instead of just the link text, and it
            // opens the same policy page.
            tvTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("title", "Privacy Policy");
                    args.putString("url", "policy.html");
                    templateWebViewFragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frmContactInfoOneContainer, templateWebViewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    //Omniture tracking
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("s.ever18", "1");
                    contextData.put("s.prop18", "1");
                    Analytics.trackAction("s.event16", contextData);

                }
            });
        }
    }

    //endregion

    //-------------------------------------------------------------------------
    //chooseNationality
    //-------------------------------------------------------------------------

    private class ChooseNationalityOrCountry implements View.OnClickListener {

        /**
         * Used both as the request code for the result and as the picker's "type" argument.
         */
        int type = 1;

        public ChooseNationalityOrCountry(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            Helpers.hideKeyboard(getActivity(), view);
            NationalityListFragment frag = new NationalityListFragment();
            // The target fragment and request code route the picker's result back to
            // onActivityResult, where type 1 sets the nationality.
            frag.setTargetFragment(ContactInfoOneFragment.this, type);
            Bundle args = new Bundle();
            args.putInt("type", type);
            frag.setArguments(args);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frmContactInfoOneContainer, frag);
            // The back-stack entry is named after this fragment. The picker replaces the shared
            // container, and popping returns here.
            fragmentTransaction.addToBackStack("ContactInfoOneFragment");
            fragmentTransaction.commit();
        }
    }

}
