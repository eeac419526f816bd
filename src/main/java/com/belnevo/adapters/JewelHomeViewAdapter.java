/*
 * Builds a fixed three-row home list: a row of play, shop and dine buttons, a column of menu
 * buttons built from HomeActivity.jewelMenuItemList, and an about block. Taps go through the host
 * fragment's FragmentManager, which swaps or adds a screen in R.id.frameLayout and records a back
 * stack entry, and most taps also send an analytics event through AdobeHelper. A menu row takes
 * its icon from the autoupdate directory when a downloaded file exists and from bundled assets
 * otherwise, and its keyword decides which listener it gets. setActiveCRTIcon stores state and
 * asks the list to rebuild every row.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.fragments.JewelAttractionsFragment;
import com.belnevo.fragments.JewelShopDineFragment;
import com.belnevo.fragments.StayFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.fragments.YourDynamicItineraryFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.Promos;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import timber.log.Timber;

public class JewelHomeViewAdapter extends BaseAdapter {
    private Context context;
    private final LayoutInflater mInflater;
    private LocalizationHelper local;
    private String url = "";
    private boolean isCRT = false;
    private boolean isActiveUser = false;
    /**
     * Hold the views of the most recently inflated quick-link row; each bind of position 0
     * overwrites them.
     */
    private ImageButton btnPlay, btn_shop, btn_dine;
    private LinearLayout containerButtons;

    /**
     * Host fragment whose FragmentManager, activity and resources are read when a row is built or
     * tapped, not when the adapter is constructed.
     */
    private Fragment activityCaller;

    public JewelHomeViewAdapter(Context context, Fragment activityCaller) {
        this.activityCaller = activityCaller;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        local = new LocalizationHelper(context);
    }

    @Override
    public int getCount() {
     // The count stays three whatever the menu list holds: position 0 is the quick links, 1 the
     // menu buttons and 2 the about block.
     return 3;
    }

    @Override
    public Integer getItem(int position) {
        // The item is just its position, because the rows carry no separate data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new layout for its position and never reuses a recycled
        // convertView, so the three rows never share views; a position outside 0 to 2 returns
        // convertView unchanged.
        switch (position) {
            case 0:
                convertView = mInflater.inflate(R.layout.layout_jewel_quick_link, parent, false);
                btnPlay = convertView.findViewById(R.id.btn_play);
                btnPlay.setOnClickListener(new onPlayClicked());
                btn_shop = convertView.findViewById(R.id.btn_shop);
                btn_shop.setOnClickListener(new onShopClicked());
                btn_dine = convertView.findViewById(R.id.btn_dine);
                btn_dine.setOnClickListener(new onDineClicked());
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.layout_home_button, parent, false);
                containerButtons = (LinearLayout) convertView.findViewById(R.id.containerButtons);
                containerButtons.removeAllViews();
                // Sorts the shared static list in place, so the new order also holds for every
                // other reader of HomeActivity.jewelMenuItemList. Orders are compared as strings,
                // so "10" sorts before "9", and an item with no "order" value throws a
                // NullPointerException.
                Collections.sort(HomeActivity.jewelMenuItemList, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> one, HashMap<String, String> other) {
                        return one.get("order").compareTo(other.get("order"));
                    }
                });
                // Adds one row per map in sorted order; an empty list leaves the container empty.
                for (HashMap<String, String> item : HomeActivity.jewelMenuItemList) {
                    containerButtons.addView(getButtonView(item));
                }
                break;
            case 2:
                convertView = mInflater.inflate(R.layout.layout_jewel_about, parent, false);
                break;
        }
        return convertView;
    }

    public void setActiveCRTIcon(boolean isCRT, String url, boolean isActiveUser) {
        this.isCRT = isCRT;
        this.url = url;
        this.isActiveUser = isActiveUser;
        // Makes the list call getView again, so all three rows are inflated anew and the menu is
        // sorted again.
        notifyDataSetChanged();
    }

    /**
     * Builds one menu row from a map with description (under its localized key), keyword, img_link
     * and status; a missing keyword or status throws a NullPointerException. Example: img_link
     * "stay" with status "2" looks for info/menu_images/stay_gray.png under the autoupdate
     * directory, then for the asset autoupdate/info/menu_images/stay_gray.png.
     */
    private View getButtonView(HashMap<String, String> item) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout_ attributes are dropped, and addView later gives
        // the row the container's default layout params.
        View view = inflater.inflate(R.layout.row_jewel_button, null, false);
        ImageView iconMenu = (ImageView) view.findViewById(R.id.icon);
        TextView txtDescription = (TextView) view.findViewById(R.id.title);
        ImageView arrow= (ImageView)view.findViewById(R.id.arrow);

        // LocalizationHelper picks the map key, so each language's description sits under its own
        // key.
        txtDescription.setText(item.get(local.getKeyLocalized("description")));
        // Trimmed so that stray spaces in the data still match a case in the switch below.
        String keyword = item.get("keyword").toString().trim();
        String icon = item.get("img_link");
        // status 2 -> greyed out and disabled
        if (item.get("status").equals("2")) {
            // A disabled view consumes taps without firing its click listener, so the listener set
            // below has no effect for this row.
            view.setEnabled(false);
            icon = icon + "_gray";
            txtDescription.setTextColor(activityCaller.getResources().getColor(R.color.gray_BB));
        }

        AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
        File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + icon + ".png");

        // Prefers the downloaded icon in the autoupdate directory and otherwise uses the bundled
        // asset. A null bitmap from decoding leaves the icon empty.
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            iconMenu.setImageBitmap(bm);
        } else {
            Bitmap bm = Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + icon + ".png");
            iconMenu.setImageBitmap(bm);
        }
        Timber.d("May", "landing menu keyword = " + keyword);
        // A keyword other than these five gets no listener, so its row is shown but does nothing
        // when tapped.
        switch (keyword) {
            case "jewel_itinerary":
                view.setOnClickListener(new onJewelItineraryClicked());
                break;
            case "promo_event":
                view.setOnClickListener(new onPromoClicked());
                break;
            case "service_amenities":
                view.setOnClickListener(new onServiceClicked());
                break;
            case "getting_to_jewel":
                view.setOnClickListener(new onGettingToJewelClicked());
                break;
            case "stay":
                view.setOnClickListener(new onStayClicked());
                break;
        }
        return view;
    }

    /**
     * Builds a promotion cell titled from the Promos object, with onPromoCellClicked as its
     * listener.
     */
    private View getPromoView(Promos promos) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_home_promotion_template, null, false);
        TextView txtDescription = (TextView) view.findViewById(R.id.tv_title);
        txtDescription.setText(promos.getTitle());
        view.setOnClickListener(new onPromoCellClicked());
        return view;
    }

    private class onPlayClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Play");
            // addToBackStack before replace makes no difference, because nothing applies until
            // commit; the entry named after the class lets Back return to the home list.
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            JewelAttractionsFragment mFrag = new JewelAttractionsFragment();
            fragmentTransaction.addToBackStack(mFrag.getClass().getName());
            fragmentTransaction.replace(R.id.frameLayout, mFrag);
            fragmentTransaction.commit();
        }
    }

    private class onShopClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Shop");
            // The constructor string selects the shop variant; onDineClicked passes "dine" to the
            // same fragment class.
            Fragment mFrag = new JewelShopDineFragment("shop");
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, mFrag);
            fragmentTransaction.addToBackStack(mFrag.getClass().getName());
            fragmentTransaction.commit();
            // commit only schedules the transaction, so this event is sent before the new screen
            // appears.
            AdobeHelper.AddStateActionAA("Shop", "Jewel", "home:Jewel:Shop", "Shop");
        }
    }

    private class onDineClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Dine");
            Fragment mFrag = new JewelShopDineFragment("dine");
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, mFrag);
            fragmentTransaction.addToBackStack(mFrag.getClass().getName());
            fragmentTransaction.commit();
            AdobeHelper.AddStateActionAA("Dine", "Jewel", "Jewel:Dine", "Jewel");
        }
    }


    private class onPromoCellClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    private class onJewelItineraryClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike the other taps this uses add rather than replace, so the home fragment's view
            // stays underneath and popping the back stack removes only the itinerary.
            Fragment fragment = new YourDynamicItineraryFragment();
            Bundle bundle = new Bundle();
            // Passes from=jewel as an argument for the itinerary fragment to read.
            bundle.putString("from", "jewel");
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    private class onPromoClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Promotions & Events");
            // Opens the page in the host activity's in-app browser instead of swapping a fragment,
            // so no back stack entry is added here.
            Helpers.openInternalBrowser(activityCaller.getActivity(), "https://www.promo-portal.example/en/promotion.html");
        }
    }

    private class onServiceClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reuses the generic web view fragment; the title argument labels the screen and the
            // url argument names the HTML page to load.
            Fragment fragment = new TemplateWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "Services & Amenities");
            bundle.putString("url", "jewel_amenities_services.html");
            fragment.setArguments(bundle);
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Services & Amenities");
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
            AdobeHelper.AddStateActionAA("Services&Amenities", "Jewel", "Jewel|Services & Amenities", "Jewel");
        }
    }

    private class onGettingToJewelClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same steps as the services screen, with a different title, page and analytics
            // labels.
            Fragment fragment = new TemplateWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "Getting to Jewel");
            bundle.putString("url", "getting_to_jewel.html");
            fragment.setArguments(bundle);
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Getting to Jewel");
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
            AdobeHelper.AddStateActionAA("GettingtoJewel", "Jewel", "Jewel:Getting To Jewel", "Jewel");
        }
    }
    private class onStayClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdobeHelper.AddJewelInterActionAdobeAnalytic("Stay");
            // StayFragment gets no arguments, unlike the web view screens.
            Fragment fragment = new StayFragment();
            FragmentTransaction fragmentTransaction = activityCaller.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }
}
