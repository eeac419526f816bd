/*
 * Connects CarparkAvailabilityFragment's view fields to the views in a given root and wires the
 * four terminal circles' clicks to its onClickTeminal handlers. The constructor looks up each view
 * by id through ButterKnife's required-view helpers, and it keeps each clickable view so unbind
 * can remove that view's listener. unbind clears the fragment's fields and the listeners, and it
 * throws IllegalStateException if it is called again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CarparkAvailabilityFragment_ViewBinding implements Unbinder {
  private CarparkAvailabilityFragment target;

  /**
   * Kept only so unbind can remove the listener from the same view the constructor wired.
   */
  private View layoutT1ClickView;

  private View layoutT2ClickView;

  private View layoutT3ClickView;

  private View layoutT4ClickView;

  @UiThread
  public CarparkAvailabilityFragment_ViewBinding(final CarparkAvailabilityFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerCarpark = Utils.findRequiredViewAsType(source, R.id.recyclerCarpark, "field 'recyclerCarpark'", RecyclerView.class);
    // One lookup serves both the field and the click listener, and the message names both for the
    // error raised if the id is absent.
    view = Utils.findRequiredView(source, R.id.layoutT1, "field 'layoutT1' and method 'onClickTeminal1'");
    target.layoutT1 = Utils.castView(view, R.id.layoutT1, "field 'layoutT1'", LinearLayout.class);
    layoutT1ClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap toggles a terminal once instead of on and off.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTeminal1();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutT2, "field 'layoutT2' and method 'onClickTeminal2'");
    target.layoutT2 = Utils.castView(view, R.id.layoutT2, "field 'layoutT2'", LinearLayout.class);
    layoutT2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTeminal2();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutT3, "field 'layoutT3' and method 'onClickTeminal3'");
    target.layoutT3 = Utils.castView(view, R.id.layoutT3, "field 'layoutT3'", LinearLayout.class);
    layoutT3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTeminal3();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutT4, "field 'layoutT4' and method 'onClickTeminal4'");
    target.layoutT4 = Utils.castView(view, R.id.layoutT4, "field 'layoutT4'", LinearLayout.class);
    layoutT4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTeminal4();
      }
    });
    // The text views and the title take no listeners, so they are only looked up, cast and
    // assigned.
    target.txtT1 = Utils.findRequiredViewAsType(source, R.id.txtT1, "field 'txtT1'", TextView.class);
    target.txtT2 = Utils.findRequiredViewAsType(source, R.id.txtT2, "field 'txtT2'", TextView.class);
    target.txtT3 = Utils.findRequiredViewAsType(source, R.id.txtT3, "field 'txtT3'", TextView.class);
    target.txtT4 = Utils.findRequiredViewAsType(source, R.id.txtT4, "field 'txtT4'", TextView.class);
    target.tvTerminalTitle = Utils.findRequiredViewAsType(source, R.id.tvTerminalTitle, "field 'tvTerminalTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarparkAvailabilityFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerCarpark = null;
    target.layoutT1 = null;
    target.layoutT2 = null;
    target.layoutT3 = null;
    target.layoutT4 = null;
    target.txtT1 = null;
    target.txtT2 = null;
    target.txtT3 = null;
    target.txtT4 = null;
    target.tvTerminalTitle = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous listeners.
    layoutT1ClickView.setOnClickListener(null);
    layoutT1ClickView = null;
    layoutT2ClickView.setOnClickListener(null);
    layoutT2ClickView = null;
    layoutT3ClickView.setOnClickListener(null);
    layoutT3ClickView = null;
    layoutT4ClickView.setOnClickListener(null);
    layoutT4ClickView = null;
  }
}
