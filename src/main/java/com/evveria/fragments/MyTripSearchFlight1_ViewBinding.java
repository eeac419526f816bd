/*
 * Binds MyTripSearchFlight1's nine TextView fields to views in a given layout and releases them
 * again, in the form of a Butter Knife Unbinder. The constructor looks up each id in source and
 * assigns the view to the matching field. unbind nulls every field and drops the target, so it can
 * succeed only once.
 */
package com.evveria.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galterio.cagapp.R;

public class MyTripSearchFlight1_ViewBinding implements Unbinder {
  private MyTripSearchFlight1 target;

  @UiThread
  public MyTripSearchFlight1_ViewBinding(MyTripSearchFlight1 target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view is not a TextView; the quoted field name
    // appears in that error.
    target.txtFlight = Utils.findRequiredViewAsType(source, R.id.txtFlight, "field 'txtFlight'", TextView.class);
    target.txtCity = Utils.findRequiredViewAsType(source, R.id.txtCity, "field 'txtCity'", TextView.class);
    target.txtAirline = Utils.findRequiredViewAsType(source, R.id.txtAirline, "field 'txtAirline'", TextView.class);
    target.lblFlightNo = Utils.findRequiredViewAsType(source, R.id.lblFlightNo, "field 'lblFlightNo'", TextView.class);
    target.lblFlightType = Utils.findRequiredViewAsType(source, R.id.lblFlightType, "field 'lblFlightType'", TextView.class);
    target.lblDestination = Utils.findRequiredViewAsType(source, R.id.lblDestination, "field 'lblDestination'", TextView.class);
    target.lblAirline = Utils.findRequiredViewAsType(source, R.id.lblAirline, "field 'lblAirline'", TextView.class);
    target.txtMakeSearchBy = Utils.findRequiredViewAsType(source, R.id.txtMakeSearchBy, "field 'txtMakeSearchBy'", TextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTripSearchFlight1 target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtFlight = null;
    target.txtCity = null;
    target.txtAirline = null;
    target.lblFlightNo = null;
    target.lblFlightType = null;
    target.lblDestination = null;
    target.lblAirline = null;
    target.txtMakeSearchBy = null;
    target.label = null;
  }
}
