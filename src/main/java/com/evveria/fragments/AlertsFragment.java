/*
 * Shows the stored travel advisories as a list, or a localized no-alerts message when there are
 * none. onCreateView sets the localized labels and then calls refresh, which parses the advisory
 * JSON from Prefs, turns each active entry into a row map and gives AlerrtsListAdapter a fresh
 * list.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.adapter.AlerrtsListAdapter;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Alerts tab: the active travel advisories that Main keeps from the advisory service, newest
 * first.
 */
public class AlertsFragment extends RootFragment {
    private ListView lstAlerts;
    private TextView txtNoAlerts;
    private LocalizationHelper local;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evveria_alerts, container, false);
        local = new LocalizationHelper(getActivity());
        ((TextView) view.findViewById(R.id.lblTopbar)).setText(local.getNameLocalized("Alerts"));
        lstAlerts = (ListView) view.findViewById(R.id.lstAlerts);
        txtNoAlerts = (TextView) view.findViewById(R.id.txtNoAlerts);
        txtNoAlerts.setText(local.getNameLocalized("You have no alerts."));
        refresh(false, false);
        return view;
    }

    /** Rebuilds the list from the stored advisories. */
    public void refresh(boolean showLoading, boolean fromTab) {
        // refresh can be called before onCreateView has bound the views, and it does nothing then.
        if (lstAlerts == null)
            return;
        ArrayList<HashMap<String, Object>> items = advisories();
        lstAlerts.setAdapter(new AlerrtsListAdapter(this, items, local));
        // These two lines keep exactly one of the message and the list visible.
        txtNoAlerts.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        lstAlerts.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Rows for AlerrtsListAdapter's advisory type ("msg"), from {results:[{msg,msg_zh,active,timestamp}]}. */
    private ArrayList<HashMap<String, Object>> advisories() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(Prefs.getTravelAdvisory()).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject adv = results.getJSONObject(i);
                // An entry without an active field counts as active, so only an explicit false is
                // skipped.
                if (!adv.optBoolean("active", true))
                    continue;
                // English locales, or a missing or empty msg_zh, use msg. For example,
                // {"msg":"Delay","msg_zh":""} shows "Delay" in every locale.
                String msg = LocalizationHelper.isEnglish() || adv.optString("msg_zh").isEmpty() ? adv.optString("msg") : adv.optString("msg_zh");
                HashMap<String, Object> row = new HashMap<>();
                row.put("msg", msg);
                row.put("name", local.getNameLocalized("Travel Advisory"));
                row.put("description", msg);
                // A missing timestamp gives an empty string.
                row.put("time", adv.optString("timestamp"));
                items.add(row);
            }
        } catch (JSONException e) {
            // no advisory stored yet
        }
        // A parse failure partway through the loop leaves the rows built before it, so a bad third
        // entry still returns the first two.
        return items;
    }
}
