/*
 * Feeds a catalog list in which newspaper headers come first and magazine items follow. Positions,
 * clicks and the item count all use the same offset by the header count. A click on a magazine
 * cell reaches the registered listener, and clicks on header cells are ignored.
 */
package com.evveria.ereader.catalog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornemex.pax.sdk.APXItem;
import com.galterio.cagapp.R;
import com.evveria.helpers.Prefs;

import java.util.ArrayList;

public class CatalogRVAdapter extends RecyclerView.Adapter<CatalogRVViewHolder> implements View.OnClickListener{

    static String CONST_BOOK_FAV = "BOOK_FAV";
    private static final String tag = CatalogRVAdapter.class.getName();

    /**
     * Shared by every adapter instance and reloaded from Prefs whenever a view holder is created,
     * so bound cells see the last loaded value.
     */
    static String favList = "";

    private Context mContext;
    private ArrayList<APXItem> itemData;
    private ArrayList<Newspaper> headerData;
    private OnItemClickListener mItemClickListener;

    public CatalogRVAdapter(ArrayList<Newspaper> headerData, ArrayList<APXItem> itemData, Context context) {
        this.mContext = context;
        this.itemData = itemData;
        this.headerData = headerData;
    }

    @Override
    public CatalogRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.catalog_cell, null);

        CatalogRVViewHolder ret = new CatalogRVViewHolder(itemLayoutView, mContext);
        // The holder is stored as the view's tag so onClick can recover it from the clicked view.
        itemLayoutView.setOnClickListener(this);
        ret.itemView.setTag(ret);
        favList = Prefs.getEReaderFavList();
        return ret;
    }

    @Override
    public void onBindViewHolder(CatalogRVViewHolder holder, int position) {

        int headerSize = headerData.size();
        if(headerSize > 0)
        {
            // When there is any header data, positions below the header count show newspapers and
            // position p shows itemData[p-headerSize]. For example, with three headers, position 5
            // shows magazine 2. Without headers, positions map straight to itemData.
            if (position < headerSize)
            {
                holder.setNewspaper(headerData.get(position), position);
            }
             else
            {
                // The last argument is true only for the first magazine; with three headers that
                // is position 3.
                holder.setMagazine(itemData.get(position-headerSize),favList, position, position == headerSize);
            }
        }

        else
        {
            holder.setMagazine(itemData.get(position), favList, position, position == 0);
        }

    }

    @Override
    public int getItemCount() {

        // A null itemData yields an empty list, but headerData must be non-null whenever itemData
        // is set.
        if (itemData != null)
            return itemData.size() + headerData.size();

        return 0;
    }

    @Override
    public void onClick(View view)
    {
        CatalogRVViewHolder holder = (CatalogRVViewHolder)view.getTag();
        int postition = holder.getPosition();
        // Header cells do nothing on click, and magazine positions shift down by the header count,
        // as in binding.
        if (postition < headerData.size())
            return;
        APXItem item = itemData.get(postition -headerData.size());
        // setOnItemClickListener must have been called before any magazine cell is clicked.
        mItemClickListener.onItemClick(item);
    }

    public interface OnItemClickListener {
        public void onItemClick(APXItem item);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onViewAttachedToWindow( CatalogRVViewHolder holder )
    {
        super.onViewAttachedToWindow( holder );
    }

    @Override
    public void onViewDetachedFromWindow( CatalogRVViewHolder holder )
    {
        super.onViewDetachedFromWindow( holder );
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are never shared between positions and
        // onCreateViewHolder runs once for each position.
        return position;
    }
}
