/*
 * Draws the adapter's section labels in a strip down the right edge after the rows are drawn, and
 * turns touches in that strip into a jump to the section's first row. The section list is read
 * from the adapter anew on each draw and each touch, so a change of adapter shows on the next
 * frame. The strip begins below headerHeight, and both drawing and hit-testing use the same slot
 * size.
 */
package com.evveria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;

/**
 * A list with an index bar down its right edge (the sections of an adapter that is a
 * SectionIndexer, "#" and A-Z): touching a letter jumps to its first row. The bar is shown while
 * fast scrolling is enabled and starts below the list header (setHeaderHeight).
 */
public class IndexableListView extends com.belnevo.views.IndexableListView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indexShown;
    private int headerHeight;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels with scaledDensity, so the letters follow the user's font-size
        // setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Here the flag only shows or hides the index strip drawn by this class.
        indexShown = enabled;
        invalidate();
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        invalidate();
    }

    public void setTextColor(String color) {
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    private SectionIndexer indexer() {
        Adapter adapter = getAdapter();
        // ListView wraps its adapter once headers or footers are added, so the real adapter is
        // taken out to find the sections.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] sections() {
        SectionIndexer indexer = indexer();
        // If there is no indexer or no sections, an empty array comes back, and drawing and touch
        // handling do nothing.
        return indexer == null || indexer.getSections() == null ? new Object[0] : indexer.getSections();
    }

    private float barWidth() {
        // The strip is 1.6 text heights wide; for example, 12sp at a scaledDensity of 2 gives 24px
        // text and a 38.4px strip.
        return textPaint.getTextSize() * 1.6f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the letters sit on top of them.
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (!indexShown || sections.length == 0)
            return;
        // The space below the header is split into equal slots; for example, a height of 1000, a
        // header of 100 and 27 sections give a 33.3px step, and each label's baseline is placed so
        // the text is centred in its slot.
        float step = (getHeight() - headerHeight) / (float) sections.length;
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(String.valueOf(sections[i]), x, headerHeight + step * i + (step + textPaint.getTextSize()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        // Only touches inside the strip and below the header are taken; every event there is
        // consumed, so dragging along the strip keeps jumping.
        if (indexShown && sections.length > 0 && ev.getX() >= getWidth() - barWidth() && ev.getY() >= headerHeight) {
            // For example, y 450 with a header of 100 and a 33.3px step gives 350/33.3, which is
            // section 10.
            int section = (int) ((ev.getY() - headerHeight) / ((getHeight() - headerHeight) / (float) sections.length));
            // A touch at the very bottom edge would give 27 for 27 sections; clamping makes it 26.
            section = Math.max(0, Math.min(sections.length - 1, section));
            // Positions from the wrapped adapter do not count header rows, so the header count is
            // added to select the right list row.
            setSelection(indexer().getPositionForSection(section) + getHeaderViewsCount());
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
