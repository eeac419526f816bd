/*
 * Binds five views of a GettingToJewelFragment by id into its fields and nulls them again in
 * unbind. No listeners are attached here, since that fragment sets its own.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class GettingToJewelFragment_ViewBinding implements Unbinder {
  private GettingToJewelFragment target;

  /**
   * Each id must exist in source with the requested type, or the lookup throws naming the field;
   * titleBar is taken as a plain View without a cast.
   */
  @UiThread
  public GettingToJewelFragment_ViewBinding(GettingToJewelFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.btnGo = Utils.findRequiredViewAsType(source, R.id.btnGo, "field 'btnGo'", Button.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the target first makes a second unbind throw IllegalStateException rather than
    // repeat the work.
    GettingToJewelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.toolbarView = null;
    target.appBar = null;
    target.btnGo = null;
    target.blurView = null;
  }
}
