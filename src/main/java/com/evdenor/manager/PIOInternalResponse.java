package com.evdenor.manager;

/**
 * A server reply handed to PIORequestManager.onResponse: status, body, and the request's extra data.
 */
class PIOInternalResponse {
    private final int responseCode;
    private final String response;
    private final String extra;

    PIOInternalResponse(int responseCode, String response, String extra) {
        this.responseCode = responseCode;
        this.response = response;
        this.extra = extra;
    }

    int getResponseCode() {
        return responseCode;
    }

    String getResponse() {
        return response;
    }

    String getExtra() {
        return extra;
    }
}
