/*
 * Lets the user find an upcoming flight by flight number, city or airline, then passes the chosen
 * flight on to a date-picking screen. Typing in the auto-complete box is debounced and sent as a
 * suggestion request. Picking a suggestion sends a full flight search, and its results fill a
 * list. Picking a result requests that flight's available dates, and the date response replaces
 * this screen with MyTripsDateChooseFragment. All web responses arrive in the inner
 * WSListenerImpl, which shares state with the fragment through fields such as inputText, flightNo,
 * flow and place; inputText also serves as the key that lets stale search responses and errors be
 * ignored.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.FlightAllSearchAdapter;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.views.CustomListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must supply the frmMyTripSearch container, because onSearchFlightDate swaps this
 * fragment out of it through getFragmentManager.
 */
public class MyTripSearchFlight1 extends RootFragment {

    private ArrayAdapter<String> autoCompleteadapter;
    private View rootView;
    private FragmentActivity activity;
    @BindView(R.id.txtMakeSearchBy)
    TextView txtMakeSearchBy;
    @BindView(R.id.txtFlight)
    TextView txtFlight;
    @BindView(R.id.txtCity)
    TextView txtCity;
    @BindView(R.id.txtAirline)
    TextView txtAirline;
    @BindView(R.id.label)
    TextView label;
    @BindView(R.id.lblFlightNo)
    TextView lblFlightNo;
    @BindView(R.id.lblFlightType)
    TextView lblFlightType;
    @BindView(R.id.lblDestination)
    TextView lblDestination;
    @BindView(R.id.lblAirline)
    TextView lblAirline;
    private String[] suggestion;
    private AutoCompleteTextView txtFlightNoOrCity;
    private ArrayList<HashMap<String, Object>> myFlightList;
    private CustomListView listSuggesstion;
    private LinearLayout layoutSuggestion;
    private LinearLayout layoutDateSuggestion;
    private LinearLayout layoutSearchFlight;
    private LinearLayout layoutMyTrip;
    private View footer;
    private ImageView btnCross;
    private ImageView imgFlightCorrect;
    /**
     * Holds the pending debounced suggestion request. It is replaced on each edit, and the
     * previous one is removed from handler first, so at most one request waits at a time.
     */
    private Runnable workRunnable;
    private SmartAlertDataHndler smartAlertDataHandler;
    private RelativeLayout loadingBar;
    private String[] tmp;
    private TextView title;
    private TextView lblMyTrip;
    /**
     * Display-formatted copies of the entries in dateList, kept in the same order; it is emptied
     * whenever the selection is cleared.
     */
    private String[] formattedDateArray;
    /**
     * flightNo, flow and place describe the flight picked from the results list. They are read in
     * LoadDataForSearchedFlight and forwarded to the date screen; ClearFlightData resets only
     * flightNo and flow.
     */
    private String flightNo = "";
    private String DATE_OF_FLIGHT = "";
    private String place = "";
    private Handler handler = new Handler();
    /**
     * Holds the query of the latest flight search. Request tags are built from it and compared
     * against it, so a response or error for an older query no longer matches and is dropped.
     */
    private String inputText = "";
    private int alertCount = 0;
    /**
     * Written by the global layout listener in detectKeyboard. afterTextChanged posts suggestion
     * requests only while this is true.
     */
    private boolean iskeyboardShowing;
    private WSListenerImpl impl;
    String device_id;
    private ArrayList<String> dateList;
    /**
     * Kept so that a new no-result dialog can dismiss one that is still showing instead of
     * stacking on top of it.
     */
    private AlertDialog noResultDialog;
    private String flow = "";
    private SharedPreferences prefs;
    private String addorremove;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mytrip_searchflight1, container, false);
        ButterKnife.bind(this, rootView);
        footer = inflater.inflate(R.layout.addbutton, null);
        ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
        // isTablet is inherited from RootFragment; tablets lose the header image.
        if (isTablet) {
            imgHeader.setVisibility(View.GONE);
        }

        impl = new WSListenerImpl(getActivity());

        activity = getActivity();

        device_id = MyFirebaseInstanceIdService.getRegisteredToken();

        dateList = new ArrayList<String>();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        smartAlertDataHandler = new SmartAlertDataHndler(getActivity());
        inputText = "";

        // AddWidgets sets text on the ButterKnife-bound labels, so it must run after bind. It also
        // looks up txtFlightNoOrCity, which the width and adapter setup below dereference.
        AddWidgets(rootView);

        // The drop-down width is set to the full screen width in pixels, so suggestions span the
        // screen rather than only the width of the text box.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        txtFlightNoOrCity.setDropDownWidth(width);

        // Starts with an empty adapter; onSuggestionReceived swaps in a fresh adapter for every
        // response.
        suggestion = new String[]{};
        autoCompleteadapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, suggestion);
        txtFlightNoOrCity.setAdapter(autoCompleteadapter);

        rootView.setFocusable(true);

        return rootView;
    }

    /**
     * Init all widget UI
     *
     * @param view
     */
    private void AddWidgets(View view) {
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(getString(R.string.MyFlights));

        lblMyTrip = (TextView) view.findViewById(R.id.lblMyTrip);
        lblMyTrip.setText(local.getNameLocalized("Search for your upcoming trip"));

        txtMakeSearchBy.setText(local.getNameLocalized("Make your search by:"));
        txtFlight.setText(local.getNameLocalized("Flight"));
        txtCity.setText(local.getNameLocalized("City"));
        txtAirline.setText(local.getNameLocalized("Airline"));
        label.setText(local.getNameLocalized("You will receive updates on your scheduled trips closer to your flight date, for flights up to 12 months away"));
        lblFlightNo.setText(local.getNameLocalized("Flight No."));
        lblFlightType.setText(local.getNameLocalized("Flight Type"));
        lblDestination.setText(local.getNameLocalized("Airport"));
        lblAirline.setText(local.getNameLocalized("Airline"));


        layoutSearchFlight = (LinearLayout) view.findViewById(R.id.layoutSearchFlight);

        layoutMyTrip = (LinearLayout) view.findViewById(R.id.layoutMyTrip);

        layoutSuggestion = (LinearLayout) view.findViewById(R.id.layoutSuggestion);
        // The results list stays hidden, and the date-suggestion area shown, until a flight search
        // returns at least one result.
        layoutSuggestion.setVisibility(View.GONE);

        layoutDateSuggestion = (LinearLayout) view.findViewById(R.id.layoutDateSuggestion);
        layoutDateSuggestion.setVisibility(View.VISIBLE);


        listSuggesstion = (CustomListView) view.findViewById(R.id.listSuggesstion);
        listSuggesstion.setChildId(R.id.listSuggesstion);
        loadingBar = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        loadingBar.setVisibility(View.GONE);
        imgFlightCorrect = (ImageView) view.findViewById(R.id.imgFlightCorrect);
        imgFlightCorrect.setVisibility(View.GONE);

        txtFlightNoOrCity = (AutoCompleteTextView) view.findViewById(R.id.txtFlightNoOrCity);
        txtFlightNoOrCity.setHint(local.getNameLocalized("Enter your Flight, City or Airline here"));
        txtFlightNoOrCity.addTextChangedListener(new FlightSearchTextWatcher());
        txtFlightNoOrCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("NayChi", "txtFlightNoOrCity focus >> " + txtFlightNoOrCity.isFocused());
                // Reopens the last suggestions when the box regains focus while holding text. An
                // empty or unfocused box always has its drop-down dismissed.
                if (v.hasFocus() && txtFlightNoOrCity.getText().length() != 0) {
                    txtFlightNoOrCity.showDropDown();
                } else {
                    txtFlightNoOrCity.dismissDropDown();
                }
            }
        });

        btnCross = (ImageView) view.findViewById(R.id.btnCross);
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and resetting happen only when the box holds text. The results list is
                // hidden and the keyboard closed in either case.
                if (txtFlightNoOrCity != null
                        && !txtFlightNoOrCity.getText().toString()
                        .equalsIgnoreCase("")) {
                    txtFlightNoOrCity.getText().clear();
                    btnCross.setVisibility(View.GONE);
                    ClearFlightData();
                    // 0 is View.VISIBLE, so this hides the loader only if it is currently shown.
                    if (loadingBar.getVisibility() == 0) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                layoutSuggestion.setVisibility(View.GONE);
                hideKeyboard(v);
            }
        });
        btnCross.setVisibility(View.GONE);


        // A touch on the form closes the keyboard. Returning false leaves the event to normal
        // handling, so taps and scrolling still work.
        layoutSearchFlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // The same applies to the results list: returning false keeps item clicks and scrolling
        // working after the keyboard is hidden.
        listSuggesstion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        detectKeyboard(view);
    }

    private void detectKeyboard(View rootView) {
        final View activityRootView = rootView.findViewById(R.id.layoutMyTrip);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Compares the full root height with the visible window frame. For
                        // example, a 1920-pixel root with a 1100-pixel visible frame gives 820,
                        // read as keyboard open; a 1860-pixel frame gives 60, read as closed.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 100) {
                            Log.d("NangNayChi", "Keyboard showing ###");
                            iskeyboardShowing = true;
                        } else {
                            Log.d("NangNayChi", "Keyboard not show ###");
                            iskeyboardShowing = false;

                            // When the keyboard closes, focus moves from the box to layoutMyTrip,
                            // which fires onFocusChange and dismisses any open drop-down.
                            if (txtFlightNoOrCity.isFocused()) {
                                txtFlightNoOrCity.clearFocus();
                            }

                            layoutMyTrip.requestFocus();
                        }
                    }
                });
    }


    /**
     * hide keyboard method
     *
     * @param v
     */
    public void hideKeyboard(View v) {
        // Does nothing when no view in the activity has focus, since the window token is taken
        // from the focused view.
        if (getActivity().getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            v.clearFocus();
            txtFlightNoOrCity.clearFocus();
        }
    }

    private void ClearFlightData() {
        // Resets the chosen flight and its dates so a new search starts with no selection. place
        // is left as is and is overwritten only when a result is picked.
        formattedDateArray = new String[]{};
        dateList.clear();
        flightNo = "";
        flow = "";
        layoutSuggestion.setVisibility(View.GONE);
        layoutDateSuggestion.setVisibility(View.VISIBLE);
        if (formattedDateArray.length == 0) {
            imgFlightCorrect.setVisibility(View.GONE);
        }
    }


    /**
     * sending parameter to search-all-flight api
     *
     * @param str
     */
    private final void callFlightSuggestionList(String str) {
        // The tag embeds the raw query after "search-all-flight/#". onSearchAllFlight and
        // showErrorDialog accept only tags that match the current inputText, so a slower earlier
        // search cannot overwrite a newer one. The URL carries the trimmed, encoded text, while
        // the tag keeps the untrimmed text.
        loadingBar.setVisibility(View.VISIBLE);
        inputText = str;

        //flury analytics
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("value ", inputText);
        FlurryHelper.sendFlurryEvent("My Trips search searched", map);

        WSHelper helper = new WSHelper("search-all-flight/#" + inputText);
        helper.getSearchAllFlight(impl, false, Helpers.encodedURL(str.trim()));
        // The selection is cleared after the request is issued, which hides the previous results
        // until the new response arrives.
        ClearFlightData();
    }

    /**
     * Requests the available dates for the selected flight
     *
     * @param jo
     */
    private void LoadDataForSearchedFlight(JSONObject jo, String fromDate, String toDate) {
        // A null result object does nothing, so no date request is sent.
        if (jo != null) {
            try {
                // getString throws when a key is missing. In that case the fields assigned before
                // the failing key keep their new values, no date request is sent, and the loader
                // is left as it was.
                flow = jo.getString("flow");
                flightNo = jo.getString("flightno");
                place = jo.getString("place");
                // The fields are stored before the request because onSearchFlightDate reads them
                // to build the date screen's arguments.
                WSHelper helper = new WSHelper("SearchFlightDate");
                helper.getSearchFlightDate(impl, true, flightNo, flow, fromDate, toDate);

                //flurry analytics
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("flightno", flightNo);
                FlurryHelper.sendFlurryEvent("My Trips search cell click", map);

                txtFlightNoOrCity.clearFocus();
                layoutMyTrip.requestFocus();
                hideKeyboard(txtFlightNoOrCity);
                // Cancels any pending debounced suggestion request so that it cannot reopen the
                // drop-down after a flight has been chosen.
                handler.removeCallbacks(workRunnable);
                if (loadingBar.getVisibility() == 0) {
                    loadingBar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * show error dialog
     *
     * @param errorMessage
     */
    private void showErrorDialog(String errorMessage, String tag) {

        // A flight-search error is shown only when its tag belongs to the current query. An error
        // for an older query is dropped silently and leaves the loader to the newer request. Any
        // other tag hides the loader and shows the general alert.
        if (tag.contains("search-all-flight/")) {
            Log.d("NayChi", "showErrorDialog tag >> " + tag);
            if (tag.equals("search-all-flight/#" + inputText)) {
                Helpers.showErrorMessageWihBaseMsg(getActivity(), errorMessage, "");
                if (loadingBar.getVisibility() == 0) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (loadingBar.getVisibility() == 0) {
                loadingBar.setVisibility(View.GONE);
            }
            Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
        }
    }

    /**
     * Parsing api json to a list of flight objects sorted by key
     *
     * @param str
     * @return
     */
    public static ArrayList<JSONObject> getHashMapFromJSONObj(String str) {

        // Every exception is caught, and the list is filled only after all keys have been read.
        // Malformed JSON, or any value that is not an object, therefore yields an empty list
        // rather than a partial one.
        ArrayList<JSONObject> hashMapList = new ArrayList<JSONObject>();
        try {
            HashMap<String, JSONObject> jsonHashMap = new HashMap<String, JSONObject>();
            JSONObject jsonObject = new JSONObject(str);
            // Accepts either a payload wrapped under "results" or a bare object keyed by result
            // name.
            if (jsonObject.has("results")) {
                jsonObject = jsonObject.getJSONObject("results");
            }
            Iterator keys = jsonObject.keys();

            ArrayList<String> keysArray = new ArrayList<String>();

            while (keys.hasNext()) {
                String currentKey = (String) keys.next();
                String shortKey;
                // The shortened key serves only to order the results; the map and the key list
                // both use it, so lookups stay consistent.
                if (currentKey.contains("Arrival")) {
                    shortKey = currentKey.replace("Arrival", "Arr");
                } else if (currentKey.contains("Departure")) {
                    shortKey = currentKey.replace("Departure", "Dep");
                } else {
                    shortKey = currentKey;
                }
                keysArray.add(shortKey);
                JSONObject currentObj = jsonObject.getJSONObject(currentKey);
                Log.d("NayChi", "key " + shortKey);
                jsonHashMap.put(shortKey, currentObj);
            }

            sortByLenghtAndAlpha(keysArray);

            for (int i = 0; i < keysArray.size(); i++) {
                hashMapList.add(jsonHashMap.get(keysArray.get(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMapList;
    }

    /**
     * Sorts keys by length, and keys of equal length alphabetically. For example, "Dep10", "Arr2"
     * and "Arr10" first become "Arr10", "Arr2", "Dep10", and the length pass then gives "Arr2",
     * "Arr10", "Dep10".
     */
    private static void sortByLenghtAndAlpha(ArrayList<String> keys) {

        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (!lhs.equals(rhs)) {
                    return (lhs.compareTo(rhs));
                }
                return 0;
            }
        });

        // Collections.sort is stable, so this second pass keeps the alphabetical order from the
        // first pass among keys of equal length.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {

                return lhs.length() - rhs.length();

            }
        });
    }


    /**
     * Holds the same list that backs the results adapter, so the clicked position indexes straight
     * into it.
     */
    private class OnItemClickListener implements AdapterView.OnItemClickListener {

        ArrayList<JSONObject> list;

        OnItemClickListener(ArrayList<JSONObject> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(txtFlightNoOrCity.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            JSONObject current = list.get(position);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String fromDate = "";
            Calendar startDate = Calendar.getInstance();
            try {
                // If the stored today value fails to parse, fromDate stays empty and the calendar
                // keeps the device's current time.
                startDate.setTime(sdf.parse(Prefs.getTodayDate()));
                fromDate = sdf.format(startDate.getTime());
                Log.d("NayChi", "fromDate = " + fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // endDate is the same Calendar object as startDate, so moving it also moves startDate.
            // fromDate was formatted beforehand, so it still holds today. For example, a today on
            // the 14th of a 30-day month gives a range from the 14th to the 30th.
            Calendar endDate = startDate;
            endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE));
            String toDate = sdf.format(endDate.getTime());
            Log.d("NayChi", "toDate = " + toDate);


            LoadDataForSearchedFlight(current, fromDate, toDate);
        }
    }

    private class FlightSearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The clear button follows whether the box has text, and the confirmation tick is
            // hidden on any edit.
            if (charSequence.length() > 0) {
                btnCross.setVisibility(View.VISIBLE);
                imgFlightCorrect.setVisibility(View.GONE);
            } else {
                btnCross.setVisibility(View.GONE);
                if (loadingBar.getVisibility() == 0) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * call suggession API
         *
         * @param str
         */
        private final void callSuggestionList(String str) {
            Log.d("NayChi", "call suggestion api " + str);
            WSHelper helper = new WSHelper("SUGGESTionFF");
            helper.getSuggestionFromSearchString(impl, str.trim(), "my_trips");

        }

        @Override
        public void afterTextChanged(final Editable editable) {

            if (iskeyboardShowing) {
                Log.d("NayChi", "afterTextChanged " + editable.toString());
                // Text inserted by picking a drop-down item is skipped, so choosing a suggestion
                // does not fire another suggestion request for that text.
                if (txtFlightNoOrCity.isPerformingCompletion()) {
                    return;
                }
                inputText = editable.toString();
                // Debounce: each edit cancels the previous pending request, so only a pause of 500
                // ms sends one. Typing "AB1" quickly therefore sends a single request for "AB1".
                handler.removeCallbacks(workRunnable);
                workRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The editable is read when the delay ends, so the request uses the text
                        // as it is then; blank or whitespace-only text sends nothing.
                        if (editable.toString().trim().length() == 0) {
                            return;
                        }
                        // Without a connection nothing is sent and the loader stays hidden.
                        if (Helpers.checkConnectionAndShowAlert(getActivity())) {
                            loadingBar.setVisibility(View.VISIBLE);
                            callSuggestionList(editable.toString());

                            //****** Adobe Analytics performance ******//
                            HashMap<String, Object> contextData = new HashMap<String, Object>();
                            contextData.put("s.evar23", editable.toString());
                            contextData.put("s.prop23", editable.toString());
                            Analytics.trackAction("s.event54", contextData);
                        }

                    }
                };
                handler.postDelayed(workRunnable, 500 /*delay*/);
            } else {
                // While the keyboard is hidden, edits such as the clear button's only cancel a
                // pending request and never start a search.
                handler.removeCallbacks(workRunnable);
            }

            // Emptying the box resets inputText, so a flight-search response still in flight no
            // longer matches its tag and is ignored.
            if (editable.toString().length() == 0) {
                inputText = "";
                if (loadingBar.getVisibility() == 0) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The list argument is stored, but the clicked text is read from the adapter through parent.
     */
    private class listSuggestionItemClick implements AdapterView.OnItemClickListener {

        private ArrayList<String> list;

        listSuggestionItemClick(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            txtFlightNoOrCity.dismissDropDown();
            hideKeyboard(view);

            String currentSuggestion = (String) parent.getItemAtPosition(position);
            Log.d("NayChi", "Click suggestion >> " + currentSuggestion);
            // Sends the full flight search for the exact suggestion text the user picked.
            callFlightSuggestionList(currentSuggestion);
        }
    }

    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onSuggestionReceived(String result) {
            super.onSuggestionReceived(result);

            ArrayList<String> adapterArray = new ArrayList<>();

            try {
                Log.d("NayChi", "onSuggestionReceived >> " + result);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String id = json.getString("id");
                    // Keeps only results whose id starts with one of these three prefixes; every
                    // other kind of suggestion is dropped.
                    if (id.startsWith("city") || id.startsWith("depflight") || id.startsWith("arrflight")) {
                        String suggestion = json.getString("suggestion");
                        adapterArray.add(suggestion);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, the entries parsed before the failure are still shown, and an
                // empty list is possible.
                e.printStackTrace();
            }

            autoCompleteadapter.clear();
            // A new adapter is built for each response. A threshold of 0 lets the drop-down open
            // without a minimum input length, and showDropDown opens it at once.
            autoCompleteadapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, adapterArray);
            txtFlightNoOrCity.setAdapter(autoCompleteadapter);
            txtFlightNoOrCity.setThreshold(0);
            txtFlightNoOrCity.showDropDown();
            // Each response installs a new item listener over the same array that backs the
            // adapter.
            txtFlightNoOrCity.setOnItemClickListener(new listSuggestionItemClick(adapterArray));


            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onSearchAllFlight(String strResult, String strTag) {
            super.onSearchAllFlight(strResult, strTag);


            // Drops responses whose tag no longer matches the current inputText, for example after
            // the user cleared the box or picked a newer suggestion.
            if (!strTag.equals("search-all-flight/#" + inputText)) {
                // response belongs to an outdated search, ignore it
                return;
            }

            Log.d("NayChi", "onSearchAllF11light >> " + strResult.toString());

            // Parsing runs on the callback's thread; only the view updates are posted to the UI
            // thread.
            final ArrayList<JSONObject> listFlightJSONObj = getHashMapFromJSONObj(strResult);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlightAllSearchAdapter adapter = new FlightAllSearchAdapter(getActivity(), listFlightJSONObj);
                    listSuggesstion.setAdapter(adapter);
                    Helpers.setListViewHeightBasedOnChildren(listSuggesstion, adapter.getCount(), 8);
                    listSuggesstion.setOnItemClickListener(new OnItemClickListener(listFlightJSONObj));
                    // A non-empty result swaps the date-suggestion area for the results list. An
                    // empty result shows the no-result dialog and leaves both areas as they were.
                    if (listFlightJSONObj.size() != 0) {
                        layoutSuggestion.setVisibility(View.VISIBLE);
                        layoutDateSuggestion.setVisibility(View.GONE);
                    }
                    if (listFlightJSONObj.size() == 0) {
                        noResultFoundDialog();
                    }
                }
            });

            loadingBar.setVisibility(View.GONE);
        }


        public void noResultFoundDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("belneVo")
                    .setMessage(getString(R.string.NoResultFound))
                    .setNegativeButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Dismisses a still-showing earlier dialog so that at most one no-result dialog is on
            // screen.
            if (noResultDialog != null && noResultDialog.isShowing()) {
                noResultDialog.dismiss();
                noResultDialog = null;
            }

            noResultDialog = builder.create();
            noResultDialog.show();
        }

        private ArrayList<JSONObject> sortSuggestionList(ArrayList<JSONObject> jsonObjList) {
            // Sorts the list in place and returns that same list, ordered by flightno while
            // ignoring case under the default locale. If a value cannot be read, it is compared as
            // empty text.
            Collections.sort(jsonObjList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    String lflight = "";
                    String rflight = "";

                    try {
                        lflight = lhs.getString("flightno").toString().toLowerCase(Locale.getDefault());
                        rflight = rhs.getString("flightno").toString().toLowerCase(Locale.getDefault());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!lflight.equals(rflight)) {
                        return lflight.compareTo(rflight);
                    }
                    return 0;
                }
            });
            return jsonObjList;
        }

        @Override
        public void onSearchFlightDate(String result) {
            super.onSearchFlightDate(result);
            try {
                Log.d("NangNayChi", "onSearchFlightDate >> " + result.toString());
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // Raw dates are kept in response order for the next screen; the formatted copies
                // use dd MMMM yyyy.
                dateList = new ArrayList<String>();
                formattedDateArray = new String[jsonArray.length()];
                for (int i = 0; i < formattedDateArray.length; i++) {
                    String str = jsonArray.getString(i);
                    dateList.add(str);
                    formattedDateArray[i] = Helpers.phyoFormateDateFromstring(
                            "yyyy-MM-dd", "dd MMMM yyyy", jsonArray.getString(i));
                }

                // Passes the raw date strings, with flow, flightno and place, to the date screen.
                // It replaces this fragment in frmMyTripSearch, and the back-stack entry lets Back
                // return here.
                MyTripsDateChooseFragment fragment = new MyTripsDateChooseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DateArray", dateList);
                bundle.putString("flow", flow);
                bundle.putString("flightno", flightNo);
                bundle.putString("place", place);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.frmMyTripSearch, fragment);
                ft.addToBackStack(null);
                ft.commit();
                Log.d("NangNayChi", "onSearchFlightDate date size >> " + formattedDateArray.length);

            } catch (JSONException e) {
                // A malformed date response leaves the user on this screen without any message.
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String strMsg, String strCode, String strDetailedError, String strTag) {
            // Both error callbacks go through showErrorDialog, so the same tag filtering applies
            // to each.
            showErrorDialog(strMsg, strTag);
        }

        @Override
        public void onWSError(String errMsg, String strTag) {
            showErrorDialog(errMsg, strTag);
        }


    }
}
