/*
 * Connects the views of a CRRegisterOneCardFragment to its fields marked with BindView and
 * disconnects them again. The constructor looks up each view by id in the source view and casts it
 * to the field's type; unbind sets each of those fields back to null so the fragment no longer
 * holds the views. The two methods work as a pair: each binding object can be unbound only once.
 */
package com.evveria.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galterio.cagapp.R;

public class CRRegisterOneCardFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment between construction and unbind; null afterwards, which marks the binding
     * as spent.
     */
    private CRRegisterOneCardFragment target;

    /**
     * Must run on the UI thread. Each lookup throws if the id is missing from source or the view
     * has a different type, and the quoted field name goes into that message.
     */
    @UiThread
    public CRRegisterOneCardFragment_ViewBinding(CRRegisterOneCardFragment target, View source) {
        this.target = target;

        target.radioGroupNRIC = Utils.findRequiredViewAsType(source, R.id.radioGroupNRIC, "field 'radioGroupNRIC'", RadioGroup.class);
        target.radioNRICYes = Utils.findRequiredViewAsType(source, R.id.radioNRICYes, "field 'radioNRICYes'", RadioButton.class);
        target.radioNRICNo = Utils.findRequiredViewAsType(source, R.id.radioNRICNo, "field 'radioNRICNo'", RadioButton.class);
        target.edNRIC = Utils.findRequiredViewAsType(source, R.id.edNRIC, "field 'edNRIC'", EditText.class);
        target.edPassportNo = Utils.findRequiredViewAsType(source, R.id.edPassportNo, "field 'edPassportNo'", EditText.class);
        target.edCardNo = Utils.findRequiredViewAsType(source, R.id.edCardNo, "field 'edCardNo'", EditText.class);
        target.edPin = Utils.findRequiredViewAsType(source, R.id.edPin, "field 'edPin'", EditText.class);
        target.tvNRIC = Utils.findRequiredViewAsType(source, R.id.tvNRIC, "field 'tvNRIC'", TextView.class);
        target.tvPassportNo = Utils.findRequiredViewAsType(source, R.id.tvPassportNo, "field 'tvPassportNo'", TextView.class);
        target.tvCardNo = Utils.findRequiredViewAsType(source, R.id.tvCardNo, "field 'tvCardNo'", TextView.class);
        target.tvPin = Utils.findRequiredViewAsType(source, R.id.tvPin, "field 'tvPin'", TextView.class);
        target.tvNRICAsterisk = Utils.findRequiredViewAsType(source, R.id.tvNRICAsterisk, "field 'tvNRICAsterisk'", TextView.class);
        target.tvPassportAsterisk = Utils.findRequiredViewAsType(source, R.id.tvPassportAsterisk, "field 'tvPassportAsterisk'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CRRegisterOneCardFragment target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so the binding no longer refers to
        // the fragment once unbind finishes.
        this.target = null;

        target.radioGroupNRIC = null;
        target.radioNRICYes = null;
        target.radioNRICNo = null;
        target.edNRIC = null;
        target.edPassportNo = null;
        target.edCardNo = null;
        target.edPin = null;
        target.tvNRIC = null;
        target.tvPassportNo = null;
        target.tvCardNo = null;
        target.tvPin = null;
        target.tvNRICAsterisk = null;
        target.tvPassportAsterisk = null;
    }
}
