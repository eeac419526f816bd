/*
 * Shows a bundled HTML page on free-to-use rest areas in a WebView, reusing the free-tour layout
 * with its share row hidden and a fixed English title.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.main.Application;

public class OnNappingAreasFragment extends RootFragment {
    WebView webView;
    TextView title;
    LinearLayout layoutShare;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_tour, null);
        webView = (WebView) view.findViewById(R.id.webView);
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText("Free-to-use rest areas");
        layoutShare = (LinearLayout) view.findViewById(R.id.layoutShare);
        layoutShare.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);

        Log.e("assert",Application.getInstance().getAssets().toString());
        webView.loadUrl("file:///android_asset/info/transit_restareas.html");



        return view;
    }
}
