/*
 * Shows a searchable list of amenity entries read from a locally stored attraction JSON file, with
 * All, Transit and Public tabs. onCreateView builds a list header holding the tabs, a search box,
 * a clear button and a no-result label, wires their listeners, then reads the file and passes its
 * text to WSListenerImpl.onAttractionListReceived. That method parses the entries into three lists
 * and installs the first adapter and the header. Tab clicks swap in a new ServiceAdapter over one
 * list and clear the search, typing filters the current adapter, and tapping a row opens
 * TemplateWebViewFragment with that entry's fields.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.ServiceAdapter;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesFragment extends RootFragment {

    WSHelper helperNew;
    LocalizationHelper localizationHelper;
    /**
     * Starts as "All" to match the first adapter, which is built over mitems. Tab clicks overwrite
     * it, and sendADBAnalytics reports it.
     */
    String selectedTabName = "All";

    ArrayList<String> list;
    /**
     * mtransit and mpublic hold the same map objects as mitems, so one entry can appear in several
     * tabs. Only mitems is sorted; the other two keep the file's order.
     */
    private ArrayList<HashMap<String, Object>> mitems;
    private ArrayList<HashMap<String, Object>> mtransit;
    private ArrayList<HashMap<String, Object>> mpublic;

    /**
     * Time to wait after the last non-empty edit before input_finish_checker runs and reports the
     * search term.
     */
    long delay = 1000;    // delay in millis
    /**
     * Set in afterTextChanged and compared against the current time in input_finish_checker.
     */
    long last_text_edit = 0;

    ServiceAdapter adapter;
    TextView txtTransit, txtPublic, txtAll;
    TextView txtSearch, title;
    ImageView imgHeader;
    ImageView img_Search;
    IndexableListView lstServices;
    View listHeader;
    View listviewheader;
    WSListenerImpl impl;

    //for animation
    View stickyViewSpacer;
    private final int MIN_ITEM_COUNT = 10;
    private SharedPreferences pref;
    /**
     * These are the tabs' own LayoutParams objects, captured by makeSeletionTab. selectTab later
     * hands them to whichever tab is selected or unselected, so the selected tab always gets the
     * centred, taller params.
     */
    LinearLayout.LayoutParams selectParems;
    LinearLayout.LayoutParams unselectParems;
    LinearLayout.LayoutParams unselectParems2;
    ImageView btnCross;
    TextView txtNoResult;
    /**
     * Posts input_finish_checker with a delay; onTextChanged removes any pending post on each
     * edit.
     */
    Handler handler = new Handler();

    /**
     * The search text is cleared only after sendADBAnalytics, so the reported term is the one
     * typed before the switch. The new adapter then starts unfiltered.
     */
    private class OnAllClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedTabName = "All";
            sendADBAnalytics();
            FlurryHelper.sendFlurryServicesTabEvent(selectedTabName);
            hideKeyboard();
            selectTab(txtAll, txtPublic, txtTransit);
            txtSearch.setText("");
            adapter = new ServiceAdapter(getActivity(), ServicesFragment.this, mitems);
            lstServices.setAdapter(adapter);

        }
    }

    /**
     * Here the new adapter is assigned before the text is cleared, so the empty-text filter fired
     * by setText runs on the new adapter rather than the old one.
     */
    private class OnTransitClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedTabName = "Transit";
            sendADBAnalytics();
            FlurryHelper.sendFlurryServicesTabEvent(selectedTabName);
            hideKeyboard();
            selectTab(txtTransit, txtAll, txtPublic);
            adapter = new ServiceAdapter(getActivity(), ServicesFragment.this, mtransit);
            txtSearch.setText("");
            lstServices.setAdapter(adapter);

        }
    }

    private class OnPublicClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedTabName = "Public";
            sendADBAnalytics();
            FlurryHelper.sendFlurryServicesTabEvent(selectedTabName);
            hideKeyboard();
            selectTab(txtPublic, txtAll, txtTransit);
            txtSearch.setText("");
            adapter = new ServiceAdapter(getActivity(), ServicesFragment.this, mpublic);
            lstServices.setAdapter(adapter);
        }
    }

    /**
     * Sends the current tab and search text to Adobe Mobile Analytics under the "s.event53"
     * action. Each value goes under both its eVar and its prop key. Called on every tab click and
     * from input_finish_checker.
     */
    private void sendADBAnalytics() {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("s.evar16", selectedTabName);
        hashmap.put("s.evar17", txtSearch.getText().toString());
        hashmap.put("s.prop16", selectedTabName);
        hashmap.put("s.prop17", txtSearch.getText().toString());
        Analytics.trackAction("s.event53", hashmap);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_services, null, false);
        impl = new WSListenerImpl(getActivity());
        localizationHelper = new LocalizationHelper(getActivity());
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        title = (TextView) v.findViewById(R.id.lblTopbar);
        title.setText(R.string.Services);

        lstServices = (IndexableListView) v.findViewById(R.id.lstServices);
        // Inflated separately and attached as a list header in onAttractionListReceived. The tabs,
        // search box and no-result label therefore scroll with the list and take adapter position
        // 0.
        listHeader = View.inflate(getActivity(), R.layout.service_header, null);


        //animation
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);

        // Measuring with zero-sized UNSPECIFIED specs gives the header its natural height.
        // getMeasuredHeight is then passed to setHeaderHeight here and in onScroll.
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        listHeader.measure(measureSpecW, measureSpecH);

        if (!isTablet) {
            imgHeader = (ImageView) listHeader.findViewById(R.id.imgHeader);
            imgHeader.measure(measureSpecW, measureSpecH);
        }

        btnCross = (ImageView) listHeader.findViewById(R.id.btnCross);
        btnCross.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged, which resets the filter and hides this button
        // again.
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.setText("");
                txtSearch.setHint(R.string.IamLookingfor);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            }
        });

        txtAll = (TextView) listHeader.findViewById(R.id.txtAll);
        txtPublic = (TextView) listHeader.findViewById(R.id.txtPublic);
        txtTransit = (TextView) listHeader.findViewById(R.id.txtTransit);
        txtNoResult = (TextView) listHeader.findViewById(R.id.txtnoResultFound);
        txtNoResult.setVisibility(View.GONE);

        // Sets the initial heights and gravities with All as the selected tab; backgrounds are not
        // set here.
        makeSeletionTab(txtAll, txtPublic, txtTransit);
        txtAll.setOnClickListener(new OnAllClicked());
        txtPublic.setOnClickListener(new OnPublicClicked());
        txtTransit.setOnClickListener(new OnTransitClicked());

        txtSearch = (TextView) listHeader.findViewById(R.id.txtSearch);
        img_Search = (ImageView) listHeader.findViewById(R.id.img_Search);
        img_Search.setColorFilter(getResources().getColor(R.color.white));
        img_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.requestFocus();
                InputMethodManager mgr =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {

                // Each edit cancels the pending report, so only a pause in typing reaches
                // sendADBAnalytics. FilterCount shows or hides the no-result label once filtering
                // finishes.
                handler.removeCallbacks(input_finish_checker);
                if (adapter != null)
                    adapter.getFilter().filter(text.toString(), new FilterCount());

                if (text.length() > 0)
                    btnCross.setVisibility(View.VISIBLE);
                else
                    btnCross.setVisibility(View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // afterTextChanged runs after onTextChanged for the same edit, so the old post is
                // removed before the new one is queued. Empty text queues nothing, so clearing the
                // search is never reported.
                if (text.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });

        lstServices.setHeaderHeight((int) listHeader.getMeasuredHeight());
        lstServices.setOnScrollListener(new ListViewScrolling());
        lstServices.setOnItemClickListener(new OnServiceItemClicked());

        // The list comes from the stored file, parsed synchronously on this thread through impl,
        // not from a web request.
        String json = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        impl.onAttractionListReceived(json);

        return v;
    }

    // Reports the search term once typing has paused
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // With delay 1000, this is true once more than 500 ms have passed since the last edit.
            // For example, an edit at 10000 and a run at about 11000 gives 11000 > 10500, so the
            // term is reported.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                sendADBAnalytics();
            }
        }
    };

    /**
     * Hides the keyboard for whichever view has focus and does nothing when none has. Called on
     * tab clicks and on every scroll state change.
     */
    public void hideKeyboard() {
        // hide virtual keyboard
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    private class OnServiceItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view, so row positions are shifted by one when indexing
            // adapter.getList().
            if (position != 0) {
                Helpers.dismissKeyboard(getActivity(), txtSearch);
                HashMap<String, Object> map = (HashMap<String, Object>) adapter.getList().get(position - 1);
                // The title uses the key returned by local.getKeyLocalized, while both name and
                // name_zh, and both link and link_zh, are passed on unchanged.
                Log.d("OnServiceItemClick", map.get(local.getKeyLocalized("name")).toString());
                Bundle b = new Bundle();
                FlurryHelper.sendFlurryServicesEvent("Services cell click", map.get("name").toString());
                ShopHelper.saveSimpleSelShop(map);
                TemplateWebViewFragment frag = new TemplateWebViewFragment();
                b.putString("url", map.get("content_filename").toString());
                b.putString("title", map.get(local.getKeyLocalized("name")).toString());
                b.putString("name", map.get("name").toString());
                b.putString("name_zh", map.get("name_zh").toString());
                // The stored value is the raw locations JSONArray, so its toString passes the
                // array as JSON text.
                b.putString("Locations", map.get("locations").toString());
                b.putString("link", map.get("link").toString());
                b.putString("link_zh", map.get("link_zh").toString());
                b.putString("from", getString(R.string.Services));
                b.putInt("imgHeader", R.drawable.header_airportexperience);
                frag.setArguments(b);

                // Replaces the servicesdetail container and adds the change to the back stack, so
                // Back returns to this list.
                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.replace(R.id.servicesdetail, frag);
                trans.addToBackStack(null);
                trans.commit();
            }
        }
    }

    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * requestPath carries the JSON array text itself. Every call rebuilds all four lists from
         * scratch, and only entries whose category is "amenities" are kept.
         */
        @Override
        public void onAttractionListReceived(String requestPath) {
            super.onAttractionListReceived(requestPath);

            list = new ArrayList<String>();
            mitems = new ArrayList<HashMap<String, Object>>();
            mtransit = new ArrayList<HashMap<String, Object>>();
            mpublic = new ArrayList<HashMap<String, Object>>();
            try {
                // A JSONException, including a missing key read by getString, stops parsing.
                // Entries added before it stay, and the adapter below is still installed.
                JSONArray jsonarray = new JSONArray(requestPath);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObj = jsonarray.getJSONObject(i);

                    if (jsonObj.getString("category").equals("amenities")) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put(Constant.AttrID, jsonObj.getString(Constant.AttrID));
                        map.put("name", jsonObj.getString("name"));
                        map.put("name_zh", jsonObj.getString("name_zh"));
                        map.put("description", jsonObj.getString("description"));
                        map.put("description_zh", jsonObj.getString("description_zh"));
                        map.put("img", jsonObj.getString("img"));
                        map.put("content_filename", jsonObj.getString("content_filename"));
                        map.put("link", jsonObj.getString("link"));
                        map.put("link_zh", jsonObj.getString("link_zh"));

                        JSONArray arrLocation = jsonObj.getJSONArray("locations");
                        for (int j = 0; j < arrLocation.length(); j++) {
                            String mapname = arrLocation.getJSONObject(j).getString("mapname");
                            // Because this is an else-if chain, each location sets at most one
                            // terminal key; a mapname containing both "T1" and "T2" sets only
                            // terminal1. Several locations can still set several keys. For
                            // example, [{mapname "T2-L1", area "transit"}, {mapname "T3", area
                            // "public"}] sets terminal2, terminal3, transit and public.
                            if (mapname.contains("T1")) {
                                map.put("terminal1", "T1");
                            } else if (mapname.contains("T2")) {
                                map.put("terminal2", "T2");
                            } else if (mapname.contains("T3")) {
                                map.put("terminal3", "T3");
                            } else if (mapname.contains("T4")) {
                                map.put("terminal4", "T4");
                            }

                            // area is compared exactly. Any other value leaves the entry only in
                            // mitems.
                            if (arrLocation.getJSONObject(j).getString("area").equals("transit"))
                                map.put("transit", arrLocation.getJSONObject(j).getString("area"));

                            if (arrLocation.getJSONObject(j).getString("area").equals("public"))
                                map.put("public", arrLocation.getJSONObject(j).getString("area"));
                        }

                        map.put("locations", arrLocation);

                        map.put("type", "amenities");
                        // The first location supplies map_item_id, x, y and mapname. An empty
                        // locations array stores nulls under the same keys so the keys still
                        // exist.
                        if (arrLocation.length() > 0) {
                            //# map_item_id , x , y , mapname using for the map view
                            map.put("map_item_id", arrLocation.getJSONObject(0).getString("attraction"));
                            map.put("x", arrLocation.getJSONObject(0).getString("x"));
                            map.put("y", arrLocation.getJSONObject(0).getString("y"));
                            map.put("mapname", arrLocation.getJSONObject(0).getString("mapname"));
                        } else {
                            map.put("map_item_id", null);
                            map.put("x", null);
                            map.put("y", null);
                            map.put("mapname", null);
                        }

                        if (map.containsKey("transit"))
                            mtransit.add(map);

                        if (map.containsKey("public"))
                            mpublic.add(map);

                        mitems.add(map);

                        list.add(jsonObj.getString("name"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The header is added before setAdapter, which older platform versions require for
            // list header views.
            SortList();
            adapter = new ServiceAdapter(getActivity(), ServicesFragment.this, mitems);
            lstServices.addHeaderView(listHeader);

            lstServices.setAdapter(adapter);
            // Shows the no-result label when the file held no amenity entries.
            if (mitems.size() == 0)
                txtNoResult.setVisibility(View.VISIBLE);
            else
                txtNoResult.setVisibility(View.GONE);
        }
    }

    private class ListViewScrolling implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While position 0 (the header) is the first visible row, the header's measured height
            // is passed to setHeaderHeight; once it has scrolled off, 0 is passed.
            if (lstServices.getFirstVisiblePosition() == 0) {
                View firstChild = lstServices.getChildAt(0);
                int topY = 0;
                if (firstChild != null) {
                    topY = firstChild.getTop();
                }

                int heroTopY = stickyViewSpacer.getTop();
                lstServices.setHeaderHeight((int) (listHeader.getMeasuredHeight()));
            } else {
                lstServices.setHeaderHeight(0);
            }
        }
    }

    private void makeSeletionTab(TextView tab1, TextView tab2, TextView tab3) {
        // Converts dp to pixels, rounding to the nearest pixel. On a phone at density 2.0, 45 and
        // 40 dp become 90 and 80 px. On a tablet at density 1.5, 65 and 57 dp become 98 and 86 px.
        final float sactor = this.getResources().getDisplayMetrics().density;
        int dim1 = (int) (45 * sactor + 0.5f);
        int dim2 = (int) (40 * sactor + 0.5f);
        if (isTablet) {
            dim1 = (int) (65 * sactor + 0.5f);
            dim2 = (int) (57 * sactor + 0.5f);
        }
        // The selected tab is centred and taller, while the other two are bottom-aligned and
        // shorter.
        selectParems = (LinearLayout.LayoutParams) tab1.getLayoutParams();
        selectParems.gravity = Gravity.CENTER;
        selectParems.height = dim1;
        tab1.setLayoutParams(selectParems);

        unselectParems = (LinearLayout.LayoutParams) tab2.getLayoutParams();
        unselectParems.gravity = Gravity.BOTTOM;
        unselectParems.height = dim2;
        tab2.setLayoutParams(unselectParems);

        unselectParems2 = (LinearLayout.LayoutParams) tab3.getLayoutParams();
        unselectParems2.gravity = Gravity.BOTTOM;
        unselectParems2.height = dim2;
        tab3.setLayoutParams(unselectParems2);
    }

    /**
     * Gives tab1 the highlighted background and white text, and the other two the white background
     * and black text. The three params objects captured by makeSeletionTab are reused rather than
     * new ones being built.
     */
    private void selectTab(TextView tab1, TextView tab2, TextView tab3) {
        tab1.setBackgroundResource(R.drawable.my_bordering);
        tab1.setLayoutParams(selectParems);
        tab1.setTextColor(Color.parseColor("#ffffff"));

        tab2.setTextColor(Color.parseColor("#000000"));
        tab2.setBackgroundResource(R.drawable.my_bording_white);
        tab2.setLayoutParams(unselectParems);

        tab3.setTextColor(Color.parseColor("#000000"));
        tab3.setBackgroundResource(R.drawable.my_bording_white);
        tab3.setLayoutParams(unselectParems2);
    }

    /**
     * Sorts mitems by name, ignoring case under the default locale; for example, "atm" sorts
     * before "Baggage". Names equal apart from case compare as 0, and Collections.sort is stable,
     * so such entries keep their file order.
     */
    private void SortList() {
        Comparator<HashMap<String, Object>> comparator = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                if (!map1.get("name").toString().toLowerCase(Locale.getDefault()).equals(map2.get("name").toString().toLowerCase(Locale.getDefault())))
                    return map1.get("name").toString().toLowerCase(Locale.getDefault()).compareTo(map2.get("name").toString().toLowerCase(Locale.getDefault()));
                return 0;
            }
        };

        Collections.sort(mitems, comparator);
    }

    /**
     * count is the number of rows left after filtering; zero shows the no-result label, and any
     * other value hides it.
     */
    private class FilterCount implements Filter.FilterListener {
        @Override
        public void onFilterComplete(int count) {
            if (count == 0)
                txtNoResult.setVisibility(View.VISIBLE);
            else
                txtNoResult.setVisibility(View.GONE);
        }

    }

}
