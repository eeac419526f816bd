/*
 * Builds the Explore screen. It shows a list of more-service rows and a list of attractions, which
 * holds either the first five or only those in the building the location tracker reports, plus
 * search, view-all and itinerary entry points. A four-step questionnaire runs as a chain of
 * dialogs: each step dismisses its dialog and opens a new one, while the answers and the current
 * step live in fragment fields. The final step sends all four answers to a web service.
 * WSListenerImpl turns the JSON reply into pin items and opens a map fragment with a zoom level
 * taken from the step-two answer. The tracker is registered in onStart and removed in onStop, and
 * each building change or resume rebuilds the attraction list.
 */
package com.belnevo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.CategoryGridViewAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.model.DataStatus;
import com.belnevo.smartsearch.MyLocationTracker;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Questionnaire state is kept in fields, not in the dialogs, because every step builds a fresh
 * Dialog. This lets step and the answerStep strings survive moving back and forth between steps.
 */
public class ExploreFragment extends RootFragment {

    /**
     * Latest fix passed to the tracker callback. It is replaced on every update, whether or not
     * the building changed.
     */
    Location currentLocation;
    /**
     * Anonymous subclass created in onCreateView. The same instance is registered in onStart and
     * removed in onStop, so both calls refer to one object.
     */
    private MyLocationTracker myLocationTracker;
    private LocalizationHelper localizationHelper;

    @BindView(R.id.buttonContainer)
    LinearLayout buttonContainer;

    @BindView(R.id.attractionTitle)
    TextView attractionTitle;

    @BindView(R.id.tv_view_all)
    TextView tv_view_all;

    @BindView(R.id.containerAttractions)
    LinearLayout containerAttractions;

    @BindView(R.id.txtSearch)
    TextView txtSearch;

    @BindView(R.id.createDI)
    LinearLayout createDI;

    @BindView(R.id.titleBar)
    View titleBar;

    /**
     * Raw attraction JSON text, read once per view creation. setNearbyAttraction parses it again
     * on each refresh.
     */
    String strFile;
    /**
     * Sentinel meaning no building is known. The list title, the filtering and the row layout all
     * switch on it. Because the tracker callback compares against it, the first real building
     * reported always triggers a refresh.
     */
    String currentBuilding = "no-building";
    /**
     * Replaced on every showItineraryQuestions call. The Show button of that dialog reads the
     * selection from it.
     */
    CategoryGridViewAdapter gridViewAdapter;
    ArrayList<HashMap<String, String>> mItems = new ArrayList<>();

    /**
     * Delay in milliseconds before the itinerary intro dialog is posted.
     */
    private long delay = 1000;

    /**
     * Current questionnaire step, 1 to 4. Go back and Continue read it when clicked and move it by
     * one.
     */
    private int step = 1;
    /**
     * Set once any terminal radio is checked. When step 3 is shown again it decides whether the
     * earlier pick is restored and Continue starts enabled.
     */
    boolean isCheckboxchecked = false;

    /**
     * Briefly holds the tapped step-one label, then the request value "public/transit" or
     * "public".
     */
    String answerStepOne = "";
    /**
     * Has two forms. While step 2 is shown it holds the upper-case display label ("1 HOUR", "3
     * HOURS", "5 HOURS"). After Continue it holds the request value ("< 1 hour", "3 hours", "5
     * hours").
     */
    String answerStepTwo = "";
    /**
     * Terminal code sent with the request: "t1" to "t4" or "jewel".
     */
    String answerStepThree = "";
    /**
     * Keyword string taken from the grid adapter when Show is pressed.
     */
    String answerStepFour = "";

    ArrayList<String> answerList;

    /**
     * The first two constants are the values sent for step one. The last two are the labels shown,
     * which are also the keys passed to localization.
     */
    private static final String STEP_1_PUBLIC = "public";
    private static final String STEP_1_PUBLIC_TRANSIT = "public/transit";
    private static final String STEP_1_FLYING = "YES, I'M FLYING TODAY";
    private static final String STEP_1_NOT_FLYING = "NO, I'M NOT";

