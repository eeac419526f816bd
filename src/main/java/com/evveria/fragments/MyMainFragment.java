/*
 * Shows one day's arrival or departure flight list, with tabs for direction and for yesterday,
 * today and tomorrow, a search box with suggestions, paging in both directions and
 * pull-to-refresh. Every user action resets the paging fields, clears the list for the current
 * flow and sends a getFlightList or getFlightList1 request through WSHelper, passing impl as the
 * listener. WSListenerImpl.onGetFlightListReceived stores the prev and next cursors and parses
 * results into arrivalList or departList by flow. replaceCityShortNameForArrivalOrDepartureList
 * then swaps city codes for names and binds or refreshes the shared ArrivalAdapter. Row taps
 * request flight detail, whose reply opens FlightDetailFragment, while the search-by menu hands
 * the query to other fragments through static fields on Main.
 */
package com.evveria.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.ArrivalAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared between the click handlers and WSListenerImpl. A handler sets
 * flow, period, currentDate and the paging flags, then sends a request; the listener later reads
 * those same fields to decide how to parse the reply and where to put it. A field changed between
 * request and reply therefore changes how that reply is handled.
 */
public class MyMainFragment extends RootFragment {

	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_RETURNING = 2;
	Button btnLoadBarInHeader;
	View listviewheader, stickyViewSpacer;
	private LinearLayout layoutTapHereRefresh;
	/**
	 * Selects the list direction: "1" routes replies to getArrivalList and arrivalList, "2" to
	 * getDepartureList and departList. It comes from the fragment arguments, Main.FLOW, the tab
	 * handlers or a chosen suggestion.
	 */
	private String flow;
	private int lastTopValueAssigned;
	/**
	 * Rows for the departure flow, one map per flight, with keys such as flightno, scheduled_date,
	 * scheduled_time, city, city_code and appendix. clearList empties it and then replaces it with
	 * a new list.
	 */
	private ArrayList<HashMap<String, Object>> departList;
	/**
	 * Arrival counterpart of departList, filled by getArrivalList with the same keys except
	 * display_checkinrowctr.
	 */
	private ArrayList<HashMap<String, Object>> arrivalList;
	private ArrayList<HashMap<String, Object>> depTemp;
	Button btnLoadEarlier;
	private ImageView btnCross;
	ImageView img_search;
	ImageView img_list;
	ImageView imgRefresh;
	FragmentTabHost mTabhost;
	LinearLayout.LayoutParams selectParems;
	LinearLayout.LayoutParams unselectParems;
	TextView title;
	TextView txtToday;
	TextView txtYesterday;
	TextView txtTomorrow;
	LinearLayout layoutFlightno;
	LinearLayout layoutCityName;
	LinearLayout layoutAirlineName;
	TextView txtArrival;
	TextView txtDeparture;
	private SharedPreferences prefs;
	WSHelper wsHelperNew;
	SwipeRefreshLayout mswipeRefreshLayout;
	WSListenerImpl impl;
	private ListView lstArrival;
	/**
	 * Points at whichever of arrivalList or departList was last bound in
	 * replaceCityShortNameForArrivalOrDepartureList. refresh, scrollUp, scrollUpForRefresh and row
	 * taps all index into it.
	 */
	private ArrayList<HashMap<String, Object>> lstContent;
	ArrivalAdapter adapter;
	AutoCompleteTextView txtSearch;
	String[] suggestion;
	ArrayAdapter<String> autoCompleteadapter;
	/**
	 * prelastItem holds the item count at which the last next-page request was made, so onScroll
	 * fires only once per count; clearList resets it to 0. currentPos is the position doSearch
	 * selects after it rebinds the list.
	 */
	int prelastItem, currentPos = 1;
	int bannerHeight;
	/**
	 * Paging cursors taken from the prev and next keys of a flight list reply and passed unchanged
	 * to getFlightList1. The text "null" counts as no cursor. Setting them to null stops paging
	 * until the next reply arrives.
	 */
	String prev, next;
	/**
	 * Set just before a getFlightList1 call so onGetFlightListReceived knows the reply is a page.
	 * loadEarlier makes it update only prev, and hide the load-earlier buttons when no earlier
	 * page is left. loadNext makes it update only next. When both are false the reply is a fresh
	 * load and sets prev and next together.
	 */
	boolean loadNext, loadEarlier;
	/**
	 * actionPrev makes the parsers gather the reply's rows and insert them at the front of the
	 * list instead of appending them. actionNext is set for next-page loads, and both are cleared
	 * before every fresh load.
	 */
	boolean actionNext, actionPrev;
	/**
	 * Dates as yyyy-MM-dd strings, set by CalculateDate from Prefs.getTodayDate() in the GMT+8
	 * zone. showDialog recomputes tomorrow and yesterday from the device calendar.
	 */
	String tomorrow, today, yesterday;

	private TextView lblDate, lblFrom, lblBelt, lblBeltInHeader, lblStatus;
	Calendar c;
	/**
	 * Midnight suffix appended to a yyyy-MM-dd date to form currentDate and the date argument of
	 * requests. OnLoadEarlierClicked strips it again to compare a cursor against the selected day.
	 */
	private final String timeFormatURL = "T00:00:00+08:00";
	/**
	 * Day offset sent with every list request: "-1" for yesterday, "0" for today and "1" for
	 * tomorrow.
	 */
	private String period;
	private boolean isToday = true;
	/**
	 * The selected day, as the date followed by timeFormatURL. The parsers test it with
	 * contains(yesterday) and contains(tomorrow), so its date part decides whether rows from other
	 * days are dropped.
	 */
	private String currentDate = "";

	View linearLayout1, listHeader;
	Bitmap underline;
	LinearLayout parem, mContainerHeader;
	View mPlaceHolder;
	private int mScrollY;
	Boolean largeScreen = false;
	private int lasTopBalueLinear = 0, mMinRawY = 0, mState = STATE_ONSCREEN;
	private TranslateAnimation anim;
	boolean isYesterday = false, isShowing = false;
	private boolean isExactly = false;
	String from = "here";
	FragmentTabHost mTabHost;
	ObjectAnimator fade;

	private boolean isAutoSearch = false;
	private String searchString;
	/**
	 * Query that counts as exact: searchExactly() compares the search box text against it. It is
	 * replaced by a chosen suggestion, by an auto search string or by Main.SEARCH_STRING.
	 */
	private String searchTobeExact = "something";
	/**
	 * Set before a search request so that, once the reply is bound, scrollUp moves the list to the
	 * current hour; it is cleared when used.
	 */
	private boolean isfromSearch = false;
	/**
	 * Set by refresh so that, once the reply is bound, the list scrolls back to the row stored in
	 * REFRESH_FLIGHT.
	 */
	private boolean isRefreshing = false;
	/**
	 * Tracks whether the list is moving, as reported by onScrollStateChanged; refresh does nothing
	 * while it is true.
	 */
	private boolean isScrolling = false;
	/**
	 * Key of the row that was first visible when refresh ran, built as
	 * flightno_scheduled_date_scheduled_time. scrollUpForRefresh clears it once it finds that row.
	 */
	private String REFRESH_FLIGHT = "";
	String ref_time = "";

