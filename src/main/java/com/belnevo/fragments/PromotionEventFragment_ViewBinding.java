/*
 * Connects PromotionEventFragment's title bar, view pager and tab strip to views in its inflated
 * layout by id. unbind clears those three fields once and throws if called again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class PromotionEventFragment_ViewBinding implements Unbinder {
  private PromotionEventFragment target;

  @UiThread
  public PromotionEventFragment_ViewBinding(PromotionEventFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.viewPagerTab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewPagerTab'", SmartTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionEventFragment target = this.target;
    // Unbinding twice throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.viewPager = null;
    target.viewPagerTab = null;
  }
}
