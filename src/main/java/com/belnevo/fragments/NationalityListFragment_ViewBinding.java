/*
 * Wires NationalityListFragment's titleBar for ButterKnife: the constructor looks up the required
 * view in the inflated layout, and unbind nulls the field again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class NationalityListFragment_ViewBinding implements Unbinder {
  private NationalityListFragment target;

  @UiThread
  public NationalityListFragment_ViewBinding(NationalityListFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NationalityListFragment target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
  }
}
