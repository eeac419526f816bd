/*
 * Feeds an auto-complete field with map entries and filters them by the "shopname" key. Two lists
 * work together here: menuItemsFilter is the full source, and menuItems is the subset currently
 * shown, which getCount, getItem and getView all read. filter_here builds a new subset from
 * menuItemsFilter on a background pass, and publishResults swaps it into menuItems and redraws.
 * getView chooses the icon and the labels from the entry's "type" value.
 */
package com.evveria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomAutoCompleteAdapter extends ArrayAdapter<HashMap<String, Object>> {
    /**
     * The list currently shown. publishResults replaces it.
     */
    private List<HashMap<String, Object>> menuItems;
    /**
     * The full list that every filter pass starts from.
     */
    private List<HashMap<String, Object>> menuItemsFilter;
    private LayoutInflater inflater = null;

    public CustomAutoCompleteAdapter(Context context, int layout, List<HashMap<String, Object>> items) {
        // This constructor leaves both lists and the inflater null, so getCount reports 0.
        super(context, layout, items);
    }

    public CustomAutoCompleteAdapter(Context context, int resource,
                                     ArrayList<HashMap<String, Object>> menuItemList) {
        super(context, resource, menuItemList);
        menuItems = menuItemList;
        // Both fields point to the same list object until the first published filter result
        // replaces menuItems.
        menuItemsFilter = menuItemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (menuItems == null) {
            return 0;
        }
        Log.d("Item size for list", "getCount() returned: " + menuItems.size());
        return menuItems.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        // Reads the filtered menuItems that getCount and getView use.
        if (menuItems == null) {
            return super.getItem(position);
        }
        return menuItems.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A new cell is inflated on every call, and convertView is ignored.
        v = inflater.inflate(R.layout.cell_map_searchshop, null);
        HashMap<String, Object> item = menuItems.get(position);
        TextView lblShopName;
        TextView lblServiceName;
        String servicename = item.get("shopname").toString();

        lblServiceName = (TextView) v.findViewById(R.id.lblServiceName);
        ImageView imgTypeIcon = (ImageView) v.findViewById(R.id.imgTypeIcon);
        String name = item.get("shopname").toString();
        String type = item.get("type").toString();

        // "dine" and "shop" are matched case-sensitively and the remaining types
        // case-insensitively. dine, shop and any type not listed fall through to the
        // shop-name-and-description layout below.
        if (type.equals("dine")) {
            imgTypeIcon.setImageResource(R.drawable.search_dine);
        } else if (type.equals("shop")) {
            imgTypeIcon.setImageResource(R.drawable.search_shop);
        } else if (type.equalsIgnoreCase("attraction")) {
            imgTypeIcon.setImageResource(R.drawable.search_attraction);
            lblServiceName.setText(servicename);
            lblServiceName.setVisibility(View.VISIBLE);
            return v;
        } else if (type.equalsIgnoreCase("amenities")) {
            imgTypeIcon.setImageResource(R.drawable.search_info);
            lblServiceName.setText(servicename);
            lblServiceName.setVisibility(View.VISIBLE);
            return v;
        } else if (type.equalsIgnoreCase("services")) {
            imgTypeIcon.setImageResource(R.drawable.search_attraction);
            lblServiceName.setText(servicename);
            lblServiceName.setVisibility(View.VISIBLE);
            return v;
        }

        // Reached for dine, shop and any unrecognised type. For an unrecognised type the icon
        // keeps the layout's default.
        lblShopName = (TextView) v.findViewById(R.id.lblShopName);
        lblShopName.setText(name);
        lblShopName.setVisibility(View.VISIBLE);

        // The lblServiceName variable is reused here to hold the lblLocation view, which shows the
        // "desc" value.
        lblServiceName = (TextView) v.findViewById(R.id.lblLocation);
        lblServiceName.setText(item.get("desc").toString());
        lblServiceName.setVisibility(View.VISIBLE);


        return v;
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter instance.
        return new filter_here();
    }


    /**
     * Returns the current filtered list itself, not a copy.
     */
    public List<HashMap<String, Object>> getMenuItems() {
        return menuItems;
    }


    public class filter_here extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query brings back the full source list.
            if (charSequence == null || charSequence.length() == 0) {
                results.values = menuItemsFilter;
                results.count = menuItemsFilter.size();
            } else {
                List<HashMap<String, Object>> nMenuItemList = new ArrayList<>();
                // The match is a case-insensitive substring anywhere in the name. For example, the
                // query "Cof" becomes "cof" and keeps both "Coffee Bar" and "Tea & Coffee".
                String filterString = charSequence.toString().toLowerCase();
                for (int i = 0; i < menuItemsFilter.size(); i++) {
                    if (menuItemsFilter.get(i).get("shopname").toString().toLowerCase().contains(filterString)) {
                        nMenuItemList.add(menuItemsFilter.get(i));
                    }
                }
                results.values = nMenuItemList;
                results.count = nMenuItemList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // A result with null values leaves the displayed list as it is.
            if (results.values != null) {
                menuItems = (List<HashMap<String, Object>>) results.values;
                notifyDataSetChanged();
                Log.d("Filter", "publishResults() returned: " + results.values.toString());
            }
        }

    }
}
