/*
 * Binds LoginActivity's toolbar, title, email and password fields and show/hide image to views
 * under a root view, and connects five clickable views to the activity's handlers through
 * debouncing listeners. Every lookup is required, so the constructor must run after the layout is
 * set or it throws for the first missing or mistyped id. unbind() undoes both halves, and it may
 * run only once because the target field marks a live binding.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.belnevo.R;

/**
 * Fills LoginActivity's view fields from views found by id and sets its click listeners, and clears them in
 * unbind() (the form of the other ButterKnife bindings in this tree).
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the binding is live; unbind() sets it to null, so a second unbind() throws.
   */
  private LoginActivity target;

  /**
   * Each clickable view is kept here because the activity has no field for it, and unbind() needs
   * it to remove the listener.
   */
  private View view_btnSubmit;
  private View view_llFacebookLogin;
  private View view_tvSignUp;
  private View view_txtforgot;
  private View view_btnclick;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so every id in the activity's layout can be found;
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string only goes into the exception message when the view is missing or has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.title, "field 'textView'", TextView.class);
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.imgShowHidePass = Utils.findRequiredViewAsType(source, R.id.imgShowHidePass, "field 'imgShowHidePass'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onClickedSubmit'");
    view_btnSubmit = view;
    // The debouncing listener ignores a second click that comes before the first one has been
    // handled, so a quick double tap calls onClickedSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.llFacebookLogin, "method 'onClickedFacebook'");
    view_llFacebookLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSignUp, "method 'onClickedSignUp'");
    view_tvSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtforgot, "method 'onClickedForgetPassword'");
    view_txtforgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedForgetPassword();
      }
    });
    // The clickable view for onClickEye is btnclick, not imgShowHidePass; the image is only bound
    // as a field.
    view = Utils.findRequiredView(source, R.id.btnclick, "method 'onClickEye'");
    view_btnclick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEye();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding counts as cleared even if a later
    // step throws.
    this.target = null;

    target.toolbar = null;
    target.textView = null;
    target.titleBar = null;
    target.etEmail = null;
    target.etPassword = null;
    target.imgShowHidePass = null;

    // Removing the listener drops the anonymous class and its reference to the activity, so the
    // view no longer keeps the activity reachable.
    view_btnSubmit.setOnClickListener(null);
    view_btnSubmit = null;

    view_llFacebookLogin.setOnClickListener(null);
    view_llFacebookLogin = null;

    view_tvSignUp.setOnClickListener(null);
    view_tvSignUp = null;

    view_txtforgot.setOnClickListener(null);
    view_txtforgot = null;

    view_btnclick.setOnClickListener(null);
    view_btnclick = null;
  }
}
