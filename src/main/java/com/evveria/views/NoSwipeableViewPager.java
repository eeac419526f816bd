package com.evveria.views;

import android.content.Context;
import android.util.AttributeSet;

/** The bottom-tab pager: belnevo's NonSwipeableViewPager left unswipeable, so pages change only through the tabs. */
public class NoSwipeableViewPager extends com.belnevo.views.NonSwipeableViewPager {
    public NoSwipeableViewPager(Context context) {
        super(context);
    }

    public NoSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
