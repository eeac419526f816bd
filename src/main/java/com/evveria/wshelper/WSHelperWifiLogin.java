/*
 * Builds and sends the requests for a Wi-Fi login flow. It probes an IP-to-MAC endpoint, follows a
 * redirect, posts a form to a controller to open access, and calls tier, mobile-check, OTP and
 * provisioning endpoints. The tier, mobile, OTP and provisioning calls go through the inherited
 * sendRequest. Their replies come back through handleCallback, which picks the WSListener method
 * by finding an endpoint name in the URL. The ping, redirect and open-internet calls attach their
 * own AsyncHttpClient handlers and call WSListener methods directly. Server addresses are read
 * from AppProperties once, when the class loads.
 */
package com.evveria.wshelper;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evveria.helpers.Helpers;
import com.evveria.main.AppProperties;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WSHelperWifiLogin extends WSHelper {
    /**
     * Base for every endpoint URL built below. The endpoint name is appended with no separator, so
     * the prefix must end where a path segment can follow, for example with a trailing slash:
     * prefix + "ipmac.cag?ip=" + address. Because the field is static final, later changes in
     * AppProperties are not seen.
     */
    private static final String SERVER_PREFIX = AppProperties.getWshelperWifiServerPrefixProd();
    private static final String SERVER_PREFIX_WW = AppProperties.getWshelperWifiWWServerPrefix();

    /**
     * Target of the form POST in openInternet. It is used as a complete URL and is not joined to
     * SERVER_PREFIX.
     */
    private static final String CONTROLLER_URL = AppProperties.getWshelperWifiServerController();

    /**
     * Endpoint file names. handleCallback also searches the request URL for them as substrings to
     * choose which listener method gets the reply.
     */
    private static final String IP_MAC = "ipmac.cag";
    private static final String CURRENT_TIER = "currenttier.cag";
    private static final String PREVIOUSLY_PREMIUM = "previouslypremium.cag";
    private static final String CHECK_MOBILE = "checkmobile.cag";
    private static final String GENERATE_OTP = "generateotp.cag";
    private static final String VERIFY_OTP = "verifyotp.cag";
    private static final String PROVISION_PREMIUM = "provisionpremium.cag";

    /**
     * STATUS_OK and RESULT_OK hold the same string "ok", so comparing a value against either gives
     * the same outcome.
     */
    public static final String STATUS_OK = "ok";
    public static final String STATUS_REVALIDATE_MOBILE = "revalidatemobile";

    /**
     * Many result codes come in two spellings, one joined with a hyphen and one with " - " around
     * it, so matching a reply needs both constants of a pair. RESULT_ERROR_INVALID_MOBILE has no
     * "error" prefix, and RESULT_ERROR_NO_THIS_MAC has no spaced twin.
     */
    public static final String RESULT_SAME = "same";
    public static final String RESULT_DIFFERENT = "different";
    public static final String RESULT_OK = "ok";
    public static final String RESULT_OK_MATCHED = "ok-matched";
    public static final String RESULT_OK_MATCHED_SPACE = "ok - matched";
    public static final String RESULT_OK_SUCCESSFUL = "ok-successful";
    public static final String RESULT_OK_SUCCESSFUL_SPACE = "ok - successful";
    public static final String RESULT_OK_TRUE = "ok-true";
    public static final String RESULT_OK_TRUE_SPACE = "ok - true";
    public static final String RESULT_BYPASS = "bypass";
    public static final String RESULT_ERROR = "error";
    public static final String RESULT_ERROR_EXPIRED = "error-expired";
    public static final String RESULT_ERROR_EXPIRED_SPACE = "error - expired";
    public static final String RESULT_ERROR_INVALID_IP = "error-invalid ip";
    public static final String RESULT_ERROR_INVALID_IP_SPACE = "error - invalid ip";
    public static final String RESULT_ERROR_INVALID_MOBILE = "invalid mobile";
    public static final String RESULT_ERROR_INVALID_USER = "error-invalid user";
    public static final String RESULT_ERROR_INVALID_USER_SPACE = "error - invalid user";
    public static final String RESULT_ERROR_NOT_MATCHED = "error-not matched";
    public static final String RESULT_ERROR_NOT_MATCHED_SPACE = "error - not matched";
    public static final String RESULT_ERROR_NO_THIS_MAC = "error003";
    public static final String RESULT_ERROR_UNSUCCESSFUL = "error-unsuccessful";
    public static final String RESULT_ERROR_UNSUCCESSFUL_SPACE = "error - unsuccessful";
    public static final String RESULT_NO_RECORD = "no record";

    public static final String TIER_PREMIUM = "premium";
    public static final String TIER_BASIC = "basic";
    public static final String TIER_NOACCESS = "noaccess";
    public static final String TIER_REVALIDATE = "revalidate";

    public static final String SERVER_REDIRECT = "http://www.airport-redirect.example/";

    public static final String TEST_IP = "0:0:0:0:0:0:0:1";
    public static final String TEST_LAN_URL = "http://10.0.1.84:8081/";
    public static final String TEST_PREMIUM_MAC = "00:00:00:00:00:01";
    public static final String TEST_REVALIDATE_PREMIUM_MAC = "00:00:00:00:00:02";
    public static final String TEST_OTP_MAC = "f0:f0:f0:f0:6c:30";

    public WSHelperWifiLogin(String token) {
        super(token);
    }

    public AsyncHttpClient pingIpMac(final WSListener callback, String ipAddress) {
        AsyncHttpClient client = createRequest();
        // setTimeout takes milliseconds: 2000 here, against 10000 in openInternet.
        client.setTimeout(2000);
        // The address goes into the query string as given.
        String url = String.format("%s%s?ip=%s", SERVER_PREFIX, IP_MAC, ipAddress);
        Log.d("WIFILOGIN", "ping to " + url);
        // This handler replaces sendRequest, so the reply never passes through handleCallback. It
        // reaches onPingSuccess or onPingFailed, not onIpToMacReceived, and the listener's Context
        // is not checked first.
        client.get(url,
                null, new JsonHttpResponseHandler() {

                    // All three failure overloads, for a text, JSON array or JSON object body, end
                    // in the same onPingFailed call, which carries no status or error.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Log.d("WIFILOGIN", "Fail SentRequest Calling Throwable" +
                                throwable + "/*status//:" + statusCode + "/responseString" +
                                responseString
                                + "/headers" + Arrays.toString(headers));
                        callback.onPingFailed();

                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("WIFILOGIN", "Fail SentRequest Calling " +
                                errorResponse + "/*status//:" + statusCode);
                        callback.onPingFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("WIFILOGIN", "Fail SentRequest Calling " +
                                errorResponse + "/*status//:" + statusCode);
                        callback.onPingFailed();
                    }

                    // Only an array body counts as success. A successful reply whose body parses
                    // to a JSON object has no override here, so this class calls no listener
                    // method for it.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        callback.onPingSuccess(response);
                        Log.d("WIFILOGIN", "Success " + response + "/*status//:" + statusCode);
                    }


                });


        // The request runs asynchronously, so the listener may be called after this client has
        // been returned.
        return client;

    }

    /**
     * The listener receives one of onRedirectSuccess or onRedirectFailed per call, after at most
     * two GETs on the same client.
     */
    public void redirectCp(final WSListener callback) {
        final AsyncHttpClient client = createRequest();
        // The client follows redirects itself. The Location scan below still runs on whatever
        // headers reach onSuccess, so a Location header there costs one extra GET.
        client.setEnableRedirects(true);
        Log.d("WIFILOGIN", "redirecting to " + SERVER_REDIRECT);
        client.get(SERVER_REDIRECT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("WIFILOGIN", "Fail redirect " +
                        throwable + "/*status//:" + statusCode + "/responseString" +
                        responseString
                        + "/headers" + Arrays.toString(headers));
                callback.onRedirectFailed();
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("WIFILOGIN", "Redirect Success.");

                //check if redirected
                boolean isRedirected = false;

                // Header names match case-insensitively. The break means only the first Location
                // header is followed, and the second GET reuses the final client that the inner
                // handler captures.
                for (Header header : headers) {
                    if (header.getName().equalsIgnoreCase("Location")) {
                        Log.d("WIFILOGIN", "redirecting to " + header.getValue());
                        // This nested handler ends the flow, so its outcome is what the listener
                        // sees. That keeps onRedirectSuccess from being called twice.
                        client.get(header.getValue(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("WIFILOGIN", "Fail redirect " +
                                        throwable + "/*status//:" + statusCode + "/responseString" +
                                        responseString
                                        + "/headers" + Arrays.toString(headers));
                                callback.onRedirectFailed();
                            }

                            @SuppressWarnings("NullableProblems")
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String responseString) {
                                Log.d("WIFILOGIN", "Redirect Success.");
                                callback.onRedirectSuccess();
                            }
                        });
                        isRedirected = true;
                        break;
                    }
                }

                // Without a Location header, the first reply already counts as the end of the
                // redirect.
                if (!isRedirected) {
                    callback.onRedirectSuccess();
                }
            }
        });
    }


    /**
     * Arguments go into the query string URL-encoded, in this parameter order.
     */
    public void generateOtp(final WSListener listener, String ip, String mac, String appId, String userPrefix, String mobileNumber, String sessionId) {
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s&sessionid=%s", SERVER_PREFIX, GENERATE_OTP, Helpers.encodedURL(ip), Helpers.encodedURL(mac), Helpers.encodedURL(appId), Helpers.encodedURL(userPrefix), Helpers.encodedURL(mobileNumber), Helpers.encodedURL(sessionId));
        // The three boolean flags match those used by verifyOtp, provisionPremium and checkMobile.
        // Only getCurrentTier passes false for the first one.
        sendRequest(url, "GET", "application/json", null, null, listener, true, false, false);
    }

    public void verifyOtp(final WSListener listener, String ip, String mac, String appId, String userPrefix, String mobileNumber, String sessionId, String otp) {
        // Values go into the query string as given. handleCallback sends the reply to
        // onVerifyOTPReceived.
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s&sessionid=%s&otp=%s", SERVER_PREFIX, VERIFY_OTP, ip, mac, appId, userPrefix, mobileNumber, sessionId, otp);
        sendRequest(url, "GET", "application/json", null, null, listener, true, false, false);
    }

    public void provisionPremium(final WSListener listener, String ip, String mac, String appId, String userPrefix, String mobileNumber) {
        // Takes the same fields as generateOtp minus sessionid, inserted as given. The reply
        // reaches onProvisionPremiumReceived.
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s&prefix=%s&msisdn=%s", SERVER_PREFIX, PROVISION_PREMIUM, ip, mac, appId, userPrefix, mobileNumber);
        sendRequest(url, "GET", "application/json", null, null, listener, true, false, false);
    }


    public void getCurrentTier(final WSListener listener, String ip, String mac, String appId) {
        // Sends only ip, mac and appid. This is the one sendRequest call in this class with false
        // as its first flag.
        String url = String.format("%s%s?ip=%s&mac=%s&appid=%s", SERVER_PREFIX, CURRENT_TIER, ip, mac, appId);
        sendRequest(url, "GET", "application/json", null, null, listener, false, false, false);
    }

    // the first parameter is not sent to the server
    public void checkMobile(final WSListener listener, String ip, String mobileNumber, String mac, String appId) {
        // The mobile number is sent as msisdn, and the reply reaches onCheckMobileReceived.
        String url = String.format("%s%s?msisdn=%s&mac=%s&appid=%s", SERVER_PREFIX, CHECK_MOBILE, mobileNumber, mac, appId);
        sendRequest(url, "GET", "application/json", null, null, listener, true, false, false);
    }

    /**
     * open the internet with a POST request to the controller
     *
     * @param callback listener for callbacks
     * @param url the redirect url sent to the controller
     */
    public void openInternet(final WSListener callback, String url) {
        Log.d("WIFILOGIN", "calling " + CONTROLLER_URL);
        AsyncHttpClient client = createRequest();
        // Allows 10000 ms, five times the ping timeout.
        client.setTimeout(10000);
        // Sent as form fields in the POST body. The caller's url becomes redirect_url and the
        // other two fields are fixed.
        RequestParams params = new RequestParams();
        params.put("buttonClicked", "4");
        params.put("redirect_url", url);
        params.put("err_flag", "");

        // Like pingIpMac, this skips sendRequest and handleCallback, so listener methods run
        // without a Context check.
        client.post(CONTROLLER_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("WIFILOGIN", "Fail SentRequest Calling Throwable" +
                        throwable + "/*status//:" + statusCode + "/responseString" +
                        responseString
                        + "/headers" + Arrays.toString(headers));
                // The status code, body and throwable are passed through unchanged, so listeners
                // can inspect the cause themselves.
                callback.onOpenInternetFailed(statusCode, responseString, throwable);
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("WIFILOGIN", "Request success: " + responseString + "/*status//:" + statusCode);
                // Any success status counts. The body is only logged and is not passed to the
                // listener.
                callback.onOpenInternetSuccess();
            }

        });

    }

    @Override
    protected void handleCallback(WSListener callback, String url, String response, JSONArray responseArray, int statusCode) {

        // The listener holds its Context weakly, so null means it is gone. Returning here also
        // skips super.handleCallback, so no callback of any kind runs.
        if (callback.getContext() == null) {
            return;
        }

        // WIFI LOGIN
        if (url.contains(IP_MAC)) {
            // The branches test the whole URL, query string included, in this order, and the first
            // match wins. No endpoint name contains another, but a query value containing one
            // would also match.
            callback.onIpToMacReceived(responseArray);

        } else if (url.contains(CURRENT_TIER)) {
            callback.onCurrentTierReceived(responseArray);

        } else if (url.contains(CHECK_MOBILE)) {
            callback.onCheckMobileReceived(responseArray);

        } else if (url.contains(GENERATE_OTP)) {
            callback.onGenerateOTPReceived(responseArray);

        } else if (url.contains(VERIFY_OTP)) {
            callback.onVerifyOTPReceived(responseArray);

        } else if (url.contains(PROVISION_PREMIUM)) {
            callback.onProvisionPremiumReceived(responseArray);
        }

        // Runs after whichever branch matched, and also when none did, so URLs for other endpoints
        // are left to WSHelper.
        super.handleCallback(callback, url, response, responseArray, statusCode);
    }


}
