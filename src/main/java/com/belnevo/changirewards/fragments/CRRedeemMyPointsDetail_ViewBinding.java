/*
 * Binds a CRRedeemMyPointsDetail to its layout's header, quantity, balance and redeem views, and
 * wires btnRedeem to onClickRedeem through a debounced click listener. The button view is also
 * held here so unbind can detach its listener; unbind then nulls every bound field and refuses a
 * second call.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRRedeemMyPointsDetail_ViewBinding implements Unbinder {
  private CRRedeemMyPointsDetail target;

  /**
   * The btnRedeem view, retained only to clear its listener in unbind.
   */
  private View view2131296413;

  @UiThread
  public CRRedeemMyPointsDetail_ViewBinding(final CRRedeemMyPointsDetail target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.imgHeader = Utils.findRequiredViewAsType(source, R.id.imgHeader, "field 'imgHeader'", ImageView.class);
    target.txtValue = Utils.findRequiredViewAsType(source, R.id.txtValue, "field 'txtValue'", TextView.class);
    target.txtRedeemName = Utils.findRequiredViewAsType(source, R.id.txtRedeemName, "field 'txtRedeemName'", TextView.class);
    target.txtRedeemPoints = Utils.findRequiredViewAsType(source, R.id.txtRedeemPoints, "field 'txtRedeemPoints'", TextView.class);
    target.detuctQty = Utils.findRequiredViewAsType(source, R.id.detuctQty, "field 'detuctQty'", TextView.class);
    target.addQty = Utils.findRequiredViewAsType(source, R.id.addQty, "field 'addQty'", TextView.class);
    target.txtQty = Utils.findRequiredViewAsType(source, R.id.txtQty, "field 'txtQty'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnRedeem, "field 'btnRedeem' and method 'onClickRedeem'");
    target.btnRedeem = Utils.castView(view, R.id.btnRedeem, "field 'btnRedeem'", Button.class);
    view2131296413 = view;
    // Quick repeated taps on the redeem button reach onClickRedeem once, because the debouncer
    // ignores clicks until it is re-enabled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRedeem();
      }
    });
    target.tvPointsBalance = Utils.findRequiredViewAsType(source, R.id.tvPointsBalance, "field 'tvPointsBalance'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRRedeemMyPointsDetail target = this.target;
    // A second call throws because the first one already nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.imgHeader = null;
    target.txtValue = null;
    target.txtRedeemName = null;
    target.txtRedeemPoints = null;
    target.detuctQty = null;
    target.addQty = null;
    target.txtQty = null;
    target.btnRedeem = null;
    target.tvPointsBalance = null;
    target.lblDesc = null;

    // Removing the listener drops its captured reference to the fragment.
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
  }
}
