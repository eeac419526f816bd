/*
 * Starts a top-up QR request. Progress is shown on the TopUpQrFragment first, then the call is
 * enqueued with a TopUpQrCallback that receives both the ContextHolder and this object.
 */
package app.payment;

import app.midalix.network.LPApiClient;
import app.midalix.ui.TopUpQrFragment;

public final class ClientConfig {

    public final TopUpQrFragment client;
    public final ContextHolder contextHolder;

    public ClientConfig(TopUpQrFragment client, ContextHolder contextHolder) {
        this.client = client;
        this.contextHolder = contextHolder;
    }

    /** The PayNow QR code that tops up the customer's stored-value account. */
    public final void topUpQr() {
        client.showProgress();
        new LPApiClient(null, 3).service.getTopupPaynowQrCode().enqueue(new TopUpQrCallback(contextHolder, this));
    }
}
