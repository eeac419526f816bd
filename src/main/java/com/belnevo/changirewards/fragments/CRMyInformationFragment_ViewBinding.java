/*
 * Wires a CRMyInformationFragment to the views of its inflated layout using Butter Knife helpers,
 * and later undoes that wiring. The constructor looks up each required view in source by resource
 * id, casts it to the field's declared type and stores it on the target. It then attaches
 * debounced click listeners to the male and female labels, which forward to the fragment's
 * handlers. Both label views are also kept in this object's own fields so unbind can detach their
 * listeners. unbind must run at most once, after construction, and leaves every bound field of the
 * fragment null.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class CRMyInformationFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private CRMyInformationFragment target;

  /**
   * The txtMale view, kept so unbind can remove its click listener.
   */
  private View view2131297565;

  /**
   * The txtFemale view, kept for the same reason as the txtMale view.
   */
  private View view2131297524;

  @UiThread
  public CRMyInformationFragment_ViewBinding(final CRMyInformationFragment target, View source) {
    this.target = target;

    // Reused for the two views that need both a field and a listener.
    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.tilFirstName = Utils.findRequiredViewAsType(source, R.id.tilFirstName, "field 'tilFirstName'", EditTextInputLayout.class);
    target.tilLastName = Utils.findRequiredViewAsType(source, R.id.tilLastName, "field 'tilLastName'", EditTextInputLayout.class);
    target.tilDOB = Utils.findRequiredViewAsType(source, R.id.tilDOB, "field 'tilDOB'", EditTextInputLayout.class);
    target.layoutGender = Utils.findRequiredViewAsType(source, R.id.layoutGender, "field 'layoutGender'", LinearLayout.class);
    // The plain lookup comes first so the untyped view can be kept for the listener, then castView
    // checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.txtMale, "field 'txtMale' and method 'onClickedMale'");
    target.txtMale = Utils.castView(view, R.id.txtMale, "field 'txtMale'", TextView.class);
    view2131297565 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a quick double tap calls onClickedMale once. target is final
    // so the anonymous listener can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMale();
      }
    });
    // Same pattern as txtMale, forwarding to onClickedFemale.
    view = Utils.findRequiredView(source, R.id.txtFemale, "field 'txtFemale' and method 'onClickedFemale'");
    target.txtFemale = Utils.castView(view, R.id.txtFemale, "field 'txtFemale'", TextView.class);
    view2131297524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFemale();
      }
    });
    target.tilCountryOfResidence = Utils.findRequiredViewAsType(source, R.id.tilCountryOfResidence, "field 'tilCountryOfResidence'", EditTextInputLayout.class);
    target.edIUNum = Utils.findRequiredViewAsType(source, R.id.edIUNum, "field 'edIUNum'", EditText.class);
    target.tilIUNum = Utils.findRequiredViewAsType(source, R.id.tilIUNum, "field 'tilIUNum'", EditTextInputLayout.class);
    target.edVehicle = Utils.findRequiredViewAsType(source, R.id.edVehicle, "field 'edVehicle'", EditText.class);
    target.layoutVehicle = Utils.findRequiredViewAsType(source, R.id.layoutVehicle, "field 'layoutVehicle'", LinearLayout.class);
    target.edKrisFlyer = Utils.findRequiredViewAsType(source, R.id.edKrisFlyer, "field 'edKrisFlyer'", EditText.class);
    target.tilCountryCode = Utils.findRequiredViewAsType(source, R.id.tilCountryCode, "field 'tilCountryCode'", EditTextInputLayout.class);
    target.txtISOCode = Utils.findRequiredViewAsType(source, R.id.txtISOCode, "field 'txtISOCode'", TextView.class);
    target.tilMobileNo = Utils.findRequiredViewAsType(source, R.id.tilMobileNo, "field 'tilMobileNo'", EditTextInputLayout.class);
    target.tilEmailAddress = Utils.findRequiredViewAsType(source, R.id.tilEmailAddress, "field 'tilEmailAddress'", EditTextInputLayout.class);
    target.radioGroupIsReceivedInfo = Utils.findRequiredViewAsType(source, R.id.radioGroupIsReceivedInfo, "field 'radioGroupIsReceivedInfo'", RadioGroup.class);
    target.rbInfoYes = Utils.findRequiredViewAsType(source, R.id.rbInfoYes, "field 'rbInfoYes'", RadioButton.class);
    target.rbInfoNo = Utils.findRequiredViewAsType(source, R.id.rbInfoNo, "field 'rbInfoNo'", RadioButton.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    // The field name differs from the layout id here, so the description string names the field,
    // not the id.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollCRReg3, "field 'scrollView'", ScrollView.class);
    target.txtTermsAConditions = Utils.findRequiredViewAsType(source, R.id.txtTermsAConditions, "field 'txtTermsAConditions'", TextView.class);
    target.layoutCSReg = Utils.findRequiredViewAsType(source, R.id.layoutCSReg, "field 'layoutCSReg'", LinearLayout.class);
    target.txtCS_ISOCode = Utils.findRequiredViewAsType(source, R.id.txtCS_ISOCode, "field 'txtCS_ISOCode'", TextView.class);
    target.txtCSCode = Utils.findRequiredViewAsType(source, R.id.txtCSCode, "field 'txtCSCode'", TextView.class);
    target.tilCSMobileNumber = Utils.findRequiredViewAsType(source, R.id.tilCSMobileNumber, "field 'tilCSMobileNumber'", EditTextInputLayout.class);
    target.txtCS_SignUp = Utils.findRequiredViewAsType(source, R.id.txtCS_SignUp, "field 'txtCS_SignUp'", TextView.class);
    target.spinnerCode = Utils.findRequiredViewAsType(source, R.id.spinnerCode, "field 'spinnerCode'", Spinner.class);
    target.tilCSMemberNo = Utils.findRequiredViewAsType(source, R.id.tilCSMemberNo, "field 'tilCSMemberNo'", EditTextInputLayout.class);
    target.lblCS = Utils.findRequiredViewAsType(source, R.id.lblCS, "field 'lblCS'", TextView.class);
    target.txtCS_DeLink = Utils.findRequiredViewAsType(source, R.id.txtCS_DeLink, "field 'txtCS_DeLink'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and nulled before the views are cleared, so a second call
    // finds null and throws instead of silently repeating.
    CRMyInformationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its view hierarchy without holding on to those
    // views.
    target.titleBar = null;
    target.tilFirstName = null;
    target.tilLastName = null;
    target.tilDOB = null;
    target.layoutGender = null;
    target.txtMale = null;
    target.txtFemale = null;
    target.tilCountryOfResidence = null;
    target.edIUNum = null;
    target.tilIUNum = null;
    target.edVehicle = null;
    target.layoutVehicle = null;
    target.edKrisFlyer = null;
    target.tilCountryCode = null;
    target.txtISOCode = null;
    target.tilMobileNo = null;
    target.tilEmailAddress = null;
    target.radioGroupIsReceivedInfo = null;
    target.rbInfoYes = null;
    target.rbInfoNo = null;
    target.btnSubmit = null;
    target.scrollView = null;
    target.txtTermsAConditions = null;
    target.layoutCSReg = null;
    target.txtCS_ISOCode = null;
    target.txtCSCode = null;
    target.tilCSMobileNumber = null;
    target.txtCS_SignUp = null;
    target.spinnerCode = null;
    target.tilCSMemberNo = null;
    target.lblCS = null;
    target.txtCS_DeLink = null;

    // The listeners hold the fragment through their captured target, so they are removed before
    // the stored views are dropped. These views are non-null here because the constructor would
    // have thrown before finishing otherwise.
    view2131297565.setOnClickListener(null);
    view2131297565 = null;
    view2131297524.setOnClickListener(null);
    view2131297524 = null;
  }
}
