package com.tornemex.adr.core;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRRichDocument extends ADRDocument {
    private final ADRArticleDocument articleDocument;
    private final ADRPdfDocument pdfDocument;

    public ADRRichDocument(ADRArticleDocument articleDocument, ADRPdfDocument pdfDocument) {
        super(pdfDocument.getTitle(), pdfDocument.isRightToLeft());
        this.articleDocument = articleDocument;
        this.pdfDocument = pdfDocument;
    }

    public ADRArticleDocument getArticleDocument() {
        return articleDocument;
    }

    public ADRPdfDocument getPdfDocument() {
        return pdfDocument;
    }
}
