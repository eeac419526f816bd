/*
 * Runs the contact-details step of a feedback form: it inflates the form, prefills it from the
 * stored account, takes ratings and incident details from the fragment arguments, validates the
 * entries and posts everything in one web-service call. onCreateView wires the views through
 * addWidgets, fills them through initData, then copies argument values into string fields that
 * submitContactInfo later passes on unchanged. Live text watchers update error labels while the
 * user types, and checkFormValid plus validEmailField run again on submit. Picker results come
 * back through onActivityResult, and the web-service outcome comes back through the inner
 * WSListener subclass, which shows a dialog, clears the form and pops the back stack.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the form's views, the values collected for submission and the gesture handling, all scoped
 * to one inflated view, so most members assume onCreateView has run first.
 */
public class ContactInfoOneFragment extends RootFragment {
    /**
     * Same value as Activity.RESULT_OK (-1), so onActivityResult can tell a completed pick from a
     * cancelled one.
     */
    private static final int RESULT_OK = -1;

    private EditText txtFirstName;
    private EditText txtLastName;
    private EditText txtEmail;
    private EditText txtNationality;
    private EditText txtDescription;
    private EditText txtAreaCode;
    private EditText txtPhoneNumber;

    private TextView btnClearAll;
    private ScrollView scrollView;

    private SegmentedGroup rdoGroupGender;
    private RadioButton rdoMale;
    private RadioButton rdoFemale;

    /**
     * Nationality code read from the stored account in initData; it is used as the lookup key for
     * the display name.
     */
    private String NATIONALITY="";
    private Button btnSubmit;

    private TextView lblErrLastName;
    private TextView lblErrEmail;
    private TextView lblErrPhone;
    private TextView tvAddPhoto;
    private CheckBox chkPrivacyPolicy;

    private MediaPagerAdapter mediaPagerAdapter;
    private TextView tvTerms;

    /**
     * Title sent to the server: "Mr" when the male button is checked, "Ms" for female and an empty
     * string when neither is checked. It is recomputed from the radio group at submit time, so
     * earlier values are only snapshots.
     */
    private String gender = "Mr";

    /**
     * Mirrors the privacy checkbox; submitContactInfo refuses to send while it is false.
     */
    private boolean isAgree = false;
    /**
     * Nationality code that is actually submitted, as distinct from the localized name shown in
     * txtNationality. It is set from the account or from the picker result, and emptied by
     * clearAll.
     */
    private String strName = "";
    private boolean isPoorExp = false;
    private boolean isNoPoorExp = false;

    public RecyclerView lstMedia;
    /**
     * Values from here down default to empty strings and are sent as they stand unless the
     * arguments or getMediaData overwrite them, so a field that is never filled is posted as "".
     */
    String poor_exp_name = "";
    String arrival_score = "";
    String departure_score = "";
    String cleanliness_score = "";
    String friendliness_score = "";
    String shopping_score = "";
    String fnb_score = "";
    String other_score = "";
    String outgoing_flight_no = "";
    String incoming_flight_no = "";
    String flight_date = "";
    String flight_time = "";
    String arrival_aoc = "";
    String departure_aoc = "";
    String cleanliness_aoc = "";
    String friendliness_aoc = "";
    String fnb_aoc = "";
    String shopping_aoc = "";
    String fnb_outlet = "";
    String fnb_terminal = "";
    String fnb_location = "";
    String fnb_area = "";
    String shopping_outlet = "";
    String shopping_terminal = "";
    String shopping_location = "";
    String shopping_area = "";
    String additional_type = "";
    String additional_terminal = "";
    String additional_detail = "";
    String departure_detail = "";
    String arrival_detail = "";
    String friendliness_detail = "";
    String cleanliness_detail = "";
    String shopping_detail = "";
    String fnb_detail = "";
    String incident_terminal = "";
    String incident_area = "";
    String incident_location = "";
    String attachment_name1 = "";
    String attachment_name2 = "";
    String attachment_name3 = "";
    String attachment_name4 = "";
    String attachment_name5 = "";
    String attachment_doc1 = "";
    String attachment_doc2 = "";
    String attachment_doc3 = "";
    String attachment_doc4 = "";
    String attachment_doc5 = "";


    /**
     * Factory that takes no arguments; callers that need the rating data call setArguments on the
     * result themselves.
     */
    public static ContactInfoOneFragment newInstance() {
        return new ContactInfoOneFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // addWidgets must run before initData, because initData writes into the views that
        // addWidgets looks up.
        View view = inflater.inflate(R.layout.fragment_contactinfo_one, container, false);
        addWidgets(view);
        initData();
        RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);

