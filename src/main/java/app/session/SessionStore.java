package app.session;

/**
 * The widget's session in memory: the credentials handed to the builder, the tokens of the signed-in
 * account and the QR or bill that a payment was started with. Strings start empty, never null.
 */
public final class SessionStore {
    public static String apiKey = "";
    public static String apiSecret = "";
    public static String applicationId = "";
    public static String deviceToken = "";
    public static String accessToken = "";
    public static String refreshToken = "";
    public static String token = "";
    public static String uid = "";
    /** Secret that signs request bodies (RequestSigner); the builder hands none in, so it stays empty. */
    public static String signingKey = "";
    public static String clientSecret = "";
    public static String secret = "";
    public static String sessionKey = "";
    public static String billId = "";
    public static String billerCode = "";
    public static String qrData = "";
    public static String pendingQrData = "";
    public static String pendingQrRef = "";

    private SessionStore() {
    }

    /** The access token of the session, empty when no account is signed in. */
    public static String getSession() {
        return accessToken == null ? "" : accessToken;
    }
}
