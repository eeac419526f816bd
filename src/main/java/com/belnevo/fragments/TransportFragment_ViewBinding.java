/*
 * Finds the button container and title bar in a transport fragment's root view and assigns them to
 * the fragment. unbind clears both fields, and a second unbind throws.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class TransportFragment_ViewBinding implements Unbinder {
  private TransportFragment target;

  @UiThread
  public TransportFragment_ViewBinding(TransportFragment target, View source) {
    this.target = target;

    target.buttonContainer = Utils
        .findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
    // The title bar is looked up as a plain View, so no type is checked, only that the id exists.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TransportFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped before the fields are cleared, so the holder no longer keeps the
    // fragment.
    this.target = null;

    target.buttonContainer = null;
    target.titleBar = null;
  }
}
