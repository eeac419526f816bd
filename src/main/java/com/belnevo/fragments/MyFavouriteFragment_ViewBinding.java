/*
 * Connects MyFavouriteFragment to its inflated layout. It assigns each view field by resource id
 * and routes clicks on R.id.frameLayout to rootOnClick through a debouncing listener. Each lookup
 * uses a "required" helper, so a missing id throws during construction. unbind reverses this by
 * clearing the fields and the listener, and it can succeed only once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class MyFavouriteFragment_ViewBinding implements Unbinder {
  private MyFavouriteFragment target;

  /**
   * Kept so that unbind can remove the click listener it attached.
   */
  private View frameLayout;

  /**
   * Must run on the UI thread with the inflated root as source. Each field is assigned
   * immediately, so the fragment can use its views as soon as the constructor returns.
   */
  @UiThread
  public MyFavouriteFragment_ViewBinding(final MyFavouriteFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    target.lvFavourite = Utils.findRequiredViewAsType(source, R.id.lvFavourite, "field 'lvFavourite'", ListView.class);
    target.filterView = Utils.findRequiredViewAsType(source, R.id.filterView, "field 'filterView'", LinearLayout.class);
    target.btnFilter = Utils.findRequiredViewAsType(source, R.id.btnFilter, "field 'btnFilter'", LinearLayout.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", TextView.class);
    target.iconFilter = Utils.findRequiredViewAsType(source, R.id.iconFilter, "field 'iconFilter'", ImageView.class);
    target.filterListView = Utils.findRequiredViewAsType(source, R.id.filterListView, "field 'filterListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.frameLayout, "method 'rootOnClick'");
    frameLayout = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach doClick, so quick
    // double taps call rootOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rootOnClick();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw IllegalStateException. The fragment fields are
   * set to null, so using them after unbind throws a NullPointerException.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyFavouriteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.txtSearch = null;
    target.btnClear = null;
    target.lvFavourite = null;
    target.filterView = null;
    target.btnFilter = null;
    target.txtFilter = null;
    target.iconFilter = null;
    target.filterListView = null;

    frameLayout.setOnClickListener(null);
    frameLayout = null;
  }
}
