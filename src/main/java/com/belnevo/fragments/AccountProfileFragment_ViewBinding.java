/*
 * Wires the views of an AccountProfileFragment layout to that fragment's fields and click
 * handlers, and undoes the wiring on unbind. The constructor looks up each view by id in the given
 * root, casts it to the field's type and assigns it to the target. For each clickable view it
 * installs a debounced listener that calls the matching handler. The six clickable views are kept
 * in this object, so unbind can remove their listeners after clearing the target's fields.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class AccountProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null to detect a second call.
   */
  private AccountProfileFragment target;

  /**
   * Views that have listeners installed, kept so unbind can detach them.
   */
  private View profileImageView;

  private View maleView;

  private View femaleView;

  private View dobView;

  private View countryView;

  private View signUpView;

  @UiThread
  public AccountProfileFragment_ViewBinding(final AccountProfileFragment target, View source) {
    this.target = target;

    View view;
    // A view missing from the layout makes findRequiredView throw, with the quoted description
    // naming the field or method in the message.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.scrollRegister = Utils.findRequiredViewAsType(source, R.id.scrollRegister, "field 'scrollRegister'", ScrollView.class);
    // One lookup serves both the field and the click handler; castView throws if the view is not
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'ivProfileImage' and method 'onClickedProfileImage'");
    target.ivProfileImage = Utils.castView(view, R.id.iv_profile_image, "field 'ivProfileImage'", ImageView.class);
    profileImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedProfileImage();
      }
    });
    // The first and last name fields are bound to EditTextInputLayout views, so the fragment must
    // declare them with that type.
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.tilFirstName, "field 'etFirstName'", EditTextInputLayout.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.tilLastName, "field 'etLastName'", EditTextInputLayout.class);
    target.tilDOB = Utils.findRequiredViewAsType(source, R.id.tilDOB, "field 'tilDOB'", EditTextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.txtMale, "field 'tvMale' and method 'onClickedMale'");
    target.tvMale = Utils.castView(view, R.id.txtMale, "field 'tvMale'", TextView.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFemale, "field 'tvFemale' and method 'onClickedFemale'");
    target.tvFemale = Utils.castView(view, R.id.txtFemale, "field 'tvFemale'", TextView.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFemale();
      }
    });
    target.tilCountryOfResidence = Utils.findRequiredViewAsType(source, R.id.tilCountryOfResidence, "field 'tilCountryOfResidence'", EditTextInputLayout.class);
    target.etContactEmail = Utils.findRequiredViewAsType(source, R.id.et_contact_email, "field 'etContactEmail'", EditText.class);
    target.etMobileNo = Utils.findRequiredViewAsType(source, R.id.et_mobile_no, "field 'etMobileNo'", EditText.class);
    target.rbYes = Utils.findRequiredViewAsType(source, R.id.rbYes, "field 'rbYes'", RadioButton.class);
    target.rbNo = Utils.findRequiredViewAsType(source, R.id.rbNo, "field 'rbNo'", RadioButton.class);
    target.tvCountryS1 = Utils.findRequiredViewAsType(source, R.id.tvCountryS1, "field 'tvCountryS1'", TextView.class);
    // Bound as an EditText, while tvCountryS1 is a TextView.
    target.tvCountryS2 = Utils.findRequiredViewAsType(source, R.id.tvCountryS2, "field 'tvCountryS2'", EditText.class);
    // etDOB and etCountryOfResidence get no fields; only their clicks are wired.
    view = Utils.findRequiredView(source, R.id.etDOB, "method 'onClickedDOB'");
    dobView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedDOB();
      }
    });
    view = Utils.findRequiredView(source, R.id.etCountryOfResidence, "method 'onClickedCountryOfResidence'");
    countryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCountryOfResidence();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_up, "method 'onClickedSignUp'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSignUp();
      }
    });
  }

  /**
   * A second call throws IllegalStateException. Under CallSuper, any override must call this
   * method.
   */
  @Override
  @CallSuper
  public void unbind() {
    AccountProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeat call fails at the check above.
    this.target = null;

    target.titleBar = null;
    target.scrollRegister = null;
    target.ivProfileImage = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.tilDOB = null;
    target.tvMale = null;
    target.tvFemale = null;
    target.tilCountryOfResidence = null;
    target.etContactEmail = null;
    target.etMobileNo = null;
    target.rbYes = null;
    target.rbNo = null;
    target.tvCountryS1 = null;
    target.tvCountryS2 = null;

    // Removing the listeners stops the views from holding the handlers, which reference the
    // fragment.
    profileImageView.setOnClickListener(null);
    profileImageView = null;
    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
    dobView.setOnClickListener(null);
    dobView = null;
    countryView.setOnClickListener(null);
    countryView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
  }
}
