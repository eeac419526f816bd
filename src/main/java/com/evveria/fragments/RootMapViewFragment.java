/*
 * Shows a searchable, filterable directory of map points (shops, dining, attractions, airport
 * services and all items) and hands the chosen point to map navigation. onCreateView inflates the
 * layout, finds and wires the views, builds the list adapters from HomeFragment's static item
 * lists and loads route destinations from the "route_destination-nd.json" auto-update file. Typing
 * in txtSearch sends a smart search request tagged with the query. ListenerImplementation ignores
 * any response whose tag no longer matches inputText, then turns each result location into a row
 * of lstSearchList. Category and terminal choices are kept in seleCatPosition and
 * seleTerminalPosition and become "key:value" strings passed to SSAdapter filters. An amenity
 * result opens a two-step terminal-then-level picker in listViewTerminal, built from
 * route_destination and mapSearchResult.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SSAdapter;
import com.evveria.helpers.ShopHelper;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootMapViewFragment extends RootFragment {

	private static final String TAG = "TileViewFragment";
	
	/**
	 * One SSAdapter per category list, each wrapping a HomeFragment static item list; populateList
	 * replaces all five with new instances each time it runs.
	 */
	public SSAdapter adapterServiceList;
	public SSAdapter adapterAttractionList;
	public SSAdapter adapterDineList;
	public SSAdapter adapterShopList;
	public SSAdapter adapterAllList;
	
	public IndexableListView listShop;
	public IndexableListView listDine;
	public IndexableListView listAll;
	public IndexableListView listAttraction;
	IndexableListView lstSearchList;
	public IndexableListView listService;		
	public IndexableListView lstChooseServices;
	public IndexableListView lstChooseTerminal;
	IndexableListView listViewTerminal;
	RelativeLayout loadingBar;
		
	public ImageView imgCloseSearch;
	public ImageView imgSearchIcon;
	public ImageView imgToggleOption;
	public RelativeLayout relMapList, relative;
	private TableRow trListFilter;
	/**
	 * Shared across instances because it is static; onPause resets it to 1.0.
	 */
	public static double scaled = 1;
	
	/**
	 * Static, so every onCreateView overwrites it through findView and it then points at the most
	 * recently inflated search field.
	 */
	public static EditText txtSearch;	
	public static RelativeLayout relSearchList;
		
	private MapShopSearchAdapter MSSadapter;
    MapSmartSearchAdapter searchAdapter;
    SharedPreferences pref;
    public ArrayList<HashMap<String, Object>> mItems;
    public String mapName ;
    boolean isShowTerminalList;
    protected View rootView;
    
    //variable intialization
    public String terminal = "";
    public String selLevel = "";
    
    /**
     * Holds the text "null" until the "from" argument replaces it; gotoShop forwards it under the
     * key "from".
     */
    String stringtoreplace = "null";
    Bundle bundle;
    /**
     * When true, the next accepted smart search response keeps only rows whose title or title_zh
     * equals the search text, ignoring case; that response then resets it to false.
     */
    boolean FromServices = false;
    
    ArrayList<String> mapNameList; 
    /**
     * Parsed route destination entries, one map per JSON object, filled by setTerminalList and
     * read by the amenity terminal picker.
     */
    ArrayList<HashMap<String,String>> route_destination;
    ArrayList<HashMap<String,String >> levelList =  null;
    /**
     * Terminal groups for the amenity picker, sorted by terminal key; GoToLevel indexes it by the
     * clicked row position.
     */
    List<Map.Entry<String, List<HashMap<String, String>>>> terminalList;
    TerminalListAdapter terminalAdapter;    
    /**
     * Coordinates as "x,y" strings keyed by both mapname and map_item_id; a later entry with the
     * same key overwrites an earlier one.
     */
    HashMap<String, String> terminalMap;
    String serverTitle = "";
    HashMap<String,List<HashMap<String, String>>> terminals;
    /**
     * Maps an amenity title to all result ids sharing that title; it is rebuilt by each accepted
     * smart search response.
     */
    HashMap<String, ArrayList<String>> mapSearchResult;
    /**
     * The query most recently sent; it builds the request tag and decides whether a response is
     * still current.
     */
    private String inputText = "";
    /**
     * False while the picker shows terminals, true once it shows the levels of one terminal.
     */
    boolean isLevelShow; 
    /**
     * Index picked in the category dialog: 0 all, 1 shops, 2 food, 3 attractions, 4 airport info;
     * it also selects which list the panel toggle shows.
     */
    int seleCatPosition = 0; 
    /**
     * Index picked in the terminal dialog: 1 to 4 are terminals 1 to 4, and 0 means all terminals.
     */
    int seleTerminalPosition = 0; 
    /**
     * Tracks whether the list panel is open; OnMapListOptionClicked flips it, and opening the
     * panel also clears the search.
     */
    private boolean isListClicked; 
    boolean isChooseServicesListVisible = false;
    
    private String[] TerminalMap;
	
	public EditText lblCategory, lblTerminal;
	public FrameLayout frmRoute;
  
	/**
	 * Last service picked in lstChooseServices ("Gate", "Checkin" or "Belt");
	 * OnTerminalChooseClickListener appends a terminal code to it.
	 */
	String stringForServices = "";	 
	
	private MapPOILoader mMapPOILoader;
	private ListenerImplementation impl;
	
	public void setMapPOILoader(MapPOILoader mapPOILoader) {
		mMapPOILoader = mapPOILoader;
	}

	protected interface MapPOILoader {
		/** Loads a point on the map. */
		public void onLoadPoint(String[] string);

		/** Loads a terminal on the map. */
		public void onLoadTerminal(String terminal);
	}
	
	/**
	 * Order matters here: findView must run before populateList, setProperties and setListeners,
	 * since they use the views it assigns. setTerminalList fills route_destination, which the
	 * amenity picker needs later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_root_map_view, container, false);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()); 
		
		
		//create an instance Listenerimplementation
		//used for getting response from server
		impl = new ListenerImplementation(getActivity());
		
		ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
		imgHeader.setVisibility(View.GONE); //set image view to GONE
		
        TextView lblTitle = (TextView) rootView.findViewById(R.id.lblTopbar);
        lblTitle.setText(R.string.lblGettingAround);
        
        // Arguments may carry FromServices, from, txtSearchValue, queryData, searchInstance and
        // query; each is read only when present.
        bundle = getArguments();
        if (bundle != null && bundle.containsKey("FromServices")) 
			FromServices =  bundle.getBoolean("FromServices");	
		
		//set class variables from the bundle sent
		if(bundle != null && bundle.containsKey("from"))
		  stringtoreplace = bundle.getString("from");
		
		findView();
		populateList();
		setProperties();
		setListeners();
		addTileViewAndSearchListToLayout();
		bringLeftCornerIndicatorToFront();
		// The search panel starts hidden even though it was just brought to the front.
		relSearchList.setVisibility(View.GONE);
	    //inteilization terminal list from route destination file
		FileReadWriteHelper.getInstance();
		setTerminalList(FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));
		
		// If there is necessary data has not been initialized we do that here.
		if (HomeFragment.mRouteDestinations.size() == 0) {
			impl.onRouteDestinationsReceived(FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));
		}

		if (HomeFragment.sShop.size() == 0) {
			impl.onShopListReceived(FileReadWriteHelper.readAutoUpdateFile("shop-nd.json"));
		}

		if (HomeFragment.sDine.size() == 0) {
			impl.onFoodReceived(FileReadWriteHelper.readAutoUpdateFile("dine-nd.json"));
		}
		
		getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        if (bundle != null) {
        	String shareText = bundle.getString("txtSearchValue");
        	// The text is set before the field has focus, so OnEditChanged returns early and sends
        	// no request for this text.
        	txtSearch.setText(shareText);
        	
        	// queryData forces a search: focus first, then an explicit request. It assumes
        	// txtSearchValue is present, since that text is trimmed. The query is also sent as an
        	// event through FlurryHelper.
        	if(bundle.containsKey("queryData")) {
        		txtSearch.requestFocus();
        		requestSearch(shareText.trim());
        		HashMap<String, String> params = new HashMap<String, String>(1);
        		params.put("queryData", shareText);
        		FlurryHelper.sendFlurryEvent("Terminal Map Search", params);
        	}
      
        	// The shop search adapter is filtered only when it already has items.
        	if(shareText != null && MSSadapter != null && MSSadapter.getCount()> 0)
        		MSSadapter.getFilter().filter(shareText);
        	
        }
        
        //fill the search string on the next UI pass
		if(getArguments() != null && getArguments().getBoolean("searchInstance", false)) {
			txtSearch.post(new Runnable() {
				
				@Override
				public void run() {
					txtSearch.setText(getArguments().getString("query"));
				}
			});
			
		}
		
		return rootView;
	}
	
	/**
	 * Assigns every view field and fills the two chooser lists with fixed rows. Row order in those
	 * lists is the position order the chooser click listeners switch on.
	 */
	private void findView() {
		View v = rootView;
		
        TextView lblTitle = (TextView) v.findViewById(R.id.lblTopbar);
        lblTitle.setText(R.string.lblGettingAround);
        // Reset on every inflation so the first toggle click opens the list panel.
        isListClicked = false;
        relative = (RelativeLayout) v.findViewById(R.id.relative);
        relMapList = (RelativeLayout) v.findViewById(R.id.relMapList); 
        trListFilter = (TableRow) v.findViewById(R.id.trListFilter);
		
		txtSearch = (EditText) v.findViewById(R.id.txtSearch);
		imgSearchIcon = (ImageView) v.findViewById(R.id.imgSearchIcon);
		imgSearchIcon.setColorFilter(getResources().getColor(R.color.white));
		imgCloseSearch = (ImageView) v.findViewById(R.id.imgCloseSearch);	
		imgToggleOption = (ImageView) v.findViewById(R.id.imgToggleOption);	
		
		listShop = (IndexableListView) v.findViewById(R.id.listShop);
		listDine = (IndexableListView) v.findViewById(R.id.listDine);
		listAll = (IndexableListView) v.findViewById(R.id.listAll);
		listAttraction = (IndexableListView) v.findViewById(R.id.listAttraction);		
		loadingBar = (RelativeLayout) v.findViewById(R.id.loadingPanel);
		loadingBar.setVisibility(View.GONE);

		lstSearchList = (IndexableListView) v.findViewById(R.id.lstSearchList);
		lstSearchList.setOnItemClickListener(new OnSearchClickListener()); 

		listViewTerminal = (IndexableListView) v.findViewById(R.id.listViewTerminal);
		listService = (IndexableListView) v.findViewById(R.id.listService);
		lstChooseTerminal = (IndexableListView) v.findViewById(R.id.lstChooseTerminal);
		ArrayList<String> terminalList = new ArrayList<String>();		
		// Three fixed rows, so OnTerminalChooseClickListener receives positions 0 to 2.
		terminalList.add("Terminal 1");
		terminalList.add("Terminal 2");
		terminalList.add("Terminal 3");
		
		AriportServiceAdapter adapter = new AriportServiceAdapter(getActivity(), terminalList);
		lstChooseTerminal.setAdapter(adapter);
		

		lstChooseServices = (IndexableListView) v.findViewById(R.id.lstChooseServices);
		// Rows 0, 1 and 2 are gate, check-in and belt, matching the cases in
		// OnChooseServiceClickListener.
		ArrayList<String> serviceList = new ArrayList<String>();		
		serviceList.add(getString(R.string.ServiceGate));
		serviceList.add(getString(R.string.ServiceCheckin));
		serviceList.add(getString(R.string.ServiceBelt));		
		
		AriportServiceAdapter serviceAdapter = new AriportServiceAdapter(getActivity(), serviceList);
		lstChooseServices.setAdapter(serviceAdapter);
		
		listService = (IndexableListView) v.findViewById(R.id.listService);
		
	    relSearchList = (RelativeLayout) v.findViewById(R.id.relSearchList);
		frmRoute = (FrameLayout) v.findViewById(R.id.frmRoute);

		lblCategory = (EditText)v.findViewById(R.id.lblCategory);
		lblTerminal = (EditText)v.findViewById(R.id.lblTerminal);
		
		// The keyboard is hidden on any editor action; returning false leaves the default action
		// handling in place.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
	        	Helpers.hideKeyboard(getActivity(), textView);	        	
	        	return false;
	        }
	    });	
		imgSearchIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helpers.toggleSoftKeyboard();
			}
		});
		
	}
	
	/**
	 * Sets the default label texts and makes each label open its filter dialog when tapped.
	 */
	private void setProperties() {
		lblCategory.setText(R.string.lblCategory);
		lblTerminal.setText(R.string.lblTerminal);
		lblTerminal.setOnClickListener(new onTerminalFilterClicked());
		lblCategory.setOnClickListener(new OnCategoryFilterClicked());
		
	}
	
	/**
	 * Type 2 opens the category dialog from arrCategory; any other type opens the terminal dialog
	 * from arrTerminal2. strMultiFilter names the fields given to SSAdapter.getFilter, and
	 * strFilterValue is combined with the picked value. Example: with terminal 2 selected,
	 * OnCategoryFilterClicked passes "T2", and picking row 1 filters the shop list with
	 * getFilter("terminal:type").filter("T2:shop"). From the terminal side, the shops label passes
	 * type 1 and "shop", and picking row 2 gives the same "T2:shop".
	 */
	public void displayDialogFilter(final EditText txtLabel, final int type, final String strMultiFilter, final String strFilterValue) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Final so the click listener below can index it with the picked row.
		final String[] finalArrFilter;
		if (type == 2) {
			finalArrFilter = getResources().getStringArray(R.array.arrCategory);
		} else {
			finalArrFilter = getResources().getStringArray(R.array.arrTerminal2);
		}
		
		builder.setItems(finalArrFilter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String str = finalArrFilter[item];
				if (type == 2) {
//					Getting category name
					if (str.toLowerCase().equalsIgnoreCase("all")) {
						// Picking the "all" entry puts the default category text back instead of
						// showing "all".
						txtLabel.setText(R.string.lblCategory);
					} else {
						txtLabel.setText(str);	
					}
					
					// Stored even for row 4, so the panel toggle and the terminal dialog later
					// follow this choice.
					seleCatPosition = item;
					// Each category branch shows exactly one list and hides the service and
					// terminal choosers. Example for all: with "T3" passed, the all list is
					// filtered with "T3:any".
					if (item == 0) { //ALL
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.VISIBLE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterAllList.getFilter(strMultiFilter).filter(strFilterValue.concat(":any"));
					} else if (item == 1){ // Shops
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.VISIBLE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterShopList.getFilter(strMultiFilter).filter(strFilterValue.concat(":shop"));
					} else if(item == 2){ // Food
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.VISIBLE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterDineList.getFilter(strMultiFilter).filter(strFilterValue.concat(":dine"));
					}else if(item == 3){ // Attractions
						listAttraction.setVisibility(View.VISIBLE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						// Attractions always use the "terminal:name" fields, whatever
						// strMultiFilter was passed.
						adapterAttractionList.getFilter("terminal:name").filter(strFilterValue.concat(":all"));
					}else if (item == 4){ // Airport info
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = true;
						lstChooseServices.setVisibility(View.VISIBLE);
					
					}
				} else if(type == 1 || type == 3 || type == 4 || type == 5 || type == 6){ // type 1; shop, 3; Attractions, type 4; airport info, type 5; all results, type 6; dine
					// Stored before filtering; OnCategoryFilterClicked turns it back into a
					// terminal code through getSelectedTerminal.
					seleTerminalPosition = item;
					if (item == 1) { //T1
						txtLabel.setText(local.getNameLocalized("Terminal 1"));
						if (type == 1){
							adapterShopList.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue));
						}else if (type == 3){
							adapterAttractionList.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue));
						}else if (type == 4){
							adapterServiceList.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue));
						}else if (type == 5){
							adapterAllList.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue));
						}else if (type == 6){
							adapterDineList.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue));
						}
					} else if (item == 2){ //T2
						txtLabel.setText(local.getNameLocalized("Terminal 2"));
						if (type == 1){
							adapterShopList.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue));
						}else if (type == 3){
							adapterAttractionList.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue));
						}else if (type == 4){
							adapterServiceList.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue));
						}else if (type == 5){
							adapterAllList.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue));
						}else if (type == 6){
							adapterDineList.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue));
						}
					}else if (item == 3){ //T3
						txtLabel.setText(local.getNameLocalized("Terminal 3"));
						if (type == 1){
							adapterShopList.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue));
						}else if (type == 3){
							adapterAttractionList.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue));
						}else if (type == 4){
							adapterServiceList.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue));
						}else if (type == 5){
							adapterAllList.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue));
						}else if (type == 6){
							adapterDineList.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue));
						}
					}else if (item == 4){ //T4
						txtLabel.setText(local.getNameLocalized("Terminal 4"));
						if (type == 1){
							adapterShopList.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue));
						}else if (type == 3){
							adapterAttractionList.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue));
						}else if (type == 4){
							adapterServiceList.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue));
						}else if (type == 5){
							adapterAllList.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue));
						}else if (type == 6){
							adapterDineList.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue));
						}
					} else { //all
						// The default terminal label text returns when all terminals are chosen.
						txtLabel.setText(R.string.lblTerminal);
						if (type == 1){
							adapterShopList.getFilter(strMultiFilter).filter("all:".concat(strFilterValue));
						}else if (type == 3){
							adapterAttractionList.getFilter(strMultiFilter).filter("all:".concat(strFilterValue));
						}else if (type == 4){
							adapterServiceList.getFilter(strMultiFilter).filter("all:".concat(strFilterValue));
						}else if (type == 5){
							adapterAllList.getFilter(strMultiFilter).filter("all:".concat(strFilterValue));
						}else if (type == 6){
							adapterDineList.getFilter(strMultiFilter).filter("all:".concat(strFilterValue));
						}
					}
				}
				// The filter is applied before the dialog closes, so filtering has already
				// started.
				dialog.dismiss();
			}
		});

		if (type == 2) {
			builder.setTitle(R.string.ChooseCategory);
		} else {
			builder.setTitle(R.string.ChooseTerminal);
		}
		// Cancel uses an empty listener, so it only closes the dialog and leaves filters and
		// labels unchanged.
		builder.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Attaches listeners to the search field, toggle icons and the five category lists plus both
	 * choosers. lstSearchList gets its listener in findView, and listViewTerminal gets one when
	 * the amenity picker opens.
	 */
	private void setListeners() {
		
		txtSearch.addTextChangedListener(new OnEditChanged());
		
		imgCloseSearch.setOnClickListener(new OnCloseSearch());
		
		imgToggleOption.setOnClickListener(new OnMapListOptionClicked());
		
		listShop.setOnItemClickListener(new OnShopDetailClickListener());	
		
		listAttraction.setOnItemClickListener(new OnAttractionClickListener());	
		
		lstChooseTerminal.setOnItemClickListener(new OnTerminalChooseClickListener());	
		
		lstChooseServices.setOnItemClickListener(new OnChooseServiceClickListener());	
		
		listService.setOnItemClickListener(new OnServiceClickListener());	
		
		listDine.setOnItemClickListener(new OnDineDetailClickListener());
		
		listAll.setOnItemClickListener(new OnAllListClickListener());	
	}
	
	
	private void addTileViewAndSearchListToLayout() {
		
		RelativeLayout.LayoutParams params1 = new
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		RelativeLayout.LayoutParams params2 = new
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                                        RelativeLayout.LayoutParams.MATCH_PARENT);
	
	}
	
	
	/**
	 * Raises relSearchList above its sibling views so it draws on top when shown.
	 */
	private void bringLeftCornerIndicatorToFront() {
	
		relSearchList.bringToFront();
	}
	
	/**
	 * Builds a fresh SSAdapter for each category list from the matching HomeFragment static list
	 * and detaches the old adapter first. Runs from onCreateView, after route destinations arrive,
	 * and from the panel toggle when the all list is empty.
	 */
	public void populateList() {	
		
		adapterServiceList = new SSAdapter(this, HomeFragment.mServiceItems);
        listService.setAdapter(null);
        listService.setAdapter(adapterServiceList);
		
        adapterAttractionList = new SSAdapter(this, HomeFragment.mAttractionItems);
        listAttraction.setAdapter(null);
        listAttraction.setAdapter(adapterAttractionList);
        
        adapterAllList = new SSAdapter(this, HomeFragment.mMapItems);
        listAll.setAdapter(null);
        listAll.setAdapter(adapterAllList);
		
        adapterDineList = new SSAdapter(this, HomeFragment.mDineItems);
        listDine.setAdapter(null);
        listDine.setAdapter(adapterDineList);
        
		adapterShopList = new SSAdapter(this, HomeFragment.mShopItems);
		listShop.setAdapter(null);
		listShop.setAdapter(adapterShopList);

		// Fast scroll lets long lists be dragged by the scroll thumb.
		listService.setFastScrollEnabled(true);
		listAttraction.setFastScrollEnabled(true);
		listShop.setFastScrollEnabled(true);
		listAll.setFastScrollEnabled(true);
		listDine.setFastScrollEnabled(true);


		// MSSadapter wraps the route destinations; it is filtered with the initial search text and
		// read by OnSearchListClick.
		MSSadapter = new MapShopSearchAdapter(getActivity(), HomeFragment.mRouteDestinations);
	}
		
	/*
	 * Shared handler for clicks on the shop, dine, attraction,
	 * service and all lists.
	 */
	private void gotoShop(HashMap<String, Object> item) {
		// if the position is empty display an error message.
		String shopX = item.get("x").toString();
		// Shared handler for the five category lists. If x or y is the text "null", it shows
		// msgNoOutletPosition, calls ShopHelper.cleanupScreen and stops. Otherwise it builds a
		// bundle of map, level and pin flags and passes it to gotoMap.
		String shopY =item.get("y").toString();
		if(shopX.equalsIgnoreCase("null")
				|| shopY.equalsIgnoreCase("null")){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(R.string.msgNoOutletPosition);
			dialog.setTitle(com.fenrelio.sdk.R.string.app_name);
			dialog.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			dialog.create().show();
			ShopHelper.cleanupScreen();
			return;
		}

		Bundle b = new Bundle();
		b.putString("mapName", item.get("mapName").toString() );
		b.putString("plotPin","yes");
		b.putString("setSearchText", "yes");
		b.putString("selLevel",item.get("level").toString() );
		// The item type picks fromService: "services" becomes "belt", and "attraction" and
		// "amenities" keep their names; amenities also carry map_item_id.
		String service = item.get("type").toString();
		if(service.equalsIgnoreCase("services")){
			b.putString("fromService","belt" );
		}else if(service.equalsIgnoreCase("attraction")){
			b.putString("fromService","attraction" );
			
		}else if(service.equalsIgnoreCase("amenities")){
			b.putString("fromService","amenities" );
			b.putString("map_item_id" , item.get("map_item_id").toString());
		}	
		b.putString("from", stringtoreplace);
		if(item.containsKey("unitNo")){
			b.putString("unit_no", item.get("unitNo").toString());
		}
		// When mapName is present, its first four characters replace the full value put above.
		if(item.containsKey("mapName")){
			b.putString("mapName", item.get("mapName").toString().substring(0, 4));	
		}

		if(item.containsKey("id_for_app")) 
			b.putString("id_for_app", item.get("id_for_app").toString());

		gotoMap(b);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		// Resets the shared scale so the next screen starts at 1.0.
		scaled = 1.0;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    public RelativeLayout getMain() {
        return null;
    }

	/**
	 * Hides the keyboard, the search results, the terminal picker, the search panel and the
	 * spinner. If the filter row is visible, clicking the toggle also closes the list panel, since
	 * that row is shown only while the panel is open.
	 */
	private void gotoMap(Bundle bundle) {
		txtSearch.clearFocus();
		Helpers.hideKeyboard(getActivity(), rootView);
		lstSearchList.setVisibility(View.GONE);
		if(listViewTerminal.isShown())
		{
			RemoveTerminalList(listViewTerminal, true);
		}
		if (relSearchList.getVisibility() == View.VISIBLE)
			relSearchList.setVisibility(View.GONE);
		if (loadingBar.getVisibility() == View.VISIBLE)
			loadingBar.setVisibility(View.GONE);
		if (trListFilter.getVisibility() == View.VISIBLE)
			imgToggleOption.performClick();
		bundle.getString("mapName", "");
		bundle.getString("unit_no", "");
		bundle.getString("id_for_app", "");
	}

	/**
	 * Receives web service responses through the WSListener callbacks; onCreateView also calls its
	 * handlers directly with cached file contents.
	 */
	class ListenerImplementation extends WSListener {

		public ListenerImplementation(Context context) {
			super(context);
		}

		/**
		 * Requests are tagged "SmartSearch#" plus the query, so replies to older queries are
		 * dropped. Example: typing "co" then "cof" sets inputText to "cof", and the reply tagged
		 * "SmartSearch#co" returns here without changing the list.
		 */
		@Override
		public void onSmartSearchReceived(String tag, String string) {
			super.onSmartSearchReceived(tag, string);
			if (!tag.equals("SmartSearch#" + inputText)) {
				return;
			}	
			
			relSearchList.setVisibility(View.GONE);
			relMapList.setVisibility(View.VISIBLE);			
			listAll.setVisibility(View.GONE);
			listAttraction.setVisibility(View.GONE);
			listDine.setVisibility(View.GONE);
			listShop.setVisibility(View.GONE);
			listAll.setVisibility(View.GONE);
			// Titles already turned into rows; a later result with the same title is skipped, so
			// each title appears only once.
			ArrayList<String> stringAmenities= new ArrayList<String>();
			ArrayList<HashMap<String, Object>> mNewItems = new ArrayList<HashMap<String, Object>>();
			try {
				// Reset for every accepted reply, so amenity ids from an earlier search never mix
				// with this one.
				mapSearchResult = new HashMap<String, ArrayList<String>>();
				JSONObject json_obj = new JSONObject(string);

				JSONArray json_arr = json_obj.getJSONArray("results");

				Log.d("onSearchReceived", "---> " + json_arr.toString() + " ");
				
				// getString throws when any of these seven keys is missing; that ends the whole
				// parse in the catch below and leaves the previous list showing.
				for (int i = 0; i < json_arr.length(); i++) {
					json_obj = json_arr.getJSONObject(i);

					String doc_type = json_obj.getString("doc_type");
					String id = json_obj.getString("id");
					String title = json_obj.getString("title");
					String title_zh = json_obj.getString("title_zh");
					String snippet = json_obj.getString("snippet");
					String keyword = json_obj.getString("keyword");
					String keyword_zh = json_obj.getString("keyword_zh");

					// These document types are never listed, because the loop moves on to the next
					// result.
					if (doc_type.equalsIgnoreCase("airlines")
							|| doc_type.equalsIgnoreCase("airport_info")
							|| doc_type.equalsIgnoreCase("shop_offer")
							|| doc_type.equalsIgnoreCase("dine_offer")
							|| doc_type.equalsIgnoreCase("city")
							|| doc_type.equalsIgnoreCase("highlight")
							|| doc_type.equalsIgnoreCase("itineraries")
							|| doc_type.equalsIgnoreCase("airport_info")
							|| doc_type.contains("flightData")) {
						continue;
					}

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("doc_type", doc_type);
					map.put("title", title);
					map.put("title_zh", title_zh);
					map.put("snippet", snippet);
					map.put("keyword", keyword);
					map.put("keyword_zh", keyword_zh);

					/* Locations */
					String locations = "";

					// For these generic titles and for belt, gate and row types, locations are
					// looked up by result id; everything else is looked up by title. A missing
					// entry leaves locations empty.
					if (title.equalsIgnoreCase("Automated Teller Machine (ATM)")
							|| title.equalsIgnoreCase("toilets")
							|| doc_type.equalsIgnoreCase("belt")
							|| title.equalsIgnoreCase("carpark")
							|| doc_type.equalsIgnoreCase("gate")
							|| doc_type.equalsIgnoreCase("row")
							|| title.equalsIgnoreCase("iShopChangi")) {
						if (Main.resultHashMap.containsKey(id)) {
							locations = Main.resultHashMap.get(id).toString();
						}
					}
					else if (Main.resultHashMap.containsKey(title)) {
						locations = Main.resultHashMap.get(title).toString();
					}
					map.put("locations", locations);

				// Amenities are grouped by title: the first id starts a list in mapSearchResult,
				// and later ids are appended and add no row. Example: three "toilets" amenity
				// results with ids a, b and c give {"toilets": [a, b, c]} and rows only from the
				// first.
				ArrayList<String> listAmenities= new ArrayList<String>();
					if(doc_type.equalsIgnoreCase("amenities")) {
						if(mapSearchResult.containsKey(title)) {
							mapSearchResult.get(title).add(id);
							continue;
						} else {
							listAmenities.add(id);
							mapSearchResult.put(title, listAmenities);
						}
					}

					if (stringAmenities.contains(title)) continue;
					stringAmenities.add(title);

					// Locations is a JSON array string; each element becomes a separate row copied
					// from the base map, so one shop with two outlets yields two rows.
					if(!locations.equalsIgnoreCase(""))	{
						JSONArray itemJSONArr = new JSONArray(locations);
						for (int j = 0; j < itemJSONArr.length(); j++) {

							JSONObject itemJSONObj = itemJSONArr.getJSONObject(j);
							String level = "";
							String description = "";
							String category = "";

							// Level and description are chosen by which keys exist. Terminal plus
							// description gives "terminal description". Description alone gives
							// "location, description", with the level falling back to the location
							// when the description is "null" or empty. Neither key gives the
							// location name alone.
							if(itemJSONObj.has("description") && itemJSONObj.has("terminal")) {
								level = itemJSONObj.getString("terminal") + " " + itemJSONObj.getString(local.getKeyLocalized("description"));
								description = level;
							} else if (itemJSONObj.has("description")) {
								String mapName = itemJSONObj.getString("mapname");
								String  terminal = MapOverallViewFragment.getTerminalbyName(mapName);
								description = MapOverallViewFragment.getLocationbyName(mapName) + ", " + itemJSONObj.getString(local.getKeyLocalized("description"));
								level = !("null".equalsIgnoreCase(itemJSONObj.getString(local.getKeyLocalized("description"))) || "".equalsIgnoreCase(itemJSONObj.getString(local.getKeyLocalized("description")))) ? terminal + itemJSONObj.getString(local.getKeyLocalized("description")) : MapOverallViewFragment.getLocationbyName(mapName);
							} else {
								level = MapOverallViewFragment.getLocationbyName(itemJSONObj.getString("mapname"));
								description = "";
							}

							// Hours and category stay empty strings when the location lacks them,
							// so the adapter receives no null values.
							String hours = "";
							if(itemJSONObj.has("hours")) {
								hours = itemJSONObj.getString(local.getKeyLocalized("hours"));
							}

							if (itemJSONObj.has("category")) {
								category = itemJSONObj.getString("category");
							}


							// A copy, so each location row can hold its own coordinates without
							// changing the shared base map.
							HashMap<String, Object> itemMap = new HashMap<String, Object>(map);

							itemMap.put("mapname",itemJSONObj.getString("mapname"));
							itemMap.put("x", itemJSONObj.getString("x"));
							itemMap.put("y", itemJSONObj.getString("y"));
							itemMap.put("hours", hours);
							itemMap.put("category", category);
							// ", null" is removed from the texts built above when the description
							// value was the text "null".
							itemMap.put("locations", level.replace(", null",""));
							// optString yields an empty string when the key is missing.
							itemMap.put("unit_no", itemJSONObj.optString("unit_no"));
							itemMap.put("id_for_app", itemJSONObj.optString("id_for_app"));
							itemMap.put("description", description.replace(", null", ""));

							if(itemMap.containsKey("mapname")) {
								// With FromServices set, only rows whose title or title_zh equals
								// the search text, ignoring case, are kept.
								if(FromServices){			

									if(txtSearch.getText().toString().equalsIgnoreCase((String) itemMap.get("title"))||
											txtSearch.getText().toString().equalsIgnoreCase((String) itemMap.get("title_zh"))
									) {
										mNewItems.add(itemMap);
									}

								} else {
									mNewItems.add(itemMap);
								}
							}
						}
					} else if (map.containsKey(mapName)) {
						if(doc_type.equalsIgnoreCase("amenities")) {
							if(stringAmenities.contains(title)) {
								continue;
							}else {
								stringAmenities.add(title);
							}
						}	
						if(FromServices){			

							if(txtSearch.getText().toString().equalsIgnoreCase((String) map.get("title"))||
									txtSearch.getText().toString().equalsIgnoreCase((String) map.get("title_zh"))
									) {
								mNewItems.add(map);
							}

						} else {
							mNewItems.add(map);
						}
					}
				}

				// Sorted by mapname, ignoring case, in the default locale. Collections.sort is
				// stable, so rows with the same mapname keep their result order.
				Collections.sort(mNewItems, new Comparator<HashMap<String, Object>>() {
					@Override
					public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
						if(!lhs.get("mapname").toString().toLowerCase(Locale.getDefault()).equals(rhs.get("mapname").toString().toLowerCase(Locale.getDefault()))){
							return lhs.get("mapname").toString().toLowerCase(Locale.getDefault()).compareTo(rhs.get("mapname").toString().toLowerCase(Locale.getDefault()));
						} 
						return 0;
					}
				});

				// Slides the terminal picker away so the new results are not hidden behind it.
				if(listViewTerminal.isShown())
				{
					RemoveTerminalList(listViewTerminal, true);
				}

				lstSearchList.setVisibility(View.VISIBLE);
				lstSearchList.bringToFront();
				lstSearchList.invalidate();
				// Cleared so the exact-title restriction applies only to the first reply after
				// arriving from services.
				FromServices = false;
				// A new adapter for every reply; OnSearchClickListener reads rows from it by
				// position.
				searchAdapter = new MapSmartSearchAdapter(getActivity(), mNewItems);
				loadingBar.setVisibility(View.GONE);
				lstSearchList.setAdapter(searchAdapter);
				int size = mNewItems.size();

			} catch (JSONException e) {
				// On malformed JSON the spinner is hidden and the previous results stay on screen.
				loadingBar.setVisibility(View.GONE);
				Log.e("error", "Exception : " + e.getLocalizedMessage().toString());
			}
		}
		
		/**
		 * Parses the destinations through ShopHelper, rebuilds every adapter, and refilters the
		 * shop search adapter with the initial txtSearchValue, or null when the fragment had no
		 * arguments.
		 */
		@Override
		public void onRouteDestinationsReceived(String string) {
			super.onRouteDestinationsReceived(string);
			ShopHelper.getDestinationListByType(string, local);
			populateList();
			String shareText = bundle != null ? bundle.getString("txtSearchValue") : null;
			MSSadapter.getFilter().filter(shareText);
		}
	
		/**
		 * Fills HomeFragment.sDine only while it is empty, so a later reply never replaces loaded
		 * data. Any parse error is ignored and the list stays as it was.
		 */
		@Override
		public void onFoodReceived(String str) {
			super.onFoodReceived(str);
			JSONArray json = null;
			try {
				json = new JSONArray(str);
				if (HomeFragment.sDine.size() == 0) {
					HomeFragment.sDine = ShopHelper.getDistinctShopList(json, "dine");
					HomeFragment.sDine = ShopHelper.sortShoplist(HomeFragment.sDine);
				}
			} catch (Exception e) {
			}
		}
		
		/**
		 * Same rule for shops: HomeFragment.sShop is filled and sorted only while empty, and
		 * errors leave it unchanged.
		 */
		@Override
		public void onShopListReceived(String str) {
			super.onShopListReceived(str);
			JSONArray json = null;
			try {
				json = new JSONArray(str);
				if (HomeFragment.sShop.size() == 0) {
					HomeFragment.sShop = ShopHelper.getDistinctShopList(json, "shop");
					HomeFragment.sShop = ShopHelper.sortShoplist(HomeFragment.sShop);
				}				
			}catch (Exception e) {
			}
		}
		
		
		/**
		 * The "results" field holds a JSON object, read as a string and parsed again. Its "mac"
		 * value is saved under prefMacAddress; commit writes synchronously. Errors are ignored and
		 * nothing is saved.
		 */
		@Override
		public void onGetMacAddressReceived(String result) {
			super.onGetMacAddressReceived(result);
			
			Log.e("map", "====================== on getMacAddress");
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject resultObj = new JSONObject(jsonObj.getString("results"));
				
				String macAddress = resultObj.getString("mac");
				SharedPreferences.Editor l_Edit = pref.edit();
				l_Edit.putString("prefMacAddress", macAddress);
				l_Edit.commit();
				
			} catch (Exception e) {
			}
		}
		
		
		/**
		 * Builds a current-location pin from the reply. The level is "L" plus the last character
		 * of the map name, so a map name ending in "2" gives "L2". A TerminalMapFragment replaces
		 * the mapContainer content and is added to the back stack; any error leaves the screen
		 * unchanged.
		 */
		@Override
		public void onPoint1Received(String result) {

			Log.e("map", "================= in point1: string="+result);
			
			try {
				JSONObject json_obj = new JSONObject(result);
				JSONObject tileObj = json_obj.getJSONObject("results");
				String px = tileObj.get("x").toString();
				String py = tileObj.get("y").toString();
				String pmap = tileObj.get("map").toString();
				String level = "L"+pmap.substring(pmap.length() - 1);
				
				HomeFragment.sShopDesc = "My current departure location";
 
				TerminalMapFragment terminalMapFragment = new TerminalMapFragment();
				
				Bundle bundle = new Bundle();
				bundle.putString("selLevel", level);
				bundle.putString("mapName", pmap);
				bundle.putString("startMap", pmap);
				bundle.putString("name", "My Current Location");
				bundle.putString("x", px);
				bundle.putString("y", py);
				bundle.putString("locateMe", "yes");
				terminalMapFragment.setArguments(bundle);
				
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.replace(R.id.mapContainer, terminalMapFragment);
				fragmentTransaction.addToBackStack(null);
				// Commit the transaction
				fragmentTransaction.commit();

				
			} catch (Exception e) {
			}
		}
		
		/**
		 * The short error form only hides the spinner after the base handling.
		 */
		@Override
		public void onWSError(String result, String requestCode) {
			super.onWSError(result, requestCode);
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}
		
		/**
		 * Hides the spinner, then explains two request codes. getMacAddress offers to open a web
		 * page and clears Main.SHOW_BLACK_SCREEN before starting the browser, setting it back to
		 * true if no browser exists. getPosition shows msgNoPointPosition. Other codes only hide
		 * the spinner.
		 */
		@Override
		public void onWSError(String result, String failureDescription, String failureCode, String requestCode) {
			Log.e("map", "================== in tileViewFragment WSError: tag is "+requestCode+", reason="+result);
			
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
			
			if (requestCode.equalsIgnoreCase("getMacAddress")) {
				AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
				alertAdd.setTitle(com.fenrelio.sdk.R.string.app_name);
				alertAdd.setMessage(R.string.msgNoDeviceNetwork);
				alertAdd.setPositiveButton(R.string.lblFreeWifi, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int whichButton) {
						try {

					  		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://hub-portal.example"));
							Main.SHOW_BLACK_SCREEN = false;
							startActivity(intent);
				        } catch (final ActivityNotFoundException e) {
				        	Main.SHOW_BLACK_SCREEN = true;
				            Toast.makeText(getActivity(),
				                    "No application can handle this request."
				                            + " Please install a webbrowser", Toast.LENGTH_LONG)
				                    .show();
				            e.printStackTrace();
				        }
					}
				});
				alertAdd.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				alertAdd.create().show();
			} else if (requestCode.equalsIgnoreCase("getPosition")) {
				AlertDialog.Builder alertAdd = new AlertDialog.Builder(getActivity());
				alertAdd.setTitle(com.fenrelio.sdk.R.string.app_name);
				alertAdd.setMessage(R.string.msgNoPointPosition);

				alertAdd.setPositiveButton(R.string.lblOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alertAdd.create().show();
			}
		}
	}
	
	private class OnLocateMeClicked implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			impl = new ListenerImplementation(getActivity());
			pref.getString("prefMacAddress", "");
		}
		
	}
	
	/**
	 * Toggles the list panel. It first hides the search and terminal lists, then shows the list
	 * that matches seleCatPosition. For airport info, the service chooser is shown only if it was
	 * the last visible chooser.
	 */
	private class OnMapListOptionClicked implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {		
			
			listViewTerminal.clearAnimation();
			lstSearchList.clearAnimation();
			listViewTerminal.setVisibility(View.GONE);
			lstSearchList.setVisibility(View.GONE);
			
			if (seleCatPosition == 1) { // shop
				listShop.setVisibility(View.VISIBLE);
				listAll.setVisibility(View.GONE);
			} else if (seleCatPosition == 2) { // dine
				listAll.setVisibility(View.GONE);
				listDine.setVisibility(View.VISIBLE);
			} else if (seleCatPosition == 3) { // of Attraction
				listAttraction.setVisibility(View.VISIBLE);
				listAll.setVisibility(View.GONE);
			} else if (seleCatPosition == 4) { // of Service
				if (isChooseServicesListVisible) {
					lstChooseTerminal.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.VISIBLE);					
				}
				
				listAll.setVisibility(View.GONE);
			} else {
				listAll.setVisibility(View.VISIBLE);
			}
			
			// Opening the panel rebuilds the adapters when the all list is missing or empty, and
			// clicks close-search so the query and search panel are cleared first.
			if (!isListClicked) {
				if (adapterAllList == null || adapterAllList.getCount() == 0) {
					populateList();		
				}

				isListClicked = true;
				imgCloseSearch.performClick();				
				relMapList.setVisibility(View.VISIBLE);
				trListFilter.setVisibility(View.VISIBLE);				
			} else {
				isListClicked = false;
				relMapList.setVisibility(View.GONE);
				trListFilter.setVisibility(View.GONE);
			}	
		}
		
	}
	
	public final class OnDineDetailClickListener implements AdapterView.OnItemClickListener {
			@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

				// Position indexes the dine adapter's getList(); the item is stored through
				// ShopHelper.saveSelShop before gotoShop.
				HashMap<String, Object> item = adapterDineList.getList().get(position);
				
				ShopHelper.saveSelShop(item);
				gotoShop(item);
			}	
	}
	
	public final class OnShopDetailClickListener implements AdapterView.OnItemClickListener {
			@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

				// Same flow for shops: the clicked item is stored as the selected shop, then
				// gotoShop checks its coordinates.
				HashMap<String, Object> item = adapterShopList.getList().get(position);
				
				ShopHelper.saveSelShop(item);
				gotoShop(item);
			}	
	}
	
	private class OnAttractionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

			// Attraction rows follow the same path; gotoShop sets fromService to "attraction" from
			// the item's type.
			HashMap<String, Object> item = adapterAttractionList.getList().get(position);
			
			ShopHelper.saveSelShop(item);
			gotoShop(item);
		}	
		
	}
	
	
	
	private class OnSearchListClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			
			// The keyboard is hidden before the row is read from the shop search adapter's current
			// list.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

			HashMap<String, Object> item = MSSadapter.getCurrentList().get(position);
			
			ShopHelper.saveSelShop(item);
			gotoShop(item);
		}	
	}
	
	private class OnAllListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

			// Rows of the all list use the same selection and navigation path as the
			// single-category lists.
			HashMap<String, Object> item = adapterAllList.getList().get(position);
			
			ShopHelper.saveSelShop(item);
			gotoShop(item);
		}	
	}
	
	private class OnServiceClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

			// Service rows whose type is "services" reach the map with fromService set to "belt"
			// in gotoShop.
			HashMap<String, Object> item = adapterServiceList.getList().get(position);
			
			ShopHelper.saveSelShop(item);
			gotoShop(item);
		}	
		
	}

	/**
	 * inputText is set before the tag is built, so the reply's tag check compares against this
	 * exact query. Each request gets a fresh listener and shows the spinner until a reply or error
	 * arrives.
	 */
	private void requestSearch(String queryBuilder) {
		inputText = queryBuilder;		
		loadingBar.setVisibility(View.VISIBLE);
		impl = new ListenerImplementation(getActivity());
		new WSHelper("SmartSearch#" + this.inputText).getSearchResultFromSearchString(impl, inputText, "");
	}
	
	private class OnEditChanged implements TextWatcher {
		/**
		 * Runs after every edit. Non-empty text checks the connection and shows the close icon.
		 * Programmatic text set without focus stops here, so no request is sent. Otherwise the
		 * list panel is closed and a search goes out for the trimmed text.
		 */
		@Override
		public void afterTextChanged(final Editable editText) {
			try {
				if (editText.length() > 0) {
					Helpers.checkConnectionAndShowAlert(getActivity());
					imgCloseSearch.setVisibility(View.VISIBLE);
					imgCloseSearch.bringToFront();
				
					if(!txtSearch.hasFocus())
						return;
					
					listAll.setVisibility(View.GONE);
					
					// Clicking the toggle while the panel is open closes it, so results are not
					// hidden behind the lists.
					if(isListClicked)
						imgToggleOption.performClick();
					
					final String str = editText.toString();
					
					try {
						// One request per edit; replies to earlier keystrokes are dropped later by
						// the tag check.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestSearch(str.trim());								
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
					}
					
					if(listViewTerminal.isShown())
					{
						RemoveTerminalList(listViewTerminal, true);
					}
				} else {
					// Clearing inputText makes any reply still in flight fail the tag check,
					// because no sent query tag ends in an empty string.
					inputText = "";
					imgCloseSearch.setVisibility(View.GONE);
					lstSearchList.setVisibility(View.GONE);
				
					if(listViewTerminal.isShown())
					{
						RemoveTerminalList(listViewTerminal, true);
					}
					if (loadingBar.getVisibility() == View.VISIBLE)
						loadingBar.setVisibility(View.GONE);
				}
					
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			
		}
		
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			
		}

	}
	
	/**
	 * Clearing the text triggers OnEditChanged's empty branch, which also resets inputText and
	 * hides the results. This listener then hides the picker, itself and the search panel.
	 */
	private class OnCloseSearch implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			txtSearch.setText("");
			txtSearch.clearFocus();
			Helpers.hideKeyboard(getActivity(), txtSearch);
			listViewTerminal.clearAnimation();
			listViewTerminal.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			relSearchList.setVisibility(View.GONE);	
			 
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}		
	}
	
	public void slideSelTerminalToRight() {
		
	}
	
	public void slideSelLevelUp() {
		
	}
	
	/**
	 * Reads category, mapname, x and y from each entry; if one is missing, the outer catch stops
	 * the loop and keeps the entries added so far. name is optional. map_item_id comes from
	 * id_for_app and is then overwritten by map_item_id when both exist.
	 */
	private void setTerminalList(String json_str){
		route_destination = new ArrayList<HashMap<String,String>>();
		try {
		
			JSONArray jsonArr = new JSONArray(json_str);
			for (int i = 0; i < jsonArr.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_obj = jsonArr.getJSONObject(i);
				map.put("category", json_obj.get("category").toString());
				map.put("mapname", json_obj.get("mapname").toString());
				map.put("x", json_obj.get("x").toString());
				map.put("y", json_obj.get("y").toString());
				
				try {
					map.put("name", json_obj.get("name").toString());
				}
				catch (Exception e) {
					// no name
				}
				
				try {
					map.put("map_item_id", json_obj.get("id_for_app").toString());
				}
				catch (Exception e) {
				}
				
				try {
					map.put("map_item_id", json_obj.get("map_item_id").toString());
				}
				catch (Exception e) {
				}	
				route_destination.add(map);
			}
		}
		catch (Exception e) {
		}
	}

	/** Sorts the terminal entries by terminal key. */
	public List<Map.Entry<String, List<HashMap<String, String>>>> sortTerminalList (List<Map.Entry<String, List<HashMap<String, String>>>> entryList) {
		// Sorts the list in place by the natural String order of keys and returns the same list,
		// so "T1" comes before "T2".
		Collections.sort(entryList, new Comparator<Map.Entry<String, List<HashMap<String, String>>>>() {
			@Override
			public int compare(
					Map.Entry<String, List<HashMap<String, String>>> lhs,
					Map.Entry<String, List<HashMap<String, String>>> rhs) {
				if (!lhs.getKey().toString().equals(rhs.getKey().toString())) {
					return lhs.getKey().toString().compareTo((rhs.getKey().toString()));
				} else {
					return 0;
				}
			}
		});

		return entryList;
	}
	
	
	/**
	 * Groups a route entry under its terminal key and creates the list the first time a key is
	 * seen.
	 */
	public void addToMap(HashMap<String, List<HashMap<String, String>>> x, String terminal, HashMap<String, String> map) {
		if (!x.containsKey(terminal)) {
			x.put(terminal, new ArrayList<HashMap<String, String>>());
		}
		
		x.get(terminal).add(map);
	}
	
	
	/***
	 * Sorts the level list by map name.
	 */
	public ArrayList<HashMap<String, String>> sortLevelList (ArrayList<HashMap<String, String>> list) {
		// Sorts in place by mapname, case-sensitive, and returns the same list object.
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(
					HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				if (!lhs.get("mapname").toString().equals(rhs.get("mapname").toString())) {
					return lhs.get("mapname").toString().compareTo((rhs.get("mapname").toString()));
				} else {
					return 0;
				}
			}
		});

		return list;
	}
	
	
	private class OnTerminalChooseClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Each row filters the service list on "caption:terminal" with the last chosen service
		 * plus a terminal code. Example: Belt chosen earlier, then row 1 gives "Belt:T2" and sets
		 * the label to "Terminal 2".
		 */
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			
			switch (position) {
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

			default:
				break;
			}
		}
	}
	
	
	private class OnChooseServiceClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// The terminal comes from the first digit 1 to 4 found in the terminal label. A label
			// with no such digit, such as the default, means all terminals and opens the terminal
			// chooser instead of filtering.
			String strFilterValue = "";
			String terminal = "";
			boolean isAll = false;
			
			//Getting Terminal name
			if (lblTerminal.getText().toString().contains("1")) {
				terminal = "T1";
			} else if (lblTerminal.getText().toString().contains("2")) {
				terminal = "T2";
			} else if (lblTerminal.getText().toString().contains("3")) {
				terminal ="T3";
			} else if (lblTerminal.getText().toString().contains("4")) {
				terminal ="T4";
			} else {
				isAll = true;
			}
			
			switch (position) {
			// Every service stores its name in stringForServices first, so the terminal chooser
			// can reuse it. Example: label "Terminal 3" and row 1 filter the service list with
			// "Checkin:T3".
			case 0:
				//Gate
				stringForServices = "Gate";
				if (isAll) {
					// open terminal list;
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					lstChooseTerminal.setVisibility(View.VISIBLE);
					
				} else {
					strFilterValue = "Gate";
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);

					adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":" + terminal));
					
				}								
				break;

			case 1:
				//Check in counter
				stringForServices = "Checkin";
				if (isAll) {
					// open terminal list;
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					lstChooseTerminal.setVisibility(View.VISIBLE);
					
				} else {
					strFilterValue = "Checkin";
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);

					adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":" + terminal));
				}				
				break;
									
			case 2:
