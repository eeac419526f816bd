/*
 * Feeds a list view with rows built from maps of string keys to values, in one of three cell
 * layouts chosen once by the module type given at construction. Type 1 adds a category icon and up
 * to four terminal badges, type 2 adds a description line, and any other value shows only an image
 * and a name. getView inflates a layout only when no recycled view is passed in, and caches that
 * layout's child views in a ViewHolder tag. It then fills them from the row map, loading remote
 * images through the shared ImageLoader and reading name, image and description under keys
 * localized by LocalizationHelper.
 */
package com.evveria.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.WhatNewDataHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class HighLightAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private ArrayList<HashMap<String, Object>> menuItems;
    private ImageLoader imLoader;
    private LocalizationHelper local;
    /**
     * Selects the row layout and which fields are filled. It never changes after construction, so
     * every recycled view passed back has the same layout and a ViewHolder with the matching
     * fields set.
     */
    private int type;
    private WhatNewDataHandler dataHandler;

    public HighLightAdapter(FragmentActivity activity, ArrayList<HashMap<String, Object>> list, int moduleType) {
        this.activity = activity;
        // The caller's list is stored as given. Rows added or removed through it or through
        // getList show after notifyDataSetChanged.
        this.menuItems = list;
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.imLoader = ImageLoader.getInstance();
        this.local = new LocalizationHelper(activity.getApplicationContext());
        this.type = moduleType;
        this.dataHandler = new WhatNewDataHandler(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map; code that needs the map reads it
        // through getList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This initializer runs before the constructor body even though it is declared later, so the
     * inflater assigned in the constructor is not reset to null.
     */
    private LayoutInflater inflater = null;

    public ArrayList<HashMap<String, Object>> getList() {
        return menuItems;
    }

    @SuppressWarnings({"null", "unchecked", "deprecation"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            if (type == 1) {
                vi = inflater.inflate(R.layout.cell_whatnewdata, null);
                holder = new ViewHolder();
                holder.lblHilightName = (TextView) vi.findViewById(R.id.lblWhatNewData);
                holder.imgDetail = (ImageView) vi.findViewById(R.id.imgWhatNewData);
                holder.imgType = (ImageView) vi.findViewById(R.id.imgType);
                holder.imgIconT1 = (ImageView) vi.findViewById(R.id.imgIconT1);
                holder.imgIconT2 = (ImageView) vi.findViewById(R.id.imgIconT2);
                holder.imgIconT3 = (ImageView) vi.findViewById(R.id.imgIconT3);
                holder.imgIconT4 = (ImageView) vi.findViewById(R.id.imgIconT4);
                vi.setTag(holder);
            } else if (type == 2) {
                vi = inflater.inflate(R.layout.cell_travel_deal, null);
                holder = new ViewHolder();
                holder.imgDetail = (ImageView) vi.findViewById(R.id.imgDetail);
                holder.lblHilightName = (TextView) vi.findViewById(R.id.lblName);
                holder.lblDesc = (TextView) vi.findViewById(R.id.lblDesc);
                vi.setTag(holder);
            } else {
                vi = inflater.inflate(R.layout.cell_highlight_fragment, null);
                holder = new ViewHolder();
                holder.lblHilightName = (TextView) vi.findViewById(R.id.lblHilightName);
                holder.imgDetail = (ImageView) vi.findViewById(R.id.imgDetail);
                vi.setTag(holder);
            }

        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Every call fills the row, whether the view is fresh or recycled, so each field set for
        // one row must be set or cleared again for the next.
        HashMap<String, Object> tempHash = menuItems.get(position);
        if (this.type == 1) {
            // Without a type key, the else branch hides the category icon and all four terminal
            // badges. An unknown type value hides only the category icon.
            if (tempHash.containsKey("type")) {
                String itemType = tempHash.get("type").toString();
                holder.imgType.setVisibility(View.VISIBLE);
                switch (itemType) {
                    case "shop":
                        holder.imgType.setImageResource(R.drawable.search_shop);
                        break;
                    case "dine":
                        holder.imgType.setImageResource(R.drawable.search_dine);
                        break;
                    case "highlight":
                        holder.imgType.setImageResource(R.drawable.search_highlights);
                        break;
                    default:
                        holder.imgType.setVisibility(View.GONE);
                        break;
                }
                // Badges are cleared first so that a recycled row does not keep the terminals of
                // the row it last showed.
                holder.imgIconT1.setVisibility(View.GONE);
                holder.imgIconT2.setVisibility(View.GONE);
                holder.imgIconT3.setVisibility(View.GONE);
                holder.imgIconT4.setVisibility(View.GONE);
                if (tempHash.containsKey("groupTerminal")) {
                    String terminals = tempHash.get("groupTerminal").toString();
                    if (!terminals.isEmpty()) {
                        // groupTerminal is a colon-separated list, so T1:T3 shows the T1 and T3
                        // badges. Any other token hides all four again, so later tokens win:
                        // T1:X:T2 shows only T2.
                        String[] arrTerminal = terminals.split(":");
                        for (int j = 0; j < arrTerminal.length; j++) {
                            if (arrTerminal[j].equalsIgnoreCase("T1")) {
                                holder.imgIconT1.setVisibility(View.VISIBLE);
                            } else if (arrTerminal[j].equalsIgnoreCase("T2")) {
                                holder.imgIconT2.setVisibility(View.VISIBLE);
                            } else if (arrTerminal[j].equalsIgnoreCase("T3")) {
                                // T3 and T4 get 10 pixels of right padding when shown.
                                holder.imgIconT3.setPadding(0, 0, 10, 0);
                                holder.imgIconT3.setVisibility(View.VISIBLE);
                            } else if (arrTerminal[j].equalsIgnoreCase("T4")) {
                                holder.imgIconT4.setPadding(0, 0, 10, 0);
                                holder.imgIconT4.setVisibility(View.VISIBLE);
                            } else {
                                holder.imgIconT1.setVisibility(View.GONE);
                                holder.imgIconT2.setVisibility(View.GONE);
                                holder.imgIconT3.setVisibility(View.GONE);
                                holder.imgIconT4.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                holder.imgType.setVisibility(View.GONE);
                holder.imgIconT1.setVisibility(View.GONE);
                holder.imgIconT2.setVisibility(View.GONE);
                holder.imgIconT3.setVisibility(View.GONE);
                holder.imgIconT4.setVisibility(View.GONE);
            }
        }

        // The placeholder is set before any load so a recycled row never shows the previous row's
        // picture. It also stays when the map has no image key.
        holder.imgDetail.setImageResource(R.drawable.placeholder);
        if (this.type == 1) {
            // Type 1 prefers the icon URL. Otherwise presence is tested on the plain img key,
            // while the URL is read under its localized form, which must then hold a value or
            // toString throws.
            if (tempHash.containsKey("icon")) {
                this.imLoader.displayImage(tempHash.get("icon").toString(),
                        holder.imgDetail);
            } else if (tempHash.containsKey("img")) {
                this.imLoader.displayImage(
                        tempHash.get(local.getKeyLocalized("img")).toString(),
                        holder.imgDetail);
            }
        } else {
            if (tempHash.containsKey("img")) {
                this.imLoader.displayImage(tempHash.get(local.getKeyLocalized("img")).toString(),
                        holder.imgDetail);
            }
        }

        // Each row must hold a value under the localized name key, and type 2 rows also under the
        // localized desc key; a missing one throws a NullPointerException.
        String name = tempHash.get(local.getKeyLocalized("name")).toString();
        holder.lblHilightName.setText(name);
        if (this.type == 2) {
            String desc = tempHash.get(local.getKeyLocalized("desc")).toString();
            holder.lblDesc.setText(desc);
        }

        return vi;
    }

    /**
     * Caches child views found once at inflation. Fields a layout lacks stay null and are only
     * touched for the module type that has them.
     */
    static class ViewHolder {
        TextView lblHilightName, lblDesc;
        ImageView imgDetail, imgType, imgIconT1, imgIconT2, imgIconT3, imgIconT4;
    }
}
