/*
 * Receives a call's outcome: either the response object, or a message with a numeric code.
 */
package app.payment;

public interface StatusListener {
    void onSuccess(Object response);

    void onError(String message, long errorCode);
}
