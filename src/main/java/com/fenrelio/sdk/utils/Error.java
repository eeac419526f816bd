package com.fenrelio.sdk.utils;

/**
 * These are failure reasons reported by the SDK. From HTTP status, BaseLoader.toError maps only to
 * AUTHENTICATION_FAILED and NOT_FOUND.
 */
public enum Error {

    /**
     * Unable to connect to Fenrelio API.
     */
    NO_CONNECTION,

    /**
     * Provided API parameters are invalid or your application has not enough privileges.
     */
    AUTHENTICATION_FAILED,

    /**
     * Request contains invalid parameters.
     */
    INVALID_PARAMETERS,

    /**
     * User location has been blacklisted.
     */
    BLACKLISTED,

    /**
     * IO Error occurred.
     */
    IO_ERROR,

    /**
     * Failed to write file.
     */
    FAILED_TO_WRITE_FILE,

    /**
     * Response from Fenrelio API was malformed.
     */
    MALFORMED_JSON,

    /**
     * Requested resource was not found from server.
     */
    NOT_FOUND

}
