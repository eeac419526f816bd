/*
 * Connects the itinerary fragment's annotated fields to the views in its inflated layout, using
 * ButterKnife's generated-binding pattern. The constructor looks up each view by id and assigns it
 * to the matching field; the required lookups throw if a view is missing or has the wrong type.
 * unbind reverses this by nulling every field and may run only once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class JewelDynamicItineraryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment; it becomes null after unbind, which marks the bindings as cleared.
   */
  private JewelDynamicItineraryFragment target;

  @UiThread
  public JewelDynamicItineraryFragment_ViewBinding(JewelDynamicItineraryFragment target,
      View source) {
    this.target = target;

    // titleBar is declared as a plain View, so it is looked up without a type check, unlike the
    // typed lookups below.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.DIHeaderView = Utils.findRequiredViewAsType(source, R.id.DIHeaderView, "field 'DIHeaderView'", ImageView.class);
    target.txtStep = Utils.findRequiredViewAsType(source, R.id.txt_step, "field 'txtStep'", TextView.class);
    target.txtQuestion = Utils.findRequiredViewAsType(source, R.id.txt_question, "field 'txtQuestion'", TextView.class);
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txt_description'", TextView.class);
    target.containerAnswers = Utils.findRequiredViewAsType(source, R.id.containerAnswers, "field 'containerAnswers'", LinearLayout.class);
    // The layout must provide this id as the header-and-footer grid view class, or the typed
    // lookup fails while the fragment view is created.
    target.gridViewAnswers = Utils.findRequiredViewAsType(source, R.id.gridViewAnswers, "field 'gridViewAnswers'", GridViewWithHeaderAndFooter.class);
    target.txtAlert = Utils.findRequiredViewAsType(source, R.id.txtAlert, "field 'txtAlert'", TextView.class);
    target.btnShow = Utils.findRequiredViewAsType(source, R.id.btn_show, "field 'btnShow'", Button.class);
    target.txtGoBack = Utils.findRequiredViewAsType(source, R.id.txtGoBack, "field 'txtGoBack'", TextView.class);
    target.txtRemark = Utils.findRequiredViewAsType(source, R.id.txtRemark, "field 'txtRemark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JewelDynamicItineraryFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before the fields are cleared, so the instance is marked as cleared
    // before any field is nulled.
    this.target = null;

    target.titleBar = null;
    target.progress_bar = null;
    target.scrollView = null;
    target.DIHeaderView = null;
    target.txtStep = null;
    target.txtQuestion = null;
    target.txt_description = null;
    target.containerAnswers = null;
    target.gridViewAnswers = null;
    target.txtAlert = null;
    target.btnShow = null;
    target.txtGoBack = null;
    target.txtRemark = null;
  }
}
