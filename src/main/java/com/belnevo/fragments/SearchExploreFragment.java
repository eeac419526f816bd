/*
 * Runs a search screen: each change to the search field sends a web search, and each response is
 * kept only if it matches the latest input, is filtered by the screen mode (explore, airport guide
 * or general), and is listed with title matches first. Tapping a result saves it as a recent
 * search, sends analytics events, and routes by its doc_type to another fragment, an in-app
 * browser, or a terminal, level or car park list built from the route destination file. The search
 * callback and the click handlers share state through instance fields such as searchList,
 * mapSearchResult, serverId and serverTitle. The static mode flags are set in onCreateView from
 * the arguments, and they decide both result filtering and recent-list filtering. onCreateView
 * parses the route destinations before building the widgets, and onResume attaches the text
 * watcher.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.adapters.RecentSearchListAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.RecentSearchHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.smartsearch.MetaItem;
import com.belnevo.smartsearch.SmartSearchAdapter;
import com.belnevo.smartsearch.TerminalListAdapter;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import timber.log.Timber;

/**
 * Handles clicks on the search result list through onItemClick. Its onTouch hides the keyboard on
 * the first tap made while the keyboard is showing.
 */
public class SearchExploreFragment extends RootFragment implements OnItemClickListener, OnTouchListener
{
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    //region Private fields
    private LinearLayout tabHost;
	/**
	 * Both fields point at the same inflated view once onCreateView has run; root is the one
	 * animated and focused.
	 */
	private View root, rootView;
	private EditText txtSearch;

	/**
	 * slide_up plays when the view is first inflated, and slide_down is set on root when the
	 * screen is left by back.
	 */
	private Animation slide_down, slide_up;
	private ListView listViewSearch;

	/**
	 * Levels of the terminal last chosen in the terminal list, shown as list type 2 and shown
	 * again when back steps out of the car park list.
	 */
	ArrayList<HashMap<String, String>> levelList;
	private Context context;
	/**
	 * Rows shown in the result list; a tapped position in the result list is used directly as an
	 * index into it.
	 */
	ArrayList<HashMap<String, Object>> searchList;
	private SmartSearchAdapter searchAdapter;
	private TerminalListAdapter terminalAdapter;
	private Animation animation,animation2;
	/**
	 * Maps a result title to the ids returned for it; amenity results that share a title are
	 * collected under one key.
	 */
	HashMap<String, ArrayList<String>> mapSearchResult;

	private String suggestString ="";

	private int limitRowCount = 0;
	private final int row3 = 3;
	private final int row5 = 5;

	private ListView listViewTerminal;
	private RecyclerView rvRecent;
    private ImageView btnCross;
    private TextView txtClearAll;
	/**
	 * currentTerminal is "T" plus the one-based row position in the terminal list, and
	 * currentLevel is the chosen mapname from its third character on.
	 */
	String currentTerminal, currentLevel;
	HashMap<String, String> terminalMap;
	HashMap<String, List<HashMap<String, String>>> terminals;
	/**
	 * Terminal groups as sorted entries; a tapped row position in list type 1 indexes into this
	 * list.
	 */
	List<Entry<String, List<HashMap<String, String>>>> terminalList;

    ArrayList<HashMap<String, String>> carparkNameList;

	/**
	 * Parsed route destinations, one map per JSON entry, with keys category, mapname, localRef,
	 * name, map_item_id and name_zh when present.
	 */
	ArrayList<HashMap<String, String>> route_destination;
	String str_route_destination;
	SharedPreferences pref;
	/**
	 * Set true when the field is emptied, so a response that arrives afterwards does not refill
	 * the result list.
	 */
	boolean isTextClear;
	/**
	 * serverId and serverTitle hold the id and title of the last tapped result; the local-file
	 * callbacks below pick their item by comparing against them.
	 */
	private String serverId, serverTitle, strSnippet;
	private RelativeLayout loadingBar;
	private RecentSearchHelper recentSearchHelper;
	ArrayList<HashMap<String, Object>> searchList1;
	ArrayList<String> mapNameList;
	HashMap<String, List<HashMap<String, String>>> carparks;
	private Handler handler = new Handler();
    /**
     * Static, so the mode set by one instance is seen by every instance of this class until
     * arguments set it again.
     */
    private static boolean isExploreSearch = false;
    private static SearchExploreFragment fragment;
    private static boolean isAirportGuideSearch = false;
    private Runnable workRunnable;
	/**
	 * Created again on each onCreateView with the current activity; local file contents are also
	 * fed through it by direct calls.
	 */
	WSListenerImpl impl;

	private ProgressDialog pDialog;
	private String fligtNo, todayStr;
	private String flow;
	private String shopDineId;
	private TextView tvNoResultFound;
	private LinearLayout layoutRecent;

	String inputText;
	/**
	 * isEnableItemClick is set by onTouch and hideKeyboard; iskeyboardShowing is kept by the focus
	 * listener, detectKeyboard and hideKeyboard and gates the back key.
	 */
	private boolean isEnableItemClick;
	private boolean iskeyboardShowing;

	/**
	 * These three flags decide what the key listener in onCreateView does on back while the
	 * terminal drill-down is shown.
	 */
	boolean isShowTerminalList = false;
	int type;
	boolean isLevelShow = false;
	boolean isCarparkShow = false;
	private final double checkDeviceInch = 5.5;
	private final String timeFormatURL = "T00:00:00+08:00";
	//endregion

	enum PeriodMode {
		/**
		 * Each constant carries an int from 0 to 2, returned by getNumVal.
		 */
		kYesterday( 0 ),
		kToday( 1 ),
		kTomorrow( 2 );

		private int numVal;

		PeriodMode( int numVal ) {
			this.numVal = numVal;
		}

