/*
 * Binds StayFragment's annotated fields to views found by ID in the inflated layout, casting every
 * field except the title bar to its declared widget type, and nulls them again in unbind. A
 * missing or mistyped view throws during construction, and a second unbind throws
 * IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class StayFragment_ViewBinding implements Unbinder {
  private StayFragment target;

  @UiThread
  public StayFragment_ViewBinding(StayFragment target, View source) {
    this.target = target;

    // The order of these lookups does not matter; each field is set independently from the same
    // source view.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.btnBook = Utils.findRequiredViewAsType(source, R.id.btnBook, "field 'btnBook'", Button.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first is what makes this binding single-use.
    this.target = null;

    target.titleBar = null;
    target.toolbarView = null;
    target.blurView = null;
    target.appBar = null;
    target.btnBook = null;
    target.txtDescription = null;
  }
}
