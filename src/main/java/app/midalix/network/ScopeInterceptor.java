package app.midalix.network;

import session.SessionStore;

import ym.C_2;
import ym.E_2;
import ym.w_2;

public final class ScopeInterceptor implements w_2 {
    public final String scope;

    public ScopeInterceptor(String scope) {
        this.scope = scope;
    }

    @Override // ym.w_2
    public final E_2 intercept(w_2.a_2 chain) {
        C_2 request = chain.request();
        // The scope is fixed at construction. The key and access token are read from SessionStore
        // on each call, alongside it under "Scope".
        C_2 authorized = request.k().e("Liquid-Api-Key", SessionStore.apiKey).e("Authorization", "Bearer " + SessionStore.accessToken).e("Scope", this.scope).g(request.j(), request.c()).b();
        authorized.n().toString();
        return chain.b(authorized);
    }
}
