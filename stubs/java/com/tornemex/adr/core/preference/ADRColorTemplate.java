package com.tornemex.adr.core.preference;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRColorTemplate {
    private final int backgroundColor;
    private final int foregroundColor;
    private final int secondaryForegroundColor;
    private final int secondaryBackgroundColor;
    private final int barColor;

    public ADRColorTemplate(int backgroundColor, int foregroundColor, int secondaryForegroundColor,
                            int secondaryBackgroundColor, int barColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.secondaryForegroundColor = secondaryForegroundColor;
        this.secondaryBackgroundColor = secondaryBackgroundColor;
        this.barColor = barColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getSecondaryForegroundColor() {
        return secondaryForegroundColor;
    }

    public int getSecondaryBackgroundColor() {
        return secondaryBackgroundColor;
    }

    public int getBarColor() {
        return barColor;
    }
}