        // Pads the title bar by the status-bar height so the bar's content sits below it.
        titleBar.setPadding(0, Helpers.getStatusBarHeight(getActivity()), 0, 0);
        setCustomToolbar(view, local.getNameLocalized("RATE YOUR EXPERIENCE"), ContextCompat.getColor(getContext(), R.color.white));

        Bundle _bunde = getArguments();

        // Two argument layouts are accepted. With "call_from", scores use snake_case keys and
        // every detail field is copied, while the photo controls are hidden. Without it, scores
        // are keyed by display labels and photos are allowed. With no arguments at all, every
        // value stays "".
        if (_bunde != null) {
            if (_bunde.containsKey("call_from")) {
                tvAddPhoto.setVisibility(View.GONE);
                lstMedia.setVisibility(View.GONE);
                _bunde.getStringArrayList("experience_name");
                poor_exp_name = _bunde.getString("poor_exp_name");
                arrival_score = _bunde.getString("arrival_score");
                departure_score = _bunde.getString("departure_score");
                cleanliness_score = _bunde.getString("cleanliness_score");
                friendliness_score = _bunde.getString("friendliness_score");
                shopping_score = _bunde.getString("shopping_score");
                fnb_score = _bunde.getString("fnb_score");
                other_score = _bunde.getString("other_score");

                // Sets isNoPoorExp when any score is above 1, and the else-if chain stops at the
                // first such score. Example: arrival "1" and departure "3" give true at the
                // departure check. If every score is "1" or empty, the flag stays false and the
                // description box is hidden.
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

                if (!isNoPoorExp) {
                    txtDescription.setVisibility(View.GONE);
                } else {
                    txtDescription.setVisibility(View.VISIBLE);
                }

                // These values come from earlier steps and are only forwarded. Only attachments 1
                // to 3 are read here, so attachments 4 and 5 keep their empty defaults.
                departure_aoc = _bunde.getString("departure_aoc");
                arrival_aoc = _bunde.getString("arrival_aoc");
                cleanliness_aoc = _bunde.getString("cleanliness_aoc");
                friendliness_aoc = _bunde.getString("friendliness_aoc");
                shopping_aoc = _bunde.getString("shopping_aoc");
                fnb_aoc = _bunde.getString("fnb_aoc");
                attachment_name1 = _bunde.getString("attachment_name1");
                attachment_name2 = _bunde.getString("attachment_name2");
                attachment_name3 = _bunde.getString("attachment_name3");
                attachment_doc1 = _bunde.getString("attachment_doc1");
                attachment_doc2 = _bunde.getString("attachment_doc2");
                attachment_doc3 = _bunde.getString("attachment_doc3");
                outgoing_flight_no = _bunde.getString("outgoing_flight_no");
                incoming_flight_no = _bunde.getString("incoming_flight_no");
                flight_date = _bunde.getString("flight_date");
                flight_time = _bunde.getString("flight_time");
                fnb_outlet = _bunde.getString("fnb_outlet");
                fnb_terminal = _bunde.getString("fnb_terminal");
                fnb_location = _bunde.getString("fnb_location");
                fnb_area = _bunde.getString("fnb_area");
                shopping_outlet = _bunde.getString("shopping_outlet");
                shopping_terminal = _bunde.getString("shopping_terminal");
                shopping_location = _bunde.getString("shopping_location");
                shopping_area = _bunde.getString("shopping_area");
                additional_type = _bunde.getString("additional_type");
                additional_terminal = _bunde.getString("additional_terminal");
                additional_detail = _bunde.getString("additional_detail");
                departure_detail = _bunde.getString("departure_detail");
                arrival_detail = _bunde.getString("arrival_detail");
                friendliness_detail = _bunde.getString("friendliness_detail");
                cleanliness_detail = _bunde.getString("cleanliness_detail");
                shopping_detail = _bunde.getString("shopping_detail");
                fnb_detail = _bunde.getString("fnb_detail");
                incident_terminal = _bunde.getString("incident_terminal");
                incident_area = _bunde.getString("incident_area");
                incident_location = _bunde.getString("incident_location");
            } else {
                _bunde.getStringArrayList("experience_name");
                txtDescription.setVisibility(View.VISIBLE);
                tvAddPhoto.setVisibility(View.VISIBLE);
                arrival_score = _bunde.getString("Arrival Experience");
                departure_score = _bunde.getString("Departure Experience");
                cleanliness_score = _bunde.getString("Airport Cleanliness");
                friendliness_score = _bunde.getString("Friendliness of Airport Staff");
                shopping_score = _bunde.getString("Shopping");
                fnb_score = _bunde.getString("Food & Beverage");
                other_score = _bunde.getString("Other Facilities");
            }
        }


