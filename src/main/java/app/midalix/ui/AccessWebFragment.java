/*
 * Shows a web page for an access step inside a fragment. The fragment arguments supply the
 * addresses, and the WebView is set up with JavaScript, zoom, overview mode, a wide viewport and
 * DOM storage. A PaymentResultWebViewClient that holds this fragment then receives the WebView's
 * callbacks. If access_form_url is non-empty, its text is loaded as inline HTML; otherwise
 * access_url is loaded as an address. Each time the view is created, a dialog with a fixed string
 * resource is shown.
 */
package app.midalix.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;

public class AccessWebFragment extends BaseFragment {

  public WebView webView;

  public boolean loadingEnabled = true;

  public boolean finished = false;

  public String sourceId;

  public String accessUrl;

  public String accessFormUrl;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(LayoutResources.lp_web_view, container, false);

    webView = (WebView) rootView.findViewById(ViewIds.lp_webview);

    SharedInstance.getInstance();

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setDomStorageEnabled(true);

    // getArguments() must return a Bundle here, so the fragment has to be created with arguments
    // set.
    sourceId = getArguments().getString("source_id");
    accessUrl = getArguments().getString("access_url");
    getArguments().getString("callback_url");
    accessFormUrl = getArguments().getString("access_form_url");
    webView.setWebViewClient(new PaymentResultWebViewClient(this));

    // Both null and an empty string fall back to loading accessUrl.
    if (accessFormUrl != null && !accessFormUrl.isEmpty()) {

      // The argument is used as page markup, not as an address. Its bytes, in the platform default
      // charset, are Base64-encoded so that loadData can take them with the base64 encoding flag.
      String encodedHtml = Base64.encodeToString(accessFormUrl.getBytes(), Base64.NO_PADDING);
      webView.loadData(encodedHtml, "text/html", "base64");
    } else {
      webView.loadUrl(accessUrl);
    }

    Context context = getContext();
    String message = getString(StringResourceIds.lp_specification_msg_082);
    LPUtils.showErrorDialog(context, message);

    return rootView;
  }
}
