/*
 * Binds recent-search entries in a RecyclerView, one row per map that holds "date", "suggestion"
 * and "suggestion_zh" values. In English it shows the English suggestion and the raw date. In any
 * other language it shows the "suggestion_zh" text and passes the date through Helpers with a
 * source and a target pattern. Click handling comes from two shared listeners that the caller
 * supplies.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;

import java.util.HashMap;
import java.util.List;

public class RecentSearchListAdapter extends RecyclerView.Adapter<RecentSearchListAdapter.MyViewHolder>  {
    private List<? extends HashMap<String, ?>> listRecent;
    /**
     * Holds the most recently created holder only.
     */
    private MyViewHolder mViewHolder;
    private View.OnClickListener onItemClickListener, onItemClearClickListener;
    private Context mContext;

    public RecentSearchListAdapter(Context context,List<? extends HashMap<String, ?>> arrayList ) {
        this.mContext = context;
        this.listRecent = arrayList;

    }

    /**
     * The item listener is attached inside the MyViewHolder constructor. So setItemClickListener
     * must be called before holders are created, or earlier rows keep the old or null listener.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recent_search, parent, false);

        mViewHolder = new MyViewHolder(itemView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, ?> recentSearchnode = listRecent.get(position);
        // Every entry must hold non-null "date" and "suggestion" values, plus "suggestion_zh" for
        // non-English, because toString is called on each.
        String searchDate = recentSearchnode.get("date").toString();


        if (LocalizationHelper.isEnglish()) {
            holder.txtSearchSuggestion.setText(recentSearchnode.get("suggestion").toString());

        } else {
            holder.txtSearchSuggestion.setText(recentSearchnode.get("suggestion_zh").toString());
            searchDate = Helpers.formateDateFromstring("dd MMM yyyy", "d日 M月 yyyy年", searchDate);
        }

        holder.txtSearchDate.setText(searchDate);
        // The clear listener is set again on every bind, so a listener changed later reaches each
        // row the next time it binds.
        holder.layoutClearEachRecentSearch.setOnClickListener(onItemClearClickListener);

    }


    @Override
    public int getItemCount() {
        return listRecent.size();
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }

    public void setItemClearClickListener(View.OnClickListener clickListener) {
        this.onItemClearClickListener = clickListener;
    }

    /**
     * Rebinds every row after the caller changes the shared list in place.
     */
    public void refresh()
    {
        notifyDataSetChanged();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView txtSearchSuggestion, txtSearchDate;
        public  ImageView layoutClearEachRecentSearch;
        public LinearLayout layoutRecentCell;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtSearchSuggestion = itemView.findViewById(R.id.txtSearchKey);
            txtSearchDate = itemView.findViewById(R.id.txtSearchDate);
            layoutRecentCell = itemView.findViewById(R.id.layoutRecentCell);
            layoutClearEachRecentSearch = itemView.findViewById(R.id.clearEachRecentSearch);
            // Both the clear button and the row carry this holder as their tag, so the shared
            // listeners can find which row was clicked.
            layoutClearEachRecentSearch.setTag(this);
            itemView.setTag(this);
            itemView.setOnClickListener(onItemClickListener);

        }

    }
}
