package widget.midalix.com.widget.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class holds the information about the cooldown state of the
 * account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCoolDownInfo {

    /**
     * Maps snake_case JSON keys onto camelCase fields; unknown keys are ignored.
     */
    @JsonProperty("reason_code")
    public String reasonCode;

    @JsonProperty("expiry_date")
    public String expiryDate;

    @NonNull
    @Override
    public String toString() {
        // Output has no class name prefix, and unset fields print as "null".
        return "reasonCode=" + reasonCode + ", expiryDate=" + expiryDate;
    }
}
