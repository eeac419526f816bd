/*
 * Listener with an empty default for every callback, so a caller subclasses it and overrides only
 * the replies it needs; a callback left alone does nothing. It keeps only a weak reference to an
 * Android Context, so a pending request does not keep that Context alive. getContext returns null
 * once the Context has been collected. WSHelperWifiLogin.handleCallback checks for that null and
 * drops the reply, but its ping, redirect and open-internet handlers call these methods without
 * the check. Most callbacks take the raw response string; the Wi-Fi login ones mostly take a
 * JSONArray.
 */
package com.evveria.wshelper;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSListener {

    /**
     * Assigned only in the constructor. Being weak, it never keeps the Context reachable by
     * itself.
     */
    private WeakReference<Context> ctx;

    /**
     * Wraps the Context at once. A null argument gives a reference whose get() is null, which the
     * Wi-Fi handleCallback treats the same as a collected Context.
     */
    public WSListener(Context ctx) {
        this.ctx = new WeakReference<>(ctx);
    }

    /**
     * Returns null once the Context has been garbage-collected, so every caller must check before
     * using it.
     */
    public Context getContext() {
        return ctx.get();
    }

    //Webservice
    public void onSettingReceived(String response) {
    }

    public void onSettingNotificationReceived(String errorCode, String errorResponse) {
    }

    /**
     * The two onWSError overloads have separate empty bodies. Overriding one leaves the other a
     * no-op, so a subclass that wants every error must override both.
     */
    public void onWSError(String errorCode, String errorResponse) {
    }
    public void onWSError(String errorCode, String errorResponse, String postData, String webMethod) {
    }
    public void onLandingPageMsg(String response) {
    }

    public void onPromotionsReceived(String response) {
    }

    public void ongetCollectionDate(String response) {
    }

    public void onCollectionPointReceived(String response) {
    }

    public void onRegisteredNotiReceived(String response) {
    }

    public void onSouvenirReceived(String response) {
    }

    public void onDinePromotionReceived(String response) {
    }

    public void onVoteAttractionReceived(String response) {
    }

    public void onDiningListReceived(String response) {
    }

    /**
     * This and onDeleteThumbsUpReceived take a parsed JSONObject instead of the raw string.
     */
    public void onAddThumbsUpReceived(JSONObject response) {
    }

    public void onDeleteThumbsUpReceived(JSONObject response) {
    }

    public void onUserProfileReceived(String response) {
    }

    public void onChangiRewardLoginReceived(String response) {
    }

    public void onAccountRegisterReceived(String response) {
    }

    public void onAccountUpdateReceived(String response) {
    }

    public void onChangePasswordReceived(String response) {
    }

    public void onResetPasswordReceived(String response) {
    }

    public void onDeviceRegistered(String response) {
    }

    public void onDeviceUserDetailsReceived(String response) {
    }

    public void onShopCategoryReceived(String response) {
    }

    public void onShopListReceived(String response) {
    }

    public void onShopPromotionReceived(String response) {
    }

    public void onFoodCategoryReceived(String response) {
    }

    public void onFoodReceived(String response) {
    }

    public void onGetFlightListReceived(String response) {
    }

    public void onTrackinReceived(String response) {
    }

    /**
     * A Wi-Fi callback placed among the flight ones. handleCallback calls it with the parsed
     * JSONArray when the request URL contains provisionpremium.cag.
     */
    public void onProvisionPremiumReceived(JSONArray response) {
    }

    public void onGetAriLineReceived(String response) {
    }

    public void onFlightByAirlineReceived(String response) {
    }

    public void onFlightByCityReceived(String response) {
    }

    public void onGetCityListReceived(String response) {
    }

    public void onListAirLineNameReceived(String response) {
    }

    public void onListCityNameReceived(String response) {
    }

    public void onMyAddedFlightList(String response) {
    }

    public void onGetFlightNoReceived(String response) {
    }

    public void onListFligtNoReceived(String response) {
    }

    public void onFlightInfoReceived(String response) {
    }

    public void onFlightDetailReceived(String response) {
    }

    public void onItineraryReceived(String response) {
    }

    public void onSearchReceived(String response) {
    }

    public void onSuggestReceived(String response) {
    }

    public void onSuggestionReceived(String response) {
    }

    public void onAppVersions(String response) {
    }

    public void onGetMacAddressReceived(String mac) {
    }

    public void onMapReceived(String response) {
    }

    public void onPoint1Received(String response) {
    }

    public void onProReceived(String response) {
    }

    public void onDestinationImageReceived(String response) {
    }

    public void onTravelAdvisoryReceived(String response) {
    }

    public void onLoginReceived(String response, int status) {
    }

    public void onLoginEvveRiaID(String response, int status) {
    }

    public void evveRiaIDRegisterReceived(String response) {
    }

    public void onLogoutEvveRiaID(String response, int status) {
    }

    public void onLinkIShopChangiAcc(String response, int status) {
    }

    public void onRegisterIShopChangi(String response, int status) {
    }

    public void onLogoutReceived(String response) {
    }

    public void onClearSession(String response, int status) {
    }

    public void onGetPurchasedData(String response) {
    }

    public void onGetOrderInfo(String response) {
    }

    public void onCheckUserReceived(String response) {
    }

    public void onGetPayment(String response) {
    }

    public void onFeedBackSent(String response) {
    }

    public void onEfeedbackInfoSubmit(String response, int status) {
    }

    public void onIShopChangiDataRefresh(String data, String status) {
    }

    public void onGetSocialShare(String response) {
    }

    public void onSmartSearchReceived(String response, String status) {
    }

    public void onSearchAllFlight(String response, String status) {
    }

    public void onTransitCounterReceived(String response) {
    }

    /**
     * Called by openInternet on any success status. The controller's body is only logged there and
     * does not reach this method.
     */
    public void onOpenInternetSuccess() {
    }

    /**
     * Receives the status code, body and throwable straight from openInternet's failure handler.
     */
    public void onOpenInternetFailed(int statusCode, String response, Throwable throwable) {
    }

    public void onChangiRewardReceived(String response) {
    }

    public void onChangiRewardsDetailReceived(String response) {
    }

    public void onLoginIShopChangi(String response) {
    }

    /**
     * Reached through handleCallback for URLs containing ipmac.cag. pingIpMac calls the same
     * endpoint with its own handler, so its results arrive at onPingSuccess or onPingFailed
     * instead.
     */
    public void onIpToMacReceived(JSONArray responseArray) {
    }

    /**
     * Receives the currenttier.cag reply, and only after handleCallback has found the Context
     * still present.
     */
    public void onCurrentTierReceived(JSONArray responseArray) {
    }

    public void onPreviouslyPremiumReceived(JSONArray responseArray) {
    }

    /**
     * Receives the checkmobile.cag reply. The IP passed to checkMobile is not part of that
     * request.
     */
    public void onCheckMobileReceived(JSONArray responseArray) {
    }

    /**
     * Receives the generateotp.cag reply through handleCallback.
     */
    public void onGenerateOTPReceived(JSONArray responseArray) {
    }

    /**
     * Receives the verifyotp.cag reply through handleCallback.
     */
    public void onVerifyOTPReceived(JSONArray responseArray) {
    }

    /**
     * redirectCp calls either this or onRedirectFailed once per run. Success comes after the
     * Location target loads, or at once when the first reply had no Location header.
     */
    public void onRedirectSuccess() {
    }

    /**
     * Also signals a failure of the followed Location request, not only of the first one.
     */
    public void onRedirectFailed() {
    }

    /**
     * One signal for every ping failure, whether the body was text, a JSON array or a JSON object.
     * No status or error detail reaches it.
     */
    public void onPingFailed() {
    }

    /**
     * Receives the ping reply only when it parsed as a JSON array, and is called without a Context
     * check.
     */
    public void onPingSuccess(JSONArray responseArray) {
    }

    public void onSearchFlightDate(String response) {
    }

    //<editor-fold desc="Emporium webservice">

    public void onFeatureReceived(JSONObject response) {
    }

    public void onExperiencesNearMeReceived(String response) {
    }

    public void onNearbyExperienceListReceived(String response) {
    }

    //</editor-fold>

    //<editor-fold desc="Terminal & Routes">

    public void onMapMetaDataReceived(String response) {
    }

    public void onMessagesReceived(String response) {
    }

    public void onLogosReceived(String response) {
    }

    public void onRouteDestinationsReceived(String response) {
    }

    public void onRouteReceived(String response) {
    }

    public void onTerminalMapReceived(String response) {
    }

    public void onGetRouteOverviewPointsReceived(String response) {
    }

    //</editor-fold>

    public void onCRValidateMember(String response){}
    public void onCRPhoneValidate(String response){}
    public void onCREmailValidate(String response){}
    public void onCRAddressValidate(String response){}
    /**
     * Unlike its String-only neighbours, this takes two strings, a status code and a point value.
     */
    public void onChangiRewardsPointRefresh(String statusCode, String point){}
    public void onCheckCRPromoCode(String response){}
    public void onCREVoucherReceived(String response){}
    public void onCRParkingIssuance(String response){}
    public void onCheckEmailExist(String response){}
    /**
     * Takes an int status alongside the response, like onCheckLinkSite and the login callbacks.
     */
    public void onCRRegisteration(String response, int status){}
    public void onReceiveCheckSite(String response){}
    public void onCheckLinkSite(String response, int status){}
    public void onReceiveCRMemberDetails(String response){}
    public void onCRValidateCard(String response){}
    public void onCRRedemptionReceived(String response){}
    public void onCRTransactionReceived(String response){}
    public void onCRECard(String response){}
    public void onCRRedeemVoucher(String response){}
    public void onCRRedeemVoucherType(String response){}
    public void onCRMyInformation(String response){}
    public void onCRREdeemVoucherReceived(String response){}
    public void onGetCRTickerMsg(String response){}
    public void onGetMaintenanceMsg(String response){}
    public void onGetMaintenanceMsgForCR(String response){}
    public void onGetMaintenanceMsgFlight(String response){}
    public void onGetFlightMaintenanceMsg(String response){}
    public void onGetEligibilityInfo(String response){}
    /**
     * Empty until overridden, like every other callback here.
     */
    public void onAttractionListReceived(String response) {}
}
