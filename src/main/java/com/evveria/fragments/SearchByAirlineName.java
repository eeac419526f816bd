/*
 * Shows airlines read from the locally stored airline.json and, on a tap, hands the chosen name
 * back before leaving the screen. onCreateView wires up the list, then passes the file text
 * straight to the WSListener subclass. That subclass parses it into mItems and installs the
 * adapter. The tap handler reads mItems by row, logs an analytics event, writes the name to the
 * static Main.SEARCH_STRING and pops the back stack.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.SearchByFlightNoAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByAirlineName extends Fragment {
	TextView txtTitle;
	WSHelper helperCityName;
	IndexableListView lstFlightNo;
	/**
	 * One map per airline with keys code, airlineName and airlineName_zh; the callback replaces
	 * the whole list each time it runs.
	 */
	ArrayList<HashMap<String, Object>> mItems;
	SearchByFlightNoAdapter adapter;
	private LocalizationHelper local;
	WSCallBackimpl impl;
	String flow;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_searchbyflightno,
				container, false);
		// Must run before the callback below, which calls setAdapter on lstFlightNo, and
		// lstFlightNo is only assigned in addWidget.
		addWidget(v);
		local = new LocalizationHelper(getActivity().getApplicationContext());

		impl = new WSCallBackimpl(getActivity());
		// The listener callback is called directly and synchronously with the file contents, so
		// the list is filled before the view is returned.
		impl.onListAirLineNameReceived(FileReadWriteHelper.getInstance()
				.readAutoUpdateFile("airline.json"));

		return v;
	}

	private void addWidget(View v) {
		txtTitle = (TextView) v.findViewById(R.id.lblTopbar);
		txtTitle.setText(getString(R.string.SearchByAirlineName));

		lstFlightNo = (IndexableListView) v.findViewById(R.id.lstflightno);
		lstFlightNo.setOnItemClickListener(new OnAirlineSearch());

	}

	private class OnAirlineSearch implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
			
			HashMap<String, String> hshFlightSearch = new HashMap<String, String>();
			// position indexes mItems directly, so the adapter rows must stay in mItems order;
			// analytics always gets the English name.
			hshFlightSearch.put("value", mItems.get(position)
					.get("airlineName").toString());
			FlurryHelper.sendFlurryEvent("Flight List by Airline click",
					hshFlightSearch);

			// The search string follows isEnglish: when it returns false the airlineName_zh value
			// is stored instead of airlineName.
			if (LocalizationHelper.isEnglish())
				Main.SEARCH_STRING = mItems.get(position).get("airlineName")
						.toString();
			else
				Main.SEARCH_STRING = mItems.get(position)
						.get("airlineName_zh").toString();

			getFragmentManager().popBackStack();
		}

	}

	private class WSCallBackimpl extends WSListener {

		public WSCallBackimpl(Context context) {
			super(context);
		}

		@Override
		public void onListAirLineNameReceived(String result) {
			super.onListAirLineNameReceived(result);
			Log.e("airline Name", result);

			mItems = new ArrayList<>();
			// Each entry needs code, name and name_zh strings. The first entry missing one throws,
			// parsing stops there, and the airlines read before it are still listed.
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int index = 0; index < jsonArray.length(); index++) {
					HashMap<String, Object> map = new HashMap<>();
					JSONObject jsonObject = jsonArray.getJSONObject(index);

					String code = jsonObject.getString("code");
					String airlineName = jsonObject.getString("name");
					String airlineName_zh = jsonObject.getString("name_zh");

					map.put("code", code);
					map.put("airlineName", airlineName);
					map.put("airlineName_zh", airlineName_zh);

					mItems.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter = new SearchByFlightNoAdapter(getActivity(), mItems,
					"airlineName", 0);
			lstFlightNo.setAdapter(adapter);
			// Fast scroll is decided by the stored LOCAL preference, with "en" used when it is
			// unset, not by isEnglish; only the exact value "zh" turns it off.
			String lang = Prefs.getPrefs().getString("LOCAL", "en");
			if (lang.equals("zh")) {
				lstFlightNo.setFastScrollEnabled(false);
			} else {
				lstFlightNo.setFastScrollEnabled(true);
			}
		}
	}

}
