package com.tornemex.pax.sdk;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface APXRegisterListener {
    void onRegister(APXRegisterAsyncTaskResult result);
}
