/*
 * Binds the DynamicItineraryFragment's layout views to 23 of its fields and releases them again.
 * The constructor looks each view up under source by id and stores it on the target. No click
 * listeners are attached, so unbind only has to null those same fields. The target must call
 * unbind at most once, because a second call throws.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class DynamicItineraryFragment_ViewBinding implements Unbinder {
  private DynamicItineraryFragment target;

  @UiThread
  public DynamicItineraryFragment_ViewBinding(DynamicItineraryFragment target, View source) {
    this.target = target;

    // titleBar is fetched as a plain View with no type check. Every other lookup also casts to the
    // listed class and throws if the view under that id is missing or has another type.
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    // The string argument names the target field for error messages. Several fields differ from
    // their ids, for example txtStep comes from txt_step and btnShow from btn_show, so renaming
    // either side must keep the pairing.
    target.txtStep = Utils.findRequiredViewAsType(source, R.id.txt_step, "field 'txtStep'", TextView.class);
    target.txtQuestion = Utils.findRequiredViewAsType(source, R.id.txt_question, "field 'txtQuestion'", TextView.class);
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txt_description'", TextView.class);
    target.containerAnswers = Utils.findRequiredViewAsType(source, R.id.containerAnswers, "field 'containerAnswers'", LinearLayout.class);
    target.containerAnswerCheckboxes = Utils.findRequiredViewAsType(source, R.id.containerAnswerCheckboxes, "field 'containerAnswerCheckboxes'", LinearLayout.class);
    target.seekBarLayout = Utils.findRequiredViewAsType(source, R.id.seekBarLayout, "field 'seekBarLayout'", LinearLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.middleStop = Utils.findRequiredViewAsType(source, R.id.middleStop, "field 'middleStop'", ImageView.class);
    target.finalStop = Utils.findRequiredViewAsType(source, R.id.finalStop, "field 'finalStop'", ImageView.class);
    target.txtSelected = Utils.findRequiredViewAsType(source, R.id.txtSelected, "field 'txtSelected'", TextView.class);
    // The view must be a GridViewWithHeaderAndFooter from the cube views library, not a plain
    // GridView, or the cast check fails.
    target.gridViewAnswers = Utils.findRequiredViewAsType(source, R.id.gridViewAnswers, "field 'gridViewAnswers'", GridViewWithHeaderAndFooter.class);
    target.txtAlert = Utils.findRequiredViewAsType(source, R.id.txtAlert, "field 'txtAlert'", TextView.class);
    target.btnShow = Utils.findRequiredViewAsType(source, R.id.btn_show, "field 'btnShow'", Button.class);
    target.btn_continue = Utils.findRequiredViewAsType(source, R.id.btn_continue, "field 'btn_continue'", Button.class);
    target.txtGoBack = Utils.findRequiredViewAsType(source, R.id.txtGoBack, "field 'txtGoBack'", TextView.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'loadingProgressBar'", ProgressBar.class);
    // The four terminal radio buttons and rdoJewel are bound as five separate fields.
    target.rdoTerminal1 = Utils.findRequiredViewAsType(source, R.id.rdoTerminal1, "field 'rdoTerminal1'", RadioButton.class);
    target.rdoTerminal2 = Utils.findRequiredViewAsType(source, R.id.rdoTerminal2, "field 'rdoTerminal2'", RadioButton.class);
    target.rdoTerminal3 = Utils.findRequiredViewAsType(source, R.id.rdoTerminal3, "field 'rdoTerminal3'", RadioButton.class);
    target.rdoTerminal4 = Utils.findRequiredViewAsType(source, R.id.rdoTerminal4, "field 'rdoTerminal4'", RadioButton.class);
    target.rdoJewel = Utils.findRequiredViewAsType(source, R.id.rdoJewel, "field 'rdoJewel'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicItineraryFragment target = this.target;
    // The target reference is cleared before the fields, so any later call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This releases exactly the fields the constructor set, in the same order.
    target.titleBar = null;
    target.progress_bar = null;
    target.txtStep = null;
    target.txtQuestion = null;
    target.txt_description = null;
    target.containerAnswers = null;
    target.containerAnswerCheckboxes = null;
    target.seekBarLayout = null;
    target.seekBar = null;
    target.middleStop = null;
    target.finalStop = null;
    target.txtSelected = null;
    target.gridViewAnswers = null;
    target.txtAlert = null;
    target.btnShow = null;
    target.btn_continue = null;
    target.txtGoBack = null;
    target.loadingProgressBar = null;
    target.rdoTerminal1 = null;
    target.rdoTerminal2 = null;
    target.rdoTerminal3 = null;
    target.rdoTerminal4 = null;
    target.rdoJewel = null;
  }
}
