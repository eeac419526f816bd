/*
 * Sets the API key, a bearer token and a Scope header on each request; key and token come from
 * SessionStore per request, while the scope is fixed per instance.
 */
package app.midalix.network;

import app.session.SessionStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public final class ScopeInterceptor implements Interceptor {
    /**
     * ServiceFactory creates one per scoped client.
     */
    public final String scope;

    public ScopeInterceptor(String scope) {
        this.scope = scope;
    }

    @Override // ym.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        Request authorized = request.newBuilder().header("Liquid-Api-Key", SessionStore.apiKey).header("Authorization", "Bearer " + SessionStore.accessToken).header("Scope", this.scope).method(request.method(), request.body()).build();
        authorized.url().toString();
        return chain.proceed(authorized);
    }
}
