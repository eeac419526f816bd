/*
 * Binds the six view fields of FeedbackFragment and later clears them. The constructor looks up
 * each required id in the inflated layout and assigns the view into the target. unbind nulls the
 * fields again so the fragment stops holding the views. It is meant to be built on the UI thread
 * with a layout that contains every id.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  @UiThread
  public FeedbackFragment_ViewBinding(FeedbackFragment target, View source) {
    this.target = target;

    // findRequiredView throws with the field name in its message if the id is absent, so a layout
    // missing any of these views fails at bind time.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    // The AsType variant also checks the view's class and fails if it is not the expected widget
    // type.
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", EditText.class);
    target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    // unbind works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the old view hierarchy be collected while the fragment instance
    // lives on.
    target.titleBar = null;
    target.txtName = null;
    target.txtEmail = null;
    target.txtMessage = null;
    target.txtNote = null;
    target.btnSubmit = null;
  }
}