        // Any scroll or touch-down closes the soft keyboard. onDown returns true so the detector
        // keeps receiving the rest of the gesture, which it needs before it can report a fling.
        final GestureDetector gesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent arg1, float arg2, float arg3) {
                hideKeyboard();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // A fling that drifts more than 250 px vertically is ignored. Otherwise, a
                    // rightward move of more than 120 px with a horizontal speed above 200 acts as
                    // Back. Example: x moving from 100 to 300 at speed 900 with a 40 px vertical
                    // drift pops the top back-stack entry.
                    if (Math.abs(e1.getY() - e2.getY()) > 250)
                        return false;
                    if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200) {
                        Timber.i("Left to Right", "Left to Right");
                        getFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                }
                // Any exception from the checks or the pop is swallowed, and the default fling
                // result is returned in every case.
                return super.onFling(e1, e2, velocityX, velocityY);
            }


        });

        // The root view and the scroll view both feed the same detector, because the scroll view
        // consumes touches that would otherwise never reach the root listener.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        // Records an analytics action when the form is opened; the key and value strings are
        // passed as they stand.
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("s.ever48", "Start Form - Contact Info");
        contextData.put("s.prop48", "Start Form - Contact Info");

        Analytics.trackAction("s.event63", contextData);
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 is the code that ChooseNationalityOrCountry gives the picker. The
                // "value" extra becomes the code that is submitted, and the extra named by the
                // localized "name" key is the text that is displayed.
                strName = data.getStringExtra("value");
                String fName = data.getStringExtra(local.getKeyLocalized("name"));
                txtNationality.setText(fName);
                break;
            // Codes 10 and 11 pass picked images to the adapter. Code 12 opens the camera instead
            // of reading data.
            case 10:
                mediaPagerAdapter.fillPhoto(data);
                break;
            case 11:
                mediaPagerAdapter.fillPhotoByCustomisedGallery(data);
                break;
            case 12:
                Helpers.showCameraActivityForResult(getActivity());
                break;


        }
    }

    private void addWidgets(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);

        txtLastName = (EditText) view.findViewById(R.id.txtLastName);
        // Adds an asterisk to the hints of the fields that checkFormValid can demand: last name,
        // email, area code and phone.
        txtLastName.setHint(txtLastName.getHint()+"*");
        lblErrLastName = (TextView) view.findViewById(R.id.lblErrLastName);

        lblErrEmail = (TextView) view.findViewById(R.id.lblErrEmail);
        lblErrPhone = (TextView) view.findViewById(R.id.lblErrPhone);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(txtEmail.getHint()+"*");

        rdoGroupGender = (SegmentedGroup) view.findViewById(R.id.rdoGroupGender);
        rdoMale = (RadioButton) view.findViewById(R.id.rdoMale);
        rdoFemale = (RadioButton) view.findViewById(R.id.rdoFemale);

        txtNationality = (EditText) view.findViewById(R.id.txtNationality);
        txtAreaCode = (EditText) view.findViewById(R.id.txtAreaCode);
        txtAreaCode.setHint(txtAreaCode.getHint()+"*");
        txtPhoneNumber = (EditText) view.findViewById(R.id.txtPhonenumber);
        txtPhoneNumber.setHint(txtPhoneNumber.getHint()+"*");

        txtDescription = (EditText) view.findViewById(R.id.txtDescription);

        chkPrivacyPolicy = (CheckBox) view.findViewById(R.id.chkPrivacyPolicy);
        tvTerms = (TextView) view.findViewById(R.id.tvTerms);
        // The terms text gets its tappable privacy-policy span here, which is why tvTerms has to
        // be looked up first.
        setClickableText(tvTerms);

        // Male is the default. The block below therefore starts gender as "Mr" until initData or
        // the user changes it.
        rdoGroupGender.check(R.id.rdoMale);

        //lstMedia
        tvAddPhoto = (TextView) view.findViewById(R.id.tvAddPhoto);
        lstMedia = (RecyclerView) view.findViewById(R.id.lstMedia);

        // Horizontal strip for the attached images; its adapter is created further down, after the
        // listeners.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        lstMedia.setLayoutManager(linearLayoutManager1);


        btnClearAll = (TextView) view.findViewById(R.id.btnClearAll);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setText(R.string.Submit);


        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender = "";
        }


        txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));

        // Live validation covers last name, email and phone only. The area code has no watcher and
        // is checked only on submit.
        txtLastName.addTextChangedListener(new onTextChangedListener(txtLastName, lblErrLastName, local.getNameLocalized("Please type in your last name.")));
        txtEmail.addTextChangedListener(new onTextChangedListener(txtEmail, lblErrEmail, local.getNameLocalized("Please fill in your email address.")));
        txtPhoneNumber.addTextChangedListener(new onTextChangedListener(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number.")));


        mediaPagerAdapter = new MediaPagerAdapter(this, getActivity());
        lstMedia.setAdapter(mediaPagerAdapter);

        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstMedia.setVisibility(View.VISIBLE);

                // Limits attachments to three, which is the most that getMediaData can map. The
                // "%d" in the localized message is turned into "%s" before formatting, so the
                // number 3 produces "You have selected 3 images already."
                if (mediaPagerAdapter.getItemCount() >= 3) {
                    String or = local.getNameLocalized("You have selected %d images already.");


                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(String.format(or.replace("%d", "%s"), 3))
                            .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    dialog.show();
                } else {
                    // Publishes the current image count through the shared Application instance
                    // before the gallery dialog opens, so the count is available outside this
                    // fragment.
                    Application.getInstance().photoCount = mediaPagerAdapter.getItemCount();
                    Helpers.showGalleryDialogAlret(getContext(),Application.getInstance().photoCount,lstMedia);
                }

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Add Photos");
                contextData.put("s.prop3", "Add Photos");

                Analytics.trackAction("s.event61", contextData);
            }
        });
        chkPrivacyPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Clear All");
                contextData.put("s.prop3", "Clear All");
                Analytics.trackAction("s.event62", contextData);

                // clearAll runs only when the user confirms. photoCount is reset as soon as the
                // dialog is shown, before the user answers.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_name)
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
                        .create();
                dialog.show();
                Application.getInstance().photoCount = 0;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever3", "Submit");
                contextData.put("s.prop3", "Submit");
                Analytics.trackAction("s.event5", contextData);
                // The shared photo count is reset before validation, so it is zero even when
                // submitContactInfo stops early.
                Application.getInstance().photoCount = 0;
                submitContactInfo();
            }
        });
    }


    private void initData() {
        try {
            // Everything here is inside one try block. If the account lookup or any setter throws,
            // the views keep whatever was filled before the failure.
            Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            txtFirstName.setText(account.getFirstName());
            txtLastName.setText(account.getLastName());
            txtEmail.setText(account.getEmail());

            NATIONALITY=account.getNationality();
            // Starts from the raw code in case the lookup fails. If the code is null, the
            // concatenation gives the text "null". A lookup miss makes the cast value null, and
            // calling toString on it throws inside the inner catch, so fName keeps that fallback.
            String fName = ""+NATIONALITY;
            try
            {
                fName = ((String) Helpers.getHashMapValueOf_CR_CN(local, FileReadWriteHelper.readAutoUpdateFile("ocid_nationality.json")).get(NATIONALITY)).toString();

            }
            catch (Exception e){e.printStackTrace();}

            // Example: if NATIONALITY is null, fName is "null", so neither the display text nor
            // strName is set and the field stays empty.
            if (!fName.equals("null"))
            {
                txtNationality.setText(fName);
                strName = NATIONALITY;
            }

            txtPhoneNumber.setText(account.getPhoneNum());
            txtAreaCode.setText(account.getCountryCode());

            // Any gender other than "female" (the case is ignored) selects the male button.
            if (account.getGender().toLowerCase().equals("female")) {
                rdoMale.setChecked(false);
                rdoFemale.setChecked(true);
            } else {
                rdoMale.setChecked(true);
                rdoFemale.setChecked(false);
            }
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

    /**
     * Maps the first images in the adapter to fixed file names and their "media" payloads, one
     * case per count from 0 to 3. Unused slots are emptied. For any other count the default case
     * leaves earlier values untouched. The add-photo button stops at three, so counts above that
     * are not expected.
     */
    private void getMediaData() {
        switch (mediaPagerAdapter.getItemCount()) {
            case 0:
                attachment_name1 = "";
                attachment_name2 = "";
                attachment_name3 = "";
                attachment_doc1 = "";
                attachment_doc2 = "";
                attachment_doc3 = "";

                break;
            case 1:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "";
                attachment_name3 = "";
                attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
                attachment_doc2 = "";
                attachment_doc3 = "";


                break;
            case 2:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "";
                attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
                attachment_doc2 = mediaPagerAdapter.getData(1).get("media");
                attachment_doc3 = "";

                break;
            case 3:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "ContactinfoAttachment3.jpg";
                attachment_doc1 = mediaPagerAdapter.getData(0).get("media");
                attachment_doc2 = mediaPagerAdapter.getData(1).get("media");
                attachment_doc3 = mediaPagerAdapter.getData(2).get("media");

                break;
            default:
                break;
        }
    }

    /**
     * Resets the contact fields, the nationality code and the images, and clears the error texts.
     * Both gender buttons are unchecked, so a later submit sends gender "". The description, the
     * checkbox and the values taken from the arguments are left as they are.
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
        lblErrEmail.setText("");
        lblErrPhone.setText("");
        lblErrLastName.setText("");

    }


    /**
     * Checks run in order and each one can stop the submit: connectivity, required fields, email
     * format and then privacy consent. Only after all of them pass are the values gathered and the
     * request sent.
     */
    private void submitContactInfo() {
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) return;
        if (!checkFormValid()) return;
        if (!validEmailField()) return;

        if (!isAgree) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Please agree to our Policy Privacy to proceed."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
            return;
        }

        WSHelper wsHelper = new WSHelper("EfeedbackInfoOne_Submit");
        WSListenerFeedbackInfoOne wsListener = new WSListenerFeedbackInfoOne(getActivity());
        // Images are read from the adapter only while the add-photo control is visible. On the
        // "call_from" path it is hidden, so the attachments taken from the arguments are kept.
        if (tvAddPhoto.getVisibility() == View.VISIBLE) {
            getMediaData();
        }

        // A hidden description leaves additional_detail as it came from the arguments, or as "".
        if (txtDescription.getVisibility() == View.VISIBLE) {
            additional_detail = txtDescription.getText().toString();
        }

        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender = "";
        }


        // First and last names are joined with a single space. An empty first name therefore sends
        // a leading space, for example " Tan". The third and fourth attachments are sent as empty
        // strings.
        wsHelper.submitEfeedbackInfo(wsListener, txtFirstName.getText().toString() +" " +txtLastName.getText().toString() , gender, txtEmail.getText().toString(), txtAreaCode.getText().toString(), txtPhoneNumber.getText().toString(), strName, arrival_score, departure_score, cleanliness_score, friendliness_score, shopping_score, fnb_score, other_score, outgoing_flight_no, incoming_flight_no, flight_date, flight_time, arrival_aoc, departure_aoc, cleanliness_aoc, friendliness_aoc, fnb_aoc, shopping_aoc, fnb_outlet, fnb_terminal, fnb_location, fnb_area, shopping_outlet, shopping_terminal, shopping_location, shopping_area, additional_type, additional_terminal, additional_detail, departure_detail, arrival_detail, friendliness_detail, cleanliness_detail, shopping_detail, fnb_detail, incident_terminal, incident_area, incident_location, attachment_name1, attachment_name2, attachment_name3, attachment_name4, attachment_name5, attachment_doc1, attachment_doc2, attachment_doc3, "", "", true);

    }

    /**
     * Receives the web-service outcome. Each callback calls the base implementation first, then
     * shows its own dialog or error handling.
     */
    private class WSListenerFeedbackInfoOne extends WSListener {
        public WSListenerFeedbackInfoOne(Context context) {
            super(context);
        }

        @Override
        public void onEfeedbackInfoSubmit(String response, int status) {
            super.onEfeedbackInfoSubmit(response, status);
            // The form is cleared and this screen is popped only when OK is tapped. The dialog
            // cannot be cancelled, so that tap is the only way to leave it.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearAll();
                            getFragmentManager().popBackStackImmediate();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.ever48", "Submit Form - Contact Info");
            contextData.put("s.prop48", "Submit Form - Contact Info");
            // The description text is added to the analytics data only when it is non-empty.
            if (!txtDescription.getText().toString().isEmpty()) {
                contextData.put("s.ever45", txtDescription.getText().toString());
                contextData.put("s.prop45", txtDescription.getText().toString());
            }
            Analytics.trackAction("s.event64", contextData);

        }

        @Override
        public void onFeedBackSent(String response) {
            super.onFeedBackSent(response);
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearAll();
                            // Unlike the other success callback, this pops back to "HomeFragment".
                            // The inclusive flag pops that entry too.
                            // Nothing is popped if no fragment with that tag exists.
                            if (getFragmentManager().findFragmentByTag("HomeFragment") != null) {
                                getFragmentManager().popBackStack("HomeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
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
        public void onWSError(String description, String stage, String statusCode, String errorMsg) {
            super.onWSError(description, stage, statusCode, errorMsg);
            // Both error overloads end in showErrorDialog; this one also logs the description
            // first.
            Timber.d("WSError", description + "");
            showErrorDialog(description);


        }

        @Override
        public void onWSError(String description, String stage) {
            super.onWSError(description, stage);
            showErrorDialog(description);
        }
    }

    /**
     * Posts the scroll to the view's message queue so it runs after pending layout. It then
     * scrolls vertically to the bottom coordinate of the field's parent.
     */
    private final void focusOnView(final EditText editText) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View view = (View) editText.getParent();
                scrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Any text counts as filled, spaces included. An empty field shows the given message, and a
     * filled one hides the label. The return value tells the caller whether the field passed.
     */
    private boolean checkMandatary(EditText txt, TextView lblErr, String err) {
        if (txt.getText().toString().length() <= 0) {
            lblErr.setText(err);
            lblErr.setVisibility(View.VISIBLE);
            return false;
        } else {
            lblErr.setVisibility(View.GONE);
            return true;
        }
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the nationality picker on top of this fragment. The type is used both as the request
     * code for setTargetFragment and as the "type" argument, so with type 1 the result lands in
     * case 1 of onActivityResult.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener {
        int type = 1;

        public ChooseNationalityOrCountry(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);
            NationalityListFragment fragment = new NationalityListFragment();
            fragment.setTargetFragment(ContactInfoOneFragment.this, type);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // add keeps this fragment beneath the picker instead of replacing it, and the
            // back-stack entry lets Back return here.
            ft.add(R.id.frameLayout, fragment);
            ft.addToBackStack("ContactInfoOneFragment");
            ft.commit();
        }
    }

    private void showErrorDialog(String error) {
        // A null error skips the analytics action, but the general error alert is still shown.
        if (error != null) {
            JSONObject jsonObject;
            String errorreport = "";
            try {
                jsonObject = new JSONObject(error);
                // If the "detail" value is an array, the loop overwrites errorreport on each pass,
                // so only the last element remains. Example: ["a","b"] gives "b". A JSON parse
                // failure leaves errorreport as it was when the exception was thrown, which is
                // usually "".
                errorreport = jsonObject.getString("detail");

                if (errorreport != null && errorreport.length() > 0) {
                    if (errorreport.trim().startsWith("[") && errorreport.trim().endsWith("]")) {
                        JSONArray jArray = jsonObject.getJSONArray("detail");
                        for (int i = 0; i < jArray.length(); ++i)
                            errorreport = String.valueOf(jArray.get(i));
                    }
                } else {
                    errorreport = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, Object> contextData = new HashMap<String, Object>();

            contextData.put("s.ever48", "Error Form - Contact Info");
            contextData.put("s.prop48", "Error Form - Contact Info");

            contextData.put("s.ever49", errorreport);
            contextData.put("s.prop49", errorreport);

            Analytics.trackAction("s.event65", contextData);
        }
        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());

    }

    /**
     * One watcher per field, each tied to its own error label and message. The email and phone
     * watchers also hide each other's label, because a filled email or phone is enough to pass the
     * contact check.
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
            // checkStatus fails for empty text and for a malformed email: empty text shows the
            // error, and errors are hidden only once the field holds acceptable text.
            if (editText.getText().toString().length() > 0 && !checkStatus(editText)) return;
            if (editText.getText().toString().length() <= 0) {
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                // A valid email clears the phone error and a filled phone clears the email error,
                // matching the either-one rule in checkFormValid.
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
     * For the email field, the result is true only when the text is non-empty and
     * Helpers.isValidEmail accepts it. For any other field it is true when the field is non-empty.
     */
    private boolean checkStatus(EditText editText) {
        if (editText.getId() == R.id.txtEmail) {
            if (((ContactInfoOneFragment.this.txtEmail.getText().toString().equalsIgnoreCase("")))) {
                return false;
            } else if ((ContactInfoOneFragment.this.txtEmail.getText().toString().length() > 0)) {
                if (!Helpers.isValidEmail(ContactInfoOneFragment.this.txtEmail.getText().toString())) {
                    return false;
                }
            }
        } else {
            return (editText.getText().toString().length() > 0);
        }
        return true;
    }


    /**
     * An empty email passes this check, because checkFormValid has already decided whether an
     * email is required.
     */
    private boolean validEmailField() {
        if (((ContactInfoOneFragment.this.txtEmail.getText().toString().length() > 0))) {
            if (!Helpers.isValidEmail(ContactInfoOneFragment.this.txtEmail.getText().toString())) {
                lblErrEmail.setText(local.getNameLocalized("Invalid email format"));
                lblErrEmail.setVisibility(View.VISIBLE);
                return false;
            }
        }
        lblErrEmail.setVisibility(View.GONE);
        return true;
    }

    /**
     * Every check runs before any return, so all error labels update in one pass, but only the
     * first failure is scrolled to. The order is last name, then email, then phone, then area
     * code. Example: last name "Tan" with email, phone and area code all empty flags both email
     * and phone, and scrolls to the email field.
     */
    private boolean checkFormValid() {

        boolean result_one;
        boolean result_two;
        boolean result_three;

        result_one = checkMandatary(txtLastName, lblErrLastName, local.getNameLocalized("Please fill in your last name."));

        // Email or phone is enough. The two fields are flagged only when both are empty, and in
        // every other case these two results pass.
        if (txtEmail.getText().toString().equals("") && txtPhoneNumber.getText().toString().equals("")) {
            result_two = checkMandatary(txtEmail, lblErrEmail, getString(R.string.ErrEmail));
            result_three = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        } else {
            result_two = true;
            result_three = true;
        }

        // When contact is by phone alone, the phone number and area code are required together.
        // Area-code errors reuse the phone label, so the two share one message.
        boolean areacde = true;
        if (!txtPhoneNumber.getText().toString().equals("") && txtEmail.getText().toString().equals("")) {
            areacde = checkMandatary(txtAreaCode, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }

        if (!txtAreaCode.getText().toString().equals("") && txtEmail.getText().toString().equals("")) {
            result_three = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }
        if (!result_one) {
            focusOnView(txtLastName);
            return false;
        }
        if (!result_two) {
            focusOnView(txtEmail);
            return false;
        }
        if (!result_three) {
            focusOnView(txtPhoneNumber);
            return false;
        }
        if (!areacde) {
            focusOnView(txtAreaCode);
            return false;
        }

        return true;
    }

    /**
     * Shows the terms label with the privacy-policy phrase turned into a tappable, coloured link
     * that opens the policy page in a web-view fragment.
     */
    private void setClickableText(TextView tvTerms) {
        String generalTermsLabel = getResources().getString(R.string.RateTermsAndCon);
        String termsOfService = getResources().getString(R.string.ContactInfo_PrivacyPolicy);

        tvTerms.setText(Html.fromHtml(generalTermsLabel));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(generalTermsLabel);
        ClickableSpan termsOfServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Privacy Policy");
                bundle.putString("url", "policy.html");
                fragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // replace swaps out the current content, and the unnamed back-stack entry lets
                // Back return to this form.
                ft.replace(R.id.frameLayout, fragment);
                ft.addToBackStack(null);
                ft.commit();

                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever18", "1");
                contextData.put("s.prop18", "1");

                Analytics.trackAction("s.event16", contextData);
            }
        };

        // The value from Helpers.isInString is used as the index just past the phrase, and the
        // start is found by subtracting the phrase length. A return of -1 leaves the label without
        // a link.
        int iTermsOfService = Helpers.isInString(termsOfService, generalTermsLabel);
        int iTermsOfServiceCut = iTermsOfService - termsOfService.length();


        if (iTermsOfService != -1) {
            str1.removeSpan(new UnderlineSpan());
            str1.setSpan(termsOfServiceSpan, iTermsOfServiceCut, iTermsOfService, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_purple)), iTermsOfServiceCut, iTermsOfService, 0);
        }
        tvTerms.setText(str1);

        // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());


    }

}
