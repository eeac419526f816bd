/*
 * Shows the entries of one itinerary category in an expandable list, built from a serializable map
 * passed in the "ItineraryDetails" argument. Tapping a child routes on its "category_type". For
 * shop, dine and attraction it reads a locally cached JSON file and hands the text straight to an
 * inner WSListener subclass, which finds the record matching the tapped link and opens a detail
 * fragment. For html, amenities and relative links it opens a TemplateWebViewFragment, and for
 * absolute links it launches an external viewer. Every in-app screen replaces the R.id.experiences
 * container and is pushed on the back stack.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.ItineraryDetailListAdapterSmart;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;
import com.evveria.views.AnimatedExpandableListView;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for one itinerary's detail list; the tap handlers depend on the adapter that initData
 * creates, so the list only responds after valid arguments have been loaded.
 */
public class ItineraryDetailListFragment extends RootFragment {

    private View listHeader, footerView;
    private AnimatedExpandableListView lstItineraryDetails;
    /**
     * Built in initData from the sorted "details" list; the expand and child-click listeners read
     * group and child maps back through it.
     */
    ItineraryDetailListAdapterSmart adapter;
    /**
     * The whole itinerary map from the fragment arguments; null when no "ItineraryDetails"
     * argument was supplied.
     */
    private HashMap<String, Object> mapDetails;
    private ArrayList<HashMap<String, Object>> listDetails;
    FileReadWriteHelper fileReadWriteHelper;
    private Context activity;
    private TextView mytopbar;
    private ImageView imgHeader;
    /**
     * Connectivity state taken once when the view is created; it is not refreshed afterwards.
     */
    boolean isOnline = true;

