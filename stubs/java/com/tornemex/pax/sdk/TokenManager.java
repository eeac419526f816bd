package com.tornemex.pax.sdk;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class TokenManager {
    static final class Singleton {
        private static final TokenManager INSTANCE = new TokenManager();

        static TokenManager get() {
            return INSTANCE;
        }
    }

    volatile String token;
    volatile String accountId;
}
