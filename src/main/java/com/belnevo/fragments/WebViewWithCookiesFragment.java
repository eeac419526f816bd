package com.belnevo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevo.R;
import com.belnevo.helpers.Prefs;

/**
 * A web page of the rewards (From "CRT", "CR") or iShopChangi (From "ISC") sites, opened with the user's
 * session: the stored session id goes along as the "evveria_sessionid" cookie of the page's host. Arguments:
 * "url", "title", "From" and, for iShopChangi, "ISC_REDIRECT_URL" (back leaves the page once it is reached).
 */
public class WebViewWithCookiesFragment extends RootFragment {
    public static final String TAG = WebViewWithCookiesFragment.class.getSimpleName();

    protected WebView webView;
    private String redirectURL = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_with_cookies, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String url = args.getString("url", "");
        redirectURL = args.getString("ISC_REDIRECT_URL", url);

        setCustomToolbar(view, local.getNameLocalized(args.getString("title", "")), ContextCompat.getColor(getContext(), R.color.white));
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        load(url);
        return view;
    }

    /** Opens url with the session cookie set for its host. */
    protected void load(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String session = Prefs.getEvveRiaSessionID();
        String host = Uri.parse(url).getHost();
        if (host != null && session != null && !session.isEmpty()) {
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setCookie(url, "evveria_sessionid=" + session + "; domain=" + host + "; path=/");
        }
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
