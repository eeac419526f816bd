/*
 * Binds a CRRedeemMyPoints to six views of its layout: a title bar, three point and year labels, a
 * header label and a recycler list. It registers no listeners, so unbind only nulls those fields
 * and marks the binding as cleared.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRRedeemMyPoints_ViewBinding implements Unbinder {
  private CRRedeemMyPoints target;

  @UiThread
  public CRRedeemMyPoints_ViewBinding(CRRedeemMyPoints target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.tvTotalPoints = Utils.findRequiredViewAsType(source, R.id.tvTotalPoints, "field 'tvTotalPoints'", TextView.class);
    target.tvRedeemablePoints = Utils.findRequiredViewAsType(source, R.id.tvRedeemablePoints, "field 'tvRedeemablePoints'", TextView.class);
    target.tvProgrammeYear = Utils.findRequiredViewAsType(source, R.id.tvProgrammeYear, "field 'tvProgrammeYear'", TextView.class);
    // The field is named recyclerList but is bound from the rvRedeemCategories id.
    target.recyclerList = Utils.findRequiredViewAsType(source, R.id.rvRedeemCategories, "field 'recyclerList'", RecyclerView.class);
    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.txtHeader, "field 'txtHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRRedeemMyPoints target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvTotalPoints = null;
    target.tvRedeemablePoints = null;
    target.tvProgrammeYear = null;
    target.recyclerList = null;
    target.txtHeader = null;
  }
}
