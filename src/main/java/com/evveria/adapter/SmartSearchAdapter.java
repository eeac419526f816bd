package com.evveria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.WordUtils;

import timber.log.Timber;

/**
 * Adapter for smart search rows. Each item is a map that must hold a localized title key and
 * "doc_type"; both are read with toString, so a missing key throws.
 */
public class SmartSearchAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<HashMap<String, Object>> menuItems;
	private LayoutInflater inflater = null;
		
	private LocalizationHelper local;
	private Resources res;
	
	public SmartSearchAdapter(Context context, ArrayList<HashMap<String, Object>> arr) 
	{
		this.context = context;
		this.menuItems = arr;
			
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		local = new LocalizationHelper(context);	
		// These localized resources are passed to ShopHelper when building "row" titles.
		res = local.getResource();		
	}
	
	@Override
	public int getCount() 
	{
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position rather than the map, so callers needing row data must index
		// menuItems themselves.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		// inflating the layout and initializing widgets
		if(convertView ==null) 
		{			
			// With no parent, the root layout_* attributes of cell_smartsearch are not applied.
			convertView = inflater.inflate(R.layout.cell_smartsearch, null);
			
			viewHolder = new ViewHolder();
			viewHolder.docType = (TextView) convertView.findViewById(R.id.docType);	
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.imgSmartSearch = (ImageView) convertView.findViewById(R.id.img_smartsearch);
			
			// The holder is stored on the row so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		HashMap<String, Object> singleItem = menuItems.get(position);
		// The title key depends on the current language, so each map must carry a title under the
		// localized key.
		String title = singleItem.get(local.getKeyLocalized("title")).toString();
		
		String ids="";
		// Without an "id", the title stands in for it in icon lookup and lounge location parsing.
		if(singleItem.containsKey("id")){
			ids = singleItem.get("id").toString();
		}else{
			ids = title;
		}
		String docType = singleItem.get("doc_type").toString();
		
			
		viewHolder.title.setText(getTitle(singleItem));	
		
		// For amenities and services, the icon is chosen from the id, not from the shown title.
		int showdrawable = CheckIconShowOrNot(docType,ids);   
		
		// A zero result hides the icon; any other value is a drawable resource id.
		if(showdrawable==0){
			viewHolder.imgSmartSearch.setVisibility(View.GONE);
		}else{
			viewHolder.imgSmartSearch.setVisibility(View.VISIBLE);
			viewHolder.imgSmartSearch.setImageResource(showdrawable);			
		}


		// This match is case-sensitive. Any title containing "Coach Stand" gets the airport
		// services label whatever its doc type.
		if (title.contains("Coach Stand")) {
			viewHolder.docType.setText(context.getString(R.string.AirportServices));
		}else{
			viewHolder.docType.setText(translateDocTypeToDisplayString(docType));
		}
	
			
		//Customized for airlineLounge title and description
		if(docType.equals("airline_lounge"))
		{				
			// Expand the location code at the start of the id into readable text
			String loc = ids.substring(0, 4);			
			// The first four characters of the id are read as a location code, so lounge ids must
			// be at least four long. Example: "T2L3" becomes "Terminal 2, Level 3" and "T1B1"
			// becomes "Terminal 1, Basement 1". The inserted words hold no uppercase L or B, so
			// the later replaces leave them alone.
			if(loc.contains("T")){
				loc = loc.replace("T", "Terminal ");
			}

			if(loc.contains("L")){
				loc = loc.replace("L", ", Level ");			
			}
						
			if(loc.contains("B")){
				loc = loc.replace("B", ", Basement ");
			}
			
			// For lounges the location becomes the main line and the lounge name moves to the
			// label line, overriding both texts set above.
			viewHolder.title.setText(loc);				
			viewHolder.docType.setText(title);			
		}
		
		return convertView;
	}
			
	//Title
	public String getTitle(HashMap<String, Object> data)
	{
		// "row" items get terminal and level appended from the "keyword" entry, with the terminal
		// mapped through ShopHelper.getTerminal_ZH. Other items are capitalized word by word.
		String _title = data.get(local.getKeyLocalized("title")).toString();
		if(data.get("doc_type").toString().equals("row"))
		{
			String terminal = ShopHelper.getTerminal(data.get("keyword").toString(), 1);
			String level = ShopHelper.getLevelWithPublicTransit(data.get("keyword").toString(), local, res);	
			
			String terminal_ZH = ShopHelper.getTerminal_ZH(terminal, res);

				return _title+" "+terminal_ZH+" "+level;	
		}
		else
		{			
			// WordUtils.capitalize uppercases the first letter of each whitespace-separated word,
			// e.g. "baby care room" gives "Baby Care Room".
			return WordUtils.capitalize(_title);
		}
	
	}

	/**
	 * Builds the title from the "title" entry. Non-row titles must be non-empty, since substring
	 * reads the first character.
	 */
	public String getEngTitle(HashMap<String, Object> data){
		String title = data.get("title").toString();
		
		if(data.get("doc_type").toString().equals("row")){
			String terminal = ShopHelper.getTerminal(data.get("keyword").toString(), 1);
			String level = ShopHelper.getLevelWithPublicTransit(data.get("keyword").toString(), local, res);	
			return title+" "+terminal+" "+level;

		}else{
			return title.substring(0, 1).toUpperCase() + title.substring(1);
		}
	}

	/**
	 * Same as getEngTitle but reads "title_zh", with the same non-empty rule.
	 */
	public String getChTitle(HashMap<String, Object> data){
		String title = data.get("title_zh").toString();
		
		if(data.get("doc_type").toString().equals("row")){
			String terminal = ShopHelper.getTerminal(data.get("keyword").toString(), 1);
			String level = ShopHelper.getLevelWithPublicTransit(data.get("keyword").toString(), local, res);	
			return title+" "+terminal+" "+level;

		}else{
			return title.substring(0, 1).toUpperCase() + title.substring(1);
		}
	}
	
	public void refill(ArrayList<HashMap<String, Object>> newdata) 
	{
        // Because the list is cleared first, passing the adapter's own list leaves it empty.
        menuItems.clear();
        menuItems.addAll(newdata);
        // Makes the bound list redraw with the new rows.
        this.notifyDataSetChanged();
    }
	
	/**
	 * Caches a row's three views between reuses.
	 */
	static class ViewHolder
	{
		ImageView imgSmartSearch;
		TextView title, docType;
	}
	
	private String translateDocTypeToDisplayString(String str)
	{	
		// Lowercased first, so doc types match regardless of case. Unknown types fall back to a
		// localized name for the capitalized type, e.g. "shop" looks up "Shop".
		String _str_lower = str.toLowerCase();
		
		if(_str_lower.equals("belt") || _str_lower.equals("gate") || _str_lower.equals("row") || _str_lower.equals("services"))
		{
			return context.getString(R.string.AirportServices);
		}
		else if(_str_lower.equals("flightdatadep"))
		{
			return context.getString(R.string.Flight);
		}
		else if(_str_lower.equals("flightdataarr"))
		{
			return context.getString(R.string.Flight);
		}
		else if(_str_lower.equals("airport_info"))
		{
			return context.getString(R.string.AirportInfo);
		}
		else if(_str_lower.equals("travel_deal"))
		{
			return context.getString(R.string.Travel);
		}
		else if(_str_lower.equals("retail_promo"))
		{
			return context.getString(R.string.Retail);
		}
		else if(_str_lower.equals("shop_offer") || _str_lower.equals("dine_offer"))
		{
			return context.getString(R.string.Offer);
		}
		else if(_str_lower.equals("itineraries"))
		{
			return local.getNameLocalized("Itinerary");
		}
		else if(_str_lower.equals("getting_around"))
		{
			return context.getString(R.string.AirportInfo);
		}
		else if(_str_lower.equals("citytrain"))
		{
			return context.getString(R.string.MrtStation);
		}
		else
		{		
			return local.getNameLocalized(WordUtils.capitalize(_str_lower));
		}
		
	}
		

	
	
	/**
	 * Maps a doc type, compared case-insensitively, and an id to an icon. The second argument
	 * receives the id. Amenities and services try a drawable named after the id and fall back to a
	 * generic icon when none exists.
	 */
	private int CheckIconShowOrNot(String doc_type, String title){
		String _doc_type = doc_type.toLowerCase();	
		
		if(_doc_type.equals("belt")||_doc_type.equals("gate")||_doc_type.equals("row")){
			return R.drawable.i_information;
		}
		else if(_doc_type.equals("shop")){
			return R.drawable.ic_shop;
		}
		else if(_doc_type.equals("dine")){
			return R.drawable.ic_dine;
		}
		else if(_doc_type.equals("attraction")){
			return R.drawable.ic_explore_btn;
		}
		else if(_doc_type.equalsIgnoreCase("airport_info")){
			return R.drawable.i_information;
		}
		else if(_doc_type.equals("flightdatadep"))
		{
			return R.drawable.ic_flight;
		}
		else if(_doc_type.equals("flightdataarr"))
		{
			return R.drawable.ic_flight;			
		}
		else if(_doc_type.equalsIgnoreCase("citytrain"))
		{
			return R.drawable.i_citytrain;
		}
		else if(_doc_type.equalsIgnoreCase("airline_lounge"))
		{
			return R.drawable.i_airlinelounges;
		}
		else if(_doc_type.equals("amenities")){
			// This checks the raw id, so only an id already lowercase and without spaces, such as
			// "coachstand", matches here.
			if(title.contains("coachstand")){
				return R.drawable.i_groundtransportdesk;
			}else{
				int results = CheckAmenitiesWithId(title);
				if(results==0){
					return R.drawable.airport_guide;
				}else{
					return results;			
				}
			}
		}	
		else if(_doc_type.equals("event") || _doc_type.equals("events")|| _doc_type.equals("travel_deal")|| _doc_type.equals("retail_promo")){
			return R.drawable.ic_event;
		}
		else if(_doc_type.equals("city")){
			return R.drawable.ic_flight;
		}
		else if(_doc_type.equals("airlines")){
			return R.drawable.ic_flight;
		}
		else if(_doc_type.equals("services")){
			int results = CheckServicesWithId(title);
			if(results==0){
				return R.drawable.i_information;
			}else{
				return results;			
			}
		}		
		else if(_doc_type.equals("transfer")){
			return R.drawable.i_transferlounge;
		}
		else if(_doc_type.equalsIgnoreCase("getting_around")){
			return R.drawable.i_information;
		}
		else{
			return R.drawable.i_information;
		}
	}
	
	
	//Title-based icon lookup for services
	private int CheckServices(String title){
	// Branches mix case-sensitive contains, startsWith and equalsIgnoreCase, and the first match
	// wins, so an earlier phrase shadows any later one that shares it.
	Timber.d("Title Amenities",title);
		
		if(title.contains("Toilet")){
			return R.drawable.i_toilets;			
		}else if(title.contains("ATM")){
			return R.drawable.i_atm;
		}else if(title.contains("Free Singapore Tour")){
			return R.drawable.ic_attraction;
		}else if(title.contains("Lifts")){
			return R.drawable.i_lifts;
		}else if(title.contains("Baby Care Room")){
			return R.drawable.i_babycare;
		}else if(title.contains("Business Centres")){
			return R.drawable.i_businesscentres;
		}else if(title.contains("City Sightseeing")){
			return R.drawable.i_citysightseeing;
		}
		else if(title.contains("Baggage storage")){
			return R.drawable.i_baggagestorage;
		}else if(title.contains("City Train")){
			return R.drawable.i_citytrain;
		}else if(title.contains("Clinic")){
			return R.drawable.i_clinic;
		}
		else if(title.equalsIgnoreCase("entertainment Deck")){
			return R.drawable.i_entertainment;
		}
		
		
		else if(title.contains("Family Zone")){
			return R.drawable.i_family;
		}else if(title.contains("Fly Cruise Service")){
			return R.drawable.i_flycruise;
		}else if(title.contains("Ground Transport")){
			return R.drawable.i_groundtransportdesk;
		}else if(title.contains("Hair, Beauty and Spa")){
			return R.drawable.i_hairspa;
		}else if(title.contains("Information and Customer Service counters")){
			return R.drawable.i_information;
		}else if(title.contains("Interactive art")){
			return R.drawable.i_interactiveart;
		}
		else if(title.contains("Local SIM card purchase")){
			return R.drawable.i_interactiveart;
		}else if(title.contains("Lost and found")){
			return R.drawable.i_lostandfound;
		}else if(title.contains("Movie theatre")){
			return R.drawable.i_movietheatre;
		}else if(title.contains("News & financial information")){
			return R.drawable.i_news;
		}
		else if(title.contains("Passenger meeting services")){
			return R.drawable.i_passengermeeting;
		}else if(title.contains("Pay-per-use lounges")){
			return R.drawable.i_payperuse;
		}else if(title.contains("Free-to-use rest areas")){
			return R.drawable.i_restarea;
		}
		else if(title.contains("Hotel Reservations counters")){
			return R.drawable.i_hotelreservation;
		}
		
		
		
		
		
		
		
		else if(title.contains("Escalator")){
			return R.drawable.i_escalator;
		}else if(title.contains("Internet connection")){
			return R.drawable.i_freeinternet;
		}else if(title.contains("GST Refund")){
			return R.drawable.i_gstrefund;
		}else if(title.contains("Immigration")){
			return R.drawable.i_immigration;
		}else if(title.contains("Baggage Claim")){
			return R.drawable.i_baggagestorage;
		}else if(title.contains("Laptop Access")){
			return R.drawable.i_laptopaccess;
		}
		
		else if(title.contains("Lifts")){
			return R.drawable.i_lifts;
		}else if(title.contains("Meditation Room")){
			return R.drawable.i_meditationroom;
		}else if(title.contains("Money changers")){
			return R.drawable.i_moneychanger;
		}		
		else if(title.contains("Post offices")){
			return R.drawable.i_postal;
		}else if(title.contains("Prayer rooms")){
			return R.drawable.i_prayerroom;
		}
		
		else if(title.contains("Public Bus Bay")){
			return R.drawable.i_publicbus;
		}else if(title.contains("Phone booths")){
			return R.drawable.i_publicphone;
		}else if(title.contains("Napping areas")){
			return R.drawable.i_restarea;
		}else if(title.contains("Smoking areas")){
			return R.drawable.i_smokingarea;
		}else if(title.contains("Sky Train")){
			return R.drawable.i_skytrain;
		}else if(title.contains("Taxi Queue")){
			return R.drawable.i_taxiqueue;
		}else if(title.contains("Transfer Lounge")){
			return R.drawable.i_transferlounge;
		}
		else if(title.equalsIgnoreCase("Transit Hotels")){
			return R.drawable.i_cityname;
		}else if(title.contains("TV Lounge")||title.contains("TV Lounge")){
			return R.drawable.i_tvlounge;
		}
		else if(title.equalsIgnoreCase("Transit Lounge")){
			return R.drawable.i_transferlounge;
		}
		
		else if(title.startsWith("Wines")){
			return R.drawable.i_winestore;
		}
		else if(title.startsWith("Wheel")){
			return R.drawable.i_wheelchair;
		}else if(title.startsWith("Convenience")){
			return R.drawable.i_constore;
		}else if(title.startsWith("Swimming")){
			return R.drawable.i_swimmingpool;
		}else if(title.startsWith("Porter")){
			return R.drawable.i_porterservice;
		}else if(title.startsWith("JetQuay")){
			return R.drawable.i_jetquay;
		}else if(title.startsWith("shower")){
			return R.drawable.i_showerandspa;
		}else if(title.startsWith("Special")){
			return R.drawable.i_specialneed;
		}	
		else if(title.startsWith("Xperience")){
			return R.drawable.i_xperiencezone;
		}
		else if(title.startsWith("Airline")){
			return R.drawable.i_airlinelounges;
		}else{
			return R.drawable.i_information;
		}
	}

	
	
	private int CheckAmenitiesWithId(String title){
		// Derives the resource name from the id, e.g. "Baby Care" gives "drawable/i_babycare".
		// getIdentifier returns 0 when no such drawable exists, and callers treat that as no
		// match.
		String _title1="i_"+title.replace(" ", "").toLowerCase();
		String _title="drawable/"+_title1;
		return context.getResources().getIdentifier(_title, null, context.getPackageName());	
	}	
	
	private int CheckServicesWithId(String title){
		String _title = title.replace(" ", "").toLowerCase();
		String _title2 = "";
		// _title is already lowercased, so equalsIgnoreCase still matches these mixed-case
		// constants. Example: "Hair, Beauty and Spa" becomes "hair,beautyandspa" and maps to
		// i_hairspa. Unlisted ids use the "i_" name as in CheckAmenitiesWithId.
		if(_title.equalsIgnoreCase("hair,BeautyandSpa")){
			_title2="drawable/i_hairspa";
		}else if(_title.equalsIgnoreCase("pay-per-uselounge")){
			_title2="drawable/i_payperuse";
		}else if(_title.equalsIgnoreCase("baggage")){
			_title2="drawable/i_baggagestorage";
		}else{
			String _title1="i_"+_title;
			_title2="drawable/"+_title1;
		}
		
		return context.getResources().getIdentifier(_title2 , null, context.getPackageName());	
	}
	
	
	private int CheckAmenities(String title){
		// Input is lowercased and stripped of spaces before matching, so keys must be lowercase
		// without spaces. The first matching branch wins.
		String _title = title.toLowerCase().replace(" ", "");
			if(_title.contains("Toilets".toLowerCase())){
				return R.drawable.i_toilets;
			}
			else if(_title.contains("atm")){
				return R.drawable.i_atm;
			}
			else if(_title.equalsIgnoreCase("airlinelounges")){
				return R.drawable.i_airlinelounges;
			}
			else if(_title.contains("freesingaporetour")){
				return R.drawable.i_fst;
			}
			else if(_title.contains("Lifts")){
				return R.drawable.i_lifts;
			}
			else if(_title.equalsIgnoreCase("babycareroom")){
				return R.drawable.i_babycare;
			}
			else if(_title.contains("businesscentres")){
				return R.drawable.i_businesscentres;
			}
			else if(_title.contains("citysightseeing")){
				return R.drawable.i_citysightseeing;
			}
			else if(_title.equalsIgnoreCase("baggage")){
				return R.drawable.i_baggagestorage;
			}
			
			
			
			else if(_title.contains("City Train".toLowerCase())){
				return R.drawable.i_citytrain;
			}
			else if(_title.contains("clinic")){
				return R.drawable.i_clinic;
			}		
			
			
			else if(_title.contains("conveniencestores")){
				return R.drawable.i_constore;
			}
			
			
			
			
			else if(_title.contains("entertainment")){
				return R.drawable.i_entertainment;
			}else if(_title.contains("familyzone")){
				return R.drawable.i_familyzone;
			}else if(_title.contains("flycruise")){
				return R.drawable.i_flycruise;
			}else if(_title.contains("groundtransportdesk")){
				return R.drawable.i_groundtransportdesk;
			}else if(_title.contains("hair,beautyandspa")){
				return R.drawable.i_hairspa;
			}else if(_title.contains("information")){
				return R.drawable.i_information;
			}
			else if(_title.contains("interactiveart")){
				return R.drawable.i_interactiveart;
			}else if(_title.contains("localsimcardpurchase")){
				return R.drawable.i_information;
			}


		
			else if(_title.contains("lostandfound")){
				return R.drawable.i_lostandfound;
			}else if(_title.contains("movietheatre")){
				return R.drawable.i_movietheatre;
			}else if(_title.contains("newsandfinancialinfo")){
				return R.drawable.i_news;
			}else if(_title.contains("passengermeeting")){
				return R.drawable.i_passengermeeting;
			}else if(_title.contains("pay-per-uselounge")){
				return R.drawable.i_payperuse;
			}else if(_title.contains("restarea")){
				return R.drawable.i_restarea;
			}else if(_title.contains("showerandspa")){
				return R.drawable.i_showerandspa;
			}else if(_title.contains("hotelreservationscounter")){
				return R.drawable.i_hotelreservation;
			}
			else if(_title.contains("swimmingpool")){
				return R.drawable.i_swimmingpool;
			}
			
			
			else if(_title.contains("Escalator".toLowerCase())){
				return R.drawable.i_escalator;
			}else if(_title.contains("freeinternet")){
				return R.drawable.i_freeinternet;
			}else if(_title.contains("gstrefund")){
				return R.drawable.i_gstrefund;
			}else if(_title.contains("Immigration".toLowerCase())){
				return R.drawable.i_immigration;
			}else if(_title.contains("Baggage Claim".toLowerCase())){
				return R.drawable.i_information;
			}else if(_title.contains("Laptop Access".toLowerCase())){
				return R.drawable.i_laptopaccess;
			}
			else if(_title.contains("Lifts".toLowerCase())){
				return R.drawable.i_lifts;
			}else if(_title.contains("Meditation Room".toLowerCase())){
				return R.drawable.i_meditationroom;
			}else if(_title.contains("moneychanger")){
				return R.drawable.i_moneychanger;
			}
			else if(_title.contains("porterservice")){
				return R.drawable.i_porterservice;
			}else if(_title.contains("postal")){
				return R.drawable.i_postal;
			}else if(_title.contains("prayerroom")){
				return R.drawable.i_prayerroom;
			}else if(_title.contains("Public Bus Bay".toLowerCase())){
				return R.drawable.i_publicbus;
			}else if(_title.contains("publicphone")){
				return R.drawable.i_publicphone;
			}else if(_title.contains("Napping areas".toLowerCase())){
				return R.drawable.i_restarea;
			}else if(_title.contains("specialneeds")){
				return R.drawable.i_specialneed;
			}
	
			else if(_title.contains("smokingarea")){
				return R.drawable.i_smokingarea;
			}else if(_title.contains("Sky Train".toLowerCase())){
				return R.drawable.i_skytrain;
			}else if(_title.contains("Taxi Queue".toLowerCase())){
				return R.drawable.i_taxiqueue;
			}
			
			
	
			else if(_title.contains("Transfer Lounge".toLowerCase())){
				return R.drawable.i_transferlounge;
			}
			
			else if(_title.contains("transithotel")){
				return R.drawable.i_transithotel;
			}
	
	  
			else if(_title.contains("winesandspirits")){
				return R.drawable.i_winestore;
			}else if(_title.contains("wheelchairrental")){
				return R.drawable.i_wheelchair;
			}
			else if(_title.contains("xperiencezone")){
				return R.drawable.i_xperiencezone;
			}
			
			else if(_title.contains("tvlounge")){
				return R.drawable.i_tvlounge;
			}

			
			else if(_title.contains("Coach Stand")){
				return R.drawable.i_groundtransportdesk;
			}
	
			else{
				return R.drawable.i_information;
			}
	}
}
