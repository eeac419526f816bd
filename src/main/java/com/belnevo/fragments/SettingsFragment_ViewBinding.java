/*
 * Binds the settings screen's views from an inflated layout into a SettingsFragment's fields, and
 * wires the logout row to the fragment's logout handler. unbind undoes both. The constructor must
 * run on the main thread with a root view that holds every listed ID. Each lookup throws at once
 * if an ID is missing or its view has the wrong type, and the message names the field. unbind may
 * run only once per instance: it nulls every field it set and removes the click listener from the
 * one view it kept.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, and that null is how a second
   * unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Holds the logout view so unbind can still remove its click listener after the fragment's own
   * field has been cleared.
   */
  private View view2131296866;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.layoutPersonalInterest = Utils.findRequiredViewAsType(source, R.id.layoutPersonalInterest, "field 'layoutPersonalInterest'", LinearLayout.class);
    target.LayoutSetting = Utils.findRequiredViewAsType(source, R.id.LayoutSetting, "field 'LayoutSetting'", ScrollView.class);
    // Looked up as a plain View first because the same object is needed twice: once for the typed
    // field cast and once for attaching the listener.
    view = Utils.findRequiredView(source, R.id.layoutLogout, "field 'layoutLogout' and method 'onClickLogout'");
    target.layoutLogout = Utils.castView(view, R.id.layoutLogout, "field 'layoutLogout'", RelativeLayout.class);
    view2131296866 = view;
    // The debouncing listener makes a quick double tap produce one onClickLogout call rather than
    // two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogout();
      }
    });
    target.toggleComfirmed = Utils.findRequiredViewAsType(source, R.id.toggleComfirmed, "field 'toggleComfirmed'", Switch.class);
    target.toggleLanded = Utils.findRequiredViewAsType(source, R.id.toggleLanded, "field 'toggleLanded'", Switch.class);
    target.toggleBaggageStatus = Utils.findRequiredViewAsType(source, R.id.toggleBaggageStatus, "field 'toggleBaggageStatus'", Switch.class);
    target.toggleBoarding = Utils.findRequiredViewAsType(source, R.id.toggleBoarding, "field 'toggleBoarding'", Switch.class);
    target.toggleGateClosing = Utils.findRequiredViewAsType(source, R.id.toggleGateClosing, "field 'toggleGateClosing'", Switch.class);
    target.toggleChangedFlight = Utils.findRequiredViewAsType(source, R.id.toggleChangedFlight, "field 'toggleChangedFlight'", Switch.class);
    target.togglePromotions = Utils.findRequiredViewAsType(source, R.id.togglePromotions, "field 'togglePromotions'", Switch.class);
    target.txtLanguage = Utils.findRequiredViewAsType(source, R.id.txtLanguage, "field 'txtLanguage'", TextView.class);
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txtVersion, "field 'txtVersion'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local lets this.target be nulled before the fields are cleared, so a
    // repeated call finds null and throws.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.layoutPersonalInterest = null;
    target.LayoutSetting = null;
    target.layoutLogout = null;
    target.toggleComfirmed = null;
    target.toggleLanded = null;
    target.toggleBaggageStatus = null;
    target.toggleBoarding = null;
    target.toggleGateClosing = null;
    target.toggleChangedFlight = null;
    target.togglePromotions = null;
    target.txtLanguage = null;
    target.txtVersion = null;
    target.progressBar = null;

    // Removing the listener drops the reference to the fragment that the anonymous listener class
    // kept alive through this view.
    view2131296866.setOnClickListener(null);
    view2131296866 = null;
  }
}
