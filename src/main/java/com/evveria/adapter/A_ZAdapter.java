/*
 * Adapts a list of country maps for a list view, with A–Z section indexing and text filtering.
 * menuItems keeps the list given to the constructor, while myFilteredItems holds the rows
 * currently shown and backs getCount, getItem, getView and section lookup. ItemFilter matches the
 * query as a substring of each item's localized name. publishResults then swaps myFilteredItems
 * and notifies the view to redraw.
 */
package com.evveria.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class A_ZAdapter extends
		ArrayAdapter<HashMap<String, String>> implements SectionIndexer, Filterable{

	/**
	 * Same list object passed to the constructor and to the superclass; filtering reads it but
	 * never changes it.
	 */
	private ArrayList<HashMap<String, String>> menuItems;
	private ArrayList<HashMap<String, String>> myFilteredItems;
	private ItemFilter mFilter;
	/**
	 * Section index 0 stands for 'A' here, but getPositionForSection tests it against the digits
	 * 0–9 instead.
	 */
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context;
	

	public A_ZAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, String>> countries) {
		super(context, textViewResourceId, countries);
		this.context = context;
		menuItems = countries;
		myFilteredItems = new ArrayList<HashMap<String,String>>();
		myFilteredItems.addAll(countries);
	}
	
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemFilter();
		}
		return mFilter;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the requested section backwards and returns the first row whose "name" starts
		// with that section's letter. For section 2 ('C') with no C names it tries 'B', then index
		// 0 with digits, and returns 0 if nothing matches.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(myFilteredItems.get(j).get("name")
										.toString().charAt(0)),
								String.valueOf(k))) {
							return j;
						}
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(myFilteredItems.get(j).get("name")
									.toString().charAt(0)),
							String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	@Override
	public int getCount() {
		return myFilteredItems.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return myFilteredItems.get(position);
	}

	static class ViewHolder {
		TextView tv;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// A recycled row already carries its holder in the tag, so inflation and the typeface
		// lookup happen only for new rows.
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.fragment_nationality, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.lblCountry);
			holder.tv.setTypeface(Typeface.createFromAsset(context.getAssets(), LatoFont.getLatoRegular()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 try {
				HashMap<String, String> country = myFilteredItems.get(position);
				// Unlike section lookup, the displayed text uses the localized name key, trimmed.
				LocalizationHelper localizationHelper = new LocalizationHelper(context);
				holder.tv.setText(country.get(localizationHelper.getKeyLocalized("name")).toString()
						.trim());
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		return convertView;
	}
	
	/**
	 * Returns the currently filtered rows, not the full list.
	 */
	public ArrayList<HashMap<String, String>> getMenuItems() {
		 return myFilteredItems;
	}
	
	
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint){

			// The query is lowercased; an empty query falls through to the else branch and
			// restores the full list.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final ArrayList<HashMap<String, String>> items = menuItems;
			if (filterString != null && filterString.toString().length() > 0) {
				final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>();
				String filterableString;
				LocalizationHelper localizationHelper = new LocalizationHelper(context);
				int count = menuItems.size();
				for (int i = 0; i < count; i++) {
					filterableString = items.get(i).get(localizationHelper.getKeyLocalized("name"));
					Log.d("filter result", filterableString);
					// Both sides are lowercased, so "ger" matches "Germany".
					if (filterableString.toLowerCase().contains(
							filterString.toString())) {
						Log.d("filter result match",filterString.toString()+"hiiiii "+filterableString);
						nlist.add(menuItems.get(i));
					}
				}
				results.values = nlist;
				results.count = nlist.size();

			} else {
				synchronized (this) {
					Log.e("filter result","Else -> MenuItems count -> "+String.valueOf(menuItems.size()) );
					// The full list is handed over by reference, so after clearing the query
					// myFilteredItems and menuItems are the same object.
					results.values = menuItems;
					results.count = menuItems.size();
				}

			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			 // The result list is taken as is, without a copy.
			 myFilteredItems = (ArrayList<HashMap<String, String>>) results.values;
			 Log.d("filter result","Value -> "+results.values);
             notifyDataSetChanged();
		}

	}

	
	}
