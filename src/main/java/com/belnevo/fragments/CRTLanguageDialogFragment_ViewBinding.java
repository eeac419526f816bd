/*
 * Fills the five view fields of CRTLanguageDialogFragment from the inflated layout, each by id and
 * type, and a missing or mistyped view throws; unbind clears them again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRTLanguageDialogFragment_ViewBinding implements Unbinder {
  private CRTLanguageDialogFragment target;

  @UiThread
  public CRTLanguageDialogFragment_ViewBinding(CRTLanguageDialogFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the view is not found.
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.imgAlert = Utils.findRequiredViewAsType(source, R.id.imgAlert, "field 'imgAlert'", ImageView.class);
    target.txtAlertTitle = Utils.findRequiredViewAsType(source, R.id.txtAlertTitle, "field 'txtAlertTitle'", TextView.class);
    target.txtAlertMsg = Utils.findRequiredViewAsType(source, R.id.txtAlertMsg, "field 'txtAlertMsg'", TextView.class);
    target.btnAlert = Utils.findRequiredViewAsType(source, R.id.btnAlert, "field 'btnAlert'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRTLanguageDialogFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.imgAlert = null;
    target.txtAlertTitle = null;
    target.txtAlertMsg = null;
    target.btnAlert = null;
  }
}
