package com.tornemex.adr;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface ADRListener {
    void onPageDisplayed(int pageNum);

    void onDocumentOpened(int pageCount);

    void onDocumentClosed();

    void onDocumentIssue(String message);

    void onPasswordIssue();

    void onIOIssue(String message);

    void onEncryptionIssue();

    void onUnknownDocumentIssue(String message);
}
