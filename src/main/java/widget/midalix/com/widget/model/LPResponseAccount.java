/*
 * Holds the account part of a JSON response: a type tag, token data, an identifier and nested
 * cooldown details. Jackson fills the private fields through their @JsonProperty names. The
 * class-level ignoreUnknown setting lets extra JSON keys through without failing the read. Callers
 * then read the values through the getters.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseAccount {

    @JsonProperty("type")
    private String type;

    @JsonProperty("subject_type")
    private String subjectType;

    @JsonProperty("token_type")
    private String tokenType;

    /**
     * Bound to the JSON key "expires_in". The number is stored exactly as received, with no unit
     * conversion in this class, and a missing key leaves the primitive at 0.
     */
    @JsonProperty("expires_in")
    private long tokenExpiryMillis;

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("ciam_uid")
    private String ciam_uid;

    /**
     * Filled from "cooldown_info". It has a getter but no setter, so within this class only
     * Jackson assigns it, through the annotated field, and it stays null when the key is absent.
     */
    @JsonProperty("cooldown_info")
    private LPCoolDownInfo coolDownInfo;

    public String getAccessToken() {
        return accessToken;
    }

    public String getCiam_uid() {
        return ciam_uid;
    }

    public LPCoolDownInfo getCoolDownInfo() {
        return coolDownInfo;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public long getTokenExpiryMillis() {
        return tokenExpiryMillis;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getType() {
        return type;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCiam_uid(String ciam_uid) {
        this.ciam_uid = ciam_uid;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setTokenExpiryMillis(long tokenExpiryMillis) {
        this.tokenExpiryMillis = tokenExpiryMillis;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LPResponseAccount{" +
                "type='" + type + '\'' +
                ", subjectType='" + subjectType + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", tokenExpiryMillis=" + tokenExpiryMillis +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", ciam_uid=" + ciam_uid +
                '}';
    }
}
