/*
 * Holds the ImageView lp_loadmore_gif of a list row, found once when the row is built so binding
 * code can reach it through the public field.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class LoadMoreViewHolder2 extends RecyclerView.ViewHolder {

    public final ImageView loadMoreGif;

    public LoadMoreViewHolder2(View itemView) {
        super(itemView);
        loadMoreGif = (ImageView) itemView.findViewById(ViewIds.lp_loadmore_gif);
    }
}
