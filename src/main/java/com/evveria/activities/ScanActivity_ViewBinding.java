/*
 * Binds ScanActivity's three annotated view fields to views found by id, then clears them on
 * unbind. The single-argument constructor searches the activity's whole window.
 * findRequiredViewAsType fails with an exception if a view is missing or has the wrong type.
 * unbind may run only once: a second call throws, because target has already been cleared.
 */
package com.evveria.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galterio.cagapp.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.txttitle = Utils.findRequiredViewAsType(source, R.id.lblTopbar, "field 'txttitle'", TextView.class);
    target.txtScanpassInfo = Utils.findRequiredViewAsType(source, R.id.txt_scanpass_info, "field 'txtScanpassInfo'", TextView.class);
    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scannerView, "field 'mScannerView'", ZXingScannerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a second unbind call hits the check
    // above.
    this.target = null;

    target.txttitle = null;
    target.txtScanpassInfo = null;
    target.mScannerView = null;
  }
}
