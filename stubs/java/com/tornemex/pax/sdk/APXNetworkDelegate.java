package com.tornemex.pax.sdk;

import java.util.Map;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface APXNetworkDelegate {

    enum ServerIssue {
        NONE_ANSWERED, NO_NETWORK, REGISTER_ERROR, LOADING_ERROR, CATALOG_ERROR
    }

    void onNetworkStateChanged(APXNetworkState state);

    void onChangeDidFailed(ServerIssue issue);

    void onServerReached(APXServer server);

    void onServerChanged(APXServer server);

    boolean shouldRegisterForServer(APXServer server);

    Map<String, String> credentialsForServer(APXServer server);
}
