package com.tornemex.adr.view.article;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class CustomWebView extends WebView {

    public interface CustomWebViewScrollListener {
        void didScroll();

        void onWebViewLeftBottom();

        void onWebViewBottomReached();
    }

    public CustomWebViewScrollListener scrollListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        scrollListener.didScroll();
        boolean atBottom = t + getHeight() >= (int) (getContentHeight() * getScale()) - 1;
        boolean wasAtBottom = oldt + getHeight() >= (int) (getContentHeight() * getScale()) - 1;
        if (atBottom && !wasAtBottom) {
            scrollListener.onWebViewBottomReached();
        } else if (!atBottom && wasAtBottom) {
            scrollListener.onWebViewLeftBottom();
        }
    }
}
