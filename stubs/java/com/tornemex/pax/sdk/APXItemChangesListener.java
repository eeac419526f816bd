package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface APXItemChangesListener {
    void onItemDownloadStarted();

    void onDownloadProgressChange(double progress);

    void onItemDownloadPaused();

    void onItemInstallationStarted();

    void onItemReadyToOpen() throws Exception;

    void onItemWasDeleted();

    void onDownloadDidFailed(APXException exception);
}
