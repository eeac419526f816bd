package com.evveria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.autoupdate.AutoupdateHelper;

import java.io.File;

/**
 * WebViewInfoFragment is used to display webviews from assets. Webviews are generally used for
 * information.
 */
public class WebViewInfoFragment extends RootFragment {
    // Constants
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String FILENAME = "filename";

    public static final String SERVICES = "services";
    public static final String INFO = "info";

    /**
     * Creates an instance of the webview fragment.
     *
     * @param title The title to be displayed in the fragment.
     * @param filename The webview filename of the file to be loaded.
     * @param type The type category (info/services) of the fragment.
     * @return An instance of the WebViewInfoFragment.
     */
    public static WebViewInfoFragment newInstance(String title, String filename, String type) {
        // The type chooses the layout. SERVICES uses the free-tour layout, and anything else uses
        // the visa-requirements layout.
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(FILENAME, filename);
        args.putString(TYPE, type);

        WebViewInfoFragment webViewInfoFragment = new WebViewInfoFragment();
        webViewInfoFragment.setArguments(args);

        return webViewInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        View rootView;

        // Without arguments, the free-tour layout is returned with no page loaded.
        if(bundle != null) {
            // A null type falls through to the visa-requirements layout.
            if(bundle.getString(TYPE) != null && bundle.getString(TYPE, "").equals(SERVICES))
                rootView = inflater.inflate(R.layout.fragment_free_tour, null);
            else
                rootView = inflater.inflate(R.layout.fragment_visa_requirements, null);

            TextView title = (TextView) rootView.findViewById(R.id.lblTopbar);
            WebView webView = (WebView) rootView.findViewById(R.id.webView);

            // Enable JavaScript.
            webView.getSettings().setJavaScriptEnabled(true);

            title.setText(bundle.getString(TITLE));

            // Determine the filename to look for in the app's local assets
            // aka assets/info folder.
            String filename = bundle.getString(FILENAME);

            // Check whether there is an updated Webview file in the autoupdate directory.
            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            File filePathInAutoupdate = new File(autoupdateHelper.getAutoupdateDirectory(), "info/" + filename + ".html");

            /*
             * Pass in the HTML file either from the autoupdated location, or
             * from the default info assets location.
             */
            if(filePathInAutoupdate.exists())
                webView.loadUrl("file://" + filePathInAutoupdate.getAbsolutePath());
            else
                webView.loadUrl("file:///android_asset/info/" + filename + ".html");
        } else
            rootView = inflater.inflate(R.layout.fragment_free_tour, null);

        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
}
