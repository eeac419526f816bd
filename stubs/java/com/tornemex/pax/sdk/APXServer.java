package com.tornemex.pax.sdk;

import java.net.MalformedURLException;
import java.net.URL;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXServer {

    public enum Endpoint {
        PING("ping"), SIGN_IN("auth/signin"), CATALOG("catalog"), STATISTICS("statistics/download"),
        DECRYPTION("accounts/%s/decryption"), VERSION("version");

        final String path;

        Endpoint(String path) {
            this.path = path;
        }
    }

    final String name;
    final URL url;

    APXServer(String name, String url) throws MalformedURLException {
        this.name = name;
        this.url = new URL(url.endsWith("/") ? url : url + "/");
    }

    public String getName() {
        return name;
    }

    String getEndpointSuffix(Endpoint endpoint, String accountId, String authToken) {
        return endpoint == Endpoint.DECRYPTION ? String.format(endpoint.path, accountId) : endpoint.path;
    }

    URL getEndpointUrl(Endpoint endpoint) throws MalformedURLException {
        return new URL(url, getEndpointSuffix(endpoint, TokenManager.Singleton.get().accountId, null));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof APXServer && ((APXServer) o).url.toString().equals(url.toString());
    }

    @Override
    public int hashCode() {
        return url.toString().hashCode();
    }
}
