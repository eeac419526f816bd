/*
 * An unchecked exception type whose four constructors pass their arguments straight to
 * RuntimeException.
 */
package widget.midalix.com.widget.handler;

public class LPException extends RuntimeException {
    public LPException() {
    }

    public LPException(String message) {
        super(message);
    }

    public LPException(String message, Throwable cause) {
        super(message, cause);
    }

    public LPException(Throwable cause) {
        super(cause);
    }
}
