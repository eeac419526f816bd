package app.midalix.ui;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.login.BaseWebViewClient;

/**
 * The card issuer's 3-D Secure page of an added card: once it reaches the request's callback_url,
 * the wallet is told the card (source_id) was added ("ADD_CARD_EVENT" with "ADD_CARD_ID") and the
 * page closes.
 */
public final class PaymentResultWebViewClient extends BaseWebViewClient {
    public final AccessWebFragment fragment;

    public PaymentResultWebViewClient(AccessWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String callbackUrl = fragment.getArguments() == null ? null : fragment.getArguments().getString("callback_url");
        FragmentActivity activity = fragment.getActivity();
        if (fragment.finished || activity == null || callbackUrl == null || callbackUrl.isEmpty() || url == null || !url.startsWith(callbackUrl)) {
            return;
        }
        fragment.finished = true;
        Intent intent = new Intent("ADD_CARD_EVENT");
        intent.putExtra("ADD_CARD_RESULT", "ok");
        intent.putExtra("ADD_CARD_ID", fragment.sourceId);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}
