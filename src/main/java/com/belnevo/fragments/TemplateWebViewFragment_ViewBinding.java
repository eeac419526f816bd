/*
 * Finds the web view and the petal-clouds layout in a fragment's root view, stores them in the
 * fragment's fields, and clears both fields when unbind is called.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class TemplateWebViewFragment_ViewBinding implements Unbinder {
  private TemplateWebViewFragment target;

  @UiThread
  public TemplateWebViewFragment_ViewBinding(TemplateWebViewFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the source view or has the wrong type; the
    // quoted name labels the field in that error.
    target.webView = Utils
        .findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.layoutPetalClouds = Utils
        .findRequiredViewAsType(source, R.id.layoutPetalClouds, "field 'layoutPetalClouds'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateWebViewFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.webView = null;
    target.layoutPetalClouds = null;
  }
}
