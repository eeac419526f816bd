/*
 * Holds the API key, secret, app id, device token and analytics key given to the widget, with
 * getters and chainable setters. It is neither parcelable nor JSON-mapped, so every value comes in
 * through the constructor or a setter.
 */
package widget.midalix.com.widget.model;

public class LPWidgetCredential {
    private String apiKey, apiSecret, appId, deviceToken, analyticsKey;


    /**
     * Takes all five values by position; swapping two of these same-typed arguments still
     * compiles.
     */
    public LPWidgetCredential(String apiKey, String apiSecret, String appId, String deviceToken, String analyticsKey){
      this.apiKey =apiKey; this.apiSecret = apiSecret; this.appId = appId; this.deviceToken = deviceToken; this.analyticsKey = analyticsKey;
    }

    public String getAnalyticskey() {
        return analyticsKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public LPWidgetCredential setAnalyticskey(String analyticskey) {
        this.analyticsKey = analyticskey;
        return this;
    }

    public LPWidgetCredential setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public LPWidgetCredential setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public LPWidgetCredential setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public LPWidgetCredential setDeviceToken(String deviceToken){
        this.deviceToken = deviceToken;
        return this;
    }

    /**
     * Writes the same deviceToken field as setDeviceToken, so whichever of the two is called last
     * wins.
     */
    public LPWidgetCredential setDeviceTokenAlt(String deviceTokenAlt){
        this.deviceToken = deviceTokenAlt;
        return this;
    }
}
