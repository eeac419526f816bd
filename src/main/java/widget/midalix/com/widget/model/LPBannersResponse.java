/*
 * Jackson-mapped list of banners with its type; unknown keys are ignored, and a missing items key
 * leaves the list null.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPBannersResponse {
    @JsonProperty("items")
    public List<BannerItemResponse> items;
    @JsonProperty("type")
    public String type;

    public String toString() {
        return "BannersResponse{type='" + this.type + "', items=" + this.items + '}';
    }
}
