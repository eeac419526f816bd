/*
 * Keeps the unfiltered strings in menuItems and the displayed subset in myFilteredItems. getCount,
 * getItem and getView are overridden so they read only the subset. ItemFilter matches each source
 * string against the query as a case-insensitive substring, and publishResults replaces the subset
 * and redraws. Rows reuse recycled cells through ViewHolder.
 */
package com.evveria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;

/**
 * Purpose: Date Search result as a suggesting list for auto complete adapter
 */
public class DateSearchAdapter extends ArrayAdapter<String> implements
        Filterable {

    /**
     * Starts as a separate copy of every item. After an empty-query filter it becomes the
     * menuItems list object itself.
     */
    private ArrayList<String> myFilteredItems;
    private ArrayList<String> menuItems;
    private ItemFilter mFilter;

    private Context context;

    public DateSearchAdapter(Context _context, int textViewResourceId,
                             ArrayList<String> _menuItems) {
        super(_context, textViewResourceId, _menuItems);

        this.context = _context;
        // Kept by reference, and every filter pass reads it as the source.
        this.menuItems = _menuItems;
        myFilteredItems = new ArrayList<String>();
        myFilteredItems.addAll(_menuItems);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused for the adapter's lifetime.
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A cell is inflated only when no recycled view is passed in. The holder caches the
        // TextView lookup, so reused cells skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_mytrip_suggestion, null);

            holder = new ViewHolder();
            holder.txtFlight = (TextView) view.findViewById(R.id.txtFlight);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A position outside the current subset is logged, and the cell is returned showing
        // whatever text it held before.
        try {
            String flight = myFilteredItems.get(position);
            new LocalizationHelper(context);
            holder.txtFlight.setText(flight + "");

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return view;
    }

    public ArrayList<String> getMenuItems() {
        return this.myFilteredItems;
    }

    @Override
    public int getCount() {
        return myFilteredItems.size();
    }

    @Override
    public String getItem(int position) {
        return myFilteredItems.get(position);
    }

    static class ViewHolder {
        TextView txtFlight;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lower-cased once here, and each item is lower-cased again inside the
            // loop.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<String> filteredItems = new ArrayList<String>();
                new LocalizationHelper(context);
                int count = menuItems.size();
                for (int i = 0; i < count; i++) {

                    String input = menuItems.get(i);
                    Log.d("filter result", input);

                    // For example, with items "SQ 123", "sq 456" and "BA 9", the query "SQ"
                    // becomes "sq" and keeps the first two.
                    if (input
                            .toLowerCase()
                            .contains(constraint.toString().toLowerCase())) {
                        Log.d("filter result match", constraint.toString()
                                + "hiiiii " + input);
                        filteredItems.add(menuItems.get(i));
                    }
                }

                result.values = filteredItems;
                result.count = filteredItems.size();
            } else {
                synchronized (this) {
                    Log.e("filter result",
                            "Else -> MenuItems count -> " + menuItems.size());
                    // The source list itself is published, not a copy, so later changes to
                    // menuItems also change the displayed subset.
                    result.values = menuItems;
                    result.count = menuItems.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The unchecked cast holds because both branches above store an ArrayList<String>.
            myFilteredItems = (ArrayList<String>) results.values;
            Log.d("filter result", "Value -> " + results.values);
            notifyDataSetChanged();
        }
    }

}
