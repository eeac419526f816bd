/*
 * Inflates a screen holding a title, a WebView and a progress bar. It loads the URL from the
 * arguments with JavaScript on and the cache bypassed, and shows the localized title. A custom
 * WebViewClient allows only that exact URL to load, reports an analytics action for each
 * navigation attempt and hides the progress bar once a page finishes. Any exception during setup
 * is reported through FlurryHelper, and the view is still returned.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.galterio.cagapp.R;

import java.util.HashMap;

/**
 * Shows one page in a WebView; the URL and title come from the fragment arguments. The same thing
 * as com.belnevo.fragments.EvdeNorWebViewFragment, for the evveria app.
 */
public class EvdeNorWebViewFragment extends RootFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_evdenor_web_view, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        final ProgressBar progress_indicator = (ProgressBar) view.findViewById(R.id.progress_indicator);
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes the WebView fetch from the network and ignore cached copies, so
            // every visit reloads the page.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // With no arguments, getArguments returns null and the next line throws. The catch
            // reports it, and the view comes back with nothing loaded and the title left unset.
            Bundle bundle = getArguments();
            String title = bundle.getString("title", "");
            final String urlToLoad = bundle.getString(Constant.Url, "");
            webView.loadUrl(urlToLoad);
            txtTitle.setText(new LocalizationHelper(getContext()).getNameLocalized(title));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Runs for every navigation the page starts, including one that leads back to
                    // urlToLoad, so the action is reported before the allow-or-block decision is
                    // made.
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("s.ever18", 1);
                    Analytics.trackAction("s.event16", contextData);
                    // Only the first page loads; any redirection is blocked.
                    return !url.equals(urlToLoad);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress_indicator.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            FlurryHelper.sendFlurryErrorEvent(ex);
        }
        return view;
    }
}
