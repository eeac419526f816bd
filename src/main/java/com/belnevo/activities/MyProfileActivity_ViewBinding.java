/*
 * Binds the profile screen's views to the fields of a MyProfileActivity and clears them on unbind.
 * Each of the six ids is looked up under a source view, by default the window's decor view, and
 * cast to its widget class, so the activity's content view must be set first. unbind clears the
 * activity reference, then each field, and throws if called a second time.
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

public class MyProfileActivity_ViewBinding implements Unbinder {
  private MyProfileActivity target;

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    // A missing id, or a view of another class, makes the lookup throw with the field name in its
    // message.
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
    MyProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMyProfile = null;
    target.imgDefProfile = null;
    target.imgProfile = null;
    target.imgNotiDot = null;
    target.btnChatBot = null;
    target.btnMenu = null;
  }
}
