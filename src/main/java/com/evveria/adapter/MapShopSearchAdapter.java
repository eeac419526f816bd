/*
 * Lists shops, dining, attractions, amenities and services for a map search and narrows them by a
 * typed query. Two lists are kept: menuItemsFilter holds the full list given to the constructor,
 * and menuItems holds the rows currently shown, which getCount, getView and getCurrentList read.
 * The Filter from getFilter matches the query against each full-list entry's "shopname", and
 * publishResults swaps the matches into menuItems before refreshing the list. getView picks an
 * icon, a terminal badge and label text from each map's "type", "shopname" and "desc" values.
 */
package com.evveria.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MapShopSearchAdapter extends BaseAdapter implements Filterable{

    private LayoutInflater inflater = null;

    /**
     * Rows currently shown; replaced by each published filter result.
     */
    private ArrayList<HashMap<String, Object>> menuItems;

    /**
     * Full, unfiltered list; every search runs against it, so an earlier query never narrows a
     * later one.
     */
    private ArrayList<HashMap<String, Object>> menuItemsFilter;
    
    private Context mContext ;
    private int layoutResourceId;

    /**
     * Both constructors do the same work; at the start the shown list and the full list are the
     * same object.
     */
    public MapShopSearchAdapter(Activity activity,
    		ArrayList<HashMap<String, Object>> menuItems) {
        this.menuItems = menuItems;
        this.menuItemsFilter = this.menuItems;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public MapShopSearchAdapter(FragmentActivity activity,
    		ArrayList<HashMap<String, Object>> menuItems) {
        this.menuItems = menuItems;
        this.menuItemsFilter = this.menuItems;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null shown list counts as zero rows.
        if (menuItems != null)
            return menuItems.size();
        else
            return 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map; getCurrentList gives access to the
        // maps.
        return position;
    }
    
    /**
     * Returns the rows as last filtered, not the full list, so its positions match the positions
     * passed to getView.
     */
    public ArrayList<HashMap<String, Object>> getCurrentList() {
    	return menuItems;
    }

    /**
     * Maps a text to a terminal label by substring search, checked in the order 1, 2, 3 and
     * case-sensitively; the first match wins and text naming no terminal gives "none". Example:
     * "Terminal 2, Level 3" gives "T2".
     */
    private String getWhichTerminal(String desc) {
    	if (desc.contains("Terminal 1"))
    		return "T1";
    	else if (desc.contains("Terminal 2"))
    		return "T2";
    	else if (desc.contains("Terminal 3"))
    		return "T3";
    	else 
    		return "none";    	
    }
    
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // A fresh row is inflated on every call, so no state from another row carries over and
        // each branch only sets what it shows.
        convertView = inflater.inflate(R.layout.cell_map_searchshop, null);

        // Row data comes from the shown list, so a position refers to the current filter result.
        HashMap<String, Object> map = menuItems.get(position);
      
        ImageView imgTypeIcon = (ImageView) convertView
                .findViewById(R.id.imgTypeIcon);
        String strType = map.get("type").toString();
        TextView lblServiceName = (TextView) convertView.findViewById(R.id.lblServiceName);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        String shopname = map.get("shopname").toString();
        
        String shopterminal;
        // The type selects the layout: "dine" and "shop" only set an icon and fall through to the
        // shop-name and location layout at the end, while attraction, amenities and services fill
        // lblServiceName and return early. "dine" and "shop" match case-sensitively, the other
        // three ignore case, and any other type also reaches the final layout with no icon set
        // here.
        if (strType.equals("dine")) {
        	imgTypeIcon.setImageResource(R.drawable.search_dine);
        
        } else 
        	if (strType.equals("shop")) {
        		imgTypeIcon.setImageResource(R.drawable.search_shop);
            } else 
            	if (strType.equalsIgnoreCase("attraction")) {
            		// For attractions the terminal comes from "desc", while the text removed is
            		// that terminal's label in the name. Example: name "Garden Terminal 3" with
            		// desc "Terminal 3, Level 2" shows "Garden " beside the T3 badge.
            		shopterminal =  map.get("desc").toString();
            		imgTypeIcon.setImageResource(R.drawable.search_attraction);
            		lblServiceName.setText(shopname);
            		img.setVisibility(View.VISIBLE);
            		// The matching terminal's label is removed from the name and that terminal's
            		// small badge is set; with no terminal the badge is hidden and the full name
            		// stays.
            		if (getWhichTerminal(shopterminal).equals("T1")) {
            			lblServiceName.setText(shopname.replace("Terminal 1", ""));
            			img.setImageResource(R.drawable.i_t1_small);
            		} else if (getWhichTerminal(shopterminal).equals("T2")) {
            			lblServiceName.setText(shopname.replace("Terminal 2", ""));
            			img.setImageResource(R.drawable.i_t2_small);
            		} else if (getWhichTerminal(shopterminal).equals("T3")) {
            			lblServiceName.setText(shopname.replace("Terminal 3", ""));
            			img.setImageResource(R.drawable.i_t3_small);
            		} else if (getWhichTerminal(shopterminal).equals("T4")) {
            			lblServiceName.setText(shopname.replace("Terminal 4", ""));
            			img.setImageResource(R.drawable.i_t4_small);
            		} else
                		img.setVisibility(View.GONE);
            		lblServiceName.setVisibility(View.VISIBLE);
                    return convertView;
                } else if (strType.equalsIgnoreCase("amenities")) {

                	// The amenity icon is chosen by the first phrase, in this order, that the name
                	// contains, matched case-sensitively; names matching none get the information
                	// icon, as do several listed phrases.
                	if (shopname.contains("Toilet"))
                		imgTypeIcon.setImageResource(R.drawable.i_toilets);
                	else if (shopname.contains("ATM"))
                		imgTypeIcon.setImageResource(R.drawable.ic_atm);
                	
                	else if (shopname.contains("Free Singapore Tour"))
                		imgTypeIcon.setImageResource(R.drawable.i_fst);
                	else if (shopname.contains("Lifts"))
                		imgTypeIcon.setImageResource(R.drawable.i_lifts);
                	
                	else if (shopname.contains("Baby Care Room"))
                		imgTypeIcon.setImageResource(R.drawable.i_babycare);
                	else if (shopname.contains("Business Centres"))
                		imgTypeIcon.setImageResource(R.drawable.i_businesscentres);
                	
                	else if (shopname.contains("City Sightseeing"))
                		imgTypeIcon.setImageResource(R.drawable.i_citysightseeing);
                	else if (shopname.contains("Baggage storage"))
                		imgTypeIcon.setImageResource(R.drawable.i_baggagestorage);
                	
                	else if (shopname.contains("City Train"))
                		imgTypeIcon.setImageResource(R.drawable.i_citytrain);
                	else if (shopname.contains("Clinic"))
                		imgTypeIcon.setImageResource(R.drawable.i_clinic);
                	
                	else if (shopname.contains("Convenience stores"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	else if (shopname.contains("entertainment Deck"))
                		imgTypeIcon.setImageResource(R.drawable.i_entertainment);
                	
                	else if (shopname.contains("Family Zone"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	else if (shopname.contains("Fly Cruise Service"))
                		imgTypeIcon.setImageResource(R.drawable.i_flycruise);
                	
                	else if (shopname.contains("Ground Transport Desks"))
                		imgTypeIcon.setImageResource(R.drawable.i_groundtransportdesk);
                	else if (shopname.contains("Hair, Beauty and Spa"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
                	else if (shopname.contains("Information and Customer Service counters"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	else if (shopname.contains("Interactive art"))
                		imgTypeIcon.setImageResource(R.drawable.i_interactiveart);
                	
                	else if (shopname.contains("Local SIM card purchase"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	else if (shopname.contains("Lost and found"))
                		imgTypeIcon.setImageResource(R.drawable.i_lostandfound);
                	
                	else if (shopname.contains("Movie theatre"))
                		imgTypeIcon.setImageResource(R.drawable.i_movietheatre);
                	else if (shopname.contains("News & finanical information"))
                		imgTypeIcon.setImageResource(R.drawable.i_news);
                	
                	else if (shopname.contains("Passenger meeting services"))
                		imgTypeIcon.setImageResource(R.drawable.i_passengermeeting);
                	else if (shopname.contains("Pay-per-use lounges"))
                		imgTypeIcon.setImageResource(R.drawable.i_payperuse);
                	
                	else if (shopname.contains("Free-to-use rest areas"))
                		imgTypeIcon.setImageResource(R.drawable.i_restarea);
                	else if (shopname.contains("Shower & Spa Services"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
                	else if (shopname.contains("Hotel Reservations counters"))
                		imgTypeIcon.setImageResource(R.drawable.i_hotelreservation);
                	else if (shopname.contains("Swimming Pool"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
                	else if (shopname.contains("Xperience Zone"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
                	else if (shopname.contains("Escalator"))
                		imgTypeIcon.setImageResource(R.drawable.i_escalator);
                	
                	else if (shopname.contains("Internet connection"))
                		imgTypeIcon.setImageResource(R.drawable.i_freeinternet);
                	else if (shopname.contains("GST Refund"))
                		imgTypeIcon.setImageResource(R.drawable.i_gstrefund);
                	
                	else if (shopname.contains("Immigration"))
                		imgTypeIcon.setImageResource(R.drawable.i_immigration);
                	else if (shopname.contains("Baggage Claim"))
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
                	else if (shopname.contains("Laptop Access"))
                		imgTypeIcon.setImageResource(R.drawable.i_laptopaccess);
                	
                	else if (shopname.contains("Lifts"))
                		imgTypeIcon.setImageResource(R.drawable.i_lifts);
                	
                	else if (shopname.contains("Meditation Room"))
                		imgTypeIcon.setImageResource(R.drawable.i_meditationroom);
                	
                	else if (shopname.contains("Money changers"))
                		imgTypeIcon.setImageResource(R.drawable.i_moneychanger);
                	else if (shopname.contains("Post offices"))
                		imgTypeIcon.setImageResource(R.drawable.i_postal);
                	
                	else if (shopname.contains("Prayer rooms"))
                		imgTypeIcon.setImageResource(R.drawable.i_prayerroom);
                	
                	else if (shopname.contains("Public Bus Bay"))
                		imgTypeIcon.setImageResource(R.drawable.i_publicbus);
                	else if (shopname.contains("Phone booths"))
                		imgTypeIcon.setImageResource(R.drawable.i_publicphone);
                	
                	else if (shopname.contains("Napping areas"))
                		imgTypeIcon.setImageResource(R.drawable.i_restarea);
                	
                	else if (shopname.contains("Smoking areas"))
                		imgTypeIcon.setImageResource(R.drawable.i_smokingarea);
                	
                	else if (shopname.contains("Sky Train"))
                		imgTypeIcon.setImageResource(R.drawable.i_skytrain);
                	
                	else if (shopname.contains("Taxi Queue"))
                		imgTypeIcon.setImageResource(R.drawable.i_taxiqueue);
                	
                	else if (shopname.contains("Transfer Lounge"))
                		imgTypeIcon.setImageResource(R.drawable.i_transferlounge);
                	else if (shopname.contains("TV Lounge") || shopname.contains("TV Lounge"))
                		imgTypeIcon.setImageResource(R.drawable.i_tvlounge);
                	else 
                		imgTypeIcon.setImageResource(R.drawable.i_information);
                	
            		// Unlike attractions and services, amenities read the terminal from the name
            		// itself and strip that terminal's label from the displayed name.
            		lblServiceName.setText(shopname);
                    img.setVisibility(View.VISIBLE);
                    if (getWhichTerminal(shopname).equals("T1")) {
                    	lblServiceName.setText(shopname.replace("Terminal 1", ""));
            			img.setImageResource(R.drawable.i_t1_small);
                    } else if (getWhichTerminal(shopname).equals("T2")) {
                    	lblServiceName.setText(shopname.replace("Terminal 2", ""));
            			img.setImageResource(R.drawable.i_t2_small);
                    } else if (getWhichTerminal(shopname).equals("T3")) {
                    	lblServiceName.setText(shopname.replace("Terminal 3", ""));
            			img.setImageResource(R.drawable.i_t3_small);
            		} else
                		img.setVisibility(View.GONE);
                    lblServiceName.setVisibility(View.VISIBLE);
                    return convertView;
                }   else if (strType.equalsIgnoreCase("services")) {

                	// Services always use the information icon and keep the full name; "desc" only
                	// decides which terminal badge, if any, is shown.
                	imgTypeIcon.setImageResource(R.drawable.i_information);
                	
            		lblServiceName.setText(shopname);          
                    shopterminal =  map.get("desc").toString();
                    img.setVisibility(View.VISIBLE);
                    // Each call to getWhichTerminal rescans the same text, so at most one badge is
                    // chosen, in the order T1, T2, T3.
                    if (getWhichTerminal(shopterminal).equals("T1")) {           
                        img.setImageResource(R.drawable.i_t1_small);
                    } else if (getWhichTerminal(shopterminal).equals("T2")) {
                    	img.setImageResource(R.drawable.i_t2_small);
                    } else if (getWhichTerminal(shopterminal).equals("T3")) {
                        img.setImageResource(R.drawable.i_t3_small);
                    } else
                        img.setVisibility(View.GONE);
                    
                    lblServiceName.setVisibility(View.VISIBLE);
                    return convertView;
                }


        // Final layout for dine, shop and other types: the shop name on its own label, and a
        // location built from "desc" beside img2, with img hidden.
        TextView lblShopName = (TextView) convertView.findViewById(R.id.lblShopName);
        lblShopName.setText(shopname);
        lblShopName.setVisibility(View.VISIBLE);
        String fullname = map.get("desc").toString();
        ImageView img2 =(ImageView) convertView.findViewById(R.id.img2);
        img2.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
        // The terminal label is removed from the location text before it is shown next to its
        // badge; with no terminal, img2 is hidden and the text keeps its wording.
        if (getWhichTerminal(fullname).equals("T1")) {
        	fullname = fullname.replace("Terminal 1", "");
            img2.setImageResource(R.drawable.i_t1_small);
        } else if (getWhichTerminal(fullname).equals("T2")) {
        	fullname = fullname.replace("Terminal 2", "");
            img2.setImageResource(R.drawable.i_t2_small);
        } else if (getWhichTerminal(fullname).equals("T3")) {
        	fullname = fullname.replace("Terminal 3", "");
            img2.setImageResource(R.drawable.i_t3_small);
        } else
            img2.setVisibility(View.GONE);


        TextView lblLocation = (TextView) convertView.findViewById(R.id.lblLocation);
        // Every hyphen is also dropped. Example: desc "Terminal 2 - Level 1" gives the T2 badge
        // and then the text "  Level 1", leading spaces included.
        fullname= fullname.replace("-", "");
        lblLocation.setText(fullname);
        lblLocation.setVisibility(View.VISIBLE);
        
        
        return convertView;
    }


   
    @Override
	public Filter getFilter() {
    	 // A new filter object is made on each call; all of them read and write the same adapter
    	 // lists.
    	 filter_here f = new filter_here();
         Log.e("times", "times");
		return f;
	}


	/**
	 * Ids are positions in the shown list, so the id of an entry changes whenever the filter
	 * result changes.
	 */
	@Override
    public long getItemId(int position) {
        return position;
    }
    
    public class filter_here extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results= new FilterResults();
            // An empty query restores the full list itself, the same object the constructor
            // stored.
            if ( constraint.length() == 0)
            { 
                results.values= menuItemsFilter;
                results.count=menuItemsFilter.size();
            }
            else
            {
                ArrayList<HashMap<String, Object>> stp = new ArrayList<HashMap<String, Object>>();
                ArrayList<String> checker = new ArrayList<String>();
                ArrayList<HashMap<String,Object>> japanvalue = new ArrayList<HashMap<String,Object>>();
                HashMap<String, Object> dataItem;

                // Query and names are both lowercased, so matching ignores case and finds the
                // query anywhere in "shopname". Example: "cof" keeps "Coffee Corner" and "Iced
                // Coffee", in their full-list order.
                String filterString = constraint.toString().toLowerCase();
                String filterableString ;

                for(int i=0;i<menuItemsFilter.size();i++)
                {
                    japanvalue = menuItemsFilter;
                    dataItem = japanvalue.get(i);
                    filterableString = dataItem.get("shopname").toString();
                    checker.add(filterableString);

                    if (filterableString.toLowerCase().contains(filterString))
                    {
                        stp.add(dataItem);
                    }
                }

                for(int i=0;i<checker.size();i++){
                }

                Log.e("Size",""+stp.size());

                // The matches are returned as the values and count of FilterResults; no match
                // gives an empty list, not null.
                results.values= stp;

                results.count=stp.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {



                // Android calls this on the UI thread after performFiltering ran on a worker
                // thread; the result list becomes the shown list, and the view is refreshed only
                // when it is non-null.
                menuItems = (ArrayList<HashMap<String, Object>>) results.values;
                if (menuItems != null)
                    notifyDataSetChanged();

        }

    }


}
