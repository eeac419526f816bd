/*
 * Supplies rows for a list of string-keyed maps, each showing the item's name, a terminal badge
 * picked from its mapName and a thumbnail loaded through ImageLoader. The list given to the
 * constructor is held twice: menuItems is what getCount and getView read, while menuItemsFilter
 * keeps the full set that every filter run searches. CustomFilter, obtained through
 * getFilter(String), builds a sub-list on a worker thread, and publishResults swaps it into
 * menuItems before notifying observers. The SectionIndexer side maps the labels '#' and A to Z to
 * the first row whose name starts with that letter, for fast scrolling.
 */
package com.evveria.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopByCategoryAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Rows currently shown; each filter result replaces this, so it can be a filtered sub-list
     * rather than the list passed in.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    private FragmentActivity ac;
    private int layout;
    /**
     * Unfiltered source list; every filter run starts from it, so a new constraint replaces rather
     * than narrows the previous result, and an empty constraint restores it.
     */
    private ArrayList<HashMap<String, String>> menuItemsFilter;
    /**
     * Section labels in index order: index 0 is '#', for names starting with a digit, and indexes
     * 1 to 26 are A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ImageLoader imgLoader;
    private String imgType;
    private LayoutInflater inflater = null;


    public ShopByCategoryAdapter(FragmentActivity ac,ArrayList<HashMap<String, String>> menuItems) {
        this.menuItems = menuItems;
        this.menuItemsFilter = menuItems;
        inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = ImageLoader.getInstance();
        this.ac = ac;
    }

    /**
     * Returns the rows now displayed, which after filtering is the filtered list, not the
     * original.
     */
    public ArrayList<HashMap<String, String>> getList() {
        return menuItems;
    }

    public int getCount() {
        return menuItems.size();
    }

    /**
     * Returns the position itself rather than the row map; read getList().get(position) for the
     * data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolderItems holder;
        // Only new rows are inflated and have their child views cached in a holder; recycled rows
        // reuse the holder stored in the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.cell_info, null);
            holder = new ViewHolderItems();
            holder.lblName = (TextView) vi.findViewById(R.id.lblName);
            holder.imgTerminal = (ImageView) vi.findViewById(R.id.imgTerminal);
            holder.imgThumbnail = (ImageView) vi.findViewById(R.id.imgThumbnail);
            holder.imgLocation = (ImageView) vi.findViewById(R.id.imgLocation);
            vi.setTag(holder);
        } else {
            holder = (ViewHolderItems) vi.getTag();
        }

        HashMap<String, String> data = menuItems.get(position);
        // Hidden on every row, including recycled ones.
        holder.imgLocation.setVisibility(View.GONE);
        //Setting properties
        holder.lblName.setText(data.get("name").toString());
        // Terminal codes are checked from T1 to T4 and the first one contained wins, so a mapName
        // such as "T2L1" gets the T2 badge; with no code the badge is cleared so a recycled row
        // doesn't keep an old one. Both name and mapName must be present in the map, as their
        // values are read with toString().
        if (data.get("mapName").toString().contains("T1")) {
            holder.imgTerminal.setImageResource(R.drawable.i_t1menu);
        } else if (data.get("mapName").toString().contains("T2")) {
            holder.imgTerminal.setImageResource(R.drawable.i_t2menu);
        } else if (data.get("mapName").toString().contains("T3")) {
            holder.imgTerminal.setImageResource(R.drawable.i_t3menu);
        } else if (data.get("mapName").toString().contains("T4")) {
            holder.imgTerminal.setImageResource(R.drawable.i_t4menu);
        } else {
            holder.imgTerminal.setImageDrawable(null);
        }
        // Clears the thumbnail before the asynchronous load so a recycled row doesn't show the
        // previous item's image while the new one loads.
        holder.imgThumbnail.setImageDrawable(null);

        //set the image to image view
        imgLoader.displayImage(data.get("img").toString(), holder.imgThumbnail);

        if (layout == 1) {
            ImageView imgIcon = (ImageView) vi.findViewById(R.id.imgIcon);
            imgIcon.setVisibility(View.VISIBLE);
            if (imgType.equalsIgnoreCase("service")) {
                imgIcon.setImageResource(R.drawable.i_terminal_airportservices);
            }
        }

        return vi;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character label per character of mSections, giving 27 entries.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks back from the requested section, returning the first row whose name starts with
        // that section's letter; if none does, the previous letter is tried, and section 0 tests
        // the digits 0 to 9. With names "Apple" and "Cafe", section 3 (C) gives 1, and section 4
        // (D) finds no D, falls back to C and also gives 1. Returns 0 when nothing matches. Each
        // name must be non-empty, since charAt(0) is read.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {

                        if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)).toUpperCase(),
                            String.valueOf(mSections.charAt(i)).toUpperCase()))
                        return j;
                }

            }

        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }


    /**
     * Caches a row's child views so recycled rows skip repeated findViewById calls.
     */
    static class ViewHolderItems {
        TextView lblName;
        ImageView imgTerminal;
        ImageView imgThumbnail;
        ImageView imgLocation;
    }

    /**
     * filterFields lists the map keys to test, separated by colons, in the same order as the
     * keywords in the constraint passed to filter().
     */
    public Filter getFilter(String filterFields) {
        return new CustomFilter(filterFields);
    }

    public class CustomFilter extends Filter {
        String[] arrField;
        String[] arrKeyword;

        public CustomFilter(String filterFields) {
            arrField = filterFields.split(":");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // An empty constraint yields the whole unfiltered list; the constraint must not be
            // null, as length() is called on it.
            if (constraint.length() == 0) {
                filterResults.values = menuItemsFilter;
                filterResults.count = menuItemsFilter.size();
                return filterResults;
            } else {

                ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();

                String filterString = constraint.toString().toLowerCase();

                // Keywords pair with fields by index, so the constraint needs at least as many
                // colon-separated parts as filterFields has fields, or arrKeyword[x] goes out of
                // bounds.
                arrKeyword = filterString.split(":");

                int nField = arrField.length;

                // travel the list
                ArrayList<HashMap<String, String>> sourceData = (ArrayList<HashMap<String, String>>) menuItemsFilter;

                for (int i = 0; i < sourceData.size(); i++)

                {

                    // A row is added only when the last field passes, and the first failing field
                    // breaks out, so every field must match. With fields "allCategories:type" and
                    // constraint "food:dine", a row passes if its allCategories contains "food"
                    // and its type equals "dine" ignoring case. A keyword of "all" accepts any
                    // value for its field.
                    for (int x = 0; x < nField; x++) {
                        // Every tested key must be present in each row map, since its value is
                        // read with toString().
                        String sourceString = sourceData.get(i).get(arrField[x]).toString().toLowerCase();

                        String keywordString = arrKeyword[x].toLowerCase();

                        // These four fields use substring matching; any other field must equal the
                        // keyword as a whole.
                        if (arrField[x].equalsIgnoreCase("allCategories") || arrField[x].equalsIgnoreCase("groupTerminal") ||
                                arrField[x].equalsIgnoreCase("caption") || arrField[x].equalsIgnoreCase("name")) {
                            // Substring search
                            if (keywordString.equalsIgnoreCase("all") || sourceString.contains(keywordString)) {
                                if (x == nField - 1) {
                                    filterList.add(sourceData.get(i));
                                }
                            } else {
                                break;
                            }


                        } else {
                            // Exact match search
                            if (keywordString.equalsIgnoreCase("all") || sourceString.equalsIgnoreCase(keywordString)) {

                                if (x == nField - 1) {
                                    filterList.add(sourceData.get(i));
                                }
                            } else {
                                break;
                            }
                        }

                    }

                }

                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and replaces the displayed list, so getCount and getView see
            // the filtered rows once observers are notified.
            menuItems = (ArrayList<HashMap<String, String>>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public Filter getFilter() {
        return null;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Skips null because the base adapter's observable throws an IllegalArgumentException for
        // a null observer.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
