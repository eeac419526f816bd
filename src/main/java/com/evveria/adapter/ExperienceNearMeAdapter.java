/*
 * Fills a list from maps: a map holding "header" becomes a section heading, and any other map
 * becomes an entry whose "d_header" value (shop, dine, attraction, highlight or promotion) picks
 * the keys for its category, name and image. Cells are recycled through a holder kept in each
 * view's tag, so the branches set heading and body visibility, and entries reset the image to a
 * placeholder before the image loader fetches the new one. For shop, dine and attraction entries
 * the locate icon gets a GotoMap listener. That listener writes the place into static fields of
 * HomeFragment, logs an analytics event and swaps a pinned map fragment into the host fragment's
 * container, keeping a back-stack entry.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.HomeFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class ExperienceNearMeAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private ArrayList<HashMap<String, Object>> menuItems = null;
    private LayoutInflater inflater = null;
    SharedPreferences prefs;
    /**
     * Host fragment whose fragment manager GotoMap reads at click time, so it must still be
     * attached when a row's icon is tapped.
     */
    Fragment fragment;
    private boolean show;
    private ImageLoader imLoader;
    /**
     * Pixel sizes for 103 dp, 25 dp and 2 dp, converted once in the constructor and truncated to
     * int; at density 2.0 they become 206, 50 and 4.
     */
    private int width, height, padding;
    private LocalizationHelper local;

    /**
     * The caller's list is kept by reference, so later changes to it show up after
     * notifyDataSetChanged; getView and GotoMap both read rows from it by position.
     */
    public ExperienceNearMeAdapter(FragmentActivity a,
                               ArrayList<HashMap<String, Object>> menuItems, Fragment fragment, boolean show) {
        this.activity = a;
        this.menuItems = menuItems;
        this.fragment = fragment;
        prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        inflater = (LayoutInflater) a
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.show = show;
        imLoader = ImageLoader.getInstance();
        width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 103,
                activity.getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25,
                activity.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2,
                activity.getResources().getDisplayMetrics());
        local = new LocalizationHelper(a);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs only when a cell is first inflated, not on
     * every rebind.
     */
    private class CustomViewHolder {
        LinearLayout layout_body;
        TextView txtShopName, txtCategory,txtHeader;
        ImageView imgLocaeteExp,img_shop;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CustomViewHolder holder;
        View vi = convertView;
        if (convertView == null) {
            holder = new CustomViewHolder();
            // Inflated without a parent; the holder goes into the tag so a recycled convertView
            // can skip these lookups.
            vi = inflater.inflate(R.layout.cell_experience_near_me, null);
            holder.txtCategory = (TextView) vi.findViewById(R.id.txtCategory);
            holder.txtShopName = (TextView) vi.findViewById(R.id.txtShopName);
            holder.txtHeader = (TextView) vi.findViewById(R.id.header);
            holder.imgLocaeteExp = (ImageView) vi.findViewById(R.id.imgLocateExp);
            holder.layout_body = (LinearLayout) vi.findViewById(R.id.body);
            holder.img_shop = (ImageView) vi.findViewById(R.id.img_shop);
            vi.setTag(holder);
        } else {
            holder = (CustomViewHolder) convertView.getTag();
        }
        final HashMap<String, Object> map = menuItems.get(position);

        //Header
        if (map.get("header") != null) {
            // The heading text passes through the localization helper and the body is hidden; the
            // entry branches below do the reverse, since a recycled cell may carry either state.
            holder.txtHeader.setText(local.getNameLocalized(map.get("header").toString()));
            holder.txtHeader.setVisibility(View.VISIBLE);
            holder.layout_body.setVisibility(View.GONE);
        }else { //Row Data

            //Set Default placholder image
            holder.img_shop.setImageResource(R.drawable.placeholder);

            // Every non-heading map must contain "d_header", because its toString is called before
            // any comparison.
            if(map.get("d_header").toString().equals("shop")){
                 holder.layout_body.setVisibility(View.VISIBLE);
                holder.txtHeader.setVisibility(View.GONE);

                //Shop and Dine Category
                String category = map.get("category").toString();
                // The "LOCAL" value from Prefs, defaulting to "en", picks the language: "en" shows
                // the stored category, and any other value shows the label from
                // Prefs.getShopdineCategoryZh.
                if (Prefs.getPrefs().getString("LOCAL", "en").equals("en"))
                    holder.txtCategory.setText(map.get("category").toString());
                else
                    holder.txtCategory.setText(Prefs.getShopdineCategoryZh(map.get("category").toString()));

             // The name key comes from the localization helper applied to "shop_name", so each map
             // must hold whichever key the helper returns.
             holder.txtShopName.setText(map.get(local.getKeyLocalized("shop_name")).toString());
                // The row position goes into the icon's tag; GotoMap reads it back to see which
                // name key the row holds.
                holder.imgLocaeteExp.setTag(position);
                holder.imgLocaeteExp.setOnClickListener(new GotoMap(map));

                // Starts loading the URL stored under "shop_img"; the placeholder set above shows
                // until the load finishes.
                imLoader.displayImage(map.get("shop_img").toString(), holder.img_shop);
            }else if(map.get("d_header").toString().equals("dine")){
                holder.layout_body.setVisibility(View.VISIBLE);
                holder.txtHeader.setVisibility(View.GONE);

                //Shop and Dine Category
                String category = map.get("dine_category").toString();
                if (Prefs.getPrefs().getString("LOCAL", "en").equals("en"))
                    holder.txtCategory.setText(map.get("dine_category").toString());
                else
                    holder.txtCategory.setText(Prefs.getShopdineCategoryZh(map.get("dine_category").toString()));

                    // Dine rows read the same fields under "dine_"-prefixed keys, with the name
                    // key again localized.
                    holder.txtShopName.setText(map.get(local.getKeyLocalized("dine_shop_name")).toString());
                holder.imgLocaeteExp.setTag(position);
                holder.imgLocaeteExp.setOnClickListener(new GotoMap(map));

                imLoader.displayImage(map.get("dine_shop_img").toString(), holder.img_shop);


            }else if(map.get("d_header").toString().equals("attraction")){
                holder.layout_body.setVisibility(View.VISIBLE);
                holder.txtHeader.setVisibility(View.GONE);

                //Attraction Category
                String category = map.get("a_category").toString();
                // Attraction categories are shown as stored, without the language check used for
                // shop and dine rows.
                holder.txtCategory.setText(map.get("a_category").toString());


                holder.txtShopName.setText(map.get(local.getKeyLocalized("a_shop_name")).toString());
                holder.imgLocaeteExp.setTag(position);
                holder.imgLocaeteExp.setOnClickListener(new GotoMap(map));

                imLoader.displayImage(map.get("a_shop_img").toString(), holder.img_shop);
            }else if(map.get("d_header").toString().equals("highlight")){
                holder.layout_body.setVisibility(View.VISIBLE);
                holder.txtHeader.setVisibility(View.GONE);
                holder.txtCategory.setText("");
                holder.txtShopName.setText(map.get("highlight_name").toString());
                holder.imgLocaeteExp.setTag(position);
                // Highlight and promotion rows clear the listener, so a recycled icon that last
                // served a shop, dine or attraction row no longer opens the map.
                holder.imgLocaeteExp.setOnClickListener(null);

                imLoader.displayImage(map.get("highlight_img").toString(), holder.img_shop);
            }else if(map.get("d_header").toString().equals("promotion")){
                holder.layout_body.setVisibility(View.VISIBLE);
                holder.txtHeader.setVisibility(View.GONE);
                holder.txtCategory.setText("");
                holder.txtShopName.setText(map.get("promo_name").toString());
                holder.imgLocaeteExp.setTag(position);
                holder.imgLocaeteExp.setOnClickListener(null);

                imLoader.displayImage(map.get("promo_img").toString(), holder.img_shop);
            }
        }


        return vi;
    }

    private void AddSlaveFlightViews(String[] slave, LinearLayout layout) {
        for (int i = 0; i < slave.length; i++) {
            TextView textView = new TextView(activity);
            textView.setText(slave[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            layout.addView(textView);

            if (show) {
                ImageView imageView = new ImageView(activity);
                imageView
                        .setLayoutParams(new LinearLayout.LayoutParams(width,
                                height));
                imageView.setAdjustViewBounds(true);
                imageView.setBackgroundResource(R.drawable.bg_img_border);
                imageView.setPadding(DpToPx(2), DpToPx(2), DpToPx(2), DpToPx(2));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imLoader.displayImage(
                        activity.getResources().getString(R.string.airlogo)
                                + slave[i].substring(0, 2) + ".gif", imageView);
                Log.e("slave", slave[i]);
                layout.addView(imageView);
            }
        }
    }

    private void checkShowingFlightCompanyIconOrNot(boolean showingOrNot,
                                                       ImageView airCompanyIcon, HashMap<String, Object> map, View view) {
        // show flight company icon
        if (showingOrNot) {
            airCompanyIcon.setVisibility(View.VISIBLE);
            // load media
            imLoader.displayImage(
                    activity.getResources().getString(R.string.airlogo)
                            + prefs.getString(
                            map.get("display_airline").toString(), "")
                            + ".gif", airCompanyIcon);
            TextView lblStatus = (TextView) view
                    .findViewById(R.id.lblStatus);
        }
        // hide flight company icon
        else {
            airCompanyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to pixels with the current display metrics and truncates, so 3 dp at density 1.5
     * gives 4.5, returned as 4.
     */
    public int DpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources()
                        .getDisplayMetrics());
    }

    private int getDP(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Click handler bound to one row's map; it reads names, coordinates and ids from that map and
     * the row position from the clicked view's tag.
     */
    private class GotoMap implements View.OnClickListener {

        HashMap<String, Object> map;

        GotoMap(HashMap<String, Object> map) {
            this.map = map;
        }

        @Override
        public void onClick(View view) {

            int position = (int) view.getTag();

            // mapName must be at least four characters long, because the characters at index 2 and
            // 3 are taken as the selected level below.
            String mapName = this.map.get("mapName").toString();
            String shopName = "";
            String type = "";
            // The type follows the first name key found, checked in the order shop, dine,
            // attraction; a row with none of them leaves name and type empty.
            if(menuItems.get(position).containsKey("shop_name")){
                shopName = this.map.get("shop_name").toString();
                type = "shop";
            }else if(menuItems.get(position).containsKey("dine_shop_name")){
                shopName = this.map.get("dine_shop_name").toString();
                type = "dine";
            }else if(menuItems.get(position).containsKey("a_shop_name")){
                shopName = this.map.get("a_shop_name").toString();
                type = "attraction";
            }

            // HomeFragment's static fields receive the place's name, coordinates and map name
            // before the fragment switch.
            HomeFragment.sShopName = shopName;
            HomeFragment.sShopName_zh = shopName;
            HomeFragment.sShopX = this.map.get("x").toString();
            HomeFragment.sShopY = this.map.get("y").toString();
            HomeFragment.sShopMapName = mapName;

            Bundle args = new Bundle();
            args.putString("mapName", mapName);
            args.putString("shopName", shopName);
            args.putString("selLevel", mapName.substring(2, 4));
            args.putString("type", "shop");
            args.putString("shop_x", this.map.get("x").toString());
            args.putString("shop_y", this.map.get("y").toString());

            // Only attraction rows pass their category on, under "fromService".
            if(menuItems.get(position).containsKey("a_shop_name"))
                args.putString("fromService", this.map.get("a_category").toString());

            //Flurry

            HashMap<String, String> flurryparams = new HashMap<String, String>();
            flurryparams.put("type", type);
            flurryparams.put("name", shopName);
            flurryparams.put("mapname", mapName);

            // Logs the click with the type, name and map name gathered above.
            FlurryHelper.sendFlurryEvent("Experience Near Me map click", flurryparams);



            args.putString("plotPin", "yes");
            args.putString("from", "detail");

            Fragment fragment = null;

            // Attractions are pinned by "id_for_app", and other rows by map name plus "unit_no",
            // so the chosen branch's key must exist in the map.
            if(type.equalsIgnoreCase("attraction")){
                fragment = LanleTorFragment
                        .newPinInstance(this.map.get("id_for_app").toString());
            }else{
                fragment = LanleTorFragment
                        .newPinInstance(mapName, this.map.get("unit_no").toString());
            }

            FragmentManager fragmentManager = ExperienceNearMeAdapter.this.fragment.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Replaces whatever fills the experiences container in the host fragment's manager;
            // the back-stack entry lets Back return to this list.
            fragmentTransaction.replace(R.id.experiences, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
