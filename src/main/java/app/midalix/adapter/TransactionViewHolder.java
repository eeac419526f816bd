/*
 * Sets up one transaction section of the home list: an inner vertical RecyclerView, a title view,
 * and an action text wired to a TrxHistoryClickListener that receives this holder. All setup runs
 * once in the constructor using the parent adapter's context. Binding code then only needs to
 * supply the inner adapter and the title text.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.BottomSpacingDecoration;
import app.resources.DimenRes;
import app.resources.ViewIds;

/**
 * ViewHolder for the transaction section in {@link HomeListAdapter}.
 * Holds the inner transaction RecyclerView, its section title, and the section action button.
 */
public final class TransactionViewHolder extends RecyclerView.ViewHolder {
    public final HomeListAdapter parentAdapter;
    public final RecyclerView transactionList;
    public final TextView sectionTitle;

    public TransactionViewHolder(HomeListAdapter parent, View view) {
        super(view);
        this.parentAdapter = parent;
        this.transactionList = (RecyclerView) view.findViewById(ViewIds.lp_transaction_rv);
        this.sectionTitle = (TextView) view.findViewById(ViewIds.lp_section_title);
        ((TextView) view.findViewById(ViewIds.lp_section_action)).setOnClickListener(new TrxHistoryClickListener(this));
        // The layout manager and decoration are set once here. Without a layout manager the inner
        // RecyclerView would not lay out any rows.
        this.transactionList.setLayoutManager(new LinearLayoutManager(parent.context));
        // The decoration is built with the icon-title gap dimension, converted to pixels.
        this.transactionList.addItemDecoration(new BottomSpacingDecoration(false, parent.context.getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap)));
    }
}
