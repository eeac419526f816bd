/*
 * Shows a searchable, A–Z indexed list of countries or nationalities and hands the tapped entry
 * back to the fragment that opened it. The "type" argument picks both the title and the JSON file
 * that setCountryList reads. setCountryList parses and sorts the entries, maps each to a
 * name/name_zh/code/value row for A_ZAdapter, and wires the search box to the adapter's filter.
 * Tapping a row sends its four fields to the target fragment's onActivityResult, with the type as
 * request code, and then pops this fragment. In HomeActivity the main menu is hidden while this
 * view exists and shown again in onDestroyView.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.A_ZAdapter;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.views.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NationalityListFragment extends RootFragment implements AdapterView.OnItemClickListener {

	private A_ZAdapter adapter;
	@BindView(R.id.titleBar)
	View titleBar;

	private EditText inputSearch;
	private IndexableListView countryListView;
	private Context ctx;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	/**
	 * Rows in display order, built from JSONList; for types 2 and 3 three countries are moved to
	 * the top.
	 */
	private ArrayList<HashMap<String, String>> countryList;
	/**
	 * Parsed JSON entries, sorted by comparator before they are turned into rows.
	 */
	private ArrayList<JSONObject> JSONList;

	private ImageView ivCross;
	private ImageView ivSearchbarIcon;
	/**
	 * Selects the data file, title and request code; only 1 to 4 are handled.
	 */
	private int type;

	private long lastClickTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate the view
		View view = inflater.inflate(R.layout.fragment_nationality_list,
				container, false);
		ButterKnife.bind(this, view);
		// Pads the title bar down by the status bar height so its content starts below the status
		// bar.
		int top = Helpers.getStatusBarHeight(getActivity());
		titleBar.setPadding(0, top, 0, 0);
		addWidgets(view);

		// Paired with showMainMenu in onDestroyView, so the menu is hidden only while this view
		// exists.
		if(getActivity() instanceof HomeActivity){
			((HomeActivity)getActivity()).hideMainMenu();
		}
		return view;
	}

	private void addWidgets(View view) {

		// initialize application context
		ctx = getActivity().getApplicationContext();

		TextView lblTopbar = (TextView) view.findViewById(R.id.lblTopbar);

		// initialize saved states
		pref = ctx.getSharedPreferences("residential_country", Context.MODE_PRIVATE);
		edit = pref.edit();

		// getArguments must be non-null. A missing "type" gives 0, which matches no branch here or
		// in setCountryList, so the title is left unset and the content stays empty.
		type = this.getArguments().getInt("type", 0);

		if (type == 1
				|| type == 3) {
			lblTopbar.setText(local.getNameLocalized("Nationality"));
		} else if (type == 2
				|| type == 4) {
			lblTopbar.setText(local
					.getNameLocalized("Residential Country/Territory"));
		}

		inputSearch = (EditText) view.findViewById(R.id.inputSearch);
		ivSearchbarIcon = (ImageView) view.findViewById(R.id.ivSearchbarIcon);
		ivSearchbarIcon.setColorFilter(Color.parseColor("#B0B0B0"));

		countryListView = (IndexableListView) view
				.findViewById(R.id.indexListView);

		try {
			// Besides filling the list, this also attaches the adapter, fast scroll, item clicks
			// and the search listener. A JSONException caught here (for example from the empty
			// content of an unknown type) leaves none of these attached.
			setCountryList();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ivCross = (ImageView) view.findViewById(R.id.ivCross);

		// The clear button starts hidden and the search watcher shows it once there is text.
		// Clearing the text here fires that watcher again, which hides the button and resets the
		// filter.
		ivCross.setVisibility(View.GONE);
		ivCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputSearch.setText("");
			}
		});

	}

	private void setCountryList() throws JSONException {

		String content = "";

		// Types 1 and 3 read nationality files and types 2 and 4 read country files, matching the
		// titles set in addWidgets.
		if (type == 1) {
			content = FileReadWriteHelper
					.readAutoUpdateFile("ocid_nationality.json");
		} else if (type == 2) {
			content = FileReadWriteHelper.readAutoUpdateFile("cr_country.json");
		} else if (type == 3) {
			content = FileReadWriteHelper
					.readAutoUpdateFile("cr_nationality.json");
		} else if (type == 4) {
			content = FileReadWriteHelper
					.readAutoUpdateFile("ocid_isc_country.json");
		}

		Timber.d("CountryList %s", content);

		countryList = new ArrayList<>();

		JSONArray jArray;
		// The type 4 file wraps its array in an object under "evveria" and uses "country" keys;
		// the other files are bare arrays keyed by "name".
		if (type == 4) {
			jArray = new JSONObject(content).getJSONArray("evveria");
		} else {
			jArray = new JSONArray(content);
		}

		JSONList = new ArrayList<>();
		// The entries are copied into a list so that Collections.sort can order them with
		// comparator.
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jsonObject = jArray.getJSONObject(i);
			JSONList.add(jsonObject);
		}

		Collections.sort(JSONList, comparator);

		for (int i = 0; i < JSONList.size(); i++) {

			JSONObject parameters = JSONList.get(i);

			String country;
			String country_zh;

			// name_zh falls back to the English name when the key is missing, and again below when
			// its value is empty.
			if (type == 4) {
				country = parameters.getString("country");
				if (parameters.has("country_zh"))
					country_zh = parameters.getString("country_zh");
				else
					country_zh = country;
			} else {
				country = parameters.getString("name");
				if (parameters.has("name_zh"))
					country_zh = parameters.getString("name_zh");
				else
					country_zh = country;
			}
			Timber.d("CountryList", "country = " + country_zh);
			if (country_zh.equalsIgnoreCase(""))
				country_zh = country;

			// "code" is optional and only its first element is kept. For example, ["AB","ABC"]
			// gives "AB", and a missing or empty array gives "".
			JSONArray code = new JSONArray();
			if (parameters.has("code"))
				code = parameters.getJSONArray("code");

			String value = parameters.getString("value");
			String alphaCode = "";
			if (code.length() > 0)
				alphaCode = code.get(0).toString();

			// creating new HashMap
			HashMap<String, String> map = new HashMap<>();
			// For every type, Singapore, China and Indonesia get a leading space in "name", for
			// example "China" becomes " China". onItemClick returns this spaced name. The pinning
			// tests below use the unspaced country.
			map.put("name",
					country.equalsIgnoreCase("Singapore")
							|| country.equalsIgnoreCase("China")
							|| country.equalsIgnoreCase("Indonesia") ? " "
							+ country : country);
			map.put("name_zh", country_zh);
			map.put("code", alphaCode);
			map.put("value", value);

			// Pins three countries to the top. In sorted input China comes first and is inserted
			// at 0, Indonesia is inserted at 1 after it, and Singapore then goes in at 0. The
			// final head is Singapore, China, Indonesia, followed by the rest in alphabetical
			// order.
			if (type == 2 || type == 3) {

				if (!country.equalsIgnoreCase("Singapore")
						&& !country.equalsIgnoreCase("China")
						&& !country.equalsIgnoreCase("Indonesia")) {
					countryList.add(map);
				}

				if (country.equalsIgnoreCase("Singapore"))
					countryList.add(0, map);
				else if (country.equalsIgnoreCase("China"))
					countryList.add(0, map);
				else if (country.equalsIgnoreCase("Indonesia"))
					countryList.add(1, map);

			} else {
				// Types 1 and 4 keep plain alphabetical order.
				countryList.add(map);
			}
		}

		// attach the adapter
		adapter = new A_ZAdapter(ctx, android.R.layout.simple_list_item_1,
				countryList);
		countryListView.setAdapter(adapter);

		// The fast-scroll index is shown only when the app locale is English.
		if(local.getLocal().equalsIgnoreCase("en")) {
			countryListView.setFastScrollEnabled(true);
			countryListView.setFastScrollAlwaysVisible(true);
		} else {
			countryListView.setFastScrollEnabled(false);
			countryListView.setFastScrollAlwaysVisible(false);
		}
		countryListView.setOnItemClickListener(this);

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// filter your list from your input
				adapter.getFilter().filter(arg0);

				if (arg0.length() > 0) {
					ivCross.setVisibility(View.VISIBLE);
				} else {
					ivCross.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		ArrayList<HashMap<String, String>> menuItems = adapter.getMenuItems();
		// position indexes the adapter's getMenuItems list, not countryList.
		String name = menuItems.get(position).get("name").toString();
		String name_zh = menuItems.get(position).get("name_zh").toString();
		String code = menuItems.get(position).get("code").toString();
		String value = menuItems.get(position).get("value").toString();

		// The keyboard is hidden before the fragment is popped so it does not stay open over the
		// opener.
		hideKeyboard();

		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("name_zh", name_zh);
		intent.putExtra("code", code);
		intent.putExtra("value", value);

		Timber.d("Nationality", "type >>" + type);

		// The request code equals type. A target fragment must have been set by the opener, since
		// it is used here without a check.
		if (type == 1) {
			getTargetFragment().onActivityResult(1, getActivity().RESULT_OK,
					intent);
		} else if (type == 2) {
			getTargetFragment().onActivityResult(2, getActivity().RESULT_OK,
					intent);
		} else if (type == 3) {
			getTargetFragment().onActivityResult(3, getActivity().RESULT_OK,
					intent);
		} else if (type == 4) {
			getTargetFragment().onActivityResult(4, getActivity().RESULT_OK,
					intent);
		}

		// Returns to the opener after it has received the result.
		getFragmentManager().popBackStack();
	}

	/**
	 * Orders entries by "country" for type 4 and by "name" otherwise, lowercased in the default
	 * locale. For example, "Zambia" and "albania" compare as "zambia" and "albania", so albania
	 * comes first, whereas raw compareTo would put the capital Z first.
	 */
	Comparator<JSONObject> comparator = new Comparator<JSONObject>() {

		@Override
		public int compare(JSONObject arg0, JSONObject arg1) {

			String lhsStr = "";
			String rhsStr = "";

			try {
				lhsStr = (type == 4 ? arg0.getString("country")
						: arg0.getString("name")).toLowerCase(Locale
						.getDefault());
				rhsStr = (type == 4 ? arg1.getString("country")
						: arg1.getString("name")).toLowerCase(Locale
						.getDefault());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!lhsStr.equals(rhsStr)) {
				return lhsStr.compareTo(rhsStr);
			} else {
				return 0;
			}
		}
	};

	public void hideKeyboard() {
		View view = this.getActivity().getCurrentFocus();
		// Only runs when some view in the activity has focus, since its window token is needed.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(ctx.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					imm.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the menu hidden in onCreateView.
		if(getActivity() instanceof HomeActivity){
			((HomeActivity)getActivity()).showMainMenu();
		}
	}
}
