/*
 * Handles swipe-to-refresh on the marketplace. Each refresh builds a SessionChecker from the
 * global application context to choose between two paths. When a session token exists and is near
 * expiry, it sends a signed refresh-token request through the fragment's VoucherPresenter, with
 * AccountInfoCallback handling the reply. Otherwise it reloads the marketplace directly.
 */
package app.midalix.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.TreeMap;

import app.campaign.ResultCallback;
import app.login.SessionChecker;
import app.payment.AccountInfoCallback;
import app.payment.ContextHolder3;
import app.payment.VoucherPresenter;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPGlobalSingleton;

public final class TokenRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MarketplaceFragment fragment;

    public TokenRefreshListener(MarketplaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        Tracer.onRefreshEnter();
        try {
            MarketplaceFragment marketplaceFragment = this.fragment;
            SessionChecker sessionChecker = new SessionChecker(LPGlobalSingleton.getInstance().getApplicationContext());
            // Refresh the access token first when the session needs it, otherwise just reload
            if (sessionChecker.hasSessionToken() && sessionChecker.isNearExpiry()) {
                // Without a presenter the token branch does nothing, and this listener does not
                // reload the marketplace in that branch either.
                VoucherPresenter voucherPresenter = marketplaceFragment.presenter;
                if (voucherPresenter != null) {
                    ResultCallback resultCallback = voucherPresenter.view;
                    if (resultCallback != null) {
                        resultCallback.showProgress();
                    }
                    TreeMap treeMap = new TreeMap();
                    // The request carries only the stored refresh token from SessionStore, signed
                    // by VoucherPresenter.signRequest. showProgress runs before the request is
                    // built and sent.
                    treeMap.put("refresh_token", SessionStore.refreshToken);
                    ContextHolder3 contextHolder = voucherPresenter.contextHolder;
                    TreeMap signRequest = VoucherPresenter.signRequest(treeMap);
                    contextHolder.getClass();
                    AccountInfoCallback accountInfoCallback = new AccountInfoCallback(contextHolder, voucherPresenter);
                    new LPApiClient(null, 4).api.refreshAccessToken(signRequest).enqueue(accountInfoCallback);
                }
            } else {
                marketplaceFragment.reloadMarketplace(true);
            }
        } finally {
            Tracer.onRefreshExit();
        }
    }
}