	TimeZone zone = TimeZone.getTimeZone("GMT+8");// Singapore Time
	Date d = new Date();
	private TextView txtLastUpdateTime;
	/**
	 * Time of the last accepted row tap on the elapsedRealtime clock; taps less than 2000 ms after
	 * it are dropped.
	 */
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}// onCreate()

	/**
	 * Inflates the list layout, wires every listener, styles the tabs for the starting flow, and
	 * starts the first load before it checks connectivity and the stored maintenance status. With
	 * no connection it disables the view and shows a dialog whose button pops the back stack. With
	 * maintenance status 1 it returns a separate maintenance view instead of the list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_main_view, null);
		// Large and extra-large screens get taller tab heights below.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				|| (((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			largeScreen = true;
		}
		impl = new WSListenerImpl(getActivity());
		// Converts dp to pixels with rounding. At a density of 2.0 the 40 dp tab height becomes
		// (int)(80 + 0.5) = 80 px and the 35 dp one becomes 70 px.
		final float scale = getResources().getDisplayMetrics().density;
		int departerPadding = (int) (40 * scale + 0.5f);
		int arrivalPadding = (int) (35 * scale + 0.5f);
		if (largeScreen) {
			departerPadding = (int) (60 * scale + 0.5f);
			arrivalPadding = (int) (52 * scale + 0.5f);
		}
		listviewheader = view.findViewById(R.id.listviewheader);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		underline = BitmapFactory.decodeResource(getResources(),
				R.drawable.orange_underline);

		// The arguments supply flow, the source screen in from and the auto-search settings;
		// period starts at today only when arguments are present.
		Bundle bundle = getArguments();
		from = "here";
		if (bundle != null) {
			from = bundle.getString("from");
			period = "0";
			flow = (String) bundle.get("flow");
			isAutoSearch = bundle.getBoolean("isAutoSearch");
			searchString = bundle.getString("searchString");
		}
		txtLastUpdateTime = (TextView) view
				.findViewById(R.id.txtLastUpdateTime);
		layoutTapHereRefresh = (LinearLayout) view
				.findViewById(R.id.layoutTapHereRefresh);
		imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
		imgRefresh.setVisibility(View.VISIBLE);
		imgRefresh.setColorFilter(getResources()
				.getColor(R.color.brown_color));

		// The refresh icon and the tap-to-update bar both run refresh() and send the same event,
		// each with its own button name.
		imgRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
				sentFlurryWhenRefresh("Flight List Refresh");
			}
		});

		lstArrival = (ListView) view.findViewById(R.id.listView);
		mswipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.listviewSwipreLayout);

		// Pull-to-refresh reloads the current day without keeping the scroll position; see
		// onSwipeListview.
		mswipeRefreshLayout.setOnRefreshListener(new onSwipeListview());
		mswipeRefreshLayout.setColorSchemeResources(R.color.orange,
				R.color.green, R.color.red);

		// The search box, direction tabs, day labels and load-earlier button all live in
		// listHeader, which becomes the list's first row. List positions are therefore one higher
		// than indexes in lstContent.
		listHeader = View.inflate(getActivity(), R.layout.list_header, null);
		stickyViewSpacer = (View) listHeader
				.findViewById(R.id.stickyViewPlaceholder);
		btnLoadBarInHeader = (Button) listHeader
				.findViewById(R.id.btnLoadEarlier);
		linearLayout1 = view.findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lstArrival.setSelection(0);
			}
		});

		btnLoadEarlier = (Button) view.findViewById(R.id.btnLoadEarlier);
		btnLoadEarlier.setOnClickListener(new OnLoadEarlierClicked());
		lstArrival.setOnItemClickListener(new OnDetailClicked());

		txtSearch = (AutoCompleteTextView) listHeader
				.findViewById(R.id.txtSearch);
		// Starts with any query left in Main.SEARCH_STRING; searchFromList consumes that value
		// further down this method.
		txtSearch.setText(Main.SEARCH_STRING);
		btnCross = (ImageView) listHeader.findViewById(R.id.btnCross);
		suggestion = new String[] {};
		// The suggestion drop-down is made as wide as the display.
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		txtSearch.setDropDownWidth(width);
		autoCompleteadapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1, suggestion);
		txtSearch.setAdapter(autoCompleteadapter);

		// The cross does anything only when there is text: it clears the text and reloads the
		// unfiltered list for the selected day. For today it sends an empty date; for other days
		// it sends currentDate.
		btnCross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtSearch != null)
					if (!txtSearch.getText().toString().equalsIgnoreCase("")) {
						txtSearch.getText().clear();
						btnCross.setVisibility(View.GONE);
						MyMainFragment.this.actionPrev = false;
						MyMainFragment.this.actionNext = false;
						clearList(isYesterday);
						if (isToday) {
							wsHelperNew = new WSHelper("GetFlightList" + 2);
							wsHelperNew.getFlightList(impl, flow, period, "",
									"", "", "", true);
						} else {
							wsHelperNew = new WSHelper("GetFlightList" + 3);
							wsHelperNew.getFlightList(impl, flow, period, "",
									"", "", currentDate, true);
						}
					}

				hideKeyboard(v);
				txtSearch.clearFocus();
			}
		});
		btnCross.setVisibility(View.GONE);
		img_list = (ImageView) listHeader.findViewById(R.id.img_list);
		img_list.setOnClickListener(new ImgListClick());

		img_search = (ImageView) listHeader.findViewById(R.id.img_Search);
		img_search.setColorFilter(getResources().getColor(R.color.white));
		isShowing = false;
		img_search.setOnClickListener(new OnSearchClick());

		txtSearch.addTextChangedListener(new AutoCompleteSearchWatcher());
		// The keyboard action key runs the search; returning true consumes the event.
		txtSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				SearchClick(v);
				return true;
			}
		});

		lblDate = (TextView) view.findViewById(R.id.lblTime);
		String date = getResources().getString(R.string.ScheduleEstimated);
		lblDate.setText(Html.fromHtml(date));
		lblFrom = (TextView) view.findViewById(R.id.lblFrom);
		String from = getResources().getString(R.string.FromFlightNo);
		lblFrom.setText(Html.fromHtml(from));
		lblBelt = (TextView) view.findViewById(R.id.lblBelt);
		lblStatus = (TextView) view.findViewById(R.id.lblStatus);
		lblBeltInHeader = (TextView) listHeader.findViewById(R.id.lblBelt);

		parem = (LinearLayout) listHeader.findViewById(R.id.mArrivalHeader);

		txtArrival = (TextView) listHeader.findViewById(R.id.txtArrival);
		// The two LayoutParams objects are taken from the tab views, edited in place and then
		// handed back and forth between the two tabs. The selected tab gets the taller, centred
		// one and the other tab the shorter, bottom-aligned one.
		selectParems = (LinearLayout.LayoutParams) txtArrival.getLayoutParams();
		selectParems.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		selectParems.height = departerPadding;

		txtDeparture = (TextView) listHeader.findViewById(R.id.txtDeparture);
		unselectParems = (LinearLayout.LayoutParams) txtDeparture
				.getLayoutParams();
		unselectParems.gravity = Gravity.BOTTOM;
		unselectParems.height = arrivalPadding;

		txtToday = (TextView) listHeader.findViewById(R.id.txtToday);
		txtYesterday = (TextView) listHeader.findViewById(R.id.txtYesterday);
		txtTomorrow = (TextView) listHeader.findViewById(R.id.txtTomorrow);

		// From here on, clearList and the tab handlers remove this header and add it again each
		// time they reset the list.
		lstArrival.addHeaderView(listHeader);
		lstArrival.setOnScrollListener(new ListViewScrolled());
		// CalculateDate fills in today, yesterday and tomorrow and sets currentDate, which the
		// first request below and the parsers both depend on.
		CalculateDate();

		loadNext = false;
		loadEarlier = false;
		txtToday.setTextColor(Color.parseColor("#f79649"));
		txtTomorrow.setTextColor(Color.parseColor("#000000"));
		txtYesterday.setTextColor(Color.parseColor("#000000"));
		txtToday.setOnClickListener(new OnTodayClick());
		txtTomorrow.setOnClickListener(new OnTomorrowClick());
		txtYesterday.setOnClickListener(new OnYesterdayClick());

		txtArrival.setOnClickListener(new ArrivalClick());
		txtDeparture.setOnClickListener(new DepartureClick());
		actionNext = false;
		actionPrev = false;
		lblBeltInHeader.setText(R.string.TerminalRowGate);

		// The starting tab styling follows flow; setpadding gets 10 for arrivals and 3 for
		// departures.
		if ((flow).equals("1")) {
			txtArrival.setBackgroundResource(R.drawable.my_bordering);
			txtArrival.setLayoutParams(selectParems);
			setpadding(10);
			txtArrival.setTextColor(Color.parseColor("#ffffff"));
			txtDeparture.setTextColor(Color.parseColor("#000000"));
			txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
			txtDeparture.setLayoutParams(unselectParems);
		}
		if ((flow).equals("2")) {
			txtDeparture.setBackgroundResource(R.drawable.my_bordering);
			txtDeparture.setLayoutParams(selectParems);
			setpadding(3);
			txtDeparture.setTextColor(Color.parseColor("#ffffff"));
			txtArrival.setTextColor(Color.parseColor("#000000"));
			txtArrival.setBackgroundResource(R.drawable.my_bording_white);
			txtArrival.setLayoutParams(unselectParems);
		}

		view.findViewById(com.tornemex.pax.sdk.R.id.header);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		List<String> list = new ArrayList<>();
		list.add("Today");
		list.add("Yesterday");
		list.add("Tomorrow");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, list);
		title = (TextView) view.findViewById(R.id.lblTopbar);
		title.setText(R.string.Flights);

		layoutTapHereRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
				sentFlurryWhenRefresh("Flight List Tap to update");
			}
		});

		arrivalList = new ArrayList<>();
		departList = new ArrayList<>();
		adapter = null;

		// First load: an auto search from the arguments runs an exact search for today. A query
		// left in Main.SEARCH_STRING reruns that search with the stored flow and day. Otherwise
		// the plain list for the flow and period is requested.
		if (isAutoSearch) {
			txtSearch.setText(searchString);
			requestForFlight(searchString);
		} else if (!Main.SEARCH_STRING.equals("")) {
			searchFromList();
		} else {
			wsHelperNew = new WSHelper("GET" + "Flight" + "list" + 1);
			wsHelperNew.getFlightList(impl, flow, period, "", "", "", "", true);
		}

		// The request above has already been sent when this check runs. Without a connection the
		// adapter is removed, and the non-cancelable dialog offers only the back-stack pop.
		if (!Helpers.checkConnection(getActivity())) {
			listHeader.setClickable(false);
			lstArrival.setAdapter(null);
			view.setEnabled(false);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(com.fenrelio.sdk.R.string.app_name)
					.setMessage(R.string.alert_no_connection)
					.setPositiveButton(getString(R.string.ok_button),
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getFragmentManager().popBackStack();
								}
							}).create();
			alertDialog.show();
			alertDialog.setCancelable(false);
			return view;
		}

		// The stored status and message come from WSListenerImpl's maintenance callbacks. The
		// message is JSON with msg and msg_zh keys, and msg_zh is shown when the LOCAL preference
		// is "zh". If parsing fails, the text view keeps its inflated text.
		if (Prefs.getFlightMaintenanceStatus() == 1) {

			View flightMaintenace = inflater.inflate(
					R.layout.flight_undermaintenance, null);
			TextView txtmsg = (TextView) flightMaintenace
					.findViewById(R.id.txtmsg);
			String maintenanceMsg = Prefs.getFlightMaintenanceMsg();
			try {
				JSONObject msg = new JSONObject(maintenanceMsg);

				if (Prefs.getPrefs().getString("LOCAL", "en")
						.equalsIgnoreCase("zh"))
					txtmsg.setText(msg.getString("msg_zh"));
				else
					txtmsg.setText(msg.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return flightMaintenace;
		}
		// Touches that reach the root view hide the keyboard.
		view.setOnTouchListener(new OnTouchOthers());

		return view;
	}

	/**
	 * Reloads the current flow and day while trying to keep the user's place. It records the first
	 * visible row as a time anchor and as REFRESH_FLIGHT, clears the list, and requests from that
	 * time with the current query, adding the exact flag when searchExactly() holds. With no
	 * adapter bound, it requests the plain list instead.
	 */
	private void refresh() {
		HashMap<String, Object> contextData = new HashMap<>();
		contextData.put("s.evar21", "1");
		contextData.put("s.prop21", "1");
		Analytics.trackAction("s.event15", contextData);
		// The analytics action above is sent even when a scroll in progress makes this return
		// early.
		if (isScrolling)
			return;
		if (lstArrival.getAdapter() == null) {
			wsHelperNew = new WSHelper("GET" + "Flight" + "list" + "Refresh");
			wsHelperNew.getFlightList(impl, flow, period, "", "", "", "", true);
		} else {
			// When the list is empty, the anchor stays at midnight of the selected day.
			ref_time = currentDate;
			if (lstContent.size() > 0) {
				int scrollView = lstArrival.getFirstVisiblePosition();
				HashMap<String, Object> tmp = lstContent.get(scrollView);
				String schedule_date = tmp.get("scheduled_date").toString();
				// scheduled_time is read as HHmm. For example "0915" gives "09:15", and ref_time
				// becomes scheduled_date + "T09:15:00+08:00".
				String sdfsdf = tmp.get("scheduled_time").toString()
						.substring(0, 2)
						+ ":"
						+ tmp.get("scheduled_time").toString().substring(2, 4);
				if (schedule_date != null
						|| !schedule_date.equalsIgnoreCase("")
						|| !sdfsdf.equalsIgnoreCase("null")) {
					if (sdfsdf == null && sdfsdf.equalsIgnoreCase("")
							&& sdfsdf.equalsIgnoreCase("null")) {
						ref_time = schedule_date + timeFormatURL;
					} else {
						ref_time = schedule_date + "T" + sdfsdf + ":00+08:00";
					}
				}

				// Stored in the same key format that scrollUpForRefresh builds, so it can find
				// this flight again after the reply.
				REFRESH_FLIGHT = tmp.get("flightno").toString() + "_"
						+ schedule_date + "_"
						+ tmp.get("scheduled_time").toString();
			}
			// isRefreshing must be set before the request so the binder scrolls back once the
			// reply is bound.
			isRefreshing = true;
			MyMainFragment.this.actionPrev = false;
			MyMainFragment.this.actionNext = false;
			prev = null;
			next = null;
			// clearList sets adapter to null, so the reply creates a new adapter.
			clearList(isYesterday);
			// For today with an empty box, the request carries the empty search text and no exact
			// flag. In every other case, the exact flag is "1" only when searchExactly() holds.
			if (isToday) {
				if (txtSearch.getText().toString().equals("")) {
					wsHelperNew = new WSHelper("GetFlightList" + "Refresh");
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", ref_time, true);// refresh
				} else {

					if (searchExactly()) {
						wsHelperNew = new WSHelper("GetFlightList" + "Refresh");
						wsHelperNew.getFlightList(impl, flow, period,
								Helpers.encodedURL(txtSearch.getText()
										.toString().trim()), "", "1",
								ref_time, true);// refresh
					} else {
						wsHelperNew = new WSHelper("GetFlightList" + "Refresh");
						wsHelperNew.getFlightList(impl, flow, period,
								Helpers.encodedURL(txtSearch.getText()
										.toString().trim()), "", "", ref_time,
								true);// refresh
					}
				}
			} else {
				if (searchExactly()) {
					wsHelperNew = new WSHelper("GetFlightList" + "Refresh");
					wsHelperNew.getFlightList(impl, flow, period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", "1", ref_time, true);// refresh
				} else {
					wsHelperNew = new WSHelper("GetFlightList" + "Refresh");
					wsHelperNew.getFlightList(impl, flow, period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", "", ref_time, true);// refresh
				}

			}
		}
	}// refresh()

	/**
	 * Sends an analytics event through FlurryHelper with the button name as its only parameter.
	 */
	private void sentFlurryWhenRefresh(String button_name) {
		HashMap<String, String> params = new HashMap<>();
		params.put("button name", button_name);
		FlurryHelper.sendFlurryEvent("Flight refresh button click", params);
	}

	/**
	 * Starts a 5-second upward slide by the view's height and hides the view at once; fillAfter
	 * false keeps no transform once the animation ends.
	 */
	public void slideToTop(View view) {

		TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
				-view.getHeight());
		animate.setDuration(5000);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Shows the view, then plays a 5-second slide down by its height from its resting place.
	 */
	public void slideToBottom(View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
				view.getHeight());
		animate.setDuration(5000);
		animate.setFillAfter(false);
		view.startAnimation(animate);
	}

	/**
	 * Acts only when the activity has a focused view. It hides the soft keyboard for that view's
	 * window and clears focus from the given view and from the search box.
	 */
	public void hideKeyboard(View view) {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
			view.clearFocus();
			txtSearch.clearFocus();
		}
	}

	/**
	 * Fades mContainerHeader through the fade animator, starting from its current alpha. Showing
	 * happens when forced or when the header is fully transparent. Hiding happens when forced or
	 * when it is fully opaque, so a header that is part-way faded changes only when forced.
	 */
	private void toggleHeader(boolean visible, boolean force) {
		if ((force && visible)
				|| (visible && mContainerHeader.getAlpha() == 0f)) {
			fade.setFloatValues(mContainerHeader.getAlpha(), 1f);
			fade.start();
		} else if (force || (!visible && mContainerHeader.getAlpha() == 1f)) {
			fade.setFloatValues(mContainerHeader.getAlpha(), 0f);
			fade.start();
		}
	}

	/**
	 * The first tap focuses the search box and asks for the keyboard; a tap while the box has
	 * focus clears the focus and runs the search.
	 */
	private class OnSearchClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (!txtSearch.isFocused()) {

				txtSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
			} else {
				txtSearch.clearFocus();

				SearchClick(arg0);
			}
		}

	}

	/**
	 * Opens a title-less dialog offering search by flight number, city name or airline. Each
	 * choice saves the query text and currentDate in Main's static fields, then puts the matching
	 * search fragment in the container chosen by from ("my", "alerts" or the default tab content)
	 * on the back stack, and logs analytics.
	 */
	private class ImgListClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_dialog, null, false);
			TextView txtCityName = (TextView) layout
					.findViewById(R.id.txtCityName);
			// The city option's label names the origin for arrivals and the destination for
			// departures.
			if (flow.equals("1"))
				txtCityName.setText(local
						.getNameLocalized("City Name\n(Origin)"));
			else
				txtCityName.setText(local
						.getNameLocalized("City Name\n(Destination)"));

			layoutFlightno = (LinearLayout) layout
					.findViewById(R.id.layoutFlightNo);
			layoutCityName = (LinearLayout) layout
					.findViewById(R.id.layoutCityName);
			layoutAirlineName = (LinearLayout) layout
					.findViewById(R.id.layoutAirlineName);
			layoutFlightno.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					SearchByFlightNo searchByFlightNo = new SearchByFlightNo();
					Main.SEARCH_STRING = txtSearch.getText().toString();
					Main.SEARCH_DATE = currentDate;

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					if (from.equals("my"))
						ft.replace(R.id.myflight, searchByFlightNo);
					else if (from.equalsIgnoreCase("alerts")) {
						ft.replace(R.id.alertfragment, searchByFlightNo);
					} else
						ft.replace(R.id.realtabcontent, searchByFlightNo);

					ft.addToBackStack(null);
					ft.commit();

					HashMap<String, Object> contextData = new HashMap<>();
					contextData.put("s.evar37", "Flight Number");
					contextData.put("s.prop37", "Flight Number");
					Analytics.trackAction("s.event11", contextData);
				}
			});
			layoutCityName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> params = new HashMap<>();
					params.put("category", "city");
					FlurryHelper.sendFlurryEvent("Flight List click", params);

					// Main.FLOW is saved here because searchFromList reads it to restore the
					// direction.
					Main.FLOW = flow;
					dialog.dismiss();
					SearchByCityName searchByCityName;
					Main.SEARCH_STRING = txtSearch.getText().toString();
					Main.SEARCH_DATE = currentDate;
					searchByCityName = new SearchByCityName();

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					if (from.equals("my"))
						ft.replace(R.id.myflight, searchByCityName);
					else if (from.equals("alerts")) {
						ft.replace(R.id.alertfragment, searchByCityName);
					} else
						ft.replace(R.id.realtabcontent, searchByCityName);

					ft.addToBackStack(null);
					ft.commit();

					HashMap<String, Object> contextData = new HashMap<>();
					contextData.put("s.evar38", "City Name (Origin)");
					contextData.put("s.prop38", "City Name (Origin)");
					Analytics.trackAction("s.event52", contextData);
				}
			});

			layoutAirlineName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> params = new HashMap<>();
					params.put("category", "airline");
					FlurryHelper.sendFlurryEvent("Flight List click", params);

					Main.FLOW = flow;
					dialog.dismiss();

					Main.SEARCH_STRING = txtSearch.getText().toString();
					Main.SEARCH_DATE = currentDate;
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					SearchByAirlineName searchByAirlineName = new SearchByAirlineName();
					if (from.equals("my"))
						ft.replace(R.id.myflight, searchByAirlineName);
					else if (from.equals("alerts")) {
						ft.replace(R.id.alertfragment, searchByAirlineName);
					} else
						ft.replace(R.id.realtabcontent, searchByAirlineName);

					ft.addToBackStack(null);
					ft.commit();

					HashMap<String, Object> contextData = new HashMap<>();
					contextData.put("s.evar39", "Airline");
					contextData.put("s.prop39", "Airline");
					Analytics.trackAction("s.event53", contextData);

				}
			});

			// The later setCanceledOnTouchOutside(true) call is the one that counts, so a touch
			// outside closes the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			// A colour of 0 gives the window a transparent background behind the layout.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCanceledOnTouchOutside(true);
			ImageView imageView = (ImageView) dialog
					.findViewById(R.id.imgCancel);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Shows the clear cross only while there is text, and after each change requests suggestions
	 * for the trimmed text; onSuggestionReceived fills the drop-down. setText calls, such as the
	 * one in onCreateView for an auto search, trigger it as well.
	 */
	private class AutoCompleteSearchWatcher implements TextWatcher {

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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			WSHelper wsHelper = new WSHelper("SUGGESTion" + "FF");
			wsHelper.getSuggestionFromSearchString(impl, s.toString().trim(),
					"");
		}
	}

	/**
	 * Runs a search on the box text for the current flow and period. It hides the keyboard, logs
	 * any non-empty query, resets paging and the list, and requests with the exact flag when
	 * searchExactly() holds. Unlike the day-tab handlers, it sends an empty date.
	 */
	private void SearchClick(View arg) {
		hideKeyboard(arg);
		next = null;
		String isExact = "";
		if (searchExactly())
			isExact = "1";
		// Key Search
		if (!txtSearch.getText().toString().equalsIgnoreCase("")) {
			HashMap<String, String> params = new HashMap<>();
			params.put("value", txtSearch.getText().toString());
			FlurryHelper.sendFlurryEvent("Flight Search searched", params);

		}
		MyMainFragment.this.actionPrev = false;
		MyMainFragment.this.actionNext = false;

		clearList(isYesterday);
		wsHelperNew = new WSHelper("GetFlightList" + 4);
		wsHelperNew.getFlightList(impl, flow, period, Helpers.encodedURL(
				txtSearch.getText().toString().trim()), "",
				isExact, "", true);
	}

	/**
	 * Turns each reply row into a map and appends it to departList. When actionPrev is set, it
	 * gathers the rows instead and inserts them at the front, so an earlier page appears above.
	 * With yesterday or tomorrow selected, only rows whose scheduled_date is that day are kept;
	 * for today every row is kept. A missing key throws: rows already appended stay, but a
	 * gathered earlier page is lost.
	 */
	private void getDepartureList(JSONArray depart) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();
		try {
			for (int i = 0; i < depart.length(); i++) {
				JSONObject json = depart.getJSONObject(i);
				HashMap<String, Object> objects = new HashMap<>();

				String transit1 = json.get("transit1").toString();
				String transit2 = json.get("transit2").toString();
				String transit3 = json.get("transit3").toString();
				String transit4 = json.get("transit4").toString();
				String transit5 = json.get("transit5").toString();
				String transit6 = json.get("transit6").toString();
				String transit7 = json.get("transit7").toString();

				String appendix = "";
				// Each non-empty transit code adds a new line with the via string and the city
				// text stored in the default preferences under that code, narrowed by getCityName.
				if (!transit1.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit1, ""));
				}
				if (!transit2.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit2, ""));
				}
				if (!transit3.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit3, ""));
				}
				if (!transit4.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit4, ""));
				}
				if (!transit5.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit5, ""));
				}
				if (!transit6.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit6, ""));
				}
				if (!transit7.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit7, ""));
				}

				// slaves stays null when the row has no slaves key; otherwise it holds each entry
				// as text.
				String[] slaves = null;
				if (json.has("slaves")) {
					JSONArray jsonArray = json.getJSONArray("slaves");
					slaves = new String[jsonArray.length()];
					for (int j = 0; j < jsonArray.length(); j++) {
						slaves[j] = jsonArray.get(j).toString();
					}
				}

				// For departures, city starts as the bare destination code without the via lines.
				// replaceCityShortNameForArrivalOrDepartureList later sets it to the city name
				// plus appendix when the code is found.
				String origin_city = json.get("destination").toString();
				String cityCode = json.get("destination").toString();
				String flightnomu = json.get("flightno").toString();
				String flightno = flightnomu;
				String display_terminal = json.get("display_terminal")
						.toString();
				String display_airline = json.get("display_airline").toString();
				String display_airline_zh = json.get("display_airline_zh")
						.toString();
				// The gate value is stored under display_belt, the key that arrival rows use for
				// the belt.
				String display_belt = json.get("display_gate").toString();
				String status = json.get("status").toString();
				String status_zh = json.get("status_zh").toString();
				String checkInCounter = json.get("display_checkinrowctr")
						.toString();
				String scheduled_time = json.get("scheduled_time").toString();
				String estimated_time = json.get("estimated_time").toString();
				String display_time = json.get("display_time").toString();
				String schedule_date = json.get("scheduled_date").toString();
				String display_date = json.get("display_date").toString();
				objects.put("display_date", display_date);
				objects.put("scheduled_date", schedule_date);
				objects.put("scheduled_time", scheduled_time);
				objects.put("display_time", display_time);
				objects.put("estimated_time", estimated_time);

				objects.put("city", origin_city);
				objects.put("appendix", appendix);
				objects.put("city_code", cityCode);
				objects.put("flightno", flightno);
				objects.put("display_terminal", display_terminal);
				objects.put("display_airline", display_airline);
				objects.put("display_airline_zh", display_airline_zh);
				objects.put("display_belt", display_belt);
				objects.put("status", status);
				objects.put("status_zh", status_zh);
				if (checkInCounter.equals("")) {
					objects.put("display_checkinrowctr", checkInCounter);
				} else {
					// Only the first two characters of a non-empty check-in value are kept. A
					// one-character value is kept whole.
					String test = checkInCounter.substring(0,
							Math.min(2, checkInCounter.length()));
					objects.put("display_checkinrowctr", test);
				}

				objects.put("slaves", slaves);
				// currentDate carries the time suffix, so contains is used here rather than
				// equals.
				if (currentDate.contains(yesterday)) {
					if (schedule_date.equals(yesterday))
						if (actionPrev) {
							tempList.add(objects);
						} else {
							departList.add(objects);
						}
				} else if (currentDate.contains(tomorrow)) {
					if (schedule_date.equals(tomorrow))
						if (actionPrev) {
							tempList.add(objects);
						} else {
							departList.add(objects);
						}
				} else if (actionPrev) {
					tempList.add(objects);
				} else {
					departList.add(objects);
				}

			}
			if (actionPrev) {

				departList.addAll(0, tempList);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes today's date from Prefs.getTodayDate(), falling back to the device clock when
	 * Helpers.stringToDate returns null. It steps a GMT+8 calendar one day each way, so month and
	 * year ends roll over. It also resets currentDate to today and writes the day labels in the
	 * current language.
	 */
	private void CalculateDate() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(zone);
		c = Calendar.getInstance(zone);
		c.getTime();
		today = Prefs.getTodayDate();
		currentDate = today + timeFormatURL;
		c.setTime(
				Helpers.stringToDate(today, "yyyy-MM-dd") != null ? Helpers
						.stringToDate(today, "yyyy-MM-dd") : new Date()); // for
																			// today
		c.add(Calendar.DATE, 1);
		tomorrow = df.format(c.getTime());

		c.setTime(
				Helpers.stringToDate(today, "yyyy-MM-dd") != null ? Helpers
						.stringToDate(today, "yyyy-MM-dd") : new Date()); // for
																			// today
		c.add(Calendar.DATE, -1);
		yesterday = df.format(c.getTime());

		txtToday.setText(Helpers.timeConverter3(today,
				local.getLocal()));
		txtYesterday.setText(Helpers.timeConverter3(yesterday,
				local.getLocal()));
		txtTomorrow.setText(Helpers.timeConverter3(tomorrow,
				local.getLocal()));

	}

	/**
	 * Selects today: restyles the three day labels, clears the list with the load-earlier buttons
	 * shown, and requests today's list. An empty box sends no date, a non-empty box sends today at
	 * midnight, and an exact match adds the "1" flag.
	 */
	private class OnTodayClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			txtToday.setTextColor(Color.parseColor("#f79649"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);
			txtTomorrow.setTextColor(Color.parseColor("#000000"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtYesterday.setTextColor(Color.parseColor("#000000"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			hideKeyboard(v);

			isToday = true;
			isYesterday = false;
			clearList(false);
			period = "0";
			currentDate = today + timeFormatURL;
			Main.DATE_TO_SHOW = "today";
			prev = null;
			next = null;
			if (searchExactly()) {
				wsHelperNew = new WSHelper("GetFlightList" + 13);
				wsHelperNew.getFlightList(
						impl,
						flow,
						period,
						Helpers.encodedURL(txtSearch.getText().toString()
								.trim()), "", "1", today + timeFormatURL, true);
			} else {
				if (txtSearch.getText().toString().equals("")) {
					wsHelperNew = new WSHelper("GetFlightList" + 14);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", "", true);// today
				} else {
					wsHelperNew = new WSHelper("GetFlightList" + 15);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", today + timeFormatURL, true);
				}

			}
		}
	}

	/**
	 * Selects tomorrow. It also sets isYesterday, which makes clearList and later refreshes hide
	 * the load-earlier buttons, and it always sends tomorrow at midnight as the date.
	 */
	private class OnTomorrowClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			txtToday.setTextColor(Color.parseColor("#000000"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTomorrow.setTextColor(Color.parseColor("#f79649"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);
			txtYesterday.setTextColor(Color.parseColor("#000000"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			hideKeyboard(v);

			isYesterday = true;
			isToday = false;
			Main.DATE_TO_SHOW = "tomorrow";
			clearList(true);
			period = "1";
			currentDate = tomorrow + timeFormatURL;

			prev = null;
			next = null;
			if (searchExactly()) {
				wsHelperNew = new WSHelper("GetFlightList" + 16);
				wsHelperNew.getFlightList(impl, flow, period, Helpers
						.encodedURL(txtSearch.getText().toString().trim()), "",
						"1", tomorrow + timeFormatURL, true);
			} else {

				wsHelperNew = new WSHelper("GetFlightList" + 17);
				wsHelperNew.getFlightList(impl, flow, period, Helpers
						.encodedURL(txtSearch.getText().toString().trim()), "",
						"", tomorrow + timeFormatURL, true);
			}

		}
	}

	/**
	 * Selects yesterday with period "-1", hides the load-earlier buttons, and requests yesterday
	 * at midnight, adding "1" when searchExactly() holds.
	 */
	private class OnYesterdayClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			txtToday.setTextColor(Color.parseColor("#000000"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTomorrow.setTextColor(Color.parseColor("#000000"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtYesterday.setTextColor(Color.parseColor("#f79649"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);

			hideKeyboard(v);

			isYesterday = true;
			isToday = false;
			clearList(true);
			Main.DATE_TO_SHOW = "yesterday";
			period = "-1";
			currentDate = yesterday + timeFormatURL;
			prev = null;
			next = null;
			String s = "";
			if (searchExactly())
				s = "1";

			wsHelperNew = new WSHelper("GetFlightList" + 15);
			wsHelperNew.getFlightList(impl, flow, period, Helpers.encodedURL(
					txtSearch.getText().toString().trim()),
					"", s, yesterday + timeFormatURL, true);
		}
	}

	/**
	 * Switches to arrivals: restyles the tabs and column labels, sets flow to "1", clears the
	 * arrival list and requests it. For a day other than today, or for today with a query, it
	 * sends currentDate and the exact flag; for today with an empty box it sends neither. A query
	 * on today also sets isfromSearch, so the reply scrolls to the current hour.
	 */
	private class ArrivalClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			hideKeyboard(v);
			txtArrival.setBackgroundResource(R.drawable.my_bordering);
			txtArrival.setLayoutParams(selectParems);
			txtArrival.setTextColor(Color.parseColor("#ffffff"));
			txtDeparture.setTextColor(Color.parseColor("#000000"));
			txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
			txtDeparture.setLayoutParams(unselectParems);

			String from = getResources().getString(R.string.FromFlightNo);
			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalBelt);
			lblBeltInHeader.setText(R.string.TerminalRowGate);
			setpadding(10);
			MyMainFragment.this.actionPrev = false;
			MyMainFragment.this.actionNext = false;
			flow = "1";
			lstArrival.removeHeaderView(listHeader);
			lstArrival.addHeaderView(listHeader);
			String s = "";
			if (searchExactly())
				s = "1";
			if (!isToday) {
				clearList(true);
				wsHelperNew = new WSHelper("GetFlightList" + 20);
				wsHelperNew.getFlightList(impl, flow, period, Helpers
						.encodedURL(txtSearch.getText().toString().trim()), "",
						s, currentDate, true);
			} else {
				clearList(false);
				if (txtSearch.getText().toString().equals("")) {
					wsHelperNew = new WSHelper("GetFlightList" + 18);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", "", true);// arrival
				} else {
					wsHelperNew = new WSHelper("GetFlightList" + 19);
					isfromSearch = true;
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", s, currentDate, true);// arrival
				}

			}

		}
	}

	/**
	 * Mirror of ArrivalClick for departures. The requests pass "2" directly, and a query on today
	 * sets isfromSearch so the reply scrolls to the current hour.
	 */
	private class DepartureClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			hideKeyboard(v);
			txtDeparture.setBackgroundResource(R.drawable.my_bordering);
			txtDeparture.setLayoutParams(selectParems);
			txtDeparture.setTextColor(Color.parseColor("#ffffff"));
			txtArrival.setTextColor(Color.parseColor("#000000"));
			txtArrival.setBackgroundResource(R.drawable.my_bording_white);
			txtArrival.setLayoutParams(unselectParems);
			String from = getResources().getString(R.string.ToFlightNo);

			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalRowGate);
			setpadding(3);
			lblBeltInHeader.setText(R.string.TerminalRowGate);
			MyMainFragment.this.actionPrev = false;
			MyMainFragment.this.actionNext = false;
			lstArrival.removeHeaderView(listHeader);
			lstArrival.addHeaderView(listHeader);
			flow = "2";
			String s = "";
			if (searchExactly())
				s = "1";
			if (isToday) {

				clearList(false);
				if (txtSearch.getText().toString().equals("")) {
					wsHelperNew = new WSHelper("GetFlightList" + 21);
					wsHelperNew.getFlightList(impl, "2",
							period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", "", "", true);// departure
				} else {
					wsHelperNew = new WSHelper("GetFlightList" + 22);
					isfromSearch = true;
					wsHelperNew.getFlightList(impl, "2",
							period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", s, currentDate, true);// departure
				}

			} else {
				clearList(true);
				wsHelperNew = new WSHelper("GetFlightList" + 21);
				wsHelperNew.getFlightList(impl, "2",
						period,
						Helpers.encodedURL(txtSearch.getText().toString()
								.trim()), "", s, currentDate, true);// departure
			}
		}
	}

	/**
	 * Requests the previous page through the prev cursor when one exists and belongs to the
	 * selected day, checked by looking for currentDate's date part inside the cursor text.
	 * Otherwise it only hides the load-earlier buttons. actionPrev and loadEarlier tell the reply
	 * handler to prepend rows and update prev.
	 */
	private class OnLoadEarlierClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			Random rand = new Random();

			// n runs from 1 to 100 and only changes the helper's name: for example "GetFlightList"
			// + 11 + 7 gives "GetFlightList117".
			int n = rand.nextInt(100) + 1;
			hideKeyboard(v);

			MyMainFragment.this.actionPrev = true;
			MyMainFragment.this.currentPos = 1;
			loadEarlier = true;

			if (prev != null
					&& !prev.equals("null")
					&& prev.contains(currentDate
							.replace(timeFormatURL, ""))) {
				wsHelperNew = new WSHelper("GetFlightList" + 11 + n);
				wsHelperNew.getFlightList1(impl, prev, true);
			} else {
				btnLoadEarlier.setVisibility(View.GONE);
				btnLoadBarInHeader.setVisibility(View.GONE);
				lstArrival.removeHeaderView(listHeader);
				lstArrival.addHeaderView(listHeader);
			}
		}
	}

	/**
	 * Resets per-load state before a new request. It shows both load-earlier buttons, or hides
	 * them when the argument is true, drops the paging cursors and flags, and empties the current
	 * flow's list before replacing it with a new one; lstContent, if it pointed at the old list,
	 * now sees it empty. Setting adapter to null makes the next bound reply create a new
	 * ArrivalAdapter.
	 */
	public void clearList(Boolean isYesterday) {

		if (isYesterday) {
			btnLoadEarlier.setVisibility(View.GONE);
			btnLoadBarInHeader.setVisibility(View.GONE);
			lstArrival.removeHeaderView(listHeader);
			lstArrival.addHeaderView(listHeader);
		} else {
			btnLoadEarlier.setVisibility(View.VISIBLE);
			btnLoadBarInHeader.setVisibility(View.VISIBLE);
			lstArrival.removeHeaderView(listHeader);
			lstArrival.addHeaderView(listHeader);
		}
		next = null;
		prev = null;
		prelastItem = 0;

		loadNext = false;
		loadEarlier = false;
		if ("1".equals(flow)) {
			arrivalList.clear();
			arrivalList = new ArrayList<>();
			currentPos = 1;
			adapter = null;
		} else {
			departList.clear();
			departList = new ArrayList<>();
			currentPos = 1;
			adapter = null;
		}

	}

	/**
	 * Same parsing and day filtering as getDepartureList, applied to arrival rows, with two
	 * differences: city is the origin code followed by the via lines, and no check-in counter is
	 * stored.
	 */
	public void getArrivalList(JSONArray arrives) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();
		tempList.clear();
		JSONObject json;
		try {
			for (int i = 0; i < arrives.length(); i++) {
				json = arrives.getJSONObject(i);
				HashMap<String, Object> objects = new HashMap<>();

				String transit1 = json.get("transit1").toString();
				String transit2 = json.get("transit2").toString();
				String transit3 = json.get("transit3").toString();
				String transit4 = json.get("transit4").toString();
				String transit5 = json.get("transit5").toString();
				String transit6 = json.get("transit6").toString();
				String transit7 = json.get("transit7").toString();
				String appendix = "";
				if (!transit1.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit1, ""));
				}
				if (!transit2.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit2, ""));
				}
				if (!transit3.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit3, ""));
				}
				if (!transit4.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit4, ""));
				}
				if (!transit5.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit5, ""));
				}
				if (!transit6.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit6, ""));
				}
				if (!transit7.equals("")) {
					appendix = appendix + "\n" + getString(R.string.via) + " "
							+ getCityName(prefs.getString(transit7, ""));
				}
				String[] slaves = null;
				if (json.has("slaves")) {
					JSONArray jsonArray = json.getJSONArray("slaves");
					slaves = new String[jsonArray.length()];
					for (int j = 0; j < jsonArray.length(); j++) {
						slaves[j] = jsonArray.get(j).toString();
					}
				}
				String origin_city = json.get("origin").toString() + appendix;
				String cityCode = json.get("origin").toString();
				String flightno = json.get("flightno").toString();
				String display_terminal = json.get("display_terminal")
						.toString();
				String display_airline = json.get("display_airline").toString();
				String display_airline_zh = json.get("display_airline_zh")
						.toString();
				String display_belt = json.get("display_belt").toString();
				String status = json.get("status").toString();
				String status_zh = json.get("status_zh").toString();
				String scheduled_time = json.get("scheduled_time").toString();
				String estimated_time = json.get("estimated_time").toString();
				String display_time = json.get("display_time").toString();
				String schedule_date = json.get("scheduled_date").toString();
				String display_date = json.get("display_date").toString();
				objects.put("display_date", display_date);
				objects.put("scheduled_date", schedule_date);
				objects.put("scheduled_time", scheduled_time);
				objects.put("display_time", display_time);
				objects.put("estimated_time", estimated_time);

				objects.put("city", origin_city);
				objects.put("appendix", appendix);
				objects.put("city_code", cityCode);
				objects.put("flightno", flightno);
				objects.put("display_terminal", display_terminal);
				objects.put("display_airline", display_airline);
				objects.put("display_airline_zh", display_airline_zh);
				objects.put("display_belt", display_belt);
				objects.put("status", status);
				objects.put("status_zh", status_zh);
				objects.put("slaves", slaves);
				if (currentDate.contains(yesterday)) {
					if (schedule_date.equals(yesterday)) {
						if (actionPrev) {
							tempList.add(objects);
						} else {
							arrivalList.add(objects);
						}

					}
				} else if (currentDate.contains(tomorrow)) {
					if (schedule_date.equals(tomorrow)) {
						if (actionPrev) {
							tempList.add(objects);
						} else {
							arrivalList.add(objects);
						}

					}
				} else if (actionPrev) {
					tempList.add(objects);

				} else {
					arrivalList.add(objects);
				}
			}
			if (actionPrev) {
				arrivalList.addAll(0, tempList);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown by the binder when the current flow's list is still empty after a reply.
	 */
	public void noResultFoundDialog() {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("belneVo")
				.setMessage(getString(R.string.NoResultFound))
				.setNegativeButton(getString(R.string.OKAY),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Finishes each flight list reply. For every city entry, matching rows of the current flow get
	 * a city text of name, or name_zh when local.getLocal() is "zh", followed by the row's
	 * appendix. It then points lstContent at that list, clears searchData, sets a new
	 * ArrivalAdapter or notifies the existing one, and runs any pending scroll. Exceptions are
	 * swallowed; one thrown in the city loop, such as a missing key, leaves the list unbound.
	 */
	public void replaceCityShortNameForArrivalOrDepartureList(JSONArray cityList) {
		try {
			
				for (int i = 0; i < cityList.length(); i++) {
					JSONObject obj = cityList.getJSONObject(i);
					String code = obj.getString("code");
					String name = obj.getString("name");
					String name_zh = obj.getString("name_zh");
					if (flow.equals("1")) {
					for (int j = 0; j < arrivalList.size(); j++) {
						if (code.equals(arrivalList.get(j).get("city_code"))) {
							if (local.getLocal().equalsIgnoreCase("zh")) {
								arrivalList.get(j)
										.put("city",
												name_zh
														+ arrivalList.get(j)
																.get("appendix"));
							} else {
								arrivalList.get(j).put(
										"city",
										name
												+ arrivalList.get(j).get(
														"appendix"));
							}

						}
					}
				}
					if (flow.equals("2")) {
					for (int j = 0; j < departList.size(); j++) {
						if (code.equals(departList.get(j).get("city_code"))) {
							if (local.getLocal().equalsIgnoreCase("zh")) {
								departList.get(j).put(
										"city",
										name_zh
												+ departList.get(j)
														.get("appendix"));
							} else {
								departList.get(j).put(
										"city",
										name
												+ departList.get(j).get(
														"appendix"));
							}
						}
					}
				}

			}
			// An empty list is still bound, after the no-result dialog is shown.
			if (flow.equals("1")) {
				if (arrivalList.size() == 0)
					noResultFoundDialog();
				lstContent = arrivalList;
				searchData.clear();
				if (adapter == null) {
					Log.d("onGetFlightListReceived",
							"lstContent for null adp>>> " + lstContent.size());
					adapter = new ArrivalAdapter(getActivity(), arrivalList,
							true, from);
					lstArrival.setAdapter(adapter);
				} else {
					Log.d("onGetFlightListReceived",
							"lstContent for not null adp>>> "
									+ lstContent.size());
					adapter.notifyDataSetChanged();
				}
			} else if (flow.equals("2")) {
				if (departList.size() == 0)
					noResultFoundDialog();
				lstContent = departList;
				searchData.clear();
				if (adapter == null) {
					adapter = new ArrivalAdapter(getActivity(), departList,
							true, from);
					lstArrival.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			// Fewer than five rows stops next-page loading for this list, because onScroll needs a
			// non-null next.
			if (lstContent.size() < 5) {
				next = null;
			}
			lstContent.size();
			isExactly = true;

			// Both scrolls can run; when they do, scrollUpForRefresh runs last, so its selection
			// is the one that stays.
			if (isfromSearch) {
				isfromSearch = false;
				scrollUp();
			}

			if (isRefreshing) {
				isRefreshing = false;
				if (!REFRESH_FLIGHT.equalsIgnoreCase("")) {
					scrollUpForRefresh();
				}
			}
		} catch (Exception e) {
		}

	}// replaceCityShortNameForArrivalOrDepartureList

	/**
	 * Selects the first row whose scheduled hour is at or after the current hour in GMT+8. For
	 * example, at 14:20 the hour is 14, a row with scheduled_time "1430" matches, and the list
	 * selects j + 1 because the header takes position 0. If no row matches, the position is left
	 * unchanged.
	 */
	public void scrollUp() {
		Calendar tmpCal = null;
		tmpCal = Calendar.getInstance(zone);
		int hr = tmpCal.get(Calendar.HOUR_OF_DAY);
		String current = String.valueOf(hr);
		for (int j = 0; j < lstContent.size(); j++) {
			int a = Integer.parseInt(lstContent.get(j).get("scheduled_time")
					.toString().substring(0, 2));
			int b = Integer.parseInt(current);
			if (a >= b) {
				lstArrival.setSelection(j + 1);
				break;
			}
		}
	}

	/**
	 * Finds the row whose flightno_scheduled_date_scheduled_time key equals REFRESH_FLIGHT,
	 * ignoring case, selects index j and clears REFRESH_FLIGHT. With no match, the key is kept.
	 */
	public void scrollUpForRefresh() {
		for (int j = 0; j < lstContent.size(); j++) {
			HashMap<String, Object> tmp = lstContent.get(j);
			String combin = tmp.get("flightno").toString() + "_"
					+ tmp.get("scheduled_date").toString() + "_"
					+ tmp.get("scheduled_time").toString();
			Log.d("Refreshing", "tmp >> " + combin);
			if (combin.equalsIgnoreCase(REFRESH_FLIGHT)) {
				Log.d("Refreshing", "tu twa p >> " + combin);
				lstArrival.setSelection(j);
				REFRESH_FLIGHT = "";
				break;
			}
		}
	}

	/**
	 * Rows kept by doSearch's local filter. While it is non-empty, row taps read from it instead
	 * of lstContent; each bound reply clears it.
	 */
	ArrayList<HashMap<String, Object>> searchData = new ArrayList<>();

	/**
	 * Opens flight detail for a tapped row. It ignores taps within 2 seconds of the last accepted
	 * one and taps on the header at position 0, reads flightno and scheduled_date from row pos -
	 * 1, and requests the detail. The values are kept in fdFlightno and fdSchedule because
	 * onFlightDetailReceived reads them when the reply arrives.
	 */
	private class OnDetailClicked implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

			if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			if (pos != 0) {
				Bundle b = new Bundle();

				if (searchData.isEmpty()) {
					fdFlightno = lstContent.get(pos - 1).get("flightno")
							.toString();
					fdSchedule = lstContent.get(pos - 1).get("scheduled_date")
							.toString();
				} else {
					fdFlightno = searchData.get(pos - 1).get("flightno")
							.toString();
					fdSchedule = searchData.get(pos - 1).get("scheduled_date")
							.toString();
				}

				hideKeyboard(v);
				txtSearch.dismissDropDown();

				HashMap<String, String> params = new HashMap<>();
				params.put("flightno", fdFlightno);
				params.put("flow", flow);
				FlurryHelper.sendFlurryEvent("Flight Detail cell click", params);

				WSHelper wsHelper = new WSHelper("GETFLIGHTDETAIL");
				wsHelper.getFlightDetail(impl, fdFlightno, flow, fdSchedule,
						true);

				HashMap<String, Object> contextData = new HashMap<>();
				contextData.put("s.evar17", fdFlightno);
				contextData.put("s.prop17", fdFlightno);
				Analytics.trackAction("s.event1", contextData);
			}
		}
	}

	String fdFlightno, fdSchedule;

	/**
	 * Scales by densityDpi / 160 and truncates: at 240 dpi, 3 dp gives 4.5, which becomes 4 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.densityDpi / 160f));
		return px;
	}

	/**
	 * True when the yesterday flag is set, when the cursor is the text "null", or when the cursor
	 * contains yesterday's yyyy-MM-dd string. That last case returns true even while today's list
	 * is shown.
	 */
	private boolean btnLoadEarlierHide(String prev1) {

		if (isYesterday) {
			return true;
		} else if (prev1.equals("null") || prev1.contains(yesterday)) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Receives the web service replies for this fragment. Each override calls the superclass first
	 * and then updates fields or views of the outer fragment. onResume creates a new instance, and
	 * each request passes whichever instance impl holds at the time it is sent.
	 */
	private class WSListenerImpl extends WSListener {

		public WSListenerImpl(Context c) {
			super(c);
		}

		/**
		 * Stores the status and the raw reply, which onCreateView reads the next time the view is
		 * created. A reply that is not JSON, or that has no integer status, stores nothing.
		 */
		@Override
		public void onGetMaintenanceMsgFlight(String result) {
			super.onGetMaintenanceMsgFlight(result);
			try {
				JSONObject mJson = new JSONObject(result);
				Prefs.setFlightMaintenanceStatus(mJson.getInt("status"));
				Prefs.setFlightMaintenanceMsg(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Stores the same values as onGetMaintenanceMsgFlight, but also requires title and msg
		 * keys; if either is missing, nothing is stored.
		 */
		@Override
		public void onGetFlightMaintenanceMsg(String result) {
			super.onGetFlightMaintenanceMsg(result);

			try {

				JSONObject mJson = new JSONObject(result);
				Integer status = mJson.getInt("status");
				String title = mJson.getString("title");
				String msg = mJson.getString("msg");
				Prefs.setFlightMaintenanceStatus(status);
				Prefs.setFlightMaintenanceMsg(result);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Stamps the last-update label with the device time, records the paging cursors, and
		 * parses results into the list for the current flow. It then binds the list through
		 * replaceCityShortNameForArrivalOrDepartureList, using the city.json auto-update file.
		 */
		@Override
		public void onGetFlightListReceived(String result) {
			super.onGetFlightListReceived(result);
			Calendar calendarLastUpdateTime = Calendar.getInstance();
			SimpleDateFormat ft = new SimpleDateFormat("M月dd日 HH:mm");
			SimpleDateFormat lastUpdatedEnFormat = new SimpleDateFormat(
					"dd MMMM 'at' HH:mm");
			// English uses the "Last updated" label followed by a day, full month name and time.
			// Other languages use the localised label, a colon and the month-day pattern in ft.
			String lastUpdatedText = LocalizationHelper.isEnglish() ? local
					.getNameLocalized("Last updated")
					+ " "
					+ lastUpdatedEnFormat.format(calendarLastUpdateTime
							.getTime()) : local
					.getNameLocalized("Last updated")
					+ ": " + ft.format(calendarLastUpdateTime.getTime());
			txtLastUpdateTime.setText(lastUpdatedText);

			try {
				JSONObject object = new JSONObject(result);
				// A page reply updates only the cursor for its own direction. A load-earlier reply
				// without a usable prev hides both load-earlier buttons. A fresh load replaces the
				// cursors only when the reply has both keys.
				if (loadEarlier || loadNext) {

					if (loadEarlier) {
						loadEarlier = false;
						if (object.has("prev")
								&& !object.getString("prev").equals("null"))
							prev = object.getString("prev");
						else {
							btnLoadEarlier.setVisibility(View.GONE);
							btnLoadBarInHeader.setVisibility(View.GONE);
							lstArrival.removeHeaderView(listHeader);
							lstArrival.addHeaderView(listHeader);
						}
					}
					if (loadNext) {
						loadNext = false;
						if (object.has("next"))
							next = object.getString("next");
					}
				} else {
					Log.d("onGetFlightListReceived", "loadEarlier "
							+ loadEarlier);
					if (object.has("prev") && object.has("next")) {
						prev = object.getString("prev");
						next = object.getString("next");
					}
				}
				// A reply without results throws here and parses nothing, and so does a flow other
				// than "1" or "2"; the binder below still runs in both cases.
				if (flow.equals("1")) {
					JSONArray ja = object.getJSONArray("results");
					getArrivalList(ja);

				} else {
					if (flow.equals("2")) {
						JSONArray ja = object.getJSONArray("results");
						getDepartureList(ja);

					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();

			}

			try {
				FileReadWriteHelper fileRW = FileReadWriteHelper.getInstance();
				String strCityJSON = fileRW.readAutoUpdateFile("city.json");
				JSONArray cityList = new JSONArray(strCityJSON);
				// The list is bound to its adapter only inside
				// replaceCityShortNameForArrivalOrDepartureList. If the city.json auto-update
				// file does not parse as a JSON array, the rows are bound without city names.
				replaceCityShortNameForArrivalOrDepartureList(cityList);
			} catch (JSONException e1) {
				e1.printStackTrace();
				replaceCityShortNameForArrivalOrDepartureList(new JSONArray());
			}

		}// onGetFlightListReceived()

		/**
		 * Saves the raw reply with Prefs.setCityJsonList and applies its results as city names,
		 * which also binds or refreshes the list.
		 */
		@Override
		public void onListCityNameReceived(String result) {
			super.onListCityNameReceived(result);
			try {
				Prefs.setCityJsonList(result);
				JSONObject cityListObject = new JSONObject(result);
				JSONArray cityList = cityListObject.getJSONArray("results");
				replaceCityShortNameForArrivalOrDepartureList(cityList);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}// onListCityNameReceived()

		/**
		 * Keeps suggestions whose id starts with airlines, city, depflight or arrflight, in two
		 * parallel lists of text and id. It then swaps in a new adapter, sets the threshold to 0
		 * and opens the drop-down. If parsing fails part way, the entries gathered so far are
		 * still shown.
		 */
		@Override
		public void onSuggestionReceived(String result) {
			super.onSuggestionReceived(result);
			ArrayList<String> array = new ArrayList<>();
			ArrayList<String> array1 = new ArrayList<>();
			try {

				JSONObject jsonObject = new JSONObject(result);

				JSONArray jsonArray = jsonObject.getJSONArray("results");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);

					String id = json.getString("id");

					if (id.startsWith("airlines") || id.startsWith("city")
							|| id.startsWith("depflight")
							|| id.startsWith("arrflight")) {
						array.add(json.getString("suggestion"));
						array1.add(id);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			autoCompleteadapter.clear();
			autoCompleteadapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_1, array);
			txtSearch.setAdapter(autoCompleteadapter);
			txtSearch.setThreshold(0);
			txtSearch.showDropDown();

			// A new item listener receives these lists, so the index of a tapped suggestion maps
			// to the matching text and id.
			txtSearch.setOnItemClickListener(new TxtSearchItemClick(array,
					array1));

		}

		/**
		 * Opens FlightDetailFragment in R.id.mainfrag on the back stack, passing the raw reply,
		 * the flow, and the flight number and date saved by the row tap.
		 */
		@Override
		public void onFlightDetailReceived(String result) {
			super.onFlightDetailReceived(result);
			FlightDetailFragment fragment = new FlightDetailFragment();

			Bundle arg = new Bundle();
			arg.putString("FLIGHTDATA", result);
			arg.putString("flow", flow);
			arg.putString("flightno", fdFlightno);
			arg.putString("schedule", fdSchedule);
			arg.putString("FromWhichFlow", "Flight Info");

			fragment.setArguments(arg);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.mainfrag, fragment);
			ft.addToBackStack(null);
			ft.commit();

		}

	}

	/**
	 * Runs an exact search for a chosen suggestion. The suggestion text sets the flow when it
	 * contains "Arrival" or "Departure"; otherwise flow stays as it was. The day is reset to
	 * today, and searchTobeExact is set to the suggestion so that refreshes keep the exact flag
	 * while the box holds that text.
	 */
	private class TxtSearchItemClick implements
			AdapterView.OnItemClickListener {
		ArrayList<String> list;
		ArrayList<String> idlist;

		TxtSearchItemClick(ArrayList<String> array, ArrayList<String> array1) {
			list = array;
			idlist = array1;
		}

		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long id) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			HashMap<String, String> params = new HashMap<>();
			params.put("value", idlist.get(index));
			FlurryHelper.sendFlurryEvent("Flight Search result click", params);

			if (list.get(index).contains("Arrival")) {
				flow = "1";
				txtArrival.setBackgroundResource(R.drawable.my_bordering);
				txtArrival.setLayoutParams(selectParems);
				txtArrival.setTextColor(Color.parseColor("#ffffff"));
				txtDeparture.setTextColor(Color.parseColor("#000000"));
				txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
				txtDeparture.setLayoutParams(unselectParems);

				String from = getResources().getString(R.string.FromFlightNo);
				lblFrom.setText(Html.fromHtml(from));
				lblBelt.setText(R.string.TerminalBelt);
				lblBeltInHeader.setText(R.string.TerminalRowGate);
				setpadding(10);

			} else if (list.get(index).contains("Departure")) {
				flow = "2";
				txtDeparture.setBackgroundResource(R.drawable.my_bordering);
				txtDeparture.setLayoutParams(selectParems);
				txtDeparture.setTextColor(Color.parseColor("#ffffff"));
				txtArrival.setTextColor(Color.parseColor("#000000"));
				txtArrival.setBackgroundResource(R.drawable.my_bording_white);
				txtArrival.setLayoutParams(unselectParems);
				String from = getResources().getString(R.string.ToFlightNo);
				lblFrom.setText(Html.fromHtml(from));
				lblBelt.setText(R.string.TerminalRowGate);
				setpadding(3);
				lblBeltInHeader.setText(R.string.TerminalRowGate);

			}
			txtToday.setTextColor(Color.parseColor("#f79649"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);
			txtTomorrow.setTextColor(Color.parseColor("#000000"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtYesterday.setTextColor(Color.parseColor("#000000"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			isToday = true;
			isYesterday = false;
			clearList(false);
			period = "0";
			currentDate = today + timeFormatURL;
			Main.DATE_TO_SHOW = "today";
			prev = null;
			next = null;
			actionPrev = false;
			actionNext = false;
			next = null;

			clearList(false);
			isfromSearch = true;
			searchTobeExact = list.get(index);
			wsHelperNew = new WSHelper("GetFlightList" + 32);
			wsHelperNew.getFlightList(impl, flow, period,
					Helpers.encodedURL(list.get(index).trim()), "", "1",
					currentDate, true);
		}
	}

	/**
	 * Moves the sticky header with the list and loads the next page when the end of the list comes
	 * into view.
	 */
	private class ListViewScrolled implements AbsListView.OnScrollListener {

		int previousFirst = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is the idle state; any other state counts as scrolling.
			if (scrollState == 0) {
				isScrolling = false;
				Log.i("JaneDoe", "scrolling stopped...");
			} else {
				isScrolling = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// While the header row is at the top, scrollY is how far it has moved up.
			// listviewheader follows the spacer: with the spacer at 200 px and the list scrolled
			// 80 px, it sits at 120 px, and it stops at 0. listHeader moves at half speed and
			// drops to half opacity once the list has scrolled more than 50 px.
			if (lstArrival.getFirstVisiblePosition() == 0) {
				View firstChild = lstArrival.getChildAt(0);
				float scrollY = 0;
				if (firstChild != null) {
					float scrollingDistance = firstChild.getTop();
					scrollY = -scrollingDistance;
				}

				int stickyViewPlaceHolderY = stickyViewSpacer.getTop();
				listviewheader.setY(Math.max(0, stickyViewPlaceHolderY
						+ -scrollY));

				// added to give drag effect for all header image
				int listHeaderScrollConstant = -50;

				if (-scrollY < listHeaderScrollConstant) {
					listHeader.setAlpha(0.5f);
				} else {
					listHeader.setAlpha(1);
				}
				listHeader.setY(-scrollY * 0.5f);
			} else {
				// Once the header row has left the screen, listviewheader is pinned at the top.
				listviewheader.setY(0);
			}

			if (this.previousFirst != firstVisibleItem) {
				previousFirst = firstVisibleItem;
				View firstChild = lstArrival.getChildAt(firstVisibleItem);

				if (firstChild != null) {
					Log.d("OnScrolling", "first view>> "
							+ firstChild.getBottom());
				}
			}

			// load the next page once the last row comes into view
			int lastInScreen = firstVisibleItem + visibleItemCount;
			// Fires once per item count. With firstVisibleItem 17 and 8 rows visible in a total of
			// 25, lastInScreen is 25, so the request goes out and prelastItem becomes 25. Later
			// scroll events at that count do nothing until more rows arrive or clearList resets
			// prelastItem.
			if ((lastInScreen == totalItemCount) && (next != null)
					&& (prelastItem != lastInScreen)) {
				prelastItem = lastInScreen;
				actionPrev = false;
				actionNext = true;

				loadNext = true;
				loadEarlier = false;
				if (next != null && !next.equals("null")) {
					wsHelperNew = new WSHelper("GetFlightList" + 26);
					wsHelperNew.getFlightList1(impl, next, true);
				}

			}
		}

	}

	/**
	 * Hides the keyboard for touches that reach the root view; returning false leaves the event
	 * for other handlers.
	 */
	public class OnTouchOthers implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!(v instanceof Editable))
				hideKeyboard(v);
			return false;
		}
	}

	/**
	 * Filters the shown rows locally through doSearch on every text change.
	 */
	private class SearchWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			doSearch(s.toString());
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	}// end SearchWatch

	/**
	 * Opens the day picker built by showDialog.
	 */
	private class SelectDateClick implements OnClickListener {
		Calendar c = Calendar.getInstance();
		String today = c.getDisplayName(Calendar.DAY_OF_MONTH, Calendar.SHORT,
				Locale.getDefault());

		@Override
		public void onClick(View v) {
			showDialog();
		}
	}

	/**
	 * Filters the current flow's list in memory, ignoring case, on the city, flightno and
	 * display_airline values, and adds each matching row to searchData once. Only when something
	 * matches is a new adapter bound to searchData and currentPos selected; with no match, the
	 * list on screen stays as it was. Empty text matches every row.
	 */
	private void doSearch(String txt) {
		searchData.clear();
		ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
		if (flow.equals("2")) {
			temp = departList;
		} else {
			temp = arrivalList;
		}
		if (temp != null) {
			for (HashMap<String, Object> hashMap : temp) {
				Set<String> keys = hashMap.keySet();
				for (String key : keys) {
					if ((key.equals("city") || key.equals("flightno") || key
							.equals("display_airline"))
							&& hashMap
									.get(key)
									.toString()
									.toLowerCase(Locale.getDefault())
									.contains(
											txt.toLowerCase(Locale.getDefault()))) {
						searchData.add(hashMap);
						break;
					}
				}
			}
		} else {
			lstArrival.setVisibility(View.GONE);
		}
		if (searchData.size() > 0) {
			adapter = new ArrivalAdapter(getActivity(), searchData, true, from);
			lstArrival.setAdapter(adapter);
			lstArrival.setSelection(currentPos);
		}

	}// doSearch()

	/**
	 * Reformats a yyyy-MM-dd date as day, short month name and year in the default locale; text
	 * that does not parse is returned unchanged.
	 */
	private String timeConverter(String time) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			Date d = fmt.parse(time);
			SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");

			return fmtOut.format(d);

		} catch (Exception ex) {
			ex.printStackTrace();
			return time;
		}
	}

	/**
	 * Only the first key of each object is read. Matching rows of the current flow are changed in
	 * place, and no adapter call is made here.
	 */
	public void replaceAirLineShortNameForArrivalOrDepartureList(
			JSONArray airlineList) {
		try {
			for (int i = 0; i < airlineList.length(); i++) {
				// each entry maps the replacement name to the name shown in the list
				JSONObject obj = airlineList.getJSONObject(i);
				String name = (String) obj.keys().next();
				String shortName = obj.optString(name);
				if (flow.equals("1")) {
					for (int j = 0; j < arrivalList.size(); j++) {
						if (shortName.equals(arrivalList.get(j).get(
								"display_airline"))) {
							arrivalList.get(j).put("display_airline", name);
						}
					}
				}
				if (flow.equals("2")) {
					for (int j = 0; j < departList.size(); j++) {
						if (shortName.equals(departList.get(j).get(
								"display_airline"))) {
							departList.get(j).put("display_airline", name);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers yesterday, today and tomorrow in a list dialog and reloads the list for the chosen
	 * day. Unlike CalculateDate, it recomputes yesterday and tomorrow from the device clock and
	 * default time zone, not from Prefs.getTodayDate() and GMT+8.
	 */
	private void showDialog() {
		DateFormat df;
		df = new SimpleDateFormat("yyyy-MM-dd");
		c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		tomorrow = df.format(c.getTime());
		c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		yesterday = df.format(c.getTime());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String day[] = { "Yesterday", "Today", "Tomorrow" };
		builder.setItems(day, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				// Positions follow the order of the day array: 0 is yesterday, 1 is today and 2 is
				// tomorrow.
				switch (position) {
				case 0:
					isYesterday = true;
					clearList(true);
					period = "-1";
					currentDate = yesterday + timeFormatURL;
					wsHelperNew = new WSHelper("GetFlightList" + 23);
					wsHelperNew.getFlightList(
							impl,
							flow,
							period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", "", yesterday
									+ timeFormatURL, true);// yesterday
					break;

				case 1:
					isYesterday = false;
					clearList(false);
					period = "0";
					currentDate = today + timeFormatURL;
					wsHelperNew = new WSHelper("GetFlightList" + 24);
					wsHelperNew.getFlightList(
							impl,
							flow,
							period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "",
							"",
							today + timeFormatURL, true);// today
					break;
				case 2:
					isYesterday = false;
					clearList(false);
					period = "1";
					currentDate = tomorrow + timeFormatURL;
					wsHelperNew = new WSHelper("GetFlightList" + 25);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", tomorrow + timeFormatURL, true);// tomorrow
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * True when the box text equals searchTobeExact, or equals Main.SEARCH_STRING while that is
	 * non-empty; callers then send "1" as the exact flag.
	 */
	private boolean searchExactly() {
		return txtSearch.getText().toString().equals(searchTobeExact)
				|| (!Main.SEARCH_STRING.equals("") && txtSearch.getText()
						.toString().equals(Main.SEARCH_STRING));
	}

	/**
	 * Pull-to-refresh: resets paging and the list, then requests the current flow and day with the
	 * current query. Unlike refresh(), it keeps no scroll anchor and does not check isScrolling.
	 */
	private class onSwipeListview implements OnRefreshListener {

		@Override
		public void onRefresh() {
			HashMap<String, Object> contextData = new HashMap<>();
			contextData.put("s.evar21", "1");
			contextData.put("s.prop21", "1");
			Analytics.trackAction("s.event15", contextData);
			actionPrev = false;
			actionNext = false;
			prev = null;
			next = null;
			clearList(isYesterday);

			if (isToday) {
				if (txtSearch.getText().toString().equals("")) {
					wsHelperNew = new WSHelper("GetFlightList" + 5);
					wsHelperNew.getFlightList(impl, flow, period,
							Helpers.encodedURL(txtSearch.getText().toString()
									.trim()), "", "", "", true);
				} else {

					if (searchExactly()) {
						wsHelperNew = new WSHelper("GetFlightList" + 6);
						wsHelperNew.getFlightList(impl, flow, period, Helpers
								.encodedURL(txtSearch.getText().toString()
										.trim()), "", "1", currentDate, true);
					} else {
						wsHelperNew = new WSHelper("GetFlightList" + 7);
						wsHelperNew.getFlightList(impl, flow, period, Helpers
								.encodedURL(txtSearch.getText().toString()
										.trim()), "", "", currentDate, true);
					}

				}

			} else {
				if (searchExactly()) {
					wsHelperNew = new WSHelper("GetFlightList" + 8);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "1", currentDate, true);
				} else {
					wsHelperNew = new WSHelper("GetFlightList" + 9);
					wsHelperNew.getFlightList(impl, flow, period, Helpers
							.encodedURL(txtSearch.getText().toString().trim()),
							"", "", currentDate, true);
				}

			}

			// The spinner is stopped on a 5000 ms timer, whether or not the reply has arrived.
			final Handler handle = new Handler();
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					mswipeRefreshLayout.setRefreshing(false);
				}
			}, 5000);

		}

	}

	/**
	 * Moves the view to half of its visible top offset, but only when that offset has changed
	 * since the last call; a top of 120 px puts the view at y 60.
	 */
	private void parallaxImage(View view) {
		Rect scrollBounds = new Rect();
		Rect globalVisibleRect = new Rect();
		view.getLocalVisibleRect(scrollBounds);
		linearLayout1 = view.findViewById(R.id.linearLayout1);
		if (lastTopValueAssigned != scrollBounds.top) {
			lastTopValueAssigned = scrollBounds.top;
			view.setY((float) (scrollBounds.top / 2.0));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	/**
	 * A new listener replaces impl on every resume, so requests sent later report to it. The
	 * maintenance message is requested only when the stored status is 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		impl = new WSListenerImpl(getActivity());
		
		WSHelper wsHelper = new WSHelper("TESTFLIGHTMAINTENANCE");
		if (Prefs.getFlightMaintenanceStatus() == 1) {
			wsHelper.getMaintenanceMsgForFlight(impl);
		}
	}


	/**
	 * Selects the tab styling for the current flow and today, then asks for an exact match on
	 * search for the current flow.
	 */
	private void requestForFlight(String search) {
		if ("2".equals(flow)) {
			txtDeparture.setBackgroundResource(R.drawable.my_bordering);
			txtDeparture.setLayoutParams(selectParems);
			txtDeparture.setTextColor(Color.parseColor("#ffffff"));
			txtArrival.setTextColor(Color.parseColor("#000000"));
			txtArrival.setBackgroundResource(R.drawable.my_bording_white);
			txtArrival.setLayoutParams(unselectParems);
			String from = getResources().getString(R.string.ToFlightNo);
			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalRowGate);
			setpadding(3);
			lblBeltInHeader.setText(R.string.TerminalRowGate);
		} else {
			txtArrival.setBackgroundResource(R.drawable.my_bordering);
			txtArrival.setLayoutParams(selectParems);
			txtArrival.setTextColor(Color.parseColor("#ffffff"));
			txtDeparture.setTextColor(Color.parseColor("#000000"));
			txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
			txtDeparture.setLayoutParams(unselectParems);

			String from = getResources().getString(R.string.FromFlightNo);
			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalBelt);
			lblBeltInHeader.setText(R.string.TerminalRowGate);
			setpadding(10);
		}

		txtToday.setTextColor(Color.parseColor("#f79649"));
		txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				R.drawable.orange_underline);
		txtTomorrow.setTextColor(Color.parseColor("#000000"));
		txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		txtYesterday.setTextColor(Color.parseColor("#000000"));
		txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		isToday = true;
		isYesterday = false;
		clearList(false);
		period = "0";
		currentDate = today + timeFormatURL;
		Main.DATE_TO_SHOW = "today";
		prev = null;
		next = null;
		actionPrev = false;
		actionNext = false;
		next = null;

		clearList(false);
		isfromSearch = true;
		searchTobeExact = search;
		wsHelperNew = new WSHelper("GetFlightList" + 32);
		wsHelperNew.getFlightList(impl, flow, period,
				Helpers.encodedURL(search.trim()), "", "1", currentDate, true);

	}

	/**
	 * Applies the value in dp as top and bottom padding on the time and from column labels.
	 * Arrivals pass 10, reduced to 5 when the language is not English: at 320 dpi that is 20 px or
	 * 10 px. Departures pass 3.
	 */
	private void setpadding(int setpadding) {
		if (setpadding == 10) {
			if (!LocalizationHelper.isEnglish()) {
				setpadding -= 5;
			}
		}
		lblDate.setPadding(0, dpToPx(setpadding), 0, dpToPx(setpadding));
		lblFrom.setPadding(0, dpToPx(setpadding), 0, dpToPx(setpadding));
	}

	/**
	 * Repeats a search handed back through Main. It takes Main.SEARCH_STRING as the exact query
	 * and empties it so later views do not repeat it. It restores the flow from Main.FLOW and the
	 * day from Main.DATE_TO_SHOW, styles the tabs to match, and requests with the exact flag and
	 * Main.SEARCH_DATE as the date.
	 */
	private void searchFromList() {
		searchTobeExact = Main.SEARCH_STRING;
		Main.SEARCH_STRING = "";

		if ((Main.FLOW).equals("1")) {
			flow = "1";
			txtArrival.setBackgroundResource(R.drawable.my_bordering);
			txtArrival.setLayoutParams(selectParems);
			txtArrival.setTextColor(Color.parseColor("#ffffff"));
			txtDeparture.setTextColor(Color.parseColor("#000000"));
			txtDeparture.setBackgroundResource(R.drawable.my_bording_white);
			txtDeparture.setLayoutParams(unselectParems);

			String from = getResources().getString(R.string.FromFlightNo);
			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalBelt);
			lblBeltInHeader.setText(R.string.TerminalRowGate);
			setpadding(10);

		} else {
			flow = "2";
			txtDeparture.setBackgroundResource(R.drawable.my_bordering);
			txtDeparture.setLayoutParams(selectParems);
			txtDeparture.setTextColor(Color.parseColor("#ffffff"));
			txtArrival.setTextColor(Color.parseColor("#000000"));
			txtArrival.setBackgroundResource(R.drawable.my_bording_white);
			txtArrival.setLayoutParams(unselectParems);
			String from = getResources().getString(R.string.ToFlightNo);

			lblFrom.setText(Html.fromHtml(from));
			lblBelt.setText(R.string.TerminalRowGate);
			setpadding(3);
			lblBeltInHeader.setText(R.string.TerminalRowGate);

		}
		if (Main.DATE_TO_SHOW.equals("yesterday")) {
			txtToday.setTextColor(Color.parseColor("#000000"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTomorrow.setTextColor(Color.parseColor("#000000"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtYesterday.setTextColor(Color.parseColor("#f79649"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);

			isYesterday = true;
			isToday = false;
			period = "-1";
			currentDate = yesterday + timeFormatURL;
		} else if (Main.DATE_TO_SHOW.equals("tomorrow")) {
			txtToday.setTextColor(Color.parseColor("#000000"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtTomorrow.setTextColor(Color.parseColor("#f79649"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);
			txtYesterday.setTextColor(Color.parseColor("#000000"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			isYesterday = false;
			isToday = false;
			period = "1";
			currentDate = tomorrow + timeFormatURL;
		} else {
			txtToday.setTextColor(Color.parseColor("#f79649"));
			txtToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.orange_underline);
			txtTomorrow.setTextColor(Color.parseColor("#000000"));
			txtTomorrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtYesterday.setTextColor(Color.parseColor("#000000"));
			txtYesterday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			isToday = true;
			isYesterday = false;
			period = "0";
			currentDate = today + timeFormatURL;
		}

		actionPrev = false;
		actionNext = false;
		prev = null;
		next = null;

		// clearList(false) shows the load-earlier buttons here even when yesterday is the day
		// restored.
		clearList(false);
		isfromSearch = true;
		wsHelperNew = new WSHelper("GetFlightList" + 29);
		wsHelperNew.getFlightList(impl, flow, period,
				Helpers.encodedURL(searchTobeExact.trim()), "", "1",
				Main.SEARCH_DATE, true);
	}

	/**
	 * Splits the stored value on commas, read as "name,name_zh", and returns the part picked by
	 * local.getKeyLocalized("cityname") from a map keyed cityname and cityname_zh. A value without
	 * a comma throws when part 1 is read, and the whole text is returned instead. A key that
	 * matches neither entry gives null.
	 */
	private String getCityName(String full_name) {

		try {
			HashMap<String, String> map = new HashMap<>();

			List<String> name = Arrays.asList((full_name.split(",")));
			map.put("cityname", name.get(0).toString());
			map.put("cityname_zh", name.get(1).toString());

			return map.get(local.getKeyLocalized("cityname"));

		} catch (Exception e) {
			return full_name;
		}
	}

}
