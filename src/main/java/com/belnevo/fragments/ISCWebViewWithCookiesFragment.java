package com.belnevo.fragments;

/** The iShopChangi page of the iShopChangi pager: update(url) opens another page in it. */
public class ISCWebViewWithCookiesFragment extends WebViewWithCookiesFragment {

    @Override
    public void update(String url) {
        if (webView != null) {
            load(url);
        }
    }
}
