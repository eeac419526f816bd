/*
 * Shows a list of airport attractions that it parses from a cached JSON file, with filters by
 * terminal and by public or transit area, and opens a detail page when a row is tapped.
 * onCreateView builds a header holding the filter labels, reads the file and passes its text
 * straight to WSListenerImpl.onAttractionListReceived. That method sorts items into per-terminal
 * buckets, joins them into mitems and attaches an AttractionAdapter to a ListView on phones or a
 * header grid on tablets. The filter dialogs share the area and terminal fields with the adapter,
 * the analytics calls and the click handler. They need the adapter that the parse creates, so
 * parsing must run first.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.AttractionAdapter;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionFragment extends RootFragment {
    ListView lstAttractive;
    TextView txtTerminal, title, txtPublicTransit;
    TextView txtNoResult;
    private GridViewWithHeaderAndFooter gridAttractive;
    View listHeader;
    View stickyViewSpacer;
    View listviewheader;
    /**
     * Both filters start at "all", the same value the dialogs' first entry sets back. Each parse
     * hands these fields to a new adapter, and the analytics labels read them too.
     */
    String area = "all";
    String terminal = "all";
    WSHelper helperNew;
    WSListenerImpl impl;
    AlertDialog.Builder builder;
    ArrayList<String> list;
    AttractionAdapter adapter;
    boolean canGetConn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attraction, container, false);

        // The listener is built here because the cached list is fed through it directly at the end
        // of this method, not by a web service callback.
        impl = new WSListenerImpl(getActivity());
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(R.string.Attraction);
        canGetConn = Helpers.checkConnection(getActivity());
        /* Attraction list view header */
        listHeader = View.inflate(getActivity(), R.layout.attraction_header, null);
        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);
        txtNoResult = (TextView) listHeader.findViewById(R.id.txtNoResultFound);
        txtTerminal = (TextView) listHeader.findViewById(R.id.txtTerminal);
        txtTerminal.setOnClickListener(new OnTerminalChoose());
        txtPublicTransit = (TextView) listHeader.findViewById(R.id.txtPublicTransit);
        txtPublicTransit.setOnClickListener(new OnAreaChoose());
        lstAttractive = (ListView) view.findViewById(R.id.lstAttraction);
        gridAttractive = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridAttraction);
        txtTerminal.setText(R.string.Terminal);
        txtPublicTransit.setText(R.string.Area);
        // isTablet picks the one view that gets listeners here. The same flag later picks the view
        // that gets the header and adapter, and the header offset used on click.
        if (isTablet) {
            gridAttractive.setOnItemClickListener(new OnAttractionClickItem());
            gridAttractive.setOnScrollListener(new ONSCrolling());
        } else {
            lstAttractive.setOnScrollListener(new ONSCrolling());
            lstAttractive.setOnItemClickListener(new OnAttractionClickItem());
        }
        // The file is parsed before the view is returned, so the adapter exists before either
        // filter dialog can be opened. If the text is not a JSON array, the outer catch only logs
        // it and an adapter with an empty list is still attached.
        String attractions = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        impl.onAttractionListReceived(attractions);
        /********* Attraction List Header & List View End *********/
        return view;
    }


    /**
     * Hands the chosen area and the current terminal to the adapter, then reruns its filter with
     * the area string as the constraint. FilterCount receives the row count. The analytics map
     * reads the field this.area, which every caller assigns just before the call, so it matches
     * the argument.
     */
    public void setAdapterforDifferentArea(String area) {
        HashMap<String, String> param = new HashMap<>();
        param.put("terminal", terminal);
        param.put("area", this.area);
        FlurryHelper.sendFlurryEvent("Attraction filter", param);
        adapter.setArea(area);
        adapter.setTerminal(terminal);
        String txt = area;
        adapter.getFilter().filter(txt, new FilterCount());
    }

    /**
     * mitems holds every parsed attraction in bucket order. Each terminal list and others are
     * buckets, and each item goes into exactly one of them. All six lists are created anew on each
     * parse.
     */
    private ArrayList<HashMap<String, Object>> mitems;
    private ArrayList<HashMap<String, Object>> terminal1Items;
    private ArrayList<HashMap<String, Object>> terminal2Items;
    private ArrayList<HashMap<String, Object>> terminal3Items;
    private ArrayList<HashMap<String, Object>> terminal4Items;
    private ArrayList<HashMap<String, Object>> others;

    /**
     * Fills mitems by joining the buckets: all T1 items, then T2, T3, T4 and finally items with no
     * terminal. Items keep file order within a bucket. It relies on mitems having been created
     * empty just before, or items would appear twice.
     */
    private void SortList() {
        // The comparator is built but not applied; items keep terminal order
        Comparator<HashMap<String, Object>> myComp = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a,
                               HashMap<String, Object> b) {

                /* Checking for null values is skipped */

                if (!a.get("name").toString()
                        .toLowerCase(Locale.getDefault())
                        .equals(b.get("name").toString()
                                .toLowerCase(Locale.getDefault()))) {
                    // Compares lower-cased names in the default locale, so "apple" sorts before
                    // "Banana" (a negative result). Names that differ only in case return 0. A
                    // missing "name" key would throw when toString is called.
                    return a.get("name").toString()
                            .toLowerCase(Locale.getDefault())
                            .compareTo(b.get("name").toString()
                                    .toLowerCase(Locale.getDefault()));
                }

                return 0;
            }
        };

        mitems.addAll(terminal1Items);
        mitems.addAll(terminal2Items);
        mitems.addAll(terminal3Items);
        mitems.addAll(terminal4Items);
        mitems.addAll(others);
    }


    /**
     * count is the number of rows left after filtering. The no-result label is in the list header,
     * so it scrolls with the list and stays visible when no rows remain.
     */
    private class FilterCount implements Filter.FilterListener {
        @Override
        public void onFilterComplete(int count) {
            if (count == 0) {
                txtNoResult.setVisibility(View.VISIBLE);
            } else {
                txtNoResult.setVisibility(View.GONE);
            }
        }
    }

    private class OnAreaChoose implements android.view.View.OnClickListener {
        /**
         * Loaded when the listener is created in onCreateView. The array's order must match the
         * switch below: 0 all, 1 public, 2 transit.
         */
        String[] items = getResources().getStringArray(R.array.arrArea);

        @Override
        public void onClick(View v) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ChooseLocation)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Any index outside 0 to 2 leaves the label, the field and the adapter
                            // unchanged, but the analytics call below still runs.
                            switch (item) {
                                case 0:
                                    txtPublicTransit.setText(R.string.Area);
                                    area = "all";
                                    setAdapterforDifferentArea("all");
                                    break;
                                case 1:
                                    txtPublicTransit.setText(R.string.Public);
                                    area = "public";
                                    setAdapterforDifferentArea("public");
                                    break;
                                case 2:
                                    txtPublicTransit.setText(R.string.Transit);
                                    area = "transit";
                                    setAdapterforDifferentArea("transit");
                                    break;
                                default:
                                    break;
                            }
                            /********** Adobe Track Starts **********/
                            HashMap<String, Object> entry = new HashMap<>();
                            entry.put("s.evar14", "Area");
                            // Sent after the switch, so it reports the new area with the current
                            // terminal, for example "T2 - public".
                            entry.put("s.evar15", terminal + " - " + area);
                            entry.put("s.prop14", "Area");
                            entry.put("s.prop15", terminal + " - " + area);
                            Analytics.trackAction("s.event46", entry);
                            /********** Adobe Track Ends **********/
                        }

                    })
                    .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog and leaves the filters and analytics
                        // untouched.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    private class OnTerminalChoose implements android.view.View.OnClickListener {
        /**
         * Indexes 0 to 4 of this array map to all, T1, T2, T3 and T4 in the switch below.
         */
        String[] items = getResources().getStringArray(R.array.arrTerminal2);

        @Override
        public void onClick(View v) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ChooseTerminal)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    txtTerminal.setText(R.string.Terminal);
                                    terminal = "all";
                                    // Choosing "all" passes the combined list, and each other
                                    // entry passes its terminal bucket. The terminal field is set
                                    // before the call, which is what reaches the adapter.
                                    setAdapterForDifferentTerminal(mitems);
                                    break;
                                case 1:
                                    txtTerminal.setText(getString(R.string.lblT1));
                                    terminal = "T1";
                                    setAdapterForDifferentTerminal(terminal1Items);
                                    break;
                                case 2:
                                    txtTerminal.setText(getString(R.string.lblT2));
                                    terminal = "T2";
                                    setAdapterForDifferentTerminal(terminal2Items);
                                    break;
                                case 3:
                                    txtTerminal.setText(getString(R.string.lblT3));
                                    terminal = "T3";
                                    setAdapterForDifferentTerminal(terminal3Items);
                                    break;
                                case 4:
                                    txtTerminal.setText(getString(R.string.lblT4));
                                    terminal = "T4";
                                    setAdapterForDifferentTerminal(terminal4Items);
                                    break;
                                default:
                                    break;
                            }
                            /********** Adobe Track Starts **********/
                            HashMap<String, Object> entry = new HashMap<>();
                            entry.put("s.evar14", "Terminal");
                            // Built after the terminal field changes, so a switch to T3 while the
                            // area is "all" is reported as "T3 - all".
                            entry.put("s.evar15", terminal + " - " + area);
                            entry.put("s.prop14", "Terminal");
                            entry.put("s.prop15", terminal + " - " + area);
                            Analytics.trackAction("s.event46", entry);
                            /********** Adobe Track Ends **********/
                        }
                    })
                    .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        /**
         * Sends the analytics event and then hands both the area and terminal fields to the
         * adapter before filtering. The filter constraint is still the area string, so the
         * terminal choice reaches the adapter only through setTerminal.
         */
        private void setAdapterForDifferentTerminal(ArrayList<HashMap<String, Object>> items) {
            HashMap<String, String> param = new HashMap<>();
            param.put("terminal", terminal);
            param.put("area", area);
            FlurryHelper.sendFlurryEvent("Attraction filter", param);


            adapter.setArea(area);
            adapter.setTerminal(terminal);
            String txt = area;
            adapter.getFilter().filter(txt, new FilterCount());
        }
    }

    private class OnAttractionClickItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int position, long arg3) {
            // On phones the list header takes position 0, so a data row's index is position minus
            // one (position 3 reads index 2). Position 0 is the header and opens nothing. Tablets
            // use position as it is.
            int headerCount = isTablet ? 0 : 1;
            if (position < headerCount) {
                return;
            }
            String from = getString(R.string.Attraction);
            // The adjusted index reads from the list the adapter exposes through getList, not from
            // mitems.
            HashMap<String, Object> item = (HashMap<String, Object>) adapter.getList().get(position - headerCount);
            /********* Flurry (PetalClouds) *********/
            if (item.get("name").toString().equalsIgnoreCase("Petalclouds")) {
                FlurryHelper.sendFlurryEvent("PetalClouds page click", null);
            } else {
                HashMap<String, String> eventCellClick = new HashMap<>();
                eventCellClick.put("name", item.get("name").toString());
                FlurryHelper.sendFlurryEvent("Attraction cell click", eventCellClick);
            }
            /********* Adobe Track Starts **********/
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("s.evar6", item.get("name").toString());
            entry.put("s.prop6", item.get("name").toString());
            Analytics.trackAction("s.event45", entry);
            /********* Adobe Track Ends **********/
            /********* Save Attraction (Saved/Selected shop) **********/
            ShopHelper.saveSimpleSelShop(item);
            /********* Attraction Item (Frame Layout) Starts **********/
            TemplateWebViewFragment fragmentDetail = new TemplateWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", item.get("name").toString());
            // Every key read below is set by the parser for each attraction item: name, name_zh,
            // content_filename, Locations, link and link_zh. Any key missing here would make
            // toString throw. The title uses the localized name key chosen by local.
            bundle.putString("title", item.get(local.getKeyLocalized("name")).toString());
            bundle.putString("from", from);
            bundle.putString("url", item.get("content_filename").toString());
            // Locations holds the JSONArray of location objects, so toString places its JSON text
            // in the bundle.
            bundle.putString("Locations", item.get("Locations").toString());
            bundle.putString("link", item.get("link").toString());
            bundle.putString("link_zh", item.get("link_zh").toString());
            bundle.putInt("imgHeader", R.drawable.header_airportexperience);
            fragmentDetail.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The detail page replaces whatever is in the attractiondetail container. Adding the
            // step to the back stack makes Back return to this list with its filters still set.
            transaction.replace(R.id.attractiondetail, fragmentDetail);
            transaction.addToBackStack(null);
            transaction.commit();
            /********* Attraction Item (Frame Layout) Ends **********/
        }
    }

    /**
     * Reads values only while the first row is on screen: the top of the first visible child and
     * the top of the sticky spacer. On tablets it logs them, and the phone branch reads the same
     * values.
     */
    private class ONSCrolling implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (isTablet) {
                int topY = 0;
                if (gridAttractive.getFirstVisiblePosition() == 0) {
                    View firstChild = gridAttractive.getChildAt(0);
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                        Log.e("ScrollDebug", "topY " + topY);
                    }
                    Log.e("ScrollDebug", "hero Top " + stickyViewSpacer.getTop());
                }
            } else {
                int topY = 0;
                if (lstAttractive.getFirstVisiblePosition() == 0) {
                    View firstChild = lstAttractive.getChildAt(0);
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }
                    int heroTop = 0;

                    heroTop = stickyViewSpacer.getTop();
                }
            }


        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }

    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onAttractionListReceived(String attraction) {
            // All collections are created anew after the base call, so each received payload
            // replaces the previous items instead of adding to them.
            super.onAttractionListReceived(attraction);
            list = new ArrayList<>();
            mitems = new ArrayList<>();
            terminal1Items = new ArrayList<>();
            terminal2Items = new ArrayList<>();
            terminal3Items = new ArrayList<>();
            terminal4Items = new ArrayList<>();
            others = new ArrayList<>();
            try {
                HashMap<String, Object> item;
                // Two try blocks are used. A top-level parse failure leaves every list empty. A
                // failure inside one element skips only that element, and an item half filled when
                // the exception is thrown is never added to a bucket.
                JSONArray ja = new JSONArray(attraction);
                for (int i = 0; i < ja.length(); i++) {
                    try {
                    JSONObject jo = ja.getJSONObject(i);
                    // Only elements whose category is "attraction" are kept. A missing category or
                    // other required key throws and the element is skipped.
                    if (jo.getString("category").equals("attraction")) {
                        item = new HashMap<>();
                        item.put("name", jo.getString("name"));
                        item.put("name_zh", jo.getString("name_zh"));
                        item.put("description", jo.getString("description"));
                        item.put("description_zh", jo.getString("description_zh"));
                        item.put("img", jo.getString("img"));
                        item.put("content_filename", jo.getString("content_filename"));
                        item.put("link", jo.getString("link"));
                        item.put("link_zh", jo.getString("link_zh"));
                        JSONArray arrLocations = jo.getJSONArray("locations");
                        // Each location can add at most one terminal key, tested in T1 to T4 order
                        // on the mapname text. Several locations can add several keys: mapnames
                        // "T1_A" and "T3_B" give both terminal1 and terminal3.
                        for (int j = 0; j < arrLocations.length(); j++) {
                            String mapname = arrLocations.getJSONObject(j).getString("mapname");
                            if (mapname.contains("T1")) {
                                item.put("terminal1", "T1");
                            } else if (mapname.contains("T2")) {
                                item.put("terminal2", "T2");
                            } else if (mapname.contains("T3")) {
                                item.put("terminal3", "T3");
                            } else if (mapname.contains("T4")) {
                                item.put("terminal4", "T4");
                            }

                            JSONObject joo = arrLocations.getJSONObject(j);
                            // Area flags are set by a case-insensitive match. Any other area value
                            // adds no flag.
                            if (joo.getString("area").equalsIgnoreCase("public")) {
                                item.put("Public", "public");
                            } else if (joo.getString("area").equalsIgnoreCase("transit")) {
                                item.put("Transit", "transit");
                            }
                        }
                        item.put("Locations", arrLocations);
                        item.put("type", "attraction");
                        // The first location supplies the area, map id, coordinates and mapname.
                        // With no locations those keys hold null, and "area" is not added at all.
                        if (arrLocations.length() > 0) {
                            item.put("area", arrLocations.getJSONObject(0).getString("area"));
                            item.put("map_item_id", arrLocations.getJSONObject(0).getString("attraction"));
                            item.put("x", arrLocations.getJSONObject(0).getString("x"));
                            item.put("y", arrLocations.getJSONObject(0).getString("y"));
                            item.put("mapname", arrLocations.getJSONObject(0).getString("mapname"));
                        } else {
                            item.put("map_item_id", null);
                            item.put("x", null);
                            item.put("y", null);
                            item.put("mapname", null);
                        }
                        // Bucketing takes the lowest terminal key present, so the item from the
                        // example above lands only in terminal1Items.
                        if ((item.containsKey("terminal1"))) {
                            terminal1Items.add(item);
                        } else if ((item.containsKey("terminal2"))) {
                            terminal2Items.add(item);
                        } else if ((item.containsKey("terminal3"))) {
                            terminal3Items.add(item);
                        } else if ((item.containsKey("terminal4"))) {
                            terminal4Items.add(item);
                        } else {
                            others.add(item);
                        }

                        // Names are collected in parse order alongside the buckets. The log shows
                        // the running count.
                        list.add(jo.getString("name"));
                        Log.d("Attraction", "name = " + jo.getString("name")
                                + " >> " + list.size());
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            SortList();
            // The new adapter takes the current area and terminal, so filters chosen before a new
            // parse carry over to it.
            adapter = new AttractionAdapter(getActivity(), mitems);
            adapter.setArea(area);
            adapter.setTerminal(terminal);
            if (isTablet) {
                // The header is added before the adapter is set, which is the order ListView has
                // long needed for header views.
                gridAttractive.addHeaderView(listHeader);
                gridAttractive.setAdapter(adapter);
            } else {
                lstAttractive.addHeaderView(listHeader);
                lstAttractive.setAdapter(adapter);
                // The phone list is shown with no divider between rows.
                lstAttractive.setDivider(null);
            }

        }
    }
}
