/*
 * Binds the MapSearchWidget of SmartSearchActivity by id on construction. unbind clears that
 * reference and throws if the bindings were already cleared.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.smartsearch.MapSearchWidget;

public class SmartSearchActivity_ViewBinding implements Unbinder {
  private SmartSearchActivity target;

  @UiThread
  public SmartSearchActivity_ViewBinding(SmartSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmartSearchActivity_ViewBinding(SmartSearchActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout has no searchView or if it is not a
    // MapSearchWidget.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", MapSearchWidget.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
  }
}
