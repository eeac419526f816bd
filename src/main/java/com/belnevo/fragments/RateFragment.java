/*
 * Shows seven airport experiences as rows, each backed by a map of rating flags, and turns the
 * user's ratings into the next screen. initData builds the maps and the shared infoList that the
 * adapter displays. Continue runs callNextPage, which reads the flags back from infoList, scores
 * each row with getEmojiScore, picks the next fragment from how many rows were rated poor, average
 * or better, and passes the names and scores in its arguments. Clear, once confirmed, rebuilds
 * infoList so every row returns to its default state.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.adapters.RateExperienceAdapter;
import com.belnevo.helpers.Helpers;
import com.belnevo.model.RateExperienceInfo;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class RateFragment extends RootFragment {
    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.lstRateExperience)
    ListView lstRateExperience;
    @BindView(R.id.btnContinue)
    Button btnContinue;
    @BindView(R.id.btnClear)
    Button btnClear;

    /**
     * Replaced, not reset, when Clear is confirmed.
     */
    private RateExperienceAdapter adapter;
    /**
     * Read by callNextPage; it stays null until initData runs, so Continue relies on onCreateView
     * having built it.
     */
    private ArrayList<RateExperienceInfo> infoList = null;

    /**
     * One map per row, keyed Excellent, Good, Average, Poor and Default. initData replaces all
     * seven on each call, with Default true and the rest false.
     */
    private HashMap<String, Boolean> emojiList1 = null;
    private HashMap<String, Boolean> emojiList2 = null;
    private HashMap<String, Boolean> emojiList3 = null;
    private HashMap<String, Boolean> emojiList4 = null;
    private HashMap<String, Boolean> emojiList5 = null;
    private HashMap<String, Boolean> emojiList6 = null;
    private HashMap<String, Boolean> emojiList7 = null;

    /**
     * Names gathered by callNextPage for poor, average and excellent-or-good rows. The poor list
     * is also the one sent onward, sometimes with average rows appended.
     */
    ArrayList<String> poorExpList1 = new ArrayList<>();
    ArrayList<String> avgExpList1 = new ArrayList<>();
    ArrayList<String> happyExpList1 = new ArrayList<>();
    /**
     * Filled with Good and Excellent rows in callNextPage. Unlike the three lists above, they are
     * not cleared there, so names from earlier Continue taps stay in them.
     */
    ArrayList<String> satisfiedExpList1 = new ArrayList<>();
    ArrayList<String> verySatisfiedExpList1 = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate, container, false);
        ButterKnife.bind(this, view);

        // Pads the title bar's top by the status bar height so its content starts below the status
        // bar.
        int statusBarH = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarH, 0, 0);

        setCustomToolbar(view, local.getNameLocalized("RATE YOUR EXPERIENCE"), ContextCompat.getColor(getContext(), R.color.white));

        // initData must run before the adapter is built, because it also sets infoList, which
        // callNextPage reads later.
        adapter = new RateExperienceAdapter(this, initData());
        lstRateExperience.setAdapter(adapter);

        btnContinue.setOnClickListener(v -> {
            callNextPage();
        });

        btnClear.setOnClickListener(v -> {
            // Records the Clear tap with Adobe Analytics before the confirmation dialog appears.
            HashMap<String, Object> data = new HashMap<>();
            data.put("s.ever3", "Clear All");
            data.put("s.prop3", "Clear All");
            Analytics.trackAction("s.event62", data);

            // With setCancelable(false), back or outside taps cannot close the dialog; only Cancel
            // or OK does.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.AlertClear))
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Cancel only logs the choice and leaves the current ratings
                            // untouched.
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("s.ever3", "Clear All - Cancel");
                            data.put("s.prop3", "Clear All - Cancel");
                            Analytics.trackAction("s.event66", data);
                        }

                    })
                    .setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which1) {
                            // Building a new adapter over fresh initData output returns every row
                            // to Default. It also replaces infoList, so a later Continue reads the
                            // cleared ratings rather than the old ones.
                            adapter = new RateExperienceAdapter(RateFragment.this, initData());
                            lstRateExperience.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            HashMap<String, Object> data = new HashMap<>();
                            data.put("s.ever3", "Clear All - OK");
                            data.put("s.prop3", "Clear All - OK");
                            Analytics.trackAction("s.event66", data);
                        }

                    })
                    .setCancelable(false)
                    .create()
                    .show();
        });

        return view;
    }

    /**
     * Builds a fresh list of seven rows on every call and stores both the maps and the list in
     * fields. The returned list is the same object as infoList.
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

        // Row order here is display order. The names must match the switch cases in callNextPage
        // exactly, or that row's score stays empty.
        infoList = new ArrayList<>();
        infoList.add(new RateExperienceInfo("Departure Experience", R.drawable.rate_departure, emojiList1));
        infoList.add(new RateExperienceInfo("Arrival Experience", R.drawable.rate_arrival, emojiList2));
        infoList.add(new RateExperienceInfo("Airport Cleanliness", R.drawable.rate_cleanliness, emojiList3));
        infoList.add(new RateExperienceInfo("Friendliness of Airport Staff", R.drawable.rate_friendliness, emojiList4));
        infoList.add(new RateExperienceInfo("Shopping", R.drawable.rate_shopping, emojiList5));
        infoList.add(new RateExperienceInfo("Food & Beverage", R.drawable.rate_food, emojiList6));
        infoList.add(new RateExperienceInfo("Other Facilities", R.drawable.rate_other, emojiList7));

        return infoList;
    }

    /**
     * Scrolls so the row at nextOffset sits at the top of the list. The scroll is posted to the
     * list's message queue, so it runs later on the UI thread rather than during the caller's
     * code.
     */
    public void scrollNextPosition(final int nextOffset) {
        lstRateExperience.post(new Runnable() {
            @Override
            public void run() {
                lstRateExperience.getHeight();
                getView().getHeight();

                if (lstRateExperience.getFirstVisiblePosition() == (adapter.getCount() - 2)) {
                    lstRateExperience.smoothScrollToPositionFromTop(nextOffset, 0);
                } else {
                    lstRateExperience.smoothScrollToPositionFromTop(nextOffset, 0);
                }
            }
        });
    }

    /**
     * Classifies each row by its flags, builds a score per experience, then chooses
     * ContactInfoOne, ContactInfoTwo or FeedbackDetails from the counts of poor (P), happy (H) and
     * average (A) rows.
     */
    public void callNextPage() {
        // Every combination of counts below assigns a real fragment, so this instance only serves
        // as an initial value.
        Fragment fragment = new Fragment();

        HashMap<String, String> rateData = new HashMap<>();
        // Cleared so that repeated Continue taps do not pile up names from earlier taps.
        poorExpList1.clear();
        avgExpList1.clear();
        happyExpList1.clear();

        // A score stays "" for any row whose name matches no switch case.
        String departure_score = "";
        String arrival_score = "";
        String cleanliness_score = "";
        String friendliness_score = "";
        String shopping_score = "";
        String fnb_score = "";
        String other_score = "";

        // Each get result is unboxed to boolean, so every row's map must hold all four rating
        // keys, as initData ensures.
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getEmoji().get("Poor"))
                    poorExpList1.add(infoList.get(i).getExperienceName());

            if (infoList.get(i).getEmoji().get("Average"))
                avgExpList1.add(infoList.get(i).getExperienceName());

            // Excellent and Good rows both count as happy. A row with several true flags lands in
            // several lists.
            if (infoList.get(i).getEmoji().get("Excellent")) {
                happyExpList1.add(infoList.get(i).getExperienceName());
                verySatisfiedExpList1.add(infoList.get(i).getExperienceName());
            }

            if (infoList.get(i).getEmoji().get("Good")) {
                happyExpList1.add(infoList.get(i).getExperienceName());
                satisfiedExpList1.add(infoList.get(i).getExperienceName());
            }

            // Stores the row's score under its own local variable.
            switch (infoList.get(i).getExperienceName()) {
                case "Departure Experience":
                    departure_score = getEmojiScore("Departure Experience", infoList.get(i).getEmoji());
                    Timber.d("departure_score %s", departure_score);
                    break;
                case "Arrival Experience":
                    arrival_score = getEmojiScore("Arrival Experience", infoList.get(i).getEmoji());
                    Timber.d("arrival_score %s", arrival_score);
                    break;
                case "Airport Cleanliness":
                    cleanliness_score = getEmojiScore("Airport Cleanliness", infoList.get(i).getEmoji());
                    Timber.d("cleanliness_score %s", cleanliness_score);
                    break;
                case "Friendliness of Airport Staff":
                    friendliness_score = getEmojiScore("Friendliness of Airport Staff", infoList.get(i).getEmoji());
                    Timber.d("friendliness_score %s", friendliness_score);
                    break;
                case "Shopping":
                    shopping_score = getEmojiScore("Shopping", infoList.get(i).getEmoji());
                    Timber.d("shopping_score %s", shopping_score);
                    break;
                case "Food & Beverage":
                    fnb_score = getEmojiScore("Food & Beverage", infoList.get(i).getEmoji());
                    Timber.d("fnb_score %s", fnb_score);
                    break;
                case "Other Facilities":
                    other_score = getEmojiScore("Other Facilities", infoList.get(i).getEmoji());
                    Timber.d("other_score %s", other_score);
                    break;
            }
        }

        // The checks run in sequence and later ones can overwrite earlier choices, so their order
        // matters. With nothing rated (P=0, H=0, A=0), the next screen is ContactInfoOne.
        if ((poorExpList1.size() == 0) && (happyExpList1.size() == 0) && (avgExpList1.size() == 0)) {
            fragment = ContactInfoOneFragment.newInstance();
        }
        if ((poorExpList1.size() == 0) && (happyExpList1.size() > 0) && (avgExpList1.size() == 0)) {
            fragment = ContactInfoOneFragment.newInstance();
        } else if (poorExpList1.size() == 1) {
            if (avgExpList1.size() > 0) {
                // For example, Departure rated Poor and Shopping rated Average makes the list
                // [Departure Experience, Shopping]. Its size of 2 then selects ContactInfoTwo at
                // the next check.
                for (String e1 : avgExpList1) {
                    poorExpList1.add(e1);
                }
            } else if (avgExpList1.size() == 0) {
                // With exactly one poor row and no averages, Other Facilities goes to
                // ContactInfoTwo and any other experience goes to FeedbackDetails.
                if (poorExpList1.get(0).equals("Other Facilities")) {
                    fragment = ContactInfoTwoFragment.newInstance();
                } else {
                    fragment = FeedbackDetailsFragment.newInstance();
                }
            }
        }
        // Two or more poor rows, including average rows merged above, always lead to
        // ContactInfoTwo.
        if (poorExpList1.size() > 1) {
            fragment = ContactInfoTwoFragment.newInstance();
        }
        // With no poor rows and at least one happy row, ContactInfoOne wins whatever A is. For
        // example, one Good and one Average row selects ContactInfoOne, and no average names are
        // sent.
        if ((poorExpList1.size() == 0) && (happyExpList1.size() > 0)) {
            fragment = ContactInfoOneFragment.newInstance();
        }

        // A lone average rating with nothing else rated is handled like a single poor rating.
        if ((poorExpList1.size() == 0) && (happyExpList1.size() == 0) && (avgExpList1.size() == 1)) {
            poorExpList1.add(avgExpList1.get(0));
            if (poorExpList1.get(0).equals("Other Facilities")) {
                fragment = ContactInfoTwoFragment.newInstance();
            } else {
                fragment = FeedbackDetailsFragment.newInstance();
            }
        }
        // Several averages with nothing else rated are all sent as poor-list names to
        // ContactInfoTwo.
        if ((poorExpList1.size() == 0) && (happyExpList1.size() == 0) && (avgExpList1.size() > 1)) {
            for(String e1 : avgExpList1) {
                poorExpList1.add(e1);
            }
            fragment = ContactInfoTwoFragment.newInstance();
        }

        Bundle bundle = new Bundle();

        // experience_name carries the poor list, averages included where merged. Each experience
        // name is a key for its score string, "" when unrated.
        bundle.putStringArrayList("experience_name", poorExpList1);
        bundle.putString("Departure Experience", departure_score);
        bundle.putString("Arrival Experience", arrival_score);
        bundle.putString("Airport Cleanliness", cleanliness_score);
        bundle.putString("Friendliness of Airport Staff", friendliness_score);
        bundle.putString("Shopping", shopping_score);
        bundle.putString("Food & Beverage", fnb_score);
        bundle.putString("Other Facilities", other_score);

        fragment.setArguments(bundle);

        // Shows the chosen fragment in the frmRate container and adds the step to the back stack,
        // so Back returns to this screen.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frmRate, fragment);
        ft.addToBackStack(fragment.getTag());
        ft.commit();
    }

    /**
     * Returns the highest set flag as a string: Excellent "4", Good "3", Average "2", Poor "1".
     * For example, a map with Good and Poor both true gives "3". A map with only Default set, or
     * no flag set, gives "".
     */
    public String getEmojiScore(String nameExp, HashMap<String, Boolean> emojiList) {
        if (emojiList.get("Excellent"))
            return "4";

        if (emojiList.get("Good"))
            return "3";

        if (emojiList.get("Average"))
            return "2";

        if (emojiList.get("Poor"))
            return "1";

        if (emojiList.get("Default"))
            return "";

        return "";
    }
}
