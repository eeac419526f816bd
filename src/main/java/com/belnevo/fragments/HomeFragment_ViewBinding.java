/*
 * Wires a HomeFragment to its inflated layout. The constructor looks up eighteen views by id and
 * stores each in a field of the fragment. It also attaches debounced click listeners to two of
 * those views, which call the fragment's onClickCR and onClickECard. unbind undoes this by nulling
 * every field and detaching both listeners. It may run only once after the constructor; a second
 * call throws.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.loopeer.shadow.ShadowView;
import com.nvanbenschoten.motion.ParallaxImageView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null here marks the bindings as already
   * released.
   */
  private HomeFragment target;

  /**
   * The two clickable views are kept here, apart from the fragment's fields, because unbind nulls
   * those fields first and still needs these references to detach the listeners.
   */
  private View layoutToGoCRClick;
  private View btnEcardClick;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type; the quoted
    // text only names the field in that error message.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.stickyView = Utils.findRequiredViewAsType(source, R.id.stickyView, "field 'stickyView'", CoordinatorLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    // The field name and the id differ here: homeScrollView is filled from R.id.contentView, so
    // renaming either side needs care.
    target.homeScrollView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'homeScrollView'", NestedScrollView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", ShadowView.class);
    target.staticImageView = Utils.findRequiredViewAsType(source, R.id.staticImageView, "field 'staticImageView'", ImageView.class);
    target.panoramaImageView = Utils.findRequiredViewAsType(source, R.id.panoramaImageView, "field 'panoramaImageView'", ParallaxImageView.class);
    target.cloudView = Utils.findRequiredViewAsType(source, R.id.cloudView, "field 'cloudView'", ImageView.class);
    target.tvWelcome = Utils.findRequiredViewAsType(source, R.id.tv_welcome, "field 'tvWelcome'", TextView.class);
    target.txtCRPoints = Utils.findRequiredViewAsType(source, R.id.txtCRPoints, "field 'txtCRPoints'", TextView.class);
    target.layoutChangiRewardsText = Utils.findRequiredViewAsType(source, R.id.layoutChangiRewardsText, "field 'layoutChangiRewardsText'", LinearLayout.class);
    target.txtCRRedeemLabel = Utils.findRequiredViewAsType(source, R.id.txtCRRedeemLabel, "field 'txtCRRedeemLabel'", TextView.class);
    // For a view that has both a field and a click method, the view is found once, then cast into
    // the field and kept for unbind; the error text names both uses.
    view = Utils.findRequiredView(source, R.id.layoutToGoCR, "field 'layoutToGoCR' and method 'onClickCR'");
    target.layoutToGoCR = Utils.castView(view, R.id.layoutToGoCR, "field 'layoutToGoCR'", LinearLayout.class);
    layoutToGoCRClick = view;
    // The listener holds the final target, so it keeps the fragment reachable until unbind
    // detaches it; DebouncingOnClickListener drops repeat clicks that arrive before it re-enables
    // itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCR();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEcard, "field 'btnEcard' and method 'onClickECard'");
    target.btnEcard = Utils.castView(view, R.id.btnEcard, "field 'btnEcard'", LinearLayout.class);
    btnEcardClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickECard();
      }
    });
    target.txtEcard = Utils.findRequiredViewAsType(source, R.id.txtEcard, "field 'txtEcard'", TextView.class);
    target.imgEcard = Utils.findRequiredViewAsType(source, R.id.imgEcard, "field 'imgEcard'", ImageView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Copying target into a local and nulling the field first makes a second unbind throw instead
    // of touching the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets the fragment outlive its view hierarchy without keeping the
    // views alive.
    target.appbar = null;
    target.stickyView = null;
    target.titleBar = null;
    target.listView = null;
    target.homeScrollView = null;
    target.searchView = null;
    target.staticImageView = null;
    target.panoramaImageView = null;
    target.cloudView = null;
    target.tvWelcome = null;
    target.txtCRPoints = null;
    target.layoutChangiRewardsText = null;
    target.txtCRRedeemLabel = null;
    target.layoutToGoCR = null;
    target.btnEcard = null;
    target.txtEcard = null;
    target.imgEcard = null;
    target.txtSearch = null;

    // Listeners are removed last; the anonymous listeners capture the fragment, so without this
    // the views would still reference it.
    layoutToGoCRClick.setOnClickListener(null);
    layoutToGoCRClick = null;
    btnEcardClick.setOnClickListener(null);
    btnEcardClick = null;
  }
}
