/*
 * Connects SignUpActivity to its inflated layout. The constructor finds each required view in the
 * source hierarchy, stores most of them in the activity's fields, and attaches click and touch
 * listeners that forward to the activity's handler methods. Views that carry a listener are also
 * kept in this binder's own fields, because unbind needs them to detach those listeners after it
 * has nulled the activity's fields. The constructor must run on the UI thread after the layout is
 * set. unbind may run only once, and a second call throws.
 */
package com.belnevo.activities;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null target marks the bindings as cleared.
   */
  private SignUpActivity target;

  /**
   * These views are kept only so unbind can remove their listeners. Several of them (etDOB,
   * etCountryOfResidence, btn_facebook, btn_sign_up, layoutOCIDReg) have no matching field in the
   * activity.
   */
  private View scrollRegisterView;
  private View ivProfileImageView;
  private View tvMaleView;
  private View tvFemaleView;
  private View etDOBView;
  private View etCountryOfResidenceView;
  private View btnFacebookView;
  private View btnSignUpView;
  private View layoutOCIDRegView;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity window.
    // The content view must already be set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException that quotes the description text when the
    // id is missing. Every binding here is therefore mandatory, and a layout without one of these
    // ids fails at bind time.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.title, "field 'textView'", TextView.class);
    View view;
    // The same view serves both as a field and as a listener host. It is found once, cast to
    // ScrollView for the field, and kept in scrollRegisterView for unbind.
    view = Utils.findRequiredView(source, R.id.scrollRegister, "field 'scrollRegister' and method 'onTouchScrollView'");
    target.scrollRegister = Utils.castView(view, R.id.scrollRegister, "field 'scrollRegister'", ScrollView.class);
    scrollRegisterView = view;
    // The activity's boolean result decides whether the touch is consumed. Returning true keeps
    // the event from the ScrollView, so it would not scroll on that gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchScrollView();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'ivProfileImage' and method 'onClickedProfileImage'");
    target.ivProfileImage = Utils.castView(view, R.id.iv_profile_image, "field 'ivProfileImage'", ImageView.class);
    ivProfileImageView = view;
    // DebouncingOnClickListener runs doClick for the first click and ignores further clicks until
    // the main thread resets it, so a quick double tap calls onClickedProfileImage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedProfileImage();
      }
    });
    target.tilEmailAddress = Utils.findRequiredViewAsType(source, R.id.tilEmailAddress, "field 'tilEmailAddress'", EditTextInputLayout.class);
    target.tilPassword = Utils.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", EditTextInputLayout.class);
    target.tilConfirmPassword = Utils.findRequiredViewAsType(source, R.id.tilConfirmPassword, "field 'tilConfirmPassword'", EditTextInputLayout.class);
    target.tilFirstName = Utils.findRequiredViewAsType(source, R.id.tilFirstName, "field 'tilFirstName'", EditTextInputLayout.class);
    target.tilLastName = Utils.findRequiredViewAsType(source, R.id.tilLastName, "field 'tilLastName'", EditTextInputLayout.class);
    target.tilDOB = Utils.findRequiredViewAsType(source, R.id.tilDOB, "field 'tilDOB'", EditTextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.txtMale, "field 'tvMale' and method 'onClickedMale'");
    target.tvMale = Utils.castView(view, R.id.txtMale, "field 'tvMale'", TextView.class);
    tvMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFemale, "field 'tvFemale' and method 'onClickedFemale'");
    target.tvFemale = Utils.castView(view, R.id.txtFemale, "field 'tvFemale'", TextView.class);
    tvFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFemale();
      }
    });
    target.tilCountryOfResidence = Utils.findRequiredViewAsType(source, R.id.tilCountryOfResidence, "field 'tilCountryOfResidence'", EditTextInputLayout.class);
    target.etMobileNo = Utils.findRequiredViewAsType(source, R.id.et_mobile_no, "field 'etMobileNo'", EditText.class);
    target.rbYes = Utils.findRequiredViewAsType(source, R.id.rbYes, "field 'rbYes'", RadioButton.class);
    target.tvCountryS1 = Utils.findRequiredViewAsType(source, R.id.tvCountryS1, "field 'tvCountryS1'", TextView.class);
    // Bound as an EditText despite the tv prefix. castView throws if the view in the layout is not
    // of that type.
    target.tvCountryS2 = Utils.findRequiredViewAsType(source, R.id.tvCountryS2, "field 'tvCountryS2'", EditText.class);
    target.tvConnectWithFB = Utils.findRequiredViewAsType(source, R.id.tvConnectWithFB, "field 'tvConnectWithFB'", TextView.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.layoutPassword, "field 'layoutPassword'", LinearLayout.class);
    // From here on, views are bound only for their listeners. The activity has no field for them,
    // and the local view variable is reused for each.
    view = Utils.findRequiredView(source, R.id.etDOB, "method 'onClickedDOB'");
    etDOBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedDOB();
      }
    });
    view = Utils.findRequiredView(source, R.id.etCountryOfResidence, "method 'onClickedCountryOfResidence'");
    etCountryOfResidenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCountryOfResidence();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
    btnFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_up, "method 'onClickedSignUp'");
    btnSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSignUp();
      }
    });
    // As with the scroll view, onTouchOCIDLayout's result decides whether the touch event is
    // consumed.
    view = Utils.findRequiredView(source, R.id.layoutOCIDReg, "method 'onTouchOCIDLayout'");
    layoutOCIDRegView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchOCIDLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // target is nulled before anything else, so a repeat call sees null and throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to views from the layout being torn
    // down.
    target.titleBar = null;
    target.toolbar = null;
    target.textView = null;
    target.scrollRegister = null;
    target.ivProfileImage = null;
    target.tilEmailAddress = null;
    target.tilPassword = null;
    target.tilConfirmPassword = null;
    target.tilFirstName = null;
    target.tilLastName = null;
    target.tilDOB = null;
    target.tvMale = null;
    target.tvFemale = null;
    target.tilCountryOfResidence = null;
    target.etMobileNo = null;
    target.rbYes = null;
    target.tvCountryS1 = null;
    target.tvCountryS2 = null;
    target.tvConnectWithFB = null;
    target.layoutPassword = null;

    // Each anonymous listener captures the final target. Detaching the listeners from the stored
    // views means those views stop calling back into the activity.
    scrollRegisterView.setOnTouchListener(null);
    scrollRegisterView = null;
    ivProfileImageView.setOnClickListener(null);
    ivProfileImageView = null;
    tvMaleView.setOnClickListener(null);
    tvMaleView = null;
    tvFemaleView.setOnClickListener(null);
    tvFemaleView = null;
    etDOBView.setOnClickListener(null);
    etDOBView = null;
    etCountryOfResidenceView.setOnClickListener(null);
    etCountryOfResidenceView = null;
    btnFacebookView.setOnClickListener(null);
    btnFacebookView = null;
    btnSignUpView.setOnClickListener(null);
    btnSignUpView = null;
    layoutOCIDRegView.setOnTouchListener(null);
    layoutOCIDRegView = null;
  }
}
