/*
 * Binds the shop-and-dine fragment's fields for search, near-me, filter, sort, grid toggle and
 * loading state to views in its layout, using ButterKnife's generated-binding pattern. Each typed
 * lookup throws if the id is missing or the view's class does not match the field's class. unbind
 * clears the target reference first and then nulls all fifteen fields, and a second call throws.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class JewelShopDineFragment_ViewBinding implements Unbinder {
  private JewelShopDineFragment target;

  @UiThread
  public JewelShopDineFragment_ViewBinding(JewelShopDineFragment target, View source) {
    this.target = target;

    // titleBar needs only to exist; it is bound as a plain View with no type check.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    // Despite its name, gridView must be a RecyclerView in the layout, and so must sortingListView
    // below.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
    // The near-me and filter controls are bound as LinearLayout containers, with their text and
    // icon bound separately as children.
    target.btnNearMe = Utils.findRequiredViewAsType(source, R.id.btnNearMe, "field 'btnNearMe'", LinearLayout.class);
    target.txtNearMe = Utils.findRequiredViewAsType(source, R.id.txtNearMe, "field 'txtNearMe'", TextView.class);
    target.iconNearMe = Utils.findRequiredViewAsType(source, R.id.iconNearMe, "field 'iconNearMe'", ImageView.class);
    target.btnFilter = Utils.findRequiredViewAsType(source, R.id.btnFilter, "field 'btnFilter'", LinearLayout.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", TextView.class);
    target.iconFilter = Utils.findRequiredViewAsType(source, R.id.iconFilter, "field 'iconFilter'", ImageView.class);
    // Sort and grid are plain ImageButtons, unlike the LinearLayout-based near-me and filter
    // controls.
    target.btnSort = Utils.findRequiredViewAsType(source, R.id.btnSort, "field 'btnSort'", ImageButton.class);
    target.btnGrid = Utils.findRequiredViewAsType(source, R.id.btnGrid, "field 'btnGrid'", ImageButton.class);
    target.sortingListView = Utils.findRequiredViewAsType(source, R.id.sortingListView, "field 'sortingListView'", RecyclerView.class);
    target.filterView = Utils.findRequiredViewAsType(source, R.id.filterView, "field 'filterView'", LinearLayout.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JewelShopDineFragment target = this.target;
    // The null target is the only record of an earlier unbind, so the check depends on it being
    // cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.txtSearch = null;
    target.btnClear = null;
    target.gridView = null;
    target.btnNearMe = null;
    target.txtNearMe = null;
    target.iconNearMe = null;
    target.btnFilter = null;
    target.txtFilter = null;
    target.iconFilter = null;
    target.btnSort = null;
    target.btnGrid = null;
    target.sortingListView = null;
    target.filterView = null;
    target.loadingProgressBar = null;
  }
}
