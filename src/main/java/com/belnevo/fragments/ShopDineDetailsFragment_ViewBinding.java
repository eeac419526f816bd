/*
 * Connects a shop or dine details layout to ShopDineDetailsFragment by finding each required view
 * by ID and storing it, cast to its widget type, in the matching fragment field. No listeners are
 * attached here, so the fragment must hook up controls such as the share and favourite buttons
 * itself after binding. The constructor must be given the root of the inflated layout and be
 * called on the main thread. Any ID that is absent, or whose view is of another class, throws
 * immediately with a message naming the field. unbind reverses the binding exactly once and leaves
 * every bound field null.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class ShopDineDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null value marks the binding as already spent.
   */
  private ShopDineDetailsFragment target;

  @UiThread
  public ShopDineDetailsFragment_ViewBinding(ShopDineDetailsFragment target, View source) {
    this.target = target;

    // titleBar is stored as a plain View, so its type is not checked, unlike every other field
    // here.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.containerLocations = Utils.findRequiredViewAsType(source, R.id.containerLocations, "field 'containerLocations'", LinearLayout.class);
    target.shopLocationView = Utils.findRequiredViewAsType(source, R.id.shopLocationView, "field 'shopLocationView'", RecyclerView.class);
    target.layoutPromotions = Utils.findRequiredViewAsType(source, R.id.layoutPromotions, "field 'layoutPromotions'", LinearLayout.class);
    target.containerPromotions = Utils.findRequiredViewAsType(source, R.id.containerPromotions, "field 'containerPromotions'", LinearLayout.class);
    target.txtShowMore = Utils.findRequiredViewAsType(source, R.id.txtShowMore, "field 'txtShowMore'", TextView.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'headerImageView'", ImageView.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.shopIcon = Utils.findRequiredViewAsType(source, R.id.shopIcon, "field 'shopIcon'", ImageView.class);
    // Both floating buttons are only stored here; handling their clicks is left to the fragment.
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", FloatingActionButton.class);
    target.btnFav = Utils.findRequiredViewAsType(source, R.id.btnFav, "field 'btnFav'", FloatingActionButton.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.locationView, "field 'locationView'", TextView.class);
    target.currentLocationView = Utils.findRequiredViewAsType(source, R.id.currentLocationView, "field 'currentLocationView'", LinearLayout.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtTravellingTime = Utils.findRequiredViewAsType(source, R.id.txtTravellingTime, "field 'txtTravellingTime'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layoutCategory, "field 'layoutCategory'", LinearLayout.class);
    target.txtHalal = Utils.findRequiredViewAsType(source, R.id.txtHalal, "field 'txtHalal'", TextView.class);
    target.txtVege = Utils.findRequiredViewAsType(source, R.id.txtVege, "field 'txtVege'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local before clearing this.target means a second unbind call throws
    // IllegalStateException instead of silently doing nothing.
    ShopDineDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the fragment must not touch any of these fields until it is bound again, or
    // it will hit null pointer exceptions.
    target.titleBar = null;
    target.toolbarView = null;
    target.containerLocations = null;
    target.shopLocationView = null;
    target.layoutPromotions = null;
    target.containerPromotions = null;
    target.txtShowMore = null;
    target.headerImageView = null;
    target.blurView = null;
    target.appBar = null;
    target.shopIcon = null;
    target.btnShare = null;
    target.btnFav = null;
    target.txtTitle = null;
    target.locationView = null;
    target.currentLocationView = null;
    target.txtDistance = null;
    target.txtTravellingTime = null;
    target.txtStatus = null;
    target.txtDescription = null;
    target.layoutCategory = null;
    target.txtHalal = null;
    target.txtVege = null;
  }
}