    /**
     * The file helper and context are captured before addWidgets runs, because the child-click
     * listener reads cached files through fileReadWriteHelper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.itinerary_detail_fragment, container, false);
        // Inflated with no parent because it is attached to the list as a footer, not to the
        // layout tree.
        footerView = inflater.inflate(R.layout.alert_footerview, null);
        fileReadWriteHelper = new FileReadWriteHelper(getActivity());
        activity = getActivity();

        isOnline = Helpers.checkConnection(getActivity());

        addWidgets(vw);

        return vw;
    }

    /**
     * Wires the list's header, footer and listeners first, then fills title, description and
     * adapter from the arguments; initData runs last, so setAdapter always follows addHeaderView
     * and addFooterView.
     */
    private void addWidgets(View vw) {
        mytopbar = (TextView) vw.findViewById(R.id.lblTopbar);
        mytopbar.setText(R.string.ThingsToDo);
        lstItineraryDetails = (AnimatedExpandableListView) vw.findViewById(R.id.listItineraryDetails);

        listHeader = View.inflate(getActivity(), R.layout.title_img, null);
        imgHeader = (ImageView) listHeader.findViewById(R.id.imgBanner);

        // On tablets the banner image is hidden, but the header view is still added because it
        // carries the title and description text.
        if (isTablet) {
            imgHeader.setVisibility(View.GONE);
        } else {
            imgHeader.setImageResource(R.drawable.header_airportexperience);
        }


        // Header and footer are added here, before initData calls setAdapter; older Android list
        // views reject addHeaderView after an adapter is set.
        lstItineraryDetails.addHeaderView(listHeader);
        lstItineraryDetails.addFooterView(footerView);
        lstItineraryDetails.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


            // arg0 is the expanded group's position; the group map must hold a non-null "name", or
            // toString throws inside the listener.
            @Override
            public void onGroupExpand(int arg0) {

                HashMap<String, Object> m = (HashMap<String, Object>) adapter.getGroupMap(arg0);

                HashMap<String, Object> data = new HashMap<String, Object>();
                // The group name goes into both context-data keys of the same Adobe action.
                data.put("s.evar15", m.get("name").toString());
                data.put("s.prop15", m.get("name").toString());

                Analytics.trackAction("s.event49",data);
            }
        });
        lstItineraryDetails.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // The child map must hold non-null "itinerary_link" and "category_type" values;
                // "name" is optional and falls back to an empty string for the Flurry event.
                HashMap<String, Object> m = (HashMap<String, Object>) adapter.getChildMap(groupPosition, childPosition);
                String itineraryLink = m.get("itinerary_link").toString();
                String categoryType = m.get("category_type").toString();

                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("name", m.containsKey("name") ? m.get("name").toString() : "");
                FlurryHelper.sendFlurryEvent("Things to do detail cell click", flurryParams);
                
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("s.evar15", itineraryLink);
                data.put("s.prop15", itineraryLink);

                Analytics.trackAction("s.event50",data);

                Log.d("ItineraryLink", itineraryLink);
                Log.d("CategoryType", categoryType);

                // A fresh listener is made on each tap, so its handlers compare records against
                // this tap's link. The handlers are called synchronously with cached file
                // contents, not from a network call.
                impl = new ListenerImplementation(getActivity(), itineraryLink);

                // Types are compared case-insensitively; an unknown type opens nothing, although
                // both analytics events have already been sent.
                if(categoryType.equalsIgnoreCase("shop"))
                    impl.onShopListReceived(fileReadWriteHelper.readAutoUpdateFile("shop-nd.json"));
                else if(categoryType.equalsIgnoreCase("dine"))
                    impl.onFoodReceived(fileReadWriteHelper.readAutoUpdateFile("dine-nd.json"));
                else if(categoryType.equalsIgnoreCase("attraction"))
                    impl.onAttractionListReceived(fileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION));

                else if(categoryType.equalsIgnoreCase("html")){
                	// The title comes from the link itself, e.g. "duty_free.html" loses ".html",
                	// giving "duty_free", then "_" becomes a space, giving "duty free", and
                	// capitalize makes "Duty Free".
                	String nameLocalized = itineraryLink;
                    String title = WordUtils.capitalize(nameLocalized.replace(".html","").replace("_", " "));

                       TemplateWebViewFragment fragment = new TemplateWebViewFragment();

                       Bundle bundle = new Bundle();
                       bundle.putString("name", title);
                       bundle.putString("title", title);
                       bundle.putString("url", itineraryLink);
                       bundle.putInt("imgHeader", R.drawable.header_airportexperience);
                       fragment.setArguments(bundle);

                       FragmentManager fragmentManager = getFragmentManager();
                       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                       // Replacing the shared container and adding to the back stack lets Back
                       // return to this list.
                       fragmentTransaction.replace(R.id.experiences, fragment);
                       fragmentTransaction.addToBackStack(null);
                       fragmentTransaction.commit();

                }
                else if(categoryType.equalsIgnoreCase("link")) {
                	
                	if(itineraryLink.contains("http://") || itineraryLink.contains("https://")) {
                		
                		try {
                			
                			Intent intent;
                			
                			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itineraryLink));
                			// The flag is cleared before leaving the app and set back to true if
                			// no activity can handle the URI.
                			Main.SHOW_BLACK_SCREEN = false;
                			startActivity(intent);
                		} catch(ActivityNotFoundException e) {
                			Main.SHOW_BLACK_SCREEN = true;
                			// ActivityNotFoundException is the only failure handled here; the user
                			// gets a toast and the list stays on screen.
                			Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show();
                			e.printStackTrace();
                		}
                		
                	} else {

                		// Relative links use the same title rule as the html case, e.g.
                		// "lounge_info.html" becomes "Lounge Info".
                		Main.SHOW_BLACK_SCREEN = true;
                		String nameLocalized = itineraryLink;
                    		String title = WordUtils.capitalize(nameLocalized.replace(".html","").replace("_", " "));
                    		TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                    		Bundle bundle = new Bundle();
                    		bundle.putString("name", title);
                    		bundle.putString("title", title);
                    		bundle.putString("url", itineraryLink);
                    		bundle.putInt("imgHeader", R.drawable.header_airportexperience);
                    		fragment.setArguments(bundle);

                    		FragmentManager fragmentManager = getFragmentManager();
                    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    		fragmentTransaction.replace(R.id.experiences, fragment);
                    		fragmentTransaction.addToBackStack(null);
                    		fragmentTransaction.commit();
                	}
                } else if(categoryType.equalsIgnoreCase("amenities")){
                	
                	// The link is lowercased and spaces become underscores, e.g. "Prayer Room"
                	// becomes "prayer_room", before local.getNameLocalized maps it to the URL.
                	String nameLocalized = itineraryLink.toLowerCase().replace(" ", "_");
                	nameLocalized = local.getNameLocalized(nameLocalized);
                	
                	String title = m.get(local.getKeyLocalized("name")) != null ? m.get(local.getKeyLocalized("name")).toString() : "";
                	
                	TemplateWebViewFragment fragment = new TemplateWebViewFragment();

                    Bundle bundle = new Bundle();
                    // Name and title carry the raw link text, while the URL carries the localized
                    // file name built above.
                    bundle.putString("name", itineraryLink);
                    bundle.putString("title", itineraryLink);
                    bundle.putString("url", nameLocalized);
                    bundle.putInt("imgHeader", R.drawable.header_airportexperience);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.experiences, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                	
                }

                // Returning false reports the click as not consumed to ExpandableListView.
                return false;
            }
        });

        // Without the "ItineraryDetails" key nothing is loaded and the list stays empty with no
        // adapter.
        Bundle args = getArguments();

        if(args != null && args.containsKey("ItineraryDetails")) {
            // The map must hold values under the localized "name" and "description" keys and an
            // ArrayList of maps under "details"; a missing one throws here, outside any try block.
            mapDetails = (HashMap<String, Object>) args.getSerializable("ItineraryDetails");
            ((TextView) listHeader.findViewById(R.id.txtTitle)).setText(mapDetails.get(local.getKeyLocalized("name")).toString());
            TextView txt = ((TextView) listHeader.findViewById(R.id.txtDescription));
            listDetails = (ArrayList<HashMap<String,Object>>) mapDetails.get("details");
            // Helpers.OrderComparator sets the order in which entries appear.
            Collections.sort(listDetails, Helpers.OrderComparator);
            txt.setText(mapDetails.get(local.getKeyLocalized("description")).toString());
            
            // Dumps every key and value of the itinerary map to standard output.
            for (Map.Entry<String, Object> entry : mapDetails.entrySet()) {
                System.out.println(entry.getKey() + ", " + entry.getValue());
            }
        }

        if (mapDetails != null) {
            initData(mapDetails);
        }
    }


    /**
     * Reads "details" again, sorts it and binds a new adapter. Any exception, such as a failed
     * cast or a missing list, is printed, and the list is left without an adapter.
     */
    private void initData(HashMap<String, Object> map) {
        try {
            listDetails = (ArrayList<HashMap<String,Object>>) map.get("details");
            Collections.sort(listDetails, Helpers.OrderComparator);
            adapter = new ItineraryDetailListAdapterSmart(getActivity(), listDetails);
            lstItineraryDetails.setAdapter(adapter);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    ListenerImplementation impl;
    /**
     * Subclass of WSListener whose handlers receive a JSON array as text and open the screen for
     * the record that matches itinerary_link.
     */
    private class ListenerImplementation extends WSListener {
        private Context context;
        private String itinerary_link = "";

        public ListenerImplementation(Context context, String itinerary_link) {
            super(context);
            this.context = context;
            this.itinerary_link = itinerary_link;
        }

        /**
         * Parses the shop file, reduces it to distinct "shop" records through ShopHelper and sorts
         * them. It then opens the first record whose "shop_id" equals the link, ignoring case.
         */
        @Override
        public void onShopListReceived(String result) {
            try {
                ArrayList<HashMap<String, Object>> lstShop = new ArrayList<HashMap<String,Object>>();
                JSONArray jResult = new JSONArray(result);
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ShopHelper.getDistinctShopList(jResult, "shop");
                list = ShopHelper.sortShoplist(list);

                Bundle bundle = new Bundle();
                bundle.putString("from", "smartsearch");

                for(int i = 0; i < list.size(); i++) {
                    if(list.get(i).get("shop_id").toString().equalsIgnoreCase(itinerary_link)) {
                        // The chosen record is saved through ShopHelper before the details
                        // fragment is created, since no arguments are passed to it.
                        ShopHelper.saveSimpleSelShop(list.get(i));
                        TerminalMapShopDetailsFragment shop = new TerminalMapShopDetailsFragment();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.experiences, shop);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // Stops at the first match; when nothing matches, no navigation happens.
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same search as onShopListReceived, applied to the "dine" records of the dine file.
         */
        @Override
        public void onFoodReceived(String result) {
            try {
                ArrayList<HashMap<String, Object>> lstShop = new ArrayList<HashMap<String,Object>>();
                JSONArray jResult = new JSONArray(result);
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ShopHelper.getDistinctShopList(jResult, "dine");
                list = ShopHelper.sortShoplist(list);

                Bundle bundle = new Bundle();
                bundle.putString("from", "smartsearch");

                for(int i = 0; i < list.size(); i++) {
                    if(list.get(i).get("shop_id").toString().equalsIgnoreCase(itinerary_link)) {
                        ShopHelper.saveSimpleSelShop(list.get(i));
                        TerminalMapShopDetailsFragment shop = new TerminalMapShopDetailsFragment();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.experiences, shop);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the base handler first, then scans the attraction array for an entry whose "name"
         * equals the link exactly, with case counted.
         */
        @Override
        public void onAttractionListReceived(String result) {
            super.onAttractionListReceived(result);

            Log.d("onAttractionReceived", "" + result);

            JSONObject jObj;
            HashMap<String, Object> scheduleMap;

            try {
                JSONArray attractionArray = new JSONArray(result);
                // The loop keeps going after a match, so each entry whose name matches commits its
                // own transaction.
                for (int x = 0; x < attractionArray.length(); x++) {

                    jObj = attractionArray.getJSONObject(x);
                    if(jObj.get("name").equals(itinerary_link)) {
                        scheduleMap = new HashMap<String, Object>();

                        // getString and getJSONArray throw if a key is missing, so a matching
                        // entry without any one of these fields stops the handler in the catch
                        // block.
                        scheduleMap.put("name", jObj.getString("name"));
                        scheduleMap.put("name_zh", jObj.getString("name_zh"));
                        scheduleMap.put("description", jObj.getString("description"));
                        scheduleMap.put("description_zh", jObj.getString("description_zh"));
                        scheduleMap.put("img", jObj.getString("img"));
                        scheduleMap.put("content_filename", jObj.getString("content_filename"));
                        scheduleMap.put("link", jObj.get("link").toString());
                        scheduleMap.put("link_zh", jObj.get("link_zh").toString());
                        // Kept as a JSONArray; when it is put in the bundle below, toString turns
                        // it into JSON text.
                        scheduleMap.put("Locations", jObj.getJSONArray("locations"));
                        scheduleMap.put("type", "attraction");

                        String nameLocalized = "";
                        nameLocalized  += scheduleMap.get("content_filename").toString();

                        ShopHelper.saveSimpleSelShop(scheduleMap);

                        TemplateWebViewFragment fragment = new TemplateWebViewFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("name", scheduleMap.get("name").toString());
                        // The title is read from the map under the localized "name" key, while
                        // "name" and "title_zh" are always filled from the fixed keys.
                        bundle.putString("title", scheduleMap.get(local.getKeyLocalized("name")).toString());
                        bundle.putString("title_zh", scheduleMap.get("name_zh").toString());
                        bundle.putString("url", scheduleMap.get("content_filename").toString());
                        bundle.putString("Locations", scheduleMap.get("Locations").toString());
                        bundle.putString("link", scheduleMap.get("link").toString());
                        bundle.putString("link_zh", scheduleMap.get("link_zh").toString());
                        bundle.putInt("imgHeader", R.drawable.header_airportexperience);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.experiences, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

}
