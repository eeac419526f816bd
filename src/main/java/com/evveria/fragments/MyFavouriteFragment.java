/*
 * Shows the user's bookmarked shops, dining places and experiences in one swipeable list under
 * three tabs. A tab click loads that category's bookmarked names from BookmarkDataHandler and
 * sorts them. It then matches them against the catalogue cached in HomeFragment's static lists and
 * builds an adapter from the matches. When the cache is empty, a local JSON file is parsed on the
 * same thread through WSListenerImpl, which fills the cache and builds the rows itself. Fields
 * currentClicked, currentShop, shoplist and adapterItems are shared by the tab handlers, the
 * swipe-delete handler and the row click handler, so row positions map straight into adapterItems.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.AttractionAdapter;
import com.evveria.adapter.ShopListAdapter;
import com.evveria.helpers.BookmarkDataHandler;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;
import com.evveria.model.FlightAddRemoveEvent;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavouriteFragment extends RootFragment{
	/**
	 * Selected tab: 0 is shop and 1 is dine. In onCreateView any other value means experience,
	 * while lisViewRefresh acts only on 0, 1 and 2.
	 */
	int currentClicked=0;
	String from;
	ShopListAdapter adapter;
	AttractionAdapter expadapter;
	/**
	 * Catalogue list currently being matched. It is the same list object as HomeFragment's static
	 * field, so map.put on its entries also changes that cache.
	 */
	ArrayList<HashMap<String,Object>> sList;
	TextView txtNoResultFound;
	BookmarkDataHandler dataHandler;
	Drawable divider;
	/**
	 * Filled once by makeSeletionTab and reused by selectTab, so the same params objects are moved
	 * between tabs on every switch.
	 */
	LinearLayout.LayoutParams selectParems,unselectParems;
	LinearLayout.LayoutParams unselectParems2;
	TextView title;
	SwipeMenuListView lstShop;
	TextView txtShop,txtDine,txtExperience;
	private View listHeader;
	private SharedPreferences pref;
	String[] shoplist;
	/**
	 * Rows now shown. The swipe-delete handler indexes into it by row position, so it must be
	 * rebuilt whenever the adapter is.
	 */
	ArrayList<HashMap<String,Object>> adapterItems;
	WSListenerImpl callback;
	private BookmarkDataHandler handler;
	private ArrayList<HashMap<String, Object>> mitems;
	private ArrayList<HashMap<String, Object>> mT1;
	private ArrayList<HashMap<String, Object>> mT2;
	private ArrayList<HashMap<String, Object>> mT3;
	private ArrayList<HashMap<String, Object>> mT4;
	/**
	 * Holds "shop", "dine" or "experience". It decides which tab the swipe-delete handler
	 * re-clicks to reload the list.
	 */
	private String currentShop="shop";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_myfavourite, parent, false);
		dataHandler=new BookmarkDataHandler(getActivity());
		pref= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		Main.myFavouriteCount = 0;

		handler = new BookmarkDataHandler(getActivity());
		// Reads currentClicked before the arguments below are applied. The tab click at the end of
		// this method loads shoplist again for the tab actually chosen.
		if(currentClicked == 0)
			shoplist = handler.getAllShopList("shop");
		else if(currentClicked == 1)
			shoplist = handler.getAllShopList("dine");
		else
			shoplist = handler.getAllShopList("exp");

		title=(TextView)view.findViewById(R.id.lblTopbar);
		title.setText(R.string.MyFavourite);
		lstShop=(SwipeMenuListView)view.findViewById(R.id.lstFavourite);
		// Kept because the experience list sets a null divider, and the shop and dine lists put
		// this one back.
		divider = lstShop.getDivider();
		ImageView header=(ImageView)view.findViewById(R.id.imgHeader);
		if (isTablet)
			header.setVisibility(View.GONE);
		
		txtNoResultFound=(TextView)view.findViewById(R.id.txtNoResultFound);
		txtShop=(TextView)view.findViewById(R.id.txtShop);
		txtDine=(TextView)view.findViewById(R.id.txtDine);
		txtExperience=(TextView)view.findViewById(R.id.txtExperience);
		// Must run before any selectTab call, since selectTab only reuses the params stored here.
		// The shop tab starts at the selected height.
		makeSeletionTab(txtShop,txtDine,txtExperience);

		txtShop.setOnClickListener(new OnShopClicked());
		txtDine.setOnClickListener(new OnDineClicked());
		txtExperience.setOnClickListener(new OnExperienceClicked());
		
	      // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

        	// Each row gets one red delete item, 90 dp wide, with an upper-cased title.
        	@Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(getString(R.string.delete).toUpperCase());
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lstShop.setMenuCreator(creator);
        lstShop.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removes the bookmark by the row's "name". Re-clicking the current tab then
				// reloads the bookmarks and rebuilds the adapter, so the row disappears.
				dataHandler.removeShop(adapterItems.get(position).get("name").toString());
				if(currentShop.equals("shop"))
				txtShop.performClick();
				else if(currentShop.equals("dine"))
				txtDine.performClick();
				else
				txtExperience.performClick();
				
				return false;
			}
		});
		// "CClicked" picks the starting tab. "FROM" is kept in from only when "CClicked" is
		// present.
		if(getArguments()!=null && getArguments().containsKey("CClicked")){
			currentClicked=getArguments().getInt("CClicked");
			from = getArguments().getString("FROM");
		}
		lstShop.setOnItemClickListener(new OnShopListItemClicked());	
		// performClick runs the full tab handler, so opening this screen also sends that tab's
		// analytics events.
		if(currentClicked ==0)
			txtShop.performClick();
		else if(currentClicked ==1)
			txtDine.performClick();
		else
			txtExperience.performClick();
		addWidgets(view);
		return view;
	}
	
	/**
	 * Sets tab heights in pixels from dp: 45 selected and 40 unselected, or 65 and 57 on tablets.
	 * At density 2.0, 45*2+0.5 = 90.5 becomes 90 px and 40*2+0.5 = 80.5 becomes 80 px. The +0.5
	 * rounds before the int cast truncates.
	 */
	private void makeSeletionTab(TextView txtFirsttab2,TextView txtSecondtab2,TextView txtThirdtab2) {
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixelsSel,dpAsPixelsUnSel;
	dpAsPixelsSel = (int) (45 * scale + 0.5f);
	dpAsPixelsUnSel = (int) (40 * scale + 0.5f);
	if(isTablet){
		dpAsPixelsSel = (int) (65 * scale + 0.5f);
		dpAsPixelsUnSel = (int) (57 * scale + 0.5f);
	}
	
	// The cast requires each tab to sit inside a LinearLayout; otherwise it throws
	// ClassCastException.
	selectParems=(android.widget.LinearLayout.LayoutParams) txtFirsttab2.getLayoutParams();
	selectParems.gravity=Gravity.CENTER;
	selectParems.height = dpAsPixelsSel;
	txtFirsttab2.setLayoutParams(selectParems);
	
	unselectParems=(android.widget.LinearLayout.LayoutParams) txtSecondtab2.getLayoutParams();
	unselectParems.gravity=Gravity.BOTTOM;
	unselectParems.height = dpAsPixelsUnSel;
	txtSecondtab2.setLayoutParams(unselectParems);
	
	unselectParems2=(android.widget.LinearLayout.LayoutParams) txtThirdtab2.getLayoutParams();
	unselectParems2.gravity=Gravity.BOTTOM;
	unselectParems2.height = dpAsPixelsUnSel;
	txtThirdtab2.setLayoutParams(unselectParems2);
	}
	
	/**
	 * The first argument becomes the selected tab, with white text and the bordered background.
	 * The other two become unselected. Callers choose the selected tab only through argument
	 * order.
	 */
	private void selectTab(TextView txtFirsttab2,TextView txtSecondtab2,TextView txtThirdtab2) {
		
		txtFirsttab2.setBackgroundResource(R.drawable.my_bordering);
		txtFirsttab2.setLayoutParams(selectParems);
		
		txtFirsttab2.setTextColor(Color.parseColor("#ffffff"));
		txtSecondtab2.setTextColor(Color.parseColor("#000000"));
		txtSecondtab2.setBackgroundResource(R.drawable.my_bording_white);
		txtSecondtab2.setLayoutParams(unselectParems);
		
		txtThirdtab2.setTextColor(Color.parseColor("#000000"));
		txtThirdtab2.setBackgroundResource(R.drawable.my_bording_white);
		txtThirdtab2.setLayoutParams(unselectParems2);
		
	}
	/**
	 * For the shop tab this repeats OnShopClicked's reload without sending analytics. For dine and
	 * experience it calls performClick, which does send them. Any value outside 0 to 2 changes
	 * nothing.
	 */
	public void lisViewRefresh() {
		Main.myFavouriteCount = 0;
		
		if(currentClicked == 0){
			currentClicked = 0;
			selectTab(txtShop, txtDine, txtExperience);
			shoplist = handler.getAllShopList("shop");
			if(shoplist != null && shoplist.length != 0){
				
				txtNoResultFound.setVisibility(View.GONE);
				lstShop.setVisibility(View.VISIBLE);
				Arrays.sort(shoplist);
				setShoplist();
			}
			else{
				txtNoResultFound.setVisibility(View.VISIBLE);
				lstShop.setVisibility(View.GONE);
			}
			
		}
		else if(currentClicked ==1)
			txtDine.performClick();
		else if(currentClicked ==2)
			txtExperience.performClick();
	
	}


	/**
	 * Only the "remove" action reloads the list; every other action is ignored.
	 */
	public void onEvent(FlightAddRemoveEvent event){
		if(event.getAction().equals("remove")){
			lisViewRefresh();
		}
	}

	/**
	 * For each sorted bookmark name, finds the first catalogue entry with exactly the same name,
	 * case-sensitive, and adds it as a row. Example: bookmarks ["A","B"] against a catalogue
	 * holding only "A" give rows [A], and "B" is deleted from storage. Rows follow the sorted
	 * bookmark order, not catalogue order.
	 */
	private void setShoplist() {		
			adapterItems = new ArrayList<HashMap<String,Object>>(); 
			sList = HomeFragment.sShop;
			if(sList!=null && sList.size()!=0 ){				
				boolean isFound;
				for(int i = 0; i < shoplist.length; i++){
					isFound = false;
					for (int j = 0; j < sList.size(); j++) {
						if(shoplist[i].equals(sList.get(j).get("name").toString())){
							HashMap<String, Object> map = sList.get(j);
							// myFav becomes "1" or "0" from isClicked on the entry's name. The map
							// is the cached catalogue entry, so the flag stays on it for later
							// screens.
							if(dataHandler.isClicked(sList.get(j).get("name").toString()))
								map.put("myFav", "1");
							else
								map.put("myFav", "0");
							adapterItems.add(map);
							isFound = true;
							break;
						}
					}
					// drop bookmarks that no longer exist in the shop list
					if(isFound == false){
						handler.removeShop(shoplist[i]);
					}
				}
				
				adapter = new ShopListAdapter(MyFavouriteFragment.this,adapterItems);
				lstShop.setDivider(divider);
				
				lstShop.setAdapter(adapter);
				Helpers.setListViewHeightBasedOnChildren(lstShop);
			}
			else{
				 // With no cached shops, the stored file is parsed now through the listener. That
				 // fills HomeFragment.sShop and sets the adapter, so the next visit to this tab
				 // takes the branch above.
				 callback = new WSListenerImpl( getActivity());		
				 callback.onShopListReceived(FileReadWriteHelper.getInstance().readAutoUpdateFile("shop-nd.json"));
			}
			
	}


	
	/**
	 * Same matching as setShoplist, but against the cached dine list and its own file, handled by
	 * onFoodReceived.
	 */
	private void setDineList() {
		
		adapterItems = new ArrayList<HashMap<String,Object>>(); 
		sList = HomeFragment.sDine;
		
		if(sList!=null && sList.size()!=0 ){
			boolean isFound;
			for(int i = 0; i < shoplist.length; i++){
				isFound = false;
				for (int j = 0; j < sList.size(); j++) {
					if(shoplist[i].equals(sList.get(j).get("name").toString())){
						HashMap<String, Object> map = sList.get(j);
						if(dataHandler.isClicked(sList.get(j).get("name").toString()))
							map.put("myFav", "1");
						else
							map.put("myFav", "0");
						adapterItems.add(map);
						isFound = true;
						break;
					}
				}
				if(isFound == false){
					handler.removeShop(shoplist[i]);
				}
			}		
			
			adapter = new ShopListAdapter(MyFavouriteFragment.this,adapterItems);
			lstShop.setDivider(divider);
			
			lstShop.setAdapter(adapter);
			Helpers.setListViewHeightBasedOnChildren(lstShop);
		}
		else{
			callback = new WSListenerImpl( getActivity());		
			callback.onFoodReceived(FileReadWriteHelper.getInstance().readAutoUpdateFile("dine-nd.json"));
		}
		
	}

	/**
	 * Matches names ignoring case. Unlike the shop and dine paths, bookmarks with no matching
	 * entry are left in storage here. The list is drawn without a divider.
	 */
	private void setExperienceList() {
		adapterItems = new ArrayList<HashMap<String,Object>>(); 
		sList = HomeFragment.sExperience;
		
		if(sList!=null && sList.size()!=0 ){
			for(int i = 0; i < shoplist.length; i++){
				for (int j = 0; j < sList.size(); j++) {
					if(shoplist[i].equalsIgnoreCase(sList.get(j).get("name").toString())){
						HashMap<String, Object> map = sList.get(j);
						// Overwrites the cached entry's name with the bookmark's spelling.
						// Swipe-delete removes by this name, so it must equal the stored bookmark.
						map.put("name", shoplist[i]);
						adapterItems.add(map);
						break;
					}
				}
			}
				expadapter = new AttractionAdapter(MyFavouriteFragment.this.getActivity(),adapterItems);
				lstShop.setDivider(null);
				lstShop.setAdapter(expadapter);
				Helpers.setListViewHeightBasedOnChildren(lstShop);
		}
		else{
			callback = new WSListenerImpl( getActivity());
			callback.onAttractionListReceived(FileReadWriteHelper.getInstance().readAutoUpdateFile(Constant.FILE_ATTRACTION));			
		}
	}	
	
	/**
	 * Each override calls the base handler first, then parses the JSON, stores it in
	 * HomeFragment's cache and builds rows from the current shoplist. Here they are called
	 * directly, so they run on the caller's thread.
	 */
	private class WSListenerImpl extends WSListener{

		public WSListenerImpl(Context context) {
			super(context);
		}
    
		@Override
		public void onShopListReceived(String jsonString) {
			super.onShopListReceived(jsonString);
			try
			{
				ArrayList<HashMap<String,Object>> sShop=new ArrayList<HashMap<String,Object>>();				
				// Parse errors are caught below and hide the list.
				sShop = ShopHelper.getDistinctShopList(new JSONArray(jsonString), "shop");			
				// The sorted list replaces HomeFragment.sShop, so later shop clicks use the cached
				// branch of setShoplist.
				sShop = ShopHelper.sortShoplist(sShop);
				HomeFragment.sShop=sShop;
				sList = sShop;
				adapterItems = new ArrayList<HashMap<String,Object>>(); 
				if(sList!=null ){				
					boolean isFound;
					for(int i = 0; i < shoplist.length; i++){
						isFound = false;
						for (int j = 0; j < sList.size(); j++) {
							// Unlike setShoplist, no myFav flag is written on entries matched
							// here.
							if(shoplist[i].equals(sList.get(j).get("name").toString())){
								adapterItems.add(sList.get(j));
								isFound = true;
								break;
							}
						}
						if(isFound == false){
							handler.removeShop(shoplist[i]);
						}
					}
				}				
				adapter = new ShopListAdapter(MyFavouriteFragment.this,adapterItems);
				lstShop.removeHeaderView(listHeader);
				lstShop.setAdapter(adapter);
				Helpers.setListViewHeightBasedOnChildren(lstShop);
			}catch(Exception e) {
				e.printStackTrace();
				txtNoResultFound.setVisibility(View.VISIBLE);
				lstShop.setVisibility(View.GONE);
			}
		}
	
	@Override
	public void onAttractionListReceived(String jsonString){
		super.onAttractionListReceived(jsonString);
		mitems =  new ArrayList<HashMap<String,Object>>();
		mT1 = new ArrayList<HashMap<String,Object>>();
		mT2 = new ArrayList<HashMap<String,Object>>();
		mT3 = new ArrayList<HashMap<String,Object>>();
		mT4 = new ArrayList<HashMap<String,Object>>();
		try {
			JSONArray jarry = new JSONArray(jsonString);
			for(int i=0; i<jarry.length();i++){
				JSONObject jObj = jarry.getJSONObject(i);
				HashMap<String, Object> map =  new HashMap<String, Object>();
				map.put("name", jObj.getString("name"));
				map.put("name_zh", jObj.getString("name_zh"));
				map.put("description", jObj.getString("description"));
				map.put("description_zh", jObj.getString("description_zh"));
				map.put("img", jObj.getString("img"));
				map.put("content_filename", jObj.getString("content_filename"));
				map.put("link", jObj.getString("link"));
				map.put("link_zh", jObj.getString("link_zh"));

		
				// For each location, only the first of T1 to T4 found in its mapname is flagged.
				// An item with locations "T3 …" and "T1 …" gets both terminal3 and terminal1.
				JSONArray joArray = jObj.getJSONArray("locations");
				for(int j=0; j<joArray.length(); j++){
					String mapname = joArray.getJSONObject(j).getString("mapname");
					if(mapname.contains("T1"))
						map.put("terminal1", "T1");
					else if(mapname.contains("T2"))
						map.put("terminal2", "T2");
					else if(mapname.contains("T3"))
						map.put("terminal3", "T3");
					else if(mapname.contains("T4"))
						map.put("terminal4", "T4");
					
					JSONObject jobjloc = joArray.getJSONObject(j);
					// Area flags add up across locations, so one item can carry both Public and
					// Transit.
					if(jobjloc.getString("area").equalsIgnoreCase("public"))
						map.put("Public", "public");
					if(jobjloc.getString("area").equalsIgnoreCase("transit"))
						map.put("Transit", "transit");

				}
				map.put("Locations", joArray);
				map.put("type", "attraction");
				// The first location supplies area, item id and coordinates. With no locations
				// those keys hold null and "area" is not set at all.
				if(joArray.length()>0)
				{
					map.put("area", joArray.getJSONObject(0).getString("area"));
					map.put("map_item_id", joArray.getJSONObject(0).getString("attraction"));
					map.put("x", joArray.getJSONObject(0).getString("x"));
					map.put("y", joArray.getJSONObject(0).getString("y"));
					map.put("mapname", joArray.getJSONObject(0).getString("mapname"));
				}
				else
				{
					map.put("map_item_id", null);
					map.put("x", null);
					map.put("y", null);
					map.put("mapname", null);
				}
				// Each item goes into one bucket, the lowest terminal flagged. In the example
				// above it lands in mT1. Items with no terminal match fall into mT4.
				if(map.containsKey("terminal1"))
	    			mT1.add(map);
	    		else if(map.containsKey("terminal2"))
	    			mT2.add(map);
	    		else if(map.containsKey("terminal3"))
	    			mT3.add(map);
	    		else 
	    			mT4.add(map);			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			txtNoResultFound.setVisibility(View.VISIBLE);
			lstShop.setVisibility(View.GONE);
			return;
		}
		// Runs only when the whole file was parsed. Bookmarks not among the parsed items are
		// deleted.
		SortList();
	}

		@Override
		public void onFoodReceived(String jsonString){
			super.onFoodReceived(jsonString);
			try
			{
				ArrayList<HashMap<String,Object>> sShop=new ArrayList<HashMap<String,Object>>();				
				sShop = ShopHelper.getDistinctShopList(new JSONArray(jsonString), "dine");				
				sShop = ShopHelper.sortShoplist(sShop);				
				HomeFragment.sDine=sShop;
				 sList = sShop;
				adapterItems = new ArrayList<HashMap<String,Object>>(); 
				if(sList!=null){				
					boolean isFound;
					for(int i = 0; i < shoplist.length; i++){
						isFound = false;
						for (int j = 0; j < sList.size(); j++) {
							if(shoplist[i].equals(sList.get(j).get("name").toString())){
								adapterItems.add(sList.get(j));
								isFound = true;
								break;
							}
						}
						if(isFound == false){
							handler.removeShop(shoplist[i]);
						}
					}
				}
				
				adapter = new ShopListAdapter(MyFavouriteFragment.this,adapterItems);
				lstShop.setDivider(divider);
				
				lstShop.setAdapter(adapter);
				Helpers.setListViewHeightBasedOnChildren(lstShop);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Sorts each terminal bucket by name and joins them in T1, T2, T3, T4 order. The joined list
	 * becomes the cached experience list and is matched against the bookmarks.
	 */
	private void SortList() {
		adapterItems = new ArrayList<HashMap<String,Object>>(); 
		Comparator<HashMap<String, Object>> com = new Comparator<HashMap<String, Object>>() {
			
			@Override
			public int compare(HashMap<String, Object> item1, HashMap<String, Object> item2) {
				// Compares lower-cased names in the default locale, so "apple" comes before
				// "Banana", while a plain String sort puts "Banana" first. Names equal apart from
				// case compare as 0.
				if (!item1.get("name").toString().toLowerCase(Locale.getDefault()).equals(item2.get("name").toString().toLowerCase(Locale.getDefault())))
			       return item1.get("name").toString().toLowerCase(Locale.getDefault()).compareTo(item2.get("name").toString().toLowerCase(Locale.getDefault()));
			    else
			       return 0;
			}
		};
		
		// Collections.sort is stable, so items whose names compare equal keep their file order
		// inside a bucket.
		Collections.sort(mT1,com);
		Collections.sort(mT2,com);
		Collections.sort(mT3,com);
		Collections.sort(mT4,com);
		
		mitems.addAll(mT1);
		mitems.addAll(mT2);
		mitems.addAll(mT3);
		mitems.addAll(mT4);
				
		HomeFragment.sExperience = mitems;
		sList = mitems;
		
		if(sList != null){
			boolean isFound;
			for(int i = 0; i < shoplist.length; i++){
				isFound = false;
				for (int j = 0; j < sList.size(); j++) {
					// Case-insensitive match, as in setExperienceList. Unmatched experience
					// bookmarks are deleted on this path.
					if(shoplist[i].equalsIgnoreCase(sList.get(j).get("name").toString())){
						HashMap<String, Object> map = sList.get(j);
						map.put("name", shoplist[i]);
						adapterItems.add(map);						
						isFound = true;
						break;
					}
				}
				if(isFound == false){
					handler.removeShop(shoplist[i]);
				}
			}
		}
		
		expadapter = new AttractionAdapter(MyFavouriteFragment.this.getActivity(),adapterItems);
		lstShop.setDivider(null);
		lstShop.setAdapter(expadapter);
		Helpers.setListViewHeightBasedOnChildren(lstShop);
	}

	/**
	 * Opens the detail screen for the tapped row. Which adapter's list is read depends on
	 * currentClicked, so it must match the adapter currently set.
	 */
	private class OnShopListItemClicked implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(currentClicked ==2){				
				// Experience rows open a web-view page. The Bundle carries the names, the content
				// file, links and the locations.
				final HashMap<String,Object> sShop = (HashMap<String,Object>) expadapter.getList().get(position);
				HashMap<String,String> flurryParams=new HashMap<String,String>();
				flurryParams.put("tab name", "Experience");
				flurryParams.put("name", sShop.get("name").toString());
				FlurryHelper.sendFlurryEvent("My Favourite cell click",flurryParams);
				
				HashMap<String,Object> params= new HashMap<String,Object>();
				params.put("s.evar15",sShop.get("name").toString());
				params.put("s.prop15",sShop.get("name").toString());
				Analytics.trackAction("s.event56",params);
				ShopHelper.saveSimpleSelShop(sShop);
				TemplateWebViewFragment simpleSelShopDetailsFragment;
				simpleSelShopDetailsFragment=new TemplateWebViewFragment();
				Bundle bu=new Bundle();
				bu.putString("name",sShop.get("name").toString());
				bu.putString("title",sShop.get("name").toString());
				bu.putString("name_zh",sShop.get("name_zh").toString());
				bu.putString("url",sShop.get("content_filename").toString());
				// Locations holds the JSONArray, and toString turns it into JSON text for the
				// Bundle.
				bu.putString("Locations",sShop.get("Locations").toString());
				bu.putString("link",sShop.get("link").toString());
				bu.putString("link_zh",sShop.get("link_zh").toString());
				simpleSelShopDetailsFragment.setArguments(bu);
			    FragmentTransaction transaction =  getFragmentManager().beginTransaction();  
				
			    // Replaces whatever container holds this fragment's view. addToBackStack lets Back
			    // return here, which builds the view again through onCreateView.
			    transaction.replace(((ViewGroup)MyFavouriteFragment.this.getView().getParent()).getId(), simpleSelShopDetailsFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}else{
				final HashMap<String,Object> sShop = (HashMap<String,Object>) adapter.getList().get(position);				
				
				// Any value other than 0 reports as "Dine" here.
				String tabName = currentClicked == 0 ? "Shop" : "Dine";
				HashMap<String,String> flurryParams=new HashMap<String,String>();
				flurryParams.put("tab name", tabName);
				// The containsKey checks supply an empty string when the entry has no name.
				flurryParams.put("name", sShop.containsKey("name") ? sShop.get("name").toString() : "");
				FlurryHelper.sendFlurryEvent("My Favourite cell click",flurryParams);

				HashMap<String,Object> params= new HashMap<String,Object>();
				params.put("s.evar15", sShop.containsKey("name") ? sShop.get("name").toString() : "");
				params.put("s.prop15",sShop.containsKey("name") ? sShop.get("name").toString() : "");
				Analytics.trackAction("s.event56",params);

				// Records the tap by the entry's shop_id before opening the details.
				dataHandler.setClicked(sShop.get("shop_id").toString());
				ShopHelper.saveSimpleSelShop(sShop);
				// No arguments are set on this details fragment, unlike the experience branch. The
				// entry is saved just above through saveSimpleSelShop.
				TerminalMapShopDetailsFragment  fragment=new TerminalMapShopDetailsFragment();
				FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				
			     transaction.replace(((ViewGroup)MyFavouriteFragment.this.getView().getParent()).getId(), fragment);
				 transaction.addToBackStack(null);
				 transaction.commit();
			}
		}
	}
		
	/**
	 * Sends the tab analytics, selects the shop tab, reloads the shop bookmarks and sorts them.
	 * With no bookmarks it shows the empty text and hides the list.
	 */
	private class OnShopClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			HashMap<String,String> flurryParams=new HashMap<String,String>();
			flurryParams.put("value", "Shop");
			FlurryHelper.sendFlurryEvent("My Favourite tab click",flurryParams);
			HashMap<String,Object> params=new HashMap<String,Object>();
			params.put("s.evar31", "Shop");
			params.put("s.prop31","Shop");
			Analytics.trackAction("s.event55",params);
			currentClicked = 0;
			currentShop = "shop";
			selectTab(txtShop, txtDine, txtExperience);
			shoplist = handler.getAllShopList("shop");
			if(shoplist != null && shoplist.length != 0){
				txtNoResultFound.setVisibility(View.GONE);
				lstShop.setVisibility(View.VISIBLE);
				// Natural String order is case-sensitive, so "Zara" sorts before "apple". The rows
				// follow this order.
				Arrays.sort(shoplist);
				setShoplist();
			}
			else{
				txtNoResultFound.setVisibility(View.VISIBLE);
				lstShop.setVisibility(View.GONE);
			}
		}
	}
	
	private class OnDineClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			HashMap<String,String> flurryParams=new HashMap<String,String>();
			flurryParams.put("value", "Dine");
			FlurryHelper.sendFlurryEvent("My Favourite tab click",flurryParams);
			HashMap<String,Object> params=new HashMap<String,Object>();
			params.put("s.evar31", "Dine");
			params.put("s.prop31","Dine");
			Analytics.trackAction("s.event55",params);
			currentClicked = 1;
			currentShop = "dine"; 
			selectTab(txtDine, txtShop, txtExperience);
			shoplist = null;
			// Dine bookmarks are stored under the key "dine".
			shoplist = handler.getAllShopList("dine");
			if(shoplist != null && shoplist.length != 0){
				txtNoResultFound.setVisibility(View.GONE);
				lstShop.setVisibility(View.VISIBLE);
				Arrays.sort(shoplist);
				setDineList();
			}
			else{
				txtNoResultFound.setVisibility(View.VISIBLE);
				lstShop.setVisibility(View.GONE);
			}
		}
	}
	
	private class OnExperienceClicked implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			HashMap<String,String> flurryParams=new HashMap<String,String>();
			flurryParams.put("value", "Experience");
			FlurryHelper.sendFlurryEvent("My Favourite tab click",flurryParams);
			HashMap<String,Object> params=new HashMap<String,Object>();
			params.put("s.evar31", "Experience");
			params.put("s.prop31","Experience");
			Analytics.trackAction("s.event55",params);
			currentClicked = 2;
			// Bookmarks for this tab are read under "exp". The swipe-delete handler reaches this
			// tab through its else branch, whatever this value is.
			currentShop = "experience";
			selectTab(txtExperience, txtShop, txtDine);
			shoplist = null;
			shoplist = handler.getAllShopList("exp");
			if(shoplist != null && shoplist.length != 0){
				txtNoResultFound.setVisibility(View.GONE);
				lstShop.setVisibility(View.VISIBLE);
				Arrays.sort(shoplist);
				setExperienceList();
			}
			else{
				txtNoResultFound.setVisibility(View.VISIBLE);
				lstShop.setVisibility(View.GONE);
			}
		}
	}
	
	private void addWidgets(View view) {
	
	}

	/**
	 * Converts dp to pixels for the current density, truncating. At density 2.0, 90 dp gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void setServiceList() {

	}

	/**
	 * Public entry point that does the same work as lisViewRefresh.
	 */
	public void refresh() {
		lisViewRefresh();
	}
}
