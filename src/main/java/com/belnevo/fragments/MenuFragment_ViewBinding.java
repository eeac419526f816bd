/*
 * Connects the five annotated views of MenuFragment to views found by id in the inflated layout,
 * and clears them again on unbind. Each lookup throws, naming the field, if the id is missing or
 * the view has another type. unbind may run only once, because a second call finds target already
 * null and throws.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  @UiThread
  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    target.containerMenu1 = Utils.findRequiredViewAsType(source, R.id.containerMenu1, "field 'containerMenu1'", LinearLayout.class);
    target.containerMenu2 = Utils.findRequiredViewAsType(source, R.id.containerMenu2, "field 'containerMenu2'", LinearLayout.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageView.class);
    target.txtContactUs = Utils.findRequiredViewAsType(source, R.id.txtContactUs, "field 'txtContactUs'", TextView.class);
    target.txtSettings = Utils.findRequiredViewAsType(source, R.id.txtSettings, "field 'txtSettings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail the check above.
    this.target = null;

    target.containerMenu1 = null;
    target.containerMenu2 = null;
    target.btnClose = null;
    target.txtContactUs = null;
    target.txtSettings = null;
  }
}
