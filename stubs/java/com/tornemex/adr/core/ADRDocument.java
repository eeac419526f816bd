package com.tornemex.adr.core;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public abstract class ADRDocument {
    private final String title;
    private final boolean rightToLeft;

    protected ADRDocument(String title, boolean rightToLeft) {
        this.title = title;
        this.rightToLeft = rightToLeft;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }
}
