/*
 * Looks up the fragment's two annotated views by id in the inflated layout and stores them in its
 * fields, and unbind clears those fields again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ItineraryListFragment_ViewBinding implements Unbinder {
  private ItineraryListFragment target;

  @UiThread
  public ItineraryListFragment_ViewBinding(ItineraryListFragment target, View source) {
    this.target = target;

    target.btnGrid = Utils.findRequiredViewAsType(source, R.id.btnGrid, "field 'btnGrid'", ImageButton.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItineraryListFragment target = this.target;
    // Clearing target first means a second unbind call fails here instead of touching the fragment
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGrid = null;
    target.gridView = null;
  }
}
