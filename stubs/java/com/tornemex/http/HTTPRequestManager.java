package com.tornemex.http;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class HTTPRequestManager {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build();

    public static OkHttpClient client() {
        return CLIENT;
    }

    public <T> T get(URL url, Headers headers, HTTPRequestHandler<T> handler) throws Exception {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).headers(headers).get().build()).execute()) {
            return handler.consume(response);
        }
    }

    public <T> T post(URL url, Headers headers, RequestBody body, HTTPRequestHandler<T> handler) throws Exception {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).headers(headers).post(body).build()).execute()) {
            return handler.consume(response);
        }
    }
}
