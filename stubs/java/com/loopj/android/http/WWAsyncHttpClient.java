// Stand-in for the apps' own WWAsyncHttpClient, kept in loopj's package but not part of any served
// android-async-http: loopj's AsyncHttpClient with the members the code calls on it.
package com.loopj.android.http;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URI;

public class WWAsyncHttpClient extends AsyncHttpClient {

    /** DELETE with headers and a body, which loopj's client has no overload for. */
    public RequestHandle delete(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
                                ResponseHandlerInterface responseHandler) {
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return "DELETE";
            }
        };
        request.setURI(URI.create(getUrlWithQueryString(isUrlEncodingEnabled(), url, null)));
        if (entity != null)
            request.setEntity(entity);
        if (headers != null)
            request.setHeaders(headers);
        return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, contentType, responseHandler, context);
    }
}
