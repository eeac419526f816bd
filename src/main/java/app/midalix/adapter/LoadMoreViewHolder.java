/*
 * Holds the animated image of the list footer shown while more items load; it is looked up once by
 * id when the holder is built.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

/**
 * ViewHolder for the "Load more" footer.
 */
public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public final ImageView loadMoreGif;

    public LoadMoreViewHolder(View view) {
        super(view);
        this.loadMoreGif = (ImageView) view.findViewById(ViewIds.lp_loadmore_gif);
    }
}
