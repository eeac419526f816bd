/*
 * Backs a list of shop, dine, services, amenities and attraction entries, each a map of string
 * keys to values, and adds an A–Z fast-scroll index and two search filters. menuItems is the list
 * currently shown, while menuItemsFilter keeps the full list. Both filters search menuItemsFilter
 * and write their result into menuItems in publishResults, so each new search starts again from
 * all entries instead of narrowing the previous result. getView picks one of two row layouts from
 * layoutType. For map rows it also wires a location icon that opens TerminalMapFragment in the
 * calling fragment's container.
 */
package com.evveria.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.TerminalMapFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	/**
	 * Read by getCount, getView and getPositionForSection; it starts as the same list object as
	 * menuItemsFilter and is replaced by each filter result.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	private LayoutInflater inflater = null;
	private Fragment activityCaller;
	/**
	 * Index 0 ('#') stands for names that begin with a digit, and indexes 1 to 26 stand for A to
	 * Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Full list searched by both filters; it is never reassigned after construction.
	 */
	private ArrayList<HashMap<String, Object>> menuItemsFilter;
	private ImageLoader imLoader;
	private LocalizationHelper local;
	/**
	 * A value of 1 selects the cell_shop_near_list row; any other value selects the
	 * cell_map_ss_list row.
	 */
	private int layoutType;

	public SSAdapter(Fragment activityCaller, ArrayList<HashMap<String, Object>> menuItems) {
		this.menuItems = menuItems;
		this.menuItemsFilter = menuItems;
		this.inflater = (LayoutInflater) activityCaller.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imLoader = ImageLoader.getInstance();
		this.activityCaller = activityCaller;
		this.layoutType = 0;
		this.local = new LocalizationHelper(activityCaller.getActivity().getApplicationContext());
	}
	
	/**
	 * Passing 1 as type switches getView to the cell_shop_near_list row.
	 */
	public SSAdapter(Fragment activityCaller, ArrayList<HashMap<String, Object>> menuItems, int type) {
		this.menuItems = menuItems;
		this.menuItemsFilter = menuItems;
		this.inflater = (LayoutInflater) activityCaller.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imLoader = ImageLoader.getInstance();
		this.activityCaller = activityCaller;
		this.layoutType = type;
		this.local = new LocalizationHelper(activityCaller.getActivity().getApplicationContext());
	}
	
	public SSAdapter(Fragment activityCaller, ArrayList<HashMap<String, Object>> menuItems, String str) {
		// remove all amenities type from shop and dine
		for (int i=0; i<menuItems.size(); i++) {
			// Every entry needs a "type" value here, because toString on a missing one throws. The
			// removal changes the caller's own list. i-- re-checks the same index, which now holds
			// the next entry, so adjacent matches are all removed: [amenities, amenities, shop]
			// ends as [shop].
			if (menuItems.get(i).get("type").toString().equalsIgnoreCase("amenities")) {
				menuItems.remove(i);
				i--;
			}
		}
		this.menuItems = menuItems;
		this.menuItemsFilter = menuItems;
		this.inflater = (LayoutInflater) activityCaller.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imLoader = ImageLoader.getInstance();
		this.activityCaller = activityCaller;
		this.layoutType = 0;
		this.local = new LocalizationHelper(activityCaller.getActivity().getApplicationContext());
	}
	
	/**
	 * After filtering this is the filter's result, not the full list.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		return this.menuItems;
	}

	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map; the entry is at getList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each call inflates a new row and does not reuse the passed-in view, so every row starts
		// from the layout defaults; this is why the code below only switches views to VISIBLE and
		// never resets them.
		View vi = view;
        if (this.layoutType == 1) {
        	vi = this.inflater.inflate(R.layout.cell_shop_near_list, null);
        }
        else {
        	vi = this.inflater.inflate(R.layout.cell_map_ss_list, null);
        }
       
        HashMap<String, Object> item = menuItems.get(position);
        // These rows show the icon URL through ImageLoader, the name and one terminal badge; a
        // "terminal" value other than T1 to T4 leaves the badge at its layout default.
        if (this.layoutType == 1) {
        	// set icon
            ImageView imgShop = (ImageView) vi.findViewById(R.id.imgShop);
            imLoader.displayImage(item.get("icon").toString(), imgShop);
            // set name
            TextView lblShopName = (TextView) vi.findViewById(R.id.lblShopName);
            lblShopName.setText(item.get("name").toString());
            // terminal setting
            String texminal = item.get("terminal").toString();
            ImageView imgTerm = (ImageView) vi.findViewById(R.id.imgTerminal);
            if (texminal.equalsIgnoreCase("T1")) {
        		imgTerm.setImageResource(R.drawable.t1_details);
        	}
        	else if (texminal.equalsIgnoreCase("T2")) {
        		imgTerm.setImageResource(R.drawable.t2_details);
        	}
        	else if (texminal.equalsIgnoreCase("T3")) {
        		imgTerm.setImageResource(R.drawable.t3_details);
        	}
        	else if (texminal.equalsIgnoreCase("T4")) {
        		imgTerm.setImageResource(R.drawable.t4_details);
        	}
        }
        else {
        	final String type = item.get("type").toString();
            // set name
            TextView lblShopName = (TextView) vi.findViewById(R.id.lblShopName);
            String name = "";
            try {
            	// Tries the key that LocalizationHelper gives for "name". If that throws, for
            	// example when the entry lacks the key and toString runs on null, the plain "name"
            	// value is used instead.
            	name = item.get(this.local.getKeyLocalized("name")).toString();
            }
            catch(Exception e) {
            	name = item.get("name").toString();
            }
            lblShopName.setText(name);
            // attraction image symbol
            ImageView imgShop = (ImageView) vi.findViewById(R.id.imgShop);
            if (type.equalsIgnoreCase("attraction")) {
            	imgShop.setImageResource(R.drawable.search_attraction);
            	imgShop.setVisibility(View.VISIBLE);
            }
            // veggie and halal
            try {
            	String allCom = item.get("allCategories").toString();
            	// "veg" matches anywhere, so "vegetarian" and "vegan" categories both show the
            	// vegan badge. An entry without allCategories throws into the empty catch and
            	// shows neither badge.
            	if (allCom.toLowerCase().contains("veg")) {
            		vi.findViewById(R.id.imgVegan).setVisibility(View.VISIBLE);
            	}
            	if (allCom.toLowerCase().contains("halal")) {
            		vi.findViewById(R.id.imgHalal).setVisibility(View.VISIBLE);
            	}
            }
            catch (Exception e) {
            }
            // setting map and shop image icon
            String groupTerminal = item.get("groupTerminal").toString();

            // An empty groupTerminal returns the row with only the name and badges, with no
            // terminal icon and no location button.
            if (groupTerminal.isEmpty()) {
            	return vi;
            }
            else if (groupTerminal.equalsIgnoreCase("none")) {
            	// single terminal, shown through the location label
            	ImageView imgTerm = (ImageView) vi.findViewById(R.id.imgTerminalss);
            	TextView lblLocation = (TextView) vi.findViewById(R.id.lblShopLocation);
            	LinearLayout lblLoc = (LinearLayout) vi.findViewById(R.id.lblLocationss);
            	// show up the layer
            	lblLoc.setVisibility(View.VISIBLE);
            	lblLocation.setVisibility(View.VISIBLE);
            	
            	// main list icon
            	if (type.equals("dine")) {
            		imgShop.setImageResource(R.drawable.search_dine);
            	}
            	else if (type.equals("shop")) {
            		imgShop.setImageResource(R.drawable.search_shop);
            	}
            	else if (type.equals("services")) {
            		imgShop.setImageResource(R.drawable.i_information);
            	}
            	else if (type.equals("amenities")) {
            		String name2 = item.get("name").toString();
            		if (name2.contains("ATM")) {
            			imgShop.setImageResource(R.drawable.ic_atm);
            		}
            		else if (name2.contains("Baggage Storage")) {
            			imgShop.setImageResource(R.drawable.ic_baggage);
            		}
            		else if (name2.contains("Baby")) {
            			imgShop.setImageResource(R.drawable.i_babycare);
            		}
            		else {
            			imgShop.setImageResource(R.drawable.i_information);
            		}
            	}
            	
            	// set up terminal icon
            	String level = item.get("level_directory").toString();
            	if (level.contains("Terminal 1")) {
            		imgTerm.setImageResource(R.drawable.i_t1_small);
            	}
            	else if (level.contains("Terminal 2")) {
            		imgTerm.setImageResource(R.drawable.i_t2_small);
            	}
            	else if (level.contains("Terminal 3")) {
            		imgTerm.setImageResource(R.drawable.i_t3_small);
            	}
            	else if (level.contains("Terminal 4")) {
            		imgTerm.setImageResource(R.drawable.i_t4_small);
            	}
            	
            	// location label
            	try {
                	level = item.get(this.local.getKeyLocalized("level_directory")).toString();
                }
                catch(Exception e) {
                }
            	// Drops the first 12 characters when there are at least that many. "Terminal 1 -
            	// Level 2" shows " Level 2", and a text of exactly 12 characters shows as empty;
            	// shorter text is shown whole.
            	if (level.length() >= 12) {
            		lblLocation.setText(level.substring(12, level.length()));
            	}
            	else {
            		lblLocation.setText(level);
            	}
            	
            	imgShop.setVisibility(View.VISIBLE);
            }
            else {
            	// multi terminal
            	// set terminal icon
            	final String[] arrTerminal = groupTerminal.split(":");
            	ImageView imgTerm1 = (ImageView) vi.findViewById(R.id.imgIconT1);
            	ImageView imgTerm2 = (ImageView) vi.findViewById(R.id.imgIconT2);
            	ImageView imgTerm3 = (ImageView) vi.findViewById(R.id.imgIconT3);
            	ImageView imgTerm4 = (ImageView) vi.findViewById(R.id.imgIconT4);
            	// hide all terminal icons by default
            	imgTerm1.setVisibility(View.GONE);
            	imgTerm2.setVisibility(View.GONE);
            	imgTerm3.setVisibility(View.GONE);
            	imgTerm4.setVisibility(View.GONE);
            	
            	for (int i=0; i<arrTerminal.length; i++) {
            		if (arrTerminal[i].equalsIgnoreCase("T1")) {
            			imgTerm1.setImageResource(R.drawable.i_t1_small);
            			imgTerm1.setPadding(0, 0, 10, 0);
            			imgTerm1.setVisibility(View.VISIBLE);
            		}
            		else if (arrTerminal[i].equalsIgnoreCase("T2")) {
            			imgTerm2.setImageResource(R.drawable.i_t2_small);
            			imgTerm2.setPadding(0, 0, 10, 0);
            			imgTerm2.setVisibility(View.VISIBLE);
            		}
            		else if (arrTerminal[i].equalsIgnoreCase("T3")) {
            			imgTerm3.setImageResource(R.drawable.i_t3_small);
            			imgTerm3.setPadding(0, 0, 10, 0);
            			imgTerm3.setVisibility(View.VISIBLE);
            		}
            		else if (arrTerminal[i].equalsIgnoreCase("T4")) {
            			imgTerm4.setImageResource(R.drawable.i_t4_small);
            			imgTerm4.setPadding(0, 0, 10, 0);
            			imgTerm4.setVisibility(View.VISIBLE);
            		}
            	}
            	// location button
            	int locCount = 0;
            	try {
            		// number of locations of the shop
	            	JSONArray arrLoc = new JSONArray(item.get("location").toString());
	            	// locCount stays 0 if "location" is missing or is not a JSON array. The button
	            	// is then still shown, but a click only clears the screen and hides the
	            	// keyboard.
	            	locCount = arrLoc.length();
	            	
	            	if (locCount == 1) {
	            		arrLoc = new JSONArray(item.get("location").toString());
	            		JSONObject shopObject = new JSONObject(arrLoc.get(0).toString());
	            		
	            		String x = shopObject.get("x").toString();
	            		String y = shopObject.get("y").toString();
	            		
	            		// JSONObject.get returns JSONObject.NULL for a JSON null, and its toString
	            		// is "null", so both JSON nulls and the text "null" match. Only a single
	            		// location with both coordinates null returns without the button.
	            		if (x.equalsIgnoreCase("null") && y.equalsIgnoreCase("null")) {
	            			// discard and exit method
	            			return vi;
	            		}
	            	}
            	}
            	catch (Exception e) {
            	}
        		// display location button
	           	ImageView ibtnLoc = (ImageView) vi.findViewById(R.id.ibtnLocation);
            	ibtnLoc.setVisibility(View.VISIBLE);
            	// The entry is stored as the view's tag and read back in onClick as shopItem.
            	ibtnLoc.setTag(item);
            	// Copied into a final local because the listener reads it and locCount is
            	// reassigned above.
            	final int finalNumT = locCount;
            	ibtnLoc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = item.get("type").toString();
						ShopHelper.cleanupScreen();
						
						InputMethodManager immc = (InputMethodManager) activityCaller.getActivity()
		    					.getSystemService(Context.INPUT_METHOD_SERVICE);
						// hide keyboard
						if (type.equalsIgnoreCase("shop")) {
							immc.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						else if (type.equalsIgnoreCase("dine")) {
							immc.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						
						HashMap<String, Object> shopItem = (HashMap<String, Object>)v.getTag();
						
						Log.e("map", "=================== finalNumT="+finalNumT);
						// With several locations the map opens at the fixed "T2L2" map and "L2"
						// level, using the shop's name as search text instead of a pin.
						if (finalNumT > 1) {
							// more than one location
							Bundle bundle = new Bundle();
							bundle.putString("txtSearchValue", shopItem.get("name").toString());
	    					bundle.putString("mapName", "T2L2");
	    					bundle.putString("selLevel", "L2");
	    					
	    					TerminalMapFragment fragMap = new TerminalMapFragment();
	    					fragMap.setArguments(bundle);
	    					FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
	    					fragmentTransaction.replace(R.id.frmShopContainer, fragMap);
	    					// Added to the back stack so that Back returns to this list in
	    					// frmShopContainer.
	    					fragmentTransaction.addToBackStack(null);
	    					fragmentTransaction.commit();
	    				}
	    				else if (finalNumT == 1) {
	    					// 1 x and y, display map with the pinpoint
	    					try {
		    					JSONArray arrLoc = new JSONArray(shopItem.get("location").toString());
		            			JSONObject shopObject = new JSONObject(arrLoc.get(0).toString());
		    					// The single location is saved through ShopHelper before the
		    					// fragment is built, and the map name comes from the location's
		    					// "mapname". A JSONException anywhere here skips the navigation
		    					// entirely.
		    					ShopHelper.saveSelShop(shopObject, shopItem.get("type").toString(), shopItem.get("name_zh").toString());
		    					
		    					Bundle bundle = new Bundle();
				    			bundle.putString("plotPin", "yes");
				    			bundle.putString("setSearchText", "yes");
				    			
				    			String mapname = shopObject.get("mapname").toString();
				    			bundle.putString("mapName", mapname);
				    			bundle.putString("selLevel", ShopHelper.getLevel(mapname, 2));
				    			
				    			TerminalMapFragment fragMap = new TerminalMapFragment();
				    			fragMap.setArguments(bundle);
				    			FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
				    			fragmentTransaction.replace(R.id.frmShopContainer, fragMap);
				    			fragmentTransaction.addToBackStack(null);
				    			fragmentTransaction.commit();
	    					}
	    					catch (JSONException e) {
	    					}
	    				}
						
					}
				});
            }
            
        }
        return vi;
	}

	/**
	  * Fast Scroll Indexer Section 
	  * 
	  */
	@Override
	public int getPositionForSection(int index) {
		// Walks back from the requested section until some item matches, so a letter with no names
		// jumps to the nearest earlier letter that has some. For example, index 3 ('C') with no C
		// names but some B names returns the first B item. Returns 0 if nothing matches, even at
		// '#'.
		for (int i = index; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) { 
					// Section '#' compares each name's first character against the digits 0 to 9
					// through StringMatcher.match and returns the first item, in list order, that
					// matches any of them.
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)), String.valueOf(k)))
						return j;
					}
				} else {
					if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)).toUpperCase(), String.valueOf
				                (mSections.charAt(i)).toUpperCase())) {
						return j;
					}
				}
			}
		}
		return 0; 
	}
	
	@Override
	public Object[] getSections() { 
	    // Returns 27 one-character strings, "#" and then "A" to "Z"; their indexes are the section
	    // numbers that getPositionForSection takes.
	    String[] sections = new String[mSections.length()];
	    for (int i = 0; i < mSections.length(); i++) {
	    	sections[i] = String.valueOf(mSections.charAt(i));
	    }
	    
	    return sections;
	}
	
	// keyword search over name, categories, terminal and area
	@Override
	public Filter getFilter() {
		return new filter_here();
	}
	
	// search by fields separated with ':'
	public Filter getFilter(String strField) {
		return new CustomFilter(strField);
	}
	
	/**
	 * The field list comes from the constructor, and the constraint carries one ':'-separated
	 * keyword per field, in the same order. For example, fields "type:groupTerminal" with
	 * constraint "dine:t2" keep an entry whose type is "Dine" and whose groupTerminal is "T1:T2".
	 */
	public class CustomFilter extends Filter {
		String arrField[];
		String arrKeyword[];
		
		public CustomFilter(String str) {
			this.arrField = str.split(":");
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// An empty constraint restores the full list.
			if(constraint.length() == 0) {
				result.values = menuItemsFilter;
				result.count = menuItemsFilter.size();
				return result;
			}
			
			final ArrayList<HashMap<String, Object>> tempItems = new ArrayList<HashMap<String, Object>>();
			arrKeyword = constraint.toString().toLowerCase().split(":");
			int numCol = arrField.length;
			
			ArrayList<HashMap<String, Object>> hashMenu = menuItemsFilter;
			for (int i=0; i<hashMenu.size(); i++) {
				for (int j=0; j<numCol; j++) {
					// Fields are checked in order, and the loop breaks at the first one that
					// fails. An entry is added only when the last field is reached and every
					// earlier field has passed.
					String strCheck = hashMenu.get(i).get(arrField[j]).toString().toLowerCase();
					String strKeyword = arrKeyword[j].toLowerCase();
					
					// allCategories, groupTerminal and caption match by substring. Every other
					// field needs an exact case-insensitive match or the keyword "any". The
					// keyword "all" accepts any value in either case.
					if (arrField[j].equalsIgnoreCase("allCategories") || 
						arrField[j].equalsIgnoreCase("groupTerminal") || arrField[j].equalsIgnoreCase("caption")) {
						// use contain to search instead of equal
						if (strKeyword.equalsIgnoreCase("all") || strCheck.contains(strKeyword)) {
							if (j == (numCol-1)) {
								tempItems.add(hashMenu.get(i));
							}
						}
						else {
							break;
						}
					}
					else {	// non allCategories		
						if (strKeyword.equalsIgnoreCase("all") || 
							strCheck.equalsIgnoreCase(strKeyword) || 
							strKeyword.equalsIgnoreCase("any")) {
							// continue or add to filter list will be base on this
							if (j == (numCol-1)) {
								tempItems.add(hashMenu.get(i));
							}
						}
						else {	// unqualified
							break;
						}
					}
				}
			}
			
			result.values = tempItems;
			result.count = tempItems.size();
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list; menuItemsFilter stays as the full list for the next search.
			menuItems = (ArrayList<HashMap<String, Object>>)results.values;
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Lowercases the whole constraint and keeps an entry when it is a substring of its name,
	 * allCategories, groupTerminal or area; one hit is enough. For example, "t3" keeps an entry
	 * with groupTerminal "T1:T3" whatever its name. Every entry needs all four keys, because
	 * toString on a missing one throws.
	 */
	public class filter_here extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if(constraint.length() == 0) {
				results.values = menuItemsFilter;
				results.count = menuItemsFilter.size();
                return results;
			}
				
			final ArrayList<HashMap<String, Object>> tempItems = new ArrayList<HashMap<String, Object>>();
			String strCheck = constraint.toString().toLowerCase();
			
			for (int i=0; i<menuItemsFilter.size(); i++){
				String strName = menuItemsFilter.get(i).get("name").toString();
				String strcategory = menuItemsFilter.get(i).get("allCategories").toString();
				String strgroupTerminal = menuItemsFilter.get(i).get("groupTerminal").toString();
				String strarea = menuItemsFilter.get(i).get("area").toString();
				
				if(strName.toLowerCase().contains(strCheck) || strcategory.toLowerCase().contains(strCheck) || 
				   strgroupTerminal.toLowerCase().contains(strCheck) || strarea.toLowerCase().contains(strCheck)) {
					tempItems.add(menuItemsFilter.get(i));
				}
			}
			
			results.values = tempItems;
			results.count = tempItems.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			menuItems = (ArrayList<HashMap<String, Object>>) results.values;
			notifyDataSetChanged();
		}
	}
}
