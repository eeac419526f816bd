/*
 * Shows an alphabetised list of airlines read from a locally cached JSON file. Tapping an airline
 * publishes its transfer-counter locations and budget message to static fields on Main, then pops
 * back. onCreateView sets up the list and header, reads the cached file and passes its text to a
 * WSListener subclass, whose onTransitCounterReceived hands it to addAirlineandTransit. That
 * method parses each airline into parallel lists, sorts them together by English name, packs each
 * row into a HashMap and installs a SearchFlightNoAdapter. OnListClicked reads the same map keys
 * back, so the keys written in one place must match the keys read in the other.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.SearchFlightNoAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.model.TransitCounterLocation;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirlineListFragment extends RootFragment {

    IndexableListView mListView;

    SearchFlightNoAdapter adapter;

    TextView txttitle;

    /**
     * One HashMap per airline row, rebuilt from scratch on each parse; the adapter and the click
     * handler both read rows by string key.
     */
    private ArrayList<HashMap<String, Object>> mItems;

    View listHeader;

    SharedPreferences prefs;

    CallBackImpl callback;

    Context context;

    /**
     * Name of the cached file handed to FileReadWriteHelper.readAutoUpdateFile when the view is
     * created.
     */
    String FILE_AIRLINELIST = "airline_transit_counter.json";

    JSONObject object_j;

    WSHelper wshelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.airlinelist, container, false);
        context = getActivity().getApplicationContext();
        mListView = (IndexableListView) view.findViewById(R.id.airLineList);
        listHeader = Helpers.createHeaderImageView(context, R.drawable.header_generic, 0);
        // Measuring with zero-size UNSPECIFIED specs lets the header work out its own natural size
        // before it is attached to the list.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        listHeader.measure(widthSpec, heightSpec);

        // The header is added only on phones and marked non-selectable. It still occupies list
        // position 0, which OnListClicked subtracts back out.
        if (!isTablet)
            mListView.addHeaderView(listHeader, null, false);

        // The fast-scroll index is enabled only when the current locale is "en", compared
        // case-insensitively; any other locale turns it off.
        if (local.getLocal().equalsIgnoreCase("en"))
            mListView.setFastScrollEnabled(true);
        else
            mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(new OnListClicked());
        txttitle = (TextView) view.findViewById(R.id.lblTopbar);
        txttitle.setText(R.string.AirlineListing);

        // the airline list comes from the locally cached auto-update file
        callback = new CallBackImpl(getActivity());
        String strFileValue = FileReadWriteHelper.readAutoUpdateFile(FILE_AIRLINELIST);
        // Calling the listener directly reuses the path a received response would take: the
        // WSListener base handler runs first, then the list is filled synchronously before the
        // view is returned.
        callback.onTransitCounterReceived(strFileValue);

        return view;
    }



    private class OnBackClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Connects the WSListener callback to this fragment's list-building code.
     */
    private class CallBackImpl extends WSListener {
        public CallBackImpl(Context context) {
            super(context);
        }

        @Override
        public void onTransitCounterReceived(String json) {
            // The superclass handler runs before the list is rebuilt, so whatever the base class
            // does with the JSON happens first.
            super.onTransitCounterReceived(json);
            addAirlineandTransit(json);
        }


    }

    /**
     * Expects a JSON array of airlines, each with name, code, name_zh, a transfer_counters array
     * (name, id_for_app, x, y) and a budget_counter array (desc, desc_zh). Any missing key makes
     * getString or getJSONArray throw. Rows are only added to mItems in the final loop, so any
     * parse failure leaves the list empty rather than partly filled.
     */
    private void addAirlineandTransit(String json) {
        try {
            mItems = new ArrayList<HashMap<String, Object>>();
            JSONArray obja = new JSONArray(json);
            // Nine parallel lists hold one entry per airline at the same index. Every swap in the
            // sort below must move all nine, or rows would mix data from different airlines.
            ArrayList<String> airlinenames = new ArrayList<String>();
            ArrayList<String> airlinecode = new ArrayList<String>();
            ArrayList<String> airlinenames_zh = new ArrayList<String>();

            ArrayList<String[]> counterpoint = new ArrayList<String[]>();

            ArrayList<String[]> maps = new ArrayList<String[]>();

            ArrayList<String[]> xs = new ArrayList<String[]>();
            ArrayList<String[]> ys = new ArrayList<String[]>();

            ArrayList<String> budgetMsg = new ArrayList<String>();
            ArrayList<String> budgetMsg_zh = new ArrayList<String>();

            for (int i = 0; i < obja.length(); i++) {
                JSONObject obj = obja.getJSONObject(i);
                String name = obj.getString("name");
                String code = obj.getString("code");
                String name_zh = obj.getString("name_zh");

                JSONArray jsonTeatmenthours = obj.getJSONArray("transfer_counters");
                // The four arrays share one length, so index j in each describes the same counter.
                // An empty transfer_counters gives zero-length arrays, and the airline is still
                // listed.
                String[] transit = new String[jsonTeatmenthours.length()];
                String[] map = new String[jsonTeatmenthours.length()];
                String[] x = new String[jsonTeatmenthours.length()];
                String[] y = new String[jsonTeatmenthours.length()];

                for (int j = 0; j < jsonTeatmenthours.length(); j++) {
                    transit[j] = jsonTeatmenthours.getJSONObject(j)
                            .getString("name");
                    map[j] = jsonTeatmenthours.getJSONObject(j).getString(
                            "id_for_app");
                    x[j] = jsonTeatmenthours.getJSONObject(j).getString("x");
                    y[j] = jsonTeatmenthours.getJSONObject(j).getString("y");
                }

                JSONArray jsonBudgetCounter = obj.getJSONArray("budget_counter");
                String budgetMessage = "";
                String budgetMessage_zh = "";
                // Only the first budget_counter entry is used; an empty array leaves both messages
                // blank.
                if (jsonBudgetCounter.length() > 0) {
                    budgetMessage = jsonBudgetCounter.getJSONObject(0).getString("desc");
                    budgetMessage_zh = jsonBudgetCounter.getJSONObject(0).getString("desc_zh");

                }

                Log.e("test", "Airline" + name + "size" + transit.length);
                airlinenames_zh.add(name_zh);
                budgetMsg.add(budgetMessage);
                budgetMsg_zh.add(budgetMessage_zh);
                airlinenames.add(name);
                airlinecode.add(code);
                counterpoint.add(transit);
                maps.add(map);
                xs.add(x);
                ys.add(y);
            }

            // sort all parallel lists together by airline name
            for (int i = 0; i < airlinenames.size(); i++) {
                for (int j = i + 1; j < airlinenames.size(); j++) {
                    // Exchange sort on the full English name, ignoring case, so Chinese names
                    // follow English order. Example with names C, a, B: at i=0, C vs a swaps,
                    // giving a, C, B; a vs B does not swap. At i=1, C vs B swaps, giving a, B, C.
                    if (airlinenames.get(i).substring(0)
                            .compareToIgnoreCase(airlinenames.get(j).substring(0)) > 0) {
                        String tempName = airlinenames.get(i);
                        airlinenames.set(i, airlinenames.get(j));
                        airlinenames.set(j, tempName);

                        String tempName1 = airlinenames_zh.get(i);
                        airlinenames_zh.set(i, airlinenames_zh.get(j));
                        airlinenames_zh.set(j, tempName1);

                        String tempCode = airlinecode.get(i);
                        airlinecode.set(i, airlinecode.get(j));
                        airlinecode.set(j, tempCode);

                        String tempBudget = budgetMsg.get(i);
                        budgetMsg.set(i, budgetMsg.get(j));
                        budgetMsg.set(j, tempBudget);

                        String tempBudget_zh = budgetMsg_zh.get(i);
                        budgetMsg_zh.set(i, budgetMsg_zh.get(j));
                        budgetMsg_zh.set(j, tempBudget_zh);

                        String[] transit = counterpoint.get(i);
                        counterpoint.set(i, counterpoint.get(j));
                        counterpoint.set(j, transit);

                        String[] map = maps.get(i);
                        maps.set(i, maps.get(j));
                        maps.set(j, map);

                        String[] x = xs.get(i);
                        xs.set(i, xs.get(j));
                        xs.set(j, x);

                        String[] y = ys.get(i);
                        ys.set(i, ys.get(j));
                        ys.set(j, y);
                    }
                }
            }

            // These keys are the contract with OnListClicked and the adapter; renaming any of them
            // requires changing the readers too.
            for (int i = 0; i < airlinenames.size(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("airline", airlinenames.get(i));
                item.put("airline_zh", airlinenames_zh.get(i));
                item.put("airlinecode", airlinecode.get(i));
                item.put("transit", counterpoint.get(i));
                item.put("maps", maps.get(i));
                item.put("xs", xs.get(i));
                item.put("ys", ys.get(i));
                item.put("BudgetMsg", budgetMsg.get(i));
                item.put("BudgetMsg_zh", budgetMsg_zh.get(i));
                mItems.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException, then showing an empty list. The adapter is given
        // "airline" as its key name, the same key each row stores its English name under.
        adapter = new SearchFlightNoAdapter(getActivity(), mItems, "airline", 0);
        mListView.setAdapter(adapter);

    }

    /**
     * Turns a tapped row into the airline name, budget message and counter locations stored on
     * Main, then returns to the previous screen.
     */
    private class OnListClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // on phones the list has a header view at position 0
            int headerOffset = (!isTablet) ? 1 : 0;
            // Example: on a phone, tapping the first airline gives position 1, which maps to row
            // 0; on a tablet the position maps directly.
            HashMap<String, Object> item = adapter.getList().get(position - headerOffset);
            local.getKeyLocalized("airline");
            // Only a stored "LOCAL" value exactly equal to "zh" selects the Chinese name and
            // message. Anything else, including a missing value, which defaults to "en", selects
            // English.
            if (Prefs.getPrefs().getString("LOCAL", "en").equals("zh")) {
                Main.BudgetMessage = item.get("BudgetMsg_zh").toString();
                Main.AirlineName = item.get("airline_zh").toString();
            } else {
                Main.BudgetMessage = item.get("BudgetMsg").toString();
                Main.AirlineName = item.get("airline").toString();

            }
            String[] transit = (String[]) item.get("transit");

            String[] maps = (String[]) item.get("maps");

            String[] xs = (String[]) item.get("xs");
            String[] ys = (String[]) item.get("ys");

            ArrayList<TransitCounterLocation> transicounterlocations = new ArrayList<TransitCounterLocation>();
            // The four arrays were built with one shared length per airline, so index i is valid
            // in each of them.
            for (int i = 0; i < transit.length; i++) {
                TransitCounterLocation tcl = new TransitCounterLocation();
                tcl.setX(xs[i]);
                tcl.setY(ys[i]);
                tcl.setCheckinat(transit[i]);
                tcl.setMapname(maps[i]);
                transicounterlocations.add(tcl);
            }
            // The whole previous list on Main is replaced, not merged.
            Main.TransitCounter = transicounterlocations;

            HashMap<String, String> flurryParams = new HashMap<String, String>();
            // The Flurry event carries the airline code, not the displayed name.
            flurryParams.put("airline code", item.get("airlinecode").toString());
            FlurryHelper.sendFlurryEvent("Transit Airline Listing click", flurryParams);

            // The selection reaches the previous screen only through the Main static fields set
            // above.
            getFragmentManager().popBackStack();
        }
    }

    private void addCityorAirLineValue(String items, String name) {
        try {
            mItems = new ArrayList<HashMap<String, Object>>();
            JSONArray obja = new JSONArray(items);
            for (int i = 0; i < obja.length(); i++) {
                JSONObject obj = obja.optJSONObject(i);
                String key = obj.keys().next();
                String val = obj.optString(key);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put(name, val);
                item.put("key", key);
                mItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new SearchFlightNoAdapter(getActivity(), mItems, name, 0);
        mListView.setAdapter(adapter);
    }

}
