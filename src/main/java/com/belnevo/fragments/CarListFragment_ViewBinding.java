/*
 * Looks up the RecyclerView with id gridViewCarList in the given root view and assigns it to the
 * CarListFragment's gridViewCarList field. unbind clears that field and the target once, and a
 * second call throws IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CarListFragment_ViewBinding implements Unbinder {
  private CarListFragment target;

  @UiThread
  public CarListFragment_ViewBinding(CarListFragment target, View source) {
    this.target = target;

    target.gridViewCarList = Utils.findRequiredViewAsType(source, R.id.gridViewCarList, "field 'gridViewCarList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridViewCarList = null;
  }
}
