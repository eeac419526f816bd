/*
 * Wraps a server error payload in a checked exception whose message comes from that payload's
 * first listed error.
 */
package widget.midalix.com.widget.model.exception;

import widget.midalix.com.widget.model.LPResponseError;

public class LPResponseErrorException extends Exception {
    public LPResponseError error;

    public LPResponseErrorException(LPResponseError error) {
        super("");
        this.error = error;
    }

    @Override
    public String getMessage() {
        // Falls back to fixed text when the payload, its list or the list's contents are missing.
        if (error != null && error.getErrors() != null && !error.getErrors().isEmpty()) {
            return error.getErrors().get(0).message;
        } else {
            return "Something wrong with the system";
        }
    }
}
