/*
 * Finds the nine views of the rewards list screen inside source and stores them in the fragment's
 * fields; unbind sets the same nine back to null. No click handlers are bound, so the binder keeps
 * no view references of its own and holds only the target.
 */
package com.belnevo.changirewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRMyRewardsFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind checks it to reject a second call.
   */
  private CRMyRewardsFragment target;

  @UiThread
  public CRMyRewardsFragment_ViewBinding(CRMyRewardsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or, for typed lookups, if the view is not the
    // requested class. titleBar alone is accepted as any View.
    target.tvPYearTransaction = Utils.findRequiredViewAsType(source, R.id.tvPYearTransaction, "field 'tvPYearTransaction'", TextView.class);
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvRebatesValue = Utils.findRequiredViewAsType(source, R.id.tvRebatesValue, "field 'tvRebatesValue'", TextView.class);
    target.tvRebatesValidTill = Utils.findRequiredViewAsType(source, R.id.tvRebatesValidTill, "field 'tvRebatesValidTill'", TextView.class);
    target.layoutEVoucher = Utils.findRequiredViewAsType(source, R.id.layoutEVoucher, "field 'layoutEVoucher'", LinearLayout.class);
    target.lvCRMyAccount = Utils.findRequiredViewAsType(source, R.id.lvCRMyAccount, "field 'lvCRMyAccount'", ListView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.pbMyAccount = Utils.findRequiredViewAsType(source, R.id.pbMyAccount, "field 'pbMyAccount'", ProgressBar.class);
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CRMyRewardsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the fragment no longer references these views, and code that reads the fields
    // gets null.
    target.tvPYearTransaction = null;
    target.tvNoResult = null;
    target.tvRebatesValue = null;
    target.tvRebatesValidTill = null;
    target.layoutEVoucher = null;
    target.lvCRMyAccount = null;
    target.tabs = null;
    target.pbMyAccount = null;
    target.titleBar = null;
  }
}
