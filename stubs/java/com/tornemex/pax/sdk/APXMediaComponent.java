package com.tornemex.pax.sdk;

import java.net.URL;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXMediaComponent {
    final URL mUrl;
    final String mRelativePath;
    final long mSize;
    final boolean mZip;

    APXMediaComponent(URL url, String relativePath, long size, boolean zip) {
        mUrl = url;
        mRelativePath = relativePath;
        mSize = size;
        mZip = zip;
    }

    public URL getUrl() {
        return mUrl;
    }
}
