package com.belnevo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The country list: a ListView scrolled by the platform's fast-scroll index (section indexer adapters). */
public class IndexableListView extends ListView {
    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
