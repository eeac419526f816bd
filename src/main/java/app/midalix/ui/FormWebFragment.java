/*
 * Loads a form page into a WebView with JavaScript, DOM storage, overview mode and a wide viewport
 * enabled. The address comes from the access_form_url argument and is loaded as a URL. A
 * ConsentWebViewClient holding this fragment is attached before loading, so it receives the
 * callbacks for that first load.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.resources.LayoutResources;
import app.resources.ViewIds;

public class FormWebFragment extends BaseFragment {

  public WebView webView;

  public boolean loaded = false;

  public String formUrl;

  public boolean zoomEnabled = true;

  public static final int DEFAULT_MODE = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(LayoutResources.lp_web_view, container, false);

    webView = (WebView) rootView.findViewById(ViewIds.lp_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);

    getArguments().getString("source_id");
    getArguments().getString("access_url");
    getArguments().getString("callback_url");
    formUrl = getArguments().getString("access_form_url");
    webView.setWebViewClient(new ConsentWebViewClient(this));
    // A null address leaves the WebView blank, while an empty string is still passed to loadUrl.
    if (formUrl != null) {
      webView.loadUrl(formUrl);
    }

    return rootView;
  }
}