		public int getNumVal() {
			return numVal;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Guards the one-time setup: when the view is created again, the same rootView is returned
	 * with its listeners reattached instead of being inflated again.
	 */
	private boolean mAlreadyLoaded = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle)
	{
		// Must exist before getRouteDestination runs below, because that method parses the file
		// through this listener.
		impl = new WSListenerImpl( getActivity() );
		if( !mAlreadyLoaded ) {
			mAlreadyLoaded = true;
			slide_up = AnimationUtils.loadAnimation(getActivity(),
					R.anim.detail_slide_up);
			rootView = inflater.inflate(R.layout.fragment_search_explore,
					container, false);

			// When the slide-up ends, an alert is shown if there is no connection, and tabHost is
			// hidden if it is set.
			slide_up.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// getActivity returns null once the fragment is detached; the catch keeps the
					// late animation callback from crashing in that case.
					try
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (!Helpers.checkConnection(getActivity()))
								{
									AlertDialog alertConnection = new AlertDialog.Builder(
											getActivity())
											.setTitle(R.string.app_name)
											.setMessage(
													R.string.alert_no_connection)
											.setPositiveButton(
													getString(R.string.ok_button),
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{

														}
													}).create();

									alertConnection.show();

									alertConnection.setCancelable(false);
									alertConnection
											.setCanceledOnTouchOutside(false);
								}

								if (tabHost != null)
									tabHost.setVisibility(View.GONE);
							}
						});
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			rootView.setAnimation(slide_up);
			root = rootView;
			context = getActivity().getApplicationContext();

			pref = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			// Fills route_destination before the widgets exist; the amenity drill-down in
			// onItemClick reads it later.
			getRouteDestination();
			addWidgets(rootView);
			// The "from" argument picks the mode and hint. Any other value leaves both static
			// flags and the hint unchanged, so they keep whatever a previous instance set.
			Bundle b = getArguments();
			if( b != null ) {
				String from = b.getString("from");
                if (from.equals("explore")) {
                    isExploreSearch = true;
                    isAirportGuideSearch = false;
                    txtSearch.setHint(R.string.hint_explore_search);
                }
                else if( from.equals("airportGuideSearch") ) {
                    isExploreSearch = false;
                    isAirportGuideSearch = true;
                    txtSearch.setHint( R.string.hint_search_services );
                }
                else if ( from.equals("smartsearch") ){
                    isExploreSearch = false;
                    isAirportGuideSearch = false;
                    txtSearch.setHint( R.string.hint_search );
                }
            }

            // Runs after the flags are set, because the recent list is filtered by mode.
            showRecentSearchList();
			rootView.setFocusableInTouchMode(true);
			// Any finger lift on the empty background hides the keyboard and consumes the event.
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if( event.getAction() == MotionEvent.ACTION_UP )
					{
						hideKeyboard();
						return true;
					}
					return false;
				}
			});
		}
		else {
			// Reused view: the watcher is removed here and attached again in onResume. A list that
			// had an adapter is rebuilt from searchList, so the previous results show again.
			if( rootView != null ) {
				rootView.setFocusableInTouchMode( true );
				rootView.requestFocus();

				txtSearch.removeTextChangedListener( searchTextWatcher );
				if( listViewSearch.getAdapter() != null )
				{
					searchAdapter = new SmartSearchAdapter( context, searchList );
					listViewSearch.setAdapter( searchAdapter );
					listViewSearch.setVisibility( View.VISIBLE );
				}
			}
		}

		// While the terminal list is shown, this consumes every key and steps back on each
		// non-down event: car park to level list, level list to terminal list, and terminal list
		// back to the results. Otherwise, a back key lift with no keyboard pops the back stack.
		if( rootView != null ) {
			rootView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Timber.d("SmartSearch", "back1");
					if( isShowTerminalList ) {
						if( event.getAction() != KeyEvent.ACTION_DOWN ) {
							if( isCarparkShow ) {
								terminalAdapter = new TerminalListAdapter( SearchExploreFragment.this,
										levelList, 2 );
								listViewTerminal.setAdapter( terminalAdapter );
								isCarparkShow = false;
							} else if( isLevelShow ) {
								terminalAdapter = new TerminalListAdapter( SearchExploreFragment.this,
										terminalList, 1 );
								listViewTerminal.setAdapter( terminalAdapter );
								isLevelShow = false;
							} else {
								Timber.d("RemoveTerminalList", "remove terminal list");
								RemoveTerminalList( listViewTerminal, false );
							}
						}
						return true;
					}
					if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && !iskeyboardShowing ) {
						root.setAnimation( slide_down );
						getFragmentManager().popBackStack();
						return true;
					}
					return false;
				}
			} );
		}

		// Focus on the search field marks the keyboard as showing, which keeps back from leaving
		// the screen.
		if( txtSearch != null )
			txtSearch.setOnFocusChangeListener( new OnFocusChanged() );

		RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.titleBar);

		// The top padding equals the status bar height, so the title bar sits below it.
		titleBar.setPadding(  0, Helpers.getStatusBarHeight( getActivity()), 0,0 ); //dynamically set the Status bar height

		return rootView;
	}

	/**
	 * Only gaining focus is handled; losing focus leaves iskeyboardShowing as it was.
	 */
	private class OnFocusChanged implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if( hasFocus ) {
				txtSearch.requestFocus();
				iskeyboardShowing = true;
			}
		}
	}

	/**
	 * Display categories that translateDocTypeToDisplayType derives from the doc_type string of a
	 * result; the routing in onItemClick branches on them.
	 */
	public enum SEARCH_DISPLAY_TYPE {
		SearchDisplayTypeGeneral,
		SearchDisplayTypeFlightDep,
		SearchDisplayTypeFlightArr,
		SearchDisplayTypeShop,
		SearchDisplayTypeDine,
		SearchDisplayTypeShopOffer,
		SearchDisplayTypeDineOffer,
		SearchDisplayTypeAmenities,
		SearchDisplayTypeCity,
		SearchDisplayTypeAirline,
		SearchDisplayTypeHighlight,
		SearchDisplayTypeAirportInfo,
		SearchDisplayTypeAttraction,
		SearchDisplayTypeAirportServices,
		SearchDisplayTypeServices,
		SearchDisplayTypeItineraries,
		SearchDisplayTypeTravel,
		SearchDisplayTypeRetail,
		SearchDisplayTypeGettingAround
	}

	/**
	 * Sorts the given list in place by key string and returns the same list. The comparison is
	 * lexicographic, so the key "T10" sorts before "T2". Equal keys compare as 0, exactly as
	 * compareTo alone would.
	 */
	public List<Entry<String, List<HashMap<String,String>>>> sortTerminalList(List<Entry<String, List<HashMap<String,String>>>> mapList){
		Collections.sort(mapList, new Comparator<Entry<String, List<HashMap<String,String>>>>() {
			public int compare(Entry<String, List<HashMap<String,String>>> map1, Entry<String, List<HashMap<String,String>>> map2) {
				if(!map1.getKey().toString().equals(  map2.getKey().toString() ))
					return map1.getKey().toString().compareTo(map2.getKey().toString());
				else
					return 0;
			}
		});
		return mapList;
	}

	/**
	 * Sorts in place by the "mapname" value; a map without mapname makes the comparator throw a
	 * NullPointerException.
	 */
	public ArrayList<HashMap<String,String>> sortLevelList(ArrayList<HashMap<String,String>> mapList){
		Collections.sort(mapList, new Comparator<HashMap<String,String>>() {
			public int compare(HashMap<String,String> map1, HashMap<String,String> map2) {
				if(!map1.get("mapname").toString().equals(  map2.get("mapname").toString() ))
					return  map1.get("mapname").toString().compareTo(map2.get("mapname").toString());
				else
					return 0;
			}
		});
		return mapList;
	}

    /**
     * Same ordering as sortLevelList, written without the equality shortcut.
     */
    public ArrayList<HashMap<String,String>> sortCarparkList(ArrayList<HashMap<String,String>> mapList){
        Collections.sort(mapList, new Comparator<HashMap<String,String>>() {
            public int compare(HashMap<String,String> map1, HashMap<String,String> map2) {
                    return  map1.get("mapname").toString().compareTo(map2.get("mapname").toString());
            }
        });
        return mapList;
    }

	//region Initialize
	private void addWidgets(View rootView)
	{
		// Binds the views, installs the terminal-list and cross-button handlers, prepares the
		// progress dialog, and schedules the keyboard to open. It runs once, on the first
		// onCreateView.
		layoutRecent = (LinearLayout)rootView.findViewById( R.id.layoutRecent );
		rvRecent = (RecyclerView)rootView.findViewById( R.id.rvRecent );
        tvNoResultFound = (TextView) rootView.findViewById( R.id.tvNoResultFound );
        txtClearAll = (TextView) rootView.findViewById( R.id.txtClearAll );
		tvNoResultFound.setVisibility( View.GONE );

        slide_down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.detail_slide_down);

		// The toolbar gets the localized "SEARCH" title and a white theme color.
		String cancelTitle = local.getNameLocalized( "SEARCH" );
		int themeColor = ContextCompat.getColor( getContext(), R.color.white );

		setCustomToolbar( rootView, cancelTitle, themeColor );

		txtSearch = (EditText) rootView.findViewById(R.id.txtSmartSearch);

		listViewSearch = (ListView) rootView.findViewById(R.id.lstSmartsearch);
		listViewSearch.setOnItemClickListener( this );

		listViewTerminal = (ListView)rootView.findViewById(R.id.lstTerminal);
		listViewTerminal.setClickable( true );
		// The adapter type picks the step: 1 is terminals, 2 is levels of one terminal, and 3 is
		// car parks; types 2 and 3 open the map fragment.
		listViewTerminal.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// type is a field, so it keeps its last value when the list has no adapter.
				if( listViewTerminal.getAdapter() != null ) {
					type = ( (TerminalListAdapter) listViewTerminal.getAdapter()).getType();
				}
				if( type == 1 ) {
					// Derived from the row position rather than the entry key: row 0 gives "T1",
					// and row 2 gives "T3".
					currentTerminal = "T" + String.valueOf( position+1 );
					// The values were created by addToMap as ArrayLists, so this cast holds.
					levelList = (ArrayList<HashMap<String, String>>) terminalList.get( position ).getValue();
					sortLevelList(levelList);
					terminalAdapter = new TerminalListAdapter( SearchExploreFragment.this,
							levelList, 2 );
					listViewTerminal.setAdapter( terminalAdapter );
                    isLevelShow = true;
				}else if(type == 2){
					// currentLevel starts at the third character. For a mapName of "T2L1A",
					// currentLevel is "L1A" and selLevel is "L1", and a mapname shorter than four
					// characters makes substring throw.
					HashMap<String, String> selectObj = levelList.get( position );
					String mapName = selectObj.get( "mapname" ).toString();
					currentLevel = mapName.substring( 2 );
					isLevelShow = true;
                    String all_map_item_id = "";
					// Gathers every id of the tapped title that contains this mapName, joined with
					// a trailing comma: ids "a" and "b" give "a,b,".
					for( String map_item_id : mapSearchResult.get( serverTitle ) ) {
						if( map_item_id.contains( mapName ))
						{
							all_map_item_id+=map_item_id+",";
						}
					}
					String selLevel = mapName.substring( 2, 4 );

					Bundle bundle = new Bundle();
					bundle.putString( "mapName", mapName );
					bundle.putString( "selLevel", selLevel );
					bundle.putString( "plotPin", "yes" );
					bundle.putString( "setSearchText", "yes" );
					bundle.putString( "fromService", "amenities" );
					bundle.putString( "map_item_id", all_map_item_id );
					bundle.putString( "name", selectObj.get( "name" ) );
					bundle.putBoolean( "smart_search", true );
					bundle.putString( "id_for_map", all_map_item_id );
					// split drops the trailing empty string, so "a,b," becomes {"a", "b"}. When
					// nothing matched, ids_for_app is not put at all.
					if( all_map_item_id.length() > 0 )
						bundle.putStringArray( "ids_for_app", all_map_item_id.split( "," ) );
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					LanleTorFragment lanleTorFragment = LanleTorFragment.newBundleInstance( bundle );

					fragmentTransaction.replace( R.id.frameLayout, lanleTorFragment );
					fragmentTransaction.addToBackStack( null );
					fragmentTransaction.commit();
				}else if( type == 3 ) {
                    // Car park rows come from carparkNameList, which holds the same maps as
                    // route_destination.
                    HashMap<String, String> selectObj = carparkNameList.get( position );
                    String mapName = selectObj.get( "mapname" ).toString();

                    // Reverses the mapname adjustments setTerminalList made for these same name
                    // patterns: it replaces T1 with T2, or deletes the A or B characters.
                    if( selectObj.get( "name" ).contains( "T1 Car" ) )
                        mapName = mapName.replace( "T1", "T2" );
                    else if( selectObj.get( "name" ).contains( "3A" ) || selectObj.get( "name" ).contains( "4A" ) )
                        mapName = mapName.replace( "A", "" );
                    else if( selectObj.get( "name" ).contains( "3B" ) || selectObj.get( "name" ).contains( "4B" ) )
                        mapName = mapName.replace( "B", "" );

                    // Unlike the level branch, the level here is everything from the third
                    // character on.
                    String selLevel = mapName.substring( 2 );

                    Bundle bundle = new Bundle();
                    bundle.putString( "mapName", mapName );
                    bundle.putString( "selLevel", selLevel );
                    bundle.putString( "plotPin", "yes" );
                    bundle.putString( "setSearchText", "yes" );
                    bundle.putString( "fromService", "amenities" );
                    bundle.putString( "map_item_id", selectObj.get( "map_item_id" ) );
                    bundle.putString( "name", selectObj.get( "name" ) );
                    bundle.putBoolean( "smart_search", true );
                    bundle.putString( "id_for_app", selectObj.get( "localRef" ) );

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    LanleTorFragment lanleTorFragment = LanleTorFragment.newBundleInstance( bundle );

                    fragmentTransaction.replace( R.id.frameLayout, lanleTorFragment );
                    fragmentTransaction.addToBackStack( null );
                    fragmentTransaction.commit();
                }
			}
		});

		// The drill-down list starts hidden; onItemClick reveals it for amenity results.
		listViewTerminal.setVisibility( View.GONE );
		isShowTerminalList = false;

		loadingBar = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
		loadingBar.setVisibility(View.GONE);

		// Shown while shop, dine, highlight, attraction or service items are looked up in their
		// local files; the matching callbacks dismiss it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getString(R.string.loading));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

        btnCross = (ImageView) rootView.findViewById(R.id.btnCross);
        // Shows the recent list and clears non-empty text; clearing fires the watcher with empty
        // text, which resets the rest of the screen.
        btnCross.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRecentSearchList();
                if (txtSearch != null) {
                    if (!txtSearch.getText().toString()
                            .equalsIgnoreCase("")) {
                        txtSearch.setText("");

                        if (listViewSearch != null) {
                            try {
                                listViewSearch.setAdapter(null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        btnCross.setVisibility(View.GONE);

		// Lets a tap on the list hide an open keyboard; onTouch returns false, so the click still
		// reaches onItemClick.
		listViewSearch.setOnTouchListener(this);
		isEnableItemClick = true;

		// Waits 350 ms for the view to be laid out before opening the keyboard and installing the
		// keyboard detector; showKeyboard adds another 8 ms.
		new android.os.Handler().postDelayed(
				() -> {
					showKeyboard();
					detectKeyboard( rootView );
					},
				350L);

		inputText = "";
	}

	/**
	 * Records input as inputText and tags the request "SmartSearch#" plus input.
	 * onSmartSearchReceived compares the tag with inputText to drop the reply of any earlier
	 * query. The watcher passes already-trimmed text, so the tag and the sent string agree.
	 */
	private void requestSearch(String input)
	{
		layoutRecent.setVisibility( View.GONE );
		inputText = input;
		loadingBar.setVisibility(View.VISIBLE);
		// The tag must be built from the same text stored in inputText, or every response is
		// discarded as stale.
		new WSHelper("SmartSearch#"+input).getSearchResultFromSearchString(impl, input.trim(),"");

		String fl_name = "";
        // The analytics event name depends on the mode, with airport guide checked first.
        if( isAirportGuideSearch )
            fl_name = "Airport_Guide_Search";
		else if( isExploreSearch )
            fl_name = "Explore_Search";
		else
            fl_name = "Home_Search";

        HashMap<String,String> map = new HashMap<>();
        map.put("keyword", inputText );
        FlurryHelper.sendFlurryEvent( fl_name, map );
        Timber.d(fl_name, map.toString() );
	}

    /**
     * Posts the request so it runs after the current message; focus is given to root before
     * showSoftInput, which needs a focused view.
     */
    public void showKeyboard()
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    root.requestFocus();
                    imm.showSoftInput(root, 0);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, 8);
    }

	/**
	 * Does nothing, including leaving the flags unchanged, when no view in the activity has focus.
	 */
	public void hideKeyboard() {
		if( getActivity().getCurrentFocus() != null ) {
			InputMethodManager inputManager = (InputMethodManager)
					getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
			inputManager.hideSoftInputFromWindow( getActivity().getCurrentFocus().getWindowToken(),
					0 );
			iskeyboardShowing = false;
			isEnableItemClick = true;
		}
	}

	/**
	 * Lowercases first, so "FlightDataDep" and "flightdatadep" map alike; every unknown type
	 * becomes General, so the result is never null.
	 */
	private SEARCH_DISPLAY_TYPE translateDocTypeToDisplayType(String docType) {
		String key_type = docType.toLowerCase();
		SEARCH_DISPLAY_TYPE display_type = null;
		if (key_type.equals("flightdatadep")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightDep;
		} else if (key_type.equals("flightdataarr")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightArr;
		} else if (key_type.equals("shop")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeShop;
		} else if (key_type.equals("dine")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeDine;
		} else if (key_type.equals("shop_offer")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeShopOffer;
		} else if (key_type.equals("dine_offer")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeDineOffer;
		} else if (key_type.equals("amenities")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities;
		} else if (key_type.equals("city")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeCity;
		} else if (key_type.equals("airlines")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirline;
		} else if (key_type.equals("event") || key_type.equals("events")) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeHighlight;
		}else if( key_type.equals("airport_info") )
        {
            display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo;
        }else if( key_type.equals("attraction") )
        {
            display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeAttraction;
        }else if( key_type.equals("belt") || key_type.equals("gate") || key_type.equals("row") )
        {
            display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices;
        }else if( key_type.equals("services") )
        {
            display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices;
        }else if( key_type.equals("itineraries") ) {
            display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeItineraries;
        }
		else if( key_type.equals("travel_deal") ) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeTravel;
		}
		else if( key_type.equals("retail_promo") ) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeRetail;
		}
		else if( key_type.equals("getting_around") ) {
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeGettingAround;
		}
		else {
			// Also covers transfer, airline_lounge and citytrain, which onItemClick handles in its
			// last branch.
			display_type = SEARCH_DISPLAY_TYPE.SearchDisplayTypeGeneral;
		}
		return display_type;
	}

	/**
	 * Routes a tapped result. It first saves the row as a recent search, which also adds
	 * suggestion, date and order keys to the row map. It then sends analytics events and branches
	 * on the display type derived from doc_type.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		HashMap<String, Object> map = searchList.get(position);
        updateRecentSearch(map);
        String docType = map.get("doc_type").toString();

		// Kept in fields because the local-file callbacks and helpers below find their item by
		// these values.
		serverId = map.get("id").toString();
		serverTitle = map.get("title").toString();

        SEARCH_DISPLAY_TYPE searchType = translateDocTypeToDisplayType(docType);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put( "type", docType );
        map2.put( "item_id", serverId );
        map2.put( "name", serverTitle );

		if (isAirportGuideSearch) {
			FlurryHelper.sendFlurryEvent("Airport_Guide_Result_Opened", map2);
		}else if (isExploreSearch) {
			FlurryHelper.sendFlurryEvent("Explore_Result_Opened", map2);
		} else {
			FlurryHelper.sendFlurryEvent("Home_Result_Opened", map2);
		}
        Timber.d( "Home_Result_Opened", map2.toString() );

        AdobeHelper.ClickSearchResult( serverTitle, docType );

        HashMap<String,Object> map1 = new HashMap<>();
        map1.put( "s.evar9", docType );
        map1.put( "s.prop9", docType );
        Analytics.trackAction("s.event22",map1 );

		PeriodMode dayMode = PeriodMode.kToday;
		// Flights open SearchFragment keyed by doc_type and id; a doc_type of "city" with id "42"
		// would give "city_42".
		if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightArr
				|| searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeFlightDep)
		{
				Bundle data = new Bundle();
				data.putString("from", "SmartSearch");
				data.putString("searchString", serverTitle);
				data.putString("id", docType + "_" + serverId );
				Timber.d("Mira", "search : " + serverTitle + " id : " + serverId);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				SearchFragment serFrg = new SearchFragment();
				serFrg.setArguments(data);

				fragmentTransaction.replace(R.id.frameLayout, serFrg);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				fragmentTransaction.commit();
		} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeShop) {
			pDialog.show();
			shopDineId = serverId;
			String shop = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
			impl.onShopListReceived( shop );
		} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeDine) {
			pDialog.show();
			shopDineId = serverId;
			String dine = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
			impl.onFoodReceived( dine );
		} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeShopOffer) {
			String promotion = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
			onPromotionItemClick( promotion, "shop" );
		} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeDineOffer) {
			String promotion = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
			onPromotionItemClick( promotion, "dine" );
		} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities) {

			// Built fresh for each tap, so a second amenity result does not mix with the first.
			mapNameList = new ArrayList<>();
			levelList= new ArrayList<>();
			terminalMap = new HashMap<String,String>();
			terminals = new LinkedHashMap<String, List<HashMap<String,String>>>();
            carparkNameList = new ArrayList<>();

			// Ids collected for the tapped title; an amenity title that appeared several times
			// holds all of its ids.
			ArrayList<String> map_item_id = mapSearchResult.get(serverTitle);
			if( route_destination != null ){
                Timber.d("Mira : all_map_item_id = "+map_item_id);
				// Only entries with category "amenities" are used. Car park names go to
				// carparkNameList when localRef contains "carpark" in any case, whatever the
				// result ids are. Other entries are kept only when their map_item_id is among the
				// result ids.
				for( HashMap<String, String> destination : route_destination ){
					if( !destination.get( "category" ).equalsIgnoreCase( "amenities" ) )
						continue;

					if( destination.get( "name" ).contains( "Car Park" ) || destination.get( "name" ).contains( "Car park" ))
                    {
                        //for Car Park Item
                        if( destination.get( "localRef" ).toLowerCase().contains( "carpark" ) )
                            carparkNameList.add( destination );
                    }
					else {
                        // Only a destination whose id equals one of the result ids is kept.
                        if( !map_item_id.contains( destination.get( "map_item_id" ) ) )
                            continue;

                        Timber.d("Mira : map_item_id = "+destination.get( "map_item_id" ));
						String mapName = destination.get( "mapname" );
                        // Keeps the first destination per mapname, so each level appears once.
                        if( mapNameList.contains( mapName ) )
                            continue;
						mapNameList.add( mapName );
						// Written into the shared route_destination map itself, so the key stays
						// there for later taps.
						destination.put("display_terminal", mapName);
						// Destinations are grouped under the terminal key that ShopHelper derives
						// from the mapname.
						String terminal = ShopHelper.getTerminal( mapName, 1 );
						addToMap(terminals, terminal, destination);
					}
				}
			}

            // A title containing "Carpark" shows the car park list (type 3); any other title shows
            // terminals (type 1).
            if( map.get( "title" ).toString().contains( "Carpark" ) ) {
                //Carpark List
                sortCarparkList( carparkNameList );
                terminalAdapter = new TerminalListAdapter( SearchExploreFragment.this,
                        carparkNameList, 3 );
                listViewTerminal.setAdapter( terminalAdapter );
                isLevelShow = false;
            }
            else {
                terminalList = new ArrayList<Entry<String, List<HashMap<String, String>>>>(terminals.entrySet());
                sortTerminalList(terminalList);
				terminalAdapter = new TerminalListAdapter( SearchExploreFragment.this,
						terminalList, 1 );
				listViewTerminal.setAdapter( terminalAdapter );
				isLevelShow = false;
            }

            // The tapped row's width sets the distance: the results slide left out of view while
            // the terminal list slides in from the right over 500 ms.
            animation = new TranslateAnimation (0 , -v.getWidth(), 0, 0);
			animation.setDuration( 500 );
			animation.setFillAfter( true );
			animation.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The results are removed only after the slide ends, so they stay visible
					// during it.
					listViewSearch.setAdapter( null );
					listViewSearch.setVisibility( View.GONE );
					isShowTerminalList = true;
				}
			});


			animation2 = new TranslateAnimation (v.getWidth(), 0, 0, 0);
			animation2.setDuration( 500 );
			animation2.setFillAfter( true );

			listViewSearch.startAnimation( animation );
			listViewTerminal.setVisibility( View.VISIBLE );
			listViewTerminal.startAnimation( animation2 );
			// Set immediately as well, so back works during the 500 ms slide.
			isShowTerminalList = true;

		} else
				if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeCity || searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirline)
				{
					// City and airline results take the same route as flights.
					Bundle data = new Bundle();
					data.putString("from", "SmartSearch");
					data.putString("searchString", serverTitle);
					data.putString("id", docType + "_" + serverId );
					Timber.d("Mira", "search : " + serverTitle + " id : " + serverId);
					android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					SearchFragment serFrg = new SearchFragment();
					serFrg.setArguments(data);

					fragmentTransaction.replace(R.id.frameLayout, serFrg);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
					fragmentTransaction.commit();
				}
				else
					if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeHighlight)
					{
						// Opens the link of each highlight whose name equals the tapped id.
						pDialog.show();
						String promotions = FileReadWriteHelper.readAutoUpdateFile("highlight.json");
						impl.onPromotionsReceived( promotions );
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo) {

						// For airport info results the id itself is the page URL.
						String url = serverId;
						String title = serverTitle;
						Fragment nextFragment = new TemplateWebViewFragment();
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("url", url);
						nextFragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.frameLayout, nextFragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAttraction) {
						// GotoAttractionOrServices dismisses the dialog; with an empty or missing
						// file it is not called.
						pDialog.show();
						Secure.getString(getActivity().getContentResolver(),
								Secure.ANDROID_ID);

						String attraction = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
						if (attraction != null && !attraction.equals(""))
							GotoAttractionOrServices(attraction, "attraction");
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices) {
						// The result keyword is passed as the map name, and the exact doc_type
						// string picks the pin instance.
						String mapName = map.get("keyword").toString();
						strSnippet = map.get( "snippet" ).toString();

						if( docType.equals( "belt" ) ) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							LanleTorFragment lanleTorFragment = LanleTorFragment.newBeltGatePinInstance( mapName, docType, map.get( "id" )
									.toString() );

							fragmentTransaction.replace( R.id.frameLayout, lanleTorFragment );
							fragmentTransaction.addToBackStack( null );
							fragmentTransaction.commit();
						}
						else
							if( docType.equals( "row" ) ) {
								FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
								LanleTorFragment lanleTorFragment = LanleTorFragment.newCheckinRowPinInstance( mapName, map.get( "id" )
										.toString() );

								fragmentTransaction.replace( R.id.frameLayout, lanleTorFragment );
								fragmentTransaction.addToBackStack( null );
								fragmentTransaction.commit();
							} else
								if( docType.equals( "gate" ) ) {
									FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
									LanleTorFragment lanleTorFragment = LanleTorFragment.newGatePinInstance( mapName, map.get( "id" )
											.toString() );

									fragmentTransaction.replace( R.id.frameLayout, lanleTorFragment );
									fragmentTransaction.addToBackStack( null );
									fragmentTransaction.commit();
								}
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices) {
						pDialog.show();
						Secure.getString(getActivity().getContentResolver(),
								Secure.ANDROID_ID);
						String attraction = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
						if (attraction != null && !attraction.equals(""))
							GotoAttractionOrServices(attraction, "services");
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeItineraries) {
						// Passes the file to the listener, which parses each itinerary and its
						// details.
						String itenaries = FileReadWriteHelper.readAutoUpdateFile("itineraries.json");
						if (itenaries != null && !itenaries.equals(""))
							impl.onItineraryReceived( itenaries );

					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeTravel) {
						// Travel deals and retail promotions open the link of the entry whose
						// title equals the tapped id.
						String got_to_url = FileReadWriteHelper.readAutoUpdateFile("travel_deal.json");
						try {
							JSONArray arrayLists = new JSONArray( got_to_url );
							toTravelOrRetailDetail( arrayLists );
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeRetail) {
						String got_to_url = FileReadWriteHelper.readAutoUpdateFile("retail.json");
						try {
							JSONArray arrayLists = new JSONArray( got_to_url );
							toTravelOrRetailDetail( arrayLists );
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if( searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeGettingAround ) {
						// Always opens the same terminal view; the back stack entry is named after
						// the fragment class.
						LanleTorFragment mapFragment = LanleTorFragment.newTerminalInstance( "Terminal 2" );
						getFragmentManager().beginTransaction().replace( R.id.frameLayout, mapFragment )
								.addToBackStack( mapFragment.getClass().getName() )
								.commit();
					} else if( searchType == SEARCH_DISPLAY_TYPE.SearchDisplayTypeGeneral
							&& map.containsKey("doc_type") && (map.get( "doc_type").equals( "transfer") || map.get( "doc_type").equals( "airline_lounge")
							|| map.get( "doc_type").equals( "citytrain")) ) {

		// Reached only for General results whose doc_type is transfer, airline_lounge or
		// citytrain; every other General result does nothing.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(map.get("id").toString());

		fragmentTransaction.replace(R.id.frameLayout, lanleTorFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
					}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press matters: with the keyboard up, it is hidden and item clicks are marked
		// disabled; otherwise they are enabled.
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			if( iskeyboardShowing ) {
				hideKeyboard();
				isEnableItemClick = false;
			}
			else
				isEnableItemClick = true;
		}
		// Returning false leaves scrolling and item clicks to the list.
		return false;
	}

	/**
	 * Treats a gap above 100 px between the root view height and the visible frame as an open
	 * keyboard. A root of 1920 px with a visible frame from 0 to 1100 gives 820, so the keyboard
	 * counts as showing and focus goes to the search field. The listener fires on every layout
	 * pass.
	 */
	private void detectKeyboard(View view){
        final View activityRootView = view.findViewById( R.id.layoutSmartSearch );

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRootView.getRootView()
                    .getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    Timber.d( "detectKB", "Keyboard showing ###" );
                   iskeyboardShowing = true;
                   root.clearFocus();
                   txtSearch.requestFocus();
                }
                else{
                   Timber.d( "detectKB", "Keyboard not show ###..." );
                    iskeyboardShowing = false;
                    root.clearFocus();
                    root.requestFocus();
                }
            }
        });
    }

	/**
	 * Appends value to the list under key, creating the list on first use; two values under "T1"
	 * end up in one list, in the order added.
	 */
	public void addToMap(HashMap<String, List<HashMap<String,String>>> map, String key, HashMap<String, String> value) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<HashMap<String, String>>());
		}

		List<HashMap<String, String>> listForKey = map.get(key);

		listForKey.add(value);
	}

	/**
	 * Reads the local route destination file and parses it through the listener, which skips a
	 * null or empty string.
	 */
	private void getRouteDestination()
	{
		str_route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
		impl.onRouteDestinationsReceived(str_route_destination);
	}

	/**
	 * Turns the JSON array into route_destination. category, mapname and name are read with get,
	 * so a missing one throws JSONException. That ends parsing at the outer catch, which keeps
	 * only the entries already added.
	 */
	private void setTerminalList( String string )
	{
		route_destination = new ArrayList<>();
		try
		{
			JSONArray arrayLists = new JSONArray( string );
			HashMap<String, String> map;

			for (int i = 0; i < arrayLists.length(); i++) {
				map = new HashMap<>();
				JSONObject jsonObj = arrayLists.getJSONObject(i);

				// Car park mapnames are changed so each car park gets its own value: names with
				// "T1 Car" swap T2 for T1, names with 3A or 4A get "A" appended, and names with 3B
				// or 4B get "B" appended. The T1 check comes first.
				map.put("category", jsonObj.get("category").toString());

				if( jsonObj.get("name").toString().contains( "T1 Car" ) )
					map.put("mapname", jsonObj.get("mapname").toString().replace( "T2", "T1" ));
				else
					if( jsonObj.get("name").toString().contains( "3A" ) || jsonObj.get("name").toString().contains( "4A" ) )
						map.put("mapname", jsonObj.get("mapname").toString()+"A");
					else
						if( jsonObj.get("name").toString().contains( "3B" ) || jsonObj.get("name").toString().contains( "4B" ) )
							map.put("mapname", jsonObj.get("mapname").toString()+"B");
						else
							map.put("mapname", jsonObj.get("mapname").toString());

				// Optional fields: each missing one is skipped without stopping the entry.
				try{
					map.put("localRef", jsonObj.get("localRef").toString());
				}catch (Exception e){
				}
				try{
					map.put("name", jsonObj.get("name").toString());
				}catch (Exception e){
				}
				// id_for_app is stored first, and a present map_item_id then replaces it under the
				// same key.
				try{
					map.put("map_item_id", jsonObj.get("id_for_app").toString());
				}catch (Exception e){
				}
				try{
					map.put("map_item_id", jsonObj.get("map_item_id").toString());
				}catch (Exception e){
				}
				try{
					map.put("name_zh", jsonObj.get("name_zh").toString());
				}catch (Exception e){
				}

				route_destination.add(map);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Removed first, so the watcher stays registered once however often the fragment resumes.
		txtSearch.removeTextChangedListener( searchTextWatcher );
		txtSearch.addTextChangedListener( searchTextWatcher );

		// The host menu is hidden on resume, whichever of these two activities holds the fragment.
		if( getActivity() instanceof HomeActivity )
		   ( (HomeActivity) getActivity() ).hideMainMenu();
		if( getActivity() instanceof MyProfileActivity )
			( (MyProfileActivity) getActivity() ).hideMainMenu();
	}

	/**
	 * Reverses the drill-down in 100 ms: the terminal list slides out to the right and the results
	 * slide back in. With isSearchUpdate false, the old results are put back from searchList; with
	 * true, the adapter is left to the search that is running.
	 */
	private void RemoveTerminalList( final View view, final boolean isSearchUpdate )
	{
		animation = new TranslateAnimation(0 , view.getWidth() , 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			 	// Cleared when the slide starts, so back stops stepping through the drill-down at
			 	// once.
			 	isShowTerminalList = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
                // Visibility swaps only at the end, so both lists are drawn while they slide.
                listViewSearch.setVisibility( View.VISIBLE );
                listViewTerminal.setVisibility( View.GONE );
            }
		});

		animation2 = new TranslateAnimation (view.getWidth(), 0, 0, 0);
		animation2.setDuration( 100 );
		animation2.setFillAfter(true);

		listViewTerminal.startAnimation( animation );
		listViewSearch.startAnimation( animation2 );

		if( !isSearchUpdate )
			listViewSearch.setAdapter( new SmartSearchAdapter( context, searchList ) );
	}

	/**
	 * Drives the search from the field: the cross button follows the text length, and each edit
	 * with text starts a search, while emptying the field resets the screen.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				btnCross.setVisibility(View.VISIBLE);
			} else {
				btnCross.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(final Editable s) {

			// Copied to a String now, because s is the live Editable and may change before the
			// posted work runs.
			final String inputString = "" + s.toString();

			Timber.d("AfterTextChanged", "called >> " + s.toString().length());
			if (inputString.length() > 0) {
				try {
					final HashMap<String, String> map = new HashMap<>();
					// An analytics event is sent for every edit, not only for finished queries.
					map.put("queryData", inputString);
					FlurryHelper.sendFlurryEvent("Smart Search", map);

					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isTextClear = false;
								// Whitespace-only text trims to "" and is still sent; inputText is
								// then empty, so the delayed tracking below skips it.
								requestSearch(inputString.trim());

								// len is taken now, while s stays live. Typing "abc" gives len 3,
								// and one more letter within 1.5 s makes s.length() 4, so the
								// check fails.
								int len = s.length();
								final Handler handler = new Handler();
								// track the result only once the text has stayed unchanged for the delay
								handler.postDelayed(() -> {
									// Tracking also needs a connection;
									// checkConnectionAndShowAlert is only called when the first
									// two conditions hold.
									if( len == s.length() && inputText.trim().length() != 0 && Helpers.checkConnectionAndShowAlert(getActivity()) )
									{
										String str_fl= "";
										if( isAirportGuideSearch )
                                            str_fl = "Airport_Guide_Search";
										else if( isExploreSearch )
                                            str_fl = "Explore_Search";
										else
                                            str_fl = "Home_Search";

										// The count sent is the size of searchList when the check
										// runs, or an empty string before any response has
										// arrived.
										if( searchList != null )
											AdobeHelper.TrackSearchResultAA( str_fl, inputText, "" , ""+searchList.size() );
										else
											AdobeHelper.TrackSearchResultAA( str_fl, inputText, "" , "" );
                                    }
								}, 1500 );
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An open drill-down slides away, and the adapter is left for the new results.
					if( listViewTerminal.isShown() ) {
						RemoveTerminalList( listViewTerminal, true );
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Emptying the field shows the recent list and clears inputText. A reply tagged with
			// an older query then fails the tag check, and isTextClear guards the same case.
			if (s.toString().length() == 0) {

				showRecentSearchList();

                inputText = "";
				if (loadingBar.getVisibility() == View.VISIBLE)
					loadingBar.setVisibility(View.GONE);

				if (listViewSearch != null) {
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listViewSearch.setAdapter(null);
								isTextClear = true;
								tvNoResultFound.setVisibility( View.GONE );
								if( listViewTerminal.isShown() ) {
									RemoveTerminalList( listViewTerminal, true );
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};
//endregion

	//region body
	private class WSListenerImpl extends WSListener {

		public WSListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onMessagesReceived(String messages) {
			super.onMessagesReceived(messages);

		}

		@Override
		public void onSmartSearchReceived(String keyword, String response) {
			super.onSmartSearchReceived(keyword, response);
			// ignore responses for outdated queries
			if( !keyword.equals("SmartSearch#"+inputText) )
				return;
			Timber.d("onSmartSearch" , ">>> " + response);
			// The loading bar is hidden before the isTextClear check, so it also goes away for a
			// reply that is ignored.
			loadingBar.setVisibility(View.GONE);

			if (isTextClear)
				return;

			// Matching rows go to searchList and the rest to searchList1. The second list is
			// appended after the loop, so matches come first and each group keeps the server
			// order.
			searchList = new ArrayList<>();
			searchList1 = new ArrayList<>();

			try {
				JSONObject jsonRootObject = new JSONObject(response);
				JSONArray jsonArray = jsonRootObject.getJSONArray("results");
				Timber.d("onSearchReceived", "---> " + jsonArray.toString() + " ");

				mapSearchResult = new HashMap<>();
				ArrayList<String> titleArr = new ArrayList<>();
				// Each new title gets its own id list; the amenity branch below reaches earlier
				// lists through mapSearchResult.
				ArrayList<String> idArr = null;
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String doctype = jsonObj.getString("doc_type");
					// Itinerary results are never listed.
					if (doctype.contains("itineraries"))
						continue;
					// Airport guide mode keeps only airport info, services, airport services and
					// amenities.
					if( isAirportGuideSearch ) {
						if( !translateDocTypeToDisplayType(doctype).equals( SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo )
								&& !translateDocTypeToDisplayType(doctype).equals( SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices )
								&& !translateDocTypeToDisplayType(doctype).equals( SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices )
								&& !translateDocTypeToDisplayType(doctype).equals( SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities ) )
							continue;
					}
					// A result missing any of these keys throws JSONException, which ends parsing
					// at the catch below without updating the list view.
					String id = jsonObj.getString("id");
					String title = jsonObj.getString("title");
					String title_zh = jsonObj.getString("title_zh");
					String snippet = jsonObj.getString( "snippet" );
					String keyword_eng = jsonObj.getString( "keyword" );
					String keyword_zh = jsonObj.getString( "keyword_zh" );

					HashMap<String, Object> map = new HashMap<>();
					map.put("id", id);
					map.put("doc_type", doctype);
					map.put("title", title);
					map.put("title_zh", title_zh);
					map.put( "snippet", snippet );
					map.put( "keyword", keyword_eng );
					map.put( "keyword_zh", keyword_zh );

					// An amenity result whose title was already seen adds no row. Its id is
					// appended to the id list stored for that title, which is never null here,
					// because a title enters titleArr only in the else branch, which also puts it
					// in mapSearchResult. A repeated non-amenity title takes the else branch
					// instead: it adds another row and replaces that title's entry in
					// mapSearchResult.
					if( titleArr.contains( title )  && doctype.equalsIgnoreCase("amenities") ) {
						mapSearchResult.get( title ).add( id );
					}
					else {
						idArr = new ArrayList<>();
						idArr.add( id );
						titleArr.add( title );
						mapSearchResult.put( title, idArr );
						Timber.d("Mira : put mapSearchResult title = "+title+"arrID = "+idArr.size());

						// Flight, city and airline results are dropped entirely in explore mode.
						// The flight check uses case-sensitive contains.
						if( doctype.contains( "flightData" ) || doctype.equalsIgnoreCase("city") || doctype.equalsIgnoreCase("airlines") )
						{
							if( !isExploreSearch ) {
								// When MetaItem.isFreeArea accepts the input, the result with id
								// "rest area" is ranked first.
								if( MetaItem.isFreeArea( inputText ) ) {
									if( id.equals( "rest area" ) )
										searchList.add( map );
									else
										searchList1.add( map );
								} else {
									if( title.toLowerCase().contains( inputText.toLowerCase( ) ) )
										searchList.add( map );
									else
										searchList1.add( map );
								}
							}
						}
						else
						{
							// For other results in that case, titles starting with "free-to-use"
							// rank first.
							if( MetaItem.isFreeArea( inputText ) ) {
								if( title.toLowerCase().startsWith( "free-to-use" ) )
									searchList.add( map );
								else
									searchList1.add( map );
							} else
							{
								// Otherwise, case-insensitive substring matching decides: input
								// "gate" puts the title "Gate B4" first and leaves "Boarding" for
								// the second group.
								if( title.toLowerCase().contains( inputText.toLowerCase( ) ) )
									searchList.add( map );
								else
									searchList1.add( map );
							}
						}
					}

				}

				searchList.addAll( searchList1 );
				searchAdapter = new SmartSearchAdapter( getActivity(), searchList );
				listViewSearch.setAdapter( searchAdapter );

				// An empty result shows the no-result label and slides back any open drill-down.
				if( searchList.size() == 0 ) {
					tvNoResultFound.setVisibility( View.VISIBLE );
					if( listViewTerminal.isShown() ) {
						RemoveTerminalList( listViewTerminal, true );
					}
				} else
					tvNoResultFound.setVisibility( View.GONE );
			} catch (JSONException e) {
				// Only logs; loadingBar has already been hidden.
				Timber.d("error", "Exception : " + e.getLocalizedMessage().toString());
			}

		}

		/**
		 * Dismisses the progress dialog, builds the distinct shop list, and opens the details of
		 * the first shop whose shop_id equals serverId, ignoring case. No match leaves the screen
		 * as it is.
		 */
		@Override
		public void onShopListReceived(String message) {
			super.onShopListReceived(message);
			pDialog.dismiss();
			try {
				ArrayList<HashMap<String, String>> filterArray = new ArrayList<HashMap<String, String>>();
				JSONArray arrayLists;

				arrayLists = new JSONArray(message);

				filterArray = ShopHelper.getDistinctShopList(arrayLists, "shop");

				Bundle data = new Bundle();
				data.putString("from", "smartsearch");
				for (int j = 0; j < filterArray.size(); j++) {
					if (filterArray.get(j).get("shop_id").toString()
							.equalsIgnoreCase(serverId)) {
						Fragment shopFragment = new ShopDineDetailsFragment( filterArray.get( j ), "Search" );
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace( R.id.frameLayout, shopFragment );
						fragmentTransaction.addToBackStack( shopFragment.getClass().getName() );
						fragmentTransaction.commit();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same as the shop lookup, but it matches shopDineId and adds the details with no back
		 * stack name.
		 */
		@Override
		public void onFoodReceived(String message) {
			super.onFoodReceived(message);
			pDialog.dismiss();
			try {
				ArrayList<HashMap<String, String>> filterArray = new ArrayList<HashMap<String, String>>();
				JSONArray arrayLists;

				arrayLists = new JSONArray(message);

				filterArray = ShopHelper.getDistinctShopList(arrayLists, "dine");

				Bundle data = new Bundle();
				data.putString("from", "smartsearch");
				for (int j = 0; j < filterArray.size(); j++) {
					if (filterArray.get(j).get("shop_id").toString()
							.equalsIgnoreCase(shopDineId)) {
						Fragment dineFragment = new ShopDineDetailsFragment( filterArray.get( j ), "Search" );
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace( R.id.frameLayout, dineFragment );
						fragmentTransaction.addToBackStack( null );
						fragmentTransaction.commit();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens the link of every highlight whose name equals serverId; the loop does not stop at
		 * the first match.
		 */
		@Override
		public void onPromotionsReceived(String response) {
			super.onPromotionsReceived(response);
			pDialog.dismiss();

			try {
				JSONArray arrayLists = new JSONArray(response);

				for (int i = 0; i < arrayLists.length(); i++) {
					JSONObject jsonObject = arrayLists.getJSONObject(i);
					if (jsonObject.get("name").equals(serverId)) {
						Helpers.openInternalBrowser(getActivity(), jsonObject.get("link").toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses only a non-null, non-empty message.
		 */
		@Override
		public void onRouteDestinationsReceived(String message) {
			super.onRouteDestinationsReceived(message);
			if( message != null && !message.equalsIgnoreCase("") )
				setTerminalList( message );
		}

		/**
		 * Builds a map for each itinerary and a list of detail maps under "details".
		 */
		@Override
		public void onItineraryReceived(String message) {
			super.onItineraryReceived(message);

			try {
				JSONArray arrayLists = new JSONArray( message );
				HashMap<String, Object> map;

				for (int i = 0; i < arrayLists.length(); i++) {
					JSONObject jsonObject = arrayLists.getJSONObject(i);

					map= new HashMap<String,Object>();

					map.put("name", jsonObject.getString("name"));
					map.put("name_zh", jsonObject.getString("name_zh"));
					map.put("description", jsonObject.getString("description"));
					map.put("description_zh", jsonObject.getString("description_zh"));
					map.put("img", jsonObject.getString("img"));
					map.put("category", jsonObject.getString("category"));
					// Copies category into a string, which the rest of the method does not read.
					String terminal = "" + jsonObject.getString("category");

					JSONArray detailsArray = jsonObject.getJSONArray("details");
					ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
					HashMap<String, Object> detailMap;
					for (int j = 0; j < detailsArray.length(); j++) {
						detailMap = new HashMap<String, Object>();
						String model = detailsArray.get(j).toString();
						JSONObject mainObject = new JSONObject( model );
						detailMap.put("name", mainObject.getString("name"));
						detailMap.put("name_zh", mainObject.getString("name_zh"));
						detailMap.put("description", mainObject.getString("description"));
						detailMap.put("description_zh", mainObject.getString("description_zh"));
						detailMap.put("category_type", mainObject.getString("category_type"));
						detailMap.put("itinerary_link", mainObject.getString("itinerary_link"));
						String time = mainObject.getString("walking_time");
						detailMap.put("walking_time", time);
						String order = mainObject.getString("order");
						detailMap.put("order", order);
						detailMap.put("itineraries", mainObject.getString("itineraries"));
						try{
							detailMap.put("img", mainObject.getString("img"));
						}catch (Exception e){}
						// A JSON null walking_time comes back from getString as the text "null",
						// which is read as no walking time.
						boolean isTime = true;
						if (time.equalsIgnoreCase("null")) {
							isTime = false;
						}
						detailMap.put("is_walking_time", isTime);
						// An order of "0" marks a detail as the top entry.
						boolean isTop = false;
						if (order.equalsIgnoreCase("0")) {
							isTop = true;
						}
						detailMap.put("isTop", isTop);
						arrayList.add(detailMap);
					}
					map.put("details", arrayList);
					// getBoolean throws for any missing flag, which ends the loop at the catch.
					map.put("T1_is_public", jsonObject.getBoolean("T1_is_public"));
					map.put("T2_is_public", jsonObject.getBoolean("T2_is_public"));
					map.put("T3_is_public", jsonObject.getBoolean("T3_is_public"));
					map.put("T1_is_transit", jsonObject.getBoolean("T1_is_transit"));
					map.put("T2_is_transit", jsonObject.getBoolean("T2_is_transit"));
					map.put("T3_is_transit", jsonObject.getBoolean("T3_is_transit"));

					boolean isValid = false;

					String serviceName = "" + jsonObject.getString("name").toString();

					if (serviceName.equalsIgnoreCase( serverId ))
						isValid = true;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Takes the first flight of the results, keeps its number and scheduled date, and opens
		 * its details; an empty results array does nothing.
		 */
		@Override
		public void onGetFlightListReceived(String message, String type) {
			super.onGetFlightListReceived(message, type);
			try {
				JSONObject jsonObj = new JSONObject(message);
				JSONArray jsonArray = jsonObj.getJSONArray("results");
				if (jsonArray.length() > 0) {
					JSONObject jsonObject = jsonArray.getJSONObject(0);

					fligtNo = jsonObject.get("flightno").toString();
					todayStr = jsonObject.get("scheduled_date").toString();
					onFlightDetailReceived(jsonObject.toString());

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens the flight detail screen with the raw JSON text of the flight.
		 */
		@Override
		public void onFlightDetailReceived(String message) {
			super.onFlightDetailReceived(message);

			Fragment flightdetailFragment = new FlightDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("FlightData", message);
			bundle.putString("FromWhichFlow", "Smart Search");
			flightdetailFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace( R.id.frameLayout, flightdetailFragment );
			fragmentTransaction.addToBackStack( null );
			fragmentTransaction.commit();

		}
	}

	/**
	 * Opens every entry whose title equals serverId, using the English link or link_zh as
	 * LocalizationHelper decides.
	 */
	private void toTravelOrRetailDetail( JSONArray arrayLists ) {
		try {
			for (int k = 0; k < arrayLists.length(); k++) {
				JSONObject jsonObj = arrayLists.getJSONObject(k);
				if (jsonObj.get("title").equals( serverId )) {
					String url = jsonObj.get("link").toString();
					String url_ch = jsonObj.get("link_zh").toString();
					if( LocalizationHelper.isEnglish() )
						Helpers.openInternalBrowser(getActivity(), url);
					else
						Helpers.openInternalBrowser(getActivity(), url_ch);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
//endregion

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks for confirmation before leaving the app. Yes opens a fixed page, chosen by language,
	 * with an ACTION_VIEW intent, and a toast is shown when no app can handle it.
	 */
	private void goToiShop() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("belneVo").setMessage(getString(R.string.ISCToExternalAlertMsg))
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String URL = "";
								URL = LocalizationHelper.isEnglish() ? "http://www.ishopchangi.com/" : "http://zh.ishopchangi.com/";

								if( URL.startsWith( "http://" ) || URL.startsWith( "https://" ) )
								{
									try
									{
										final Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(URL));
										// startActivity throws ActivityNotFoundException when no
										// installed app handles the intent, which the catch turns
										// into the toast.
										startActivity(intent);
									}
									catch( ActivityNotFoundException e )
									{
										Toast.makeText( getActivity(), "No application can handle this request."
												+ " Please install a webbrowser", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								}

							}
						})
				.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Dismisses the progress dialog, then handles each entry whose attraction_id equals serverId.
	 * For type "attraction", "from" is "attractions"; any other type uses the
	 * facilities-and-services string.
	 */
	private void GotoAttractionOrServices(String model, String type) {
		try {
			if( pDialog != null && pDialog.isShowing() )
				pDialog.dismiss();
			JSONArray jsonArray = new JSONArray(model);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.get("attraction_id").equals(serverId)) {
					// Ids containing this one substring open their link in the in-app browser
					// instead of the template page.
					if( jsonObject.get("attraction_id").toString().contains("crowne plaza") )
						Helpers.openInternalBrowser(getActivity(), jsonObject.get("link").toString());
					else
					{
						// The template page is loaded from content_filename; get throws for
						// missing name, name_zh, locations, link or link_zh, which ends at the
						// catch.
						String url = jsonObject.getString("content_filename");

						Fragment nextFragment = new TemplateWebViewFragment();
						Bundle bundle = new Bundle();
						if( type.equalsIgnoreCase("attraction"))
							bundle.putString("from", "attractions");
						else
							bundle.putString( "from", getString( R.string.facilities_services ) );

						bundle.putString("name", jsonObject.get("name").toString());
						bundle.putString("title", jsonObject.get("name").toString());
						bundle.putString("name_zh", jsonObject.get("name_zh").toString());
						bundle.putString("url", url);

						bundle.putString( "Locations", jsonObject.get( "locations" )
								.toString() );

						bundle.putString("link", jsonObject.get("link").toString());
						bundle.putString("link_zh", jsonObject.get("link_zh").toString());

						nextFragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.replace( R.id.frameLayout, nextFragment );
						fragmentTransaction.addToBackStack( null );
						fragmentTransaction.commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final long DOUBLE_CLICK_TIME_DELTA = 1000;
	private long lastClickTime = 0;
	/**
	 * A second press within 1000 ms, measured on the elapsed-realtime clock, calls
	 * super.onBackPressed once more before the usual call. Every press hides the keyboard and sets
	 * the slide-down animation.
	 */
	@Override
	public boolean onBackPressed() {
		long clickTime = SystemClock.elapsedRealtime();
		if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
			super.onBackPressed();
		}
		lastClickTime = SystemClock.elapsedRealtime();
		hideKeyboard();
		root.setAnimation( slide_down );
		return super.onBackPressed();
	}

	/**
	 * Rebuilds the recent-search section from storage on each call. In airport guide mode, items
	 * outside the four allowed display types are removed; in explore mode, flight, city and
	 * airline items are removed. An empty result hides the section.
	 */
	private void showRecentSearchList()
	{
		recentSearchHelper = new RecentSearchHelper( getActivity(), RecentSearchHelper.RecentType.SMART_SEARCH);
		final ArrayList<HashMap<String, String>> recentList = recentSearchHelper.getOrderedRecentSearch();

		// Iterates a second copy of the list, so removing from recentList does not break the loop;
		// HashMap equality is by content, so the items still match.
		if( isAirportGuideSearch ) {
			for (HashMap<String, String> item : recentSearchHelper.getOrderedRecentSearch()) {
				if (!translateDocTypeToDisplayType(item.get("doc_type").toString()).equals(SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportInfo)
						&& !translateDocTypeToDisplayType(item.get("doc_type").toString()).equals(SEARCH_DISPLAY_TYPE.SearchDisplayTypeServices)
						&& !translateDocTypeToDisplayType(item.get("doc_type").toString()).equals(SEARCH_DISPLAY_TYPE.SearchDisplayTypeAirportServices)
						&& !translateDocTypeToDisplayType(item.get("doc_type").toString()).equals(SEARCH_DISPLAY_TYPE.SearchDisplayTypeAmenities) ) {
					recentList.remove(item);
				}
			}
		}

        if( isExploreSearch ) {
            for (HashMap<String, String> item : recentSearchHelper.getOrderedRecentSearch()) {
                String docType = item.get("doc_type").toString().toLowerCase();
                if( docType.contains("flightdata") || docType.contains("flight") || docType.equalsIgnoreCase( "city" ) || docType.equalsIgnoreCase( "airlines" ) ) {
                    recentList.remove(item);
                }
            }
        }

        Timber.d("Mira", "recent list size = " + recentList.size());
		if (recentList.size() > 0) {
			layoutRecent.setVisibility(View.VISIBLE);

			final RecentSearchListAdapter adapter = new RecentSearchListAdapter(getActivity(), recentList);

			LinearLayoutManager manager = new LinearLayoutManager( getActivity().getApplicationContext() );

			rvRecent.setLayoutManager( manager );

			rvRecent.setAdapter( adapter );

			adapter.setItemClickListener( new OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// The tapped row is found from the adapter position of the holder
							// stored in the view tag.
							int viewPosition = ( (RecentSearchListAdapter.MyViewHolder) v.getTag() ).getAdapterPosition();
							HashMap<String, String> map = recentList.get( viewPosition );
							String searchText = map.get( "suggestion" ).toString();

							// Setting the text fires the watcher, which starts a search for it,
							// and the cursor is moved to the end.
							txtSearch.setText(searchText);
							txtSearch.setSelection(txtSearch.getText().length());
						}
					}
			);

			adapter.setItemClearClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Deletes one entry, then rebuilds the whole section so the positions
						// match the stored list.
						int viewPosition = ( (RecentSearchListAdapter.MyViewHolder) v.getTag() ).getAdapterPosition();
						HashMap<String, String> map = recentList.get( viewPosition );

						recentSearchHelper.deleteRecentSearch(map);
						showRecentSearchList();
					}
				}
			);

			txtClearAll.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v ) {
					// In the filtered modes only the entries shown are deleted; the general mode
					// deletes every stored entry.
					if( isExploreSearch || isAirportGuideSearch ) {
						for ( HashMap<String, String> item : recentList )
							recentSearchHelper.deleteRecentSearch( item );
					} else
						recentSearchHelper.deleteAllRecentSearch();

					showRecentSearchList();
				}
			} );
		} else
			layoutRecent.setVisibility( View.GONE );
	}

	/**
	 * Adds suggestion, suggestion_zh, date and order to the tapped row map, then saves it as a
	 * recent search.
	 */
	private void updateRecentSearch( final HashMap<String, Object> item ) {

		String searchText = "";
		String searchText_ch = "";

		String date = "";
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(System.currentTimeMillis());
		Timber.d("Mira", "system mili time : " + calendar.getTime());
		try {
			// The date uses a two-digit day, a short English month name and a four-digit year,
			// whatever the device locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
			date = dateFormat.format(calendar.getTime());
		} catch (Exception e) {
		}

		// Titles come from the result adapter; without an adapter, searchText stays empty.
		if( searchAdapter != null ) {
			searchText = searchAdapter.getEngTitle(item);
			searchText_ch = searchAdapter.getChTitle(item);
		} else
			item.get(local.getKeyLocalized("doc_type")).toString();
		Timber.d("Mira", "value : " + searchText);

		item.put( "suggestion", searchText );
		item.put( "suggestion_zh", searchText_ch );
		item.put( "date", date );
		// order holds the current time in milliseconds, as text.
		item.put( "order", "" + System.currentTimeMillis() );

		// An entry found for the same text is deleted first, so the item is stored again with its
		// new date and order.
		if (recentSearchHelper.checkRecentSearch(searchText)) {
			recentSearchHelper.deleteRecentSearch(searchText);
			recentSearchHelper.saveRecentSearch(item);
		} else
			recentSearchHelper.saveRecentSearch(item);
	}

	public void onPromotionItemClick(String model, String type) {
	}
}
