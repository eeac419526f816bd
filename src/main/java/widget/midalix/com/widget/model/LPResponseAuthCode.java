/*
 * Plain response holder whose public fields type, auth_code and grant_type are matched by Jackson
 * directly to JSON keys of the same names; unknown keys are ignored.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseAuthCode {

    public String type;
    public String auth_code;
    public String grant_type;

    @Override
    public String toString() {
        return "LPResponseAuthCode{" +
                "type='" + type + '\'' +
                ", auth_code='" + auth_code + '\'' +
                ", grant_type='" + grant_type + '\'' +
                '}';
    }
}
