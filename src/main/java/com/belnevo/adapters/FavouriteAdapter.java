/*
 * Fills a list view with favourite entries, each row showing an icon, a name, a type label and a
 * favourite button. Tapping the button deletes the bookmark by name through BookmarkDataHandler
 * when present, and then always removes the row from the displayed list. A removal also reports to
 * Flurry and Adobe analytics and saves the new bookmark count in Prefs under "myFavouriteCount".
 * Tapping a row opens a web template or a shop/dine detail screen chosen by the entry's "type".
 * Each screen replaces frameLayout's content and goes onto the back stack.
 */
package com.belnevo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.fragments.ShopDineDetailsFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class FavouriteAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor or updateData, so removing a row also removes it from
     * the caller's list.
     */
    private ArrayList<HashMap<String, String>> mItemList;
    private final LayoutInflater mInflater;
    private Fragment activityCaller;
    private Context context;
    /**
     * Combined as fromPage + "|Favourite" into the source label passed to ShopDineDetailsFragment.
     */
    public String fromPage;
    public LocalizationHelper local;
    BookmarkDataHandler dataHandler;

    /**
     * Context, localization and bookmark store all come from the fragment, so it must be attached
     * when this runs.
     */
    public FavouriteAdapter(Fragment fragment, ArrayList<HashMap<String, String>> itemList, String from) {
        context = fragment.getContext();
        this.mInflater = LayoutInflater.from(context);
        activityCaller = fragment;
        mItemList = itemList;
        fromPage = from;
        local = new LocalizationHelper(fragment.getActivity());
        dataHandler = new BookmarkDataHandler(fragment.getContext());
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public HashMap<String, String> getItem(int i) {
        return mItemList.get(i);
    }

    /**
     * The id is just the position, so ids change for every row after a removal.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> item = this.getItem(position);
        // A fresh row is inflated on each call, so nothing carries over from an earlier row. That
        // is why layoutSpace only ever needs to be made visible here and never hidden.
        View rowView = mInflater.inflate(R.layout.row_fav_list, parent, false);

        SelectableRoundedImageView imageView = rowView.findViewById(R.id.imageView);
        Glide.with(context).load(item.get("icon").toString()).into(imageView);

        ImageButton btn = (ImageButton) rowView.findViewById(R.id.btnFav);
        TextView title = rowView.findViewById(R.id.txtTitle);
        TextView txtType = rowView.findViewById(R.id.txtType);

        View view = rowView.findViewById(R.id.layoutSpace);
        // Only the last row shows the spacer; with 3 items, that is position 2.
        if(position == mItemList.size() - 1) {
            view.setVisibility(View.VISIBLE);
        }

        title.setText(item.get("name").toString());

        //Set category name
        switch (item.get("type")) {
            // Each known type maps to a localized label. Shop and dine icons use CENTER_INSIDE,
            // attraction and service use CENTER, and any other type shows its raw string and keeps
            // the layout's scale type. A missing "type" key makes the switch throw
            // NullPointerException.
            case "shop":
                txtType.setText(context.getString(R.string.Shop));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "dine":
                txtType.setText(context.getString(R.string.Dine));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case "attraction":
                txtType.setText(context.getString(R.string.Attraction));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case "service":
                txtType.setText(context.getString(R.string.facilities_services));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            default:
                txtType.setText(item.get("type"));
                break;
        }

        //Set button and click event

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("TRACE : ", "fav on click");
                // The bookmark store is keyed by name. Store removal, both analytics events and
                // the count update happen only when the name is found, and the count is saved as a
                // string after the removal so it reflects the new total.
                if (dataHandler.isInDataBase(item.get("name").toString())) {
                    dataHandler.removeShop(item.get("name").toString());

                    FlurryHelper.sendFlurryFavouriteRemoveEvent(item.get("type").toString(), item.get("name").toString());

                    AdobeHelper.RemoveFavouriteInAdobeAnalytic(item.get("name"));
                    Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();
                }

                // position was captured when this row was built. The full notifyDataSetChanged
                // rebuilds every row, so each new row's listener captures its shifted position.
                mItemList.remove(position);
                FavouriteAdapter.this.notifyDataSetChanged();
            }
        });

        //Set click events
        rowView.setOnClickListener(new onCellClicked(item));
        return rowView;
    }

    /**
     * Replaces the displayed list wholesale; later removals act on this new list.
     */
    public void updateData(final ArrayList<HashMap<String, String>> itemList) {
        this.mItemList = itemList;
        this.notifyDataSetChanged();
    }

    private class OnFavClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the entry shown in one row and opens its detail screen. "attraction" and "service"
     * both open TemplateWebViewFragment with the same arguments, differing only in the "from"
     * value. Every other type opens ShopDineDetailsFragment with the whole map and the source
     * label.
     */
    private class onCellClicked implements View.OnClickListener {
        HashMap<String, String> item;

        public onCellClicked(HashMap<String, String> it) {
            this.item = it;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onClick(View v) {
            // The web-template types require "content_filename", "name", "name_zh", "location",
            // "link", "link_zh" and the localized name key, or toString throws
            // NullPointerException before any navigation.
            String type = item.get("type").toString();
            Fragment fragment = null;
            if (type.equals("attraction")) {
                fragment = new TemplateWebViewFragment();
                Bundle args = new Bundle();
                args.putString("url", item.get("content_filename").toString());
                args.putString("title", item.get(local.getKeyLocalized("name")).toString());
                args.putString("name", item.get("name").toString());
                args.putString("name_zh", item.get("name_zh").toString());
                args.putString("location", item.get("location").toString());
                args.putString("link", item.get("link").toString());
                args.putString("link_zh", item.get("link_zh").toString());
                args.putString("from", "attractions");
                fragment.setArguments(args);

                FragmentManager fragmentManager = activityCaller.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                //Add fragment to BackStack
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();
            } else if (type.equals("service")) {
                fragment = new TemplateWebViewFragment();
                Bundle args = new Bundle();
                args.putString("url", item.get("content_filename").toString());
                args.putString("title", item.get(local.getKeyLocalized("name")).toString());
                args.putString("name", item.get("name").toString());
                args.putString("name_zh", item.get("name_zh").toString());
                args.putString("location", item.get("location").toString());
                args.putString("link", item.get("link").toString());
                args.putString("link_zh", item.get("link_zh").toString());
                args.putString("from", context.getString(R.string.facilities_services));
                fragment.setArguments(args);

                FragmentManager fragmentManager = activityCaller.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                //Add fragment to BackStack
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();

            } else {
                // The source label joins fromPage and "Favourite" with "|"; a fromPage of "Home"
                // becomes "Home|Favourite".
                fragment = new ShopDineDetailsFragment(item, fromPage + "|" + "Favourite");

                FragmentManager fragmentManager = activityCaller.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                //Add fragment to BackStack
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();
            }

            // The analytics event is sent after the transaction is committed, for every type, with
            // the name read through the localized key.
            HashMap<String, String> flurryParams = new HashMap<>();
            flurryParams.put("name", item.get(local.getKeyLocalized("name")));
            FlurryHelper.sendFlurryEvent("My_Favourites_Detail_Opened", flurryParams);
            Timber.d("My_Favourites_Detail_Opened", flurryParams.toString());
        }
    }

    /**
     * Opens a LanleTorFragment pin view for the entry's "id_for_app" value and adds it to the back
     * stack like the detail screens.
     */
    private class onMapIconClicked implements View.OnClickListener {
        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> location) {
            objLocation = location;
        }

        @Override
        public void onClick(View view) {
            LanleTorFragment fragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
            FragmentManager fragmentManager = activityCaller.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }
}
