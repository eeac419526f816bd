/*
 * Finds the profile, notification dot, chat bot and menu views that HomeActivity exposes as
 * fields, and clears them again on unbind.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.CircleImageView;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated class.
    target.btnMyProfile = Utils.findRequiredViewAsType(source, R.id.btnMyProfile, "field 'btnMyProfile'", LinearLayout.class);
    target.imgDefProfile = Utils.findRequiredViewAsType(source, R.id.imgDefProfile, "field 'imgDefProfile'", ImageView.class);
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", CircleImageView.class);
    target.imgNotiDot = Utils.findRequiredViewAsType(source, R.id.imgNotiDot, "field 'imgNotiDot'", ImageView.class);
    target.btnChatBot = Utils.findRequiredViewAsType(source, R.id.btnChatBot, "field 'btnChatBot'", LinearLayout.class);
    target.btnMenu = Utils.findRequiredViewAsType(source, R.id.btnMenu, "field 'btnMenu'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Guards against unbinding twice; target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting these fields to null stops the activity keeping its views alive after unbind.
    target.btnMyProfile = null;
    target.imgDefProfile = null;
    target.imgProfile = null;
    target.imgNotiDot = null;
    target.btnChatBot = null;
    target.btnMenu = null;
  }
}
