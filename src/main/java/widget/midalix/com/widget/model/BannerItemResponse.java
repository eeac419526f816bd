/*
 * Jackson-mapped banner entry whose snake_case JSON keys map to camelCase fields through
 * @JsonProperty, with unknown keys ignored.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerItemResponse {
    /**
     * Both dates are kept as the raw strings from JSON; no format is parsed or checked here.
     */
    @JsonProperty("end_date")
    public String endDate;
    @JsonProperty("id")
    public String id;
    @JsonProperty("image_url")
    public String imageUrl;
    /**
     * A primitive int, so a banner whose JSON has no priority key gets 0.
     */
    @JsonProperty("priority")
    public int priority;
    @JsonProperty("start_date")
    public String startDate;
    @JsonProperty("title")
    public String title;
    @JsonProperty("type")
    public String type;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BannerItem{type='");
        sb.append(this.type);
        sb.append('\'');
        sb.append(", id='");
        sb.append(this.id);
        sb.append('\'');
        sb.append(", title='");
        sb.append(this.title);
        sb.append('\'');
        sb.append(", imageUrl='");
        sb.append(this.imageUrl);
        sb.append('\'');
        sb.append(", priority=");
        sb.append(this.priority);
        sb.append(", startDate='");
        sb.append(this.startDate);
        sb.append('\'');
        sb.append(", endDate='");
        sb.append(this.endDate);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
