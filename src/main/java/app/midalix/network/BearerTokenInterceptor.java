/*
 * Stamps each outgoing request with the API key and an Authorization bearer header, both read from
 * SessionStore as the request passes, so a token changed by a refresh applies to later requests.
 */
package app.midalix.network;

import app.session.SessionStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public final class BearerTokenInterceptor implements Interceptor {
    @Override // ym.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        Request authorized = request.newBuilder().header("Liquid-Api-Key", SessionStore.apiKey).header("Authorization", "Bearer " + SessionStore.accessToken).method(request.method(), request.body()).build();
        authorized.url().toString();
        return chain.proceed(authorized);
    }
}
