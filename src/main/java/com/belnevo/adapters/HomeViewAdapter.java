/*
 * Feeds a four-row home screen list: row 0 holds three quick-link tiles and an optional
 * tracked-flight card, row 1 the other menu buttons, row 2 up to five promotions and events, and
 * row 3 a fixed layout. Quick links live in reorderQuickLinkMenuItemList, a list of string maps
 * whose order_to_show is -3, -2 or -1 for the three tiles and positive for buttons. That list is
 * built from defaults or from JSON saved in Prefs, reshuffled around the changirewards_quicklink
 * (CRT) entry according to isCRT, edited through the customise dialog and written back to Prefs as
 * JSON. Setters such as updateFlightView and setActiveCRTIcon store state and call
 * notifyDataSetChanged, so each change reaches the screen through getView. Taps either replace the
 * fragment in R.id.frameLayout and add it to the back stack, or open an internal browser, and most
 * also send analytics events.
 */
package com.belnevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.fragments.AirportGuideCategoryFragment;
import com.belnevo.fragments.AirportGuideFragment;
import com.belnevo.fragments.CarparkFragment;
import com.belnevo.fragments.ExploreFragment;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.fragments.FlightFragment;
import com.belnevo.fragments.JewelFragment;
import com.belnevo.fragments.MyTripsFragment;
import com.belnevo.fragments.PromotionEventFragment;
import com.belnevo.fragments.ShopDineFragment;
import com.belnevo.fragments.TransportFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.model.FlightModel;
import com.belnevo.views.SelectableRoundedImageView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements QuickLinkAdapter.ItemClickListener so taps in the customise dialog's list come back
 * to onItemClick, which edits the same list this adapter renders.
 */
public class HomeViewAdapter extends BaseAdapter implements QuickLinkAdapter.ItemClickListener {

	private final LayoutInflater mInflater;
	private Context context;
	private FlightHelper flightHelper;
	/**
	 * Hosting fragment; its fragment manager performs every navigation, and its activity backs the
	 * dialogs and permission checks.
	 */
	private Fragment activityCaller;

	/**
	 * Web address for the CRT entry, set by setActiveCRTIcon. The CRT dialog reads this field when
	 * proceed is tapped, so it gets the value current at that moment.
	 */
	private String url = "";
	/**
	 * Tracked flight for the card in row 0; null hides the card.
	 */
	private FlightModel flight = null;
	/**
	 * isCRT decides whether the CRT entry is shown and pulled into a tile slot; isActiveUser
	 * decides whether tapping it opens the notice dialog or an activation message.
	 */
	private boolean isCRT = false, isActiveUser = false;
	/**
	 * local is built from the context and drives texts, localized keys and the language check;
	 * localizationHelper is built from the caller's activity and picks the localized description,
	 * name and link keys.
	 */
	private LocalizationHelper local, localizationHelper;
	/**
	 * Holds the CRT notice dialog so a repeat tap can dismiss the old one before showing a new
	 * one.
	 */
	private Dialog dialog;
	/**
	 * Cached parsed retail and highlight lists, reloaded from file only while null or empty;
	 * mPromoEventItems is rebuilt from them on every bind of row 2.
	 */
	private ArrayList<HashMap<String, String>> mPromoItems;
	private ArrayList<HashMap<String, String>> mEventItems;
	private ArrayList<HashMap<String, String>> mPromoEventItems;
	/**
	 * Passed unchanged to PromotionEventFragment by the view-all button; nothing in this class
	 * changes it.
	 */
	private static boolean havePromoData = true;
	RelativeLayout tv_view_all;
	LinearLayout containerPromos, containerButtons, containerQuickLink;
	LinearLayout promoEventView;
	/**
	 * Quick-link state shared by rows 0 and 1, the customise dialog and onItemClick. Each map
	 * holds string values for keyword, status, description, link, img_link, order, order_to_show
	 * and isAssigned, among others.
	 */
	private ArrayList<HashMap<String, String>> reorderQuickLinkMenuItemList;
	/**
	 * Replaced each time the customise dialog is built; onItemClick always talks to the most
	 * recent one.
	 */
	QuickLinkAdapter quickLinkAdapter;
	TextView txtCustomise;

	/**
	 * An empty saved list means first use: defaults are built and the default-layout flag is set,
	 * which lets relocateCRTToQuickLink later move the CRT entry into slot -3.
	 */
	public HomeViewAdapter(Context context, Fragment activityCaller)
	{

		this.activityCaller = activityCaller;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		local = new LocalizationHelper(context);
		flightHelper = new FlightHelper(context);
		localizationHelper = new LocalizationHelper(activityCaller.getActivity());


		if(Prefs.getQuickLinkList().equals(""))
		{
			Prefs.setQuickLinkPref(true);
			setDefaultData();
		}
		else
		{
			// The saved JSON supplies only keyword, order_to_show and isAssigned; the display
			// fields come from HomeActivity.quickLinkMenuItemList.
			setDataFromPref(Prefs.getQuickLinkList());
		}

	}

	/**
	 * Row count is fixed: 0 tiles and flight card, 1 menu buttons, 2 promotions, 3 a static
	 * layout.
	 */
	@Override
	public int getCount()
	{
		return 4;
	}

