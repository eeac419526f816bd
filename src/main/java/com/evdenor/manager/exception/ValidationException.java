package com.evdenor.manager.exception;

/**
 * Thrown when a preference key, label, type or value is not valid.
 */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
