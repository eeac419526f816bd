/*
 * Result holder with public fields type, id and succeed, each bound by name; a missing "succeed"
 * key leaves the boolean at false.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseBlockAccount {

    @JsonProperty("type")
    public String type;

    @JsonProperty("id")
    public String id;

    @JsonProperty("succeed")
    public boolean succeed;
}
