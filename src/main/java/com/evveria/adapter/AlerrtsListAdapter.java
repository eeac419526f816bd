/*
 * Shows a list of alert rows, each a HashMap whose keys pick the row kind: "msg" rows are notices,
 * "flight" rows are flight status cards, "promo" rows are promotions, and all others use a default
 * layout. menuItems is the list on screen, while menuItemsFilter keeps the list given to the
 * constructor. The filterBy methods build a new list from that full list, swap it in and call
 * notifyDataSetChanged, and getAll puts the full list back. getView inflates or reuses a row for
 * the item's type and fills it. On a flight row, the map button looks up the gate or belt in a
 * local JSON file and writes the match to shared preferences and to static fields of HomeFragment.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragment;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be attached when the constructor runs, since it reads the inflater and
 * preferences from getActivity().
 */
public class AlerrtsListAdapter extends BaseAdapter implements Filterable {

	public static final int TYPE_ADV = 0;
	public static final int TYPE_ITY = 1;
	public static final int TYPE_FLIGHT = 2;
	public static final int TYPE_PROMO = 3;

	/**
	 * The list currently displayed; getCount, getItemViewType and getView all read it, and the
	 * filter methods replace it.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	/**
	 * Holds the full list from the constructor; each filter selects from it, so filters never
	 * stack on each other.
	 */
	private ArrayList<HashMap<String, Object>> menuItemsFilter;
	Fragment fragment;
	LocalizationHelper local;
	private LayoutInflater inflater = null;
	private SharedPreferences pref;

