/*
 * Binds views in a WelcomeActivity layout to the activity's fields and routes taps on the Facebook
 * button to onClickedFacebook through a debounced listener. Construction looks up each view under
 * a source root and throws if a required id is absent. unbind must then be called exactly once: it
 * nulls the fields and detaches the listener, and a second call throws.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * Kept here because unbind needs it to remove the click listener, and the activity has no field
   * for this button.
   */
  private View btnFacebook;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Searches from the window's decor view, so every bound id must be somewhere in the activity's
    // window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    target.btn_ocid_login = Utils.findRequiredViewAsType(source, R.id.btn_ocid_login, "field 'btn_ocid_login'", Button.class);
    target.txtTermsAConditions = Utils.findRequiredViewAsType(source, R.id.txtTermsAConditions, "field 'txtTermsAConditions'", TextView.class);
    target.txtPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.txtPrivacyPolicy, "field 'txtPrivacyPolicy'", TextView.class);
    target.txt_guest_login = Utils.findRequiredViewAsType(source, R.id.txt_guest_login, "field 'txt_guest_login'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
    btnFacebook = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a burst of taps runs onClickedFacebook once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickedFacebook();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // target is nulled right after this check, so unbind works once and a repeated call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_ocid_login = null;
    target.txtTermsAConditions = null;
    target.txtPrivacyPolicy = null;
    target.txt_guest_login = null;

    btnFacebook.setOnClickListener(null);
    btnFacebook = null;
  }
}
