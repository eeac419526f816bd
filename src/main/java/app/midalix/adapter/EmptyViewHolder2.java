/*
 * A bare RecyclerView holder around a ViewGroup row. It keeps no child references and has no
 * binding logic.
 */
package app.midalix.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder2 extends RecyclerView.ViewHolder {
    public EmptyViewHolder2(ViewGroup itemView) {
        super(itemView);
    }
}
