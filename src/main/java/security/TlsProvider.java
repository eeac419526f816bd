/*
 * Builds a TLS socket factory, once, on the platform's default trust store. The first getInstance
 * initialises the trust manager factory with no keystore, picks its X509 trust manager and builds
 * a TLS context over it. Both accessors return those same two objects.
 */
package security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** TLS for the wallet API's host: the platform's trusted certificates and a TLS socket factory over them. */
public final class TlsProvider {
    private static TlsProvider instance;
    private final X509TrustManager trustManager;
    private final SSLSocketFactory socketFactory;

    private TlsProvider() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // If several X509 trust managers are returned, the last one wins.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            trustManager = found;
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Any setup failure surfaces as an unchecked exception. The instance stays null, so
            // the next getInstance tries again.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized, so concurrent first callers share one construction.
     */
    public static synchronized TlsProvider getInstance() {
        if (instance == null) {
            instance = new TlsProvider();
        }
        return instance;
    }

    public SSLSocketFactory getSocketFactory(String host) {
        return socketFactory;
    }

    public X509TrustManager getTrustManager(String host) {
        return trustManager;
    }
}
