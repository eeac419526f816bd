/*
 * Lists iShopChangi orders of one status and, when an order is tapped, fetches its details and
 * opens a collection screen. onCreateView takes the row maps and a status type from the arguments,
 * hands them to IshopChangiDetailAdapter, and sets the heading text, colour, icon and column
 * labels for that status. A row tap copies the row's order number, dates, collection points and
 * statuses into fields, then asks WSHelper for the order info through a new WSListenerImpl. When
 * the service answers, onGetOrderInfo reads those fields back, bundles them with the response, and
 * shows a CollectionFragment in the collectionView container on the back stack.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.IshopChangiDetailAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IshopChangiDetailFragment extends RootFragment {

	TextView txtStatusType, txtStatus, txtCollectionLocation, title;
	ImageView imgOrder;
	/**
	 * Values copied from the tapped row in onItemClick and read later by the WSListenerImpl
	 * callbacks; credit_card and orderStatusCodetoPass are set only in onGetPayment.
	 */
	String data, orderStatusCodetoPass,orderNotopass,credit_card,orderDatetoPass,colPtArrtoShare,colPtDettoshare,colDateArr,colDateDept;
	/**
	 * Start as empty strings, so they are not null before the first tap.
	 */
	String orderStatusDeparture = "", orderStatusArrival = "";
	ListView listView;
	/**
	 * Row maps taken from the "Items" argument and read by key when a row is tapped.
	 */
	ArrayList<HashMap<String, Object>> mItems;
	/**
	 * Listener for the current request, replaced on each row tap and reused by onGetPayment for
	 * the follow-up collection-date call.
	 */
	WSListenerImpl impl;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the root's layout attributes are not resolved against
		// any container.
		View view = inflater.inflate(R.layout.fragment_ishopchangi_detail, null, false);
		title = (TextView)view.findViewById(R.id.lblTopbar);
		title.setText(R.string.iShopChangi);
		
		listView = (ListView)view.findViewById(R.id.listTransaction);
		txtStatusType = (TextView)view.findViewById(R.id.txtTransaction);
		imgOrder = (ImageView)view.findViewById(R.id.imgOrder);
		txtStatus = (TextView)view.findViewById(R.id.txtCollectionDate);
		txtCollectionLocation = (TextView)view.findViewById(R.id.txtPublicTransit);
		// Hidden by default; only the four recognised status types below make it visible again.
		txtCollectionLocation.setVisibility(View.INVISIBLE);
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A fresh listener per tap ties the service response back to this fragment's
				// fields.
				impl = new WSListenerImpl(getActivity());
				FlurryHelper.sendFlurryEvent("iShopChangi Collection list click",null);
				// Each row map must carry OrderNo, Date, ColArr, ColDept, OrderStatusDeparture,
				// OrderStatusArrival, CollectionDateD and CollectionDateA with non-null values,
				// since toString is called on each.
				orderNotopass = mItems.get(position).get("OrderNo").toString();
				orderDatetoPass = mItems.get(position).get("Date").toString();
				
				colPtArrtoShare = mItems.get(position).get("ColArr").toString();
				colPtDettoshare = mItems.get(position).get("ColDept").toString();
				
				// These fields are read only when onGetOrderInfo runs, so if a second row is
				// tapped before the first reply arrives, that reply is bundled with the second
				// row's values.
				orderStatusDeparture = mItems.get(position).get("OrderStatusDeparture").toString();
				orderStatusArrival = mItems.get(position).get("OrderStatusArrival").toString();
				colDateDept = mItems.get(position).get("CollectionDateD").toString();
				colDateArr = mItems.get(position).get("CollectionDateA").toString();

				
				WSHelper helper = new WSHelper("GETDATATOCOLLECT");
				// Only a stored LOCAL equal to "en" in any case, or no stored value at all,
				// requests "en-US"; any other value, such as "zh", requests "zh-CN".
				if (Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("en")){
					helper.getOrderInfo(impl,orderNotopass, "en-US");	
				} else {
					helper.getOrderInfo(impl,orderNotopass, "zh-CN");		
				}
				
			}
		});

		Bundle b = getArguments();
		
		if (b != null) {
			// The cast is unchecked; the caller must have stored an ArrayList of HashMap<String,
			// Object> under "Items".
			mItems = (ArrayList<HashMap<String, Object>>) b.getSerializable("Items");
			
			String statusType = b.getString("StatusType");
			// The status type is passed on so the adapter can format its rows for that status.
			IshopChangiDetailAdapter adapter = new IshopChangiDetailAdapter(mItems, getActivity(), statusType);
			listView.setAdapter(adapter);
		}
		
		// The four checks are independent and case-insensitive, so "READY" matches the last one; a
		// status type that matches none keeps the layout's default heading and icon and leaves the
		// location column hidden. Each heading appends the row count, so three cancelled orders
		// show the CancelledOrders text followed by "(3)".
		if (b.getString("StatusType").equalsIgnoreCase("cancelled")){		
			// Cancelled orders label the date column as a cancellation date and relabel the
			// location column as a type column.
			txtStatus.setText(getString(R.string.CancellationDate));
        	txtCollectionLocation.setVisibility(View.VISIBLE);
        	txtCollectionLocation.setText(getString(R.string.Type));
        	txtStatusType.setText(getString(R.string.CancelledOrders) + "("+mItems.size()+")");
        	txtStatusType.setTextColor(Color.parseColor("#ff7b2e"));
        	imgOrder.setImageResource(R.drawable.ishop_cancelled);
		}
		
		// The remaining statuses label the date column as a flight date and keep the location
		// column's heading from the layout.
		if (b.getString("StatusType").equalsIgnoreCase("collected")){
        	txtCollectionLocation.setVisibility(View.VISIBLE);
        	txtStatus.setText(getString(R.string.FlightDate));
        	txtStatusType.setText(getString(R.string.CollectedOrders) + "("+mItems.size()+")");
        	txtStatusType.setTextColor(Color.parseColor("#339903"));
        	imgOrder.setImageResource(R.drawable.ishop_uncollected);
		}
		
		if (b.getString("StatusType").equalsIgnoreCase("uncollected")){
        	txtCollectionLocation.setVisibility(View.VISIBLE);
        	txtStatus.setText(getString(R.string.FlightDate));
        	txtStatusType.setText(getString(R.string.Processed) + "("+mItems.size()+")");
        	txtStatusType.setTextColor(Color.parseColor("#d81916"));
        	imgOrder.setImageResource(R.drawable.ishop_collected);
		}
		
		if (b.getString("StatusType").equalsIgnoreCase("Ready")){
        	txtCollectionLocation.setVisibility(View.VISIBLE);
        	txtStatus.setText(getString(R.string.FlightDate));
        	txtStatusType.setText(getString(R.string.ReadyForCollection) + "("+mItems.size()+")");
        	txtStatusType.setTextColor(Color.parseColor("#193D95"));
        	imgOrder.setImageResource(R.drawable.ishop_ready);
		}


		return view;

	}
	
	
	
	private void displayData(String data){
		mItems = new ArrayList<HashMap<String,Object>>();
		try {
				JSONObject jsonObject = new JSONObject(data);
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				Prefs.setIshopChangiPoints(jsonArray.length()+"");
				setCurrentTimeStamp();
				
				
				for (int i=0; i < jsonArray.length(); i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					item.put("OrderNo", jsonObject2.getString("order_no"));
					item.put("Date", jsonObject2.getString("date"));
					
					String colPt = "", colDate_D="", colDate_A="";
					if (!jsonObject2.getString("collection_point_arrive").toString().equals("null")){
						colPt+="Arrival\n" + jsonObject2.getString("collection_point_arrive");
					}
					if (!jsonObject2.getString("collection_point_depart").toString().equals("null")){
						colPt+="\nDeparture\n" + jsonObject2.getString("collection_point_depart");
					}
					
					item.put("OrderStatusDeparture",jsonObject2.getString("order_status_departure"));
					item.put("OrderStatusArrival",jsonObject2.getString("order_status_arrival"));
					item.put("ColArr",jsonObject2.getString("collection_point_arrive").toString());
					item.put("ColDept",jsonObject2.getString("collection_point_depart").toString());
					item.put("CollectionPoint", colPt);
					
					String flightArray = "";
					if (jsonObject2.has("flight")){
						flightArray = jsonObject2.getJSONArray("flight").toString();
					}
					item.put("flight", flightArray);
					
					String arrival_status = jsonObject2.getString("order_status_arrival");
					String departure_status = jsonObject2.getString("order_status_departure");
					try {
						JSONArray jsonFlight = new JSONArray(jsonObject2.getJSONArray("flight").toString());
						for (int j=0; j < jsonFlight.length(); j++){
							JSONObject jsonObjectFlight = jsonFlight.getJSONObject(j);
							String flightDate = jsonObjectFlight.getString("collection_date");
							String flightType = jsonObjectFlight.getString("flight_type");
							
							if (!flightDate.equalsIgnoreCase("")){
								if (flightType.equals("D")){
									colDate_D = flightDate;
								}
								
								if (flightType.equals("A")){
									colDate_A = flightDate;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
					if (arrival_status.equalsIgnoreCase("")){
						arrival_status="Cancelled";
					} 
					
					if (departure_status.equalsIgnoreCase("")){
						departure_status="Cancelled";
					} 
	
					if (arrival_status.equalsIgnoreCase("Processed")){
						
					} 
					// Collection dates are stored under their arrival/departure status
					item.put(arrival_status, colDate_A);
					item.put(departure_status, colDate_D);
					
					
					mItems.add(item);
				}
			
			IshopChangiDetailAdapter adapter = new IshopChangiDetailAdapter(mItems, getActivity(), "");
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void setCurrentTimeStamp(){
		java.text.DateFormat sdf = new java.text.SimpleDateFormat("dd MMM yyyy HH:mm:ss a");
		long now = System.currentTimeMillis();
		String date = sdf.format(new Date());
		
		Prefs.setIshopTimeStamp(date);
	}
	
	private class OnGoShoppingClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
					Intent implicit;
					if (LocalizationHelper.isEnglish()){
						implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example/"));
					} else {
						implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zh.store.example/"));
					}

					Main.SHOW_BLACK_SCREEN = false;
					startActivity(implicit);
				} catch (ActivityNotFoundException e) {
					Main.SHOW_BLACK_SCREEN = true;
					Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser",
					        Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
		}
		
	}
	
	private class OnLogoutClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Prefs.setPrefsIshopAccount("null");
			Prefs.setIshopChangiPoints("null");
			getFragmentManager().popBackStack();
		}
		
	}
	
	private class WSListenerImpl extends WSListener{

		public WSListenerImpl(Context context) {
			super(context);
		}
		
		@Override
		public void onGetOrderInfo(String result) {
			super.onGetOrderInfo(result);
			
			// Forwards the raw response under DATA together with the row fields captured at tap
			// time; Payment carries credit_card, which stays null unless onGetPayment has already
			// run.
			Bundle b = new Bundle();
			b.putString("OrderNo", orderNotopass);
			b.putString("OrderDate", orderDatetoPass);
			b.putString("DATA", result);
			
			b.putString("ColArr", colPtArrtoShare);
			b.putString("ColDept", colPtDettoshare);
			b.putString("ColDateDept", colDateDept);
			b.putString("ColDateArr", colDateArr);
			
			b.putString("Payment", credit_card);
			b.putString("OrderStatusArrival", orderStatusArrival);
			b.putString("OrderStatusDeparture", orderStatusDeparture);
			
			CollectionFragment fragment = new CollectionFragment();
			fragment.setArguments(b);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Swaps into the collectionView container, and the back stack entry lets back return
			// to this list.
			transaction.replace(R.id.collectionView, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		
		@Override
		public void onGetPayment(String result) {
			super.onGetPayment(result);
			
			// Reads only the first element of results, and an empty array does nothing. It stores
			// that element's status code and card, then chains a collection-date request through
			// the same impl using the element's member_auto_id.
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				if (jsonArray.length() > 0){
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);
					
					orderStatusCodetoPass = jsonObject2.getString("order_status_code");
					credit_card = jsonObject2.getString("credit_card");
					
					WSHelper helper = new WSHelper("GETDATATOCOLLECT");
					helper.getCollectionDate(impl,orderNotopass, jsonObject2.getString("member_auto_id"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void ongetCollectionDate(String result) {
			super.ongetCollectionDate(result);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				
				for (int i=0;i < jsonArray.length(); i++){
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
