/*
 * Shows one rating row per RateExperienceInfo, with a background image, a title and four emoji
 * buttons: Excellent, Good, Average and Poor. A tap on a button updates that item's emoji map of
 * Boolean flags, swaps the button images between coloured and grey, and asks the RateFragment to
 * scroll to the next row. The listeners capture both the position and the row's holder, and that
 * is why every position has its own view type. Each row's height is set to a third of the screen
 * height.
 */
package com.evveria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.RateFragment;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.model.RateExperienceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RateExperienceAdapter extends BaseAdapter {

    /**
     * Cached in the row's tag; the four emoji images are looked up inside emojiView rather than
     * across the whole row.
     */
    private class ViewHolder {
        public TextView tvExperienceName;
        public ImageView imgExperienceBg;
        public ImageView imgExcellent ;
        public ImageView imgGood;
        public ImageView imgAverage;
        public ImageView imgPoor;
        public View emojiView;
    }

    private Context mContext;
    private ArrayList<RateExperienceInfo> mExperienceItems;
    private LayoutInflater inflater = null;

    private ViewGroup.LayoutParams layoutParams;
    private HashMap<String, Boolean> emojimap;
    private int listviewHeight;
    private LocalizationHelper local;
    private RateFragment mFragment;
    public RateExperienceAdapter(RateFragment fragment, ArrayList<RateExperienceInfo> mExperienceItems) {
        mFragment = fragment;
        // The fragment must already be attached, since its context is used at once to get the
        // inflater and build the localization helper.
        this.mContext = fragment.getContext();
        this.mExperienceItems = mExperienceItems;
        inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        local = new LocalizationHelper(mContext);
    }

    @Override
    public int getCount() {
        return mExperienceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mExperienceItems.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int mViewTypeCount = 1;

    /**
     * There is one view type per position known when the list view read the type count, so a
     * recycled view only ever returns for the same row. Later rows are not recycled. That keeps
     * the holder captured by the listeners tied to this item.
     */
    @Override
    public int getViewTypeCount() {
        // getCount is read each time the list view asks, and at least 1 is returned because a list
        // view needs one or more view types. With 4 items this returns 4, and rows 0 to 3 get
        // types 0 to 3.
        mViewTypeCount = Math.max(1, getCount());
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, if the count was 4 when it was read and a fifth row is added, position 4
        // gets IGNORE_ITEM_VIEW_TYPE.
        return position < mViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RateExperienceInfo experienceInfo = mExperienceItems.get(position);
        final ViewHolder viewHolder;

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;
        int listviewHeight = windowHeight/3;

        emojimap = new HashMap<String, Boolean>();

        if (convertView == null){
            convertView = inflater.inflate(R.layout.cell_rate_experience, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.imgExperienceBg = (ImageView) convertView.findViewById(R.id.imgExperienceBg);
            viewHolder.tvExperienceName = (TextView) convertView.findViewById(R.id.tvExperienceName);
            viewHolder.emojiView = convertView.findViewById(R.id.rate_emoji_layout);
            viewHolder.imgExcellent = (ImageView) viewHolder.emojiView.findViewById(R.id.imgExcellent);
            viewHolder.imgGood = (ImageView) viewHolder.emojiView.findViewById(R.id.imgGood);
            viewHolder.imgAverage = (ImageView) viewHolder.emojiView.findViewById(R.id.imgAverage);
            viewHolder.imgPoor = (ImageView) viewHolder.emojiView.findViewById(R.id.imgPoor);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getImageUrl holds a drawable resource id here, since it is passed to setImageResource.
        viewHolder.imgExperienceBg.setImageResource(experienceInfo.getImageUrl());

        // The two English names are matched exactly to pick fixed string resources; any other name
        // is localized through the helper.
        if (experienceInfo.getExperienceName().equals("Departure Experience")){
            viewHolder.tvExperienceName.setText(R.string.DepartureExperience);
        } else if (experienceInfo.getExperienceName().equals("Arrival Experience")) {
            viewHolder.tvExperienceName.setText(R.string.ArrivalExperience);
        }
        else {
            viewHolder.tvExperienceName.setText(local.getNameLocalized(experienceInfo.getExperienceName()));
        }

        // Excellent button click method
        viewHolder.imgExcellent.setTag(position);
        // Binding does not set the emoji images from the item's flags; they change only in these
        // listeners. What a row shows therefore depends on its view being reused only for the same
        // position.
        viewHolder.imgExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Boolean from emoji is unboxed, so each item's emoji map must hold a value
                // for "Excellent" before the first tap. The same holds for the key each of the
                // other buttons reads.
                if (!mExperienceItems.get(position).emoji.get("Excellent")) {
                    // Selecting a rating colours this button, greys the other three, and clears
                    // the other three flags plus "Default", so afterwards only this rating's flag
                    // is true.
                    viewHolder.imgExcellent.setImageResource(R.drawable.excellent);
                    viewHolder.imgGood.setImageResource(R.drawable.verygood_grey);
                    viewHolder.imgAverage.setImageResource(R.drawable.good_grey);
                    viewHolder.imgPoor.setImageResource(R.drawable.poor_grey);
                    mExperienceItems.get(position).emoji.put("Excellent",true);
                    mExperienceItems.get(position).emoji.put("Good",false);
                    mExperienceItems.get(position).emoji.put("Average",false);
                    mExperienceItems.get(position).emoji.put("Poor",false);
                    mExperienceItems.get(position).emoji.put("Default",false);
                } else {
                    // A tap on the rating already selected greys only this button and clears only
                    // its flag, leaving no rating set; "Default" is not set back.
                    viewHolder.imgExcellent.setImageResource(R.drawable.excellent_grey);
                    mExperienceItems.get(position).emoji.put("Excellent",false);
                }


                // The scroll runs on every tap, whether it selects or deselects. For the last row
                // it passes a position one past the end, and the fragment has to handle that.
                mFragment.scrollNextPosition(position + 1);
            }
        });

        // Verygood button click method
        viewHolder.imgGood.setTag(position);
        viewHolder.imgGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the Excellent button, with Good drawn by the verygood images.
                if (!mExperienceItems.get(position).emoji.get("Good")) {
                    viewHolder.imgGood.setImageResource(R.drawable.verygood);
                    viewHolder.imgExcellent.setImageResource(R.drawable.excellent_grey);
                    viewHolder.imgAverage.setImageResource(R.drawable.good_grey);
                    viewHolder.imgPoor.setImageResource(R.drawable.poor_grey);
                    mExperienceItems.get(position).emoji.put("Good",true);
                    mExperienceItems.get(position).emoji.put("Excellent",false);
                    mExperienceItems.get(position).emoji.put("Average",false);
                    mExperienceItems.get(position).emoji.put("Poor",false);
                    mExperienceItems.get(position).emoji.put("Default",false);
                } else {
                    viewHolder.imgGood.setImageResource(R.drawable.verygood_grey);
                    mExperienceItems.get(position).emoji.put("Good",false);

                }

                mFragment.scrollNextPosition(position + 1);
            }
        });

        // Average button click method
        viewHolder.imgAverage.setTag(position);
        viewHolder.imgAverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle, with Average drawn by the good images.
                if (!mExperienceItems.get(position).emoji.get("Average")) {
                    viewHolder.imgAverage.setImageResource(R.drawable.good);
                    viewHolder.imgExcellent.setImageResource(R.drawable.excellent_grey);
                    viewHolder.imgGood.setImageResource(R.drawable.verygood_grey);
                    viewHolder.imgPoor.setImageResource(R.drawable.poor_grey);
                    mExperienceItems.get(position).emoji.put("Average",true);
                    mExperienceItems.get(position).emoji.put("Excellent",false);
                    mExperienceItems.get(position).emoji.put("Good",false);
                    mExperienceItems.get(position).emoji.put("Poor",false);
                    mExperienceItems.get(position).emoji.put("Default",false);
                } else {
                    viewHolder.imgAverage.setImageResource(R.drawable.good_grey);
                    mExperienceItems.get(position).emoji.put("Average",false);
                }

                mFragment.scrollNextPosition(position + 1);
            }
        });

        // Poor button click method
        viewHolder.imgPoor.setTag(position);
        viewHolder.imgPoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for Poor, which uses its own poor images.
                if (!mExperienceItems.get(position).emoji.get("Poor")) {
                    viewHolder.imgPoor.setImageResource(R.drawable.poor);
                    viewHolder.imgExcellent.setImageResource(R.drawable.excellent_grey);
                    viewHolder.imgAverage.setImageResource(R.drawable.good_grey);
                    viewHolder.imgGood.setImageResource(R.drawable.verygood_grey);
                    mExperienceItems.get(position).emoji.put("Poor",true);
                    mExperienceItems.get(position).emoji.put("Excellent",false);
                    mExperienceItems.get(position).emoji.put("Good",false);
                    mExperienceItems.get(position).emoji.put("Average",false);
                    mExperienceItems.get(position).emoji.put("Default",false);
                } else {
                    viewHolder.imgPoor.setImageResource(R.drawable.poor_grey);
                    mExperienceItems.get(position).emoji.put("Poor",false);
                }

                mFragment.scrollNextPosition(position+1);
            }
        });

        // The height comes from the system display metrics, so on a screen 1920 pixels tall each
        // row is 640 pixels. Any row without layout params gets new ones with match-parent width.
        layoutParams = convertView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Resources.getSystem().getDisplayMetrics().heightPixels / 3 );
        }
        else {
            layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels /3;
        }
        convertView .setLayoutParams(layoutParams);
        return convertView;
    }
}
