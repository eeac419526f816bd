/*
 * Builds the app's web-service requests and routes each JSON reply to the matching WSListener
 * method. Public request methods assemble a URL from a server prefix and a path constant, plus a
 * JSON body or RequestParams, then call the nine-argument sendRequest, which picks a sync or async
 * client, adds Hawk and cookie-based headers, and sends. One instance carries one request through
 * NEW, RUNNING and COMPLETE; once complete it replays its stored result instead of calling the
 * network, and a failure resets it to NEW. handleCallback chooses the listener method by which
 * path constant the URL contains, testing them in a fixed order.
 */
package com.evveria.wshelper;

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
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.WWAsyncHttpClient;
import com.loopj.android.http.WWSyncHttpClient;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.main.AppProperties;
import com.evveria.main.Application;
import com.fenrelio.sdk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Arrays;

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

public class WSHelper {

	/**
	 * Set once by the constructor and used three ways: it names the retained fragment
	 * "WSFragment_" + tag; sendRequest compares it with path constants to add the agent header,
	 * the stored session cookie or the CSRF cookie copy; and handleCallback checks prefixes such
	 * as "Refresh#" and "SmartSearch#" to pick alternate listener methods.
	 */
	private String tag = null;
	/**
	 * Both this and url are overwritten by every sendRequest call before the state check, and the
	 * response handler reads them through WSHelper.this. A reply is therefore routed, cached and
	 * reported under the URL and method of the latest call on this instance.
	 */
	private String methodName = null;
	private String url = null;

	public static final String SERVER_PREFIX = AppProperties.getWSHelperServerPrefix();
	/**
	 * Read from the same AppProperties getter as SERVER_PREFIX, so requests built from either
	 * prefix go to the same base and are signed and dispatched the same way.
	 */
	public static final String SERVER_PREFIX_DEV = AppProperties.getWSHelperServerPrefix();
	public static final String SERVER_PREFIX_SEARCH = AppProperties.getWSHelperServerPrefixSearch();
	/**
	 * A format pattern rather than a finished URL: callers fill in the locale with
	 * String.format(SERVER_PREFIX_LOGIN, locale). sendRequest also takes its host to compare with
	 * the request host, and formats it with "en" to build the Referer for that host.
	 */
	private static final String SERVER_PREFIX_LOGIN = AppProperties.getWSHelperServerPrefixLogin();
	private static final String SERVER_PREFIX_MAINTENANCE = AppProperties.getWSHelperMaintenanceMsgPrefix();

	/**
	 * Base for the static JSON files: maintenance messages, logos, destination images and app
	 * versions. The methods that fetch them pass addAuth false, so those requests carry no Hawk
	 * header.
	 */
	public static final String SERVER_MAINTENANCE_MSG = AppProperties.getHostURL("http://static-cdn.example/");

	/**
	 * Callers append the device ID directly after the trailing hyphen and then WS_MYFLIGHT_NEW,
	 * whose leading slash gives "…-<deviceId>/my-flight-new/". Because that URL contains
	 * "device/", handleCallback reaches these replies through the device-registration branch and
	 * tells them apart by WS_MYFLIGHT_NEW.
	 */
	public static final String WS_ADD_FLIGHT_URL = SERVER_PREFIX + "device/belnevo-android-";
	/**
	 * Has no trailing slash, so callers add "/?" themselves. It is also a prefix of
	 * "search-flight-date/", which is why handleCallback tests SEARCH_FLIGHT_DATE before it.
	 */
	public static final String WS_GET_FLIGHTLIST = "search-flight";
	/**
	 * Also occurs inside "login_device/", "logout_device/" and every my-flight URL, so in
	 * handleCallback the branches for those paths must stay above the one that tests this
	 * constant.
	 */
	public static final String WS_DEVICE_REG = "device/";

	public static final String CHECK_SITE = "check_site/";

	public static final String WS_SEARCH_URL = "search/";
	public static final String WS_SUGGEST_URL = "suggest/";
	public static final String SEARCH_ALL_FLIGHT = "search-all-flight/";
	public static final String SEARCH_FLIGHT_DATE = "search-flight-date/";

	public static final String WS_GET_FOOD_LIST = "dine/";
	public static final String WS_GET_FOOD_CATEGORY = "dine-category/";
	public static final String WS_GET_SHOP_LIST = "shop/";
	public static final String WS_GET_SHOPCATEGORY = "shop-category/";

	// Flight
	private static final String WS_GET_COLLECTION_POINTS = "collection-centre/";
	private static final String WS_GET_COLLECTION_DATE = "ishopchangi-get-flight-info";
	public static final String WS_GET_PROMO = "get_promo";
	public static final String WS_GET_AIRLINE_NAME = "airline/";
	public static final String WS_GET_CITY_NAME = "city/";
	public static final String WS_GET_FLIGHT_NO = "flightno/";
	public static final String WS_MYFLIGHT_NEW = "/my-flight-new/";
	public static final String WS_GET_TRANSITCOUNTER = "airline-transit-counter/";
	/**
	 * Holds the same path as WS_GET_NEARBY_EXPERIENCE, so replies from either request method reach
	 * onExperiencesNearMeReceived through the first of handleCallback's two tests for it.
	 */
	public static final String WS_Experience_NearMe = "nearby-experience/";
	public static final String WS_FLITHT_DETAIL = "flight-detail/";

	// Changi Rewards
	private static final String WS_GET_CR_POINTS = "changi-rewards/";
	private static final String WS_GET_CR_LOGIN = "changi-rewards-login/";

	// Settings notification
	public static final String WS_GET_SETTING_NOTIFICATION = "settings/";

	public static final String WS_GET_ELIGIBILITY_INFO = "check-transit-eligibility/";
	/**
	 * A substring of WS_EFEEDBACK, so handleCallback explicitly excludes "efeedback/" when
	 * matching it and e-feedback replies fall through to their own branch.
	 */
	private static final String WS_FEEDBACK = "feedback/";
	// efeedback
	public static final String WS_EFEEDBACK = "efeedback/";
	public static final String WS_GET_ATTRACTION = "attraction";
	public static final String WS_GET_NEARBY_EXPERIENCE = "nearby-experience/";

	// Account
	public static final String WS_ACCOUNT_CHECK_USER = "check-user/";
	public static final String WS_ACCOUNT_LOGIN_URL = "user-login/";
	public static final String WS_ACCOUNT_REGISTER_URL = "register-user/";
	public static final String WS_ACCOUNT_UPDATE_URL = "user-detail/";

	// ishopChangi
	private static final String WS_GET_PURCHASEDATA = "ishopchangi-transaction/?";
	/**
	 * Ends with "?" like WS_GET_PURCHASEDATA, so the query built from RequestParams follows the
	 * path directly. handleCallback routes either path to the purchase-data listeners.
	 */
	public static final String ISC_TRANSACTION_API = "ishopchangi-transaction-api/?";
	public static final String CR_TICKER_MSG = "cr-msg/";
	private static final String WS_GET_ORDER_INFO = "ishopchangi-transaction-detail";
	private static final String WS_GET_PAYMENT = "ishopchangi-order-short-info/";
	private static final String WS_GET_SOCIAL_SHARE = "social-share/";
	private static final String WS_LOGIN_ISHOPCHANGI = "ishopchangi-evveria-login/";
	public static final String WS_DESTINATION_IMAGE = "public/destinations/metadata.json";
	public static final String WS_LOGOS = "public/logos/metadata.json";
	public static final String WS_GET_APP_VERSIONS = "public/app_versions/belnevo_app_versions.json";

	public static final String ISC_ACC_LINK = "ishopchangi-link-account/";
	public static final String WS_GET_DINE_PROMO = "dine-promo/";
	public static final String WS_GET_SHOP_PROMO = "shop-promo/";
	public static final String WS_GET_ITINERARY = "itineraries/";

	public static final String WS_GET_MAINTENANCE_MSG = "public/maintenance_msg/maintenance_msg.json";
	/**
	 * WS_GET_MAINTENANCE_MSG_FLIGHT contains this path, so a public flight-message URL matches the
	 * earlier WS_GET_MAINTENANCE_MSG_FLIGHT branch and reaches onGetMaintenanceMsgFlight rather
	 * than onGetFlightMaintenanceMsg.
	 */
	public static final String WS_GET_FLIGHT_MAINTENANCE_MSG = "maintenance_msg/flight_msg.json";
	public static final String WS_GET_MAINTENANCE_MSG_FLIGHT = "public/maintenance_msg/flight_msg.json";
	public static final String WS_GET_CR_MAINTENANCE_MSG = "public/maintenance_msg_mychangi/maintenance_msg_mychangi.json";

	public static final String WS_GET_ADVISORY = "advisory/";

	public static final String LANDING_PAGE_MSG = "landing-page-msg/";
	public static final String DEVICE_USER_DETAILS = "device_user_details/";

	/**
	 * The bare "user/" also appears inside "check-user/" and "register-user/", so handleCallback
	 * tests those two before this one. As a tag, this value also switches on the agent
	 * Authorization header in sendRequest.
	 */
	public static final String EVVERIA_ID_REGISTER = "user/";
	private static final String EVVERIA_ID_LOGIN = "login_device/";
	private static final String EVVERIA_ID_LOGOUT_DEV = "logout_device/";
	private static final String CHANGI_SESSION_CLEAR = "clear-session/";

	private static final String CHECKED_LINK_SITE = "check_link_site/";
	public static final String CHECK_EMAIL_EXIST = "check_email/";
	private static final String ISC_REGISTER = "ishopchangi-registration/";

	public static final String VALIDATE_MEMBER = "changi-rewards-validate-member/";
	public static final String VALIDATE_CARD = "changi-rewards-validate-card/";

	public static final String CR_REGISTERION = "changi-rewards-registration/";
	public static final String CR_PRINTED_NAME = "changi-rewards-printed-name/";
	public static final String CR_DETAIL = "changi-rewards-detail/";
	public static final String CR_E_CARD_WITH_TOKEN = "changi-rewards-ecard/belnevo-android-";
	public static final String CR_TRANSACTION = "changi-rewards-transaction/";
	public static final String CR_REDEMPTION = "changi-rewards-redemption/";
	public static final String CR_E_VOUCHER = "changi-rewards-evoucher/";
	public static final String CR_E_VOUCHER_HISTORY = "changi-rewards-redeemed-voucher/";
	public static final String CR_REDEEM_VOUCHER_TYPE = "changi-rewards-get-voucher-type/";
	public static final String CR_E_CARD = "changi-rewards-ecard/";
	public static final String CR_PROMO_CODE = "changi-rewards-promo-code/";
	public static final String CR_VOUCHER_ISSUANCE = "changi-rewards-voucher-issuance/";
	public static final String CR_PARKING_ISSUANCE = "changi-rewards-carpark-issuance/";
	public static final String CR_MY_INFORMATION = "changi-rewards-profile/";
	public static final String CR_PHONE_VALIDATE = "changi-rewards-validate-phone/";
	public static final String CR_EMAIL_VALIDATE = "changi-rewards-validate-email/";
	public static final String CR_ADDRESS_VALIDATE = "changi-rewards-validate-address/";
	public static final String CR_MEMBER_DETAILS = "changi-rewards-member-details/";

	public static final String WS_GET_MAP = "map-metadata/";
	public static final String WS_GET_ROUTE_DESTINATIONS = "route-destination/";
	public static final String WS_GET_POINT1 = "position/";

	/**
	 * Every instance starts in the NEW state with async sending. The tag cannot change later, so
	 * work under a different tag needs a new helper or one from getInstance.
	 */
	public WSHelper(String tag) {
		this.tag = tag;
		this.forceSyncMode = false;
	}

	private boolean forceSyncMode;

