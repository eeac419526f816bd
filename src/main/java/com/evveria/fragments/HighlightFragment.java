/*
 * Builds a three-tab list screen of events, new items and travel deals from cached JSON files.
 * onCreateView reads the highlight, travel and retail files and parses each into lists of string
 * maps. It then builds the tab-1 list from every retail entry plus dine and shop entries whose day
 * count is 30 or less, and programmatically clicks tab 0. TabClickListener restyles the tabs,
 * swaps in a new adapter and sends analytics. OnDetailClickListener routes a tapped row by the
 * keys its map carries: a shop detail screen, an event/retail detail screen, or an external
 * browser. getRetail must run before getWhatNewData, and the shop and dine lists are shared
 * through HomeFragment's static sShop and sDine.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.HighLightAdapter;
import com.evveria.helpers.CalculateTimeAgoHelper;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.WhatNewDataHandler;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment whose three tabs live in a list header view, so every data row sits one position
 * below its index in the adapter's list.
 */
public class HighlightFragment extends RootFragment {

    /**
     * Assigned only by newInstance; the methods below use getActivity() for their Context instead.
     */
    Context context;

    /**
     * Factory that creates the fragment and stores the given Context on it before returning it.
     */
    public static Fragment newInstance(Context context) {
        HighlightFragment highlightFragment = new HighlightFragment();
        highlightFragment.context = context;

        return highlightFragment;
    }

    private ListView lstHighlight;
    private HighLightAdapter adapter;
    /**
     * Tab 0 rows; each map carries "highlight_id", which the item click handler uses to pick the
     * detail screen.
     */
    private ArrayList<HashMap<String, Object>> highlightList;
    /**
     * Tab 2 rows; built with typeMark 0, so each map has "id" rather than "highlight_id" or
     * "retail_id".
     */
    private ArrayList<HashMap<String, Object>> travelList;
    /**
     * Retail rows, keyed "retail_id"; not shown on a tab directly but copied into whatNewList.
     */
    private ArrayList<HashMap<String, Object>> retailList;
    /**
     * Tab 1 rows: all retail entries followed by recent dine and shop entries.
     */
    private ArrayList<HashMap<String, Object>> whatNewList;
    View listHeader, layoutTab;
    View stickyViewSpacer;
    private TextView txtHightlights, txtWhatNew, txtTravelDetail;
    TextView txtNoResultFound;
    /**
     * Index (0, 1 or 2) of the last clicked tab, written by setCurrentItem.
     */
    private int mCurrentTab;
    /**
     * Shop and dine rows, either parsed here or taken from HomeFragment's static caches.
     */
    private ArrayList<HashMap<String, Object>> sList;
    private ArrayList<HashMap<String, Object>> dList;

    private SharedPreferences pref;

    /**
     * Database helper; getAll and getTypeByName feed setWhatNewData.
     */
    private WhatNewDataHandler dataHandler;
    private FileReadWriteHelper readWriteHelper;
    ArrayList<String> nameArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View draw = inflater.inflate(R.layout.fragment_highlights, container, false);

        // Default preferences of the application context.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        dataHandler = new WhatNewDataHandler(getActivity());
        // Opens, or creates, the writable database before any query runs.
        dataHandler.getWritableDatabase();

        addWidgets(draw);

        // Helper and listener are created here; the listener's callback is also used below to
        // parse file contents.
        wsHelperNew = new WSHelper("GET_PROMOTION_LIST");
        wSlistener = new WSlistenerImpl(getActivity());

        // Each name is read through FileReadWriteHelper.readAutoUpdateFile, and its text feeds the
        // matching parser below.
        String jsonString1 = FileReadWriteHelper.readAutoUpdateFile("highlight.json");
        String jsonString2 = FileReadWriteHelper.readAutoUpdateFile("travel_deal.json");
        String jsonString3 = FileReadWriteHelper.readAutoUpdateFile("retail.json");

        // Routes the cached highlight JSON through the listener callback, so file content gets the
        // same parsing and sorting as a promotions result.
        wSlistener.onPromotionsReceived(jsonString1);
        // Order matters: getWhatNewData iterates retailList, so getRetail has to assign it first.
        getRetail(jsonString3);
        getWhatNewData();
        getTravelDeal(jsonString2);

        // Fires TabClickListener(0), which selects the events tab and sets its adapter as the
        // initial state.
        txtHightlights.performClick();

