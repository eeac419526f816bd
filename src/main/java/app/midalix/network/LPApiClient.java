/*
 * Builds a single LPService for its caller and exposes it under three field names. The String
 * constructor uses ServiceFactory's scoped client; the other picks a client by an integer mode. A
 * MalformedURLException from the factory is printed and swallowed, so the fields are then null.
 */
package app.midalix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import widget.midalix.com.widget.network.LPService;

import okhttp3.OkHttpClient;

public final class LPApiClient {
    public LPService service;
    /** The same service under the names some callers use. */
    public LPService api, apiService;

    public LPApiClient() {
        // Mode 1 matches no explicit branch, so this gets the default client with token refresh
        // and the API key.
        this(null, 1);
    }

    public LPApiClient(String scope) {
        try {
            this.service = ServiceFactory.createScopedService(scope);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Set after the try so both aliases always equal service, null included.
        this.api = this.apiService = this.service;
    }

    /**
     * Example mappings: 3 gives bearer auth with refresh at 20 seconds; 6 the same at 60 seconds;
     * 4 bearer auth without refresh; 5 the cached API-key client, the only mode that uses context.
     */
    public LPApiClient(Context context, int mode) {
        try {
            if (mode == 3) {
                this.service = ServiceFactory.createAuthenticatedService(true, false);
            } else if (mode == 6) {
                this.service = ServiceFactory.createAuthenticatedService(true, true);
            } else if (mode == 4) {
                this.service = ServiceFactory.createAuthenticatedService(false, false);
            } else if (mode == 5) {
                this.service = ServiceFactory.createCachedService(context);
            } else if (mode == 2) {
                // Mode 2 passes only ApiKeyInterceptor, so no token refresh runs for it.
                this.service = new Retrofit.Builder().baseUrl(WalletEndpoint.BASE_URL).addConverterFactory(JacksonConverterFactory.create()).client(new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).addInterceptor(new ApiKeyInterceptor()).build()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(LPService.class);
            } else {
                // Every mode not listed above lands here, with TokenRefreshInterceptor placed
                // before ApiKeyInterceptor.
                this.service = new Retrofit.Builder().baseUrl(WalletEndpoint.BASE_URL).addConverterFactory(JacksonConverterFactory.create()).client(new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).addInterceptor(new TokenRefreshInterceptor()).addInterceptor(new ApiKeyInterceptor()).build()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(LPService.class);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Same aliasing as the scoped constructor.
        this.api = this.apiService = this.service;
    }
}
