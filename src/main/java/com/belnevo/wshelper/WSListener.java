/*
 * Collects web-service callbacks as empty methods, so a caller subclasses it and overrides only
 * the replies it needs; anything not overridden is silently ignored. Its only state is a weak
 * reference to a Context, which does not stop the Context from being garbage collected. getContext
 * returns null once the Context is collected, and WSHelperWifiLogin.handleCallback then drops the
 * reply. Callbacks take a String, JSONObject or JSONArray depending on how the reply was parsed,
 * and some carry extra arguments alongside.
 */
package com.belnevo.wshelper;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSListener {
    /**
     * Assigned only in the constructor; the Context it points to can still be collected at any
     * time.
     */
    private WeakReference<Context> contextRef;

    /**
     * A null context is accepted and makes getContext return null from the start, which
     * WSHelperWifiLogin.handleCallback treats the same as a collected one.
     */
    public WSListener(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Can return null on a later call even after returning a Context, so a caller should read it
     * once into a local and check it before use.
     */
    public Context getContext() {
        return this.contextRef.get();
    }

    public void onAddThumbsUpReceived(JSONObject resultObject) {

    }
    public void onDeleteThumbsUpReceived(JSONObject resultObject) {

    }
    public void onGetMaintenanceMsgFlight(String resultObject) {

    }

    public void onAppVersions(String resultObject) {

    }

	public void onPreviouslyPremiumReceived(JSONArray jsonArray) {

    }
    public void onLogosReceived(String results) {

    }

	public void onLoginEvveRiaID(String resultObject, int status) {

    }

	public void onLogoutEvveRiaID(String resultObject, int status) {

    }

	public void evveRiaIDRegisterReceived(String resultObject) {

    }

    public void onDeviceUserDetailsReceived(String resultObject) {

    }
	
	public void onCRAddressValidate(String results) {

    }

	public void onFeatureReceived(JSONObject results) {

    }

    public void onFlightByAirlineReceived(String results) {

    }

    public void onFlightByCityReceived(String results) {

    }

    public void onFlightDetailReceived(String results) {

    }

    public void onFlightInfoReceived(String results) {

    }

    public void onListAirLineNameReceived(String results) {

    }

    public void onListCityNameReceived(String results) {

    }
    public void onLinkIShopChangiAcc(String resultObject, int status) {

    }

	public void onGetCRTickerMsg(String resultObject) {

    }
	public void onGetFCSUMsg(String resultObject) {

    }

	public void onCheckCRPromoCode(String resultObject) {

    }

	public void onCollectionPointReceived(String resultObject) {

    }
    public void ongetCollectionDate(String resultObject) {

    }

	public void onCRMyInformation(String resultObject) {

    }

	public void onCRECard(String resultObject) {

    }

	public void onCRValidateCard(String resultObject) {

    }

	public void onGetAllCarparks(String resultObject) {

    }
	
	public void onGetCarparkAvailability(String resultObject) {

    }

	public void onGetCarparkFareDetail(String resultObject) {

    }

	public void onGetCarparkAvailabilityByTerminal(String resultObject) {

    }

	public void onCheckEmailExist(String resultObject) {

    }

	public void onReceiveIPGeoLocation(String resultObject) {

    }

	public void onCRRedemptionReceived(String resultObject) {

    }

	public void onChangiRewardsDetailReceived(String resultObject) {

    }

	public void onCRTransactionReceived(String resultObject) {

    }

	public void onCREVoucherReceived(String resultObject) {

    }

	public void onDestinationImageReceived(String resultObject) {

    }

	public void onMyAddedFlightList(String resultObject) {

    }
    public void onChangiRewardReceived(String resultObject) {

    }

	public void onNearbyExperienceListReceived(String resultObject){

    }

	public void onLandingPageMsg(String resultObject){

    }
    /**
     * Delivers requestMsisdn as a second argument next to the result, unlike the single-argument
     * callbacks around it.
     */
    public void onSettingNotificationReceived(String resultObject, String requestMsisdn) {

    }

    public void onSettingReceived(String resultObject) {

    }

    public void onAttractionListReceived(String resultObject) {

    }

	public void onVoteAttractionReceived(String resultObject) {

    }

	public void onDeviceRegistered(String resultObject) {

    }
    
   public void onRegisteredNotiReceived(String result){
    	
    }

   public void onDinePromotionReceived(String result) {

   }

    /**
     * Takes two strings rather than one result, so an override must keep both parameters to
     * replace this method.
     */
    public void onIShopChangiDataRefresh(String line1Number, String record) {

    }

    public void onLinkCapitaStarMember(String result) {

    }

    public void onGetChatbotMenu(String resultObject) {

    }

    public void onGetChatBotStatus(String resultObject) {

    }

    public void onUserProfileReceived(String s) {

    }

    public void onGetLandingBackgroundStatus(String s) {

    }

    public void onReceivedISC2StatusMessage(String s) {

    }

	public void onGetOrderInfo(String resultObject) {

    }

	public void onGetPayment(String resultObject) {

    }
	public void onGetMaintenanceMsg(String resultObject) {

    }
    
	public void onSearchFlightDate(String resultObject) {

    }

    public void onGetEligibilityInfo(String resultObject) {

    }
    public void onTravelAdvisoryReceived(String resultObject) {

    }

    public void onGetMaintenanceMsgForCR(String resultObject) {

    }

    public void onGetDynamicItineraryList(String resultObject) {

    }


    /**
     * onCRRedeemVoucher, onCRREdeemVoucherReceived and onCRRedeemVoucherType are three separate
     * methods; overriding one does not receive calls made to another.
     */
    public void onCRRedeemVoucher(String resultObject) {

    }

    public void onCRREdeemVoucherReceived(String resultObject) {

    }

    public void onCRRedeemVoucherType(String resultObject) {

    }

    public void onGetDynamicMenu(String resultObject) {

    }

    public void onGetPersonalisedItineraryList(String resultObject) {

    }

    public void onExperiencesNearMeReceived(String response) {

    }

    public void onGetPurchasedData(String s) {

    }

    public void onCRRegisteration(String result, int processId) {

    }

    public void onCRValidateMember(String result) {

    }

    public void onReceiveValidateCRT_OTP(String result) {

    }
    public void onReceiveValidateCRT_PROMO(String result) {

    }

    public void onReceivedValidateCRTMember(String result) {

    }

    public void onReceiveCRTCheckOrderID(String result) {

    }

    public void onReceiveCRTRegisteration(String result) {

    }

    public void onReceiveCRTGetOrderID(String result) {

    }

    public void onReceiveCRT_OTP(String result) {

    }

    public void onReceiveCRMemberDetails(String result) {

    }

    public void onLoginIShopChangi(String result) {

    }

    public void onResetPasswordReceived(String result) {

    }

    public void onAccountUpdateReceived(String resultObject) {

    }

    public void onChangePasswordReceived(String resultObject) {

    }

    public void onAccountRegisterReceived(String resultObject) {

    }

    public void onChangiRewardLoginReceived(String resultObject) {

    }

    /**
     * processId arrives as an int next to the result string, here and in several other callbacks
     * in this class.
     */
    public void onLoginReceived(String s, int processId) {

    }

    public void onLogoutReceived(String s) {

    }

    public void onCheckUserReceived(String s) {

    }

    public void onCRPhoneValidate(String result) {

    }

    public void onCREmailValidate(String result) {

    }

    public void onGetCarLocation(String result) {

    }

    public void onSearchAllFlight(String title, String duration) {

    }

    public void onGetFlightNoReceived(String resultObject) {

    }

    public void onPromotionsReceived(String resultObject) {

    }

    public void onProReceived(String resultObject) {

    }

    public void onShopListReceived(String resultObject) {

    }
    public void onShopCategoryReceived(String resultObject) {

    }
    public void onShopPromotionReceived(String resultObject) {

    }

	public void onSearchReceived(String resultObject) {

    }

	public void onDiningListReceived(String resultObject) {

    }

	public void onGetCarList(String s) {

    }

	public void onPoint1Received(String reponseString) {

    }

    public void onGetCityListReceived(String s) {

    }

    public void onSouvenirReceived(String s) {

    }
    public void onRouteReceived(String result) {

    }

    public void onGetRouteOverviewPointsReceived(String result) {

    }

    public void onTerminalMapReceived(String s) {

    }
    
    public void onGetFlightErrorMsgStatus(String s) {
    	
    }

	public void onGetFlightListReceived(String result, String flightListForDate) {

    }

	public void onRouteDestinationsReceived(String result) {

    }

	/**
	 * onSuggestionReceived and onSuggestReceived are distinct methods with the same parameter
	 * list; a subclass must override whichever one is actually called.
	 */
	public void onSuggestionReceived(String result) {

    }
    
    public void onSuggestReceived(String result) {
    	
    }
    
    public void onGetURLList(String s) {

    }
    public void onTrackinReceived(String resultObj) {

    }

    public void onSmartSearchReceived(String resultObject, String requestMsisdn) {

    }

    public void onGetSocialShare(String s) {

    }

	public void onListFligtNoReceived(String resultObject) {

    }

	public void onItineraryReceived(String resultObject) {

    }

	public void onFoodReceived(String resultObject) {

    }

	public void onFoodCategoryReceived(String resultObject) {

    }

    /**
     * These six JSON-array callbacks are invoked by WSHelperWifiLogin.handleCallback, which picks
     * one by the endpoint name in the request URL, and only while getContext() is non-null.
     */
    public void onCheckMobileReceived(JSONArray response) {

    }

	public void onGenerateOTPReceived(JSONArray response) {

    }

	public void onVerifyOTPReceived(JSONArray response) {

    }

	public void onIpToMacReceived(JSONArray response) {

    }

	public void onCurrentTierReceived(JSONArray response) {

    }

	/**
	 * Called from pingIpMac's own response handler rather than handleCallback, so it fires whether
	 * or not the context is still present.
	 */
	public void onPingSuccess(JSONArray response) {

    }

	/**
	 * Covers all three failure forms in pingIpMac with no arguments, so a timeout and an error
	 * response look the same here.
	 */
	public void onPingFailed() {

    }

    public void onProvisionPremiumReceived(JSONArray response) {

    }

    /**
     * redirectCp ends each call in one of these two: failure of either request, or success of the
     * last request made.
     */
    public void onRedirectFailed() {

    }

    public void onRedirectSuccess() {

    }

    /**
     * status, response and throwable are passed straight through from the failed POST in
     * openInternet.
     */
    public void onOpenInternetFailed(int status, String response, Throwable throwable) {

    }

    public void onOpenInternetSuccess() {

    }

	public void onChangiRewardsPointRefresh(String redemption, String voucher) {

    }

    /**
     * The four-string and two-string forms are separate overloads, so overriding one does not
     * catch calls made with the other's argument count.
     */
    public void onWSError(String errorSite, String errorType, String errorMessage, String errorDetail) {

    }
    public void onWSError(String errorType, String errorMessage) {

    }
    
    public void onFeedBackSent(String responds) {

    }

	public void onRegisterIShopChangi(String message, int processId) {

    }
    
    public void onCheckLinkSite(String message, int processId) {

    }

	public void onClearSession(String message, int processId) {

    }

	public void onCRParkingIssuance(String message) {

    }

	public void onEfeedbackInfoSubmit(String message, int processId) {

    }

	public void onMapMetaDataReceived(String string) {

    }

	public void onGetMacAddressReceived(String s) {

    }

	public void onMobileCheckUID(String response, int processId) {

    }
    public void onReceiveCheckSite(String result) {

    }

    /**
     * onMapReceived and onMapMetaDataReceived are separate methods; overriding one leaves the
     * other as a no-op.
     */
    public void onMapReceived(String string) {

    }

	public void onTransitCounterReceived(String string) {

    }

	public void onMessagesReceived(String string) {

    }

	public void onGetAriLineReceived(String resultObject) {

    }

}
