/*
 * Turns the outcome of a campaigns request into state updates on the list view model. An error
 * becomes an error reducer that carries the message. A successful LPCampaignsResponse has each
 * item mapped to its model, and the result goes out as a list reducer.
 */
package app.callbacks;

import java.util.ArrayList;
import java.util.Iterator;

import app.payment.VoucherCallback;
import kotlin.collections.CollectionsKt;
import widget.midalix.com.widget.model.campaign.LPCampaignResponseItem;
import widget.midalix.com.widget.model.campaign.LPCampaignsResponse;

public final class CampaignsResponseCallback implements VoucherCallback {
    public final CampaignListViewModel listener;

    public CampaignsResponseCallback(CampaignListViewModel viewModel) {
        this.listener = viewModel;
    }

    @Override
    public final void onError(String message, long code) {
        this.listener.updateState(new ErrorStateReducer(message));
    }

    @Override
    public final void onSuccess(Object result) {
        // A result of any other type, or a response whose item list is null, produces no state
        // update; an empty item list still yields an empty list state.
        ArrayList models = null;
        LPCampaignsResponse response = result instanceof LPCampaignsResponse ? (LPCampaignsResponse) result : null;
        if (response != null) {
            Iterable items = response.getItems();
            if (items != null) {
                // The list starts at the item count when items is a collection, and otherwise at a
                // capacity of 10.
                ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    mapped.add(((LPCampaignResponseItem) iterator.next()).toModel());
                }
                models = mapped;
            }
            if (models != null) {
                this.listener.updateState(new ListStateReducer(models));
            }
        }
    }
}
