/*
 * Reads a response with a type tag, a user id and two flags. @JsonProperty binds the private
 * fields to JSON keys, so field names can differ from the keys.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseEmail {

    @JsonProperty("type")
    private String type;

    /**
     * The key "id" maps here. Because there is a setter, callers can also build or change
     * instances by hand.
     */
    @JsonProperty("id")
    private String userId;

    @JsonProperty("succeed")
    private boolean succeed;

    /**
     * Filled from "accept_request". Like succeed, it defaults to false when the key is missing, so
     * an explicit false can't be told apart from an absent key.
     */
    @JsonProperty("accept_request")
    private boolean requestAccept;

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isRequestAccept() {
        return requestAccept;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setRequestAccept(boolean requestAccept) {
        this.requestAccept = requestAccept;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LPResponseEmail{" +
                "type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                ", succeed=" + succeed +
                ", requestAccept=" + requestAccept +
                '}';
    }
}
