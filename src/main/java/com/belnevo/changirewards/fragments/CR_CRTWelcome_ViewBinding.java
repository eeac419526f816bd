/*
 * Wires the three layout fields of a CR_CRTWelcome to views in an inflated layout, and clears them
 * again on unbind, as ButterKnife.bind in the fragment expects.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CR_CRTWelcome_ViewBinding implements Unbinder {
  private CR_CRTWelcome target;

  @UiThread
  public CR_CRTWelcome_ViewBinding(CR_CRTWelcome target, View source) {
    this.target = target;

    // Throws if a view id is absent from source or is not a LinearLayout, so a layout change fails
    // at bind time.
    target.layoutCR_CRT = Utils.findRequiredViewAsType(source, R.id.layoutCR_CRT, "field 'layoutCR_CRT'", LinearLayout.class);
    target.layoutCRMain = Utils.findRequiredViewAsType(source, R.id.layoutCRMain, "field 'layoutCRMain'", LinearLayout.class);
    target.layoutCRTMain = Utils.findRequiredViewAsType(source, R.id.layoutCRTMain, "field 'layoutCRTMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CR_CRTWelcome target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutCR_CRT = null;
    target.layoutCRMain = null;
    target.layoutCRTMain = null;
  }
}
