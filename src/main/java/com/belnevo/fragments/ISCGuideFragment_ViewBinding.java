/*
 * Fills ISCGuideFragment's three guide TextViews from its inflated layout and routes clicks on
 * R.id.btnShopNow to OnClicShopNow through a debounced listener. unbind may be called only once;
 * it nulls the three fields and removes that listener.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ISCGuideFragment_ViewBinding implements Unbinder {
  private ISCGuideFragment target;

  /**
   * The shop-now button has no field on the fragment, so this reference is the only way unbind can
   * reach the button to drop its listener.
   */
  private View btnShopNowClick;

  @UiThread
  public ISCGuideFragment_ViewBinding(final ISCGuideFragment target, View source) {
    this.target = target;

    View view;
    target.txtStep1Desc = Utils.findRequiredViewAsType(source, R.id.txtStep1Desc, "field 'txtStep1Desc'", TextView.class);
    target.txtClickHereForDirections = Utils.findRequiredViewAsType(source, R.id.txtClickHereForDirections, "field 'txtClickHereForDirections'", TextView.class);
    target.txtViewFAQ = Utils.findRequiredViewAsType(source, R.id.txtViewFAQ, "field 'txtViewFAQ'", TextView.class);
    // Looked up only for its click method, so if the id is missing the error text names just that
    // method.
    view = Utils.findRequiredView(source, R.id.btnShopNow, "method 'OnClicShopNow'");
    btnShopNowClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicShopNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ISCGuideFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtStep1Desc = null;
    target.txtClickHereForDirections = null;
    target.txtViewFAQ = null;

    btnShopNowClick.setOnClickListener(null);
    btnShopNowClick = null;
  }
}
