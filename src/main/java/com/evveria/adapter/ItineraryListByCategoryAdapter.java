/*
 * Shows a flat list of itinerary maps as rows with a picture, a name in one of two languages, and
 * icons for the terminals the itinerary covers. The language is fixed when the adapter is built;
 * getView then reads each row's map, reuses row views through a ViewHolder and sets every icon's
 * visibility from the map's per-terminal public and transit flags.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class ItineraryListByCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ImageLoader imLoader;
    private SharedPreferences pref;
    /**
     * Taken once from LocalizationHelper.isEnglish(): true shows "name", false shows "name_zh",
     * and a language change after construction is not picked up.
     */
    private boolean lang = false;

    private ArrayList<HashMap<String, Object>> menuItems;

    public ItineraryListByCategoryAdapter(Fragment fragment, ArrayList<HashMap<String, Object>> menuItems) {
        this.menuItems = menuItems;
        this.inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imLoader = ImageLoader.getInstance();
        this.pref = Prefs.getPrefs();
        this.lang = LocalizationHelper.isEnglish();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (menuItems != null) return menuItems.size();
        else return 0;
    }

    public ArrayList<HashMap<String, Object>> getList() {
        return this.menuItems;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map; getList gives access to the maps.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views cached in a ViewHolder tag; recycled rows reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_itinerary_list,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.lblName);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.imgItineraryList);
            holder.imgT1 = (ImageView) convertView
                    .findViewById(R.id.imgTerminal1);
            holder.imgT2 = (ImageView) convertView
                    .findViewById(R.id.imgTerminal2);
            holder.imgT3 = (ImageView) convertView
                    .findViewById(R.id.imgTerminal3);
            holder.imgPublic = (ImageView) convertView
                    .findViewById(R.id.imgPublic);
            holder.imgTransit = (ImageView) convertView
                    .findViewById(R.id.imgTransit);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> map = this.menuItems.get(position);
        String itineraryName = lang ? map.get("name").toString() : map.get("name_zh").toString();

        holder.title.setText(itineraryName);
        // The placeholder is shown first; if the image call throws, for instance because "img" is
        // absent, the exception is ignored and the placeholder stays.
        holder.img.setImageResource(R.drawable.placeholder);

        try {
            this.imLoader.displayImage(map.get("img").toString(), holder.img);
        } catch (Exception e) {
        }

        Boolean isT1Public = (Boolean) map.get("T1_is_public");
        Boolean isT2Public = (Boolean) map.get("T2_is_public");
        Boolean isT3Public = (Boolean) map.get("T3_is_public");

        Boolean isT1Transit = (Boolean) map.get("T1_is_transit");
        Boolean isT2Transit = (Boolean) map.get("T2_is_transit");
        Boolean isT3Transit = (Boolean) map.get("T3_is_transit");

        // Each terminal icon shows when that terminal is public or transit; visibility is set in
        // both branches because a recycled row may carry the previous row's state.
        if (isT1Public || isT1Transit)
            holder.imgT1.setVisibility(View.VISIBLE);
        else
            holder.imgT1.setVisibility(View.GONE);

        if (isT2Public || isT2Transit)
            holder.imgT2.setVisibility(View.VISIBLE);
        else
            holder.imgT2.setVisibility(View.GONE);

        if (isT3Public || isT3Transit)
            holder.imgT3.setVisibility(View.VISIBLE);
        else
            holder.imgT3.setVisibility(View.GONE);

        // The public and transit icons summarise all three terminals. Example: T1 public only and
        // T3 transit only shows imgT1 and imgT3, hides imgT2, and shows both summary icons.
        if (isT1Public || isT2Public || isT3Public)
            holder.imgPublic.setVisibility(View.VISIBLE);
        else
            holder.imgPublic.setVisibility(View.GONE);

        if (isT1Transit || isT2Transit || isT3Transit)
            holder.imgTransit.setVisibility(View.VISIBLE);
        else
            holder.imgTransit.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView imgT1;
        ImageView imgT2;
        ImageView imgT3;
        ImageView imgPublic;
        ImageView imgTransit;
        ImageView img;
    }

}
