/*
 * Wires PersonalisedItineraryConsolidateFragment's bound views and its Continue click for
 * ButterKnife. The constructor finds each required view in the inflated layout, casting most of
 * them to their declared types. It attaches a debouncing click listener to the Continue button
 * that calls the fragment's btnContinue method. The button view is also kept in this object so
 * that unbind can detach the listener after it has nulled every bound field.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class PersonalisedItineraryConsolidateFragment_ViewBinding implements Unbinder {
  private PersonalisedItineraryConsolidateFragment target;

  /**
   * Held separately because target is cleared during unbind, yet the listener must still be
   * removed from this view.
   */
  private View btnContinueView;

  @UiThread
  public PersonalisedItineraryConsolidateFragment_ViewBinding(final PersonalisedItineraryConsolidateFragment target,
      View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click binding, and the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'btnContinue'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps do not
    // call btnContinue repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnContinue();
      }
    });
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalisedItineraryConsolidateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first so that a second unbind hits the throw above.
    this.target = null;

    target.titleBar = null;
    target.toolbarView = null;
    target.mRecyclerView = null;
    target.btnContinue = null;
    target.blurView = null;
    target.appBar = null;
    target.progressBar = null;

    // Detaching the listener stops the button from calling btnContinue on a fragment whose views
    // are unbound.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