//				Belt
				stringForServices = "Belt";
				if (isAll) {
					// open terminal list;
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);
					
					lstChooseTerminal.setVisibility(View.VISIBLE);
					
				} else {
					strFilterValue = "Belt";
					
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.VISIBLE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					lstChooseTerminal.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.GONE);

					adapterServiceList.getFilter("caption:terminal").filter(strFilterValue.concat(":" + terminal));
				}							
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Sets up a slide-out animation with a listener and a slide-in animation, and starts both on
	 * lstSearchList. The terminal picker is hidden and its animation cleared right away.
	 * isShowTerminalList is cleared in the listener's start callback.
	 */
	private void RemoveTerminalList(final View view, boolean isStart) {
		animation = new TranslateAnimation(0,view.getWidth(), 0,0);
		
		animation.setDuration(500);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isShowTerminalList = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				lstSearchList.setVisibility(View.VISIBLE);
			}
		});
		
		animation2 = new TranslateAnimation(view.getWidth(),0, 0,0);
		animation2.setDuration(500);
		animation2.setFillAfter(true);
		
		lstSearchList.startAnimation(animation);
		lstSearchList.startAnimation(animation2);
		view.setVisibility(View.GONE);
		listViewTerminal.clearAnimation();
		listViewTerminal.setVisibility(View.GONE);
	
	
	}
	
	/**
	 * Shared by RemoveTerminalList and the amenity picker; each reassigns both before starting
	 * them.
	 */
	private Animation animation, animation2;
	
	private class OnSearchClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Rows without mapname are ignored. Each click is sent as an event through FlurryHelper
		 * with its title and type. Non-amenity rows are published to HomeFragment's static shop
		 * fields and sent to gotoMap; amenity rows open the terminal picker.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long rowId) {

			HashMap<String, Object> item = searchAdapter.getList(position);
			
			if(!item.containsKey("mapname"))  //if not valid item then nothing
				return; 
			
			HashMap<String, String> params = new HashMap<String, String>(2);
			params.put("name", item.get("title").toString());
			params.put("type",item.get("doc_type").toString());
			FlurryHelper.sendFlurryEvent("Terminal Map Search", params);
			
			serverTitle = item.get("title").toString();
			if (!item.get("doc_type").equals("amenities")) {
				String px = "";
				String py = "";
				
				if(item.containsKey("x")) {
					px = item.get("x").toString();
					py = item.get("y").toString();
				}
				
				// A coordinate equal to the text "null" shows msgNoOutletPosition and stops before
				// any static field changes.
				if(item.get("x").equals("null") || item.get("y").equals("null")) {
					Helpers.showSimpleDialogAlert(getActivity(), R.string.msgNoOutletPosition, R.string.error);
					return;
				}
				HomeFragment.sShopDesc = item.containsKey("description") ? item.get("description").toString() : "";
				HomeFragment.sShopX = px;
				HomeFragment.sShopY = py;
				HomeFragment.sShopHours = item.get("hours").toString();
				HomeFragment.sShopType = item.get("category").toString();
				
				
				String mapName = item.get("mapname").toString();
				String shopName = item.get("title").toString();
				// When the app language is not English and a title_zh exists, that title is used
				// as the shop name.
				if(!LocalizationHelper.isEnglish() && item.containsKey("title_zh")) {
					shopName = item.get("title_zh").toString();
				}
				
				HomeFragment.sShopMapName = mapName;
				HomeFragment.sShopName = shopName;
				HomeFragment.sShopX = px;
				HomeFragment.sShopY = py;
				HomeFragment.sShopName = shopName;
				HomeFragment.sShopName_zh = shopName;
				HomeFragment.sShopMapName = mapName;
				HomeFragment.sShopHours = item.get("hours").toString();
				
				TerminalMapFragment terminalMapFragment = new TerminalMapFragment();
				
				Bundle bundle = new Bundle();
				bundle.putString("mapName", mapName );
				bundle.putString("shop_x", px);
				bundle.putString("shop_y", py);
				bundle.putString("from","detail");
				bundle.putString("shopName", shopName);
				// The level is the mapname without its first two characters.
				bundle.putString("selLevel", mapName.substring(2));
				bundle.putString("plotPin", "yes");
				bundle.putString("fromService",item.get("doc_type").toString() );
				if(item.containsKey("id")){
					bundle.putString("id",item.get("id").toString());
				}
				terminalMapFragment.setArguments(bundle);
				Helpers.hideKeyboard(getActivity(), txtSearch);
				if(item.containsKey("unit_no")) bundle.putString("unit_no", item.get("unit_no").toString());
				if(item.containsKey("id_for_app")) bundle.putString("id_for_app", item.get("id_for_app").toString());
				gotoMap(bundle);
				
			} else {
				// For an amenity, the terminal and level picker is built from route_destination
				// entries whose map_item_id equals one of the result ids.
				mapNameList = new ArrayList<String>();
				// Fresh collections per amenity click; the LinkedHashMap keeps terminals in
				// first-seen order until sortTerminalList reorders them.
				levelList = new ArrayList<HashMap<String,String>>();
				terminalMap = new HashMap<String, String>();
				terminals = new LinkedHashMap<String,List<HashMap<String, String>>>();
				ArrayList<String> ids = mapSearchResult.get(serverTitle);
				
				if (route_destination != null) {
					for (HashMap<String, String> routemap : route_destination) {
						if(routemap.get("category").toString().equalsIgnoreCase("amenities") && ids.contains(routemap.get("map_item_id").toString()))	{
							
							String map_item_id = routemap.get("map_item_id").toString();
		                    String mapName = routemap.get("mapname").toString();
		                    String px = routemap.get("x").toString();
		                    String py = routemap.get("y").toString();
		     
		                    terminalMap.put(mapName,px+","+py);
		                    terminalMap.put(map_item_id,px+","+py);
		                    // For a Carpark entry whose id contains "T1Carpark", each occurrence
		                    // of the mapname's first two characters becomes "T1", so it is grouped
		                    // under terminal 1.
		                    if ("Carpark".equalsIgnoreCase(routemap.get("name")) && map_item_id.contains("T1Carpark")) {
		                    	mapName = mapName.replace(mapName.substring(0, 2), "T1");
								Log.i("KeyTerminal", " >>> "+mapName);
							}
		                    
		                    
		                    // Only the first route entry for each mapname joins a terminal group;
		                    // it is tagged with display_terminal, which changes the shared
		                    // route_destination entry itself.
		                    if (!mapNameList.contains(mapName)) {
		                    	mapNameList.add(mapName);	
		                    	String terminal = ShopHelper.getTerminal(mapName,1);
		                        
		                        routemap.put("display_terminal",mapName);
								addToMap(terminals, terminal,routemap);
							}
		                    
		
						}
					}
				}

				// Entries are copied into a list so they can be sorted and indexed by row position
				// in GoToLevel.
				terminalList = new ArrayList<Map.Entry<String, List<HashMap<String,String>>>>(terminals.entrySet()); 		
				sortTerminalList(terminalList);
				
				// Adapter type 1 marks the terminal step; GoToLevel reads the type to decide what
				// a click means.
				terminalAdapter = new TerminalListAdapter(RootMapViewFragment.this, terminalList, 1);
				listViewTerminal.setAdapter(terminalAdapter);				
				listViewTerminal.setOnItemClickListener( new GoToLevel());
				
				isLevelShow = false;
				
				// The search list slides out to the left while the picker slides in from the
				// right. When the slide-out ends, the search list loses its adapter and is hidden.
				animation = new TranslateAnimation(0,-v.getWidth(), 0,0);
				animation.setDuration(500);
				animation.setFillAfter(true);
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {	
						
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						lstSearchList.setAdapter(null);
						lstSearchList.setVisibility(View.GONE);
					}
				});
				
				animation2 = new TranslateAnimation(v.getWidth(),0, 0,0);
				animation2.setDuration(500);
				animation2.setFillAfter(true);
				
				lstSearchList.startAnimation(animation);
				listViewTerminal.bringToFront();
				listViewTerminal.invalidate();
				listViewTerminal.setVisibility(View.VISIBLE);
				listViewTerminal.startAnimation(animation2);
				
				isShowTerminalList  = true; //set as true
			}
		}
	}
	
	private class GoToLevel implements AdapterView.OnItemClickListener {
		/**
		 * A click on a terminal row replaces the picker contents with that terminal's levels,
		 * sorted by mapname (type 2). A click on a level row sends that level to the map.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long rowId) {
			int terminalType= 1;
			if(listViewTerminal.getAdapter() != null) {
				terminalType =((TerminalListAdapter)listViewTerminal.getAdapter()).getType();
			}
			if(terminalType == 1) {
				// The cast holds because addToMap creates every group as an ArrayList.
				levelList = (ArrayList<HashMap<String, String>>) terminalList.get(position).getValue();
				sortLevelList(levelList);
				terminalAdapter = new TerminalListAdapter(RootMapViewFragment.this, levelList, 2);
				listViewTerminal.setAdapter(terminalAdapter);
				isLevelShow = true;
			} else if(terminalType ==2) {
				
				// ids are joined with a trailing comma when they contain the mapname. Example: ids
				// ["A_T2L1_1", "A_T3L2_1"] and mapname "T2L1" give "A_T2L1_1,". split drops the
				// trailing empty part, so ids_for_app is ["A_T2L1_1"].
				HashMap<String, String> item = levelList.get(position);
				String mapname = item.get("mapname").toString();
				String map_item_id = "";
				ArrayList<String> tempIds = mapSearchResult.get(serverTitle);
				for (String id : tempIds) {
					if(id.contains(mapname)) {
						map_item_id += id +",";
					}
				}	
				
				// Coordinates come from terminalMap by mapname, which holds the last entry written
				// for that map.
				List<String> latLng = Arrays.asList(terminalMap.get(mapname).toString().split(","));
				String x = latLng.get(0).toString();
				String y = latLng.get(1).toString();
				// The level is the mapname's third and fourth characters, so "T2L1" gives "L1";
				// Carpark rows with an id instead use coordinates stored under that id.
				String pshopLevel =  mapname.substring(2,4);
				if(item.get("name").toString().equalsIgnoreCase("Carpark") && item.containsKey("map_item_id")) {
					String newId = item.get("map_item_id").toString();
					latLng = Arrays.asList(terminalMap.get(newId).toString().split(","));
					x = latLng.get(0).toString();
					y = latLng.get(1).toString();
				}
				
				HomeFragment.sShopMapName = mapname;
				HomeFragment.sShopX = x;
				HomeFragment.sShopY = y;
				HomeFragment.sShopName = "";
				HomeFragment.sShopName_zh = "";
				
				Bundle bundle = new Bundle();
				bundle.putString("mapName", mapname );
				bundle.putString("selLevel", pshopLevel);

				bundle.putString("plotPin", "yes");
				bundle.putString("setSearchText", "yes");
				bundle.putString("fromService","amenities" );
				bundle.putString("map_item_id",map_item_id);
				bundle.putString("name",item.get("name").toString());
				bundle.putBoolean("smart_search",true);
				bundle.putString("id_for_map",map_item_id);

				// ids_for_app is added only when at least one id matched this map.
				if(map_item_id.length() >0)
					bundle.putStringArray("ids_for_app",map_item_id.split(","));
				gotoMap(bundle);
				
			}
		}			
	}
	
	private class OnCategoryFilterClicked implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			
			// Turns the stored terminal position into a code for the category dialog. Example:
			// position 2 gives "terminal 2" and then "T2"; position 0 or any unknown value gives
			// "all".
			String seleTerminal = getSelectedTerminal(seleTerminalPosition);
			
			
			if (seleTerminal.toLowerCase().equalsIgnoreCase(("Terminal"))) {
				seleTerminal = "all";
			} 
			
			String strFilterValue = "";
			
			if (seleTerminal.equalsIgnoreCase("terminal 1")) {
				strFilterValue = "T1";
			} else if (seleTerminal.equalsIgnoreCase("terminal 2")) {
				strFilterValue = "T2";
			} else if (seleTerminal.equalsIgnoreCase("terminal 3")) {
				strFilterValue = "T3";
			} else if (seleTerminal.equalsIgnoreCase("terminal 4")) {
				strFilterValue = "T4";
			} else {
				strFilterValue = "all";	
			}
			
			displayDialogFilter(lblCategory, 2, "terminal:type", strFilterValue);
		}
	}
	
	private class onTerminalFilterClicked implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			
			// Picks the dialog type and filter fields from the current category. Shops give type
			// 1, food type 6, attractions type 3, airport info type 4, and anything else type 5
			// with "any".
			String seleCategory = getSelectedCategory(seleCatPosition); 
						
			if (seleCategory.equalsIgnoreCase("shops")) {
				displayDialogFilter(lblTerminal, 1, "terminal:type", "shop");				
			}else if (seleCategory.equalsIgnoreCase("dines")) {
				displayDialogFilter(lblTerminal, 6, "terminal:type", "dine");				
			}else if (seleCategory.equalsIgnoreCase("attractions")) {
				displayDialogFilter(lblTerminal, 3, "terminal:name", "all");				
			} else if (seleCategory.contains("Airport")) {
				
				displayDialogFilter(lblTerminal, 4, "terminal:name", "all");				
				
			} else {
				displayDialogFilter(lblTerminal, 5, "terminal:type", "any");				
			}
		}
	}
	
	private String getSelectedCategory(int position) {
		// Positions outside 0 to 4 return "any"; case 4 runs into the default, which only breaks.
		String selCategory = "any";
		
		switch (position) {
		case 0:
			selCategory = "any";
			break;
		case 1:
			selCategory = "shops";
			break;
		case 2:
			selCategory = "dines";
			break;
		case 3:
			selCategory = "attractions";
			break;
		case 4:
			selCategory = "Airport";
		default:
			break;
		}
		
		return selCategory;
	}
	
	private String getSelectedTerminal(int position) {
		// Position 0 or any unknown position returns "Terminal", which OnCategoryFilterClicked
		// treats as all terminals.
		String selTerminal = "Terminal";
		
		switch (position) {
		case 0:
			selTerminal = "Terminal";
			break;
		case 1:
			selTerminal = "terminal 1";
			break;
		case 2:
			selTerminal = "terminal 2";
			break;
		case 3:
			selTerminal = "terminal 3";
			break;
		case 4:
			selTerminal = "terminal 4";
			break;
		default:
			break;
		}
		
		return selTerminal;
	}

}
