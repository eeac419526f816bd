/*
 * Shows a titled page in a WebView, with the title and the URL taken from the launching intent's
 * extras. JavaScript is enabled, caching is turned off, and the layer type depends on the OS
 * version. Any exception during setup is reported through FlurryHelper and the activity closes. If
 * no extras are supplied, the title stays as laid out and no page is loaded.
 */
package com.evveria.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.galterio.cagapp.R;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;

public class EvdeNorWebViewActivity extends FragmentActivity {


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            int osVersion = android.os.Build.VERSION.SDK_INT;
            setContentView(R.layout.activity_evdenor_web_view);
            TextView txtTitle = (TextView) findViewById(R.id.lblTopbar);
            txtTitle.setVisibility(View.VISIBLE);
            WebView webviewTemplate = (WebView) findViewById(R.id.webview_template);
            webviewTemplate.getSettings().setJavaScriptEnabled(true);
            webviewTemplate.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // KitKat and newer render the WebView on a hardware layer; older versions use a
            // software layer.
            if (osVersion >= Build.VERSION_CODES.KITKAT) {
                webviewTemplate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webviewTemplate.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            new LocalizationHelper(EvdeNorWebViewActivity.this);
            Bundle extras = getIntent().getExtras();
            String title = "";
            String url = "";
            if (extras != null) {
                title = extras.getString("title", "");
                txtTitle.setText(title);
                // A missing Url extra falls back to an empty string, which is passed to loadUrl as
                // is.
                url =  extras.getString(Constant.Url, "");

                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webviewTemplate.setWebViewClient(new WebViewClient());
                webviewTemplate.loadUrl(url);
            }
        }catch (Exception ex){
            FlurryHelper.sendFlurryErrorEvent(ex);
            finish();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }
}
