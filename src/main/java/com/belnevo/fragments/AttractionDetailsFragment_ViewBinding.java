/*
 * Looks up each of the fragment's views in an inflated layout by resource id and stores it in the
 * matching field of the fragment. On unbind it clears those fields again. The constructor does all
 * lookups at once, and unbind clears the same fields in the same order. The two lists must be kept
 * in step: a field added to only one of them is either never set or never released.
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

public class AttractionDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind and null afterwards, which is how unbind detects a
     * second call.
     */
    private AttractionDetailsFragment target;

    @UiThread
    public AttractionDetailsFragment_ViewBinding(AttractionDetailsFragment target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
        target.layoutPetalClouds = Utils.findRequiredViewAsType(source, R.id.layoutPetalClouds, "field 'layoutPetalClouds'", LinearLayout.class);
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
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads and nulls the field before clearing the views, so a repeat call finds null and
        // throws instead of silently doing nothing.
        AttractionDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.toolbarView = null;
        target.layoutPetalClouds = null;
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
    }
}
