/*
 * Generated ButterKnife binding that assigns AirportGuideFragment's four view fields from the
 * inflated layout and sets them to null on unbind.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class AirportGuideFragment_ViewBinding implements Unbinder {
  private AirportGuideFragment target;

  /**
   * Any missing id makes the lookup throw with the quoted field name. The typed lookups also
   * require the title bar to be a RelativeLayout and the two text views to be TextViews.
   */
  @UiThread
  public AirportGuideFragment_ViewBinding(AirportGuideFragment target, View source) {
    this.target = target;

    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", RelativeLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirportGuideFragment target = this.target;
    // Calling unbind twice throws, since the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSearch = null;
    target.titleBar = null;
    target.txtTitle = null;
    target.buttonContainer = null;
  }
}
