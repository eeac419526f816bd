/*
 * Shows campaign items in rows, binding each into a ListingViewHolder with its image, title and
 * valid date range, and reports a tapped item's id to an optional consumer. The constructor copies
 * at most limit campaigns into the inherited items list. A tap goes through onItemClicked, which
 * brackets openCampaign between Tracer enter and exit calls.
 */
package app.midalix.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import java.util.function.Consumer;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.campaign.LPCampaignItem;

public final class CampaignListAdapter extends VoucherCardAdapter {
    
    public final int limit;
    public final Consumer callback;

    public CampaignListAdapter(ArrayList campaigns, int limit, Consumer callback) {
        this.limit = limit;
        this.callback = callback;

        this.items = new ArrayList();
        if (campaigns != null) {
            for (int i = 0; i < campaigns.size(); i++) {
                // A negative limit keeps every campaign; otherwise only indices below limit are
                // kept. For example, limit 3 over 5 campaigns copies indices 0 to 2, and limit 0
                // copies none. A null list leaves items empty.
                if (this.limit < 0 || i < this.limit) {
                    this.items.add((LPCampaignItem) campaigns.get(i));
                }
            }
        }
    }

    public static void onItemClicked(CampaignListAdapter adapter, LPCampaignItem item, View view) {
        Tracer.onClickEnter(view);
        try {
            adapter.openCampaign(item, view);
        } finally {
            // Runs in finally, so the exit is recorded even when openCampaign throws.
            Tracer.onClickExit();
        }
    }

    public final void openCampaign(LPCampaignItem item, View view) {
        Consumer callback = this.callback;
        // With no callback, a tap does nothing.
        if (callback != null) {
            callback.accept(item.getId());
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListingViewHolder listingHolder = (ListingViewHolder) holder;
        LPCampaignItem campaignItem = (LPCampaignItem) this.items.get(position);
        // Hides the extra view and shows the date icon on every bind, so recycled rows do
        // not keep another row's state.
        listingHolder.holder.extraView.setVisibility(View.GONE);
        listingHolder.holder.dateIcon.setVisibility(View.VISIBLE);
        listingHolder.image.loadFitCenter(campaignItem.getImageUrl());
        listingHolder.holder.titleText.setText(campaignItem.getTitle());
        listingHolder.holder.dateText.setText(campaignItem.validDateRange());
        
        // The lambda captures this bind's item, so a recycled row's listener is replaced and
        // always reports the row's current campaign.
        listingHolder.itemView.setOnClickListener(view -> onItemClicked(this, campaignItem, view));
    }
}
