/*
 * Holds the JSON answer to an unlink call: the response type, the "id" key stored as userId, and a
 * succeed flag, all bound by Jackson.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseUnlink {

	@JsonProperty("type")
	private String type;

	/**
	 * The JSON key "id" is stored under the name userId.
	 */
	@JsonProperty("id")
	private String userId;

	/**
	 * When "succeed" is missing it stays false, so an absent flag reads as a failure.
	 */
	@JsonProperty("succeed")
	private boolean succeed;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	@Override
	public String toString() {
		return "LPResponseEmail{" +
				"type='" + type + '\'' +
				", userId='" + userId + '\'' +
				", succeed=" + succeed +
				'}';
	}
}
