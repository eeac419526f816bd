/*
 * Binds the transaction list screen's ten views into the fragment's fields and clears them again
 * in unbind. No listeners are attached here, so btnLoadMore and layoutLoadMore are only stored and
 * get no click handling from this binder.
 */
package com.belnevo.changirewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRTransactionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; null afterwards.
   */
  private CRTransactionFragment target;

  @UiThread
  public CRTransactionFragment_ViewBinding(CRTransactionFragment target, View source) {
    this.target = target;

    // titleBar is taken as an untyped View. Every other lookup also checks the view's class and
    // throws on a mismatch or a missing id, which stops the remaining assignments.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.pbMyAccount = Utils.findRequiredViewAsType(source, R.id.pbMyAccount, "field 'pbMyAccount'", ProgressBar.class);
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvPYearTransaction = Utils.findRequiredViewAsType(source, R.id.tvPYearTransaction, "field 'tvPYearTransaction'", TextView.class);
    target.tvFilterMonth = Utils.findRequiredViewAsType(source, R.id.tvFilterMonth, "field 'tvFilterMonth'", TextView.class);
    target.tvTotalPoints = Utils.findRequiredViewAsType(source, R.id.tvTotalPoints, "field 'tvTotalPoints'", TextView.class);
    target.tvPointsDateCurrent = Utils.findRequiredViewAsType(source, R.id.tvPointsDateCurrent, "field 'tvPointsDateCurrent'", TextView.class);
    target.lvCRMyAccount = Utils.findRequiredViewAsType(source, R.id.lvCRMyAccount, "field 'lvCRMyAccount'", ListView.class);
    target.btnLoadMore = Utils.findRequiredViewAsType(source, R.id.btnLoadMore, "field 'btnLoadMore'", Button.class);
    target.layoutLoadMore = Utils.findRequiredViewAsType(source, R.id.layoutLoadMore, "field 'layoutLoadMore'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRTransactionFragment target = this.target;
    // unbind is one-shot: the second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every field set in the constructor is null, so fragment code that runs later
    // cannot rely on these views.
    target.titleBar = null;
    target.pbMyAccount = null;
    target.tvNoResult = null;
    target.tvPYearTransaction = null;
    target.tvFilterMonth = null;
    target.tvTotalPoints = null;
    target.tvPointsDateCurrent = null;
    target.lvCRMyAccount = null;
    target.btnLoadMore = null;
    target.layoutLoadMore = null;
  }
}
