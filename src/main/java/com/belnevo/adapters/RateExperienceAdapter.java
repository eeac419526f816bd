/*
 * Shows one rating row per experience item in a list, with a header image, a localized title and
 * four rating faces. getView builds each row from the item, rounds the top corners of the image
 * with getRoundedCornerBitmap, and wires the four face buttons. Each face tap updates the item's
 * emoji flags, swaps the face drawables, and asks the owning RateFragment to scroll to the next
 * row. Each row gets its own view type, so a recycled view only returns to the row that made it.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.fragments.RateFragment;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.RateExperienceInfo;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RateExperienceAdapter extends BaseAdapter {

    /**
     * The caller's list. Each face tap writes into the tapped item's emoji map, so the ratings can
     * be read back from these same objects.
     */
    private ArrayList<RateExperienceInfo> mExperienceItems;
    private Context mContext;
    private LayoutInflater inflater = null;
    private RateFragment mFragment;
    Bitmap ImageBit;
    float ImageRadius = 40.0F;
    private int listviewHeight;
    private ViewGroup.LayoutParams layoutParams;
    private LocalizationHelper local;

    private HashMap<String, Boolean> emojimap;

    /**
     * Holds the count captured by the last getViewTypeCount call; getItemViewType compares
     * positions against it. It starts at 1, matching the floor used for an empty list.
     */
    private int mViewTypeCount = 1;

    /**
     * The fragment must be attached when this runs, because its context is used at once to get the
     * inflater and to build the localization helper.
     */
    public RateExperienceAdapter(RateFragment fragment, ArrayList<RateExperienceInfo> experiencesItems) {
        mFragment = fragment;
        mContext = mFragment.getContext();
        mExperienceItems = experiencesItems;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position known when the list view read the type count is its own view type, so
     * ListView only hands a recycled view back to the same row. Later rows are not recycled. This
     * keeps the per-row state set below from leaking into other rows.
     */
    @Override
    public int getViewTypeCount() {
        mViewTypeCount = Math.max(1, getCount());
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items when the list view read the type count, positions 0 to 4 use types
        // 0 to 4, and a sixth item added later gets IGNORE_ITEM_VIEW_TYPE, so it is never
        // recycled.
        return position < mViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ViewHolder holder;
        final RateExperienceInfo info = mExperienceItems.get(position);

        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        int screenWidthInPX = displaymetrics.widthPixels;
        int screenHeightInPX = displaymetrics.heightPixels / 3;

        emojimap = new HashMap<String, Boolean>();


        // A view is inflated only the first time a row is shown, and its child views are cached in
        // the holder. Because view types are per row, a non-null convertView already belongs to
        // this same position.
        if (vi == null) {
            vi = inflater.inflate(R.layout.layout_rate_experience_template, parent, false); // inflate the layout
            holder = new ViewHolder();

            holder.rateImageView = vi.findViewById(R.id.rateImageView);
            holder.rateTitle = vi.findViewById(R.id.rateTitle);
            holder.emojiView = vi.findViewById(R.id.layoutEmoji);
            holder.imgExcellent = holder.emojiView.findViewById(R.id.imgExcellent);
            holder.imgGood = holder.emojiView.findViewById(R.id.imgGood);
            holder.imgAverage = holder.emojiView.findViewById(R.id.imgAverage);
            holder.imgPoor = holder.emojiView.findViewById(R.id.imgPoor);
            holder.blankSpaceLayout = vi.findViewById(R.id.blankSpaceLayout);

            vi.setTag(holder); // set viewholder object as tag to the layout

        } else
            holder = (ViewHolder) vi.getTag(); // get the tag

        // Only the last row shows the blank spacer; with 4 items, only position 3 does. Any other
        // position keeps the layout's default visibility.
        if (position == mExperienceItems.size() - 1) {
            holder.blankSpaceLayout.setVisibility(View.VISIBLE);
        }

        // getImageUrl is passed to BitmapFactory as a drawable resource id, not as a URL. The
        // bitmap is decoded again at full size on every bind.
        ImageBit = BitmapFactory.decodeResource(mContext.getResources(),
                info.getImageUrl());
        // Passing the bitmap's own width and height keeps the mask the same size as the image. The
        // flags true, true, false, false fill the two lower quadrants, so the image keeps rounded
        // top corners and square bottom corners, with a 10 dp radius.
        holder.rateImageView.setImageBitmap(getRoundedCornerBitmap(mContext, ImageBit, 10, ImageBit.getWidth(),
                ImageBit.getHeight(), true, true, false, false));

        // These two English names map to fixed string resources. Any other name is passed through
        // the localization helper.
        if (info.getExperienceName().equals("Departure Experience")) {
            holder.rateTitle.setText(R.string.DepartureExperience);
        } else if (info.getExperienceName().equals("Arrival Experience")) {
            holder.rateTitle.setText(R.string.ArrivalExperience);

        } else {
            holder.rateTitle.setText(local.getNameLocalized(info.getExperienceName()));

        }
        // The four faces are set up with the same toggle. The click handlers capture this row's
        // position and holder, and they are replaced on every bind.
        holder.imgExcellent.setTag(position);
        holder.imgExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unboxing expects the item's emoji map to hold a Boolean for each face key.
                // Tapping an unselected face makes it the only true flag and clears "Default",
                // then turns it orange and the others purple. Tapping the face that is already
                // selected only clears its own flag and icon, which leaves the row with no rating.
                if (!mExperienceItems.get(position).emoji.get("Excellent")) {
                    holder.imgExcellent.setImageResource(R.drawable.ic_rate_4_orange);
                    holder.imgGood.setImageResource(R.drawable.ic_rate_3_purple);
                    holder.imgAverage.setImageResource(R.drawable.ic_rate_2_purple);
                    holder.imgPoor.setImageResource(R.drawable.ic_rate_1_purple);
                    mExperienceItems.get(position).emoji.put("Excellent", true);
                    mExperienceItems.get(position).emoji.put("Good", false);
                    mExperienceItems.get(position).emoji.put("Average", false);
                    mExperienceItems.get(position).emoji.put("Poor", false);
                    mExperienceItems.get(position).emoji.put("Default", false);
                } else {
                    holder.imgExcellent.setImageResource(R.drawable.ic_rate_4_purple);
                    mExperienceItems.get(position).emoji.put("Excellent", false);
                }
                // Runs after either branch. A tap in row 2 passes 3, and a tap in the last row
                // passes a position equal to the item count.
                mFragment.scrollNextPosition(position + 1);

            }
        });

        holder.imgGood.setTag(position);
        holder.imgGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the Excellent face, applied to the "Good" flag.
                if (!mExperienceItems.get(position).emoji.get("Good")) {
                    holder.imgGood.setImageResource(R.drawable.ic_rate_3_orange);
                    holder.imgExcellent.setImageResource(R.drawable.ic_rate_4_purple);
                    holder.imgAverage.setImageResource(R.drawable.ic_rate_2_purple);
                    holder.imgPoor.setImageResource(R.drawable.ic_rate_1_purple);
                    mExperienceItems.get(position).emoji.put("Good", true);
                    mExperienceItems.get(position).emoji.put("Excellent", false);
                    mExperienceItems.get(position).emoji.put("Average", false);
                    mExperienceItems.get(position).emoji.put("Poor", false);
                    mExperienceItems.get(position).emoji.put("Default", false);
                } else {
                    holder.imgGood.setImageResource(R.drawable.ic_rate_3_purple);
                    mExperienceItems.get(position).emoji.put("Good", false);
                }
                mFragment.scrollNextPosition(position + 1);

            }
        });

        holder.imgAverage.setTag(position);
        holder.imgAverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the Excellent face, applied to the "Average" flag.
                if (!mExperienceItems.get(position).emoji.get("Average")) {
                    holder.imgAverage.setImageResource(R.drawable.ic_rate_2_orange);
                    holder.imgExcellent.setImageResource(R.drawable.ic_rate_4_purple);
                    holder.imgGood.setImageResource(R.drawable.ic_rate_3_purple);
                    holder.imgPoor.setImageResource(R.drawable.ic_rate_1_purple);
                    mExperienceItems.get(position).emoji.put("Average", true);
                    mExperienceItems.get(position).emoji.put("Excellent", false);
                    mExperienceItems.get(position).emoji.put("Good", false);
                    mExperienceItems.get(position).emoji.put("Poor", false);
                    mExperienceItems.get(position).emoji.put("Default", false);
                } else {
                    holder.imgAverage.setImageResource(R.drawable.ic_rate_2_purple);
                    mExperienceItems.get(position).emoji.put("Average", false);
                }

                mFragment.scrollNextPosition(position + 1);

            }
        });

        holder.imgPoor.setTag(position);
        holder.imgPoor.setOnClickListener(v -> {
            // Same toggle as the Excellent face, applied to the "Poor" flag.
            if (!mExperienceItems.get(position).emoji.get("Poor")) {
                holder.imgPoor.setImageResource(R.drawable.ic_rate_1_orange);
                holder.imgExcellent.setImageResource(R.drawable.ic_rate_4_purple);
                holder.imgAverage.setImageResource(R.drawable.ic_rate_2_purple);
                holder.imgGood.setImageResource(R.drawable.ic_rate_3_purple);
                mExperienceItems.get(position).emoji.put("Poor", true);
                mExperienceItems.get(position).emoji.put("Excellent", false);
                mExperienceItems.get(position).emoji.put("Good", false);
                mExperienceItems.get(position).emoji.put("Average", false);
                mExperienceItems.get(position).emoji.put("Default", false);
            } else {
                holder.imgPoor.setImageResource(R.drawable.ic_rate_1_purple);
                mExperienceItems.get(position).emoji.put("Poor", false);
            }
            mFragment.scrollNextPosition(position + 1);

        });
        return vi;
    }

    /**
     * Caches a row's child views; getView keeps it as the row view's tag.
     */
    private class ViewHolder {
        public View emojiView;
        public ImageView imgExcellent, imgGood, imgAverage, imgPoor;
        public TextView rateTitle;
        public SmartImageView rateImageView;
        public View blankSpaceLayout;


    }

    /**
     * Builds a w by h mask out of the quadrant rectangles and a rounded rectangle, then draws the
     * input through that mask. Pixels outside the mask stay transparent. The radius scales with
     * screen density: 10 pixels at a density of 2.0 gives a 20 px corner radius.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h,
                                                boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        // Only the alpha of this color matters, because SRC_IN keeps the source wherever the mask
        // is opaque.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so areas outside the mask have zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // draw rectangles over the corners we want to be square
        if (squareTL) {
            // Canvas y grows downward. So squareTL fills the lower-left quadrant, squareTR the
            // lower-right, squareBL the upper-left and squareBR the upper-right; a filled quadrant
            // hides the rounding of its corner.
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }

        //draw rounded corners
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN draws each input pixel only where the mask already has alpha, which cuts the
        // image to the mask shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The input is drawn at the origin without scaling. Parts beyond w and h are cut off, and
        // any area it does not reach stays transparent.
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }
}
