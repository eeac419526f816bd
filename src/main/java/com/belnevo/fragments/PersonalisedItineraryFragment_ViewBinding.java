/*
 * Binds PersonalisedItineraryFragment's title bar, pager and tab layout fields to views in the
 * source layout, and connects the continue button to btnContinueOnClick through a debouncing click
 * listener. unbind nulls those fields and removes the listener; a second unbind throws
 * IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class PersonalisedItineraryFragment_ViewBinding implements Unbinder {
  private PersonalisedItineraryFragment target;

  /**
   * Holds the continue button only so that unbind can detach its listener; the fragment has no
   * field for it.
   */
  private View view2131296383;

  @UiThread
  public PersonalisedItineraryFragment_ViewBinding(final PersonalisedItineraryFragment target,
      View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.PI_tab, "field 'tabLayout'", SmartTabLayout.class);
    // The description string names the handler method, for use in the lookup's error message.
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'btnContinueOnClick'");
    view2131296383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnContinueOnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalisedItineraryFragment target = this.target;
    // A null target marks this binding as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.viewPager = null;
    target.tabLayout = null;

    view2131296383.setOnClickListener(null);
    view2131296383 = null;
  }
}
