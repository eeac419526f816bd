/*
 * Lists flight numbers from flightno.json, each labelled as an arrival or a departure, and on a
 * tap passes the choice back through static fields on Main. onCreateView reads an optional "flow"
 * argument and wires up the list. It then calls onListFligtNoReceived directly with the file text,
 * which builds mItems and installs the adapter. The tap handler logs an analytics event, copies
 * the labelled flight number into Main.SEARCH_STRING, derives Main.FLOW from that label and pops
 * the back stack.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.evveria.helpers.Prefs;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByFlightNo extends RootFragment {
	TextView txtTitle;
	IndexableListView lstFlightNo;
	/**
	 * Each map holds the raw flow value and a flightno string that already carries its Arrival or
	 * Departure suffix.
	 */
	ArrayList<HashMap<String, Object>> mItems;
	SearchByFlightNoAdapter adapter;

	WSCallBackimpl impl;
	String flow;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_searchbyflightno,
				container, false);
		// Arguments are optional; when none were supplied, flow stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			flow = bundle.getString("flow");
		}
		// Must precede the callback, which calls setAdapter on the list view found in addWidget.
		addWidget(v);
		impl = new WSCallBackimpl(getActivity());
		impl.onListFligtNoReceived(FileReadWriteHelper.getInstance()
				.readAutoUpdateFile("flightno.json"));
		return v;
	}

	public void addWidget(View v) {
		txtTitle = (TextView) v.findViewById(R.id.lblTopbar);
		txtTitle.setText(getString(R.string.SearchByFlightNumber));

		lstFlightNo = (IndexableListView) v.findViewById(R.id.lstflightno);
		lstFlightNo.setOnItemClickListener(new OnFlightNumberSelected());
	}
	
	private void setAdapter(final String flightno){
		

		/** Compares items by the value under the given key **/
		Comparator<HashMap<String, Object>> messageGroupComparator = new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> groupItem1, HashMap<String, Object> groupItem2) {
				if (!groupItem1.get(flightno).toString().equals(groupItem2.get(flightno).toString())) {
					return ((groupItem1.get(flightno).toString().compareTo(groupItem2.get(flightno).toString())));
				} else {
					return 0;
				}
			}
		};
	}

	private class OnFlightNumberSelected implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			HashMap<String, String> hshFlightSearch = new HashMap<String, String>();
			hshFlightSearch.put("value", mItems.get(position)
					.get("flightno").toString());
			FlurryHelper.sendFlurryEvent("Flight List by Flightno Click",
					hshFlightSearch);

			// The stored string keeps its label, e.g. "AB123 - Arrival", and FLOW is recovered
			// from that text: "1" for it and "2" for "AB123 - Departure".
			Main.SEARCH_STRING = mItems.get(position).get("flightno")
					.toString();
			if (Main.SEARCH_STRING.contains("Arrival")) {
				Main.FLOW = "1";
			} else {
				Main.FLOW = "2";
			}
			getFragmentManager().popBackStack();
		}
	}

	private class WSCallBackimpl extends WSListener {

		public WSCallBackimpl(Context context) {
			super(context);
		}

		@Override
		public void onListAirLineNameReceived(String result) {
			super.onFlightByAirlineReceived(result);
			Log.e("airlinelist", result);
		
		}

		@Override
		public void onListFligtNoReceived(String result) {
			super.onListFligtNoReceived(result);
			Log.e("Received", result);

			mItems = new ArrayList<>();
			// An entry missing flow or flightno throws JSONException and stops the loop; flights
			// parsed before it are still shown.
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					HashMap<String, Object> map = new HashMap<>();

					String flow = jsonObject.getString("flow");
					map.put("flow", flow);
					// Only a flow of exactly "1" is labelled Arrival. Any other value, not just
					// "2", becomes Departure and so yields FLOW "2" when tapped.
					if (flow.equals("1")) {
						map.put("flightno",
								jsonObject.getString("flightno") + " - Arrival");
					} else {
						map.put("flightno", jsonObject.getString("flightno")
								+ " - Departure");
					}

					mItems.add(map);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Prints the count and the first label, or null for an empty list, so it never calls
			// get(0) on an empty list.
			Log.e("item size", mItems.size() + "data"
					+ (mItems.isEmpty() ? null : mItems.get(0).get("flightno")));

			adapter = new SearchByFlightNoAdapter(getActivity(), mItems,
					"flightno", 0);
			lstFlightNo.setAdapter(adapter);

			// Same rule as the airline and city lists: only a stored LOCAL of "zh" disables fast
			// scroll, and an unset value counts as "en".
			String lang = Prefs.getPrefs().getString("LOCAL", "en");
			if (lang.equals("zh")) {
				lstFlightNo.setFastScrollEnabled(false);
			} else {
				lstFlightNo.setFastScrollEnabled(true);
			}
		}

	}
}
