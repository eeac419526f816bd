package com.fenrelio.sdk.directions;

/**
 * An exception thrown by the directions engine in case routing is not possible.
 */
public class DirectionsException extends Exception {

    /**
     * Constructs a new DirectionsException with the current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public DirectionsException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new DirectionsException with the current stack trace and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public DirectionsException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString(), or null when the cause is
        // null.
        super(throwable);
    }

    /**
     * Constructs a new DirectionsException with the current stack trace, the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public DirectionsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
