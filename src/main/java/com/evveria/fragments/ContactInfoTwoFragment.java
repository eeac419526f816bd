/*
 * Collects a contact-details form, prefilled from the stored login account, and submits it with
 * experience scores passed in through the fragment arguments. onCreateView calls addWidgets first,
 * to bind views and listeners, and then initData, which fills the fields and sets the gender radio
 * buttons. Edits, taps and picker results update shared fields such as strName, gender and the
 * attachment slots. On submit, submitContactInfo runs checkFormValid and validEmailField, fills
 * the attachment slots through getMediaData, and sends one positional web-service call.
 * WSListenerFeedbackInfoTwo handles the reply by showing a thank-you or error dialog and reporting
 * analytics events.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the gesture detector and the submit path read fields that addWidgets assigns, so
 * onCreateView must run addWidgets before initData and before any listener fires.
 */
public class ContactInfoTwoFragment extends RootFragment {
    private Button btnSubmit,btnClearAll;
    private TextView title;
    private ScrollView scrollView;
    private boolean isAgree = false;
    private EditText txtFirstName,txtLastName,txtEmail,txtNationality, txtAreaCode,txtPhoneNumber, txtDescription;
    public RecyclerView lstMedia;
    private TextView lblErrLastName, lblErrEmail,lblErrPhone;
    private CheckBox chkPrivacyPolicy;
    private RadioGroup rdoGroupGender;
    private RadioButton rdoMale,rdoFemale;
    private TextView tvExperienceName,tvAddPhoto,tvTerms;
    private MediaListAdapter mediaListAdapter;



    /**
     * Holds the nationality value sent to the service: the picker's "value" extra or the account's
     * nationality, never the displayed text. clearAll resets it to empty.
     */
    private String strName="";

    /**
     * gender starts as "Mr" but is recomputed from the radio group in addWidgets, initData and
     * submitContactInfo, so the submitted value always reflects the checked button at submit time.
     */
    String  gender ="Mr",attachment_name1="",attachment_name2="",attachment_name3="";
    String attachment_doc1="",attachment_doc2="",attachment_doc3="";
    /**
     * These stay empty only when there are no arguments; when arguments exist, Bundle.getString
     * returns null for any missing category key, and that null is what gets submitted.
     */
    String arrival_score="",departure_score="",cleanliness_score="",friendliness_score="",shopping_score="",fnb_score="",other_score="";


