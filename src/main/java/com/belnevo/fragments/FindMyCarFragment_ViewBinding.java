/*
 * Binds the five view fields of FindMyCarFragment and later clears them. The constructor looks up
 * each required id, checks its type and assigns it into the target. unbind nulls the fields so the
 * fragment no longer holds the views. It is meant to be built on the UI thread with a layout that
 * contains every id.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.PinView;

public class FindMyCarFragment_ViewBinding implements Unbinder {
  private FindMyCarFragment target;

  @UiThread
  public FindMyCarFragment_ViewBinding(FindMyCarFragment target, View source) {
    this.target = target;

    // Throws with the field name in its message if the id is missing or the view has another type,
    // so layout mismatches fail when binding.
    target.txtCarParkName = Utils.findRequiredViewAsType(source, R.id.txtCarParkName, "field 'txtCarParkName'", TextView.class);
    target.txtLevel = Utils.findRequiredViewAsType(source, R.id.txtLevel, "field 'txtLevel'", TextView.class);
    target.txtSpaceNo = Utils.findRequiredViewAsType(source, R.id.txtSpaceNo, "field 'txtSpaceNo'", TextView.class);
    // The image must be a PinView, because the fragment calls setPin and the zoom methods on it.
    target.imageViewCarPark = Utils.findRequiredViewAsType(source, R.id.imageViewCarPark, "field 'imageViewCarPark'", PinView.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindMyCarFragment target = this.target;
    // unbind works only once; calling it again throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the view hierarchy while the fragment instance stays alive.
    target.txtCarParkName = null;
    target.txtLevel = null;
    target.txtSpaceNo = null;
    target.imageViewCarPark = null;
    target.loadingProgressBar = null;
  }
}
