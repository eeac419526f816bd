/*
 * Assigns the logo, name and layoutAirline fields of an AirlineListAdapter.ItemViewHolder from its
 * row view, checking each lookup by id and expected view class. unbind nulls all three fields
 * together with the stored target, so it runs once; a second call throws IllegalStateException.
 */
package com.belnevo.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.loopj.android.image.SmartImageView;

public class AirlineListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AirlineListAdapter.ItemViewHolder target;

  @UiThread
  public AirlineListAdapter$ItemViewHolder_ViewBinding(AirlineListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view found is not of
    // the given class.
    target.logo = Utils.findRequiredViewAsType(source, R.id.airline_logo, "field 'logo'", SmartImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.airline_name, "field 'name'", TextView.class);
    target.layoutAirline = Utils.findRequiredViewAsType(source, R.id.layoutAirline, "field 'layoutAirline'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirlineListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.name = null;
    target.layoutAirline = null;
  }
}
