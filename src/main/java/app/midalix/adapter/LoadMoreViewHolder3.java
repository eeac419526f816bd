/*
 * Holds a load-more row, keeping the image view found by lp_loadmore_gif so binding code can set
 * it.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class LoadMoreViewHolder3 extends RecyclerView.ViewHolder {
    public final ImageView gifImage;

    public LoadMoreViewHolder3(View itemView) {
        super(itemView);
        this.gifImage = (ImageView) itemView.findViewById(ViewIds.lp_loadmore_gif);
    }
}
