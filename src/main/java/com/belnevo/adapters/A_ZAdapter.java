/*
 * Shows a list of string maps with one row per entry, each displaying a localized name, and
 * supports ListView fast scroll and text filtering. The constructor keeps the given list as
 * menuItems and copies its entries into myFilteredItems. ItemFilter searches menuItems on a worker
 * thread, and publishResults swaps the result into myFilteredItems on the UI thread. getCount,
 * getItem, getView and getPositionForSection all read myFilteredItems, so both the rows and the
 * section jumps follow the latest filter.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LatoFont;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Custom adapter supporting Fast Scroll of ListView.
 * Based on ArrayAdapter which takes a list and applies it to ListView.
 */

public class A_ZAdapter extends ArrayAdapter<HashMap<String, String>> implements SectionIndexer, Filterable {

    //Creates the string with available Section indexers in A-Z order
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * menuItems is the full list that filtering reads from; myFilteredItems is what the rows show
     * and what section lookup reads from.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    /**
     * Replaced as a whole by publishResults, so a reference obtained earlier from getMenuItems
     * keeps pointing at the old list; after an empty query it is the very same object as
     * menuItems.
     */
    private ArrayList<HashMap<String, String>> myFilteredItems;
    private Context context;

    public A_ZAdapter(Context context, int textViewResourceId,
                      ArrayList<HashMap<String, String>> objects) {
        // super receives the same list, so ArrayAdapter's own storage is menuItems, while the
        // overridden getCount, getItem and getView serve rows from myFilteredItems.
        super(context, textViewResourceId, objects);
        this.context = context;
        menuItems = objects;
        myFilteredItems = new ArrayList<>();
        myFilteredItems.addAll(objects);
    }

    /**
     * Created on the first getFilter call and reused for every later query.
     */
    private ItemFilter mFilter;

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returned when no section from the requested one down to 0 has a matching row.
        int position = 0;

        //Gets current section value in character
        for (int i = section; i >= 0; i--) {

            // Walks sections downward from the requested one. For example, section 3 ('D') with no
            // D names but some C names returns the first C row. Section 0 is tested against the
            // digits 0 to 9 rather than 'A', with StringMatcher.match deciding each comparison.
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {

                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(myFilteredItems.get(j).get("name").toString().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(myFilteredItems.get(j).get("name").toString().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Produces the 26 one-letter strings A to Z; an index into this array is the section
        // number passed to getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {
            // Inflates and sets up a row only when no recycled view is given; the holder stored in
            // the tag spares reused rows the findViewById and font loading.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_nationality, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.lblCountry);
            // The font is loaded from assets once for each newly inflated row.
            Typeface myFont = Typeface.createFromAsset(context.getAssets(), LatoFont.getLatoRegular());
            holder.tv.setTypeface(myFont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            HashMap<String, String> hmap = myFilteredItems.get(position);
            LocalizationHelper localizationHelper = new LocalizationHelper(context);

            // The text comes from the key that LocalizationHelper returns for "name", which can
            // differ from the plain "name" key that getPositionForSection checks.
            holder.tv.setText(hmap.get(localizationHelper.getKeyLocalized("name")).toString().trim());


        } catch (IndexOutOfBoundsException e) {
            // For an out-of-range position the stack trace is printed and the row keeps whatever
            // text it last had.
            e.printStackTrace();
        }


        return convertView;
    }

    public ArrayList<HashMap<String, String>> getMenuItems() {
        return myFilteredItems;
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

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lower-cased once here and each name is lower-cased below, so matching
            // ignores case.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString != null && filterString.toString().length() > 0) {


                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>();
                // Keeps each menuItems entry whose localized name contains the query, in the
                // original order; for example, "ind" keeps both "India" and "Indonesia".
                for (int i = 0, l = menuItems.size(); i < l; i++) {
                    LocalizationHelper localizationHelper = new LocalizationHelper(context);
                    String nameLocalised = localizationHelper.getKeyLocalized("name");
                    HashMap<String, String> stringValue = menuItems.get(i);
                    String nameString = stringValue.get(nameLocalised);
                    Timber.d("filter result", nameString);
                    if (nameString.toLowerCase().contains(filterString.toString()))
                    {
                        Timber.d("filter result match", filterString.toString() + "hiiiii " + nameString);
                        nlist.add(menuItems.get(i));
                    }

                }
                results.values = nlist;
                results.count = nlist.size();
            } else {
                // An empty query restores the full list by handing back menuItems itself, not a
                // copy.
                synchronized (this) {
                    Timber.e("filter result", "Else -> MenuItems count -> " + menuItems.size());
                    results.values = menuItems;
                    results.count = menuItems.size();
                }

            }
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the list is replaced before notifyDataSetChanged so the
            // redraw reads the new rows.
            myFilteredItems = (ArrayList) results.values;
            Timber.d("filter result", "Value -> " + results.values);
            notifyDataSetChanged();
        }

    }

}
