/*
 * Row holder that looks up the LPLazyImage with id iv_image once, when the holder is built, so
 * each bind can use it directly.
 */
package app.midalix.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    
    public final LPLazyImage image;

    public ImageViewHolder(View itemView) {
        super(itemView);
        this.image = itemView.findViewById(ViewIds.iv_image);
    }
}
