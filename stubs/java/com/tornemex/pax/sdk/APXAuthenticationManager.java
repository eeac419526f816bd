package com.tornemex.pax.sdk;

import com.tornemex.http.HTTPRequestManager;
import com.tornemex.pax.sdk.exceptions.APXException;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXAuthenticationManager {
    static final class Singleton {
        private static final APXAuthenticationManager INSTANCE = new APXAuthenticationManager();

        static APXAuthenticationManager get() {
            return INSTANCE;
        }
    }

    /** Sends a request to the server with the app key and, when given, the account's token; the caller closes it. */
    Response performCustomAuthenticatedRequestWithURL(APXServer server, String accountId, String authToken,
                                                      APXRequestTypes type, String urlSuffix,
                                                      Map<String, String> headers, Map<String, Object> parameters) throws Exception {
        Request.Builder builder = new Request.Builder().url(new java.net.URL(server.url, urlSuffix))
                .header("X-App-Key", String.valueOf(APXConfigurationManager.Singleton.get().appKey));
        if (authToken != null) {
            builder.header("Authorization", "Bearer " + authToken);
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
        }
        if (type == APXRequestTypes.POST) {
            JSONObject body = new JSONObject();
            if (parameters != null) {
                for (Map.Entry<String, Object> p : parameters.entrySet()) {
                    body.put(p.getKey(), p.getValue());
                }
            }
            builder.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        }
        return HTTPRequestManager.client().newCall(builder.build()).execute();
    }

    APXException.APXCause parseAuthenticatedRequestErrorCode(Response response) {
        return APXDeviceManager.searchAPXRequestFailureCause(response.code());
    }

    APXException parseAuthenticatedRequestException(Exception e) {
        return e instanceof APXException ? (APXException) e : new APXException("Request failed", e, APXException.APXCause.NO_NETWORK);
    }
}
