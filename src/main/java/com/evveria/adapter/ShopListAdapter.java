/*
 * Adapts a list of shop, dine and attraction records, each a map of string keys, for an Android
 * list, with an alphabet section index and two filters. getView binds rows to one of two layouts
 * chosen by layoutType and reuses inflated rows through a ViewHolder tag. The filters always start
 * from menuItemsFilter, the list given to the constructor, and publish their result into
 * menuItems, which getCount and getView read. In the map layout a location button carries its
 * row's map as its tag, and a click logs analytics and replaces frmShopContainer with a map
 * fragment on the back stack. The type field set while binding rows also becomes the prefix of the
 * filter's event name.
 */
package com.evveria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.MapOverallViewFragmentV2;
import com.evveria.fragments.ShopDineFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {

	/**
	 * Fragment whose activity supplies the inflater and system services and whose FragmentManager
	 * performs the map navigation on location clicks.
	 */
	private Fragment activityCaller;
	/**
	 * Rows currently shown; filters and changedata replace this reference.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	/**
	 * Source list for both filters; it keeps the constructor's list even after changedata.
	 */
	private ArrayList<HashMap<String, Object>> menuItemsFilter;
	private LayoutInflater inflater = null;
	private ImageLoader imLoader;
	/**
	 * Section labels for the index; position 0, '#', stands for names starting with a digit.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Set to "Dine" or "Shop" by the last map row bound through the "none" terminal path, and read
	 * by CustomFilter for its event name, so it starts as "" and gives " filter" until then.
	 */
	String type = "";
	/**
	 * 1 selects the near-list cell layout; any other value selects the map list cell layout.
	 */
	private int layoutType;
	private LocalizationHelper multi;

	public ShopListAdapter(Fragment context,
			ArrayList<HashMap<String, Object>> menuItems) {

		this.menuItems = menuItems;
		// Both fields start as the same list, so until a filter publishes, filtering and display
		// share one source.
		this.menuItemsFilter = menuItems;

		inflater = (LayoutInflater) context.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imLoader = ImageLoader.getInstance();
		this.activityCaller = context;

		this.layoutType = 0;
		multi = new LocalizationHelper(context.getActivity());
	}

	public ShopListAdapter(Fragment context,
			ArrayList<HashMap<String, Object>> menuItems, int type) {

		this.menuItems = menuItems;
		this.menuItemsFilter = menuItems;

		inflater = (LayoutInflater) context.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imLoader = ImageLoader.getInstance();
		this.activityCaller = context;

		// The type argument is stored as layoutType, not in the type field.
		this.layoutType = type;
		multi = new LocalizationHelper(context.getActivity());
	}

	/**
	 * Swaps only the displayed list and forces the map layout (layoutType 0); a later filter still
	 * starts from the constructor's list, not from this one.
	 */
	public void changedata(ArrayList<HashMap<String, Object>> menuItems) {
		this.menuItems = menuItems;
		this.layoutType = 0;
		notifyDataSetChanged();
	}

	/**
	 * Returns the currently displayed list, so after filtering it holds only the matching rows.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		return menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag. The near-list layout fills only imgShop,
	 * lblShopName and imgTerminal, so lblName stays null in its holders.
	 */
	static class ViewHolder {
		TextView lblName;
		ImageView imgIcon;
		ImageView imgVegan;
		ImageView imgHalal;
		ImageView imgFav;
		ImageView imgChope;
		ImageView ibtnLocation;
		ImageView imgIconT1;
		ImageView imgIconT2;
		ImageView imgIconT3;
		ImageView imgIconT4;
		TextView lblShopName;
		TextView lblShopLocation;

		ImageView imgShop;
		ImageView imgTerminal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		final ViewHolder viewHolder;
		if (this.layoutType == 1) {
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cell_shop_near_list,
						null);

				viewHolder.imgShop = (ImageView) convertView
						.findViewById(R.id.imgShop);
				viewHolder.lblShopName = (TextView) convertView
						.findViewById(R.id.lblShopName);

				viewHolder.imgTerminal = (ImageView) convertView
						.findViewById(R.id.imgTerminal);

				convertView.setTag(viewHolder);
				vi = convertView;
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		} else {
			// A null lblName marks a holder from the near-list layout, which lacks the map cell's
			// views, so such a view is re-inflated instead of reused.
			if (convertView == null
					|| ((ViewHolder) convertView.getTag()).lblName == null) {
				vi = inflater.inflate(R.layout.cell_map_shop_list, null);

				viewHolder = new ViewHolder();
				viewHolder.lblName = (TextView) vi.findViewById(R.id.lblShopName);
				viewHolder.imgIcon = (ImageView) vi.findViewById(R.id.imgShop);
				viewHolder.imgVegan = (ImageView) vi.findViewById(R.id.imgVegan);
				viewHolder.imgHalal = (ImageView) vi.findViewById(R.id.imgHalal);
				viewHolder.imgFav = (ImageView) vi.findViewById(R.id.imgFav);
				viewHolder.imgChope = (ImageView) vi.findViewById(R.id.imgChope);
				viewHolder.imgIconT1 = (ImageView) vi
						.findViewById(R.id.imgIconT1);
				viewHolder.imgIconT2 = (ImageView) vi
						.findViewById(R.id.imgIconT2);
				viewHolder.imgIconT3 = (ImageView) vi
						.findViewById(R.id.imgIconT3);
				viewHolder.imgIconT4 = (ImageView) vi
						.findViewById(R.id.imgIconT4);
				viewHolder.lblShopLocation = (TextView) vi
						.findViewById(R.id.lblShopLocation);
				viewHolder.ibtnLocation = (ImageView) vi
						.findViewById(R.id.ibtnLocation);

				vi.setTag(viewHolder);

			} else
				viewHolder = (ViewHolder) vi.getTag();
		}
		Log.e("ShopListAdapter", "menuItems--> " + menuItems.size());

		// Position indexes menuItems as last published, which may be a filtered subset.
		final HashMap<String, Object> menuItem = menuItems.get(position);

		if (this.layoutType == 1) {

			// The icon value's string is handed to ImageLoader as the image source for imgShop.
			imLoader.displayImage(menuItem.get("icon").toString(),
					viewHolder.imgShop);
			String shopName = menuItem.get(multi.getKeyLocalized("name"))
					.toString();
			viewHolder.lblShopName.setText(shopName);
			// The terminal value is matched case-insensitively to one of four small terminal
			// drawables.
			String terminal = menuItem.get("terminal").toString();
			if (terminal.equalsIgnoreCase("T1")) {
				viewHolder.imgTerminal.setImageResource(R.drawable.i_t1_small);
			} else if (terminal.equalsIgnoreCase("T2")) {
				viewHolder.imgTerminal.setImageResource(R.drawable.i_t2_small);
			} else if (terminal.equalsIgnoreCase("T3")) {
				viewHolder.imgTerminal.setImageResource(R.drawable.i_t3_small);
			} else if (terminal.equalsIgnoreCase("T4")) {
				viewHolder.imgTerminal.setImageResource(R.drawable.i_t4_small);
			}

		} else {
			String shopName = menuItem.get(multi.getKeyLocalized("name"))
					.toString();
			viewHolder.lblName.setText(shopName);

			String shoptype = menuItem.get("type").toString();

			// Attraction and services rows only get the generic icon; the diet, booking, terminal
			// and location views are left untouched on this path.
			if (shoptype.equalsIgnoreCase("attraction")
					|| shoptype.equalsIgnoreCase("services")) {
				viewHolder.imgIcon.setImageResource(R.drawable.search_attraction);
				viewHolder.imgIcon.setVisibility(View.VISIBLE);
			} else {

				// A missing allCategories value throws here and lands in the empty catch, leaving
				// the vegan and halal views as they were.
				try {
					String allCategories = menuItem.get("allCategories")
							.toString();
					// Substring checks on the lowercased text, so "Vegetarian, Halal" shows both
					// the vegan and halal icons.
					if (allCategories.toLowerCase().contains("veg")) {
						viewHolder.imgVegan.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imgVegan.setVisibility(View.GONE);
					}
					viewHolder.imgFav.setVisibility(View.GONE);
					if (allCategories.toLowerCase().contains("halal")) {
						viewHolder.imgHalal.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imgHalal.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

				viewHolder.imgChope.setVisibility(View.GONE);

				String strChopKey = multi.getKeyLocalized("chope_url");
				// The booking icon shows only when the localized chope_url key exists and its
				// value is neither "" nor "null".
				if (menuItem.containsKey(strChopKey)) {
					if (menuItem.get(strChopKey).equals("")
							|| menuItem.get(strChopKey).equals(null)
							|| menuItem.get(strChopKey).equals("null")) {
						viewHolder.imgChope.setVisibility(View.GONE);
					} else {
						viewHolder.imgChope.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.imgChope.setVisibility(View.GONE);
				}

				// groupTerminal is a colon-separated list such as "T1:T3", or "none", or empty.
				String terminal = menuItem.get("groupTerminal").toString();

				// Everything is hidden first so a recycled row never keeps icons from the record
				// it showed before.
				viewHolder.imgIconT1.setVisibility(View.GONE);
				viewHolder.imgIconT2.setVisibility(View.GONE);
				viewHolder.imgIconT3.setVisibility(View.GONE);
				viewHolder.imgIconT4.setVisibility(View.GONE);
				viewHolder.ibtnLocation.setVisibility(View.GONE);

				// An empty groupTerminal ends binding here, so this row's terminal icons and
				// location button stay hidden.
				if (terminal.isEmpty())
					return vi;

				// A "none" groupTerminal shows the level text and a dine or shop icon instead of
				// terminal icons. The location button stays hidden on this path.
				if (terminal.equalsIgnoreCase("none")) {

					viewHolder.lblShopLocation.setText(menuItem.get(
							"level_directory").toString());
					viewHolder.lblShopLocation.setVisibility(View.VISIBLE);
					if (shoptype.equals("dine")) {
						type = "Dine";
						viewHolder.imgIcon
								.setImageResource(R.drawable.search_dine);
					} else if (shoptype.equals("shop")) {
						type = "Shop";
						viewHolder.imgIcon
								.setImageResource(R.drawable.search_shop);
					}
					viewHolder.imgIcon.setVisibility(View.VISIBLE);
				} else {

					// For "T1:T3" the split gives ["T1", "T3"], and the loop below shows imgIconT1
					// and imgIconT3.
					String terminals[] = terminal.split(":");

					viewHolder.imgIconT1.setVisibility(View.GONE);
					viewHolder.imgIconT2.setVisibility(View.GONE);
					viewHolder.imgIconT3.setVisibility(View.GONE);
					viewHolder.imgIconT4.setVisibility(View.GONE);

					for (int i = 0; i < terminals.length; i++) {
						if (terminals[i].equalsIgnoreCase("T1")) {
							viewHolder.imgIconT1.setVisibility(View.VISIBLE);
						} else if (terminals[i].equalsIgnoreCase("T2")) {
							viewHolder.imgIconT2.setVisibility(View.VISIBLE);
						} else if (terminals[i].equalsIgnoreCase("T3")) {
							viewHolder.imgIconT3.setVisibility(View.VISIBLE);
						} else if (terminals[i].equalsIgnoreCase("T4")) {
							viewHolder.imgIconT4.setVisibility(View.VISIBLE);
						} else {
							viewHolder.imgIconT1.setVisibility(View.GONE);
							viewHolder.imgIconT2.setVisibility(View.GONE);
							viewHolder.imgIconT3.setVisibility(View.GONE);
						}
					}

					// Location Button
					int countLocation = 0;
					viewHolder.ibtnLocation.setVisibility(View.GONE);

					try {
						// The count is stored before the first element is read, so a failure
						// reading x or y still keeps it; only a location that does not parse as a
						// JSON array leaves it at 0.
						countLocation = new JSONArray(menuItem.get("location")
								.toString()).length();

						JSONArray jsonArray = new JSONArray(menuItem.get(
								"location").toString());
						String x = "", y = "";
						JSONObject jsonObject = new JSONObject(jsonArray.get(0)
								.toString());
						x = jsonObject.get("x").toString();
						y = jsonObject.get("y").toString();
						if (x.equalsIgnoreCase("null")
								|| y.equalsIgnoreCase("null")
								|| x.equalsIgnoreCase("0")) {

						}

					} catch (Exception _ex) {
					}
					// The button shows only for records with at least one location.
					if (countLocation == 0) {
						viewHolder.ibtnLocation.setVisibility(View.GONE);
					} else {
						viewHolder.ibtnLocation.setVisibility(View.VISIBLE);
					}

					// The click handler reads the record from the button's tag, so it always acts
					// on the record the row was last bound to.
					viewHolder.ibtnLocation.setTag(menuItem);
					// Captured at bind time; the click path chooses between the overall map and a
					// single pin by this count.
					final int nlocationsize = countLocation;

					viewHolder.ibtnLocation
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									HashMap<String, Object> contextData = new HashMap<String, Object>();
									// The Analytics action is sent on every click, before the
									// record's type is checked.
									contextData.put("s.evar33", 1);
									contextData.put("s.prop33", 1);
									Analytics.trackAction("s.event52",
											contextData);

									HashMap<String, Object> locationData = (HashMap<String, Object>) v
											.getTag();
									String type = locationData.get("type")
											.toString();

									// Runs for every type before any navigation.
									ShopHelper.cleanupScreen();

									InputMethodManager mgr = (InputMethodManager) activityCaller
											.getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);

									// Shop and dine clicks each send their own named event with
									// the record's name, or "" when the name key is absent, and
									// hide the keyboard of ShopDineFragment's search field when
									// that field exists.
									if (type.equalsIgnoreCase("shop")) {
										HashMap<String, String> map = new HashMap<String, String>();
										if (locationData.containsKey("name"))
											map.put("shop", locationData.get(
													"name").toString());
										else
											map.put("shop", "");
										FlurryHelper.sendFlurryEvent(
												"Shop cell map click", map);

										if (ShopDineFragment.txtSearch != null)
											mgr.hideSoftInputFromWindow(
													ShopDineFragment.txtSearch
															.getWindowToken(), 0);

									} else if (type.equalsIgnoreCase("dine")) {
										HashMap<String, String> map = new HashMap<String, String>();
										if (locationData.containsKey("name"))
											map.put("shop", locationData.get(
													"name").toString());
										else
											map.put("shop", "");
										FlurryHelper.sendFlurryEvent(
												"Dine cell map click", map);

										if (ShopDineFragment.txtSearch != null)
											mgr.hideSoftInputFromWindow(
													ShopDineFragment.txtSearch
															.getWindowToken(), 0);

									}

									// Several locations open the overall map searched by name
									// instead of pinning one unit.
									if (nlocationsize > 1) {
										// The search name comes from "name" when
										// LocalizationHelper.isEnglish() is true, otherwise from
										// "name_zh".
										String name = LocalizationHelper
												.isEnglish() ? locationData.get(
												"name").toString() : locationData
												.get("name_zh").toString();
										Bundle bundle = new Bundle();
										bundle.putString("txtSearchValue", name);
										bundle.putString("mapName", "T2L2");
										bundle.putString("selLevel", "L2");
										bundle.putString("queryData",
												"queryData");
										bundle.putBoolean("FromServices", true);
										FragmentManager fragMngr = activityCaller
												.getFragmentManager();
										FragmentTransaction fragTransaction = fragMngr
												.beginTransaction();
										MapOverallViewFragmentV2 mapoverViewFrag = MapOverallViewFragmentV2
												.searchInstance(name);
										fragTransaction.replace(
												R.id.frmShopContainer,
												mapoverViewFrag);
										// Adding to the back stack lets back navigation return to
										// this list.
										fragTransaction.addToBackStack(null);
										fragTransaction.commit();
									} else {
										// Zero locations end here with no navigation.
										if (nlocationsize == 1) {

											try {
												JSONArray jsonArray = new JSONArray(
														locationData.get(
																"location")
																.toString());

												// Only the first location of the array is used.
												JSONObject jsonObject = new JSONObject(
														jsonArray.get(0)
																.toString());
												// Records the chosen location, type and name_zh
												// through ShopHelper before the map opens.
												ShopHelper
														.saveSelShop(
																jsonObject,
																locationData
																		.get("type")
																		.toString(),
																locationData
																		.get("name_zh")
																		.toString());

												{
													Bundle bundle = new Bundle();
													bundle.putString("plotPin",
															"yes");
													bundle.putString(
															"setSearchText",
															"yes");
													// get throws JSONException when mapname is missing,
													// and the catch below then skips navigation
													// entirely.
													String strMapName = jsonObject
															.get("mapname")
															.toString();
													bundle.putString("mapName",
															strMapName);
													bundle.putString(
															"selLevel",
															ShopHelper
																	.getLevel(
																			strMapName,
																			2));

													// optString gives "" for a missing key, so only
													// mapname, checked above, is required here.
													LanleTorFragment mapFrag = LanleTorFragment
															.newPinInstance(
																	jsonObject
																			.optString("mapname"),
																	jsonObject
																			.optString("unit_no"));
													FragmentManager fragMngr = activityCaller
															.getFragmentManager();
													FragmentTransaction fragTransaction = fragMngr
															.beginTransaction();
													fragTransaction
															.replace(
																	R.id.frmShopContainer,
																	mapFrag);
													fragTransaction
															.addToBackStack(null);
													fragTransaction.commit();
												}

											} catch (JSONException e) {
											}

										}
									}
								}
							});
				}
			}
		}
		return vi;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the requested section down to '#'. For section 3 ('C') with no name starting
		// with C, it tries B, then A, then the digits, returning the first row whose name's first
		// letter StringMatcher.match accepts.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// Section 0 tests the first character against each digit 0 to 9.
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(menuItems.get(j).get("name")
										.toString().charAt(0)),
								String.valueOf(k))) {
							return j;
						}
					}
				} else {
					if (StringMatcher
							.match(String
									.valueOf(
											menuItems.get(j).get("name")
													.toString().charAt(0))
									.toUpperCase(),
									String.valueOf(
											mSections.charAt(i)).toUpperCase())) {
						return j;
					}
				}
			}
		}
		// No match at any section down to '#' returns the first row.
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Produces 27 one-character labels, "#" followed by A to Z.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	// Filter

	public Filter getFilter(String str) {
		return new CustomFilter(str);
	}

	@Override
	public Filter getFilter() {
		return new filter_here();
	}

	public class filter_here extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The constraint is not used; results are always the full constructor list.
			results.values = menuItemsFilter;
			results.count = menuItemsFilter.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// publishResults runs on the UI thread, where replacing menuItems and notifying is
			// required; a null result falls back to the source list.
			menuItems = (ArrayList<HashMap<String, Object>>) results.values;
			if (menuItems == null) {
				menuItems = menuItemsFilter;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches each record field named in arrField against the keyword at the same position in the
	 * constraint, and keeps a record only when every field passes.
	 */
	public class CustomFilter extends Filter {
		String[] arrField;
		String[] arrKeyword;

		public CustomFilter(String str) {
			// For example "groupTerminal:allCategories:area" gives three fields.
			arrField = str.split(":");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String value = "";

			// an empty constraint returns the original items
			FilterResults results = new FilterResults();
			if (constraint.length() == 0) {
				results.values = menuItemsFilter;
				results.count = menuItemsFilter.size();
				return results;
			}
			ArrayList<HashMap<String, Object>> mMenuItems = new ArrayList<HashMap<String, Object>>();

			// The lowercased constraint must have at least three colon-separated parts, since
			// indexes 0 to 2 are read next, and at least as many parts as there are fields.
			arrKeyword = constraint.toString().toLowerCase().split(":");

			HashMap<String, String> map = new HashMap<String, String>();
			// Keyword 0 is treated as the terminal, 1 as the category and 2 as the area.
			map.put("category", arrKeyword[1]);
			map.put("terminal", arrKeyword[0]);
			map.put("area", arrKeyword[2]);
			// The event name combines the type last set by getView with " filter", e.g. "Dine
			// filter".
			FlurryHelper.sendFlurryEvent(type + " filter", map);

			int fieldsize = arrField.length;
			// Always filters the full constructor list, so each new constraint starts from every
			// record and never from an earlier result.
			ArrayList<HashMap<String, Object>> menuItemsForFilter = menuItemsFilter;

			for (int i = 0; i < menuItemsForFilter.size(); i++) {
				ArrayList<HashMap<String, String>> containTerminalArea = new ArrayList<HashMap<String, String>>();

				// Here location must already be a JSONArray object; the cast fails for a plain
				// string value.
				JSONArray jsonArray = (JSONArray) menuItemsForFilter.get(i)
						.get("location");
				for (int k = 0; k < jsonArray.length(); k++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(k);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("terminal", jsonObject.get("terminal")
								.toString());
						hashMap.put("area", jsonObject.get("area").toString());
						containTerminalArea.add(hashMap);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Fields are checked in order; a failing field breaks out, and for most fields a
				// record is added only when the last field passes.
				for (int j = 0; j < fieldsize; j++) {

					value = menuItemsForFilter.get(i).get(arrField[j])
							.toString().toLowerCase();
					String lowerTxt = arrKeyword[j];
					lowerTxt = lowerTxt.toLowerCase();

					// For these keys "all" passes, and otherwise the lowercased keyword must be a
					// substring of the lowercased value.
					if (arrField[j].equalsIgnoreCase("allCategories")
							|| arrField[j].equalsIgnoreCase("groupTerminal")
							|| arrField[j].equalsIgnoreCase("caption")) {
						// With fields "groupTerminal:allCategories:area" and constraint
						// "t2:halal:all", a record with groupTerminal "T1:T2" and halal categories
						// passes the first two fields and is added at the last one.
						if (lowerTxt.equalsIgnoreCase("all")) {
							if (j == fieldsize - 1)
								mMenuItems.add(menuItemsForFilter.get(i));
						} else if (value.contains(lowerTxt)) {
							if (j == fieldsize - 1)
								mMenuItems.add(menuItemsForFilter.get(i));
						} else
							break;
					} else if (arrField[j].equalsIgnoreCase("area")) {
						if (lowerTxt.equalsIgnoreCase("all")) {
							if (j == fieldsize - 1)
								mMenuItems.add(menuItemsForFilter.get(i));
						} else {

							// Keyword 0 is turned into a terminal label, so "t2" becomes "Terminal
							// 2" for comparison with each location's terminal.
							String strTerminal = arrKeyword[0].toString()
									.replace("t", "Terminal ");

							// With any terminal, a record is added when one of its locations has
							// the requested area and a non-empty terminal.
							if (strTerminal.equalsIgnoreCase("all")) {
								for (HashMap<String, String> hashMap : containTerminalArea) {
									if (hashMap.get("area")
											.equalsIgnoreCase(lowerTxt)) {
										String strTerminalItem = "";
										if ("".equalsIgnoreCase(hashMap.get(
												"terminal").toString()))
											continue;
										strTerminalItem = hashMap.get(
												"terminal").toString();

										mMenuItems.add(menuItemsForFilter
												.get(i));
										break;
									}
								}
							} else {
								// Otherwise one location must match both the terminal label and
								// the area, case-insensitively.
								for (HashMap<String, String> hashMap : containTerminalArea) {
									if (hashMap.get("terminal")
											.equalsIgnoreCase(strTerminal)
											&& hashMap.get("area")
													.equalsIgnoreCase(lowerTxt)) {
										mMenuItems.add(menuItemsForFilter
												.get(i));
										break;
									}
								}
							}
						}
					} else {
						// Other keys also accept "any" besides "all" and substring matches.
						if (lowerTxt.equalsIgnoreCase("all")
								|| value.contains(lowerTxt) || lowerTxt.equalsIgnoreCase("any")) {
							if (j == fieldsize - 1)
								mMenuItems.add(menuItemsForFilter.get(i));
						} else
							break;
					}
				}
			}
			// An empty list is published when no record matches.
			results.values = mMenuItems;
			results.count = mMenuItems.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// As in filter_here, a null result falls back to the full source list before the list
			// view is refreshed.
			menuItems = (ArrayList<HashMap<String, Object>>) results.values;
			if (menuItems == null) {
				menuItems = menuItemsFilter;
			}
			notifyDataSetChanged();
		}
	}
}
