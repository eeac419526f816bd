/*
 * Connects the detail fragment's annotated view fields to views in an inflated layout and later
 * disconnects them. The constructor looks up each id in source and stores the view in the matching
 * field of target, checking its type. ButterKnife's Utils throws an IllegalStateException naming
 * the field when an id is missing or the view has the wrong type. unbind nulls every field and
 * drops the target, so it can succeed only once for each binding.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;

public class JewelAttractionDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the binding as cleared.
   */
  private JewelAttractionDetailsFragment target;

  @UiThread
  public JewelAttractionDetailsFragment_ViewBinding(JewelAttractionDetailsFragment target,
      View source) {
    this.target = target;

    // No type check is needed here because titleBar is declared as a plain View.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.txtOpenHour1 = Utils.findRequiredViewAsType(source, R.id.txtOpenHour1, "field 'txtOpenHour1'", TextView.class);
    target.txtOpenHour2 = Utils.findRequiredViewAsType(source, R.id.txtOpenHour2, "field 'txtOpenHour2'", TextView.class);
    target.txtOpenHour3 = Utils.findRequiredViewAsType(source, R.id.txtOpenHour3, "field 'txtOpenHour3'", TextView.class);
    target.containerLocations = Utils.findRequiredViewAsType(source, R.id.containerLocations, "field 'containerLocations'", LinearLayout.class);
    target.layoutRecommends = Utils.findRequiredViewAsType(source, R.id.layoutRecommends, "field 'layoutRecommends'", LinearLayout.class);
    target.containerPromotions = Utils.findRequiredViewAsType(source, R.id.containerPromotions, "field 'containerPromotions'", LinearLayout.class);
    target.txtShowMore = Utils.findRequiredViewAsType(source, R.id.txtShowMore, "field 'txtShowMore'", TextView.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'headerImageView'", ImageView.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", RealtimeBlurView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.btnFav = Utils.findRequiredViewAsType(source, R.id.btnFav, "field 'btnFav'", FloatingActionButton.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", FloatingActionButton.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.layoutInformation = Utils.findRequiredViewAsType(source, R.id.layoutInformation, "field 'layoutInformation'", LinearLayout.class);
    target.txtInformation = Utils.findRequiredViewAsType(source, R.id.txtInformation, "field 'txtInformation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JewelAttractionDetailsFragment target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the fragment from holding these views after unbinding.
    target.titleBar = null;
    target.toolbarView = null;
    target.txtOpenHour1 = null;
    target.txtOpenHour2 = null;
    target.txtOpenHour3 = null;
    target.containerLocations = null;
    target.layoutRecommends = null;
    target.containerPromotions = null;
    target.txtShowMore = null;
    target.headerImageView = null;
    target.blurView = null;
    target.appBar = null;
    target.btnFav = null;
    target.btnShare = null;
    target.txtTitle = null;
    target.txtDescription = null;
    target.layoutInformation = null;
    target.txtInformation = null;
  }
}
