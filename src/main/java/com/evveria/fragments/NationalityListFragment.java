/*
 * Shows a searchable, letter-indexed list of countries read from a stored JSON file and hands the
 * tapped entry back to the fragment that opened it. The integer "type" argument picks the title,
 * the source file, the JSON key holding names, and whether three countries are pinned to the top.
 * addWidgets sets up the views and calls setCountryList, which parses, sorts and builds the rows
 * and then attaches the adapter and search watcher. A tap packs the row into an Intent, delivers
 * it to the target fragment's onActivityResult with the type as request code, and pops the back
 * stack.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.A_ZAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.views.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationalityListFragment extends RootFragment implements AdapterView.OnItemClickListener {
    /**
     * Rows shown in the list; each map holds "name", "name_zh", "code" and "value" strings and is
     * rebuilt from scratch in setCountryList.
     */
    private ArrayList<HashMap<String, String>> countryList;
    private IndexableListView countryListView;
    private EditText inputSearch;
    private A_ZAdapter adapter;
    private Context ctx;
    /**
     * Selects the list variant: 1 and 3 are nationality lists, 2 and 4 residential country lists;
     * any other value sets no title and reads no file.
     */
    private int type;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private ImageView ivCross, ivSearchbarIcon;
    /**
     * Parsed JSON entries in sorted order; the comparator reads type, so type must be set before
     * sorting.
     */
    private ArrayList<JSONObject> JSONList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_nationality_list, container, false);
        // This fragment sets the flag back to true only in onItemClick, just before popping the
        // back stack.
        MyChangiFragment.isBackCheck = false;

        addWidgets(v);
        return v;
    }

    private void addWidgets(View v) {

        ctx = getActivity().getApplicationContext();
        TextView title = (TextView) v.findViewById(R.id.lblTopbar);
        pref = ctx.getSharedPreferences("residential_country", Context.MODE_PRIVATE);
        edit = pref.edit();
        // Defaults to 0 when the argument is absent; setCountryList then parses an empty string,
        // which throws, so the list stays empty.
        type = getArguments().getInt("type", 0);
        if (type == 1)
            title.setText(local.getNameLocalized("Nationality"));
        else if (type == 2)
            title.setText(local.getNameLocalized("Residential Country/Territory"));
        else if (type == 3)
            title.setText(local.getNameLocalized("Nationality"));
        else if (type == 4)
            title.setText(local.getNameLocalized("Residential Country/Territory"));

        inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        ivSearchbarIcon = (ImageView) v.findViewById(R.id.ivSearchbarIcon);
        ivSearchbarIcon.setColorFilter(Color.parseColor("#B0B0B0"));
        countryListView = (IndexableListView) v.findViewById(R.id.indexListView);
        // Adapter, fast scroll, click listener and search watcher are all attached inside
        // setCountryList, so if it throws none of them is set and typing in the search box filters
        // nothing.
        try {
            setCountryList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ivCross = (ImageView) v.findViewById(R.id.ivCross);
        ivCross.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged, which resets the filter and hides this icon
        // again.
        ivCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputSearch.setText("");
            }
        });
    }

    /**
     * Types 1 to 3 read a top-level JSON array keyed by "name". Type 4 reads an object whose
     * "evveria" array is keyed by "country". A parse failure propagates to addWidgets, which
     * only logs it.
     */
    private void setCountryList() throws JSONException {

        String jsonisc = "";
        if (type == 1)
            jsonisc = FileReadWriteHelper.readAutoUpdateFile("ocid_nationality.json");
        else if (type == 2)
            jsonisc = FileReadWriteHelper.readAutoUpdateFile("cr_country.json");
        else if (type == 3)
            jsonisc = FileReadWriteHelper.readAutoUpdateFile("cr_nationality.json");
        else if (type == 4)
            jsonisc = FileReadWriteHelper.readAutoUpdateFile("ocid_isc_country.json");
        Log.d("CountryList", jsonisc.toString());
        countryList = new ArrayList<>();
        JSONArray arr;
        if (type == 4) {
            arr = new JSONObject(jsonisc).getJSONArray("evveria");
        } else {
            arr = new JSONArray(jsonisc);
        }

        JSONList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            JSONList.add(obj);
        }
        // Names are compared lowercased, so case doesn't affect order; Collections.sort is stable,
        // so names that tie keep their file order.
        Collections.sort(JSONList, comparator);

        for (int i = 0; i < JSONList.size(); i++) {
            JSONObject obj = JSONList.get(i);
            String country = "";
            String country_zh = "";
            if (type == 4) {
                country = obj.getString("country");
                country_zh = (obj.has("country_zh")) ? obj.getString("country_zh") : country;
            } else {
                country = obj.getString("name");
                country_zh = (obj.has("name_zh")) ? obj.getString("name_zh") : country;
            }
            Log.d("CountryList", "country = " + country_zh);
            String code = "";

            // An empty Chinese name also falls back to the English one, so name_zh is empty only
            // when the English name is.
            if (country_zh.equalsIgnoreCase("")) country_zh = country;
            JSONArray arrCode = new JSONArray();
            // code is optional; only its first element is kept, and a missing or empty array
            // leaves code as an empty string.
            if (obj.has("code")) {
                arrCode = obj.getJSONArray("code");
            }

            // value is required: a missing key throws and ends the whole list build.
            String value = obj.getString("value");
            if (arrCode.length() > 0)
                code = arrCode.get(0).toString();
            HashMap<String, String> map = new HashMap<>();
            // A leading space keeps the pinned countries ahead of the others
            map.put("name", country.equalsIgnoreCase("Singapore") ? (" " + country) : (country.equalsIgnoreCase("China") ? (" " + country) : (country.equalsIgnoreCase("Indonesia") ? (" " + country) : country)));
            map.put("name_zh", country_zh);
            map.put("code", code);
            map.put("value", value);

            // For types 2 and 3 the three countries are moved up by index. Sorted input reaches
            // China, Indonesia, Singapore in that order: China goes to 0, Indonesia to 1 behind
            // it, then Singapore to 0, giving Singapore, China, Indonesia, then the rest
            // alphabetically. add(1) needs at least one row already present, which China or any
            // name sorting before Indonesia supplies.
            if (type == 2 || type == 3) {

                if (!country.equalsIgnoreCase("Singapore") && !country.equalsIgnoreCase("China")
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
                // Types 1 and 4 keep plain sorted order, though the three countries still carry
                // the leading space in name.
                countryList.add(map);
            }

        }

        adapter = new A_ZAdapter(ctx, android.R.layout.simple_list_item_1, countryList);
        countryListView.setAdapter(adapter);
        if (local.getLocal().equalsIgnoreCase("en")) {
            countryListView.setFastScrollEnabled(true);
            countryListView.setFastScrollAlwaysVisible(true);
        } else {
            countryListView.setFastScrollEnabled(false);
            countryListView.setFastScrollAlwaysVisible(false);
        }
        countryListView.setOnItemClickListener(this);

        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, and the clear icon tracks whether any text is
                // left.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    ivCross.setVisibility(View.VISIBLE);
                } else {
                    ivCross.setVisibility(View.GONE);
                }
            }
        });
    }

    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {

        // The row is looked up by position in the adapter's getMenuItems list, not in countryList.
        ArrayList<HashMap<String, String>> menuItems = adapter.getMenuItems();
        // For the three pinned countries the name extra keeps its leading space, for example "
        // Singapore".
        String name = menuItems.get(pos).get("name").toString();
        String name_zh = menuItems.get(pos).get("name_zh").toString();
        String code = menuItems.get(pos).get("code").toString();
        String value = menuItems.get(pos).get("value").toString();

        hideKeyboard();
        Intent in = new Intent();
        in.putExtra("name", name);
        in.putExtra("name_zh", name_zh);
        in.putExtra("code", code);
        in.putExtra("value", value);
        Log.d("Nationality", "type >>" + type);
        // The request code passed equals type; for any other type no result is sent, but the
        // fragment still closes.
        if (type == 1) {
            getTargetFragment().onActivityResult(1, Activity.RESULT_OK, in);
        } else if (type == 2) {
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, in);
        } else if (type == 3) {
            getTargetFragment().onActivityResult(3, Activity.RESULT_OK, in);
        } else if (type == 4) {
            getTargetFragment().onActivityResult(4, Activity.RESULT_OK, in);
        }
        MyChangiFragment.isBackCheck = true;
        getFragmentManager().popBackStack();
    }

    /**
     * Compares lowercased names taken from the key that type selects; a name that can't be read
     * stays empty and so sorts first.
     */
    Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
        public int compare(JSONObject object1, JSONObject object2) {
            String name1 = "";
            String name2 = "";
            try {
                name1 = (type == 4) ? object1.getString("country").toLowerCase(Locale.getDefault()) : object1.getString("name").toLowerCase(Locale.getDefault());
                name2 = (type == 4) ? object2.getString("country").toLowerCase(Locale.getDefault()) : object2.getString("name").toLowerCase(Locale.getDefault());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (!name1.equals(name2))
                return (name1.compareTo(name2));
            else
                return 0;
        }
    };

    public void hideKeyboard() {
        // The keyboard is closed through the window token of the focused view; with no focused
        // view nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
