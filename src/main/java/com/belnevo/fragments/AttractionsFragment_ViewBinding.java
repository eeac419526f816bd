/*
 * Binds the views of an AttractionsFragment layout to that fragment's fields, and releases them
 * again, under ButterKnife's Unbinder contract. The constructor looks up eleven ids in the source
 * view and writes each result into a field of target. unbind later clears those same fields and
 * forgets target. The two must run once each and in that order: unbind relies on target having
 * been set by the constructor and refuses a second call.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class AttractionsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; null afterwards marks the bindings as
   * cleared.
   */
  private AttractionsFragment target;

  @UiThread
  public AttractionsFragment_ViewBinding(AttractionsFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view of another class for the typed lookups,
    // raises an exception whose message names the field. titleBar stays a plain View, while the
    // rest are cast to the class given.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    target.btnNearMe = Utils.findRequiredViewAsType(source, R.id.btnNearMe, "field 'btnNearMe'", LinearLayout.class);
    target.txtNearMe = Utils.findRequiredViewAsType(source, R.id.txtNearMe, "field 'txtNearMe'", TextView.class);
    target.iconNearMe = Utils.findRequiredViewAsType(source, R.id.iconNearMe, "field 'iconNearMe'", ImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
    target.btnGrid = Utils.findRequiredViewAsType(source, R.id.btnGrid, "field 'btnGrid'", ImageButton.class);
    target.btnSort = Utils.findRequiredViewAsType(source, R.id.btnSort, "field 'btnSort'", ImageButton.class);
    target.sortingListView = Utils.findRequiredViewAsType(source, R.id.sortingListView, "field 'sortingListView'", RecyclerView.class);
    target.filterView = Utils.findRequiredViewAsType(source, R.id.filterView, "field 'filterView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttractionsFragment target = this.target;
    // Copying target to a local and nulling the field first makes a second unbind fail here rather
    // than touch a fragment that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.txtSearch = null;
    target.btnClear = null;
    target.btnNearMe = null;
    target.txtNearMe = null;
    target.iconNearMe = null;
    target.gridView = null;
    target.btnGrid = null;
    target.btnSort = null;
    target.sortingListView = null;
    target.filterView = null;
  }
}
