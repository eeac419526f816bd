/*
 * Runs the airport map screen. It shows a tappable overview image of the terminals, a filterable
 * list of shops, dining, attractions and airport services, and a smart-search box. onCreateView
 * loads cached JSON files into the static HomeFragment lists and builds adapters from them. The
 * toggle button switches between map mode and list mode, and the category and terminal dialogs
 * pick which list is shown and how it is filtered. Typing starts a web search, and
 * ListenerImplementation handles the reply only if its tag matches the latest query in inputText.
 * Tapping a result opens the map fragment through gotoMap, except amenities, which first go
 * through a terminal-then-level drill-down built from route_destination, mapSearchResult and
 * terminalMap.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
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
 * The fragment is also the shared touch listener that setListeners attaches to every list, so one
 * onTouch decides for all of them whether the next tap counts as an item click.
 */
public class MapOverallViewFragment extends RootFragment implements
		OnTouchListener {
	public ImageView imgToggleOption, imgCloseSearch, imgMapOverview,
			imgSearchIcon;
	public EditText txtSearch, lblCategory, lblTerminal;
	/**
	 * iskeyboardShowing is set by OnFocusChanged and cleared by hideKeyboard. isEnableItemClick is
	 * checked first by every item-click listener, so a tap that only dismisses the keyboard does
	 * not also open an item.
	 */
	private boolean iskeyboardShowing = false, isEnableItemClick = true;
	/**
	 * Replaced several times: twice in onCreateView and on every requestSearch, so each search
	 * request gets a fresh callback object.
	 */
	private ListenerImplementation impl;
	View rootView;
	public RelativeLayout relMapList, relOverviewMap, relSearchList;
	public ListView lstSlideUp;
	private IndexableListView listDine, listShop, listAll;
	public IndexableListView listAttraction, listService, lstChooseTerminal,
			lstChooseServices;
	IndexableListView listViewTerminal, lstSearchList;
	private TableRow trListFilter;
	boolean isLevelShow, isShowTerminalList;
	private SharedPreferences pref;
	private ArrayList<HashMap<String, String>> mAttractionItems;
	public SSAdapter adapterShopList, adapterDineList, adapterAllList,
			adapterAttractionList, adapterServiceList;
	private MapShopSearchAdapter MSSadapter;
	public MapSmartSearchAdapter searchAdapter;
	TerminalListAdapter terminalAdapter;
	public TerminalMapHelper helper;
	/**
	 * Amenity drill-down state, filled by OnSearchClickListener and read by GoToLevel. terminals
	 * groups route entries by terminal key, terminalList is its sorted entry list, and terminalMap
	 * maps both a mapname and a map_item_id to an "x,y" string.
	 */
	HashMap<String, List<HashMap<String, String>>> terminals;
	List<Entry<String, List<HashMap<String, String>>>> terminalList;
	/**
	 * Rebuilt on each search response: amenity title to the ids of every result with that title.
	 */
	HashMap<String, ArrayList<String>> mapSearchResult;
	ArrayList<String> mapNameList;
	ArrayList<HashMap<String, String>> levelList;
	HashMap<String, String> terminalMap;
	/**
	 * Parsed from the cached route destination file in onCreateView. Each map always has category,
	 * mapname, x and y, and name and map_item_id only when the JSON had them.
	 */
	ArrayList<HashMap<String, String>> route_destination;
	/**
	 * The query of the most recent search request. Search responses whose tag is not
	 * "SmartSearch#" plus this value are discarded.
	 */
	private String inputText;
	private Animation animation, animation2;
	/**
	 * True while the map overview is showing, so the next toggle click opens the list panel; false
	 * while the list is showing. Starts true.
	 */
	private boolean isListClicked;
	public ImageView btn_cancel;
	RelativeLayout loadingBar;
	/**
	 * Index chosen in the category dialog: 0 all, 1 shops, 2 dine, 3 attractions, 4 airport
	 * services. The toggle and the terminal filter both use it to pick which list and adapter to
	 * work on.
	 */
	int seleCatPosition = 0;
	/**
	 * Index chosen in the terminal dialog, where 0 is the unfiltered entry and 1 to 4 are
	 * terminals.
	 */
	int seleTerminalPosition = 0;
	/**
	 * Last service type picked in the services chooser ("Gate", "Checkin" or "Belt").
	 * OnTerminalChooseClickListener combines it with the terminal it picks, for example "Gate:T3".
	 */
	String stringForServices = "";
	/**
	 * Lets the toggle show the services chooser again when the airport category was picked but no
	 * service has been chosen yet.
	 */
	boolean isChooseServicesListVisible = false;
	/**
	 * Title of the last tapped search result. GoToLevel uses it to fetch that amenity's ids from
	 * mapSearchResult.
	 */
	String serverTitle = "";

	/**
	 * Setup order matters: findView must run before setProperties, setListeners and populateList,
	 * because they all use the looked-up views. The cached route, shop and dine files are then fed
	 * through the same listener callbacks a network reply would use, but only when the static
	 * lists are still empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_map_overall_view,
				container, false);

		// making sure that if search not started and screen action were done,
		// then nothing will perform
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		impl = new ListenerImplementation(getActivity());
		ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
		if (isTablet) {
			imgHeader.setVisibility(View.GONE);
		}
		pref.getString("prefMacAddress", "");
		// If the file fails to parse, route_destination keeps the entries read so far and may be
		// empty. The amenity drill-down then finds no levels.
		setTerminalList(
				FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));
		helper = TerminalMapHelper.getInstance(getActivity(), "null");
		// set on category list selected by default
		isListClicked = true;
		findView();
		setProperties();
		setListeners();
		// Search results stay hidden until a search response arrives.
		relSearchList.setVisibility(View.GONE);

		// Stops the soft keyboard from opening on its own when the screen appears.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		impl = new ListenerImplementation(getActivity());
		// Only fills the static caches the first time. When they already hold data from an earlier
		// visit, the files are not read again.
		if (HomeFragment.mRouteDestinations.size() == 0)
			impl.onRouteDestinationsReceived(FileReadWriteHelper
					.readAutoUpdateFile("route_destination-nd.json"));

		if (HomeFragment.sShop.size() == 0)
			impl.onShopListReceived(FileReadWriteHelper
					.readAutoUpdateFile("shop-nd.json"));

		if (HomeFragment.sDine.size() == 0)
			impl.onFoodReceived(FileReadWriteHelper
					.readAutoUpdateFile("dine-nd.json"));

		// onRouteDestinationsReceived may already have built the adapters. This call only covers
		// the case where listAll still shows nothing.
		if (listAll.getCount() == 0)
			populateList();
		// Clearing the query means no reply to an earlier search can match the tag check.
		inputText = "";
		rootView.setFocusableInTouchMode(true);
		// An ACTION_UP on the empty background hides the keyboard and consumes the event. Other
		// actions fall through.
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});

		// Setting the text fires OnEditChanged, so a search instance starts its search the same
		// way typing does. Posting defers this until the view has been laid out.
		if (getArguments() != null
				&& getArguments().getBoolean("searchInstance", false)) {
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
	 * Arguments stored here are read back in onCreateView, which puts the query into the search
	 * box.
	 */
	public static Fragment searchInstance(String searchQuery) {
		MapOverallViewFragment mapOverallViewFragment = new MapOverallViewFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("searchInstance", true);
		bundle.putString("query", searchQuery);
		mapOverallViewFragment.setArguments(bundle);
		return mapOverallViewFragment;
	}

	/**
	 * On ACTION_DOWN, if the keyboard is up, the tap only dismisses it. Item clicks are disabled
	 * and the selectors made transparent, so no row flashes. Because hideKeyboard clears
	 * iskeyboardShowing, the next ACTION_DOWN re-enables clicks and restores the white selector.
	 * Returning false lets the list still scroll and handle the touch.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (iskeyboardShowing) {
				hideKeyboard();
				txtSearch.clearFocus();
				isEnableItemClick = false;
				lstSearchList.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				listShop.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listDine.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listAttraction
						.setSelector(new ColorDrawable(Color.TRANSPARENT));
				lstChooseTerminal.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				lstChooseServices.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				listService.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listAll.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listViewTerminal
						.setSelector(new ColorDrawable(Color.TRANSPARENT));
			} else {
				isEnableItemClick = true;
				lstSearchList.setSelector(R.drawable.list_selector_white);
				listShop.setSelector(R.drawable.list_selector_white);
				listDine.setSelector(R.drawable.list_selector_white);
				listAttraction.setSelector(R.drawable.list_selector_white);
				lstChooseTerminal.setSelector(R.drawable.list_selector_white);
				lstChooseServices.setSelector(R.drawable.list_selector_white);
				listService.setSelector(R.drawable.list_selector_white);
				listAll.setSelector(R.drawable.list_selector_white);
				listViewTerminal.setSelector(R.drawable.list_selector_white);
			}
		}
		return false;
	}

	/**
	 * Nothing happens when no view has focus, and in that case iskeyboardShowing is left as it
	 * was.
	 */
	public void hideKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
			iskeyboardShowing = false;
		}
	}

	/**
	 * Uses substring tests in order, so "T2L3" gives "Terminal 2", and any name without "T1" or
	 * "T2", such as "T3B1", gives "Terminal 3".
	 */
	private String getTerminal(String mapName) {
		if (mapName.contains("T1")) {
			return "Terminal 1";
		}
		if (mapName.contains("T2")) {
			return "Terminal 2";
		}
		return "Terminal 3";

	}

	// FIND VIEW-------------------------------------------------------------
	private void findView() {
		View viewTitle = rootView;
		TextView lblTopbar = (TextView) viewTitle.findViewById(R.id.lblTopbar);
		lblTopbar.setText(R.string.lblGettingAround);

		lstSlideUp = (ListView) rootView.findViewById(R.id.lstSlideUp);

		TableLayout tbMapOption = (TableLayout) rootView
				.findViewById(R.id.tbMapOption);
		relMapList = (RelativeLayout) rootView.findViewById(R.id.relMapList);
		relOverviewMap = (RelativeLayout) rootView
				.findViewById(R.id.relOverviewMap);
		imgMapOverview = (ImageView) rootView
				.findViewById(R.id.imgMapOverview);
		imgToggleOption = (ImageView) rootView.findViewById(R.id.imgToggleOption);
		trListFilter = (TableRow) rootView.findViewById(R.id.trListFilter);

		txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
		imgSearchIcon = (ImageView) rootView.findViewById(R.id.imgSearchIcon);
		imgSearchIcon.setColorFilter(getResources().getColor(R.color.white));
		imgCloseSearch = (ImageView) rootView.findViewById(R.id.imgCloseSearch);
		listShop = (IndexableListView) rootView.findViewById(R.id.listShop);
		listAll = (IndexableListView) rootView.findViewById(R.id.listAll);
		listDine = (IndexableListView) rootView.findViewById(R.id.listDine);
		listAttraction = (IndexableListView) rootView
				.findViewById(R.id.listAttraction);
		lstSearchList = (IndexableListView) rootView
				.findViewById(R.id.lstSearchList);
		// The search list's click listener is attached here instead of in setListeners, but still
		// before any results can be shown.
		lstSearchList.setOnItemClickListener(new OnSearchClickListener());
		listViewTerminal = (IndexableListView) rootView
				.findViewById(R.id.listViewTerminal);
		loadingBar = (RelativeLayout) rootView
				.findViewById(R.id.loadingPanel);
		// The loading panel stays hidden until requestSearch shows it.
		loadingBar.setVisibility(View.GONE);
		lstChooseTerminal = (IndexableListView) rootView
				.findViewById(R.id.lstChooseTerminal);
		// The four entries are matched by position to the switch cases in
		// OnTerminalChooseClickListener: 0 is T1 through 3 is T4.
		ArrayList<String> lstTerminal = new ArrayList<String>();
		lstTerminal.add(getString(R.string.Terminal_1));
		lstTerminal.add(getString(R.string.Terminal_2));
		lstTerminal.add(getString(R.string.Terminal_3));
		lstTerminal.add(getString(R.string.Terminal_4));
		AriportServiceAdapter terminaladapter = new AriportServiceAdapter(
				getActivity(), lstTerminal);
		lstChooseTerminal.setAdapter(terminaladapter);
		lstChooseServices = (IndexableListView) rootView
				.findViewById(R.id.lstChooseServices);
		// The three entries are matched by position in OnChooseServiceClickListener: 0 gate, 1
		// check-in, 2 belt.
		ArrayList<String> lstServices = new ArrayList<String>();
		lstServices.add(getString(R.string.ServiceGate));
		lstServices.add(getString(R.string.ServiceCheckin));
		lstServices.add(getString(R.string.ServiceBelt));
		AriportServiceAdapter serviceAdapter = new AriportServiceAdapter(
				getActivity(), lstServices);
		lstChooseServices.setAdapter(serviceAdapter);
		listService = (IndexableListView) rootView
				.findViewById(R.id.listService);
		relSearchList = (RelativeLayout) rootView
				.findViewById(R.id.relSearchList);
		lblCategory = (EditText) rootView.findViewById(R.id.lblCategory);
		lblTerminal = (EditText) rootView.findViewById(R.id.lblTerminal);

	}

	/**
	 * displayDialogFilter puts back these same default texts whenever the unfiltered choice is
	 * picked.
	 */
	private void setProperties() {
		lblCategory.setText(R.string.lblCategory);
		lblTerminal.setText(R.string.lblTerminal);
	}

	/**
	 * Besides the click handlers, the fragment itself becomes the touch listener of all nine
	 * lists, so onTouch can swallow the first tap after the keyboard was shown.
	 */
	private void setListeners() {
		txtSearch.addTextChangedListener(new OnEditChanged());
		imgCloseSearch.setOnClickListener(new OnCloseSearch());

		listShop.setOnItemClickListener(new OnShopDetailClickListener());
		listDine.setOnItemClickListener(new OnDineDetailClickListener());
		listAttraction
				.setOnItemClickListener(new OnAttractionClickListener());
		lstChooseTerminal
				.setOnItemClickListener(new OnTerminalChooseClickListener());
		lstChooseServices
				.setOnItemClickListener(new OnChooseServiceClickListener());
		listService.setOnItemClickListener(new OnServiceClickListener());

		listAll.setOnItemClickListener(new OnAllListClickListener());

		imgMapOverview.setOnTouchListener(new OnMapOverviewTouchListener());

		imgToggleOption.setOnClickListener(new OnMapListOptionClicked());
		lblCategory.setOnClickListener(new OnCategoryFilterClicked());
		lblTerminal.setOnClickListener(new onTerminalFilterClicked());

		imgSearchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search icon only toggles the keyboard. Searching is driven by text changes
				// in OnEditChanged.
				Helpers.toggleSoftKeyboard();
			}
		});

		listShop.setOnTouchListener(this);
		listDine.setOnTouchListener(this);
		listAttraction.setOnTouchListener(this);
		lstChooseTerminal.setOnTouchListener(this);
		lstChooseServices.setOnTouchListener(this);
		listService.setOnTouchListener(this);
		listAll.setOnTouchListener(this);
		listViewTerminal.setOnTouchListener(this);
		lstSearchList.setOnTouchListener(this);

		txtSearch.setOnFocusChangeListener(new OnFocusChanged());
	}

	/**
	 * Only gaining focus is handled. The flag is cleared elsewhere, by hideKeyboard.
	 */
	private class OnFocusChanged implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				txtSearch.requestFocus();
				iskeyboardShowing = true;
			}
		}
	}

	/**
	 * One dialog serves both filters. type 2 lists arrCategory and switches the visible list; any
	 * other type lists arrTerminal2 and filters one adapter. Those types pick the adapter: 1 shop,
	 * 3 attraction, 4 service, 5 all, 6 dine. The filter text is terminal code plus ":" plus
	 * strFilterValue. For example, the dine list (type 6, value "dine") with item 3 chosen filters
	 * with "T3:dine" under the key "terminal:type".
	 */
	public void displayDialogFilter(final EditText txtLbl,
			final int type, final String strMultiFilter,
			final String strFilterValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] arrFilter;
		if (type == 2)
			arrFilter = getResources().getStringArray(R.array.arrCategory);
		else
			arrFilter = getResources().getStringArray(R.array.arrTerminal2);
		// A final copy is needed because the anonymous click listener below reads the array.
		final String[] finalArrFilter = arrFilter;
		builder.setItems(arrFilter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strSeleFilter = "";
				strSeleFilter = finalArrFilter[which];
				// Every terminal-dialog type stores the chosen index, so a later category choice
				// keeps filtering by that terminal.
				if (type == 1 || type == 3 || type == 4 || type == 5
						|| type == 6) {
					seleTerminalPosition = which;
					// Items 1 to 4 are terminals. Item 0, and any higher index, falls to the last
					// branch, which filters with the "all:" prefix.
					if (which == 1) {
						txtLbl.setText(local.getNameLocalized("Terminal 1"));
						if (type == 1) {
							adapterShopList.getFilter(strMultiFilter).filter(
									"T1:" + strFilterValue);
						} else if (type == 3) {
							adapterAttractionList.getFilter(strMultiFilter)
									.filter("T1:" + strFilterValue);
						} else if (type == 4) {
							adapterServiceList.getFilter(strMultiFilter)
									.filter("T1:" + strFilterValue);
						} else if (type == 5) {
							adapterAllList.getFilter(strMultiFilter).filter(
									"T1:" + strFilterValue);
						} else if (type == 6) {
							adapterDineList.getFilter(strMultiFilter).filter(
									"T1:" + strFilterValue);
						}
					} else if (which == 2) {
						txtLbl.setText(local.getNameLocalized("Terminal 2"));

						if (type == 1) {
							adapterShopList.getFilter(strMultiFilter).filter(
									"T2:" + strFilterValue);
						} else if (type == 3) {
							adapterAttractionList.getFilter(strMultiFilter)
									.filter("T2:" + strFilterValue);
						} else if (type == 4) {
							adapterServiceList.getFilter(strMultiFilter)
									.filter("T2:" + strFilterValue);
						} else if (type == 5) {
							adapterAllList.getFilter(strMultiFilter).filter(
									"T2:" + strFilterValue);
						} else if (type == 6) {
							adapterDineList.getFilter(strMultiFilter).filter(
									"T2:" + strFilterValue);
						}
					} else if (which == 3) {
						txtLbl.setText(local.getNameLocalized("Terminal 3"));

						if (type == 1) {
							adapterShopList.getFilter(strMultiFilter).filter(
									"T3:" + strFilterValue);
						} else if (type == 3) {
							adapterAttractionList.getFilter(strMultiFilter)
									.filter("T3:" + strFilterValue);
						} else if (type == 4) {
							adapterServiceList.getFilter(strMultiFilter)
									.filter("T3:" + strFilterValue);
						} else if (type == 5) {
							adapterAllList.getFilter(strMultiFilter).filter(
									"T3:" + strFilterValue);
						} else if (type == 6) {
							adapterDineList.getFilter(strMultiFilter).filter(
									"T3:" + strFilterValue);
						}
					} else if (which == 4) {
						txtLbl.setText(local.getNameLocalized("Terminal 4"));
						if (type == 1) {
							adapterShopList.getFilter(strMultiFilter).filter(
									"T4:" + strFilterValue);
						} else if (type == 3) {
							adapterAttractionList.getFilter(strMultiFilter)
									.filter("T4:" + strFilterValue);
						} else if (type == 4) {
							adapterServiceList.getFilter(strMultiFilter)
									.filter("T4:" + strFilterValue);
						} else if (type == 5) {
							adapterAllList.getFilter(strMultiFilter).filter(
									"T4:" + strFilterValue);
						} else if (type == 6) {
							adapterDineList.getFilter(strMultiFilter).filter(
									"T4:" + strFilterValue);
						}
					} else {
						// The unfiltered choice puts back the default "Terminal" label instead of
						// a terminal name.
						txtLbl.setText(R.string.lblTerminal);
						if (type == 1) {
							adapterShopList.getFilter(strMultiFilter).filter(
									"all:" + strFilterValue);
						} else if (type == 3) {
							adapterAttractionList.getFilter(strMultiFilter)
									.filter("all:" + strFilterValue);
						} else if (type == 4) {
							adapterServiceList.getFilter(strMultiFilter)
									.filter("all:" + strFilterValue);
						} else if (type == 5) {
							adapterAllList.getFilter(strMultiFilter).filter(
									"all:" + strFilterValue);
						} else if (type == 6) {
							adapterDineList.getFilter(strMultiFilter).filter(
									"all:" + strFilterValue);
						}
					}
				} else if (type == 2) {
					// Picking the "all" entry (case-insensitive) restores the default category
					// label. Any other entry's own text becomes the label.
					if (strSeleFilter.toLowerCase().equalsIgnoreCase("all"))
						txtLbl.setText(R.string.lblCategory);
					else
						txtLbl.setText(strSeleFilter);
					// Read later by the toggle button and by the terminal filter to know which
					// list is active.
					seleCatPosition = which;
					// Each category shows exactly one list and hides the rest. Its adapter is then
					// re-filtered with the current terminal code as prefix, for example "T1:shop"
					// when Terminal 1 was picked before.
					if (which == 0) {
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.VISIBLE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterAllList.getFilter(strMultiFilter).filter(
								strFilterValue + ":any");
					} else if (which == 1) {
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.VISIBLE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterShopList.getFilter(strMultiFilter).filter(
								strFilterValue + ":shop");
					} else if (which == 2) {
						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.VISIBLE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						adapterDineList.getFilter(strMultiFilter).filter(
								strFilterValue + ":dine");
					} else if (which == 3) {
						listAttraction.setVisibility(View.VISIBLE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = false;
						lstChooseServices.setVisibility(View.GONE);
						// Attractions are filtered under the "terminal:name" key with the suffix
						// ":all", unlike the other categories, which use "terminal:type".
						adapterAttractionList.getFilter("terminal:name").filter(
								strFilterValue + ":all");
					} else if (which == 4) {// Airport

						listAttraction.setVisibility(View.GONE);
						listService.setVisibility(View.GONE);
						listDine.setVisibility(View.GONE);
						listShop.setVisibility(View.GONE);
						listAll.setVisibility(View.GONE);
						lstChooseTerminal.setVisibility(View.GONE);
						isChooseServicesListVisible = true;
						lstChooseServices.setVisibility(View.VISIBLE);

					}
				}
				// The dialog is closed explicitly after every choice, including choices that match
				// no branch.
				dialog.dismiss();
			}
		});
		if (type == 2) {
			builder.setTitle(R.string.ChooseCategory);
		} else {
			builder.setTitle(R.string.ChooseTerminal);
		}

		// Cancel leaves labels, filters and visible lists untouched.
		builder.setNegativeButton(R.string.lblCancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();

	}

	// **************** Populate list dynamically
	// --------------------------------------
	public void populateList() {

		adapterServiceList = new SSAdapter(this,
				HomeFragment.mServiceItems);
		adapterAttractionList = new SSAdapter(this,
				HomeFragment.mAttractionItems);
		HomeFragment.mMapItems = ShopHelper
				.sortShopNameTerminallist(HomeFragment.mMapItems);
		adapterAllList = new SSAdapter(this,
				HomeFragment.mMapItems);
		adapterDineList = new SSAdapter(this,
				HomeFragment.mDineItems);
		adapterShopList = new SSAdapter(this,
				HomeFragment.mShopItems);
		MSSadapter = new MapShopSearchAdapter(getActivity(),
				HomeFragment.mRouteDestinations);
		listService.setAdapter(adapterServiceList);
		listAttraction.setAdapter(adapterAttractionList);
		listAll.setAdapter(adapterAllList);
		listDine.setAdapter(adapterDineList);
		listShop.setAdapter(adapterShopList);

		if (LocalizationHelper.isEnglish()) {
			listService.setFastScrollEnabled(true);
			listAttraction.setFastScrollEnabled(true);
			listShop.setFastScrollEnabled(true);
			listAll.setFastScrollEnabled(true);
			listDine.setFastScrollEnabled(true);
		}
	}

	// **************** ON DINE LIST ITEM CLICK
	// --------------------------------------
	public final class OnDineDetailClickListener implements
			OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			if (!isEnableItemClick)
				return;
			HashMap<String, Object> listItem = (HashMap<String, Object>) adapterDineList
					.getList().get(position);
			ShopHelper.saveSelShop(listItem);
			gotoShop(listItem);
		}
	}

	// *****************************************************************
	public final class OnShopDetailClickListener implements
			OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			if (!isEnableItemClick)
				return;
			HashMap<String, Object> listItem = (HashMap<String, Object>) adapterShopList
					.getList().get(position);
			ShopHelper.saveSelShop(listItem);
			gotoShop(listItem);
		}

	}

	private class OnAttractionClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			if (!isEnableItemClick)
				return;
			HashMap<String, Object> listItem = (HashMap<String, Object>) adapterAttractionList
					.getList().get(position);
			ShopHelper.saveSelShop(listItem);
			gotoShop(listItem);
		}
	}

	private class OnServiceClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			if (!isEnableItemClick)
				return;
			HashMap<String, Object> listItem = (HashMap<String, Object>) adapterServiceList
					.getList().get(position);
			ShopHelper.saveSelShop(listItem);
			gotoShop(listItem);
		}
	}

	private class OnAllListClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
			if (!isEnableItemClick)
				return;
			HashMap<String, Object> listItem = (HashMap<String, Object>) adapterAllList
					.getList().get(position);
			ShopHelper.saveSelShop(listItem);
			gotoShop(listItem);
		}
	}

	/**
	 * The drawing cache of a view looked up in the activity is turned into a bitmap, then caching
	 * is switched off again. Coordinates outside the bitmap return 0, and the caller treats 0 as
	 * no hit.
	 */
	public int getHotspotColor(int hotspotId, int x, int y) {
		ImageView img = (ImageView) getActivity().findViewById(hotspotId);
		img.setDrawingCacheEnabled(true);
		Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
		img.setDrawingCacheEnabled(false);

		if (x >= hotspots.getWidth() || y >= hotspots.getHeight()) {
			return 0;
		}

		int pixel = hotspots.getPixel(x, y);
		return pixel;
	}
	// ----------------------------------------
	// colour check by tolerance

	public boolean closeMatch(int color1, int color2, int tolerance) {
		if ((int) Math.abs(Color.red(color1) - Color.red(color2)) > tolerance)
			return false;
		if ((int) Math.abs(Color.green(color1) - Color.green(color2)) > tolerance)
			return false;
		if ((int) Math.abs(Color.blue(color1) - Color.blue(color2)) > tolerance)
			return false;
		return true;
	}

	// -----------------------------------------------------------------------
	// ***************************************** HELPER
	// ****************************************************************

	private class OnMapOverviewTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final int evX = (int) event.getX();
				final int evY = (int) event.getY();

				if (evX < 0)
					return false;

				if (evY < 0)
					return false;

				int hotspotColor = getHotspotColor(R.id.imgMapOverviewBtn,
						evX, evY);
				if (hotspotColor == 0) {
					return false;
				}

				Bundle extras = new Bundle();
				String terminal = "";

				// Close to blue opens T1 and close to red opens T2. Any other non-zero pixel falls
				// through to T3.
				if (closeMatch(Color.BLUE, hotspotColor, 25)) {
					extras.putString("mapName", "T1L2");
					extras.putString("load_terminal", "T1");
					terminal = "Terminal 1";
				} else if (closeMatch(Color.RED, hotspotColor, 25)) {
					extras.putString("mapName", "T2L2");
					terminal = "Terminal 2";
					extras.putString("load_terminal", "T2");
				} else {
					extras.putString("mapName", "T3L2");
					terminal = "Terminal 3";
					extras.putString("load_terminal", "T3");
				}

				// Sends an analytics event through FlurryHelper with the chosen terminal name
				// before navigating.
				HashMap<String, String> articleParams = new HashMap<String, String>(
						1);
				articleParams.put("terminal", terminal);
				FlurryHelper.sendFlurryEvent("Terminal Map Overview map click",
						articleParams);

				// Because the bundle carries load_terminal, gotoMap picks
				// LanleTorFragment.newTerminalInstance.
				gotoMap(extras);
			}
			return true;
		}
	}

	/**
	 * The fragment factory is chosen from the bundle. fromService "gate" or "belt" gives a pin
	 * instance with mapName and id, "row" gives a check-in row pin, a load_terminal key gives a
	 * terminal view, and anything else passes the whole bundle. For example, a services item from
	 * gotoShop sets "belt" but no id, so the pin instance gets an empty id.
	 */
	private void gotoMap(Bundle extras) {
		Fragment newContent;

		if (extras.getString("fromService", "").equals("gate")
				|| extras.getString("fromService", "").equals("belt")) {
			newContent = LanleTorFragment.newBeltGatePinInstance(
					extras.getString("mapName", ""),
					extras.getString("fromService", ""),
					extras.getString("id", ""));
		}

		else if (extras.getString("fromService", "").equals("row"))
			newContent = LanleTorFragment.newCheckinRowPinInstance(
					extras.getString("mapName", ""), extras.getString("id", ""));
		else if (extras.containsKey("load_terminal")) {
			newContent = LanleTorFragment
					.newTerminalInstance(extras.getString("load_terminal"));
		} else {
			newContent = LanleTorFragment.newBundleInstance(extras);
		}

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// add (not replace) plus the back stack keeps this screen underneath, so pressing back
		// returns to it with its lists and filters as they were.
		ft.add(R.id.frmOverallMap, newContent, "LanleTorFragment");
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * The x and y values are compared with the text "null" case-insensitively. If either is
	 * "null", an alert is shown and ShopHelper.cleanupScreen is called instead of opening the map.
	 * Otherwise a pin bundle is built from the item's mapName, level and type, and passed to
	 * gotoMap.
	 */
	private void gotoShop(HashMap<String, Object> listItem) {
		String shopX = listItem.get("x").toString();
		String shopY = listItem.get("y").toString();

		if (shopX.equalsIgnoreCase("null") || shopY.equalsIgnoreCase("null")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.msgNoOutletPosition);
			builder.setTitle(com.fenrelio.sdk.R.string.app_name);
			builder.setPositiveButton(R.string.lblOk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();

			ShopHelper.cleanupScreen();
		} else {
			Bundle extras = new Bundle();
			extras.putString("mapName", listItem.get("mapName").toString());
			extras.putString("plotPin", "yes");
			extras.putString("setSearchText", "yes");
			extras.putString("selLevel", listItem.get("level").toString());

			String screenType = listItem.get("type").toString();
			// The item type maps to fromService: "services" becomes "belt", which gotoMap routes
			// to the pin instance, while attraction and amenities fall through to the bundle
			// instance.
			if (screenType.equalsIgnoreCase("services")) {
				extras.putString("fromService", "belt");
			} else if (screenType.equalsIgnoreCase("attraction"))
				extras.putString("fromService", "attraction");
			else if (screenType.equalsIgnoreCase("amenities")) {
				extras.putString("fromService", "amenities");
				extras.putString("map_item_id",
						listItem.get("map_item_id").toString());
			}

			if (listItem.containsKey("unitNo"))
				extras.putString("unit_no", listItem.get("unitNo").toString());
			// Overwrites the mapName set above with its first four characters, for example "T1L3a"
			// becomes "T1L3", while selLevel keeps the full level from "level". A mapName shorter
			// than four characters makes substring throw.
			if (listItem.containsKey("mapName"))
				extras.putString("mapName", listItem.get("mapName").toString()
						.substring(0, 4));
			if (listItem.containsKey("id_for_app"))
				extras.putString("id_for_app", listItem.get("id_for_app")
						.toString());

			gotoMap(extras);
		}
	}

	/**
	 * The first two characters pick the terminal, case-insensitively, and the rest picks the
	 * level. For example, "T2L3a" gives "Terminal 2 - Level 3 (Transit)". Any prefix other than T1
	 * or T2 uses the Terminal 3 texts, and an unknown level returns "". Input shorter than two
	 * characters makes substring throw.
	 */
	public static String getLocationbyName(String terminal) {
		String loc = "";

		if (terminal.substring(0, 2).equalsIgnoreCase("T1")) {
			String mapName = terminal.substring(2);
			if (mapName.equalsIgnoreCase("L1"))
				loc = "Terminal 1 - Level 1";
			else if (mapName.equalsIgnoreCase("L2"))
				loc = "Terminal 1 - Level 2";
			else if (mapName.equalsIgnoreCase("L3"))
				loc = "Terminal 1 - Level 3 (Public)";
			else if (mapName.equalsIgnoreCase("L3a"))
				loc = "Terminal 1 - Level 3 (Transit)";
			else if (mapName.equalsIgnoreCase("L4"))
				loc = "Terminal 1 - Level 4";
			else if (mapName.equalsIgnoreCase("B1"))
				loc = "Terminal 1 - Basement 1";
			else if (mapName.equalsIgnoreCase("B2"))
				loc = "Terminal 1 - Basement 2";
			else if (mapName.equalsIgnoreCase("B3"))
				loc = "Terminal 1 - Basement 3";
		} else if (terminal.substring(0, 2).equalsIgnoreCase("T2")) {
			String mapName = terminal.substring(2);
			if (mapName.equalsIgnoreCase("L1"))
				loc = "Terminal 2 - Level 1";
			else if (mapName.equalsIgnoreCase("L2"))
				loc = "Terminal 2 - Level 2";
			else if (mapName.equalsIgnoreCase("L3"))
				loc = "Terminal 2 - Level 3 (Public)";
			else if (mapName.equalsIgnoreCase("L3a"))
				loc = "Terminal 2 - Level 3 (Transit)";
			else if (mapName.equalsIgnoreCase("L4"))
				loc = "Terminal 2 - Level 4";
			else if (mapName.equalsIgnoreCase("B1"))
				loc = "Terminal 2 - Basement 1";
			else if (mapName.equalsIgnoreCase("B2"))
				loc = "Terminal 2 - Basement 2";
			else if (mapName.equalsIgnoreCase("B3"))
				loc = "Terminal 2 - Basement 3";
		} else {
			String mapName = terminal.substring(2);
			if (mapName.equalsIgnoreCase("L1"))
				loc = "Terminal 3 - Level 1";
			else if (mapName.equalsIgnoreCase("L2"))
				loc = "Terminal 3 - Level 2";
			else if (mapName.equalsIgnoreCase("L3"))
				loc = "Terminal 3 - Level 3 (Public)";
			else if (mapName.equalsIgnoreCase("L3a"))
				loc = "Terminal 3 - Level 3 (Transit)";
			else if (mapName.equalsIgnoreCase("L4"))
				loc = "Terminal 3 - Level 4";
			else if (mapName.equalsIgnoreCase("B1"))
				loc = "Terminal 3 - Basement 1";
			else if (mapName.equalsIgnoreCase("B2"))
				loc = "Terminal 3 - Basement 2";
			else if (mapName.equalsIgnoreCase("B3"))
				loc = "Terminal 3 - Basement 3";
		}

		return loc;
	}

	/**
	 * Returns only the terminal part, with a trailing separator, for example "T1L2" gives
	 * "Terminal 1 - ". The search handler uses it as a prefix for a description.
	 */
	public static String getTerminalbyName(String terminal) {
		if (terminal.substring(0, 2).equalsIgnoreCase("T1"))
			return "Terminal 1" + " - ";
		else if (terminal.substring(0, 2).equalsIgnoreCase("T2"))
			return "Terminal 2" + " - ";
		else
			return "Terminal 3" + " - ";
	}

	/**
	 * Switches between the overview map and the list panel. It first makes visible the list that
	 * matches seleCatPosition, so the panel does not come up empty. It does not hide the other
	 * lists beyond listAll.
	 */
	private class OnMapListOptionClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			// on toggle button
			listViewTerminal.clearAnimation();
			lstSearchList.clearAnimation();
			listViewTerminal.setVisibility(View.GONE);
			lstSearchList.setVisibility(View.GONE);
			if (seleCatPosition == 1) {
				listShop.setVisibility(View.VISIBLE);
				listAll.setVisibility(View.GONE);
			} else if (seleCatPosition == 2) {
				listAll.setVisibility(View.GONE);
				listDine.setVisibility(View.VISIBLE);
			} else if (seleCatPosition == 3) {
				listAttraction.setVisibility(View.VISIBLE);
				listAll.setVisibility(View.GONE);
			} else if (seleCatPosition == 4) {
				if (isChooseServicesListVisible) {
					lstChooseTerminal.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					lstChooseServices.setVisibility(View.VISIBLE);
				}
				listAll.setVisibility(View.GONE);
			} else {
				listAll.setVisibility(View.VISIBLE);
			}

			// performClick on the close button clears the search and makes relOverviewMap visible.
			// That is why relOverviewMap is hidden only after the click.
			if (isListClicked) {

				// Adapters are built lazily when no list data was loaded at creation.
				if (adapterAllList == null || adapterAllList.getCount() == 0) {
					populateList();
				}

				isListClicked = false;
				imgCloseSearch.performClick();
				relMapList.setVisibility(View.VISIBLE);
				trListFilter.setVisibility(View.VISIBLE);
				relOverviewMap.setVisibility(View.GONE);

			} else {
				isListClicked = true;

				relMapList.setVisibility(View.GONE);
				trListFilter.setVisibility(View.GONE);
				relOverviewMap.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Every text change is handled. Non-empty text starts a new search. Empty text resets the
	 * search state and shows the map again.
	 */
	private class OnEditChanged implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (s.length() > 0) {
					Helpers.checkConnectionAndShowAlert(getActivity());
					imgCloseSearch.setVisibility(View.VISIBLE);
					imgCloseSearch.bringToFront();
					// If the list panel is showing (isListClicked false), the toggle is clicked so
					// the screen goes back to map mode before results arrive.
					if (!isListClicked)
						imgToggleOption.performClick();
				final String query = s.toString();
					try {
						// afterTextChanged already runs on the UI thread, and runOnUiThread runs
						// the Runnable at once in that case. The search gets the trimmed query,
						// while the analytics event records the text as typed.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								requestSearch(query.trim());
								HashMap<String, String> articleParams = new HashMap<String, String>(1);
								articleParams.put("queryData", query);
								FlurryHelper.sendFlurryEvent("Terminal Map Search", articleParams);
						
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

					// to enable remove the terminal when select a list item
					if (listViewTerminal.isShown()) {
						RemoveTerminalList(listViewTerminal, true);
					}
				} else {
					// With inputText emptied, any reply still in flight fails the tag check in
					// onSmartSearchReceived and is dropped.
					inputText = "";
					if (listViewTerminal.isShown()) {
						RemoveTerminalList(listViewTerminal, true);
					}
					imgCloseSearch.setVisibility(View.GONE);
					lstSearchList.setVisibility(View.GONE);
					relOverviewMap.setVisibility(View.VISIBLE);
					if (loadingBar.getVisibility() == View.VISIBLE) {
						loadingBar.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * setText("") fires OnEditChanged's empty branch, which hides the results. The keyboard is
	 * then closed using the search field's window token.
	 */
	private class OnCloseSearch implements OnClickListener {

		@Override
		public void onClick(View v) {
			txtSearch.setText("");
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
			v.setVisibility(View.GONE);

			txtSearch.clearFocus();
			relOverviewMap.setVisibility(View.VISIBLE);
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives WSHelper replies. onCreateView also calls its methods directly with the contents of
	 * cached files.
	 */
	class ListenerImplementation extends WSListener {

		public ListenerImplementation(Context con) {
			super(con);
		}

		/**
		 * Example of the tag check: typing "ba" then "bag" sends two requests. If the
		 * "SmartSearch#ba" reply arrives after inputText became "bag", it is ignored. Replies that
		 * pass switch the screen to the result panel and hide all category lists.
		 */
		@Override
		public void onSmartSearchReceived(String tag, String result) {
			super.onSmartSearchReceived(tag, result);

				if (!tag.equals("SmartSearch#" + inputText)) {
					return;
				}

				relSearchList.setVisibility(View.GONE);
				relMapList.setVisibility(View.VISIBLE);
				relOverviewMap.setVisibility(View.GONE);
				listAttraction.setVisibility(View.GONE);
				listDine.setVisibility(View.GONE);
				listShop.setVisibility(View.GONE);
				listAll.setVisibility(View.GONE);

				JSONObject jsonResponse;
				JSONArray jsonMainObjectArray = null;
				String _location = "";
				ArrayList<String> listTitle = new ArrayList<String>();
				ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
				try {
					// A new map per reply, so ids from an earlier search cannot leak into the
					// drill-down.
					mapSearchResult = new HashMap<String, ArrayList<String>>();
					jsonResponse = new JSONObject(result);
					jsonMainObjectArray = jsonResponse.getJSONArray("results");
					Log.d("onSearchReceived", "---> "
							+ jsonMainObjectArray.toString() + " ");
					ArrayList<String> listId = null;
					for (int i = 0; i < jsonMainObjectArray.length(); i++) {
						JSONObject innerjObject = jsonMainObjectArray
								.getJSONObject(i);

						String doc_type, id, title, title_zh, snippet, keyword, description;
						doc_type = innerjObject.getString("doc_type");
						id = innerjObject.getString("id");
						title = innerjObject.getString("title");
						title_zh = innerjObject.getString("title_zh");
						snippet = innerjObject.getString("snippet");
						keyword = innerjObject.getString("keyword");
						description = innerjObject.getString("title_zh");
						// getting locations from result hashmap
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
						HashMap<String, Object> itemMap = new HashMap<String, Object>();
						itemMap.put("id", id);
						itemMap.put("doc_type", doc_type);
						itemMap.put("title", title);
						itemMap.put("title_zh", title_zh);
						itemMap.put("snippet", snippet);
						itemMap.put("keyword", keyword);
						itemMap.put("keyword_zh", description);

						// For these titles and document types the location is looked up in
						// Main.resultHashMap by id, and for everything else by title. A missing
						// entry gives "", which means no location rows.
						if (title.equalsIgnoreCase("Automated Teller Machine (ATM)")
								|| title.equalsIgnoreCase("toilets")
								|| doc_type.equalsIgnoreCase("belt")
								|| title.equalsIgnoreCase("carpark")
								|| doc_type.equalsIgnoreCase("gate")
								|| doc_type.equalsIgnoreCase("row")
								|| title.equalsIgnoreCase("iShopChangi")) {
							// for index search
							if (Main.resultHashMap.containsKey(id)) {
								_location = Main.resultHashMap.get(id)
										.toString();
							} else {
								// no location entry for this result
								_location = "";
							}
						} else {
							// for term search
							if (Main.resultHashMap.containsKey(title)) {
								_location = Main.resultHashMap.get(title)
										.toString();
							} else {
								// no location entry for this result
								_location = "";
							}
						}

						itemMap.put("locations", _location);

						// Amenities are grouped by title. The first result creates the id list and
						// goes on to build rows. Later results with the same title only add their
						// id and are skipped, so one amenity title gives one set of rows.
						if (doc_type.equalsIgnoreCase("amenities")) {
							if (mapSearchResult.containsKey(title)) {
								mapSearchResult.get(title).add(id);
								continue;
							} else {
								listId = new ArrayList<String>();
								listId.add(id);
								mapSearchResult.put(title, listId);
							}
						}
						// Only the first result for each title is expanded, so duplicate titles
						// from different document types produce no extra rows.
						if (!listTitle.contains(title)) {
							listTitle.add(title);
							Log.d("Location", _location);
							if (!_location.equalsIgnoreCase("")) {
								// The location text is parsed as a JSON array. Each element
								// becomes its own row, so one shop at three places gives three
								// rows.
								JSONArray innerInnerJsonMapsArray = new JSONArray(_location);
								for (int j = 0; j < innerInnerJsonMapsArray.length(); j++) {
									JSONObject innerInnerJsonArrayMapsArray = innerInnerJsonMapsArray.getJSONObject(j);		

									String location = "", hours = "", category = "", description1 = "";

									// An entry with a description but no terminal is labelled from
									// its mapname. For example, mapname "T2L3" with description
									// "Near gate" gives the location "Terminal 2 - Near gate" and
									// the description "Terminal 2 - Level 3 (Public), Near gate".
									// An empty or "null" description falls back to "Terminal 2 -
									// Level 3 (Public)".
									if (innerInnerJsonArrayMapsArray.has("description") && !(innerInnerJsonArrayMapsArray.has("terminal"))) {
										
										String mapname=innerInnerJsonArrayMapsArray.getString("mapname");
										String getTerminal=getTerminalbyName(mapname);
										
										location = getLocationbyName(mapname) + ", " +
												 innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("description"));
										description1 = location;
										if(!"null".equalsIgnoreCase(innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("description")))&&
												!"".equalsIgnoreCase(innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("description")))){
											location=getTerminal+innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("description"));
										}
										
										 else
											location=getLocationbyName(mapname);
									} else if (innerInnerJsonArrayMapsArray.has("description"))
										{
										
										location = innerInnerJsonArrayMapsArray.getString("terminal") + " "
												+ innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("description"));
										description1 = location;
										
									} else {
										location = getLocationbyName(innerInnerJsonArrayMapsArray.getString("mapname"));	
										description1 = "";
									}
									if (innerInnerJsonArrayMapsArray.has("hours"))
										hours = innerInnerJsonArrayMapsArray.getString(local.getKeyLocalized("hours"));

									if (innerInnerJsonArrayMapsArray.has("category"))
										category = innerInnerJsonArrayMapsArray.getString("category");

									// Each row gets its own copy of the shared fields, so changing
									// one row's location does not affect the others.
									HashMap<String, Object> innerItemMap = new HashMap<String, Object>(itemMap);
									innerItemMap.put("mapname", innerInnerJsonArrayMapsArray.getString("mapname"));
									innerItemMap.put("x",innerInnerJsonArrayMapsArray.getString("x"));
									innerItemMap.put("y",innerInnerJsonArrayMapsArray.getString("y"));
									innerItemMap.put("hours", hours);
									innerItemMap.put("category", category);
									// Removes a trailing ", null" left by a missing description,
									// for example "Terminal 1 - Level 2, null" becomes "Terminal 1
									// - Level 2".
									innerItemMap.put("locations", location.replace(", null", ""));
									innerItemMap.put("description",  description1.replace(", null", ""));
									// optString gives "" when the key is absent, so these two
									// fields are always present in a row.
									innerItemMap.put("unit_no",innerInnerJsonArrayMapsArray.optString("unit_no"));
									innerItemMap.put("id_for_app",innerInnerJsonArrayMapsArray.optString("id_for_app"));
									if (innerItemMap.containsKey("mapname")) {
										listData.add(innerItemMap);
									}
								}
							} else {
								// itemMap never receives a "mapname" key in this method, so
								// results without location text add no row.
								if (itemMap.containsKey("mapname")) {
									listData.add(itemMap);
								}
							}
						}
					}
					// Orders rows by mapname, ignoring case in the default locale, so rows on the
					// same map end up next to each other. Equal names compare as 0, and
					// Collections.sort keeps their original order.
					Comparator<HashMap<String, Object>> mapComparator = new Comparator<HashMap<String, Object>>() {

						public int compare(HashMap<String, Object> m1,
								HashMap<String, Object> m2) {
							if (!m1.get("mapname").toString()
									.toLowerCase(Locale.getDefault())
									.equals(m2.get("mapname").toString()
											.toLowerCase(Locale.getDefault())))
								return m1
										.get("mapname")
										.toString()
										.toLowerCase(Locale.getDefault())
										.compareTo(
												m2.get("mapname")
														.toString()
														.toLowerCase(
																Locale.getDefault()));
							else
								return 0;
						}
					};
					// close terminal list

					if (listViewTerminal.isShown()) {
						RemoveTerminalList(listViewTerminal, true);
					}

					// check the size for no result view
					if (listData.size() == 0) {
						lstSearchList.setVisibility(View.GONE);
						relOverviewMap.setVisibility(View.VISIBLE);
					} else {
						// A new adapter is created for each reply, replacing the previous result
						// list.
						Collections.sort(listData, mapComparator);
						lstSearchList.setVisibility(View.VISIBLE);
						lstSearchList.bringToFront();
						lstSearchList.invalidate();
						searchAdapter = new MapSmartSearchAdapter(getActivity(),
								listData);
						lstSearchList.setAdapter(searchAdapter);
					}

					// The loading panel is hidden on success, and also in the catch below when
					// parsing fails.
					loadingBar.setVisibility(View.GONE);
				} catch (JSONException e) {

					// After a parse error, the category lists stay hidden as set at the top of
					// this method and no result list is shown.
					loadingBar.setVisibility(View.GONE);
					Log.e("error",
							"Exception : " + e.getLocalizedMessage()
									.toString());
				}

		}

		@Override
		public void onSearchReceived(String result) {
			super.onSearchReceived(result);

		}

		@Override
		public void onPoint1Received(String point1) {
		}

		/**
		 * The shop list is built only while sShop is empty, made distinct and then sorted. A parse
		 * failure is swallowed and leaves sShop empty, so onCreateView tries the file again next
		 * time.
		 */
		@Override
		public void onShopListReceived(String result) {
			super.onShopListReceived(result);
			try {
				JSONArray shopListJSArray = new JSONArray(result);
				if (HomeFragment.sShop.size() == 0) {
					HomeFragment.sShop = ShopHelper
							.getDistinctShopList(shopListJSArray, "shop");
					HomeFragment.sShop = ShopHelper
							.sortShoplist(HomeFragment.sShop);
				}
			} catch (Exception e) {

			}
		}

		/**
		 * If route destinations are already cached, the adapters are built right away. Otherwise
		 * the raw text is handed to ShopHelper.getDestinationListByType with the localization
		 * helper. Exceptions are swallowed.
		 */
		@Override
		public void onRouteDestinationsReceived(String result) {
			super.onRouteDestinationsReceived(result);
			try {
				if (HomeFragment.mRouteDestinations.size() > 0) {
					populateList();
				} else {
					ShopHelper.getDestinationListByType(result, local);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Same as onShopListReceived, for the dining list with the "dine" type.
		 */
		@Override
		public void onFoodReceived(String result) {
			super.onFoodReceived(result);
			try {
				JSONArray foodListJSArray = new JSONArray(result);
				if (HomeFragment.sDine.size() == 0) {
					HomeFragment.sDine = ShopHelper.getDistinctShopList(
							foodListJSArray, "dine");
					HomeFragment.sDine = ShopHelper
							.sortShoplist(HomeFragment.sDine);
				}
			} catch (Exception e) {

			}
		}

		/**
		 * The "results" field holds a JSON object that is parsed again. Its "mac" value is saved
		 * under "prefMacAddress", the key onCreateView reads. Any failure is ignored.
		 */
		@Override
		public void onGetMacAddressReceived(String result) {
			super.onGetMacAddressReceived(result);

			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject innerJSONObject = new JSONObject(
						jsonObj.getString("results"));
				String macAdd = innerJSONObject.getString("mac");
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("prefMacAddress", macAdd);
				editor.commit();
			} catch (Exception e) {
			}
		}

		@Override
		public void onWSError(String query, String message) {
			super.onWSError(query, message);
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}

		/**
		 * Unlike the two-argument overload, this one logs instead of calling super. Both hide the
		 * loading panel if it is showing.
		 */
		@Override
		public void onWSError(String from, String message, String query,
				String taskFinished) {
			Log.e("map",
					"================== in WSError: tag: " + taskFinished
							+ ", reason: " + from);
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * inputText is set before the request is sent, so the reply's tag, built from the same query,
	 * passes the check in onSmartSearchReceived.
	 */
	private void requestSearch(String query) {
		inputText = query;
		loadingBar.setVisibility(View.VISIBLE);
		impl = new ListenerImplementation(getActivity());
		WSHelper wsHelper = new WSHelper("SmartSearch#" + query);
		wsHelper.getSearchResultFromSearchString(impl, query, "");
	}

	/**
	 * A two-stage drill-down inside listViewTerminal. The adapter's type tells the stage: type 1
	 * lists terminals, and a tap replaces it with that terminal's levels sorted by mapname (type
	 * 2). Tapping a level opens the map with pins for the ids found for that level.
	 */
	private class GoToLevel implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			if (!isEnableItemClick)
				return;

			int type = 1;

			if (listViewTerminal.getAdapter() != null) {
				TerminalListAdapter terAdpt = (TerminalListAdapter) listViewTerminal
						.getAdapter();
				type = terAdpt.getType();
			}
			if (type == 1) {
				levelList = (ArrayList<HashMap<String, String>>) terminalList
						.get(position).getValue();
				levelList = sortLevelList((ArrayList<HashMap<String, String>>) levelList);

				terminalAdapter = new TerminalListAdapter(
						MapOverallViewFragment.this, levelList, 2);
				listViewTerminal.setAdapter(terminalAdapter);
				isLevelShow = true;
			} else if (type == 2) {

				HashMap<String, String> itemMap = levelList.get(position);
				
				String _mapName = itemMap.get("mapname").toString();
				String _id = "";
				// Collects every id of the tapped amenity that contains the level's mapname, each
				// followed by a comma. For example, ids "T1L2-01" and "T2L1-05" with mapname
				// "T1L2" give "T1L2-01,".
				ArrayList<String> listId = mapSearchResult.get(serverTitle);		
				for (String string : listId) {
					if (string.contains(_mapName))
						_id += string + ",";
				}

				// terminalMap values are "x,y" strings built in OnSearchClickListener, so index 0
				// is x and index 1 is y.
				List<String> terminalMapValue = Arrays.asList(terminalMap.get(
						_mapName).toString().split(","));
				String _x = terminalMapValue.get(0).toString();
				String _y = terminalMapValue.get(1).toString();
				// Everything after the two-character terminal prefix is the level, so "T3B2" gives
				// "B2" and "T2L3a" gives "L3a".
				String _level = _mapName.substring(2);
                // Several carparks can share one mapname, and terminalMap keeps only the last
                // coordinates stored per mapname. Carparks therefore look up their own coordinates
                // by map_item_id.
                if(itemMap.get("name").toString().equalsIgnoreCase("Carpark")){
                	// For carpark lists by id_for_app
					if (itemMap.containsKey("map_item_id")) {
						String CPMbtkey = itemMap.get("map_item_id").toString();
						terminalMapValue = Arrays.asList(terminalMap.get(
								CPMbtkey).toString().split(","));
						_x = terminalMapValue.get(0).toString();
						_y = terminalMapValue.get(1).toString();
					}
                }
				// The map screen also reads the selected place from these HomeFragment statics.
				// The name fields are cleared because an amenity level has no single shop name.
				HomeFragment.sShopMapName = _mapName;
				HomeFragment.sShopX = _x;
				HomeFragment.sShopY = _y;
				HomeFragment.sShopName = "";
				HomeFragment.sShopName_zh = "";

				Bundle extras = new Bundle();
				extras.putString("mapName", _mapName);
				extras.putString("selLevel", _level);
				extras.putString("plotPin", "yes");
				extras.putString("setSearchText", "yes");
				extras.putString("fromService", "amenities");

				extras.putString("map_item_id", _id);
				extras.putString("name", itemMap.get("name"));
				extras.putBoolean("smart_search", true);
				extras.putString("id_for_map", _id);
				// String.split drops the trailing empty piece, so "a,b," gives ["a","b"]. With no
				// matching ids, no array is added.
				if (_id.length() > 0) {
					String[] ids = _id.split(",");
					extras.putStringArray("ids_for_app", ids);
				}

				gotoMap(extras);
			}

		}
	}

	/**
	 * Rows without a mapname are ignored. serverTitle is set before branching so GoToLevel can
	 * later find the amenity's ids.
	 */
	private class OnSearchClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {

			if (!isEnableItemClick)
				return;

			String shopX = "", shopY = "";
			HashMap<String, Object> listItem = searchAdapter
					.getList(position);
			if (!listItem.containsKey("mapname")) {
				return;
			}

			HashMap<String, String> articleParams = new HashMap<String, String>(
					2);
			articleParams.put("name", listItem.get("title").toString());
			articleParams.put("type", listItem.get("doc_type").toString());
			FlurryHelper.sendFlurryEvent("Terminal Map Search", articleParams);

			String title = listItem.get("title").toString();
			serverTitle=title;
			if (listItem.get("doc_type").equals("amenities")) {
				mapNameList = new ArrayList<String>();
				levelList = new ArrayList<HashMap<String, String>>();
				terminalMap = new HashMap<String, String>();
				terminals = new LinkedHashMap<String, List<HashMap<String, String>>>();

				// Builds the terminal-to-levels grouping for an amenity from route_destination. An
				// entry is kept when its map_item_id equals one of the result ids.
				ArrayList<String> listId = mapSearchResult.get(title);
				// Each matching entry must carry name and map_item_id, which setTerminalList
				// stores only when the JSON had them.
				if (route_destination != null) {
					for (HashMap<String, String> route_rs : route_destination) {
						if (route_rs.get("category").toString()
								.equalsIgnoreCase("amenities")
								&& listId.contains(route_rs.get("map_item_id")
										.toString())) {
							String id_for_app = route_rs.get("map_item_id")
									.toString();
							String mapName = route_rs.get("mapname").toString();
							String _x = route_rs.get("x").toString();
							String _y = route_rs.get("y").toString();

							// Coordinates are stored under both the mapname and the item id. A
							// later entry on the same mapname overwrites the earlier one.
							terminalMap.put(mapName, _x + "," + _y);
							terminalMap.put(id_for_app, _x + "," + _y);

							if(route_rs.get("name").toString().equalsIgnoreCase("Carpark") && id_for_app.contains("T1Carpark")){
								// Show T1 carparks under Terminal 1
								 mapName = mapName.replace(mapName.substring(0, 2), "T1");
								}
							// Only the first entry per mapname (after the carpark remap) becomes a
							// level row. terminalMap still records every entry.
							if (mapNameList.contains(mapName))
								continue;
							mapNameList.add(mapName);

							// The row is grouped under ShopHelper.getTerminal's key, and
							// display_terminal is written into the shared route_destination map
							// itself.
							String terminal = ShopHelper.getTerminal(mapName, 1);
							route_rs.put("display_terminal", mapName);
							addToMap(terminals, terminal, route_rs);
						}
					}

				}
				// terminals keeps insertion order. Its entries are then sorted by key so the
				// terminal list appears in key order.
				terminalList = new ArrayList<Entry<String, List<HashMap<String, String>>>>(
						terminals.entrySet());
				sortTerminalList(terminalList);
				terminalAdapter = new TerminalListAdapter(
						MapOverallViewFragment.this, terminalList, 1);
				listViewTerminal.setAdapter(terminalAdapter);
				listViewTerminal.setOnItemClickListener(new GoToLevel());
				isLevelShow = false;

				// The result list slides left out of view while the terminal list slides in from
				// the right, both over 500 ms. When the slide-out ends, the result list's adapter
				// is cleared and the list hidden.
				animation = new TranslateAnimation(0, -v.getWidth(), 0, 0);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						lstSearchList.setAdapter(null);
						lstSearchList.setVisibility(View.GONE);
					}
				});
				animation2 = new TranslateAnimation(v.getWidth(), 0, 0, 0);
				animation2.setDuration(500);
				animation2.setFillAfter(true);
				lstSearchList.startAnimation(animation);
				listViewTerminal.bringToFront();
				listViewTerminal.invalidate();
				listViewTerminal.setVisibility(View.VISIBLE);
				listViewTerminal.startAnimation(animation2);
				isShowTerminalList = true;

			} else {
				// Non-amenity rows open the map directly with a pin. A stored x or y equal to
				// "null" shows an error instead.
				if (listItem.containsKey("x")) {
					shopX = listItem.get("x").toString();
					shopY = listItem.get("y").toString();
				}
				if (listItem.get("x").equals("null")
						|| listItem.get("y").equals("null")) {
					Helpers.showSimpleDialogAlert(getActivity(),
							R.string.msgNoOutletPosition, R.string.error);
				} else {
					Bundle extras = new Bundle();
					HomeFragment.sShopDesc = listItem.containsKey("description") ? listItem
							.get("description").toString() : "";
					HomeFragment.sShopX = shopX;
					HomeFragment.sShopY = shopY;
					HomeFragment.sShopHours = listItem.get("hours").toString();
					HomeFragment.sShopType = listItem.get("category")
							.toString();

					String mapName = listItem.get("mapname").toString();
					String shopName = listItem.get("title").toString();

					// When the app is not in English, the Chinese title replaces the shop name if
					// the row has one.
					if (!LocalizationHelper.isEnglish()) {
						if (listItem.containsKey("title_zh")) {
							shopName = listItem.get("title_zh").toString();
						}
					}
					HomeFragment.sShopMapName = mapName;
					HomeFragment.sShopName = shopName;

					HomeFragment.sShopX = shopX;
					HomeFragment.sShopY = shopY;
					HomeFragment.sShopName = shopName;
					HomeFragment.sShopName_zh = shopName;
					HomeFragment.sShopMapName = mapName;
					extras.putString("mapName", mapName);
					extras.putString("shop_x", shopX);
					extras.putString("shop_y", shopY);
					extras.putString("from", "detail");
					extras.putString("shopName", shopName);
					// The level is everything after the two-character terminal prefix, for example
					// "T2L3a" gives "L3a".
					extras.putString("selLevel", mapName.substring(2));
					extras.putString("plotPin", "yes");
					// The document type becomes fromService, so gate, belt and row results take
					// the pin branches in gotoMap.
					extras.putString("fromService", listItem.get("doc_type")
							.toString());
					if (listItem.containsKey("id"))
						extras.putString("id", listItem.get("id").toString());
					if (listItem.containsKey("unit_no"))
						extras.putString("unit_no", listItem.get("unit_no")
								.toString());
					if (listItem.containsKey("id_for_app"))
						extras.putString("id_for_app",
								listItem.get("id_for_app").toString());

					gotoMap(extras);

				}
			}

		}
	}

	/**
	 * Each optional key is read in its own try, so a missing name or id skips only that field.
	 * map_item_id is taken from id_for_app first and then overwritten by map_item_id when both
	 * exist. A failure in the outer loop keeps the entries already added.
	 */
	private void setTerminalList(String strJson) {
		route_destination = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray innerJsonMapsArray = new JSONArray(
					strJson);
			for (int i = 0; i < innerJsonMapsArray.length(); i++) {
				HashMap<String, String> itemMap = new HashMap<String, String>();
				JSONObject innerJsonArrayMapsArray = innerJsonMapsArray
						.getJSONObject(i);
				itemMap.put("category", innerJsonArrayMapsArray.get("category")
						.toString());
				itemMap.put("mapname", innerJsonArrayMapsArray.get("mapname")
						.toString());
				itemMap.put("x", innerJsonArrayMapsArray.get("x").toString());
				itemMap.put("y", innerJsonArrayMapsArray.get("y").toString());

				try {
					itemMap.put("name", innerJsonArrayMapsArray.get("name")
							.toString());
				} catch (Exception e) {
				}
				try {
					itemMap.put("map_item_id", innerJsonArrayMapsArray.get("id_for_app")
							.toString());
				} catch (Exception e) {
				}
				try {
					itemMap.put("map_item_id", innerJsonArrayMapsArray.get("map_item_id")
							.toString());
				} catch (Exception e) {
				}
				route_destination.add(itemMap);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Sorts in place by key in natural string order and returns the same list.
	 */
	public List<Entry<String, List<HashMap<String, String>>>> sortTerminalList(
			List<Entry<String, List<HashMap<String, String>>>> list) {
		Collections.sort(
				list,
				new Comparator<Entry<String, List<HashMap<String, String>>>>() {
					public int compare(
							Entry<String, List<HashMap<String, String>>> ae,
							Entry<String, List<HashMap<String, String>>> be) {
						if (!ae.getKey().toString()
								.equals(be.getKey().toString()))
							return ae.getKey().toString()
									.compareTo(be.getKey().toString());
						else
							return 0;
					}
				});
		return list;
	}

	/**
	 * Appends value to the list stored under key, creating the list on first use, so the map acts
	 * as a multimap.
	 */
	public void addToMap(HashMap<String, List<HashMap<String, String>>> map,
			String key, HashMap<String, String> value) {
		// all values are lists
		if (!map.containsKey(key)) {
			// list does not exist, create it
			map.put(key, new ArrayList<HashMap<String, String>>());
		}
		map.get(key).add(value);
	}

	/**
	 * Sorts in place by mapname, case-sensitive, for example "T1B1" before "T1L1" before "T1L2".
	 */
	public ArrayList<HashMap<String, String>> sortLevelList(
			ArrayList<HashMap<String, String>> list) {
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> m1,
					HashMap<String, String> m2) {
				if (!m1.get("mapname").toString()
						.equals(m2.get("mapname").toString()))
					return m1.get("mapname").toString()
							.compareTo(m2.get("mapname").toString());
				else
					return 0;
			}
		});
		return list;
	}

	// new slide animation
	private void RemoveTerminalList(final View v, boolean isLeftRightAnimation) {
		animation = new TranslateAnimation(0, v.getWidth(), 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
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
		animation2 = new TranslateAnimation(v.getWidth(), 0, 0, 0);
		animation2.setDuration(500);
		animation2.setFillAfter(true);
		lstSearchList.startAnimation(animation);
		lstSearchList.startAnimation(animation2);
		v.setVisibility(View.GONE);
		listViewTerminal.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps seleCatPosition to a category name, with "any" for 0 and for any index outside 0 to 4.
	 * onTerminalFilterClicked uses the name to pick the adapter type.
	 */
	private String getSelectedCategory(int pos) {
		String selectedCategory = "any";
		switch (pos) {
		case 0:
			selectedCategory = "any";
			break;
		case 1:
			selectedCategory = "shops";
			break;
		case 2:
			selectedCategory = "dines";
			break;
		case 3:
			selectedCategory = "attractions";
			break;
		case 4:
			selectedCategory = "Airport";
			break;

		}
		return selectedCategory;
	}

	/**
	 * Maps seleTerminalPosition to a label, with "Terminal" for 0 and for any index outside 0 to
	 * 4. OnCategoryFilterClicked turns the label into a terminal code.
	 */
	private String getSelectedTerminal(int pos) {
		String selectedTerminal = "Terminal";
		switch (pos) {
		case 0:
			selectedTerminal = "Terminal";
			break;
		case 1:
			selectedTerminal = "terminal 1";
			break;
		case 2:
			selectedTerminal = "terminal 2";
			break;
		case 3:
			selectedTerminal = "terminal 3";
			break;
		case 4:
			selectedTerminal = "terminal 4";
			break;
		}
		return selectedTerminal;
	}

	/**
	 * Example: with seleCatPosition 2 the category is "dines", so the dialog opens as type 6.
	 * Choosing item 3 then filters the dine adapter with "T3:dine". Anything not matched falls to
	 * type 5, the all list.
	 */
	private class onTerminalFilterClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			String selectedCategory = getSelectedCategory(seleCatPosition);
			if (selectedCategory.equalsIgnoreCase("shops")) {
				displayDialogFilter(lblTerminal, 1, "terminal:type", "shop");
			} else if (selectedCategory.equalsIgnoreCase("dines")) {
				displayDialogFilter(lblTerminal, 6, "terminal:type", "dine");
			} else if (selectedCategory.equalsIgnoreCase("attractions")) {
				displayDialogFilter(lblTerminal, 3, "terminal:name", "all");
			} else if (selectedCategory.contains("Airport")) {
				displayDialogFilter(lblTerminal, 4, "terminal:name", "all");
			} else
				displayDialogFilter(lblTerminal, 5, "terminal:type", "any");
		}

	}

	/**
	 * Terminal positions 1 to 3 become T1 to T3, and every other position, including 4, becomes
	 * "all". The category dialog then filters the chosen list with that code as prefix.
	 */
	private class OnCategoryFilterClicked implements OnClickListener {
		@Override
		public void onClick(View v) {
			String selectedTerminal = getSelectedTerminal(seleTerminalPosition);
			if (selectedTerminal.toLowerCase().equalsIgnoreCase("Terminal"))
				selectedTerminal = "all";
			if (selectedTerminal.equalsIgnoreCase("terminal 1"))
				selectedTerminal = "T1";
			else if (selectedTerminal.equalsIgnoreCase("terminal 2"))
				selectedTerminal = "T2";
			else if (selectedTerminal.equalsIgnoreCase("terminal 3"))
				selectedTerminal = "T3";
			else
				selectedTerminal = "all";
			displayDialogFilter(lblCategory, 2, "terminal:type",
					selectedTerminal);
		}
	}

	/**
	 * Shown only when a service was picked without a usable terminal label. Positions 0 to 3 map
	 * to T1 to T4, and the service list is filtered under "caption:terminal" with
	 * stringForServices, for example "Belt:T2".
	 */
	private class OnTerminalChooseClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			if (!isEnableItemClick)
				return;

			switch (position) {
			case 0:
				lblTerminal.setText(local.getNameLocalized("Terminal 1"));

				listAttraction.setVisibility(View.GONE);
				listService.setVisibility(View.VISIBLE);
				listDine.setVisibility(View.GONE);
				listShop.setVisibility(View.GONE);
				listAll.setVisibility(View.GONE);
				lstChooseTerminal.setVisibility(View.GONE);
				isChooseServicesListVisible = false;
				lstChooseServices.setVisibility(View.GONE);
				adapterServiceList.getFilter("caption:terminal").filter(
						stringForServices + ":T1");
				break;
			case 1:
				lblTerminal.setText(local.getNameLocalized("Terminal 2"));
				listAttraction.setVisibility(View.GONE);
				listService.setVisibility(View.VISIBLE);
				listDine.setVisibility(View.GONE);
				listShop.setVisibility(View.GONE);
				listAll.setVisibility(View.GONE);
				lstChooseTerminal.setVisibility(View.GONE);
				isChooseServicesListVisible = false;
				lstChooseServices.setVisibility(View.GONE);
				adapterServiceList.getFilter("caption:terminal").filter(
						stringForServices + ":T2");
				break;
			case 2:
				lblTerminal.setText(local.getNameLocalized("Terminal 3"));
				listAttraction.setVisibility(View.GONE);
				listService.setVisibility(View.VISIBLE);
				listDine.setVisibility(View.GONE);
				listShop.setVisibility(View.GONE);
				listAll.setVisibility(View.GONE);
				lstChooseTerminal.setVisibility(View.GONE);
				isChooseServicesListVisible = false;
				lstChooseServices.setVisibility(View.GONE);
				adapterServiceList.getFilter("caption:terminal").filter(
						stringForServices + ":T3");
				break;
			case 3:
				lblTerminal.setText(local.getNameLocalized("Terminal 4"));
				listAttraction.setVisibility(View.GONE);
				listService.setVisibility(View.VISIBLE);
				listDine.setVisibility(View.GONE);
				listShop.setVisibility(View.GONE);
				listAll.setVisibility(View.GONE);
				lstChooseTerminal.setVisibility(View.GONE);
				isChooseServicesListVisible = false;
				lstChooseServices.setVisibility(View.GONE);
				adapterServiceList.getFilter("caption:terminal").filter(
						stringForServices + ":T4");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The terminal is read from the text of lblTerminal by testing for the digits 1, 2 and 3 in
	 * that order, so it depends on the localized label containing the digit. A label with none of
	 * them, such as the default or Terminal 4, shows the terminal chooser instead. The terminal
	 * field keeps its last value between clicks.
	 */
	private class OnChooseServiceClickListener implements OnItemClickListener {
		String strFilterValue = "";
		String terminal = "";

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long id) {
			if (!isEnableItemClick)
				return;

			boolean isTerminal4 = false;

			if (lblTerminal.getText().toString().contains("1")) {
				terminal = "T1";
				isTerminal4 = false;
			} else if (lblTerminal.getText().toString().contains("2")) {
				terminal = "T2";
				isTerminal4 = false;
			} else if (lblTerminal.getText().toString().contains("3")) {
				terminal = "T3";
				isTerminal4 = false;
			}

			else
				isTerminal4 = true;

			// stringForServices is set in every case, so if the terminal chooser is shown, its
			// later pick filters by this service.
			switch (position) {
			case 0:
				stringForServices = "Gate";
				if (isTerminal4) {

					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					isChooseServicesListVisible = false;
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
					isChooseServicesListVisible = false;
					lstChooseServices.setVisibility(View.GONE);
					// Example: label "Terminal 2" with position 0 filters the service list with
					// "Gate:T2".
					adapterServiceList.getFilter("caption:terminal").filter(
							strFilterValue + ":" + terminal);
				}
				break;
			case 1:
				stringForServices = "Checkin";
				if (isTerminal4) {

					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					isChooseServicesListVisible = false;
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
					isChooseServicesListVisible = false;
					lstChooseServices.setVisibility(View.GONE);
					adapterServiceList.getFilter("caption:terminal").filter(
							strFilterValue + ":" + terminal);

				}
				break;
			case 2:
				stringForServices = "Belt";
				if (isTerminal4) {
					listAttraction.setVisibility(View.GONE);
					listService.setVisibility(View.GONE);
					listDine.setVisibility(View.GONE);
					listShop.setVisibility(View.GONE);
					listAll.setVisibility(View.GONE);
					isChooseServicesListVisible = false;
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
					isChooseServicesListVisible = false;
					lstChooseServices.setVisibility(View.GONE);
					adapterServiceList.getFilter("caption:terminal").filter(
							strFilterValue + ":" + terminal);
				}
				break;
			}
		}

	}

}
