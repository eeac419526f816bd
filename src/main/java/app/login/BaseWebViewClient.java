/*
 * Base WebView client whose two URL-override hooks return exactly what the platform default
 * returns, so subclasses keep default loading unless they override them; each page start is
 * printed to standard output.
 */
package app.login;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public abstract class BaseWebViewClient extends android.webkit.WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (super.shouldOverrideUrlLoading(view, request)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Prints every started URL to standard output, with no filtering or log level.
        System.out.println("---> onPageStarted url: " + url);
    }
}
