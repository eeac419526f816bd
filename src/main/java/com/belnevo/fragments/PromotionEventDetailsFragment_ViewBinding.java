/*
 * Assigns thirteen view fields of PromotionEventDetailsFragment from the source layout, with no
 * click handlers; the fragment sets its own listeners after binding. unbind nulls every field and
 * clears target first, so a second call throws IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class PromotionEventDetailsFragment_ViewBinding implements Unbinder {
  private PromotionEventDetailsFragment target;

  @UiThread
  public PromotionEventDetailsFragment_ViewBinding(PromotionEventDetailsFragment target,
      View source) {
    this.target = target;

    // titleBar is bound as a plain View, since the fragment only changes its layout params.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.tv_goToShopDetails = Utils.findRequiredViewAsType(source, R.id.tv_goToShopDetails, "field 'tv_goToShopDetails'", TextView.class);
    target.containerRecommends = Utils.findRequiredViewAsType(source, R.id.containerRecommends, "field 'containerRecommends'", LinearLayout.class);
    // The lookup runs on the fragment's root before any recommendation cells are added, so
    // tv_title and tv_description resolve to the fragment's own views, not to the same ids inside
    // a cell.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.shopIcon = Utils.findRequiredViewAsType(source, R.id.shopIcon, "field 'shopIcon'", FloatingActionButton.class);
    target.cover_photo = Utils.findRequiredViewAsType(source, R.id.cover_photo, "field 'cover_photo'", ImageView.class);
    target.layout_tc = Utils.findRequiredViewAsType(source, R.id.layout_tc, "field 'layout_tc'", LinearLayout.class);
    target.wv_termsandcontion = Utils.findRequiredViewAsType(source, R.id.wv_termsandcontion, "field 'wv_termsandcontion'", WebView.class);
    target.btn_voucher = Utils.findRequiredViewAsType(source, R.id.btn_voucher, "field 'btn_voucher'", Button.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionEventDetailsFragment target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.toolbarView = null;
    target.tv_goToShopDetails = null;
    target.containerRecommends = null;
    target.tv_title = null;
    target.tv_description = null;
    target.shopIcon = null;
    target.cover_photo = null;
    target.layout_tc = null;
    target.wv_termsandcontion = null;
    target.btn_voucher = null;
    target.blurView = null;
    target.appBar = null;
  }
}
