package com.tornemex.pax.sdk.exceptions;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXException extends Exception {

    public enum APXCause {
        UNKNOWN, UNKNOWN_ITEM, LIMIT_REACHED, NO_MEDIA, DOWNLOAD_DELEGATE_EXCEPTION, UNAUTHORIZED, CANCELED,
        NO_NETWORK, INSUFFICIENT_SPACE, REQUIRE_REGISTRATION, SERVER_ERROR, NO_SERVER_SELECTED,
        PASSWORD_NOT_FOUND, NOT_SETUP, NOT_DOWNLOADED, NO_READER
    }

    private final APXCause cause;

    public APXException(APXCause cause) {
        super(cause.name());
        this.cause = cause;
    }

    public APXException(String message, APXCause cause) {
        super(message + " (" + cause + ")");
        this.cause = cause;
    }

    public APXException(String message, Throwable throwable, APXCause cause) {
        super(message + " (" + cause + ")", throwable);
        this.cause = cause;
    }

    public APXCause getAPXCause() {
        return cause;
    }
}
