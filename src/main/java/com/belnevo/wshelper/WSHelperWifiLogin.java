/*
 * Talks to the Wi-Fi login server. Most operations build a GET URL from SERVER_PREFIX, an endpoint
 * name and query values, then hand it to the inherited sendRequest. Those JSON-array replies come
 * back through handleCallback, which picks a listener method by the endpoint name the URL contains
 * and then passes the reply on to WSHelper. pingIpMac, redirectCp and openInternet instead drive
 * their own AsyncHttpClient from createRequest and report straight to the listener from their
 * response handlers. The only value returned to the caller is the client from pingIpMac; every
 * other outcome arrives through WSListener callbacks.
 */
package com.belnevo.wshelper;

import com.belnevo.helpers.Helpers;
import com.belnevo.main.AppProperties;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class WSHelperWifiLogin extends WSHelper {

    /**
     * Read from AppProperties once, when the class initialises. SERVER_PREFIX is the base that
     * each .cag URL built here starts with, and CONTROLLER_URL is where openInternet posts.
     */
    private static final String SERVER_PREFIX = AppProperties.getWshelperWifiServerPrefix();
    private static final String SERVER_PREFIX_WW = AppProperties.getWshelperWifiWWServerPrefix();
    private static final String CONTROLLER_URL = AppProperties.getWshelperWifiServerController();

    /**
     * redirectCp fetches this page first; the Location header in its reply, if there is one,
     * decides whether a second request is made.
     */
    public static final String SERVER_REDIRECT = "http://www.airstrip-portal.example/";

    public static final String TEST_IP = "0:0:0:0:0:0:0:1";
    public static final String TEST_PREMIUM_MAC = "00:00:00:00:00:01";
    public static final String TEST_REVALIDATE_PREMIUM_MAC = "00:00:00:00:00:02";
    public static final String TEST_OTP_MAC = "f0:f0:f0:f0:6c:30";
    public static final String TEST_LAN_URL = "http://10.0.1.84:8081/";

    /**
     * Reply strings. Most results come in pairs whose names differ only by _SPACE:
     * RESULT_OK_MATCHED is "ok-matched" and RESULT_OK_MATCHED_SPACE is "ok - matched", with spaces
     * around the hyphen.
     */
    public static final String TIER_BASIC = "basic";
    public static final String TIER_PREMIUM = "premium";
    public static final String TIER_REVALIDATE = "revalidate";
    public static final String TIER_NOACCESS = "noaccess";
    public static final String STATUS_OK = "ok";
    public static final String STATUS_REVALIDATE_MOBILE = "revalidatemobile";
    public static final String RESULT_SAME = "same";
    public static final String RESULT_DIFFERENT = "different";
    public static final String RESULT_OK = "ok";
    public static final String RESULT_OK_MATCHED = "ok-matched";
    public static final String RESULT_OK_MATCHED_SPACE = "ok - matched";
    public static final String RESULT_OK_SUCCESSFUL = "ok-successful";
    public static final String RESULT_OK_SUCCESSFUL_SPACE = "ok - successful";
    public static final String RESULT_OK_TRUE = "ok-true";
    public static final String RESULT_OK_TRUE_SPACE = "ok - true";
    public static final String RESULT_ERROR = "error";
    public static final String RESULT_ERROR_EXPIRED = "error-expired";
    public static final String RESULT_ERROR_EXPIRED_SPACE = "error - expired";
    public static final String RESULT_ERROR_INVALID_IP = "error-invalid ip";
    public static final String RESULT_ERROR_INVALID_IP_SPACE = "error - invalid ip";
    public static final String RESULT_ERROR_NOT_MATCHED = "error-not matched";
    public static final String RESULT_ERROR_NOT_MATCHED_SPACE = "error - not matched";
    public static final String RESULT_ERROR_NO_THIS_MAC = "error003";
    public static final String RESULT_ERROR_UNSUCCESSFUL = "error-unsuccessful";
    public static final String RESULT_ERROR_UNSUCCESSFUL_SPACE = "error - unsuccessful";
    public static final String RESULT_ERROR_INVALID_USER = "error-invalid user";
    public static final String RESULT_ERROR_INVALID_USER_SPACE = "error - invalid user";
    public static final String RESULT_ERROR_INVALID_MOBILE = "invalid mobile";
    public static final String RESULT_BYPASS = "bypass";
    public static final String RESULT_NO_RECORD = "no record";

    /**
     * Endpoint names appended to SERVER_PREFIX. handleCallback also matches them as substrings of
     * the request URL, so renaming one changes both the request and which callback receives its
     * reply.
     */
    private static final String PREVIOUSLY_PREMIUM = "previouslypremium.cag";
    private static final String IP_MAC = "ipmac.cag";
    private static final String CURRENT_TIER = "currenttier.cag";
    private static final String CHECK_MOBILE = "checkmobile.cag";
    private static final String GENERATE_OTP = "generateotp.cag";
    private static final String VERIFY_OTP = "verifyotp.cag";
    private static final String PROVISION_PREMIUM = "provisionpremium.cag";
    public WSHelperWifiLogin(String from) {
        super(from);
    }

    /**
     * Returns the client it created, which gives the caller a handle to the in-flight request; the
     * 2-second timeout keeps the probe short.
     */
    public AsyncHttpClient pingIpMac(final WSListener listener, String ip) {
        AsyncHttpClient client = createRequest();
        client.setTimeout(2000);

        String url = String.format("%s%s?ip=%s", SERVER_PREFIX, IP_MAC, ip);

        Timber.d("WIFILOGIN", "ping to " + url);

        client.get(url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                // The JSON array is handed to the listener as received, before the log line.
                listener.onPingSuccess(response);

                Timber.d("WIFILOGIN", "Success " + response + "/*status//:" + statusCode
                );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                // All three failure overloads (JSON array, raw text, JSON object) end in
                // onPingFailed, so the listener gets no detail about which form the error took.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Timber.d("WIFILOGIN", "Fail SentRequest Calling " + errorResponse
                        + "/*status//:" + statusCode);

                listener.onPingFailed();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Timber.d("WIFILOGIN", "Fail SentRequest Calling Throwable" + throwable
                        + "/*status//:" + statusCode + "/responseString" + responseString + "/headers" + Arrays.toString(headers));

                listener.onPingFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Timber.d("WIFILOGIN", "Fail SentRequest Calling " + errorResponse
                        + "/*status//:" + statusCode);

                listener.onPingFailed();
            }
        });
        return client;
    }

    /**
     * Reports through onRedirectSuccess or onRedirectFailed. If the first request fails, that
     * failure is reported at once. If it succeeds, the code either makes one follow-up GET to the
     * Location header and reports that request's outcome, or, when no such header exists, reports
     * success directly.
     */
    public void redirectCp(final WSListener listener) {
        // We need to use our own instance so that we can set to allow redirection
        final AsyncHttpClient client = createRequest();
        client.setEnableRedirects(true);

        Timber.d("WIFILOGIN", "redirecting to " + SERVER_REDIRECT);

        client.get(SERVER_REDIRECT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Timber.d("WIFILOGIN", "Fail redirect " + throwable
                        + "/*status//:" + statusCode + "/responseString" + responseString + "/headers" + Arrays.toString(headers));
                listener.onRedirectFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Workaround : get the Location header and 'manually' redirect ourselves at this
                // stage, following at most one level of redirection.
                Timber.d("WIFILOGIN", "Redirect Success.");
                // Set once a Location header is followed, so the fallback below reports success
                // only when no second request was issued; otherwise the listener would hear twice.
                boolean isRedirected = false;

                for (Header header : headers) {
                    // Header names are compared case-insensitively, so "location" or "LOCATION"
                    // also match.
                    if (header.getName().equalsIgnoreCase("Location")) {
                        Timber.d("WIFILOGIN", "redirecting to " + header.getValue());

                        // manually redirect ourselves to this URL
                        client.get(header.getValue(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Timber.d("WIFILOGIN", "Fail redirect " + throwable
                                        + "/*status//:" + statusCode + "/responseString" + responseString + "/headers" + Arrays.toString(headers));
                                listener.onRedirectFailed();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Timber.d("WIFILOGIN", "Redirect Success.");
                                listener.onRedirectSuccess();
                            }
                        });
                        isRedirected = true;
                        // Stops after the first Location header, so at most one follow-up request
                        // runs even if the reply carries several.
                        break;
                    }
                }

                if (!isRedirected) {
                    // No Location header: treat the response as success
                    listener.onRedirectSuccess();
                }
            }
        });
    }

    /**
     * Every value passes through encodeQueryValue. A null value stays null, and String.format then
     * writes the text "null" into the query, e.g. msisdn=null.
     */
    public void generateOtp(WSListener listener, String ip, String macId, String appStatus, String prefix, String msisdn, String sessionId) {
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s&sessionid=%s",
                SERVER_PREFIX, GENERATE_OTP, encodeQueryValue(ip), encodeQueryValue(macId),
                encodeQueryValue(appStatus), encodeQueryValue(prefix), encodeQueryValue(msisdn),
                encodeQueryValue(sessionId)
        );

        sendRequest(url, "GET", "application/json", null,
                null, listener, true, false, false);
    }

    private static String encodeQueryValue(String value) {
        return value == null ? null : Helpers.encodedURL(value);
    }

    /**
     * Builds the same query as generateOtp plus otp, but the values are inserted as passed,
     * without encodeQueryValue, so any needed encoding is the caller's to do.
     */
    public void verifyOtp(WSListener listener, String ip, String macId, String appStatus, String prefix, String msisdn, String sessionId, String otp) {
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s&sessionid=%s&otp=%s",
                SERVER_PREFIX, VERIFY_OTP, ip, macId, appStatus, prefix, msisdn, sessionId, otp
        );

        sendRequest(url, "GET", "application/json", null,
                null, listener, true, false, false);
    }

    /**
     * Builds the generateOtp query without sessionid, with values inserted as passed; the reply
     * reaches onProvisionPremiumReceived through handleCallback.
     */
    public void provisionPremium(WSListener listener, String ip, String macId, String appStatus, String prefix, String msisdn) {
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s",
                SERVER_PREFIX, PROVISION_PREMIUM, ip, macId, appStatus, prefix, msisdn
        );

        sendRequest(url, "GET", "application/json", null,
                null, listener, true, false, false);
    }

    /**
     * Passes false as the first sendRequest flag, where the other .cag calls here pass true; the
     * remaining arguments match theirs.
     */
    public void getCurrentTier(WSListener listener, String ip, String macId, String appStatus) {
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s",
                SERVER_PREFIX, CURRENT_TIER, ip, macId, appStatus
        );

        sendRequest(url, "GET", "application/json", null,
                null, listener, false, false, false);
    }

    /**
     * The query carries msisdn, mac and appid; the reply is routed to onCheckMobileReceived.
     */
    public void checkMobile(WSListener listener, String ip, String msisdn, String macId, String appStatus) {
        String url = String.format("%s%s?msisdn=%s&mac=%s&appid=%s",
                SERVER_PREFIX, CHECK_MOBILE, msisdn, macId, appStatus
        );

        sendRequest(url, "GET", "application/json", null,
                null, listener, true, false, false);
    }

    /**
     * Posts a fixed form to CONTROLLER_URL with a 10-second timeout: buttonClicked, the given
     * redirect_url and an empty err_flag. On failure it passes the status, body and throwable to
     * onOpenInternetFailed; on success it calls onOpenInternetSuccess with no data.
     */
    public void openInternet(final WSListener listener, String redirectUrl) {
        Timber.d("WIFILOGIN", "calling " + CONTROLLER_URL);

        AsyncHttpClient client = createRequest();
        client.setTimeout(10 * 1000);

        RequestParams params = new RequestParams();
        params.put("buttonClicked", "4");
        params.put("redirect_url", redirectUrl);
        params.put("err_flag", "");

        client.post(CONTROLLER_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable throwable) {
                Timber.d("WIFILOGIN", "Fail SentRequest Calling Throwable" + throwable
                        + "/*status//:" + status + "/responseString" + response + "/headers" + Arrays.toString(headers));

                listener.onOpenInternetFailed(status, response, throwable);
            }

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                Timber.d("WIFILOGIN", "Request success: " + response + "/*status//:" + status);

                listener.onOpenInternetSuccess();
            }
        });
    }

    /**
     * Drops the reply entirely, skipping even the superclass, once the listener's context has been
     * collected. Otherwise the first endpoint name found in the URL picks one listener method.
     * WSHelper's handleCallback then runs in every remaining case, including URLs that match none
     * of the names.
     */
    @Override
    protected void handleCallback(WSListener listener, String url, String raw, JSONArray resultObject, int status) {
        if (listener.getContext() == null)
            return;

        // The else-if chain calls at most one method; since the whole URL is searched, the
        // earliest test in the chain that finds its name wins.
        if (url.contains(IP_MAC)) {
            listener.onIpToMacReceived(resultObject);
        }
        else if (url.contains(CURRENT_TIER)) {
            listener.onCurrentTierReceived(resultObject);
        }
        else if (url.contains(CHECK_MOBILE)) {
            listener.onCheckMobileReceived(resultObject);
        }
        else if (url.contains(GENERATE_OTP)) {
            listener.onGenerateOTPReceived(resultObject);
        }
        else if (url.contains(VERIFY_OTP)) {
            listener.onVerifyOTPReceived(resultObject);
        }
        else if (url.contains(PROVISION_PREMIUM)) {
            listener.onProvisionPremiumReceived(resultObject);
        }

        super.handleCallback(listener, url, raw, resultObject, status);
    }
}
