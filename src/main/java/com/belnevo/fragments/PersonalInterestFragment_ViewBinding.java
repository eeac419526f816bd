/*
 * Wires PersonalInterestFragment's four bound views for ButterKnife. The constructor finds each
 * required view in the inflated layout, casting btnSave, txtAlert and gridViewCategory to their
 * declared types. unbind nulls all four fields and refuses to run twice.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class PersonalInterestFragment_ViewBinding implements Unbinder {
  private PersonalInterestFragment target;

  @UiThread
  public PersonalInterestFragment_ViewBinding(PersonalInterestFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    // findRequiredViewAsType fails if the id is absent from the layout or the view is not of the
    // given class.
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
    target.txtAlert = Utils.findRequiredViewAsType(source, R.id.txtAlert, "field 'txtAlert'", TextView.class);
    target.gridViewCategory = Utils.findRequiredViewAsType(source, R.id.gridViewCategory, "field 'gridViewCategory'", GridViewWithHeaderAndFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInterestFragment target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.btnSave = null;
    target.txtAlert = null;
    target.gridViewCategory = null;
  }
}
