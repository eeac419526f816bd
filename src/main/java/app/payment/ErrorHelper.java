/*
 * The result comes from errorResponse's list at index, not from the errorItem argument; callers
 * pass 0 and so get the first error.
 */
package app.payment;

import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;

public abstract class ErrorHelper {
    public static LPError getErrorItem(LPError errorItem, LPResponseError errorResponse, int index) {
        errorItem.getMessage();

        return errorResponse.getErrors().get(index);
    }
}
