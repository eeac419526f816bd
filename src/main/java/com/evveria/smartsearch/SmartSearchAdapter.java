/*
 * Binds Metadata search results to RecyclerView rows, all of which are inflated from one layout. A
 * row whose name equals the lazily built "my location" header item is drawn as the header, with a
 * fixed avatar and hidden secondary text. Other rows show the description, the map name with a
 * terminal badge and a category avatar. Clicks go to the listener registered through
 * setOnItemClickListener, together with the holder's current adapter position.
 */
package com.evveria.smartsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.models.Metadata;
import com.lanletor.routechooser.FrescoRCAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartSearchAdapter extends FrescoRCAdapter {
    public static final int PERFORM_MENTION = 1;
    public static final int CONTENT_VIEW_TYPE = 1;
    public static final int HEADER_VIEW_TYPE = 0;
    private static final String TAG = "SmartSearchAdapter";
    /**
     * Non-null after construction, but setData may store null, and getItemCount treats that as
     * empty.
     */
    private List<Metadata> items;
    private Metadata mHeaderItem;
    private OnItemClickListener listener;

    public SmartSearchAdapter(Context context, @Nullable List<Metadata> items) {
        super(context);

        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is detected by name equality, so any result named like the my_location string
        // is also drawn as a header row.
        return getItem(position).getName().equals(getHeaderItem().getName()) ? HEADER_VIEW_TYPE : CONTENT_VIEW_TYPE;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Both view types share this layout, and the type only changes what onBindViewHolder
        // shows.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_simple_view, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemVH = (ItemViewHolder) holder;
        int viewType = getItemViewType(position);
        itemVH.txtSecondary.setVisibility(viewType == HEADER_VIEW_TYPE ? View.GONE : View.VISIBLE);
        if (viewType == HEADER_VIEW_TYPE) {
            Metadata headerItem = getHeaderItem();
            itemVH.txtPrimary.setText(headerItem.getName());
            // The text and badge are still set even though the secondary view is hidden for header
            // rows.
            itemVH.txtSecondary.setText("Terminal 2");
            itemVH.txtSecondary.setCompoundDrawablesWithIntrinsicBounds(getTerminalIcon("Terminal 2"), null, null, null);
            itemVH.imgAvatar.setImageResource(R.drawable.i_currentlocation);
        } else {
            Metadata item = getItem(position);
            itemVH.txtPrimary.setText(item.getMetaDesc());
            itemVH.txtSecondary.setText(item.getMetaMapname());
            itemVH.txtSecondary.setCompoundDrawablesWithIntrinsicBounds(getTerminalIcon(item.getMetaMapname()), null, null, null);
            String category = item.getCategory();
            itemVH.imgAvatar.setImageResource(getAvatarIcon(category));
        }

        // The listener is read at click time, so a listener set after binding still receives
        // clicks. getAdapterPosition reflects any moves since the bind.
        itemVH.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(view, itemVH, itemVH.getAdapterPosition());
            }
        });
    }

    @DrawableRes
    private int getAvatarIcon(String category) {
        int resId = R.drawable.search_info;
        // Null, empty or unknown categories keep the search_info icon.
        if (category == null || category.length() == 0)
            return resId;
        // "dine" and "shop" are matched case-sensitively, while "attraction" and "services" are
        // matched ignoring case and share one icon.
        if (category.equals("dine")) {
            resId = R.drawable.search_dine;
        } else if (category.equals("shop")) {
            resId = R.drawable.search_shop;
        } else if (category.equalsIgnoreCase("attraction") || category.equalsIgnoreCase("services")) {
            resId = R.drawable.search_attraction;
        }


        return resId;
    }

    private Drawable getTerminalIcon(String terminal) {
        // Returning null clears the row's left compound drawable.
        if (terminal == null) return null;
        Log.d(TAG, "getTerminalIcon() called with: terminal = [" + terminal + "]");

        @DrawableRes int resId;
        resId = R.drawable.i_t4_small;


        // Checks run in order and the first substring found wins. For example, "T2 Gate" gets
        // i_t2_small, while "Terminal 2" contains none of the codes and falls back to i_t4_small.
        if (terminal.contains("T1")) {
            resId = R.drawable.i_t1_small;
        } else if (terminal.contains("T2")) {
            resId = R.drawable.i_t2_small;
        } else if (terminal.contains("T3")) {
            resId = R.drawable.i_t3_small;
        }



        return ContextCompat.getDrawable(getContext(), resId);
    }

    @Override
    public int getItemCount() {
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    public Metadata getItem(int position) {
        return items.get(position);
    }

    public void setData(List<Metadata> items) {
        // Stores the caller's list itself, so a later clearData empties that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }


    public Metadata getHeaderItem() {
        // Built once from the my_location string and then reused, so every header check compares
        // against the same name.
        if (mHeaderItem == null) {

            mHeaderItem = new Metadata();
            mHeaderItem.setName(getContext().getString(R.string.my_location));
            mHeaderItem.setUnitNo(getContext().getString(R.string.my_location));
        }
        return mHeaderItem;
    }

    /**
     * Caches the row's three child views so that binding skips repeated findViewById lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtPrimary;
        TextView txtSecondary;

        ItemViewHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            txtPrimary = (TextView) itemView.findViewById(R.id.txt_primary);
            txtSecondary = (TextView) itemView.findViewById(R.id.txt_secondary);
        }
    }
}
