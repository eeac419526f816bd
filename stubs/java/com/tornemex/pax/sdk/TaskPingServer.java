package com.tornemex.pax.sdk;

import java.util.concurrent.Callable;

import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class TaskPingServer implements Callable<Response> {
    private final APXServer server;

    TaskPingServer(APXServer server) {
        this.server = server;
    }

    @Override
    public Response call() throws Exception {
        Response response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(server, null, null,
                APXRequestTypes.GET, server.getEndpointSuffix(APXServer.Endpoint.PING, null, null), null, null);
        response.close();
        return response;
    }
}
