/*
 * Web client used while a PDF is shown through the Google Docs embedded viewer. When a page
 * finishes and this client never saw a page start, it asks for the viewer URL again and installs a
 * fresh client with its own flag. The load is therefore retried until a start is seen.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import widget.midalix.com.widget.activity.LPWebActivity;

public final class PdfViewerWebClient extends WebViewClient {
    public final LPWebActivity activity;
    public final String url;
    /**
     * Set only by onPageStarted; each replacement client starts out false.
     */
    public boolean pageLoaded = false;

    public PdfViewerWebClient(LPWebActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onPageFinished(WebView webView, String finishedUrl) {
        // Loads the viewer again until a page load has actually started
        if (!this.pageLoaded) {
            LPWebActivity activity = this.activity;
            String pdfUrl = this.url;
            activity.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdfUrl));
            activity.webView.setWebViewClient(new PdfViewerWebClient(activity, pdfUrl));
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String startedUrl, Bitmap favicon) {
        this.pageLoaded = true;
    }
}
