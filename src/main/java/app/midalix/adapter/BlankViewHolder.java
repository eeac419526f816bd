package app.midalix.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No views are looked up or bound. The row shows its layout as inflated.
 */
public final class BlankViewHolder extends RecyclerView.ViewHolder {
    public BlankViewHolder(View inflate) {
        super(inflate);
    }
}
