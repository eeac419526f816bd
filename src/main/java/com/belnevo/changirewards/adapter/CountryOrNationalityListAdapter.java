/*
 * Shows a searchable RecyclerView list of countries or nationalities, each a map holding a
 * localized name key and a "value" key. The full list stays fixed, while myFilteredItems holds the
 * rows on screen. ItemFilter builds a subset from the full list, and publishResults swaps that
 * subset in and redraws. setSelectedCountry marks the row whose "value" matches with a check
 * image. The click listener must be set before holders are created, because each holder copies it
 * at construction.
 */
package com.belnevo.changirewards.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class CountryOrNationalityListAdapter extends RecyclerView.Adapter<CountryOrNationalityListAdapter.MyViewHolder>
        implements Filterable{

    private ArrayList<HashMap<String,String>> list;
    private MyViewHolder mViewHolder;
    private View.OnClickListener onItemClickListener;
    private int selectedPosition = 0;
    /**
     * Compared with each row's "value" entry, not with the name on screen.
     */
    private  String selectedCountry = "";
    private LocalizationHelper local;

    private ArrayList<HashMap<String,String>> myFilteredItems ;
    private ItemFilter mFilter ;

    public CountryOrNationalityListAdapter (LocalizationHelper local, ArrayList<HashMap<String,String>> arrayList) {
        this.list = arrayList;
        this.local = local ;
        // Starts as a copy of the full list so every row shows before any filtering, and the
        // filter later replaces this reference outright.
        myFilteredItems = new ArrayList<HashMap<String,String>>();
        myFilteredItems.addAll(this.list);
    }

    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_onelabel_selectedmark, parent, false);
        mViewHolder = new MyViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String,String> menuItem = myFilteredItems.get(position);
        // The name key comes from LocalizationHelper, so the text depends on the current language,
        // and each map must hold that key or toString throws.
        String name = menuItem.get(local.getKeyLocalized("name")).toString();

        holder.label.setText(name);

        String nationality = menuItem.get("value").toString() ;

        // Both branches set visibility because a recycled holder may still show the mark from
        // another row.
        if (selectedCountry.equals(nationality)){
            holder.imgMark.setVisibility(View.VISIBLE);
        }
        else {
            holder.imgMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return myFilteredItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView imgMark ;

        public MyViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.txtLabel);
            imgMark = (ImageView) view.findViewById(R.id.imgMark);
            // The mark starts hidden, and binding decides its final state.
            imgMark.setVisibility(View.INVISIBLE);

            view.setTag(this);
            // Uses the listener that is current at this moment, so a later setItemClickListener
            // does not reach holders already built. The tag lets the listener get the holder back
            // from the clicked view.
            view.setOnClickListener(onItemClickListener);
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.onItemClickListener = itemClickListener;
    }

    public void setSelectedCountry(String  countryName){
        // Stores the new selection and rebinds every row so the mark moves to the matching row.
        this.selectedCountry = countryName ;
        notifyDataSetChanged();
    }


    // FILTERING
    public ArrayList<HashMap<String,String>> getFilterArrayList(){
        // While a filter is applied, row positions index this list, not the full one.
        return myFilteredItems ;
    }


    @Override
    public Filter getFilter() {
        // Creates the filter once and reuses it for every query.
        if(mFilter == null){
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    private class ItemFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            // The query is lower-cased, and each name is lower-cased before comparing, so matching
            // ignores case; for example, "sing" matches "Singapore".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();


            // An empty query hands back the full list object itself rather than a copy.
            if(filterString == null || filterString.toString().length() <= 0){

                synchronized (this)
                {
                    Timber.d("filter result", "Else -> MenuItems count -> "+list.size());
                    results.values = list;
                    results.count = list.size();
                }

            } else {

                final ArrayList<HashMap<String,String>> filteredList = new ArrayList<HashMap<String,String>>();

                // The scan always runs over the full list, so a narrower or wider query never
                // depends on the previous result.
                int count = list.size();
                for (int i = 0; i < count; i++) {

                    String filterableString = list.get(i).get(local.getKeyLocalized("name"));

                    Timber.d("filter result", ""+filterableString);

                    // A match can sit anywhere in the name, not only at its start.
                    if(filterableString.toLowerCase().contains(filterString.toString()))
                    {
                        Timber.d("filter result match", (filterString.toString()+"hiiiii "+filterableString));
                        filteredList.add(list.get(i));
                    }

                }
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;

        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            // Runs on the UI thread as Filter delivers it, and replaces the list on screen; after
            // an empty query this is the same object as list.
            myFilteredItems = (ArrayList<HashMap<String,String>>) results.values;
            Timber.d("filter result", "Value -> "+results.values);

            notifyDataSetChanged();
        }

    }

}
