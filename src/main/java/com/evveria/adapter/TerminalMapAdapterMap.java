/*
 * Adapts a string array of level names into a list of buttons, one per entry, and highlights the
 * entry that matches the selected level. The constructor always sets _layout to 1, so getCount,
 * getItem and getView all read from strItem. Each bind resets the button's colours before applying
 * the highlight, so recycled rows do not keep an old selection.
 */
package com.evveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.model.NavDrawerItem;

import java.util.ArrayList;

public class TerminalMapAdapterMap extends BaseAdapter {
	private Context context;
	private String[] strItem;
	private int _layout;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private boolean count;
	private String selLevel;

	public TerminalMapAdapterMap(Context context, String[] strItem,
			boolean count, String selLevel) {
		this.context = context;
		this.strItem = new String[strItem.length];
		this.strItem = strItem;
		this.count = count;
		// Layout mode 1 is the string-array mode that getCount, getItem and getView branch on.
		this._layout = 1;
		this.selLevel = selLevel;
	}

	@Override
	public int getCount() {
		if (_layout == 1) {
			return strItem.length;
		} else
			return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (_layout == 1)
			return strItem[position];
		else
			return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every styling step below must overwrite what an
		// earlier position left behind.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (_layout == 0)
				convertView = mInflater
						.inflate(R.layout.cell_list_terminal, null);
			else
				convertView = mInflater.inflate(R.layout.cell_terminal, parent,
						false);

		}

		if (_layout == 1) { // Level
			Button level_name;
			level_name = (Button) convertView.findViewById(R.id.title);
			// Clearing the transformation method stops the Button from showing its label in all
			// caps, so labels keep their own case.
			level_name.setTransformationMethod(null);

			// Any entry containing "L3" gets a two-line label: "L3a" contains "a" and shows "L3"
			// over "(Transit)", while "L3" shows "L3" over "(Public)". The check is for a
			// lowercase "a" anywhere in the entry.
			if (strItem[position].contains("L3")) {
				if (strItem[position].contains("a")) {
					level_name.setText(String.format("%s\n%s", "L3",
							"(Transit)"));
				} else {
					level_name.setText(String.format("%s\n%s", "L3",
							"(Public)"));
				}
			} else {
				level_name.setText(strItem[position]);
			}

			// The normal grey-on-white style is set on every bind, so a recycled row that was
			// highlighted goes back to normal.
			level_name.setTextColor(convertView.getResources().getColor(R.color.grey));
			level_name.setBackgroundColor(convertView.getResources().getColor(R.color.white));
			
			// A null or empty selection falls back to "L2". The field itself is overwritten, so
			// later binds reuse the default.
			if(selLevel==null || selLevel.isEmpty())
			{
				selLevel = "L2";
			}
			
			// The match ignores case: a selLevel of "l3a" highlights the entry "L3a" by swapping
			// to white-on-grey.
			if(strItem[position].equalsIgnoreCase(selLevel))
			{
				level_name.setBackgroundColor(convertView.getResources().getColor(R.color.grey));
				level_name.setTextColor(convertView.getResources().getColor(R.color.white));
			}
		

		} else {
			ImageView imgIcon = (ImageView) convertView
					.findViewById(R.id.icon);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.title);

			ImageView counter = (ImageView) convertView
					.findViewById(R.id.counter);

			imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
			txtTitle.setText(navDrawerItems.get(position).getTitle());

			// displaying count
			// check whether it set visible or not
			if (count) {
				counter.setVisibility(View.VISIBLE);
			} else {
				// hide the counter view
				counter.setVisibility(View.INVISIBLE);
				imgIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
