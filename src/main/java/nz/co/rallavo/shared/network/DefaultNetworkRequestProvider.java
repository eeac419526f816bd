/*
 * Sends HTTP requests with OkHttp, built from NetworkRequestProperties, and reports results to a
 * NetworkRequestDelegate. The constructor builds a single client with 30-second timeouts and a
 * disk response cache when one can be created. It also reads the username, API key and optional v2
 * base URL from manifest meta-data, and throws if either credential is missing. startRequest turns
 * the properties into a Request via buildRequest and runs it asynchronously. It forwards the
 * outcome either on OkHttp's callback thread or, when the properties ask for it, on the main
 * thread. v1 and v2 requests differ in base URL and in how credentials are sent.
 */
package nz.co.rallavo.shared.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nz.co.rallavo.shared.network.contracts.NetworkRequestDelegate;
import nz.co.rallavo.shared.network.contracts.NetworkRequestProvider;
import nz.co.rallavo.shared.network.models.NetworkRequestProperties;
import nz.co.rallavo.shared.threadutils.contracts.ThreadUtilsProvider;
import nz.co.rallavo.shared.utils.StringUtils;
import nz.co.rallavo.shared.utils.RallaVoLog;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DefaultNetworkRequestProvider implements NetworkRequestProvider {

    private static final String TAG = DefaultNetworkRequestProvider.class.getSimpleName();

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes of on-disk response cache.
     */
    private static final long RESPONSE_CACHE_SIZE = 1024 * 1024 * 5;

    /**
     * Applied separately to connect, read and write, so a slow request can take longer than 30
     * seconds in total.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private static final String RESPONSE_CACHE_NAME = "rallavo_okhttp_response_cache";

    private static final String USERNAME_PARAM = "username";

    private static final String API_KEY_PARAM = "api_key";

    private static final String SDK_VERSION_PARAM = "sdk_version";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final ThreadUtilsProvider threadUtilsProvider;

    private final OkHttpClient httpClient;

    private final String username;

    private final String apiKey;

    /** The v2 service's base URL: meta-data rallavo_api_url when the app sets one. */
    private final String apiUrlV2;

    /**
     * Throws IllegalStateException from readUsername or readApiKey when the manifest lacks either
     * value, so construction fails before any request can be made.
     */
    public DefaultNetworkRequestProvider(
            @NonNull Context context,
            @NonNull ThreadUtilsProvider threadUtilsProvider
    ) {
        this.threadUtilsProvider = threadUtilsProvider;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Cache creation failure is only logged, and the client is then built with no response
        // cache, so GET cache ages have no effect.
        try {
            File responseCacheDir = new File(context.getCacheDir(), RESPONSE_CACHE_NAME);
            builder.cache(new Cache(responseCacheDir, RESPONSE_CACHE_SIZE));
        } catch (Exception e) {
            RallaVoLog.e("Unable to create OkHttp response cache...");
        }
        httpClient = builder.build();
        // Username is read first, so a manifest missing both values fails on the username lookup;
        // both lookups throw the same message.
        username = readUsername(context);
        apiKey = readApiKey(context);
        apiUrlV2 = readApiUrl(context);
    }

    @Override
    public void startRequest(
            @NonNull final NetworkRequestProperties properties,
            @NonNull final NetworkRequestDelegate delegate
    ) {
        // An empty URL is reported synchronously on the caller's thread, regardless of
        // shouldRespondOnMainThread, and no call is made.
        if (StringUtils.isEmpty(properties.getUrl())) {
            delegate.onConnectionFailed();
        } else {
            Request request = buildRequest(properties);
            // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    RallaVoLog.e("Request cancelled");
                    // A cancelled call produces no callback at all, so the delegate hears nothing
                    // in that case.
                    if (!call.isCanceled()) {
                        // Only respond on onFailure if we did not cancel the request
                        RallaVoLog.e("Request connection failure");
                        // The delegate is told either on the main thread or directly on the OkHttp
                        // worker thread, depending on the request's properties.
                        if (properties.shouldRespondOnMainThread()) {
                            threadUtilsProvider.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    delegate.onConnectionFailed();
                                }
                            });
                        } else {
                            delegate.onConnectionFailed();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The code and body are read here on the worker thread before any thread hop,
                    // because string() does blocking IO and the body is closed right after.
                    final int code = response.code();
                    final String responseValue;
                    if (response.body() != null) {
                        responseValue = response.body().string();
                        response.body().close();
                    } else {
                        responseValue = "";
                    }
                    // isSuccessful means a 2xx code. For example, 200 goes to onRequestComplete,
                    // while 404 or 500 goes to onRequestFailed with the body text, which is empty
                    // when there is no body.
                    if (properties.shouldRespondOnMainThread()) {
                        threadUtilsProvider.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                if (response.isSuccessful()) {
                                    delegate.onRequestComplete(code, responseValue);
                                } else {
                                    delegate.onRequestFailed(code, responseValue);
                                }
                            }
                        });
                    } else {
                        if (response.isSuccessful()) {
                            delegate.onRequestComplete(code, responseValue);
                        } else {
                            delegate.onRequestFailed(code, responseValue);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a Request from the properties, choosing the base URL by API version, then the HTTP
     * method and body, and finally the caller's extra headers.
     */
    private Request buildRequest(NetworkRequestProperties properties) {
        Request.Builder builder = new Request.Builder();

        if (properties.useV2()) {
            builder.url(apiUrlV2 + properties.getUrl());
        } else {
            builder.url("https://beta.sdk-service.example/api/1.0.0/" + properties.getUrl());
        }
        // Any method outside these three cases leaves Request.Builder's default of GET, with no
        // cache control.
        switch (properties.getMethod()) {
            case Get:
                builder.get();
                // A positive age sets both max-age and max-stale. For example, 60 accepts a cached
                // response up to 60 seconds old, or up to 60 seconds past its expiry. Zero or less
                // keeps the default cache policy.
                int cacheAge = properties.getMaximumCacheAgeInSeconds();
                if (cacheAge > 0) {
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxAge(cacheAge, TimeUnit.SECONDS)
                            .maxStale(cacheAge, TimeUnit.SECONDS)
                            .build();
                    builder.cacheControl(cacheControl);
                }
                break;
            case Post:
                Map<String, String> postParameters = properties.getPostParameters();
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                // A null parameter map simply gives an empty form before the required fields are
                // added.
                if (postParameters != null) {
                    for (String key : postParameters.keySet()) {
                        bodyBuilder.add(key, postParameters.get(key));
                    }
                }
                // Now add the required parameters
                if (!properties.useV2()) {
                    bodyBuilder.add(USERNAME_PARAM, username);
                    bodyBuilder.add(API_KEY_PARAM, apiKey);
                    bodyBuilder.add(SDK_VERSION_PARAM, "2.0.4");
                } else {
                    builder.header("Authorization", Credentials.basic(username, apiKey));
                    builder.header("Content-Type", "application/json");
                    builder.header(SDK_VERSION_PARAM, "2.0.4");
                }
                // A form body is always set, even if it ends up empty, so a POST is never sent
                // without a body.
                builder.post(bodyBuilder.build());

                // A JSON body, if given, replaces any form body set above
                String jsonBody = properties.getBody();
                if (!TextUtils.isEmpty(jsonBody)) {
                    builder.post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
                }
                break;
            // HEAD requests carry no body and get neither credentials nor cache control.
            case Head:
                builder.head();
                break;
        }
        // Custom headers go on last, and header() replaces any value with the same name. So an
        // Authorization or Content-Type entry here overrides the one set for v2.
        Map<String, String> headers = properties.getHeaders();
        if (headers != null) {
            for (String header : headers.keySet()) {
                builder.header(header, headers.get(header));
            }
        }
        return builder.build();
    }

    /**
     * Reads rallavo_api_key from the application's manifest meta-data. NameNotFoundException is
     * swallowed and then ends in the same IllegalStateException as a missing key.
     */
    private String readApiKey(Context context) {
        String apiKey = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // The value is cast to String, so a non-string meta-data value fails with
            // ClassCastException instead of the message below.
            apiKey = metaData == null ? null : (String) metaData.get("rallavo_api_key");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (apiKey == null) {
            throw new IllegalStateException(
                    "The meta-data tag in your app's AndroidManifest.xml does not have the right " +
                            "value. You must have the following declaration within the <application> element: " +
                            "    <meta-data android:name=\"rallavo_api_key\" android:value=\"your_api_key\" />" +
                            " <meta-data android:name=\"rallavo_username\" android:value=\"your_username\" />");
        } else {
            return apiKey;
        }
    }

    /**
     * Same lookup as readApiKey, for rallavo_username.
     */
    private String readUsername(Context context) {
        String username = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            username = metaData == null ? null : (String) metaData.get("rallavo_username");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (username == null) {
            throw new IllegalStateException(
                    "The meta-data tag in your app's AndroidManifest.xml does not have the right " +
                            "value. You must have the following declaration within the <application> element: " +
                            "    <meta-data android:name=\"rallavo_api_key\" android:value=\"your_api_key\" />" +
                            " <meta-data android:name=\"rallavo_username\" android:value=\"your_username\" />");
        } else {
            return username;
        }
    }

    /**
     * Falls back to the default v2 base URL when there is no meta-data, no rallavo_api_url entry,
     * or the package lookup fails. A configured value needs its own trailing slash, because
     * request paths are appended to it directly.
     */
    private String readApiUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("rallavo_api_url") != null) {
                return metaData.getString("rallavo_api_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "https://sdk-service.example/api/v2/";
    }
}
