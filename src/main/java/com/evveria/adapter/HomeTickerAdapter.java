/*
 * Shows one paged text cell for each JSON object in the list: a message and a tap action that
 * opens a HomeFragment screen chosen by the object's "link" value. Each page is inflated fresh in
 * instantiateItem, added to the pager and returned as its own key object, then removed again in
 * destroyItem. getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged
 * rebuilds all pages. The adapter keeps the caller's list reference, so changes the caller makes
 * to that list show after notifyDataSetChanged.
 */
package com.evveria.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTickerAdapter extends PagerAdapter {

    private Context ctx;
    private ViewPager viewPager;
    private ArrayList<JSONObject> mList;
    private LayoutInflater inflater;
    private HomeFragment homeFragment;
    int currentTab;
    private ImageView imgArrowLeft, imgArrowRight;

    public HomeTickerAdapter(Context ctx, HomeFragment homeFragment, ViewPager viewPager, ArrayList<JSONObject> mList, ImageView imgArrowLeft, ImageView imgArrowRight) {
        this.ctx = ctx;
        this.viewPager = viewPager;
        this.mList = mList;
        this.homeFragment = homeFragment;
        this.imgArrowLeft = imgArrowLeft;
        this.imgArrowRight = imgArrowRight;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list must not be null when the adapter is built, because its size is read here.
        Log.d("EvveRiaID", "home pager size "+mList.size());
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d("EvveRiaID", "home pager >> "+String.valueOf(mList.get(position)));
        final View layout = inflater.inflate(R.layout.cell_landing_msg, null);
        TextView tvMsg = (TextView) layout.findViewById(R.id.lblLandingMsg);


        try {
            JSONObject jObj = mList.get(position);
            // The field read is whatever key LocalizationHelper maps "msg" to. If that field or
            // "link" is missing, JSONException skips the text or click setup, but the page is
            // still added below.
            String msg = jObj.getString(new LocalizationHelper(ctx).getKeyLocalized("msg"));
            tvMsg.setText(msg);
            final String strLink = jObj.getString("link");

            tvMsg.setHorizontallyScrolling(false);
            tvMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("link", strLink);

                    // The event with the link is sent before routing, so it is sent even for a
                    // link that matches no case below.
                    FlurryHelper.sendFlurryEvent("Home Ticker Click", params);

                    // Matching ignores case, so "Shop" and "SHOP" both open the shop. Any other
                    // value only sends the event.
                    switch (strLink.toLowerCase()) {
                        case "petalclouds":
                            homeFragment.GoToPetalClouds(strLink.toLowerCase());
                            break;

                        case "shop":
                            homeFragment.GoToShop();
                            break;

                        case "ecard":
                            homeFragment.CheckForCR();
                            break;

                        case "dine":
                            homeFragment.GoToDine();
                            break;

                        case "mytrips":
                            homeFragment.GoToMyTrips();
                            break;

                        case "mychangi":
                            homeFragment.GoToMyChangi();
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ViewPager)container).addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild each page on every data change, so
        // edited messages and links take effect.
        return POSITION_NONE;
    }
}
