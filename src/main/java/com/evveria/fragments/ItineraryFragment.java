/*
 * Shows the itineraries in the locally stored itineraries.json file as one list, split into three
 * duration tabs that sit in a list header. onCreateView builds the widgets, then passes the file
 * text to ListenerImplementation, which parses it into three category lists and shows the first
 * one. A tab click, whether real or simulated from the ityType argument, restyles the tabs and
 * swaps in a freshly sorted adapter for that tab's list. The lists, the adapter and the tab
 * LayoutParams are fields shared by these steps, so the widgets must exist before parsing, and
 * parsing must finish before any tab click. Tapping a row opens ItineraryDetailListFragment with
 * that row's map.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.ItineraryListByCategoryAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItineraryFragment extends RootFragment{
	private ListenerImplementation impl;
	private ItineraryListByCategoryAdapter adapter;

	private TextView txt2_3hours,txt4_5hours,txt5_hours,mytopbar;
	/**
	 * These are the LayoutParams taken from the three tabs in makeSeletionTab. selectTab gives
	 * selectParems to whichever tab is selected and the two unselect objects to the other tabs.
	 */
	LinearLayout.LayoutParams selectParems,unselectParems,unselectParems2;

	/**
	 * onItineraryReceived fills these lists from each itinerary's category text. They stay null
	 * until the file has been parsed, and each tab click re-sorts its own list in place.
	 */
	private ArrayList<HashMap<String, Object>> list2_3hours, list4_5hours, list5_hours;

	private WSHelper helper;
	private ListView lstItinerary;
	private Context context;
	/**
	 * Holds the index, 0 to 2, of the last clicked tab, as set by setCurrentItem.
	 */
	private int mCurrentTab;
	private String android_id;

	private AlertDialog.Builder builder;

	View listHeader;
	View listviewheader;
	View stickyViewSpacer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.itinerary_fragment, container, false);
		impl = new ListenerImplementation(getActivity());
		android_id = Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		context = getActivity();
		addWidgets(view);
		// Parsing runs synchronously here and must come after addWidgets, because it sets the
		// adapter on lstItinerary and adds listHeader to it.
		String str = FileReadWriteHelper.readAutoUpdateFile("itineraries.json");
		impl.onItineraryReceived(str);

		// This runs after parsing, so the click handler finds the lists filled. Type1, Type2 and
		// Type3 pick tabs 0, 1 and 2. Any other value leaves the 2-3 hour list from parsing on
		// screen.
		if(getArguments() != null && getArguments().containsKey("ityType")){
			String type = getArguments().getString("ityType", "");
			if(type.equalsIgnoreCase("Type1")){
				txt2_3hours.performClick();
			}else if(type.equalsIgnoreCase("Type2")){
				txt4_5hours.performClick();
			}else if(type.equalsIgnoreCase("Type3")){
				txt5_hours.performClick();
			}
		}
		return view;
	}

	private void addWidgets(View mView) {
		mytopbar = (TextView) mView.findViewById(R.id.lblTopbar);
		mytopbar.setText(R.string.ThingsToDo);
		// The tabs live in this separately inflated header, which onItineraryReceived adds to the
		// list, so they scroll with the rows.
		listHeader = View.inflate(getActivity(), R.layout.itinerary_header, null);

		stickyViewSpacer = listHeader.findViewById(R.id.stickyViewPlaceholder);

		txt2_3hours = (TextView) listHeader.findViewById(R.id.txt2_3hours);
		txt4_5hours = (TextView) listHeader.findViewById(R.id.txt4_5hours);
		txt5_hours = (TextView) listHeader.findViewById(R.id.txt5hours);


		txt2_3hours.setText(local.getNameLocalized("2-3 Hours"));
		txt4_5hours.setText(local.getNameLocalized("4-5 Hours"));
		txt5_hours.setText(local.getNameLocalized("5 Hours+"));



		lstItinerary = (ListView) mView.findViewById(R.id.listItinerary);
		lstItinerary.setOnScrollListener(new ONSCrolling());
		// Sets the starting look before any click: the first tab is tall and centred, and the
		// other two are shorter and aligned to the bottom.
		makeSeletionTab(txt2_3hours, txt4_5hours, txt5_hours);


		// The indices 0, 1 and 2 match the branches in TabClickListener.onClick.
		txt2_3hours.setOnClickListener(new TabClickListener(0));
		txt4_5hours.setOnClickListener(new TabClickListener(1));
		txt5_hours.setOnClickListener(new TabClickListener(2));
	}

	private class ONSCrolling implements AbsListView.OnScrollListener {


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (lstItinerary.getFirstVisiblePosition() == 0) 
			{
				View firstChild = lstItinerary.getChildAt(0);
				int topY = 0;
				if (firstChild != null) {
					topY = firstChild.getTop();
				}

				int heroTopY = stickyViewSpacer.getTop();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Converts dp heights to pixels with the usual density rounding. At density 2.0 the phone
	 * heights become 45*2+0.5 = 90 px for the selected tab and 80 px for unselected ones; on a
	 * tablet they become 130 and 114 px. Each tab's own LayoutParams object is edited and kept in
	 * a field so selectTab can reuse it.
	 */
	private void makeSeletionTab(TextView txt2_3hours,TextView txt4_5hours,TextView txt5_hours){

		final float scale = getResources().getDisplayMetrics().density;
		int heig = (int) (45 * scale + 0.5f);
		int heigUnSelect = (int) (40 * scale + 0.5f);
		if(isTablet){
			heig = (int) (65 * scale + 0.5f);
			heigUnSelect = (int) (57 * scale + 0.5f);
		}

		// The cast holds only while the tabs sit directly inside a LinearLayout in
		// itinerary_header.
		selectParems = (LinearLayout.LayoutParams) txt2_3hours.getLayoutParams();
		selectParems.gravity=Gravity.CENTER;
		selectParems.height= heig;
		txt2_3hours.setLayoutParams(selectParems);

		unselectParems = (LinearLayout.LayoutParams) txt4_5hours.getLayoutParams();
		unselectParems.gravity=Gravity.BOTTOM;
		unselectParems.height= heigUnSelect;
		txt4_5hours.setLayoutParams(unselectParems);

		unselectParems2 = (LinearLayout.LayoutParams) txt5_hours.getLayoutParams();
		unselectParems2.gravity=Gravity.BOTTOM;
		unselectParems2.height= heigUnSelect;
		txt5_hours.setLayoutParams(unselectParems2);

	}

	/**
	 * The two unselected params have the same gravity and height, so it does not matter which
	 * unselected tab gets which. Only the selected tab switches to white text on the my_bordering
	 * background.
	 */
	private void selectTab(TextView txtSelected,TextView txtUnSelected2,TextView txtUnSelected3){
		txtSelected.setBackgroundResource(R.drawable.my_bordering);
		txtSelected.setLayoutParams(selectParems);
		txtSelected.setTextColor(Color.parseColor("#ffffff"));

		txtUnSelected2.setTextColor(Color.parseColor("#000000"));
		txtUnSelected2.setBackgroundResource(R.drawable.my_bording_white);
		txtUnSelected2.setLayoutParams(unselectParems);

		txtUnSelected3.setTextColor(Color.parseColor("#000000"));
		txtUnSelected3.setBackgroundResource(R.drawable.my_bording_white);
		txtUnSelected3.setLayoutParams(unselectParems2);

	}

	/**
	 * Each tab gets one instance, which holds that tab's fixed index.
	 */
	private class TabClickListener implements View.OnClickListener {

		int currentTab;

		public TabClickListener(int currentTab) {
			this.currentTab = currentTab;
		}

		@Override
		public void onClick(View v) {
			setCurrentItem(currentTab);
			String value = "";
			final float scale = getResources().getDisplayMetrics().density;


			// The three ifs are independent, but each branch leaves currentTab at its own value,
			// so exactly one of them runs for indices 0 to 2.
			if (currentTab == 0) {


				value = "2-3 Hours";

				HashMap<String, String> mFlurryParam1 = new HashMap<String,String>();
				mFlurryParam1.put("value", value);
				FlurryHelper.sendFlurryEvent("Things to do tab click", mFlurryParam1);


				currentTab=0;
				selectTab(txt2_3hours, txt4_5hours, txt5_hours);

				// Any error here is swallowed, for example a list that is still null because
				// parsing failed. The tab is then restyled but the rows from before stay on
				// screen.
				try {
					setAdapterByCategory(list2_3hours);
				} catch (Exception e) {
				}

			}


			if (currentTab == 1) {

				value = "4-5 Hours";

				HashMap<String, String> mFlurryParam1 = new HashMap<String,String>();
				mFlurryParam1.put("value", value);
				FlurryHelper.sendFlurryEvent("Things to do tab click", mFlurryParam1);

				currentTab=1;
				selectTab(txt4_5hours, txt2_3hours, txt5_hours);

				try {
					setAdapterByCategory(list4_5hours);
				} catch (Exception e) {
				}


			}

			if (currentTab == 2) {

				value = "5 Hours+";

				HashMap<String, String> mFlurryParam1 = new HashMap<String,String>();
				mFlurryParam1.put("value", value);
				FlurryHelper.sendFlurryEvent("Things to do tab click", mFlurryParam1);

				currentTab=2;
				selectTab(txt5_hours, txt4_5hours, txt2_3hours);
				try {
					setAdapterByCategory(list5_hours);
				} catch (Exception e) {
				}

			}

			// Sent after whichever branch ran, with the tab label as both evar15 and prop15; for
			// example, tab 1 sends 4-5 Hours.
			HashMap<String, Object> mDictionary = new HashMap<String, Object>();
			mDictionary.put("s.evar15",value);
			mDictionary.put("s.prop15", value);
			Analytics.trackAction("s.event47", mDictionary);

		}
	}


	private void setCurrentItem(int mCurrentTab) {
		this.mCurrentTab = mCurrentTab;
	}


	private int getCurrentItem() {
		return mCurrentTab;
	}

	/**
	 * Sorts the passed list in place with Helpers.OrderComparator, so the field list itself is
	 * reordered, and builds a new adapter each time. The header added once in onItineraryReceived
	 * stays in place. OnDetailClickListenter reads its rows from the adapter field set here.
	 */
	private void setAdapterByCategory(ArrayList<HashMap<String, Object>> list) {
		Collections.sort(list, Helpers.OrderComparator);
		adapter = new ItineraryListByCategoryAdapter(this, list);
		lstItinerary.setAdapter(adapter);


		lstItinerary.setOnItemClickListener(new OnDetailClickListenter());
	}


	/**
	 * Uses the web-service listener type, but here onCreateView feeds it the cached file text
	 * directly.
	 */
	class ListenerImplementation extends WSListener {

		public ListenerImplementation(Context context) {
			super(context);
		}


		@Override
		public void onItineraryReceived(String response) {
			super.onAttractionListReceived(response);

			try{
                // The three lists are replaced on every call, so each parse starts from empty
                // lists.
                list2_3hours = new ArrayList<HashMap<String, Object>>();
                list4_5hours = new ArrayList<HashMap<String, Object>>();
                list5_hours = new ArrayList<HashMap<String, Object>>();

                ArrayList<HashMap<String,Object>> leftList = new ArrayList<HashMap<String,Object>>();
                ArrayList<HashMap<String,Object>> centerList = new ArrayList<HashMap<String,Object>>();
                ArrayList<HashMap<String,Object>> bottomList = new ArrayList<HashMap<String,Object>>();

                // Every key read with getString, getJSONArray or getBoolean on an itinerary is
                // required. One missing key throws and jumps to the catch below, leaving the lists
                // holding only the earlier itineraries and no adapter set.
                JSONArray itineraryArray = new JSONArray(response);
                for (int i = 0; i < itineraryArray.length(); i++) {
                    JSONObject obj = itineraryArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", obj.getString("name"));
                    map.put("name_zh", obj.getString("name_zh"));
                    map.put("description", obj.getString("description"));
                    map.put("description_zh", obj.getString("description_zh"));
                    map.put("img", obj.getString("img"));
                    map.put("category", obj.getString("category"));
                    map.put("order", obj.getString("order"));

                    // The category text decides the tab below by case-sensitive substring match.
                    // For example, Tour 4-5 hours lands in list4_5hours, while 4-5 Hours or any
                    // other text matches nothing and the itinerary is dropped.
                    String categoryTracker = ""+obj.getString("category");

                    JSONArray jArray = obj.getJSONArray("details");

                    ArrayList<HashMap<String, Object>> detailList = new ArrayList<HashMap<String, Object>>();

                    for (int j = 0; j < jArray.length(); j++) {
                        HashMap<String, Object> mapLists = new HashMap<String, Object>();

                        // Each detail is re-parsed from its text form, so every element of details
                        // must be a JSON object.
                        JSONObject objTemp = new JSONObject(jArray.get(j).toString());

                        mapLists.put("name", objTemp.getString("name"));
                        mapLists.put("name_zh", objTemp.getString("name_zh"));
                        mapLists.put("description", objTemp.getString("description"));
                        mapLists.put("description_zh", objTemp.getString("description_zh"));
                        mapLists.put("category_type", objTemp.getString("category_type"));
                        mapLists.put("itinerary_link", objTemp.getString("itinerary_link"));
                        String walking_time = objTemp.getString("walking_time");
                        mapLists.put("walking_time", walking_time);
                        mapLists.put("order", objTemp.getString("order"));
                        mapLists.put("itineraries", objTemp.getString("itineraries"));

                        // img is the only optional field of a detail; when it is missing, the key
                        // is absent from the map.
                        try {
                            mapLists.put("img", objTemp.getString("img"));
                        } catch (Exception e) {
                        }

                        // Android's org.json getString returns the text null for a JSON null. So
                        // both a JSON null and the literal string null mark the detail as having
                        // no walking time.
                        if (walking_time.equalsIgnoreCase("null")) {
                            mapLists.put("is_walking_time", false);
                        } else {
                            mapLists.put("is_walking_time", true);
                        }
                        detailList.add(mapLists);
                    }
                    map.put("details", detailList);
                    map.put("itinerary", "itinerary");
                    map.put("T1_is_public", obj.getBoolean("T1_is_public"));
                    map.put("T2_is_public", obj.getBoolean("T2_is_public"));
                    map.put("T3_is_public", obj.getBoolean("T3_is_public"));
                    map.put("T1_is_transit", obj.getBoolean("T1_is_transit"));
                    map.put("T2_is_transit", obj.getBoolean("T2_is_transit"));
                    map.put("T3_is_transit", obj.getBoolean("T3_is_transit"));

                    //hours category filter
                    if (categoryTracker.contains("2-3 hours"))
                        list2_3hours.add(map);
                    else if (categoryTracker.contains("4-5 hours"))
                        list4_5hours.add(map);
                    else if (categoryTracker.contains("More than 5 hours"))
                        list5_hours.add(map);

                }

                // Tab 0 is the default view, so only its list is sorted and shown here; the other
                // lists are sorted when their tab is clicked.
                Collections.sort(list2_3hours, Helpers.OrderComparator);
                adapter = new ItineraryListByCategoryAdapter(ItineraryFragment.this, list2_3hours);

                // The header is added before setAdapter, which older ListView versions require. It
                // shifts row positions by the header count, which OnDetailClickListenter handles.
                lstItinerary.addHeaderView(listHeader);
                lstItinerary.setAdapter(adapter);
                lstItinerary.setFastScrollEnabled(false);
                lstItinerary.setOnItemClickListener(new OnDetailClickListenter());


            }catch(Exception e){
				e.printStackTrace();
			}
		}

	}


	private class OnDetailClickListenter implements
	AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Header positions come first, so adapter row = position - header count.
			int headerCount = lstItinerary.getHeaderViewsCount();
			if (position>=headerCount) {		
				// adapter.getList() is the already-sorted list of the tab last shown, so the index
				// matches the row as displayed. The whole itinerary map, details included, goes
				// into the bundle as a Serializable HashMap.
				HashMap<String, Object> mapList = adapter.getList().get(position-headerCount);
				
				HashMap<String, String> mFlurryParam = new HashMap<String,String>();
				mFlurryParam.put("name", mapList.get("name").toString());
				FlurryHelper.sendFlurryEvent("Things to do main cell click", mFlurryParam);

				ItineraryDetailListFragment fragment = new ItineraryDetailListFragment();

				Bundle bundle = new Bundle();
				bundle.putSerializable("ItineraryDetails", mapList);

				fragment.setArguments(bundle);

				// Replaces the experiencesItinerary container and adds the change to the back
				// stack, so the back key returns to this list.
				FragmentTransaction trans = getFragmentManager().beginTransaction();
				trans.replace(R.id.experiencesItinerary, fragment);
				trans.addToBackStack(null);
				trans.commit();


			}
		}

	}
}
