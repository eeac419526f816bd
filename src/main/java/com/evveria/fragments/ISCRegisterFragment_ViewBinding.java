/*
 * Binds the views of a registration form layout to fields of an ISCRegisterFragment and later
 * releases them. The constructor looks up each view once in the given root view and stores it on
 * the fragment, and unbind() sets those same fields back to null. The binding holds the fragment
 * reference in between, and that reference also records whether unbind() has already run.
 */
package com.evveria.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galterio.cagapp.R;

public class ISCRegisterFragment_ViewBinding implements Unbinder {
    /**
     * Stays non-null from construction until the first unbind(); unbind() uses a null value here
     * to detect a repeated call.
     */
    private ISCRegisterFragment target;

    /**
     * The source view must be the root of the inflated layout that contains every id below. Each
     * lookup throws when a view is missing or has the wrong type, and the quoted field name
     * appears in that error. A failure stops the remaining assignments, so fields already assigned
     * stay set.
     */
    @UiThread
    public ISCRegisterFragment_ViewBinding(ISCRegisterFragment target, View source) {
        this.target = target;

        target.edTitle = Utils.findRequiredViewAsType(source, R.id.edTitle, "field 'edTitle'", EditText.class);
        // The resource id is edFirsName while the field and its error label are edFirstName, so
        // the layout must declare the id with that exact spelling.
        target.edFirstName = Utils.findRequiredViewAsType(source, R.id.edFirsName, "field 'edFirstName'", EditText.class);
        target.edLastName = Utils.findRequiredViewAsType(source, R.id.edLastName, "field 'edLastName'", EditText.class);
        target.edEmailAddress = Utils.findRequiredViewAsType(source, R.id.edEmailAddress, "field 'edEmailAddress'", EditText.class);
        target.edDOB = Utils.findRequiredViewAsType(source, R.id.edDOB, "field 'edDOB'", EditText.class);
        target.edResidentialCountry = Utils.findRequiredViewAsType(source, R.id.edResidentialCountry, "field 'edResidentialCountry'", EditText.class);
        target.lblTopbar = Utils.findRequiredViewAsType(source, R.id.lblTopbar, "field 'lblTopbar'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'tvFirstName'", TextView.class);
        target.tvLastName = Utils.findRequiredViewAsType(source, R.id.tvLastName, "field 'tvLastName'", TextView.class);
        target.tvEmailAddress = Utils.findRequiredViewAsType(source, R.id.tvEmailAddress, "field 'tvEmailAddress'", TextView.class);
        target.tvDOB = Utils.findRequiredViewAsType(source, R.id.tvDOB, "field 'tvDOB'", TextView.class);
        target.tvResidentialCountry = Utils.findRequiredViewAsType(source, R.id.tvResidentialCountry, "field 'tvResidentialCountry'", TextView.class);
        // btnSubmit is typed as TextView, so any TextView subclass in the layout, such as a
        // Button, is accepted here.
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
        target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
        // This id comes from the com.mapzen.lost R class rather than the app's R. The lookup
        // succeeds only if that id matches a ScrollView in this layout.
        target.scrollView = Utils.findRequiredViewAsType(source, com.mapzen.lost.R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", EditText.class);
        target.edConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edConfirmPassword, "field 'edConfirmPassword'", EditText.class);
        target.tvPassword = Utils.findRequiredViewAsType(source, R.id.tvPassword, "field 'tvPassword'", TextView.class);
        target.tvConfirmPassword = Utils.findRequiredViewAsType(source, R.id.tvConfirmPassword, "field 'tvConfirmPassword'", TextView.class);
        target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.layoutPassword, "field 'layoutPassword'", LinearLayout.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layoutTitle, "field 'layoutTitle'", LinearLayout.class);
        // The group and its two buttons are bound separately, so the fragment can read the checked
        // state either from the group or from each button.
        target.radioGroupGender = Utils.findRequiredViewAsType(source, R.id.radioGroupGender, "field 'radioGroupGender'", RadioGroup.class);
        target.radioMale = Utils.findRequiredViewAsType(source, R.id.radioMale, "field 'radioMale'", RadioButton.class);
        target.radioFemale = Utils.findRequiredViewAsType(source, R.id.radioFemale, "field 'radioFemale'", RadioButton.class);
    }

    /**
     * Subclasses that override this must call super, because this method clears every field bound
     * above.
     */
    @Override
    @CallSuper
    public void unbind() {
        ISCRegisterFragment target = this.target;
        // A second call throws, so a caller must unbind each binding exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the views, so the guard above trips on any later call
        // even though the fragment fields are reset below.
        this.target = null;

        // After these assignments, fragment code that reads these fields gets null until a new
        // binding is created.
        target.edTitle = null;
        target.edFirstName = null;
        target.edLastName = null;
        target.edEmailAddress = null;
        target.edDOB = null;
        target.edResidentialCountry = null;
        target.lblTopbar = null;
        target.tvTitle = null;
        target.tvFirstName = null;
        target.tvLastName = null;
        target.tvEmailAddress = null;
        target.tvDOB = null;
        target.tvResidentialCountry = null;
        target.btnSubmit = null;
        target.tvTerms = null;
        target.scrollView = null;
        target.edPassword = null;
        target.edConfirmPassword = null;
        target.tvPassword = null;
        target.tvConfirmPassword = null;
        target.layoutPassword = null;
        target.layoutTitle = null;
        target.radioGroupGender = null;
        target.radioMale = null;
        target.radioFemale = null;
    }
}
