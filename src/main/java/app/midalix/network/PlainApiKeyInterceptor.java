package app.midalix.network;

import session.SessionStore;

import ym.C_2;
import ym.E_2;
import ym.w_2;

public final class PlainApiKeyInterceptor implements w_2 {
    @Override // ym.w_2
    public final E_2 intercept(w_2.a_2 chain) {
        C_2 request = chain.request();
        // SessionStore.apiKey is read on every call. No access token is passed here.
        C_2 authorized = request.k().e("Liquid-Api-Key", SessionStore.apiKey).g(request.j(), request.c()).b();
        authorized.n().toString();
        return chain.b(authorized);
    }
}
