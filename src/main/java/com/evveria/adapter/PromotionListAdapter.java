/*
 * Binds promotion offers, each a map of string keys to values, into list rows showing a localized
 * title, the shop name, an image and a location pin. The pin shows only when the offer's location
 * JSON gives usable coordinates. Tapping it replaces the fragment in frmShopContainer with a
 * TerminalMapFragment and adds that change to the back stack. An offer with several locations
 * opens the map searching by name, while one with a single location is saved through ShopHelper
 * and plotted as a pin on that location's map.
 */
package com.evveria.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.ShopDineFragment;
import com.evveria.fragments.TerminalMapFragment;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ImageLoader imLoader;
	private ArrayList<HashMap<String, Object>> menuItems;
	private LocalizationHelper local;
	private Fragment parentFragment;
	
	static class ViewHolder {
		TextView txttitle;
		ImageView img;
		TextView txtShopName;
		ImageView imgLocation;
	}
	public PromotionListAdapter(Fragment args, ArrayList<HashMap<String,Object>> arrList) {
		parentFragment = args;
		menuItems = arrList;
		inflater = (LayoutInflater) args.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imLoader=ImageLoader.getInstance();
		local = new LocalizationHelper(args.getActivity().getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return menuItems;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View cv, ViewGroup arg2) {
		View rowView = cv;
		ViewHolder holder;
		if(rowView==null){
			rowView = inflater.inflate(R.layout.cell_offer_list, null);
			holder=new ViewHolder();
			holder.txtShopName = (TextView) rowView.findViewById(R.id.txtShopName);
			holder.txttitle=(TextView) rowView.findViewById(R.id.txtOfferTitle);
			holder.img=(ImageView) rowView.findViewById(R.id.imgOfferList);
			holder.imgLocation = (ImageView) rowView.findViewById(R.id.imgLocation);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder) rowView.getTag();
		}
		
    	final HashMap<String, Object> map = menuItems.get(pos);
    	
    	// The title key comes from the localization helper, so each map must hold a value under
    	// the localized form of "name"; a missing value fails on toString.
    	String name = map.get(local.getKeyLocalized("name"))
				.toString();
    	holder.txttitle.setText(name);
    	holder.txtShopName.setText(""+map.get("shopname").toString());
		imLoader.displayImage(map.get("img").toString(), holder.img);
		
		int locationCount = 0;
		try {
			// The count is set before the first element is read, so an empty array leaves it at 0.
			// If the value cannot be parsed, the exception is swallowed and the count stays 0, so
			// the pin is shown but a tap matches neither branch below and does nothing.
			locationCount = new JSONArray(map.get("location").toString()).length();
			JSONArray loc = new JSONArray(map.get("location").toString());
			JSONObject locationObj = new JSONObject(loc.get(0).toString());
			// The pin is hidden when both x and y are the string "null", or when x is "0". For
			// example, x "0" with y "120" hides it, while x "null" with y "40" keeps it.
			if((locationObj.get("x").toString().equalsIgnoreCase("null") && locationObj
					.get("y").toString().equalsIgnoreCase("null")) 
					|| locationObj.get("x").toString().equalsIgnoreCase("0")) 
			{
				holder.imgLocation.setVisibility(View.GONE);
				// Returning here leaves the previous click listener on a recycled row, but the pin
				// is GONE and so cannot be tapped.
				return rowView;
			}
		} catch (Exception e) {
		}
		final int finalLocationCount = locationCount;
		
		holder.imgLocation.setVisibility(View.VISIBLE);
		// The row's map is stored on the pin, so the listener reads the map of the row bound most
		// recently, even after the view is reused.
		holder.imgLocation.setTag(map);
		holder.imgLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String type = map.get("type").toString();
				
				ShopHelper.cleanupScreen();
				
				InputMethodManager imm = (InputMethodManager) parentFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// For shop and dine offers, the keyboard opened from the ShopDineFragment search
				// field is closed before the map opens; other types leave it as is.
				if(type.equalsIgnoreCase("shop")) {
					if(ShopDineFragment.txtSearch!=null) {
						imm.hideSoftInputFromWindow(ShopDineFragment.txtSearch.getWindowToken(), 0);
					}
				} else if(type.equalsIgnoreCase("dine")) {
					if(ShopDineFragment.txtSearch!=null) {
						imm.hideSoftInputFromWindow(ShopDineFragment.txtSearch.getWindowToken(), 0);
					}
				}
				
				final HashMap<String, Object> actMap = (HashMap<String, Object>) v.getTag();
				
				// With two or more locations, the map opens on "T2L2" at level "L2" and searches
				// by the offer's name instead of plotting a single point.
				if(finalLocationCount>1) {
					final Bundle bundle = new Bundle();
					bundle.putString("txtSearchValue",actMap.get("name").toString());
					bundle.putString("mapName","T2L2");
					bundle.putString("selLevel","L2");
					TerminalMapFragment fragment = new TerminalMapFragment();
					fragment.setArguments(bundle);
					FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
					ft.replace(R.id.frmShopContainer, fragment);
					ft.addToBackStack(null);
					ft.commit();
				} else if(finalLocationCount==1) {
					try {
						JSONArray loc = new JSONArray(actMap.get("location").toString());
						JSONObject locObj = new JSONObject(loc.get(0).toString());
						
						// The chosen location is stored with the offer type and its name_zh value
						// before the map opens. A JSON error anywhere in this block abandons the
						// navigation without a message.
						ShopHelper.saveSelShop(locObj, actMap.get("type").toString(), actMap.get("name_zh").toString());
						
						Bundle bundle = new Bundle();
						bundle.putString("plotPin", "yes");
						bundle.putString("setSearchText", "yes");
						
						final String mapName = locObj.get("mapname").toString();
						bundle.putString("mapName", mapName);
						bundle.putString("selLevel", ShopHelper.getLevel(mapName, 2));
						
						TerminalMapFragment fragment = new TerminalMapFragment();
						fragment.setArguments(bundle);
						FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
						ft.replace(R.id.frmShopContainer, fragment);
						ft.addToBackStack(null);
						ft.commit();
					} catch (JSONException e) {
						
					}
				}
				
			}
		});
    	
		return rowView;
	}

}
