/*
 * Binds event maps to large event cells, showing a localized title, description and image plus a
 * date range built from the start and end timestamps. Both timestamps are parsed, reformatted with
 * a day-month-year pattern chosen by language, upper-cased and split on spaces into three tokens.
 * The year is then left out of the range when both dates share it. The last row also reveals a
 * blank spacer view, and cell taps go to the registered ItemClickListener with the adapter
 * position.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnevo.R;
import com.belnevo.Utils;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class EventGridViewAdapter extends RecyclerView.Adapter<EventGridViewAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    static boolean isGrid;
    private ItemClickListener mClickListener;
    private Fragment fragment;
    private Context context;
    private LocalizationHelper localizationHelper;

    public EventGridViewAdapter(Fragment fragment, Context context, ArrayList<HashMap<String, String>> itemList) {
        this.mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.mItemList = itemList;
        this.context = context;
        // The helper is built from the fragment's activity rather than the context argument, so
        // the fragment should be attached when the adapter is created; getActivity returns null
        // otherwise.
        this.localizationHelper = new LocalizationHelper(fragment.getActivity());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_event_big_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final HashMap<String, String> item = this.getItem(position);
        // Visibility is set in both branches so a recycled holder never keeps the spacer. With 5
        // items, only position 4 shows it.
        if (position == mItemList.size() - 1) {
            holder.blankSpaceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.blankSpaceLayout.setVisibility(View.GONE);
        }
        // Keys come from getKeyLocalized, so each localized "name", "desc" and "img" key must
        // exist in the map, or toString throws NullPointerException.
        holder.tv_title.setText(item.get(localizationHelper.getKeyLocalized("name")).toString());
        holder.tv_description.setText(item.get(localizationHelper.getKeyLocalized("desc")).toString());


        String[] startDate;
        String[] endDate;
        // Both patterns contain exactly two spaces, so each split yields three tokens in the order
        // [day, month, year]; the code below relies on index 2 being the year. toUpperCase turns
        // the English month abbreviation into capitals.
        if (!LocalizationHelper.isEnglish()) {
            startDate = Utils.convertDateToString(Utils.convertDateStringToDate(item.get("start_date"), "yyyy-MM-dd'T'HH:mm:ss'Z'"), "dd日 M月 yyyy年").toUpperCase().split(" ");
            endDate = Utils.convertDateToString(Utils.convertDateStringToDate(item.get("end_date"), "yyyy-MM-dd'T'HH:mm:ss'Z'"), "dd日 M月 yyyy年").toUpperCase().split(" ");
        } else {
            startDate = Utils.convertDateToString(Utils.convertDateStringToDate(item.get("start_date"), "yyyy-MM-dd'T'HH:mm:ss'Z'"), "dd MMM yyyy").toUpperCase().split(" ");
            endDate = Utils.convertDateToString(Utils.convertDateStringToDate(item.get("end_date"), "yyyy-MM-dd'T'HH:mm:ss'Z'"), "dd MMM yyyy").toUpperCase().split(" ");
        }

        // Same year gives "day month - day month" in English and "month day - month day"
        // otherwise. Different years add the year token, with non-English output ordered year,
        // month, day. For example, start tokens [d1, m1, y] and end tokens [d2, m2, y] show in
        // English as "d1 m1 - d2 m2".
        if (startDate[2].equals(endDate[2])) {
            if (LocalizationHelper.isEnglish()) {
                holder.dateRange.setText(startDate[0] + " " + startDate[1] + " - " + endDate[0] + " " + endDate[1]);
            } else {
                holder.dateRange.setText(startDate[1] + " " + startDate[0] + " - " + endDate[1] + " " + endDate[0]);
            }
        } else {
            if (LocalizationHelper.isEnglish()) {
                holder.dateRange.setText(startDate[0] + " " + startDate[1] + " " + startDate[2] + " - " + endDate[0] + " " + endDate[1] + " " + endDate[2]);
            } else {
                holder.dateRange.setText(startDate[2] + " " + startDate[1] + " " + startDate[0] + " - " + endDate[2] + " " + endDate[1] + " " + endDate[0]);
            }
        }

        // The image URL is also read through a localized key, so each language can supply its own
        // picture.
        Glide.with(context).load(item.get(localizationHelper.getKeyLocalized("img")).toString()).into(holder.imageView);
    }

    public HashMap<String, String> getItem(int position) {
        return mItemList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * isGrid is static, so the value set here is shared by every instance of this adapter.
     */
    public void setStyle(boolean grid) {
        isGrid = grid;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the cell's views once per inflation and forwards taps on the whole cell; the position
     * passed on is read at click time through getAdapterPosition.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SelectableRoundedImageView imageView;
        TextView tv_title, tv_description, dateRange;
        View blankSpaceLayout;

        ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            tv_title = view.findViewById(R.id.tv_title);
            tv_description = view.findViewById(R.id.tv_description);
            dateRange = view.findViewById(R.id.date_range);
            blankSpaceLayout = view.findViewById(R.id.blankSpaceLayout);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
