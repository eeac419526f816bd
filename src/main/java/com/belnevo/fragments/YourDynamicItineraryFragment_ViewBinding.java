/*
 * Assigns each view field of YourDynamicItineraryFragment by finding its id in the inflated source
 * view, and clears those fields again in unbind. The constructor does all lookups at once, and
 * unbind may run only once per binding.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class YourDynamicItineraryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null marks the binding as already cleared.
   */
  private YourDynamicItineraryFragment target;

  @UiThread
  public YourDynamicItineraryFragment_ViewBinding(YourDynamicItineraryFragment target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from the layout, and the quoted field name
    // goes into that error message. The typed variant also checks the view's class.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.DILayout = Utils.findRequiredViewAsType(source, R.id.DILayout, "field 'DILayout'", LinearLayout.class);
    target.PILayout = Utils.findRequiredViewAsType(source, R.id.PILayout, "field 'PILayout'", LinearLayout.class);
    target.savedItinearyLayout = Utils.findRequiredViewAsType(source, R.id.savedItinearyLayout, "field 'savedItinearyLayout'", LinearLayout.class);
    target.containerSavedItinerary = Utils.findRequiredViewAsType(source, R.id.containerSavedItinerary, "field 'containerSavedItinerary'", LinearLayout.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'headerImageView'", ImageView.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YourDynamicItineraryFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view hierarchy.
    target.titleBar = null;
    target.DILayout = null;
    target.PILayout = null;
    target.savedItinearyLayout = null;
    target.containerSavedItinerary = null;
    target.headerImageView = null;
    target.loadingProgressBar = null;
    target.mRecyclerView = null;
  }
}
