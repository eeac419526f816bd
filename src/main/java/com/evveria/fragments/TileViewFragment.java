/*
 * Shows the terminal map's search and browse panels. On creation it loads cached
 * route-destination, shop and dine JSON, fills the shop, dine, service, attraction and all-places
 * lists from HomeFragment's shared lists, and marks the current terminal and level taken from the
 * arguments' map name. Text typed in txtSearch goes to WSHelper as a tagged smart search, and
 * ListenerImplementation turns the reply into one row per location, sorted by map name, in
 * lstSearchList. Tapping a list row, search result, terminal button or level row builds a Bundle
 * and replaces mapContainer with a TerminalMapFragment on the back stack. An amenity result first
 * opens listViewTerminal, where GoToLevel steps from terminal groups to levels using
 * route_destination, mapSearchResult and terminalMap.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.AriportServiceAdapter;
import com.evveria.adapter.MapShopSearchAdapter;
import com.evveria.adapter.MapSmartSearchAdapter;
import com.evveria.adapter.TerminalListAdapter;
import com.evveria.adapter.TerminalMapAdapterMap;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SSAdapter;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.TerminalMapHelper;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RootFragment. Instance fields hold the view references, the current map, terminal and
 * level selection, and the data behind the amenity terminal picker. txtSearch, relSearchList and
 * scaled are static, so every instance shares them and the latest onCreateView overwrites the two
 * views.
 */
public class TileViewFragment extends RootFragment {

	private static final String TAG = "TileViewFragment";
	protected View rootView;
	private ListenerImplementation impl;
	/**
	 * Static, so it points at the search box of whichever instance ran findView last; listeners in
	 * all instances read it.
	 */
	public static EditText txtSearch;
	public static RelativeLayout relSearchList;
	/**
	 * Static and shared across instances; onPause resets it to 1.0.
	 */
	public static double scaled = 1.0;
	public ImageView btn_cancel;
	public ImageButton btnOutletPin;
	public Button lblTerminal1, lblTerminal2, lblTerminal3;
	public IndexableListView listShop, listDine, listAll, listAttraction, listService;
	public ImageView imgCloseSearch;
	public IndexableListView lstChooseTerminal;
	IndexableListView listViewTerminal;
	public RelativeLayout relSelTerminal, relSelTerminalBox, relLevelTerminal, relListLevelBox;
	public IndexableListView lstChooseServices;
	/**
	 * The code reads character 1 as the terminal digit and characters 2 onward as the level, so
	 * "T2L2" gives terminal 2 and level "L2".
	 */
	public String mapName;
	public SSAdapter adapterShopList, adapterDineList, adapterAllList, adapterServiceList, adapterAttractionList;
	/**
	 * Set to "T1", "T2" or "T3" by setProperties. It stays empty if the terminal digit is outside
	 * 1..3. OnLevelClicked prefixes it to a level name to build the map name it opens.
	 */
	public String terminal = "";
	public String selLevel = "";
	public RelativeLayout relMapList, relListLevel, relative, main, relRouteDesc;
	public ImageView imgToggleOption;
	public ListView lstSlideUp;
	IndexableListView lstSearchList;
	public EditText lblCategory, lblTerminal;
	public ImageView imgSearchIcon;
	public Button imgSelLevel, imgSelTerminal;
	public ImageView imgRouteNext, imgRoutePrev;
	public FrameLayout frmRoute;
	public TextView lblRouteDesc;
	public TerminalMapHelper helper;
	/**
	 * The arguments captured in onCreateView, or null if none were given. setProperties and
	 * onRouteDestinationsReceived read this field later.
	 */
	Bundle bundle;
	RelativeLayout loadingBar;
	public ArrayList<HashMap<String, Object>> mItems;
	/**
	 * True while the list mode is shown. OnMapListOptionClicked flips it, and OnEditChanged uses
	 * it to leave list mode before searching.
	 */
	private boolean isListClicked;
	/**
	 * Built in populateList over HomeFragment.mRouteDestinations and filtered with the search text
	 * passed in the arguments.
	 */
	private MapShopSearchAdapter MSSadapter;
	MapSmartSearchAdapter searchAdapter;
	
	private MapPOILoader mMapPOILoader;
	private TerminalMapAdapterMap terminalSubAdapter;
	/**
	 * isLevelShow is true once listViewTerminal shows levels rather than terminal groups.
	 * isShowTerminalList is true while the picker is slid in.
	 */
	boolean isLevelShow ,  isShowTerminalList ;
	
