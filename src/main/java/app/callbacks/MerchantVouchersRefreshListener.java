/*
 * Swipe-to-refresh handler for the merchant vouchers screen. When a presenter is present, it shows
 * progress on the presenter's view and enqueues a merchant voucher list request for the activity's
 * positionId. The response goes to MerchantVouchersCallback. Refresh tracing is closed on every
 * path.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.MerchantVouchersCallback;
import app.payment.VoucherPresenter;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPMerchantVouchersActivity;

public final class MerchantVouchersRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LPMerchantVouchersActivity activity;

    public MerchantVouchersRefreshListener(LPMerchantVouchersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            LPMerchantVouchersActivity activity = this.activity;
            VoucherPresenter voucherPresenter = activity.presenter;
            // When the presenter is null the method only closes the trace and does not change the
            // spinner state.
            if (voucherPresenter != null) {
                String positionId = activity.positionId;
                ResultCallback view = voucherPresenter.view;
                if (view != null) {
                    view.showProgress();
                }
                voucherPresenter.contextHolder.getClass();
                LPApiClient apiClient = new LPApiClient(null, 1);
                MerchantVouchersCallback merchantVouchersCallback = new MerchantVouchersCallback(voucherPresenter);
                // The call runs asynchronously, so onRefresh returns before the voucher list
                // arrives.
                apiClient.service.merchantVouchersList(positionId).enqueue(merchantVouchersCallback);
            }
            Tracer.exitRefresh();
        } catch (Throwable throwable) {
            Tracer.exitRefresh();
            throw throwable;
        }
    }
}