    /**
     * Sets no arguments, so a fragment made here shows no experience names and submits empty
     * scores.
     */
    public static ContactInfoTwoFragment newInstance() {

        return new ContactInfoTwoFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // addWidgets must run before initData, because initData writes into the views that
        // addWidgets looks up.
        final View view = inflater.inflate(R.layout.fragment_contactinfo_two,container,false);
        addWidgets(view);
        initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getStringArrayList("experience_name");

            // The keys are the category names themselves, so they must match exactly what the
            // previous screen put in the bundle.
            arrival_score=bundle.getString("Arrival Experience");
            departure_score=bundle.getString("Departure Experience");
            cleanliness_score=bundle.getString("Airport Cleanliness");
            friendliness_score=bundle.getString("Friendliness of Airport Staff");
            shopping_score=bundle.getString("Shopping");
            fnb_score=bundle.getString("Food & Beverage");
            other_score=bundle.getString("Other Facilities");
        }
        // One detector is shared by the root view and the scroll view, so touching either one
        // dismisses the keyboard and responds to the back swipe.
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
                        // Returning true on the down event makes the touch listener consume the
                        // gesture, which lets the detector receive the later move and fling
                        // events.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        try {
                            // A swipe with more than 250 px of vertical drift is treated as a
                            // scroll and ignored. For example, a 300 px rightward swipe at 500
                            // px/s with 40 px of drift pops the back stack.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;
                            if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                                Log.i("Left to Right", "Left to Right");
                                getFragmentManager().popBackStackImmediate();
                            }
                        } catch (Exception e) {
                            // nothing
                        }

                        // Exceptions from a null start event or a missing fragment manager are
                        // swallowed so that a stray fling cannot crash the screen.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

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


        HashMap<String, Object> analyticsData = new HashMap<String, Object>();
        analyticsData.put("s.ever48", "Start Form - Contact Info");
        analyticsData.put("s.prop48", "Start Form - Contact Info");
        Analytics.trackAction("s.event63", analyticsData);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10 and 11 deliver images to the media adapter, 12 re-launches the camera,
        // and 1 comes back from the nationality picker that ChooseNationalityOrCountry registers
        // as target.
        switch (requestCode){
            case 10:
                mediaListAdapter.fillPhoto(data);
                break;
            case 11:
                mediaListAdapter.fillPhotoByCustomisedGallery(data);
                break;
            case 12:
                Helpers.showCameraActivityForResult(getActivity());
                break;
            case 1: // nationality chosen
                // The code sent to the service and the localized name shown to the user come from
                // different extras, so strName and the field text can differ.
                strName = data.getStringExtra("value");
                String strName1 = data.getStringExtra(local.getKeyLocalized("name"));
                txtNationality.setText(strName1);
                break;
        }
    }

    private void addWidgets( View view){
        title = (TextView)view.findViewById(R.id.lblTopbar);
        title.setText(R.string.ContactInfo);
        final ArrayList<String> items= new ArrayList<>();
        // Experience names are optional; with no arguments or no "experience_name" key the list
        // stays empty and the label is cleared.
        if (getArguments() != null) {
            if(getArguments().containsKey("experience_name")){
                items.addAll( getArguments().<String>getStringArrayList("experience_name") );
            }
        }
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        lblErrLastName = (TextView) view.findViewById(R.id.lblErrLastName);
        lblErrEmail =(TextView) view.findViewById(R.id.lblErrEmail);
        lblErrPhone =(TextView) view.findViewById(R.id.lblErrPhone);
        tvExperienceName = (TextView)view.findViewById(R.id.tvExperienceName);
        txtFirstName = (EditText)view.findViewById(R.id.txtFirstName);
        txtLastName = (EditText) view.findViewById(R.id.txtLastName);
        // Appending "*" to the hint marks last name, email, area code and phone as required, which
        // mirrors the fields that checkFormValid inspects.
        txtLastName.setHint(txtLastName.getHint()+"*");
        txtEmail = (EditText)view.findViewById(R.id.txtEmail);
        txtEmail.setHint(txtEmail.getHint()+"*");
        rdoGroupGender = (RadioGroup)view.findViewById(R.id.rdoGroupGender);
        rdoMale = (RadioButton)view.findViewById(R.id.rdoMale);
        rdoFemale = (RadioButton)view.findViewById(R.id.rdoFemale);
        txtNationality = (EditText)view.findViewById(R.id.txtNationality);
        txtAreaCode = (EditText)view.findViewById(R.id.txtAreaCode);
        txtAreaCode.setHint(txtAreaCode.getHint()+"*");
        txtPhoneNumber = (EditText)view.findViewById(R.id.txtPhonenumber);
        txtPhoneNumber.setHint(txtPhoneNumber.getHint()+"*");
        txtDescription = (EditText)view.findViewById(R.id.txtDescription);
        chkPrivacyPolicy = (CheckBox)view.findViewById(R.id.chkPrivacyPolicy);



        tvTerms = (TextView)view.findViewById(R.id.tvTerms);
        setClickableText(tvTerms);


        btnClearAll =(Button)view.findViewById(R.id.btnClearAll);
        tvAddPhoto = (TextView)view.findViewById(R.id.tvAddPhoto);
        lstMedia = (RecyclerView) view.findViewById(R.id.lstMedia);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        lstMedia.setLayoutManager(layoutManager);

        btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
        btnSubmit.setText(R.string.Submit);


        tvExperienceName.setText("");
        // Joins the localized names with "/ " and puts no separator after the last one. For
        // example, ["Shopping","Food & Beverage"] becomes "Shopping/ Food & Beverage", with each
        // part localized.
        for (int i =0; i<items.size();i++){

            if(i==items.size()-1){
                tvExperienceName.append( local.getNameLocalized(items.get(i)));
            }else{
                tvExperienceName.append( local.getNameLocalized(items.get(i))+"/ ");
            }
        }
        // This runs before initData checks a radio button, so the value set here is overwritten
        // later; the value actually sent is computed again in submitContactInfo.
        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender= "";
        }



        txtNationality.setOnClickListener(new ChooseNationalityOrCountry(1));



        // The last-name and email watchers get their messages from string resources, while
        // checkFormValid uses localized literals, so the same label can show different wording
        // depending on which path set it.
        txtLastName.addTextChangedListener(new onTextChangedListener(txtLastName,lblErrLastName,getString(R.string.ErrLastName)));
        txtEmail.addTextChangedListener(new onTextChangedListener(txtEmail,lblErrEmail,getString(R.string.ErrEmail)));
        txtPhoneNumber.addTextChangedListener(new onTextChangedListener(txtPhoneNumber,lblErrPhone,local.getNameLocalized("Please fill in your area code and phone number.")));

       mediaListAdapter= new MediaListAdapter(this,getActivity());
        lstMedia.setAdapter(mediaListAdapter);

        // isAgree mirrors the checkbox and is the only agreement state submitContactInfo checks.
        chkPrivacyPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isAgree = isChecked;
            }
        });



        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three images are allowed. The localized message's %d is turned into %s
                // before String.format, so the count is inserted as a string.
                if(mediaListAdapter.getItemCount() >= 3) {
                    String message = local.getNameLocalized("You have selected %d images already.").replace("%d", "%s");
                    new AlertDialog.Builder (getActivity())
                            .setTitle(com.fenrelio.sdk.R.string.app_name)
                            .setMessage(String.format(message, 3))
                            .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create().show();

                } else {
                    Application.getInstance();
                    // The shared photo count is refreshed from the adapter before the gallery
                    // dialog opens, so that the dialog knows how many slots are already taken.
                    Application.photoCount = mediaListAdapter.getItemCount();
                    Helpers.showGalleryDialogAlret(getContext(),Application.photoCount, lstMedia);
                }
                HashMap<String, Object> analyticsData = new HashMap<String, Object>();
                analyticsData.put("s.ever3", "Add Photos");
                analyticsData.put("s.prop3", "Add Photos");
                Analytics.trackAction("s.event61", analyticsData);

            }
        });
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> analyticsData = new HashMap<String, Object>();
                analyticsData.put("s.ever3", "Clear All");
                analyticsData.put("s.prop3", "Clear All");
                Analytics.trackAction("s.event62", analyticsData);
                // show() returns immediately, so the photo-count reset below runs as soon as the
                // dialog appears, whether the user later confirms or cancels; only clearing the
                // fields waits for OK.
                new AlertDialog.Builder (getContext())
                        .setTitle(com.fenrelio.sdk.R.string.app_name)
                        .setMessage(R.string.AlertClear)
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAll();
                            }
                        }).setCancelable(false).create().show();
                Application.getInstance();
                Application.photoCount = 0;
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance();
                // The photo count is reset before validation, so it is zero even when
                // submitContactInfo stops at a failed check.
                Application.photoCount = 0;
                submitContactInfo();

                HashMap<String, Object> analyticsData = new HashMap<String, Object>();
                analyticsData.put("s.ever3", "Submit");
                analyticsData.put("s.prop3", "Submit");
                Analytics.trackAction("s.event5", analyticsData);
            }
        });
    }

    /**
     * The whole body is inside one try, so an exception at any step leaves every later field
     * unfilled; the nationality listener that addWidgets already set stays in place.
     */
    private void initData(){
        try {
            Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

            String firstName = account.getFirstName();
            String lastName =account.getLastName();

            txtFirstName.setText(firstName);
            txtLastName.setText(lastName);
            txtEmail.setText(account.getEmail());

            String name =  "";
            try{
                // If the account's nationality is not a key in the map, get returns null and
                // toString throws. The catch then leaves name as "" and leaves strName unchanged.
                name = MyChangiFragment.mapNationality.get(account.getNationality()).toString();
                strName = account.getNationality();
            }catch(Exception e){
                e.printStackTrace();
            }

            String n = name;
            // Only the literal "null" text is skipped; an empty name is still written to the field.
            if(!n.equals("null")){
                txtNationality.setText(n);
            }

            txtPhoneNumber.setText(account.getPhoneNum());
            txtAreaCode.setText(account.getCountryCode());
            // Any gender value other than "female" (case-insensitive), including an empty one,
            // checks Male; a null value throws into the outer catch.
            if(account.getGender().toLowerCase().equals("female")){
                rdoMale.setChecked(false);
                rdoFemale.setChecked(true);
            }else{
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

        }catch (Exception e1){
            e1.printStackTrace();
        }
    }


    /**
     * Maps the adapter's item count to the three fixed attachment slots. For example, two images
     * fill names 1 and 2 and docs 1 and 2 from each item's "media" entry and blank slot 3. A count
     * above three matches no case and leaves the slots as they were; the add-photo button stops at
     * three.
     */
    private void getMediaData(){

        switch (mediaListAdapter.getItemCount()){
            case 0:
                attachment_name1 = "";
                attachment_name2 = "";
                attachment_name3 = "";
                attachment_doc1 ="";
                attachment_doc2="";
                attachment_doc3="";

                break;
            case 1:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "";
                attachment_name3 = "";
                attachment_doc1=mediaListAdapter.getData(0).get("media");
                attachment_doc2="";
                attachment_doc3="";
                break;
            case 2:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "";
                attachment_doc1=mediaListAdapter.getData(0).get("media");
                attachment_doc2= mediaListAdapter.getData(1).get("media");
                attachment_doc3="";
                break;
            case 3:
                attachment_name1 = "ContactinfoAttachment1.jpg";
                attachment_name2 = "ContactinfoAttachment2.jpg";
                attachment_name3 = "ContactinfoAttachment3.jpg";
                attachment_doc1=mediaListAdapter.getData(0).get("media");
                attachment_doc2= mediaListAdapter.getData(1).get("media");
                attachment_doc3= mediaListAdapter.getData(2).get("media");
                break;
        }
    }

    /**
     * Resets the contact fields, nationality code, gender buttons, media list and error labels. It
     * leaves txtDescription and the privacy checkbox, and with it isAgree, unchanged.
     */
    private void clearAll(){
        txtFirstName.setText("");
        txtLastName.setText("");
        txtEmail.setText("");
        txtNationality.setText("");
        strName = "";
        txtAreaCode.setText("");
        txtPhoneNumber.setText("");
        rdoMale.setChecked(false);
        rdoFemale.setChecked(false);
        mediaListAdapter.clearAll();
        // The list is hidden here; this method does not make it visible again.
        lstMedia.setVisibility(View.GONE);
        txtFirstName.requestFocus();
        lblErrEmail.setText("");
        lblErrPhone.setText("");
        lblErrLastName.setText("");
    }

    /**
     * Checks run in order: connectivity, required fields, email format, and finally agreement. The
     * first failure stops the submit, and each check shows its own message.
     */
    private void submitContactInfo(){
        if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
            return;
        }

        if(!checkFormValid()){
            return;
        }
        if(!validEmailField()){
            return;
        }
        // The attachment slots are filled before the agreement check, so they are already
        // refreshed even when the user still has to tick the box.
        getMediaData();

        if (!isAgree) {

            new AlertDialog.Builder (getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(local.getNameLocalized("Please agree to our Policy Privacy to proceed."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();

            return;
        }


        String description =txtDescription.getText().toString();

        if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoMale) {
            gender = "Mr";
        } else if (rdoGroupGender.getCheckedRadioButtonId() == R.id.rdoFemale) {
            gender = "Ms";
        } else {
            gender= "";
        }
        // The argument list is positional, so each value's place must stay aligned with
        // submitEfeedbackInfo. The name is first and last name joined by a space, so an empty
        // first name leaves a leading space. strName is the picker's "value" extra or the
        // account's nationality code, not the localized text shown in txtNationality.
        new WSHelper("EfeedbackInfoTwo_Submit").submitEfeedbackInfo(new WSListenerFeedbackInfoTwo(getActivity()),txtFirstName.getText().toString() + " " + txtLastName.getText().toString(), gender, txtEmail.getText().toString(), txtAreaCode.getText().toString(), txtPhoneNumber.getText().toString(),  strName,arrival_score,departure_score,cleanliness_score,friendliness_score,shopping_score, fnb_score , other_score,"","","","","","","","","","","","","","","",
                "","","","","","",  description,"","","","","","","","",attachment_name1,attachment_name2,attachment_name3,"","",attachment_doc1,attachment_doc2,attachment_doc3,"","",true);


    }

    /**
     * Both success callbacks show the same thank-you dialog and report the same analytics event,
     * sending the description only when it is non-empty. Only onFeedBackSent also pops back to
     * HomeFragment after OK.
     */
    private class WSListenerFeedbackInfoTwo extends WSListener {

        public WSListenerFeedbackInfoTwo(Context context)
        {
            super(context);
        }

        @Override
        public void onFeedBackSent(String str)
        {
            super.onFeedBackSent(str);
            new AlertDialog.Builder(getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(ContactInfoTwoFragment.this.local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearAll();
                            // Popping inclusively removes HomeFragment and everything above it; if
                            // no fragment has that tag, the user stays on this screen with a
                            // cleared form.
                            if (getFragmentManager().findFragmentByTag("HomeFragment") != null){
                                getFragmentManager().popBackStack("HomeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    }).setCancelable(false).create().show();

            HashMap<String, Object> analyticsData = new HashMap<String, Object>();
            analyticsData.put("s.ever48", "Submit Form - Contact Info");
            analyticsData.put("s.prop48", "Submit Form - Contact Info");
            // The description is read when the callback runs, not when the form was submitted, and
            // clearAll does not empty it, so the text the user typed is the text reported.
            if(!txtDescription.getText().toString().isEmpty()) {
                analyticsData.put("s.ever45", txtDescription.getText().toString());
                analyticsData.put("s.prop45", txtDescription.getText().toString());
            }
            Analytics.trackAction("s.event64", analyticsData);
        }

        @Override
        public void onEfeedbackInfoSubmit(String str,int responseCode) {
            super.onEfeedbackInfoSubmit(str,responseCode);
            new AlertDialog.Builder (getContext())
                    .setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(ContactInfoTwoFragment.this.local.getNameLocalized("Thank you for your feedback."))
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearAll();
                        }
                    }).setCancelable(false).create().show();

            HashMap<String, Object> analyticsData = new HashMap<String, Object>();
            analyticsData.put("s.ever48", "Submit Form - Contact Info");
            analyticsData.put("s.prop48", "Submit Form - Contact Info");
            if(!txtDescription.getText().toString().isEmpty()) {
                analyticsData.put("s.ever45", txtDescription.getText().toString());
                analyticsData.put("s.prop45", txtDescription.getText().toString());
            }
            Analytics.trackAction("s.event64", analyticsData);

        }

        /**
         * Both error overloads route to showErrorDialog; this one also logs the message.
         */
        @Override
        public void onWSError(final String message, String errorCode, String exception, String stackTrace) {
            super.onWSError(message, errorCode, exception, stackTrace);

            Log.e("WSError", "" + message);

            showErrorDialog(message);
        }

        @Override
        public void onWSError(String errorMessage, String errorCode) {
            super.onWSError(errorMessage, errorCode);
            showErrorDialog(errorMessage);
        }
    }
    /**
     * Returns true for any non-empty text, spaces included, and hides the label. Otherwise it
     * writes strError into the label, shows it and returns false.
     */
    private boolean checkMandatary(EditText editText,TextView wasboolean,final String strError){
        if(editText.getText().toString().length() >0){
            wasboolean.setVisibility(View.GONE);
            return true;
        }else {
            wasboolean.setText(strError);

            wasboolean.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Posting the scroll defers it until the scroll view has processed pending layout, so
     * getBottom reads a laid-out position. The scroll puts the bottom edge of the field's parent
     * at the top of the viewport.
     */
    private final void focusOnView(final EditText txt){
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                View feild = (View) txt.getParent();
                scrollView.scrollTo(0, feild.getBottom());
            }

        });
    }


    public void hideKeyboard() {
        // The keyboard is hidden only when some view in the activity has focus; otherwise there is
        // no window token to use.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 12:
                // The camera opens only when the first requested permission was granted; a denial
                // or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helpers.showCameraActivityForResult(getActivity());
                }
                break;
        }
    }
    /**
     * A null message skips the analytics step, but the general error dialog is shown in every
     * case.
     */
    private void showErrorDialog(String errorMessage) {


        if (errorMessage != null) {
            String strDetail = "";
            try {
                // A message that is not a JSON object, or has no "detail" key, throws
                // JSONException, which is caught; an empty detail is then reported.
                JSONObject jsonEfeedbackInfoSubmitObject = new JSONObject(errorMessage);
                strDetail = jsonEfeedbackInfoSubmitObject.getString("detail");
                if(strDetail != null && strDetail.length() > 0)
                {
                    // When the detail text looks like a JSON array, the loop keeps overwriting
                    // strDetail, so it ends up holding the last element. For example, ["a","b"]
                    // reports "b".
                    if(strDetail.trim().startsWith("[")&& strDetail.trim().endsWith("]"))
                    {
                        JSONArray jsonArray = jsonEfeedbackInfoSubmitObject.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            strDetail = jsonArray.get(i).toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            HashMap<String, Object> analyticsData = new HashMap<String, Object>();
            analyticsData.put("s.ever48", "Error Form - Contact Info");
            analyticsData.put("s.prop48", "Error Form - Contact Info");
            analyticsData.put("s.ever49", strDetail);
            analyticsData.put("s.prop49", strDetail);
            Analytics.trackAction("s.event65", analyticsData);

        }

        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity()); // still show general dialog
    }
    /**
     * At least one contact channel is required: an email, or a phone number with its area code;
     * the last name is always required. Focus goes to the first failing field in the order last
     * name, email, phone, area code.
     */
    private boolean checkFormValid() {
        boolean isLastNameCompleted = checkMandatary(txtLastName, lblErrLastName, local.getNameLocalized("Please fill in your last name."));
        boolean isEmailCompleted = true, isPhoneNumberCompleted = true;
        boolean isEmailEmpty = txtEmail.getText().toString().equals("") ? true : false;
        boolean isPhoneNumberEmpty = txtPhoneNumber.getText().toString().equals("") ? true : false;
        boolean isAreaCodeEmpty = txtAreaCode.getText().toString().equals("") ? true : false;

        // both email & phone number fields are empty
        if (isEmailEmpty && isPhoneNumberEmpty) {
            isEmailCompleted = checkMandatary(txtEmail, lblErrEmail, local.getNameLocalized("Please fill in your email address."));
            isPhoneNumberCompleted = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }

        boolean isAreaCodeCompleted = true;

        // Example: email "", phone "1234", area code "". This branch marks the area code as
        // missing and shows the phone label; the next branch is skipped because the area code is
        // empty, so the form fails with focus on the area code.
        if (isPhoneNumberEmpty == false && isEmailEmpty == true) { //phone number exists and email is empty
            isAreaCodeCompleted = checkMandatary(txtAreaCode, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }


        // A lone area code with no email and no phone number flags the phone field here, on top of
        // the errors from the both-empty branch above.
        if (isAreaCodeEmpty == false && isEmailEmpty == true) { // area code exists and email is empty
            isPhoneNumberCompleted = checkMandatary(txtPhoneNumber, lblErrPhone, local.getNameLocalized("Please fill in your area code and phone number."));
        }

        if (!isLastNameCompleted) {
            focusOnView(txtLastName);
            return false;
        } else if (!isEmailCompleted) {
            focusOnView(txtEmail);
            return false;
        } else if (!isPhoneNumberCompleted) {
            focusOnView(txtPhoneNumber);
            return false;
        } else if (!isAreaCodeCompleted) {
            focusOnView(txtAreaCode);
            return false;
        }


        return true;
    }
    /**
     * type is used both as the target request code and as the "type" argument, so the result comes
     * back to onActivityResult under the same number; the one use here passes 1.
     */
    private class ChooseNationalityOrCountry implements View.OnClickListener
    {
        int type =1;
        public  ChooseNationalityOrCountry(int type){
            this.type =type;
        }
        @Override
        public void onClick(View view) {
            Helpers.hideKeyboard(getActivity(), view);
            Fragment fragment = new NationalityListFragment();
            fragment.setTargetFragment(ContactInfoTwoFragment.this, type);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frmContactInfoTwoContainer, fragment);
            // Adding the transaction to the back stack lets back navigation restore this form
            // after the picker is closed.
            transaction.addToBackStack("ContactInfoTwoFragment");
            transaction.commit();
        }
    }
    /**
     * For the email field, returns true only when the text is non-empty and valid. For any other
     * field, returns true when the text is non-empty.
     */
    private boolean checkStatus(EditText editText){
        if(editText.getId() == R.id.txtEmail ){

            if(txtEmail.getText().toString().equalsIgnoreCase("")){
                return false; //Don't check anymore
            }
            if(txtEmail.getText().toString().length() >0 && !Helpers.isValidEmail(txtEmail.getText().toString())){
                return false; //Don't check anymore
            }else {
                return true;
            }

        } else {
            return editText.getText().toString().length() >0 ? true : false;
        }
    }

    /**
     * Re-checks one field after every edit and toggles its error label.
     */
    public class onTextChangedListener implements TextWatcher {
        private EditText editText;
        private TextView tvErrorMsg;
        private  String errorMsg = "";

        public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg){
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

            // A non-empty but invalid email returns early and leaves the labels as they were; only
            // the email field can get here, because every other non-empty field passes
            // checkStatus.
            if(editText.getText().toString().length() > 0 && !checkStatus(editText)){
                return ;
            }


            if(editText.getText().toString().length() <= 0){
                tvErrorMsg.setText(errorMsg);
                tvErrorMsg.setVisibility(View.VISIBLE);
            }else{
                // Either email or phone is enough to contact the user, so filling one hides the
                // other's error label.
                if(editText.getId() == R.id.txtEmail){
                    lblErrPhone.setVisibility(View.GONE);
                }else if(editText.getId() == R.id.txtPhonenumber){
                    lblErrEmail.setVisibility(View.GONE);
                }
                tvErrorMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty email passes here; whether it is required was already decided in checkFormValid.
     */
    private boolean validEmailField(){
        if(txtEmail.getText().toString().length() >0 && !Helpers.isValidEmail(txtEmail.getText().toString())){
            lblErrEmail.setText(local.getNameLocalized("Invalid email format"));
            lblErrEmail.setVisibility(View.VISIBLE);
            return false;
        } else {
            lblErrEmail.setVisibility(View.GONE);
            return true;
        }
    }
    private void setClickableText(TextView tvLabel)
    {

        // The label is first set from the terms string parsed as HTML. The English branch then
        // replaces it with plain text carrying spans, so the HTML form stays only for other
        // languages.
        String strTerms = getResources().getString(R.string.RateTermsAndCon);
        String strPrivacy = getResources().getString(R.string.PrivacyPolicy);
        tvLabel.setText(Html.fromHtml(strTerms));

        // Only the English layout makes the privacy phrase itself tappable; other languages make
        // the whole label open the policy page.
        if (LocalizationHelper.isEnglish()){

            // create spannable string builder
            SpannableStringBuilder modifiedString = new SpannableStringBuilder();

            SpannableString ss = new SpannableString(strTerms);

            //clickable span
            ClickableSpan privacyPolicyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Fragment tempFragment = new TemplateWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("title", "Privacy Policy");
                    args.putString("url", "policy.html");
                    tempFragment.setArguments(args);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frmContactInfoTwoContainer, tempFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    HashMap<String, Object> analyticsData = new HashMap<String, Object>();
                    analyticsData.put("s.ever18","1");
                    analyticsData.put("s.prop18","1");
                    Analytics.trackAction("s.event16", analyticsData);

                }
            };

            // position right after the privacy policy text, or -1
            int privacyPolicyStart = Helpers.isInString(strPrivacy, strTerms);
            // isInString returns the index just past the match, so subtracting the phrase length
            // gives its start. For example, a 14-character phrase ending at 29 is spanned from 15
            // to 29.
            int privacyPolicyEnd = privacyPolicyStart - strPrivacy.length();

            // When the phrase is not found, no span is set and the label shows the plain terms
            // text.
            if (privacyPolicyStart != -1) {
                //remove original underline
                ss.removeSpan(new UnderlineSpan());
                ss.setSpan(privacyPolicyClick, privacyPolicyEnd, privacyPolicyStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)),privacyPolicyEnd,privacyPolicyStart, 0);
            }

            tvLabel.setText(ss);
            tvLabel.setMovementMethod(LinkMovementMethod.getInstance());


        } else {
           // Opens the same policy page and reports the same analytics event as the clickable span
           // in the English branch.
           tvLabel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                       Fragment tempFragment = new TemplateWebViewFragment();
                       Bundle args = new Bundle();
                       args.putString("title", "Privacy Policy");
                       args.putString("url", "policy.html");
                       tempFragment.setArguments(args);
                       FragmentManager fragmentManager = getFragmentManager();
                       FragmentTransaction transaction = fragmentManager.beginTransaction();
                       transaction.replace(R.id.frmContactInfoTwoContainer, tempFragment);
                       transaction.addToBackStack(null);
                       transaction.commit();

                      HashMap<String, Object> analyticsData = new HashMap<String, Object>();
                      analyticsData.put("s.ever18","1");
                      analyticsData.put("s.prop18","1");
                      Analytics.trackAction("s.event16", analyticsData);

               }
           });
        }
    }
}
