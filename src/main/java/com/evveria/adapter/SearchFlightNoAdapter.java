/*
 * Adapts a list of HashMap rows to an Android ListView. Each row's value under keyword is what
 * gets displayed and searched. Two fields start out pointing at the caller's list. menuItems is
 * replaced by every filter result, while menuItemsFilter stays the complete set that each search
 * scans. type decides whether getFilter returns a plain substring filter or one that normalises
 * flight numbers first. Section methods map a "#"-plus-alphabet index onto row positions for fast
 * scrolling.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFlightNoAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    private FragmentActivity activity;

    /**
     * Rows on screen; getCount, getView, getList and the section lookup all read this, and
     * publishResults replaces it.
     */
    private ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Complete row set that every filter scans; no code here assigns it again after construction.
     */
    private ArrayList<HashMap<String, Object>> menuItemsFilter;

    private LayoutInflater inflater = null;
    private String keyword;
    private LocalizationHelper local;
    /**
     * '#' then the 26 letters, 27 sections in all, numbered by position in this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * When this is 1, FilterFlightNumber is used; otherwise filter_here is used.
     */
    int type = 0;

    public SearchFlightNoAdapter(FragmentActivity fragmentActivity, ArrayList<HashMap<String, Object>> list,
                                 String key, int listType) {
        activity = fragmentActivity;
        type = listType;
        menuItems = list;
        // Both names refer to the caller's list object rather than a copy, so the caller's later
        // changes to it show up here.
        menuItemsFilter = list;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        keyword = key;
        local = new LocalizationHelper(fragmentActivity.getApplicationContext());
    }

    public int getCount() {
        return menuItems.size();
    }

    public ArrayList<HashMap<String, Object>> getList() {
        return menuItems;
    }

    /**
     * Hands back the position itself, not the row map; callers reach the row through getList().
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.cell_searchno, null);
        }
        HashMap<String, Object> map = menuItems.get(position);
        TextView txtTitle = (TextView) vi.findViewById(R.id.lblName);
        String keyLocalized = local.getKeyLocalized(keyword);
        // The localized key wins when the row holds it; otherwise the raw keyword is read. Every
        // row must hold at least one of the two, or toString on the null value throws.
        if (map.containsKey(keyLocalized)) {
            txtTitle.setText(map.get(keyLocalized)
                    .toString());
        } else {
            txtTitle.setText(map.get(keyword).toString());
        }
        return vi;
    }

    /**
     * Scans from the requested section downward. It returns the first row, in list order, that
     * StringMatcher.match pairs with the current label, so a missing letter falls back to earlier
     * ones. The result is 0 when nothing matches or the list is empty.
     */
    public int getPositionForSection(int section) {

        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {

                // section 0 ("#") matches entries starting with a digit
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher
                                .match(
                                        String.valueOf(menuItems.get( j )
                                                .get(keyword).toString().charAt(0)),
                                        String.valueOf(k)))
                            return j;
                    }

                } else {

                    // Upper-casing both sides makes the letter sections ignore the case of a row's
                    // first character.
                    if (StringMatcher
                            .match(
                                    String.valueOf(
                                            ( String.valueOf(menuItems.get( j )
                                                    .get(keyword).toString()
                                                    .charAt(0)) ).toUpperCase() ),

                                    String
                                            .valueOf(
                                                    mSections.charAt( i ) ).toUpperCase()
                            )
                            )
                        return j;
                }
            }
        }
        return 0;
    }

    /**
     * Fixed at 0, so every row is reported as being in the '#' section.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt( i ));
        return sections;
    }

    @Override
    public Filter getFilter() {
        // A fresh filter object is built each time this is called.
        if (type == 1) { //flightNo
            return new FilterFlightNumber();
        } else {
            return new filter_here();
        }
    }

    /**
     * Lower-cases the query and each row's keyword value, then keeps rows containing the query.
     * Android runs performFiltering off the UI thread and delivers publishResults on it.
     */
    public class filter_here extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // With no query text, the full list comes back unchanged.
            if (constraint.length() == 0) {
                result.values = menuItemsFilter;
                result.count = menuItemsFilter.size();
            } else {
                ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
                String str = constraint.toString().toLowerCase();

                for (int i = 0; i < menuItemsFilter.size(); i++) {
                    String data = menuItemsFilter.get( i ).get( keyword ).toString()
                            .toLowerCase();
                    if (data.contains( str )) {
                        filterList.add( menuItemsFilter.get( i ) );
                    }
                }
                result.values = filterList;
                result.count = filterList.size();
            }
            return result;
        }

        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Shows the result; menuItemsFilter is untouched, so the full data stays available for
            // the next query.
            menuItems = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Normalises a flight-number query, stripping punctuation, spaces and zeros that pad digits
     * after letters, before a case-insensitive substring match; "BA 007" becomes "ba7".
     */
    public class FilterFlightNumber extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (constraint.length() == 0) {
                //no constraint given, just return all the data. (no search)
                filterResults.count = menuItemsFilter.size();
                filterResults.values = menuItemsFilter;
            } else {//do the search
                ArrayList<HashMap<String, Object>> resultsData = new ArrayList<HashMap<String, Object>>();

                //now trim all the whitespaces and non-alphanumeric characters from the constraint
                String query = constraint.toString().replace( " ", "" ).replaceAll( "[^A-Za-z0-9]", "" );
                // Once a zero follows a nonzero digit, later zeros stay. In "SQ100" the zero at 3
                // sets this, the zero at 4 is not counted, and the query is left as "SQ100".
                boolean isSubsequentNonZeroDigit = false;
                int indexOfZero = -1;
                int duplicateZero = 0;
                // For "BA007", the zero at 2 follows 'A' and the zero at 3 follows a zero, so
                // indexOfZero=2 and duplicateZero=2.
                for (int i = 0; i < query.length(); i++) {
                    final char ch = query.charAt( i );
                    // Remove the leading zeroes
                    if (i > 0) {
                        final char previousCh = query.charAt( i - 1 );
                        //a zero following a non-digit or another zero counts as a leading zero
                        if (ch == '0' && (!Character.isDigit( previousCh ) || previousCh == '0')) {
                            if (!isSubsequentNonZeroDigit) {
                                if (indexOfZero == -1) {
                                    indexOfZero = i; //record the index of the leading zeroes
                                }
                                duplicateZero++; // add 1 to count the duplicate zeroes
                            }
                        } else {
                            if (ch == '0' && Character.isDigit( previousCh )) {
                                isSubsequentNonZeroDigit = true;
                            }
                        }
                    }
                }
                // Every pass moves indexOfZero to the next counted zero, removes it and closes the
                // gap, so duplicateZero passes drop the counted zeros in turn.
                if (indexOfZero != -1) {
                    //picking up those leading zeroes and remove them
                    for (int i = 0; i < duplicateZero; i++) {
                        // Steps over characters that are not zero and over zeros after a nonzero
                        // digit. For "BA007" each pass stops at index 2, giving "BA07" and then
                        // "BA7".
                        while (query.charAt( indexOfZero ) != '0' || (Character.isDigit( query.charAt( indexOfZero - 1 ) ) && query.charAt( indexOfZero - 1 ) != '0')) {
                            indexOfZero++;
                        }
                        query = query.substring( 0, indexOfZero ) + query.substring( indexOfZero + 1 );
                    }
                }
                // Every non-empty search logs its normalised query at error level.
                Log.e( "Search", "Search Query: " + query );
                String filterPattern = query.toLowerCase();

                for (int i = 0; i < menuItemsFilter.size(); i++) {
                    String data = menuItemsFilter.get( i ).get( keyword ).toString()
                            .toLowerCase();
                    if (data.contains( filterPattern )) {
                        resultsData.add( menuItemsFilter.get( i ) );
                    }
                }

                filterResults.count = resultsData.size();
                filterResults.values = resultsData;
            }
            return filterResults;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the rows on screen with the matches and asks the list to redraw.
            menuItems = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }
}
