/*
 * Binds the EventsFragment's list and no-result views to its fields and clears them again. Each
 * lookup throws if the id is absent or the view has the wrong type. unbind may run only once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class EventsFragment_ViewBinding implements Unbinder {
  private EventsFragment target;

  @UiThread
  public EventsFragment_ViewBinding(EventsFragment target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", RecyclerView.class);
    target.mNoResultFound = Utils.findRequiredViewAsType(source, R.id.txtNoResultFound, "field 'mNoResultFound'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventsFragment target = this.target;
    // The target is nulled first, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.mNoResultFound = null;
  }
}
