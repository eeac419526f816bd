package app.midalix.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder looks up no views. The row shows its layout as inflated, with what its adapter fills.
 */
public final class BlankViewHolder extends RecyclerView.ViewHolder {
    public BlankViewHolder(View inflate) {
        super(inflate);
    }
}
