/*
 * Connects a CRRegisterFragment to the views of its inflated layout and later detaches them again.
 * The constructor looks up each view by resource id inside the given source view and writes it
 * straight into a field of the fragment, and unbind writes null back into the same fields. The
 * only state held here is the target reference: it is set before any lookup and cleared at the
 * start of unbind, so one binding supports at most one successful unbind. Construction reads the
 * view hierarchy and is marked to run on the UI thread.
 */
package com.evveria.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galterio.cagapp.R;

/**
 * Implements Unbinder so the owner can keep this object as the handle that releases the view
 * fields later; a new instance is needed for each new view hierarchy, because unbind cannot be
 * undone.
 */
public class CRRegisterFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; non-null from construction until unbind, and its null value
   * is what marks the bindings as already cleared.
   */
  private CRRegisterFragment target;

  /**
   * Every lookup is required: if an id is absent under source, or the view found is not of the
   * stated class, ButterKnife's Utils throws IllegalStateException naming the quoted field. Fields
   * assigned before the failing lookup stay set on the fragment. The quoted string is used only in
   * that error message.
   */
  @UiThread
  public CRRegisterFragment_ViewBinding(CRRegisterFragment target, View source) {
    // Stored before the lookups so unbind knows which fragment's fields to clear.
    this.target = target;

    // Each call searches the subtree under source for the id and then casts the result to the
    // given class. For example, a layout where edGivenName is a plain TextView rather than an
    // EditText fails here with IllegalStateException, not with a later ClassCastException in the
    // fragment.
    target.edGivenName = Utils.findRequiredViewAsType(source, R.id.edGivenName, "field 'edGivenName'", EditText.class);
    target.edFamilyName = Utils.findRequiredViewAsType(source, R.id.edFamilyName, "field 'edFamilyName'", EditText.class);
    // The group and both of its buttons are bound as separate fields, so the fragment can read the
    // checked state from either the group or the individual buttons.
    target.radioGroupNRIC = Utils.findRequiredViewAsType(source, R.id.radioGroupNRIC, "field 'radioGroupNRIC'", RadioGroup.class);
    target.radioNRICYes = Utils.findRequiredViewAsType(source, R.id.radioNRICYes, "field 'radioNRICYes'", RadioButton.class);
    target.radioNRICNo = Utils.findRequiredViewAsType(source, R.id.radioNRICNo, "field 'radioNRICNo'", RadioButton.class);
    target.edNRIC = Utils.findRequiredViewAsType(source, R.id.edNRIC, "field 'edNRIC'", EditText.class);
    target.edPassportNo = Utils.findRequiredViewAsType(source, R.id.edPassportNo, "field 'edPassportNo'", EditText.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radioMale = Utils.findRequiredViewAsType(source, R.id.radioMale, "field 'radioMale'", RadioButton.class);
    target.radioFemale = Utils.findRequiredViewAsType(source, R.id.radioFemale, "field 'radioFemale'", RadioButton.class);
    target.edDOB = Utils.findRequiredViewAsType(source, R.id.edDOB, "field 'edDOB'", EditText.class);
    target.edResidentialCountry = Utils.findRequiredViewAsType(source, R.id.edResidentialCountry, "field 'edResidentialCountry'", EditText.class);
    target.edAddress1 = Utils.findRequiredViewAsType(source, R.id.edAddress1, "field 'edAddress1'", EditText.class);
    target.edAddress2 = Utils.findRequiredViewAsType(source, R.id.edAddress2, "field 'edAddress2'", EditText.class);
    target.edAddress3 = Utils.findRequiredViewAsType(source, R.id.edAddress3, "field 'edAddress3'", EditText.class);
    target.edPostalCode = Utils.findRequiredViewAsType(source, R.id.edPostalCode, "field 'edPostalCode'", EditText.class);
    target.edStreet = Utils.findRequiredViewAsType(source, R.id.edStreet, "field 'edStreet'", EditText.class);
    target.edBlock = Utils.findRequiredViewAsType(source, R.id.edBlock, "field 'edBlock'", EditText.class);
    target.edLevel = Utils.findRequiredViewAsType(source, R.id.edLevel, "field 'edLevel'", EditText.class);
    target.edUnit = Utils.findRequiredViewAsType(source, R.id.edUnit, "field 'edUnit'", EditText.class);
    target.edBuilding = Utils.findRequiredViewAsType(source, R.id.edBuilding, "field 'edBuilding'", EditText.class);
    target.edCountryCode = Utils.findRequiredViewAsType(source, R.id.edCountryCode, "field 'edCountryCode'", EditText.class);
    target.edAreaCode = Utils.findRequiredViewAsType(source, R.id.edAreaCode, "field 'edAreaCode'", EditText.class);
    target.edMobileNumber = Utils.findRequiredViewAsType(source, R.id.edMobileNumber, "field 'edMobileNumber'", EditText.class);
    target.edEmailAddress = Utils.findRequiredViewAsType(source, R.id.edEmailAddress, "field 'edEmailAddress'", EditText.class);
    // The container below and the two checkboxes are bound as plain fields; nothing here ties
    // their visibility or enabled state to the selected radio button.
    target.radioGroupIsReceivedInfo = Utils.findRequiredViewAsType(source, R.id.radioGroupIsReceivedInfo, "field 'radioGroupIsReceivedInfo'", RadioGroup.class);
    target.radioYes = Utils.findRequiredViewAsType(source, R.id.radioYes, "field 'radioYes'", RadioButton.class);
    target.radioNo = Utils.findRequiredViewAsType(source, R.id.radioNo, "field 'radioNo'", RadioButton.class);
    target.layoutWouldLikeToReceive = Utils.findRequiredViewAsType(source, R.id.layoutWouldLikeToReceive, "field 'layoutWouldLikeToReceive'", LinearLayout.class);
    target.chkEleAccStatement = Utils.findRequiredViewAsType(source, R.id.chkEleAccStatement, "field 'chkEleAccStatement'", CheckBox.class);
    target.chkMemberExclusive = Utils.findRequiredViewAsType(source, R.id.chkMemberExclusive, "field 'chkMemberExclusive'", CheckBox.class);
    // From here most fields are TextViews bound the same way; any change to their text or
    // visibility is made by the fragment, not by this binding.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvGivenName = Utils.findRequiredViewAsType(source, R.id.tvGivenName, "field 'tvGivenName'", TextView.class);
    target.tvFamilyName = Utils.findRequiredViewAsType(source, R.id.tvFamilyName, "field 'tvFamilyName'", TextView.class);
    target.tvNationality = Utils.findRequiredViewAsType(source, R.id.tvNationality, "field 'tvNationality'", TextView.class);
    target.tvNRIC = Utils.findRequiredViewAsType(source, R.id.tvNRIC, "field 'tvNRIC'", TextView.class);
    target.tvPassportNo = Utils.findRequiredViewAsType(source, R.id.tvPassportNo, "field 'tvPassportNo'", TextView.class);
    target.tvNameAppearOnCard = Utils.findRequiredViewAsType(source, R.id.tvNameAppearOnCard, "field 'tvNameAppearOnCard'", TextView.class);
    target.tvResidentialCountry = Utils.findRequiredViewAsType(source, R.id.tvResidentialCountry, "field 'tvResidentialCountry'", TextView.class);
    target.tvAddress1 = Utils.findRequiredViewAsType(source, R.id.tvAddress1, "field 'tvAddress1'", TextView.class);
    target.tvPostalCode = Utils.findRequiredViewAsType(source, R.id.tvPostalCode, "field 'tvPostalCode'", TextView.class);
    target.tvStreet = Utils.findRequiredViewAsType(source, R.id.tvStreet, "field 'tvStreet'", TextView.class);
    target.tvMobileNumber = Utils.findRequiredViewAsType(source, R.id.tvMobileNumber, "field 'tvMobileNumber'", TextView.class);
    target.tvEmailAddress = Utils.findRequiredViewAsType(source, R.id.tvEmailAddress, "field 'tvEmailAddress'", TextView.class);
    target.tvConfirmEmail = Utils.findRequiredViewAsType(source, R.id.tvConfirmEmail, "field 'tvConfirmEmail'", TextView.class);
    target.tvWorkLocations = Utils.findRequiredViewAsType(source, R.id.tvWorkLocations, "field 'tvWorkLocations'", TextView.class);
    target.tvWhichOrganization = Utils.findRequiredViewAsType(source, R.id.tvWhichOrganization, "field 'tvWhichOrganization'", TextView.class);
    target.tvDOB = Utils.findRequiredViewAsType(source, R.id.tvDOB, "field 'tvDOB'", TextView.class);
    target.tvReceivedInfo = Utils.findRequiredViewAsType(source, R.id.tvReceivedInfo, "field 'tvReceivedInfo'", TextView.class);
    // Unlike every other lookup, this id comes from the R class of the com.mapzen.lost package
    // rather than the app's own R, so the scroll view in the layout must carry the id value held
    // by that constant.
    target.scrollView = Utils.findRequiredViewAsType(source, com.mapzen.lost.R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvNRICAsterisk = Utils.findRequiredViewAsType(source, R.id.tvNRICAsterisk, "field 'tvNRICAsterisk'", TextView.class);
    target.tvPassportAsterisk = Utils.findRequiredViewAsType(source, R.id.tvPassportAsterisk, "field 'tvPassportAsterisk'", TextView.class);
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
    // The containers below are cast to LinearLayout; a view with one of these ids that is a
    // different ViewGroup type fails the cast check with IllegalStateException.
    target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layoutAddress, "field 'layoutAddress'", LinearLayout.class);
    target.layoutAddressSG = Utils.findRequiredViewAsType(source, R.id.layoutAddressSG, "field 'layoutAddressSG'", LinearLayout.class);
    target.layoutAddress1 = Utils.findRequiredViewAsType(source, R.id.layoutAddress1, "field 'layoutAddress1'", LinearLayout.class);
    target.layoutPostal = Utils.findRequiredViewAsType(source, R.id.layoutPostal, "field 'layoutPostal'", LinearLayout.class);
    target.layoutStreet = Utils.findRequiredViewAsType(source, R.id.layoutStreet, "field 'layoutStreet'", LinearLayout.class);
    target.layoutReceivedInfo = Utils.findRequiredViewAsType(source, R.id.layoutReceivedInfo, "field 'layoutReceivedInfo'", LinearLayout.class);
    target.layoutCRRegister = Utils.findRequiredViewAsType(source, R.id.layoutCRRegister, "field 'layoutCRRegister'", LinearLayout.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.layoutPassword, "field 'layoutPassword'", LinearLayout.class);
    // Each password EditText is bound directly before the TextView of matching name, so a missing
    // label still leaves its input assigned.
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.edPassword, "field 'edPassword'", EditText.class);
    target.tvPassword = Utils.findRequiredViewAsType(source, R.id.tvPassword, "field 'tvPassword'", TextView.class);
    target.edConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edConfirmPassword, "field 'edConfirmPassword'", EditText.class);
    target.tvConfirmPassword = Utils.findRequiredViewAsType(source, R.id.tvConfirmPassword, "field 'tvConfirmPassword'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the instance field can be cleared before the fragment's view fields are
    // nulled.
    CRRegisterFragment target = this.target;
    // A second call finds null here and fails, which makes a double unbind visible instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field writes, so the guard above trips on any later call; the fragment
    // itself is left untouched apart from its view fields.
    this.target = null;

    // Nulls every field the constructor set, in the same order, dropping the fragment's references
    // to views of a hierarchy it may no longer show. After this the fragment must not read these
    // fields until a new binding fills them again.
    target.edGivenName = null;
    target.edFamilyName = null;
    target.radioGroupNRIC = null;
    target.radioNRICYes = null;
    target.radioNRICNo = null;
    target.edNRIC = null;
    target.edPassportNo = null;
    target.radioGroup = null;
    target.radioMale = null;
    target.radioFemale = null;
    target.edDOB = null;
    target.edResidentialCountry = null;
    target.edAddress1 = null;
    target.edAddress2 = null;
    target.edAddress3 = null;
    target.edPostalCode = null;
    target.edStreet = null;
    target.edBlock = null;
    target.edLevel = null;
    target.edUnit = null;
    target.edBuilding = null;
    target.edCountryCode = null;
    target.edAreaCode = null;
    target.edMobileNumber = null;
    target.edEmailAddress = null;
    target.radioGroupIsReceivedInfo = null;
    target.radioYes = null;
    target.radioNo = null;
    target.layoutWouldLikeToReceive = null;
    target.chkEleAccStatement = null;
    target.chkMemberExclusive = null;
    target.tvTitle = null;
    target.tvGivenName = null;
    target.tvFamilyName = null;
    target.tvNationality = null;
    target.tvNRIC = null;
    target.tvPassportNo = null;
    target.tvNameAppearOnCard = null;
    target.tvResidentialCountry = null;
    target.tvAddress1 = null;
    target.tvPostalCode = null;
    target.tvStreet = null;
    target.tvMobileNumber = null;
    target.tvEmailAddress = null;
    target.tvConfirmEmail = null;
    target.tvWorkLocations = null;
    target.tvWhichOrganization = null;
    target.tvDOB = null;
    target.tvReceivedInfo = null;
    // Cleared like the rest, whichever R class supplied its id.
    target.scrollView = null;
    target.tvNRICAsterisk = null;
    target.tvPassportAsterisk = null;
    target.tvTerms = null;
    target.layoutAddress = null;
    target.layoutAddressSG = null;
    target.layoutAddress1 = null;
    target.layoutPostal = null;
    target.layoutStreet = null;
    target.layoutReceivedInfo = null;
    target.layoutCRRegister = null;
    target.layoutPassword = null;
    target.edPassword = null;
    target.tvPassword = null;
    target.edConfirmPassword = null;
    // Last of the fields set in the constructor; a view field added to one list must be added to
    // the other, or it would either never be assigned or outlive unbind.
    target.tvConfirmPassword = null;
  }
}
