package com.loopj.android.http;

import android.content.Context;

import com.belnevo.helpers.HttpDeleteWithBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The web-service client of WSHelper: the library's SyncHttpClient (each request runs on the calling
 * thread) with a DELETE that carries a request body, as the my-flight removal sends.
 */
public class WWSyncHttpClient extends SyncHttpClient {

    /** A DELETE of url with the entity as its body (contentType names its type); headers may be null. */
    public RequestHandle delete(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
                                ResponseHandlerInterface responseHandler) {
        HttpDeleteWithBody request = new HttpDeleteWithBody(url);
        if (entity != null) {
            request.setEntity(entity);
        }
        if (headers != null) {
            request.setHeaders(headers);
        }
        return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, contentType, responseHandler, context);
    }
}
