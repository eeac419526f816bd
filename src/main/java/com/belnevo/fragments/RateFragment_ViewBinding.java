/*
 * Connects RateFragment's four view fields to views found by id in the inflated layout and clears
 * them again on unbind. The constructor runs when ButterKnife.bind is called from onCreateView.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;

public class RateFragment_ViewBinding implements Unbinder {
    private RateFragment target;

    /**
     * Each lookup throws, naming the field, if the view is missing or of the wrong type.
     */
    @UiThread
    public RateFragment_ViewBinding(RateFragment target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.lstRateExperience = Utils.findRequiredViewAsType(source, R.id.lstRateExperience, "field 'lstRateExperience'", ListView.class);
        target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
        target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", Button.class);
    }

    /**
     * Clears the stored target first, so a second unbind hits the exception below.
     */
    @Override
    @CallSuper
    public void unbind() {
        RateFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding on to views after they are released.
        target.titleBar = null;
        target.lstRateExperience = null;
        target.btnContinue = null;
        target.btnClear = null;
    }
}
