package app.midalix.ui;

import android.webkit.WebView;

import app.login.BaseWebViewClient;

/**
 * The e-money provider's consent page in FormWebFragment: once the page reached the request's
 * callback_url, the linking is over and the page closes (the wallet refetches the linked account).
 */
public final class ConsentWebViewClient extends BaseWebViewClient {
    public final FormWebFragment fragment;

    public ConsentWebViewClient(FormWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.loaded = true;
        String callbackUrl = fragment.getArguments() == null ? null : fragment.getArguments().getString("callback_url");
        if (callbackUrl != null && !callbackUrl.isEmpty() && url != null && url.startsWith(callbackUrl) && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
