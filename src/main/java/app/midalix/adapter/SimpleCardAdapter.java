/*
 * Lists cards in a RecyclerView. An empty list shows a single empty-state row, and a null list
 * shows no rows at all. Each card row gets a ModuleClickListener that carries its own card.
 */
package app.midalix.adapter;

import app.midalix.ui.AddServiceFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.LayoutResources;
import widget.midalix.com.widget.model.LPCard;

public final class SimpleCardAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so later changes to the caller's list appear after a notify call.
     * Elements must be LPCard.
     */
    public final ArrayList cards;
    public final Context context;
    /**
     * Not assigned anywhere in this class.
     */
    public AddServiceFragment callback;

    public SimpleCardAdapter(Context context, ArrayList cards) {
        this.context = context;
        this.cards = cards;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only type 1 rows bind; the empty-state row keeps its layout exactly as inflated.
        if (this.getItemViewType(position) != 0) {
            if (this.getItemViewType(position) == 1) {
                SimpleCardViewHolder cardHolder = (SimpleCardViewHolder) holder;
                LPCard currentCard = (LPCard)this.cards.get(position);
                cardHolder.itemView.setOnClickListener(new ModuleClickListener(this, currentCard));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View emptyView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutResources.lp_simple_card_empty_layout, parent, false);
            return new EmptyViewHolder(this, emptyView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutResources.lp_simple_card_layout, parent, false);
            return new SimpleCardViewHolder(this, view);
        }
        // Any other type gets null. The only other value, -1, comes from a null list, and a null
        // list has a count of 0, so no holder is ever requested for it.
        return null;
    }

    /**
     * The type depends only on the list size, not the position: null gives -1, empty gives 0, and
     * otherwise every row gives 1.
     */
    public int getItemViewType(int position) {
        if (this.cards == null) {
            return -1;
        } else {
            return this.cards.size() == 0 ? 0 : 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows and an empty list gives 1 row for the empty state; three cards,
        // for example, give 3.
        if (this.cards == null) {
            return 0;
        } else {
            return this.cards.size() == 0 ? 1 : this.cards.size();
        }
    }

}
