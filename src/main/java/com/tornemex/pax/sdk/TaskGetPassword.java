/*
 * Fetches an item's decryption password from the server on a worker thread. call() hands the
 * stored parameters to downloadPassword, which sends an authenticated POST to the DECRYPTION
 * endpoint and reads the password from the JSON reply, throwing APXException whenever a cause was
 * found.
 */
package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.json.JSONObject;

class TaskGetPassword implements Callable<String> {

    static final AcesLog log = AcesLog.Singleton.get();
    private final String accountId;
    private final String authToken;
    private final APXServer server;
    private final HashMap<String, Object> parameters;

    TaskGetPassword(APXServer server, String accountId, String authToken, HashMap<String, Object> parameters) {
        this.accountId = accountId;
        this.authToken = authToken;
        this.server = server;
        this.parameters = parameters;
    }

    /**
     * The auth token is written into the caller's map, so the map given to the constructor is
     * changed. A 200 response supplies the body; any other code gets a cause parsed from the
     * response, and a thrown exception is parsed into an APXException that becomes the cause of
     * the one thrown below.
     */
    private String downloadPassword(HashMap<String, Object> parameters) throws Exception {
        String urlSuffix = this.server.getEndpointSuffix(APXServer.Endpoint.DECRYPTION, accountId, authToken);
        if (this.authToken != null) {
            parameters.put("auth_token", this.authToken);
        }
        String responseStr = null;
        Response response = null;
        APXException exception = null;
        APXException.APXCause cause = null;
        try {
            response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(this.server, this.accountId, this.authToken, APXRequestTypes.POST, urlSuffix, null, parameters);
            if (response.code() == 200)
                responseStr = response.body().string();
            else {
                cause = APXAuthenticationManager.Singleton.get().parseAuthenticatedRequestErrorCode(response);
                response.body().close();
            }
        } catch (Exception e) {
            if (response != null)
                try {
                    response.body().close();
                } catch (Exception ignored) {
                }
            exception = APXAuthenticationManager.Singleton.get().parseAuthenticatedRequestException(e);
            cause = exception.getAPXCause();
        }
        String password = null;
        // The reply's password field is tried first, then license_jwt; PASSWORD_NOT_FOUND is set
        // when both are missing and UNKNOWN when the body is not valid JSON, and the success line
        // is logged even when neither field was found.
        if (responseStr != null) {
            try {
                JSONObject object = new JSONObject(responseStr);
                try {
                    password = object.getString("password");
                } catch (Exception ignored) {
                }
                if (password == null) {
                    try {
                        password = object.getString("license_jwt");
                    } catch (Exception ex) {
                        cause = APXException.APXCause.PASSWORD_NOT_FOUND;
                    }
                }
                log.info(TaskGetPassword.class, "Download password successes ...");
            } catch (Exception ex) {
                cause = APXException.APXCause.UNKNOWN;
            }
        }
        // Any cause, from the response code, a request exception or the JSON, leads to an
        // exception here, so a null password is never returned.
        if (cause != null)
            throw new APXException("Could not retrieve password", exception, cause);

        return password;
    }

    @Override
    public String call() throws Exception {
        return downloadPassword(this.parameters);
    }
}
