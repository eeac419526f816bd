/*
 * Connects PromotionsFragment's RecyclerView and no-results text to views in its inflated layout
 * by id. unbind sets both fields back to null and refuses a second call.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class PromotionsFragment_ViewBinding implements Unbinder {
  private PromotionsFragment target;

  @UiThread
  public PromotionsFragment_ViewBinding(PromotionsFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this lookup throw at bind time, naming the
    // field.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
    target.mNoResultFound = Utils.findRequiredViewAsType(source, R.id.txtNoResultFound, "field 'mNoResultFound'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionsFragment target = this.target;
    // Calling unbind again after the fields were cleared throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.mNoResultFound = null;
  }
}
