/*
 * Connects the pre-login fragment to its inflated layout. Each of the four views must be present;
 * it is assigned to the matching fragment field, and the three clickable ones get debouncing
 * listeners that call the fragment's click handlers. unbind() clears all of this and may run only
 * once, because a second call throws IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ISCPreLoginFragment_ViewBinding implements Unbinder {
  private ISCPreLoginFragment target;

  /**
   * These three fields keep the clickable views so unbind can remove their listeners.
   */
  private View view2131296418;

  private View view2131297633;

  private View view2131296396;

  @UiThread
  public ISCPreLoginFragment_ViewBinding(final ISCPreLoginFragment target, View source) {
    this.target = target;

    View view;
    // A missing id in source makes this lookup fail, and the text names the field and method for
    // the error message.
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn' and method 'onClickedSingIn'");
    target.btnSignIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSingIn();
      }
    });
    target.layoutHeaderPreLogin = Utils.findRequiredViewAsType(source, R.id.layoutHeaderPreLogin, "field 'layoutHeaderPreLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txtSignUp, "field 'txtSignUp' and method 'onClickSingUp'");
    target.txtSignUp = Utils.castView(view, R.id.txtSignUp, "field 'txtSignUp'", TextView.class);
    view2131297633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSingUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnJoinISCNow, "field 'btnJoinISCNow' and method 'onClickedJoinISCNow'");
    target.btnJoinISCNow = Utils.castView(view, R.id.btnJoinISCNow, "field 'btnJoinISCNow'", Button.class);
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedJoinISCNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ISCPreLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.btnSignIn = null;
    target.layoutHeaderPreLogin = null;
    target.txtSignUp = null;
    target.btnJoinISCNow = null;

    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131297633.setOnClickListener(null);
    view2131297633 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
  }
}
