/*
 * Recycler view holder that wraps only the ListView for an itemised list, found once when the
 * holder is created.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class ItemiseListHolder extends RecyclerView.ViewHolder {

    public final ListView itemList;

    public ItemiseListHolder(View v) {
        super(v);
        itemList = v.findViewById(ViewIds.lp_lv_itemise);
    }
}
