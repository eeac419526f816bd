package nz.co.rallavo.zta.internal.connectivity;

/**
 * Told by NativeConnectivityManager when the network comes or goes.
 */
public interface IConnectivityManagerDelegate {
    void onConnectivityAvailable();

    void onConnectivityUnavailable();
}
