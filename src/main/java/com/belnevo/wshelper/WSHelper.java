/*
 * Wraps the app's backend calls. The endpoint methods each build a URL from a server prefix and a
 * path constant, add an optional JSON body or RequestParams, and pass them to the nine-argument
 * sendRequest. sendRequest runs a NEW/RUNNING/COMPLETE state machine for each instance and may
 * answer from the static WSCache. Otherwise it picks a sync or async loopj client, signs the
 * request with a Hawk or WW Authorization header, and attaches CSRF and session cookies from the
 * shared cookie store. The reply goes through a JsonHttpResponseHandler, which records the Date
 * header, stores the result and calls handleCallback. handleCallback chooses the WSListener method
 * by substring-matching the request URL against the path constants, then removes the retained
 * fragment named after this helper's tag.
 */
package com.belnevo.wshelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.belnevo.R;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.AppProperties;
import com.belnevo.main.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.WWAsyncHttpClient;
import com.loopj.android.http.WWSyncHttpClient;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.jalg.hawkj.Algorithm;
import net.jalg.hawkj.HawkContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WSHelper {

	/**
	 * SERVER_PREFIX and SERVER_PREFIX_DEV both take their value from the same AppProperties
	 * getter. Most endpoint URLs are built as String.format("%s%s", prefix, path), so each path
	 * constant below is appended straight after a prefix and carries its own trailing slash where
	 * one is needed.
	 */
	public static final String                                  SERVER_PREFIX			                = AppProperties.getWSHelperServerPrefix();
	public static final String                                  SERVER_PREFIX_DEV		                = AppProperties.getWSHelperServerPrefix();
	public static final String                                  SERVER_PREFIX_SEARCH                    = AppProperties.getWSHelperServerPrefixSearch();
	/**
	 * Used as a String.format pattern filled with a locale (or "en") before a path is appended.
	 * sendRequest also parses it unformatted, only to read its host when choosing the Referer.
	 */
	private static final String                                 SERVER_PREFIX_LOGIN                     = AppProperties.getWSHelperServerPrefixLogin();
	private static final String                                 SERVER_PREFIX_MAINTENANCE               = AppProperties.getWSHelperMaintenanceMsgPrefix();
	/**
	 * Only getLogos and getDestination use this as their prefix. The other public JSON files are
	 * fetched under SERVER_PREFIX_MAINTENANCE.
	 */
	public static final String                                  SERVER_MAINTENANCE_MSG                  = AppProperties.getHostURL("http://cdn.example/");

	public static final String                                  FLIGHT_SERVER_PREFIX                    = AppProperties.getWSHelperFlightServerPrefix("https://app.example/api/");
	/**
	 * The device ID is appended directly after this prefix, with WS_MYFLIGHT_NEW after that.
	 * Because every resulting URL contains WS_DEVICE_REG, handleCallback sends my-flight replies
	 * through the device branch and separates them there by WS_MYFLIGHT_NEW.
	 */
	public static final String                                  WS_ADD_FLIGHT_URL                       = FLIGHT_SERVER_PREFIX + "device/belnevo-android-";

	/**
	 * These path constants also serve as dispatch keys: handleCallback tests ws_url.contains(...)
	 * against them, so changing one changes which callback its replies reach. WS_GET_FLIGHTLIST is
	 * a substring of both WS_GET_FLIGHTLIST_FUTURE and SEARCH_FLIGHT_DATE, and WS_FLITHT_DETAIL is
	 * a substring of WS_FLITHT_DETAIL_FUTURE.
	 */
	public static final String                                  WS_GET_FLIGHTLIST                       = "search-flight";
	public static final String                                  WS_GET_FLIGHTLIST_FUTURE                = "future-search-flight";
	public static final String                                  WS_FLITHT_DETAIL                        = "flight-detail/";
	public static final String                                  WS_FLITHT_DETAIL_FUTURE                 = "future-flight-detail/";
	public static final String                                  DYNAMIC_ITINERARY                       = "dynamic-itineraries/";
	public static final String                                  PERSONALISED_ITINERARY                  = "personalised-itineraries/";

	public static final String                                  WS_GET_PROMO 			    = "get_promo";
	public static final String                                  WS_GET_SETTING_NOTIFICATION = "settings/";
	public static final String                                  WS_GET_ELIGIBILITY_INFO = "check-transit-eligibility/";
	private static final String                                 WS_GET_PAYMENT 	 		    = "ishopchangi-order-short-info/";
	public static final String                                  WS_GET_FLIGHT_NO 	 	    = "flightno/";
	public static final String                                  WS_GET_CITY_NAME 		    = "city/";
	public static final String                                  WS_GET_AIRLINE_NAME	        = "airline/";

	public static final String                                  WS_ACCOUNT_CHECK_USER       = "check-user/";
	/**
	 * As a dispatch key, "device/" is broad. It also occurs in every URL built from
	 * WS_ADD_FLIGHT_URL, so any key that should win over it must be tested earlier in
	 * handleCallback.
	 */
	public static final String                                  WS_DEVICE_REG 	 	        = "device/";
	/**
	 * Has a leading slash because it follows the device ID, as in
	 * ".../belnevo-android-abc/my-flight-new/".
	 */
	public static final String                                  WS_MYFLIGHT_NEW	 	        = "/my-flight-new/";

	public static final String                                  WS_SUGGEST_URL 			    = "suggest-reskin/";
	public static final String                                  WS_SEARCH_URL 			    = "search/";
	/**
	 * Paths starting with "public/" name static JSON files. They are fetched under
	 * SERVER_PREFIX_MAINTENANCE or SERVER_MAINTENANCE_MSG with enableAuth false, so they carry no
	 * Hawk header and are neither cached nor shown with a dialog.
	 */
	public static final String                                  WS_GET_MAINTENANCE_MSG	    = "public/maintenance_msg/maintenance_msg.json";
	public static final String                                  WS_GET_APP_VERSIONS 	    = "public/app_versions/belnevo_app_versions.json";
	private static final String                                 WS_GET_FLIGHT_PROMPT_MSG	= "public/flight_prompt_control/flight_prompt_control.json";
	public static final String                                  WS_GET_MAINTENANCE_MSG_FLIGHT = "public/maintenance_msg/flight_msg.json";
	public static final String                                  WS_LOGOS 	 	        	= "public/logos/metadata.json";
	public static final String                                  WS_DESTINATION_IMAGE        = "public/destinations/metadata.json";
	public static final String                                  WS_GET_ADVISORY 	        = "advisory/";
	public static final String                                  WS_GET_MAP 				    = "map-metadata/";
	public static final String                                  WS_GET_POINT1 			    = "position/";
	public static final String                                  WS_GET_SHOPCATEGORY	        = "shop-category/";
	public static final String                                  WS_GET_FOOD_CATEGORY        = "dine-category/";
	public static final String                                  WS_GET_SHOP_LIST 		    = "shop/";
	public static final String                                  WS_GET_FOOD_LIST 		    = "dine/";
	public static final String                                  WS_GET_ROUTE_DESTINATIONS 	= "route-destination/";
	public static final String                                  WS_GET_SHOP_PROMO 		    = "shop-promo/";
	public static final String                                  WS_GET_DINE_PROMO 		    = "dine-promo/";

	/**
	 * Several of these CR_ constants, together with ISC_TRANSACTION_API, are also compared with
	 * the helper's tag in sendRequest. A matching tag adds the stored session ID cookie, and
	 * CR_MY_INFORMATION also copies the CSRF cookie.
	 */
	public static final String                                  CR_REGISTERION              = "changi-rewards-registration/";
	public static final String                                  CR_DETAIL                   = "changi-rewards-detail/";
	public static final String                                  CR_TRANSACTION 		        = "changi-rewards-transaction-reskin/";
	public static final String                                  CR_REDEMPTION 			    = "changi-rewards-redemption/";
	public static final String                                  CR_E_VOUCHER 			    = 	"changi-rewards-evoucher-reskin/";
	public static final String									CR_E_VOUCHER_HISTORY 	    = "changi-rewards-redeemed-voucher/";
	public static final String                                  CR_E_CARD	 	            = "changi-rewards-ecard/";
	public static final String                                  CR_E_CARD_WITH_TOKEN 	    = "changi-rewards-ecard/belnevo-android-";
	private static final String                                 FCSU_MSG				    = "public/fcsu_backup_plan_flag/fcsu_backup_plan_flag.json";
	public static final String                                  CR_MY_INFORMATION 	 	    = "changi-rewards-profile/";
	public static final String                                  CR_PROMO_CODE               = "changi-rewards-promo-code/";
	public static final String                                  VALIDATE_CARD               = "changi-rewards-validate-card/";
	public static final String                                  VALIDATE_MEMBER             = "changi-rewards-validate-member/";
	public static final String                                  CR_VOUCHER_ISSUANCE         = "changi-rewards-voucher-issuance/";
	public static final String                                  CR_PARKING_ISSUANCE         = "changi-rewards-carpark-issuance/";
	public static final String                                  CR_REDEEM_VOUCHER_TYPE      = "changi-rewards-get-voucher-type/";
	public static final String                                  CR_PHONE_VALIDATE           = "changi-rewards-validate-phone/";
	public static final String                                  CR_EMAIL_VALIDATE           = "changi-rewards-validate-email/";
	public static final String                                  WS_GET_CR_MAINTENANCE_MSG   = "public/maintenance_msg_mychangi/maintenance_msg_mychangi.json";
	public static final String                                  CR_TICKER_MSG               = "cr-msg/";

	public static final String                                  ISC_TRANSACTION_API         = "ishopchangi-transaction-reskin-api/";
	/**
	 * CHECK_EMAIL_EXIST, CHECK_SITE and EVVERIA_ID_REGISTER are also compared exactly with the
	 * helper's tag in sendRequest. A helper created with one of them as its tag gets the WW
	 * client-credential Authorization header.
	 */
	public static final String                                  CHECK_EMAIL_EXIST           = "check_email/";
	public static final String                                  CHECK_SITE                  = "check_site/";

	public static final String 								    EVVERIA_ID_REGISTER 	 	= "user/";
	private static final String 								EVVERIA_ID_LOGIN 	 		= "login_device/";
	private static final String 								EVVERIA_ID_LOGOUT_DEV 	= "logout_device/";
	private static final String 								CHANGI_SESSION_CLEAR 		= "clear-session/";

	private static final String 								ISC_REGISTER				= "ishopchangi-registration/";

	private static final String 								WS_GET_ORDER_INFO 	 	    = "ishopchangi-transaction-detail";
	private static final String 								WS_GET_COLLECTION_DATE 	 	= "ishopchangi-get-flight-info";
	private static final String 								WS_GET_COLLECTION_POINTS 	= "collection-centre/";
	private static final String 								WS_GET_SOCIAL_SHARE 		= "social-share/";
	private static final String 								WS_FEEDBACK 	 			= "feedback/";

	public static final String                                  CRT_VALIDATE_MEMBER         = "crt-validate-member/";
	public static final String                                  CRT_REGISTERION             = "crt-registration/";
	public static final String                                  CHECK_IP_GEOLOCATION        = "geolocation/";

	public static final String                                  CRT_GET_OTP                 = "crt-get-otp/";
	public static final String                                  CRT_VALIDATE_OTP            = "crt-validate-otp/";
	public static final String                                  CRT_VALIDATE_PROMO          = "crt-validate-promo/";

	public static final String                                  CRT_GET_ORDER_ID            = "crt-get-order-id/";
	public static final String                                  CRT_CHECK_ORDER_ID          = "crt-check-order-id/";

	public static final String                                  WS_URL_LIST                 = "url-list/";

	public static final String                                  DYNAMIC_MENU                = "public/dynamic_menu/dynamic_menu.json";
	public static final String                                  LANDING_BACKGROUND_STATUS   = "public/landing_image/landing_image.json";
	/**
	 * Unlike the path constants, this holds a full URL. getChatbotMenu requests it unchanged, and
	 * handleCallback matches the whole URL against it.
	 */
	public static final String                                  CHATBOT_MENU                = AppProperties.getHostURL("https://chatbot.example/persistentMenu");
	public static final String                                  WS_GET_CHATBOT_TAB_STATUS   = "public/chatbot_icon_flag/chatbot_icon_flag.json";

	/**
	 * CARPARK_AVAILABILITY is not a substring of CARPARK_AVAILABILITY_TERMINAL, so the two
	 * dispatch branches cannot capture each other's replies, whatever their order.
	 */
	public static final String                                  CARPARK_AVAILABILITY        = "carpark/availability/all-terminals/";
	public static final String                                  CARPARK_AVAILABILITY_TERMINAL        = "carpark/availability/terminal/";
	public static final String                                  CARPARK_CALCULATOR_GET_ALL  = "carpark/calculator/all-carparks/";
	public static final String                                  CARPARK_CALCULATOR_FARE_DETAIL  = "carpark/calculator/fares-details/";
    public static final String                                  WS_EFEEDBACK                = "efeedback/";

    public static final String                                  LINK_CS_MEMBER              = "link-changi-rewards-capitastar/";

	public static final String                                  CHECKED_LINK_SITE           = "check_link_site/";
	/**
	 * Serves both the GET in getDeviceUserDetails and the PATCH in accountUpdate. Both replies
	 * reach onDeviceUserDetailsReceived, which handleCallback tests before the login and device
	 * branches.
	 */
	public static final String                                  DEVICE_USER_DETAILS         = "device_user_details/";
	public static final String								 	MOBILE_CHECK_UID			    = "mobile_check_uid/";
	public static final String								 	WS_GET_ISC2_MESSAGE_STATUS			    = "public/maintenance_msg_mychangi/isc2_prompt.json";
    public static final String                                  SEARCH_ALL_FLIGHT           = "search-all-flight/";

    public static final String                                  SEARCH_FLIGHT_DATE          = "search-flight-date/";

    public static final String                                  FIND_MY_CAR          = "find-my-car";

    public static final String                                  FIND_MY_CAR_PATH          = "find-my-car-path";

	/**
	 * The flag is read at many points inside sendRequest: when the client is created, when signing
	 * a GET query, for every header and for the send call. It must therefore be set before an
	 * endpoint method is called, not while a request is being prepared.
	 */
	public void setForceSyncMode(boolean forceSyncMode) {
		this.forceSyncMode = forceSyncMode;
	}

	/**
	 * Static and shared by every helper. Each client from createRequest is given this store,
	 * handleCallback reads the session cookie from it, and a logout can clear it. loopj's
	 * PersistentCookieStore keeps its cookies in the app's shared preferences, so they outlive
	 * helper instances.
	 */
	public static PersistentCookieStore cookieStore = new PersistentCookieStore(Application.getInstance());
	/**
	 * Stores cookies per instance, keyed only by host. A second save for the same host replaces
	 * the earlier list instead of merging with it.
	 */
	public void saveFromResponse(URL url, List<Cookie> cookies){
		cookieStoreMap.put(url.getHost(), cookies);
	}
	/**
	 * Returns a new empty list for an unknown host, so callers never receive null. For a known
	 * host the stored list object itself is returned, so changes made to it change the map entry.
	 */
	public List<Cookie> loadForRequest(URL url){
		List<Cookie> cookies = cookieStoreMap.get(url.getHost());
		return cookies != null ? cookies : new ArrayList<Cookie>();
	}

	/**
	 * Identifies this helper. It names the retained fragment ("WSFragment_" + tag), is handed back
	 * to several callbacks, and selects extra behaviour in sendRequest and handleCallback through
	 * exact matches or the "Refresh#" and "SmartSearch#" prefixes.
	 */
	private String                                              tag                                     = null;
	private String                                              methodName                              = null;
	/**
	 * url, methodName and callback are overwritten at the start of every sendRequest call. The
	 * response handler reads them through WSHelper.this at reply time, so a reply is dispatched
	 * with whatever was stored last, and with a null listener after suspendActivity.
	 */
	private String                                              url                                     = null;
	private WSListener                                          callback                                = null;
	/**
	 * The progress dialog currently shown for this helper, or null. showDialog sets it and
	 * dismissDialog clears it.
	 */
	private ProgressDialog                                      dialog                                  = null;
	/**
	 * The last JSON object reply, kept so that resumeActivity or a repeated sendRequest on a
	 * COMPLETE helper can dispatch it again without a network call. It is reset to null on
	 * failure.
	 */
	private JSONObject                                          result                                  = null;
	private WSHelperState                                       state                                   = WSHelperState.NEW;
	/**
	 * Static, so cached replies are shared by all helpers. Entries are keyed by the URL passed to
	 * sendRequest, which does not include RequestParams, so GETs that differ only in their params
	 * share one key.
	 */
	private static final WSCache                                cache                                   = new WSCache();
	/**
	 * Raw value of the Date header, captured in onSuccess. It stays an empty string until a reply
	 * sets it. handleCallback converts it when a my-flight list arrives.
	 */
	private String                                              date                                    = "";
	private boolean                                             forceSyncMode;
	/**
	 * Per-instance host-to-cookies map used by saveFromResponse and loadForRequest. It is separate
	 * from the static cookieStore that the HTTP clients use.
	 */
	private final HashMap<String, List<Cookie>>                 cookieStoreMap                          = new HashMap<>();

	/**
	 * A new helper starts in state NEW with the asynchronous client selected, and can make one
	 * network request before it becomes COMPLETE.
	 */
	public WSHelper(String tag) {
		this.tag = tag;
		this.forceSyncMode = false;
	}

	public String getTag(){
		return tag;
	}
	//---------------------------------------------------------------------------------------------------
	// Device Registration and Notification Settings
	//---------------------------------------------------------------------------------------------------

	public void deviceRegistration(WSListener ws, String app, String token,String username, String locale) {

		// Before the HTTP call, a non-empty username registers that user ID with EvdeNorManager
		// and stores LOG_IN_FLAG true. An empty username unregisters and stores false. A
		// ValidationException is only printed, so the registration request still goes out. A null
		// username throws NullPointerException from equals before any request is made.
		try{
			Timber.d("Robin","PUSH IO : CREATE");
			EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(ws.getContext());
			if (!username.equals("")){
				Timber.d("RobinPush", "PUSH IO REGISTER : " + username);
				evdeNorManager.registerUserId(username);
				evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
			}else{
				Timber.d("RobinPush", "PUSH IO UNREGISTER : " + username);
				evdeNorManager.unregisterUserId();
				evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
			}
		}catch (ValidationException e){
			e.printStackTrace();
		}

		// The body carries app, token, username and locale. With org.json, putting a null value
		// removes the key instead of writing JSON null.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("app", app);
			jObj.put("token", token);
			jObj.put("username", username);
			jObj.put("locale", locale);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.d("Robin" + " call DeviceRegister api ...jsonObj >> " , "call DeviceRegister api ...jsonObj >> " + jObj.toString() );

		// Signed POST without a dialog or cache. The reply reaches onDeviceRegistered because the
		// URL contains WS_DEVICE_REG but not WS_MYFLIGHT_NEW.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_DEVICE_REG),
				"POST", "application/json", null, jObj.toString(), ws, false, false, true);

	}

	public void getSettingNotification(WSListener ws, String app, String token, String locale) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("app", app);
			jObj.put("token", token);
			jObj.put("locale", locale);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		// Reading and writing the settings both POST to WS_GET_SETTING_NOTIFICATION, so their
		// replies reach the same callback. handleCallback passes the helper's tag to
		// onSettingNotificationReceived, and that tag is what differs between the two calls there.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_SETTING_NOTIFICATION),
				"POST", "application/json", null, jObj.toString(), ws, false, false, true);

	}

	public void setSettingNotification(WSListener ws, String app, String token, String locale, boolean wants_confirmed, boolean wants_landed, boolean wants_baggagestatus,
                                       boolean wants_boarding,boolean wants_gateclosing,boolean consent,String flag) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("app", app);
			jObj.put("token", token);
			jObj.put("locale", locale);
			jObj.put("wants_confirmed", wants_confirmed);
			jObj.put("wants_landed", wants_landed);
			jObj.put("wants_boarding", wants_boarding);
			jObj.put("wants_gateclosing", wants_gateclosing);
			jObj.put("wants_baggagestatus", wants_baggagestatus);
			jObj.put("consent", consent);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.e("Kim : setSettingNotification", "set Object > "+ jObj);
		// flag only decides whether a progress dialog is shown. "LOCAL" in any letter case shows
		// one, and any other value sends the same request silently. A null flag throws
		// NullPointerException before the request.
		if (flag.equalsIgnoreCase("LOCAL")) {
			sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_SETTING_NOTIFICATION),
					"POST", "application/json", null, jObj.toString(), ws, true, false, true);
		}else{
			sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_SETTING_NOTIFICATION),
					"POST", "application/json", null, jObj.toString(), ws, false, false, true);
		}

	}

	public void getEligibilityInfo(WSListener ws, String arr_flightno, String arr_scheduled_date, String dep_flightno, String dep_scheduled_date) {

		// All four values go into the query unencoded, so callers must pass URL-safe flight
		// numbers and dates. useCache is true, so an identical URL is answered from WSCache with
		// status 0 and no network call.
		sendRequest(String.format("%s%s?arr_flightno=%s&arr_scheduled_date=%s&dep_flightno=%s&dep_scheduled_date=%s",
				SERVER_PREFIX, WS_GET_ELIGIBILITY_INFO, arr_flightno, arr_scheduled_date, dep_flightno, dep_scheduled_date), "GET", null,null,null, ws, true, true, true);

	}

	//---------------------------------------------------------------------------------------------------
	// Feedback
	//---------------------------------------------------------------------------------------------------
	public void sendFeedback(JSONObject jObj, WSListener ws) {

		// jObj must not be null, since its toString() becomes the body. Signed POST with a dialog
		// and no cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_FEEDBACK),
				"POST", "application/json", null, jObj.toString(), ws, true, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// My Flight
	//---------------------------------------------------------------------------------------------------

	public void addFlight(WSListener ws, String deviceID, String flightNo, String scheduledDate, String strFlow, boolean showProgress) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("flightno", flightNo);
			obj.put("scheduled_date", scheduledDate);
			obj.put("flow", strFlow);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.d("Robin", "addFlight "+obj.toString());
		// With deviceID "d1", the URL is WS_ADD_FLIGHT_URL + "d1" + WS_MYFLIGHT_NEW; the last "%s"
		// receives "" and adds nothing. The reply reaches onMyAddedFlightList, and handleCallback
		// first stores today's date and the server time derived from the reply's Date header.
		sendRequest(String.format("%s%s%s%s", WS_ADD_FLIGHT_URL, deviceID, WS_MYFLIGHT_NEW, ""),
				"POST", "application/json", null, obj.toString(), ws, showProgress, false, true);

	}

	public void removeFlight(WSListener ws, String deviceID, String flightNo, String scheduledDate, String flow) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("flightno", flightNo);
			obj.put("scheduled_date", scheduledDate);
			obj.put("flow", flow);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		// Same URL and JSON body as addFlight, sent as DELETE. sendRequest passes the string
		// entity to the client's delete call. The reply also lands in onMyAddedFlightList, since
		// the URL contains WS_MYFLIGHT_NEW.
		sendRequest(String.format("%s%s%s%s", WS_ADD_FLIGHT_URL, deviceID, WS_MYFLIGHT_NEW, ""),
				"DELETE", "application/json", null, obj.toString(), ws, false, false, true);
	}
	public void getURLList(WSListener ws, boolean showProgress) {

		// Signed GET without cache; the reply reaches onGetURLList.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_URL_LIST),
				"GET", null,null,null, ws, showProgress, false, true);

	}

	public void getMyAddedFlights(WSListener ws, String deviceID) {

		// Same request as the overload below with isProgressShown false.
		sendRequest(String.format("%s%s%s%s", WS_ADD_FLIGHT_URL, deviceID, WS_MYFLIGHT_NEW, ""),
				"GET", null, null, null, ws, false, false, true);

	}

	public void getMyAddedFlights(WSListener ws, String deviceID, boolean isProgressShown) {

		sendRequest(String.format("%s%s%s%s", WS_ADD_FLIGHT_URL, deviceID, WS_MYFLIGHT_NEW, ""),
				"GET", null, null, null, ws, isProgressShown, false, true);

	}

	//---------------------------------------------------------------------------------------------------
	// iShopChangi
	//---------------------------------------------------------------------------------------------------

	public void getPayment(WSListener ws, String rawID, String locale) {

		// rawID and locale go into the URL unencoded. For example, rawID "42" and locale "en" give
		// SERVER_PREFIX_DEV + WS_GET_PAYMENT + "42/?language=en".
		sendRequest(String.format("%s%s%s/?language=%s", SERVER_PREFIX_DEV, WS_GET_PAYMENT, rawID,locale),
				"GET", null,null,null, ws, false, false, true);
	}

	public void getSocialShare(WSListener ws) {

		// Signed GET without a dialog or cache; the reply reaches onGetSocialShare.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SOCIAL_SHARE),
				"GET",null,null,null, ws, false, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// iShopChangi Transaction
	//---------------------------------------------------------------------------------------------------

	public void getISCTransaction(WSListener ws, boolean isShowProgress, String email, int page_no) {
		// The email argument is sent under the query name "language", alongside page_number.
		// Because this is a GET with params, sendRequest signs the URL with the encoded query
		// appended and sends an empty text/plain body.
		RequestParams params = new RequestParams();
		params.put("language",email);
		params.put("page_number",page_no);
		// A tag of ISC_TRANSACTION_API or "Refresh#" + ISC_TRANSACTION_API also attaches the
		// stored session ID cookie. A tag starting with "Refresh#" sends the reply to the refresh
		// callback along with the tag, instead of onGetPurchasedData.
		sendRequest(String.format("%s%s", SERVER_PREFIX, ISC_TRANSACTION_API),
				"GET", null, params, null, ws, isShowProgress, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// iShopChangi Maintenance Message
	//---------------------------------------------------------------------------------------------------

	public void getISC2StatusMessage(WSListener ws){
		Timber.d("Robin : getISC 2 message >> " + String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_ISC2_MESSAGE_STATUS));
		// The five-argument overload with enableAuth false fetches this public JSON file as a
		// plain GET, with no Hawk header, dialog or cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_ISC2_MESSAGE_STATUS), ws, false, false, false);
	}

	//---------------------------------------------------------------------------------------------------
	// Search
	//---------------------------------------------------------------------------------------------------
	public void getSearchResultFromSearchString(WSListener ws, String searchString, String searchType) {
		// Uri.encode percent-encodes the keyword, so "T1 food" becomes "T1%20food", while
		// searchType is inserted raw. The prefix is read from AppProperties at call time rather
		// than taken from SERVER_PREFIX_SEARCH.
		String encoded_searchstring = Uri.encode(searchString);

		// Cached, so repeating the same keyword and type returns the stored object with status 0.
		// A tag starting with "SmartSearch#" sends the reply to onSmartSearchReceived.
		sendRequest(String.format("%s%s?keyword=%s&doc_type=%s", AppProperties.getWSHelperServerPrefixSearch(), WS_SEARCH_URL, encoded_searchstring, searchType),
				ws, false, true, true);
	}

	//---------------------------------------------------------------------------------------------------
	// FlightList
	//---------------------------------------------------------------------------------------------------
	public void getListByFlightNo(WSListener ws) {
		// The three lookup lists are cached GETs. Each reaches its own callback through its
		// distinct path key, so only the first call per URL hits the network until the cache is
		// cleared.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_FLIGHT_NO),
				"GET", null,null,null, ws, true, true, true);
	}

	public void getListByCityName(WSListener ws, boolean showProgress) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_CITY_NAME),
				"GET", null,null,null, ws, showProgress, true, true);
	}

	public void getListByAirlineName(WSListener ws, boolean showProgress) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_AIRLINE_NAME),
				"GET", null, null, null, ws, showProgress, true, true);
	}

	//---------------------------------------------------------------------------------------------------
	// iShopChangi Order Info
	//---------------------------------------------------------------------------------------------------

	public void getOrderInfo(WSListener ws, String rawID, String locale) {

		// WS_GET_ORDER_INFO has no trailing slash, so the pattern inserts "/" itself. For example,
		// rawID "7" and locale "en" give SERVER_PREFIX + WS_GET_ORDER_INFO + "/7/?language=en".
		// Cached, with a dialog.
		sendRequest(String.format("%s%s/%s/?language=%s", SERVER_PREFIX, WS_GET_ORDER_INFO, rawID, locale),
				"GET", null,null,null, ws, true, true, true);
	}

	//---------------------------------------------------------------------------------------------------
	// Suggestion
	//---------------------------------------------------------------------------------------------------

	public void getSuggestionFromSearchString(WSListener ws, String searchString, String deviceType) {

		// Blank or whitespace-only input returns without a request, so the listener receives no
		// callback at all. A null searchString throws NullPointerException.
		if (searchString.trim().length() == 0)
			return;

		RequestParams params = new RequestParams();
		params.put("keyword", searchString);
		params.put("type", deviceType);
		// The URL ends in "?" and the keyword and type travel in RequestParams. For a GET with
		// params, sendRequest signs the URL combined with the encoded query by the client's
		// getUrlWithQueryString.
		sendRequest(String.format("%s%s?", SERVER_PREFIX_SEARCH, WS_SUGGEST_URL),
				"GET", "application/json", params, null, ws, false, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// Get FlightList
	//---------------------------------------------------------------------------------------------------

	public void getFlightList(WSListener ws, String type, String admincode,
                              String airline, String city, String searchType, String ref_time, boolean showProgress) {

        RequestParams params = new RequestParams();
        params.put("ref_time", ref_time);
		Timber.d("Robin", "getFlightList ref_time = "+ref_time);

		FlightHelper flightHelper = new FlightHelper(ws.getContext(), ref_time);
		String web_services = "";
		// The endpoint depends on the reference time. The values FlightHelper reports for
		// yesterday, today and tomorrow, or an empty string, use WS_GET_FLIGHTLIST, and any other
		// value uses WS_GET_FLIGHTLIST_FUTURE. A null ref_time throws NullPointerException at the
		// first equals.
		if (ref_time.equals(flightHelper.getTodayRefTime()) || ref_time.equals(flightHelper.getTomorrowRefTime()) || ref_time.equals(flightHelper.getYesterdayRefTime()) || ref_time.equals(""))
		{
			web_services = WS_GET_FLIGHTLIST;
		}
		else
		{
			web_services = WS_GET_FLIGHTLIST_FUTURE;
		}

		// Arguments map to query names unlike their own: city goes to direction, searchType to
		// exact, airline to search_term and type to flow, all unencoded. ref_time travels in
		// RequestParams, so it is encoded and included in the signed URL.
		String command = String.format("%s%s/?direction=%s&exact=%s&search_term=%s&flow=%s", FLIGHT_SERVER_PREFIX, web_services, city, searchType, airline, type);

		sendRequest(command,
				"GET", null, params, null, ws, showProgress, false, true);
	}

	public void getFlightList1(WSListener ws, String url, boolean showProgress) {

		RequestParams params = new RequestParams();

		Timber.d("Robin Lee Load more load more url = "+url);
        // Splits a paging URL at "&ref_time=". The part before it is requested, and the part after
        // becomes the ref_time parameter with "%3A" turned back into ":" and "%2B" into "+", so
        // RequestParams encodes it only once. For example, "...&ref_time=x%3Ay%2Bz" yields
        // ref_time "x:y+z".
        String[] t = url.split("&ref_time=");

		// Without the marker, ref_time is sent empty and t[0] is the whole URL. Only t[1] is read,
		// so anything after a second marker would not be sent.
		if (t.length > 1)
		{
			String ref_time = t[1];
			ref_time = ref_time.replace("%3A",":");
			ref_time = ref_time.replace("%2B","+");
			params.put("ref_time", ref_time);
			Timber.d("Robin Load more ref_time = "+ref_time);
			Timber.d("Robin Load more url = "+url);
		}else
		{
			params.put("ref_time", "");
			Timber.d("Robin Load more ref_time = ");
		}
		url = t[0];
		sendRequest(url, "GET", null, params, null, ws, showProgress, false, true);

	}

	public void getFlightDetail(WSListener ws, String type, String flightNo, String arrival_local_date,
			String scheduleStartTime, String scheduleEndTime, boolean showProgress) {

		FlightHelper flightHelper = new FlightHelper(ws.getContext(), arrival_local_date);
		String command = "";

		Timber.d("Robin", "getFlightDetail ref_time = "+arrival_local_date);

		// For dates FlightHelper reports as yesterday, today or tomorrow, the path is
		// WS_FLITHT_DETAIL/type/flightNo/date/. Any other date uses WS_FLITHT_DETAIL_FUTURE and
		// adds the schedule start and end times as two more segments. Nothing is encoded, so every
		// value must be path-safe.
		if (arrival_local_date.equals(flightHelper.getToday()) || arrival_local_date.equals(flightHelper.getTomorrow()) || arrival_local_date.equals(flightHelper.getYesterday()))
		{
			command = String.format("%s%s%s/%s/%s/", FLIGHT_SERVER_PREFIX, WS_FLITHT_DETAIL, type, flightNo,arrival_local_date);
		}
		else
		{
			command = String.format("%s%s%s/%s/%s/%s/%s/", FLIGHT_SERVER_PREFIX, WS_FLITHT_DETAIL_FUTURE, type, flightNo, arrival_local_date, scheduleStartTime, scheduleEndTime);
		}

		sendRequest(command,
				"GET", null, null , null, ws, showProgress, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// Collection Point
	//---------------------------------------------------------------------------------------------------

	public void getCollectionPoint(WSListener ws) {
		// Cached GET with a dialog; the reply reaches onCollectionPointReceived.
		sendRequest(
				String.format("%s%s", SERVER_PREFIX_DEV,WS_GET_COLLECTION_POINTS), "GET",
				null,null,null, ws, true, true, true);
	}

	//---------------------------------------------------------------------------------------------------
	// Collection Date
	//---------------------------------------------------------------------------------------------------

	public void getCollectionDate(WSListener ws, String rawID, String memberAutoID) {

		// rawID and memberAutoID are placed unencoded into the path and query.
		// WS_GET_COLLECTION_DATE has no trailing slash, so the pattern adds the "/".
		sendRequest(String.format("%s%s/%s/?memberAutoID=%s", SERVER_PREFIX, WS_GET_COLLECTION_DATE, rawID, memberAutoID),
				"GET", null,null,null, ws, true, true, true);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID Login
	//---------------------------------------------------------------------------------------------------
	public void LoginEvveRiaID(WSListener ws, String username, String password, String locale) {

		// Removes all whitespace from the username before it is sent as email, so " a b " becomes
		// "ab".
		username = username.replaceAll("\\s+","");
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("email", username);
			jObj.put("password", password);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		// The locale fills the login prefix pattern. When the reply arrives, handleCallback looks
		// for a "sessionid" cookie for this host and saves it in Prefs before calling
		// onLoginEvveRiaID with the status code.
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		Timber.e("Robin", "Login api : " + String.format("%s%s", url, EVVERIA_ID_LOGIN));
		Timber.e("Robin", "Login email : " + username);
		sendRequest(String.format("%s%s", url, EVVERIA_ID_LOGIN),
				"POST", "application/json", null, jObj.toString(), ws, true, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID Registration
	//---------------------------------------------------------------------------------------------------
	public void evveRiaIDRegister(WSListener ws, RequestParams params, String locale) {

		Timber.e("EvveRiaID", "JSON OBJECT : " + params.toString());
		// site=belnevo_app is fixed in the query, so the path-and-query string that the WW header
		// encodes includes it.
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		// Sent as form params without a Hawk header. With tag EVVERIA_ID_REGISTER, the WW header
		// is added instead.
		sendRequest(String.format("%s%s?site=%s", url, EVVERIA_ID_REGISTER, "belnevo_app"),
				"POST", "application/json", params, null, ws, true, false, false);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID Check Email
	//---------------------------------------------------------------------------------------------------
	public void CheckEmailExist(WSListener ws, boolean showProgress, String email, String locale) {

		// The email is encoded with Helpers.encodedURL before it goes into the query. Hawk signing
		// is off. A helper tagged CHECK_EMAIL_EXIST instead gets the WW header, built from exactly
		// this path and query.
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		sendRequest(String.format("%s%s?email=%s&site=%s", url, CHECK_EMAIL_EXIST, Helpers.encodedURL(email), "belnevo_app"),
				"GET", null,null,null, ws, showProgress, false, false);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID Device User Details
	//---------------------------------------------------------------------------------------------------
	public void getDeviceUserDetails(WSListener ws, boolean showProgress, String locale) {

		// Unsigned GET to the login host. Because the host matches, the Referer is the login
		// prefix formatted with "en".
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		sendRequest(String.format("%s%s", url, DEVICE_USER_DETAILS),
				"GET", null,null,null, ws, showProgress, false, false);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID Clear Session and Logout
	//---------------------------------------------------------------------------------------------------
	public void ClearSession(WSListener ws, boolean showProgress) {

		// POST with no body. sendRequest builds an empty text/plain entity, and
		// getAuthorizationHeader signs that empty body with its fixed payload value instead of a
		// hash.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CHANGI_SESSION_CLEAR),
				"POST", null, null, null, ws, showProgress, false, true);

	}

	public void LogoutEvveRiaID(WSListener ws, boolean showProgress, String locale) {

		// Empty-bodied POST like ClearSession, but to the locale-specific login host. The Referer
		// is therefore the "en" login prefix, not SERVER_PREFIX.
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		sendRequest(String.format("%s%s", url, EVVERIA_ID_LOGOUT_DEV),
				"POST", null, null, null, ws, showProgress, false, true);

	}

	//---------------------------------------------------------------------------------------------------
	// Changi Rewards
	//---------------------------------------------------------------------------------------------------

	public void getChangiRewardsDetail(WSListener ws, boolean showProgress, int page, int pageCount) {

		Timber.d("EvveRiaID", "CR detail Link >>" +  String.format("%s%s", SERVER_PREFIX, CR_DETAIL));
		// page and pageCount are sent as page_number and page_count. A tag of CR_DETAIL or
		// "Refresh#" + CR_DETAIL attaches the session cookie, and a "Refresh#" tag sends the reply
		// to onChangiRewardsPointRefresh together with that tag.
		RequestParams params = new RequestParams();
		params.put("page_number" , page);
		params.put("page_count" , pageCount);
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_DETAIL),
				"GET", "application/json", params, null, ws, showProgress, false, true);
	}

	public void callCheckLinkedSite(WSListener ws,String LinkID,String authentication_type, String locale) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("link_id", LinkID);
			jObj.put("authentication_type",authentication_type);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		String url = String.format(SERVER_PREFIX_LOGIN, locale);

		Timber.d("EvveRiaID", "Check Link >>" +  String.format("%s%s", url, CHECKED_LINK_SITE));
		Timber.d("EvveRiaID", "Check Link >>" +  jObj.toString());


		// Always shows a dialog. CHECKED_LINK_SITE is the first key tested in handleCallback, so
		// the reply reaches onCheckLinkSite with its status code.
		sendRequest(String.format("%s%s", url, CHECKED_LINK_SITE),
				"POST", "application/json", null, jObj.toString(), ws, true, false, true);
	}

	public void getChangiRewardsTransaction(WSListener ws, boolean showProgress, String year, int page, int pageCount) {

		// A GET with params, so year, page_number and page_count become an encoded query that is
		// part of the Hawk-signed URL.
		RequestParams params = new RequestParams();
		params.put("year" , year);
		params.put("page_number" , page);
		params.put("page_count" , pageCount);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_TRANSACTION),
				"GET", "application/json", params, null, ws, showProgress, false, true);
	}

	public void getChangiRewardsRedemption(WSListener ws, boolean showProgress, String year,int page, int pageCount) {
		RequestParams params = new RequestParams();
		params.put("year" , year);
		params.put("page_number" , page);
		params.put("page_count" , pageCount);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_REDEMPTION),
				"GET", "application/json", params, null, ws, showProgress, false, true);
	}

	public void getChangiRewardsEVoucher(WSListener ws, boolean showProgress, String year,int page, int pageCount) {
		RequestParams params = new RequestParams();
		// Only page_number is put into the request parameters.
		params.put("page_number" , page);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_VOUCHER),
				"GET", "application/json", params, null, ws, showProgress, false, true);
	}

	public void getChangiRewardsRedeemVoucher(WSListener ws, boolean showProgress, String year, int page, int pageCount, String IU) {

		// A POST with RequestParams: the body is the params entity, and that entity's content type
		// replaces the "application/json" passed here, both in the header and in the signature.
		RequestParams params = new RequestParams();
		params.put("year" , year);
		params.put("page_number" , page);
		params.put("IU" , IU);
		Timber.d("Robin", "get voucher redeemed params = " + params.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_VOUCHER_HISTORY),
				"POST", "application/json", params, null, ws, showProgress, false, true);
	}

	public void getCRMyInformation(WSListener ws, boolean showProgress, JSONObject jObj) {
		// A non-null jObj makes this a POST that sends the profile. A null one fetches it with
		// GET. With tag CR_MY_INFORMATION, sendRequest also copies the login host's csrftoken
		// cookie to the request host and attaches the session cookie.
		if (jObj != null){
			Timber.d("Robin : Update CR MyInfo jObj>> " + jObj.toString());
			sendRequest(String.format("%s%s", SERVER_PREFIX, CR_MY_INFORMATION),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
		}else{
			Timber.d("Robin : Update CR MyInfo jObj>> GET");
			sendRequest(String.format("%s%s", SERVER_PREFIX, CR_MY_INFORMATION),
					"GET", null, null, null, ws, showProgress, false, true);
		}

	}

	public void linkCapitaStartMember(WSListener ws, String member_id, String cs_number, boolean showProgress) {

		// Sent as POST form parameters. The entity's own content type is used in place of
		// "application/json", and the reply reaches the LINK_CS_MEMBER callback.
		RequestParams params = new RequestParams();
		params.put("member_id" , member_id);
		params.put("cs_number" , cs_number);
		Timber.d("Robin", "Link CS Member >> " + params.toString());

		sendRequest(String.format("%s%s", SERVER_PREFIX, LINK_CS_MEMBER),
				"POST", "application/json", params, null, ws, showProgress, false, true);


	}

	public void getCRRegisteration(WSListener ws, boolean showProgress, JSONObject jObj) {
		// For a null jObj nothing is sent and the listener gets no callback.
		if (jObj != null){
			Timber.d("Robin >>> call cr registeration api with session id cookie");
			Timber.d("Register url >> " + String.format("%s%s", SERVER_PREFIX, CR_REGISTERION));
			Timber.d("CR register >> " + jObj.toString());

			sendRequest(String.format("%s%s",  SERVER_PREFIX, CR_REGISTERION),
					"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
		}
	}

	public void getCRValidateMember(WSListener ws, boolean showProgress, String identity_type, String identity_no) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("identity_type", identity_type);
			jObj.put("identity_no", identity_no);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		// Signed JSON POST; the reply reaches onCRValidateMember.
		sendRequest(String.format("%s%s", SERVER_PREFIX, VALIDATE_MEMBER),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
	}

	public void getCRValidateCard(WSListener ws, boolean showProgress, String cardNo, String pin) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("card_no", cardNo);
			jObj.put("pin", pin);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		// Card number and PIN travel in the JSON body of a signed POST; the reply reaches
		// onCRValidateCard.
		sendRequest(String.format("%s%s", SERVER_PREFIX, VALIDATE_CARD),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
	}

	public void getCRRedeemVoucher(WSListener ws, boolean showProgress, String card_no, String year, int qty, String member_id, String email,  int points) {

		// qty and points are written as JSON numbers and the rest as strings. With tag
		// CR_VOUCHER_ISSUANCE, the stored session cookie is attached.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("card_no", card_no);
			jObj.put("year", year);
			jObj.put("qty", qty);
			jObj.put("member_id", member_id);
			jObj.put("email", email);
			jObj.put("points", points);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.d("Robin", "getCRRedeemVoucher obj >> " + jObj.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_VOUCHER_ISSUANCE),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
	}

	public void getCRParkingIssuance(WSListener ws, boolean showProgress, String card_no, String year, int qty, String member_id, String email, int points, double rebate_value) {

		// Same body as getCRRedeemVoucher plus rebate_value as a JSON number. org.json rejects NaN
		// or infinite doubles with a JSONException, which is only logged here, so the request is
		// then sent without rebate_value.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("card_no", card_no);
			jObj.put("year", year);
			jObj.put("qty", qty);
			jObj.put("member_id", member_id);
			jObj.put("email", email);
			jObj.put("points", points);
			jObj.put("rebate_value", rebate_value);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.d("Robin", "getCRRedeemVoucher parking obj >> " + jObj.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_PARKING_ISSUANCE),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
	}

	public void CheckCRECardPermission(WSListener ws, boolean showProgress, String userID, String deviceID) {

		Timber.d("Robin : device id is " + userID);
		// userID and deviceID become path segments, so "u1" and "d1" give CR_E_CARD + "u1/d1/".
		// This call and getCRECard both reach onCRECard, because both URLs contain CR_E_CARD.
		sendRequest(String.format("%s%s%s/%s/", SERVER_PREFIX, CR_E_CARD, userID, deviceID),
				"GET", null,null,null, ws, showProgress, false, true);
	}

	public void getCRECard (WSListener ws, boolean showProgress, String evveria_user, String deviceID) {

		Timber.d("Robin : getCRECard device id is >> " + deviceID + " , " + evveria_user);

		// The user and device ID go in a JSON body POSTed to the bare CR_E_CARD path.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("evveria_user", evveria_user);
			jObj.put("device_id", deviceID);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		Timber.d("EvveRiaID", "getCRECard"+jObj.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_CARD  ),
				"POST", "application/json", null, jObj.toString(), ws, showProgress, false, true);
	}

	//---------------------------------------------------------------------------------------------------
	// One Chagi ID APIs
	//---------------------------------------------------------------------------------------------------

	public void accountUpdate(WSListener ws, Boolean showProgress, String locale, RequestParams params) {

		Timber.d("Robin", "account update >> "+params.toString());
		String url = String.format(SERVER_PREFIX_LOGIN, locale);
		// PATCH with form parameters and no Hawk signing. sendRequest hands the entity built from
		// params to the client's patch call.
		sendRequest(String.format("%s%s", url, DEVICE_USER_DETAILS),
				"PATCH","application/json", params,null, ws, showProgress, false, false);

	}

	public void getSearchAllFlight(WSListener ws, boolean showProgress, String searchString) {

		// Blank input returns early with no callback. The search term goes into the query
		// unencoded, so callers must pass URL-safe text.
		if (searchString.trim().length() == 0)
			return;

		Timber.d("SerchAllFlight", "searchString >> " + searchString);

		sendRequest(String.format("%s%s?search_term=%s", FLIGHT_SERVER_PREFIX, SEARCH_ALL_FLIGHT, searchString),
				"GET", null, null, null, ws, showProgress, false, true);
	}

	public void getSearchFlightDate(WSListener ws, boolean showProgress, String FlightNo, String Flow, String fromDate, String toDate) {

		// All four values are inserted raw into the query. The reply is matched by
		// SEARCH_FLIGHT_DATE before the flight-list key it contains.
		sendRequest(String.format("%s%s?flightno=%s&flow=%s&from_date=%s&to_date=%s", SERVER_PREFIX, SEARCH_FLIGHT_DATE, FlightNo, Flow, fromDate, toDate),
				"GET", null, null, null, ws, showProgress, false, true);

	}

	public void getTravelAdvisory(WSListener wsListener) {

		// The four-argument overload: a signed GET with application/json, no dialog and no cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_ADVISORY),
				 wsListener, false, false);
	}
	public void setWsGetMaintenanceMsg(WSListener wsListener) {

		// Unsigned GET of a public JSON file, with no dialog or cache. The app-version,
		// flight-message, menu, landing, chatbot-flag, FCSU and flight-prompt files below are
		// fetched the same way.
		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_MAINTENANCE_MSG),
				wsListener, false, false, false);
	}

	public void getLogos(WSListener wsListener) {

		// Uses the SERVER_MAINTENANCE_MSG prefix; getDestination below does the same.
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG, WS_LOGOS),
				wsListener, false, false, false);
	}

	public void getDestination(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG, WS_DESTINATION_IMAGE),
				wsListener, false, false, false);
	}

	public void getAppVersions(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_APP_VERSIONS),
				 wsListener, false, false, false);
	}
	public void getMaintenanceMsgForFlight(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_MAINTENANCE_MSG_FLIGHT),
				 wsListener, false, false, false);
	}

	public void getShopList(WSListener wsListener,boolean showProgress){

		Timber.e("map", "================== shopList: " + String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOP_LIST));
		// Cached GET. The shop, dine, route and promo lists under SERVER_PREFIX_DEV all pass
		// useCache true, so each URL is fetched once until clearCache or
		// clearCacheForKeyContaining removes its entry.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOP_LIST),
				"GET",null,null,null,wsListener,showProgress,true,true );
	}

	public void getDineList(WSListener wsListener,boolean showProgress){

		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_FOOD_LIST),
				"GET",null,null,null,wsListener,showProgress,true,true);

	}

	public void getRouteDestinations(WSListener wsListener,boolean showProgress){
		Timber.e("map", "================== before getRouteDestinations  send request");
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_ROUTE_DESTINATIONS),
				"GET",null,null,null,wsListener,showProgress,true,true);
	}

	public void getShopPromo(WSListener wsListener,boolean showProgress){

		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOP_PROMO),
				"GET",null,null,null, wsListener,showProgress,true,true);
	}

	public void getShopCategory(WSListener wsListener,boolean showProgress){

		// Goes through the four-argument overload, so unlike the lists this request is signed and
		// never cached.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOPCATEGORY),
				wsListener,showProgress,false);
	}

	public void getDineCategoryList(WSListener wsListener,boolean showProgress){

		sendRequest(String.format("%s%s",SERVER_PREFIX_DEV, WS_GET_FOOD_CATEGORY),
				wsListener,showProgress,false);
	}
	public void getDinePromo(WSListener wsListener,boolean showProgress){

		Timber.e("Shop","================== dinePromo: " + String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_DINE_PROMO));
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_DINE_PROMO),
				"GET",null,null,null,wsListener,showProgress,true,true);
	}

	public void registerIShopChangi(WSListener ws, JSONObject jObj) {

		Timber.d("EvveRiaID", "register ISC > "+jObj.toString());
		// Always shows a dialog. The reply reaches onRegisterIShopChangi together with the status
		// code.
		sendRequest(String.format("%s%s", SERVER_PREFIX, ISC_REGISTER),
				"POST", "application/json", null, jObj.toString(), ws, true, true, true);

	}

	public void checkCRPromoCode(WSListener wsListener,String promo_code, boolean showProgress) {

		// The code is encoded with Helpers.encodedURL and sent as the promo_code query value of a
		// signed GET.
		promo_code = Helpers.encodedURL(promo_code);
		sendRequest(String.format("%s%s/?promo_code=%s", SERVER_PREFIX, CR_PROMO_CODE, promo_code),
				"GET",null,null,null, wsListener, showProgress, false, true);
	}

	public void callCheckSite(WSListener wsListener, boolean showProgress, String locale, String key, String value) {
		// For key K and value V the query is "?site=belnevo_app&K=V&belnevo_check_site=K". Only
		// the value is encoded, so the key must already be URL-safe.
		value = Helpers.encodedURL(value);
		// Hawk-signed because enableAuth is true. When the helper's tag is CHECK_SITE, sendRequest
		// also adds the WW Authorization header after the Hawk one.
		sendRequest(String.format("%s%s?site=%s&%s=%s&%s=%s"
						, String.format(SERVER_PREFIX_LOGIN, locale)
						, CHECK_SITE
						, "belnevo_app"
						, key
						, value
						, "belnevo_check_site"
						, key)
				, "GET",null, null,null, wsListener, showProgress, false, true);
	}

	public void getCRRedeemVoucherType(WSListener wsListener, boolean showProgress) {

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_REDEEM_VOUCHER_TYPE),
				"GET",null,null,null, wsListener, showProgress, false, true);
	}

	public void getCRPhoneValidate(WSListener wsListener, boolean showProgress, String country_code, String phone) {
		// country_code is passed through Helpers.RemoveSymbolForCountryCode first. The POST
		// carries form params, so the content type comes from the params entity.
		country_code = Helpers.RemoveSymbolForCountryCode(country_code);
		RequestParams params = new RequestParams();
		params.put("country_code" , country_code);
		params.put("mobileno" , phone);
		Timber.d("Robin", "valide ph request param = "+params.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_PHONE_VALIDATE),
				"POST",null,params,null, wsListener, showProgress, false, true);
	}

	public void getCREmailValidate(WSListener wsListener, boolean showProgress, String email) {
		RequestParams params = new RequestParams();
		params.put("email" ,  email);
		// Signed form POST with only the email; the reply reaches onCREmailValidate.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_EMAIL_VALIDATE),
				"POST",null, params,null, wsListener, showProgress, false, true);
	}

	public void getMaintenanceMsgForCR(WSListener wsListener) {
		Timber.d("WSHelper", "getMaintenanceMsgForCR >> " + String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_CR_MAINTENANCE_MSG));
		// Unsigned GET of the rewards maintenance file, with no dialog or cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_CR_MAINTENANCE_MSG),
				wsListener, false, false, false);
	}

	public void getCRTickerMsg(WSListener wsListener, boolean showProgress) {
		// Signed GET without cache; the reply reaches onGetCRTickerMsg.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_TICKER_MSG),
				"GET",null,null,null, wsListener, showProgress, false, true);
	}

	public void validateCRTMember(WSListener wsListener, boolean showProgress, String email) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("email" ,  email);

		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}
		// Signed JSON POST with only the email; the reply reaches onReceivedValidateCRTMember.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CRT_VALIDATE_MEMBER),
				"POST", "application/json", null, jObj.toString(), wsListener, showProgress, false, true);
	}
	public void getIPGeoLocation(WSListener wsListener, boolean showProgress) {

		sendRequest(String.format("%s%s", SERVER_PREFIX, CHECK_IP_GEOLOCATION),
				"GET",null,null,null, wsListener, showProgress, false, true);
	}

	public void getCRT_OTP(WSListener wsListener, boolean showProgress, String mobileNum) {

		// Only space characters are removed, so "9123 4567" becomes "91234567", while tabs or
		// dashes are kept.
		mobileNum = mobileNum.replace(" ","");
		RequestParams params = new RequestParams();
		params.put("mobile_no" , mobileNum);
		Timber.d("Robin", "mobile>> " + params.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CRT_GET_OTP),
				"POST", "application/json", params, null, wsListener, showProgress, false, true);
	}

	public void validateCRT_OTP(WSListener wsListener, boolean showProgress, String mobileNum, String pin) {
		// Normalises the number the same way as getCRT_OTP and sends it with the OTP as form
		// params.
		mobileNum = mobileNum.replace(" ","");
		RequestParams params = new RequestParams();
		params.put("mobile_no" , mobileNum);
		params.put("otp" , pin);
		Timber.d("OTP", "mobile and pin no >> " + params.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CRT_VALIDATE_OTP),
				"POST", "application/json", params,null, wsListener, showProgress, false, true);
	}

	public void validateCRT_PROMO(WSListener wsListener, boolean showProgress, String promo_code, String tier) {

		RequestParams params = new RequestParams();
		params.put("promo_code" ,  promo_code);
		params.put("tier" ,tier);
		Timber.d("Robin", "promo request param >>" + params.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CRT_VALIDATE_PROMO),
				"POST", "application/json", params, null,wsListener, showProgress, false, true);
	}

	public void callCRTRegisteration(WSListener wsListener, boolean showProgress, JSONObject jObj) {

		// A null jObj sends nothing and produces no callback. The same holds for null params in
		// the two order-ID calls below.
		if (jObj != null){
			sendRequest(String.format("%s%s",  SERVER_PREFIX, CRT_REGISTERION),
					"POST", "application/json", null, jObj.toString(), wsListener, showProgress, false, true);
		}
	}

	public void callCRTGetOrderID(WSListener wsListener, boolean showProgress, RequestParams params) {

		if (params != null){
			sendRequest(String.format("%s%s",  SERVER_PREFIX, CRT_GET_ORDER_ID),
					"POST", "application/json", params, null, wsListener, showProgress, false, true);
		}
	}

	public void callCRTCheckOrderID(WSListener wsListener, boolean showProgress, RequestParams params) {

		if (params != null){
			sendRequest(String.format("%s%s",  SERVER_PREFIX, CRT_CHECK_ORDER_ID),
					"POST", "application/json", params, null, wsListener, showProgress, false, true);
		}
	}

	public void getDynamicMenu(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, DYNAMIC_MENU),
				wsListener, false, false, false);
	}
	public void getLandingBackgroundStatus(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, LANDING_BACKGROUND_STATUS),
				wsListener, false, false, false);
	}
	public void getChatbotMenu(WSListener wsListener, boolean showProgress) {

		// String.format("%s", ...) returns CHATBOT_MENU unchanged, and handleCallback matches that
		// same full URL.
		sendRequest(String.format("%s", CHATBOT_MENU),
				"GET",null,null,null,wsListener,showProgress,false,true);
	}

	public void getChatBotStatus(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_CHATBOT_TAB_STATUS),
				wsListener, false, false, false);
	}
	public void GetCarparkAvailability(WSListener wsListener, boolean showProgress) {

		// Signed GET without cache, with an optional dialog. The carpark calls below follow the
		// same pattern.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CARPARK_AVAILABILITY),
				wsListener, showProgress, false, true);
	}

	public void GetCarparkAvailabilityByTerminal(WSListener wsListener, boolean showProgress, String terminal) {

		// terminal becomes a path segment after an added "/", so "T1" gives
		// CARPARK_AVAILABILITY_TERMINAL + "/T1".
		sendRequest(String.format("%s%s/%s", SERVER_PREFIX, CARPARK_AVAILABILITY_TERMINAL, terminal),
				wsListener, showProgress, false, true);
	}

	public void GetAllCarparks(WSListener wsListener, boolean showProgress) {

		sendRequest(String.format("%s%s", SERVER_PREFIX, CARPARK_CALCULATOR_GET_ALL),
				wsListener, showProgress, false, true);
	}

	public void GetCarparkFareDetail(WSListener wsListener, boolean showProgress, String name) {

		// Uri.encode percent-encodes the name, so "Car Park A" becomes "Car%20Park%20A".
		sendRequest(String.format("%s%s?carpark_name=%s", SERVER_PREFIX, CARPARK_CALCULATOR_FARE_DETAIL, Uri.encode(name)),
				wsListener, showProgress, false, true);
	}

	public void getPersonaliseItineraryList(WSListener ws){

		// Cached GET without a dialog; repeated calls return the stored object.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, PERSONALISED_ITINERARY),
				"GET",null,null,null, ws, false, true, true);

	}

	public void getDynamicItineraryList(WSListener ws, String area, String time, String terminal, String keywords) {


		// The reply to this call is expected as a JSON array. Only the JSONArray overload of
		// handleCallback routes DYNAMIC_ITINERARY, to onGetDynamicItineraryList.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("area", area);
			jObj.put("time", time);
			jObj.put("terminal", terminal);
			jObj.put("keywords", keywords);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		Timber.d("Robin : dynamic post obj is >> " + jObj.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, DYNAMIC_ITINERARY),
				"POST", "application/json", null, jObj.toString(), ws, false, false,true);
	}

	public void getFCSUMsg(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, FCSU_MSG),
				wsListener, false, false, false);
	}

	public void getFlightErrorMsgStatus(WSListener wsListener) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE, WS_GET_FLIGHT_PROMPT_MSG),
				wsListener, false, false, false);
	}

	public void Login(WSListener ws, String username, String password) {

		// Same request as LoginEvveRiaID, with the locale fixed to "en".
		username = username.replaceAll("\\s+","");
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("email", username);
			jObj.put("password", password);
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		String url = String.format(SERVER_PREFIX_LOGIN, "en");

		sendRequest(String.format("%s%s", url, EVVERIA_ID_LOGIN),
				"POST", "application/json", null, jObj.toString(), ws, true, false, true);
	}

	public void findMyCar(WSListener ws, String carNumber){
		// The URL ends in "?" and license_number travels in RequestParams. The reply reaches
		// onGetCarList because FIND_MY_CAR_PATH is tested first.
		RequestParams params = new RequestParams();
		params.put("license_number", carNumber);

		sendRequest(String.format("%s%s?", SERVER_PREFIX, FIND_MY_CAR),
				"GET", "application/json", params, null, ws, false, false, true);
	}

	public void findMyCarPath(WSListener ws, String slotId, String terminal, String levely){
		// The levely argument is sent under the name "level", together with slot_id and terminal.
		RequestParams params = new RequestParams();
		params.put("slot_id", slotId);
		params.put("terminal", terminal);
		params.put("level", levely);

		sendRequest(String.format("%s%s?", SERVER_PREFIX, FIND_MY_CAR_PATH),
				"GET", "application/json", params, null, ws, false, false, true);
	}
	//---------------------------------------------------------------------------------------------------
	// HELPER METHODS
	//---------------------------------------------------------------------------------------------------

	protected  void handleCallback(WSListener ws, String ws_url, String methodName, JSONObject jsonReturn, int statusCode) {

		// Runs on a network success, on a cache hit, and on replay from resumeActivity or a
		// repeated sendRequest. The status code is 0 in the last three cases.
		Timber.d(WSHelper.class.getName(),ws_url + "response: " + jsonReturn);

		try {
			// A listener without a Context gets nothing, and the fragment is not removed. A null
			// listener or null jsonReturn throws a NullPointerException that the catch below
			// prints.
			if (ws.getContext() == null)
				return;

			// Dispatch is a substring match on the whole URL, and the first match wins, so the
			// order of these branches matters. EVVERIA_ID_LOGIN ("login_device/") and
			// EVVERIA_ID_LOGOUT_DEV ("logout_device/") both contain WS_DEVICE_REG ("device/").
			// SEARCH_FLIGHT_DATE contains WS_GET_FLIGHTLIST. WS_ACCOUNT_CHECK_USER ("check-user/")
			// contains EVVERIA_ID_REGISTER ("user/"). FIND_MY_CAR_PATH contains FIND_MY_CAR. In
			// each pair the longer key is tested first. A new key that contains, or is contained
			// in, an existing one must be placed with that in mind.
			if (ws_url.contains(CHECKED_LINK_SITE)){
				ws.onCheckLinkSite(jsonReturn.toString(), statusCode);
			}
			else if (ws_url.contains(SEARCH_FLIGHT_DATE)){
				ws.onSearchFlightDate(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_FLIGHTLIST) || ws_url.contains(WS_GET_FLIGHTLIST_FUTURE)) {
				ws.onGetFlightListReceived(jsonReturn.toString(),tag);
			}
			else if(ws_url.contains(WS_GET_FLIGHT_NO)) {
				ws.onListFligtNoReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_CITY_NAME)) {
				ws.onListCityNameReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_AIRLINE_NAME)) {
				ws.onListAirLineNameReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_ELIGIBILITY_INFO)) {
				ws.onGetEligibilityInfo(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_FLITHT_DETAIL) || ws_url.contains(WS_FLITHT_DETAIL_FUTURE)) {
				ws.onFlightDetailReceived(jsonReturn.toString());
			}
			else if (ws_url.contains(DEVICE_USER_DETAILS)){
				ws.onDeviceUserDetailsReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(EVVERIA_ID_LOGIN)) {
				// Looks for a "sessionid" cookie whose domain equals exactly the host of the login
				// URL. A cookie stored under another domain form, such as one with a leading dot,
				// is not picked. The value saved in Prefs is later sent as the
				// "evveria_sessionid" cookie by sendRequest.
				for (Cookie cook : cookieStore.getCookies()) {
					System.out.println("Cookie: " + cook.getName() + "\nDomain = "
							+ cook.getDomain());
					if (new URL(ws_url).getHost().equals(cook.getDomain()) &&
							"sessionid".equals(cook.getName())) {

						Timber.d("Robin", "LoginCookie domain: " + cook.getDomain());
						Prefs.setEvveRiaSessionID(cook.getValue());
					}
				}

				ws.onLoginEvveRiaID(jsonReturn.toString(),statusCode);
			}
			else if(ws_url.contains(EVVERIA_ID_LOGOUT_DEV)) {
				// The shared persistent cookie store is wiped only when this helper's tag equals
				// EVVERIA_ID_LOGOUT_DEV, ignoring case. With any other tag, session cookies
				// survive the logout call.
				if (tag.equalsIgnoreCase(EVVERIA_ID_LOGOUT_DEV)) {
					cookieStore.clear();
				}
				ws.onLogoutEvveRiaID(jsonReturn.toString(),statusCode);
			}
			else if(ws_url.contains(CHANGI_SESSION_CLEAR)) {

				ws.onClearSession(jsonReturn.toString(),statusCode);
			}
			else if(ws_url.contains(WS_DEVICE_REG)) {
				// For the my-flight path, the raw Date header stored by onSuccess is converted and
				// saved as today's date and the server time before onMyAddedFlightList runs. On a
				// cache hit or replay, date keeps whatever the last reply left, or "" if none
				// arrived.
				if (ws_url.contains(WS_MYFLIGHT_NEW)){
					Prefs.setTodayDate(Helpers.timeConverterHeader(date));
					Prefs.setServerDate(Helpers.ServerTime(date));
					ws.onMyAddedFlightList(jsonReturn.toString());
				}
				else{
					ws.onDeviceRegistered(jsonReturn.toString());
				}
			}
			else if(ws_url.contains(WS_GET_SETTING_NOTIFICATION)) {
				ws.onSettingNotificationReceived(tag, jsonReturn.toString());
			}
			else if(ws_url.contains(WS_SEARCH_URL)) {
				Timber.d("onSearch", "tag  "+tag);
				// A tag starting with "SmartSearch#" selects the smart-search callback and is
				// passed on whole; any other tag gets the plain search callback.
				if (tag.startsWith("SmartSearch#"))					
					ws.onSmartSearchReceived(tag, jsonReturn.toString());
				else 
					ws.onSearchReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_SHOP_PROMO)) {
				Timber.d("HandleCallBack", "=================WS_GET_SHOP_PROMO > " + ws_url);
				ws.onShopPromotionReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_DINE_PROMO)) {
				ws.onDinePromotionReceived(jsonReturn.toString());
			}			
			else if(ws_url.contains(WS_GET_MAINTENANCE_MSG)) {
				Timber.e("getmaintenacnemsg","getmaintenacne");
				ws.onGetMaintenanceMsg(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_MAINTENANCE_MSG_FLIGHT)) {
				ws.onGetMaintenanceMsgFlight(jsonReturn.toString());
			}	
			else if(ws_url.contains(WS_LOGOS)) {
				ws.onLogosReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_DESTINATION_IMAGE)) {
				ws.onDestinationImageReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(FCSU_MSG)) {
				ws.onGetFCSUMsg(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_FLIGHT_PROMPT_MSG)) {
				ws.onGetFlightErrorMsgStatus(jsonReturn.toString());
			}	
			else if(ws_url.contains(WS_GET_ADVISORY)) {
				ws.onTravelAdvisoryReceived(jsonReturn.toString());	
			}
			else if(ws_url.contains(WS_GET_MAP)) {
				ws.onMapReceived(jsonReturn.toString());				
			}
			else if(ws_url.contains(WS_GET_SHOP_LIST)) {
				ws.onShopListReceived(jsonReturn.toString());		
			}
			else if(ws_url.contains(WS_GET_FOOD_LIST)) {
				Timber.e("map","=============== Callback for dine list: URL reach> "+ ws_url);
				ws.onFoodReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_ROUTE_DESTINATIONS)) {
				ws.onRouteDestinationsReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_POINT1)) {
				ws.onPoint1Received(jsonReturn.toString());				
			}
			else if(ws_url.contains(WS_SUGGEST_URL)) {
				ws.onSuggestionReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_SHOPCATEGORY)) {
				ws.onShopCategoryReceived(jsonReturn.toString());
			}

			else if(ws_url.contains(WS_GET_FOOD_CATEGORY)) {
				ws.onFoodCategoryReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_DETAIL)) {

				// A "Refresh#" tag sends the reply to the refresh callback together with the tag;
				// other tags get the plain detail callback.
				if (tag.startsWith("Refresh#")){
					ws.onChangiRewardsPointRefresh(jsonReturn.toString(), tag);
				}
				else
					ws.onChangiRewardsDetailReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_TRANSACTION)) {
				ws.onCRTransactionReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_REDEMPTION)) {
				ws.onCRRedemptionReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_E_VOUCHER)) {
				ws.onCREVoucherReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_VOUCHER_ISSUANCE)) {
				ws.onCRRedeemVoucher(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_PARKING_ISSUANCE)) {
				ws.onCRParkingIssuance(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_E_CARD)) {
				ws.onCRECard(jsonReturn.toString());
			}
			else if(ws_url.contains(CR_MY_INFORMATION)) {
				ws.onCRMyInformation(jsonReturn.toString());
			}
			else if(ws_url.contains(ISC_TRANSACTION_API)) {
				if (tag.startsWith("Refresh#")){
					ws.onIShopChangiDataRefresh(jsonReturn.toString(), tag);

				}
				else
					ws.onGetPurchasedData(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_ORDER_INFO)) {
				ws.onGetOrderInfo(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_SOCIAL_SHARE)) {
				ws.onGetSocialShare(jsonReturn.toString());	
			}
			else if(ws_url.contains(WS_GET_PAYMENT)) {
				ws.onGetPayment(jsonReturn.toString());		
			}
			else if(ws_url.contains(WS_GET_COLLECTION_DATE)) {
				ws.ongetCollectionDate(jsonReturn.toString());		
			}
			else if(ws_url.contains(WS_FEEDBACK)) {
				ws.onFeedBackSent(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_COLLECTION_POINTS)) {
				ws.onCollectionPointReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_ACCOUNT_CHECK_USER)) {
				ws.onCheckUserReceived(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_APP_VERSIONS)) {
				ws.onAppVersions(jsonReturn.toString());
			}
			else if(ws_url.contains(EVVERIA_ID_REGISTER)) {
				ws.evveRiaIDRegisterReceived(jsonReturn.toString());
			}
			else if (ws_url.contains(CR_REGISTERION)){
				ws.onCRRegisteration(jsonReturn.toString(), statusCode);
			}
			else if(ws_url.contains(CHECK_EMAIL_EXIST)) {
				ws.onCheckEmailExist(jsonReturn.toString());
			}
			else if (ws_url.contains(VALIDATE_MEMBER)){
				ws.onCRValidateMember(jsonReturn.toString());
			}
			else if(ws_url.contains(VALIDATE_CARD)) {
				ws.onCRValidateCard(jsonReturn.toString());
			}
			else if(ws_url.contains(ISC_REGISTER)) {
				ws.onRegisterIShopChangi(jsonReturn.toString(), statusCode);
			}
			else if(ws_url.contains(SEARCH_ALL_FLIGHT)) {
				ws.onSearchAllFlight(jsonReturn.toString(), tag);	
			}
			else if(ws_url.contains(WS_EFEEDBACK)) {
				// no callback for e-feedback responses
			}
			else if(ws_url.contains(CR_PROMO_CODE)) {
				ws.onCheckCRPromoCode(jsonReturn.toString());
			}
			else if(ws_url.contains(CHECK_SITE)) {
				ws.onReceiveCheckSite( jsonReturn.toString());
			}
			else if(ws_url.contains(CR_E_VOUCHER_HISTORY)){
				ws.onCRREdeemVoucherReceived(jsonReturn.toString());
			}
			else if (ws_url.contains(CR_REDEEM_VOUCHER_TYPE)){
				ws.onCRRedeemVoucherType(jsonReturn.toString());
			}
			else if (ws_url.contains(CR_PHONE_VALIDATE)){
				ws.onCRPhoneValidate(jsonReturn.toString());
			}
			else if (ws_url.contains(CR_EMAIL_VALIDATE)){
				ws.onCREmailValidate(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_CR_MAINTENANCE_MSG)) {
				ws.onGetMaintenanceMsgForCR(jsonReturn.toString());
			}
			else if (ws_url.contains(CR_TICKER_MSG)){
				ws.onGetCRTickerMsg(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_VALIDATE_MEMBER)){
				ws.onReceivedValidateCRTMember(jsonReturn.toString());
			}
			else if (ws_url.contains(CHECK_IP_GEOLOCATION)){
				ws.onReceiveIPGeoLocation(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_GET_OTP)){
				ws.onReceiveCRT_OTP(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_VALIDATE_OTP)){
				ws.onReceiveValidateCRT_OTP(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_VALIDATE_PROMO)){
				ws.onReceiveValidateCRT_PROMO(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_REGISTERION)){
				ws.onReceiveCRTRegisteration(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_GET_ORDER_ID)){
				ws.onReceiveCRTGetOrderID(jsonReturn.toString());
			}
			else if (ws_url.contains(CRT_CHECK_ORDER_ID)){
				ws.onReceiveCRTCheckOrderID(jsonReturn.toString());
			}
			else if(ws_url.contains(DYNAMIC_MENU)) {
				ws.onGetDynamicMenu(jsonReturn.toString());
			}else if(ws_url.contains(LANDING_BACKGROUND_STATUS)) {
				ws.onGetLandingBackgroundStatus(jsonReturn.toString());
			}
			else if (ws_url.contains(CHATBOT_MENU)){
				ws.onGetChatbotMenu(jsonReturn.toString());
			}
			else if (ws_url.contains(WS_GET_CHATBOT_TAB_STATUS)){
				ws.onGetChatBotStatus(jsonReturn.toString());
			}
			else if (ws_url.contains(CARPARK_AVAILABILITY)){
				ws.onGetCarparkAvailability(jsonReturn.toString());
			}
			else if (ws_url.contains(CARPARK_AVAILABILITY_TERMINAL)){
				ws.onGetCarparkAvailabilityByTerminal(jsonReturn.toString());
			}
			else if (ws_url.contains(PERSONALISED_ITINERARY)) {
				ws.onGetPersonalisedItineraryList(jsonReturn.toString());
			}
			else if (ws_url.contains(CARPARK_CALCULATOR_GET_ALL)) {
			ws.onGetAllCarparks(jsonReturn.toString());
			}
			else if (ws_url.contains(CARPARK_CALCULATOR_FARE_DETAIL)) {
				ws.onGetCarparkFareDetail(jsonReturn.toString());
			}
			else if (ws_url.contains(LINK_CS_MEMBER)) {
				ws.onLinkCapitaStarMember(jsonReturn.toString());
			}
			else if (ws_url.contains(WS_URL_LIST)) {
				ws.onGetURLList(jsonReturn.toString());
			}

			else if (ws_url.contains(MOBILE_CHECK_UID)){
				// Same capture as in the login branch: a "sessionid" cookie whose domain equals
				// the URL's host is saved to Prefs before onMobileCheckUID runs with the status
				// code.
				for (Cookie cook : cookieStore.getCookies()) {
					System.out.println("Cookie: " + cook.getName() + "\nDomain = "
							+ cook.getDomain());
					if (new URL(ws_url).getHost().equals(cook.getDomain()) &&
							"sessionid".equals(cook.getName())) {

						Timber.d("Robin", "LoginCookie domain: " + cook.getDomain());
						Prefs.setEvveRiaSessionID(cook.getValue());
					}
				}
				ws.onMobileCheckUID(jsonReturn.toString(), statusCode);
			}
			else if (ws_url.contains(FIND_MY_CAR_PATH)){
				ws.onGetCarLocation(jsonReturn.toString());
			}
			else if (ws_url.contains(FIND_MY_CAR)){
				ws.onGetCarList(jsonReturn.toString());
			}
			else if(ws_url.contains(WS_GET_ISC2_MESSAGE_STATUS)) {
				ws.onReceivedISC2StatusMessage(jsonReturn.toString());
			}


			// Runs after any branch, including for a URL that matched no key.
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state.
			FragmentManager fm = getFragmentManagerFromCallback(ws);
			if (fm != null) {
				Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
				if (fragment != null) {
					fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	protected  void handleCallback(WSListener ws, String ws_url, String methodName, JSONArray jsonReturn, int statusCode) {
		// Array replies reach a listener only for DYNAMIC_ITINERARY. Any other URL gets no call,
		// but the fragment is still removed. Unlike the object overload, there is no Context check
		// first.
		Timber.d(WSHelper.class.getName(), ws_url + ": " + jsonReturn);

		try {
			if (ws_url.contains(DYNAMIC_ITINERARY)) {
				ws.onGetDynamicItineraryList(jsonReturn.toString());
			}
			FragmentManager fm = getFragmentManagerFromCallback(ws);
			if (fm != null) {
				Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
				if (fragment != null) {
					fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	public void resumeActivity(WSListener wsListener) {
		// While RUNNING with a dialog on record, a new dialog is shown for this listener's
		// activity. When COMPLETE, the stored result is dispatched to this listener with status 0.
		// In NEW nothing happens, so a failed request is not replayed. The listener is not stored
		// as callback, so a reply still in flight goes to the callback sendRequest stored.
		if (state == WSHelperState.RUNNING) {
			// still running
			if (dialog != null) {
				showDialog(wsListener);
			}
		} else if (state == WSHelperState.COMPLETE) {
			// need to refire
			handleCallback(wsListener, url, methodName, result, 0);
		}
	}

	private void suspendActivity() {
		// With the callback cleared, a later success fails inside handleCallback on the null
		// listener, where the exception is caught, and handleFailure skips onWSError.
		callback = null;
	}

	public boolean hasStarted() {
		// True from the first sendRequest until a failure resets the state to NEW.
		return state != WSHelperState.NEW;
	}

	public boolean isComplete() {
		return state == WSHelperState.COMPLETE;
	}

	private void showDialog(WSListener ws) {
		Context context = getContextFromCallback(ws);

		// Only an Activity that is not finishing can host the dialog. Any other context, or null,
		// shows nothing and leaves the dialog field unchanged.
		if (context != null && context instanceof Activity && !((Activity) context).isFinishing())
		{
			dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);

			// new Handler() binds to the calling thread's Looper, so showDialog must run on a
			// Looper thread. The message dismisses whatever dialog the field holds 15000 ms later,
			// whether or not a reply has come, and ignores any exception.
			new Handler() {

				@Override
				public void handleMessage(Message message) {
					try {
						if(dialog!=null) dialog.dismiss();
					} catch (Exception e) {}
				}

			}.sendMessageDelayed(new Message(), 15000);
		}
	}
	private void dismissDialog() {
		try {
			// After dismissing, the field is set to null, so the delayed handler and later calls
			// find nothing. Any exception from dismiss, for example when the window is already
			// gone, is swallowed.
			if(dialog!=null){
				Activity a = dialog.getOwnerActivity();
				if(a!=null && !a.isFinishing()){
					dialog.dismiss();
				}
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {}
	}

	/**
	 * A retained fragment can carry a WSHelper across activity re-creation. getInstance looks it
	 * up by "WSFragment_" + tag and returns its ws field.
	 */
	@SuppressLint("ValidFragment")
	public class WSFragment extends Fragment {

		/**
		 * Stays null when the no-argument constructor is used, and getInstance would then return
		 * that null.
		 */
		WSHelper ws = null;

		public WSFragment() {
		}

		public WSFragment(WSHelper ws) {
			this.ws = ws;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps this fragment, and the helper it holds, alive when the
			// activity is re-created.
			setRetainInstance(true);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Drops the helper's callback, so a reply arriving while detached is not delivered. A
			// COMPLETE result can be replayed later through resumeActivity.
			suspendActivity();
		}
	}

	/**
	 * NEW means idle or failed, so a request may be sent. RUNNING means a request is in flight,
	 * and further sendRequest calls only refresh the dialog. COMPLETE means the result is kept,
	 * and sendRequest and resumeActivity replay it.
	 */
	private static enum WSHelperState {
		NEW, RUNNING, COMPLETE;
	}


	public static WSHelper getInstance(WSListener wsListener, String tag) {
		// When the listener's context is a FragmentActivity holding a WSFragment with this tag,
		// that fragment's helper is reused. Otherwise a fresh helper in state NEW is returned.
		FragmentManager fm = getFragmentManagerFromCallback(wsListener);
		if (fm == null) {
			return new WSHelper(tag);
		} else {
			Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
			if (fragment != null && fragment instanceof WSFragment) {
				return ((WSFragment) fragment).ws;
			} else {
				return new WSHelper(tag);
			}
		}
	}

	public static void clearCacheForKeyContaining(String key) {
		// Cache keys are the URLs passed to sendRequest, so the given text is matched against
		// those URL strings.
		cache.clearCacheForKeyContaining(key);
	}

	public static void clearCache() {
		cache.clear();
	}

	public static String getUserAgent() {
		// For example, app name "App", version "1.2" and Android release "10" give "App/1.2
		// Android/10". The version falls back to "0.0" when the package lookup fails.
		return String.format("%s/%s Android/%s", Application.getInstance().getString(R.string.app_name), getSoftwareVersion(), Build.VERSION.RELEASE);
	}

	private static String getSoftwareVersion() {
		String version = "0.0";
		try {
			version = Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	protected void sendRequest(String url, WSListener callback, boolean showDialog, boolean useCache){
		// GET with content type application/json, no params or body, and Hawk signing on.
		sendRequest(url, "GET", "application/json", null, null, callback, showDialog, useCache, true);
	}

	protected void sendRequest(String url, WSListener callback, boolean showDialog, boolean useCache, boolean enableAuth){
		// Same as above, but the caller chooses whether the Hawk header is added.
		sendRequest(url, "GET", "application/json", null, null, callback, showDialog, useCache, enableAuth);
	}

	protected void sendRequest(String url, String methodName, String contentType, RequestParams params, String content, final WSListener callback, final boolean showDialog, boolean useCache, boolean enableAuth){

        WWSyncHttpClient syncClient = null;
        WWAsyncHttpClient asyncClient = null;
        // Starts as the bare URL. For a GET with params it is replaced by the URL with the encoded
        // query appended, so the Hawk MAC covers the full request line.
        String url_to_sign = url;

		try {

			// Written before the state check, so even a call that returns early replaces the URL,
			// method and listener that a pending or replayed reply is dispatched with.
			this.url = url;
			this.methodName = methodName;
			this.callback = callback;
			Timber.d(WSHelper.class.getName(), url + ": reach sentRequest");

			// While RUNNING nothing new is sent. With showDialog the dialog is recreated for the
			// new listener, and the new request is dropped, not queued.
			if (state == WSHelperState.RUNNING) {
				if (showDialog) {
					dismissDialog();
					showDialog(callback);
					Timber.e("map", "================= send req still running");
				}
				return;
			} else if (state == WSHelperState.COMPLETE) {
				handleCallback(callback, url, methodName, result, 0);
				Timber.d(WSHelper.class.getName(), url + ": complete sentRequest");
				return;
			}
			// Set before the cache lookup and the network call, so any call made during this one
			// sees RUNNING.
			state = WSHelperState.RUNNING;

			// A cache hit skips the dialog and the network, and completes synchronously on the
			// calling thread with status 0.
			if (useCache) {
				JSONObject cachedJSONObject = (JSONObject) cache.getCachedData(url);
				if (cachedJSONObject != null) {
					state = WSHelperState.COMPLETE;
					result = cachedJSONObject;
					handleCallback(callback, url, methodName, cachedJSONObject, 0);
					return;
				}
			}

			if (showDialog) {
				showDialog(callback);
			}

			Timber.d(WSHelper.class.getName() + " sentRequest Calling " + url);

			// A request to the host of SERVER_PREFIX_LOGIN gets the login prefix formatted with
			// "en" as its Referer; any other host gets SERVER_PREFIX. A malformed URL throws into
			// the catch at the end, which reports the generic onWSError.
			String hostWebService = (new URL(url).getHost());
			String hostLogin = (new URL(SERVER_PREFIX_LOGIN).getHost());
			Timber.d("Referer : " + hostWebService + " <<< equal >>> " + hostLogin);
			String httpReferer = "";
			if (hostWebService.equals(hostLogin)){
				httpReferer = String.format(SERVER_PREFIX_LOGIN, "en");
			}
			else{
				httpReferer = SERVER_PREFIX;
			}

			// From here on, exactly one of syncClient and asyncClient is non-null, and every later
			// header and send call repeats this forceSyncMode branch.
			if(forceSyncMode){
                syncClient = (WWSyncHttpClient) createRequest(httpReferer, true);
            }
            else{
                asyncClient = (WWAsyncHttpClient) createRequest(httpReferer);
            }

			// The handler reads url, methodName and callback from the helper's fields when the
			// reply arrives. useCache is taken from this call's argument.
			ResponseHandlerInterface urlResponseHandler = new JsonHttpResponseHandler() {

				@Override
				public void onFinish() {
					Timber.d("Robin finish " + "SentRequest Calling !");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					super.onFailure(statusCode, headers, errorResponse, throwable);
					Timber.e("Robin onFailure errorResponse throwable = " + throwable + "/*status//:" + statusCode + "/responseString" + errorResponse + "/headers" +  Arrays.toString(headers));
					// A null text body is reported as "<empty>", so handleFailure always receives
					// a non-null string.
					if(errorResponse==null){
						errorResponse = "<empty>";
					}
					handleFailure(WSHelper.this.callback, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Timber.e("Robin onFailure errorResponse array = " + errorResponse  + ", statusCode = "+statusCode + ", tag = "+tag);
					String errorString = "<empty>";
					if(errorResponse!=null){
						errorString = errorResponse.toString();
					}
					handleFailure(WSHelper.this.callback, throwable, errorString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Timber.e("Robin onFailure errorResponse object = " + errorResponse + ", statusCode = "+statusCode + ", tag = "+tag);
					String errorString = "<empty>";
					if(errorResponse!=null){
						errorString = errorResponse.toString();
					}
					handleFailure(WSHelper.this.callback, throwable, errorString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					state = WSHelperState.COMPLETE;
					Timber.d("Robin onSuccess Response array = " + response);
					// Scans all headers for Date, ignoring case. If there are several, the last
					// one is kept in date for handleCallback.
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getName().equalsIgnoreCase("Date")) {
							date = headers[i].getValue();
							Timber.d("ServerDate", tag + " >> " + date);
						}
					}
					dismissDialog();
					// Stored under WSHelper.this.url, the URL saved by the most recent sendRequest
					// call.
					if (useCache){
						cache.putToCache(WSHelper.this.url, response);
					}

					WSHelper.this.handleCallback(WSHelper.this.callback, WSHelper.this.url, WSHelper.this.methodName, response, statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					state = WSHelperState.COMPLETE;
					Timber.d("Robin onSuccess Response object = " + response);
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getName().equalsIgnoreCase("Date")) {
							date = headers[i].getValue();
							Timber.d("DateHeader", tag + " " + date);
						}

					}
					// Kept so that resumeActivity and a repeated sendRequest can dispatch it
					// again.
					result = response;
					dismissDialog();
					if (useCache){
						cache.putToCache(WSHelper.this.url, response);
					}
					WSHelper.this.handleCallback(WSHelper.this.callback, WSHelper.this.url, WSHelper.this.methodName, response, statusCode);
				}


				public void handleFailure(final WSListener ws, Throwable e, final String response) {
					Timber.e("map =================== 3: in handle failure: " + response);
					// Resets to NEW and drops the result, so the same helper may send again after
					// a failure.
					state = WSHelperState.NEW;
					result = null;

					dismissDialog();
					// An UnknownHostException produces a fixed connectivity message through the
					// four-argument onWSError. Any other failure passes the raw response text and
					// the tag to the two-argument form.
					if (ws != null && e instanceof UnknownHostException) {
						ws.onWSError("Unable to access server. Please ensure you have a valid internet connection and try again.", WSHelper.this.url, WSHelper.this.methodName, tag);
					} else {
						String error = response;

						int errorStartIndex = error.indexOf("<textarea");
						int errorEndIndex = error.indexOf("</textarea>");

						if (errorStartIndex >= 0 && errorEndIndex >= 0) {
							error = error.substring(errorStartIndex, errorEndIndex);
						}
						if (ws != null) {
							ws.onWSError(response, tag);
						}
					}
				}
			};

			// With RequestParams, the entity and its content type come from the params. A
			// non-empty content string keeps the caller's type, or text/plain when none was given.
			// With no body at all, an empty text/plain entity is used.
			String contentTypeToSend = contentType;

			HttpEntity entity = null;
			if (Strings.isNullOrEmpty(contentTypeToSend)) {
				contentTypeToSend = "text/plain";
			}

			if (params != null) {
				entity = paramsToEntity(params, urlResponseHandler);
				contentTypeToSend = entity.getContentType().getValue();
			} else if (content != null && content.length() > 0) {
				entity = new StringEntity(content, "UTF-8");
				((StringEntity) entity).setContentType(contentTypeToSend);
			} else {
				entity = new StringEntity("");
				((StringEntity) entity).setContentType("text/plain");
				contentTypeToSend = "text/plain";
			}

			// For a GET with params, the body becomes an empty text/plain entity, and the URL to
			// sign gains the encoded query that the client will append.
			if ("GET".equals(methodName) && params != null) {
				if(forceSyncMode) {
					url_to_sign = WWSyncHttpClient.getUrlWithQueryString(true, url, params);
				}
				else{
					url_to_sign = WWAsyncHttpClient.getUrlWithQueryString(true, url, params);
                }
				entity = new StringEntity("");
				((StringEntity) entity).setContentType("text/plain");
				contentTypeToSend = "text/plain";
			}

			Timber.d("Robin call api url_to_sign >>> " + url_to_sign);
			// The Hawk header covers the method, the signed URL, the content type and the entity
			// bytes read here. It is added with the same Content-Type that was hashed.
			if (enableAuth) {
				byte[] byteArray = null;

				// For the "account_update" tag, the entity is written into a buffer sized by its
				// content length instead of being read through getContent.
				if (entity != null && tag == "account_update") {
					ByteArrayOutputStream outstream = new ByteArrayOutputStream(
							(int) entity.getContentLength());
					entity.writeTo(outstream);
					byteArray = outstream.toByteArray();
				}
				else if (entity != null){
					byteArray = ByteStreams.toByteArray(entity.getContent());
				}

				String Authorization = getAuthorizationHeader(methodName, url_to_sign, contentTypeToSend,byteArray);
				if(forceSyncMode){
					syncClient.addHeader("Content-Type", contentTypeToSend);
					syncClient.addHeader("Authorization", Authorization);
				}
				else{
					asyncClient.addHeader("Content-Type", contentTypeToSend);
					asyncClient.addHeader("Authorization", Authorization);
				}
				Timber.e("Robin Authorization Header : Content Type:" + contentTypeToSend + "//Auth:" + Authorization, new Object[]{});
			}

			// For these three tags, a WW header is built from the client ID, the client secret and
			// the URL's path plus query, joined by ":" and Base64-encoded without line wraps. For
			// example, path "/p/" and query "a=1" give "<id>:<secret>:/p/?a=1" before encoding.
			if (tag.equals(CHECK_EMAIL_EXIST) || tag.equals(EVVERIA_ID_REGISTER) || tag.equals(CHECK_SITE)){

				URL getUrl = new URL(url);
				String query = getUrl.getQuery();
				String path = getUrl.getPath();
				if (query != null && !query.equals("")) path += ("?" + query);

				String strToEncode =  AppProperties.getWSHelperClientID()  + ":" + AppProperties.getWSHelperClientSecret() + ":"  + path;
				Timber.d("robin", "path to encode ==== " +  path);
				byte[] dataStr = strToEncode.getBytes("UTF-8");
				String auth = "WW " + Base64.encodeToString(dataStr, Base64.NO_WRAP);
				if (forceSyncMode) {
					syncClient.addHeader("Authorization", auth);
				} else {
					asyncClient.addHeader("Authorization", auth);
				}
			}

			// Every csrftoken cookie in the shared store is added as an X-CSRFToken header, and
			// addHeader is called once per matching cookie.
			for (Cookie cook : cookieStore.getCookies()) {
				System.out.println("Cookie: " + cook.getName());
				Timber.d("EvveRiaID", "Cookie: " + cook.getName());
				if ("csrftoken".equals(cook.getName())) {
					Timber.d("Robin CookieEvveRia X-CSRFToken header set");
					if (forceSyncMode) {
						syncClient.addHeader("X-CSRFToken", cook.getValue());
					} else {
						asyncClient.addHeader("X-CSRFToken", cook.getValue());
					}
					String checkDomain = new URL(String.format(SERVER_PREFIX_LOGIN,"en")).getHost();
					// For tag CR_MY_INFORMATION, a csrftoken cookie from the login host is stored
					// again under the request host with path "/", so the token cookie also goes to
					// that host.
					if (tag.equals(CR_MY_INFORMATION)&&cook.getDomain().equalsIgnoreCase(checkDomain)){

						String cookieDomain = (new URL(url).getHost());
						Timber.d("Robin", "CookieEvveRia CSRF Token for " + tag);
						Timber.d("EvveRiaID", "CSRF cookie host : " + cookieDomain);

						BasicClientCookie acookie = new BasicClientCookie("csrftoken", cook.getValue());
						acookie.setVersion(0);
						acookie.setDomain(cookieDomain);
						acookie.setPath("/");
						cookieStore.addCookie(acookie);
					}
				}
			}

			// These tags receive the stored session ID as an "evveria_sessionid" cookie on the
			// request host with path "/". The tag strings must match exactly, including the
			// "Refresh#" variants.
			if(tag.equals(CR_DETAIL) || tag.equals("Refresh#" + CR_DETAIL) ||
					tag.equals(CR_TRANSACTION)  ||
					tag.equals(CR_REDEMPTION)	  	||
					tag.equals(CR_MY_INFORMATION)   ||
					tag.equals(CR_E_VOUCHER)   	||
					tag.equals(CR_VOUCHER_ISSUANCE) ||
					tag.equals(CR_PARKING_ISSUANCE)   	||
					tag.equals(CR_E_CARD)   ||
					tag.equals(ISC_TRANSACTION_API)||
					tag.equals("Refresh#" + ISC_TRANSACTION_API) )
			{
				String cookieDomain = (new URL(url).getHost());
				Timber.d("Robin CookieEvveRia Pref for " + tag);
				Timber.d("EvveRiaID", "CookieEvveRia Pref host : " + cookieDomain);
				// The value comes from Prefs, where handleCallback saved the sessionid cookie
				// after login or the UID check. Adding it to the shared store keeps it for later
				// requests to this host as well.
				BasicClientCookie cookie = new BasicClientCookie("evveria_sessionid", Prefs.getEvveRiaSessionID());
				cookie.setVersion(0);
				cookie.setDomain(cookieDomain);
				cookie.setPath("/");
				cookieStore.addCookie(cookie);
			}

			if (forceSyncMode) {
				syncClient.setURLEncodingEnabled(false);
			} else {
				asyncClient.setURLEncodingEnabled(false);
			}

			// The context is passed only to the POST, PUT, PATCH and DELETE calls; GETs are made
			// without it.
			Context context = getContextFromCallback(callback);
			if ("POST".equals(methodName)) {
				if(forceSyncMode){
					// A non-null content string is wrapped in a fresh UTF-8 StringEntity for the
					// POST. When only params were given, the params entity is used.
					syncClient.post(context, url, content != null ? new StringEntity(content, "UTF-8") : entity, contentTypeToSend, urlResponseHandler);
				}
				else{
					asyncClient.post(context, url, content != null ? new StringEntity(content, "UTF-8") : entity, contentTypeToSend, urlResponseHandler);
                }
			} else if ("PUT".equals(methodName)) {
				if(forceSyncMode){
					syncClient.put(context, url, entity, contentTypeToSend, urlResponseHandler);
				}
				else{
					asyncClient.put(context, url, entity, contentTypeToSend, urlResponseHandler);
                }
			} else if ("PATCH".equals(methodName)) {
				if(forceSyncMode){
                    syncClient.patch(context, url, null, entity, contentTypeToSend, urlResponseHandler);
				}
				else{
                    asyncClient.patch(context, url, null, entity, contentTypeToSend, urlResponseHandler);
                }
			} else if ("DELETE".equals(methodName)) {
				if(forceSyncMode){
					syncClient.delete(context, url, null, entity, contentTypeToSend, urlResponseHandler);
				}
				else{
					asyncClient.delete(context, url, null, entity, contentTypeToSend, urlResponseHandler);
                }
			} else if("GET".equals(methodName)) {
				// With params the client appends the query; without params the URL is requested
				// exactly as built. Only POST, PUT, PATCH, DELETE and GET are sent.
				if(params!=null) {
					if (forceSyncMode) {
						syncClient.get(url, params, urlResponseHandler);
					} else {
						asyncClient.get(url, params, urlResponseHandler);
                    }
				}
				else {
					Timber.e("urlResponseHandler", url + ", r=" + urlResponseHandler.toString());
					if (forceSyncMode) {
                        syncClient.get(url, urlResponseHandler);
					}
					else {
                        asyncClient.get(url, urlResponseHandler);
                    }
				}
			}
			else if("GET".equals(methodName)) {
				Timber.e("urlResponseHandler", url + ", r=" + urlResponseHandler.toString());
				if (forceSyncMode) {
                    syncClient.get(url, urlResponseHandler);
				}
				else{
                    asyncClient.get(url, urlResponseHandler);
                }
			}
			else {
				// Any other method string ends here, and the catch below reports it through
				// onWSError like a network error.
				throw new Exception("Unsupported HTTP method.");
			}
		} catch (Exception e) {
			Timber.e("map","======================= in exception: ",e);
			// Any failure while preparing or starting the request resets the helper to NEW, closes
			// the dialog, and reports a fixed connectivity message with the URL, method and tag,
			// whatever the cause.
			state = WSHelperState.NEW;
			result = null;
			dismissDialog();
			e.printStackTrace();
			if (callback != null) {
				callback.onWSError("Errors encountered. Please ensure you have a valid internet connection and try again.", url, methodName, tag);
			}
		}
	}

	private static FragmentManager getFragmentManagerFromCallback(WSListener wsListener) {
		// Only a FragmentActivity context yields a manager. Plain Activities, other contexts and
		// null give null, so getInstance creates a new helper and handleCallback skips fragment
		// removal.
		Context context = wsListener.getContext();

		if (context == null) {
			return null;
		}

		if (context instanceof FragmentActivity) {
			return ((FragmentActivity) wsListener.getContext()).getSupportFragmentManager();
		}

		return null;
	}

	private static Context getContextFromCallback(WSListener wsListener) {
		return wsListener.getContext();
	}

	public  AsyncHttpClient createRequest(String httpReferer) {
		// Creates the asynchronous client.
		return createRequest(httpReferer, false);
	}

	public AsyncHttpClient createRequest(String httpReferer,boolean isSyncMode) {
		// A WWAsyncHttpClient is always constructed first and replaced by a WWSyncHttpClient in
		// sync mode. The return type is AsyncHttpClient, so sendRequest casts the result to the
		// expected class.
		AsyncHttpClient client = new WWAsyncHttpClient();
		Timber.d("Robin : useSync = " +isSyncMode);
		if (isSyncMode){
			client = new WWSyncHttpClient();
		}
		// Each time a client is created, cookies named "messages" are deleted from the shared
		// store before the store is attached.
		for (Cookie cook : cookieStore.getCookies())
		{

			if("messages".equals(cook.getName())) {
				cookieStore.deleteCookie(cook);
			}
			Timber.d("Robin cookie name = " + cook.getName() + ", Domain = " + cook.getDomain() +", ExpiriedDate = " + String.valueOf(cook.getExpiryDate()));

		}
		Timber.d("Robin REFERER url : " + httpReferer);

		client.setUserAgent(getUserAgent());
		client.setCookieStore(cookieStore);
		// setTimeout takes milliseconds, here 5000, with at most 20 connections. Every client
		// carries the User-Agent from getUserAgent and the Referer chosen by the caller.
		client.setTimeout(5000);
		client.setMaxConnections(20);
		client.addHeader("Referer", httpReferer);

		try {
			// Any exception from loading the default KeyStore is only logged, and the client is
			// returned either way.
			KeyStore.getInstance(KeyStore.getDefaultType()).load(null, null);
		} catch (Exception e) {
			Timber.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		return client;
	}

	public WWAsyncHttpClient createRequest() {

		// Unlike the overloads above, the Referer is always SERVER_PREFIX, whatever host is later
		// requested.
		filterCookiesBySpecificDomain(SERVER_PREFIX);
		WWAsyncHttpClient client = new WWAsyncHttpClient();
		client.setUserAgent(getUserAgent());
		client.setCookieStore(cookieStore);
		client.setTimeout(5000);
		client.setMaxConnections(20);
		client.addHeader("Referer", SERVER_PREFIX);

		try {
			KeyStore.getInstance(KeyStore.getDefaultType()).load(null, null);
		} catch (Exception e) {
			Timber.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		return client;
	}

	private void filterCookiesBySpecificDomain(String domain) {
	}

	public static String getAuthorizationHeader(String method, String url, String contentType, byte[] body) {
		// A null or empty content type is hashed as text/plain, the same fallback sendRequest uses
		// for the header it sends.
		String encodedContentType = ((contentType == null || contentType.length() == 0) ? "text/plain" : contentType);
		String payload = "";
		Uri uri = Uri.parse(url);

		// With no body bytes, a fixed payload string is used instead of a hash. Otherwise hawkj's
		// payload hash is computed with SHA-256 over the body and the content type.
		if (body == null || body.length == 0) {
			payload = "q/t+NNAkQZNlq/aAD6PlexImwQTxwgT2MahfTa9XRLA=";
		} else {
			payload = HawkContext.HawkContextBuilder.generateHash(Algorithm.SHA_256, body, encodedContentType);
		}

		// The port comes from the scheme, 443 for https and 80 otherwise, unless the URL names
		// one. An https URL without a port gives 443; an explicit port 8080 gives 8080.
		int port;
		if ("https".equals(uri.getScheme())) {
			port = 443;
		} else {
			port = 80;
		}

		if (uri.getPort() > 0) {
			port = uri.getPort();
		}

		// The signed resource is the decoded path from getPath plus the still-encoded query, so
		// path "/api/x/" with query "a=1&b=2" gives "/api/x/?a=1&b=2". Any fragment is left out.
		String queryString = uri.getEncodedQuery();
		String requestURI = uri.getPath();
		if (queryString != null && !queryString.equals("")) {
			requestURI += ("?" + queryString);
		}

		// Uses the Hawk ID and key from AppProperties with SHA-256, and returns the complete
		// Authorization header value produced by hawkj.
		String macValue = HawkContext.request(method, requestURI, uri.getHost(), port)
				.credentials(AppProperties.getWSHelperHawkID(),  AppProperties.getWSHelperHawkKey(), Algorithm.SHA_256)
				.hash(payload)
				.build()
				.createAuthorizationHeader()
				.toString();

		return macValue;
	}

	private HttpEntity paramsToEntity(RequestParams requestParams, ResponseHandlerInterface responseHandler) {
		HttpEntity entity = null;
		if (requestParams != null) {
			try {
				// On IOException the handler is sent a failure with status 0, and null is
				// returned. sendRequest then fails on the null entity and also goes through its
				// generic error path.
				entity = requestParams.getEntity(responseHandler);
			} catch (IOException e) {
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				} else {
					e.printStackTrace();
				}
			}
		}
		return entity;
	}

	public void submitEfeedbackInfo(WSListener wsListener, String fullName, String title, String email, String areacode, String mobileNo, String nationality,
			String arrivalScore, String departureScore, String cleanlinessScore, String friendlinessScore, String shoppingScore, String fnbScore, String otherScore,
			String outgoingFlightNo, String incomingFlightNo, String flightDate, String flightTime,
			String arrivalComments, String departureComments, String cleanlinessComments, String friendlinessComments, String fnbComments, String shoppingComments,
			String fnbOutlet, String fnbTerminal, String fnbLocation, String fnbArea,
			String shoppingOutlet, String shoppingTerminal, String shoppingLocation, String shoppingArea,
			String additionalType, String additionalTerminal, String additionalDetail,
			String departureDetail, String arrivalDetail, String friendlinessDetail, String cleanlinessDetail, String shoppingDetail, String fnbDetail,
			String incidentTerminal, String incidentArea, String incidentLocation,
			String attachment1, String attachment2, String attachment3, String attachment4, String attachment5, String encodedAttachement1,
			String encodedAttachement2, String encodedAttachement3, String encodedAttachement4, String encodedAttachement5, boolean showProgress) {

		// Text fields are trimmed. A null argument throws NullPointerException out of this method,
		// since only JSONException is caught.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("passenger_name", fullName.trim());
			jObj.put("passenger_title", title.trim());
			jObj.put("passenger_email", email.trim());
			jObj.put("passenger_area_code", areacode.trim());
			jObj.put("passenger_phone", mobileNo.trim());
			jObj.put("passenger_nationality", nationality.trim());
			// A blank score becomes JSON null. Otherwise Integer.parseInt runs on the untrimmed
			// value, so callers must pass bare digits; " 5" would throw NumberFormatException out
			// of this method.
			jObj.put("arrival_score", arrivalScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(arrivalScore));
			jObj.put("departure_score", departureScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(departureScore));
			jObj.put("cleanliness_score", cleanlinessScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(cleanlinessScore));
			jObj.put("friendliness_score", friendlinessScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(friendlinessScore));
			jObj.put("shopping_score", shoppingScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(shoppingScore));
			jObj.put("fnb_score", fnbScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(fnbScore));
			jObj.put("other_score", otherScore.trim().equals("") ? JSONObject.NULL : Integer.parseInt(otherScore));
			jObj.put("outgoing_flight_no", outgoingFlightNo.trim());
			jObj.put("incoming_flight_no", incomingFlightNo.trim());
			// A blank date or time becomes JSON null. Otherwise Helpers.changeDateFormat or
			// changeTimeFormat converts the value.
			jObj.put("flight_date", flightDate.trim().equals("") ? JSONObject.NULL : Helpers.changeDateFormat(flightDate));
			jObj.put("flight_time", flightTime.trim().equals("") ? JSONObject.NULL : Helpers.changeTimeFormat(flightTime));
			jObj.put("arrival_aoc", arrivalComments.trim());
			jObj.put("departure_aoc", departureComments.trim());
			jObj.put("cleanliness_aoc", cleanlinessComments.trim());
			jObj.put("friendliness_aoc", friendlinessComments.trim());
			jObj.put("fnb_aoc", fnbComments.trim());
			jObj.put("shopping_aoc", shoppingComments.trim());
			jObj.put("fnb_outlet", fnbOutlet.trim());
			jObj.put("fnb_terminal", fnbTerminal.trim());
			jObj.put("fnb_location", fnbLocation.trim());
			jObj.put("fnb_area", fnbArea.trim());
			jObj.put("shopping_outlet", shoppingOutlet.trim());
			jObj.put("shopping_terminal", shoppingTerminal.trim());
			jObj.put("shopping_location", shoppingLocation.trim());
			jObj.put("shopping_area", shoppingArea.trim());
			jObj.put("additional_type", additionalType.trim());
			jObj.put("additional_terminal", additionalTerminal.trim());
			jObj.put("additional_detail", additionalDetail.trim());
			jObj.put("departure_detail", departureDetail.trim());
			jObj.put("arrival_detail", arrivalDetail.trim());
			jObj.put("friendliness_detail", friendlinessDetail.trim());
			jObj.put("cleanliness_detail", cleanlinessDetail.trim());
			jObj.put("shopping_detail", shoppingDetail.trim());
			jObj.put("fnb_detail", fnbDetail.trim());
			jObj.put("incident_terminal", incidentTerminal.trim());
			jObj.put("incident_area", incidentArea.trim());
			jObj.put("incident_location", incidentLocation.trim());
			// Names are sent unchanged. With org.json, a null name removes its key instead of
			// writing JSON null.
			jObj.put("attachment_name1", attachment1);
			jObj.put("attachment_name2", attachment2);
			jObj.put("attachment_name3", attachment3);
			jObj.put("attachment_name4", attachment4);
			jObj.put("attachment_name5", attachment5);
			// The first three documents are file paths that getEncodedStringForImage turns into
			// Base64 JPEG. The fourth and fifth are sent as given.
			jObj.put("attachment_doc1", getEncodedStringForImage(encodedAttachement1));
			jObj.put("attachment_doc2", getEncodedStringForImage(encodedAttachement2));
			jObj.put("attachment_doc3", getEncodedStringForImage(encodedAttachement3));
			jObj.put("attachment_doc4", encodedAttachement4);
			jObj.put("attachment_doc5", encodedAttachement5);
			
		} catch (JSONException e) {
			Timber.w(WSHelper.class.getName(), e);
		}

		
		// Signed JSON POST without cache. Its reply matches WS_EFEEDBACK in handleCallback, so the
		// listener only hears about errors.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_EFEEDBACK),
				"POST", "application/json", null, jObj.toString(), wsListener, showProgress, false, true);

		
	}

	private String getEncodedStringForImage(String attachmentPath){

		// Returns a single space, not an empty string, when the image cannot be read. decodeFile
		// then yields null, compress throws, and the catch leaves this default.
		String encodedImage=" ";

		try {
			Bitmap bm = BitmapFactory.decodeFile(attachmentPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes at JPEG quality 60 whatever the source format. NO_WRAP keeps the Base64
			// text on one line for the JSON string.
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			byte[] b = baos.toByteArray();
			encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);

		}catch (Exception e)
		{
			e.printStackTrace();

		}

		return encodedImage;
	}

    public String getEncodedString(String str) {
        // Base64 of the UTF-8 bytes without line breaks, so "ab" becomes "YWI=". A null str throws
        // NullPointerException.
        byte[] data = new byte[0];

        try {
            data = str.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

	public void checkSocialLoginIDExist(WSListener wsListener, boolean showProgress, String uid, String email, String signatureTimeStamp, long digest, String locale) {

		// An unsigned form POST to the locale's login host, with digest sent as a long-valued
		// parameter. On reply, handleCallback saves a matching "sessionid" cookie to Prefs before
		// calling onMobileCheckUID with the status code.
		String url = String.format(SERVER_PREFIX_LOGIN, locale);

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("email", email);
		params.put("signature_timestamp", signatureTimeStamp);
		params.put("uid_signature", digest);


		sendRequest(String.format("%s%s", url, MOBILE_CHECK_UID),
				"POST", null, params, null, wsListener, showProgress, false, false);
	}
}
