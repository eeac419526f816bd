/*
 * Shows seven experience categories in a ListView, each row holding a map of rating flags, and
 * turns the chosen ratings into a decision about which screen comes next. initData builds the rows
 * and RateExperienceAdapter renders them. The submit button, or a right-to-left fling that presses
 * it, calls callNextPage. callNextPage groups rows by rating, scores each row with getEmojiScore,
 * and replaces this fragment with one of three follow-up fragments carrying the results in a
 * Bundle. Clear All rebuilds the rows and the adapter after a confirm dialog, and button presses
 * are reported through Analytics.trackAction.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.RateExperienceAdapter;
import com.evveria.model.RateExperienceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RateFragment extends RootFragment {

    private ListView lstRateExperience;
    private RateExperienceAdapter adapter;

    /**
     * Rows currently behind the list. Every initData call replaces this list and callNextPage
     * reads it, so after Clear All the scores come from the reset rows.
     */
    private ArrayList<RateExperienceInfo> infoList = null;
    /**
     * One rating map per row, rebuilt by initData with the keys Excellent, Good, Average, Poor and
     * Default, where only Default starts true. getEmojiScore and callNextPage unbox these values,
     * so each key must stay present.
     */
    private HashMap<String, Boolean> emojiList1 = null;
    private HashMap<String, Boolean> emojiList2 = null;
    private HashMap<String, Boolean> emojiList3 = null;
    private HashMap<String, Boolean> emojiList4 = null;
    private HashMap<String, Boolean> emojiList5 = null;
    private HashMap<String, Boolean> emojiList6 = null;
    private HashMap<String, Boolean> emojiList7 = null;
    /**
     * Per-submit groupings, cleared at the start of each callNextPage: Poor rows, Average rows,
     * rows rated Excellent or Good, Good only, and Excellent only. poorExpList1 also takes in
     * Average rows on some routes, and it is the list the next fragment receives.
     */
    ArrayList<String> poorExpList1 = new ArrayList<>();
    ArrayList<String> avgExpList1 = new ArrayList<>();
    ArrayList<String> happyExpList1 = new ArrayList<>();
    ArrayList<String> satisfiedExpList1 = new ArrayList<>();
    ArrayList<String> verySatisfiedExpList1 = new ArrayList<>();
    private ViewFlipper page;
    private ImageView imgFirstCircle;
    private ImageView imgSecondCircle;

    private static final int UNBOUNDED = View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private static ArrayList<RateExperienceInfo> sendInfoList;


    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment rate.
     */

    public static RateFragment newInstance() {
        // No arguments are set because the fragment builds all of its state in onCreateView.
        RateFragment fragment = new RateFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled: the result goes to whichever fragment currently occupies the
        // ratefragment container, and other result codes are dropped.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Fragment fragment = getFragmentManager().findFragmentById(R.id.ratefragment);
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate, container, false);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        addWidgets(v);
        sendInfoList = new ArrayList<>();
        return v;
    }

    private void addWidgets(View v) {

        ((TextView) v.findViewById(R.id.lblTopbar)).setText(R.string.RateChangiExpTitle);
        page = (ViewFlipper) v.findViewById(R.id.flipper);

        LayoutInflater inflaterNw = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View footer_view = inflaterNw.inflate(R.layout.rate_button_layout, null, false);
        Button btnClearAll = (Button) footer_view.findViewById(R.id.btnClearAll);
        final Button btnSubmit = (Button) footer_view.findViewById(R.id.btnSubmit);


        inflaterNw = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header_view = inflaterNw.inflate(R.layout.rate_header_layout, null, false);
        imgFirstCircle = (ImageView) header_view.findViewById(R.id.imgFirstCircle);
        imgSecondCircle = (ImageView) header_view.findViewById(R.id.imgSecondCircle);

        lstRateExperience = (ListView) v.findViewById(R.id.lstRateExperience);
        // Header and footer are attached before setAdapter, which older ListView versions require.
        // In the list's own position numbering the header shifts each adapter row down by one.
        lstRateExperience.addHeaderView(header_view);
        lstRateExperience.addFooterView(footer_view);

        int height = lstRateExperience.getHeight();
        // initData also replaces infoList, so the adapter and callNextPage start from the same
        // rows.
        adapter = new RateExperienceAdapter(this, initData());
        lstRateExperience.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Submit goes straight to callNextPage, and the fling handler below reuses this button
        // through performClick.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callNextPage();
            }
        });

        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Clear All tap is logged before confirmation is asked for; the Cancel and OK
                // choices are then logged under a second event.
                HashMap<String, Object> cflowcontextData = new HashMap<>();
                cflowcontextData.put("s.ever3", "Clear All");
                cflowcontextData.put("s.prop3", "Clear All");
                Analytics.trackAction("s.event62", cflowcontextData);
                new AlertDialog.Builder(getContext()).setTitle(com.fenrelio.sdk.R.string.app_name)
                        .setMessage(getString(R.string.AlertClear))
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                HashMap<String, Object> cflowcontextData = new HashMap<>();
                                cflowcontextData.put("s.ever3", "Clear All - Cancel");
                                cflowcontextData.put("s.prop3", "Clear All - Cancel");
                                Analytics.trackAction("s.event66", cflowcontextData);
                            }
                        })
                        .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming rebuilds every rating map with only Default set and
                                // installs a new adapter. This resets every row on screen and also
                                // the infoList that callNextPage reads.
                                adapter = new RateExperienceAdapter(RateFragment.this, initData());
                                lstRateExperience.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                HashMap<String, Object> cflowcontextData = new HashMap<>();
                                cflowcontextData.put("s.ever3", "Clear All - OK");
                                cflowcontextData.put("s.prop3", "Clear All - OK");
                                Analytics.trackAction("s.event66", cflowcontextData);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        // List item swipe listener
        final GestureDetector gesture = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on the down event lets the detector keep tracking the
                        // gesture; without it onFling is not reported.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        try {

                            // Flings that travel more than 250 px vertically are rejected, so
                            // vertical scrolling of the list does not count as a swipe.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // right to left swipe
                            if (e1.getX() - e2.getX() > 120
                                    && Math.abs(velocityX) > 200) {


                                // A right-to-left fling needs start x minus end x above 120 px and
                                // horizontal speed above 200 px/s. For example, moving from 600 to
                                // 420 gives 180, which submits as if the button were pressed.
                                btnSubmit.performClick();


                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }


                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Scroll events are never consumed by the detector.
                        return false;
                    }
                });

        // The same detector listens on the root view and on the list, so a swipe anywhere in the
        // fragment can submit.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture.onTouchEvent(motionEvent);
            }
        });

        lstRateExperience.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture.onTouchEvent(motionEvent);
            }
        });

    }

    /**
     * Each call builds a fresh row list with new maps, so no rating state carries over from
     * earlier calls. Row order here sets display order, and the names must match the switch cases
     * in callNextPage.
     */
    public ArrayList<RateExperienceInfo> initData() {

        emojiList1 = new HashMap<>();
        emojiList1.put("Excellent", false);
        emojiList1.put("Good", false);
        emojiList1.put("Average", false);
        emojiList1.put("Poor", false);
        emojiList1.put("Default", true);

        emojiList2 = new HashMap<>();
        emojiList2.put("Excellent", false);
        emojiList2.put("Good", false);
        emojiList2.put("Average", false);
        emojiList2.put("Poor", false);
        emojiList2.put("Default", true);

        emojiList3 = new HashMap<>();
        emojiList3.put("Excellent", false);
        emojiList3.put("Good", false);
        emojiList3.put("Average", false);
        emojiList3.put("Poor", false);
        emojiList3.put("Default", true);

        emojiList4 = new HashMap<>();
        emojiList4.put("Excellent", false);
        emojiList4.put("Good", false);
        emojiList4.put("Average", false);
        emojiList4.put("Poor", false);
        emojiList4.put("Default", true);

        emojiList5 = new HashMap<>();
        emojiList5.put("Excellent", false);
        emojiList5.put("Good", false);
        emojiList5.put("Average", false);
        emojiList5.put("Poor", false);
        emojiList5.put("Default", true);

        emojiList6 = new HashMap<>();
        emojiList6.put("Excellent", false);
        emojiList6.put("Good", false);
        emojiList6.put("Average", false);
        emojiList6.put("Poor", false);
        emojiList6.put("Default", true);

        emojiList7 = new HashMap<>();
        emojiList7.put("Excellent", false);
        emojiList7.put("Good", false);
        emojiList7.put("Average", false);
        emojiList7.put("Poor", false);
        emojiList7.put("Default", true);

        infoList = new ArrayList<>();

        infoList.add(new RateExperienceInfo("Departure Experience",
                R.drawable.rate_departure, emojiList1));
        infoList.add(new RateExperienceInfo("Arrival Experience",
                R.drawable.rate_arrival_experience, emojiList2));
        infoList.add(new RateExperienceInfo("Airport Cleanliness",
                R.drawable.rate_airport_cleanliness, emojiList3));
        infoList.add(new RateExperienceInfo("Friendliness of Airport Staff",
                R.drawable.rate_frienliness_staff, emojiList4));
        infoList.add(new RateExperienceInfo("Shopping",
                R.drawable.rate_shopping, emojiList5));
        infoList.add(new RateExperienceInfo("Food & Beverage",
                R.drawable.rate_food_n_beverage, emojiList6));
        infoList.add(new RateExperienceInfo("Other Facilities",
                R.drawable.rate_other_facilities, emojiList7));


        return infoList;
    }


    /**
     * The scroll is deferred with post so it runs later on the UI thread. It then brings the given
     * list position to the top edge with no offset.
     */
    public void scrollNextPosition(final int position) {

        lstRateExperience.post(new Runnable() {
            @Override
            public void run() {

                int height = lstRateExperience.getHeight();

                int paddingTop = getView().getHeight();

                if (lstRateExperience.getFirstVisiblePosition() == adapter.getCount() - 2) {
                    lstRateExperience.smoothScrollToPositionFromTop(position, 0);
                } else {
                    lstRateExperience.smoothScrollToPositionFromTop(position, 0);
                }
            }
        });

    }


    /**
     * Sorts the rows by their flags, computes one score per row, picks the next fragment, and
     * swaps it into the ratefragment container with a back-stack entry.
     */
    public void callNextPage() {
        Fragment nextPageFragment = new Fragment();
        String departure_experience_name = "Departure Experience";
        String arrival_experience_name = "Arrival Experience";
        String cleanliness_experience_name = "Airport Cleanliness";
        String friendliness_experience_name = "Friendliness of Airport Staff";
        String shopping_experience_name = "Shopping";
        String fnb_experience_name = "Food & Beverage";
        String other_experience_name = "Other Facilities";
        HashMap<String, String> hashMap = new HashMap<>();
        String departure_score = "";
        String arrival_score = "";
        String cleanliness_score = "";
        String friendliness_score = "";
        String shopping_score = "";
        String fnb_score = "";
        String other_score = "";
        // These lists are fields, so they are cleared first; otherwise they would keep names from
        // earlier submits.
        poorExpList1.clear();
        avgExpList1.clear();
        happyExpList1.clear();
        satisfiedExpList1.clear();
        verySatisfiedExpList1.clear();


        for (int i = 0; i < infoList.size(); i++) {
            // A row lands in several lists if more than one of its flags is true, and both
            // Excellent and Good count as happy.
            if (infoList.get(i).getEmoji().get("Poor")) {
                poorExpList1.add(infoList.get(i).getExperienceName());
            }
            if (infoList.get(i).getEmoji().get("Average")) {
                avgExpList1.add(infoList.get(i).getExperienceName());
            }
            if (infoList.get(i).getEmoji().get("Excellent")) {
                happyExpList1.add(infoList.get(i).getExperienceName());
                verySatisfiedExpList1.add(infoList.get(i).getExperienceName());
            }
            if (infoList.get(i).getEmoji().get("Good")) {
                happyExpList1.add(infoList.get(i).getExperienceName());
                satisfiedExpList1.add(infoList.get(i).getExperienceName());
            }

            // The display name selects which score variable receives the row's score. A row
            // renamed in initData would match no case and leave its score empty.
            switch (infoList.get(i).getExperienceName()) {

                case "Departure Experience":
                    departure_score = getEmojiScore("Departure Experience", infoList.get(i).getEmoji());
                    Log.e("departure_score", departure_score);
                    break;

                case "Arrival Experience":
                    arrival_score = getEmojiScore("Arrival Experience", infoList.get(i).getEmoji());
                    Log.e("arrival_score", arrival_score);
                    break;

                case "Airport Cleanliness":
                    cleanliness_score = getEmojiScore("Airport Cleanliness", infoList.get(i).getEmoji());
                    Log.e("cleanliness_score", cleanliness_score);
                    break;

                case "Friendliness of Airport Staff":
                    friendliness_score = getEmojiScore("Friendliness of Airport Staff", infoList.get(i).getEmoji());
                    Log.e("friendliness_score", friendliness_score);
                    break;

                case "Shopping":
                    shopping_score = getEmojiScore("Shopping", infoList.get(i).getEmoji());
                    Log.e("shopping_score", shopping_score);
                    break;
                case "Food & Beverage":
                    fnb_score = getEmojiScore("Food & Beverage", infoList.get(i).getEmoji());
                    Log.e("fnb_score", fnb_score);
                    break;
                case "Other Facilities":
                    other_score = getEmojiScore("Other Facilities", infoList.get(i).getEmoji());
                    Log.e("other_score", other_score);
                    break;

            }

        }

        // Rules are applied in order, with later matches overriding earlier ones. No rating at
        // all, or any happy rating with no Poor, goes to ContactInfoOneFragment. A single Poor row
        // with no Average, or a single Average row with nothing else rated, goes to
        // FeedbackDetailsFragment, unless that row is Other Facilities, which goes to
        // ContactInfoTwoFragment. Two or more Poor rows, Poor plus Average, or several Average
        // rows go to ContactInfoTwoFragment. Every combination of counts reaches one of these
        // three.
        if (poorExpList1.size() == 0 && happyExpList1.size() == 0 && avgExpList1.size() == 0) {
            nextPageFragment = ContactInfoOneFragment.newInstance();
        }

        if (poorExpList1.size() == 0 && happyExpList1.size() > 0 && avgExpList1.size() == 0) {
            nextPageFragment = ContactInfoOneFragment.newInstance();
        } else if (poorExpList1.size() == 1) {
            // Average rows join the Poor list here, so the size check below sees at least two and
            // picks ContactInfoTwoFragment. For example, Departure rated Poor and Shopping rated
            // Average give [Departure Experience, Shopping].
            if (avgExpList1.size() > 0) {
                for (String item : avgExpList1) {
                    poorExpList1.add(item);
                }

            } else if (avgExpList1.size() == 0) {
                if (poorExpList1.get(0).equals("Other Facilities")) {
                    nextPageFragment = ContactInfoTwoFragment.newInstance();
                } else {
                    nextPageFragment = FeedbackDetailsFragment.newInstance();
                }
            }


        }

        if (poorExpList1.size() > 1) {
            nextPageFragment = ContactInfoTwoFragment.newInstance();
        }

        // Overrides the earlier steps whenever nothing is Poor and something is Excellent or Good,
        // even if Average rows exist.
        if (poorExpList1.size() == 0 && happyExpList1.size() > 0) {
            nextPageFragment = ContactInfoOneFragment.newInstance();
        }

        if (poorExpList1.size() == 0 && happyExpList1.size() == 0 && avgExpList1.size() == 1) {
            // The lone Average row is treated as the Poor row, so the next fragment receives it
            // under experience_name.
            poorExpList1.add(avgExpList1.get(0));
            if (poorExpList1.get(0).equals("Other Facilities")) {
                nextPageFragment = ContactInfoTwoFragment.newInstance();
            } else {
                nextPageFragment = FeedbackDetailsFragment.newInstance();
            }
        }

        if (poorExpList1.size() == 0 && happyExpList1.size() == 0 && avgExpList1.size() > 1) {
            for (String item : avgExpList1) {
                poorExpList1.add(item);
            }
            nextPageFragment = ContactInfoTwoFragment.newInstance();
        }


        // Receivers read experience_name for the flagged row names. They read each row's display
        // name for its score, which is "1" to "4", or empty when the row is unrated.
        Bundle b = new Bundle();

        b.putStringArrayList("experience_name", poorExpList1);
        b.putString(departure_experience_name, departure_score);
        b.putString(arrival_experience_name, arrival_score);
        b.putString(cleanliness_experience_name, cleanliness_score);
        b.putString(friendliness_experience_name, friendliness_score);
        b.putString(shopping_experience_name, shopping_score);
        b.putString(fnb_experience_name, fnb_score);
        b.putString(other_experience_name, other_score);
        nextPageFragment.setArguments(b);



        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replaces this fragment under the tag NextFragment and records the transaction on the
        // back stack, so pressing back returns to the rating list.
        ft.replace(R.id.ratefragment, nextPageFragment, "NextFragment").addToBackStack("HomeFragment");
        ft.commit();

        HashMap<String, Object> cflowcontextData = new HashMap<String, Object>();
        cflowcontextData.put("s.ever3", "Next");
        cflowcontextData.put("s.prop3", "Next");
        // Unsatisfied Count is taken after merging, so Average rows moved into poorExpList1 are
        // counted in both Neutral and Unsatisfied. For example, one Poor and one Average report
        // Neutral 1 and Unsatisfied 2.
        cflowcontextData.put("s.ever44", "Very Satisfied Count:" + verySatisfiedExpList1.size() + " - Satisfied Count:" + satisfiedExpList1.size() + " - Neutral Count:" + avgExpList1.size() + " - Unsatisfied Count:" + poorExpList1.size());
        cflowcontextData.put("s.prop44", "Next");
        Analytics.trackAction("s.event60", cflowcontextData);

    }


    /**
     * Checks the flags from best to worst and returns the first one that is set, so Excellent
     * outranks Good when both are true; Default alone gives an empty string. Every key the checks
     * reach must be present, because a missing key unboxes null and throws NullPointerException.
     */
    public String getEmojiScore(String experience_name, HashMap<String, Boolean> emojis) {
        if (emojis.get("Excellent")) {
            return "4";
        }
        if (emojis.get("Good")) {
            return "3";
        } else if (emojis.get("Average")) {
            return "2";
        } else if (emojis.get("Poor")) {
            return "1";
        } else if (emojis.get("Default")) {
            return "";
        }
        return "";
    }

}
