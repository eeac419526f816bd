/*
 * Binds a list of menu maps to RecyclerView rows that show an icon and a description, and reports
 * row taps to one registered ItemClickListener. A row's icon is read from the autoupdate directory
 * when a downloaded file exists and from bundled assets otherwise, with a grey variant and grey
 * text for status "2". setClickListener also stores a flag that is handed back with every click,
 * so a listener shared by several adapters can tell them apart.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's own list, so changes to that list show only
     * after the caller notifies this adapter.
     */
    private ArrayList<HashMap<String, String>> mItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Set together with the listener and passed back unchanged on every click.
     */
    private boolean isFirstMenuList;
    private Context context;
    // data is passed into the constructor
    public MenuAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.menu_view, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    // binds the icon and description of each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> item = getItem(position);
        String icon = item.get("img_link");

        // A missing status value throws a NullPointerException.
        if (item.get("status").equals("2")) {
            icon = icon + "_gray";
            holder.txtDescription.setTextColor(context.getResources().getColor(R.color.gray_BB));
        } else {
            // Holders are recycled, so without this reset a row bound earlier to a status "2" item
            // would keep its grey text.
            holder.txtDescription.setTextColor(holder.defaultTextColors);
        }

        AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
        // Same lookup order as the home adapter: a downloaded file first, then the bundled asset
        // at the matching path.
        File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + icon + ".png");

        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.iconMenu.setImageBitmap(bm);
        } else {
            Bitmap bm = Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + icon + ".png");
            holder.iconMenu.setImageBitmap(bm);
        }
        // Reads the plain "description" key, not a localized key as the home adapter does.
        holder.txtDescription.setText(item.get("description"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconMenu;
        TextView txtDescription;
        ColorStateList defaultTextColors;

        ViewHolder(View itemView) {
            super(itemView);
            iconMenu = itemView.findViewById(R.id.iconMenu);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            // Captured once from the inflated layout, before any grey is applied, so
            // onBindViewHolder can restore it.
            defaultTextColors = txtDescription.getTextColors();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout change is
                // pending, and it is passed on as is.
                mClickListener.onItemClick(view, getAdapterPosition(), isFirstMenuList);
            }
        }
    }

    // convenience method for getting data at click position
    public HashMap<String, String> getItem(int position) {
        // A position outside the list, including -1, throws an IndexOutOfBoundsException.
        return mItemList.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener, boolean isFirst) {
        this.mClickListener = itemClickListener;
        this.isFirstMenuList = isFirst;
    }

    // receives row clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position, boolean isFirst);
    }
}
