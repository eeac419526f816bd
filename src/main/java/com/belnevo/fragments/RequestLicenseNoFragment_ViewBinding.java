/*
 * ButterKnife binder for RequestLicenseNoFragment. The constructor looks up each view by id in the
 * inflated layout and stores it in the matching fragment field, and unbind sets those fields back
 * to null.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class RequestLicenseNoFragment_ViewBinding implements Unbinder {
  private RequestLicenseNoFragment target;

  /**
   * findRequiredViewAsType fails with an exception that names the field when an id is missing from
   * the layout or has another view type.
   */
  @UiThread
  public RequestLicenseNoFragment_ViewBinding(RequestLicenseNoFragment target, View source) {
    this.target = target;

    target.txtLicenseDigit1 = Utils.findRequiredViewAsType(source, R.id.txtLicenseDigit1, "field 'txtLicenseDigit1'", EditText.class);
    target.txtLicenseDigit2 = Utils.findRequiredViewAsType(source, R.id.txtLicenseDigit2, "field 'txtLicenseDigit2'", EditText.class);
    target.txtLicenseDigit3 = Utils.findRequiredViewAsType(source, R.id.txtLicenseDigit3, "field 'txtLicenseDigit3'", EditText.class);
    target.txtLicenseDigit4 = Utils.findRequiredViewAsType(source, R.id.txtLicenseDigit4, "field 'txtLicenseDigit4'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    target.txtErrorMessage = Utils.findRequiredViewAsType(source, R.id.txtErrorMessage, "field 'txtErrorMessage'", TextView.class);
    target.txtErrorDesc = Utils.findRequiredViewAsType(source, R.id.txtErrorDesc, "field 'txtErrorDesc'", TextView.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestLicenseNoFragment target = this.target;
    // target is cleared before the fields, so a second unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null releases the fragment's references to the views.
    target.txtLicenseDigit1 = null;
    target.txtLicenseDigit2 = null;
    target.txtLicenseDigit3 = null;
    target.txtLicenseDigit4 = null;
    target.btnSubmit = null;
    target.txtErrorMessage = null;
    target.txtErrorDesc = null;
    target.loadingProgressBar = null;
  }
}
