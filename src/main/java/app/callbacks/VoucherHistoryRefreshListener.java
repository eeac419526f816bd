/*
 * Swipe-to-refresh handler for the voucher history screen. A request is made only when stored auth
 * tokens exist and a presenter is present. In that case it shows progress and enqueues the voucher
 * transaction history call, with VoucherHistoryCallback taking the response. In both other cases
 * the spinner is stopped at once, and refresh tracing is closed on every path.
 */
package app.callbacks;

import app.payment.ContextHolder3;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.VoucherHistoryCallback;
import app.payment.VoucherPresenter;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPVoucherHistoryActivity;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class VoucherHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LPVoucherHistoryActivity activity;

    public VoucherHistoryRefreshListener(LPVoucherHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        Tracer.enterRefresh();
        try {
            LPVoucherHistoryActivity activity = this.activity;
            // Without auth tokens no history request is made, and control skips to clearing the
            // spinner below.
            if (PrefsHelper.hasAuthTokens(activity)) {
                VoucherPresenter voucherPresenter = activity.presenter;
                if (voucherPresenter != null) {
                    ResultCallback view = voucherPresenter.view;
                    if (view != null) {
                        view.showProgress();
                    }
                    ContextHolder3 contextHolder = voucherPresenter.contextHolder;
                    contextHolder.getClass();
                    LPApiClient apiClient = new LPApiClient(null, 3);
                    VoucherHistoryCallback voucherHistoryCallback = new VoucherHistoryCallback(contextHolder, voucherPresenter);
                    // The call is asynchronous, so this method returns right after queuing it and
                    // leaves the spinner showing.
                    apiClient.service.voucherTransactionHistory().enqueue(voucherHistoryCallback);
                    Tracer.exitRefresh();
                    return;
                }
                // Tokens exist but there is no presenter, so the spinner is stopped here so that
                // it does not stay visible.
                activity.swipeRefreshLayout.setRefreshing(false);
                Tracer.exitRefresh();
                return;
            }
            activity.swipeRefreshLayout.setRefreshing(false);
            Tracer.exitRefresh();
        } catch (Throwable throwable) {
            Tracer.exitRefresh();
            throw throwable;
        }
    }
}
