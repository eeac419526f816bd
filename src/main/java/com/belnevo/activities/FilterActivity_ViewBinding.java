/*
 * Finds each view that FilterActivity's bound fields need inside a source view and assigns it,
 * then nulls those fields again on unbind.
 */
package com.belnevo.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.SegmentedGroup;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity target;

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.title, "field 'textView'", TextView.class);
    target.layoutLocation = Utils.findRequiredViewAsType(source, R.id.layoutLocation, "field 'layoutLocation'", LinearLayout.class);
    target.lvLocation = Utils.findRequiredViewAsType(source, R.id.lvLocation, "field 'lvLocation'", ListView.class);
    target.lvCategory = Utils.findRequiredViewAsType(source, R.id.lvCategory, "field 'lvCategory'", ListView.class);
    target.segmentedArea = Utils.findRequiredViewAsType(source, R.id.segmentedArea, "field 'segmentedArea'", SegmentedGroup.class);
    target.btnAll = Utils.findRequiredViewAsType(source, R.id.btnAll, "field 'btnAll'", RadioButton.class);
    target.btnPublic = Utils.findRequiredViewAsType(source, R.id.btnPublic, "field 'btnPublic'", RadioButton.class);
    target.btnTransit = Utils.findRequiredViewAsType(source, R.id.btnTransit, "field 'btnTransit'", RadioButton.class);
    target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", Button.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.clear_all, "field 'btnClear'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // target is cleared first, so a second unbind fails with this exception instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be released even if the activity object is still
    // held.
    target.titleBar = null;
    target.toolbar = null;
    target.textView = null;
    target.layoutLocation = null;
    target.lvLocation = null;
    target.lvCategory = null;
    target.segmentedArea = null;
    target.btnAll = null;
    target.btnPublic = null;
    target.btnTransit = null;
    target.btnApply = null;
    target.btnClear = null;
  }
}