	@Override
	public Integer getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Each position from 0 to 3 inflates a fresh view, so convertView is never reused and every
	 * child is rebound on each call. Row 1 reads reorderQuickLinkMenuItemList as row 0 last left
	 * it, including the CRT relocation and the order_to_show values written by getQuickView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		switch (position) {
		case 0:
			v = mInflater.inflate(R.layout.layout_quick_link, parent, false);
			txtCustomise = v.findViewById(R.id.txtCustomise);
			// On each layout pass the last line of the customise label is checked; if the layout
			// cut it with an ellipsis, the label switches to the short string resource. The
			// listener stays attached, so later passes repeat the check.
			txtCustomise.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Layout l = txtCustomise.getLayout();
					if (l != null) {
						int lines = l.getLineCount();
						if ( lines > 0 ) {
							int ellipsisCount = l.getEllipsisCount(lines-1);
							if ( ellipsisCount > 0 ) {
								txtCustomise.setText(R.string.short_text_customise_quick_link);
							}
						}
					}
				}
			});
			txtCustomise.setOnClickListener(new customiseQuickLinkClicked());
			containerQuickLink = v.findViewById(R.id.containerQuickLink);
			containerQuickLink.removeAllViews();

			// With isCRT the CRT entry is moved into slot -3, and only while the default-layout
			// flag is set; without it any slot CRT holds is handed to another entry. Both paths
			// return the list re-sorted by order_to_show.
			if (isCRT) {
				reorderQuickLinkMenuItemList = relocateCRTToQuickLink();
			} else {
				reorderQuickLinkMenuItemList = relocateCRT();
			}

			// quick links take order_to_show -3, -2, -1
			int FREE_SPACE_FOR_HOME_BUTTON = 0, MAX_MENU_SHOWN = 3, NF_VALUE = -3;
			// Takes the first three entries of the sorted list whatever their isAssigned value;
			// getQuickView overwrites their order_to_show with -3, -2 and -1 in visit order, which
			// changes the shared maps. A list with fewer than three entries shows fewer tiles.
			for (HashMap<String, String> quickLink : reorderQuickLinkMenuItemList)
			{
				if (FREE_SPACE_FOR_HOME_BUTTON < MAX_MENU_SHOWN) {
					containerQuickLink.addView(getQuickView(quickLink, FREE_SPACE_FOR_HOME_BUTTON + NF_VALUE));
					FREE_SPACE_FOR_HOME_BUTTON += 1;
				}
			}

			// flight details
			LinearLayout layoutHomeFlight = v.findViewById(R.id.layoutHomeFlightView);
			LinearLayout layoutGoToMyTrips = v.findViewById(R.id.layoutGoToMyTrips);
			LinearLayout layoutGoToDetail = v.findViewById(R.id.layoutGoToDetail);
			TextView txtFlightNo = v.findViewById(R.id.txtFlightNo);
			TextView txtFromCityCode = v.findViewById(R.id.txtFromCityCode);
			TextView txtFromCityName = v.findViewById(R.id.txtFromCityName);
			TextView txtToCityCode = v.findViewById(R.id.txtToCityCode);
			TextView txtToCityName = v.findViewById(R.id.txtToCityName);
			TextView txtSchedule = v.findViewById(R.id.txtSchedule);
			TextView txtStatus = v.findViewById(R.id.txtStatus);
			TextView txtDate = v.findViewById(R.id.txtDate);
			SmartImageView imgAirline = v.findViewById(R.id.imgAirline);
			ViewFlipper flipper = (ViewFlipper)v.findViewById(R.id.code_share_flight_flip);
			TextView spliter = (TextView)v.findViewById(R.id.spliter);
			ImageView imgTransitLeft = v.findViewById(R.id.imgTransitLeft);
			ImageView imgTransitRight = v.findViewById(R.id.imgTransitRight);
			ImageView imgDirect = v.findViewById(R.id.imgDirect);
			LinearLayout layoutTransit = v.findViewById(R.id.layoutTransit);
			TextView txtTransitCityCode = v.findViewById(R.id.txtTransitCityCode);
			TextView txtTransitCityName = v.findViewById(R.id.txtTransitCityName);

			// Hidden first so that a null flight leaves no stale card.
			layoutHomeFlight.setVisibility(View.GONE);
			if (flight != null)
			{
				layoutHomeFlight.setVisibility(View.VISIBLE);
				// flight number and to and from
				String fromCode, toCode;
				txtFlightNo.setText(flight.getFlightno());

				// Flow "1" runs from the flight's origin to the fixed code SIN; any other flow
				// value runs from SIN to the destination.
				if(flight.getFlow().equals("1"))
				{
					fromCode = flight.getOrigin();
					toCode = "SIN";
				}
				else
				{
					fromCode = "SIN";
					toCode = flight.getDestination();
				}

				// From
				txtFromCityCode.setText(fromCode);
				// City names are looked up by code through FlightHelper; the code itself is shown
				// beside them.
				flightHelper.setTextCityName(txtFromCityName, flightHelper.getCityName(fromCode));

				// To
				txtToCityCode.setText(toCode);
				flightHelper.setTextCityName(txtToCityName, flightHelper.getCityName(toCode));

				//transit city
				String transit1 = flight.getTransit1();
				// An empty transit1 shows the direct-route icon and hides the transit block; a
				// non-empty one shows the transit city code and name. transit1 must not be null
				// here.
				if (transit1.isEmpty())
				{
					imgDirect.setVisibility(View.VISIBLE);
					imgTransitLeft.setVisibility(View.GONE);
					imgTransitRight.setVisibility(View.GONE);
					layoutTransit.setVisibility(View.GONE);
				}
				else
				{
					imgDirect.setVisibility(View.GONE);
					imgTransitLeft.setVisibility(View.VISIBLE);
					imgTransitRight.setVisibility(View.VISIBLE);
					layoutTransit.setVisibility(View.VISIBLE);
					txtTransitCityCode.setText(transit1);
					flightHelper.setTextCityName(txtTransitCityName, flightHelper.getCityName(transit1));
				}

				// scheduled date and time
				String time = flight.getScheduledTime();
				// Turns a four-digit time such as "0930" into "09:30". A string shorter than four
				// characters makes substring throw, and the empty catch keeps the raw value. The
				// result is also compared with getDisplayTime() below.
				try
				{
					time = time.substring(0, 2) + ":" + time.substring(2, 4);
				}
				catch (Exception e)
				{

				}
				txtSchedule.setText(time);
				// format scheduled date
				txtDate.setText(Helpers.getFormattedDateString(flight.getScheduledDate(), local.getLocal(), "yyyy-MM-dd", "dd MMMM yyyy"));

				// get code share airlines
				String[] slaves = flight.getSlaves();

				// Code-share numbers from getSlaves are handed to FlightHelper together with the
				// flipper and the splitter view.
				flightHelper.showCodeShareFlipper(slaves, flipper, spliter);

				// load airline logo
				LogoHelper.getInstance().loadAirlineLogo(imgAirline, flight.getFlightno().substring(0, 2)+"_s");

				// status
				try
				{
					// if no status
					if(flight.getStatus().toString().equalsIgnoreCase(""))
					{
						// With no status, a display time equal to the formatted scheduled time
						// shows nothing; a different one shows the localized Estimated label, e.g.
						// scheduled "09:30" and display "09:45" give "Estimated 09:45".
						if (time.equals(flight.getDisplayTime()))
						{
							txtStatus.setText("");
						}
						else
						{
							txtStatus.setTextColor(FlightHelper.getFlightStatusColor("Estimated"));
							txtStatus.setText(String.format("%s %s", local.getNameLocalized("Estimated"), flight.getDisplayTime()));
						}
					}
					else
					{// If status not empty

						// Delayed follows the same equal-time rule but shows the flight's own
						// status text in the delayed colour.
						if(flight.getStatus_en().equalsIgnoreCase("Delayed"))
						{
							if (time.equals(flight.getDisplayTime()))
							{
								txtStatus.setText("");
							}
							else
							{
								txtStatus.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
								txtStatus.setText(String.format("%s %s", flight.getStatus(), flight.getDisplayTime()));
							}
						}
						else if(flight.getStatus_en().equalsIgnoreCase("Cancelled"))
						{
							// Cancelled shows the status alone, with no time.
							txtStatus.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
							txtStatus.setText(flight.getStatus());
						}
						else
						{
							// Any other status shows status plus display time; for flow "2" only
							// Re-timed keeps the time and every other status is shown alone.
							txtStatus.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
							txtStatus.setText(String.format("%s %s", flight.getStatus(), flight.getDisplayTime()));
							if(flight.getFlow().equalsIgnoreCase("2"))
							{
								if(!flight.getStatus_en().equalsIgnoreCase("Re-timed"))
								{
									txtStatus.setText(flight.getStatus());
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					// Any exception while building the status, such as a null field, leaves it
					// blank instead of failing the row.
					txtStatus.setText("");
				}

				// to flight detail view
				layoutGoToDetail.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The detail request uses the far end of the trip: origin for flow "1",
						// otherwise destination. The reply arrives in
						// WSListenerImpl.onFlightDetailReceived, which opens the detail screen.
						String cityCode = "";
						if(flight.getFlow().equals("1"))
						{
							cityCode = flight.getOrigin();
						}
						else
						{
							cityCode = flight.getDestination();
						}

						WSHelper wsHelper = new WSHelper("GETFLIGHTDETAIL");
						wsHelper.getFlightDetail(new WSListenerImpl(context), flight.getFlightno(), flight.getFlow(), flight.getScheduledDate(), flight.getScheduledTime(), cityCode, true);
					}
				});

				// to My Trip Page
				layoutGoToMyTrips.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Replaces the hosted screen with the trips list under a named back-stack
						// entry, so back returns home.
						MyTripsFragment profileFragment = new MyTripsFragment();
						FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
						transaction.replace(R.id.frameLayout, profileFragment);
						transaction.addToBackStack("ProfileMenuFragment");
						transaction.commit();
					}
				});
			}
			break;

		case 1:
			v = mInflater.inflate(R.layout.layout_home_button, parent, false);
			containerButtons = v.findViewById(R.id.containerButtons);
			containerButtons.removeAllViews();
			// Buttons are the entries with a positive order_to_show, since -3 to -1 are tiles in
			// row 0; the CRT entry appears only when isCRT is true. Every order_to_show must be an
			// integer string here, as parseInt throws otherwise.
			for (HashMap<String, String> menu : reorderQuickLinkMenuItemList)
			{
				if (Integer.parseInt(menu.get("order_to_show")) > 0) {
					if (menu.get("keyword").equals("changirewards_quicklink")) {
						if (isCRT) {
							containerButtons.addView(getButtonView(menu));
						}
					} else
						containerButtons.addView(getButtonView(menu));
				}
			}
			break;
		case 2:
			v = mInflater.inflate(R.layout.layout_home_promotions, parent, false);
			promoEventView = v.findViewById(R.id.promoEventView);
			tv_view_all = v.findViewById(R.id.tv_view_all);
			tv_view_all.setOnClickListener(new onViewAllClicked());
			containerPromos = v.findViewById(R.id.containerPromos);

			// Rebuilt on each bind so repeated binds do not pile up items.
			mPromoEventItems = new ArrayList<>();

			try {
				String jsonFilename = "";
				JSONArray jsonArray;
				// Each source is read from the auto-update files only while its cached list is
				// null or empty. A failure on retail.json jumps to the catch, so highlight.json is
				// not tried in that bind.
				if(mPromoItems == null || mPromoItems.size() == 0) {
					mPromoItems = new ArrayList<>();
					jsonFilename = "retail.json";
					jsonArray = new JSONArray(FileReadWriteHelper.readAutoUpdateFile(jsonFilename));
					mPromoItems = ShopHelper.getRetailList(jsonArray);
				}
				if(mEventItems == null || mEventItems.size() == 0)
				{
					jsonFilename = "highlight.json";
					jsonArray = new JSONArray(FileReadWriteHelper.readAutoUpdateFile(jsonFilename));
					mEventItems = ShopHelper.getHighlightList(jsonArray);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			// Null helper results or a failed read become empty lists, so the merge below never
			// sees null.
			if (mPromoItems == null) mPromoItems = new ArrayList<>();
			if (mEventItems == null) mEventItems = new ArrayList<>();

			mPromoEventItems.addAll(mPromoItems);
			mPromoEventItems.addAll(mEventItems);
			// Sorted with Helpers.OrderComparator and then reversed, giving the comparator's order
			// backwards; only the first five items get a view.
			Collections.sort(mPromoEventItems, Helpers.OrderComparator);
			Collections.reverse(mPromoEventItems);

			int counter = 0;
			for (HashMap<String, String> promoItem : mPromoEventItems)
			{
				if (counter < 5)
				{
					containerPromos.addView(getPromoView(promoItem));
					counter++;
				}
			}
			break;
		case 3:
			// Static content with no binding.
			v = mInflater.inflate(R.layout.layout_home_indo, parent, false);
			break;
		}

		return v;
	}


	/**
	 * Builds the default layout from HomeActivity.quickLinkMenuItemList sorted by order. Slots
	 * start at 1 and NF_VALUE is -4, so the first three non-CRT entries get -3, -2 and -1 with
	 * isAssigned true: list A, CRT, B, C, D gives A=-3, B=-2, C=-1, D gets its order and false. A
	 * CRT entry met before the slots fill is added unchanged. The maps are the ones held by
	 * HomeActivity, so these puts change them there too.
	 */
	private void setDefaultData() {

		this.reorderQuickLinkMenuItemList = new ArrayList<>();
		HomeActivity.quickLinkMenuItemList = ShopHelper.sortByOrder(HomeActivity.quickLinkMenuItemList);
		int FREE_SPACE_FOR_HOME_BUTTON = 1, MAX_MENU_SHOWN = 3, NF_VALUE = -4;
		// Index i runs from 1 to size and reads element i - 1, so each entry is visited once.
		for (int i = 1; i < HomeActivity.quickLinkMenuItemList.size() + 1; i++)
		{
			HashMap<String, String> quickLink = HomeActivity.quickLinkMenuItemList.get(i - 1);
			if (FREE_SPACE_FOR_HOME_BUTTON < MAX_MENU_SHOWN + 1) {
				if (!quickLink.get("keyword").equals("changirewards_quicklink"))
				{
					quickLink.put("order_to_show", String.valueOf(FREE_SPACE_FOR_HOME_BUTTON + NF_VALUE));
					quickLink.put("isAssigned", "true");
					FREE_SPACE_FOR_HOME_BUTTON++;
				}
			} else {
				quickLink.put("order_to_show", quickLink.get("order"));
				quickLink.put("isAssigned", "false");
			}

			reorderQuickLinkMenuItemList.add(quickLink);
		}

		// Sorted by order_to_show, the order rows 0 and 1 read.
		ShopHelper.sortByOrderToShow(reorderQuickLinkMenuItemList);


	}

	/**
	 * Rebuilds the list from saved JSON with new maps, leaving HomeActivity's maps untouched.
	 * Entries whose saved status is "0" are skipped, and entries whose keyword no longer exists in
	 * the current menu list are dropped. A JSONException stops the loop and skips the final sort,
	 * leaving the entries read so far unsorted.
	 */
	private void setDataFromPref(String pref) {

		reorderQuickLinkMenuItemList = new ArrayList<>();
		try {
			JSONArray differentOrderArray = new JSONArray(pref);
			for (int i = 0; i < differentOrderArray.length(); i++)
			{
				HashMap<String, String> quickLink = new HashMap<>();
				JSONObject object = differentOrderArray.getJSONObject(i);
				if (object.optString("status").equals("0"))
					continue;
				// Display fields such as link, description and status are taken fresh from the
				// current menu list; only the placement fields come from the saved entry, read
				// with optString, which yields an empty string when a key is missing.
				HashMap<String, String> tempQuickLink = getUpdateData(object.getString("keyword"));
				if (tempQuickLink != null) {
					quickLink.put("status", tempQuickLink.get("status"));
					quickLink.put("link", tempQuickLink.get("link"));
					quickLink.put("link_zh", tempQuickLink.get("link_zh"));
					quickLink.put("description", tempQuickLink.get("description"));
					quickLink.put("description_zh", tempQuickLink.get("description_zh"));
					quickLink.put("menu_type", tempQuickLink.get("menu_type"));
					quickLink.put("img_link", tempQuickLink.get("img_link"));
					quickLink.put("order", tempQuickLink.get("order"));
					quickLink.put("order_to_show", object.optString("order_to_show"));
					quickLink.put("isAssigned", object.optString("isAssigned"));
					quickLink.put("keyword", object.optString("keyword"));
					reorderQuickLinkMenuItemList.add(quickLink);
				}
			}
			ShopHelper.sortByOrderToShow(reorderQuickLinkMenuItemList);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by keyword; returns the shared map itself, or null when no entry matches.
	 * Every entry must have a non-null keyword.
	 */
	public HashMap<String, String> getUpdateData(String keyword)
	{
		for (int i = 0; i < HomeActivity.quickLinkMenuItemList.size(); i++) {
			HashMap<String, String> tempQuickLink = HomeActivity.quickLinkMenuItemList.get(i);
			if (tempQuickLink.get("keyword").equals(keyword)) {
				return tempQuickLink;
			}
		}
		return null;
	}

	/**
	 * Used when isCRT is false. If the CRT entry holds a tile slot, it goes back to its order
	 * value with isAssigned false, and the first unassigned entry in ShopHelper.sortByOrder order
	 * takes that slot. The replacement is picked before CRT is freed, so CRT cannot pick itself;
	 * e.g. CRT at -2 returns to its order and the chosen entry takes -2.
	 */
	private ArrayList<HashMap<String, String>> relocateCRT()
	{
		String keywordToReplaceCRT = getKeywordToReplaceCRT();
		String changiRewardOrder = "";
		for (HashMap<String, String> menu : reorderQuickLinkMenuItemList)
		{
			if (menu.get("keyword").equals("changirewards_quicklink") && menu.get("isAssigned").equals("true"))
			{
				changiRewardOrder = menu.get("order_to_show");
				menu.put("order_to_show", menu.get("order"));
				menu.put("isAssigned", "false");
			}
		}

		// An empty changiRewardOrder means CRT held no slot, so nothing moves.
		if (!changiRewardOrder.equals(""))
		{
			for (HashMap<String, String> menu : reorderQuickLinkMenuItemList)
			{
				if (menu.get("keyword").equals(keywordToReplaceCRT))
				{
					menu.put("order_to_show", changiRewardOrder);
					menu.put("isAssigned", "true");
				}
			}
		}
		return ShopHelper.sortByOrderToShow(reorderQuickLinkMenuItemList);
	}

	/**
	 * Used when isCRT is true, and acts only while the default-layout flag is set, since
	 * onItemClick clears it once the user edits. Whatever holds -3 returns to its order, then CRT
	 * takes -3: default A=-3, B=-2, C=-1 becomes CRT=-3, B=-2, C=-1 with A unassigned. If CRT
	 * already held -3 it is freed and set back, ending unchanged.
	 */
	private ArrayList<HashMap<String, String>> relocateCRTToQuickLink()
	{
		if (Prefs.getQuickLinkPref()) {
			for (HashMap<String, String> menu : reorderQuickLinkMenuItemList) {
				if (menu.get("order_to_show").equals("-3")) {
					menu.put("order_to_show", menu.get("order"));
					menu.put("isAssigned", "false");
				}
			}

			for (HashMap<String, String> menu : reorderQuickLinkMenuItemList) {
				if (menu.get("keyword").equals("changirewards_quicklink")) {
					menu.put("order_to_show", "-3");
					menu.put("isAssigned", "true");
				}
			}
		}

		return ShopHelper.sortByOrderToShow(reorderQuickLinkMenuItemList);
	}


	/**
	 * Returns a new list without the CRT entry; the input list and its maps are left as they were.
	 */
	private ArrayList<HashMap<String, String>> removeCRT(ArrayList<HashMap<String, String>> oldList)
	{
		ArrayList<HashMap<String, String>> newList = new ArrayList<>();
		for (HashMap<String, String> menu : oldList)
		{
			if (!menu.get("keyword").equals("changirewards_quicklink"))
				newList.add(menu);
		}
		return newList;
	}

	/**
	 * Returns the keyword of the first entry with isAssigned "false" in ShopHelper.sortByOrder
	 * order, or an empty string when every entry is assigned.
	 */
	private String getKeywordToReplaceCRT()
	{
		ArrayList<HashMap<String, String>> sortedOldList = ShopHelper.sortByOrder(reorderQuickLinkMenuItemList);
		String keyword = "";
		for (HashMap<String, String> menu : sortedOldList)
		{
			if (menu.get("isAssigned").equals("false")) {
				keyword = menu.get("keyword");
				break;
			}
		}
		return keyword;
	}


	/**
	 * Stores the CRT state and redraws, which reruns the relocation in row 0 with the new isCRT.
	 */
	public void setActiveCRTIcon(boolean isCRT, String url, boolean isActiveUser)
	{
		this.isCRT = isCRT;
		this.url = url;
		this.isActiveUser = isActiveUser;
		notifyDataSetChanged();
	}

	public void updateMenuList(ArrayList<HashMap<String, String>> menuList)
	{

	}

	public void updateLandingButton(ArrayList<HashMap<String, String>> landingButtonList)
	{

	}

	/**
	 * A null flight hides the card on the next redraw.
	 */
	public void updateFlightView(FlightModel flight)
	{
		this.flight = flight;
		notifyDataSetChanged();
	}

	/**
	 * Receives the flight-detail reply requested from row 0. The reply string is passed unchanged
	 * to FlightDetailFragment under FlightData.
	 */
	public class WSListenerImpl extends WSListener
	{

		public WSListenerImpl(Context context)
		{
			super(context);
		}

		@Override
		public void onFlightDetailReceived(String flightList)
		{
			super.onFlightDetailReceived(flightList);

			FlightDetailFragment flightDetailFragment = new FlightDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putString("FlightData", flightList);
			flightDetailFragment.setArguments(bundle);

			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, flightDetailFragment);
			transaction.addToBackStack("");
			transaction.commit();
		}

		/**
		 * The general alert needs an Activity, so context must be one.
		 */
		@Override
		public void onWSError(String errorTag, String error)
		{
			super.onWSError(errorTag, error);
			Helpers.showErrorAlertDialogWithGeneralMsg((Activity) context);
		}
	}

	/**
	 * Opens the shop address from getISC_URL, possibly empty, in the cookie-aware web view
	 * fragment with type 1.
	 */
	private void onShopDutyFreeOnlineClicked()
	{
		String url = getISC_URL();

		WebViewWithCookiesFragment wfrag = new WebViewWithCookiesFragment();
		Bundle b = new Bundle();
		b.putString("title", "ISHOPCHANGI");
		b.putString("From", "ISC");
		b.putString("url", url);
		b.putInt("type", 1);
		wfrag.setArguments(b);
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, wfrag);
		transaction.addToBackStack(wfrag.getClass().getName());
		transaction.commit();

		AdobeHelper.AddStateActionAA("ISHOPCHANGI", "ishopchangi", "Home:Shop Duty-Free Online", "Home");
	}

	/**
	 * Opens the flight list, telling it the request came from Home.
	 */
	private void onFlightClicked()
	{
		FlightFragment viewer = new FlightFragment("Home");
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, viewer);
		transaction.addToBackStack(viewer.getClass().getName());
		transaction.commit();

		AdobeHelper.AddStateActionAA("Flights", "flights", "Home:FlightList", "Home");
	}

	/**
	 * Picks the English or the other-language booking address by local.isEnglish(); context must
	 * be an Activity.
	 */
	private void onBookNowClicked()
	{
		if(local.isEnglish())
		{
			Helpers.openInternalBrowser((Activity) context, Constant.book_activites_url);
		}
		else
		{
			Helpers.openInternalBrowser((Activity) context, Constant.book_activites_url_zh);
		}
		AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Book Now");
	}

	/**
	 * Active users get an analytics event and the CRT notice dialog; others get a localized
	 * activation message with an OK button.
	 */
	private void onCRTClicked(String url, boolean isActiveUser)
	{
		if (isActiveUser)
		{
			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", "Changi Rewards Travel");
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());

			showCRTAlertDialog();
		}
		else
		{
			Helpers.showCustomErrorDialog(activityCaller.getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), activityCaller.getActivity().getString(R.string.ok_button));
		}
	}

	/**
	 * Opens the full promotion and event list, passing havePromoData and the origin label.
	 */
	private class onViewAllClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String fromWhere = "Home|View all";
			PromotionEventFragment retailsFragment = new PromotionEventFragment(havePromoData, fromWhere);

			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, retailsFragment);
			transaction.addToBackStack(retailsFragment.getClass().getName());
			transaction.commit();

			AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:View all");
			AdobeHelper.AddStateActionAA("Promotion And Event", "PromotionAndEvent", "Home:View All:Promotion And Event", "Home");
		}
	}

	/**
	 * Dine and shop both open ShopDineFragment, told apart by the viewType string.
	 */
	private void onDineClicked()
	{
		AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:DineList");

		String viewType = "dine";
		String title = "Home";
		ShopDineFragment viewer = new ShopDineFragment(viewType, title);
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, viewer);
		transaction.addToBackStack(viewer.getClass().getName());
		transaction.commit();
	}

	private void onShopClicked()
	{
		AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:ShopList");
		String viewType = "shop";
		String title = "Home";
		ShopDineFragment viewer = new ShopDineFragment(viewType, title);
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, viewer);
		transaction.addToBackStack(viewer.getClass().getName());
		transaction.commit();

	}

	/**
	 * Opens the guide category screen for the Special Assistance template with its title-bar
	 * label.
	 */
	private void onSpecialAssistnaceClicked()
	{
		AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:SPECIAL ASSISTANCE");

		String landingTemplate = "Special Assistance";
		String titleBar = "Home:Special Assistance";

		AirportGuideCategoryFragment nextFrag = AirportGuideCategoryFragment.getInstance(landingTemplate, titleBar);
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, nextFrag);
		transaction.addToBackStack(nextFrag.getClass().getName());
		transaction.commit();

		AdobeHelper.AddStateActionAA("Special Assistance", "Special Assistance", "Home:SPECIAL ASSISTANCE", "Home");
	}

	/**
	 * Opens the car park screen with its title and sends both interaction and state analytics.
	 */
	private void onCarparkClicked()
	{
		AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Car Park");
		String title = "Home:Car Park";
		CarparkFragment carparkFrgmt = new CarparkFragment(title);
		FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, carparkFrgmt);
		transaction.addToBackStack(carparkFrgmt.getClass().getName());
		transaction.commit();

		AdobeHelper.AddStateActionAA("Car Park", "Car Park", "Home:Car Park", "Home");
	}

	/**
	 * Same language rule as onBookNowClicked, without analytics.
	 */
	private void onBookServicesClicked()
	{
		if (local.isEnglish())
		{
			Helpers.openInternalBrowser((Activity) context, Constant.book_services_url);
		}
		else
		{
			Helpers.openInternalBrowser((Activity) context, Constant.book_services_url_zh);
		}
	}

	/**
	 * Keeps one dialog at a time: a showing one is dismissed and dropped before a new one is
	 * built. The layout is inflated with no parent and set as content, so views are looked up
	 * through the dialog.
	 */
	private void showCRTAlertDialog() {

		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(activityCaller.getActivity(), R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activityCaller.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cr_crt_alert_dialog, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setDimAmount((float) 0.5);
		dialog.setContentView(layout);

		ImageView closeImg = (ImageView) dialog.findViewById(R.id.imgClose);
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		TextView alertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
		alertTitle.setText(local.getNameLocalized("Please Note"));

		TextView alertMsg = (TextView) dialog.findViewById(R.id.txtAlertMsg);
		alertMsg.setText(local.getNameLocalized("The Changi Rewards Travel section of the belneVo app will only be available in English and Bahasa Indonesia."));

		Button alertBtn = (Button) dialog.findViewById(R.id.btnAlert);
		alertBtn.setText(local.getNameLocalized("PROCEED"));
		alertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();


				// Proceed opens the CRT web view with the url field only when both the storage
				// check (request code 3001) and the camera check return true; otherwise the dialog
				// simply closes.
				if (Helpers.checkStoragePermission(activityCaller.getActivity().getApplicationContext(), activityCaller.getActivity(), 3001) && Helpers.checkCameraPermission(activityCaller.getContext(), activityCaller.getActivity())) {
					FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
					WebViewWithCookiesFragment fragment = new WebViewWithCookiesFragment();
					Bundle bundle = new Bundle();
					bundle.putString("title", "Changi Rewards Travel");
					bundle.putString("From", "CRT");
					bundle.putString("url", url);
					fragment.setArguments(bundle);
					transaction.addToBackStack(fragment.getClass().getName());
					transaction.replace(R.id.frameLayout, fragment);
					transaction.commit();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reads the stored JSON object of dynamic URLs and picks a localized key: the signed-in one
	 * when common login details are not empty, the logout variant otherwise. Returns an empty
	 * string when nothing is stored or the key is missing.
	 */
	private String getISC_URL() {
		String url = "";

		if(!Prefs.getDynamicUrlList().equalsIgnoreCase(""))
		{
			try
			{
				JSONObject dynamicMenuJsonArray = new JSONObject(Prefs.getDynamicUrlList());

				if (!Prefs.getCommonLoginDetails().equals(""))
				{
					url = dynamicMenuJsonArray.getString(local.getKeyLocalized("shop_button_link"));
				}
				else
				{
					url = dynamicMenuJsonArray.getString(local.getKeyLocalized("shop_button_link_logout"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Builds one tile and writes order into the map's order_to_show, so rendering changes the
	 * shared list.
	 */
	private View getQuickView(HashMap<String, String> quickLink, int order) {
		View quickLayout = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		quickLayout = inflater.inflate(R.layout.template_landing_quicklink, null, false);

		LinearLayout layoutQuickLink = quickLayout.findViewById(R.id.layout_quick_link);
		ImageView imgIcon = quickLayout.findViewById(R.id.icon_quick_link);
		TextView txtTitle = quickLayout.findViewById(R.id.textview_quick_link);



		String keyword = quickLink.get("keyword");
		// The listener gets the default-language description for analytics, while the shown text
		// uses the localized key.
		String title = quickLink.get("description");
		txtTitle.setText(quickLink.get(localizationHelper.getKeyLocalized("description")));

		String link = quickLink.get("img_link");
		quickLink.put("order_to_show", "" + order);
		// Status "2" greys the text, disables the tile and switches the icon name to its _gray
		// variant.
		if (quickLink.get("status").equals("2")) // disabled: gray icon and text
		{
			link += "_gray";
			layoutQuickLink.setEnabled(false);
			txtTitle.setTextColor(activityCaller.getResources().getColor(R.color.gray_BB));
		}

		Bitmap bmp;
		AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
		// Icons are looked up first in the auto-update directory under info/menu_images, then
		// among the bundled assets under the same path.
		File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + link + ".png");
		if (file.exists())
		{
			imgIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
		else
		{
			bmp = Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + link + ".png");

			if (bmp != null)
			{
				imgIcon.setImageBitmap(bmp);
			}
			else
			{
				imgIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
		}

		layoutQuickLink.setOnClickListener(new quickLinkClicked(title, keyword));
		Timber.d("Tam", "quick menu keyword = " + keyword);

		return quickLayout;
	}

	/**
	 * Builds one row 1 button with the same text, disabled-status and icon rules as getQuickView,
	 * but leaves order_to_show untouched.
	 */
	private View getButtonView(HashMap<String, String> quickLink)
	{
		View subFrameButton = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		subFrameButton = inflater.inflate(R.layout.row_landing_menu, null, false);


		LinearLayout layoutLandingMenu = subFrameButton.findViewById(R.id.layoutLandingMenu);
		ImageView imgIcon = subFrameButton.findViewById(R.id.icon);
		TextView txtTitle = subFrameButton.findViewById(R.id.txtTitle);


		txtTitle.setText(quickLink.get(localizationHelper.getKeyLocalized("description")));

		String link = quickLink.get("img_link");
		if (quickLink.get("status").equals("2")) // disabled: gray icon and text
		{
			link += "_gray";
			layoutLandingMenu.setEnabled(false);
			txtTitle.setTextColor(activityCaller.getResources().getColor(R.color.gray_BB));
		}

		Bitmap bmp;
		AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
		File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + link + ".png");

		if (file.exists())
		{
			imgIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
		else
		{
			bmp = Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + link + ".png");

			if (bmp != null)
			{
				imgIcon.setImageBitmap(bmp);
			}
			else
			{
				imgIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}

		}


		String keyword = quickLink.get("keyword");
		String title = quickLink.get("description");

		Timber.d("Tam", "landing menu keyword = " + keyword);

		layoutLandingMenu.setOnClickListener(new buttonClicked(title, keyword));


		return subFrameButton;
	}

	/**
	 * Image address and name are read by localized key; each item must carry both, since toString
	 * on a missing value throws.
	 */
	private View getPromoView(HashMap<String, String> promoItem) {
		View promoLayout = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		promoLayout = inflater.inflate(R.layout.layout_home_promotion_template, null, false);

		TextView tv_title = promoLayout.findViewById(R.id.tv_title);
		SelectableRoundedImageView imageView = promoLayout.findViewById(R.id.imageView);
		Glide.with(activityCaller.getContext())
				.load(promoItem.get(local.getKeyLocalized("img")).toString())
				.into(imageView);
		tv_title.setText(promoItem.get(localizationHelper.getKeyLocalized("name")).toString());

		promoLayout.setOnClickListener(new onPromoCellClicked(promoItem));
		return promoLayout;
	}

	/**
	 * Dispatches a row 1 button by keyword; unknown keywords show the dynamic-menu error. Every
	 * tap, even an unknown one, then sends Home_Navigation with the default-language description.
	 */
	private class buttonClicked implements View.OnClickListener
	{

		String title = "", keyword = "";

		public buttonClicked(String title, String keyword) {
			this.title = title;
			this.keyword = keyword;
		}

		@Override
		public void onClick(View v) {

			switch (keyword) {
				case "ishopchangi_quicklink":
					onShopDutyFreeOnlineClicked();
					break;
				case "flights_quicklink":
					onFlightClicked();
					break;
				case "book_now_quicklink":
					onBookNowClicked();
					break;
				case "changirewards_quicklink":
					onCRTClicked(url, isActiveUser);
					break;
				case "dine_quicklink":
					onDineClicked();
					break;
				case "shop_quicklink":
					onShopClicked();
					break;
				case "special_assistance_quicklink":
					onSpecialAssistnaceClicked();
					break;
				case "carpark_quicklink":
					onCarparkClicked();
					break;
				case "book_services_quicklink":
					onBookServicesClicked();
					break;
				default:
					Helpers.showSimpleDialogAlert(context, context.getResources().getString(R.string.error_dynamic_menu));
					break;
			}

			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", title);
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());
		}
	}

	/**
	 * Same dispatch as buttonClicked, adding an interaction analytics call for four of the
	 * keywords and sending Home_QuickLink_Navigation instead.
	 */
	private class quickLinkClicked implements View.OnClickListener
	{

		String title = "", keyword = "";

		public quickLinkClicked(String title, String keyword) {
			this.title = title;
			this.keyword = keyword;
		}

		@Override
		public void onClick(View v) {

			switch (keyword) {
				case "ishopchangi_quicklink":
					AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Shop Duty-Free Online");
					onShopDutyFreeOnlineClicked();
					break;
				case "flights_quicklink":
					AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:FlightList");
					onFlightClicked();
					break;
				case "book_now_quicklink":
					AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Discover & Book");
					onBookNowClicked();
					break;
				case "changirewards_quicklink":
					AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Changi Rewards");
					onCRTClicked(url, isActiveUser);
					break;
				case "dine_quicklink":
					onDineClicked();
					break;
				case "shop_quicklink":
					onShopClicked();
					break;
				case "special_assistance_quicklink":
					onSpecialAssistnaceClicked();
					break;
				case "carpark_quicklink":
					onCarparkClicked();
					break;
				case "book_services_quicklink":
					onBookServicesClicked();
					break;
				default:
					Helpers.showSimpleDialogAlert(context, context.getResources().getString(R.string.error_dynamic_menu));
					break;
			}

			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", title);
			FlurryHelper.sendFlurryEvent("Home_QuickLink_Navigation", eventParams);
			Timber.e("Home_QuickLink_Navigation", eventParams.toString());
		}
	}

	/**
	 * Logs the title, then opens TransportFragment on the back stack.
	 */
	private class onTransportClicked implements View.OnClickListener
	{
		String title;

		public onTransportClicked(String title)
		{
			this.title = title;
		}

		@Override
		public void onClick(View v)
		{
			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", title);
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());

			TransportFragment transportFrgmt = new TransportFragment();
			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, transportFrgmt);
			transaction.addToBackStack(transportFrgmt.getClass().getName());
			transaction.commit();
		}
	}

	/**
	 * Builds a new dialog on every tap, so each opening lists the current state.
	 */
	private class customiseQuickLinkClicked implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			Dialog customiseQuickLinkDialog = getCustomiseQuickLinkDialog();
			customiseQuickLinkDialog.show();
			AdobeHelper.AddHomeInterActionAdobeAnalytic("Home: Quick Links");
		}
	}


	/**
	 * Items of type "event" send an event-click event and all others a promotion-click one; both
	 * then open the item's localized link. Every item must have a type.
	 */
	private class onPromoCellClicked implements View.OnClickListener
	{

		HashMap<String, String> hashMap;

		onPromoCellClicked(HashMap<String, String> hash)
		{
			hashMap = hash;
		}

		@Override
		public void onClick(View v)
		{
			if (hashMap.get("type").toString().equals("event"))
			{
				HashMap<String, String> eventParams = new HashMap<>();
				eventParams.put("event_id", hashMap.get("id"));
				eventParams.put("event_name", hashMap.get("name"));
				FlurryHelper.sendFlurryEvent("Home_Event_Click", eventParams);
			}
			else
			{
				HashMap<String, String> eventParams = new HashMap<>();
				eventParams.put("promo_id", hashMap.get("id"));
				eventParams.put("promo_name", hashMap.get("name"));
				FlurryHelper.sendFlurryEvent("Home_Promotion_Click", eventParams);
			}
			AdobeHelper.GoToPromotionDetail(hashMap.get("name"));
			Helpers.openInternalBrowser((Activity) context, hashMap.get(localizationHelper.getKeyLocalized("link")));
		}
	}

	/**
	 * Opens the fixed shuttle address in the internal browser.
	 */
	private class onBookTransportClicked implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Helpers.openInternalBrowser(activityCaller.getActivity(), Constant.shuttle_url);
		}
	}

	/**
	 * Logs the title, then opens ExploreFragment on the back stack.
	 */
	private class onExploredClicked implements View.OnClickListener
	{
		String title;

		public onExploredClicked(String title)
		{
			this.title = title;
		}

		@Override
		public void onClick(View v)
		{
			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", title);
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());

			ExploreFragment exploreFrgmt = new ExploreFragment();
			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, exploreFrgmt);
			transaction.addToBackStack(exploreFrgmt.getClass().getName());
			transaction.commit();
		}
	}

	/**
	 * Logs the title, then opens AirportGuideFragment on the back stack.
	 */
	private class onAirportInfoClicked implements View.OnClickListener
	{
		String title;

		public onAirportInfoClicked(String title)
		{
			this.title = title;
		}

		@Override
		public void onClick(View v)
		{
			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", title);
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());

			AirportGuideFragment airportGuideFrgmt = new AirportGuideFragment();
			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, airportGuideFrgmt);
			transaction.addToBackStack(airportGuideFrgmt.getClass().getName());
			transaction.commit();
		}
	}

	/**
	 * Opens JewelFragment, then logs a fixed module name.
	 */
	private class onJewelClicked implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			JewelFragment jewelFrgmt = new JewelFragment();
			FragmentTransaction transaction = activityCaller.getFragmentManager().beginTransaction();
			transaction.replace(R.id.frameLayout, jewelFrgmt);
			transaction.addToBackStack(jewelFrgmt.getClass().getName());
			transaction.commit();

			HashMap<String, String> eventParams = new HashMap<>();
			eventParams.put("module_name", "Jewel");
			FlurryHelper.sendFlurryEvent("Home_Navigation", eventParams);
			Timber.e("Home_Navigation", eventParams.toString());
		}
	}


	/**
	 * onItemClick edits the maps in reorderQuickLinkMenuItemList directly, so edits are live in
	 * memory as soon as they are made, even if the dialog is then closed. Only Done and Reset
	 * write the list to Prefs.
	 */
	public Dialog getCustomiseQuickLinkDialog()
	{

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customiseQuickLinkDialog = inflater.inflate(R.layout.layout_customise_quick_link, null);

		Button btnDone = customiseQuickLinkDialog.findViewById(R.id.btnDone);
		TextView txtReset = customiseQuickLinkDialog.findViewById(R.id.txtReset);
		ImageView btnClose = customiseQuickLinkDialog.findViewById(R.id.btnClose);

		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setDimAmount((float) 0.5);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(customiseQuickLinkDialog);



		RecyclerView quickLinkListView = customiseQuickLinkDialog.findViewById(R.id.quickLinkListView);
		// The new adapter gets the same list, the Done button and isCRT, and this class receives
		// its item clicks.
		quickLinkAdapter = new QuickLinkAdapter(activityCaller, reorderQuickLinkMenuItemList, btnDone, isCRT);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
		quickLinkListView.setLayoutManager(mLayoutManager);
		quickLinkAdapter.setClickListener(this);
		quickLinkListView.setAdapter(quickLinkAdapter);

		btnDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{


				// Saves the whole list as JSON; setDataFromPref reads it back the next time this
				// adapter is constructed.
				Gson gson = new Gson();
				String quickLinkJsonList = gson.toJson(reorderQuickLinkMenuItemList);
				Prefs.setQuickLinkList(quickLinkJsonList);
				refreshHome(reorderQuickLinkMenuItemList);
				dialog.dismiss();

				String quicklink_1 = "";
				String quicklink_2 = "";
				String quicklink_3 = "";

				// Collects the descriptions in slots -3, -2 and -1 for analytics; an empty slot
				// sends an empty string.
				for (HashMap<String, String> map : reorderQuickLinkMenuItemList)
				{
					if (map.get("order_to_show").equalsIgnoreCase("-3"))
					{
						quicklink_1 = map.get("description");
					}
					if (map.get("order_to_show").equalsIgnoreCase("-2"))
					{
						quicklink_2 = map.get("description");
					}
					if (map.get("order_to_show").equalsIgnoreCase("-1"))
					{
						quicklink_3 = map.get("description");
					}
				}

				HashMap<String, String> customise_quicklink_tracking = new HashMap<>();
				customise_quicklink_tracking.put("quicklink_1", quicklink_1);
				customise_quicklink_tracking.put("quicklink_2", quicklink_2);
				customise_quicklink_tracking.put("quicklink_3", quicklink_3);
				FlurryHelper.sendFlurryEvent("Customised_QuickLink", customise_quicklink_tracking);
				Timber.e("Customised_QuickLink", customise_quicklink_tracking.toString());

				// E.g. tiles A, B and C give "1: A 2:B 3:C".
				String dimension2Data = "1: " + quicklink_1 + " 2:" + quicklink_2 + " 3:" + quicklink_3;
				AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Customised Quick Links" + dimension2Data);
			}
		});

		txtReset.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Restores defaults, sets the default-layout flag, saves and redraws, then
				// refreshes the dialog list through relocateCRTToQuickLink. That call runs
				// whatever isCRT is and after the JSON is written, so the saved text holds the
				// plain defaults while the in-memory list has CRT at -3.
				Prefs.setQuickLinkPref(true);
				setDefaultData();
				Gson gson = new Gson();
				String customiseQuickLinkJsonList = gson.toJson(reorderQuickLinkMenuItemList);
				Prefs.setQuickLinkList(customiseQuickLinkJsonList);
				refreshHome(reorderQuickLinkMenuItemList);
				quickLinkAdapter.refreshList(relocateCRTToQuickLink());

				FlurryHelper.sendFlurryEvent("Customised_QuickLink_Reset_Clicked", null);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * The parameter shadows the field; every caller here passes the field itself, so this mainly
	 * triggers a redraw.
	 */
	private void refreshHome(ArrayList<HashMap<String, String>> reorderQuickLinkMenuItemList)
	{
		this.reorderQuickLinkMenuItemList = reorderQuickLinkMenuItemList;
		notifyDataSetChanged();
	}

	/**
	 * Clears the default-layout flag first, so relocateCRTToQuickLink leaves the list alone from
	 * then on. Tapping an assigned entry frees its slot; tapping an unassigned one fills the first
	 * free slot, and does nothing when all are taken.
	 */
	@Override
	public void onItemClick(View view, int position)
	{

		Prefs.setQuickLinkPref(false);
		HashMap<String, String> clickedData = quickLinkAdapter.getItem(position);

		if (clickedData.get("isAssigned").equals("true"))
		{
			for (HashMap<String, String> menu : reorderQuickLinkMenuItemList)
			{
				if (menu.get("keyword").equals(clickedData.get("keyword")))
				{
					menu.put("isAssigned", "false");
					// Slot index is order_to_show + 4, so -3, -2 and -1 map to 1, 2 and 3; a tile
					// at -2 frees slot 2. The adapter is told before order_to_show is overwritten.
					quickLinkAdapter.updateAssignedOrder(Integer.parseInt(clickedData.get("order_to_show")) + 4, "false");
					menu.put("order_to_show", menu.get("order"));
					break;
				}
			}

			quickLinkAdapter.refreshList(reorderQuickLinkMenuItemList);
		} else {
			if (!quickLinkAdapter.isAllAssigned())
			{
				String[] assignedOrder = quickLinkAdapter.getAssignedOrder();
				// Index 0 is skipped and slot i becomes order_to_show i - 4; flags ["?", "true",
				// "false", "true"] pick i = 2, giving -2.
				for (int i = 1; i < assignedOrder.length; i++)
				{
					if (assignedOrder[i].equals("false"))
					{
						// assign the order to this clickedData
						for (HashMap<String, String> menu : reorderQuickLinkMenuItemList)
						{
							if (menu.get("keyword").equals(clickedData.get("keyword")))
							{
								menu.put("isAssigned", "true");
								menu.put("order_to_show", String.valueOf(i - 4));
								break;
							}
						}
						// Stops at the first free slot, so one tap fills at most one slot.
						break;
					}
				}
				quickLinkAdapter.refreshList(reorderQuickLinkMenuItemList);
			}
		}
	}
}
