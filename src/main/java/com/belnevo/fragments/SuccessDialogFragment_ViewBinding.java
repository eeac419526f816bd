/*
 * Binds SuccessDialogFragment's four view fields to views in the inflated dialog layout, checking
 * each ID and type, and nulls them again in unbind. A missing or mistyped view throws during
 * construction. unbind works once and throws IllegalStateException if called again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class SuccessDialogFragment_ViewBinding implements Unbinder {
  private SuccessDialogFragment target;

  @UiThread
  public SuccessDialogFragment_ViewBinding(SuccessDialogFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target before clearing the fields is what makes a repeated call hit the check
    // above.
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.tvMessage = null;
    target.button = null;
  }
}
