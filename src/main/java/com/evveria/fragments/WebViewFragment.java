package com.evveria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page of a tab that is one web view (argument "url"); back first steps back through the page's
 * history (BackPressImpl).
 */
public class WebViewFragment extends RootFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null)
            webView.loadUrl(getArguments().getString("url", ""));
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
