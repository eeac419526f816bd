/*
 * Holds a type tag and a list of LPError entries. It lacks the ignoreUnknown annotation, so
 * unknown JSON keys are handled by the mapper's own settings.
 */
package widget.midalix.com.widget.model;

import java.util.List;

/**
 * Error response object.
 */
public class LPResponseError {

    public String type;
    public List<LPError> errors;

    public List<LPError> getErrors() {
        return errors;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LPResponseError{" +
                "type='" + type + '\'' +
                ", errors=" + errors +
                '}';
    }

}
