/*
 * Web client that keeps every navigation inside the activity's web view and sends any URL
 * containing .pdf to the embedded document viewer.
 */
package app.callbacks;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class WebViewUrlClient extends WebViewClient {
    public final LPWebActivity activity;

    public WebViewUrlClient(LPWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // PDF links are shown through the Google Docs viewer
        if (url.contains(".pdf")) {
            LPWebActivity activity = this.activity;
            activity.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=".concat(Uri.encode(url)));
            // PdfViewerWebClient replaces this client so it can retry the viewer load, and from
            // then on navigations no longer pass through this method.
            activity.webView.setWebViewClient(new PdfViewerWebClient(activity, url));
        } else {
            this.activity.webView.loadUrl(url);
        }
        // Returning true tells the WebView that this method handled the load itself.
        return true;
    }
}
