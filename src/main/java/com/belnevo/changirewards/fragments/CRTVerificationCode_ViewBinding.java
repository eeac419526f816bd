/*
 * Sets the fragment's bound view fields from an inflated view and clears them again. The
 * constructor looks up each of the seven ids with its expected type, and unbind nulls the same
 * seven fields.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class CRTVerificationCode_ViewBinding implements Unbinder {
    private CRTVerificationCode target;

    @UiThread
    public CRTVerificationCode_ViewBinding(CRTVerificationCode target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name in its message if the id is
        // absent or the view has another type.
        target.txtMobileNo = Utils.findRequiredViewAsType(source, R.id.txtMobileNo, "field 'txtMobileNo'", TextView.class);
        target.edOTPCode = Utils.findRequiredViewAsType(source, R.id.edOTPCode, "field 'edOTPCode'", EditText.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
        target.txtResendCodeDesc = Utils.findRequiredViewAsType(source, R.id.txtResendCodeDesc, "field 'txtResendCodeDesc'", TextView.class);
        target.txtResendCode = Utils.findRequiredViewAsType(source, R.id.txtResendCode, "field 'txtResendCode'", TextView.class);
        target.layoutCRT_OTPVerify = Utils.findRequiredViewAsType(source, R.id.layoutCRT_OTPVerify, "field 'layoutCRT_OTPVerify'", LinearLayout.class);
        target.txtTimmer = Utils.findRequiredViewAsType(source, R.id.txtTimmer, "field 'txtTimmer'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CRTVerificationCode target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped first, so any later unbind call sees null and throws.
        this.target = null;

        target.txtMobileNo = null;
        target.edOTPCode = null;
        target.btnSubmit = null;
        target.txtResendCodeDesc = null;
        target.txtResendCode = null;
        target.layoutCRT_OTPVerify = null;
        target.txtTimmer = null;
    }
}
