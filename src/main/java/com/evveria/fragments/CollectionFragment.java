/*
 * Shows one order's collection details: an order header, a departure and an arrival section each
 * with a colored status label, item tables built from a JSON string passed in the arguments, and a
 * totals block. onCreateView binds the views, reads the arguments, sets both status labels, then
 * calls setData, which turns the "results" array into table rows sized from template cells in the
 * layout. When the departure order is ready for collection a map button appears. Clicking it loads
 * route destinations from a cached file or the web service, and WSListenerimpl picks the entry
 * matching the departure terminal, stores it in preferences and HomeFragment's static fields, and
 * swaps in a LanleTorFragment. That callback depends on the terminal field set in onCreateView.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends RootFragment{
	TextView txtTitle;
	TextView txtOrderno,txtOrderDate;
	TableLayout tableLayoutDeparture,tableLayoutArrival,tableLayoutSubTotal;
	TextView txtArrival,txtDept;
	LinearLayout arrivalItems,departureItems;
	ImageView line;
	/**
	 * Template cells from the layout; their LayoutParams are copied onto every generated cell so
	 * the dynamic columns line up with the header row.
	 */
	TextView cellItem,cellAmount,cellUnit,cellQty;
	/**
	 * Template row whose LayoutParams every generated TableRow reuses.
	 */
	TableRow tableRow;
	TextView txtCollectionPointDept, txtCollectionArr;
	ListView lstCollectionItems;
	ArrayList<HashMap<String, Object>> mItems;


	/**
	 * Raw order-status strings for arrival and departure, consulted only when the collection value
	 * is neither a cancelled nor a completed status.
	 */
	String OSA, OSD;
	/**
	 * Collection values from the arguments; besides a date they can hold a status text such as
	 * Cancelled or Completed, and an empty string hides that side's section.
	 */
	String depColDate, arrCollDate;
	/**
	 * Departure collection point; the route callback looks for it, trimmed, as a substring of each
	 * entry's mapname.
	 */
	String terminal;

	ImageView btnMapDept;

	/**
	 * JSON order-item text from the DATA argument, consumed by setData.
	 */
	String data;


	String deptLocation,arrLocation;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v=inflater.inflate(R.layout.fragment_collection, null,false);

		txtTitle=(TextView)v.findViewById(R.id.lblTopbar);
		txtTitle.setText(getString(R.string.iShopChangi));

		// GotoMap replaces this listener with a fresh one on every click.
		impl = new WSListenerimpl(getActivity());

		txtOrderno=(TextView)v.findViewById(R.id.txtOrderno);
		txtOrderDate=(TextView)v.findViewById(R.id.txtOrderDate);
		tableLayoutDeparture=(TableLayout)v.findViewById(R.id.tableLayoutDept);
		tableLayoutArrival=(TableLayout)v.findViewById(R.id.tableLayoutArr);
		tableLayoutSubTotal=(TableLayout)v.findViewById(R.id.tableLayoutSubTotal);
		line=(ImageView)v.findViewById(R.id.line);
		cellQty=(TextView)v.findViewById(R.id.cellQty);
		cellItem=(TextView)v.findViewById(R.id.cellItem);
		cellUnit=(TextView)v.findViewById(R.id.cellUnit);
		cellAmount=(TextView)v.findViewById(R.id.cellAmount);
		tableRow=(TableRow)v.findViewById(R.id.tableRow);
		txtCollectionPointDept = (TextView)v.findViewById(R.id.collectionPoint);
		txtCollectionArr = (TextView)v.findViewById(R.id.collectionPointArr);

		btnMapDept=(ImageView)v.findViewById(R.id.btnMapDept);
		// Tints the map icon white.
		btnMapDept.setColorFilter(Color.parseColor("#ffffff"));
		btnMapDept.setOnClickListener(new GotoMap());

		txtArrival=(TextView)v.findViewById(R.id.txtArrival);
		txtDept=(TextView)v.findViewById(R.id.txtDept);
		arrivalItems=(LinearLayout)v.findViewById(R.id.arrivalItems);
		departureItems=(LinearLayout)v.findViewById(R.id.departureItems);


		// The view is filled from the arguments only when a Bundle was supplied; every value below
		// is read by its key.
		Bundle b =getArguments();
		if(b!=null){
			// The order date arrives as yyyy-MM-dd and is reformatted for the saved locale by
			// timeConverterOrderDate.
			txtOrderDate.setText(timeConverterOrderDate(b.getString("OrderDate")));
			txtOrderno.setText(b.getString("OrderNo"));

			depColDate = b.getString("ColDateDept") ;
			arrCollDate = b.getString("ColDateArr") ;
			deptLocation = terminal= b.getString("ColDept");
			arrLocation=b.getString("ColArr");
			data=b.getString("DATA");
			// Section headers are the order number prefixed with D for departure and A for
			// arrival.
			txtDept.setText("D"+b.getString("OrderNo").toString());
			txtArrival.setText("A"+b.getString("OrderNo").toString());
			OSA = b.getString("OrderStatusArrival");
			OSD = b.getString("OrderStatusDeparture");


			Log.d("CollectionFragment", "depColDate >> "+depColDate);
			Log.d("CollectionFragment", "OSD >> "+OSD);
			Log.d("CollectionFragment", "arrCollDate >> "+arrCollDate);
			Log.d("CollectionFragment", "OSA >> "+OSA);

			///////////////////
			//Departure Side//
			//////////////////

			if(depColDate.equalsIgnoreCase("")) departureItems.setVisibility(View.GONE);

			// The map button starts hidden; only the ready-for-collection branch below shows it.
			btnMapDept.setVisibility(View.GONE);

				// A cancelled value (English or either escaped alternative) shows in red, a
				// completed one in dark grey; anything else defers to the departure order status
				// OSD. Matching ignores case, so "cancelled" also hits.
				if(depColDate.equalsIgnoreCase("Cancelled") || depColDate.equalsIgnoreCase("\u53d6\u6d88") || depColDate.equalsIgnoreCase("\u5df2\u53d6\u6d88")){
					txtCollectionPointDept.setText(depColDate);
					txtCollectionPointDept.setBackgroundColor(Color.parseColor("#DF0101"));
					btnMapDept.setVisibility(View.GONE);
				}else if(depColDate.equalsIgnoreCase("Completed") || depColDate.equalsIgnoreCase("\u5b8c\u6210") || depColDate.equalsIgnoreCase("\u5df2\u5b8c\u6210") || depColDate.equalsIgnoreCase("\u5df2\u9886\u53d6")){
					txtCollectionPointDept.setText(depColDate);
					txtCollectionPointDept.setBackgroundColor(Color.parseColor("#424242"));
					btnMapDept.setVisibility(View.GONE);
				}else{
					// Ready for collection is the only status that enables the map button.
					// Processed and payment-failure statuses show the OSD text in green.
					if(OSD.equalsIgnoreCase("Ready For Collection") || OSD.equalsIgnoreCase("\u53ef\u4ee5\u9886\u53d6")){
						btnMapDept.setVisibility(View.VISIBLE);
						txtCollectionPointDept.setText(OSD);
						txtCollectionPointDept.setBackgroundColor(Color.parseColor("#3CBC3C"));

					}else if(OSD.equalsIgnoreCase("Processed") || OSD.equalsIgnoreCase("\u5df2\u5904\u7406")){
						txtCollectionPointDept.setText(OSD);
						txtCollectionPointDept.setBackgroundColor(Color.parseColor("#3CBC3C"));
						btnMapDept.setVisibility(View.GONE);
					}else if(OSD.equalsIgnoreCase("Pay Failure") || OSD.equalsIgnoreCase("\u4ed8\u6b3e\u5931\u8d25")){
						btnMapDept.setVisibility(View.GONE);
						txtCollectionPointDept.setText(OSD);
						txtCollectionPointDept.setBackgroundColor(Color.parseColor("#3CBC3C"));

					}else{
						// Any other OSD falls back to showing the collection value itself.
						txtCollectionPointDept.setText(depColDate);
						txtCollectionPointDept.setBackgroundColor(Color.parseColor("#3CBC3C"));
						btnMapDept.setVisibility(View.GONE);
					}
				}
			///////////////////
			//Arrival Side//
			//////////////////
			if(arrCollDate.equalsIgnoreCase("")) arrivalItems.setVisibility(View.GONE);


				// Same rules as the departure side, with OSA in place of OSD and no map button.
				if(arrCollDate.equalsIgnoreCase("Cancelled") || arrCollDate.equalsIgnoreCase("\u53d6\u6d88") || arrCollDate.equalsIgnoreCase("\u5df2\u53d6\u6d88")){
					txtCollectionArr.setText(arrCollDate);
					txtCollectionArr.setBackgroundColor(Color.parseColor("#DF0101"));
				}else if(arrCollDate.equalsIgnoreCase("Completed") || arrCollDate.equalsIgnoreCase("\u5b8c\u6210") || arrCollDate.equalsIgnoreCase("\u5df2\u5b8c\u6210") || arrCollDate.equalsIgnoreCase("\u5df2\u9886\u53d6")){
					txtCollectionArr.setText(arrCollDate);
					txtCollectionArr.setBackgroundColor(Color.parseColor("#424242"));
				}else{
					if(OSA.equalsIgnoreCase("Ready For Collection") || OSA.equalsIgnoreCase("\u53ef\u4ee5\u9886\u53d6")){
						txtCollectionArr.setText(OSA);
						txtCollectionArr.setBackgroundColor(Color.parseColor("#3CBC3C"));

					}else if(OSA.equalsIgnoreCase("Processed") || OSA.equalsIgnoreCase("\u5df2\u5904\u7406")){
						txtCollectionArr.setText(OSA);
						txtCollectionArr.setBackgroundColor(Color.parseColor("#3CBC3C"));
					}else if(OSA.equalsIgnoreCase("Pay Failure") || OSA.equalsIgnoreCase("\u4ed8\u6b3e\u5931\u8d25")){
						txtCollectionArr.setText(OSA);
						txtCollectionArr.setBackgroundColor(Color.parseColor("#3CBC3C"));
					}else{
						txtCollectionArr.setText(arrCollDate);
						txtCollectionArr.setBackgroundColor(Color.parseColor("#3CBC3C"));
					}
				}

		}

		// Called outside the argument check, so it runs with data still null when no arguments
		// were given.
		setData(data);

		return v;
	}

	/**
	 * Receives web-service callbacks; GotoMap passes it to the route request.
	 */
	WSListenerimpl impl;

	/**
	 * Maps a status string to a hex color using the same cancelled and completed matching as
	 * onCreateView, giving green #04B431 for everything else.
	 */
	private String colorForStatus(String status){
		if(status.equalsIgnoreCase("Cancelled") || status.equalsIgnoreCase("\u53d6\u6d88")  || status.equalsIgnoreCase("\u5df2\u53d6\u6d88")){
			return "#DF0101";
		}else if(status.equalsIgnoreCase("Completed") || status.equalsIgnoreCase("\u5b8c\u6210") || status.equalsIgnoreCase("\u5df2\u5b8c\u6210") || status.equalsIgnoreCase("\u5df2\u9886\u53d6")){
			return "#424242";
		}else{
			return "#04B431";
		}
	}

	/**
	 * Parses a dd MMM yyyy string and returns true when its year, month and day fields equal those
	 * of the current instant; unparseable input prints the trace and returns false.
	 */
	private boolean isToday(String time){
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"dd MMM yyyy");
			Date date = format.parse(time);
			Date tosDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTime();
			if(date.getYear() == tosDate.getYear()&& date.getMonth() == tosDate.getMonth() && date.getDate() == tosDate.getDate()){
				return true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True once the current time is later than the start of the parsed day, so a day that has
	 * already begun counts as passed; parse failures return false.
	 */
	private boolean isPassed(String time){
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"dd MMM yyyy");

			Date date = format.parse(time);


			long passed = date.getTime();
			Long now = System.currentTimeMillis();

			if(now > passed){
				return true;
			}


		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}



	/**
	 * Builds the item tables from res, which must hold an object with a "results" array. Each
	 * entry with flight_type D becomes a departure row and each with A an arrival row; other types
	 * are skipped. A row shows quantity, item name, unit price and line total. A JSONException
	 * such as a missing key stops the build where it is, keeping the rows already added and
	 * printing the trace.
	 */
	private void setData(String res){
		// Two fixed decimals: 12.5 prints as 12.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		Double TotalDePrice = 0d;
		Double TotalARPrice = 0d;
		Double discountPrice = 0d;
		boolean isDeptData = false, isArrData = false;
		try {
			JSONObject jObj = new JSONObject(res);
			JSONArray jArray = jObj.getJSONArray("results");
			for(int i = 0;i<jArray.length();i++){
				JSONObject obj = jArray.getJSONObject(i);
				// Overwritten for every entry, so the discount shown later is the value from the
				// last entry in the array.
				discountPrice =  Double.valueOf(obj.getDouble("OrderDiscountAmount"));
				// The value is not kept, but a missing credit_card key throws and ends the build.
				obj.getString("credit_card");
				if(obj.getString("flight_type").equals("D")){
					isDeptData = true;
					TableRow row = new TableRow(getActivity());
					row.setLayoutParams(tableRow.getLayoutParams());

					TextView col1 = new TextView(getActivity());
					col1.setText(obj.getString("qty"));
					col1.setLayoutParams(cellQty.getLayoutParams());
					col1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					col1.setPadding(10, 0, 10, 0);
					row.addView(col1);

					TextView col2 = new TextView(getActivity());
					col2.setText(obj.getString("item"));
					col2.setLayoutParams(cellItem.getLayoutParams());
					col2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col2);

					final String rowPrice = obj.getString("unit_SGD");
					TextView col3 = new TextView(getActivity());
					col3.setText("$ "+df.format((Double.parseDouble(obj.getString("unit_SGD"))))+"");
					col3.setLayoutParams(cellUnit.getLayoutParams());
					col3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col3);


					TextView col4 = new TextView(getActivity());
					// Line total is the quantity parsed back from the shown qty text times
					// unit_SGD: qty "2" and unit_SGD "12.5" give 25.0, shown as "$ 25.00" and
					// added to the departure subtotal. A non-numeric value throws
					// NumberFormatException, which the JSONException handler does not catch.
					Double qty = Double.parseDouble(col1.getText().toString());
					Double price = Double.parseDouble(rowPrice);
					Double total = qty*price;
					TotalDePrice = TotalDePrice + total;

					col4.setText("$ "+df.format(total)+"");
					col4.setLayoutParams(cellAmount.getLayoutParams());
					col4.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col4);


					tableLayoutDeparture.addView(row);
				}else if(obj.getString("flight_type").equals("A")){
					isArrData = true;
					TableRow row = new TableRow(getActivity());
					row.setLayoutParams(tableRow.getLayoutParams());

					TextView col1 = new TextView(getActivity());
					col1.setText(obj.getString("qty"));
					col1.setLayoutParams(cellQty.getLayoutParams());
					col1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					col1.setPadding(10, 0, 10, 0);
					row.addView(col1);

					TextView col2 = new TextView(getActivity());
					col2.setText(obj.getString("item"));
					col2.setLayoutParams(cellItem.getLayoutParams());
					col2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col2);

					final String rowPrice = obj.getString("unit_SGD");
					TextView col3 = new TextView(getActivity());
					col3.setText("$ "+df.format((Double.parseDouble(obj.getString("unit_SGD"))))+"");
					col3.setLayoutParams(cellUnit.getLayoutParams());
					col3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col3);


					TextView col4 = new TextView(getActivity());
					Double qty = Double.parseDouble(col1.getText().toString());
					Double price = Double.parseDouble(rowPrice);
					Double total = qty*price;
					TotalARPrice = TotalARPrice + total;

					col4.setText("$ "+df.format(total)+"");
					col4.setLayoutParams(cellAmount.getLayoutParams());
					col4.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					row.addView(col4);


					tableLayoutArrival.addView(row);
				}

			}

			//if departure data exist add sub total row for this DEP
			if(isDeptData){
				//Add line
				View v1 = new View(getActivity());
				// A 3-pixel divider across the full width, drawn in the main color, separates the
				// items from the subtotal.
				v1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 3));
				v1.setBackgroundColor(getResources().getColor(R.color.main_color));
				tableLayoutDeparture.addView(v1);

				// The subtotal row keeps the four-column layout with blank quantity and unit
				// cells, so the amount lands under the line-total column.
				TableRow subTotalRow = new TableRow(getActivity());
				subTotalRow.setLayoutParams(tableRow.getLayoutParams());
				TextView col11 = new TextView(getActivity());
				col11.setText("");
				col11.setLayoutParams(cellQty.getLayoutParams());
				col11.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				col11.setPadding(10, 10, 10, 10);

				subTotalRow.addView(col11);

				TextView col12 = new TextView(getActivity());
				col12.setText(getString(R.string.SubTotal));
				col12.setLayoutParams(cellItem.getLayoutParams());
				col12.setMaxWidth(cellItem.getMaxWidth());
				col12.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col12);

				TextView col13 = new TextView(getActivity());
				col13.setText("");
				col13.setLayoutParams(cellUnit.getLayoutParams());
				col13.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col13);

				TextView col14 = new TextView(getActivity());
				col14.setText("$ "+df.format(TotalDePrice)+"");
				col14.setLayoutParams(cellAmount.getLayoutParams());
				col14.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col14);

				tableLayoutDeparture.addView(subTotalRow);
			}

			//if Arrival data exist add sub total row
			if(isArrData){

				//Add line
				View v1 = new View(getActivity());
				v1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 3));
				v1.setBackgroundColor(getResources().getColor(R.color.main_color));
				tableLayoutArrival.addView(v1);

				TableRow subTotalRow = new TableRow(getActivity());
				subTotalRow.setLayoutParams(tableRow.getLayoutParams());
				TextView col11 = new TextView(getActivity());
				col11.setText("");
				col11.setLayoutParams(cellQty.getLayoutParams());
				col11.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				col11.setPadding(10, 10, 10, 10);

				subTotalRow.addView(col11);

				TextView col12 = new TextView(getActivity());
				col12.setText(getString(R.string.SubTotal));
				col12.setLayoutParams(cellItem.getLayoutParams());
				col12.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col12);

				TextView col13 = new TextView(getActivity());
				col13.setText("");
				col13.setLayoutParams(cellUnit.getLayoutParams());
				col13.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col13);

				TextView col14 = new TextView(getActivity());
				col14.setText("$ "+df.format(TotalARPrice)+"");
				col14.setLayoutParams(cellAmount.getLayoutParams());
				col14.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

				subTotalRow.addView(col14);

				tableLayoutArrival.addView(subTotalRow);
			}
			//add sub total row


			//Draw Line
			View v2 = new View(getActivity());
			// The summary block below is added unconditionally; when neither side had items every
			// amount shows $ 0.00.
			v2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 3));
			v2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tableLayoutSubTotal.addView(v2);

			TableRow subTotalRow = new TableRow(getActivity());
			subTotalRow.setLayoutParams(tableRow.getLayoutParams());
			TextView col11 = new TextView(getActivity());
			col11.setText("");
			col11.setLayoutParams(cellQty.getLayoutParams());
			col11.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			subTotalRow.addView(col11);

			TextView col12 = new TextView(getActivity());
			col12.setText("");
			col12.setLayoutParams(cellQty.getLayoutParams());
			col12.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			subTotalRow.addView(col12);


			TextView col13 = new TextView(getActivity());
			col13.setText(getString(R.string.SubTotal));
			// The label cell gets zero width and weight 2.2 so it spans the middle columns; the
			// same params object is reused for the promo and grand-total labels.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					0,
					TableRow.LayoutParams.WRAP_CONTENT,
					(float) 2.2);
			col13.setLayoutParams(params);
			col13.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			subTotalRow.addView(col13);

			// Combined subtotal: a departure total of 25.00 plus an arrival total of 10.00 gives
			// 35.00.
			Double total = TotalARPrice + TotalDePrice;
			TextView col14 = new TextView(getActivity());
			col14.setText("$ "+df.format(total));
			col14.setLayoutParams(cellAmount.getLayoutParams());
			col14.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			subTotalRow.addView(col14);

			tableLayoutSubTotal.addView(subTotalRow);


			//Add promo code discount row
			TableRow ccRow = new TableRow(getActivity());
			ccRow.setLayoutParams(tableRow.getLayoutParams());
			TextView col21 = new TextView(getActivity());
			col21.setText("");
			col21.setLayoutParams(cellQty.getLayoutParams());
			col21.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			col21.setPadding(100, 0, 10, 0);
			ccRow.addView(col21);

			TextView col22 = new TextView(getActivity());
			col22.setText(getString(R.string.PromoCodeDiscount));
			col22.setLayoutParams(params);
			col22.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			ccRow.addView(col22);

			TextView col23 = new TextView(getActivity());
			col23.setText("$ "+df.format(discountPrice));
			col23.setLayoutParams(cellAmount.getLayoutParams());
			col23.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			ccRow.addView(col23);
			tableLayoutSubTotal.addView(ccRow);


			//Add Grand total row
			TableRow grandTotalRow = new TableRow(getActivity());
			grandTotalRow.setLayoutParams(tableRow.getLayoutParams());
			TextView col31 = new TextView(getActivity());
			col31.setText("");
			col31.setLayoutParams(cellQty.getLayoutParams());
			col31.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			col31.setPadding(10, 0, 10, 0);
			grandTotalRow.addView(col31);

			TextView col32 = new TextView(getActivity());
			col32.setText(getString(R.string.GrandTotal));
			col32.setLayoutParams(params);
			col32.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			grandTotalRow.addView(col32);

			TextView col33 = new TextView(getActivity());
			// Grand total subtracts the discount from the combined subtotal: 35.00 minus 5.00
			// shows "$ 30.00".
			col33.setText("$ "+df.format(total-discountPrice));
			col33.setLayoutParams(cellAmount.getLayoutParams());
			col33.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			grandTotalRow.addView(col33);
			tableLayoutSubTotal.addView(grandTotalRow);



			View v = new View(getActivity());
			v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 3));
			v.setBackgroundColor(getResources().getColor(R.color.main_color));
			tableLayoutSubTotal.addView(v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reformats MM/dd/yyyy to dd MMM yyyy; on any failure it returns the input unchanged.
	 */
	private String timeConverter(String time){
		String output = time;
		try{
			SimpleDateFormat sourceForm = new SimpleDateFormat("MM/dd/yyyy");
			Date date = sourceForm.parse(time);

			SimpleDateFormat formatNeeded = new SimpleDateFormat("dd MMM yyyy");

			output = formatNeeded.format(date);
		}catch (Exception e) {
			e.printStackTrace();
			return output;
		}


		return output;
	}


	/**
	 * Uses the LOCAL preference, defaulting to en: zh selects a year-month-day pattern with
	 * escaped characters, anything else dd MMM yyyy, both from yyyy-MM-dd input. If the helper
	 * throws, the original string is returned.
	 */
	private String timeConverterOrderDate(String datetime){
		String convertedTime = datetime;
		try {
			SharedPreferences prefs = Prefs.getPrefs();
			String selectedLocale = prefs.getString("LOCAL", "en");
			if (selectedLocale.equals("zh")) {
				convertedTime = Helpers.phyoFormateDateFromstring("yyyy-MM-dd", "yyyy\u5e74M\u6708d\u65e5", datetime);
			} else {
				convertedTime = Helpers.phyoFormateDateFromstring("yyyy-MM-dd", "dd MMM yyyy", datetime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertedTime ;
	}


	/**
	 * Callback handler bound to the fragment's activity; its route callback reads the fragment's
	 * terminal field and uses its fragment manager.
	 */
	private class WSListenerimpl extends WSListener {

		public WSListenerimpl(Context context) {
			super(context);

		}

		@Override
		public void onCollectionPointReceived(String response){
			// The parent handles the response first; the body then only parses the results object,
			// printing and dropping any JSON error.
			super.onCollectionPointReceived(response);
			try {
				JSONObject resObj = new JSONObject(response);
				JSONObject itemsRes = resObj.getJSONObject("results");

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		@Override
		public void onRouteDestinationsReceived(String response) {
			// These stay null unless a matching entry is found, and the map opens only when
			// nodename is set.
			String nodename = null;
			String x = null;
			String y = null;
			super.onRouteDestinationsReceived(response);
			try {
				JSONArray jArray = new JSONArray(response);

				// the last matching entry wins
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObj = jArray.getJSONObject(i);

					if (jsonObj.has("name")) {

						// A match needs name equal to the shop string and a mapname containing the
						// trimmed departure terminal; mapname, x and y are all taken from that
						// same entry.
						if(jsonObj.getString("name").equals("iShopChangi") && jsonObj.getString("mapname").contains(terminal.trim())){
							nodename = jsonObj.getString("mapname");
							x = jsonObj.getString("x");
							y = jsonObj.getString("y");
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Without a match nothing further happens.
			if(nodename != null){
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("mapname",nodename);

				// Logs an event tagged with the map name.
				FlurryHelper.sendFlurryEvent("iShopChangi Collection map click", params);


				// Records the selected shop and a fromService marker in the default preferences;
				// commit writes them synchronously before the map opens.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("selShopName", "iShopChangi");
				editor.putString("fromService","belt");
				editor.commit();
				// The map target is handed over through HomeFragment's static fields, while the
				// new fragment gets only an empty Bundle.
				HomeFragment.sShopX =x;
				HomeFragment.sShopY=  y;
				HomeFragment.sShopName = "iShopChangi";
				HomeFragment.sShopName_zh = "iShopChangi";
				HomeFragment.sShopMapName = nodename;
				FragmentManager fm = getFragmentManager();

				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.ishopMap, LanleTorFragment.newBundleInstance(new Bundle()));
				// Added to the back stack, so Back returns to this order view.
				ft.addToBackStack(null);
				ft.commit();
			}

		}

	}

	/**
	 * Click handler for the map button.
	 */
	private class GotoMap implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			impl = new WSListenerimpl(getActivity());
			FileReadWriteHelper.getInstance();

			// The cached route file is used when present; a null or empty read falls back to the
			// web service, whose response reaches the same onRouteDestinationsReceived.
			String strJsonRouteNDCacheData = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
			if (strJsonRouteNDCacheData == null || strJsonRouteNDCacheData.equals("")) {
				WSHelper wsHelper = new WSHelper("GetRoutdestionationForFlight");
				wsHelper.getRouteDestinations(impl, true);

			} else {
				impl.onRouteDestinationsReceived(strJsonRouteNDCacheData);
			}

		}
	}
}
