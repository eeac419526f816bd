/*
 * Looks up every view of the tier registration and checkout screen in a source layout and stores
 * each one in the matching field of a CRTRegistrationFragment, then clears all of those fields in
 * unbind. No listeners are attached here, so the fragment must set its own click and check
 * handlers on the bound views after the constructor returns. Each lookup checks both that the id
 * exists and that the view is of the stated class. If either check fails, it throws an
 * IllegalStateException whose message carries the quoted field description.
 */
package com.belnevo.changirewards.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.EditTextInputLayout;

public class CRTRegistrationFragment_ViewBinding implements Unbinder {
  /**
   * The only state this binding keeps. With no listeners attached, no view references need to be
   * held beyond the fragment's own fields.
   */
  private CRTRegistrationFragment target;

  /**
   * Call this on the UI thread after inflating the layout. No lookup depends on another, but the
   * first missing id stops binding and leaves the later fields unset.
   */
  @UiThread
  public CRTRegistrationFragment_ViewBinding(CRTRegistrationFragment target, View source) {
    this.target = target;

    // The name and departures inputs must be the custom EditTextInputLayout, so a plain EditText
    // under these ids fails the type check.
    target.edGivenName = Utils.findRequiredViewAsType(source, R.id.edGivenName, "field 'edGivenName'", EditTextInputLayout.class);
    target.edFamilyName = Utils.findRequiredViewAsType(source, R.id.edFamilyName, "field 'edFamilyName'", EditTextInputLayout.class);
    target.edDepartures = Utils.findRequiredViewAsType(source, R.id.edDepartures, "field 'edDepartures'", EditTextInputLayout.class);
    target.layoutCRTReg = Utils.findRequiredViewAsType(source, R.id.layoutCRTReg, "field 'layoutCRTReg'", LinearLayout.class);
    target.selectFly = Utils.findRequiredViewAsType(source, R.id.selectFly, "field 'selectFly'", LinearLayout.class);
    target.layoutPremium = Utils.findRequiredViewAsType(source, R.id.layoutPremium, "field 'layoutPremium'", LinearLayout.class);
    target.layoutElite = Utils.findRequiredViewAsType(source, R.id.layoutElite, "field 'layoutElite'", LinearLayout.class);
    target.selectPremium = Utils.findRequiredViewAsType(source, R.id.selectPremium, "field 'selectPremium'", CheckBox.class);
    target.selectElite = Utils.findRequiredViewAsType(source, R.id.selectElite, "field 'selectElite'", CheckBox.class);
    target.checkNoLastName = Utils.findRequiredViewAsType(source, R.id.checkNoLastName, "field 'checkNoLastName'", CheckBox.class);
    // btnSubmit and btnProceed are bound as TextView, so the layout may use a Button or any other
    // TextView subclass for them.
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    target.scrollViewCRTReg = Utils.findRequiredViewAsType(source, R.id.scrollViewCRTReg, "field 'scrollViewCRTReg'", ScrollView.class);
    target.selectPay = Utils.findRequiredViewAsType(source, R.id.selectPay, "field 'selectPay'", LinearLayout.class);
    target.layoutSelectTier = Utils.findRequiredViewAsType(source, R.id.layoutSelectTier, "field 'layoutSelectTier'", LinearLayout.class);
    target.selectFlyToEarn = Utils.findRequiredViewAsType(source, R.id.selectFlyToEarn, "field 'selectFlyToEarn'", CheckBox.class);
    target.txtFTEFindOutMore = Utils.findRequiredViewAsType(source, R.id.txtFTEFindOutMore, "field 'txtFTEFindOutMore'", TextView.class);
    target.txtPTAFindOutMore = Utils.findRequiredViewAsType(source, R.id.txtPTAFindOutMore, "field 'txtPTAFindOutMore'", TextView.class);
    target.selectPayToAccess = Utils.findRequiredViewAsType(source, R.id.selectPayToAccess, "field 'selectPayToAccess'", CheckBox.class);
    target.layoutMoreThanMaxDep = Utils.findRequiredViewAsType(source, R.id.layoutMoreThanMaxDep, "field 'layoutMoreThanMaxDep'", LinearLayout.class);
    target.edMoreMaxDepartures = Utils.findRequiredViewAsType(source, R.id.edMoreMaxDepartures, "field 'edMoreMaxDepartures'", EditTextInputLayout.class);
    target.layoutFlyPromo = Utils.findRequiredViewAsType(source, R.id.layoutFlyPromo, "field 'layoutFlyPromo'", LinearLayout.class);
    // edFlyPromoCode with btnFlyPromoApply and edPayPromoCode with btnPayPromoApply are separate
    // pairs of views, so text typed into one input is not seen by the other pair.
    target.edFlyPromoCode = Utils.findRequiredViewAsType(source, R.id.edFlyPromoCode, "field 'edFlyPromoCode'", EditText.class);
    target.btnFlyPromoApply = Utils.findRequiredViewAsType(source, R.id.btnFlyPromoApply, "field 'btnFlyPromoApply'", Button.class);
    target.imgTierBanner = Utils.findRequiredViewAsType(source, R.id.imgTierBanner, "field 'imgTierBanner'", ImageView.class);
    target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", TextView.class);
    target.txtPaymentType = Utils.findRequiredViewAsType(source, R.id.txtPaymentType, "field 'txtPaymentType'", TextView.class);
    target.txtPaymentTypePerYear = Utils.findRequiredViewAsType(source, R.id.txtPaymentTypePerYear, "field 'txtPaymentTypePerYear'", TextView.class);
    // Cost, discount, GST and total are bound as separate TextViews. The fragment fills each one
    // itself, since nothing here computes or formats amounts.
    target.txtMembershipCost = Utils.findRequiredViewAsType(source, R.id.txtMembershipCost, "field 'txtMembershipCost'", TextView.class);
    target.txtMembershipDiscount = Utils.findRequiredViewAsType(source, R.id.txtMembershipDiscount, "field 'txtMembershipDiscount'", TextView.class);
    target.txtGST = Utils.findRequiredViewAsType(source, R.id.txtGST, "field 'txtGST'", TextView.class);
    target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txtTotal, "field 'txtTotal'", TextView.class);
    target.layoutCRTCbeckOut = Utils.findRequiredViewAsType(source, R.id.layoutCRTCbeckOut, "field 'layoutCRTCbeckOut'", LinearLayout.class);
    target.edPayPromoCode = Utils.findRequiredViewAsType(source, R.id.edPayPromoCode, "field 'edPayPromoCode'", EditText.class);
    target.btnPayPromoApply = Utils.findRequiredViewAsType(source, R.id.btnPayPromoApply, "field 'btnPayPromoApply'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking the target and nulling it first means a second unbind throws instead of quietly
    // succeeding.
    CRTRegistrationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's hold on the destroyed view hierarchy. Later
    // fragment code must check for null or run only between binding and unbind.
    target.edGivenName = null;
    target.edFamilyName = null;
    target.edDepartures = null;
    target.layoutCRTReg = null;
    target.selectFly = null;
    target.layoutPremium = null;
    target.layoutElite = null;
    target.selectPremium = null;
    target.selectElite = null;
    target.checkNoLastName = null;
    target.btnSubmit = null;
    target.scrollViewCRTReg = null;
    target.selectPay = null;
    target.layoutSelectTier = null;
    target.selectFlyToEarn = null;
    target.txtFTEFindOutMore = null;
    target.txtPTAFindOutMore = null;
    target.selectPayToAccess = null;
    target.layoutMoreThanMaxDep = null;
    target.edMoreMaxDepartures = null;
    target.layoutFlyPromo = null;
    target.edFlyPromoCode = null;
    target.btnFlyPromoApply = null;
    target.imgTierBanner = null;
    target.btnProceed = null;
    target.txtPaymentType = null;
    target.txtPaymentTypePerYear = null;
    target.txtMembershipCost = null;
    target.txtMembershipDiscount = null;
    target.txtGST = null;
    target.txtTotal = null;
    target.layoutCRTCbeckOut = null;
    target.edPayPromoCode = null;
    target.btnPayPromoApply = null;
  }
}
