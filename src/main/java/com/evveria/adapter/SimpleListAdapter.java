/*
 * Lists rows held as string maps, each row showing its "name" (or "name_zh" when the locale is
 * "zh") and, optionally, a fixed icon. Filtering and section lookup both work on the shared
 * menuItems list: CustomFilter always searches the full list kept in menuItemsFilter, and
 * publishResults swaps the filtered result into menuItems. getCount, getView and
 * getPositionForSection then read that swapped list. The section index runs over "#" and A–Z,
 * mapping a section to the first row whose name starts with it.
 */
package com.evveria.adapter;

import android.content.Context;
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
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleListAdapter extends BaseAdapter implements SectionIndexer, Filterable{
    

    /**
     * Rows currently displayed; starts as the constructor's list and is replaced by each filter
     * result in publishResults.
     */
    private ArrayList<HashMap<String, String>> menuItems; 
    
    /**
     * Full, unfiltered list that every filter pass searches; it starts as the same list object as
     * menuItems.
     */
    private ArrayList<HashMap<String, String>> menuItemsFilter; 
 
    /**
     * Section labels in index order: index 0 is "#" for names starting with a digit, and indexes 1
     * to 26 are A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    private LayoutInflater inflater=null;
    
    private FragmentActivity ac;
    private LocalizationHelper local;
    
    /**
     * Only the value 1 changes rendering: it makes the row icon visible.
     */
    private int layout;
    private String imgType;
    
    
    /** Constructor */
    public SimpleListAdapter(FragmentActivity a, ArrayList<HashMap<String, String>> d, int layout, String imngType) {   
        local = new LocalizationHelper(a.getApplicationContext());
        menuItems = d;
        menuItemsFilter=d;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        ac=a;
        this.layout=layout;
        imgType=imngType;
        
    }
    
    /**
     * Returns the rows now shown, which after filtering is the filtered list, not the full one.
     */
    public ArrayList<HashMap<String, String>> getList(){
    	return menuItems;
    }

    
    
    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the row map; callers read row data
        // through getList().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
    
    /**
     * Get view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi =convertView;
        
        if (convertView == null){
            // Every row uses cell_title_with_icon; the layout field only controls whether that
            // layout's icon is shown.
            vi = inflater.inflate(R.layout.cell_title_with_icon, null);
            
        }
  
        HashMap<String, String> data = menuItems.get(position);    
        
        TextView title = (TextView)vi.findViewById(R.id.lblName);
        // The row map must hold "name_zh" when the locale is "zh" and "name" otherwise, since the
        // value is dereferenced directly.
        title.setText(local.getLocal().equalsIgnoreCase("zh")?data.get("name_zh").toString():data.get("name").toString());
        
        if(layout ==1){
            ImageView imgIcon = (ImageView)vi.findViewById(R.id.imgIcon);
            imgIcon.setVisibility(View.VISIBLE);
            // Only imgType "service" sets a drawable; any other type leaves the icon as the
            // inflated or recycled view had it.
            if(imgType.equalsIgnoreCase("service")){
                imgIcon.setImageResource(R.drawable.i_terminal_airportservices);
            }  
        }

                
        return vi;
    }

    
    /**
     * Filter
     * @return
     */
    public Filter getFilter(String filtertype) {
        // Builds a new filter per call; filtertype names the map keys to test, colon separated,
        // for example "groupTerminal:category".
        Filter filter = new CustomFilter(filtertype);
        
        return filter;
    }
    
    
    /**
     * Custom filter; fields and keywords are colon separated and matched by index
     */
    public class CustomFilter extends Filter {
        /**
         * Lowercased constraint split on ":"; keyword j is tested against field j.
         */
        String[] arrKeyword;
        String[] arrField;
        
        public  CustomFilter(String filtertype){
            arrField = filtertype.split(":");
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            
            // An empty constraint publishes the full list, undoing any earlier filter.
            if(constraint.length()==0){
                filterResults.values = menuItemsFilter;
                filterResults.count = menuItemsFilter.size();
            }else{
                ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();

                arrKeyword = constraint.toString().toLowerCase().split(":");
                int numField =arrField.length;
                // Reading from the full list means each new constraint searches all rows, not just
                // the result of the previous filter.
                ArrayList<HashMap<String, String>> listtToFilter =  menuItemsFilter;
                
                for (int i = 0; i <listtToFilter.size(); i++) {
                    
                    for (int j = 0; j <numField; j++) {                     
                        
                        String listvalue = listtToFilter.get(i).get(arrField[j]).toString().toLowerCase();
                        String fvalue = arrKeyword[j].toLowerCase();
                        
                        // These four keys match by substring, all other keys by whole value, both
                        // ignoring case; the keyword "all" matches any value. Example: fields
                        // "groupTerminal:category", constraint "T1:Food" keeps a row with
                        // groupTerminal "T1 Departure" and category "food".
                        if( arrField[j].equalsIgnoreCase("allCategories") || arrField[j].equalsIgnoreCase("groupTerminal") || arrField[j].equalsIgnoreCase("caption") || arrField[j].equalsIgnoreCase("name") ){
                            if(fvalue.equalsIgnoreCase("all") || listvalue.contains(fvalue)){
                                // A row is added only when its last field passes; the break on any
                                // failed field skips the rest of that row.
                                if(j==numField-1){
                                    filterList.add(listtToFilter.get(i));
                                }
                            }else{
                                break;
                            }
                        }else{
                            if(fvalue.equalsIgnoreCase("all") || listvalue.equalsIgnoreCase(fvalue)){
                                if(j==numField-1){
                                     filterList.add(listtToFilter.get(i));
                                }
                            }else{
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
    protected void publishResults(CharSequence constraint, FilterResults results) {
          
        // Replaces the displayed list with the filter output and redraws, so getCount and getView
        // reflect the filter.
        menuItems = (ArrayList<HashMap<String, String>>) results.values;
        notifyDataSetChanged();
        
        }
    }
    

    /*
     * (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        return null;
    }
    
    

    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
            // Builds one single-character label per mSections character, so returned index i is
            // the section number getPositionForSection receives.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                    sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
    }
    
        
        
    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section back towards "#": if no name starts with "C"
        // (section 3), it tries "B", then "A", then digits.
        for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                        if (i == 0) {
                                // For numeric section
                                for (int k = 0; k <= 9; k++) {
                                        // Section 0 returns the first row that StringMatcher.match
                                        // pairs with any digit 0 to 9 by the name's first
                                        // character.
                                        if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)), String.valueOf(k)))
                                                return j;
                                }
                        } else {
                                // Letter sections compare the uppercased first character of "name"
                                // with the section letter.
                                if (StringMatcher.match(String.valueOf(menuItems.get(j).get("name").toString().charAt(0)).toUpperCase(),
                                                String.valueOf(mSections.charAt(i)).toUpperCase()))
                                        return j;
                        }
                }
        }
        // Returns the top row when no section at or before the requested one has a matching row.
        return 0;
    }
    
    
}
