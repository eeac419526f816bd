/*
 * Lists city names parsed from the locally stored city.json and, when one is tapped, keeps its
 * name as the search text and closes the screen. onCreateView locates the list, then hands the
 * file text directly to the WSListener subclass, which builds mItems and sets the adapter. The
 * click handler looks up the tapped row in mItems, sends an analytics event and stores the English
 * or Chinese name in Main.SEARCH_STRING.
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

public class SearchByCityName extends Fragment {
	TextView txtTitle;
	WSHelper helperCityName;
	IndexableListView lstFlightNo;
	/**
	 * Holds one map per city under code, cityName and cityName_zh, rebuilt from scratch on every
	 * callback.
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
		// Has to come before the callback, because the callback sets the adapter on the list view
		// that addWidget looks up.
		addWidget(v);
		local = new LocalizationHelper(getActivity().getApplicationContext());

		impl = new WSCallBackimpl(getActivity());
		// No web request happens here; the callback is run in place on the file text, so the list
		// is populated synchronously.
		impl.onListCityNameReceived(FileReadWriteHelper.getInstance()
				.readAutoUpdateFile("city.json"));
		return v;
	}

	private void addWidget(View v) {
		txtTitle = (TextView) v.findViewById(R.id.lblTopbar);
		txtTitle.setText(getString(R.string.CityName));

		lstFlightNo = (IndexableListView) v.findViewById(R.id.lstflightno);
		lstFlightNo.setOnItemClickListener(new OnCityNameSearch());
	}

	private class OnCityNameSearch implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			HashMap<String, String> hshFlightSearch = new HashMap<String, String>();
			// The row position is used as an index into mItems, which relies on the adapter
			// showing items in the same order; the event value is the English name in every
			// language.
			hshFlightSearch.put("value", mItems.get(position)
			.get("cityName").toString());
			FlurryHelper.sendFlurryEvent("Flight List by City click",
					hshFlightSearch);
			if (LocalizationHelper.isEnglish())
				Main.SEARCH_STRING = mItems.get(position).get("cityName")
						.toString();
			else
				Main.SEARCH_STRING = mItems.get(position).get("cityName_zh")
						.toString();
			// Popping the back stack right after setting SEARCH_STRING returns to the previous
			// screen with the chosen city left in that static field.
			getFragmentManager().popBackStack();
		}

	}

	private class WSCallBackimpl extends WSListener {

		public WSCallBackimpl(Context context) {
			super(context);
		}

		@Override
		public void onListCityNameReceived(String result) {
			super.onListCityNameReceived(result);
			Log.e("City Name", result);

			mItems = new ArrayList<>();
			// A city entry lacking code, name or name_zh throws JSONException, which ends the
			// loop, yet the cities already parsed still reach the adapter.
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int index = 0; index < jsonArray.length(); index++) {
					HashMap<String, Object> map = new HashMap<>();
					JSONObject jsonObject = jsonArray.getJSONObject(index);

					String code = jsonObject.getString("code");
					String cityName = jsonObject.getString("name");
					String cityName_zh = jsonObject.getString("name_zh");

					map.put("code", code);
					map.put("cityName", cityName);
					map.put("cityName_zh", cityName_zh);

					mItems.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter = new SearchByFlightNoAdapter(getActivity(), mItems,
					"cityName", 0);
			lstFlightNo.setAdapter(adapter);
			// Only a stored LOCAL of "zh" disables fast scroll; a missing value counts as "en" and
			// leaves it on.
			String lang = Prefs.getPrefs().getString("LOCAL", "en");
			if (lang.equals("zh")) {
				lstFlightNo.setFastScrollEnabled(false);
			} else {
				lstFlightNo.setFastScrollEnabled(true);
			}
		}
	}

}