        return draw;
    }

    LinearLayout.LayoutParams selectParems, unselectParems;

    /**
     * Converts fixed dp heights to pixels with rounding and applies them. With density 2.0 the
     * selected tab gets (int)(90 + 0.5) = 90 px and each unselected one 80 px; on a tablet 130 and
     * 114 px. The LayoutParams objects end up in the selectParems and unselectParems fields, which
     * TabClickListener later assigns to whichever tabs it selects or deselects, so after a click
     * the tabs share those two objects.
     */
    private void makeSeletionTab(TextView selected, TextView unsetlect, TextView unselect1) {
        float pixel = getResources().getDisplayMetrics().density;

        int selectSize = (int) ((float) (45 * pixel) + 0.5f);
        int unselectSize = (int) ((float) (40 * pixel) + 0.5f);

        // isTablet is inherited from RootFragment.
        if (isTablet) {
            selectSize = (int) ((float) (65 * pixel) + 0.5f);
            unselectSize = (int) ((float) (57 * pixel) + 0.5f);
        }

        selectParems = (LinearLayout.LayoutParams) selected.getLayoutParams();
        selectParems.gravity = Gravity.CENTER;
        selectParems.height = selectSize;
        selected.setLayoutParams(selectParems);

        unselectParems = (LinearLayout.LayoutParams) unsetlect.getLayoutParams();
        unselectParems.gravity = Gravity.BOTTOM;
        unselectParems.height = unselectSize;
        unsetlect.setLayoutParams(unselectParems);

        unselectParems = (LinearLayout.LayoutParams) unselect1.getLayoutParams();
        unselectParems.gravity = Gravity.BOTTOM;
        unselectParems.height = unselectSize;
        unselect1.setLayoutParams(unselectParems);
    }

    TextView txttite;

    /**
     * Finds the title and list views, then builds the header that holds the tabs and the no-result
     * text and attaches it to the list.
     */
    private void addWidgets(View view) {
        view.findViewById(R.id.incTopbar);
        txttite = (TextView) view.findViewById(R.id.lblTopbar);
        txttite.setText(R.string.What_New);

        lstHighlight = (ListView) view.findViewById(R.id.lstHighlight);

        listHeader = View.inflate(getActivity(), R.layout.highlight_header, null);

        stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);

        txtNoResultFound = (TextView) listHeader.findViewById(R.id.txtNoResultFound);
        txtHightlights = (TextView) listHeader.findViewById(R.id.txtEvents);
        txtWhatNew = (TextView) listHeader.findViewById(R.id.txtRetail);
        txtTravelDetail = (TextView) listHeader.findViewById(R.id.txtTravel);
        // The header becomes list position 0, which OnDetailClickListener compensates for with
        // position - 1.
        lstHighlight.addHeaderView(listHeader);

        lstHighlight.setOnScrollListener(new ONSCrolling());

        ImageView imageView = (ImageView) listHeader.findViewById(R.id.imgHighlightHeader);
        // On tablets the header image is hidden.
        if (isTablet) {
            imageView.setVisibility(View.GONE);
        }

        // Initial tab sizing with txtWhatNew as the selected tab; the performClick in onCreateView
        // then restyles all three tabs for tab 0.
        makeSeletionTab(txtWhatNew, txtHightlights, txtTravelDetail);

        // Tab indices: 0 shows highlightList, 1 whatNewList, 2 travelList.
        txtHightlights.setOnClickListener(new TabClickListener(0));
        txtWhatNew.setOnClickListener(new TabClickListener(1));
        txtTravelDetail.setOnClickListener(new TabClickListener(2));
    }

    /**
     * Scroll listener attached in addWidgets; it only acts while the header row is the first
     * visible position.
     */
    private class ONSCrolling implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            return;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (lstHighlight.getFirstVisiblePosition() == 0) {

                View firstChild = lstHighlight.getChildAt(0);
                if (firstChild != null) {
                    firstChild.getTop();
                }

                // this is the y coordinate where the list view initially starts.
                stickyViewSpacer.getTop();
            }
        }

    }

    private void setCurrentItem(int tabIndex) {
        mCurrentTab = tabIndex;
    }

    /**
     * Click handler bound to one fixed tab index; each of the three tabs has its own instance.
     */
    private class TabClickListener implements View.OnClickListener {
        int currentTab;

        public TabClickListener(int index) {
            currentTab = index;
        }

        /**
         * Three independent checks style every tab: the one matching currentTab gets the selected
         * drawable, white text and selectParems, and the others get the unselected look and
         * unselectParems.
         */
        @Override
        public void onClick(View v) {
            setCurrentItem(currentTab);

            HashMap<String, String> flurryEventParams = new HashMap<>();

            // Analytics label, replaced by the name of the matched tab.
            String k26 = "Events";

            if (currentTab == 0) {
                flurryEventParams.put("value", "Events");
                k26 = "Events";
                currentTab = 0;
                txtHightlights.setBackgroundResource(R.drawable.my_bordering);
                txtHightlights.setTextColor(Color.parseColor("#ffffff"));
                txtHightlights.setLayoutParams(selectParems);

                // Any exception from setAdapterByCategory is caught and dropped, so the tab is
                // still restyled and analytics are still sent.
                try {
                    setAdapterByCategory(highlightList, currentTab);
                } catch (Exception ex) {
                }
            } else {
                txtHightlights.setTextColor(Color.parseColor("#000000"));
                txtHightlights.setBackgroundResource(R.drawable.my_bording_white);
                txtHightlights.setLayoutParams(unselectParems);
            }

            if (currentTab == 1) {
                flurryEventParams.put("value", "Retail");
                k26 = "Retail";
                currentTab = 1;
                txtWhatNew.setBackgroundResource(R.drawable.my_bordering);
                txtWhatNew.setTextColor(Color.parseColor("#ffffff"));
                txtWhatNew.setLayoutParams(selectParems);

                try {
                    setAdapterByCategory(whatNewList, currentTab);
                } catch (Exception ex) {
                }
            } else {
                txtWhatNew.setTextColor(Color.parseColor("#000000"));
                txtWhatNew.setBackgroundResource(R.drawable.my_bording_white);
                txtWhatNew.setLayoutParams(unselectParems);
            }


            if (currentTab == 2) {
                flurryEventParams.put("value", "Travel");
                k26 = "Travel";
                currentTab = 2;
                txtTravelDetail.setBackgroundResource(R.drawable.my_bordering);
                txtTravelDetail.setTextColor(Color.parseColor("#ffffff"));
                txtTravelDetail.setLayoutParams(selectParems);
                // The no-result text is shown first; setAdapterByCategory then hides it if
                // travelList has rows. If that call throws before reaching the size check, the
                // text stays visible.
                txtNoResultFound.setVisibility(View.VISIBLE);
                try {
                    setAdapterByCategory(travelList, currentTab);
                } catch (Exception ex) {
                }
            } else {
                txtTravelDetail.setTextColor(Color.parseColor("#000000"));
                txtTravelDetail.setBackgroundResource(R.drawable.my_bording_white);
                txtTravelDetail.setLayoutParams(unselectParems);
            }

            // The same tab name goes to FlurryHelper under "value" and to Analytics.trackAction as
            // both s.evar31 and s.prop31 of event s.event27.
            FlurryHelper.sendFlurryEvent("What's New tab click", flurryEventParams);

            String k27 = "s.event27";
            HashMap<String, Object> data1 = new HashMap<String, Object>();
            data1.put("s.evar31", k26);
            data1.put("s.prop31", k26);
            Analytics.trackAction(k27, data1);
        }
    }

    /**
     * Builds a new adapter for the list and the tab index on every call and re-attaches the item
     * click listener. The no-result text is shown only when the list is empty.
     */
    private void setAdapterByCategory(ArrayList<HashMap<String, Object>> list, int index) {
        adapter = new HighLightAdapter(getActivity(), list, index);
        lstHighlight.setAdapter(adapter);
        lstHighlight.setOnItemClickListener(new OnDetailClickListener());

        if (list.size() == 0) {
            txtNoResultFound.setVisibility(View.VISIBLE);
        } else {
            txtNoResultFound.setVisibility(View.GONE);
        }
    }

    WSlistenerImpl wSlistener;
    WSHelper wsHelperNew;

    /**
     * Listener subclass whose onPromotionsReceived parses the result into highlightList.
     */
    private class WSlistenerImpl extends WSListener {

        public WSlistenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onPromotionsReceived(String result) {
            // The base class handling runs before the local parsing.
            super.onPromotionsReceived(result);

            try {
                //get highlight data
                highlightList = new ArrayList<HashMap<String, Object>>();
                highlightList = getHighlightArrayList(new JSONArray(result));
                // Sorted in place with Helpers.OrderComparator.
                Collections.sort(highlightList, Helpers.OrderComparator);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Maps each JSON object to a map stored under "highlight_id". "id" is optional and
         * defaults to "", "img_zh" falls back to "img", and "link" is stored twice, as "link_new"
         * and "link". A missing required key throws JSONException, which ends the loop while
         * keeping earlier rows: if the third of five objects lacks "name_zh", the result has two
         * maps.
         */
        private ArrayList<HashMap<String, Object>> getHighlightArrayList(JSONArray data) {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);

                    String link_new = obj.get("link").toString();
                    String id = "";
                    if (obj.has("id")) {
                        id = obj.get("id").toString();
                    }
                    String name = obj.get("name").toString();
                    String name_zh = obj.get("name_zh").toString();
                    String end_date = obj.get("end_date").toString();
                    String img = obj.get("img").toString();
                    String img_zh = img;

                    if (obj.has("img_zh")) {
                        img_zh = obj.get("img_zh").toString();
                    }

                    String desc = obj.get("description").toString();
                    String desc_zh = obj.get("description_zh").toString();
                    String link = obj.get("link").toString();
                    String link_zh = obj.get("link_zh").toString();
                    String start_date = obj.get("start_date").toString();
                    String order = obj.get("order").toString();

                    HashMap<String, Object> data1 = new HashMap<String, Object>();
                    data1.put("link_new", link_new);
                    data1.put("highlight_id", id);
                    data1.put("name", name);
                    data1.put("name_zh", name_zh);
                    data1.put("end_date", end_date);
                    data1.put("img", img);
                    data1.put("img_zh", img_zh);
                    data1.put("desc", desc);
                    data1.put("desc_zh", desc_zh);
                    data1.put("link", link);
                    data1.put("link_zh", link_zh);
                    data1.put("start_date", start_date);
                    data1.put("order", order);

                    list.add(data1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    /**
     * Routes a tapped row by its keys: "type" opens shop details, "highlight_id" or "retail_id"
     * opens HighlightDetailFragment, and anything else is treated as a travel deal. Travel maps
     * carry only "id", so they reach the last branch.
     */
    private class OnDetailClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HashMap<String, String> flurryEventParams = new HashMap<String, String>();
            // Taps on the header row are ignored, with no analytics sent.
            if (position < lstHighlight.getHeaderViewsCount()) {
                return;
            }
            // Subtracts the single header added in addWidgets to get the adapter list index.
            HashMap data = (HashMap) adapter.getList().get(position - 1);
            if (data.containsKey("type")) {
                flurryEventParams.put("type", data.get("type").toString());
                flurryEventParams.put("name", data.get("name").toString());

                // Hands the tapped row to ShopHelper before the shop detail fragment replaces the
                // container.
                ShopHelper.saveSimpleSelShop(data);
                TerminalMapShopDetailsFragment shop = new TerminalMapShopDetailsFragment();
                FragmentManager fm2 = getFragmentManager();
                FragmentTransaction ft = fm2.beginTransaction();
                ft.replace(R.id.frmHighlightContainer, shop);
                // Added to the back stack, so Back returns to this list.
                ft.addToBackStack(null);
                ft.commit();
            } else if (data.containsKey("highlight_id") || data.containsKey("retail_id")) {

                flurryEventParams.put("name", data.get("name").toString());

                if (data.containsKey("highlight_id")) {
                    flurryEventParams.put("type", "Event");
                }
                // When a map has both keys, the retail checks run second and overwrite both the
                // type and the bundle's "highlight_id".
                if (data.containsKey("retail_id")) {
                    flurryEventParams.put("type", "Retail");
                }
                HighlightDetailFragment fragment = new HighlightDetailFragment();
                Bundle bundle = new Bundle();
                // The detail fragment receives the row's fields as string arguments; "link" fills
                // both "url" and "link", and "link_zh" both "url_zh" and "link_zh".
                bundle.putString("whatnew", "whatnew");

                if (data.containsKey("highlight_id")) {
                    bundle.putString("highlight_id", data.get("highlight_id").toString());
                }

                if (data.containsKey("retail_id")) {
                    bundle.putString("highlight_id", data.get("retail_id").toString());
                }

                bundle.putString("title", data.get("name").toString());
                bundle.putString("title_zh", data.get("name_zh").toString());
                bundle.putString("image", data.get("img").toString());
                bundle.putString("image_zh", data.get("img_zh").toString());
                bundle.putString("desc", data.get("desc").toString());
                bundle.putString("desc_zh", data.get("desc_zh").toString());
                bundle.putString("url", data.get("link").toString());
                bundle.putString("url_zh", data.get("link_zh").toString());
                bundle.putString("link", data.get("link").toString());
                bundle.putString("link_zh", data.get("link_zh").toString());
                bundle.putString("start_date", data.get("start_date").toString());
                bundle.putString("end_date", data.get("end_date").toString());
                bundle.putString("order", data.get("order").toString());
                fragment.setArguments(bundle);

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frmHighlightContainer, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                // Without a connection the helper shows its alert and the tap ends here without
                // analytics.
                if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                    return;
                }

                flurryEventParams.put("name", data.get("name").toString());
                flurryEventParams.put("type", "Travel");

                String link;

                // English uses "link" and every other language "link_zh".
                if (LocalizationHelper.isEnglish()) {
                    link = data.get("link").toString();
                } else {
                    link = data.get("link_zh").toString();
                }

                // Only http and https links start a browser; other links do nothing, but the
                // cell-click event below is still sent.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    try {
                        Intent browserIntentTravelDetail = new Intent(Intent.ACTION_VIEW);
                        browserIntentTravelDetail.setData(Uri.parse(link));
                        // The static flag on Main is cleared before leaving for the browser and
                        // set back to true if no activity can handle the intent.
                        Main.SHOW_BLACK_SCREEN = false;
                        startActivity(browserIntentTravelDetail);
                    } catch (ActivityNotFoundException e) {
                        Main.SHOW_BLACK_SCREEN = true;
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

            // Sent for every branch that did not return early.
            FlurryHelper.sendFlurryEvent("What's New cell click", flurryEventParams);
        }
    }

    /**
     * Builds whatNewList in a fixed order: all retail rows, then dine rows, then shop rows, with
     * dine and shop rows kept only when CalculateDayCount gives 30 or less. No sort follows, so
     * this order is what tab 1 shows.
     */
    private void getWhatNewData() {
        whatNewList = new ArrayList<HashMap<String, Object>>();

        try {
            // The shop file is read even when the cached shop list is reused.
            String sjsonString = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
                // The static caches are filled on first use and reused afterwards, so the dine and
                // shop JSON are parsed only while HomeFragment's lists are empty.
                if (HomeFragment.sShop.size() == 0) {
                    Log.d("onShopListReceived", "sShop size is 0");

                    sList = ShopHelper.getDistinctShopList(new JSONArray(sjsonString), "shop");
                    HomeFragment.sShop = sList;
                } else {
                    sList = HomeFragment.sShop;
                }
                if (HomeFragment.sDine.size() == 0) {
                    String djsonString = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");

                    dList = ShopHelper.getDistinctShopList(new JSONArray(djsonString), "dine");
                    HomeFragment.sDine = dList;
                } else {
                    dList = HomeFragment.sDine;
                }

                // Retail rows are added without any date filter.
                for (int i = 0; i < retailList.size(); i++) {
                    HashMap<String, Object> map = retailList.get(i);
                    whatNewList.add(map);
                }

                for (int i = 0; i < dList.size(); i++) {
                    HashMap map = dList.get(i);
                    // Concatenation turns a missing timestamp into the text "null" instead of a
                    // null reference.
                    String timestamp = "" + map.get("timestamp");
                    int count = CalculateTimeAgoHelper.CalculateDayCount(timestamp);

                    int days = 30;
                    // Inclusive bound: a count of 30 is kept and 31 is dropped.
                    if (count <= days) {
                        whatNewList.add(map);
                    }
                }

                for (int i = 0; i < sList.size(); i++) {
                    HashMap map = sList.get(i);
                    String timestamp = "" + map.get("timestamp");
                    int count = CalculateTimeAgoHelper.CalculateDayCount(timestamp);

                    int days = 30;
                    if (count <= days) {
                        whatNewList.add(map);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds whatNewList from names stored in the database. Each name's stored type selects the
     * dine, shop or highlight list, and the first row whose "name" equals it exactly is added, so
     * names with no match add nothing. Type matching ignores case; name matching does not.
     */
    private void setWhatNewData() {
        whatNewList = new ArrayList<HashMap<String, Object>>();

        nameArray = dataHandler.getAll();
        sList = HomeFragment.sShop;
        dList = HomeFragment.sDine;

        if ((nameArray != null) && nameArray.size() != 0) {
            String name = "";
            for (int i = 0; i < nameArray.size(); i++) {
                name = nameArray.get(i);
                String type = dataHandler.getTypeByName(name);
                Log.i("Type", "---> " + type);

                //Dine
                if ((type.equalsIgnoreCase("dine")) && (dList != null) && (dList.size() != 0)) {
                    for (int j = 0; j < dList.size(); j++) {
                        String title = dList.get(j).get("name").toString();
                        if (name.equals(title)) {
                            whatNewList.add(dList.get(j));
                            break;
                        }
                    }
                }

                //Shop
                if ((type.equalsIgnoreCase("shop")) && (sList != null) && (sList.size() != 0)) {
                    for (int j = 0; j < sList.size(); j++) {
                        String title = sList.get(j).get("name").toString();
                        if (name.equals(title)) {
                            whatNewList.add(sList.get(j));
                            break;
                        }
                    }
                }

                //Highlight
                if ((type.equalsIgnoreCase("highlight")) && (highlightList != null) && (highlightList.size() != 0)) {
                    for (int j = 0; j < highlightList.size(); j++) {
                        String title = highlightList.get(j).get("name").toString();
                        if (name.equals(title)) {
                            whatNewList.add(highlightList.get(j));
                            break;
                        }
                    }
                }
            }
        } else {
            Log.d("SetWhatNewData", "No Data");
        }
    }

    /**
     * Parses travel JSON with typeMark 0, so rows get an "id" key, then sorts them. On a parse
     * error travelList stays empty.
     */
    public void getTravelDeal(String result) {
        try {
            travelList = new ArrayList<HashMap<String, Object>>();
            travelList = getTravelAndRetailArrayList(new JSONArray(result), 0);
            Collections.sort(travelList, Helpers.OrderComparator);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses retail JSON with typeMark 1, so rows get a "retail_id" key, then sorts them. On a
     * parse error retailList stays empty.
     */
    public void getRetail(String result) {
        try {
            retailList = new ArrayList<HashMap<String, Object>>();
            retailList = getTravelAndRetailArrayList(new JSONArray(result), 1);
            Collections.sort(retailList, Helpers.OrderComparator);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts each object into a row map using the same keys as highlight rows: "title" and
     * "title_zh" are stored as "name" and "name_zh", so the adapter and click handler read one key
     * set. Any nonzero typeMark stores the id as "retail_id", and zero stores it as "id". "id"
     * defaults to "" and "img_zh" to "img". A missing required key ends the loop, and the rows
     * parsed so far are returned.
     */
    private ArrayList<HashMap<String, Object>> getTravelAndRetailArrayList(JSONArray data, int typeMark) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String id = "";
                if (obj.has("id")) {
                    id = obj.get("id").toString();
                }
                String title = obj.get("title").toString();
                String title_zh = obj.get("title_zh").toString();
                String desc = obj.get("description").toString();
                String desc_zh = obj.get("description_zh").toString();
                String start_date = obj.get("start_date").toString();
                String end_date = obj.get("end_date").toString();
                String img = obj.get("img").toString();
                String img_zh = img;

                if (obj.has("img_zh")) {
                    img_zh = obj.get("img_zh").toString();
                }

                String link = obj.get("link").toString();
                String link_zh = obj.get("link_zh").toString();
                String order = obj.get("order").toString();

                HashMap<String, Object> data1 = new HashMap<String, Object>();
                data1.put("link_new", obj.get("link").toString());
                if (typeMark != 0) {
                    data1.put("retail_id", id);
                } else {
                    data1.put("id", id);
                }
                data1.put("name", title);
                data1.put("name_zh", title_zh);
                data1.put("desc", desc);
                data1.put("desc_zh", desc_zh);
                data1.put("start_date", start_date);
                data1.put("end_date", end_date);
                data1.put("img", img);
                data1.put("img_zh", img_zh);
                data1.put("link", link);
                data1.put("link_zh", link_zh);
                data1.put("order", order);

                list.add(data1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
