/*
 * Read-only view of a response that carries a type, an enrollment id and a secret value, filled by
 * Jackson through the annotated private fields.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseBiometric {

    @JsonProperty("type")
    private String type;

    /**
     * The JSON key "id" lands here. Only getters are provided, so after deserialization the values
     * can't be changed through this class.
     */
    @JsonProperty("id")
    private String enrollmentId;

    @JsonProperty("secret")
    private String secretKey;

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LPResponseBiometric{" +
                "type='" + type + '\'' +
                ", enrollmentId='" + enrollmentId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }
}
