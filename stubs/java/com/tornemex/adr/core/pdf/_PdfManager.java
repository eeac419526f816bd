package com.tornemex.adr.core.pdf;

import android.app.Activity;

import com.tornemex.adr.ADRManager;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class _PdfManager {
    public static final class Singleton {
        private static final _PdfManager INSTANCE = new _PdfManager();

        public static _PdfManager get() {
            return INSTANCE;
        }
    }

    /** Told of each page shown (1-based). */
    public interface PageListener {
        void onPageShown(int page);
    }

    private final List<PageListener> listeners = new ArrayList<>();
    private int currentPage = 1;
    private boolean restricted;
    private boolean rightToLeft;

    public void setup(int readerOption, int displayOption, int pageOption, int layoutOption, int navigationOption,
                      int renderOption, boolean fullPageZoom, int contentOption, int cacheOption) {
    }

    /** Opens the PDF on its first page to show (initPage, 0 for the first). */
    public _PdfRenderer.OpenError load(String path, String password, int initPage, boolean isRestricted, Activity activity,
                                       String loadOption, boolean rightToLeft) {
        _PdfRenderer.OpenError error = _PdfRenderer.Singleton.get().open(path, password);
        this.restricted = isRestricted;
        this.rightToLeft = rightToLeft;
        this.currentPage = Math.max(1, Math.min(initPage + 1, Math.max(1, _PdfRenderer.Singleton.get().getPageCount())));
        return error;
    }

    public void addPageListener(PageListener listener) {
        listeners.add(listener);
    }

    public void removePageListener(PageListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows page (1-based), kept within the document. */
    public void setCurrentPage(int page) {
        int count = _PdfRenderer.Singleton.get().getPageCount();
        if (count == 0) {
            return;
        }
        currentPage = Math.max(1, Math.min(page, count));
        for (PageListener listener : new ArrayList<>(listeners)) {
            listener.onPageShown(currentPage);
        }
        ADRManager.Singleton.get().onPageDisplayed(currentPage - 1);
    }

    public void showNextPages() {
        setCurrentPage(currentPage + 1);
    }

    public void showPreviousPages() {
        setCurrentPage(currentPage - 1);
    }
}
