/*
 * Runs a four-step questionnaire that asks whether the user is flying, how much time they have,
 * which terminal they are at and which interest categories they like, then requests a matching
 * itinerary from a web service and shows the results as pins on a map fragment.
 * showChangiItineraryQuestions is the single state machine: it stores the step, toggles which
 * answer widget is visible, sets the progress bar and re-registers the seek bar, back, continue
 * and show listeners, which read the step field only when clicked. Answers build up in the four
 * answerStep fields, written by the answer-row, seek bar and radio listeners, and are sent
 * together once the show button's selection check passes. WSListenerImpl parses the JSON reply
 * into string maps and either stacks a map fragment over this one or shows an alert. onResume
 * clears every answer whenever the flow is back at step one.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.CategoryGridViewAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.DataStatus;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DynamicItineraryFragment extends RootFragment {

    /**
     * The two step-one labels are shown as answer rows and passed through local.getNameLocalized,
     * so they also act as localization keys and must match them exactly.
     */
    private static final String STEP_1_FLYING = "YES, I'M FLYING TODAY";
    private static final String STEP_1_NOT_FLYING = "NO, I'M NOT";
    /**
     * Stored in answerStepOne after a step-one click and sent as the "flying" argument;
     * getAnswerView also compares against these to highlight the earlier choice when the user
     * returns to step one.
     */
    private static final String STEP_1_PUBLIC_TRANSIT="public/transit";
    private static final String STEP_1_PUBLIC="public";

    @BindView(R.id.btn_continue) Button btn_continue;
    @BindView(R.id.btn_show) Button btnShow;
    @BindView(R.id.titleBar) View titleBar;
    @BindView(R.id.progress_bar) ProgressBar progress_bar;
    @BindView(R.id.containerAnswerCheckboxes) LinearLayout containerAnswerCheckboxes;
    @BindView(R.id.containerAnswers) LinearLayout containerAnswers;
    @BindView(R.id.loadingProgressBar) ProgressBar loadingProgressBar;
    @BindView(R.id.txtGoBack) TextView txtGoBack;
    @BindView(R.id.txt_question) TextView txtQuestion;
    @BindView(R.id.txt_step) TextView txtStep;
    @BindView(R.id.txt_description) TextView txt_description;
    @BindView(R.id.txtAlert) TextView txtAlert;
    @BindView(R.id.seekBarLayout) LinearLayout seekBarLayout;
    @BindView(R.id.seekBar) SeekBar seekBar;
    @BindView(R.id.txtSelected) TextView txtSelected;
    @BindView(R.id.middleStop) ImageView middleStop;
    @BindView(R.id.finalStop) ImageView finalStop;
    @BindView(R.id.gridViewAnswers) GridViewWithHeaderAndFooter gridViewAnswers;
    @BindView(R.id.rdoTerminal1)
    RadioButton rdoTerminal1;
    @BindView(R.id.rdoTerminal2)
    RadioButton rdoTerminal2;
    @BindView(R.id.rdoTerminal3)
    RadioButton rdoTerminal3;
    @BindView(R.id.rdoTerminal4)
    RadioButton rdoTerminal4;
    @BindView(R.id.rdoJewel)
    RadioButton rdoJewel;


    /**
     * Current question, 1 to 4; the listeners in showChangiItineraryQuestions read it at click
     * time, so going back or forward always moves relative to the step on screen.
     */
    int step = 1;
    Boolean hasSelected = false;
    /**
     * Set once any terminal radio button has been checked; step 3 uses it to decide whether
     * continue starts enabled when the step is shown again.
     */
    boolean isCheckboxchecked = false;
    /**
     * Holds STEP_1_PUBLIC_TRANSIT or STEP_1_PUBLIC after step one, and is empty before that or
     * after onResume resets it.
     */
    String answerStepOne="";
    /**
     * While step 2 is on screen this holds an upper-case key such as "3 HOURS"; pressing continue
     * rewrites it to a lower-case label such as "3 hours", which is the form sent to the service
     * and used for the map zoom.
     */
    String answerStepTwo="";
    /**
     * Terminal code from the radio listener ("t1" to "t4" or "jewel"), sent as the "location"
     * argument.
     */
    String answerStepThree="";
    /**
     * Keywords taken from the grid adapter when the show button is pressed, sent as the "persona"
     * argument.
     */
    String answerStepFour="";

    ArrayList<String> answerList;
    ArrayList<DataStatus> locationList;
    CategoryGridViewAdapter gridViewAdapter;
    PrefDB prefDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dynamic_itinerary, container, false);
        ButterKnife.bind(this,view);

        // Created for every new view of this fragment and bound to the current context.
        prefDB = new PrefDB(getContext());

        // Pads the title bar by the status bar height so its contents sit below the status bar
        // instead of under it.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarHeight, 0, 0);
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("Dynamic Itinerary").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.blue));

        // Step one is drawn before the lists and grid adapter below exist; that works because case
        // 1 builds its own answer list and the show button's listener only reads gridViewAdapter
        // when clicked.
        showChangiItineraryQuestions(1);

        locationList = new ArrayList<>();
        DataStatus status1 = new DataStatus("Terminal 1");
        locationList.add(status1);
        DataStatus status2 = new DataStatus("Terminal 2");
        locationList.add(status2);
        DataStatus status3 = new DataStatus("Terminal 3");
        locationList.add(status3);
        DataStatus status4 = new DataStatus("Terminal 4");
        locationList.add(status4);
        DataStatus status5 = new DataStatus("JEWEL");
        locationList.add(status5);

        answerList = new ArrayList<>();
        answerList.add("Terminal 1");
        answerList.add("Terminal 2");
        answerList.add("Terminal 3");
        answerList.add("Terminal 4");
        answerList.add("JEWEL");

        progress_bar.setProgress(25);


        // The adapter gets the show button and alert text so it can update them itself as
        // categories are picked; the category data comes from the shared list in HomeActivity.
        gridViewAdapter=new CategoryGridViewAdapter(getContext(),btnShow,txtAlert, HomeActivity.dynamicItineraryItemList);


        gridViewAnswers.setAdapter(gridViewAdapter);
        Helpers.setGridViewHeightBasedOnChildren(gridViewAnswers,4);

        return view;
    }

    /**
     * Every call removes the old answer rows, hides the loading spinner and rebuilds the screen
     * for tempStep; a value outside 1 to 4 matches no case and only re-registers the listeners
     * below.
     */
    public void showChangiItineraryQuestions(final int tempStep){
        step=tempStep;

        containerAnswers.removeAllViews();

        loadingProgressBar.setVisibility(View.GONE);

        // Each case shows exactly one answer widget (rows, seek bar, radio buttons or category
        // grid) and hides the other three, so the order of visits never leaves two of them
        // visible.
        switch(step){
            case 1:
                progress_bar.setProgress(25);
                txtStep.setText(getString(R.string.step_1_4));

                txtQuestion.setText(getString(R.string.DI_question_1));

                txt_description.setVisibility(View.GONE);

                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.GONE);

                // Step one's rows are rebuilt from the two fixed labels; each row's own click
                // handler moves the flow to step two, which is why continue is hidden here.
                answerList = new ArrayList<>();
                answerList.add(STEP_1_FLYING);
                answerList.add(STEP_1_NOT_FLYING);

                containerAnswers.removeAllViews();
                for (String answer : answerList) {
                    containerAnswers.addView(getAnswerView(answer, step));
                }

                btn_continue.setVisibility(View.GONE);
                btnShow.setVisibility(View.GONE);
                // Back is hidden on the first step, so step-1 can never drive the flow to step
                // zero from the UI.
                txtGoBack.setVisibility(View.GONE);

                break;
            case 2:
                progress_bar.setProgress(50);
                txtStep.setText(getString(R.string.step_2_4));
                txtQuestion.setText(getString(R.string.DI_question_2));

                // Maps the stored answer back to a seek bar position: upper-case keys are used as
                // they are, lower-case labels left by an earlier continue (for example "3 hours"
                // after going back from step 3) are turned back into keys, and any other value,
                // including the empty string after a reset, falls to "1 HOUR" at position 0.
                switch (answerStepTwo){
                    case "1 HOUR": seekBar.setProgress(0); break;
                    case "3 HOURS": seekBar.setProgress(1); break;
                    case "5 HOURS": seekBar.setProgress(2); break;
                    case "<1 hour": answerStepTwo="1 HOUR"; seekBar.setProgress(0); break;
                    case "3 hours": answerStepTwo="3 HOURS"; seekBar.setProgress(1); break;
                    case "5 hours": answerStepTwo="5 HOURS"; seekBar.setProgress(2); break;
                    default:answerStepTwo="1 HOUR"; seekBar.setProgress(0);break;
                }
                txtSelected.setText(local.getNameLocalized(answerStepTwo));


                txt_description.setVisibility(View.GONE);

                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.GONE);


                // Step 2 always has an answer, at least the default, so continue is enabled
                // straight away.
                btn_continue.setVisibility(View.VISIBLE);
                btn_continue.setEnabled(true);
                btn_continue.setBackgroundResource(R.drawable.rounded_orange_background);


                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.VISIBLE);

                break;
            case 3:
                progress_bar.setProgress(75);
                txtStep.setText(getString(R.string.step_3_4));
                txtQuestion.setText(getString(R.string.DI_question_3));

                txt_description.setVisibility(View.GONE);

                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.VISIBLE);
                gridViewAnswers.setVisibility(View.GONE);


                btn_continue.setVisibility(View.VISIBLE);

                // Continue stays gray and disabled until a terminal has been picked; once
                // isCheckboxchecked is set it stays true until onResume clears it, so revisiting
                // step 3 keeps continue usable.
                if(isCheckboxchecked){
                    btn_continue.setBackgroundResource(R.drawable.rounded_orange_background);
                    btn_continue.setEnabled(true);
                } else{
                    btn_continue.setBackgroundResource(R.drawable.rounded_gray_background);
                    btn_continue.setEnabled(false);
                }
                answerList = new ArrayList<>();
                answerList.add("Terminal 1");
                answerList.add("Terminal 2");
                answerList.add("Terminal 3");
                answerList.add("Terminal 4");
                answerList.add("JEWEL");

                // Two state sets for the tint: the first matches a checked button and the second
                // any unchecked one, paired in order with orange and light gray below.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked}, // checked
                        new int[] {-android.R.attr.state_checked}, // unchecked
                };

                int[] colors = new int[] {
                        context.getResources().getColor(R.color.orange),
                        context.getResources().getColor(R.color.gray_DD)
                };

                ColorStateList myColorStateList = new ColorStateList(states, colors);

                // The tint is applied only on Android M and later; older versions keep the theme's
                // default radio colours.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rdoTerminal1.setButtonTintList(myColorStateList);
                    rdoTerminal2.setButtonTintList(myColorStateList);
                    rdoTerminal3.setButtonTintList(myColorStateList);
                    rdoTerminal4.setButtonTintList(myColorStateList);
                    rdoJewel.setButtonTintList(myColorStateList);
                }


                // A fresh listener is attached each time step 3 is shown, replacing the previous
                // one on each button, and all of them share the same continue button.
                rdoTerminal1.setOnCheckedChangeListener(new onRadioButtonClicked(btn_continue));
                rdoTerminal2.setOnCheckedChangeListener(new onRadioButtonClicked(btn_continue));
                rdoTerminal3.setOnCheckedChangeListener(new onRadioButtonClicked(btn_continue));
                rdoTerminal4.setOnCheckedChangeListener(new onRadioButtonClicked(btn_continue));
                rdoJewel.setOnCheckedChangeListener(new onRadioButtonClicked(btn_continue));

                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.VISIBLE);

                break;
            case 4:
                progress_bar.setProgress(100);
                txtStep.setText(getString(R.string.step_4_4));
                txtQuestion.setText(getString(R.string.DI_question_4));

                txt_description.setVisibility(View.VISIBLE);
                txt_description.setText(R.string.text_DI_category);

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.VISIBLE);


                // Step 4 is finished with the show button rather than continue.
                btn_continue.setVisibility(View.GONE);

                btnShow.setVisibility(View.VISIBLE);
                txtGoBack.setVisibility(View.VISIBLE);

                break;
        }


        // Seek bar positions 0, 1 and 2 stand for one, three and five hours; for example moving to
        // position 1 hides the middle stop marker, shows "3 HOURS" and stores "3 HOURS" as the
        // step-two answer.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch(progress){
                    case 0:
                        middleStop.setVisibility(View.VISIBLE);
                        finalStop.setVisibility(View.VISIBLE);
                        txtSelected.setText(local.getNameLocalized("1 HOUR"));
                        break;
                    case 1:
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.VISIBLE);
                        txtSelected.setText(local.getNameLocalized("3 HOURS"));
                        break;
                    case 2:
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.GONE);
                        txtSelected.setText(local.getNameLocalized("5 HOURS"));
                        break;
                    // Any position outside 0 to 2 hides both markers and falls back to the
                    // one-hour label.
                    default:
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.GONE);
                        txtSelected.setText(local.getNameLocalized("1 HOUR"));
                        break;
                }
                // The answer is the fixed key for the position, not the localized label.
                answerStepTwo = progress==1 ? "3 HOURS" : progress==2 ? "5 HOURS" : "1 HOUR";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Requires more than two selected categories, so with two or fewer the click does nothing
        // at all; with three or more it shows the spinner, logs the choice, and only calls the
        // service if a connection is available, otherwise it hides the spinner again.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = gridViewAdapter.getSelectedCount();
                if (count > 2) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    answerStepFour = gridViewAdapter.getSelectedKeyword();
                    AdobeHelper.AddDynamicItineraryAA("What do you like?",answerStepFour,"4");
                    if(Helpers.checkConnectionAndShowAlert(getContext())) {

                        // Sends all four answers, for example "public/transit", "3 hours", "t2"
                        // and the keywords, both to the Flurry event and to the itinerary request;
                        // the reply arrives in WSListenerImpl.
                        answerStepFour = gridViewAdapter.getSelectedKeyword();
                        HashMap<String,String> args = new HashMap<>();
                        args.put("flying",answerStepOne);
                        args.put("time",answerStepTwo);
                        args.put("location",answerStepThree);
                        args.put("persona",answerStepFour);
                        FlurryHelper.sendFlurryEvent("Dynamic_Itinerary_Created",args);
                        WSListener listener = new WSListenerImpl(getContext());
                        WSHelper wsHelper = new WSHelper("getItineraryList");
                        wsHelper.getDynamicItineraryList(listener,answerStepOne,answerStepTwo,answerStepThree,answerStepFour);
                    }else{
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Goes one step back from whatever step is currently showing; the stored answers are kept,
        // so the earlier screen shows the previous choice.
        txtGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangiItineraryQuestions(step-1);
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving step 2 converts the upper-case key into the lower-case label used by the
                // request and by the zoom lookup in WSListenerImpl; for example "5 HOURS" becomes
                // "5 hours", and anything else becomes "< 1 hour".
                if(step==2){
                    switch(answerStepTwo){
                        case "1 HOUR": answerStepTwo="< 1 hour"; break;
                        case "3 HOURS": answerStepTwo="3 hours"; break;
                        case "5 HOURS": answerStepTwo="5 hours"; break;
                        default:answerStepTwo="< 1 hour";break;
                    }
                    AdobeHelper.AddDynamicItineraryAA("How much time do you have?",answerStepTwo,"2");
                }
                // Step 3 needs no conversion because the radio listener already stored the
                // terminal code.
                if(step==3){
                    AdobeHelper.AddDynamicItineraryAA("Where are you going?",answerStepThree,"3");
                }
                showChangiItineraryQuestions(step+1);
            }
        });
    }

    /**
     * Records the chosen terminal as a short code and turns continue on; it only writes the answer
     * when the button has become checked, so an uncheck event leaves the stored code alone.
     */
    private class onRadioButtonClicked implements CompoundButton.OnCheckedChangeListener{

        Button btnContinue;

        public onRadioButtonClicked(Button btn) {
            this.btnContinue = btn;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            boolean checked=((RadioButton) compoundButton).isChecked();

            // Check which radio button was clicked
            switch(compoundButton.getId()) {
                case R.id.rdoTerminal1:
                    if (checked) {
                        isCheckboxchecked = true;
                        answerStepThree = "t1";
                    }
                    break;
                case R.id.rdoTerminal2:
                    if (checked) {
                        isCheckboxchecked = true;
                        answerStepThree = "t2";
                    }
                    break;
                case R.id.rdoTerminal3:
                    if (checked) {
                        isCheckboxchecked = true;
                        answerStepThree = "t3";
                    }
                    break;
                case R.id.rdoTerminal4:
                    if (checked) {
                        isCheckboxchecked = true;
                        answerStepThree = "t4";
                    }
                    break;
                case R.id.rdoJewel:
                    if(checked){
                        isCheckboxchecked = true;
                        answerStepThree = "jewel";
                    }
                    break;
            }

            // Runs on every checked-state change, whether the button was checked or unchecked.
            btnContinue.setBackgroundResource(R.drawable.rounded_orange_background);
            btnContinue.setEnabled(true);
        }
    };

    /**
     * Builds one tappable step-one row; the row tied to the earlier choice is drawn orange with
     * white text, which only happens after answerStepOne has been set by a previous click.
     */
    private View getAnswerView(final String data, final int step){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_dynamic_answer, null, false);

        LinearLayout buttonHolder = view.findViewById(R.id.buttonHolder);
        TextView textView = view.findViewById(R.id.txt_title);
        textView.setText(local.getNameLocalized(data));

        if(answerStepOne.equals(STEP_1_PUBLIC_TRANSIT)){
            if(data.equals(STEP_1_FLYING)){
                buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        } else if(answerStepOne.equals(STEP_1_PUBLIC)){
            if(data.equals(STEP_1_NOT_FLYING)){
                buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The raw label is stored first and the next step is drawn before the label is
                // mapped to its service value; step two does not read answerStepOne, so the order
                // does not affect the next screen.
                answerStepOne = data;
                // Guards against moving past the last step; for step one this always goes to step
                // two.
                if(step+1<5) showChangiItineraryQuestions(step+1); //max step is 4
                switch (answerStepOne){
                    case STEP_1_FLYING:
                        answerStepOne=STEP_1_PUBLIC_TRANSIT;
                        break;
                    case STEP_1_NOT_FLYING:
                        answerStepOne=STEP_1_PUBLIC;
                        break;
                }
                AdobeHelper.AddDynamicItineraryAA("Are you Flying Today?",answerStepOne,"1");
            }
        });
        return view;
    }

    /**
     * Inflates a checkbox cell tinted orange when checked and light gray when not, labelled with
     * the localized text of data; the button argument is accepted but not used.
     */
    private View getAnswerCheckBoxView(final String data, final Button btn){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_checkbox, null, false);

        CheckBox checkBox = view.findViewById(R.id.checkBox);

        int[][] states = new int[][] {
            new int[] { android.R.attr.state_checked}, // checked
            new int[] {-android.R.attr.state_checked}, // unchecked
        };

        int[] colors = new int[] {
                context.getResources().getColor(R.color.orange),
                context.getResources().getColor(R.color.gray_DD)
        };

        ColorStateList myColorStateList = new ColorStateList(states, colors);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBox.setButtonTintList(myColorStateList);
        }

        checkBox.setText(local.getNameLocalized(data));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning while on step one, for example after the map fragment has been left, wipes all
        // answers, unchecks every terminal and clears the category choices so the next run starts
        // empty.
        if (step==1) {
            progress_bar.setProgress(23);
            answerStepOne="";
            answerStepTwo="";
            answerStepThree="";
            answerStepFour="";
            rdoTerminal1.setChecked(false);
            rdoTerminal2.setChecked(false);
            rdoTerminal3.setChecked(false);
            rdoTerminal4.setChecked(false);
            rdoJewel.setChecked(false);
            isCheckboxchecked = false;
            HomeActivity.removePersonaChecked();
        }
        // Runs on every resume, whatever the step.
        Prefs.setDISelectedCount(0);
    }

    /**
     * Handles the itinerary reply and both error callbacks; every path ends by hiding the loading
     * spinner started by the show button.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onGetDynamicItineraryList(String response) {

            super.onGetDynamicItineraryList(response);

            try {
                ArrayList<HashMap<String, String>> list = new ArrayList<>();

                Timber.tag("Tamsin").d("onGetDynamicItineraryList >> %s", response);

                // The reply must be a JSON array of places; each object becomes a map of string
                // fields, where a missing field becomes an empty string because optString is used.
                JSONArray jsonArray = new JSONArray(response);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("type",object.optString("type"));
                    map.put("poi",object.optString("poi"));
                    map.put("area",object.optString("area"));
                    map.put("terminal",object.optString("terminal"));
                    map.put("time",object.optString("time"));
                    map.put("details",object.optString("details"));
                    map.put("category",object.optString("category"));
                    map.put("name",object.optString("name"));
                    map.put("name_zh",object.optString("name_zh"));
                    map.put("name_zh_hant",object.optString("name_zh_hant"));
                    map.put("description",object.optString("description"));
                    map.put("description_zh",object.optString("description_zh"));
                    map.put("description_zh_hant",object.optString("description_zh_hant"));
                    map.put("img",object.optString("img"));
                    map.put("icon",object.optString("icon"));
                    map.put("link",object.optString("link"));
                    map.put("link_zh",object.optString("link_zh"));
                    map.put("keywords",object.optString("keywords"));
                    map.put("chope_url",object.optString("chope_url"));
                    map.put("chope_url_zh",object.optString("chope_url_zh"));
                    // Both keys hold the raw "locations" text so the map fragment gets the full
                    // location list for every place.
                    map.put("location",object.optString("locations"));
                    map.put("selectedlocation",object.optString("locations"));

                    // "locations" is itself parsed as a JSON array and only its first entry is
                    // used; if it is missing or empty, the parse or getJSONObject(0) throws and
                    // the catch below shows the error alert.
                    JSONArray locArray = new JSONArray(object.optString("locations").toString());
                    JSONObject jsonObject = locArray.getJSONObject(0);
                    // The marker reference is mapname and unit number joined by an underscore when
                    // a unit number exists, for example mapname "T2" and unit_no "01-05" give
                    // "T2_01-05"; otherwise the entry's id_for_app is used.
                    if(jsonObject.has("unit_no")){
                        map.put("localref_marker",jsonObject.optString("mapname")+"_"+jsonObject.optString("unit_no"));
                    } else{
                        map.put("localref_marker",jsonObject.optString("id_for_app"));
                    }

                    list.add(map);
                }

                if(list.size()>0) {

                    // Zoom follows the lower-case time label set by continue: "< 1 hour" gives 3,
                    // "3 hours" gives 5, "5 hours" gives 7, and anything else gives 3.
                    int zoomSize=3;
                    switch (answerStepTwo){
                        case "< 1 hour": zoomSize=3; break;
                        case "3 hours": zoomSize=5; break;
                        case "5 hours": zoomSize=7; break;
                        default:zoomSize=3;break;
                    }

                    LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(list, zoomSize, false);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // The map fragment is added on top of the current content in frameLayout
                    // rather than replacing it, so this fragment stays underneath.
                    fragmentTransaction.add(R.id.frameLayout, lanleTorFragment);
                    fragmentTransaction.commit();

                }else{
                    // An empty array is not an error; it shows the no-results alert instead of
                    // opening the map.
                    Helpers.showSimpleDialogAlert(getActivity(),getResources().getString(R.string.NoResultFound));
                }
                loadingProgressBar.setVisibility(View.GONE);

            }catch (JSONException e){
                e.printStackTrace();
                Helpers.showSimpleDialogAlert(getActivity(),local.getNameLocalized("An error has occurred. Please try again."));
                loadingProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onWSError(String inFunction, String inError) {
            Timber.d("Tamsin"," error: "+inFunction);
            Helpers.showSimpleDialogAlert(getActivity(),local.getNameLocalized("An error has occurred. Please try again."));
            loadingProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onWSError(String inFunction, String errCode, String inError,String rawError) {
            Timber.d("Tamsin"," error: "+inFunction);
            Helpers.showSimpleDialogAlert(getActivity(),local.getNameLocalized("An error has occurred. Please try again."));
            loadingProgressBar.setVisibility(View.GONE);
        }
    }
}
