package app.midalix.network;

/**
 * The wallet API's base URL: the system property "wallet.api.url" when set, else the wallet API
 * stand-in on this machine.
 */
public final class WalletEndpoint {
    public static String BASE_URL = System.getProperty("wallet.api.url", "http://127.0.0.1:18081/openapi/");

    private WalletEndpoint() {
    }
}