	/**
	 * Must be set before sendRequest. The flag is read again for the query-string builder, each
	 * header and the send itself, so one value selects the client used throughout a request.
	 */
	public void setForceSyncMode(boolean v) {
		this.forceSyncMode = v;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Posts app, token, username and locale as JSON with Hawk auth, no dialog and no cache. The
	 * URL contains "device/" but not WS_MYFLIGHT_NEW, so the reply goes to onDeviceRegistered.
	 */
	public void deviceRegistration(WSListener _callback, String app,
			String token, String username, String locale) {
		JSONObject tempObject = new JSONObject();

		try {
			// org.json's put removes the key when the value is null, so a null argument omits that
			// field from the body instead of sending JSON null.
			tempObject.put("app", app);
			tempObject.put("token", token);
			tempObject.put("username", username);
			tempObject.put("locale", locale);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		Log.d("DeviceRegister", "jsonObj >> " + tempObject.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_DEVICE_REG),
				"POST", "application/json", null, tempObject.toString(),
				_callback, false, false, true);
	}

	// Get notification settings for the device token
	public void getSettingNotification(WSListener _callback, String app,
			String token, String locale) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("app", app);
			tempObject.put("token", token);
			tempObject.put("locale", locale);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		// Same body shape as registration minus username. The reply goes to
		// onSettingNotificationReceived together with the tag, so callers can tell several
		// concurrent helpers apart.
		sendRequest(
				String.format("%s%s", SERVER_PREFIX, WS_GET_SETTING_NOTIFICATION),
				"POST", "application/json", null, tempObject.toString(),
				_callback, false, false, true);
	}

