/*
 * Builds the notifications screen. onCreateView inflates the layout, sets the toolbar and calls
 * refresh. refresh reads the stored flights JSON from Prefs and keeps only the flights for which
 * SmartAlertDataHndler counts at least one alert. Those flights become child rows under a single
 * group. Every refresh replaces the adapter, and the empty-state text shows only when that group
 * ends up with no rows.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.adapters.SmartAlertAdapter;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SmartAlertDataHndler;
import com.belnevo.model.ChildItem;
import com.belnevo.model.GroupItem;
import com.belnevo.views.AnimatedExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's notifications: the flights of My Trips with the alerts received for them (SmartAlertDataHndler),
 * grouped under one heading; "no notifications" when there are none.
 */
public class AlertsFragment extends RootFragment {

    /**
     * Null until onCreateView finds it; refresh checks this field so that calls made before the
     * view exists do nothing.
     */
    private AnimatedExpandableListView alertList;
    private TextView txtNoAlert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);
        setCustomToolbar(view, local.getNameLocalized("Notifications"), ContextCompat.getColor(getContext(), R.color.white));
        alertList = view.findViewById(R.id.alertList);
        txtNoAlert = view.findViewById(R.id.txtNoAlert);
        // The first fill is not animated and opens every group, so the flight rows are visible at
        // once.
        refresh(false, true);
        return view;
    }

    /** Rebuilds the list from the stored flights and alerts; expandAll opens every group. */
    public void refresh(boolean animate, boolean expandAll) {
        // Returns early for calls that arrive before onCreateView has looked up the list view.
        if (alertList == null) {
            return;
        }
        GroupItem flights = new GroupItem(local.getNameLocalized("Flight Alerts"));
        SmartAlertDataHndler alerts = new SmartAlertDataHndler(getActivity());
        try {
            // If nothing is stored, or the text is not a JSON object, the constructor throws and
            // the group stays empty. A missing "results" array gives null, which the loop
            // condition stops on.
            JSONArray results = new JSONObject(Prefs.getMyFlight()).optJSONArray("results");
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject flight = results.getJSONObject(i);
                String flightNo = flight.optString("flightno");
                // The count is looked up by flight number, scheduled date and flow together, so
                // the same number on another date or in the other direction is counted on its own.
                int count = alerts.getalertCount(flightNo, flight.optString("scheduled_date"), flight.optString("flow"));
                if (count <= 0) {
                    continue;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", flightNo);
                map.put("description", flight.optString("status"));
                // Uses the plain status when the record has no "status_zh".
                map.put("description_zh", flight.optString("status_zh", flight.optString("status")));
                map.put("time", flight.optString("display_date") + " " + flight.optString("display_time"));
                flights.getItems().add(new ChildItem(map));
            }
        } catch (JSONException e) {
            // no flights stored yet
        }
        ArrayList<GroupItem> groups = new ArrayList<>();
        // An empty group is left out, so groups.isEmpty() alone decides whether the "no
        // notifications" text shows.
        if (!flights.getItems().isEmpty()) {
            groups.add(flights);
        }
        txtNoAlert.setText(local.getNameLocalized("You have no notifications."));
        txtNoAlert.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        alertList.setAdapter(new SmartAlertAdapter(this, getActivity(), groups));
        if (expandAll) {
            for (int i = 0; i < groups.size(); i++) {
                if (animate) {
                    alertList.expandGroupWithAnimation(i);
                } else {
                    alertList.expandGroup(i);
                }
            }
        }
    }
}
