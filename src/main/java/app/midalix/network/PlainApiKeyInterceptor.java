package app.midalix.network;

import app.session.SessionStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public final class PlainApiKeyInterceptor implements Interceptor {
    @Override // ym.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        // SessionStore.apiKey is read on every call. No access token is passed here.
        Request authorized = request.newBuilder().header("Liquid-Api-Key", SessionStore.apiKey).method(request.method(), request.body()).build();
        authorized.url().toString();
        return chain.proceed(authorized);
    }
}
