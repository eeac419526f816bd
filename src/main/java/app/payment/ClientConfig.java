package app.payment;

import app.midalix.ui.TopUpQrFragment;

/**
 * Pairs a TopUpQrFragment with its ContextHolder; both references are final.
 */
public final class ClientConfig {

    public final TopUpQrFragment client;
    public final ContextHolder contextHolder;

    public ClientConfig(TopUpQrFragment client, ContextHolder contextHolder) {
        this.client = client;
        this.contextHolder = contextHolder;
    }
}
