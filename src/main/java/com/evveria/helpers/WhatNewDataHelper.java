/*
 * Finds shop or dine entries in freshly fetched JSON whose names appear neither in a previously
 * saved JSON list nor in the WhatNewDataHandler table, records each one there with the current
 * time, and returns them. CheckForNewData also publishes the parsed lists and promotions to
 * HomeFragment static fields and stores the fetched JSON in Prefs before comparing. AddNewsData
 * sets oldHighlightList, which isInOldData reads, so AddNewsData must run before isInOldData.
 */
package com.evveria.helpers;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evveria.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class WhatNewDataHelper {

	private FragmentActivity activity;

	public WhatNewDataHelper(FragmentActivity activity) {
		this.activity = activity;
	}
	
	
	ArrayList<HashMap<String, Object>> oldHighlightList; 
	
	
	public ArrayList<HashMap<String, Object>> CheckForNewData(String jsonString, String type, String savedStr){
		Log.d("WhatNewDataHelper", "CheckCount --> what new DataHelper" + jsonString);
		
		ArrayList<HashMap<String, Object>> newHighlightList = null;
		ArrayList<HashMap<String, Object>> addedData = new ArrayList<HashMap<String, Object>>();  
		
		WhatNewDataHelper helper = new WhatNewDataHelper(activity);
		
		
		JSONArray jsonArray = null;
		
		try{
			newHighlightList = new ArrayList<HashMap<String, Object>>();
			
			jsonArray = new JSONArray(jsonString);
		
			// A type other than shop or dine leaves newHighlightList empty, so nothing is
			// published or saved and the result is empty.
			if (type.equals("shop")) {
				newHighlightList = ShopHelper.getDistinctShopList(jsonArray, type);
				HomeFragment.sShopPromo = ShopHelper.getAllShopPromotion(ShopHelper.getPromotionJSONArray(jsonArray), "shop");
				
				HomeFragment.sShop = newHighlightList;
				Log.d("WhatNewDataHelper", "HomeFragment.sShop size is " + HomeFragment.sShop.size() );
				
				Prefs.getPrefs().edit().putString("PREF_SHOP_SAVED", jsonString).apply();
				
			}
			if (type.equals("dine")) {

				newHighlightList = ShopHelper.getDistinctShopList(jsonArray, type);
				HomeFragment.sDine = newHighlightList;
				HomeFragment.sDinePromo = ShopHelper.getAllShopPromotion(ShopHelper.getPromotionJSONArray(jsonArray), "dine");
				
				Log.d("WhatNewDataHelper", "HomeFragment.sDine size is " + HomeFragment.sDine.size());
				
				Prefs.getPrefs().edit().putString("PREF_DINE_SAVED", jsonString).apply();
			}
		}catch(Exception e){
			e.printStackTrace();
			
			return addedData;
		}
		
		try{
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			
			// A null or malformed savedStr throws here and returns the empty list, although the
			// new lists were already published and saved above.
			JSONArray jsonArray_1 = new JSONArray(savedStr);
		
			Log.d("WhatNewDataHelper", "savedStr ---> " + savedStr); 		
		
			if (type.equals("shop")) {
				list = ShopHelper.getDistinctShopList(jsonArray_1, "shop");
			}
			if (type.equals("dine")) {
				list = ShopHelper.getDistinctShopList(jsonArray_1, "dine");
			}
		
		
			addedData = helper.AddNewsData(newHighlightList, list, type); 
		}catch(Exception e){
			return addedData;
		}
		
		return addedData;
	}
	
	
	public ArrayList<HashMap<String, Object>> AddNewsData(ArrayList<HashMap<String, Object>> newHighlightList, 
			ArrayList<HashMap<String, Object>> oldHighlightList, String type){
		
		Log.d("Main", "Add news data reach " + type);
		
		this.oldHighlightList = oldHighlightList;
		
		ArrayList<HashMap<String, Object>> addedData = new ArrayList<HashMap<String, Object>>();
		
		WhatNewDataHandler handler = new WhatNewDataHandler(activity);
			
		for(int i = 0; i < newHighlightList.size(); i++){
				
			HashMap<String, Object> hashMap = newHighlightList.get(i);
			// A map without a name key throws NullPointerException, which CheckForNewData turns
			// into an empty result even if earlier entries were already added to the table.
			String nameStr = hashMap.get("name").toString();
				
			boolean isOldList = isInOldData(nameStr);
			
			
			if(isOldList == false){
				Log.d("WhatNewDataHelper","isInOldData is false");
								
				// The old-list check ignores case, but this table lookup matches the name exactly;
				// a stored name is not reported as new again until getAll deletes it.
				if(handler.isInDataBase(nameStr) == false){
					Long tsLong = System.currentTimeMillis()/1000;
					String ts = tsLong.toString();	
					Log.d("WhatNewDataHelper","isInDataBase is false");
					handler.addShop(nameStr, type, ts);					
				
					addedData.add(hashMap);
				}				
			}
		}
		
		handler.close();
			
		return addedData;		
	}
	
	private boolean isInOldData(String name){
		boolean isInOldData = false;
		
		for(int i = 0; i < oldHighlightList.size(); i++){
			String oldShopStr = oldHighlightList.get(i).get("name").toString();
			
			if(name.toString().equalsIgnoreCase(oldShopStr)){
				isInOldData = true;
				break;
			}
		}
		
		
		return isInOldData;
	}
}
