/*
 * Checked exception that carries the cause of a download failure together with the downloadable
 * item it concerns, returned by getmItem.
 */
package com.evveria.ereader.itemdownload;

import com.tornemex.pax.sdk.APXDownloadableItem;

public class DownloadMediaException extends Exception {

    private final APXDownloadableItem mItem;

    public DownloadMediaException(Throwable e, APXDownloadableItem item) {
        super(e);
        mItem = item;
    }

    public APXDownloadableItem getmItem() {
        return mItem;
    }
}
