/*
 * Reports a tapped marketplace merchant by passing its id to onMerchantSelected on the owning
 * VoucherListAdapter's listener, which is cast to ResultListener. Tracer exit runs on both success
 * and failure before any rethrow.
 */
package app.midalix.adapter;

import android.view.View;

import app.payment.ResultListener;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPMarketplaceMerchant;

public final class MerchantClickListener implements View.OnClickListener {

    public final VoucherListAdapter parent;
    public final LPMarketplaceMerchant merchant;

    public MerchantClickListener(VoucherListAdapter adapter, LPMarketplaceMerchant merch) {
        parent = adapter;
        merchant = merch;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            ((ResultListener)parent.listener).onMerchantSelected(merchant.id);
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }
}
