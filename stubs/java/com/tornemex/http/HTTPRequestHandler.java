package com.tornemex.http;

import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface HTTPRequestHandler<T> {
    T consume(Response response) throws Exception;
}
