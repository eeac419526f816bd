/*
 * Connects CRRegister2Fragment's annotated view fields to views found by ID in the inflated
 * layout, and routes btnNext clicks to onClickBtnNext through a debouncing listener.
 * ButterKnife.bind in the fragment's onCreateView creates this object, whose constructor binds
 * everything at once. unbind undoes the bindings and may run only once.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRRegister2Fragment_ViewBinding implements Unbinder {
  private CRRegister2Fragment target;

  /**
   * Kept so that unbind can detach the click listener from the button.
   */
  private View view2131296405;

  @UiThread
  public CRRegister2Fragment_ViewBinding(final CRRegister2Fragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.txtSearchCountry = Utils.findRequiredViewAsType(source, R.id.txtSearchCountry, "field 'txtSearchCountry'", EditText.class);
    // Required lookups throw when an ID is missing from the layout, naming the field and method in
    // the message.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClickBtnNext'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    view2131296405 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not run onClickBtnNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnNext();
      }
    });
    target.recyclerList = Utils.findRequiredViewAsType(source, R.id.rvCountryOrNationality, "field 'recyclerList'", RecyclerView.class);
    target.layoutPurple = Utils.findRequiredViewAsType(source, R.id.layoutPurple, "field 'layoutPurple'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRRegister2Fragment target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the fragment's references to the bound views.
    target.titleBar = null;
    target.txtSearchCountry = null;
    target.btnNext = null;
    target.recyclerList = null;
    target.layoutPurple = null;

    view2131296405.setOnClickListener(null);
    view2131296405 = null;
  }
}
