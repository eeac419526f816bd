package com.radaee.pdf;

/* Stand-in for the Radaee PDF library (not served): page sizes of an open document. */
public class Document {
    private final float[] widths;
    private final float[] heights;

    public Document(float[] widths, float[] heights) {
        this.widths = widths;
        this.heights = heights;
    }

    public float GetPageWidth(int index) {
        return widths[index];
    }

    public float GetPageHeight(int index) {
        return heights[index];
    }

    public int GetPageCount() {
        return widths.length;
    }
}
