/*
 * Binds the two buttons and info panel of CRTSignUpIntro, and routes their clicks to
 * onClickCRTInfo and onClickSignIn through debouncing listeners. The button views are also kept
 * here so that unbind, which may be called only once, can remove those listeners after clearing
 * the fragment's fields.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRTSignUpIntro_ViewBinding implements Unbinder {
  private CRTSignUpIntro target;

  private View btnCRTInfoView;

  private View btnSignInView;

  @UiThread
  public CRTSignUpIntro_ViewBinding(final CRTSignUpIntro target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnCRTInfo, "field 'btnCRTInfo' and method 'onClickCRTInfo'");
    target.btnCRTInfo = Utils.castView(view, R.id.btnCRTInfo, "field 'btnCRTInfo'", Button.class);
    btnCRTInfoView = view;
    // Debouncing stops a quick double tap from opening and closing the info panel in one go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCRTInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'onClickSignIn'");
    target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    btnSignInView = view;
    // The same debouncing keeps a double tap from committing two fragment transactions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignIn();
      }
    });
    target.layoutCRTInfo = Utils.findRequiredViewAsType(source, R.id.layoutCRTInfo, "field 'layoutCRTInfo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRTSignUpIntro target = this.target;
    // Nulling target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCRTInfo = null;
    target.btnSignIn = null;
    target.layoutCRTInfo = null;

    // Removing the listeners stops the anonymous listeners from keeping the fragment reachable
    // through these views.
    btnCRTInfoView.setOnClickListener(null);
    btnCRTInfoView = null;
    btnSignInView.setOnClickListener(null);
    btnSignInView = null;
  }
}
