/*
 * Connects the landing fragment's five annotated fields to the views in its layout, using
 * ButterKnife's generated-binding pattern. The constructor fails if any id is missing or, for the
 * typed lookups, if the view has the wrong type; the panorama view must be the motion library's
 * ParallaxImageView. JewelFragment stores this unbinder and calls unbind from onDestroyView, which
 * nulls the fields.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.nvanbenschoten.motion.ParallaxImageView;

public class JewelFragment_ViewBinding implements Unbinder {
  private JewelFragment target;

  @UiThread
  public JewelFragment_ViewBinding(JewelFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.staticImageView = Utils.findRequiredViewAsType(source, R.id.staticImageView, "field 'staticImageView'", ImageView.class);
    target.panoramaImageView = Utils.findRequiredViewAsType(source, R.id.panoramaImageView, "field 'panoramaImageView'", ParallaxImageView.class);
    target.cloudView = Utils.findRequiredViewAsType(source, R.id.cloudView, "field 'cloudView'", ImageView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JewelFragment target = this.target;
    // Throws if unbind is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.staticImageView = null;
    target.panoramaImageView = null;
    target.cloudView = null;
    target.listView = null;
  }
}