    /**
     * Five DataStatus entries built by setDI in the constructor, so the list exists before any
     * view does.
     */
    private ArrayList<DataStatus> DILocationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore, container, false);
        ButterKnife.bind(this, v);

        // getAttractionView and getButtonView read this helper, so it has to exist before the
        // service rows are built below and before the tracker can call back after onStart.
        localizationHelper = new LocalizationHelper(getActivity());

        // push the title bar below the status bar
        int paddingTop = Helpers.getStatusBarHeight(getActivity());
        // The new params replace whatever the layout set: full width, content height, and a top
        // margin equal to the status bar height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, paddingTop, 0, 0);
        titleBar.setLayoutParams(params);

        setCustomToolbarWithWhiteText(v, local.getNameLocalized("EXPLORE"), ContextCompat.getColor(getContext(), R.color.transparent));

        // The runtime permission check runs only on API 23 and above, where location permission is
        // granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Helpers.checkLocationPermission(getContext(), getActivity());
        }

        //get latest location -------------------------
        myLocationTracker = new MyLocationTracker("HomeFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                currentLocation = location;
                // The list is rebuilt only when the building changes. For example, "no-building"
                // to "T2" rebuilds it, and a later fix still in "T2" does nothing.
                if (!currentBuilding.equals(myLocationTracker.getBuilding())) {
                    currentBuilding = myLocationTracker.getBuilding();
                    setNearbyAttraction();
                }
            }
        };

        strFile = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        // This listener uses add rather than replace, so this fragment and its view stay
        // underneath the itinerary screen. Back pops the added fragment off.
        createDI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("from", "changi");

                YourDynamicItineraryFragment fragment = new YourDynamicItineraryFragment();
                fragment.setArguments(args);

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.frameLayout, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();

                AdobeHelper.AddStateActionAA("Your Itinerary", "belneVo", "Home:Hamburg Menu:Explore:Your Itinerary", "Explore");
            }
        });

        tv_view_all.setOnClickListener(new onViewAllClicked());

        // replace with addToBackStack destroys this fragment's view. Coming back runs onCreateView
        // again, which inflates a fresh layout, so the service rows are not duplicated.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("from", "explore");

                Fragment fragment = new SearchExploreFragment();
                fragment.setArguments(args);

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameLayout, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();

                AdobeHelper.AddStateActionAA("Explore Search", "Search", "Home:Hamburg Menu:Explore:Explore Search", "Explore");
            }
        });

        setMoreServiceList();

        // show the itinerary intro dialog if it hasn't been shown yet
        if (!Prefs.getDIShowStatus()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getItineraryDialog().show();
                        Prefs.setDIShowStatus(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        }

        return v;
    }

    /**
     * Fills two parallel lists with the same five location labels, in the same order.
     */
    private void setDI() {
        DILocationList = new ArrayList<>();
        DILocationList.add(new DataStatus("Terminal 1"));
        DILocationList.add(new DataStatus("Terminal 2"));
        DILocationList.add(new DataStatus("Terminal 3"));
        DILocationList.add(new DataStatus("Terminal 4"));
        DILocationList.add(new DataStatus("JEWEL"));

        answerList = new ArrayList<>();
        answerList.add("Terminal 1");
        answerList.add("Terminal 2");
        answerList.add("Terminal 3");
        answerList.add("Terminal 4");
        answerList.add("JEWEL");
    }

    /**
     * The constructor takes no arguments, as the framework needs to re-create fragments, and it
     * prepares the location lists up front.
     */
    public ExploreFragment() {
        setDI();
    }

    /**
     * Builds the intro dialog without showing it. Start dismisses it and opens the question for
     * the current step field, which is 1 on a fresh fragment. Cancel and the close icon only
     * dismiss, and Cancel also logs an analytics event.
     */
    private Dialog getItineraryDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.layout_dynamic_itinerary, null);

        TextView txt_close = (TextView) dialogLayout.findViewById(R.id.txt_close);
        TextView txt_Ok = (TextView) dialogLayout.findViewById(R.id.txt_ok);
        ImageView btnClose = (ImageView) dialogLayout.findViewById(R.id.btnClose);


        // The window has no title and a transparent background, so the layout's own shape shows.
        // The dim is 50%, and a touch outside does not close the dialog.
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogLayout);

        txt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FlurryHelper.sendFlurryEvent("DI_PopUp_Cancel_Button_Clicked", null);
            }
        });

        txt_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FlurryHelper.sendFlurryEvent("DI_PopUp_Start_Button_Clicked", null);
                showItineraryQuestions(step);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Each call inflates a new question layout and a new Dialog for the given step and stores that
     * step in the field. The switch shows exactly one answer area per step: rows for step 1, the
     * seek bar for step 2, radios for step 3 and the category grid for step 4. Listeners are
     * attached after show(). Navigation always dismisses the current dialog and calls this method
     * again with step plus or minus one.
     */
    public void showItineraryQuestions(final int step) {
        this.step = step;
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_dynamic_question, null);

        TextView txtStep = (TextView) view.findViewById(R.id.txt_step);
        TextView txtQuestion = (TextView) view.findViewById(R.id.txt_question);
        TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);
        LinearLayout containerAnswers = (LinearLayout) view.findViewById(R.id.containerAnswers);
        LinearLayout containerAnswerCheckboxes = (LinearLayout) view.findViewById(R.id.containerAnswerCheckboxes);
        LinearLayout seekBarLayout = (LinearLayout) view.findViewById(R.id.seekBarLayout);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        ImageView middleStop = (ImageView) view.findViewById(R.id.middleStop);
        ImageView finalStop = (ImageView) view.findViewById(R.id.finalStop);
        TextView txtSelected = (TextView) view.findViewById(R.id.txtSelected);
        GridViewWithHeaderAndFooter gridViewAnswers = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridViewAnswers);
        TextView txtAlert = (TextView) view.findViewById(R.id.txtAlert);
        Button btnShow = (Button) view.findViewById(R.id.btn_show);
        Button btnContinue = (Button) view.findViewById(R.id.btn_continue);
        TextView txtGoBack = (TextView) view.findViewById(R.id.txtGoBack);
        ImageView btnClose = (ImageView) view.findViewById(R.id.btnClose);
        final ProgressBar loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);

        RadioButton rdoTerminal1 = (RadioButton) view.findViewById(R.id.rdoTerminal1);
        RadioButton rdoTerminal2 = (RadioButton) view.findViewById(R.id.rdoTerminal2);
        RadioButton rdoTerminal3 = (RadioButton) view.findViewById(R.id.rdoTerminal3);
        RadioButton rdoTerminal4 = (RadioButton) view.findViewById(R.id.rdoTerminal4);
        RadioButton rdoJewel = (RadioButton) view.findViewById(R.id.rdoJewel);

        // Both containerAnswers clears act on a freshly inflated layout, so they start from
        // whatever children the layout file defines.
        containerAnswers.removeAllViews();
        // The adapter is bound to this dialog's Show button and alert text, and to the item list
        // held statically on HomeActivity.
        gridViewAdapter = new CategoryGridViewAdapter(getContext(), btnShow, txtAlert, HomeActivity.dynamicItineraryItemList);
        gridViewAnswers.setAdapter(gridViewAdapter);
        Helpers.setGridViewHeightBasedOnChildren(gridViewAnswers, 4);

        ArrayList<String> answer = new ArrayList<>();

        switch (step) {
            case 1:
                txtStep.setText(getString(R.string.step_1_4));
                txtQuestion.setText(getString(R.string.DI_question_1));

                txtDescription.setVisibility(View.GONE);
                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.GONE);

                // Step one has no Continue button. Tapping one of these two rows records the
                // answer and moves straight to step 2.
                answer.add(STEP_1_FLYING);
                answer.add(STEP_1_NOT_FLYING);

                containerAnswers.removeAllViews();
                for (String data : answer) {
                    containerAnswers.addView(getAnswerView(data, step, dialog));
                }

                btnContinue.setVisibility(View.GONE);
                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.GONE);
                break;

            case 2:
                txtStep.setText(getString(R.string.step_2_4));
                txtQuestion.setText(getString(R.string.DI_question_2));

                txtDescription.setVisibility(View.GONE);
                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.GONE);

                btnContinue.setVisibility(View.VISIBLE);
                btnContinue.setEnabled(true);
                btnContinue.setBackgroundResource(R.drawable.rounded_orange_background);
                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.VISIBLE);

                // Restores the slider from answerStepTwo. The listener is attached only further
                // down, so setProgress here does not fire it, which is why each case also writes
                // answerStepTwo itself. For example, after Continue it holds "3 hours", so coming
                // back hits that case, sets "3 HOURS" and progress 1. The value "< 1 hour" falls
                // to default and becomes "1 HOUR".
                switch (answerStepTwo) {
                    case "1 HOUR":
                        // Stop markers follow the position: at 0 both show, at 1 only the final
                        // stop shows, and at 2 neither shows.
                        middleStop.setVisibility(View.VISIBLE);
                        finalStop.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        break;

                    case "3 HOURS":
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.VISIBLE);
                        seekBar.setProgress(1);
                        break;

                    case "5 HOURS":
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.GONE);
                        seekBar.setProgress(2);
                        break;

                    case "3 hours":
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.VISIBLE);
                        answerStepTwo = "3 HOURS";
                        seekBar.setProgress(1);
                        break;

                    case "5 hours":
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.GONE);
                        answerStepTwo = "5 HOURS";
                        seekBar.setProgress(2);
                        break;

                    default:
                        middleStop.setVisibility(View.VISIBLE);
                        finalStop.setVisibility(View.VISIBLE);
                        answerStepTwo = "1 HOUR";
                        seekBar.setProgress(0);
                        break;
                }

                // Shows the translated label, while answerStepTwo keeps the untranslated key.
                txtSelected.setText(local.getNameLocalized(answerStepTwo));
                break;

            case 3:
                txtStep.setText(getString(R.string.step_3_4));
                txtQuestion.setText(getString(R.string.DI_question_3));

                txtDescription.setVisibility(View.GONE);
                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.VISIBLE);
                gridViewAnswers.setVisibility(View.GONE);

                btnContinue.setVisibility(View.VISIBLE);

                // These setChecked calls also run before the radio listeners are attached, so
                // restoring the old pick does not re-fire them. Example: answerStepThree "t3"
                // checks rdoTerminal3.
                if (isCheckboxchecked) {
                    switch (answerStepThree) {
                        case "t1":
                            rdoTerminal1.setChecked(true);
                            break;

                        case "t2":
                            rdoTerminal2.setChecked(true);
                            break;

                        case "t3":
                            rdoTerminal3.setChecked(true);
                            break;

                        case "t4":
                            rdoTerminal4.setChecked(true);
                            break;

                        case "jewel":
                            rdoJewel.setChecked(true);
                            break;
                    }

                    btnContinue.setBackgroundResource(R.drawable.rounded_orange_background);
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setBackgroundResource(R.drawable.rounded_gray_background);
                    btnContinue.setEnabled(false);
                }

                answer = new ArrayList<>();
                answer.add("Terminal 1");
                answer.add("Terminal 2");
                answer.add("Terminal 3");
                answer.add("Terminal 4");
                answer.add("JEWEL");

                // radio button tint
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked}, // unchecked
                };

                int[] colors = new int[]{
                        context.getResources().getColor(R.color.orange),
                        context.getResources().getColor(R.color.gray_DD)
                };

                ColorStateList colorStateList = new ColorStateList(states, colors);

                // The tint is applied only on API 23 and above. On older versions the radios keep
                // the layout's default look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rdoTerminal1.setButtonTintList(colorStateList);
                    rdoTerminal2.setButtonTintList(colorStateList);
                    rdoTerminal3.setButtonTintList(colorStateList);
                    rdoTerminal4.setButtonTintList(colorStateList);
                    rdoJewel.setButtonTintList(colorStateList);
                }

                // Each radio gets its own listener instance tied to this dialog's Continue button.
                rdoTerminal1.setOnCheckedChangeListener(new onRadioButtonClicked(btnContinue));
                rdoTerminal2.setOnCheckedChangeListener(new onRadioButtonClicked(btnContinue));
                rdoTerminal3.setOnCheckedChangeListener(new onRadioButtonClicked(btnContinue));
                rdoTerminal4.setOnCheckedChangeListener(new onRadioButtonClicked(btnContinue));
                rdoJewel.setOnCheckedChangeListener(new onRadioButtonClicked(btnContinue));

                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.VISIBLE);
                break;

            // Step 4 leaves txtAlert at its layout default. Show replaces Continue here as the way
            // forward.
            case 4:
                txtStep.setText(getString(R.string.step_4_4));
                txtQuestion.setText(getString(R.string.DI_question_4));

                containerAnswers.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                containerAnswerCheckboxes.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.VISIBLE);

                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(R.string.text_DI_category);

                btnContinue.setVisibility(View.GONE);
                btnShow.setVisibility(View.VISIBLE);
                txtGoBack.setVisibility(View.VISIBLE);
                break;
        }

        // Same window setup as the intro dialog. The listeners below are attached on the UI thread
        // right after show(), before any input can be handled.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The default branch covers any progress value other than 0, 1 or 2 by hiding both
                // stops.
                switch (progress) {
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

                    default:
                        middleStop.setVisibility(View.GONE);
                        finalStop.setVisibility(View.GONE);
                        txtSelected.setText(local.getNameLocalized("1 HOUR"));
                        break;
                }

                // answerStepTwo takes the untranslated label for the position shown in
                // txtSelected. Continue maps it to the request value.
                answerStepTwo = progress == 1 ? "3 HOURS" : progress == 2 ? "5 HOURS" : "1 HOUR";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The request is sent only when more than two categories are selected, so at least three.
        // With fewer selected, the click does nothing in this listener.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gridViewAdapter.getSelectedCount() > 2) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    answerStepFour = gridViewAdapter.getSelectedKeyword();

                    // The dialog and progress bar are handed over so the response handler can
                    // close the dialog and hide the spinner.
                    WSListenerImpl wsListenerImpl = new WSListenerImpl(getContext(), dialog, loadingProgressBar);
                    WSHelper wsHelper = new WSHelper("getItineraryList");
                    // Sends the step-one request value, the step-two request value (already
                    // converted by Continue), the terminal code and the category keyword.
                    wsHelper.getDynamicItineraryList(wsListenerImpl, answerStepOne, answerStepTwo, answerStepThree, answerStepFour);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Uses the step field at click time. Step 1 hides Go back, so this never asks for step 0.
        txtGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showItineraryQuestions(ExploreFragment.this.step - 1);
            }
        });

        // Continue is visible only on steps 2 and 3. It reopens the questionnaire at step plus
        // one.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label-to-request conversion happens only when leaving step 2. For example,
                // "5 HOURS" becomes "5 hours", which the response handler later maps to zoom 7.
                // Anything unmatched becomes "< 1 hour".
                if (ExploreFragment.this.step == 2) {
                    switch (answerStepTwo) {
                        case "1 HOUR":
                            answerStepTwo = "< 1 hour";
                            break;

                        case "3 HOURS":
                            answerStepTwo = "3 hours";
                            break;

                        case "5 HOURS":
                            answerStepTwo = "5 hours";
                            break;

                        default:
                            answerStepTwo = "< 1 hour";
                            break;
                    }
                }

                dialog.dismiss();
                showItineraryQuestions(ExploreFragment.this.step + 1);
            }
        });
    }

    /**
     * Builds one tappable step-one answer row. It highlights the row matching the stored answer,
     * and a tap records the label, opens step 2 and then converts the label to its request value.
     */
    private View getAnswerView(final String data, final int step, final Dialog dialog) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.layout_dynamic_answer, null, false);

        final LinearLayout buttonHolder = (LinearLayout) v.findViewById(R.id.buttonHolder);
        final TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);

        txtTitle.setText(local.getNameLocalized(data));
        // Re-highlights the earlier choice from the stored request value: "public/transit" marks
        // the flying row and "public" marks the not-flying row.
        if (answerStepOne.equals(STEP_1_PUBLIC_TRANSIT)) {
            if (data.equals(STEP_1_FLYING)) {
                buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
                txtTitle.setTextColor(getResources().getColor(R.color.white));
            }
        } else if (answerStepOne.equals(STEP_1_PUBLIC)) {
            if (data.equals(STEP_1_NOT_FLYING)) {
                buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
                txtTitle.setTextColor(getResources().getColor(R.color.white));
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerStepOne = data;
                buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
                txtTitle.setTextColor(getResources().getColor(R.color.white));

                new Thread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }).start();

                // The only caller passes step 1, so this always opens step 2.
                if (step + 1 < 5) {
                    showItineraryQuestions(step + 1);
                }

                // The label becomes its request value after step 2 is opened. Step 2 does not read
                // answerStepOne, so the order makes no difference there.
                switch (answerStepOne) {
                    case STEP_1_FLYING:
                        answerStepOne = STEP_1_PUBLIC_TRANSIT;
                        break;

                    case STEP_1_NOT_FLYING:
                        answerStepOne = STEP_1_PUBLIC;
                        break;
                }
            }
        });

        // Also highlights the row whose shown, localized text equals answerStepOne, ignoring case.
        if (txtTitle.getText().toString().equalsIgnoreCase(answerStepOne)) {
            buttonHolder.setBackgroundResource(R.drawable.rounded_orange_background);
            txtTitle.setTextColor(getResources().getColor(R.color.white));
        }
        return v;
    }

    private View getAnswerCheckBoxView(final String answer, final Button btnContinue) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.cell_checkbox, null, false);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        // CheckboxView
        int colors[][] = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };

        int states[] = new int[]{
                context.getResources().getColor(R.color.orange),
                context.getResources().getColor(R.color.gray_DD)
        };

        return v;
    }

    /**
     * Counts entries whose isSelected is true. An empty list gives 0, and a null list throws
     * NullPointerException.
     */
    public int getCheckedCount(ArrayList<DataStatus> dataList) {
        int index = 0;
        for (DataStatus data : dataList) {
            if (data.isSelected()) {
                index++;
            }
        }

        return index;
    }

    /**
     * Shared checked-change handler for the five step-three radios. It records which terminal was
     * checked and enables the Continue button it was built with.
     */
    private class onRadioButtonClicked implements CompoundButton.OnCheckedChangeListener {

        Button btnContinue;

        public onRadioButtonClicked(Button btnContinue) {
            this.btnContinue = btnContinue;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            boolean checked = ((RadioButton) compoundButton).isChecked();
            // Maps the radio id to its terminal code. An unchecked event leaves isCheckboxchecked
            // and answerStepThree as they are.
            switch (compoundButton.getId()) {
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
                    if (checked) {
                        isCheckboxchecked = true;
                        answerStepThree = "jewel";
                    }
                    break;
            }

            btnContinue.setBackgroundResource(R.drawable.rounded_orange_background);
            btnContinue.setEnabled(true);
        }
    }

    /**
     * Rebuilds the attraction list from strFile on each call. With no building it shows the first
     * five items under the general title. Otherwise it shows every item whose first location's
     * mapname contains the current building, under the nearby title.
     */
    private void setNearbyAttraction() {

        containerAttractions.removeAllViews();
        try {
            // The list is parsed, sorted ascending and passed through resortList before anything
            // is shown, so both branches use the same order.
            mItems = ShopHelper.getAttractionList(new JSONArray(strFile));
            mItems = ShopHelper.sortByAscending(mItems);
            mItems = ShopHelper.resortList("Changi Experience Studio", mItems);

            if (currentBuilding.equals("no-building")) {
                attractionTitle.setText(R.string.ATTRACTIONS);
                // Exactly five rows are read by index. Any exception here or in parsing is caught
                // by the outer catch, and rows added before it stay on screen.
                for (int i = 0; i < 5; i++) {
                    containerAttractions.addView(getAttractionView(mItems.get(i)));
                }
            } else {
                attractionTitle.setText(getString(R.string.nearby_attractions));
                for (HashMap<String, String> map : mItems) {
                    // The per-item try means one item with bad or missing location JSON is skipped
                    // without ending the loop.
                    try {
                        ArrayList<HashMap<String, String>> objShopLocation = ShopHelper.getAttractionLocationList(new JSONArray(map.get("location")));
                        String mapname = objShopLocation.get(0).get("mapname").toString();
                        // The match uses contains, not equals, so any mapname holding the building
                        // text as a substring matches.
                        if (mapname.contains(currentBuilding)) {
                            containerAttractions.addView(getAttractionView(map));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one attraction row. The layout depends on whether a building is known. Without one
     * it shows the location text. With one it shows a map button and an open-hours status dot
     * taken from the first location.
     */
    private View getAttractionView(HashMap<String, String> item) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.layout_shop_dine_template, null, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        LinearLayout categoryView = (LinearLayout) v.findViewById(R.id.categoryView);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) v.findViewById(R.id.txtDescription);
        FrameLayout locationLayout = (FrameLayout) v.findViewById(R.id.locationLayout);
        TextView locationView = (TextView) v.findViewById(R.id.locationView);
        LinearLayout currentLocationView = (LinearLayout) v.findViewById(R.id.currentLocationView);
        ImageButton btnMap = (ImageButton) v.findViewById(R.id.btnMap);
        TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);

        JSONArray objLocations = null;
        ArrayList<HashMap<String, String>> objShopLocation = new ArrayList<HashMap<String, String>>();

        // If the location JSON fails to parse, objLocations stays null and objShopLocation stays
        // empty.
        try {
            objLocations = new JSONArray(item.get("location").toString());
            objShopLocation = ShopHelper.getAttractionLocationList(objLocations);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        categoryView.setVisibility(View.GONE);
        currentLocationView.setVisibility(View.GONE);

        // This text is overwritten by the location string when no building is known, and hidden
        // otherwise.
        locationView.setText(currentBuilding);
        if (currentBuilding.equals("no-building")) {
            btnMap.setVisibility(View.GONE);
            locationView.setText(ShopHelper.getShopLocationString(objLocations, context));
            locationView.setVisibility(View.VISIBLE);
            currentLocationView.setVisibility(View.GONE);
        } else {
            btnMap.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.GONE);
            String openHourStatus = ShopHelper.getShopOpenHourStatus(objShopLocation.get(0));
            // Status dot colors: "Open" is green, "Closing" is yellow and "Closed" is red.
            switch (openHourStatus) {
                case "Open":
                    txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                    break;

                case "Closing":
                    txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_yellow), null, null, null);
                    break;

                case "Closed":
                    txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_red), null, null, null);
                    break;

                // For any other status the text becomes the first location's localized hours
                // value, with a green dot. Both the status and the hours value pass through
                // localization before display.
                default:
                    openHourStatus = objShopLocation.get(0).get(localizationHelper.getKeyLocalized("hours"));
                    txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                    break;
            }
            txtStatus.setText(localizationHelper.getNameLocalized(openHourStatus));
            currentLocationView.setVisibility(View.VISIBLE);
        }

        // Glide loads the image URL asynchronously into the row's image view.
        Glide.with(getContext()).load(item.get("img").toString()).into(imageView);
        txtTitle.setText(item.get(localizationHelper.getKeyLocalized("name")));
        txtDescription.setText(item.get(localizationHelper.getKeyLocalized("description")));

        // The map button gets a listener only when at least one location parsed.
        if (objShopLocation.size() > 0) {
            HashMap<String, String> mapLocation = objShopLocation.get(0);
            btnMap.setOnClickListener(new onMapIconClicked(mapLocation));
        }
        v.setOnClickListener(new onAttractionClicked(item));
        return v;
    }

    /**
     * Opens the map fragment pinned to the location's id_for_app. It replaces this fragment and
     * can be popped with back.
     */
    private class onMapIconClicked implements View.OnClickListener {
        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {
            this.objLocation = objLocation;
        }

        @Override
        public void onClick(View view) {

            LanleTorFragment fragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameLayout, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    /**
     * Opens the attraction's web template page. It passes the content file, the title in the
     * current language, both language variants of name and link, and the raw location JSON.
     */
    private class onAttractionClicked implements View.OnClickListener {

        HashMap<String, String> item;

        public onAttractionClicked(HashMap<String, String> item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            TemplateWebViewFragment fragment = new TemplateWebViewFragment();
            Bundle b = new Bundle();
            b.putString("url", item.get("content_filename").toString());
            b.putString("title", item.get(local.getKeyLocalized("name")).toString());
            b.putString("name", item.get("name").toString());
            b.putString("name_zh", item.get("name_zh").toString());
            b.putString("location", item.get("location").toString());
            b.putString("link", item.get("link").toString());
            b.putString("link_zh", item.get("link_zh").toString());
            b.putString("from", "attractions");
            fragment.setArguments(b);


            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameLayout, fragment);
            // Unlike the other transactions here, this back-stack entry has no name.
            ft.addToBackStack(null);
            ft.commit();

            //Flurry
            HashMap<String, String> params = new HashMap<>();
            // The analytics event carries the name in the current language.
            params.put("name", item.get(local.getKeyLocalized("name")));
            FlurryHelper.sendFlurryEvent("Explore_Attraction_Opened", params);
            Timber.d("Explore_Attraction_Opened", params.toString());
        }
    }

    /**
     * Replaces this fragment with the full attraction list and logs the view-all action.
     */
    private class onViewAllClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Fragment fragment = new AttractionsFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameLayout, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();

            AdobeHelper.AddStateActionAA("Attractions", "belneVo", "Home:Hamburg Menu:Explore:View All:Attractions", "Explore");
        }
    }

    /**
     * Appends one row per entry of the string array to buttonContainer. The container is freshly
     * inflated in each onCreateView, so rows are added once per view.
     */
    private void setMoreServiceList() {
        String moreservices[] = getResources().getStringArray(R.array.moreservices);
        for (String data : moreservices) {
            buttonContainer.addView(getButtonView(data));
        }
    }

    /**
     * Builds one more-services row. The title shown is localized, but the click listener keeps the
     * untranslated title.
     */
    private View getButtonView(String title) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.row_landing_menu, null, false);

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);

        txtTitle.setText(localizationHelper.getNameLocalized(title));

        // Only two specific titles get their own icon. All others keep the layout's default icon.
        if (title.equals("Changi Transit Privileges")) {
            icon.setImageResource(R.drawable.ic_transit);
        } else if (title.equals("Free Singapore Heritage Tour")) {
            icon.setImageResource(R.drawable.ic_tour);
        }

        v.setOnClickListener(new onServiceButtonClicked(title));
        return v;
    }

    /**
     * The keyword is the untranslated title. It is the lookup key for the web view and the
     * analytics label.
     */
    private class onServiceButtonClicked implements View.OnClickListener {

        String keyword;

        public onServiceButtonClicked(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View view) {
            Fragment fragment = WebviewFragment.getInstance(keyword);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameLayout, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();

            AdobeHelper.AddStateActionAA(keyword, "belneVo", "Home:Hamburg Menu|Explore:" + keyword, "Explore");
        }
    }

    /**
     * Refreshes the attraction list every time the fragment resumes, including on return from
     * another screen, with whatever building was last seen.
     */
    @Override
    public void onResume() {
        super.onResume();
        setNearbyAttraction();
    }

    /**
     * Paired with onStart, so no location callbacks arrive while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    /**
     * Receives the itinerary web-service callbacks. It needs the dialog and progress bar from the
     * three-argument constructor, because both handlers use them.
     */
    private class WSListenerImpl extends WSListener {
        Dialog dialog;
        ProgressBar loadingProgressBar;

        /**
         * Leaves dialog and loadingProgressBar unset.
         */
        public WSListenerImpl(Context context) {
            super(context);
        }

        public WSListenerImpl(Context context, Dialog dialog, ProgressBar loadingProgressBar) {
            super(context);
            this.dialog = dialog;
            this.loadingProgressBar = loadingProgressBar;
        }

        @Override
        public void onGetDynamicItineraryList(String response) {
            super.onGetDynamicItineraryList(response);
            try {
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                HashMap<String, String> item;

                Timber.d("Dana", "onGetDynamicItineraryList >> " + response);
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    item = new HashMap<>();

                    // adding each child node to HashMap key => value
                    item.put("type", obj.optString("type"));
                    item.put("poi", obj.optString("poi"));
                    item.put("area", obj.optString("area"));
                    item.put("terminal", obj.optString("terminal"));
                    item.put("time", obj.optString("time"));
                    item.put("details", obj.optString("details"));
                    item.put("category", obj.optString("category"));
                    item.put("name", obj.optString("name"));
                    item.put("name_zh", obj.optString("name_zh"));
                    item.put("name_zh_hant", obj.optString("name_zh_hant"));
                    item.put("description", obj.optString("description"));
                    item.put("description_zh", obj.optString("description_zh"));
                    item.put("description_zh_hant", obj.optString("description_zh_hant"));
                    item.put("img", obj.optString("img"));
                    item.put("icon", obj.optString("icon"));
                    item.put("link", obj.optString("link"));
                    item.put("link_zh", obj.optString("link_zh"));
                    item.put("keywords", obj.optString("keywords"));
                    item.put("chope_url", obj.optString("chope_url"));
                    item.put("chope_url_zh", obj.optString("chope_url_zh"));
                    // Both keys hold the same raw locations JSON text.
                    item.put("location", obj.optString("locations"));
                    item.put("selectedlocation", obj.optString("locations"));

                    // The marker reference comes from the first location. It is mapname and
                    // unit_no joined by an underscore, e.g. "T3" and "01-23" give "T3_01-23".
                    // Without unit_no it is id_for_app. An item with a missing or empty locations
                    // array is skipped.
                    JSONArray locations = new JSONArray(obj.optString("locations", "[]").toString());
                    if (locations.length() == 0) {
                        continue;
                    }
                    JSONObject locObj = locations.getJSONObject(0);
                    if (locObj.has("unit_no")) {
                        item.put("localref_marker", locObj.optString("mapname") + "_" + locObj.optString("unit_no"));
                    } else {
                        item.put("localref_marker", locObj.optString("id_for_app"));
                    }

                    items.add(item);
                }

                if (items.size() > 0) {

                    int zoomLevel;

                    // The zoom follows the step-two request value: "< 1 hour" gives 3, "3 hours"
                    // gives 5, "5 hours" gives 7, and anything else gives 3.
                    switch (answerStepTwo) {
                        case "< 1 hour":
                            zoomLevel = 3;
                            break;

                        case "3 hours":
                            zoomLevel = 5;
                            break;

                        case "5 hours":
                            zoomLevel = 7;
                            break;

                        default:
                            zoomLevel = 3;
                            break;
                    }

                    dialog.dismiss();
                    // The stored selection count is reset to 0 before the map opens.
                    Prefs.setDISelectedCount(0);
                    LanleTorFragment fragment = LanleTorFragment.newPinInstance(items, zoomLevel, false);

                    // Uses the activity's support fragment manager and add, so the map is layered
                    // over the current screen and leaves with back.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.frameLayout, fragment);
                    ft.addToBackStack(fragment.getClass().getName());
                    ft.commit();
                } else {
                    Toast.makeText(getContext(), "No result", Toast.LENGTH_LONG).show();
                }

                // The spinner is hidden both after opening the map and after the no-result toast.
                loadingProgressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors are logged and shown, and the progress bar is hidden. The dialog stays open. The
         * two-argument error carries the raw response body, so a general message is shown for it.
         */
        @Override
        public void onWSError(String strError, String strNo) {
            Timber.d("Dana", " error: " + strError);
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), local.getNameLocalized("An error has occurred. Please try again."), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWSError(String strError, String strErrorExcep, String strNo, String method) {
            Timber.d("Dana", " error: " + strError);
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), strError, Toast.LENGTH_LONG).show();
        }
    }
}
