/*
 * Connects a CarparkCalculatorFragment to the views under a given root, and sends clicks on three
 * of them to the fragment's handlers. The constructor finds each view by id, casts it to the
 * field's type and stores it in the fragment. It also keeps the three clickable views in its own
 * fields so that unbind can detach their listeners later. unbind clears the fragment's fields and
 * those listeners, and it may succeed only once, because it nulls target first.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CarparkCalculatorFragment_ViewBinding implements Unbinder {
  private CarparkCalculatorFragment target;

  /**
   * Kept here because unbind nulls target.mCarpark but still needs this view to remove its
   * listener.
   */
  private View carparkClickView;

  private View arriveClickView;

  private View leaveClickView;

  @UiThread
  public CarparkCalculatorFragment_ViewBinding(final CarparkCalculatorFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string only appears in ButterKnife's error when R.id.spinner_carpark is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.spinner_carpark, "field 'mCarpark' and method 'carparkOnClick'");
    target.mCarpark = Utils.castView(view, R.id.spinner_carpark, "field 'mCarpark'", TextView.class);
    carparkClickView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so a fast double tap calls carparkOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carparkOnClick();
      }
    });
    // These views take no clicks, so they are only looked up and cast, and no reference is kept in
    // this binding.
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
    target.mTimeDesc = Utils.findRequiredViewAsType(source, R.id.time_desc, "field 'mTimeDesc'", TextView.class);
    target.mTotalFee = Utils.findRequiredViewAsType(source, R.id.total_fee, "field 'mTotalFee'", TextView.class);
    target.mDateRangeLayout = Utils.findRequiredViewAsType(source, R.id.date_range_layout, "field 'mDateRangeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.spinner_arrive, "field 'mArriveDate' and method 'arriveOnClick'");
    target.mArriveDate = Utils.castView(view, R.id.spinner_arrive, "field 'mArriveDate'", TextView.class);
    arriveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.arriveOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spinner_leave, "field 'mLeaveDate' and method 'leaveOnClick'");
    target.mLeaveDate = Utils.castView(view, R.id.spinner_leave, "field 'mLeaveDate'", TextView.class);
    leaveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leaveOnClick();
      }
    });
    target.mOvernight = Utils.findRequiredViewAsType(source, R.id.over_night, "field 'mOvernight'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarparkCalculatorFragment target = this.target;
    // A second unbind ends here, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCarpark = null;
    target.mMessage = null;
    target.mTimeDesc = null;
    target.mTotalFee = null;
    target.mDateRangeLayout = null;
    target.mArriveDate = null;
    target.mLeaveDate = null;
    target.mOvernight = null;

    // The anonymous listeners captured the fragment, so they are removed here. Otherwise these
    // views would keep the fragment reachable after unbind.
    carparkClickView.setOnClickListener(null);
    carparkClickView = null;
    arriveClickView.setOnClickListener(null);
    arriveClickView = null;
    leaveClickView.setOnClickListener(null);
    leaveClickView = null;
  }
}
