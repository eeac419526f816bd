/*
 * Validates a required input field when the user leaves it. Focus gain is ignored; on focus loss
 * the layout, the error text and a LocalizationHelper are passed to Helpers.checkMandatary. The
 * error text defaults to the youcannotleavethisempty string resource unless the three-argument
 * constructor supplies one.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.view.View;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class FocusChangedListenerHelper implements View.OnFocusChangeListener {
    private Context ctx;
    private EditTextInputLayout textInputLayout;
    private String errorMsg = "";
    private LocalizationHelper local;

    public FocusChangedListenerHelper(Context ctx, EditTextInputLayout textInputLayout) {
        this.ctx = ctx;
        this.textInputLayout = textInputLayout;
        errorMsg = ctx.getResources().getString(R.string.youcannotleavethisempty);
        // Building the LocalizationHelper reapplies the stored language to ctx's resources as a
        // side effect.
        local = new LocalizationHelper(ctx);
    }

    public FocusChangedListenerHelper(Context ctx, EditTextInputLayout textInputLayout, String errorMsg) {
        this.ctx = ctx;
        this.textInputLayout = textInputLayout;
        this.errorMsg = errorMsg;
        local = new LocalizationHelper(ctx);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Helpers.checkMandatary(textInputLayout, errorMsg, local);
        }
    }

}
