/*
 * Shows one web page inside a fragment, with the URL and title taken from the fragment's
 * arguments. onCreateView inflates and binds the layout, pads the title bar by the status bar
 * height, and configures the WebView. It then loads the URL and installs a client that lets only
 * that exact URL navigate and hides the progress bar when a page finishes. onResume hides the host
 * activity's main menu. onDestroyView destroys the WebView, releases the bindings, and shows the
 * menu again only when the host is HomeActivity.
 */
package com.belnevo.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;

import java.util.HashMap;

public class EvdeNorWebViewFragment extends RootFragment {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.title)
    TextView txtTitle;

    @BindView(R.id.progress_indicator)
    ProgressBar progress_indicator;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_evdenor_web_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Top padding equal to the status bar height keeps the title bar's contents below the
        // status bar area.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0,statusBarHeight,0,0);
        setCustomToolbar(view, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.white));

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
            // responses.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }


            LocalizationHelper localizationHelper = new LocalizationHelper(getContext());
            // If arguments were never set, the bundle is null and the next line throws. The catch
            // below reports that, and the page is never loaded.
            Bundle bundle = getArguments();
            String title = bundle.getString("title", "");
            // A missing URL argument falls back to an empty string.
            String urlToLoad = bundle.getString(Constant.Url, "");
            webView.loadUrl(urlToLoad);
            txtTitle.setText(localizationHelper.getNameLocalized(title));

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                    // Block all URL redirection; only allow loading of the initial URL

                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    // Every navigation attempt is reported to analytics before the allow-or-block
                    // decision, including blocked ones.
                    contextData.put("s.ever18", 1);
                    Analytics.trackAction("s.event16", contextData);

                    // The match is on the exact string, so a redirect that only adds a trailing
                    // slash or a query is still blocked. Returning true cancels the load; the
                    // super call lets the WebView load it.
                    if (url.equals(urlToLoad)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The indicator is hidden on the first finished page, and nothing here shows
                    // it again.
                    progress_indicator.setVisibility(View.GONE);
                }
            });

        } catch (Exception ex) {
            // Any setup failure is only reported to Flurry, and the inflated view is still
            // returned, possibly with an empty WebView.
            FlurryHelper.sendFlurryErrorEvent(ex);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main menu is hidden for either host type each time the fragment resumes.
        if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).hideMainMenu();
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity) getActivity()).hideMainMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed before unbinding because unbind sets the webView field to null.
        if (webView != null) webView.destroy();
        if (unbinder != null) {
            unbinder.unbind();
            // Clearing the unbinder stops a second onDestroyView from calling unbind again, which
            // would throw "Bindings already cleared."
            unbinder = null;
        }

        // Only HomeActivity gets its menu back; a MyProfileActivity host keeps it hidden after
        // this view is gone.
        if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).showMainMenu();
    }
}
