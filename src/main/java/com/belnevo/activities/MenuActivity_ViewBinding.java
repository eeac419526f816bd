/*
 * Binds the menu screen's views to the fields of a MenuActivity and clears them again, following
 * ButterKnife's Unbinder contract. A constructor looks up each view id under a source view and
 * assigns the view, cast to its widget class, to the matching activity field. unbind later nulls
 * those same fields and drops the activity reference. Binding needs the activity's layout already
 * set, and unbind may run only once.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target) {
    // With no source given, the window's decor view is searched, so any view in the activity's
    // content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    // A lookup throws, naming the field, if the id is absent under the source or the view has
    // another class, so a layout that drops one of these ids fails at bind time.
    target.containerMenu1 = Utils.findRequiredViewAsType(source, R.id.containerMenu1, "field 'containerMenu1'", LinearLayout.class);
    target.containerMenu2 = Utils.findRequiredViewAsType(source, R.id.containerMenu2, "field 'containerMenu2'", LinearLayout.class);
    target.gridView1 = Utils.findRequiredViewAsType(source, R.id.gridView1, "field 'gridView1'", RecyclerView.class);
    target.gridView2 = Utils.findRequiredViewAsType(source, R.id.gridView2, "field 'gridView2'", RecyclerView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageView.class);
    target.txtLanguage = Utils.findRequiredViewAsType(source, R.id.txtLanguage, "field 'txtLanguage'", TextView.class);
    target.txtTravelGuide = Utils.findRequiredViewAsType(source, R.id.txtTravelGuide, "field 'txtTravelGuide'", TextView.class);
    target.txtContactUs = Utils.findRequiredViewAsType(source, R.id.txtContactUs, "field 'txtContactUs'", TextView.class);
    target.txtSettings = Utils.findRequiredViewAsType(source, R.id.txtSettings, "field 'txtSettings'", TextView.class);
    target.tutoMenu = Utils.findRequiredViewAsType(source, R.id.tutoMenu, "field 'tutoMenu'", RelativeLayout.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuActivity target = this.target;
    // A second unbind finds the reference cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these activity fields sees null.
    target.containerMenu1 = null;
    target.containerMenu2 = null;
    target.gridView1 = null;
    target.gridView2 = null;
    target.btnClose = null;
    target.txtLanguage = null;
    target.txtTravelGuide = null;
    target.txtContactUs = null;
    target.txtSettings = null;
    target.tutoMenu = null;
    target.btnOk = null;
  }
}
