/*
 * Renders favourite items as rows of the cell_services layout and opens a TerminalMapFragment when
 * a row's map icon is tapped. Each item is a HashMap: getView reads "mapname", "terminal1" to
 * "terminal3" and the localized name key, and the click listener reads "Locations", "name",
 * "type", "name_zh" and "map_item_id". getView stores the row position as the map icon's tag, and
 * the listener reads it back to find the item in mItems. The "from" string picks which container
 * the map fragment replaces. The transaction runs through the host fragment's FragmentManager and
 * is added to the back stack.
 */
package com.evveria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.TerminalMapFragment;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavExperienceListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Keeps the caller's list by reference, so getList and the caller share the same instance.
     */
    ArrayList<HashMap<String, Object>> mItems;
    /**
     * Host fragment whose FragmentManager performs the map transactions in the click listener.
     */
    Fragment myfav;
    LocalizationHelper local;
    /**
     * "shop" selects frmShopContainer, "experience" selects mapContainer, and any other value
     * selects myflight; the comparison ignores case, and a null value falls through to myflight.
     */
    String from;

    public MyFavExperienceListAdapter(Fragment myfav, Context context, ArrayList<HashMap<String, Object>> items, String from) {
        mItems = items;
        this.context = context;
        this.myfav = myfav;
        this.from = from;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Maps a base key such as "name" to the key for the current language, which getView uses
        // to read the row title.
        local = new LocalizationHelper(this.context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return mItems;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are, so every visibility below is set explicitly to
        // clear state left by an earlier row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_services, null);
        }

        HashMap<String, Object> hashMap = mItems.get(position);

        ImageView serviceImage = (ImageView) convertView.findViewById(R.id.service_img);
        // The service image is hidden in every row of this list.
        serviceImage.setVisibility(View.GONE);

        ImageView terminal1 = (ImageView) convertView.findViewById(R.id.imgt1);
        ImageView terminal2 = (ImageView) convertView.findViewById(R.id.imgt2);
        ImageView terminal3 = (ImageView) convertView.findViewById(R.id.imgt3);

        // All three terminal icons start hidden and are shown again only for the keys this item
        // has.
        terminal1.setVisibility(View.GONE);
        terminal2.setVisibility(View.GONE);
        terminal3.setVisibility(View.GONE);

        ImageView serviceMap = (ImageView) convertView.findViewById(R.id.serviceMap);
        // Visibility is reset to VISIBLE before the check, because a recycled row may still have
        // the icon hidden.
        serviceMap.setVisibility(View.VISIBLE);
        // A missing key and a key mapped to null both return null here, so either case hides the
        // map icon.
        if (hashMap.get("mapname") == null) {
            serviceMap.setVisibility(View.GONE);
        }
        // The position tag is the only link from a tapped icon back to its item in mItems.
        serviceMap.setTag(position);
        serviceMap.setOnClickListener(new OnServiceMapClicked());

        // Only the presence of the key matters; an entry whose value is null still shows the icon.
        if (hashMap.containsKey("terminal1")) {
            terminal1.setVisibility(View.VISIBLE);
        }
        if (hashMap.containsKey("terminal2")) {
            terminal2.setVisibility(View.VISIBLE);
        }
        if (hashMap.containsKey("terminal3")) {
            terminal3.setVisibility(View.VISIBLE);
        }

        TextView name = (TextView) convertView.findViewById(R.id.serviceName);
        // The item must hold a value under the localized name key, or toString throws a
        // NullPointerException.
        name.setText(hashMap.get(local.getKeyLocalized("name")).toString());

        return convertView;
    }

    /*
     * OnClick event for 'serviceMap' imageView in my favourites screen *
     */
    private class OnServiceMapClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            HashMap<String, Object> hashMap = mItems.get(position);
            JSONArray jsonArray;
            // Stays 0 when "Locations" cannot be read, and in that case neither branch below opens
            // a map. If the first array parses and a later line throws, the count that was already
            // stored is still used.
            int locationsCount = 0;
            try {
                // "Locations" must hold a JSON array string; its length decides which branch below
                // runs.
                jsonArray = new JSONArray(hashMap.get("Locations").toString());
                locationsCount = jsonArray.length();

                jsonArray = new JSONArray(hashMap.get("locations").toString());
                JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());

                String x = jsonObject.get("x").toString();
                String y = jsonObject.get("y").toString();

                if ((x.equalsIgnoreCase("null") || y.equalsIgnoreCase("null")) || (x.equalsIgnoreCase("0"))) {
                }


            } catch (Exception ex) {
            }
            try {
                // With several locations, the map opens with a fixed map name and level and the
                // item's name as search text, so no single pin can be chosen.
                if (locationsCount > 1) {
                    Bundle bundle = new Bundle();
                    String txtSearchValue = hashMap.get("name").toString();
                    String mapName = "T2L2";
                    String selLevel = "L2";
                    String query = "queryData";


                    bundle.putString("txtSearchValue", txtSearchValue);
                    bundle.putString("mapName", mapName);
                    bundle.putString("selLevel", selLevel);
                    bundle.putString("queryData", query);
                    TerminalMapFragment terminalMapFragment = new TerminalMapFragment();
                    terminalMapFragment.setArguments(bundle);
                    FragmentTransaction transaction = myfav.getFragmentManager().beginTransaction();
                    if ("shop".equalsIgnoreCase(from))
                        transaction.replace(R.id.frmShopContainer, terminalMapFragment);
                    else if ("experience".equalsIgnoreCase(from))
                        transaction.replace(R.id.mapContainer, terminalMapFragment);
                    else
                        transaction.replace(R.id.myflight, terminalMapFragment);
                    // Adding to the back stack means pressing back removes the map and shows the
                    // list again.
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else if (locationsCount == 1) {
                    jsonArray = new JSONArray(hashMap.get("Locations").toString());

                    JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());

                    // Hands the location, the item's "type" and its "name_zh" to ShopHelper before
                    // the map fragment is created.
                    ShopHelper.saveSelShop(jsonObject, hashMap.get("type").toString(), hashMap.get("name_zh").toString());

                    String sMapName, sSelLevel, sFrom, sMapId;
                    Bundle bundle = new Bundle();
                    String plotPin = "yes";
                    bundle.putString("plotPin", plotPin);
                    String setSearchText = "yes";
                    bundle.putString("setSearchText", setSearchText);
                    sMapName = jsonObject.get("mapname").toString();
                    bundle.putString("mapName", sMapName);
                    // The level is derived from the location's map name by ShopHelper.getLevel.
                    sSelLevel = ShopHelper.getLevel(sMapName, 2);
                    bundle.putString("selLevel", sSelLevel);
                    sFrom = "amenities";
                    bundle.putString("fromService", sFrom);
                    sMapId = hashMap.get("map_item_id").toString();
                    bundle.putString("map_item_id", sMapId);
                    // These static fields on HomeFragment both receive the item name and keep it
                    // after this adapter is gone.
                    HomeFragment.sShopDesc = hashMap.get("name").toString();
                    HomeFragment.sShopMapName = hashMap.get("name").toString();
                    TerminalMapFragment terminalMapFragment = new TerminalMapFragment();
                    terminalMapFragment.setArguments(bundle);
                    FragmentTransaction transaction = myfav.getFragmentManager().beginTransaction();
                    if ("shop".equalsIgnoreCase(from))
                        transaction.replace(R.id.frmShopContainer, terminalMapFragment);
                    else if ("experience".equalsIgnoreCase(from))
                        transaction.replace(R.id.mapContainer, terminalMapFragment);
                    else
                        transaction.replace(R.id.myflight, terminalMapFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            } catch (JSONException e) {
                Log.e("MyFavExperienceListAdapter", "Could not read location for map", e);
            }

        }

    }
}
