/*
 * Copies views from an inflated layout into the fields of a SearchServicesAmenitiesFragment, and
 * later clears them. The constructor looks up each view by id and casts it to the field's type,
 * and it fails if a view is missing or has another type. unbind nulls the same fields so the
 * fragment stops holding the views. The constructor must run first, and unbind can succeed only
 * once per binding.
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

public class SearchServicesAmenitiesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled; unbind sets this to null, which marks the binding as
   * cleared.
   */
  private SearchServicesAmenitiesFragment target;

  @UiThread
  public SearchServicesAmenitiesFragment_ViewBinding(SearchServicesAmenitiesFragment target,
      View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class throws, and the quoted
    // field name goes into that error message.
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
    SearchServicesAmenitiesFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
