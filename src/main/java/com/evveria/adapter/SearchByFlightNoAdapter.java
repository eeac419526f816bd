/*
 * Shows search results in an Android list, where each row is a HashMap whose value under the key
 * given as keyword is both shown and searched. The constructor stores the caller's list in two
 * fields. menuItems holds the rows on screen and menuItemsFilter keeps the full source. getFilter
 * returns one of two Filter subclasses, chosen by type. Each builds a new list from
 * menuItemsFilter, and its publishResults puts that list into menuItems and refreshes the view, so
 * every search starts from the full data. getSections and getPositionForSection support
 * fast-scroll jumps over a "#" plus A to Z index.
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

public class SearchByFlightNoAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    private FragmentActivity activity;

    private ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Full source list, never reassigned after the constructor; both filters search it and return
     * it as-is for an empty query.
     */
    private ArrayList<HashMap<String, Object>> menuItemsFilter;

    private LayoutInflater inflater = null;
    private String keyword;
    private LocalizationHelper local;
    /**
     * 27 index labels: '#' for rows starting with a digit, then A to Z; a label's position here is
     * its section number.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * A value of 1 makes getFilter return FilterFlightNumber; any other value gives filter_here.
     */
    int type = 0;

    public SearchByFlightNoAdapter(FragmentActivity fragmentActivity, ArrayList<HashMap<String, Object>> list,
                                   String key, int listType) {
        activity = fragmentActivity;
        type = listType;
        menuItems = list;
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
     * Returns the position boxed as an Integer, not the row map; the row itself is
     * getList().get(position).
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
        // The value under the localized form of keyword is tried first; if anything here throws,
        // such as the NullPointerException from calling toString on a missing key's null, the raw
        // keyword is used instead.
        try {
            txtTitle.setText(map.get(local.getKeyLocalized(keyword))
                    .toString());
        }catch (Exception e){
            txtTitle.setText(map.get(keyword).toString());
        }

        return vi;
    }

    /**
     * Returns the first row, in list order, that StringMatcher.match pairs with the section's
     * label. If section i has no such row, section i-1 is tried, and so on down to '#', so a
     * request for 3 ('C') tries 'C', 'B', 'A' and then '#'. With no match anywhere, or an empty
     * list, it returns 0.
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

                    // Both characters are upper-cased before the match, so a row starting with 'a'
                    // is tested exactly like one starting with 'A'.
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
     * Always 0, so every position reports the '#' section.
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
        if (type == 1) { //flightNo
            return new FilterFlightNumber();
        } else {
            return new SearchByFlightNoAdapter.filter_here();
        }
    }

    /**
     * Case-insensitive substring search on the keyword value; "ab" matches both "Cab" and "ABC".
     * Android runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    public class filter_here extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // An empty query brings back the whole source list, undoing any earlier narrowing.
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
            // Only the displayed reference changes; menuItemsFilter still holds every row, so the
            // next search is not limited to these results.
            menuItems = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Flight-number search: keeps only letters and digits, drops zeros that pad the number after
     * letters, then does a case-insensitive substring match, so "SQ 0012" becomes "SQ12".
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
                // Set at the first zero that follows a nonzero digit, like the 0 in "10"; after
                // that no zero is counted.
                boolean isSubsequentNonZeroDigit = false;
                int indexOfZero = -1;
                int duplicateZero = 0;
                // For "SQ0012" the zero at 2 follows 'Q' and the zero at 3 follows a zero, giving
                // indexOfZero=2 and duplicateZero=2. Index 0 is never examined because it has no
                // previous character.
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
                // Each pass moves indexOfZero to the next counted zero, deletes it and shifts the
                // rest left, so duplicateZero passes remove the counted zeros one at a time.
                if (indexOfZero != -1) {
                    //picking up those leading zeroes and remove them
                    for (int i = 0; i < duplicateZero; i++) {
                        // Skips non-zero characters and zeros that follow a nonzero digit, which
                        // are kept. For "SQ0012" both passes stop at index 2, giving "SQ012" and
                        // then "SQ12".
                        while (query.charAt( indexOfZero ) != '0' || (Character.isDigit( query.charAt( indexOfZero - 1 ) ) && query.charAt( indexOfZero - 1 ) != '0')) {
                            indexOfZero++;
                        }
                        query = query.substring( 0, indexOfZero ) + query.substring( indexOfZero + 1 );
                    }
                }
                // Writes the normalised query to the log at error level on each non-empty search.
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
            menuItems = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }
}
