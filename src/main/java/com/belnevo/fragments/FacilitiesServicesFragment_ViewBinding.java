/*
 * Sets FacilitiesServicesFragment's twelve view fields to the views with matching ids in the
 * inflated layout, and clears them again on unbind.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class FacilitiesServicesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null, which also marks the binding as
   * cleared.
   */
  private FacilitiesServicesFragment target;

  @UiThread
  public FacilitiesServicesFragment_ViewBinding(FacilitiesServicesFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", RelativeLayout.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
    target.btnTerminal = Utils.findRequiredViewAsType(source, R.id.btnTerminal, "field 'btnTerminal'", LinearLayout.class);
    target.btnArea = Utils.findRequiredViewAsType(source, R.id.btnArea, "field 'btnArea'", LinearLayout.class);
    target.txtTerminal = Utils.findRequiredViewAsType(source, R.id.txtTerminal, "field 'txtTerminal'", TextView.class);
    target.txtArea = Utils.findRequiredViewAsType(source, R.id.txtArea, "field 'txtArea'", TextView.class);
    target.filterTerminalView = Utils.findRequiredViewAsType(source, R.id.filterTerminalView, "field 'filterTerminalView'", LinearLayout.class);
    target.terminalListView = Utils.findRequiredViewAsType(source, R.id.terminalListView, "field 'terminalListView'", RecyclerView.class);
    target.filterAreaView = Utils.findRequiredViewAsType(source, R.id.filterAreaView, "field 'filterAreaView'", LinearLayout.class);
    target.areaListView = Utils.findRequiredViewAsType(source, R.id.areaListView, "field 'areaListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FacilitiesServicesFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields means unbind runs at most once.
    this.target = null;

    // The same fields set in the constructor are nulled, so the fragment keeps no views after
    // unbinding.
    target.titleBar = null;
    target.txtSearch = null;
    target.btnClear = null;
    target.gridView = null;
    target.btnTerminal = null;
    target.btnArea = null;
    target.txtTerminal = null;
    target.txtArea = null;
    target.filterTerminalView = null;
    target.terminalListView = null;
    target.filterAreaView = null;
    target.areaListView = null;
  }
}
