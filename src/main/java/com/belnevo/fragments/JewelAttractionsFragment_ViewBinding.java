/*
 * Binds the fragment's view fields to views in the inflated layout and clears them again on
 * unbind. ButterKnife.bind(this, rootView) in the fragment's onCreateView leads to this
 * constructor.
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

public class JewelAttractionsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and null after unbind; that null is how a second unbind is detected.
   */
  private JewelAttractionsFragment target;

  @UiThread
  public JewelAttractionsFragment_ViewBinding(JewelAttractionsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type,
    // and the message names the field.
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
    JewelAttractionsFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the fragment's references to the old view hierarchy.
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
