/*
 * Forwards a tap on a merchant inside one marketplace list item to the adapter's listener, as that
 * merchant's id.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.AdapterView;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketPlaceListItem;
import widget.midalix.com.widget.model.LPMarketplaceMerchant;

public final class MerchantItemClickListener implements AdapterView.OnItemClickListener {
    public final LPMarketPlaceListItem item;
    public final MarketplaceAdapter adapter;

    public MerchantItemClickListener(MarketplaceAdapter adapter, LPMarketPlaceListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Tracer.enterItemClick(view, position);
        try {
            // The listener is optional: with none set the tap is ignored, but Tracer.exitItemClick
            // still runs.
            if (this.adapter.listener != null) {
                // position indexes item.data, so the AdapterView's rows must follow that list's
                // order, and each entry must be an LPMarketplaceMerchant or the cast throws.
                this.adapter.listener.onMerchantSelected(((LPMarketplaceMerchant) this.item.data.get(position)).id);
            }
            Tracer.exitItemClick();
        } catch (Throwable th) {
            Tracer.exitItemClick();
            throw th;
        }
    }
}
