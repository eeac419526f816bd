/*
 * Shows a category picker for shop or dine listings and reports the chosen category back to the
 * target fragment. onCreateView picks a bundled JSON file by the "catType" argument and passes it
 * to an inner WSListener subclass. That subclass builds rows with a leading "All" entry and binds
 * them to the indexable list. A row tap or a back-key release then sends an Intent with English
 * and Chinese names to the target's onActivityResult with request code 1.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.SimpleListAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopByCategoryFragment extends RootFragment {
	private SharedPreferences pref;
	private IndexableListView lstInfo;
	WSListenerImpl impl;
	 private SimpleListAdapter adapter;
	 /**
	  * Rows shown in lstInfo, each with "name" and "name_zh" keys; both builders put the "All" row
	  * at index 0, so a list position maps straight to an entry here.
	  */
	 private ArrayList<HashMap<String, String>> infolist;
	/**
	 * Supplies the English, Chinese and current-locale resources for the title and the back-key
	 * result; it is separate from the inherited local helper that the row builders and fast-scroll
	 * check use.
	 */
	private LocalizationHelper multi;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_toandfrom,
				container, false);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		impl = new WSListenerImpl(getActivity());
		multi = new LocalizationHelper(getActivity().getApplicationContext());
		// The arguments must carry "catType", since a null value throws on equalsIgnoreCase below;
		// any value other than shop or dine (in any case) loads nothing and leaves the list
		// without an adapter.
		String catType = getArguments().getString("catType");
		// Must run before the category callbacks below, because they set the adapter on lstInfo,
		// which addWidgets looks up; multi must already exist because addWidgets reads the title
		// through it.
		addWidgets(rootView);
		
		// The file text goes straight to the listener callback on this thread, so the list is
		// filled before the view is returned.
		if (catType.equalsIgnoreCase("shop")) {
			//json from text file
			 String catetegoryData= FileReadWriteHelper.readAutoUpdateFile("shop_category.json");
		        impl.onShopCategoryReceived(catetegoryData); 
		        
		} else if(catType.equalsIgnoreCase("dine")){
			 String catetegoryData= FileReadWriteHelper.readAutoUpdateFile("dine_category.json");
		        impl.onFoodCategoryReceived(catetegoryData);
			
		}
		
		// Handling backButton
		rootView.setFocusableInTouchMode(true);
		// The root view must hold focus for its OnKeyListener to receive the back key.
		rootView.requestFocus();
		// Releasing the back key reports the localized "All" category to the target, so leaving
		// without a pick still delivers a result. Returning false leaves the event unconsumed, so
		// normal back handling still runs.
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up action is handled, so one press reports once rather than on both
				// down and up.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					{
							Intent i = new Intent();
							i.putExtra("category",
									multi.getResourceEng().getString(R.string.All));
							i.putExtra("category_zh",
									multi.getResourceChinese().getString(R.string.All));
							getTargetFragment().onActivityResult(1,
									Activity.RESULT_OK, i);
							
						
					}
				}
				return false;
			}
		});
		return rootView;		
	}

	private void addWidgets(View v) {
		TextView lblTopbar;
		lblTopbar = (TextView) (v.findViewById(R.id.lblTopbar));
		lblTopbar.setText(multi.getResource().getString(R.string.Category));
		lstInfo = (IndexableListView) v.findViewById(R.id.lstInfo);
		// Fast scroll is on only when the inherited helper reports "en" (any case); every other
		// locale keeps it off.
		if (local.getLocal().equalsIgnoreCase("en"))
			lstInfo.setFastScrollEnabled(true);
		else
			lstInfo.setFastScrollEnabled(false);

		lstInfo.setOnItemClickListener(new OnInfoClicked());
	}

	private class WSListenerImpl extends WSListener {
		public WSListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onShopCategoryReceived(String obj) {
			super.onShopCategoryReceived(obj);
			try {
				infolist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", local.getResourceEng().getString(R.string.lblAll));
				map.put("name_zh", local.getResourceChinese().getString(R.string.lblAll));
				infolist.add(map);
				JSONArray jsonArray = new JSONArray(obj);
				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject obj1 = jsonArray.getJSONObject(k);
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("name", obj1.get("name").toString());
					map1.put("name_zh", obj1.get("name_zh").toString());
					infolist.add(map1);
				}
				adapter = new SimpleListAdapter(getActivity(), infolist, 2,"");
				lstInfo.setAdapter(adapter);
			} catch (JSONException json) {
				json.printStackTrace();
			}
		}
		
		@Override
		public void onFoodCategoryReceived(String obj) {
			super.onFoodCategoryReceived(obj);
			try {
				infolist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", local.getResourceEng().getString(R.string.lblAll));
				map.put("name_zh", local.getResourceChinese().getString(R.string.lblAll));
				infolist.add(map);
				JSONArray jsonArray = new JSONArray(obj);
				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject obj1 = jsonArray.getJSONObject(k);
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("name", obj1.get("name").toString());
					map1.put("name_zh", obj1.get("name_zh").toString());
					infolist.add(map1);
				}
				adapter = new SimpleListAdapter(getActivity(), infolist, 2, "");
				lstInfo.setAdapter(adapter);
			} catch (JSONException json) {
				json.printStackTrace();
			}
		}
	}

	/**
	 * Returns the tapped row's names to the target with request code 1, then pops this fragment
	 * off the back stack.
	 */
	private class OnInfoClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
			
				Intent i = new Intent();
				i.putExtra("category_zh",
						infolist.get(pos).get("name_zh"));
				i.putExtra("category",
							infolist.get(pos).get("name"));
				// A target fragment must have been set when this fragment was added; the result
				// goes by a direct call, not through the fragment manager.
				getTargetFragment().onActivityResult(1, Activity.RESULT_OK, i);
				// Popping only after reporting closes the picker; the back-key path does not pop
				// here because its listener returns false.
				getFragmentManager().popBackStack();
		}
	}
}
