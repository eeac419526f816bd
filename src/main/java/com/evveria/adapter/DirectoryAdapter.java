/*
 * Renders directory rows from maps with "name" and "icon" keys, showing the name as the title and
 * choosing a terminal icon from the category. Rows come from the menuItems list, which starts
 * empty, so getCount follows its size.
 */
package com.evveria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DirectoryAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater = null;

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled view is reused, and inflation happens only when none is passed in. The
		// inflater is taken from the parent's context the first time it is needed.
		if (vi == null) {
			if (inflater == null)
				inflater = LayoutInflater.from(parent.getContext());
			vi = inflater.inflate(R.layout.cell_directory, null);
		}

		// These ids come from com.mapzen.lost.R, so cell_directory must contain views carrying
		// those library ids.
		ImageView icon = (ImageView) vi.findViewById(com.mapzen.lost.R.id.icon);
		TextView title = (TextView) vi.findViewById(com.mapzen.lost.R.id.title);

		HashMap<String, Object> item = menuItems.get(position);

		title.setText(item.get("name").toString());

		// Matches are exact and case-sensitive. Any other value, for example "Dine", falls back to
		// the shop icon.
		if (item.get("icon").toString().equals("shop")) {
			icon.setImageResource(R.drawable.i_terminal_shop);
		} else if (item.get("icon").toString().equals("dine")) {
			icon.setImageResource(R.drawable.i_terminal_dine);
		} else if (item.get("icon").toString().equals("services")) {
			icon.setImageResource(R.drawable.i_terminal_airportservices);
		} else if (item.get("icon").toString().equals("amenities")) {
			icon.setImageResource(R.drawable.i_terminal_amenities);
		} else if (item.get("icon").toString().equals("attractions")) {
			icon.setImageResource(R.drawable.i_terminal_attractions);
		} else {
			icon.setImageResource(R.drawable.i_terminal_shop);
		}

		return vi;
	}

}
