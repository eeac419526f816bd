/*
 * Creates LPService instances that share the wallet base URL, the Jackson converter and a
 * main-looper callback executor, and differ in the OkHttp client behind them. createCachedService
 * adds a disk cache and sends only the API key. createScopedService chains token refresh before
 * the scope headers. createAuthenticatedService chooses the timeout and whether refresh runs
 * before the bearer headers. All three take the socket factory and trust manager from TlsProvider
 * for the base URL's host, and throw MalformedURLException if that URL does not parse.
 */
package app.midalix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import security.TlsProvider;

import widget.midalix.com.widget.network.LPService;

import okhttp3.OkHttpClient;
import okhttp3.Cache;

public abstract class ServiceFactory {
    public static LPService createCachedService(Context context) throws MalformedURLException {
        // 2097152 bytes is 2 MiB of response cache; the application context supplies the
        // directory, so any Context may be passed.
        return new Retrofit.Builder()
            .baseUrl(WalletEndpoint.BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .client(new OkHttpClient.Builder()
                .sslSocketFactory(TlsProvider.getInstance().getSocketFactory(new URL(WalletEndpoint.BASE_URL).getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL(WalletEndpoint.BASE_URL).getHost()))
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(context.getApplicationContext().getCacheDir(), 2097152))
                .addInterceptor(new ApiKeyInterceptor())
                .build())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(LPService.class);
    }

    public static LPService createScopedService(String scope) throws MalformedURLException {
        OkHttpClient client;
        // The class lock serializes only client construction; the Retrofit build below runs
        // outside it.
        synchronized (ServiceFactory.class) {
            // Interceptors run in the order added, so TokenRefreshInterceptor wraps
            // ScopeInterceptor and a retry it sends gets headers with the token it just stored.
            client = new OkHttpClient.Builder()
                .sslSocketFactory(TlsProvider.getInstance().getSocketFactory(new URL(WalletEndpoint.BASE_URL).getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL(WalletEndpoint.BASE_URL).getHost()))
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new TokenRefreshInterceptor())
                .addInterceptor(new ScopeInterceptor(scope))
                .build();
        }
        return new Retrofit.Builder()
            .baseUrl(WalletEndpoint.BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .client(client)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(LPService.class);
    }

    public static LPService createAuthenticatedService(boolean withTokenRefresh, boolean longTimeout) throws MalformedURLException {
        OkHttpClient client;
        synchronized (ServiceFactory.class) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .sslSocketFactory(TlsProvider.getInstance().getSocketFactory(new URL(WalletEndpoint.BASE_URL).getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL(WalletEndpoint.BASE_URL).getHost()));
            // Example: true sets 60-second read and connect limits, false the 20 seconds the other
            // factories use.
            if (longTimeout) {
                builder.readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
            } else {
                builder.readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS);
            }
            // Added before BearerTokenInterceptor so a retry passes through it and picks up the
            // refreshed token.
            if (withTokenRefresh) {
                builder.addInterceptor(new TokenRefreshInterceptor());
            }
            builder.addInterceptor(new BearerTokenInterceptor());
            client = builder.build();
        }
        return new Retrofit.Builder()
            .baseUrl(WalletEndpoint.BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .client(client)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(LPService.class);
    }
}
