/*
 * Holds a type tag, two integer timings and two flags from a response. @JsonProperty binds them to
 * private fields, which are exposed through getters and setters.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseOTP {

    @JsonProperty("type")
    private String type;

    /**
     * The JSON key is "resend_interval", while the field and its accessors use the shorter name
     * interval. The number is stored as received, with no unit conversion.
     */
    @JsonProperty("resend_interval")
    private int interval;

    @JsonProperty("expiry")
    private int expiry;

    /**
     * Both booleans default to false when their keys are absent, so a missing "valid" reads the
     * same as an explicit false.
     */
    @JsonProperty("allow_resend")
    private boolean allowResend;

    @JsonProperty("valid")
    private boolean valid;

    public int getExpiry() {
        return expiry;
    }

    public int getInterval() {
        return interval;
    }

    public String getType() {
        return type;
    }

    public boolean isAllowResend() {
        return allowResend;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAllowResend(boolean allowResend) {
        this.allowResend = allowResend;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "LPResponseOTP{" +
                "type='" + type + '\'' +
                ", interval=" + interval +
                ", expiry=" + expiry +
                ", allowResend=" + allowResend +
                ", valid=" + valid +
                '}';
    }
}
