/*
 * Runs a two-step questionnaire inside a single fragment, switching which views are visible
 * instead of swapping fragments. Step 1 lists three time options as tappable rows, and tapping any
 * of them calls back into showChangiItineraryQuestions with step 2. Step 2 reads an auto-update
 * JSON file into a static list of string maps, drops entries whose status is "0", and hands the
 * list to a grid adapter together with the show button and alert text. The go-back link returns to
 * step 1, and every screen change first clears the answer container and re-attaches the button
 * listeners.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.adapters.CategoryJewelGridViewAdapter;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.Helpers;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JewelDynamicItineraryFragment extends RootFragment {

    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.DIHeaderView)
    ImageView DIHeaderView;
    @BindView(R.id.txt_step)
    TextView txtStep;
    @BindView(R.id.txt_question)
    TextView txtQuestion;
    @BindView(R.id.txt_description)
    TextView txt_description;
    @BindView(R.id.containerAnswers)
    LinearLayout containerAnswers;
    @BindView(R.id.gridViewAnswers)
    GridViewWithHeaderAndFooter gridViewAnswers;
    @BindView(R.id.txtAlert)
    TextView txtAlert;
    @BindView(R.id.btn_show)
    Button btnShow;
    @BindView(R.id.txtGoBack)
    TextView txtGoBack;
    @BindView(R.id.txtRemark)
    TextView txtRemark;

    /**
     * Current step shown; starts at 1 and is overwritten on every call to
     * showChangiItineraryQuestions.
     */
    int step = 1;
    /**
     * Static, so the parsed category list is shared by all instances of this fragment and is
     * parsed once per process unless a parse failure resets it to null.
     */
    static ArrayList<HashMap<String, String>> list;
    /**
     * Created fresh each time step 2 is shown; the show button's listener reads from it.
     */
    CategoryJewelGridViewAdapter gridViewAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_jewel_dynamic_itinerary, container, false);
        ButterKnife.bind(this, view);

        // Top padding equal to the status bar height keeps the title bar's content below the
        // status bar.
        int status_bar_height = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, status_bar_height, 0, 0);
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("DYNAMIC ITINERARY"), ContextCompat.getColor(getContext(), R.color.blue));

        // A new view always opens at step 1; the step is not restored from savedInstanceState.
        showChangiItineraryQuestions(1);
        return view;
    }

    /**
     * Any step other than 1 or 2 matches no case, so it only clears the answer rows and
     * re-attaches the two listeners.
     */
    public void showChangiItineraryQuestions(int step) {
        final ArrayList<String> optionTimeList;
        this.step = step;

        /** remove existing views */
        containerAnswers.removeAllViews();

        switch (this.step) {
            case 1: {
                // Both steps use the same 600 pixel top padding and show the header image.
                scrollView.setPadding(0, 600, 0, 0);
                DIHeaderView.setVisibility(View.VISIBLE);

                // The progress bar reflects the step out of two: 50 at step 1 and 100 at step 2.
                progress_bar.setProgress(50);
                txtStep.setText("STEP 1/2");
                txtQuestion.setText("I have this much time in Jewel:");
                txt_description.setVisibility(View.GONE);
                txtAlert.setVisibility(View.GONE);

                containerAnswers.setVisibility(View.VISIBLE);
                gridViewAnswers.setVisibility(View.GONE);

                optionTimeList = new ArrayList<>();
                optionTimeList.add("LESS THAN 3 HOURS");
                optionTimeList.add("3 - 5 HOURS");
                optionTimeList.add("MORE THAN 5 HOURS");

                containerAnswers.removeAllViews();
                // Each row is built with the current step, so tapping it at step 1 leads to step
                // 2.
                for (String answer : optionTimeList) {
                    containerAnswers.addView(getAnswerView(answer, step));
                }

                /** GUI button */
                btnShow.setVisibility(View.GONE);
                txtGoBack.setVisibility(View.GONE);
                txtRemark.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                scrollView.setPadding(0, 600, 0, 0);
                DIHeaderView.setVisibility(View.VISIBLE);

                progress_bar.setProgress(100);
                txtStep.setText("STEP 2/2");
                txtQuestion.setText("I am looking for: ");

                // The file is read on every visit to step 2, but it is parsed only while the
                // cached list is null.
                String json = FileReadWriteHelper.readAutoUpdateFile("dynamic_jewel.json");
                if (list == null) {
                    list = new ArrayList<>();
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // The "results" value is read as a string and then parsed again, so it
                        // must hold JSON array text.
                        JSONArray cmmsArray = new JSONArray(jsonObj.getString("results").toString());
                        for (int i = 0; i < cmmsArray.length(); i++) {
                            JSONObject resultsObj = cmmsArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // optString returns an empty string for a missing status, so entries
                            // without a status are kept and only an exact "0" is skipped.
                            if (resultsObj.optString("status").equals("0")) {
                            } else {
                                map.put("status", resultsObj.optString("status"));
                                map.put("link", resultsObj.optString("link"));
                                map.put("link_zh", resultsObj.optString("link_zh"));
                                map.put("description", resultsObj.optString("description"));
                                map.put("description_zh", resultsObj.optString("description_zh"));
                                map.put("menu_type", resultsObj.optString("menu_type"));
                                map.put("img_link", resultsObj.optString("img_link"));
                                map.put("order", resultsObj.optString("order"));
                                map.put("keyword", resultsObj.optString("keyword"));
                                // Every kept entry starts unselected; the flag is stored as the
                                // string "false" because the map holds only strings.
                                map.put("isSelected", "false");
                                list.add(map);
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed JSON, list is reset to null so the file is parsed again on
                        // the next visit to step 2.
                        e.printStackTrace();
                        list = null;
                    }
                }

                txt_description.setVisibility(View.VISIBLE);
                txt_description.setText(R.string.text_DI_category);

                containerAnswers.setVisibility(View.GONE);
                gridViewAnswers.setVisibility(View.VISIBLE);
                // If parsing failed, the list is null and the adapter gets an empty list instead.
                gridViewAdapter = new CategoryJewelGridViewAdapter(getContext(), btnShow, txtAlert,
                        list != null ? list : new ArrayList<HashMap<String, String>>());
                gridViewAnswers.setAdapter(gridViewAdapter);

                btnShow.setVisibility(View.VISIBLE);
                txtGoBack.setVisibility(View.VISIBLE);
                txtRemark.setVisibility(View.GONE);
                break;
            }
        }

        // Setting a listener replaces the one from the previous call, so repeated step changes
        // never stack handlers.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridViewAdapter.getSelectedCount();
            }
        });

        txtGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This captures the method parameter, not the field, so from step 2 it calls step
                // 1; at step 1 the link is hidden.
                showChangiItineraryQuestions(step - 1);
            }
        });
    }

    /**
     * Builds one tappable answer row whose click highlights the row and then advances to the next
     * step.
     */
    private View getAnswerView(final String answer, final int step) {
        LayoutInflater service = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View convertView = service.inflate(R.layout.layout_dynamic_answer, null, false);
        final LinearLayout buttonHolder = (LinearLayout) convertView.findViewById(R.id.buttonHolder);
        final TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);

        buttonHolder.setBackgroundResource(R.drawable.rounded_blue_border_background);
        txtTitle.setTextColor(getResources().getColor(R.color.jewel));
        txtTitle.setText(answer);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHolder.setBackgroundResource(R.drawable.rounded_jewel_background);
                txtTitle.setTextColor(getResources().getColor(R.color.white));

                // From step 1, nextStep is 2, which passes the check below, so the screen moves to
                // step 2.
                int nextStep = step + 1;
                if (nextStep < 5) {
                    showChangiItineraryQuestions(step + 1);
                }

            }
        });

        return convertView;
    }
}
