package com.tornemex.pax.sdk.exceptions;

import com.tornemex.pax.sdk.APXItem;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXDownloadCoverException extends APXException {
    private final APXItem item;

    public APXDownloadCoverException(String message, APXItem item) {
        super(message, APXCause.UNKNOWN);
        this.item = item;
    }

    public APXItem getItem() {
        return item;
    }
}
