/*
 * Shows a list of airport service names, each with an icon for "Terminal 1" to "Terminal 4"
 * matched ignoring case. Other names get no icon set by this code. A new row is inflated on every
 * getView call.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;

public class AriportServiceAdapter extends BaseAdapter {

	ArrayList<String> list;
	LayoutInflater inflater;
	FragmentActivity activity;

	public AriportServiceAdapter(FragmentActivity activity, ArrayList<String> _list) {
		list = _list;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no row is reused and each call inflates a fresh one.
		View row = inflater.inflate(R.layout.cell_airportservices, null);
		ImageView ivLogo = (ImageView) row.findViewById(R.id.serviceImg);
		TextView txtName = (TextView) row.findViewById(R.id.txtService);
		String item = list.get(position);
		// Matching ignores case, so "terminal 2" also gets the T2 icon.
		if(item.equalsIgnoreCase("Terminal 1"))
			ivLogo.setImageResource(R.drawable.i_t1_small);
		else if(item.equalsIgnoreCase("Terminal 2"))
			ivLogo.setImageResource(R.drawable.i_t2_small);
		else if(item.equalsIgnoreCase("Terminal 3"))
			ivLogo.setImageResource(R.drawable.i_t3_small);
		else if(item.equalsIgnoreCase("Terminal 4"))
			ivLogo.setImageResource(R.drawable.i_t4_small);
		txtName.setText(list.get(position));		
		return row;
	}
}
