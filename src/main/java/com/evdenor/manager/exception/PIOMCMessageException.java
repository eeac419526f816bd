package com.evdenor.manager.exception;

/**
 * Thrown when a Message Center fetch cannot be started.
 */
public class PIOMCMessageException extends Exception {
    public PIOMCMessageException(String message) {
        super(message);
    }
}
