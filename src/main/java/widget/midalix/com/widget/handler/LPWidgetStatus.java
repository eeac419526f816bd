/*
 * Lists outcome statuses, each pairing a display message with a numeric code; LPWidgetBuilder
 * reports its validation failures, such as ApiKeyError or RootedDeviceDetectionError, through
 * these constants. Messages are not unique: LuckyDrawPlayNowRedirectionError (402) and
 * LuckyDrawPlayNowIDRedirectionError (400) share the same text, so tell them apart by constant or
 * code.
 */
package widget.midalix.com.widget.handler;

public enum LPWidgetStatus {
    Success("Success", -1),
    ProfileUpdateRequiredError("Profile update required", 100),
    RewardPointsRedirectionError("Reward points redirection error", 200),
    ApiKeyError("Invalid API key", 900),
    SecretKeyError("Invalid secret key", 901),
    AppIdError("Invalid app ID", 902),
    DeviceTokenError("Invalid device token", 903),
    AuthorizationError("Authorization failed", 904),
    ContextError("Activity context required", 905),
    GoogleSdkError("Does not meet minimum SDK version", 906),
    GooglePlayServiceError("Google Play Services required", 907),
    GoogleProviderError("Google provider install failed", 908),
    WidgetBuildError("LPWidgetBuilder build function need to be called", 909),
    LuckyDrawFindMoreRedirectionError("Redirect to Prize Rally campaign landing page", 403),
    LuckyDrawShopNowRedirectionError("Redirect to TravelMart", 401),
    LuckyDrawPlayNowRedirectionError("Redirect to Prize Rally user summary page", 402),
    LuckyDrawPlayNowIDRedirectionError("Redirect to Prize Rally user summary page", 400),
    InAppPaymentRedirectionStatus("In-App payment summary", 500),
    AccountBlockedRedirectionError("User account is blocked", 404),
    RootedDeviceDetectionError("The current device is rooted.", 910);

    /**
     * Not final, because setMessage can replace it.
     */
    private String message;
    private int code;

    LPWidgetStatus(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Each enum constant is one shared instance, so setMessage and setCode change the value every
     * user of that constant sees for the rest of the process.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
