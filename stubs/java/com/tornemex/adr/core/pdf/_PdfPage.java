package com.tornemex.adr.core.pdf;

import android.graphics.Bitmap;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class _PdfPage {
    private final int pageIndex;

    public _PdfPage(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** A small picture of the page, or null when no document is open. */
    public Bitmap getThumb() {
        return _PdfRenderer.Singleton.get().getDocument() == null ? null : _PdfRenderer.Singleton.get().renderPage(pageIndex, 120);
    }
}
