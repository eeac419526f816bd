/*
 * Binds seven ExploreFragment layout views to its fields and clears them again. The constructor
 * finds each view by id under source, throwing when one is absent or has the wrong type. No
 * listeners are attached, so unbind only nulls these fields, and it may run only once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  @UiThread
  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // titleBar is taken as a plain View without a type check. The other six views are cast to
    // TextView or LinearLayout.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.attractionTitle = Utils.findRequiredViewAsType(source, R.id.attractionTitle, "field 'attractionTitle'", TextView.class);
    target.tv_view_all = Utils.findRequiredViewAsType(source, R.id.tv_view_all, "field 'tv_view_all'", TextView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", TextView.class);
    target.createDI = Utils.findRequiredViewAsType(source, R.id.createDI, "field 'createDI'", LinearLayout.class);
    target.containerAttractions = Utils.findRequiredViewAsType(source, R.id.containerAttractions, "field 'containerAttractions'", LinearLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreFragment target = this.target;
    // The target is cleared before its fields, so a repeated call throws rather than nulling
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.attractionTitle = null;
    target.tv_view_all = null;
    target.txtSearch = null;
    target.createDI = null;
    target.containerAttractions = null;
    target.buttonContainer = null;
  }
}
