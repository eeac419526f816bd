package com.tornemex.adr.core;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRPdfDocument extends ADRDocument {
    private final String folderPath;
    private final String fileName;
    private final String encryptionKey;

    /** A PDF issue: folderPath ends with "/", fileName is the PDF in it. */
    public ADRPdfDocument(String folderPath, String fileName, String title, String encryptionKey) {
        super(title, false);
        this.folderPath = folderPath;
        this.fileName = fileName;
        this.encryptionKey = encryptionKey;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getDocumentPath() {
        return folderPath + fileName;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }
}
