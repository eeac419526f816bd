/*
 * Fills grid cells for shop and dine offers, each a map of plain and localized keys, with a title,
 * a shop name, an image and a map-pin button. The pin is shown only when the offer's location JSON
 * parses to a non-empty array whose first point passes the coordinate check. Tapping the pin hides
 * the search keyboard, sends an event through FlurryHelper, then replaces the current content with
 * a map: a search view by shop name when there are several locations, or a view pinned at the unit
 * when there is one. The scan flag, fixed at construction, chooses which container receives the
 * map fragment.
 */
package com.evveria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.MapOverallViewFragmentV2;
import com.evveria.fragments.ShopDineFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDinePromotionGridAapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> menuItems;
    /**
     * When true, map fragments go into the scanDetail container instead of frmShopContainer.
     */
    boolean scan = false;
    /**
     * Supplies the keys looked up for "name", "description" and "img" in each offer map.
     */
    private LocalizationHelper local;
    private LayoutInflater inflater = null;
    private Fragment f;
    private ImageLoader imLoader;


    public ShopDinePromotionGridAapter(Fragment f, ArrayList<HashMap<String, Object>> menuItems) {
        this.f = f;
        this.menuItems = menuItems;
        // The fragment must already be attached, since getActivity() provides both the inflater
        // and the localization context.
        inflater = (LayoutInflater) f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imLoader = ImageLoader.getInstance();
        local = new LocalizationHelper(f.getActivity().getApplicationContext());

    }

    /**
     * Same as the two-argument constructor but also sets scan.
     */
    public ShopDinePromotionGridAapter(Fragment f, ArrayList<HashMap<String, Object>> menuItems, boolean scanning) {
        this.scan = scanning;
        this.f = f;
        this.menuItems = menuItems;
        inflater = (LayoutInflater) f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imLoader = ImageLoader.getInstance();
        local = new LocalizationHelper(f.getActivity().getApplicationContext());

    }

    public int getCount() {
        return menuItems.size();
    }

    public ArrayList<HashMap<String, Object>> getList () {
        return menuItems;
    }

    /**
     * Returns the position, not the offer map; read getList() for the data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.cell_offer_shopdine, null);
            holder = new ViewHolder();
            holder.txtShopName = (TextView) vi.findViewById(R.id.txtShopName);
            holder.txttitle = (TextView) vi.findViewById(R.id.txtOfferTitle);
            holder.img = (ImageView) vi.findViewById(R.id.imgOfferList);
            holder.imgLocation = (ImageView) vi.findViewById(R.id.imgLocation);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final HashMap<String, Object> map = menuItems.get(position);

        // Read through the localized key, so each offer map must hold that key or toString()
        // fails.
        final String name = map.get(local.getKeyLocalized("name")).toString();

        // For offers whose integration_id contains this fixed value, the description becomes the
        // title and the name goes in the shop line; otherwise the name is the title and shopname
        // fills the shop line.
        if (map.get("integration_id").toString().contains("999999999")) {
            holder.txttitle.setText(map.get(local.getKeyLocalized("description")).toString());
            holder.txtShopName.setText(""+name);
        } else {
            holder.txttitle.setText("" + name);
            holder.txtShopName.setText(""+ map.get("shopname").toString());
        }

        // The placeholder is set first so a recycled cell doesn't show the previous offer's image
        // while the new one loads; offers with an "iShop" key get a fixed drawable and skip
        // loading.
        holder.img.setImageResource(R.drawable.placeholder);
        if (map.containsKey("iShop")) {
            holder.img.setImageResource(R.drawable.ishopchangi_flow);
        }else {
            imLoader.displayImage(map.get(local.getKeyLocalized("img")).toString(), holder.img);
        }

        // Hidden by default; it stays hidden whenever the location checks below return early or
        // find no entries.
        holder.imgLocation.setVisibility(View.GONE);
        int numTerminal = 0;


        // numTerminal is the count of location entries. If location is missing or not a JSON
        // array, or the array is empty so get(0) throws, the exception is swallowed; numTerminal
        // then keeps whatever the first parse set, or 0.
        try {
            numTerminal = new JSONArray(map.get("location").toString()).length();
            JSONArray jaLoc = new JSONArray(map.get("location").toString());
            JSONObject Obj = new JSONObject(jaLoc.get(0).toString());
            // && binds tighter than ||, so the early return happens when x and y are both the text
            // "null", or when x alone is "0"; for example x "0" and y "12" returns. The cell then
            // goes back with the pin hidden and no new click listener.
            if (Obj.get("x").toString().equalsIgnoreCase("null") && Obj.get("y").toString().equalsIgnoreCase("null") ||
                    Obj.get("x").toString().equalsIgnoreCase("0")) {
                return vi;
            }
        } catch (Exception e) {
        }

        if (numTerminal == 0) {
            holder.imgLocation.setVisibility(View.GONE);
        } else {
            holder.imgLocation.setVisibility(View.VISIBLE);
        }

        // The click handler reads the offer back from this tag.
        holder.imgLocation.setTag(map);
        // Copied to a final local so the anonymous listener can capture it.
        final int finalNumTerminal = numTerminal;
        holder.imgLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read from the captured row map before the local named map below shadows it with
                // the event parameters.
                String shopType = map.get("type").toString();

                ShopHelper.cleanupScreen();
                InputMethodManager imm = (InputMethodManager) f.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only for "shop" and "dine" offers, and only when
                // ShopDineFragment's search field exists.
                if (shopType.equalsIgnoreCase("shop")) {
                    if (ShopDineFragment.txtSearch != null) {
                        imm.hideSoftInputFromWindow(ShopDineFragment.txtSearch.getWindowToken(), 0);
                    }
                } else {
                    if (shopType.equalsIgnoreCase("dine")) {
                        if (ShopDineFragment.txtSearch != null) {
                            imm.hideSoftInputFromWindow(ShopDineFragment.txtSearch.getWindowToken(), 0);
                        }
                    }
                }
                HashMap<String, Object> item = (HashMap<String, Object>) v.getTag();

                // Event parameters carry the offer's shop and name, with empty strings for absent
                // keys.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shop", item.containsKey("shop") ? item.get("shop").toString() : "");
                map.put("name", item.containsKey("name") ? item.get("name").toString() : "");

                if ("shop".equalsIgnoreCase(shopType)) {
                    FlurryHelper.sendFlurryEvent("Shop Offer cell map click", map);
                } else {
                    FlurryHelper.sendFlurryEvent("Dine Offer cell map click", map);
                }

                // Several locations open MapOverallViewFragmentV2 searching by shopname; the
                // transaction joins the back stack so Back returns to the offers.
                if (finalNumTerminal > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("txtSearchValue", item.get("shopname").toString());
                    bundle.putString("mapName", "T2L2");
                    bundle.putString("selLevel", "L2");
                    bundle.putString("queryData", "queryData");

                    Fragment mapFragment = MapOverallViewFragmentV2.searchInstance(item.get("shopname").toString());
                    FragmentTransaction ft = f.getFragmentManager().beginTransaction();
                    if(scan){
                        ft.replace(R.id.scanDetail, mapFragment);
                    }else {
                        ft.replace(R.id.frmShopContainer, mapFragment);
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                } else if (finalNumTerminal == 1) {
                    try {
                        JSONArray jaLoc = new JSONArray(item.get("location").toString());

                        JSONObject Obj = new JSONObject(jaLoc.get(0).toString());
                        ShopHelper.saveSelShop(Obj, item.get("type").toString(), item.get("name_zh").toString());

                        Bundle bundle = new Bundle();
                        bundle.putString("plotPin", "yes");
                        bundle.putString("setSearchText", "yes");
                        String mapName = Obj.get("mapname").toString();
                        bundle.putString("mapName", mapName);
                        String lvl = ShopHelper.getLevel(mapName, 2);
                        bundle.putString("selLevel", lvl);

                        LanleTorFragment mapFragment = LanleTorFragment.newPinInstance(Obj.optString("mapname"), Obj.optString("unit_no"));


                        FragmentTransaction ft = f.getFragmentManager().beginTransaction();
                        if(scan){
                            ft.replace(R.id.scanDetail, mapFragment);
                        }else {
                            ft.replace(R.id.frmShopContainer, mapFragment);
                        }
                        ft.addToBackStack(null);
                        ft.commit();
                    } catch (JSONException e1) {

                    }
                }
            }
        });

        return vi;
    }

    /**
     * Caches a cell's child views so recycled cells skip repeated findViewById calls.
     */
    static class ViewHolder {
        TextView txttitle;
        TextView txtShopName;
        ImageView img;
        ImageView imgLocation;

    }


}
