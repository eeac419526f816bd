/*
 * Binds the registration form's views from an inflated layout into a CRRegister3Fragment, wires
 * its touch and click handlers, and undoes all of it in unbind. The constructor must run on the UI
 * thread with the fragment's root view. Each lookup fails at once with an IllegalStateException
 * naming the field or method if an id is missing or the view has the wrong type. The four views
 * that carry listeners are also kept in private fields, so that unbind can detach those listeners
 * after clearing the fragment's references. unbind may be called only once.
 */
package com.belnevo.changirewards.fragments;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class CRRegister3Fragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the bound views. unbind sets this to null, and that is how a second
   * unbind call is detected.
   */
  private CRRegister3Fragment target;

  /**
   * Held only so unbind can remove the touch listener, because the fragment's own scrollView field
   * is cleared before that step.
   */
  private View scrollCRReg3View;

  private View txtMaleView;

  private View txtFemaleView;

  /**
   * The submit button has no field on the fragment, so this is the only reference to it, and it is
   * needed to clear its click listener.
   */
  private View btnSubmitView;

  /**
   * ClickableViewAccessibility is suppressed because the touch listener on the scroll view never
   * calls performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CRRegister3Fragment_ViewBinding(final CRRegister3Fragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the touch handler, so the description names both in any
    // error message.
    view = Utils.findRequiredView(source, R.id.scrollCRReg3, "field 'scrollView' and method 'onTouchLayout'");
    target.scrollView = Utils.castView(view, R.id.scrollCRReg3, "field 'scrollView'", ScrollView.class);
    scrollCRReg3View = view;
    // The return value of onTouchLayout decides whether the event is consumed. If it returns true,
    // the ScrollView does not get the touch and will not scroll or fling.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchLayout();
      }
    });
    // titleBar is taken as a plain View, so no type check is made on it.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.tilEmailAddress = Utils.findRequiredViewAsType(source, R.id.tilEmailAddress, "field 'tilEmailAddress'", EditTextInputLayout.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.layoutPassword, "field 'layoutPassword'", LinearLayout.class);
    target.tilPassword = Utils.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", EditTextInputLayout.class);
    target.tilFirstName = Utils.findRequiredViewAsType(source, R.id.tilFirstName, "field 'tilFirstName'", EditTextInputLayout.class);
    target.tilLastName = Utils.findRequiredViewAsType(source, R.id.tilLastName, "field 'tilLastName'", EditTextInputLayout.class);
    target.tilDOB = Utils.findRequiredViewAsType(source, R.id.tilDOB, "field 'tilDOB'", EditTextInputLayout.class);
    target.layoutGender = Utils.findRequiredViewAsType(source, R.id.layoutGender, "field 'layoutGender'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txtMale, "field 'txtMale' and method 'onClickedMale'");
    target.txtMale = Utils.castView(view, R.id.txtMale, "field 'txtMale'", TextView.class);
    txtMaleView = view;
    // The debouncing listener drops a click that arrives before the main thread re-enables clicks,
    // so a double tap selects Male only once. The enabled flag is shared by all such listeners, so
    // a tap on Female straight after Male is dropped as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFemale, "field 'txtFemale' and method 'onClickedFemale'");
    target.txtFemale = Utils.castView(view, R.id.txtFemale, "field 'txtFemale'", TextView.class);
    txtFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFemale();
      }
    });
    target.tilCountryOfResidence = Utils.findRequiredViewAsType(source, R.id.tilCountryOfResidence, "field 'tilCountryOfResidence'", EditTextInputLayout.class);
    target.txtISOCode = Utils.findRequiredViewAsType(source, R.id.txtISOCode, "field 'txtISOCode'", TextView.class);
    target.tilCountryCode = Utils.findRequiredViewAsType(source, R.id.tilCountryCode, "field 'tilCountryCode'", EditTextInputLayout.class);
    target.tilMobileNo = Utils.findRequiredViewAsType(source, R.id.tilMobileNo, "field 'tilMobileNo'", EditTextInputLayout.class);
    target.tvMobileNumber = Utils.findRequiredViewAsType(source, R.id.tvMobileNumber, "field 'tvMobileNumber'", TextView.class);
    target.tvMobileDesc = Utils.findRequiredViewAsType(source, R.id.tvMobileDesc, "field 'tvMobileDesc'", TextView.class);
    target.radioGroupPromo = Utils.findRequiredViewAsType(source, R.id.radioGroupPromo, "field 'radioGroupPromo'", RadioGroup.class);
    target.rbCodeHasYes = Utils.findRequiredViewAsType(source, R.id.rbCodeHasYes, "field 'rbCodeHasYes'", RadioButton.class);
    target.rbCodeHasNo = Utils.findRequiredViewAsType(source, R.id.rbCodeHasNo, "field 'rbCodeHasNo'", RadioButton.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layoutCode, "field 'layoutCode'", LinearLayout.class);
    target.edPromoCode = Utils.findRequiredViewAsType(source, R.id.edPromoCode, "field 'edPromoCode'", EditText.class);
    target.edReferralCode = Utils.findRequiredViewAsType(source, R.id.edReferralCode, "field 'edReferralCode'", EditText.class);
    target.rbInfoYes = Utils.findRequiredViewAsType(source, R.id.rbInfoYes, "field 'rbInfoYes'", RadioButton.class);
    target.rbInfoNo = Utils.findRequiredViewAsType(source, R.id.rbInfoNo, "field 'rbInfoNo'", RadioButton.class);
    target.tvCommunicationDesc = Utils.findRequiredViewAsType(source, R.id.tvCommunicationDesc, "field 'tvCommunicationDesc'", TextView.class);
    target.tvReceivedInfo = Utils.findRequiredViewAsType(source, R.id.tvReceivedInfo, "field 'tvReceivedInfo'", TextView.class);
    target.txtTermsAConditions = Utils.findRequiredViewAsType(source, R.id.txtTermsAConditions, "field 'txtTermsAConditions'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tvGender, "field 'tvGender'", TextView.class);
    // The button is looked up only to attach onClickedSubmit. Its description names just the
    // method because no field is assigned.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onClickedSubmit'");
    btnSubmitView = view;
    // Debouncing keeps a fast double tap from calling onClickedSubmit twice before clicks are
    // re-enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and clearing this.target before any other work makes a repeated
    // unbind throw "Bindings already cleared." instead of nulling the fields twice.
    CRRegister3Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field lets the fragment drop its view tree. Any fragment code that
    // touches these fields afterwards sees null.
    target.scrollView = null;
    target.titleBar = null;
    target.tilEmailAddress = null;
    target.layoutPassword = null;
    target.tilPassword = null;
    target.tilFirstName = null;
    target.tilLastName = null;
    target.tilDOB = null;
    target.layoutGender = null;
    target.txtMale = null;
    target.txtFemale = null;
    target.tilCountryOfResidence = null;
    target.txtISOCode = null;
    target.tilCountryCode = null;
    target.tilMobileNo = null;
    target.tvMobileNumber = null;
    target.tvMobileDesc = null;
    target.radioGroupPromo = null;
    target.rbCodeHasYes = null;
    target.rbCodeHasNo = null;
    target.layoutCode = null;
    target.edPromoCode = null;
    target.edReferralCode = null;
    target.rbInfoYes = null;
    target.rbInfoNo = null;
    target.tvCommunicationDesc = null;
    target.tvReceivedInfo = null;
    target.txtTermsAConditions = null;
    target.tvGender = null;

    // The listeners are removed from the views themselves because each anonymous listener holds
    // the fragment. Each view reference is dropped after its listener is cleared.
    scrollCRReg3View.setOnTouchListener(null);
    scrollCRReg3View = null;
    txtMaleView.setOnClickListener(null);
    txtMaleView = null;
    txtFemaleView.setOnClickListener(null);
    txtFemaleView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
