/*
 * Holds an error's code, sub code and message. sub_code starts as "0" while code and message start
 * as null.
 */
package widget.midalix.com.widget.model;

/**
 * An error with its code, sub code and message
 */

public class LPError {

    public String code, sub_code = "0", message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSubCode() {
        return sub_code;
    }

    @Override
    public String toString() {
        // Prints sub_code under the label subCode.
        return "LPError{" +
                "code='" + code + '\'' +
                ", subCode='" + sub_code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
