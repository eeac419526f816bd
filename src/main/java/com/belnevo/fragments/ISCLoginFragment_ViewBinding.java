/*
 * Connects ISCLoginFragment to its layout by binding the email and password fields and four
 * clickable views into the fragment. It routes five clicks (sign-in, sign-up, forgot password, the
 * show/hide password icon and btn_facebook) to the fragment's handler methods through debounced
 * listeners. unbind undoes all of it once. The stored click views let it detach the listener even
 * on btn_facebook, which has no field on the fragment.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ISCLoginFragment_ViewBinding implements Unbinder {
  private ISCLoginFragment target;

  /**
   * One reference per clickable view, each set in the constructor and used only by unbind to
   * remove its listener.
   */
  private View btnSignInClick;
  private View txtSignUpClick;
  private View txtForgetPasswordClick;
  private View imgShowHidePassClick;
  private View btnFacebookClick;

  @UiThread
  public ISCLoginFragment_ViewBinding(final ISCLoginFragment target, View source) {
    this.target = target;

    View view;
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", EditText.class);
    // The view is looked up untyped, then cast, because the same view also receives the listener;
    // a view of the wrong type fails in castView.
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'onClickedSingIn'");
    target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    btnSignInClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSingIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSignUp, "field 'txtSignUp' and method 'onClickSingUp'");
    target.txtSignUp = Utils.castView(view, R.id.txtSignUp, "field 'txtSignUp'", TextView.class);
    txtSignUpClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSingUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtForgetPassword, "field 'txtForgetPassword' and method 'OnClickForgetPassword'");
    target.txtForgetPassword = Utils.castView(view, R.id.txtForgetPassword, "field 'txtForgetPassword'", TextView.class);
    txtForgetPasswordClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgShowHidePass, "field 'imgShowHidePass' and method 'OnClickEye'");
    target.imgShowHidePass = Utils.castView(view, R.id.imgShowHidePass, "field 'imgShowHidePass'", ImageView.class);
    imgShowHidePassClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickEye();
      }
    });
    // btn_facebook is needed only for its click, so nothing is stored on the fragment for it.
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
    btnFacebookClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedFacebook();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ISCLoginFragment target = this.target;
    // target is nulled before the views are cleared, so a second call fails at once with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edEmail = null;
    target.edPassword = null;
    target.btnSignIn = null;
    target.txtSignUp = null;
    target.txtForgetPassword = null;
    target.imgShowHidePass = null;

    // Detaching each listener drops the last reference the views hold to the fragment through the
    // captured target.
    btnSignInClick.setOnClickListener(null);
    btnSignInClick = null;
    txtSignUpClick.setOnClickListener(null);
    txtSignUpClick = null;
    txtForgetPasswordClick.setOnClickListener(null);
    txtForgetPasswordClick = null;
    imgShowHidePassClick.setOnClickListener(null);
    imgShowHidePassClick = null;
    btnFacebookClick.setOnClickListener(null);
    btnFacebookClick = null;
  }
}
