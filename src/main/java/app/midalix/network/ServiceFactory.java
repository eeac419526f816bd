package app.midalix.network;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import security.TlsProvider;

import widget.midalix.com.widget.network.LPService;

import ym.A_2;
import ym.c_2;

/**
 * Every service shares one base URL, the TlsProvider socket factory and trust manager for its
 * host, and the Jackson converter.
 */
public abstract class ServiceFactory {
    public static LPService createCachedService(Context context) throws MalformedURLException {
        return new Retrofit.Builder()
            .baseUrl("https://gateway.api.wallet-service.example/openapi/")
            .addConverterFactory(JacksonConverterFactory.create())
            .client(new A_2.a_2()
                .Y(TlsProvider.getInstance().getSocketFactory(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()))
                .V(20, TimeUnit.SECONDS)
                .f(20, TimeUnit.SECONDS)
                .d(new c_2(context.getApplicationContext().getCacheDir(), 2097152))
                .a(new NoAuthInterceptor())
                .c())
            .build()
            .create(LPService.class);
    }

    public static LPService createScopedService(String scope) throws MalformedURLException {
        A_2 client;
        // Both client builders lock ServiceFactory.class, so they never build at the same time.
        // Retrofit creation happens outside the lock.
        synchronized (ServiceFactory.class) {
            client = new A_2.a_2()
                .Y(TlsProvider.getInstance().getSocketFactory(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()))
                .V(20, TimeUnit.SECONDS)
                .f(20, TimeUnit.SECONDS)
                .a(new TokenRefreshInterceptor())
                .a(new ScopeInterceptor(scope))
                .c();
        }
        return new Retrofit.Builder()
            .baseUrl("https://gateway.api.wallet-service.example/openapi/")
            .addConverterFactory(JacksonConverterFactory.create())
            .client(client)
            .build()
            .create(LPService.class);
    }

    public static LPService createAuthenticatedService(boolean withTokenRefresh, boolean longTimeout) throws MalformedURLException {
        A_2 client;
        synchronized (ServiceFactory.class) {
            A_2.a_2 builder = new A_2.a_2()
                .Y(TlsProvider.getInstance().getSocketFactory(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()), 
                    TlsProvider.getInstance().getTrustManager(new URL("https://gateway.api.wallet-service.example/openapi/").getHost()));
            // longTimeout raises both V and f from 20 to 60 seconds.
            if (longTimeout) {
                builder.V(60, TimeUnit.SECONDS).f(60, TimeUnit.SECONDS);
            } else {
                builder.V(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS);
            }
            // As in createScopedService, BearerTokenInterceptor comes after the refresh so a retry
            // picks up the stored token.
            if (withTokenRefresh) {
                builder.a(new TokenRefreshInterceptor());
            }
            builder.a(new BearerTokenInterceptor());
            client = builder.c();
        }
        return new Retrofit.Builder()
            .baseUrl("https://gateway.api.wallet-service.example/openapi/")
            .addConverterFactory(JacksonConverterFactory.create())
            .client(client)
            .build()
            .create(LPService.class);
    }
}
