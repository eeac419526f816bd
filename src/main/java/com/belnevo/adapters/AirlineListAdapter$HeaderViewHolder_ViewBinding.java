/*
 * Assigns the header TextView of an AirlineListAdapter.HeaderViewHolder from its row view, and
 * clears it again on unbind. Construction throws if the row lacks the airline_header id, and
 * unbind works only once.
 */
package com.belnevo.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class AirlineListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AirlineListAdapter.HeaderViewHolder target;

  @UiThread
  public AirlineListAdapter$HeaderViewHolder_ViewBinding(AirlineListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.airline_header, "field 'header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirlineListAdapter.HeaderViewHolder target = this.target;
    // target is nulled before the field is cleared, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
