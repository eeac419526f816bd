/*
 * Shows an array of code-share flight numbers as plain text rows, each drawn in the Lato Regular
 * font that the constructor loads once from assets and every row reuses.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevo.R;

public class CodeShareFlightAdapter extends BaseAdapter {
	Context activity;
	LayoutInflater inflater;
	private Typeface typeface;
	private String codeShare[];
	public CodeShareFlightAdapter(Context act, String[] nameList) {
		this.activity = act;
		this.codeShare = nameList;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(this.activity.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return codeShare.length;
	}

	@Override
	public Object getItem(int position) {
		return codeShare [position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call with no parent, so convertView is not reused.
		View vi=inflater.inflate(R.layout.cell_code_share_flight_no, null);
		TextView name = (TextView) vi.findViewById(R.id.code_share_flight_no); // title
		String nameFlights = codeShare[position];
		name.setTypeface(typeface);
		name.setText(nameFlights);
		return vi;
	}

}
