/*
 * Binds the picker dialog's toolbar, texts, search box, indexed list and Next button to
 * CNPickerDialogFragment fields, and routes taps on the button to onClickNext. The button view is
 * also kept in its own field, so unbind can detach the click listener after clearing the
 * fragment's fields. unbind throws if it is called a second time.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class CNPickerDialogFragment_ViewBinding implements Unbinder {
  private CNPickerDialogFragment target;

  /**
   * Kept apart from target.btnNext because unbind nulls that field before it removes the listener.
   */
  private View viewBtnNext;

  @UiThread
  public CNPickerDialogFragment_ViewBinding(final CNPickerDialogFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSelect = Utils.findRequiredViewAsType(source, R.id.txtSelect, "field 'txtSelect'", TextView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", IndexFastScrollRecyclerView.class);
    // Looked up once as a plain View and then cast for the field, so the same instance carries
    // both the binding and the click handler.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClickNext'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    viewBtnNext = view;
    // ButterKnife's debouncing listener drops clicks arriving in quick succession, so a burst of
    // taps does not run onClickNext, and its dismiss, repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CNPickerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.txtTitle = null;
    target.txtSelect = null;
    target.edtSearch = null;
    target.mRecyclerView = null;
    target.btnNext = null;

    // Detaching the listener stops the button from calling into a fragment whose bindings are
    // gone.
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