	/**
	 * Constructor 
	 * @param fragment
	 * @param menuItems
	 * @param local
	 */
	public AlerrtsListAdapter(Fragment fragment, ArrayList<HashMap<String, Object>> menuItems, LocalizationHelper local) {
		this.menuItems = menuItems;		
		menuItemsFilter = menuItems;
		this.fragment = fragment;
		this.local = local;
		inflater = (LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
		pref = PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity().getApplicationContext());
	}
	

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (menuItems != null ? menuItems.size() : 0);
	}

	public ArrayList<HashMap<String, Object>> getList(){
		return menuItems;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position rather than the map; callers that need the row data read it through
		// getList.
		return position;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover the four TYPE_ constants, since ListView recycles a row only into another row
		// with the same type value.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The checks run in order, so an item with both "msg" and "flight" keys is shown as
		// TYPE_ADV. Any item without "msg", "flight" or "promo", including one marked "shop" or
		// "dine", falls through to TYPE_ITY.
		if(menuItems == null) return -1; 
		else if(menuItems.get(position) == null) return -1; 
		else if(menuItems.get(position).containsKey("msg")) return TYPE_ADV;
		else if (menuItems.get(position).containsKey("flight")) return TYPE_FLIGHT;
		else if (menuItems.get(position).containsKey("promo")) return TYPE_PROMO;
		else return TYPE_ITY;
		}


	/*
	 * ViewHolder for the Item 
	 */
	static class ViewHolder {
		TextView title;
		TextView txtDescription;
		TextView txtTime;
		ImageView img;
	}
	
	static class FlightViewHolder {
		TextView alertFlightno;
		TextView  alertStatus;
		TextView alertOrigin;
		TextView alertDestination;
		TextView alertGate;
		TextView txtGateorBelt;

		ImageView btnMap;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HashMap<String, Object> fileItem = null;
		fileItem = menuItems.get(position);		
		if(getItemViewType(position) == TYPE_ADV){
			// The new holder is kept only when a row is inflated; a recycled row brings its own
			// holder in its tag.
			ViewHolder holder = new ViewHolder(); 
	
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_alerts_adv, null);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
				holder.txtTime = (TextView) convertView.findViewById(R.id.lblTime);
				
				holder.img = (ImageView) convertView.findViewById(R.id.imgAlt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}
			holder.img.setImageResource(R.drawable.i_warning);
			// "name", "description" and "time" must all be present, because a missing key returns
			// null and toString then throws.
			holder.title.setText(fileItem.get("name").toString());
			holder.txtDescription.setText(fileItem.get("description").toString());
			// Linkify runs after setText, since it marks web addresses in the text the view
			// already holds.
			Linkify.addLinks(holder.txtDescription, Linkify.WEB_URLS);
	
			holder.txtTime.setText(fileItem.get("time").toString());

			// Even positions are light grey and odd ones white, so position 0 is grey and position
			// 1 is white. Both branches set a color because a recycled row keeps the color of its
			// last position.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			convertView.setVisibility(View.VISIBLE);
	
			return (convertView);
		}else if (getItemViewType(position) == TYPE_FLIGHT){
			FlightViewHolder holder = new FlightViewHolder(); 
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.flight_alert_view, null);
				holder.alertFlightno = (TextView) convertView.findViewById(R.id.txtFlightNo);
				holder.alertStatus = (TextView) convertView.findViewById(R.id.txtStatus);
				holder.alertOrigin = (TextView) convertView.findViewById(R.id.txtOrigin);
				holder.alertDestination = (TextView) convertView.findViewById(R.id.txtDestination);
				holder.alertGate = (TextView) convertView.findViewById(R.id.txtGate);
				holder.txtGateorBelt = (TextView) convertView.findViewById(R.id.txtGateOrBelt);
				holder.btnMap = (ImageView) convertView.findViewById(R.id.btnMap);
				convertView.setTag(holder);
			} else {
				holder = (FlightViewHolder) convertView.getTag();				
			}	
			// showFlightAlert fills every field and also replaces the map button's click listener
			// with one tied to this item.
			showFlightAlert(holder,fileItem);
			
			  if(position%2 == 0 )
			  {  
				  convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			  }
			  else
			  {
				  convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			  }
			 
			convertView.setVisibility(View.VISIBLE);
	
			return (convertView);
		}
		else if (getItemViewType(position) == TYPE_PROMO){
			ViewHolder holder = new ViewHolder(); 
	
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_alerts_adv, null);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
				holder.txtTime = (TextView) convertView.findViewById(R.id.lblTime);
				holder.img = (ImageView) convertView.findViewById(R.id.imgAlt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}
			holder.img.setImageResource(R.drawable.i_promotions);
			// Promotion rows read only the localized name and description keys and have no
			// fallback to the plain keys.
			holder.title.setText(fileItem.get(local.getKeyLocalized("name")).toString());
			holder.txtDescription.setText(fileItem.get(local.getKeyLocalized("description")).toString());
			holder.txtTime.setText(fileItem.get("time").toString());
			

			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			convertView.setVisibility(View.VISIBLE);
	
			return (convertView);
		}else{
			ViewHolder holder = new ViewHolder(); 
	
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_alerts_list, null);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtTime = (TextView) convertView.findViewById(R.id.lblTime);
				holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
				holder.img = (ImageView) convertView.findViewById(R.id.imgAlt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}			
			
			// A default row is hidden with GONE unless it has both "name" and "description".
			if(fileItem != null && fileItem.containsKey("name") && fileItem.containsKey("description")){
				// Visibility is set back to VISIBLE because a recycled row may have been hidden by
				// an earlier item without name or description.
				convertView.setVisibility(View.VISIBLE);
				
				holder.img.setImageResource(R.drawable.search_attraction);
				
				// The icon starts as search_attraction and is replaced by i_fst when either "fst"
				// or "ctp" is present.
				if(fileItem.containsKey("fst")){
					holder.img.setImageResource(R.drawable.i_fst);
				}
				if(fileItem.containsKey("ctp")){
					holder.img.setImageResource(R.drawable.i_fst);
				}
				// The localized title is preferred when its key exists; otherwise the plain "name"
				// value is used.
				if(fileItem.containsKey(local.getKeyLocalized("name"))){
					holder.title.setText(fileItem.get(local.getKeyLocalized("name")).toString());
				}				
				else{
					holder.title.setText(fileItem.get("name").toString());
				}
						
				// "time" has no fallback, so it must be present whenever the row passes the name
				// and description check.
				holder.txtTime.setText(fileItem.get("time").toString());
				if(fileItem.containsKey(local.getKeyLocalized("description"))){
					holder.txtDescription.setText(fileItem.get(local.getKeyLocalized("description")).toString());	
				}
				else{
					holder.txtDescription.setText(fileItem.get("description").toString());		
				}
				
				
			}else{
				 convertView.setVisibility(View.GONE);
			}

			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			  
			return (convertView);
		}

	}
	
	public void filterByFlight(){
		ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
		
		// Scans the full list, so calling filterByFlight after filterByPromo still finds every
		// flight item.
		for (int i=0;i<menuItemsFilter.size();i++){
			if(menuItemsFilter.get(i).containsKey("flight")){
				filterList.add(menuItemsFilter.get(i));
			}
		}
		// notifyDataSetChanged after the swap makes the ListView read the new count and rebind its
		// rows.
		menuItems =filterList;
		notifyDataSetChanged();
	}
	
	public void getAll(){
		// Restores the constructor's list object itself, not a copy.
		menuItems =menuItemsFilter;
		notifyDataSetChanged();
	}
	
	
	
	public void filterByPromo(){
		ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
		
		for (int i=0;i<menuItemsFilter.size();i++){
			if(menuItemsFilter.get(i).containsKey("promo")){
				filterList.add(menuItemsFilter.get(i));
			}
		}
		menuItems =filterList;
		notifyDataSetChanged();
	}
	
	public void filterByIty(){
		ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
		
		for (int i=0;i<menuItemsFilter.size();i++){
			HashMap<String, Object> hashMap = menuItemsFilter.get(i);
			// Keeps exactly the items that getItemViewType would type as TYPE_ITY, namely those
			// with none of "promo", "flight" or "msg".
			if(hashMap.containsKey("promo")||hashMap.containsKey("flight")||hashMap.containsKey("msg")){
				
			}else{
				filterList.add(menuItemsFilter.get(i));
			}
		}
		menuItems =filterList;
		notifyDataSetChanged();
	}
	
	public void filterByShop(){
		ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
		
		for (int i=0;i<menuItemsFilter.size();i++){
			// "shop" and "dine" are not looked at by getItemViewType, so these rows are drawn by
			// whatever type their other keys select.
			if(menuItemsFilter.get(i).containsKey("shop")){
				filterList.add(menuItemsFilter.get(i));
			}
		}
		menuItems =filterList;
		notifyDataSetChanged();
	}
	
	public void filterByDine(){
		ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
		
		for (int i=0;i<menuItemsFilter.size();i++){
			if(menuItemsFilter.get(i).containsKey("dine")){
				filterList.add(menuItemsFilter.get(i));
			}
		}
		menuItems =filterList;
		notifyDataSetChanged();
	}
	
	
	/**
	 * The flight item must hold "flightno", the localized status key, "status", "flow", "city" and
	 * "display_belt".
	 */
	private void showFlightAlert(FlightViewHolder holder,HashMap<String, Object> fileItem) {
		holder.alertFlightno.setText(fileItem.get("flightno").toString());
		holder.alertStatus.setText(fileItem.get(this.local.getKeyLocalized("status")).toString().toUpperCase());
		String status =fileItem.get("status").toString();
		// A flow of "1" shows the city as origin and labels the number as a belt; any other flow
		// shows the city as destination and labels it as a gate.
		if (fileItem.get("flow").toString().equals("1")) {
			holder.alertOrigin.setText(fileItem.get("city").toString().toUpperCase());
			holder.alertDestination.setText(("SINGAPORE"));
			holder.txtGateorBelt.setText(fragment.getString(R.string.BELT));
		} else {
			holder.alertDestination.setText(fileItem.get("city").toString().toUpperCase());
			holder.alertOrigin.setText(("SINGAPORE"));
			holder.txtGateorBelt.setText(fragment.getString(R.string.Gate));
		}
		// The "display_belt" value fills the number field for both flows.
		holder.alertGate.setText(fileItem.get("display_belt").toString());	
		// The listener reads holder and fileItem as they were when this row was bound; each new
		// bind replaces it.
		holder.btnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The JSON file is read and parsed again on every click.
				FileReadWriteHelper fileReadWriteHelper = new FileReadWriteHelper(fragment.getActivity());
				String result = fileReadWriteHelper.readFromFile("route_destination-nd.json");
				ArrayList<HashMap<String, Object>> objects = new ArrayList<HashMap<String,Object>>();
				String liftID,x,y,name;
				liftID=x=y=name="";
				try {
					JSONObject searchResults = new JSONObject(result);
					JSONArray nearByPOIs = searchResults.getJSONArray("results");
					// name is the label and number joined by a space, with colons turned into
					// spaces, so a label "Gate:" and number "B4" give "Gate  B4". Matching uses
					// only the number, mapName.
					String beltString = holder.txtGateorBelt.getText().toString()+" "+holder.alertGate.getText().toString();
					String mapName = holder.alertGate.getText().toString();
					// Gates stop at the first match through break. If "results" is empty, liftID
					// stays empty and nothing is saved.
					for (int i=0;i<nearByPOIs.length();i++){
						JSONObject jsonObject= nearByPOIs.getJSONObject(i);
						if (fileItem.get("flow").toString().equals("1")) {
							name = beltString.replace(":", " ");
							// arrivals: the last matching belt wins
							if (jsonObject.getString("category").equals("belt")
									&& jsonObject.getString("name").equals(mapName)) {
								liftID = jsonObject.getString("mapname");
								x = jsonObject.getString("x");
								y = jsonObject.getString("y");
							}
						} else {
							name = beltString.replace(":", " ");
							if (jsonObject.getString("category").equals("gate")
									&& jsonObject.getString("name").equals(mapName)) {
								liftID = jsonObject.getString("mapname");
								x = jsonObject.getString("x");
								y = jsonObject.getString("y");
								break;
							}
						}
					}
				} catch (JSONException e1) {
					// A parse error ends the scan early, and any values already matched before it
					// are kept.
					e1.printStackTrace();
				}
				// An empty liftID means no gate or belt matched, and preferences and HomeFragment
				// are left unchanged.
				if (!"".equals(liftID)) {
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(fragment.getActivity())
							.edit();
					// fromService is written as "belt" for both gates and belts, and commit saves
					// these values synchronously.
					edit.putString("selShopName", name);
					edit.putString("fromService", "belt");
					edit.commit();
					// Both the plain and _zh name fields get the same composed name.
					HomeFragment.sShopX = x;
					HomeFragment.sShopY = y;
					HomeFragment.sShopName_zh = HomeFragment.sShopName = name;
					HomeFragment.sShopMapName = liftID;
				}
		}
		});
	
	}
	

	/*
	 * (non-Javadoc)
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return null;
	}

	private ArrayList<HashMap<String, Object>> getList(int position) {
		return menuItems;
	}
	public String filterString;
	private int FILTER_TYPE;
}
