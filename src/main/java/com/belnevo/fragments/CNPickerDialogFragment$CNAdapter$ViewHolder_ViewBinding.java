/*
 * Ties one row view of the country/nationality list to its ViewHolder: the constructor fills
 * tvName and imgMark from the row, and unbind clears them and drops the holder, throwing if called
 * again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CNPickerDialogFragment$CNAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CNPickerDialogFragment.CNAdapter.ViewHolder target;

  @UiThread
  public CNPickerDialogFragment$CNAdapter$ViewHolder_ViewBinding(CNPickerDialogFragment.CNAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // tvName takes the view with id txtLabel, not an id named after the field.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.txtLabel, "field 'tvName'", TextView.class);
    target.imgMark = Utils.findRequiredViewAsType(source, R.id.imgMark, "field 'imgMark'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CNPickerDialogFragment.CNAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.imgMark = null;
  }
}