	// Update notification settings
	public void setSettingNotification(WSListener _callback, String app,
			String token, String locale, boolean wantsConfirmed,
			boolean wantsLanded, boolean wantsBoarding,
			boolean wantsGateClosing, boolean consent, String localOrServer) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("app", app);
			tempObject.put("token", token);
			tempObject.put("locale", locale);
			tempObject.put("wants_boarding", wantsBoarding);
			tempObject.put("wants_gateclosing", wantsGateClosing);
			tempObject.put("wants_confirmed", wantsConfirmed);
			tempObject.put("wants_landed", wantsLanded);
			tempObject.put("consent", consent);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		Log.e("Alden", "set Object > " + tempObject);
		// localOrServer must be non-null. "LOCAL", in any letter case, shows the progress dialog;
		// any other value posts silently. Both branches send the same body to the same URL with
		// Hawk auth and no cache.
		if (localOrServer.equalsIgnoreCase("LOCAL")) {
			sendRequest(String.format("%s%s", SERVER_PREFIX,
					WS_GET_SETTING_NOTIFICATION), "POST", "application/json",
					null, tempObject.toString(), _callback, true, false,
					true);
		} else {
			sendRequest(String.format("%s%s", SERVER_PREFIX,
					WS_GET_SETTING_NOTIFICATION), "POST", "application/json",
					null, tempObject.toString(), _callback, false, false,
					true);
		}

	}

	public void getEligibilityInfo(WSListener _callback, String arrFltNo,
			String arrDate, String depFltNo, String depDate) {
		// The four values are formatted into the query as given, because the client later disables
		// URL encoding. With useCache true, a fresh helper asking for the same four values is
		// answered from the shared cache until it is cleared.
		sendRequest(String.format("%s%s?arr_flightno=%s&arr_scheduled_date=%s&dep_flightno=%s&dep_scheduled_date=%s",
						SERVER_PREFIX, WS_GET_ELIGIBILITY_INFO, arrFltNo,
						arrDate, depFltNo, depDate), "GET", null, null, null,
						_callback, true, true, true);
	}

	public void sendFeedback(JSONObject tempObject, WSListener _callback) {
		// The caller's JSONObject is posted as-is with a dialog. The reply reaches onFeedBackSent
		// through the "feedback/" branch that excludes efeedback.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_FEEDBACK), "POST",
				"application/json", null, tempObject.toString(), _callback,
				true, false, true);
	}

	public void getFlightList(WSListener _callback, String flow,
			String period, String terminal, boolean isDialog) {
		// Always appends new_maps=1 and always shows the dialog. The reply matches
		// WS_GET_FLIGHTLIST in handleCallback and goes to onGetFlightListReceived.
		sendRequest(String.format("%s%s/?flow=%s&period=%s&terminal=%s&new_maps=1",
				SERVER_PREFIX, WS_GET_FLIGHTLIST, flow, period, terminal), "GET",
				null, null, null, _callback, true, false, true);
	}

	public void getFlightList1(WSListener _callback, String urlAddress,
			boolean dialogPermission) {
		RequestParams params = new RequestParams();
		// Example: "…?flow=A&ref_time=10%3A30%2B08" splits into the URL "…?flow=A" and the raw
		// value "10%3A30%2B08". The two replacements below turn it into "10:30+08". Anything after
		// ref_time in the input stays part of the value.
		String[] str = urlAddress.split("&ref_time=");
		if (str.length > 1) {
			str[1] = str[1].replace("%3A", ":");
			str[1] = str[1].replace("%2B", "+");
			params.put("ref_time", str[1]);
			Log.d("WSHelper", "ref_time >>> " + str[1]);
		} else {
			params.put("ref_time", "");
		}
		// Only the text before "&ref_time=" is used as the URL. The value goes back in through
		// RequestParams, so the query-string builder re-encodes it and the Hawk signature covers
		// it. Without a ref_time the parameter is sent empty.
		sendRequest(str[0], "GET", null, params, null, _callback,
				dialogPermission, false, true);
	}

	public void addFlight(WSListener _callback, String deviceId,
			String flightNo, String scheduledDate, String direction,
			boolean dialog) {
		// Add and remove send the same three-field body to the same my-flight URL; only the HTTP
		// verb differs, POST here and DELETE in removeFlight.
		JSONObject tmp = new JSONObject();

		try {
			tmp.put("flightno", flightNo);
			tmp.put("scheduled_date", scheduledDate);
			tmp.put("flow", direction);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		sendRequest(String.format("%s%s%s", WS_ADD_FLIGHT_URL, deviceId,
				WS_MYFLIGHT_NEW), "POST", "application/json", null,
				tmp.toString(), _callback, dialog, false, true);
	}

	public void removeFlight(WSListener _callback, String deviceId,
			String flightNo, String scheduledDate, String direction) {
		JSONObject tmp = new JSONObject();

		try {
			tmp.put("flightno", flightNo);
			tmp.put("scheduled_date", scheduledDate);
			tmp.put("flow", direction);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		// The DELETE carries the JSON body as its entity, because sendRequest passes the entity to
		// the client's delete call.
		sendRequest(String.format("%s%s%s", WS_ADD_FLIGHT_URL, deviceId,
				WS_MYFLIGHT_NEW), "DELETE", "application/json", null,
				tmp.toString(), _callback, false, false, true);
	}

	public void getMyAddedFlights(WSListener _callback, String deviceId) {
		// Without dialogPermission the list loads silently. The reply also updates the stored
		// server date, because handleCallback reads the response's Date header on this path.
		sendRequest(String.format("%s%s%s", WS_ADD_FLIGHT_URL, deviceId,
				WS_MYFLIGHT_NEW), "GET", null, null, null, _callback, false,
				false, true);
	}

	public void getMyAddedFlights(WSListener _callback, String deviceId,
			boolean dialogPermission) {
		sendRequest(String.format("%s%s%s", WS_ADD_FLIGHT_URL, deviceId,
				WS_MYFLIGHT_NEW), "GET", null, null, null, _callback,
				dialogPermission, false, true);
	}

	public void getPayment(WSListener _callback, String orderid, String language) {
		sendRequest(String.format("%s%s%s/?language=%s", SERVER_PREFIX_DEV,
				WS_GET_PAYMENT, orderid, language), "GET", null, null, null,
				_callback, false, false, true);
	}

	public void getSocialShare(WSListener _callback) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SOCIAL_SHARE),
				"GET", null, null, null, _callback, false, false, true);
	}

	public void getISCTransaction(WSListener _callback, boolean isDialog,
			String language, int pageNumber) {
		RequestParams params = new RequestParams();

		params.put("language", language);
		params.put("page_number", pageNumber);
		// language and page_number travel in RequestParams, so for this GET sendRequest appends
		// them to the URL it signs. A "Refresh#"-prefixed tag routes the reply to
		// onIShopChangiDataRefresh instead of onGetPurchasedData.
		sendRequest(String.format("%s%s", SERVER_PREFIX, ISC_TRANSACTION_API),
				"GET", null, params, null, _callback, isDialog, false,
				true);

	}

	public void getPurchasedData(WSListener _callback, String email,
			boolean dialogPermission, String language) {
		RequestParams params = new RequestParams();

		params.put("email", email);
		params.put("language", language);

		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_PURCHASEDATA),
				"GET", null, params, null, _callback, dialogPermission, false,
				true);
	}

	public void getSearchResultFromSearchString(WSListener _callback,
			String query, String searchtype) {
		// The keyword is encoded here because the client sends URLs without encoding. The
		// five-argument sendRequest overload makes this a cached GET with Hawk auth, so each
		// keyword and doc-type pair is fetched once until the cache is cleared.
		query = Uri.encode(query);
		sendRequest(String.format("%s%s?keyword=%s&doc_type=%s",AppProperties.getWSHelperServerPrefixSearch(), WS_SEARCH_URL, query, searchtype), _callback, false, true, true);
	}

	public void getFlightList(WSListener _callback, String flow, String date,
			String searchTerm, String direction, String exact, String refTime,
			boolean dialogPermission) {
		RequestParams params = new RequestParams();
		// Only ref_time goes through RequestParams; direction, exact, searchTerm and flow are
		// formatted into the URL as given.
		params.put("ref_time", refTime);

		Log.d("ServerDate", "ref_time = " + refTime);

		sendRequest(String.format("%s%s/?direction=%s&exact=%s&search_term=%s&flow=%s",
						SERVER_PREFIX, WS_GET_FLIGHTLIST, direction, exact, searchTerm,
						flow), "GET", null, params, null, _callback,
				dialogPermission, false, true);
	}

	public void getListByFlightNo(WSListener callback) {
		// The lookup lists for flight numbers, cities and airlines are cached by URL. A second
		// helper asking for the same list is answered from the shared cache without a request.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_FLIGHT_NO),
				"GET", null, null, null, callback, true, true, true);
	}

	public void getListByCityName(WSListener _callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_CITY_NAME),
				"GET", null, null, null, _callback, isDialog, true, true);
	}

	public void getListByAirlineName(WSListener _callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_AIRLINE_NAME),
				"GET", null, null, null, _callback, isDialog, true, true);
	}

	public void getOrderInfo(WSListener callback, String uid, String language) {
		// WS_GET_ORDER_INFO has no trailing slash, so the pattern supplies one, giving
		// "…transaction-detail/<uid>/?language=…".
		sendRequest(String.format("%s%s/%s/?language=%s", SERVER_PREFIX,
				WS_GET_ORDER_INFO, uid, language), "GET", null, null, null,
				callback, true, true, true);
	}

	public void getSuggestionFromSearchString(WSListener _callback,
			String query, String type) {

		// A blank query returns without a request, so the listener is never called. A null query
		// throws NullPointerException to the caller.
		if (query.trim().length() == 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("keyword", query);
		params.put("type", type);

		sendRequest(String.format("%s%s?", SERVER_PREFIX, WS_SUGGEST_URL),
				"GET", "application/json", params, null, _callback, false,
				false, true);
	}

	public void getAttractionList(WSListener callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_ATTRACTION),
				"GET", null, null, null, callback, isDialog, true, true);
	}

	public void getServicesList(WSListener callback, boolean isDialog) {
		// Requests the same URL as getAttractionList, so both methods share one cache entry and
		// both replies go to onAttractionListReceived.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_ATTRACTION),
				"GET", null, null, null, callback, isDialog, true, true);
	}

	public void getExperiencesNearMe(WSListener callback, String category,
			String name, boolean isDialog) {
		sendRequest(String.format("%s%s?category=%s&name=%s", SERVER_PREFIX_DEV,
				WS_Experience_NearMe, category, name), "GET", null, null,
				null, callback, isDialog, true, true);
	}

	public void getTransitCounter(WSListener callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV,
				WS_GET_TRANSITCOUNTER), "GET", null, null, null, callback,
				isDialog, true, true);
	}

	public void getFlightDetail(WSListener _callback, String flightNo,
			String date, String direction, boolean isSpinner) {
		// Flight number, date and direction become three path segments, each followed by "/", and
		// are not encoded.
		sendRequest(String.format("%s%s%s/%s/%s/", SERVER_PREFIX, WS_FLITHT_DETAIL,
				flightNo, date, direction), "GET", null, null, null, _callback,
				isSpinner, false, true);
	}

	public void getCollectionPoint(WSListener callback) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV,
				WS_GET_COLLECTION_POINTS), "GET", null, null, null, callback,
				true, true, true);
	}

	public void getCollectionDate(WSListener callback, String flightNo,
			String autoId) {
		// WS_GET_COLLECTION_DATE lacks a slash, so "/" is added before the flight number. The
		// reply is cached under the full URL including memberAutoID.
		sendRequest(String.format("%s%s/%s/?memberAutoID=%s", SERVER_PREFIX,
				WS_GET_COLLECTION_DATE, flightNo, autoId), "GET", null, null,
				null, callback, true, true, true);
	}

	// EvveRia ID
	public void LoginEvveRiaID(WSListener _callback, String email,
			String password, String locale) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("email", email);
			tempObject.put("password", password);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		// Fills the locale into the login pattern. Because the reply URL contains "login_device/",
		// handleCallback copies the matching sessionid cookie into Prefs before it calls
		// onLoginEvveRiaID.
		String serverPrefix = String.format(SERVER_PREFIX_LOGIN, locale);
		Log.e("EvveRiaID", "Login api : " + String.format("%s%s", serverPrefix,
				EVVERIA_ID_LOGIN));
		sendRequest(
				String.format("%s%s", serverPrefix, EVVERIA_ID_LOGIN),
				"POST", "application/json", null, tempObject.toString(),
				_callback, true, false, true);
	}

	public void evveRiaIDRegister(WSListener _callback,
			RequestParams tempObject, String locale) {
		Log.e("EvveRiaID", "JSON OBJECT : " + tempObject.toString());
		// addAuth is false, so no Hawk header is added. When this helper's tag equals
		// EVVERIA_ID_REGISTER, sendRequest adds the Base64 agent Authorization header instead. The
		// params entity's own content type replaces the application/json passed here.
		sendRequest(String.format("%s%s?site=%s",
				String.format(SERVER_PREFIX_LOGIN, locale), EVVERIA_ID_REGISTER,
				"belnevo_app"), "POST", "application/json", tempObject, null,
				_callback, true, false, false);
	}

	public void CheckEmailExist(WSListener _callback, boolean isDialog,
			String email, String locale) {
		// The email is encoded with Helpers.encodedURL because the client sends URLs without
		// encoding. The agent header is added only when the tag equals CHECK_EMAIL_EXIST.
		sendRequest(String.format("%s%s?email=%s&site=%s",
				String.format(SERVER_PREFIX_LOGIN, locale), CHECK_EMAIL_EXIST,
				Helpers.encodedURL(email), "belnevo_app"), "GET", null, null,
				null, _callback, isDialog, false, false);
	}

	public void getDeviceUserDetails(WSListener _callback, boolean isDialog,
			String locale) {
		// This GET and accountUpdate's PATCH share the DEVICE_USER_DETAILS path. Both are sent
		// without Hawk, and a reply to either reaches onDeviceUserDetailsReceived.
		sendRequest(String.format("%s%s",
				String.format(SERVER_PREFIX_LOGIN, locale), DEVICE_USER_DETAILS),
				"GET", null, null, null, _callback, isDialog, false,
				false);
	}

	public void ClearSession(WSListener _callback, boolean isDialog) {
		// With neither params nor body, sendRequest posts an empty text/plain entity, and the Hawk
		// header uses the fixed empty-payload hash.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CHANGI_SESSION_CLEAR),
				"POST", null, null, null, _callback, isDialog, false,
				true);
	}

	public void LogoutEvveRiaID(WSListener _callback, boolean isDialog,
			String locale) {
		// The reply clears the shared cookie store, but only when this helper was created with the
		// tag EVVERIA_ID_LOGOUT_DEV.
		sendRequest(String.format("%s%s",
				String.format(SERVER_PREFIX_LOGIN, locale),
				EVVERIA_ID_LOGOUT_DEV), "POST", null, null, null, _callback,
				isDialog, false, true);
	}

	// Changi Rewards
	public void getChangiRewardsDetail(WSListener _callback, boolean isDialog,
			int pageNumber, int numberPerPage) {
		Log.d("EvveRiaID",
				"CR detail Link >>"
						+ String.format("%s%s", SERVER_PREFIX, CR_DETAIL));
		// Paging values go through RequestParams and therefore into the signed URL. A tag of
		// CR_DETAIL or "Refresh#" + CR_DETAIL makes sendRequest attach the stored session cookie,
		// and the "Refresh#" form routes the reply to onChangiRewardsPointRefresh.
		RequestParams params = new RequestParams();
		params.put("page_number", pageNumber);
		params.put("page_count", numberPerPage);
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_DETAIL), "GET",
				"application/json", params, null, _callback, isDialog, false,
				true);
	}

	public void callCheckLinedSite(WSListener _callback, String link_id,
			String authentication_type, String locale) {
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("link_id", link_id);
			tempObject.put("authentication_type", authentication_type);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		String serverPrefix = String.format(SERVER_PREFIX_LOGIN, locale);
		Log.d("EvveRiaID",
				"Check Link >>"
						+ String.format("%s%s", serverPrefix, CHECKED_LINK_SITE));
		Log.d("EvveRiaID", "Check Link >>" + tempObject.toString());
		// The reply matches CHECKED_LINK_SITE, the first test in handleCallback, and is passed on
		// with its status code.
		sendRequest(String.format("%s%s", serverPrefix, CHECKED_LINK_SITE),
				"POST", "application/json", null, tempObject.toString(),
				_callback, true, false, true);
	}

	public void getChangiRewardsTransaction(WSListener _callback,
			boolean isDialog, String year, int pageNumber, int numberPerPage) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("page_number", pageNumber);
		params.put("page_count", numberPerPage);
		// Transaction and redemption requests send year, page_number and page_count as query
		// parameters. With the matching tag, sendRequest adds the stored session cookie.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_TRANSACTION), "GET",
				"application/json", params, null, _callback, isDialog, false,
				true);
	}

	public void getChangiRewardsRedemption(WSListener _callback,
			boolean isDialog, String year, int pageNumber, int numberPerPage) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("page_number", pageNumber);
		params.put("page_count", numberPerPage);
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_REDEMPTION), "GET",
				"application/json", params, null, _callback, isDialog, false,
				true);
	}

	public void getChangiRewardsEVoucher(WSListener _callback,
			boolean isDialog, String year, int pageNumber, int numberPerPage) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("page_number", pageNumber);
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_VOUCHER), "GET",
				"application/json", params, null, _callback, isDialog, false,
				true);
	}

	public void getChangiRewardsRedeemVoucher(WSListener _callback,
			boolean isDialog, String year, int pageNumber, int numberPerPage) {
		RequestParams params = new RequestParams();
		params.put("year", year);
		params.put("page_number", pageNumber);
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_VOUCHER_HISTORY),
				"GET", "application/json", params, null, _callback, isDialog,
				false, true);
	}

	public void getCRMyInformation(WSListener _callback, boolean isDialog,
			JSONObject jObj) {
		// A non-null jObj is posted as an update; null performs a GET of the current profile. Both
		// replies go to onCRMyInformation.
		if (jObj != null) {
			Log.d("EvveRiaID", "Update CR MyInfo jObj>> " + jObj.toString());
			sendRequest(String.format("%s%s", SERVER_PREFIX, CR_MY_INFORMATION),
					"POST", "application/json", null, jObj.toString(),
					_callback, isDialog, false, true);
		} else {
			Log.d("EvveRiaID", "Update CR MyInfo jObj>> GET");
			sendRequest(String.format("%s%s", SERVER_PREFIX, CR_MY_INFORMATION),
					"GET", null, null, null, _callback, isDialog, false,
					true);
		}

	}

	public void updateCRPrintedName(WSListener _callback, boolean isDialog,
			JSONObject jObj) {
		// jObj must be non-null, since it is logged with toString before sending.
		Log.d("EvveRiaID", "Update Printed Name >> " + jObj.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_PRINTED_NAME),
				"POST", "application/json", null, jObj.toString(), _callback,
				isDialog, false, true);
	}

	public void getCRRegisteration(WSListener callback, boolean isDialog,
			JSONObject jsonObject) {
		// With a null jsonObject nothing is sent and the listener is never called.
		if (jsonObject != null) {
			Log.d("EvveRiaID", "Register url >> "
					+ String.format("%s%s", SERVER_PREFIX, CR_REGISTERION));
			Log.d("EvveRiaID", "CR register >> " + jsonObject.toString());

			sendRequest(String.format("%s%s", SERVER_PREFIX, CR_REGISTERION),
					"POST", "application/json", null, jsonObject.toString(),
					callback, isDialog, false, true);
		}
	}

	public void getCRValidateMember(WSListener _callback, boolean isDialog,
			String idType, String oc_id) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("identity_type", idType);
			tempObject.put("identity_no", oc_id);

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		// Sends identity type and number as JSON with Hawk auth. The reply matches VALIDATE_MEMBER
		// and goes to onCRValidateMember.
		sendRequest(String.format("%s%s", SERVER_PREFIX, VALIDATE_MEMBER),
				"POST", "application/json", null, tempObject.toString(),
				_callback, isDialog, false, true);
	}

	public void getCRValidateCard(WSListener _callback, boolean isDialog,
			String cardNo, String pinNo) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("card_no", cardNo);
			tempObject.put("pin", pinNo);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		sendRequest(String.format("%s%s", SERVER_PREFIX, VALIDATE_CARD),
				"POST", "application/json", null, tempObject.toString(),
				_callback, isDialog, false, true);
	}

	public void getCRRedeemVoucher(WSListener _callback, boolean isDialog,
			String cardNo, String voucher_type, int amount, String member_id,
			String email, int points) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("card_no", cardNo);
			tempObject.put("year", voucher_type);
			tempObject.put("qty", amount);
			tempObject.put("member_id", member_id);
			tempObject.put("email", email);
			tempObject.put("points", points);

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		Log.d("getCRRedeemVoucher", tempObject.toString());
		// The reply URL contains CR_VOUCHER_ISSUANCE and reaches onCRRedeemVoucher. The
		// CR_E_VOUCHER test above it does not match this path.
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_VOUCHER_ISSUANCE),
				"POST", "application/json", null, tempObject.toString(),
				_callback, isDialog, false, true);

	}

	// Home Parking Redemption
	public void getCRParkingIssuance(WSListener _callback, boolean isDialog,
			String cardNo, String voucher_type, int amount, String member_id,
			String email, int points, double hour_value) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("card_no", cardNo);
			tempObject.put("year", voucher_type);
			tempObject.put("qty", amount);
			tempObject.put("member_id", member_id);
			tempObject.put("email", email);
			tempObject.put("points", points);
			// put with a double throws JSONException for NaN or infinity. Because this is the last
			// put, such a value is logged and the request is still sent without rebate_value.
			tempObject.put("rebate_value", hour_value);

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		Log.d("getCRRedeemVoucher", tempObject.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_PARKING_ISSUANCE),
				"POST", "application/json", null, tempObject.toString(),
				_callback, isDialog, false, true);
	}

	public void CheckCRECardPermission(WSListener callback, boolean isDialog,
			String key, String token) {
		Log.d("EvveRiaID", "ping eCard api");
		// The key and token become path segments after CR_E_CARD. The reply matches CR_E_CARD and
		// goes to onCRECard, as getCRECard's does.
		sendRequest(String.format("%s%s%s/%s", SERVER_PREFIX, CR_E_CARD, key,
				token), "GET", null, null, null, callback, isDialog, false,
				true);
	}

	public void getCRECard(WSListener callback, boolean isDialog,
			String api_key, String oc_id, String app, String locale,
			String push_token) {
		Log.d("ChangiRewardsECard", ">> " + push_token + " , " + oc_id);
		JSONObject tempObject = new JSONObject();
		try {
			// Only the user ID and the push token, sent as device_id, go into the body.
			tempObject.put("evveria_user", oc_id);
			tempObject.put("device_id", push_token);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		Log.d("EvveRiaID", "getCRECard" + tempObject.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_E_CARD), "POST",
				"application/json", null, tempObject.toString(), callback,
				isDialog, false, true);

	}

	// Account
	public void accountLogin(WSListener callback, String email,
			String phoneNum, String country_code) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("email", email);
			tempObject.put("phone_num", phoneNum);
			tempObject.put("country_code", country_code);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		// Always shows the dialog. The reply reaches onLoginReceived with the status code.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_ACCOUNT_LOGIN_URL),
				"POST", "application/json", null, tempObject.toString(),
				callback, true, false, true);
	}

	public void accountUpdate(WSListener callback, Boolean isDialog,
			String locale, RequestParams params) {
		// params must be non-null, since it is logged first. isDialog is a boxed Boolean that is
		// unboxed in the call below, so null throws NullPointerException to the caller before any
		// request.
		Log.d("EvveRiaID", "account update >> " + params.toString());
		Log.e("AccountUpdate", ">>> " + params.toString());
		sendRequest(String.format("%s%s",
				String.format(SERVER_PREFIX_LOGIN, locale), DEVICE_USER_DETAILS),
				"PATCH", "application/json", params, null, callback, isDialog,
				false, false);
	}

	public void accountRegister(WSListener callback, String email,
			String phoneNum, String nationality, String country_code,
			String gender, String name) {
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("email", email);
			tempObject.put("phone_num", phoneNum);
			tempObject.put("nationality", nationality);
			tempObject.put("country_code", country_code);
			tempObject.put("name", name);
			tempObject.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the other builders, a JSONException here only prints its stack trace, and the
		// partly filled body is still posted.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_ACCOUNT_REGISTER_URL),
				"POST", "application/json", null, tempObject.toString(),
				callback, true, false, true);
	}

	public void getLandingPageMsg(WSListener callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, LANDING_PAGE_MSG),
				"GET", null, null, null, callback, isDialog, false,
				true);
	}

	public void getSearchAllFlight(WSListener callback, boolean isDialog,
			String searchText) {
		// A blank term returns without a request or callback, and a null term throws. The term is
		// placed in the query unencoded, and the reply goes to onSearchAllFlight with the tag.
		if (searchText.trim().length() == 0) {
			return;
		}
		Log.d("SerchAllFlight", "searchString >> " + searchText);
		sendRequest(String.format("%s%s?search_term=%s", SERVER_PREFIX,
				SEARCH_ALL_FLIGHT, searchText), "GET", null, null, null,
				callback, isDialog, false, true);
	}

	public void getSearchFlightDate(WSListener callback, boolean isDialog,
			String fltNo, String flowType, String fDateTime, String tDateTime) {
		// All four values go into the query as given. The reply matches SEARCH_FLIGHT_DATE before
		// the shorter WS_GET_FLIGHTLIST test can catch it.
		sendRequest(String.format("%s%s?flightno=%s&flow=%s&from_date=%s&to_date=%s",
						SERVER_PREFIX, SEARCH_FLIGHT_DATE, fltNo, flowType,
						fDateTime, tDateTime), "GET", null, null, null,
						callback, isDialog, false, true);
	}

	public void getTravelAdvisory(WSListener callback) {
		// The four-argument overload makes this a GET with application/json, Hawk auth, no dialog
		// and no cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_ADVISORY), callback,
				false, false);
	}

	public void setWsGetMaintenanceMsg(WSListener callback) {
		// Static files are fetched through the five-argument overload with addAuth false: a GET
		// with no Hawk header, no dialog and no cache.
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG, WS_GET_MAINTENANCE_MSG),
				callback, false, false, false);
	}

	public void getLogos(WSListener callback) {
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG, WS_LOGOS),
				callback, false, false, false);
	}

	public void getDestination(WSListener callback) {
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG,
				WS_DESTINATION_IMAGE), callback, false, false,
				false);
	}

	public void getAppVersions(WSListener callback) {
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG,
				WS_GET_APP_VERSIONS), callback, false, false,
				false);

	}

	public void getMaintenanceMsgForFlight(WSListener callback) {
		sendRequest(String.format("%s%s", SERVER_MAINTENANCE_MSG,
				WS_GET_MAINTENANCE_MSG_FLIGHT), callback, false, false,
				false);
	}

	public void getShopList(WSListener _callback, boolean isDialog) {
		Log.e("map", "================== shopList: "+String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOP_LIST));
		// Shop, dine, route, promotion and itinerary lists are cached GETs on the
		// SERVER_PREFIX_DEV base. A later helper for the same URL replays the cached reply until
		// clearCache or clearCacheForKeyContaining removes it.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOP_LIST),
				"GET", null, null, null, _callback, isDialog, true,
				true);
	}

	public void getDineList(WSListener _callback, boolean isDialog) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_FOOD_LIST),
				"GET", null, null, null, _callback, isDialog, true,
				true);
	}

	public void getRouteDestinations(WSListener _callback, boolean isDialog) {
		Log.e("map", "================== before getRouteDestinations  send request");
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV,
				WS_GET_ROUTE_DESTINATIONS), "GET", null, null, null, _callback,
				isDialog, true, true);
	}

	public void getNearbyExperience(WSListener _callback, String mapName,
			String x, String y, boolean isDialog) {
		sendRequest(String.format("%s%s?mapname=%s&x=%s&y=%s", SERVER_PREFIX_DEV,
				WS_GET_NEARBY_EXPERIENCE, mapName, x, y), "GET", null, null,
				null, _callback, isDialog, true, true);
	}

	public void getShopPromo(WSListener _callback, boolean isDialog) {

		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV,
				WS_GET_SHOP_PROMO), "GET", null, null, null, _callback,
				isDialog, true, true);
	}

	public void getShopCategory(WSListener _callback, boolean isDialog) {

		// The four-argument overload sends a signed GET that bypasses the cache, unlike the shop
		// list.
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_SHOPCATEGORY),
				_callback, isDialog, false);
	}

	public void getDineCategoryList(WSListener _callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_FOOD_CATEGORY),
				_callback, isDialog, false);
	}

	public void getDinePromo(WSListener _callback, boolean isDialog) {
		Log.e("Shop", "================== dinePromo: "+String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_DINE_PROMO));
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_DINE_PROMO),
				"GET", null, null, null, _callback, isDialog, true,
				true);
	}

	public void getItineraryList(WSListener _callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX_DEV, WS_GET_ITINERARY),
				"GET", null, null, null, _callback, isDialog, true,
				true);
	}

	public void getChangiRewardLogin(WSListener callback,
			String authentication_type, String userid, String password,
			boolean isDialog) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("authentication_type", authentication_type);
			tempObject.put("user_id", userid);
			tempObject.put("password", password);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_GET_CR_LOGIN),
				"POST", "application/json", null, tempObject.toString(),
				callback, isDialog, false, true);
	}

	// ishopChangi - Logging to Changi
	public void loginIShopChangi(WSListener callback, String email,
			String password) {
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("email", email);
			tempObject.put("password", password);
		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		// Sends the credentials as JSON with a dialog and cache enabled. The reply goes to
		// onLoginIShopChangi.
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_LOGIN_ISHOPCHANGI),
				"POST", "application/json", null, tempObject.toString(),
				callback, true, true, true);
	}

	public void registerIShopChangi(WSListener callback, JSONObject loginData) {
		Log.d("EvveRiaID", "register ISC > " + loginData.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, ISC_REGISTER), "POST",
				"application/json", null, loginData.toString(), callback,
				true, true, true);;
	}

	public void linkIShopChangiAcc(WSListener callback, String email,
			String one_changi_id, String one_changi_username,
			String linkingOption) {
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("email", email);
			tempObject.put("one_changi_id", one_changi_id);
			tempObject.put("one_changi_username", one_changi_username);
			// The key is added unless the option is null, empty, or "no" in any letter case; for
			// example, "No" omits it and "yes" adds it.
			if (!(linkingOption == null || linkingOption.equals("")
					|| linkingOption.equalsIgnoreCase("no"))) {
				tempObject.put("link_ocid", "yes");// only when link to
													// evveRia account is
													// triggered.
			}

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		Log.d("EvveRiaID", "ishop link api obj > " + tempObject.toString());
		// With tag ISC_ACC_LINK, sendRequest both attaches the stored session cookie and copies
		// the login host's CSRF cookie to this host.
		sendRequest(String.format("%s%s", SERVER_PREFIX, ISC_ACC_LINK), "POST",
				"application/json", null, tempObject.toString(), callback,
				true, true, true);;
	}

	// Changi Rewards
	public void getChangiRewardPoints(WSListener callback, String memberid,
			boolean isDialog) {
		// The member ID forms a path segment and the result is cached per member.
		sendRequest(String.format("%s%s%s/", SERVER_PREFIX, WS_GET_CR_POINTS,
				memberid), "GET", "application/json", null, null, callback,
				isDialog, true, true);
	}

	public void checkCRPromoCode(WSListener callback, String promoCode,
			boolean isDialog) {
		// Encoded here because the client sends URLs without encoding.
		String strPromoCode = Helpers.encodedURL(promoCode);
		sendRequest(String.format("%s%s/?promo_code=%s", SERVER_PREFIX,
				CR_PROMO_CODE, strPromoCode), "GET", null, null, null, callback,
				isDialog, false, true);
	}

	public void callCheckSite(WSListener _callback, boolean isDialog,
			String locale, String typeKey, String value) {

		value = Helpers.encodedURL(value);
		// typeKey appears twice, as the name of the checked value and as the value of the last
		// parameter; value is encoded, typeKey is not. With tag CHECK_SITE, sendRequest also adds
		// the agent Authorization header.
		sendRequest(String.format("%s%s?site=ichangi_app&%s=%s&ichangi_check_site=%s",
						String.format(SERVER_PREFIX_LOGIN, locale), CHECK_SITE,
						typeKey, value, typeKey), "GET", null, null, null,
						_callback, isDialog, false, true);
	}

	public void getCRMemberDetails(WSListener _callback, boolean isDialog,
			String memberid) {
		JSONObject tempObject = new JSONObject();

		try {
			tempObject.put("member_id", memberid);

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}

		Log.d("EvveRiaID", "getCRMemberDetails api obj > " + tempObject.toString());
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_MEMBER_DETAILS), "POST",
				"application/json", null, tempObject.toString(), _callback,
				isDialog, false, true);
	}

	public void getCRRedeemVoucherType(WSListener _callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_REDEEM_VOUCHER_TYPE),
				"GET", null, null, null, _callback, isDialog, false,
				true);
	}

	public void getCRPhoneValidate(WSListener callback, boolean isDialog,
			String country_code, String phoneNo) {
		RequestParams params = new RequestParams();

		// These validators POST a RequestParams entity. sendRequest takes the content type from
		// that entity and computes the Hawk hash over its bytes.
		params.put("country_code", country_code);
		params.put("mobileno", phoneNo);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_PHONE_VALIDATE),
				"POST", null, params, null, callback, isDialog, false,
				true);
	}

	public void getCREmailValidate(WSListener callback, boolean isDialog,
			String email) {
		RequestParams params = new RequestParams();
		params.put("email", email);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_EMAIL_VALIDATE),
				"POST", null, params, null, callback, isDialog, false,
				true);
	}

	public void getCRAddressValidate(WSListener callback, boolean isDialog,
			String isoCode, String postalCode) {
		RequestParams params = new RequestParams();
		params.put("isocode", isoCode);
		params.put("postalcode", postalCode);

		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_ADDRESS_VALIDATE),
				"POST", null, params, null, callback, isDialog, false,
				true);
	}

	public void getMaintenanceMsgForCR(WSListener callback) {
		Log.d("WSHelper", "getMaintenanceMsgForCR >> "
				+ String.format("%s%s", SERVER_PREFIX_MAINTENANCE,
						WS_GET_CR_MAINTENANCE_MSG));
		// Uses its own maintenance prefix rather than SERVER_MAINTENANCE_MSG, with no Hawk header
		// and no cache.
		sendRequest(String.format("%s%s", SERVER_PREFIX_MAINTENANCE,
						WS_GET_CR_MAINTENANCE_MSG), callback, false,
						false, false);
	}

	public void getCRTickerMsg(WSListener callback, boolean isDialog) {
		sendRequest(String.format("%s%s", SERVER_PREFIX, CR_TICKER_MSG), "GET", null,
				null, null, callback, isDialog, false, true);
	}

	// Main callback handler for all ws objs
	protected void handleCallback(WSListener callback, String url,
			String methodName, JSONObject object, int statusCode) {
		// Dispatch is first-match on URL substrings, so order matters wherever one path constant
		// occurs inside another URL. For example, a check-user URL also contains "user/", so it
		// must reach WS_ACCOUNT_CHECK_USER before EVVERIA_ID_REGISTER is tested. Unmatched URLs
		// call no listener method but still remove the fragment.
		Log.d(WSHelper.class.getName(), url + "response: " + object);
		try {
			// A listener without a context returns here, before dispatch and before the fragment
			// is removed.
			if (callback.getContext() == null) {
				return;
			}
			if (url.contains(CHECKED_LINK_SITE)) {
				callback.onCheckLinkSite(object.toString(), statusCode);
				;
			} else if (url.contains(SEARCH_FLIGHT_DATE)) {
				callback.onSearchFlightDate(object.toString());
			} else if (url.contains(WS_GET_FLIGHTLIST)) {
				callback.onGetFlightListReceived(object.toString());
			} else if (url.contains(WS_GET_FLIGHT_NO)) {
				callback.onListFligtNoReceived(object.toString());
			} else if (url.contains(WS_GET_CITY_NAME)) {
				callback.onListCityNameReceived(object.toString());
			} else if (url.contains(WS_GET_AIRLINE_NAME)) {
				callback.onListAirLineNameReceived(object.toString());
			} else if (url.contains(WS_GET_ATTRACTION)) {
				callback.onAttractionListReceived(object.toString());
			} else if (url.contains(WS_Experience_NearMe)) {
				callback.onExperiencesNearMeReceived(object.toString());
			} else if (url.contains(WS_GET_TRANSITCOUNTER)) {
				callback.onTransitCounterReceived(object.toString());
			} else if (url.contains(WS_GET_ELIGIBILITY_INFO)) {
				callback.onGetEligibilityInfo(object.toString());
			} else if (url.contains(WS_FLITHT_DETAIL)) {
				callback.onFlightDetailReceived(object.toString());
			} else if (url.contains(DEVICE_USER_DETAILS)) {
				callback.onDeviceUserDetailsReceived(object.toString());
			} else if (url.contains(EVVERIA_ID_LOGIN)) {
				// Only a cookie named "sessionid" whose domain equals this URL's host is stored.
				// Cookies for other hosts are skipped, and with several matches the last one wins.
				for (Cookie cookie : cookieStore.getCookies()) {
					System.out.println("Cookie: " + cookie.toString()
							+ "\nDomain = " + cookie.getDomain());
					if (new URL(url).getHost().equals(cookie.getDomain())
							&& "sessionid".equals(cookie.getName())) {
						Log.d("LoginCookie", "value: " + cookie.getValue()
								+ " " + cookie.getDomain());
						// Keep the login session ID for later Changi Rewards requests
						Prefs.setEvveRiaSessionID(cookie.getValue());
					}
				}
				callback.onLoginEvveRiaID(object.toString(), statusCode);
			} else if (url.contains(EVVERIA_ID_LOGOUT_DEV)) {
				// The shared static store is cleared, so every helper loses its cookies, including
				// csrftoken.
				if (tag.equalsIgnoreCase(EVVERIA_ID_LOGOUT_DEV)) {
					cookieStore.clear();
				}
				callback.onLogoutEvveRiaID(object.toString(), statusCode);
			} else if (url.contains(CHANGI_SESSION_CLEAR)) {
				callback.onClearSession(object.toString(), statusCode);
			} else if (url.contains(WS_DEVICE_REG)) {
				// Login and logout URLs also contain "device/" but are caught above. Within this
				// branch the my-flight replies store the last Date header read from the response,
				// converted by Helpers, as today's date and the server time.
				if (url.contains(WS_MYFLIGHT_NEW)) {
					Prefs.setTodayDate(Helpers.timeConverterHeader(date));
					Prefs.setServerDate(Helpers.ServerTime(date));
					callback.onMyAddedFlightList(object.toString());
				} else {
					callback.onDeviceRegistered(object.toString());
				}
			} else if (url.contains(WS_GET_SETTING_NOTIFICATION)) {
				callback.onSettingNotificationReceived(tag, object.toString());
			} else if (url.contains(WS_SEARCH_URL)) {
				Log.d("onSearch", "tag  " + tag);
				// Tags shaped "SmartSearch#…" get the tag back, so one listener can tell several
				// concurrent searches apart.
				if (tag.startsWith("SmartSearch#")) {
					callback.onSmartSearchReceived(tag, object.toString());
				} else {
					callback.onSearchReceived(object.toString());
				}

			} else if (url.contains(WS_ACCOUNT_LOGIN_URL)) {
				callback.onLoginReceived(object.toString(), statusCode);
			} else if (url.contains(WS_ACCOUNT_REGISTER_URL)) {
				callback.onAccountRegisterReceived(object.toString());
			} else if (url.contains(WS_GET_SHOP_PROMO)) {
				Log.d("HandleCallBack", "=================WS_GET_SHOP_PROMO > "
						+ url);
				callback.onShopPromotionReceived(object.toString());
			} else if (url.contains(WS_GET_DINE_PROMO)) {
				callback.onDinePromotionReceived(object.toString());
			} else if (url.contains(WS_GET_MAINTENANCE_MSG)) {
				Log.e("getmaintenacnemsg", "getmaintenacne");
				callback.onGetMaintenanceMsg(object.toString());
			} else if (url.contains(WS_GET_MAINTENANCE_MSG_FLIGHT)) {
				callback.onGetMaintenanceMsgFlight(object.toString());
			} else if (url.contains(WS_LOGOS)) {
				callback.onLogosReceived(object.toString());
			} else if (url.contains(WS_DESTINATION_IMAGE)) {
				callback.onDestinationImageReceived(object.toString());

			} else if (url.contains(WS_GET_FLIGHT_MAINTENANCE_MSG)) {
				callback.onGetFlightMaintenanceMsg(object.toString());
			} else if (url.contains(WS_GET_ADVISORY)) {
				callback.onTravelAdvisoryReceived(object.toString());
			} else if (url.contains(WS_GET_MAP)) {
				callback.onMapReceived(object.toString());
			} else if (url.contains(WS_GET_SHOP_LIST)) {
				callback.onShopListReceived(object.toString());
			} else if (url.contains(WS_GET_FOOD_LIST)) {
				Log.e("map", "=============== Callback for dine list: URL reach> "+url);
				callback.onFoodReceived(object.toString());
			} else if (url.contains(WS_GET_ROUTE_DESTINATIONS)) {
				callback.onRouteDestinationsReceived(object.toString());
			} else if (url.contains(WS_GET_POINT1)) {
				callback.onPoint1Received(object.toString());
			} else if (url.contains(WS_GET_NEARBY_EXPERIENCE)) {
				Log.e("map", "================= Callback for nearby list: URL reach> "+url);
				callback.onExperiencesNearMeReceived(object.toString());
			} else if (url.contains(WS_GET_ITINERARY)) {
				callback.onItineraryReceived(object.toString());
			} else if (url.contains(WS_SUGGEST_URL)) {
				callback.onSuggestionReceived(object.toString());
			} else if (url.contains(WS_GET_SHOPCATEGORY)) {
				callback.onShopCategoryReceived(object.toString());
			} else if (url.contains(WS_GET_FOOD_CATEGORY)) {
				callback.onFoodCategoryReceived(object.toString());
			} else if (url.contains(CR_DETAIL)) {
				if (tag.startsWith("Refresh#")) {
					callback.onChangiRewardsPointRefresh(object.toString(), tag);
				} else {
					callback.onChangiRewardsDetailReceived(object.toString());
				}

			} else if (url.contains(CR_TRANSACTION)) {
				callback.onCRTransactionReceived(object.toString());

			} else if (url.contains(CR_REDEMPTION)) {
				callback.onCRRedemptionReceived(object.toString());
			} else if (url.contains(CR_E_VOUCHER)) {
				callback.onCREVoucherReceived(object.toString());
			} else if (url.contains(CR_VOUCHER_ISSUANCE)) {
				callback.onCRRedeemVoucher(object.toString());
			} else if (url.contains(CR_PARKING_ISSUANCE)) {
				callback.onCRParkingIssuance(object.toString());
			} else if (url.contains(CR_E_CARD)) {
				callback.onCRECard(object.toString());
			} else if (url.contains(CR_MY_INFORMATION)) {
				callback.onCRMyInformation(object.toString());
			} else if (url.contains(WS_GET_CR_LOGIN)) {
				callback.onChangiRewardLoginReceived(object.toString());
			} else if (url.contains(WS_GET_CR_POINTS)) {
				Log.e("Alden", "POINT ***** " + object.toString());
				callback.onChangiRewardReceived(object.toString());

			} else if (url.contains(WS_LOGIN_ISHOPCHANGI)) {
				callback.onLoginIShopChangi(object.toString());
			} else if (url.contains(WS_GET_PURCHASEDATA)
					|| url.contains(ISC_TRANSACTION_API)) {
				if (tag.startsWith("Refresh#")) {
					callback.onIShopChangiDataRefresh(object.toString(), tag);
				} else {
					callback.onGetPurchasedData(object.toString());
				}

			} else if (url.contains(WS_GET_ORDER_INFO)) {
				callback.onGetOrderInfo(object.toString());
			} else if (url.contains(WS_GET_SOCIAL_SHARE)) {
				callback.onGetSocialShare(object.toString());
			} else if (url.contains(WS_GET_PAYMENT)) {
				callback.onGetPayment(object.toString());
			} else if (url.contains(WS_GET_COLLECTION_DATE)) {
				callback.ongetCollectionDate(object.toString());
			} else if (url.contains(WS_FEEDBACK) && !url.contains(WS_EFEEDBACK)) {
				callback.onFeedBackSent(object.toString());
			} else if (url.contains(WS_GET_COLLECTION_POINTS)) {
				callback.onCollectionPointReceived(object.toString());
			} else if (url.contains(WS_ACCOUNT_CHECK_USER)) {
				callback.onCheckUserReceived(object.toString());
			} else if (url.contains(WS_GET_APP_VERSIONS)) {
				callback.onAppVersions(object.toString());
			} else // OC ID
			if (url.contains(EVVERIA_ID_REGISTER)) {
				callback.evveRiaIDRegisterReceived(object.toString());
			} else if (url.contains(CR_REGISTERION)) {
				callback.onCRRegisteration(object.toString(), statusCode);
			} else if (url.contains(CHECK_EMAIL_EXIST)) {
				callback.onCheckEmailExist(object.toString());
			} else if (url.contains(VALIDATE_MEMBER)) {
				callback.onCRValidateMember(object.toString());
			} else if (url.contains(VALIDATE_CARD)) {
				callback.onCRValidateCard(object.toString());
			} else if (url.contains(ISC_ACC_LINK)) {
				callback.onLinkIShopChangiAcc(object.toString(), statusCode);
			} else if (url.contains(ISC_REGISTER)) {
				callback.onRegisterIShopChangi(object.toString(), statusCode);
			} else if (url.contains(LANDING_PAGE_MSG)) {
				callback.onLandingPageMsg(object.toString());
			} else if (url.contains(SEARCH_ALL_FLIGHT)) {
				callback.onSearchAllFlight(object.toString(), tag);
			} else if (url.contains(WS_EFEEDBACK)) {
				callback.onEfeedbackInfoSubmit(object.toString(), statusCode);
			} else if (url.contains(CR_PROMO_CODE)) {

				callback.onCheckCRPromoCode(object.toString());
			} else if (url.contains(CHECK_SITE)) {
				callback.onReceiveCheckSite(object.toString());
			} else if (url.contains(CR_MEMBER_DETAILS)) {
				callback.onReceiveCRMemberDetails(object.toString());
			} else if (url.contains(CR_E_VOUCHER_HISTORY)) {
				callback.onCRREdeemVoucherReceived(object.toString());
			} else if (url.contains(CR_REDEEM_VOUCHER_TYPE)) {
				callback.onCRRedeemVoucherType(object.toString());
			} else if (url.contains(CR_PHONE_VALIDATE)) {
				callback.onCRPhoneValidate(object.toString());
			} else if (url.contains(CR_EMAIL_VALIDATE)) {
				callback.onCREmailValidate(object.toString());
			} else if (url.contains(CR_ADDRESS_VALIDATE)) {
				callback.onCRAddressValidate(object.toString());
			} else if (url.contains(WS_GET_CR_MAINTENANCE_MSG)) {
				callback.onGetMaintenanceMsgForCR(object.toString());
			} else if (url.contains(CR_TICKER_MSG)) {
				callback.onGetCRTickerMsg(object.toString());
			}

			// Removal uses commitAllowingStateLoss, so it does not throw when the activity has
			// already saved its state.
			FragmentManager fm = getFragmentManagerFromCallback(callback);
			if (fm != null) {
				Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
				if (fragment != null) {
					fm.beginTransaction().remove(fragment)
							.commitAllowingStateLoss();
				}
			}
		} catch (NullPointerException e) {
			// A listener cleared by onDetach fails at getContext and lands here. Only the stack
			// trace is printed, and the stored result and COMPLETE state remain for
			// resumeActivity.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Array replies call no listener method. This overload only logs the reply and removes the
	 * tagged fragment.
	 */
	protected void handleCallback(WSListener callback, String url,
			String methodName, JSONArray response, int statusCode) {

		Log.d(WSHelper.class.getName(), url + ": " + response);

		try {

			FragmentManager fm = getFragmentManagerFromCallback(callback);
			if (fm != null) {
				Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
				if (fragment != null) {
					fm.beginTransaction().remove(fragment)
							.commitAllowingStateLoss();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void resumeActivity(WSListener callback) {

		// RUNNING re-shows the dialog on the new listener's context only if one was already open.
		// COMPLETE replays the stored result with status code 0. NEW does nothing, so the caller
		// must start the request itself.
		if (state == WSHelperState.RUNNING) {
			if (dialog != null) {
				showDialog(callback);
			}
			return;
		}

		if (state == WSHelperState.COMPLETE) {
			handleCallback(callback, url, methodName, result, 0);
			return;
		}
	}

	private void suspendActivity() {
		// Called from WSFragment.onDetach so a reply arriving while no activity is attached is not
		// handed to the old listener.
		callback = null;
	}

	public boolean hasStarted() {
		// True once sendRequest has passed its state checks. A failure or exception resets the
		// state to NEW, so this goes false again.
		return state != WSHelperState.NEW;
	}

	public boolean isComplete() {
		return state == WSHelperState.COMPLETE;
	}

	private WSListener callback = null;
	private ProgressDialog dialog = null;
	/**
	 * Holds only JSONObject replies, whether from the network or the cache. The array success path
	 * does not set it.
	 */
	private JSONObject result = null;
	private WSHelperState state = WSHelperState.NEW;
	/**
	 * Value of the last Date header seen on a successful reply. It starts empty and keeps its old
	 * value across cache hits and replays.
	 */
	private String date = "";

	private void showDialog(WSListener callback) {
		// Shows the dialog only for an Activity that is not finishing. Any other context returns
		// without a dialog and without scheduling the timeout.
		Context context = getContextFromCallback(callback);
		if (context == null) {
			return;
		}
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
			dialog = ProgressDialog.show(context, "",
					context.getString(R.string.loading), true);
		} else {
			return;
		}

		// force dismiss the dialog automatically after a max of 15 seconds
		Handler didFail = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		// The anonymous Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one. When it fires, it dismisses whatever dialog the field holds at that
		// moment, which may be a later dialog than this one.
		didFail.sendMessageDelayed(new Message(), 15000);
	}

	private void dismissDialog() {
		// Always ends by dismissing and clearing the field, so the next showDialog creates a new
		// dialog and a cleared field skips the delayed dismiss.
		if (dialog != null) {

			Activity activity = dialog.getOwnerActivity();
			if (activity != null) {
				if (!activity.isFinishing()) {
					dialog.dismiss();
				}
			}

			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the helper held by a WSFragment tagged "WSFragment_" + tag in the listener's
	 * FragmentActivity, so a recreated activity rejoins a request that is running or complete. Any
	 * other context, a missing fragment or another fragment type yields a fresh helper.
	 */
	public static WSHelper getInstance(WSListener callback, String tag) {

		FragmentManager fm = getFragmentManagerFromCallback(callback);
		if (fm == null) {
			return new WSHelper(tag);
		}

		Fragment fragment = fm.findFragmentByTag("WSFragment_" + tag);
		if ((fragment == null) || !(fragment instanceof WSFragment)) {
			return new WSHelper(tag);
		}

		return ((WSFragment) fragment).ws;
	}

	public static void clearCacheForKeyContaining(String containedString) {
		// The cache is static and keyed by full request URL, so a path constant such as
		// WS_GET_SHOP_LIST drops every cached URL containing it.
		cache.clearCacheForKeyContaining(containedString);
	}

	public static void clearCache() {
		cache.clear();
	}

	public static String getUserAgent() {
		// Produces "<app name>/<versionName> Android/<OS release>" and is set on every client by
		// createRequest.
		return String.format("%s/%s Android/%s", Application.getInstance()
				.getString(R.string.app_name), getSoftwareVersion(),
				Build.VERSION.RELEASE);
	}

	private static String getSoftwareVersion() {
		try {
			String versionName = Application
					.getInstance()
					.getPackageManager()
					.getPackageInfo(Application.getInstance().getPackageName(),
							0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Ignore
		}
		// Used when the package manager cannot find the app's own package.
		return "0.0";
	}

	// Request Handling
	protected void sendRequest(String url, WSListener callback,
			boolean showDialog, boolean useCache) {
		// Convenience GET with application/json and Hawk auth. The five-argument form below also
		// lets callers turn Hawk off.
		sendRequest(url, "GET", "application/json", null, null, callback,
				showDialog, useCache, true);
	}

	protected void sendRequest(String url, WSListener callback,
			boolean showDialog, boolean useCache, boolean addAuth) {
		sendRequest(url, "GET", "application/json", null, null, callback,
				showDialog, useCache, addAuth);
	}

	protected void sendRequest(String url, String methodName,
			String contentType, final RequestParams params, final String body,
			final WSListener callback, boolean showDialog, boolean useCache,
			boolean addAuth) {

		// Starts as the raw URL. For GET with params it becomes the URL plus query, so the Hawk
		// signature covers the parameters actually sent.
		String urlToSign = url;
		try {
			this.url = url;
			this.methodName = methodName;
			this.callback = callback;
			Log.d(WSHelper.class.getName(), url + ": reach sentRequest");
			// The listener was already replaced above, so the reply still in flight is delivered
			// to this newest caller. Only the dialog is refreshed, and no second request is sent.
			if (state == WSHelperState.RUNNING) {
				if (showDialog) {
					dismissDialog();
					showDialog(callback);
					Log.e("map", "================= send req still running");
				}
				return; // Already Running
			}

			// A completed helper never calls the network again. It hands the stored result to the
			// listener with status 0, routed by the URL of this call.
			if (state == WSHelperState.COMPLETE) {
				handleCallback(callback, url, methodName, result, 0);
				Log.d(WSHelper.class.getName(), url + ": complete sentRequest");
				return;
			}

			state = WSHelperState.RUNNING;
			// A cache hit completes before any dialog appears and with no network call. The cached
			// value is cast to JSONObject.
			if (useCache) {
				JSONObject oldResult = (JSONObject) cache.getCachedData(url);
				if (oldResult != null) {
					state = WSHelperState.COMPLETE;
					result = oldResult;
					handleCallback(callback, url, methodName, result, 0);
					return;
				}
			}
			if (showDialog) {
				showDialog(callback);
			}

			Log.d("ServerDate", "request api >> " + url);
			Log.d(WSHelper.class.getName(), "sentRequest Calling " + url);

			Log.d("Referer", "url >>> " + url);
			// Requests whose host equals the login pattern's host get that site, formatted with
			// "en", as Referer. All others send SERVER_PREFIX.
			String host = new URL(url).getHost();
			String host1 = new URL(SERVER_PREFIX_LOGIN).getHost();
			Log.d("Referer", host + " <<< equal >>> " + host1);

			// ------------------Enable Force Sync Mode-------------------

			String referer = SERVER_PREFIX;
			if (host.equals(host1)) {
				referer = String.format(SERVER_PREFIX_LOGIN, "en");
			}
			WWSyncHttpClient syncHttpClient = null;
			WWAsyncHttpClient asyncHttpClient = null;

			// Both client variables exist, but only the one matching forceSyncMode is created.
			// Every later header and send step checks the flag again to use the same client.
			if (forceSyncMode) {

				syncHttpClient = (WWSyncHttpClient) createRequest(referer, true);
			} else {
				asyncHttpClient = (WWAsyncHttpClient) createRequest(referer);
			}

			// ------------------End of Enable Force Sync
			// Mode-------------------

			// Response Handler
			JsonHttpResponseHandler urlResponseHandler = new JsonHttpResponseHandler() {
				// The handler closes over useCache and reads url, methodName and callback through
				// WSHelper.this. It therefore uses the fields as they stand when the reply
				// arrives, not as they were when it was sent.
				@Override
				public void onFinish() {
					Log.d(WSHelper.class.getName(), "finish SentRequest Calling ");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String s, Throwable throwable) {
					super.onFailure(statusCode, headers, s, throwable);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling Throwable"
									+ throwable + "/*status//:" + statusCode + "/responseString" + s + 
									"/headers" + Arrays.toString(headers));

					// A null response string becomes "<empty>" so handleFailure always receives
					// text for onWSError.
					if (s == null) {
						s = "<empty>";
					}

					handleFailure(WSHelper.this.callback, throwable, s);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling "
							+ errorResponse + "/*status//:" + statusCode
							+ " tag >> " + tag);

					String failResponse = "<empty>";
					if (errorResponse != null) {
						failResponse = errorResponse.toString();
					}

					handleFailure(WSHelper.this.callback, throwable, failResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling "
							+ errorResponse + "/*status//:" + statusCode
							+ " tag >> " + tag);
					String failResponse = "<empty>";
					if (errorResponse != null) {
						failResponse = errorResponse.toString();
					}

					handleFailure(WSHelper.this.callback, throwable, failResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {

					super.onSuccess(statusCode, headers, response);

					// If several Date headers arrive, the last one wins. The array is cached, but
					// result is left unchanged.
					state = WSHelperState.COMPLETE;
					for(Header header : headers ){                    
		                if(header.getName().equalsIgnoreCase("Date")){
		                		date = header.getValue();
		                		Log.d("ServerDate", tag + " >> " + date);
		                }
			         }
					Log.d(WSHelper.class.getName(), "Complete SentRequest Calling "
							+ response + "Headers:" + headers);
					dismissDialog();
					if (useCache) {
						cache.putToCache(WSHelper.this.url, response);
					}
					handleCallback(WSHelper.this.callback, WSHelper.this.url,
							WSHelper.this.methodName, response, statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					super.onSuccess(statusCode, headers, response);

					// Both state and result are set before dispatch. If the listener is gone,
					// resumeActivity can still replay this reply.
					state = WSHelperState.COMPLETE;
					
					Log.e("AldenLog", "OnSuccess (WSHelper) Response - " + response);

					Log.d(WSHelper.class.getName(), "Complete SentRequest Calling "
							+ response + "Headers:" + headers);
					
					for(Header header : headers ){
						if(header.getName().equalsIgnoreCase("Date")){
							date = header.getValue();
							Log.d("DateHeader", tag + " " + date);
						}
					 }
					result = response;
					dismissDialog();
					if (useCache) {
						cache.putToCache(WSHelper.this.url, response);
					}
					handleCallback(WSHelper.this.callback, WSHelper.this.url,
							WSHelper.this.methodName, response, statusCode);
				}

				public void handleFailure(WSListener callback,
						Throwable throwable, String responseString) {
					Log.e("map", "=================== 3: in handle failure: "+responseString);
					// Resetting to NEW lets the same helper retry with a later sendRequest, and no
					// result is kept.
					state = WSHelperState.NEW;
					result = null;
					dismissDialog();

					// A DNS failure gets a fixed connectivity message along with URL, method and
					// tag. Other failures pass the raw response text and tag, and are skipped when
					// the listener is null.
					if (throwable instanceof UnknownHostException) {
						if (WSHelper.this.callback != null) {
							WSHelper.this.callback.onWSError(
									"Unable to access server. Please ensure you have a valid internet connection and try again.",
									WSHelper.this.url, WSHelper.this.methodName, tag);
						}

					} else {

						int startIdx = responseString.indexOf("<textarea"); // Filter to get text inside textarea tag
						int endIdx = responseString.indexOf("</textarea>");
						if (startIdx >= 0 && endIdx >= 0) {
							String string = responseString.substring(startIdx, endIdx);
						}
						if (callback != null) {
							callback.onWSError(responseString, tag);
						}
					}
				}
			};

			String actualContentType = contentType;
			HttpEntity entity = null;

			// A missing content type defaults to text/plain. This value is what the Hawk hash and
			// the Content-Type header use when a body string is sent.
			if (Strings.isNullOrEmpty(contentType)) {
				actualContentType = "text/plain";
			}

			// Params win over body: their entity supplies its own content type. Otherwise a
			// non-empty body becomes a UTF-8 StringEntity, and with neither an empty text/plain
			// entity is used.
			if (params != null) {
				entity = paramsToEntity(params, urlResponseHandler);
				actualContentType = entity.getContentType().getValue();
			} else if (body != null && body.length() > 0) {
				entity = new StringEntity(body, "UTF-8");
				((StringEntity) entity).setContentType(actualContentType);
			} else {
				entity = new StringEntity("");
				((StringEntity) entity).setContentType("text/plain");
				actualContentType = "text/plain";
			}

			// For GET, parameters move into the signed URL, and the entity is reset to empty
			// text/plain. The Hawk hash then uses the fixed empty-payload value.
			if ("GET".equals(methodName) && params != null) {
				if (forceSyncMode) {
					urlToSign = WWSyncHttpClient.getUrlWithQueryString(true, url, params);
				} else {
					urlToSign = WWAsyncHttpClient.getUrlWithQueryString(true, url, params);
				}
				Log.d("WSHelper", "url_to_sign >>> " + urlToSign);
				Log.d("Brisa", "sentRequest Calling " + urlToSign);
				entity = new StringEntity("");
				((StringEntity) entity).setContentType("text/plain");
				actualContentType = "text/plain";
			}

			if (addAuth) {
				// add auth flag
				byte[] content = null;

				// The body bytes are read either by writing the entity into a buffer sized from
				// its content length or by draining its content stream. Both branches below then
				// sign the same way.
				if (entity != null) {
					if (tag == "account_update") {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(
								(int) entity.getContentLength());
						entity.writeTo(baos);
						content = baos.toByteArray();
					} else {
						content = ByteStreams.toByteArray(entity.getContent());
					}
				}
				String authToken = null;
				if (content != null) {
					authToken = getAuthorizationHeader(methodName, urlToSign,
							actualContentType, content);
				} else {
					authToken = getAuthorizationHeader(methodName, urlToSign,
							actualContentType, content);
				}

				// Content-Type and Authorization are set as client headers, so they accompany
				// whichever send call follows.
				if (forceSyncMode) {
					syncHttpClient.addHeader("Content-Type", actualContentType);
					syncHttpClient.addHeader("Authorization", authToken);
				} else {
					asyncHttpClient.addHeader("Content-Type", actualContentType);
					asyncHttpClient.addHeader("Authorization", authToken);
				}
				
				Log.e("Authorization Header:", "Content Type:" + actualContentType +
						"//Auth:" + authToken);
			}

			// Only these three tags get the agent header. It is built from the request path and
			// does not depend on addAuth.
			if (tag.equals(WSHelper.CHECK_EMAIL_EXIST)
					|| tag.equals(WSHelper.EVVERIA_ID_REGISTER)
					|| tag.equals(WSHelper.CHECK_SITE)) {
				// agent credentials plus the request path, sent as a "WW" authorization header

									URL tempURL = new URL(url);
									// Example: a URL with path "/x/" and query "email=a" gives the
									// canonical "/x/?email=a". With no query, only the path is
									// used.
									String query = tempURL.getQuery();
									String canonicalURL = tempURL.getPath();
									if (query != null && !query.equals("")) {
										canonicalURL += "?" + query;
									}
				

				String agentID = "YOUR_AGENT_ID";
				String agentSecretKey = "YOUR_AGENT_SECRET_KEY";
				String strToEncode = agentID + ":" + agentSecretKey + ":"
						+ canonicalURL;

				byte[] data;
				data = strToEncode.getBytes("UTF-8");

				// "WW " followed by Base64 without line breaks of "id:secret:canonical URL" in
				// UTF-8.
				String encodedString = "WW " + Base64.encodeToString(data,
						Base64.NO_WRAP);

				if (forceSyncMode) {
					syncHttpClient.addHeader("Authorization", encodedString);
				} else {
					asyncHttpClient.addHeader("Authorization", encodedString);
				}

			}

			// Every csrftoken cookie in the shared store is echoed as an X-CSRFToken header,
			// whatever its domain.
			for (Cookie cookie : cookieStore.getCookies()) {
				System.out.println("Cookie: " + cookie.toString());
				Log.d("EvveRiaID", "Cookie: " + cookie.getValue());
				if ("csrftoken".equals(cookie.getName())) {
					Log.d("EvveRiaID", "CookieEvveRia X-CSRFToken header : " + cookie.getValue());
					if (forceSyncMode) {
						syncHttpClient.addHeader("X-CSRFToken", cookie.getValue());
					} else {
						asyncHttpClient.addHeader("X-CSRFToken", cookie.getValue());
					}
					
					String serverPrefix = String.format(SERVER_PREFIX_LOGIN, "en");
					String host2 = new URL(serverPrefix).getHost();
					if (tag.equals(WSHelper.ISC_ACC_LINK)
							|| tag.equals(WSHelper.CR_MY_INFORMATION)) {

						// The copy is made only for the ISC_ACC_LINK and CR_MY_INFORMATION tags,
						// and only from a cookie whose domain is the login host. It gets version 0
						// and path "/" so it applies to the whole request host.
						if (cookie.getDomain().equalsIgnoreCase(host2)) {
							// copy the login host's CSRF cookie to the current request host
							String cookieHost = new URL(url).getHost();
							Log.d("EvveRiaID", "CookieEvveRia CSRF Token : " +
									cookie.getValue());
							Log.d("EvveRiaID", "CSRF cookie host : " +
									cookieHost);
							BasicClientCookie csrfCookie = new BasicClientCookie(
									"csrftoken", cookie.getValue());
							csrfCookie.setVersion(0);
							csrfCookie.setDomain(cookieHost);
							csrfCookie.setPath("/");
							cookieStore.addCookie(csrfCookie);
						}
					}

				}

			}

			// For these tags the session ID stored at login is added as an "evveria_sessionid"
			// cookie on the current host. A later login overwrites Prefs and thus the value sent.
			if (tag.equals(WSHelper.CR_DETAIL)
					|| tag.equals("Refresh#"
							+ WSHelper.CR_DETAIL)
					|| tag.equals(WSHelper.CR_TRANSACTION)
					|| tag.equals(WSHelper.CR_REDEMPTION)
					|| tag.equals(WSHelper.CR_MY_INFORMATION)
					|| tag.equals(WSHelper.CR_E_VOUCHER)
					|| tag.equals(WSHelper.CR_VOUCHER_ISSUANCE)
					|| tag.equals(WSHelper.CR_PARKING_ISSUANCE)
					|| tag.equals(WSHelper.CR_E_CARD)
					|| tag.equals(WSHelper.CR_PRINTED_NAME)

					|| tag.equals(WSHelper.ISC_TRANSACTION_API)
					|| tag.equals("Refresh#"
							+ WSHelper.ISC_TRANSACTION_API)
					|| tag.equals(WSHelper.ISC_ACC_LINK)) {

				String host2 = new URL(url).getHost();
				Log.d("EvveRiaID",
						"CookieEvveRia Pref : "
								+ Prefs.getEvveRiaSessionID());
				Log.d("EvveRiaID", "CookieEvveRia Pref host : " +
						host2);
				BasicClientCookie evveriaCookie = new BasicClientCookie(
						"evveria_sessionid", Prefs.getEvveRiaSessionID());
				evveriaCookie.setVersion(0);
				evveriaCookie.setDomain(host2);
				evveriaCookie.setPath("/");
				cookieStore.addCookie(evveriaCookie);
			}

			// -------------------Force Sync Mode------------------
			if (forceSyncMode) {
				// Encoding is disabled, so the URL goes out exactly as built and query values must
				// be encoded by the request methods.
				syncHttpClient.setURLEncodingEnabled(false);
				Context context = getContextFromCallback(callback);
									// POST sends a fresh entity from body when one exists.
									// Otherwise it sends the params or empty entity, which is what
									// the Hawk hash was computed over.
									if ("POST".equals(methodName)) {
										syncHttpClient.post(context, url, body != null ? new StringEntity(
												body, "UTF-8") : entity, actualContentType,
												urlResponseHandler);
									} else if ("PUT".equals(methodName)) {
										syncHttpClient.put(context, url, entity,
												actualContentType, urlResponseHandler);
									} else if ("PATCH".equals(methodName)) {
										syncHttpClient.patch(context, url, null, entity,
												actualContentType, urlResponseHandler);
									} else if ("DELETE".equals(methodName)) {
										syncHttpClient.delete(context, url, null, entity,
												actualContentType, urlResponseHandler);
									} else if ("GET".equals(methodName)) {
										// GET with params lets the client append them; it matches
										// urlToSign because both use the client's query-string
										// builder.
										if (params != null) {
											syncHttpClient.get(url, params, urlResponseHandler);
										} else {
											Log.e("urlResponseHandler", url + ", r="
													+ urlResponseHandler);
											syncHttpClient.get(url, urlResponseHandler);
										}
									} else if (!"GET".equals(methodName)) {
										throw new Exception("Unsupported HTTP method.");
									} else {
										Log.e("urlResponseHandler", url + ", r="
												+ urlResponseHandler);
										syncHttpClient.get(url, urlResponseHandler);
									}
			}

			// -------------------End of Force Sync
			// Mode------------------
			else {

				// The same dispatch as the sync block, on the async client.
				asyncHttpClient.setURLEncodingEnabled(false);
				Context context = getContextFromCallback(callback);
									if ("POST".equals(methodName)) {
										asyncHttpClient.post(context, url, body != null ? new StringEntity(
												body, "UTF-8") : entity, actualContentType,
												urlResponseHandler);
									} else if ("PUT".equals(methodName)) {
										asyncHttpClient.put(context, url, entity,
												actualContentType, urlResponseHandler);
									} else if ("PATCH".equals(methodName)) {
										asyncHttpClient.patch(context, url, null, entity,
												actualContentType, urlResponseHandler);
									} else if ("DELETE".equals(methodName)) {
										asyncHttpClient.delete(context, url, null, entity,
												actualContentType, urlResponseHandler);
									} else if ("GET".equals(methodName)) {
										if (params != null) {
											asyncHttpClient.get(url, params, urlResponseHandler);
										} else {
											Log.e("urlResponseHandler", url + ", r="
													+ urlResponseHandler);
											asyncHttpClient.get(url, urlResponseHandler);
										}
									} else if (!"GET".equals(methodName)) {
										throw new Exception("Unsupported HTTP method.");
									} else {
										Log.e("urlResponseHandler", url + ", r="
												+ urlResponseHandler);
										asyncHttpClient.get(url, urlResponseHandler);
									}
			}
		} catch (Exception ex) {
			// Any failure while building or sending, such as a malformed URL, a failed body read
			// or an unsupported method, resets the helper to NEW, drops the result and dialog, and
			// reports a generic connectivity message.
			Log.e("map", "======================= in exception: ", ex);
			state = WSHelperState.NEW;
			result = null;
			dismissDialog();
			ex.printStackTrace();
			if (callback != null) {
				callback.onWSError(
						"Errors encountered. Please ensure you have a valid internet connection and try again.",
						url, methodName, tag);
			}
		}
	}

	/**
	 * Lint's fragment check is suppressed because this is a non-static inner class with a
	 * non-default constructor. onDetach therefore acts on the enclosing WSHelper.
	 */
	@SuppressLint("ValidFragment")
	public class WSFragment extends Fragment {

		WSHelper ws = null;

		public WSFragment() {
		}

		public WSFragment(WSHelper ws) {
			this.ws = ws;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps the fragment, and the helper it holds, alive across
			// configuration changes, so getInstance can find it after recreation.
			setRetainInstance(true);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Clears the enclosing helper's listener when the host activity goes away. The next
			// activity reattaches through getInstance and resumeActivity.
			suspendActivity();
		}
	}

	private enum WSHelperState {
		/**
		 * NEW allows a send, RUNNING blocks a second send, and COMPLETE replays the stored result.
		 * Failures return to NEW.
		 */
		NEW, RUNNING, COMPLETE
	}

	/**
	 * Shared by every helper and client and persisted by the library across app restarts. The
	 * login, logout and CSRF logic all read and write this one store.
	 */
	public static PersistentCookieStore cookieStore = new PersistentCookieStore(Application.getInstance());

	/**
	 * Returns the support FragmentManager only for a FragmentActivity context; otherwise null,
	 * which makes callers skip fragment work.
	 */
	private static FragmentManager getFragmentManagerFromCallback(WSListener t) {
		Context context = t.getContext();
		if (context == null) {
			return null;
		}

		if (context instanceof FragmentActivity) {
			return ((FragmentActivity) t.getContext())
					.getSupportFragmentManager();
		}
		return null;
	}

	private static Context getContextFromCallback(WSListener t) {
		return t.getContext();
	}

	public AsyncHttpClient createRequest(String referer) {
		return createRequest(referer, false);
	}

	/**
	 * Constructs an async client first and replaces it when sync mode is asked for. Both get the
	 * user agent, the shared cookies, a 100-second timeout, 20 connections and the Referer.
	 */
	public AsyncHttpClient createRequest(String referer, boolean isSyncMode) {
		AsyncHttpClient httpClient = new WWAsyncHttpClient();
		if (isSyncMode) {
			httpClient = new WWSyncHttpClient();
		}
		httpClient.setUserAgent(getUserAgent());

		httpClient.setCookieStore(cookieStore);
		httpClient.setTimeout(100000);
		httpClient.setMaxConnections(20);

		httpClient.addHeader("Referer", referer);
		Log.d("Referer", ">>> " + referer);
		try {

			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(null, null);

		} catch (Exception e) {
			Log.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		return httpClient;
	}

	/**
	 * Always async, with SERVER_PREFIX fixed as Referer.
	 */
	public WWAsyncHttpClient createRequest() {

		WWAsyncHttpClient httpClient = new WWAsyncHttpClient();
		httpClient.setUserAgent(getUserAgent());

		httpClient.setCookieStore(cookieStore);
		httpClient.setTimeout(100000);
		httpClient.setMaxConnections(20);

		httpClient.addHeader("Referer", SERVER_PREFIX);

		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(null, null);

		} catch (Exception e) {
			Log.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		return httpClient;
	}

	/**
	 * Generates the Hawk authorization header string for a request.
	 * An empty or null body uses the precomputed empty-payload hash.
	 */
	public static String getAuthorizationHeader(String httpMethod,
			String urlString, String contentType, byte[] body) {

		// Content type defaults to text/plain, as in sendRequest, so the signature and the sent
		// header agree. The ID and key come from AppProperties.
		String actualContentType = contentType;
		String bodyHash = null;
		if (Strings.isNullOrEmpty(contentType)) {
			actualContentType = "text/plain";
		}

		Uri url = Uri.parse(urlString);

		if (body == null || body.length == 0) {
			bodyHash = "q/t+NNAkQZNlq/aAD6PlexImwQTxwgT2MahfTa9XRLA=";
		} else {
			// Non-empty bodies are hashed with SHA-256 together with the content type, as the
			// hawkj builder defines it.
			bodyHash = HawkContext.HawkContextBuilder.generateHash(
					Algorithm.SHA_256, body, actualContentType);
		}
		// The port follows the scheme, 80 or 443, unless the URL names one. For example, an https
		// URL without a port signs 443, and one with ":8443" signs 8443.
		int port = 80;
		if ("https".equals(url.getScheme())) {
			port = 443;
		}
		if (url.getPort() > 0) {
			port = url.getPort();
		}
		// The encoded query is kept as sent, so "/x/" with "page_number=2" signs
		// "/x/?page_number=2".
		String path = url.getEncodedQuery();
		if (path == null || path.equals("")) {
			path = url.getPath();
		} else {
			path = url.getPath() + "?" + path;
		}
		HawkContext context = HawkContext.request(httpMethod, path,
				url.getHost(), port).credentials(AppProperties.getWSHelperHawkID(),
				AppProperties.getWSHelperHawkKey(), Algorithm.SHA_256).hash(bodyHash).build();

		return context.createAuthorizationHeader().toString();
	}

	/**
	 * On IOException the failure is reported through the handler and null is returned. The
	 * caller's later getContentType call then throws into sendRequest's catch.
	 */
	private HttpEntity paramsToEntity(RequestParams params,
			ResponseHandlerInterface responseHandler) {
		HttpEntity entity = null;
		try {
			if (params != null) {
				entity = params.getEntity(responseHandler);
			}
		} catch (IOException e) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(0, null, null, e);
			} else {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * One cache for all helpers, keyed by full request URL and holding both object and array
	 * replies.
	 */
	private static final WSCache cache = new WSCache();

	public void submitEfeedbackInfo(WSListener callback, String passengerName,
			String passengerTitle, String passengerEmail,
			String passengerAreaCode, String passengerPhone,
			String passengerNationality, String arrivalCleanliness,
			String departureCleanliness, String cleanlinessCleanliness,
			String friendlinessCleanliness, String shoppingCleanliness,
			String fnbCleanliness, String otherCleanliness, String txtFlightNo,
			String txtReturnFlight, String flightDate, String flightTime,
			String arrivalAOC, String departureAOC,
			String cleanlinessAOC, String friendlinessAOC, String fnbAOC,
			String shoppingAOC, String fnbOutlet, String fnbTerminal,
			String fnbLocation, String fnbArea, String shoppingOutlet,
			String shoppingTerminal, String shoppingLocation,
			String shoppingArea, String additionalFocusArea,
			String additionalTerminal, String additionalDetails,
			String departureDetails, String arrivalDetails,
			String friendlinessDetails, String cleanlinessDetails,
			String shoppingDetails, String fnbDetails, String incidentTerminal,
			String incidentArea, String incidentLocation, String attachment1,
			String attachment2, String attachment3, String attachment4,
			String attachment5, String image1, String image2, String image3,
			String image4, String image5, boolean showDialog) {

		// Every text field except the attachment names and image4/image5 is trimmed, so a null in
		// any of them throws NullPointerException to the caller and nothing is sent.
		JSONObject tempObject = new JSONObject();

		try {

			tempObject.put("passenger_name", passengerName.trim());
			tempObject.put("passenger_title", passengerTitle.trim());
			tempObject.put("passenger_email", passengerEmail.trim());
			tempObject.put("passenger_area_code", passengerAreaCode.trim());
			tempObject.put("passenger_phone", passengerPhone.trim());
			tempObject.put("passenger_nationality", passengerNationality.trim());

			// A score is JSON null when blank after trimming, otherwise Integer.parseInt of the
			// string as passed. For example, "4" becomes 4 and "  " becomes null. A non-numeric
			// value throws NumberFormatException, which the JSONException handler does not catch.
			tempObject.put(
					"arrival_score",
					arrivalCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(arrivalCleanliness));
			tempObject.put(
					"departure_score",
					departureCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(departureCleanliness));
			tempObject.put(
					"cleanliness_score",
					cleanlinessCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(cleanlinessCleanliness));
			tempObject.put(
					"friendliness_score",
					friendlinessCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(friendlinessCleanliness));
			tempObject.put(
					"shopping_score",
					shoppingCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(shoppingCleanliness));
			tempObject.put(
					"fnb_score",
					fnbCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(fnbCleanliness));
			tempObject.put(
					"other_score",
					otherCleanliness.trim().equals("") ? JSONObject.NULL
							: Integer.parseInt(otherCleanliness));

			tempObject.put("outgoing_flight_no", txtFlightNo.trim());
			tempObject.put("incoming_flight_no", txtReturnFlight.trim());
			// A blank date or time is sent as JSON null. Otherwise Helpers converts the format
			// before it goes into the body.
			tempObject.put("flight_date",
					flightDate.trim().equals("") ? JSONObject.NULL : Helpers
							.changeDateFormat(flightDate));
			tempObject.put("flight_time",
					flightTime.trim().equals("") ? JSONObject.NULL : Helpers
							.changeTimeFormat(flightTime));
			tempObject.put("arrival_aoc", arrivalAOC.trim());
			tempObject.put("departure_aoc", departureAOC.trim());
			tempObject.put("cleanliness_aoc", cleanlinessAOC.trim());
			tempObject.put("friendliness_aoc", friendlinessAOC.trim());
			tempObject.put("fnb_aoc", fnbAOC.trim());
			tempObject.put("shopping_aoc", shoppingAOC.trim());
			tempObject.put("fnb_outlet", fnbOutlet.trim());
			tempObject.put("fnb_terminal", fnbTerminal.trim());
			tempObject.put("fnb_location", fnbLocation.trim());
			tempObject.put("fnb_area", fnbArea.trim());
			tempObject.put("shopping_outlet", shoppingOutlet.trim());
			tempObject.put("shopping_terminal", shoppingTerminal.trim());
			tempObject.put("shopping_location", shoppingLocation.trim());
			tempObject.put("shopping_area", shoppingArea.trim());
			tempObject.put("additional_type", additionalFocusArea.trim());
			tempObject.put("additional_terminal", additionalTerminal.trim());
			tempObject.put("additional_detail", additionalDetails.trim());
			tempObject.put("departure_detail", departureDetails.trim());
			tempObject.put("arrival_detail", arrivalDetails.trim());
			tempObject.put("friendliness_detail", friendlinessDetails.trim());
			tempObject.put("cleanliness_detail", cleanlinessDetails.trim());
			tempObject.put("shopping_detail", shoppingDetails.trim());
			tempObject.put("fnb_detail", fnbDetails.trim());

			tempObject.put("incident_terminal", incidentTerminal.trim());
			tempObject.put("incident_area", incidentArea.trim());
			tempObject.put("incident_location", incidentLocation.trim());
			tempObject.put("attachment_name1", attachment1);
			tempObject.put("attachment_name2", attachment2);
			tempObject.put("attachment_name3", attachment3);
			tempObject.put("attachment_name4", attachment4);
			tempObject.put("attachment_name5", attachment5);

			// The first three images are read from file paths and embedded as Base64 JPEG. The
			// fourth and fifth strings are put in unchanged.
			tempObject.put("attachment_doc1", getEncodedStringForImage(image1));
			tempObject.put("attachment_doc2", getEncodedStringForImage(image2));
			tempObject.put("attachment_doc3", getEncodedStringForImage(image3));
			tempObject.put("attachment_doc4", image4);
			tempObject.put("attachment_doc5", image5);

		} catch (JSONException e) {
			Log.w(WSHelper.class.getName(), e);
		}
		sendRequest(String.format("%s%s", SERVER_PREFIX, WS_EFEEDBACK), "POST",
				"application/json", null, tempObject.toString(), callback,
				showDialog, false, true);
	}

	/**
	 * Decodes the file, recompresses it as JPEG at quality 60 and Base64-encodes it without line
	 * breaks. A larger image produces a proportionally longer JSON body.
	 */
	private String getEncodedStringForImage(String imgPath) {

		String imgString = "";
		try {
			Bitmap bitmap;
			bitmap = BitmapFactory.decodeFile(imgPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

			byte[] imageBytes = baos.toByteArray();

			imgString = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a file that BitmapFactory cannot decode (it returns null and
			// compress then throws), yields a single space rather than an empty string.
			imgString = " ";
		}
		return imgString;
	}

	/**
	 * Base64 of the UTF-8 bytes, without line breaks. If UTF-8 is unsupported, an empty array is
	 * encoded instead.
	 */
	public String getEncodedString(String str) {

		byte[] data = new byte[0];
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

}
