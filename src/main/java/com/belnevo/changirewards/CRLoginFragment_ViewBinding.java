/*
 * Finds the login screen's views inside a root view, stores them into the fragment's fields, and
 * routes clicks on five of them to the fragment's handler methods. unbind reverses both steps.
 * Each clicked view is also kept in a private field here, so unbind can detach its listener even
 * when the fragment holds no field for that view. unbind may run once; a second call throws.
 */
package com.belnevo.changirewards;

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

public class CRLoginFragment_ViewBinding implements Unbinder {
  private CRLoginFragment target;

  /**
   * These five fields hold exactly the views that get click listeners, and exist only so unbind
   * can reach them.
   */
  private View view2131296418;

  private View view2131297633;

  private View view2131296763;

  private View view2131297532;

  private View view2131296433;

  @UiThread
  public CRLoginFragment_ViewBinding(final CRLoginFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if source lacks the id or the view has another type, and its
    // message quotes the description. A failure midway leaves the earlier fields set and the later
    // listeners unattached.
    target.imgChangiRewards = Utils.findRequiredViewAsType(source, R.id.imgChangiRewards, "field 'imgChangiRewards'", ImageView.class);
    target.imgCR_CRTLogo = Utils.findRequiredViewAsType(source, R.id.imgCR_CRTLogo, "field 'imgCR_CRTLogo'", ImageView.class);
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'CLickSignInBtn'");
    target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    view2131296418 = view;
    // The debouncing listener ignores a click that arrives before the previous debounced click has
    // been handled. Otherwise it calls the no-argument handler on target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CLickSignInBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSignUp, "field 'txtSignUp' and method 'ClickSignupBtn'");
    target.txtSignUp = Utils.castView(view, R.id.txtSignUp, "field 'txtSignUp'", TextView.class);
    view2131297633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ClickSignupBtn();
      }
    });
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    view = Utils.findRequiredView(source, R.id.imgShowHidePass, "field 'imgShowHidePass' and method 'OnClickEye'");
    target.imgShowHidePass = Utils.castView(view, R.id.imgShowHidePass, "field 'imgShowHidePass'", ImageView.class);
    view2131296763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickEye();
      }
    });
    // This is a click-only binding: the fragment gets no field for txtForgetPassword or
    // btn_facebook.
    view = Utils.findRequiredView(source, R.id.txtForgetPassword, "method 'OnClickForgetPassword'");
    view2131297532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
    view2131296433 = view;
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
    CRLoginFragment target = this.target;
    // Nulling target before any cleanup makes a second call fail here instead of repeating the
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgChangiRewards = null;
    target.imgCR_CRTLogo = null;
    target.edEmail = null;
    target.edPassword = null;
    target.btnSignIn = null;
    target.txtSignUp = null;
    target.titleBar = null;
    target.imgShowHidePass = null;

    // Each anonymous listener captures target, so removing them stops these views from keeping the
    // fragment reachable.
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131297633.setOnClickListener(null);
    view2131297633 = null;
    view2131296763.setOnClickListener(null);
    view2131296763 = null;
    view2131297532.setOnClickListener(null);
    view2131297532 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
  }
}
