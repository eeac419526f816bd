/*
 * Lists scan-detail entries, each a map with "title" and "key" values, as rows showing the title
 * text and an icon chosen from the key. No holder is kept, so the views are looked up again every
 * time a reused row is bound.
 */
package com.evveria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDetailAdapter extends BaseAdapter{
	LayoutInflater inflater = null;
	ArrayList<HashMap<String, Object>> arrayList;
	FragmentActivity activity;
	LocalizationHelper locale;

	public ScanDetailAdapter(FragmentActivity dashboardActivity, Context context, ArrayList<HashMap<String, Object>> list, LocalizationHelper local) {
		activity=dashboardActivity;
		arrayList = list;
		inflater=LayoutInflater.from(context);
		locale=local;
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View cv, ViewGroup parent) {
		View rowView = cv;
		ImageView img;
		
		HashMap<String, Object> map=arrayList.get(pos);
		if(rowView==null){
			rowView=inflater.inflate(R.layout.cell_scandetail, null);
		} 
		
		LinearLayout layout=(LinearLayout) rowView.findViewById(R.id.layoutScanDetail);
		img=(ImageView) rowView.findViewById(R.id.imgImage);
		TextView value=(TextView)rowView.findViewById(R.id.txtText);
		value.setText(map.get("title").toString());
		
		// The exact keys are compared ignoring case, but the Programme, Voucher and Information
		// tests are case-sensitive substring checks made in that order. So a key such as "Partner
		// Programme Voucher" gets the programme icon.
		String key=map.get("key").toString();
		// A key that matches none of these branches leaves whatever image the row showed before,
		// or the layout's own image on a new row.
		if(key.equalsIgnoreCase("Free Singapore Tours")){
			img.setImageResource(R.drawable.i_departure_fst);
		}else if(key.equalsIgnoreCase("Experience Near Me")){
			img.setImageResource(R.drawable.i_departure_experience);
		}else if(key.equalsIgnoreCase("Things to do")){
			img.setImageResource(R.drawable.i_departure_thingstodo);
		}else if(key.equalsIgnoreCase("promotions")){
			img.setImageResource(R.drawable.i_departure_promo);
		}else if(key.equalsIgnoreCase("iShopChangi")){
			img.setImageResource(R.drawable.i_departure_ishop);
		}else if(key.contains("Programme")){
			img.setImageResource(R.drawable.i_ctp_white);
		}else if(key.contains("Voucher")){
			img.setImageResource(R.drawable.i_departure_voucher);
		}else if(key.contains("Information")){
			img.setColorFilter(Color.WHITE);
			img.setImageResource(R.drawable.i_flightnumber);
		}else if(key.equalsIgnoreCase("Transport Options")){
			img.setImageResource(R.drawable.i_departure_fst);
		}
		// Every icon is tinted white here, so the filter set in the Information branch is simply
		// applied again.
		img.setColorFilter(Color.WHITE);
		
		return rowView;
	}
	
	/**
	 * Same lookup as getItem but typed, so callers get the map without a cast.
	 */
	public HashMap<String, Object> getMap(int position) {
		return arrayList.get(position);
	}
}
