package app.midalix.adapter;

import app.midalix.R;
import app.midalix.ui.ImageSelectionFragment;

import app.callbacks.BaseActivityCallbacks;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import widget.midalix.com.widget.view.LPLazyImage;

public final class ImageSelectionAdapter extends RecyclerView.Adapter {

    public final BaseActivityCallbacks hostContext;

    public final ArrayList imagePaths;
    public ImageSelectionFragment listener;

    public ImageSelectionAdapter(BaseActivityCallbacks hostContext, ArrayList imagePath) {
        this.hostContext = hostContext;
        this.imagePaths = imagePath;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_item_image_selection, parent, false);
        holder = new ImageViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;

        // With a null or empty list, nothing is loaded and no click listener is attached.
        if (imagePaths != null && imagePaths.size() > 0) {
            final String filePath = (String) imagePaths.get(position);
            LPLazyImage image = imageHolder.image;
            String fileUrl = "file://" + filePath;
            // override(size) makes Glide decode to a size-by-size pixel target instead of the
            // file's full resolution.
            int size = hostContext.getResources().getDimensionPixelSize(R.dimen.lp_qr_size);
            if (!TextUtils.isEmpty(fileUrl)) {
                Glide.with(image.getContext()).load(fileUrl).override(size)
                        .placeholder(image.placeholderResId).error(image.errorResId).into(image);
            } else {
                Glide.with(image.getContext()).load(Integer.valueOf(image.placeholderResId))
                        .placeholder(image.placeholderResId).error(image.errorResId).into(image);
            }
            // A new listener on each bind replaces the one from the row's previous position, so a
            // recycled row reports its current path.
            imageHolder.itemView.setOnClickListener(new FilePathResultClickListener(this, filePath));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the position rather than the image after inserts
        // or removals.
        return position;
    }

}
