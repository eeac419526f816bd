/*
 * Connects a fragment's view fields to the views of its inflated layout and later releases them.
 * The constructor looks up each view by resource id inside the given source view, casts it to the
 * stated widget class, and writes it into the matching field of the fragment. unbind() sets each
 * of those same fields back to null. The one shared state is the target reference: the constructor
 * sets it, and unbind() clears it. Call the constructor once per inflated view, then unbind()
 * exactly once when those views are no longer used.
 */
package com.evveria.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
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
 * Implements Unbinder so the owner can release every bound field through one call without knowing
 * the field list.
 */
public class CRMyInformationFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled in. A null value means unbind() has already run,
   * and unbind() checks for that.
   */
  private CRMyInformationFragment target;

  /**
   * Must run on the UI thread. Each lookup is required: a missing id or a view of the wrong class
   * makes the library throw an exception whose message includes the quoted field description.
   * Fields are assigned one after another, so if a later lookup throws, the earlier fields stay
   * assigned.
   */
  @UiThread
  public CRMyInformationFragment_ViewBinding(CRMyInformationFragment target, View source) {
    // Stored before any lookup, so the binding records its fragment even though later lookups may
    // fail.
    this.target = target;

    // Text input fields for card, identity, vehicle, address, phone and email data. Each one is
    // found by an id of the same name and typed as EditText.
    target.edCardNumber = Utils.findRequiredViewAsType(source, R.id.edCardNumber, "field 'edCardNumber'", EditText.class);
    target.edGivenName = Utils.findRequiredViewAsType(source, R.id.edGivenName, "field 'edGivenName'", EditText.class);
    target.edFamilyName = Utils.findRequiredViewAsType(source, R.id.edFamilyName, "field 'edFamilyName'", EditText.class);
    target.edNationality = Utils.findRequiredViewAsType(source, R.id.edNationality, "field 'edNationality'", EditText.class);
    target.edNRIC = Utils.findRequiredViewAsType(source, R.id.edNRIC, "field 'edNRIC'", EditText.class);
    target.edNameToAppear = Utils.findRequiredViewAsType(source, R.id.edNameToAppear, "field 'edNameToAppear'", EditText.class);
    target.edDOB = Utils.findRequiredViewAsType(source, R.id.edDOB, "field 'edDOB'", EditText.class);
    target.edKrisFlyer = Utils.findRequiredViewAsType(source, R.id.edKrisFlyer, "field 'edKrisFlyer'", EditText.class);
    target.edIUNum = Utils.findRequiredViewAsType(source, R.id.edIUNum, "field 'edIUNum'", EditText.class);
    target.edVehicle = Utils.findRequiredViewAsType(source, R.id.edVehicle, "field 'edVehicle'", EditText.class);
    // A LinearLayout container rather than an input, so the fragment can act on the whole vehicle
    // row as one view.
    target.layoutVehicle = Utils.findRequiredViewAsType(source, R.id.layoutVehicle, "field 'layoutVehicle'", LinearLayout.class);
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
    // Organization containers are bound next to their inputs, so the fragment holds both the row
    // and the field inside it.
    target.layoutWhichOrganization = Utils.findRequiredViewAsType(source, R.id.layoutWhichOrganization, "field 'layoutWhichOrganization'", LinearLayout.class);
    target.edWhichOrganization = Utils.findRequiredViewAsType(source, R.id.edWhichOrganization, "field 'edWhichOrganization'", EditText.class);
    target.layoutOrganizationName = Utils.findRequiredViewAsType(source, R.id.layoutOrganizationName, "field 'layoutOrganizationName'", LinearLayout.class);
    target.edOrganizationName = Utils.findRequiredViewAsType(source, R.id.edOrganizationName, "field 'edOrganizationName'", EditText.class);
    // Each RadioGroup and its RadioButtons are bound as separate fields. The fragment can read the
    // selection from the group or set a particular button directly.
    target.radioGroupLanguage = Utils.findRequiredViewAsType(source, R.id.radioGroupLanguage, "field 'radioGroupLanguage'", RadioGroup.class);
    target.radioEnglish = Utils.findRequiredViewAsType(source, R.id.radioEnglish, "field 'radioEnglish'", RadioButton.class);
    target.radioChinese = Utils.findRequiredViewAsType(source, R.id.radioChinese, "field 'radioChinese'", RadioButton.class);
    target.radioBoth = Utils.findRequiredViewAsType(source, R.id.radioBoth, "field 'radioBoth'", RadioButton.class);
    target.radioGroupIsReceivedInfo = Utils.findRequiredViewAsType(source, R.id.radioGroupIsReceivedInfo, "field 'radioGroupIsReceivedInfo'", RadioGroup.class);
    target.radioYes = Utils.findRequiredViewAsType(source, R.id.radioYes, "field 'radioYes'", RadioButton.class);
    target.radioNo = Utils.findRequiredViewAsType(source, R.id.radioNo, "field 'radioNo'", RadioButton.class);
    target.layoutWouldLikeToReceive = Utils.findRequiredViewAsType(source, R.id.layoutWouldLikeToReceive, "field 'layoutWouldLikeToReceive'", LinearLayout.class);
    // Checkboxes are bound individually because each can be checked on its own, unlike the radio
    // buttons above.
    target.chkEleAccStatement = Utils.findRequiredViewAsType(source, R.id.chkEleAccStatement, "field 'chkEleAccStatement'", CheckBox.class);
    target.chkMemberExclusive = Utils.findRequiredViewAsType(source, R.id.chkMemberExclusive, "field 'chkMemberExclusive'", CheckBox.class);
    
    // Work-location choices: one group field plus four button fields.
    target.rdGroupWorkLocations = Utils.findRequiredViewAsType(source, R.id.rdGroupWorkLocations, "field 'rdGroupWorkLocations'", RadioGroup.class);
    target.rdTerminalBuilding = Utils.findRequiredViewAsType(source, R.id.rdTerminalBuilding, "field 'rdTerminalBuilding'", RadioButton.class);
    target.rdAgentBuilding = Utils.findRequiredViewAsType(source, R.id.rdAgentBuilding, "field 'rdAgentBuilding'", RadioButton.class);
    // The field name and the resource id differ in capitalisation. The lookup uses the id, while
    // the quoted description uses the field name.
    target.rdAirLineHouse = Utils.findRequiredViewAsType(source, R.id.rdAirlineHouse, "field 'rdAirLineHouse'", RadioButton.class);
    target.rdDoNotWork = Utils.findRequiredViewAsType(source, R.id.rdDoNotWork, "field 'rdDoNotWork'", RadioButton.class);
    
    target.btnSaveChanges = Utils.findRequiredViewAsType(source, R.id.btnSaveChanges, "field 'btnSaveChanges'", Button.class);
    
    // The field is called scrollView but is bound from the id scrollViewMyInfo. Renaming either
    // one means changing this line.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollViewMyInfo, "field 'scrollView'", ScrollView.class); 
    
    // TextView labels whose names match several of the input fields above. They are separate views
    // from the inputs with similar names.
    target.tvGivenName = Utils.findRequiredViewAsType(source, R.id.tvGivenName, "field 'tvGivenName'", TextView.class); 
    target.tvFamilyName = Utils.findRequiredViewAsType(source, R.id.tvFamilyName, "field 'tvFamilyName'", TextView.class); 
    target.tvNRIC = Utils.findRequiredViewAsType(source, R.id.tvNRIC, "field 'tvNRIC'", TextView.class);
    target.tvNameAppearOnCard = Utils.findRequiredViewAsType(source, R.id.tvNameAppearOnCard, "field 'tvNameAppearOnCard'", TextView.class); 
    target.tvAddress1 = Utils.findRequiredViewAsType(source, R.id.tvAddress1, "field 'tvAddress1'", TextView.class); 
    target.tvPostalCode = Utils.findRequiredViewAsType(source, R.id.tvPostalCode, "field 'tvPostalCode'", TextView.class); 
    target.tvStreet = Utils.findRequiredViewAsType(source, R.id.tvStreet, "field 'tvStreet'", TextView.class); 
    target.tvMobileNumber = Utils.findRequiredViewAsType(source, R.id.tvMobileNumber, "field 'tvMobileNumber'", TextView.class); 
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
    target.tvWhicheOrganization = Utils.findRequiredViewAsType(source, R.id.tvWhicheOrganization, "field 'tvWhicheOrganization'", TextView.class); 
    
    // Address containers, bound as LinearLayouts so the fragment can work with groups of address
    // rows as a whole.
    target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layoutAddress, "field 'layoutAddress'", LinearLayout.class);
    target.layoutAddressSG = Utils.findRequiredViewAsType(source, R.id.layoutAddressSG, "field 'layoutAddressSG'", LinearLayout.class);
    target.layoutAddress1 = Utils.findRequiredViewAsType(source, R.id.layoutAddress1, "field 'layoutAddress1'", LinearLayout.class);
    target.layoutPostal = Utils.findRequiredViewAsType(source, R.id.layoutPostal, "field 'layoutPostal'", LinearLayout.class);
    target.layoutStreet = Utils.findRequiredViewAsType(source, R.id.layoutStreet, "field 'layoutStreet'", LinearLayout.class);
    
    // A group bound from the generic id radioGroup. The two buttons below are looked up separately
    // by their own ids.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    
    target.radioMale = Utils.findRequiredViewAsType(source, R.id.radioMale, "field 'radioMale'", RadioButton.class);
    target.radioFemale = Utils.findRequiredViewAsType(source, R.id.radioFemale, "field 'radioFemale'", RadioButton.class);
    
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local so the fields can still be cleared after this.target has been
    // set to null.
    CRMyInformationFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks the binding as cleared before the fields are nulled, so any later call is caught by
    // the check above.
    this.target = null;

    // Releases every view reference set in the constructor, so the fragment no longer holds its
    // views. Each field assigned in the constructor has a matching null assignment here. A newly
    // bound field needs a line in both places, or its view stays referenced after unbinding.
    target.edCardNumber = null;
    target.edGivenName = null;
    target.edFamilyName = null;
    target.edNationality = null;
    target.edNRIC = null;
    target.edNameToAppear = null;
    target.edDOB = null;
    target.edKrisFlyer = null;
    target.edIUNum = null;
    target.edVehicle = null;
    target.layoutVehicle = null;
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
    target.layoutWhichOrganization = null;
    target.edWhichOrganization = null;
    target.layoutOrganizationName = null;
    target.edOrganizationName = null;
    target.radioGroupLanguage = null;
    target.radioEnglish = null;
    target.radioChinese = null;
    target.radioBoth = null;
    target.radioGroupIsReceivedInfo = null;
    target.radioYes = null;
    target.radioNo = null;
    target.layoutWouldLikeToReceive = null;
    target.chkEleAccStatement = null;
    target.chkMemberExclusive = null;

    // Work-location group and buttons, cleared in the same order they were bound.
    target.rdGroupWorkLocations = null;
    target.rdTerminalBuilding = null;
    target.rdAgentBuilding = null;
    target.rdAirLineHouse = null;
    target.rdDoNotWork = null;

    target.btnSaveChanges = null;
    
    target.scrollView = null;
    
    // Label TextViews are released separately from the inputs with similar names.
    target.tvGivenName = null;
    target.tvFamilyName = null;
    target.tvNRIC = null;
    target.tvNameAppearOnCard = null;
    target.tvAddress1 = null;
    target.tvPostalCode = null;
    target.tvStreet = null;
    target.tvMobileNumber = null;
    target.tvTerms = null;
    target.tvWhicheOrganization = null;
    
    // These are cleared in a different order from the constructor, with layoutAddress1 last. Each
    // assignment is independent, so the order has no effect.
    target.layoutAddress = null;
    target.layoutAddressSG = null;
    target.layoutPostal = null;
    target.layoutStreet = null;
    target.layoutAddress1 = null;
    
    // Last group cleared. After this the fragment holds none of the views this binding supplied.
    target.radioGroup = null;
    target.radioMale = null;
    target.radioFemale = null;
    
    
    
  }
}
