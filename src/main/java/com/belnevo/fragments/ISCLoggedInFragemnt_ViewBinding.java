/*
 * Fills ISCLoggedInFragemnt's tvType and recyclerOrders from its layout, throwing if either id is
 * missing or has another type, and nulls both again in unbind.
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

public class ISCLoggedInFragemnt_ViewBinding implements Unbinder {
  private ISCLoggedInFragemnt target;

  @UiThread
  public ISCLoggedInFragemnt_ViewBinding(ISCLoggedInFragemnt target, View source) {
    this.target = target;

    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.recyclerOrders = Utils.findRequiredViewAsType(source, R.id.recyclerOrders, "field 'recyclerOrders'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ISCLoggedInFragemnt target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // No click listeners are bound, so unbind only clears target and the two fields; calling it
    // twice throws.
    this.target = null;

    target.tvType = null;
    target.recyclerOrders = null;
  }
}
