/*
 * Shows a signed-in member's shop orders sorted into four status groups, along with a count for
 * each group, a time-of-day greeting and the member's name. onCreateView builds the four
 * categories first. RefreshDisplayData then parses the JSON "results" array from the DATA argument
 * into one list per status, and createExpandlistData keys those lists by category name for the
 * expandable list adapter. While parsing, orders with a ready leg near their flight time are
 * recorded through IShopChangiAlertsHandler and counted in Main.alertCount. Tapping an order saves
 * its fields into instance fields and requests order info, and WSListenerImpl.onGetOrderInfo reads
 * those fields back to open CollectionFragment. The Load More button requests further pages, which
 * onGetPurchasedData merges into the same lists.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.ISCMainExpandListAdapter;
import com.evveria.helpers.CalculateTimeAgoHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.IShopChangiAlertsHandler;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.belnevo.model.ISCCategoryItem;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IShopChangiLogginedFragemnt extends RootFragment {

	private TextView txtTitle;
	private Button btnLogout;
	/**
	 * Holds four categories in a fixed order: Ready, Uncollected (shown as "Processed"), Cancelled
	 * and Collected. createExpandlistData reads them by index 0 to 3, so reordering here changes
	 * which list each group shows.
	 */
	private ArrayList<ISCCategoryItem> arrISCCategories;
	private ExpandableListView explistISCDetails;
	/**
	 * Maps each category display name to its order list. The values are the same list objects as
	 * the bucket fields, so anything appended to a bucket also appears in the adapter's data.
	 */
	private HashMap<String, ArrayList<HashMap<String, Object>>> listDataChild;
	private ISCMainExpandListAdapter expAdp;
	private TextView txtTime, txtName, txtStatus;
	private IShopChangiAlertsHandler ishopHandler;
	private LinearLayout collectedOrders;
	private LinearLayout unCollectOrders;
	private LinearLayout cancelledOrders;
	private LinearLayout readyForCollection;
	private TextView txtCancelledCount;
	private TextView txtReadyCount;
	private TextView txtCollectedCount;
	private TextView txtunCollectedCount;
	/**
	 * This field and the ones up to colDateArr hold the last tapped order. The child-click handler
	 * sets them and onGetOrderInfo reads them, so a second tap before the first response arrives
	 * overwrites what the first response will use.
	 */
	private String orderNotopass;
	private String orderDatetoPass;
	private String colPtArrtoShare;
	private String colPtDettoshare;
	private String colDateDept;
	private String colDateArr;
	private String orderStatusDeparture = "";
	private String orderStatusArrival = "";
	private Button btnGoShopping;
	private Button btnLoadMore;
	/**
	 * The bucket lists are created once and never cleared, so every RefreshDisplayData call
	 * appends to them and loaded pages accumulate. One order map can sit in several buckets when
	 * its arrival and departure legs have different statuses.
	 */
	private ArrayList<HashMap<String, Object>> collectedItems;
	private ArrayList<HashMap<String, Object>> uncollectedItems;
	private ArrayList<HashMap<String, Object>> cancelledItems;
	/**
	 * Collects orders with a ready leg. An order whose arrival and departure legs are both ready
	 * is added twice, and its size becomes the stored points value.
	 */
	private ArrayList<HashMap<String, Object>> notificationItems;
	private ArrayList<HashMap<String, Object>> readyItems;
	private String memberName;
	private String orderStatusCodetoPass;
	/**
	 * Set only in onGetPayment, so it is still null when onGetOrderInfo builds the bundle unless a
	 * payment response came first.
	 */
	private String credit_card;
	/**
	 * Page size used by CheckToCallLoadMore. The number of rows fetched per page is set elsewhere.
	 */
	private int pageCount = 10;
	/**
	 * Last page requested. The first Load More click raises it to 2 before sending the request,
	 * and onWSError moves it back down if that request fails.
	 */
	private int pageNumberTransaction = 1;

	private View footerView;
	/**
	 * Comes from the TotalCount argument or from total_count in a loaded page. While it is 0, Load
	 * More never sends a request.
	 */
	private int totalCount = 0;

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_loggedin_ishop,
				null, false);
		// TotalCount is optional; when it is missing, totalCount stays 0 and Load More does
		// nothing until a page reports total_count.
		if (getArguments() != null) {
			if(getArguments().containsKey("TotalCount")){
				totalCount = getArguments().getInt("TotalCount");
			}
			Log.d("TotalCount", ">> "+totalCount);
		}
			
		// Must exist before RefreshDisplayData runs, because parsing writes alert rows through
		// this handler.
		ishopHandler = new IShopChangiAlertsHandler(getActivity());
		collectedOrders = (LinearLayout) rootView
				.findViewById(R.id.collectedOrders);
		unCollectOrders = (LinearLayout) rootView
				.findViewById(R.id.unCollectedOrders);
		cancelledOrders = (LinearLayout) rootView
				.findViewById(R.id.cancelledOrdres);
		readyForCollection = (LinearLayout) rootView
				.findViewById(R.id.readyForCollection);
		btnGoShopping = (Button) rootView.findViewById(R.id.btnGoShopping);
		btnLogout = (Button) rootView.findViewById(R.id.btnLogout);

		btnGoShopping.setOnClickListener(new OnGoShoppingClicked());

		txtCancelledCount = (TextView) rootView
				.findViewById(R.id.txtCancelledCount);
		txtReadyCount = (TextView) rootView.findViewById(R.id.txtReadyCount);
		txtCollectedCount = (TextView) rootView
				.findViewById(R.id.txtCollectedCount);
		txtunCollectedCount = (TextView) rootView
				.findViewById(R.id.txtUncollectedCount);
		txtTime = (TextView) rootView.findViewById(R.id.txtTime);
		txtTime.setText(getMorningorAfternoon());
		txtName = (TextView) rootView.findViewById(R.id.txtName);
		txtStatus = (TextView) rootView.findViewById(R.id.txtCollectionDate);

		txtTitle = (TextView) rootView.findViewById(R.id.lblTopbar);
		txtTitle.setText(R.string.iShopChangi);

		// The counts stay hidden until RefreshDisplayData finishes its loop. A JSONException there
		// skips the code that shows them, so they stay hidden.
		txtCancelledCount.setVisibility(View.GONE);
		txtCollectedCount.setVisibility(View.GONE);
		txtunCollectedCount.setVisibility(View.GONE);
		txtReadyCount.setVisibility(View.GONE);

		btnLoadMore = (Button) rootView.findViewById(R.id.btnLoadMore);
		btnLoadMore.setText(local.getNameLocalized("Load More Transactions"));
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickLoadMoreTransactions();
				
			}
		});

		// Must run before RefreshDisplayData, whose createExpandlistData step indexes into
		// arrISCCategories.
		createCategories();

		// Arguments must be present here and carry a DATA string holding a JSON object with a
		// "results" array. A parse failure is logged and leaves the buckets empty.
		RefreshDisplayData(getArguments().getString("DATA"));

		// The footer starts invisible and is attached after the adapter is set.
		footerView = (View) inflater.inflate(R.layout.isc_exp_footerview, null, false);
		footerView.setVisibility(View.INVISIBLE);
		explistISCDetails = (ExpandableListView) rootView
				.findViewById(R.id.explistISCDetails);
		expAdp = new ISCMainExpandListAdapter(getActivity(),
				arrISCCategories, listDataChild);

		explistISCDetails.setAdapter(expAdp);
		explistISCDetails.addFooterView(footerView);

		explistISCDetails.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id){
						
						WSListenerImpl loader = new WSListenerImpl(getActivity());
						FlurryHelper.sendFlurryEvent("iShopChangi Collection list click", null);
						// Every key read below is put into each row by RefreshDisplayData (as an
						// empty string when the source field is absent), so the toString calls get
						// values for rows built there.
						HashMap<String, Object> child = (HashMap<String, Object>) expAdp.getChild(groupPosition, childPosition);
						orderNotopass = child.get("OrderNo").toString();
						orderDatetoPass = child.get("Date").toString();
						colPtArrtoShare = child.get("ColArr").toString();
						colPtDettoshare = child.get("ColDept").toString();
						orderStatusDeparture = child.get("OrderStatusDeparture").toString();
						orderStatusArrival = child.get("OrderStatusArrival").toString();
						colDateDept = child.get("CollectionDateD").toString();
						colDateArr = child.get("CollectionDateA").toString();
						WSHelper wsHelper = new WSHelper("GETDATATOCOLLECT");
						// The language comes from the LOCAL preference, which defaults to "en".
						// "en" requests en-US text; any other value requests zh-CN.
						if(Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("en"))
							wsHelper.getOrderInfo(loader, orderNotopass,"en-US");
						else
							wsHelper.getOrderInfo(loader, orderNotopass,"zh-CN");

						HashMap<String, Object> contextDataOneTransaction = new HashMap();
						// Sends the tapped group's display name, for example "Ready for
						// Collection", as both analytics variables.
						contextDataOneTransaction.put("s.evar14", expAdp.getGroup(groupPosition).getName());
						contextDataOneTransaction.put("s.prop14", expAdp.getGroup(groupPosition).getName());
						Analytics.trackAction("s.event23", contextDataOneTransaction);
						// Returning false leaves the list's default child-click handling in place.
						return false;
					}
				});

		collectedOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// After RefreshDisplayData these lists are non-null even when empty, so a tap
				// opens the detail screen with zero items.
				if(collectedItems != null)
				goToDisplay(collectedItems, "Collected");
			}
		});
		unCollectOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(uncollectedItems != null)
				goToDisplay(uncollectedItems, "Uncollected");
			}
		});

		cancelledOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelledItems != null)
				goToDisplay(cancelledItems, "Cancelled");
			}
		});
		readyForCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(readyItems != null)
				goToDisplay(readyItems, "Ready");
			}
		});

		// A missing isISCOldFlow key reads as false, which hides logout and leaves the
		// flow-changed preference untouched.
		Boolean isOldFlow = getArguments().getBoolean("isISCOldFlow");

		if (isOldFlow)
			Prefs.setISC_FLOW_CHANGED(true);

		if (isOldFlow) {
			btnLogout.setOnClickListener(new OnLogoutClicked());
			btnLogout.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Signs the member out of the shop account and returns to the previous screen.
	 */
	private class OnLogoutClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("email", Prefs.getPrefSIShopAccount());
			FlurryHelper.sendFlurryEvent("iShopChangi Logout click", map);
			// Account and points preferences are overwritten with the literal string "null", not
			// removed.
			Prefs.setPrefsIshopAccount("null");
			Prefs.setIshopChangiPoints("null");
			// Clears the stored alert rows, so the next parse counts those alerts as new again.
			ishopHandler.clearTable();

			// Reaches the fragment manager of the first fragment in this fragment's manager and
			// refreshes every MyChangiFragment it holds. That manager must contain at least one
			// fragment, or get(0) throws.
			List<Fragment> myChangFrag = getFragmentManager().getFragments()
					.get(0).getFragmentManager().getFragments();
			for (int i = 0; i < myChangFrag.size(); i++) {
				if (myChangFrag.get(i) instanceof MyChangiFragment) {
					((MyChangiFragment) myChangFrag.get(i)).refresh();
				}
			}
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * The type strings match those passed to goToDisplay, but only the names are used as keys in
	 * listDataChild.
	 */
	private void createCategories() {
		arrISCCategories = new ArrayList<ISCCategoryItem>();
		ISCCategoryItem category = new ISCCategoryItem();
		category.setType("Ready");
		category.setName("Ready for Collection");
		category.setIcon(R.drawable.ishop_ready);
		arrISCCategories.add(category);

		category = new ISCCategoryItem();
		category.setType("Uncollected");
		category.setName("Processed");
		category.setIcon(R.drawable.ishop_collected);
		arrISCCategories.add(category);

		category = new ISCCategoryItem();
		category.setType("Cancelled");
		category.setName("Cancelled");
		category.setIcon(R.drawable.ishop_cancelled);
		arrISCCategories.add(category);

		category = new ISCCategoryItem();
		category.setType("Collected");
		category.setName("Collected");
		category.setIcon(R.drawable.ishop_uncollected);
		arrISCCategories.add(category);
	}

	/**
	 * Parses each row of the "results" array into a map, appends the map to the matching status
	 * buckets, records alerts for ready legs, then updates the counts and preferences and rebuilds
	 * listDataChild.
	 */
	private void RefreshDisplayData(String resultJson) {
		// Setting display data
		if (collectedItems == null)
			collectedItems = new ArrayList<HashMap<String, Object>>();

		if (uncollectedItems == null)
			uncollectedItems = new ArrayList<HashMap<String, Object>>();

		if (cancelledItems == null)
			cancelledItems = new ArrayList<HashMap<String, Object>>();

		if (notificationItems == null)
			notificationItems = new ArrayList<HashMap<String, Object>>();

		if (readyItems == null)
			readyItems = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray results;
			results = new JSONObject(resultJson).getJSONArray("results");
			Log.d("EvveRiaID", "IShopChangiData>>>> " + results.toString());
			for (int i = 0; i < results.length(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				JSONObject object = results.getJSONObject(i);
				// member_name is optional per row; the last row that carries it sets the greeting
				// name.
				if (object.has("member_name"))
					memberName = object.getString("member_name");
				item.put("OrderNo", object.getString("order_no"));
				item.put("Date", object.getString("date"));
				String colpt = "", colPtd = "", colPta = "", colPtArr = "", colPtDept = "";
				// Both raw status fields are required. A missing one throws JSONException, which
				// ends parsing of the remaining rows and skips the count updates.
				String toCheckStatus = object.getString("order_status_arrival");
				String toCheckStatusDep = object
						.getString("order_status_departure");
				// The local orderStatusDeparture hides the field of the same name, so parsing
				// never changes the field that the child click sets.
				String orderStatus = orderStatus(toCheckStatus);
				String orderStatusDeparture = orderStatus(toCheckStatusDep);
				// If either leg is cancelled, both collection-point labels become plain leg names,
				// and ColArr, ColDept and CollectionPoint stay empty.
				if (orderStatus.equalsIgnoreCase("cancelled") || orderStatusDeparture.equalsIgnoreCase("cancelled")) {
					if (!LocalizationHelper.isEnglish())
						colPta = "入境厅";
					else
						colPta = "Arrival";
					if (!LocalizationHelper.isEnglish())
						colPtd = "离境厅";
					else
						colPtd = "Departure";
				} else {
					if (object.has("collection_point_arrive")) {
						colPtArr = object.getString("collection_point_arrive");
						// Example: collection_point_arrive "T1" with no depart point gives colpt
						// "Arrival\nT1", colPta "T1 Arrival" in English, and colPtd "Departure".
						colpt = "Arrival\n"
								+ object.getString("collection_point_arrive");
						if (!LocalizationHelper.isEnglish())
							colPta = colPtArr + " 入境厅";
						else
							colPta = colPtArr + " Arrival";
					} else {
						if (!LocalizationHelper.isEnglish())
							colPta = "入境厅";
						else
							colPta = "Arrival";
					}
					if (object.has("collection_point_depart")) {
						colPtDept = object
								.getString("collection_point_depart");
						colpt = colpt + "\nDeparture\n"
								+ object.getString("collection_point_depart");
						if (!LocalizationHelper.isEnglish())
							colPtd = colPtDept + " 离境厅";
						else
							colPtd = colPtDept + " Departure";
					} else {
						if (!LocalizationHelper.isEnglish())
							colPtd = "离境厅";
						else
							colPtd = "Departure";
					}
				}

				item.put("OrderStatusDeparture", object.getString("order_status_departure"));
				item.put("OrderStatusArrival", object.getString("order_status_arrival"));
				item.put("ColArr", colPtArr);
				item.put("ColDept", colPtDept);
				item.put("CollectionPoint", colpt);
				item.put("CollectionPointA", colPta);
				item.put("CollectionPointD", colPtd);

				String timetoCheck = "";
				String flightnoD = "", flightnoA = "";
				String dateD = "", dateA = "";
				String flightStr = "";
				// The flight array is kept as raw JSON text, or as an empty string when the row
				// has none.
				if (object.has("flight")) {
					flightStr = object.getJSONArray("flight").toString();
				}
				item.put("flight", flightStr);
				try {
					// Without a "flight" array, getJSONArray throws here and the inner catch
					// swallows it, so the row continues with empty flight numbers and dates and no
					// TimeToCheck.
					JSONArray result1 = new JSONArray(object.getJSONArray("flight").toString());
					for (int j = 0; j < result1.length(); j++) {
						JSONObject obj = result1.getJSONObject(j);
						String status = obj.getString("collection_date");

						String flighttype = obj.getString("flight_type");

						// Entries with an empty collection_date are skipped. When several entries
						// share a flight type, the last one wins. TimeToCheck comes from the last
						// qualifying entry of either type and is shared by both legs' alert
						// checks.
						if (!status.equalsIgnoreCase("")) {
							if (flighttype.equals("D")) {
								flightnoD = obj.getString("flight_number");
								dateD = status;
							}

							if (flighttype.equals("A")) {
								flightnoA = obj.getString("flight_number");
								dateA = status;
							}

							if (obj.has("collection_date")
									&& obj.has("flight_time")) {
								String timeToCheck = obj
										.getString("collection_date")
										+ obj.getString("flight_time");
								timetoCheck = timeToCheck;
								item.put("TimeToCheck", timeToCheck);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// When the raw arrival status is one of these pending values, CollectionDateA
				// holds the arrival collection date; otherwise it holds the raw status text. For
				// example, "Processed" stores dateA, while "Ready for Collection" stores that
				// text.
				if (toCheckStatus.equalsIgnoreCase("Processed")
						|| toCheckStatus.equalsIgnoreCase("unpaid")
						|| toCheckStatus.equalsIgnoreCase("pay failure")
						|| toCheckStatus.equalsIgnoreCase("已处理")
						|| toCheckStatus.equalsIgnoreCase("未付款")
						|| toCheckStatus.equalsIgnoreCase("付款失败"))
					item.put("CollectionDateA", dateA);
				else
					item.put("CollectionDateA", toCheckStatus);

				if (toCheckStatusDep.equalsIgnoreCase("Processed")
						|| toCheckStatusDep.equalsIgnoreCase("unpaid")
						|| toCheckStatusDep.equalsIgnoreCase("pay failure")
						|| toCheckStatusDep.equalsIgnoreCase("已处理")
						|| toCheckStatusDep.equalsIgnoreCase("未付款")
						|| toCheckStatusDep.equalsIgnoreCase("付款失败"))
					item.put("CollectionDateD", dateD);
				else
					item.put("CollectionDateD", toCheckStatusDep);

				// The four bucket checks are independent. An order with arrival completed and
				// departure cancelled lands in both collectedItems (with CollectedA) and
				// cancelledItems (with CancelledD).
				if (orderStatus.equalsIgnoreCase("completed")
						&& orderStatusDeparture.equalsIgnoreCase("completed")) {
					item.put("CollectedA", dateA);
					item.put("CollectedD", dateD);
					collectedItems.add(item);
				} else if (orderStatus.equalsIgnoreCase("completed")) {
					item.put("CollectedA", dateA);
					collectedItems.add(item);
				} else if (orderStatusDeparture.equalsIgnoreCase("completed")) {
					item.put("CollectedD", dateD);
					collectedItems.add(item);
				}

				// The cancel date field for each cancelled leg is required; if it is missing, the
				// JSONException ends the whole parse.
				if (orderStatus.equalsIgnoreCase("cancelled") && orderStatusDeparture.equalsIgnoreCase("cancelled")) {
					item.put("CancelledA", object.getString("arrival_cancel_date"));
					item.put("CancelledD", object.getString("departure_cancel_date"));
					cancelledItems.add(item);
				} else if (orderStatus.equalsIgnoreCase("cancelled")) {
					item.put("CancelledA", object.getString("arrival_cancel_date"));
					cancelledItems.add(item);
				} else if (orderStatusDeparture.equalsIgnoreCase("cancelled")) {
					item.put("CancelledD", object.getString("departure_cancel_date"));
					cancelledItems.add(item);
				}

				if (orderStatus.equalsIgnoreCase("uncollected") && orderStatusDeparture.equalsIgnoreCase("uncollected")) {
					item.put("UncollectedA", dateA);
					item.put("UncollectedD", dateD);
					uncollectedItems.add(item);
				} else if (orderStatus.equalsIgnoreCase("uncollected")) {
					item.put("UncollectedA", dateA);
					uncollectedItems.add(item);
				} else if (orderStatusDeparture.equalsIgnoreCase("uncollected")) {
					item.put("UncollectedD", dateD);
					uncollectedItems.add(item);
				}

				if (orderStatus.equalsIgnoreCase("ready") && orderStatusDeparture.equalsIgnoreCase("ready")) {
					item.put("ReadyA", dateA);
					item.put("ReadyD", dateD);
					readyItems.add(item);
				} else if (orderStatus.equalsIgnoreCase("ready")) {
					item.put("ReadyA", dateA);
					readyItems.add(item);
				} else if (orderStatusDeparture.equalsIgnoreCase("ready")) {
					item.put("ReadyD", dateD);
					readyItems.add(item);
				}

				// Alert rule when TimeToCheck is set: a getTimeDistance value under 90 records
				// both flags, 90 to 179 records only the three-hour flag, and higher values record
				// nothing. The counter rises only when a row is added or a flag goes from empty to
				// set. For example, at 60 with no stored row, the row is added with "1","1" and
				// the count goes up once; a later reload finds the flag set and leaves the count
				// unchanged.
				if (orderStatus.equalsIgnoreCase("ready") || orderStatus.equalsIgnoreCase("可以领取"))
				{
					notificationItems.add(item);
					if (!timetoCheck.equalsIgnoreCase("")) {
						if (CalculateTimeAgoHelper.getTimeDistance(item.get("TimeToCheck").toString()) < 90) {
							if (ishopHandler.isInDatabase(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck)) {
								if (ishopHandler.getNineteenminalert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck).equalsIgnoreCase("")) {
									ishopHandler.setNineteenminalert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck);
									ishopHandler.setThreehouralert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck);
									Main.alertCount++;
								}
							} else {
								ishopHandler.addIShopAlert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck, "1", "1");
								Main.alertCount++;

							}
						} else if (CalculateTimeAgoHelper.getTimeDistance(item.get("TimeToCheck").toString()) < 180) {
							if (ishopHandler.isInDatabase(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck)) {
								if (ishopHandler.getThreeHourAlerts(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck)
										.equalsIgnoreCase("")) {
									ishopHandler.setThreehouralert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck);
									Main.alertCount++;
								}
							} else {
								ishopHandler.addIShopAlert(item.get("OrderNo").toString(), flightnoA, dateA, timetoCheck, "1", "");
								Main.alertCount++;
							}
						}
					}
				}

				// Same alert rule for the departure leg, keyed by the departure flight number and
				// date, so an order with both legs ready can record two separate alerts.
				if (orderStatusDeparture.equalsIgnoreCase("ready")
						|| orderStatusDeparture.equalsIgnoreCase("可以领取"))
				{
					notificationItems.add(item);

					if (!timetoCheck.equalsIgnoreCase("")) {
						if (CalculateTimeAgoHelper.getTimeDistance(item.get("TimeToCheck").toString()) < 90) {
							if (ishopHandler.isInDatabase(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck)) {
								if (ishopHandler.getNineteenminalert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck).equalsIgnoreCase("")) {
									ishopHandler.setNineteenminalert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck);
									ishopHandler.setThreehouralert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck);
									Main.alertCount++;
								}
							} else {
								ishopHandler.addIShopAlert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck, "1", "1");
								Main.alertCount++;

							}
						} else if (CalculateTimeAgoHelper.getTimeDistance(item.get("TimeToCheck").toString()) < 180) {
							if (ishopHandler.isInDatabase(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck)) {
								if (ishopHandler.getThreeHourAlerts(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck)
										.equalsIgnoreCase("")) {
									ishopHandler.setThreehouralert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck);
									Main.alertCount++;
								}
							} else {
								ishopHandler.addIShopAlert(item.get("OrderNo").toString(), flightnoD, dateD, timetoCheck, "1", "");
								Main.alertCount++;
							}
						}
					}
				}
			}

			// The counts reflect every page loaded so far, because the buckets accumulate across
			// calls.
			txtCollectedCount.setText(collectedItems.size() + "");
			txtCollectedCount.setVisibility(View.VISIBLE);
			txtunCollectedCount.setText(uncollectedItems.size() + "");
			txtunCollectedCount.setVisibility(View.VISIBLE);
			// Records the time of this refresh in preferences.
			setCurrentTimeStamp();
			txtCancelledCount.setText(cancelledItems.size() + "");
			txtCancelledCount.setVisibility(View.VISIBLE);
			txtReadyCount.setText(readyItems.size() + "");
			txtReadyCount.setVisibility(View.VISIBLE);
			

			Log.d("IShopPoint", "noti item size >>> " + notificationItems.size());
			// The points preference becomes the number of ready legs seen. Main.setAlertCount runs
			// before the counter is reset to 0, and only when at least one ready leg exists.
			if (notificationItems.size() > 0) {
				Prefs.setIshopChangiPoints(notificationItems.size() + "");

				Main.setAlertCount();
				Main.alertCount = 0;
			} else {
				Prefs.setIshopChangiPoints("0");
			}
			// Stays null when no row carried member_name and no earlier call set it.
			txtName.setText(memberName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so listDataChild always exists for the adapter created
		// in onCreateView.
		createExpandlistData();

	}

	/**
	 * Keys by display name, so renaming a category in createCategories changes the map key the
	 * adapter looks up.
	 */
	private void createExpandlistData() {
		if (listDataChild == null)
			listDataChild = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		listDataChild.put(arrISCCategories.get(0).getName(), readyItems);
		listDataChild.put(arrISCCategories.get(1).getName(), uncollectedItems);
		listDataChild.put(arrISCCategories.get(2).getName(), cancelledItems);
		listDataChild.put(arrISCCategories.get(3).getName(), collectedItems);
	}

	/**
	 * Receives responses for the WSHelper requests started from this fragment and works on the
	 * outer fragment's fields and views.
	 */
	private class WSListenerImpl extends WSListener {

		public WSListenerImpl(Context appContext) {
			super(appContext);
		}

		@Override
		public void ongetCollectionDate(String resultJson) {
			super.ongetCollectionDate(resultJson);
			JSONObject object;
			try {
				object = new JSONObject(resultJson);
				JSONArray results = object.getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onGetPayment(String resultJson) {
			super.onGetPayment(resultJson);
			try {
				JSONObject object = new JSONObject(resultJson);
				JSONArray results = object.getJSONArray("results");
				if (results.length() > 0) {
					JSONObject result = results.getJSONObject(0);
					orderStatusCodetoPass = result
							.getString("order_status_code");
					credit_card = result.getString("credit_card");
					WSHelper wsHelper = new WSHelper("GETDATATOCOLLECT");
					wsHelper.getCollectionDate(this, orderNotopass,
							result.getString("member_auto_id"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onGetOrderInfo(String resultJson) {
			super.onGetOrderInfo(resultJson);

			// Builds the detail arguments from the fields saved at tap time. Adding the
			// transaction to the back stack lets Back return to this list.
			Bundle bundle = new Bundle();
			bundle.putString("OrderNo", orderNotopass);
			bundle.putString("OrderDate", orderDatetoPass);
			bundle.putString("DATA", resultJson);
			bundle.putString("ColArr", colPtArrtoShare);
			bundle.putString("ColDept", colPtDettoshare);
			bundle.putString("ColDateDept", colDateDept);
			bundle.putString("ColDateArr", colDateArr);
			bundle.putString("Payment", credit_card);
			bundle.putString("OrderStatusArrival", orderStatusArrival);
			bundle.putString("OrderStatusDeparture", orderStatusDeparture);
			Fragment fragment = new CollectionFragment();
			fragment.setArguments(bundle);
			FragmentTransaction fm = getFragmentManager().beginTransaction();
			fm.replace(R.id.ishopDetails, fragment);
			fm.addToBackStack(null);
			fm.commit();

		}

		@Override
		public void onGetPurchasedData(String resultJson) {
			// Saves the raw page as offline data, then appends its rows via RefreshDisplayData.
			// total_count is read after that call. An existing adapter receives the same map
			// through UpdateData.
			super.onGetPurchasedData(resultJson);

			Prefs.setiShopOfflineData(resultJson);
			Log.d("RefreshMyChangi", "ISC purchase detail ----> "+resultJson);
			try {
				RefreshDisplayData(resultJson);
				final JSONObject object = new JSONObject(resultJson);
				if(object.has("total_count"))
					totalCount = object.getInt("total_count");
				if (expAdp == null) {
					expAdp = new ISCMainExpandListAdapter(getActivity(), arrISCCategories, listDataChild);
					explistISCDetails.setAdapter(expAdp);
					explistISCDetails.addFooterView(footerView);
					expAdp.notifyDataSetChanged();
				} else {
					expAdp.UpdateData(listDataChild);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		@Override
		public void onWSError(String errorMsg, String methodName) {
			super.onWSError(errorMsg, methodName);
			// ClickLoadMoreTransactions raises the page before sending, so on failure this undoes
			// the raise and the next click asks for the same page again. The method name must
			// match the string given to WSHelper, compared without regard to case.
			if(methodName.equalsIgnoreCase("ishopchangi-transaction-api/?") && pageNumberTransaction>1)
				pageNumberTransaction--;
		}

	}

	/**
	 * Opens the detail screen for one bucket, passing the whole list as a Serializable argument;
	 * strType names the bucket both for the analytics event and for the detail fragment.
	 */
	private void goToDisplay(ArrayList<HashMap<String, Object>> arrItems,
			String strType) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", strType);
        FlurryHelper.sendFlurryEvent("iShopChangi Collection click", map);
		Fragment fragment = new IshopChangiDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Items", arrItems);
		bundle.putString("StatusType", strType);
		fragment.setArguments(bundle);
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		fm.replace(R.id.ishopDetails, fragment);
		fm.addToBackStack(null);
		fm.commit();
	}

	/**
	 * Stores the current epoch milliseconds, as a string, as the last refresh time.
	 */
	public static void setCurrentTimeStamp() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd MMM yyyy HH:MM:ss a");
		String data = dateFormat.format(new Date());
		Prefs.setIshopTimeStamp(String.valueOf(currentTime));
	}

	/**
	 * Hours 0–11 give morning, 12–17 afternoon and 18–23 evening; for example, 17:59 is hour 17,
	 * so afternoon. The trailing ", " lets the name follow in the layout.
	 */
	public String getMorningorAfternoon() {
		int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		if (timeOfDay >= 0 && timeOfDay < 12) {
			return getString(R.string.GoodMorning) + ", ";

		} else if (timeOfDay >= 12 && timeOfDay < 18) {
			return getString(R.string.GoodAfternoon) + ", ";

		} else if (timeOfDay >= 18 && timeOfDay < 24) {
			return getString(R.string.GoodEvening) + ", ";

		} else
			return "";

	}

	/**
	 * Maps English and Chinese status spellings to one of "completed", "uncollected", "cancelled"
	 * or "ready". Any other text comes back lowercased, for example "Shipped" becomes "shipped",
	 * which matches no bucket. The input is lowercased before any check, so it must not be null.
	 * "pay failure" counts as cancelled, while "paid" and "unpaid" count as uncollected.
	 */
	public static String orderStatus(String res) {
		res = res.toLowerCase();
		if (res == null || res.equalsIgnoreCase("")) {
			return "";
		} else if (res.equalsIgnoreCase("completed")
				|| res.equalsIgnoreCase("完成")
				|| res.equalsIgnoreCase("已完成")
				|| res.equalsIgnoreCase("已领取")) {
			return "completed";
		} else if (res.equalsIgnoreCase("processed")
				|| res.equalsIgnoreCase("paid")
				|| res.equalsIgnoreCase("已处理")
				|| res.equalsIgnoreCase("已付款")
				|| res.equalsIgnoreCase("unpaid")
				|| res.equalsIgnoreCase("未付款")) {
			return "uncollected";
		} else if (res.equalsIgnoreCase("refund processed")
				|| res.equalsIgnoreCase("cancelled")
				|| res.equalsIgnoreCase("refund initiated")
				|| res.equalsIgnoreCase("refund request received")
				|| res.equalsIgnoreCase("refunded")
				|| res.equalsIgnoreCase("退款已处理")
				|| res.equalsIgnoreCase("取消")
				|| res.equalsIgnoreCase("发起退款")
				|| res.equalsIgnoreCase("退款要求已收到")
				|| res.equalsIgnoreCase("已退款")
				|| res.equalsIgnoreCase("pay failure")
				|| res.equalsIgnoreCase("付款失败")
				|| res.equalsIgnoreCase("已取消")) {
			return "cancelled";

		} else if (res.equalsIgnoreCase("可以领取")
				|| res.equalsIgnoreCase("ready for collection")) {
			return "ready";
		} else {
			return res;
		}
	}


	private void ClickLoadMoreTransactions() {
		// Analytics is sent only when a request is actually made.
		boolean callLoadMoreTransactionAPIs = CheckToCallLoadMore(totalCount, pageNumberTransaction);
		if(callLoadMoreTransactionAPIs){
			pageNumberTransaction++;
			Log.d("CallingApi", " with page number "+pageNumberTransaction);
			WSHelper helper = new WSHelper("ishopchangi-transaction-api/?");
			helper.getISCTransaction(new WSListenerImpl(getActivity()), true, LocalizationHelper.isEnglish()?"en-US":"zh-CN", pageNumberTransaction);


			HashMap<String, Object> contextData = new HashMap();
			contextData.put("s.evar3", "Load More Transactions Button");
			contextData.put("s.prop3", "Load More Transactions Button");

			Analytics.trackAction("s.event5", contextData);
		}
	}

	/*Check whether more transactions remain beyond the pages already loaded*/
	private boolean CheckToCallLoadMore(int totalCount, int currentPage) {
		// Example with pageCount 10 and totalCount 25: page 1 gives 25 > 10, so load; page 2 gives
		// 25 > 20, so load; page 3 gives 25 > 30, so stop. With totalCount exactly 20, page 2
		// stops.
		int dividor = pageCount*currentPage;
		Log.d("CheckToCallLoadMore", currentPage + " * "+ pageCount + " = "+ dividor );
		Log.d("Check", totalCount + " > "+ dividor);
		return totalCount > dividor;
	}

	private class OnGoShoppingClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Chooses the English or Chinese storefront address by the current language; both
				// branches build the same kind of view intent.
				String strGoToUrl = LocalizationHelper.isEnglish() ? "http://www.shop.example/"
						: "http://zh.shop.example/";
				Intent intent;

				if (LocalizationHelper.isEnglish())
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strGoToUrl));
				else
					intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(strGoToUrl));

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("page name", "login");
                FlurryHelper.sendFlurryEvent("iShopChangi Go Shopping click", map);
                // The flag is cleared before leaving the app and set back to true when no browser
                // can handle the intent.
                Main.SHOW_BLACK_SCREEN = false;
				startActivity(intent);
				
				// Skipped when startActivity throws, so only successful launches are tracked.
				HashMap<String, Object> contextData = new HashMap();
				contextData.put("s.evar3", "Go Shopping");
				contextData.put("s.prop3", "Go Shopping");
				Analytics.trackAction("s.event1", contextData);

			} catch (ActivityNotFoundException e) {
        		Main.SHOW_BLACK_SCREEN = true;
				Toast.makeText(getActivity(),
						"No application can handle this request."
								+ " Please install a webbrowser",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
}
