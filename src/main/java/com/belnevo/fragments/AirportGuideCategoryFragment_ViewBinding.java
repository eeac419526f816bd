/*
 * Generated ButterKnife binding that fills the three view fields of AirportGuideCategoryFragment
 * from the inflated layout and clears them again on unbind.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class AirportGuideCategoryFragment_ViewBinding implements Unbinder {
  private AirportGuideCategoryFragment target;

  /**
   * Each lookup throws an exception naming the field if the layout lacks that id, so all three
   * views must exist in the layout.
   */
  @UiThread
  public AirportGuideCategoryFragment_ViewBinding(AirportGuideCategoryFragment target,
      View source) {
    this.target = target;

    target.guideListContainer = Utils.findRequiredViewAsType(source, R.id.guideListContainer, "field 'guideListContainer'", LinearLayout.class);
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirportGuideCategoryFragment target = this.target;
    // A second unbind call throws, because the first one drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guideListContainer = null;
    target.titleBar = null;
    target.headerImage = null;
  }
}
