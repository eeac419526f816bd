/*
 * Sets CarparkFragment's six view fields by id from a root view, casting each one to its field's
 * type, and nulls them all again in unbind. No listeners are attached, so unbind only drops the
 * references. A second call throws, because target is cleared first.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.views.NonSwipeableViewPager;

public class CarparkFragment_ViewBinding implements Unbinder {
  private CarparkFragment target;

  @UiThread
  public CarparkFragment_ViewBinding(CarparkFragment target, View source) {
    this.target = target;

    // titleBar is declared as a plain View, so it is looked up without a type cast.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.tabLayoutCarpark = Utils.findRequiredViewAsType(source, R.id.tabLayoutCarpark, "field 'tabLayoutCarpark'", TabLayout.class);
    target.pagerCarpark = Utils.findRequiredViewAsType(source, R.id.pagerCarpark, "field 'pagerCarpark'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarparkFragment target = this.target;
    // Guards against a second unbind, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.toolbarView = null;
    target.blurView = null;
    target.appBar = null;
    target.tabLayoutCarpark = null;
    target.pagerCarpark = null;
  }
}
