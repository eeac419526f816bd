/*
 * Connects EvdeNorWebViewFragment's fields to views in its inflated layout. The constructor looks
 * up the web view, title bar, title text and progress bar by id, and unbind sets those fields back
 * to null once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class EvdeNorWebViewFragment_ViewBinding implements Unbinder {
  private EvdeNorWebViewFragment target;

  @UiThread
  public EvdeNorWebViewFragment_ViewBinding(EvdeNorWebViewFragment target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the id is absent or the view has another type,
    // naming the field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'txtTitle'", TextView.class);
    target.progress_indicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'progress_indicator'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvdeNorWebViewFragment target = this.target;
    // A second unbind on the same binding throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.titleBar = null;
    target.txtTitle = null;
    target.progress_indicator = null;
  }
}
