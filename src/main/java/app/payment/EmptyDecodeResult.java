package app.payment;

/**
 * Has no fields. It is passed to onResult when the handler holds no decode params.
 */
public final class EmptyDecodeResult {
    // Used when MPM launch completes without explicit decode data
}