	/**
	 * Starts as the literal text "null" and is replaced by the "from" argument. It is passed to
	 * TerminalMapHelper.getInstance and forwarded as "from" by gotoShop, OnTerminalClicked and
	 * OnLevelClicked.
	 */
	String stringtoreplace = "null";
	/**
	 * When true, the next smart-search reply keeps only rows whose title or title_zh equals the
	 * search text, ignoring case. onSmartSearchReceived resets it after one successful reply.
	 */
	boolean FromServices = false;
	public void setMapPOILoader(MapPOILoader listener) {
		mMapPOILoader = listener;
	}
	/**
	 * Title of the last tapped search result. GoToLevel uses it as the key into mapSearchResult to
	 * collect amenity ids.
	 */
	String serverTitle  = "";
	/**
	 * mapNameList lets each map name add only one picker entry. levelList holds the level rows of
	 * the chosen terminal group. terminalList holds the entries of terminals, sorted by group
	 * label.
	 */
	ArrayList<String> mapNameList;
	ArrayList<HashMap<String,String>> levelList; 
	List<Entry<String, List<HashMap<String,String>>>> terminalList; 
	TerminalListAdapter terminalAdapter;
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_map, container, false);
		// pref must be set here; onGetMacAddressReceived later writes the saved address through
		// it.
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		impl = new ListenerImplementation(getActivity());
		final ImageView imgHeader=(ImageView)rootView.findViewById(R.id.imgHeader);
		imgHeader.setVisibility(View.GONE);
		
		// May be null when the fragment is created without arguments. setProperties then falls
		// back to "T2L2", and the search-text block at the end is skipped.
		bundle = getArguments();
		if ((bundle != null) && bundle.containsKey("FromServices"))
		{
			FromServices = bundle.getBoolean("FromServices");
		}
		if((bundle != null) && bundle.containsKey("from"))
		{
			stringtoreplace = bundle.getString("from");
		}
		// The helper is fetched only after "from" is read, because its instance is keyed by
		// stringtoreplace.
		helper = TerminalMapHelper.getInstance(getActivity(), stringtoreplace);
		

		// findView must run first, because populateList, setProperties and setListeners all use
		// the views it looks up. setProperties also needs the bundle field set above.
		findView();
		populateList();
		setProperties();
		setListeners();
		
		// Only builds layout params; no view changes. bringLeftCornerIndicatorToFront then raises
		// the selector controls above the lists.
		addTileViewAndSearchListToLayout();

		bringLeftCornerIndicatorToFront();
		
		relSearchList.setVisibility(View.GONE);
		
		FileReadWriteHelper reader = FileReadWriteHelper.getInstance();
		
		// route_destination is rebuilt from the cached file on every creation, whatever
		// HomeFragment holds. The amenity terminal picker depends on it.
		setTerminalList(reader.readAutoUpdateFile("route_destination-nd.json"));
		
		// Each of these three loads runs only while the matching HomeFragment list is empty. It
		// feeds the cached file into the listener callback as if it were a web reply. The route
		// load also calls populateList again and refilters the new MSSadapter.
		if (HomeFragment.mRouteDestinations.size()==0)
			impl.onRouteDestinationsReceived(reader.readAutoUpdateFile("route_destination-nd.json"));
		
		if (HomeFragment.sShop.size()==0)
			impl.onShopListReceived(reader.readAutoUpdateFile("shop-nd.json"));
		
		if (HomeFragment.sDine.size()==0)
			impl.onFoodReceived(reader.readAutoUpdateFile("dine-nd.json"));
				
		// Keeps the soft keyboard closed when the screen opens, even though txtSearch may receive
		// focus below.
		getActivity().getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if(bundle != null) 
		{
			String txtSearchValue = bundle.getString("txtSearchValue");
			// setListeners has already attached OnEditChanged, so this fires onTextChanged.
			// Because txtSearch has no focus yet, that handler only checks the connection and
			// shows the close icon for non-empty text, then returns before any search.
			txtSearch.setText(txtSearchValue);
			if(bundle.containsKey("queryData"))
			{
				// Requesting search to the WebService
				txtSearch.requestFocus();
				// The search is sent here directly, since the text change above was ignored for
				// lack of focus. Only the presence of "queryData" is checked; the query itself is
				// txtSearchValue, trimmed, and the same text is recorded as the event value.
				requestSearch(txtSearchValue.trim());
				
				HashMap<String, String> flurrydata = new HashMap<String,String>(1);
				flurrydata.put("queryData", txtSearchValue);
				FlurryHelper.sendFlurryEvent("Terminal Map Search", flurrydata);
			}
			
			//filter the MapShopSearchAdapter
			if(txtSearchValue!= null && MSSadapter!= null && MSSadapter.getCount() > 0)
				MSSadapter.getFilter().filter(txtSearchValue);
		}
		return rootView;
	}
	
	private TableRow trListFilter;
	/**
	 * Looks up every view from rootView and fills the two fixed choice lists. lstChooseTerminal
	 * gets three terminal rows, and lstChooseServices gets gate, check-in and belt. The choose
	 * listeners switch on those row positions.
	 */
	@SuppressWarnings("deprecation")
	private void findView() {
		
		
		View v = rootView;
		
		TextView lblTopbar = (TextView) v.findViewById(R.id.lblTopbar);
		lblTopbar.setText(R.string.lblGettingAround);
		// Each new view starts in map mode, matching OnMapListOptionClicked's first click, which
		// switches to the list.
		isListClicked = false;
		
		btnOutletPin 		= (ImageButton) v.findViewById(R.id.btnOutletPin);
		lstSlideUp 			= (ListView) v.findViewById(R.id.lstSlideUp);
		main 				= (RelativeLayout) 	v.findViewById(R.id.main);
		relative 			= (RelativeLayout) 	v.findViewById(R.id.relative);
		relMapList			= (RelativeLayout) 	v.findViewById(R.id.relMapList);
		relRouteDesc		= (RelativeLayout)	v.findViewById(R.id.relRouteDesc);
		lblRouteDesc		= (TextView) 		v.findViewById(R.id.lblRouteDesc);
		
		trListFilter		= (TableRow) 		v.findViewById(R.id.trListFilter);

		txtSearch 			= (EditText) 	v.findViewById(R.id.txtSearch);
		imgSearchIcon		= (ImageView) 	v.findViewById(R.id.imgSearchIcon);
		imgSearchIcon.setColorFilter(getResources().getColor(R.color.white));

		imgCloseSearch 		= (ImageView) 	v.findViewById(R.id.imgCloseSearch);
		
		imgToggleOption		= (ImageView) 	v.findViewById(R.id.imgToggleOption);
		
		imgSelLevel			= (Button) 		v.findViewById(R.id.imgSelLevel);
		
		relSelTerminal		= (RelativeLayout)v.findViewById(R.id.relSelTerminal);
		imgSelTerminal		= (Button)		v.findViewById(R.id.imgSelTerminal);
		
		lblTerminal1 		= (Button)		v.findViewById(R.id.lblTerminal1);
		lblTerminal2 		= (Button) 		v.findViewById(R.id.lblTerminal2);
		lblTerminal3 		= (Button) 		v.findViewById(R.id.lblTerminal3);
		
		relListLevel		= (RelativeLayout) v.findViewById(R.id.relListLevel);
		
		relListLevelBox		= (RelativeLayout) v.findViewById(R.id.relListLevelBox);
		relSelTerminalBox	= (RelativeLayout) v.findViewById(R.id.relSelTerminalBox);
		relSelTerminal		= (RelativeLayout) v.findViewById(R.id.relSelTerminal);
		relLevelTerminal	= (RelativeLayout) v.findViewById(R.id.relLevelTerminal);
		
		
		btnOutletPin 		= (ImageButton) v.findViewById(R.id.btnOutletPin);
		
		listShop 			= (IndexableListView) v.findViewById(R.id.listShop);
		listDine 			= (IndexableListView) v.findViewById(R.id.listDine);
		listAll				= (IndexableListView) v.findViewById(R.id.listAll);
		listAttraction 		= (IndexableListView) v.findViewById(R.id.listAttraction);
		
		loadingBar			= (RelativeLayout)	v.findViewById(R.id.loadingPanel);
		loadingBar.setVisibility(View.GONE);
		
		lstSearchList		= (IndexableListView) v.findViewById(R.id.lstSearchList);
		// The result list's click handler is set here rather than in setListeners, so it is in
		// place before any search reply arrives.
		lstSearchList.setOnItemClickListener(new OnSearchClickListener());
		
		listViewTerminal = (IndexableListView) v.findViewById(R.id.listViewTerminal);
		
		listService 		= (IndexableListView) v.findViewById(R.id.listService);

		lstChooseTerminal = (IndexableListView) v.findViewById(R.id.lstChooseTerminal);
		// Row order matters: OnTerminalChooseClickListener maps position 0, 1 and 2 to the filter
		// suffixes ":T1", ":T2" and ":T3".
		ArrayList<String> sa = new ArrayList<String>();
		sa.add("Terminal 1");
		sa.add("Terminal 2");
		sa.add("Terminal 3");
		
		AriportServiceAdapter mArrayAdapter = new AriportServiceAdapter(getActivity(),sa);
		lstChooseTerminal.setAdapter(mArrayAdapter);
		
		lstChooseServices = (IndexableListView) v.findViewById(R.id.lstChooseServices);
		// Row order matters: OnChooseServiceClickListener maps position 0 to "Gate", 1 to
		// "Checkin" and 2 to "Belt".
		ArrayList<String> mService = new ArrayList<String>();
		mService.add(getString(R.string.ServiceGate));
		mService.add(getString(R.string.ServiceCheckin));
		mService.add(getString(R.string.ServiceBelt));
		
		AriportServiceAdapter mArrayAdapteragain = new AriportServiceAdapter(getActivity(),mService);
		lstChooseServices.setAdapter(mArrayAdapteragain);
		
		listService 		= (IndexableListView) v.findViewById(R.id.listService);
		

		relSearchList		= (RelativeLayout) v.findViewById(R.id.relSearchList);
		frmRoute			= (FrameLayout) v.findViewById(R.id.frmRoute);
		
		imgRouteNext		= (ImageView) v.findViewById(R.id.imgRouteNext);
		imgRoutePrev		= (ImageView) v.findViewById(R.id.imgRoutePrev);

		lblCategory 	= (EditText)   v.findViewById(R.id.lblCategory);
		lblTerminal 	= (EditText) v.findViewById(R.id.lblTerminal);
		
		
		// hide the keyboard when click "Done" on keyboard.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Helpers.dismissKeyboard(getActivity());
				// Returning false leaves the key's default handling in place after the keyboard is
				// dismissed.
				return false;
			}
			
		});
		
		// show/hide keyboard when click on search button on the left hand side
		imgSearchIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helpers.toggleSoftKeyboard();				
			}
		});
		
	}
	


	/**
	 * Derives mapName, selLevel, terminal and the terminal button colours from the arguments. For
	 * example, mapName "T3B2" with no "selLevel" gives selLevel "B2" and label "B2". terminalId 3
	 * then selects level array index 2, terminal "T3" and green highlighting.
	 */
	private void setProperties() {
		imgSelLevel.setTransformationMethod(null);
		lblCategory.setText(R.string.lblCategory);
		lblTerminal.setText(R.string.lblTerminal);
		if(bundle != null){
			/*
			 * read mapName value from layout bundle.
			 */
			
			mapName = bundle.getString(Constant.MapName , null);
			if (mapName==null)
				mapName = bundle.getString(Constant.Mapname , "");
			
			//set selLevel and its label
			try{
				selLevel = bundle.getString("selLevel", null);
				if(selLevel==null)
					selLevel = mapName.substring(2, mapName.length());
				// Matching is done on the lower-cased level, so "L3A" and "l3a" both show "L3
				// (Transit)". Any unlisted level shows "NaN".
				switch (selLevel.toLowerCase()){
				case "l1" : imgSelLevel.setText("L1"); break;
				case "l2" : imgSelLevel.setText("L2"); break;
				case "l3" : imgSelLevel.setText("L3 (Public)"); break;
				case "l3a": imgSelLevel.setText("L3 (Transit)"); break;
				case "l4" : imgSelLevel.setText("L4"); break;
				case "b1" : imgSelLevel.setText("B1"); break;
				case "b2" : imgSelLevel.setText("B2"); break;
				case "b3" : imgSelLevel.setText("B3"); break;
				default	  : imgSelLevel.setText("NaN");
				}
			} catch (Exception excep) {
				selLevel = "";
			}
			
		}else{
			// Without arguments the screen opens on terminal 2, level 2.
			mapName = "T2L2"; 
		}
		
		//set Terminal.
		int terminalId = Integer.valueOf(mapName.substring(1,2));
		//set terminal adapter
		setTerminalAdapter(terminalId-1);
		
		//set lstSlideUp adapter : level.
		if (terminalSubAdapter==null)
		if(terminalId == 0)
	    {
	    	String[] TerminalMap = getResources().getStringArray(R.array.Terminal_1);
	    	terminalSubAdapter = new TerminalMapAdapterMap(getActivity().getApplicationContext(), TerminalMap, false,
					selLevel); 

	    }else if(terminalId == 1)
	    {
	    	String[] TerminalMap = getResources().getStringArray(R.array.Terminal_2);
        	terminalSubAdapter = new TerminalMapAdapterMap(getActivity().getApplicationContext(), TerminalMap, false,
    				selLevel); 

	    }else  if(terminalId == 2)
	    {
	    	String[] TerminalMap = getResources().getStringArray(R.array.Terminal_3);
        	terminalSubAdapter = new TerminalMapAdapterMap(getActivity().getApplicationContext(), TerminalMap, false,
    				selLevel); 
	    }
		// OnLevelClicked looks up TerminalMap by the tapped row position, so the rows shown here
		// must follow TerminalMap's order.
		lstSlideUp.setAdapter(terminalSubAdapter);
		
		//set imgSelTerminal, imgSelLevel
		if(terminalId == 1) // T1
		{
			setTerminalAdapter(0);
			
			terminal = "T1";
			lblTerminal1.setBackgroundColor(getResources().getColor(R.color.terminal_purple));
			lblTerminal2.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal3.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal1.setTextColor(getResources().getColor(R.color.white));
			lblTerminal2.setTextColor(getResources().getColor(R.color.blackGray));
			lblTerminal3.setTextColor(getResources().getColor(R.color.blackGray));
			
			imgSelTerminal.setText(getResources().getString(R.string.lblT1));
			imgSelTerminal.setBackgroundColor(getResources().getColor(R.color.terminal_purple));
		}
		else if(terminalId == 2) // T2
		{
			setTerminalAdapter(1);
						
			terminal = "T2";
			lblTerminal1.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal2.setBackgroundColor(getResources().getColor(R.color.red));
			lblTerminal3.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal2.setTextColor(getResources().getColor(R.color.white));
			lblTerminal1.setTextColor(getResources().getColor(R.color.blackGray));
			lblTerminal3.setTextColor(getResources().getColor(R.color.blackGray));
			
			imgSelTerminal.setText(getResources().getString(R.string.lblT2));
			imgSelTerminal.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if(terminalId == 3) // T3
		{
			setTerminalAdapter(2);
						
			terminal = "T3";
			lblTerminal1.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal2.setBackgroundColor(getResources().getColor(R.color.white));
			lblTerminal3.setBackgroundColor(getResources().getColor(R.color.green));
			lblTerminal3.setTextColor(getResources().getColor(R.color.white));
			lblTerminal2.setTextColor(getResources().getColor(R.color.blackGray));
			lblTerminal1.setTextColor(getResources().getColor(R.color.blackGray));
			
			imgSelTerminal.setText(getResources().getString(R.string.lblT3));
			imgSelTerminal.setBackgroundColor(getResources().getColor(R.color.green));
		}

	}
	
	/**
	 * Each terminal button gets its own OnTerminalClicked; the handler tells them apart by the
	 * view's tag, not by the instance.
	 */
	private void setListeners() {
		
		txtSearch.addTextChangedListener(new OnEditChanged());		
		imgCloseSearch.setOnClickListener(new OnCloseSearch());		
		imgToggleOption.setOnClickListener(new OnMapListOptionClicked());
		lblTerminal1.setOnClickListener(new OnTerminalClicked());
		lblTerminal2.setOnClickListener(new OnTerminalClicked());
		lblTerminal3.setOnClickListener(new OnTerminalClicked());
		    
		listShop.setOnItemClickListener(new OnShopDetailClickListener());
		
		lstSlideUp.setOnItemClickListener(new OnLevelClicked());
		
		listAttraction.setOnItemClickListener(new OnAttractionClickListener());
		
		lstChooseTerminal.setOnItemClickListener(new OnTerminalChooseClickListener());
		lstChooseServices.setOnItemClickListener(new OnChooseServiceClickListener());
		listService.setOnItemClickListener(new OnServiceClickListener());
		listDine.setOnItemClickListener(new OnDineDetailClickListener());
		
		listAll.setOnItemClickListener(new OnAllListClickListener()); 
		imgSelLevel.setOnClickListener(new OnSelLevelClicked());
		imgSelTerminal.setOnClickListener(new OnSelTerminalClicked());
		
	}
	
	// builds layout params only; nothing is added to the layout
	private void addTileViewAndSearchListToLayout() {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.setMargins(0, (int) helper.dpToPx(0), 0, 0);
	
  		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, (int) helper.dpToPx(0), 0, 0);
	}
	

	/**
	 * bringToFront moves a view to the end of its parent's child order, so views raised later here
	 * end up drawn above those raised earlier.
	 */
	private void bringLeftCornerIndicatorToFront(){
		btnOutletPin.bringToFront();
				
		relLevelTerminal.bringToFront();
		relListLevel.bringToFront();
		relSearchList.bringToFront();	
		imgSelLevel.bringToFront();
		imgSelTerminal.bringToFront();
	}

	
	/**
	 * Builds a fresh SSAdapter over each shared HomeFragment list. It runs at creation and again
	 * whenever route destinations arrive. The click listeners read rows from these adapter fields
	 * by position, so they always use the newest adapters.
	 */
	public void populateList() {
		
		adapterServiceList = new SSAdapter (this , HomeFragment.mServiceItems);
		// Clearing the adapter first detaches the previous SSAdapter before the new one is
		// attached.
		listService.setAdapter(null);
		listService.setAdapter(adapterServiceList);
		
		adapterAttractionList = new SSAdapter (this, HomeFragment.mAttractionItems);
		listAttraction.setAdapter(null);
		listAttraction.setAdapter(adapterAttractionList);
		
		adapterAllList = new SSAdapter (this, HomeFragment.mMapItems);
		listAll.setAdapter(null);
		listAll.setAdapter(adapterAllList);
		
		adapterDineList = new SSAdapter (this, HomeFragment.mDineItems);
		listDine.setAdapter(null);
		listDine.setAdapter(adapterDineList);
		
		adapterShopList = new SSAdapter (this, HomeFragment.mShopItems);
		listShop.setAdapter(null);
		listShop.setAdapter(adapterShopList);
		
		listService.setFastScrollEnabled(true);
		listAttraction.setFastScrollEnabled(true);
		listShop.setFastScrollEnabled(true);
		listAll.setFastScrollEnabled(true);
		listDine.setFastScrollEnabled(true);
		
		// MSSadapter is rebuilt with the other adapters but is not set on any list here; callers
		// only filter it.
		MSSadapter = new MapShopSearchAdapter(getActivity(), HomeFragment.mRouteDestinations);
		
		
	}
	public void slideSelLevelUp() {
		// Moves lstSlideUp up by the level box height over 1.2 seconds, and fillAfter keeps it at
		// the end position. Before layout the height is 0, so nothing moves.
		TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, -relListLevelBox.getHeight());
		slideUp.setDuration(1200);
		slideUp.setFillAfter(true);
		lstSlideUp.startAnimation(slideUp);
		
	}

	public void slideSelTerminalToRight(){
		
		// Opening either box opens the other. imgSelLevel's handler makes lstSlideUp visible
		// before clicking imgSelTerminal, so the nested call back into this method finds it
		// visible and does not loop.
		if(lstSlideUp.getVisibility() == View.GONE)
		{
			imgSelLevel.performClick();
		}
		
		final int level_box_down_to = relSelTerminalBox.getWidth();
				
		// Slides the box right by its own width less 3 pixels, so a box 300 wide moves 297.
		TranslateAnimation slideRight = new TranslateAnimation(0, level_box_down_to - 3 , 0, 0);
		slideRight.setDuration(1200);
		slideRight.setFillAfter(true);
		relSelTerminalBox.startAnimation(slideRight);
	}
	
	/**
	 * Maps index 0..3 to the level lists of T1..T4, ordered top level first; index 1 gives five
	 * levels, L3a down to B1. Any other index keeps the previous TerminalMap. A new adapter is
	 * built each call, with selLevel passed in.
	 */
	private void setTerminalAdapter(int terminalId)
	{
		if(terminalId==0) //T1
		{
            String[] TerminalMap1 = {"L3a", "L3", "L2", "L1", "B1" , "B2"};
            TerminalMap = TerminalMap1;
		}
        else if(terminalId==1)
        {
           String[] TerminalMap2 = {"L3a", "L3", "L2", "L1", "B1"};
           TerminalMap = TerminalMap2;
        }
        else if(terminalId==2) //T3
        {
           String[] TerminalMap2 = {"L3a", "L3", "L2", "L1", "B1" , "B2" , "B3"}; 
           TerminalMap = TerminalMap2;
           
        }
		else if(terminalId==3) //T4
        {
           String[] TerminalMap2 = {"L2M", "L2", "L1M", "L1", "B1" }; 
           TerminalMap = TerminalMap2;
        }
		
		terminalSubAdapter = new TerminalMapAdapterMap(getActivity().getApplicationContext(), TerminalMap, false,
				selLevel);
		
	}

	public void closeTerminalBox () {	
		// The reverse of OnSelTerminalClicked: the box slides left by its width in half a second,
		// the three terminal buttons hide, and the single selector button returns.
		TranslateAnimation slideLeft = new TranslateAnimation(0, 0 - relSelTerminalBox.getWidth() , 0, 0);
		slideLeft.setDuration(500);
		slideLeft.setFillAfter(true);
		relSelTerminalBox.startAnimation(slideLeft);
		
		lblTerminal1.setVisibility(View.GONE);
		lblTerminal2.setVisibility(View.GONE);
		lblTerminal3.setVisibility(View.GONE);
		
		imgSelTerminal.setVisibility(View.VISIBLE);
		
	}
	public void closeLevelBox() {	

		// The reverse of OnSelLevelClicked: the level list slides down by the box height, is
		// hidden, and the level button is shown again.
		TranslateAnimation slideDown = new TranslateAnimation(0, 0 , 0, relListLevelBox.getHeight() );
		slideDown.setDuration(500);
		slideDown.setFillAfter(true);
		lstSlideUp.startAnimation(slideDown);
		
		lstSlideUp.setVisibility(View.GONE);
		
		imgSelLevel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Callback pair for loading map points or a terminal map. An implementation is registered
	 * through setMapPOILoader.
	 */
	protected interface MapPOILoader {
		void onLoadPoint(String argList[]);
		void onLoadTerminal(String mapName);
	}
	
	/**
	 * Opens the map for a place row. The row needs "x", "y", "mapName", "level" and "type", since
	 * each is read with get(...).toString().
	 */
	private void gotoShop(HashMap<String, Object> shopItem){
		
		String strX = shopItem.get("x").toString();
		String strY = shopItem.get("y").toString();
		// The text "null" in either coordinate means there is no position. The user gets a dialog,
		// ShopHelper.cleanupScreen runs, and no navigation happens.
		if ( (strX.equalsIgnoreCase("null")) || (strY.equalsIgnoreCase("null")) ){
			// msgNoOutletPosition
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.msgNoOutletPosition).setTitle(com.fenrelio.sdk.R.string.app_name);
			builder.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			ShopHelper.cleanupScreen();
			return;
		}
		// This local Bundle hides the field of the same name, so the "txtSearchValue" check below
		// looks only at the new arguments.
		Bundle bundle = new Bundle();
		bundle.putString("mapName", shopItem.get("mapName").toString());
		bundle.putString("plotPin", "yes");
		bundle.putString("setSearchText", "yes");
		bundle.putString("selLevel", shopItem.get("level").toString());
		
		//opt else args
		String argDocType = shopItem.get("type").toString();
		// The place type decides "fromService": "services" becomes "belt", and "attraction" and
		// "amenities" pass through. Amenities also forward their map_item_id. Other types send no
		// "fromService".
		if(argDocType.equalsIgnoreCase("services"))
		{
			bundle.putString("fromService", "belt");
		}
		else if (argDocType.equalsIgnoreCase("attraction"))
		{
			bundle.putString("fromService", "attraction");
		}
		else if (argDocType.equalsIgnoreCase("amenities"))
		{
			bundle.putString("fromService", "amenities");
			bundle.putString("map_item_id", shopItem.get("map_item_id").toString());
		}
		
		bundle.putString("from", stringtoreplace);
		
		TerminalMapFragment fragment = new TerminalMapFragment();
		fragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		
		if(bundle.containsKey("txtSearchValue"))
			fragmentTransaction.replace(R.id.mapContainer, fragment);
		else
			fragmentTransaction.replace(R.id.mapContainer, fragment);
		

		// Putting the replacement on the back stack lets the back key return to this screen.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	public RelativeLayout getMain() {
		return main;
	}
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		scaled = 1.0;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	private String inputText = "";
	private void requestSearch(String paramString)
	{
		// inputText keeps the latest query. The tag "SmartSearch#" plus the query lets
		// onSmartSearchReceived drop late replies: if "ba" is sent, then "bag", a reply tagged
		// "SmartSearch#ba" no longer matches and is ignored.
		inputText = paramString;
		// The loading bar stays visible until a matching reply, a JSON error in that reply, an
		// error callback, or a cleared search hides it.
		loadingBar.setVisibility(View.VISIBLE);
		impl = new ListenerImplementation(getActivity());
		new WSHelper("SmartSearch#"+paramString).getSearchResultFromSearchString(impl,paramString,"");
			
	}
	ArrayList<HashMap<String,String>> route_destination;
	/**
	 * Parses the route-destination JSON array into route_destination. Each entry needs "category",
	 * "mapname", "x" and "y". A missing one throws to the outer catch, which stops parsing but
	 * keeps the entries already added. On any failure the list is empty rather than null, because
	 * it is created before parsing.
	 */
	private void setTerminalList(String paramString)
	{
			
			route_destination = new ArrayList<HashMap<String,String>>();
			
			try{
				JSONArray jsonarray = new JSONArray(paramString);
				for(int i=0;i<jsonarray.length();i++){
					HashMap<String,String> map = new HashMap<String,String>();
					JSONObject jsonobject = (JSONObject)jsonarray.get(i);
					map.put("category", jsonobject.get("category").toString());
					map.put("mapname", jsonobject.get("mapname").toString());
					map.put("x", jsonobject.get("x").toString());
					map.put("y", jsonobject.get("y").toString());
					try
					{
						// "name" is optional; entries without it simply lack the key.
						map.put("name", jsonobject.get("name").toString());
					}
					catch (Exception e)
					{
						
					}
					try
					{
					// map_item_id takes "id_for_app" first, and a "map_item_id" key in the same
					// entry then overwrites it.
					map.put("map_item_id", jsonobject.get("id_for_app").toString());
					}
					catch (Exception e)
					{
						
					}
					try
					{
					map.put("map_item_id", jsonobject.get("map_item_id").toString());
					}
					catch (Exception e)
					{
						
					}
					
					route_destination.add(map);

				}
				
			}catch (Exception e) {
			
			}
	}
	
	
    /**
     * Sorts in place by the group label's natural string order and returns the same list. Equal
     * keys compare as 0, so the result matches a plain compareTo.
     */
    public List<Entry<String, List<HashMap<String,String>>>> sortTerminalList(List<Entry<String, List<HashMap<String,String>>>> t) {
    	
        Collections.sort(t, new Comparator<Entry<String, List<HashMap<String,String>>>>() {
            @Override
            public int compare(Entry<String, List<HashMap<String,String>>> lhs, Entry<String, List<HashMap<String,String>>> rhs) {
               
                if (!lhs.getKey().toString().equals(rhs.getKey().toString())) {
                    return lhs.getKey().toString().compareTo(rhs.getKey().toString());
                }
                return 0;
            }
        });   
        return t;
    }
	
    public void addToMap(
            HashMap<String, List<HashMap<String,String>>> map,
            String type, HashMap<String,String> value) {
        // Appends to a multimap, creating the list the first time a key is seen.
        if (!map.containsKey(type)) {
            map.put(type, new ArrayList<HashMap<String,String>>());
        }
        map.get(type).add(value);
    }
    
    /**
     * Sorts level rows in place by "mapname", so "T1B1" comes before "T1L1", which comes before
     * "T1L2". Every row must carry "mapname".
     */
    public ArrayList<HashMap<String,String>> sortLevelList(ArrayList<HashMap<String,String>> t) {
    	
        Collections.sort(t, new Comparator<HashMap<String,String>>() {
            @Override
            public int compare(HashMap<String,String> lhs,HashMap<String,String> rhs) {
               
                if (!lhs.get("mapname").toString().equals(rhs.get("mapname").toString())) {
                    return lhs.get("mapname").toString().compareTo(rhs.get("mapname").toString());
                }
                return 0;
            }   
        });   
        return t;
    }
	
	public void frameTo(double x, double y) {
	}
	
	@SuppressWarnings("unchecked")
	class ListenerImplementation extends WSListener
	{
		public ListenerImplementation(Context context) {
			super(context);					
		}
		
		@Override
		public void onRouteDestinationsReceived(String poststring)
		{
			// Shared route data is rebuilt, then populateList makes new adapters, including a new
			// MSSadapter. That is why the argument search text is applied again here, and it is
			// null when there are no arguments.
			super.onRouteDestinationsReceived(poststring);
			ShopHelper.getDestinationListByType(poststring, local);
			populateList();
			String st = (bundle != null) ? bundle.getString("txtSearchValue") : null;
			MSSadapter.getFilter().filter(st);
			
			
		}
		
		@Override
		public void onFoodReceived(String poststring)
		{
			super.onFoodReceived(poststring);
			JSONArray response;
			try
			{
				response = new JSONArray(poststring);
				// sDine is replaced only while empty, so data already loaded is kept. A parse
				// error is swallowed and leaves sDine as it was.
				if(HomeFragment.sDine.size()==0)
				{
					HomeFragment.sDine = ShopHelper.getDistinctShopList(response, "dine");
					HomeFragment.sDine = ShopHelper.sortShoplist(HomeFragment.sDine);
				}
				
				
			} catch (Exception e1) {
				
			}
			
			
		}
		
		@Override
		public void onShopListReceived(String poststring)
		{
			super.onShopListReceived(poststring);
			JSONArray response;
			try
			{
				response = new JSONArray(poststring);
				// Same rule as for dining: only an empty shop list is filled, with distinct shops
				// sorted, and parse errors leave it unchanged.
				if(HomeFragment.sShop.size()==0)
				{
					HomeFragment.sShop = ShopHelper.getDistinctShopList(response, "shop");
					HomeFragment.sShop = ShopHelper.sortShoplist(HomeFragment.sShop);
				}
				
				
			} catch (Exception e1) {
				
			}
			
			
		
		}
		
		@Override
		public void onSmartSearchReceived(String tag, String poststring) 
		{
			super.onSmartSearchReceived(tag, poststring);
			// Replies to any query other than the latest are dropped before any view changes.
			if(!tag.equals("SmartSearch#"+inputText))
				return;
			
			relSearchList.setVisibility(View.GONE);
			relMapList.setVisibility(View.VISIBLE);
			listAll.setVisibility(View.GONE);
			main.setVisibility(View.GONE);
			relRouteDesc.setVisibility(View.GONE);			
			listAttraction.setVisibility(View.GONE);
			listDine.setVisibility(View.GONE);
			listShop.setVisibility(View.GONE);
			listAll.setVisibility(View.GONE);
			JSONArray response;
			String doc_type;
			String id;
			String title;
			String title_zh;
			String snippet; 
			String keyword;
			String keyword_zh;
			String location = "";
			ArrayList<String> doneList = new ArrayList<String>();
			ArrayList<HashMap<String, Object>> searchList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> searchMap = null; 
			
			try
			{
				// Recreated for every accepted reply. It maps an amenity title to all ids returned
				// under that title.
				mapSearchResult = new HashMap<>();
				
				JSONObject dict = new JSONObject(poststring);
				// The reply must be an object with a "results" array. Every entry needs all seven
				// string keys read below; a missing one raises JSONException and abandons the
				// whole reply.
				response = dict.getJSONArray("results");
				Log.d("onSearchReceived", "---> "+response.toString()+" ");
				ArrayList<String> results = null;
				for(int i=0;i<response.length();i++)
				{
					searchMap = new HashMap<String, Object>();
					JSONObject jsonobject = response.getJSONObject(i);
					
					doc_type 	= jsonobject.getString("doc_type");
					id 			= jsonobject.getString("id");
					title 		= jsonobject.getString("title");
					title_zh 	= jsonobject.getString("title_zh");
					snippet 	= jsonobject.getString("snippet");
					keyword 	= jsonobject.getString("keyword");
					keyword_zh 	= jsonobject.getString("keyword_zh");
					
					
					// These document types never reach the list.
					if( (doc_type.equalsIgnoreCase("airlines")) || (doc_type.equalsIgnoreCase("airport_info")) || (doc_type.equalsIgnoreCase("shop_offer")) || (doc_type
							.equalsIgnoreCase("dine_offer")) || (doc_type.equalsIgnoreCase("city")) || (doc_type.equalsIgnoreCase("highlight")) || (doc_type.equalsIgnoreCase("itineraries")) || (doc_type.equalsIgnoreCase("airport_info")) || (doc_type.contains("flightData")) )
					{
						continue;
					}
					searchMap.put("id", id);
					searchMap.put("doc_type", doc_type);
					searchMap.put("title", title);
					searchMap.put("title_zh", title_zh);
					searchMap.put("snippet", snippet);
					searchMap.put("keyword", keyword);
					searchMap.put("keyword_zh", keyword_zh);
					
					location ="";
					// For ATMs, toilets, belts, carparks, gates, rows and the listed shop title,
					// the location string is looked up in Main.resultHashMap by id; for everything
					// else it is looked up by title. When no entry exists it stays "".
					if( (title.equalsIgnoreCase("Automated Teller Machine (ATM)")) || (title.equalsIgnoreCase("toilets")) || (doc_type.equalsIgnoreCase("belt"))  || (title.equalsIgnoreCase("carpark")) || (doc_type.equalsIgnoreCase("gate")) || (doc_type.equalsIgnoreCase("row")) || (title.equalsIgnoreCase("iShopChangi"))
							)
					{	//get by id;
						if(Main.resultHashMap.containsKey(id))
								location = Main.resultHashMap.get(id).toString();
					}
					else
					{
						
						if(Main.resultHashMap.containsKey(title))
							location = Main.resultHashMap.get(title).toString();
					}
					
					searchMap.put("locations", location);
					
					// Grouping happens before the duplicate-title check, so every id of a repeated
					// amenity title is collected even though only the first result with that title
					// adds rows.
					if(doc_type.equalsIgnoreCase("amenities"))
					{
						if(mapSearchResult.containsKey(title))
						{
							mapSearchResult.get(title).add(id);
						}
						else
						{
							results = new ArrayList<String>();
							results.add(id);
							mapSearchResult.put(title, results);
						}
					}
					
					// Only the first result with a given title produces rows; later ones
					// contribute only their amenity ids.
					if(!doneList.contains(title))
					{
						doneList.add(title);
						
						if(!location.equalsIgnoreCase("")){
							// The location string is parsed as a JSON array, and each element
							// becomes its own row with the shared fields copied from searchMap.
							JSONArray dic = new JSONArray(location);
							for(int k=0;k<dic.length();k++)
							{
								String locations = "";
								String desc = "";
								JSONObject jsonobjectinner = dic.getJSONObject(k);
								// With both "terminal" and "description", the text is the
								// terminal, a space and the localized description. For example,
								// terminal "T2" and description "Level 2" give "T2 Level 2", and
								// desc gets the same text.
								if(jsonobjectinner.has("description") && jsonobjectinner.has("terminal")){
									locations = jsonobjectinner.getString("terminal")+" "+jsonobjectinner.getString(local.getKeyLocalized("description"));
									desc = locations;
								}
								else if(jsonobjectinner.has("description"))
								{
									String mapName = jsonobjectinner.getString("mapname");
									String terminalName = MapOverallViewFragment.getTerminalbyName(mapName);
									desc = MapOverallViewFragment.getLocationbyName(mapName) + ", "+ jsonobjectinner.getString(local.getKeyLocalized("description"));
									// A description that is "null" or empty falls back to the
									// location name derived from the map name. Otherwise the
									// terminal name is joined directly to the description.
									if("null".equalsIgnoreCase(jsonobjectinner.getString(local.getKeyLocalized("description"))) || "".equalsIgnoreCase(jsonobjectinner.getString(local.getKeyLocalized("description"))))
										locations = MapOverallViewFragment.getLocationbyName(mapName);
									else
										locations = terminalName + jsonobjectinner.getString(local.getKeyLocalized("description"));
								}
								else
								{
									String mapName = jsonobjectinner.getString("mapname");
									locations = MapOverallViewFragment.getLocationbyName(mapName);
								}
								
								String hours = "";
								// hours and category default to "" when absent.
								if(jsonobjectinner.has("hours")){
									hours = jsonobjectinner.getString(local.getKeyLocalized("hours"));
								}
								
								String category = "";
								if(jsonobjectinner.has("category")){
									category = jsonobjectinner.getString("category");
								}	
								
								HashMap<String, Object> mm = new HashMap<String, Object>(searchMap);
								mm.put("mapname", jsonobjectinner.getString("mapname"));
								mm.put("x", jsonobjectinner.getString("x"));
								mm.put("y", jsonobjectinner.getString("y"));
								mm.put("hours", hours);
								mm.put("category", category);
								// Strips a trailing ", null" left by missing parts, so "Terminal
								// 2, null" becomes "Terminal 2".
								mm.put("locations", locations.replace(", null", ""));
								mm.put("description", desc.replace(", null", ""));
								
								
								
								if(mm.containsKey("mapname"))
								{
									// With FromServices set, only exact title matches (English or
									// Chinese, case ignored) are kept.
									if(FromServices)
									{
										if(txtSearch.getText().toString().equalsIgnoreCase(title) || txtSearch.getText().toString().equalsIgnoreCase(title_zh) )
										{
											searchList.add(mm);
											
										}
									}
									else
									{
										
										searchList.add(mm);
									}
								}
							}
						}else{
							if(searchMap.containsKey(mapName)){
								
								if(doc_type.equalsIgnoreCase("amenities"))
								{
									if(!doneList.contains(title))
									{
										doneList.add(title);
									}
									else
									{
										continue;
									}
								}
								
								if(FromServices)
								{
									if(txtSearch.getText().toString().equalsIgnoreCase(title) || txtSearch.getText().toString().equalsIgnoreCase(title_zh) )
									{
										searchList.add(searchMap);
										
									}
								}
								else
								{
									
									searchList.add(searchMap);
								}
							}
						}	
					}
				}
							
				
				// Orders rows by map name ignoring case. Collections.sort is stable, so rows on
				// the same map keep their reply order.
				Collections.sort(searchList, new Comparator<HashMap<String, Object>>() {
		            @Override
		            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
		               
		                if (!lhs.get("mapname").toString().toLowerCase(Locale.getDefault()).equals(rhs.get("mapname").toString().toLowerCase(Locale.getDefault()))) {
		                    return lhs.get("mapname").toString().toLowerCase(Locale.getDefault()).compareTo(rhs.get("mapname").toString().toLowerCase(Locale.getDefault()));
		                }
		                return 0;
		            }   
		        });   
				
				// An open terminal picker is slid away first so the fresh results are visible.
				if(listViewTerminal.isShown())
					RemoveTerminalList(listViewTerminal, true);
				
				lstSearchList.setVisibility(View.VISIBLE);
				lstSearchList.bringToFront();
				lstSearchList.invalidate();
				// Reset so that the exact-title filter applies to one reply only.
				FromServices = false;
				// OnSearchClickListener reads rows from this adapter by position, so it must be
				// the one shown in lstSearchList.
				searchAdapter = new MapSmartSearchAdapter(getActivity(), searchList);
				loadingBar.setVisibility(View.GONE);
				
				lstSearchList.setAdapter(searchAdapter);
			
				searchList.size();
				
			} catch (JSONException e) {
				// Only JSON errors land here; the panels hidden above stay hidden, and
				// lstSearchList keeps its previous content.
				loadingBar.setVisibility(View.GONE);
				// log the error
				Log.e("error", "Exception : "+e.getLocalizedMessage().toString());
			}
			
			
		}
		
		@Override
		public void onWSError(String txtError, String errResponse) {
			super.onWSError(txtError, errResponse);
			// Any web-service error clears the loading indicator.
			if( loadingBar.getVisibility() == View.VISIBLE){
				loadingBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onWSError(String txtError, String errResponse,
				String errorCode, String tagName) {
			// Only the "getMacAddress" and "getPosition" tags get a dialog; other tags just log
			// and hide the loading bar.
			Log.e("map", "================== in tileViewFragment WSError: tag is "+ tagName +", reason="+txtError);
			if( loadingBar.getVisibility() == View.VISIBLE){
				loadingBar.setVisibility(View.GONE);
			} 
			if(tagName.equalsIgnoreCase("getMacAddress"))
			{
				//GET MAC ADDRESS FAIL : Error Alert Dialog Wifi Network
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.fenrelio.sdk.R.string.app_name);
				builder.setMessage(R.string.msgNoDeviceNetwork);
				builder.setPositiveButton(R.string.lblFreeWifi, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	try{
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://freewifi.example"));
							// SHOW_BLACK_SCREEN is cleared before the browser activity starts. It
							// is set back to true only when no activity can handle the view
							// intent.
							Main.SHOW_BLACK_SCREEN = false;
							startActivity(viewIntent);
						}catch(ActivityNotFoundException e) {
							Main.SHOW_BLACK_SCREEN = true;
							Toast.makeText(getActivity(),
									"No application can handle this request. Please install a webbrowser",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
				    }
				});
				builder.setNegativeButton(R.string.lblCancel , new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    }
				});
				builder.create().show();
			}
			else if(tagName.equalsIgnoreCase("getPosition"))
			{
				//GET POSITION FAIL : Error Alert Dialog  No Point Position
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.fenrelio.sdk.R.string.app_name);
				builder.setMessage(R.string.msgNoPointPosition);
				builder.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    }
				});
				builder.create().show();
			}
		}
		@Override
		public void onGetMacAddressReceived(String macAddressInfo) 
		{
			super.onGetMacAddressReceived(macAddressInfo);
			Log.e("map","====================== on getMacAddress");
			try
			{
				JSONObject jObject = new JSONObject(macAddressInfo);
				// "results" holds a string that is parsed again as an object to reach "mac". Any
				// parse error leaves the saved preference unchanged.
				String resultArray = jObject.getString("results");
				jObject = new JSONObject(resultArray);
				
				String macAddress = jObject.getString("mac");
				// Save the Macaddress for further use
				SharedPreferences.Editor editor = pref.edit();
				// commit writes synchronously, so the address is stored before this callback
				// returns.
				editor.putString("prefMacAddress", macAddress);
				editor.commit();
			}
			catch(Exception e)
			{
			}
		}
		
		@Override
		public void onPoint1Received(String pointPosition)
		{
			Log.e("map","================= in point1: string="+ pointPosition);
			try 
			{
				JSONObject dict = new JSONObject(pointPosition);
				
				JSONObject position = dict.getJSONObject("results");
	
				//save level, x, y, and map
				String x = position.get("x").toString();
				String y = position.get("y").toString();
				String mapName = position.get("map").toString();
				// The level is "L" plus the map name's last character, so map "T2L3" gives "L3".
				String level = "L" + mapName.substring(mapName.length()-1);
				HomeFragment.sShopDesc = "My current departure location";
				// go to TerminalMapFragment
				TerminalMapFragment fragment = new TerminalMapFragment();
				// Opens the map at the reported point with "locateMe" set. Any parse failure is
				// swallowed and nothing opens.
				Bundle b = new Bundle();
				b.putString("selLevel", level);
				b.putString("mapName", mapName);
				b.putString("startMap", mapName); //indicate the start location map
				b.putString("name","My Current Location");
				b.putString("x", x);
				b.putString("y", y);
				b.putString("locateMe", "yes");
				fragment.setArguments(b);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.mapContainer, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
	
			} 
			catch (Exception e) {
			}
		}
	}
	
	private class OnLocateMeClicked implements OnClickListener {
		@Override
		public void onClick(View v) {
			impl = new ListenerImplementation(getActivity());
			pref.getString("prefMacAddress", "");
		}
	}
	
	private class OnSearchClickListener implements OnItemClickListener{
		
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View view , int pos, long arg3) {		
			
			// The row comes from searchAdapter by position, matching the list built in
			// onSmartSearchReceived.
			HashMap<String, Object> allSHOPS =  (HashMap<String, Object>) searchAdapter.getList(pos);
			
			// Rows without a map name cannot be plotted and are ignored.
			if(!allSHOPS.containsKey("mapname"))
			{
				return;
			}
	        
	        HashMap<String,String> flurryMapSearch = new HashMap<>(2);
	    	flurryMapSearch.put("name", allSHOPS.get("title").toString());
	    	flurryMapSearch.put("type", allSHOPS.get("doc_type").toString());
	    
    		FlurryHelper.sendFlurryEvent("Terminal Map Search", flurryMapSearch);
			
			
			serverTitle = allSHOPS.get("title").toString();
			
			// An amenity result opens a two-step picker of terminal group, then level, instead of
			// going straight to the map.
			if(allSHOPS.get("doc_type").equals("amenities"))
			{
				
				// These collections are rebuilt per tap. terminalMap stores "x,y" under both the
				// map name and the amenity id, and GoToLevel reads it by either key.
				mapNameList = new ArrayList<String>();
				levelList = new ArrayList<HashMap<String,String>>();
				terminalMap = new HashMap<String,String>();
				terminals = new LinkedHashMap<>();
				// Ids gathered for this title in the latest reply.
				ArrayList<String> mapItemIds = mapSearchResult.get(serverTitle);
				
				
				
					if(route_destination!= null )
					{
						// A route entry is kept only when its id equals one of the listed ids.
						for (HashMap<String,String> mFoundRoute : route_destination)
						{
							// Keeps amenity route entries whose map_item_id is one of the result
							// ids.
							if(mFoundRoute.get("category").toString().equalsIgnoreCase("amenities") && mapItemIds.contains(mFoundRoute.get("map_item_id").toString()) )
							{
								String id = mFoundRoute.get("map_item_id").toString();
								String m = mFoundRoute.get("mapname").toString();
								String x = mFoundRoute.get("x").toString();
								String y = mFoundRoute.get("y").toString();
								
								terminalMap.put(m, x+","+y);
								terminalMap.put(id, x+","+y);
								
								// A carpark whose id contains "T1Carpark" is grouped under T1 by
								// rewriting its first two characters, so "T2B1" becomes "T1B1".
								// terminalMap was already filled under the original name.
								if( "Carpark".equalsIgnoreCase(mFoundRoute.get("name")) && (id.contains("T1Carpark")) )
								{
									m = m.replace(m.substring(0,2), "T1");
									Log.i("KeyTerminal", " >>> "+m) ;
								}
								
								// Each map name adds one entry to its terminal group. The entry is
								// tagged with "display_terminal", which changes the shared
								// route_destination map.
								if(!mapNameList.contains(m))
								{
										mapNameList.add(m);
										String TerminalDesc = ShopHelper.getTerminal(m,1);
										
										String idShow = TerminalDesc;
										mFoundRoute.put("display_terminal", m);
										addToMap(terminals,idShow, mFoundRoute);
								}	
							}
						}
					}
				
						// terminals keeps insertion order, and sorting the copied entries by label
						// sets the order shown.
						terminalList = new ArrayList<Entry<String, List<HashMap<String,String>>>>(terminals.entrySet());
						sortTerminalList(terminalList);
						
						
						// Type 1 marks the adapter as terminal groups; GoToLevel reads this type
						// to decide what a tap means.
						terminalAdapter = new TerminalListAdapter(TileViewFragment.this,terminalList,1);
						
						listViewTerminal.setAdapter(terminalAdapter);
						
						listViewTerminal.setOnItemClickListener(new GoToLevel());
						isLevelShow = false;
						
						
						// The result list slides left by the tapped row's width and is emptied and
						// hidden when the slide ends. At the same time the picker slides in from
						// the right.
						animation = new TranslateAnimation(0, 0-view.getWidth(), 0, 0);
						animation.setDuration(500);
						animation.setFillAfter(true);
						animation.setAnimationListener(new AnimationListener(){
		
							@Override
							public void onAnimationStart(Animation arg0) {
								
								
							}
							@Override
							public void onAnimationEnd(Animation arg0) {
								lstSearchList.setAdapter(null);
								lstSearchList.setVisibility(View.GONE);
								
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}
						});
						
						
						animation2 = new TranslateAnimation(view.getWidth(), 0, 0, 0);
						animation2.setDuration(500);
						animation2.setFillAfter(true);
						lstSearchList.startAnimation(animation);
						
						listViewTerminal.bringToFront();
						listViewTerminal.invalidate();
						listViewTerminal.setVisibility(View.VISIBLE);
						listViewTerminal.startAnimation(animation2);
						
						isShowTerminalList = true;
				return;
				
			}
			
			
			String x = "",y="";
			if(allSHOPS.containsKey("x"))
			{
					x = allSHOPS.get("x").toString();
				 	y = allSHOPS.get("y").toString();
			}

			 String result = allSHOPS.get("x").toString();
			 
			 String result1 = allSHOPS.get("y").toString();
			  
			 
			// The text "null" in either coordinate means no outlet position, and only an alert is
			// shown.
			if((result.equals("null")) || (result1.equals("null"))){
				
			// msgNoOutletPosition
				Helpers.showSimpleDialogAlert(getActivity(), R.string.msgNoOutletPosition, R.string.error);
				return;
			}
			
			// The chosen place is published in HomeFragment's shared fields before navigation.
			HomeFragment.sShopDesc = allSHOPS.containsKey("description")? allSHOPS.get("description").toString() : "";
			HomeFragment.sShopX = x;
			HomeFragment.sShopY = y;
			HomeFragment.sShopHours = allSHOPS.get("hours").toString();
			HomeFragment.sShopType = allSHOPS.get("category").toString();
			
			String currentLevel = allSHOPS.get("mapname").toString();
			String name = allSHOPS.get("title").toString();
			
			
			// In non-English locales the Chinese title is used when present; sShopName_zh is set
			// to the same name.
			if(!LocalizationHelper.isEnglish())
			{
				if(allSHOPS.containsKey("title_zh"))
				name = allSHOPS.get("title_zh").toString();
			}
			
			HomeFragment.sShopMapName = currentLevel;
			HomeFragment.sShopName = name;
			HomeFragment.sShopX = x;
			HomeFragment.sShopY = y;
			
			HomeFragment.sShopName = name;
			HomeFragment.sShopName_zh = name;
			HomeFragment.sShopMapName = currentLevel;
			HomeFragment.sShopHours = allSHOPS.get("hours").toString();
			
			TerminalMapFragment fragment = new TerminalMapFragment();
			Bundle b = new Bundle();
			b.putString("mapName", currentLevel);
			b.putString("shop_x", x);
			b.putString("shop_y", y);
			b.putString("from", "detail");				
			b.putString("shopName", name);

			// The level is the map name after its first two characters, so "T3B2" gives "B2".
			String levelsel = currentLevel.substring(2);
			b.putString("selLevel",levelsel );
			b.putString("plotPin", "yes");
			b.putString("fromService", allSHOPS.get("doc_type").toString());
			fragment.setArguments(b);
			
			// The keyboard is dismissed before the map fragment replaces this one.
			Helpers.dismissKeyboard(getActivity());
	        FragmentTransaction fragmentTransaction = getFragmentManager()
    		.beginTransaction();
			fragmentTransaction.replace(R.id.mapContainer, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}
	}
	
	public final class OnDineDetailClickListener implements OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The position indexes the adapter's current list, so a filtered adapter returns the
			// filtered row.
			HashMap<String, Object> shopItem = (HashMap<String, Object>) adapterDineList.getList().get(position);
			
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
		}
	}
	public final class OnShopDetailClickListener implements OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Same flow as dining: save the row through ShopHelper, then open it with gotoShop.
			HashMap<String, Object> shopItem = (HashMap<String, Object>) adapterShopList.getList().get(position);
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
		}
	}
	
	private class OnAttractionClickListener implements OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
				long arg3) {
			// Attraction rows follow the same save-then-open flow.
			HashMap<String, Object> shopItem = (HashMap<String, Object>) adapterAttractionList.getList().get(pos);
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
			
			
			
		}
	}
	
	private class OnSearchListClick implements OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// The keyboard is hidden before the row, taken from MSSadapter's current filtered
			// list, is opened.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
			
			HashMap<String, Object> shopItem = (HashMap<String, Object>)  MSSadapter.getCurrentList().get(pos);
			
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
		}
	}
	private class OnAllListClickListener implements OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Rows of the all-places list open the same way as shop rows.
			HashMap<String, Object> shopItem = (HashMap<String, Object>) adapterAllList.getList().get(pos);
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
		}
	}
	
	private class OnServiceClickListener implements OnItemClickListener {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			
			// Service rows are saved and opened like shop rows; gotoShop sets "fromService" to
			// "belt" for type "services".
			HashMap<String, Object> shopItem = (HashMap<String, Object>) adapterServiceList.getList().get(pos);
			
			ShopHelper.saveSelShop(shopItem);
			gotoShop(shopItem);
		}
	}
	
	private class OnTerminalClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Each terminal button carries its terminal code as its tag.
			String cachedTerminalTag = v.getTag().toString();
			// Tapping the terminal already shown only closes both selector boxes.
			if(cachedTerminalTag.equalsIgnoreCase(ShopHelper.getTerminal(mapName,2)))
			{
				//if same terminal, just close the box but no action
				closeTerminalBox();
				closeLevelBox();
				return;
			}
			
			// Navigation happens only when ShopHelper.cleanupScreen returns true.
			if(ShopHelper.cleanupScreen())
			{
				TerminalMapFragment fragment = new TerminalMapFragment();
				Bundle b = new Bundle();
				b.putString("terminal", cachedTerminalTag.toString());
				// A terminal switch always opens level L2 of that terminal, so tag "T3" opens
				// "T3L2" with no selLevel argument.
				b.putString("mapName", cachedTerminalTag.toString().concat("L2"));
		
				b.putString("from", stringtoreplace);
				
				fragment.setArguments(b);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.mapContainer, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			
		}
	}
	private class OnTerminalChooseClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> msg, View view, int pos, long arg3) {
			
			// The position picks the terminal. Only listService stays visible, and it is filtered
			// on "caption:terminal" with the last chosen service plus the terminal, so Gate then
			// terminal 2 gives "Gate:T2".
			switch (pos)
			{
				case 0:
					lblTerminal.setText("Terminal 1");
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					adapterServiceList.getFilter("caption:terminal").filter(stringForServices.concat(":T1"));
					break;
				case 1:
					
					lblTerminal.setText("Terminal 2");
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					adapterServiceList.getFilter("caption:terminal").filter(stringForServices.concat(":T2"));
					break;
				case 2:
					lblTerminal.setText("Terminal 3");
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					adapterServiceList.getFilter("caption:terminal").filter(stringForServices.concat(":T3"));
					
					break;
				case 3:
					lblTerminal.setText("Terminal 4");
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					adapterServiceList.getFilter("caption:terminal").filter(stringForServices.concat(":T4"));
					break;
			}

		}
	}
	/**
	 * The service last chosen in lstChooseServices; it stays "" until one is picked, which gives a
	 * filter such as ":T1".
	 */
	String stringForServices= "";
	private class OnChooseServiceClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> msg, View view, int pos, long arg3) {
			
			String strFilterValue = "";
			String terminal="";
			boolean terminalNotChoosed = true;
			
			// The terminal is read from the first digit 1 to 4 found in lblTerminal's text, which
			// OnTerminalChooseClickListener sets to "Terminal N". Text without any of these digits
			// counts as no terminal chosen.
			if(lblTerminal.getText().toString().contains("1"))
			{
				terminal="T1";
				terminalNotChoosed=false;
			}
			else if (lblTerminal.getText().toString().contains("2"))
			{
				terminal = "T2";
				terminalNotChoosed=false;
			}
			else if (lblTerminal.getText().toString().contains("3"))
			{
				terminal = "T3";
				terminalNotChoosed=false;
			}
			else if (lblTerminal.getText().toString().contains("4"))
			{
				terminal = "T4";
				terminalNotChoosed=false;
			}
			
			// With no terminal yet, the terminal chooser is shown and the service is remembered in
			// stringForServices. With a terminal, listService is filtered at once, for example
			// "Checkin:T3".
			switch (pos)
			{
				case 0:
					stringForServices = "Gate";
					
					if(terminalNotChoosed)
					{
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.VISIBLE);
					}
					else
					{
						strFilterValue= "Gate";
						
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.VISIBLE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						
						adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":"+terminal));
						
					}
					break;
				case 1:
					
					stringForServices = "Checkin";
					
					if(terminalNotChoosed)
					{
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.VISIBLE);
					}
					else
					{
						strFilterValue= "Checkin";
						
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.VISIBLE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						
						lstChooseTerminal.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						
						adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":"+terminal));
						
					}
					break;
				case 2:
					
					stringForServices = "Belt";
					
					if(terminalNotChoosed)
					{
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.VISIBLE);
					}
					else
					{
						strFilterValue= "Belt";
						
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.VISIBLE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						
						lstChooseTerminal.setVisibility(View.GONE);
						lstChooseServices.setVisibility(View.GONE);
						adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":"+terminal));
						
					}
					break;
			}
		}
	}
		
	private class OnLevelClicked implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
				long arg3) {
			
			// The row position indexes the TerminalMap array that setTerminalAdapter last set.
			String level = TerminalMap[pos];
			
			// Tapping the current level only closes both boxes.
			if(selLevel.equalsIgnoreCase(level))
			{
				closeLevelBox();
				closeTerminalBox();
				return;
			}
			
			
			if(ShopHelper.cleanupScreen())
			{
				TerminalMapFragment fragment = new TerminalMapFragment();
				Bundle b = new Bundle();
				b.putString("selLevel", level);
				// The map name is the terminal code followed by the level, so "T1" and "B2" open
				// "T1B2".
				b.putString("mapName", terminal+level);
				b.putString("from", stringtoreplace);
				
				fragment.setArguments(b);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.mapContainer, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}

		}
	}
	
	private class GoToLevel implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter's type tells which step is shown: 1 lists terminal groups, 2 lists the
			// levels of one group.
			int itemType = 1; // 1 for terminal list, 2 for level list
			if(listViewTerminal.getAdapter() != null)
			{
				itemType = ((TerminalListAdapter)listViewTerminal.getAdapter()).getType();
			}
			
			if(itemType == 1)
			{
				// Moves from a terminal group to its level rows, sorted by map name.
				levelList = (ArrayList<HashMap<String,String>>) terminalList.get(position).getValue();
				sortLevelList(levelList);
				terminalAdapter = new TerminalListAdapter(TileViewFragment.this,levelList,2);
				listViewTerminal.setAdapter(terminalAdapter);
				isLevelShow = true;
			}
			else if(itemType == 2)
			{
				HashMap<String,String> select = levelList.get(position);
				String mapnameToGo = select.get("mapname").toString();
				String idItems = "";
				// Joins each amenity id for this title that contains the chosen map name, each
				// followed by a comma, so two matching ids give "a,b,".
				for(String idItem: mapSearchResult.get(serverTitle))
				{
					if(idItem.contains(mapnameToGo))
						 idItems = idItems + idItem+",";
				}
				// Coordinates come from terminalMap as "x,y" stored under the map name.
				List<String> pointsList = Arrays.asList(terminalMap.get(mapnameToGo).toString().split(","));
				String x = pointsList.get(0).toString();
				String y = pointsList.get(1).toString();
				// Takes two characters after the terminal prefix, so "T2L2" gives "L2" and "T1L3a"
				// gives "L3".
				String sLevel = mapnameToGo.substring(2, 4);
				
				// A carpark row uses the coordinates stored under its own map_item_id instead.
				if(select.get("name").toString().equalsIgnoreCase("Carpark")&& select.containsKey("map_item_id"))
				{
					String id_check = select.get("map_item_id").toString();
					List<String> pointsList_ = Arrays.asList(terminalMap.get(id_check).toString().split(","));
					x = pointsList_.get(0).toString();
					y = pointsList_.get(1).toString();
				}
				
				// The shop name fields are cleared, so the map relies on the "name" argument for
				// this amenity.
				HomeFragment.sShopMapName = mapnameToGo;
				HomeFragment.sShopX = x;
				HomeFragment.sShopY = y;
				HomeFragment.sShopName = "" ;
				
				HomeFragment.sShopName_zh = "";
				
				
				
				// go to the map
				Bundle b = new Bundle();
				b.putString("mapName",mapnameToGo);
				b.putString("selLevel", sLevel);
				b.putString("plotPin", "yes");
				b.putString("setSearchText", "yes");
				b.putString("fromService", "amenities");
				b.putString("map_item_id", idItems);
				b.putString("name", select.get("name"));
				b.putBoolean("smart_search", true);
				b.putString("id_for_map", idItems);
				
				TerminalMapFragment fragment = new TerminalMapFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragment.setArguments(b);
				fragmentTransaction.replace(R.id.mapContainer, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
			}
		}
		
	}
	
	
	private class OnSelLevelClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Shows the level list, hides the level button, and then opens the terminal box too
			// through the terminal button's click handler.
			lstSlideUp.setVisibility(View.VISIBLE);		
			v.setVisibility(View.GONE);
			slideSelLevelUp();
			
			imgSelTerminal.performClick();
		}
	}
	
	private class OnSelTerminalClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Slides the terminal box out, hides this button and shows the three terminal buttons;
			// closeTerminalBox reverses this.
			slideSelTerminalToRight();
			
			v.setVisibility(View.GONE);
				lblTerminal1.setVisibility(View.VISIBLE);
				lblTerminal2.setVisibility(View.VISIBLE);
				lblTerminal3.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Keys are map names and amenity ids; values are "x,y" strings. It is filled in
	 * OnSearchClickListener and read by GoToLevel.
	 */
	HashMap<String,String> terminalMap;
	
	/**
	 * Group label to the route entries in that group, kept in insertion order.
	 */
	HashMap<String, List<HashMap<String,String>>> terminals;
	
	/**
	 * Shared by OnSearchClickListener and RemoveTerminalList; each call replaces both animations.
	 */
	private Animation animation,animation2;
	HashMap<String,ArrayList<String>> mapSearchResult;
	/**
	 * Level names of the current terminal, top first, set by setTerminalAdapter.
	 */
	private String[] TerminalMap;

	SharedPreferences pref;

	
	private void RemoveTerminalList(final View vi, boolean withAnimation){
		 // Slides the picker right by its width while the result list slides back in from the
		 // right. Both views are hidden at once, and the result list is shown again when the slide
		 // ends only if a query is still active.
		 animation = new TranslateAnimation(0, vi.getWidth(), 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {
					// The flag clears as soon as the slide-out starts, not when it ends.
					isShowTerminalList = false;
					
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// A cleared search keeps its result list hidden.
					if (inputText.length() > 0)
						lstSearchList.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
			});
			
			
			animation2 = new TranslateAnimation(vi.getWidth(), 0, 0, 0);
			animation2.setDuration(500);
			animation2.setFillAfter(true);
			vi.startAnimation(animation);
			
			lstSearchList.startAnimation(animation2);
			vi.setVisibility(View.GONE);
			listViewTerminal.setVisibility(View.GONE);
	}
	
	private class OnEditChanged implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try{	
			// A non-empty query checks the connection and shows the close icon before the focus
			// check. Text set by code without focus therefore stops here, without searching.
			if (s.length() > 0) {		
				Helpers.checkConnectionAndShowAlert(getActivity());
				imgCloseSearch.setVisibility(View.VISIBLE);
				imgCloseSearch.bringToFront();	
				
				if(!txtSearch.hasFocus())
					return;
				
				listAll.setVisibility(View.GONE);
				// In list mode the toggle's own click handler runs first to leave it.
				if(isListClicked)
				{
					imgToggleOption.performClick();
				}
				
				final String query = s.toString();
				try {
					// onTextChanged already runs on the UI thread, where runOnUiThread executes
					// the Runnable at once. Each keystroke sends a request, and only the last
					// one's reply is shown.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							requestSearch(query.trim());
						}
					});					
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				
				if(listViewTerminal.isShown())
					RemoveTerminalList(listViewTerminal, true);
				
			} else {
				// Emptying inputText makes any reply still in flight fail the tag check and be
				// dropped.
				inputText = "";
				imgCloseSearch.setVisibility(View.GONE);
				lstSearchList.setVisibility(View.GONE);	
				
				if(listViewTerminal.isShown())
					RemoveTerminalList(listViewTerminal, true);
				if( loadingBar.getVisibility() == View.VISIBLE){
					loadingBar.setVisibility(View.GONE);
				}				
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class OnCloseSearch implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Setting empty text runs OnEditChanged's empty branch, which hides the result list
			// and resets inputText.
			txtSearch.setText("");
			txtSearch.clearFocus();
			
			Helpers.dismissKeyboard(getActivity());
			
			listViewTerminal.setVisibility(View.GONE);
			
			v.setVisibility(View.GONE);
			relSearchList.setVisibility(View.GONE);
			
			main.setVisibility(View.VISIBLE);
			
			if( loadingBar.getVisibility() == View.VISIBLE){
				loadingBar.setVisibility(View.GONE);
			}
			
		}
	}
	
	private class OnMapListOptionClicked implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Any search is cleared through the close button's own handler before the mode flips.
			lstSearchList.setVisibility(View.GONE);
			imgCloseSearch.performClick();
			
			if(isListClicked)
			{
				isListClicked = false;
				
				lstSlideUp.setVisibility(View.GONE);
				relMapList.setVisibility(View.GONE);
				trListFilter.setVisibility(View.GONE);
				main.setVisibility(View.VISIBLE);
				
			}else{
				
				// List mode shows the level list, the filter row and listAll in place of the map
				// panel.
				isListClicked = true;
				
				lstSlideUp.setVisibility(View.VISIBLE);
				relMapList.setVisibility(View.VISIBLE);
				trListFilter.setVisibility(View.VISIBLE);
				main.setVisibility(View.GONE);
				
				listAll.setVisibility(View.VISIBLE);
				listAll.bringToFront();
				relRouteDesc.setVisibility(View.GONE);
				relSearchList.setVisibility(View.GONE);	
				
			}
		}
	}

}
