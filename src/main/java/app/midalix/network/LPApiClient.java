package app.midalix.network;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import widget.midalix.com.widget.network.LPService;

import ym.A_2;

public final class LPApiClient {
    public LPService service;

    /**
     * If building the service throws MalformedURLException, the trace is printed and service stays
     * null.
     */
    public LPApiClient(String scope) {
        try {
            this.service = ServiceFactory.createScopedService(scope);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 3, 6 and 4 map to the createAuthenticatedService flag pairs (true,false), (true,true)
     * and (false,false). Mode 5 gives the cached service. Any other mode builds a client inline.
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
                // Mode 2 passes only PlainApiKeyInterceptor, so no token refresh runs for it.
                this.service = new Retrofit.Builder().baseUrl("https://gateway.api.wallet-service.example/openapi/").addConverterFactory(JacksonConverterFactory.create()).client(new A_2.a_2().V(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).a(new PlainApiKeyInterceptor()).c()).build().create(LPService.class);
            } else {
                // Every mode not listed above lands here, with TokenRefreshInterceptor placed
                // before PlainApiKeyInterceptor.
                this.service = new Retrofit.Builder().baseUrl("https://gateway.api.wallet-service.example/openapi/").addConverterFactory(JacksonConverterFactory.create()).client(new A_2.a_2().V(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).a(new TokenRefreshInterceptor()).a(new PlainApiKeyInterceptor()).c()).build().create(LPService.class);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
