package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
interface IAPXMediaComponentDownloadListener {
    void onDownloadDidFailed(APXException e);

    void onMediaComponentDownloadStarted();

    void onDownloadProgressChange(int progress);

    void onMediaComponentDownloadFinished();
}
