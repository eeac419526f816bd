/*
 * Maps a JSON reply of type, id, payment_id and succeed onto public fields, binding payment_id to
 * paymentId and ignoring unknown keys. Because the class declares no constructor, Java supplies
 * the no-argument one, and succeed stays false when its key is missing.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPickupOrderResponse {

    @JsonProperty("type")
    public String type;
    @JsonProperty("id")
    public String id;
    @JsonProperty("payment_id")
    public String paymentId;
    @JsonProperty("succeed")
    public boolean succeed;


    @Override
    public String toString() {
        return "LPPickupOrderResponse{" + "type='" + type + '\'' + ", id='" + id + '\'' + ", payment_id='" + paymentId + '\'' + ", succeed=" + succeed + '}';
    }
}
